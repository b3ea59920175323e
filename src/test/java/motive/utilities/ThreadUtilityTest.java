/*
 * Tests that ThreadUtility runs a reflected static method or constructor on a new thread and
 * returns its result. The call fails with a timeout message when it runs too long, and also fails
 * when the method or constructor throws.
 */
package motive.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class ThreadUtilityTest
{
	public static class Slow
	{
		public Slow(String text)
		{
			if (text == null)
				throw new IllegalArgumentException("no text");
		}

		public static String echo(String text, Integer sleep) throws InterruptedException
		{
			Thread.sleep(sleep.intValue());
			if (text == null)
				throw new IllegalStateException("nothing to echo");
			// Default thread names start with Thread-, so true shows the call ran on a newly made
			// thread rather than the test thread.
			return text + "@" + Thread.currentThread().getName().startsWith("Thread-");
		}
	}

	@Test
	void runsMethodsAndConstructorsOnTheirOwnThreadWithinATimeout() throws Exception
	{
		Method echo = Slow.class.getMethod("echo", String.class, Integer.class);
		assertEquals("hi@true", ThreadUtility.executeMethodInThread(echo, null, new Object[] { "hi", 0 }, 2000));
		// The call sleeps 1000 ms against a 100 ms limit.
		Exception timeout = assertThrows(Exception.class,
			() -> ThreadUtility.executeMethodInThread(echo, null, new Object[] { "hi", 1000 }, 100));
		assertEquals("could not complete operation in 100 ms", timeout.getMessage());
		assertThrows(Exception.class, () -> ThreadUtility.executeMethodInThread(echo, null, new Object[] { null, 0 }, 2000));

		assertTrue(ThreadUtility.constructObjectInThread(Slow.class.getConstructor(String.class), new Object[] { "x" }, 2000) instanceof Slow);
		assertThrows(Exception.class,
			() -> ThreadUtility.constructObjectInThread(Slow.class.getConstructor(String.class), new Object[] { null }, 2000));
	}
}
