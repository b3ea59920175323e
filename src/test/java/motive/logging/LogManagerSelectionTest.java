/*
 * Checks that LogManager.get() creates the manager class named by the system property, runs its
 * init(), returns that same instance on the next call, and that Log.getLog then yields the Log4j
 * log type.
 */
package motive.logging;

import static org.junit.jupiter.api.Assertions.*;

import motive.logging.log4j.Log4jManager;

import org.junit.jupiter.api.Test;

/**
 * LogManager.get() keeps the first manager it makes; this class runs in its own JVM (see the build).
 */
class LogManagerSelectionTest
{
	/**
	 * A Log4jManager subclass whose init() only records that it ran, so the test can see that
	 * get() called it on the new instance.
	 */
	public static class NamedManager extends Log4jManager
	{
		boolean initialized;

		public void init()
		{
			initialized = true;
		}
	}

	@Test
	void theSystemPropertyNamesTheManager()
	{
		System.setProperty(LogManager.SYSTEM_PROPERTIES_DEFAULT_KEY, NamedManager.class.getName());
		try
		{
			LogManager manager = LogManager.get();
			assertEquals(NamedManager.class, manager.getClass());
			assertTrue(((NamedManager) manager).initialized);
			assertSame(manager, LogManager.get());
			assertEquals("motive.logging.log4j.Log4jLog", Log.getLog("app").getClass().getName());
		}
		finally
		{
			System.clearProperty(LogManager.SYSTEM_PROPERTIES_DEFAULT_KEY);
		}
	}
}
