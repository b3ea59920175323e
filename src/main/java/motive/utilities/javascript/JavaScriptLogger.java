/*
 * Empty class whose name is the logger category of the script-visible log object.
 */
package motive.utilities.javascript;

public class JavaScriptLogger
{
}
