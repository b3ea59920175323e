/*
 * Tests the JavaScriptImpl script runner. Scripts run against a scope built from a name-to-value
 * map, and their results come back as Java values. Java exceptions thrown inside a script surface
 * unwrapped. Scripts can be rewritten by JavaScriptTransformer, compiled inside a Rhino context
 * and run later with executeScript. An ExecutionSupervisor can end a looping or cancelled script
 * with JSContextTimeoutException. The file also covers JavaScriptValidator and the ScriptUtil
 * string helpers.
 */
package motive.utilities.javascript;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import motive.utilities.ExecutionSupervisor;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

class JavaScriptTest
{
	/**
	 * Reads the arguments as name, value pairs, so an odd count ends with an
	 * ArrayIndexOutOfBoundsException, and a name that is not a String ends with a
	 * ClassCastException.
	 */
	private static JavaScriptImpl javaScript(Object... namesAndValues)
	{
		Map<String, Object> scope = new HashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			scope.put((String) namesAndValues[i], namesAndValues[i + 1]);
		return new JavaScriptImpl(scope);
	}

	@Test
	void executeStringUsesTheScopeAndConvertsResults() throws Throwable
	{
		List<String> names = new ArrayList<String>();
		JavaScriptImpl js = javaScript("price", 2.5, "names", names);
		// The number type Rhino returns can vary, so the result is compared through Number: 2.5 *
		// 3 gives 7.5.
		assertEquals(7.5, ((Number) js.executeString("price * 3")).doubleValue());
		// A JavaScript Date comes back as a java.util.Date with the same milliseconds, here one
		// day after the epoch.
		assertEquals(new Date(86400000L), js.executeString("new Date(86400000)"));
		// assertSame shows that the Java list given in the scope is handed back as the same
		// object, not a copy, and that the script's add changed it.
		assertSame(names, js.executeString("names.add('ann'); names"));
		assertEquals(List.of("ann"), names);
		assertEquals("pen", js.executeString("var s = new java.lang.StringBuilder('pen'); s").toString());

		// An undeclared assignment does not survive into the next executeString call, so each call
		// evaluates against its own scope.
		js.executeString("leaked = 1");
		assertEquals("undefined", js.executeString("typeof leaked"));
	}

	@Test
	void aJavaExceptionIsRethrownUnwrapped()
	{
		JavaScriptImpl js = javaScript("list", new ArrayList<Object>());
		// The list is empty, so get(3) throws inside the script, and the caller sees
		// IndexOutOfBoundsException itself rather than a Rhino wrapper.
		assertThrows(IndexOutOfBoundsException.class, () -> js.executeString("list.get(3)"));
		IllegalStateException thrown = assertThrows(IllegalStateException.class,
			() -> js.executeString("throw new java.lang.IllegalStateException('bad state')"));
		assertEquals("bad state", thrown.getMessage());
	}

	/**
	 * The Rhino context is entered only to compile and to build the scope, and it is exited in
	 * finally so the thread is not left inside a context. executeScript runs after the exit, so it
	 * has to enter a context itself.
	 */
	private static Object compileAndRun(JavaScriptImpl js, String source, ExecutionSupervisor supervisor) throws Throwable
	{
		js.setJavaScriptTransformer(new JavaScriptTransformer());
		Context context = ContextFactory.getGlobal().enterContext();
		Script script;
		Scriptable scope;
		try
		{
			script = context.compileString(js.transformScript(source), "test", 1, null);
			scope = js.createJavascriptScope(context);
		}
		finally
		{
			Context.exit();
		}
		return js.executeScript(scope, script, supervisor);
	}

