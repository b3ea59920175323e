package motive.utilities.workmanager;

import commonj.work.WorkEvent;
import commonj.work.WorkItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class WorkItemStatusSemiphore {
	
	Collection<MotiveWorkItem> workItems = new ArrayList<MotiveWorkItem>();
	long timeout = 0;
	
	public WorkItemStatusSemiphore(long timeout) {
		this.timeout = timeout;
	}
	
	public void addWorkItem(MotiveWorkItem workItem){
		workItem.setStatusSemiphore(this);
		workItems.add(workItem);
	}
	
	public void addWorkItems(Collection<MotiveWorkItem> workItems){
		for (MotiveWorkItem motiveWorkItem : workItems) {
			motiveWorkItem.setStatusSemiphore(this);
		}
		this.workItems = workItems;
	}
	
	public synchronized boolean waitForAll() throws InterruptedException {
		long startTime = System.currentTimeMillis();
		while (!isAllWorkComplete()) {
			//note if notify is called just before checking for whats done
			//then its goes through the check ok, then goes back to sleep
			//and is never woken. That why we need a timeout
			wait(100l);
			if (timeout>0 && (System.currentTimeMillis()-startTime)>timeout) {
				return false;	
			}
		}	
		return isAllWorkComplete();
	}
	
	public synchronized Collection<WorkItem> waitForAny() throws InterruptedException {
		long startTime = System.currentTimeMillis();
		Collection<WorkItem> completedWorkItems = Collections.synchronizedList(new ArrayList<WorkItem>());
		while (isAnyWorkComplete(completedWorkItems).isEmpty()) {
			//note if notify is called just before checking for whats done
			//then its goes through the check ok, then goes back to sleep
			//and is never woken. That why we need a timeout
			wait(100l);
			if (timeout>0 && (System.currentTimeMillis()-startTime)>timeout) {
				System.out.println("Timed out " + (System.currentTimeMillis()-startTime) + " " + timeout);
				return isAnyWorkComplete(completedWorkItems);	
			}
		}	
		return completedWorkItems;
		
	}
	
	private boolean isAllWorkComplete(){
		Iterator iterator = workItems.iterator();
		 while(iterator.hasNext()) {
			 MotiveWorkItem workItem = (MotiveWorkItem)iterator.next();
			if (workItem.getStatus()!=WorkEvent.WORK_COMPLETED) {
				return false;
			}
		 }
		return true;
	}
	
	private Collection<WorkItem> isAnyWorkComplete(Collection<WorkItem> completedWorkItems) {
		Iterator iterator = workItems.iterator();
		while(iterator.hasNext()) {
			MotiveWorkItem workItem = (MotiveWorkItem)iterator.next();
			if (workItem.getStatus()==WorkEvent.WORK_COMPLETED) {
				completedWorkItems.add(workItem);
			}
		}
		return completedWorkItems;
	}

	public synchronized void workItemComplete() {
		notifyAll();
	}
}
