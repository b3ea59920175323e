/*
 * Tests NotificationCenter delivery. Posts run on a separate thread whose name starts with "notif:
 * ", and key observers of a notification hear it before all-notification observers. Filters set
 * per observer and per key can each block a delivery, and a delayed post waits out its delay.
 * postOnSameThread runs observers on the caller and rethrows their failures, and removed observers
 * get nothing. Observers record into a shared list from the delivery thread, and each test reads
 * that list only after flush, which relies on notifications arriving in the order they were
 * posted.
 */
package motive.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class NotificationCenterTest
{
	private final NotificationCenter center = new NotificationCenter();
	/**
	 * Synchronized because observers add from the delivery thread while the test thread reads.
	 */
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Volatile because the test thread replaces the latch that the delivery thread counts down.
	 */
	private volatile CountDownLatch done = new CountDownLatch(1);

	/** Records "name:key@thread" and counts down on the notification keyed "done". */
	private NotificationObserver observer(final String name)
	{
		return n -> {
			// A "done" notification only counts down and is never recorded, so no assertion counts
			// it, even when an all-notifications observer also receives it.
			if (n.key.equals("done"))
				done.countDown();
			else
				received.add(name + ":" + n.key + "@" + Thread.currentThread().getName());
		};
	}

	/** Posts "done" to a dedicated observer and waits for it: everything posted before has been delivered. */
	private void flush() throws InterruptedException
	{
		// A latch opens only once, so each flush needs a new one.
		done = new CountDownLatch(1);
		// Each flush adds another observer for "done"; extra countdowns on a latch that is already
		// open do no harm.
		center.addObserverForKey(observer("flush"), "done");
		center.postNotification(new Notification("done"));
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	void postsReachKeyAndAllKeyObserversOnTheSenderThread() throws Exception
	{
		center.addObserverForKey(observer("key"), "order");
		center.addObserverForAllNotifications(observer("all"));
		center.postNotification(new Notification("order"));
		center.postNotification(new Notification("other"));
		flush();
		// There are three entries, not four: the all observer also gets "done" but only counts
		// down.
		assertEquals(3, received.size(), received.toString());
		assertTrue(received.get(0).startsWith("key:order@notif: "), received.toString());
		assertTrue(received.get(1).startsWith("all:order@notif: "));
		assertTrue(received.get(2).startsWith("all:other@notif: "));
	}

	@Test
	void observerAndKeyFiltersHoldNotificationsBack() throws Exception
	{
		NotificationObserver quiet = observer("quiet");
		NotificationObserver picky = observer("picky");
		center.addObserverForKey(quiet, "order");
		center.addObserverForKey(picky, "order");
		center.addObserverForKey(picky, "refund");
		// Trace: the secret post is dropped for quiet but passes picky's always-true filter. The
		// refund key filter rejects picky, its only observer, and the archive filter rejects
		// everyone, so one entry remains.
		center.setFilterForObserver((n, o) -> !n.info.containsKey("secret"), quiet);
		center.setFilterForObserver((n, o) -> true, picky);
		center.setFilterForKey((n, o) -> o != picky, "refund");
		center.addObserverForKey(observer("unfiltered"), "archive");
		center.setFilterForKey((n, o) -> false, "archive");

		Hashtable<String, Object> secret = new Hashtable<String, Object>();
		secret.put("secret", Boolean.TRUE);
		center.postNotification(new Notification("order", secret));
		center.postNotification(new Notification("refund"));
		center.postNotification(new Notification("archive"));
		flush();
		assertEquals(1, received.size(), received.toString());
		assertTrue(received.get(0).startsWith("picky:order"));
	}

	@Test
	void aDelayedPostArrivesAfterItsDelay() throws Exception
	{
		done = new CountDownLatch(1);
		center.addObserverForKey(observer("late"), "done");
		Notification later = new Notification("done");
		// The assertion below treats the delay as milliseconds.
		later.delay = 300;
		long start = System.currentTimeMillis();
		center.postNotification(later);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(System.currentTimeMillis() - start >= 300);
	}

	@Test
	void postOnSameThreadRunsObserversHereAndRethrowsTheirFailure()
	{
		// Both postOnSameThread calls below must reach this center through the default, which the
		// finally resets so no other test meets this instance.
		NotificationCenter.setDefaultCenter(center);
		try
		{
			center.addObserverForKey(observer("here"), "order");
			new Notification("order").postOnSameThread();
			// The entry carries the test thread's own name, showing the observer ran on the
			// caller.
			assertEquals(List.of("here:order@" + Thread.currentThread().getName()), received);

			final IllegalStateException failure = new IllegalStateException("observer broke");
			center.addObserverForKey(n -> { throw failure; }, "order");
			RuntimeException e = assertThrows(RuntimeException.class, () -> NotificationCenter.postOnSameThread(new Notification("order")));
			// The throwing observer's exception comes back, as the same instance, as the cause of
			// a RuntimeException.
			assertSame(failure, e.getCause());
		}
		finally
		{
			NotificationCenter.setDefaultCenter(null);
		}
	}

	@Test
	void removedObserversGetNothing() throws Exception
	{
		NotificationObserver gone = observer("gone");
		NotificationObserver left = observer("left");
		center.addObserverForKey(gone, "order");
		center.addObserverForAllNotifications(gone);
		center.addObserverForKey(left, "order");
		// One call drops gone from both its key registration and its all-notifications
		// registration.
		center.removeObserver(gone);
		center.postNotification(new Notification("order"));
		center.removeObserverForKey(left, "order");
		// With left removed for "order", this post reaches nobody, leaving one entry.
		center.postNotification(new Notification("order"));
		flush();
		assertEquals(1, received.size(), received.toString());
		assertTrue(received.get(0).startsWith("left:order"));
	}
}
