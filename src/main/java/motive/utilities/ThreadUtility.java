package motive.utilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import motive.logging.Log;

/**
 * Runs a reflective call on a new thread and waits at most timeout milliseconds for it. A timeout
 * of 0 waits until notified.
 */
public class ThreadUtility {
	
	public static final int NOT_STARTED = 0;
	public static final int RUNNING      = 1;
	public static final int FINISHED     = 2;
	public static final int FAILED       = 3;
	
	public static final int DEFAULT_TIMEOUT = 5000;
	
	/** 
	 * Our logging system.
	 */
	private static Log log = Log.getLog(ThreadUtility.class);

	/**
	 * <code>debugging</code> caches state of debug logging.  
	 * This can be used to lead to an optimisations in the code.
	 */
	private static boolean debugging = log.isDebugEnabled();

	
	public static Object executeMethodInThread(Method m, Object invokeObject, Object[] args) throws Exception {
		return executeMethodInThread(m, invokeObject, args, DEFAULT_TIMEOUT);
	}
	
	public static Object executeMethodInThread(Method m, Object invokeObject, Object[] args, int timeout) throws Exception {
		Object syncObject = new Object();
		ThreadUtilityRunMethod runnable = new ThreadUtilityRunMethod(syncObject, invokeObject, m, args);
		try {
			runnable.start();
		} catch (Throwable t){
			throw new Exception(t);
		}
		
		// The check is made under the lock that the worker takes to notify, so a notify cannot fall
		// between the check and the wait.
		// Synchronize here
		synchronized (syncObject) {
			if (runnable.getProcessingState() < ThreadUtility.FINISHED) {
				try {
					if (debugging) {
						log.debug("waiting for method to complete");
					}
					syncObject.wait(timeout);
				} catch (Throwable t) {
					throw new Exception(t);
				}
			}
		}
		
		// Any state but FINISHED, including FAILED, gives this message. On timeout the worker
		// thread keeps running.
		if (runnable.getProcessingState() != FINISHED) {
			throw new Exception(
				"could not complete operation in "
					+ timeout
					+ " ms");
		}
		
		return runnable.getReturnObject();
	}
	
	public static Object constructObjectInThread(
		Constructor constructor,
		Object[] args) throws Exception {
		
		return constructObjectInThread(constructor, args, DEFAULT_TIMEOUT);
	}

	public static Object constructObjectInThread(
		Constructor constructor,
		Object[] args,
		int timeout) throws Exception {
		
		Object syncObject = new Object();
		ThreadUtilityConstructor threadConstructor =
			new ThreadUtilityConstructor(syncObject, constructor, args);

		try {
			threadConstructor.start();
		} catch (Throwable t) {
			throw new Exception(t);
		}

		// Synchronize here
		synchronized (syncObject) {
			if (threadConstructor.getProcessingState() < ThreadUtility.FINISHED) {
				// As in executeMethodInThread, an interrupt ends the wait with an exception.
				try {
					if (debugging) {
						log.debug("waiting for constructor");
					}
					syncObject.wait(timeout);
				} catch (InterruptedException ie) {
					throw new Exception(ie);
				}
			}
		}

		if (threadConstructor.getProcessingState() != FINISHED) {
			throw new Exception(
				"could not complete operation in "
					+ timeout
					+ " ms");
		}

		return threadConstructor.getReturnObject();
	}

}
