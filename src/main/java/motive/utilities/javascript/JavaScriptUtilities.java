/*
 * Converts a value returned by Rhino into a plain Java value where one applies, leaving everything
 * else unchanged.
 */
package motive.utilities.javascript;

import java.util.Date;

import motive.logging.Log;

import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JavaScriptUtilities
{
	
	
	protected static final Log log = Log.getLog(JavaScriptUtilities.class);
	protected static final boolean debugging = log.isDebugEnabled();

	 public static Object convertJavaScriptObject(Object jsObject)
	 {
	     Object result = jsObject;
	     if (jsObject instanceof Scriptable)
	     {
	         String jsClassName = ((Scriptable) jsObject)
				.getClassName();
		     if(debugging)
				log.debug(
					"JavaScript Native Class is "
						+ jsClassName);

			// Dispatches on Rhino's class name: a Date is read through its getTime method, so a
			// JavaScript date at 2500 ms becomes new Date(2500L), while JavaObject and JavaArray
			// wrappers give back the Java object or array they hold.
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
			
			if(debugging)
				log.debug("result: "+result);
		}
		return result; 
	}
 }
