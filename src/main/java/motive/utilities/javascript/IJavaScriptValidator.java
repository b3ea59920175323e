/*
 * Checks script source; JavaScriptValidator returns null when it parses.
 */
package motive.utilities.javascript;

public interface IJavaScriptValidator
{
	public JavaScriptValidatorError validateScript(String script);
}
