/*
 * Runs JavaScript through Rhino with a sealed global scope built once per instance and a fresh
 * scope per call layered on it. Loading the class installs MotiveJSContextFactory as Rhino's
 * global factory, so contexts entered here are MotiveJSContext objects that can carry an
 * ExecutionSupervisor. The supervised overloads set the supervisor and then hand off to the
 * Context-taking overloads, which evaluate, convert the result to a Java value and unwrap Rhino
 * exceptions to the Java throwable underneath. Compiled scripts report their result by assigning
 * the variable named by scriptReturnVariable, which executeScript presets to a sentinel.
 */
package motive.utilities.javascript;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import motive.logging.Log;
import motive.utilities.ExecutionSupervisor;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

public class JavaScriptImpl implements IJavaScript
{
	private IJavaScriptTransformer javaScriptTransformer = null;
	private IJavaScriptValidator javaScriptValidator = null;
	/**
	 * JavaScriptTransformer appends an assignment to this variable, and executeScript reads it
	 * back from the scope.
	 */
	public static final String scriptReturnVariable = "motvInstrRetVal";
	/**
	 * Java values exposed to scripts when a scope is built without an explicit map; null for the
	 * no-argument constructor.
	 */
	Map scopeMap = null;

	/**
	 * The global scope must exist first, because every later scope uses it as prototype.
	 */
	public JavaScriptImpl()
	{
		createGlobalJavaScriptScope();
		setJavaScriptValidator(new JavaScriptValidator());
	}

	public JavaScriptImpl(Map scopeMap)
	{
		this();
		
		this.scopeMap = scopeMap;
	}

	public Scriptable createJavascriptScope(Context ctxt)
	{
		return createJavascriptScope(ctxt, scopeMap, null);
	}

	public Scriptable createJavascriptScope(
		Context ctxt,
		Map scopeMap,
		Scriptable parentScope)
	{
		Scriptable scope =
			ctxt.newObject(
				parentScope == null
					? getGlobalJavaScriptScope()
					: parentScope);
		// The new object inherits the parent's names, or the shared global's, through its
		// prototype, while variables a script declares land in the new object itself; with no
		// parent scope it behaves as a top-level scope, so the sealed global is never written.
		scope.setPrototype(
			parentScope == null
				? getGlobalJavaScriptScope()
				: parentScope);
		scope.setParentScope(null);

		if (scopeMap != null)
		{
			//convert any vice objects or other objects that need to be converted 
			// to java objects then put them in the javascript scope.
			Set set = scopeMap.entrySet();
			Iterator it = set.iterator();
			while (it.hasNext())
			{
				Map.Entry entry = (Map.Entry) it.next();
				Object jsObject =
					Context.javaToJS(entry.getValue(), scope);
				// Values are wrapped by javaToJS so scripts can call their Java methods; keys are
				// stored by toString(), so two keys with equal strings leave only the one iterated
				// last.
				ScriptableObject.putProperty(
					scope,
					entry.getKey().toString(),
					jsObject);
			}
		}
		return scope;
	}

	public IJavaScriptTransformer getJavaScriptTransformer()
	{
		return javaScriptTransformer;
	}

	public void setJavaScriptTransformer(IJavaScriptTransformer javaScriptTransformer)
	{
		this.javaScriptTransformer = javaScriptTransformer;
	}

	public String transformScript(String originalScript)
	{
		return getJavaScriptTransformer().transformScript(originalScript);
	}

	public void setJavaScriptValidator(IJavaScriptValidator validator)
	{
		javaScriptValidator = validator;
	}

	public Object convertJavascriptObject(Object jsObject)
	{
		return JavaScriptUtilities.convertJavaScriptObject(jsObject);
	}

	public IJavaScriptValidator getJavaScriptValidator()
	{
		return javaScriptValidator;
	}

	/**
	 * The static initializer makes the global factory produce MotiveJSContext, so the cast holds;
	 * the supervisor is consulted during evaluation, and the exit in finally releases the context
	 * even when the script throws.
	 */
	public Object executeString(String s, ExecutionSupervisor executionSupervisor) throws Throwable
	{
		Object result = null;
		Context ctx = ContextFactory.getGlobal().enterContext();
		((MotiveJSContext)ctx).setExecutionSupervisor(executionSupervisor);
		try
		{
		 result = executeString(ctx, null, s);
		}
		finally
		{
		  Context.exit();
		}
		return result;
	}

