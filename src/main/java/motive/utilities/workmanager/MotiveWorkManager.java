/*
 * Implements the commonj WorkManager on a cached thread pool: schedule wraps each Work in a
 * MotiveWorkItem, hands it to the pool and returns it at once. The wait methods attach a new
 * WorkItemStatusSemiphore to the given items and block on it, and a timeout of zero or less means
 * no limit. The items must be MotiveWorkItems, since the collection is cast to that type.
 */
package motive.utilities.workmanager;

import commonj.work.Work;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MotiveWorkManager implements WorkManager {
	
	ExecutorService executor = Executors.newCachedThreadPool();
	
	public WorkItem schedule(Work work) throws WorkException, IllegalArgumentException {
		return schedule(work,null);
	}

	public WorkItem schedule(Work work, WorkListener workListener)
			throws WorkException, IllegalArgumentException {
		MotiveWorkItem motiveWorkItem = new MotiveWorkItem(work,workListener);
		executor.execute(motiveWorkItem);
		return motiveWorkItem;
	}
	
	public boolean waitForAll(Collection items, long timeout) throws InterruptedException,
			IllegalArgumentException {
		
		//Hook those work items into the semiphore so it can keep track of their status
		WorkItemStatusSemiphore semiphore = new WorkItemStatusSemiphore(timeout); 
		Collection<MotiveWorkItem> workItems = (Collection<MotiveWorkItem>)items;
		// This replaces any semaphore an item already had, so only the latest wait is notified on
		// completion; earlier waits still see it by polling.
		semiphore.addWorkItems(workItems);
		return semiphore.waitForAll();
	}

	public Collection waitForAny(Collection items, long timeout)
			throws InterruptedException, IllegalArgumentException {

		//Hook those work items into the semiphore so it can keep track of their status
		WorkItemStatusSemiphore semiphore = new WorkItemStatusSemiphore(timeout); 
		Collection<MotiveWorkItem> workItems = (Collection<MotiveWorkItem>)items;
		semiphore.addWorkItems(workItems);
		return semiphore.waitForAny();
		
	}

	public void shutDown() {
		executor.shutdown();
	}


}
