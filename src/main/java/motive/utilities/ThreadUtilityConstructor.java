/*
 * Worker thread that builds an object through a reflective constructor; the inherited run stores
 * the new instance as the return object and notifies the lock the caller waits on.
 */
package motive.utilities;

import java.lang.reflect.Constructor;

public class ThreadUtilityConstructor extends ThreadUtilityAbstractOperator {
	
	Constructor constructor = null;
	
	public ThreadUtilityConstructor(Object syncObject, Constructor constructor, Object[] methodArgs) {
		this.syncObject = syncObject;
		this.constructor = constructor;
		this.methodArgs = methodArgs;
	}
	
	@SuppressWarnings("unused")
	private ThreadUtilityConstructor() {}
	
	public Object runOperation() throws Exception {
		Object o = constructor.newInstance(methodArgs);
		return o;
	}

}
