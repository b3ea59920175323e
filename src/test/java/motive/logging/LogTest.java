/*
 * Exercises console logging through Log and LogManager by capturing System.out and checking which
 * messages pass the level filter and how each line is laid out. Levels are set for the base and
 * for name prefixes, by name in any case or by number. A thread's entry point can make logging
 * more verbose for that thread and the threads it starts. All tests share one static buffer and
 * the one manager. Before each test the buffer is cleared and the base level is reset to WARN, and
 * console logging is switched on once for the whole class.
 */
package motive.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs in its own JVM (see the build): the console appender keeps the System.out it was made with.
 */
class LogTest
{
  /**
   * Every test writes here, so out.reset() in clear() and in mid-test limits each check to the
   * lines written since.
   */
  private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private static PrintStream original;

  @BeforeAll
  static void captureConsole()
  {
    original = System.out;
    // Autoflush is on, so each println reaches the buffer before the test reads it.
    System.setOut( new PrintStream( out, true ) );
    LogManager.get().setConsoleLogging( true );
  }

  @AfterAll
  static void restoreConsole()
  {
    LogManager.get().setConsoleLogging( false );
    System.setOut( original );
  }

  @BeforeEach
  void clear()
  {
    out.reset();
    LogManager.get().setBaseLogLevel( "WARN" );
  }

  private static String output() { return out.toString(); }

  @Test
  void consoleLoggingFollowsLevelsByNameAndNumber()
  {
    Log log = Log.getLog( "app.orders" );
    log.info( "hidden at warn" );
    log.warn( "shown" );
    assertFalse( output().contains( "hidden" ) );
    // The pattern spans the whole buffer: the level in brackets, the thread name, the entry point
    // padded and shown as <UnknownEntryPoint> when none is set, the logger name, a tab, the
    // message and a line break.
    assertTrue( output().matches( "(?s).* \\[WARN\\]  <main> +<UnknownEntryPoint> \\[app.orders\\] \tshown\\R" ), output() );

    // The level on the prefix "app" also governs "app.orders", which has no level of its own.
    LogManager.get().setLogLevel( "app", "7" );  // DEBUG by number
    assertTrue( log.isDebugEnabled() );
    assertFalse( log.isTraceEnabled() );
    LogManager.get().setLogLevel( "app", "trace" );
    assertTrue( log.isTraceEnabled() );
    log.trace( "fine detail" );
    assertTrue( output().contains( "[TRACE] " ) && output().contains( "fine detail" ), output() );
    LogManager.get().setLogLevel( "app", "ERROR" );
    assertFalse( log.isInfoEnabled() );

    out.reset();
    LogManager.get().setBaseLogLevel( "0" );  // FATAL by number
    Log other = Log.getLog( LogTest.class );
    other.error( "hidden" );
    other.fatal( "last words" );
    assertFalse( output().contains( "hidden" ) );
    assertTrue( output().contains( "[FATAL]" ) && output().contains( "last words" ) );

    LogManager.get().setConsoleLogging( false );
    other.fatal( "not printed" );
    LogManager.get().setConsoleLogging( true );
    assertFalse( output().contains( "not printed" ) );
    // Puts "app" back to WARN, because clear() resets only the base level and not this prefix
    // level.
    LogManager.get().setLogLevel( "app", "WARN" );
  }

  @Test
  void layoutShowsEntryPointAndRequest()
  {
    Log.setEntryPoint( "billing" );
    Log.setRequest( "r-17" );
    try     { Log.getLog( "app.layout" ).error( "failed" ); }
    finally { Log.setEntryPoint( null ); Log.setRequest( null ); }
    assertTrue( output().contains( "[ERROR] <main>         <billing:r-17> [app.layout] \tfailed" ), output() );
  }

  @Test
  void entryPointLevelMakesItsThreadAndChildrenMoreVerbose() throws Exception
  {
    final Log log = Log.getLog( "app.entry" );
    LogManager.get().setLogLevel( "app.preset", Log.Level.WARN );  // level set before the Log is got
    Log preset = Log.getLog( "app.preset" );
    // The "import" entry point set below takes this DEBUG level, although neither app.entry nor
    // app.preset is set to DEBUG.
    LogManager.get().setLogLevel( "motive.import", Log.Level.DEBUG );
    final boolean[] child = new boolean[1];
    final boolean[] other = new boolean[1];

    // This thread is created before the entry point is set and started after it is cleared, so
    // other[0] is expected to be false.
    Thread otherThread = new Thread( () -> other[0] = log.isDebugEnabled() );
    Log.setEntryPoint( "import" );
    try {
      assertTrue( log.isDebugEnabled() );
      log.debug( "verbose here" );
      preset.debug( "preset verbose too" );
      Thread childThread = new Thread( () -> child[0] = log.isDebugEnabled() );
      childThread.start();
      childThread.join();
    }
    finally { Log.setEntryPoint( null ); }
    otherThread.start();
    otherThread.join();

    assertTrue( child[0] );
    assertFalse( other[0] );
    assertFalse( log.isDebugEnabled() );
    assertTrue( output().contains( "<import> [app.entry] \tverbose here" ), output() );
    assertTrue( output().contains( "<import> [app.preset] \tpreset verbose too" ), output() );
  }
}
