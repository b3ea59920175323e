/*
 * Tracks an optional time budget and a cancel flag that running code polls through
 * canExecutionContinue. A positive limit starts a countdown from construction; zero or negative
 * leaves it untimed, so only cancelExecution stops it.
 */
package motive.utilities;

import java.io.Serializable;

/**
 * ExecutionSupervisor
 *
 *
 */
public class ExecutionSupervisor implements Serializable
{
	private static final long serialVersionUID = 8584392982868249937L;

	/**
	 * Shared untimed instance, so a cancel on it is seen by every holder.
	 */
	public static ExecutionSupervisor inactiveExecutionSupervisor = new ExecutionSupervisor();

	long startTime = System.currentTimeMillis();
	long maxExecutionMilliseconds = -1;
	// Volatile, so a cancel on one thread is seen by another polling canExecutionContinue.
	volatile boolean canContinue = true;
	boolean executionTimed = false;

	public ExecutionSupervisor(long maxExecutionMilliseconds)
	{
		if (maxExecutionMilliseconds > 0)
		{
			this.maxExecutionMilliseconds = maxExecutionMilliseconds;
			executionTimed = true;
		}
	}

	/**
	 * use for unlimited execution time
	 */
	public ExecutionSupervisor()
	{
	}

	public void cancelExecution()
	{
		canContinue = false;
	}

	public boolean canExecutionContinue()
	{
		return (((this.isExecutionTimed()) && (getRemainingExecutionTime() > 0)) || (!this.isExecutionTimed())) && canContinue;
	}

	public boolean isExecutionTimed()
	{
		return executionTimed;
	}

	public long getRemainingExecutionTime()
	{
		if (isExecutionTimed())
		{
			// Example: limit 5000 with 1200 ms elapsed gives 3800; past the limit the value goes
			// negative.
			return maxExecutionMilliseconds - (System.currentTimeMillis() - startTime);
		}
		// Untimed supervisors report -1, which canExecutionContinue ignores because it checks
		// isExecutionTimed first.
		return -1;
	}

	public String toString()
	{
		return "ExecutionSupervisor:remainingTime=" + this.getRemainingExecutionTime() + ";canExecutionContinue=" + this.canExecutionContinue();
	}

}
