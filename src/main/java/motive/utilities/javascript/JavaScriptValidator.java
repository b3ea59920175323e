/*
 * Checks that script text compiles as a function body: null means success, otherwise an error
 * carries the message and the original script.
 */
package motive.utilities.javascript;

import motive.logging.Log;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class JavaScriptValidator implements IJavaScriptValidator
{
	private static final Log log = Log.getLog(JavaScriptValidator.class);
	private static final boolean debugging = log.isDebugEnabled();

	public JavaScriptValidatorError validateScript(String script)
	{
		JavaScriptValidatorError error = null;
		// Wrapping lets a bare top-level return statement parse; evaluating only defines
		// temporaryFunction, so the body is compiled but not run.
		String transformedScript = wrapScriptInFunction(script);
		if (debugging)
		{
			log.debug("validateDirectiveScript(" + script + ")");
		}

		Context cx = Context.enter();			
		try
		{
			cx.setLanguageVersion(170);
			Scriptable scope = cx.initStandardObjects(null);
			cx.evaluateString(scope, transformedScript, "CommandScript.js",1, null);
			if (debugging)
				log.debug("script validation successful");
		}
		catch (Throwable e)
		{
			error = new JavaScriptValidatorError();
			error.errorMessage = e.getMessage();
			error.originalScript = script;
			return error;
		}
		finally
		{
			Context.exit();
		}
		return error;
	}

	protected String wrapScriptInFunction(String script)
	{
		StringBuffer b = new StringBuffer();
		b.append("function temporaryFunction() { ");
		b.append(script);
		// The closing brace stands on its own line so a trailing // comment in the script cannot
		// hide it.
		b.append("\n}");
		return b.toString();
	}

}