	public Object executeScript(Scriptable scope, Script script, ExecutionSupervisor executionSupervisor) throws Throwable
	{
		Object result = null;
		Context ctx = ContextFactory.getGlobal().enterContext();
		((MotiveJSContext)ctx).setExecutionSupervisor(executionSupervisor);
		try
		{
		 result = executeScript(ctx, scope, script);
		}
		finally
		{
		  Context.exit();
		}
		return result;
	}
	
	
    public Object executeString(String s) throws Throwable
    {
        Object result = null;
        Context ctx = ContextFactory.getGlobal().enterContext();
        try
        {
         result = executeString(ctx, null, s);
        }
        finally
        {
          Context.exit();
        }
        return result;
    }
	
	public Object executeString(Context context, Scriptable scope, String script)
	throws Throwable
	{
			Object result = null;
			try
			{
			
				// Each call with a null scope starts from a fresh scope built from scopeMap, with
				// no variables left from earlier calls.
				if (scope == null)
				{
					scope = createJavascriptScope(context);
				}
			
			//just in case
			script = ScriptUtil.escapeScript(script);
			
			result = context.evaluateString(scope,
                                   script,
                                   "<cmd>",
                                   1,
                                   null);
			
			if (log_.isDebugEnabled())  {
			    log_.debug("evaluateString() returns "+Context.toString(result));
			}
			
			// Dates, wrapped Java objects and Java arrays come back as Java values; other results
			// are returned as Rhino gives them.
			result=convertJavascriptObject(result);
			
			
			
			return result;
			}
			catch (WrappedException ex)
			{
				// unwrap nested WrappedExceptions down to the original cause
				Throwable t = ex.getWrappedException();
				WrappedException wrapper = ex;
				// Example: if a Java call made by the script throws an IOException inside two
				// nested WrappedExceptions, the loop walks both and the caller receives the
				// IOException itself.
				while (t instanceof WrappedException) {
					wrapper = (WrappedException) t;
					t = wrapper.getWrappedException();
				}
				log_.debug("executeScript(): Got WrappedException. Unwrapping exception: ",t);
				throw t;
			}
			catch (JavaScriptException ex)
			{
				log_.debug("executeScript(): Got exception: " + ex, ex);
				// Try to get an appropriate error message
				Object value = ex.getValue();
				// When a script throws a Java object, the value is a NativeJavaObject; unwrapping
				// it lets a thrown Java Throwable reach the caller unchanged, while any other
				// thrown value keeps the JavaScriptException.
				if (value instanceof NativeJavaObject)
					value = convertJavascriptObject(value);
				log_.debug("Got value: " + value);

				if (value instanceof Throwable)
				{
					Throwable t = (Throwable) value;
					log_.debug("Got throwable: ",t);
					throw t;
				}
				else
				{
					throw ex;
					}
			}
			
			
			catch (Throwable ex)
			{
				// Everything else, including JSContextTimeoutException from the instruction
				// observer and Rhino's evaluation errors, is logged and rethrown as is.
				log_.debug("executeScript(): Got exception: " + ex.getClass().getName(), ex);
					throw ex;
			}
	}
	
	 public Object executeString(Scriptable scope, String s, ExecutionSupervisor executionSupervisor) throws Throwable
	 {
		 Object result = null;
		 Context ctx = ContextFactory.getGlobal().enterContext();
		 ((MotiveJSContext)ctx).setExecutionSupervisor(executionSupervisor);
		 try
		 {
		  result = executeString(ctx, scope, s);
		 }
		 finally
		 {
		   Context.exit();
		 }
		 return result;
	 }
	 
	/**
	 * Unlike executeString, scope is used as given and must not be null, and the result comes from
	 * the return variable rather than from exec's own value.
	 */
	public Object executeScript(
		Context context,
		Scriptable scope,
		Script script)
		throws Throwable	
	{
			Object result = null;
			try
			{
				//First overwrite an existing value of motvInstrRetVal.  Note that we 
				//do not do this for executeString(), because it always return a value.
				ScriptableObject.putProperty(
					scope,
					scriptReturnVariable,
					MOTIVE_JAVASCRIPT_ERROR);
					script.exec(context, scope);

					Object compiledResult =
						ScriptableObject.getProperty(scope,
						scriptReturnVariable);

					// A read-back value whose string form equals the sentinel, including the
					// preset itself when the script never assigned the variable, leaves the result
					// null.
					if ((compiledResult != null)
							&& (!compiledResult
								.toString()
								.equals(MOTIVE_JAVASCRIPT_ERROR)))
					result = convertJavascriptObject(compiledResult);

					return result;
			}
			catch (WrappedException ex)
			{
				// unwrap nested WrappedExceptions down to the original cause
				Throwable t = ex.getWrappedException();
				WrappedException wrapper = ex;
				while (t instanceof WrappedException) {
					wrapper = (WrappedException) t;
					t = wrapper.getWrappedException();
				}
				log_.debug("executeScript(): Got WrappedException. Unwrapping exception: ",t);
				throw t;
			}
			catch (JavaScriptException ex)
			{
				log_.debug("executeScript(): Got exception: " + ex, ex);
				// Try to get an appropriate error message
				Object value = ex.getValue();
				if (value instanceof NativeJavaObject)
					value = convertJavascriptObject(value);
				log_.debug("Got value: " + value);

				if (value instanceof Throwable)
				{
					Throwable t = (Throwable) value;
					log_.debug("Got throwable: ",t);
					throw t;
				}
				else
				{
					throw ex;
					}
			}
			
			
			catch (Throwable ex)
			{
				log_.debug("executeScript(): Got exception: " + ex.getClass().getName(), ex);
					throw ex;
			}
	}

