/*
 * Runs commonj Work on one shared cached thread pool. schedule wraps each Work in a WorkWrapper,
 * which is both the task submitted and the WorkItem returned. It raises accepted, started and
 * completed events, or rejected, to the global listeners and then to the per-item listener. A
 * built-in global listener keeps a static set of items accepted but not yet completed, which
 * waitForAllCompletions and releaseAll read. waitForAll blocks on each item's Future against one
 * deadline, while waitForAny rescans statuses and sleeps on a queue fed by a temporary completion
 * listener.
 */
package motive.utilities;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * WorkManager based on Executor (java.util.concurrent)
 */
public class ExecutorWorkManager implements WorkManager
{
	/**
	 * Static, so every schedule call shares this pool; a cached pool adds threads when none are
	 * idle.
	 */
	private static ExecutorService threadPool_ = Executors.newCachedThreadPool();
	private static ExecutorWorkManager workManager_ = new ExecutorWorkManager();
	/**
	 * Concurrent set, so listener callbacks on pool threads can add and remove while other threads
	 * iterate it.
	 */
	private static Set<WorkItem> workItems_ = Collections.newSetFromMap(new ConcurrentHashMap<WorkItem, Boolean>());
	private ConcurrentLinkedQueue<WorkListener> listeners_ = new ConcurrentLinkedQueue<WorkListener>();

	private ExecutorWorkManager()
	{
		// Registered first, so set tracking runs before any global listener added later.
		addGlobalWorkListener(new WorkListener()
		{
			public void workAccepted(WorkEvent event)
			{
				workItems_.add(event.getWorkItem());
			}

			public void workCompleted(WorkEvent event)
			{
				workItems_.remove(event.getWorkItem());
			}

			public void workRejected(WorkEvent event)
			{
			}

			public void workStarted(WorkEvent event)
			{
			}
		});
	}

	public static ExecutorWorkManager getWorkManager()
	{
		return workManager_;
	}

	private WorkItem doWork(Work work, WorkListener listener) throws WorkException
	{
		WorkWrapper wrapper = new WorkWrapper(work, listener);
		try
		{
			// Accepted is set before the pool can start the work, so it never follows started.
			wrapper.setStatus(WorkEvent.WORK_ACCEPTED);
			Future<?> future = threadPool_.submit(wrapper);
			// The future is attached only after submit returns.
			wrapper.setFuture(future);
			return wrapper;
		}
		catch (RejectedExecutionException e)
		{
			wrapper.setStatus(WorkEvent.WORK_REJECTED);
			throw new WorkException(e);
		}
	}

	public WorkItem schedule(Work work) throws WorkException, IllegalArgumentException
	{
		return doWork(work, null);
	}

	public WorkItem schedule(Work work, WorkListener listener) throws WorkException, IllegalArgumentException
	{
		return doWork(work, listener);
	}

