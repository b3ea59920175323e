/*
 * Holds one lifecycle event for a work item: its event type, the item and an optional failure,
 * which getException wraps in a new WorkException on each call.
 */
package motive.utilities.workmanager;

import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;

public class MotiveWorkEvent implements WorkEvent {
	
	Exception e;
	int type;
	WorkItem workItem;
	
	public MotiveWorkEvent(Exception e, int type, WorkItem workItem) {
		this.e = e;
		this.type = type;
		this.workItem = workItem;
	}
	
	public WorkException getException() {
		// Null when the work did not fail.
		return e == null ? null : new WorkException(e);
	}

	public int getType() {
		return type;
	}

	public WorkItem getWorkItem() {
		return workItem;
	}

}
