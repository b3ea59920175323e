/*
 * Worker thread that invokes a method reflectively; the inherited run stores its result and
 * notifies the lock the caller waits on.
 */
package motive.utilities;

import java.lang.reflect.Method;

public class ThreadUtilityRunMethod extends ThreadUtilityAbstractOperator {
	
	Method method = null;
	/**
	 * Shadows the inherited field; the constructor and runOperation both use this one.
	 */
	Object invokeObject = null;
	
	public ThreadUtilityRunMethod(Object syncObject, Object invokeObject, Method method, Object[] methodArgs) {
		this.syncObject = syncObject;
		this.invokeObject = invokeObject;
		this.method = method;
		this.methodArgs = methodArgs;
	}
	
	@SuppressWarnings("unused")
	private ThreadUtilityRunMethod() {}
	
	public Object runOperation() throws Exception {
		Object o = method.invoke(invokeObject, methodArgs);
		return o;
	}

}