	public boolean waitForAll(Collection workItems, long timeout) throws InterruptedException, IllegalArgumentException
	{
		if (workItems == null)
		{
			throw new IllegalArgumentException("workItems was null");
		}
		if (timeout < 0)
		{
			throw new IllegalArgumentException("timeout is < 0");
		}
		long startTime = System.currentTimeMillis();
		// A zero timeout never blocks. Example: three items with two completed returns false.
		if (timeout == 0)
		{
			Collection completed = new ArrayList();
			addCompletedWorkItems(workItems, completed);
			return completed.size() == workItems.size();
		}
		else
		{
			// All items share one budget. Example: timeout 1000 and a first item taking 700 ms
			// leaves about 300 ms for the rest.
			for (Object o : workItems)
			{
				// Only this timed path checks the type; the zero-timeout path casts each item to
				// WorkItem.
				if (!(o instanceof WorkWrapper))
				{
					throw new IllegalArgumentException(o + " is not a valid WorkItem");
				}
				long timeRemaining = timeout - (System.currentTimeMillis() - startTime);
				if (timeRemaining <= 0) { return false; }
				WorkWrapper wi = (WorkWrapper) o;
				try
				{
					// An ExecutionException still means the item finished, so the loop moves on.
					wi.getFuture().get(timeRemaining, TimeUnit.MILLISECONDS);
				}
				catch (ExecutionException e)
				{
					// completed exceptionally, still counts
				}
				catch (TimeoutException e)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Appends the items whose current status is completed; a non-WorkItem element throws
	 * ClassCastException.
	 */
	private void addCompletedWorkItems(Collection workItems, Collection completed)
	{
		for (Object item : workItems)
		{
			WorkItem workItem = (WorkItem) item;
			if (workItem.getStatus() == WorkEvent.WORK_COMPLETED)
			{
				completed.add(workItem);
			}
		}
	}

	public Collection waitForAny(Collection workItems, long timeout) throws InterruptedException, IllegalArgumentException
	{
		long startTime = System.currentTimeMillis();
		Collection completed = new ArrayList();
		addCompletedWorkItems(workItems, completed);
		// If something is already completed, it returns at once without registering a listener.
		if (completed.size() == 0)
		{
			BlockingQueue<WorkItem> queue = new LinkedBlockingQueue<WorkItem>();
			WorkCompletionNotifier listener = new WorkCompletionNotifier(workItems, queue);
			// The listener is registered before the statuses are scanned again, so a completion
			// between the first scan and registration is still caught.
			addGlobalWorkListener(listener);
			try
			{
				addCompletedWorkItems(workItems, completed);
				do
				{
					if (completed.size() != 0)
						break;
					// Clamped at zero, so a late pass polls without waiting.
					long waitTimeRemaining = Math.max(timeout - (System.currentTimeMillis() - startTime), 0);
					// The dequeued item is discarded; the rescan below decides what has completed.
					queue.poll(waitTimeRemaining, TimeUnit.MILLISECONDS);
					addCompletedWorkItems(workItems, completed);
				}
				while ((System.currentTimeMillis() - startTime) < timeout);
			}
			finally
			{
				// Removed in finally, so the temporary listener does not outlive the call even
				// when poll is interrupted.
				removeGlobalWorkListener(listener);
			}
		}
		// Empty when nothing completed before the timeout.
		return completed;
	}

	public boolean waitForAllCompletions(long timeout) throws InterruptedException, IllegalArgumentException
	{
		List<WorkItem> workItems = new ArrayList<WorkItem>();
		// Copies the live set, because completions remove entries from it while this method waits.
		workItems.addAll(workItems_);
		return waitForAll(workItems, timeout);
	}

	/**
	 * Calls release on each tracked Work; the futures themselves are left alone.
	 */
	public void releaseAll()
	{
		for (WorkItem workItem : workItems_)
		{
			WorkWrapper wrapper = (WorkWrapper) workItem;
			wrapper.release();
		}
	}

	public void addGlobalWorkListener(WorkListener listener)
	{
		listeners_.add(listener);
	}

	public void removeGlobalWorkListener(WorkListener listener)
	{
		listeners_.remove(listener);
	}

	private class WorkWrapper implements Work, WorkItem
	{
		private Work work_;
		private Future<?> future_;
		/**
		 * -1 until the first status event. Volatile, as waiting threads read what the pool thread sets.
		 */
		private volatile int status_ = -1;
		private WorkListener listener_;
		/**
		 * What the work threw, kept for the completion event, which fires before the future is done.
		 */
		private volatile Throwable failure_;

		public WorkWrapper(Work work, WorkListener listener)
		{
			work_ = work;
			listener_ = listener;
		}

		public void setFuture(Future<?> future)
		{
			future_ = future;
		}

		public Future<?> getFuture()
		{
			return future_;
		}

		/**
		 * Started is raised on the pool thread before the work runs, and completed is raised in
		 * finally, so it fires even on failure. A failure is recorded and rethrown, so the Future
		 * reports it as an ExecutionException.
		 */
		public void run()
		{
			setStatus(WorkEvent.WORK_STARTED);
			try
			{
				work_.run();
			}
			catch (RuntimeException | Error e)
			{
				failure_ = e;
				throw e;
			}
			finally
			{
				setStatus(WorkEvent.WORK_COMPLETED);
			}
		}

		public boolean isDaemon()
		{
			return work_.isDaemon();
		}

		public void release()
		{
			work_.release();
		}

		public int getStatus()
		{
			return status_;
		}

		/**
		 * The status is stored before any listener runs, so getType on the new event already reads
		 * it.
		 */
		public void setStatus(int status)
		{
			status_ = status;
			WorkEvent we = new SimpleWorkEvent(this);
			switch (status)
			{
				case WorkEvent.WORK_ACCEPTED:
				{
					for (WorkListener listener : listeners_)
					{
						listener.workAccepted(we);
					}
					if (listener_ != null)
					{
						listener_.workAccepted(we);
					}
				}
				break;
				case WorkEvent.WORK_REJECTED:
				{
					for (WorkListener listener : listeners_)
					{
						listener.workRejected(we);
					}
					if (listener_ != null)
					{
						listener_.workRejected(we);
					}
				}
				break;
				case WorkEvent.WORK_STARTED:
				{
					for (WorkListener listener : listeners_)
					{
						listener.workStarted(we);
					}
					if (listener_ != null)
					{
						listener_.workStarted(we);
					}
				}
				break;
				case WorkEvent.WORK_COMPLETED:
				{
					for (WorkListener listener : listeners_)
					{
						listener.workCompleted(we);
					}
					if (listener_ != null)
					{
						listener_.workCompleted(we);
					}
				}
				break;
			}
		}

		public int compareTo(Object o)
		{
			// Null and foreign objects sort before this item.
			if (o == null) { return -1; }
			if (!(o instanceof WorkWrapper)) { return -1; }
			WorkWrapper otherWork = (WorkWrapper) o;
			// Returns 0 only when both wrap the same Work instance; other pairs are ordered by identity
			// hash, so swapping the two reverses the sign.
			return work_ == otherWork.work_ ? 0 : Integer.compare(System.identityHashCode(work_), System.identityHashCode(otherWork.work_));
		}

		/**
		 * Returns null while the future is unset or unfinished. Once done it returns the wrapped
		 * Work, or throws WorkException carrying the work's own exception.
		 */
		public Work getResult() throws WorkException
		{
			if ((future_ != null) && (future_.isDone()))
			{
				try
				{
					future_.get();
					return work_;
				}
				catch (ExecutionException ee)
				{
					throw new WorkException(ee.getCause());
				}
				catch (InterruptedException e)
				{
					throw new WorkException(e);
				}
			}
			return null;
		}
	}

	/**
	 * Reads status and failure from the wrapper on each call, so an event read later reflects
	 * later changes.
	 */
	private static class SimpleWorkEvent implements WorkEvent
	{
		private WorkWrapper workItem_;

		public SimpleWorkEvent(WorkWrapper workItem)
		{
			workItem_ = workItem;
		}

		public WorkException getException()
		{
			// The recorded failure is checked first, because the completion event fires before the
			// future is done and getResult would still return null.
			if (workItem_.failure_ != null)
			{
				return new WorkException(workItem_.failure_);
			}
			try
			{
				workItem_.getResult();
				return null;
			}
			catch (WorkException e)
			{
				return e;
			}
		}

		public int getType()
		{
			return workItem_.getStatus();
		}

		public WorkItem getWorkItem()
		{
			return workItem_;
		}
	}

	/**
	 * Queues completions of the watched items so waitForAny can wake. WorkWrapper does not
	 * override equals, so contains matches by identity.
	 */
	private static class WorkCompletionNotifier implements WorkListener
	{
		private Collection workItems_;
		private BlockingQueue<WorkItem> synchronizer_;

		public WorkCompletionNotifier(Collection workItems, BlockingQueue<WorkItem> synchronizer)
		{
			workItems_ = workItems;
			synchronizer_ = synchronizer;
		}

		public void workAccepted(WorkEvent event)
		{
		}

		public void workCompleted(WorkEvent event)
		{
			if (workItems_.contains(event.getWorkItem()))
			{
				try
				{
					// The queue is unbounded, so put does not wait for space.
					synchronizer_.put(event.getWorkItem());
				}
				catch (InterruptedException e)
				{
					// ignore
				}
			}
		}

		public void workRejected(WorkEvent event)
		{
		}

		public void workStarted(WorkEvent event)
		{
		}
	}
}
