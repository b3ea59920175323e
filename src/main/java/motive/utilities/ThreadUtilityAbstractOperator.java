package motive.utilities;

import motive.logging.Log;

/**
 * Runs runOperation once on its own thread, records the result and state, and notifies syncObject.
 * Subclasses must set syncObject before start().
 */
public abstract class ThreadUtilityAbstractOperator extends Thread {
	
	// Required by extending classes
	Object syncObject = null;
	Object invokeObject = null;
	Object[] methodArgs = null;
	Object returnObject = null;
	private int processingState = 0;
	
	private static Log log = Log.getLog(ThreadUtilityRunMethod.class);

	/**
	 * <code>debugging</code> caches state of debug logging.  
	 * This can be used to lead to an optimisations in the code.
	 */
	private static boolean debugging = log.isDebugEnabled();

	public void run() {
		
		if (debugging) {
			log.debug("invoking run on " + this.getClass() + " with arguments: " + methodArgs);
		}
		
		// Method starts here
		setProcessingState(ThreadUtility.RUNNING);
		
		// The final state is set before the notify in finally, so a woken caller sees FINISHED or
		// FAILED. The rethrown exception ends only this thread and never reaches the caller.
		try {
			setReturnObject(runOperation());
			setProcessingState(ThreadUtility.FINISHED);
		} catch (Throwable t) {
			if (debugging) {
				log.debug("error invoking run on "
					+ this.getClass()
					+ "    error: "
					+ t);
			}
			setProcessingState(ThreadUtility.FAILED);
			throw new RuntimeException(t);
		} finally {
			// Method is finished here
			synchronized (syncObject) {
				syncObject.notify();
			}
		}
	}
	
	public abstract Object runOperation() throws Exception;

	public int getProcessingState() {
		return processingState;
	}
	
	private void setProcessingState(int state) {
		this.processingState = state;
	}
	
	public Object getReturnObject() {
		return returnObject;
	}
	
	private void setReturnObject(Object returnObject) {
		this.returnObject = returnObject;
	}
	
}
