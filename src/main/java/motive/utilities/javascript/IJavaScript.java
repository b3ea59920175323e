/*
 * Declares how JavaScript runs through Rhino: building scopes, optionally filled from a map of
 * Java values, evaluating source text or compiled scripts, calling a named function on an object,
 * and converting results to Java values. In JavaScriptImpl, overloads without a Context enter and
 * exit their own context, while those taking a Context use one the caller has already entered.
 */
package motive.utilities.javascript;

import java.util.Map;

import motive.utilities.ExecutionSupervisor;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public interface IJavaScript
{
	public abstract Scriptable createJavascriptScope(Context context);

	/**
	 * globalScope becomes the new scope's prototype; JavaScriptImpl uses its sealed shared global
	 * when it is null.
	 */
	public abstract Scriptable createJavascriptScope(
		Context context,
		Map scopeMap,
		Scriptable globalScope);

	public abstract void setJavaScriptValidator(IJavaScriptValidator validator);

	public abstract IJavaScriptValidator getJavaScriptValidator();

	public abstract void setJavaScriptTransformer(
		IJavaScriptTransformer transformer);

	public abstract IJavaScriptTransformer getJavaScriptTransformer();

	public abstract String transformScript(String originalScript);

	public Object executeString(
		String s,
		ExecutionSupervisor executionSupervisor)
		throws Throwable;

	public Object executeScript(
		Scriptable scope,
		Script script,
		ExecutionSupervisor executionSupervisor)
		throws Throwable;

	public abstract Object executeString(String script) throws Throwable;

	public abstract Object executeString(
		Scriptable scope,
		String script,
		ExecutionSupervisor supervisor)
		throws Throwable;

	public abstract Object executeScript(
		Context context,
		Scriptable scope,
		Script script)
		throws Throwable;

	public abstract Object executeString(
		Context context,
		Scriptable scope,
		String script)
		throws Throwable;

	public abstract Object callFunction(
		Scriptable scope,
		Object thisObject,
		String methodName,
		Object[] args)
		throws Throwable;

	public abstract Object convertJavascriptObject(Object jsObject);
}