	/**
	 * Wraps thisObject for scope, looks up methodName on it and calls that function with the
	 * wrapper as this. A missing or non-function property fails the Function cast with
	 * ClassCastException. No supervisor is set here, and the result is converted after the context
	 * has been exited.
	 */
	public Object callFunction(
		Scriptable scope,
		Object thisObject,
		String methodName,
		Object[] args)
		throws Throwable
	{
		Object returnValue = null;
		Context ctx = ContextFactory.getGlobal().enterContext();
		try
		{
			Object javaScriptObject = Context.javaToJS(thisObject, scope);
			Function theFunction =
				(Function) ScriptableObject.getProperty(
					(Scriptable) javaScriptObject,
					methodName);
			returnValue =
				theFunction.call(
					ctx,
					scope,
					(Scriptable) javaScriptObject,
					args);
		}
		finally
		{
			Context.exit();
		}
		return convertJavascriptObject(returnValue);
	}

	/**
	 * Performs the same conversion as JavaScriptUtilities.convertJavaScriptObject but always logs
	 * the class name; for example, a Date whose getTime gives 1500.0 becomes new Date(1500L).
	 */
	public static Object Javascript2Object(Object jsObject)
	{
		Object result = jsObject;
		if (jsObject instanceof Scriptable)
		{
			String jsClassName = ((Scriptable) jsObject).getClassName();
			log_.debug(
				"JavaScript Native Class is " + jsClassName);

			if (jsClassName.equals("Date"))
			{
				Double ms =
					(Double) ScriptableObject.callMethod(
						(Scriptable) jsObject,
						"getTime",
						null);

				result = new Date(ms.longValue());

			}
			else if (jsClassName.equals("JavaObject"))
			{
				result = ((NativeJavaObject) jsObject).unwrap();
			}
			else if (jsClassName.equals("JavaArray"))
			{
				result = ((NativeJavaArray) jsObject).unwrap();
			}

		}
		return result;
	}

	/**
	 * Runs once when the class loads, before any constructor enters a context, so contexts from
	 * the global factory are MotiveJSContext instances.
	 */
	static
	{
		ContextFactory.initGlobal(
			new MotiveJSContextFactory());
	}

	protected Scriptable getGlobalJavaScriptScope()
	{
		return globalScope;
	}

	protected void createGlobalJavaScriptScope()
	{
		Context ctx = ContextFactory.getGlobal().enterContext();
		ScriptableObject newScope = null;

		try
		{
			ImporterTopLevel importer = new ImporterTopLevel(ctx);
			newScope = ctx.initStandardObjects(importer, true);

			newScope.put("log", newScope, Log.getLog(JavaScriptLogger.class));
			
			// touch the lazily loaded standard objects so they exist before the scope is sealed
			String loadMe = "RegExp; getClass; java; Packages; JavaAdapter;XML;";
			ctx.evaluateString(newScope, loadMe, "lazyLoad",
                    0, null);

			// Once sealed, scripts cannot add or change properties of the shared global; per-call
			// scopes inherit from it instead.
			newScope.sealObject();
		}
		finally
		{
			Context.exit();
		}

		// Assigned only after the context has exited; if setup throws, the field stays null and
		// the exception leaves the constructor.
		globalScope = newScope;
	}

	protected Scriptable globalScope = null;
	/**
	 * Sentinel preset into the return variable so executeScript can tell an unassigned result from
	 * a real one.
	 */
	static final String MOTIVE_JAVASCRIPT_ERROR = "<<motive.ERROR>>";

	private static final Log log_ =
		Log.getLog(JavaScriptImpl.class);
}