	@Test
	void transformedScriptsCompileAndReturnTheirValue() throws Throwable
	{
		JavaScriptImpl js = javaScript("a", 2, "b", 3);
		ExecutionSupervisor none = new ExecutionSupervisor();
		assertEquals(5, ((Number) compileAndRun(js, "a + b", none)).intValue());
		assertEquals(6, ((Number) compileAndRun(js, "// product\n\n/* of a\n and b */\na * b", none)).intValue());
		// A top-level return compiles because the transformer wraps the source in
		// generatedFunction; with a = 2, the first branch returns 'big'.
		assertEquals("big", compileAndRun(js, "if (a > 1) { return 'big'; }\nreturn 'small';", none));
		// A trailing line comment must not swallow the code that follows it in the generated
		// function.
		assertEquals(6, ((Number) compileAndRun(js, "a * b // product", none)).intValue());
		String transformed = new JavaScriptTransformer().transformScript("// note\na + b");
		assertFalse(transformed.contains("note"));
		assertTrue(transformed.contains("return a + b"));
		// The generated script stores the function's result in the variable named by
		// scriptReturnVariable, and executeScript reads its value back from there.
		assertTrue(transformed.endsWith(JavaScriptImpl.scriptReturnVariable + " = generatedFunction();"));
	}

	@Test
	void callFunctionCallsAJavaObjectsMethod() throws Throwable
	{
		JavaScriptImpl js = javaScript();
		Context context = ContextFactory.getGlobal().enterContext();
		Scriptable scope;
		try
		{
			scope = js.createJavascriptScope(context);
		}
		finally
		{
			Context.exit();
		}
		StringBuilder text = new StringBuilder("abc");
		// reverse changes the builder in place, so text is now "cba" and the next call finds "a"
		// at index 2.
		assertEquals("cba", js.callFunction(scope, text, "reverse", new Object[0]).toString());
		assertEquals(2, ((Number) js.callFunction(scope, text, "indexOf", new Object[] { "a" })).intValue());
	}

	@Test
	void aSupervisorStopsARunawayScript() throws Throwable
	{
		JavaScriptImpl js = javaScript();
		long start = System.currentTimeMillis();
		// A 200 ms limit has to stop an endless loop, and the 5000 ms bound checks that the stop
		// comes promptly.
		assertThrows(JSContextTimeoutException.class, () -> js.executeString("while (true) {}", new ExecutionSupervisor(200)));
		assertTrue(System.currentTimeMillis() - start < 5000);

		ExecutionSupervisor cancelled = new ExecutionSupervisor();
		// A supervisor cancelled before the run stops both executeString and the compiled path, so
		// the cancel is checked while the script runs, not only at its start.
		cancelled.cancelExecution();
		assertThrows(JSContextTimeoutException.class, () -> js.executeString("while (true) {}", cancelled));
		assertThrows(JSContextTimeoutException.class, () -> compileAndRun(js, "while (true) {}\nreturn 1;", cancelled));

		// A script that ends under its limit is not stopped: the sum of 0 through 9999 is 9999 *
		// 10000 / 2 = 49995000.
		assertEquals(49995000, ((Number) js.executeString("var t = 0; for (var i = 0; i < 10000; i++) t += i; t",
			new ExecutionSupervisor(5000))).intValue());
	}

	@Test
	void validatorAndScriptUtil()
	{
		JavaScriptValidator validator = new JavaScriptValidator();
		// validateScript returns null for a valid script, and it accepts a top-level return.
		assertNull(validator.validateScript("var x = 1; return x + 1;"));
		JavaScriptValidatorError error = validator.validateScript("var x = ;");
		assertNotNull(error);
		assertTrue(error.getErrorMessage().contains("syntax error"), error.getErrorMessage());
		assertEquals("var x = ;", error.getOriginalScript());

		// Each return keyword becomes the variable name followed by "=", while an identifier that
		// merely starts with "return", such as returned, stays as it is.
		assertEquals("r= 1; if (x) r= 2;", ScriptUtil.replaceReturnKeyword("r", "return 1; if (x) return 2;"));
		assertEquals("var returned = 1; r= returned;", ScriptUtil.replaceReturnKeyword("r", "var returned = 1; return returned;"));
		// Each backslash is doubled: the Java literal holds a\b, and the expected text holds a\\b.
		assertEquals("x = 'a\\\\b'", ScriptUtil.escapeScript("x = 'a\\b'"));
		assertEquals("p = \"C:\\\\dir\\\\\"\n", ScriptUtil.escapeScript("p = \"C:\\dir\\\"\n"));
	}
}
