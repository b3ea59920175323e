/*
 * Tests two commonj WorkManager implementations, ExecutorWorkManager and MotiveWorkManager.
 * Listener events must arrive accepted, started, completed in that order, and waitForAll and
 * waitForAny must honour their timeouts. A failing work's exception comes back through both
 * getResult and the completion event. ExecutorWorkManager must also wait for and release
 * everything it scheduled. Task blocks on a latch, so each test decides when it finishes.
 */
package motive.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

import motive.utilities.workmanager.MotiveWorkManager;

import org.junit.jupiter.api.Test;

class WorkManagersTest
{
	/**
	 * A Task opened at construction finishes at once; otherwise it waits until the gate opens or
	 * 10 seconds pass. Either way it then throws if asked to fail.
	 */
	static class Task implements Work
	{
		final CountDownLatch gate = new CountDownLatch(1);
		final boolean fails;
		volatile boolean released;

		Task(boolean open, boolean fails)
		{
			if (open)
				gate.countDown();
			this.fails = fails;
		}

		public void run()
		{
			try
			{
				gate.await(10, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag after the wait is cut short.
				Thread.currentThread().interrupt();
			}
			if (fails)
				throw new IllegalStateException("task failed");
		}

		public boolean isDaemon() { return false; }
		/**
		 * Opens the gate and records the call for the releaseAll test.
		 */
		public void release() { released = true; gate.countDown(); }
	}

	static class Recorder implements WorkListener
	{
		final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
		volatile WorkException completedWith;
		public void workAccepted(WorkEvent e) { events.add(WorkEvent.WORK_ACCEPTED); }
		public void workRejected(WorkEvent e) { events.add(WorkEvent.WORK_REJECTED); }
		public void workStarted(WorkEvent e) { events.add(WorkEvent.WORK_STARTED); }
		/**
		 * The completion event carries the work's exception, which is null on success.
		 */
		public void workCompleted(WorkEvent e) { completedWith = e.getException(); events.add(WorkEvent.WORK_COMPLETED); }
	}

	private static final List<Integer> IN_ORDER = List.of(WorkEvent.WORK_ACCEPTED, WorkEvent.WORK_STARTED, WorkEvent.WORK_COMPLETED);

	@Test
	void executorListenersHearAcceptedStartedCompletedInOrder() throws Exception
	{
		WorkManager manager = ExecutorWorkManager.getWorkManager();
		// Repeated 500 times so a race that reorders events, or delivers them after waitForAll
		// returns, has many chances to show.
		for (int i = 0; i < 500; i++)
		{
			Recorder recorder = new Recorder();
			WorkItem item = manager.schedule(new Task(true, false), recorder);
			List<WorkItem> items = List.of(item);
			assertTrue(manager.waitForAll(items, 5000));
			assertEquals(IN_ORDER, recorder.events, "run " + i);
			assertEquals(WorkEvent.WORK_COMPLETED, item.getStatus());
			// A zero timeout on finished work returns true at once.
			assertTrue(manager.waitForAll(items, 0));
			// waitForAny returns the finished items.
			assertEquals(items, new ArrayList<Object>(manager.waitForAny(items, 1000)));
		}
	}

	private static void waitsAndResults(WorkManager manager) throws Exception
	{
		Task blocked = new Task(false, false);
		Task failing = new Task(true, true);
		Recorder failure = new Recorder();
		WorkItem running = manager.schedule(blocked);
		WorkItem failed = manager.schedule(failing, failure);

		// The blocked task keeps waitForAll false for 200 ms, while waitForAny returns once the
		// failing task completes.
		assertFalse(manager.waitForAll(List.of(running, failed), 200));
		Collection<?> any = manager.waitForAny(List.of(running, failed), 5000);
		assertEquals(List.of(failed), new ArrayList<Object>(any));
		// The task's exception is the cause of the WorkException thrown by getResult.
		WorkException e = assertThrows(WorkException.class, failed::getResult);
		assertEquals("task failed", e.getCause().getMessage());
		assertEquals("task failed", failure.completedWith.getCause().getMessage());

		blocked.gate.countDown();
		assertTrue(manager.waitForAll(List.of(running, failed), 5000));
		// A successful item's result is the Work object itself.
		assertSame(blocked, running.getResult());
	}

	@Test
	void executorWaitsAndRethrowsFailures() throws Exception
	{
		waitsAndResults(ExecutorWorkManager.getWorkManager());
	}

	@Test
	void executorWaitsForAllCompletionsAndReleasesAll() throws Exception
	{
		ExecutorWorkManager manager = ExecutorWorkManager.getWorkManager();
		Task first = new Task(false, false);
		Task second = new Task(false, false);
		manager.schedule(first);
		manager.schedule(second);
		// Both tasks are blocked, so this wait times out with false until releaseAll opens them.
		assertFalse(manager.waitForAllCompletions(100));
		manager.releaseAll();
		assertTrue(first.released && second.released);
		assertTrue(manager.waitForAllCompletions(5000));
	}

	@Test
	void motiveWorkManagerSchedulesWaitsAndRethrows() throws Exception
	{
		MotiveWorkManager manager = new MotiveWorkManager();
		Recorder recorder = new Recorder();
		WorkItem item = manager.schedule(new Task(true, false), recorder);
		assertTrue(manager.waitForAll(List.of(item), 5000));
		assertEquals(IN_ORDER, recorder.events);
		assertNull(recorder.completedWith);
		waitsAndResults(manager);
		manager.shutDown();
	}
}
