/*
 * Tests how Discoverable schedules child components under a monitor: dependency order, pruning the
 * dependants of a child that fails or cannot be scheduled, refusing circular dependencies,
 * supervisor timeouts, cancellation and state strings. Each test builds a new monitor and its
 * children with children(), declares dependencies by id, and calls createDependencyGraph() and
 * then doDiscover(). It then reads each child's state and the shared ran list. The work manager is
 * a static setting on Discoverable, so it is reset after every test.
 */
package motive.utilities;

import commonj.work.Work;
import commonj.work.WorkException;
import commonj.work.WorkItem;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import motive.utilities.workmanager.MotiveWorkManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DiscoverableTest
{
	/**
	 * Synchronized because children run preDiscover on work manager threads and may append at the
	 * same time.
	 */
	private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

	/** The smallest caller: a component that records its run and can fail or take its time. */
	class Component extends Discoverable
	{
		boolean fails;
		long takes;
		Runnable during;
		ExecutionSupervisor supervisor = new ExecutionSupervisor();

		Component(Discoverable monitor, String id)
		{
			// Children pass their monitor, and the top component passes null, which postDiscover
			// checks before calling setDiscovered().
			super(monitor, null);
			setId(id);
			setName(id);
		}

		protected void preDiscover() throws DiscoverableException
		{
			ran.add(getId());
			if (during != null)
				during.run();
			if (fails)
				throw new IllegalStateException(getId() + " is broken");
			try
			{
				Thread.sleep(takes);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}

		public void postDiscover()
		{
			if (getMonitor() != null)
				setDiscovered();
		}

		public void printProcessingMessage() { }
		public void printProcessingMessage(Discoverable disc) { }
		public ExecutionSupervisor getExecutionSupervisor() { return supervisor; }
	}

	private Component monitor;

	private Component[] children(String... ids)
	{
		monitor = new Component(null, "monitor");
		Component[] children = new Component[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			children[i] = new Component(monitor, ids[i]);
			monitor.addDiscoverable(children[i]);
		}
		return children;
	}

	@AfterEach
	void restoreWorkManager()
	{
		Discoverable.setWorkManager(null);
	}

	@Test
	void discoversInDependencyOrderOnTheDefaultWorkManager() throws Exception
	{
		Component[] c = children("a", "b", "c");
		c[0].takes = 100;
		// "b" waits on "a", and "a" sleeps 100 ms, so the order in ran shows that b started only
		// after a finished.
		monitor.addDependency("b", "a");
		monitor.createDependencyGraph();
		assertFalse(monitor.hasCircularReferences());
		monitor.doDiscover();

		assertSame(ExecutorWorkManager.getWorkManager(), Discoverable.getWorkManager());
		assertTrue(ran.indexOf("a") < ran.indexOf("b"), ran.toString());
		assertEquals(3, ran.size());
		for (Component child : c)
			assertTrue(child.isDiscovered(), child.getId());
		// Once doDiscover completes, the monitor no longer holds its children.
		assertTrue(monitor.getDiscoverables().isEmpty());
	}

	@Test
	void aFailurePrunesItsDependantsAndTheirs() throws Exception
	{
		Discoverable.setWorkManager(new MotiveWorkManager());
		// The same chain runs twice under different ids, so the result does not depend on the
		// particular names.
		for (String[] ids : new String[][] { { "a", "b", "c" }, { "one", "two", "three" } })
		{
			ran.clear();
			Component[] c = children(ids[0], ids[1], ids[2], "other");
			c[0].fails = true;
			monitor.addDependency(ids[1], ids[0]);
			monitor.addDependency(ids[2], ids[1]);
			monitor.createDependencyGraph();
			monitor.doDiscover();

			assertTrue(c[0].isFailed());
			assertTrue(c[1].isFailed());
			assertTrue(c[2].isFailed(), ids[2]);
			assertTrue(c[3].isDiscovered());
			// The dependants are marked failed without their preDiscover ever being called, while
			// the unrelated "other" still runs and completes.
			assertFalse(ran.contains(ids[1]) || ran.contains(ids[2]), ran.toString());
		}
	}

	@Test
	void aCircularDependencyIsRefusedBeforeScheduling()
	{
		Component[] c = children("a", "b");
		monitor.addDependency("b", "a");
		monitor.addDependency("a", "b");
		monitor.createDependencyGraph();
		assertTrue(monitor.hasCircularReferences());
		// The cycle is caught as doDiscover starts, before any child runs or is marked as started.
		RuntimeException e = assertThrows(RuntimeException.class, () -> monitor.doDiscover());
		assertEquals("circular dependency identified", e.getMessage());
		assertTrue(ran.isEmpty());
		assertFalse(c[0].isDiscoveryStarted());

		// A longer cycle is found too: y needs x, z needs y, and x needs z.
		children("x", "y", "z");
		monitor.addDependency("y", "x");
		monitor.addDependency("z", "y");
		monitor.addDependency("x", "z");
		monitor.createDependencyGraph();
		assertTrue(monitor.hasCircularReferences());
	}

	@Test
	void aDiscoverableTheWorkManagerRefusesFailsWithItsDependants()
	{
		Discoverable.setWorkManager(new MotiveWorkManager()
		{
			public WorkItem schedule(Work work) throws WorkException
			{
				throw new WorkException(new IllegalStateException("no room"));
			}
		});
		Component[] c = children("a", "b");
		monitor.addDependency("b", "a");
		monitor.createDependencyGraph();
		// The preemptive timeout ends the test if doDiscover waits forever on work that was never
		// scheduled.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> monitor.doDiscover());
		assertTrue(c[0].isFailed());
		assertTrue(c[1].isFailed());
		assertTrue(ran.isEmpty());
	}

	@Test
	void runningOutOfTimeEndsWithTimeoutException()
	{
		Component[] c = children("slow");
		c[0].takes = 1000;
		// The monitor's supervisor, built with a limit of 100, must time out before the child's
		// 1000 ms sleep ends.
		monitor.supervisor = new ExecutionSupervisor(100);
		RuntimeException e = assertThrows(RuntimeException.class, () -> monitor.doDiscover());
		assertEquals(Discoverable.TIMEOUT_EXCEPTION, e.getMessage());
		assertTrue(monitor.isTimedOut());
	}

	@Test
	void cancelMarksTheRestCancelled() throws Exception
	{
		final Component[] c = children("a", "b");
		monitor.addDependency("b", "a");
		monitor.createDependencyGraph();
		// "a" cancels the monitor from inside its own run, so "b", which waits on it, is marked
		// cancelled instead of running.
		c[0].during = () -> monitor.cancel();
		monitor.doDiscover();

		assertTrue(monitor.isCancelled());
		assertTrue(c[1].isCancelled());
		assertFalse(ran.contains("b"));
	}

	@Test
	void stateStringsComeFromTheBundle()
	{
		assertEquals("Discovered", Discoverable.getStateString(Discoverable.STATE_DISCOVERED));
		assertEquals("Timed out", Discoverable.getStateString(Discoverable.STATE_TIMED_OUT));
		// A code with no matching state yields the unrecognized-state text.
		assertEquals("Unrecognized state", Discoverable.getStateString(3));
	}
}
