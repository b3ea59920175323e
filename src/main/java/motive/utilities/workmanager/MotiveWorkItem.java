/*
 * Wraps one Work so an executor thread can run it and report its progress. run steps currentStatus
 * through accepted, started and completed, and sends the matching event to the listener if one is
 * set. It then wakes the WorkItemStatusSemiphore attached by setStatusSemiphore, so that waiters
 * check the statuses again. An exception from the work is stored and thrown again, wrapped, by
 * getResult.
 */
package motive.utilities.workmanager;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;

public class MotiveWorkItem implements WorkItem, Runnable {
	WorkListener workListener;
	Work work;
	// Volatile, as the worker thread sets them while waiting threads read them.
	volatile int currentStatus;
	volatile WorkItemStatusSemiphore statusSemiphore;
	Exception e;
	
	public MotiveWorkItem(Work work, WorkListener workListener) {
		this.workListener = workListener;
		this.work = work;
	}
	
	public void setStatusSemiphore(WorkItemStatusSemiphore statusSemiphore) {
		this.statusSemiphore = statusSemiphore;
	}

	public int compareTo(Object arg0) {
		return 0;
	}

	public void run() {
		if (work==null) {
			currentStatus = WorkEvent.WORK_REJECTED;
			if (this.workListener!=null)
				workListener.workRejected(new MotiveWorkEvent(null,WorkEvent.WORK_REJECTED, this));
		}
		
		currentStatus = WorkEvent.WORK_ACCEPTED;
		if (this.workListener!=null)
			workListener.workAccepted(new MotiveWorkEvent(null,WorkEvent.WORK_ACCEPTED, this));

		currentStatus = WorkEvent.WORK_STARTED;
		if (this.workListener!=null)
			workListener.workStarted(new MotiveWorkEvent(null,WorkEvent.WORK_STARTED, this));

		try {
			work.run();
		//catch any exception and keep it for getResult
		}catch (Exception e) {
			this.e = e;
		//then set the status to completed
		}finally {
			// Runs even when the work throws, so waiters see failed items as completed too; the e
			// passed below is the stored field, which is null on success.
			currentStatus = WorkEvent.WORK_COMPLETED;
			if (this.workListener!=null)
			workListener.workCompleted(new MotiveWorkEvent(e,WorkEvent.WORK_COMPLETED, this));
			if (statusSemiphore != null)
				statusSemiphore.workItemComplete();
		}
	}
	
	public Work getResult() throws WorkException {
		if (e!=null) {
			throw new WorkException(e);
		}
		return work;
	}

	public int getStatus() {
		return currentStatus;		
	}

	
}
