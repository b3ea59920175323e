/*
 * JavaScriptImpl sets the supervisor per call before evaluation, and MotiveJSContextFactory's
 * instruction observer reads it; a context without one behaves as unsupervised.
 */
package motive.utilities.javascript;

import motive.utilities.ExecutionSupervisor;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/**
 * Context carrying the ExecutionSupervisor that is consulted while JavaScript runs.
 */
public class MotiveJSContext extends Context
{
    public ExecutionSupervisor executionSupervisor = null;
    
    public MotiveJSContext(ContextFactory factory)
    {
        super();
    }
    
    public ExecutionSupervisor getExecutionSupervisor() {
    	// Falling back to the shared inactive supervisor means callers never receive null, even
    	// when none was set.
    	if (executionSupervisor != null)
    		return executionSupervisor;
    	else return ExecutionSupervisor.inactiveExecutionSupervisor;
    }

    public void setExecutionSupervisor(ExecutionSupervisor executionSupervisor) {
        this.executionSupervisor = executionSupervisor;
    }
    
    
    
}
