/*
 * Drives LogManager's rolling file appender in a temporary directory. It checks the header that
 * starts each file, filtering by threshold, rolling when logging starts again or on request, the
 * limit on backups, renaming the log file, and that asynchronous writes reach the file by
 * shutdown. Each setting is made on the shared manager before setRollingFileLogging(true). Each
 * test ends with shutdown(), so the next test starts without an open appender.
 */
package motive.logging.log4j;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import motive.logging.Log;
import motive.logging.LogManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RollingFileLogTest
{
  /**
   * The text every new log file is expected to start with once file logging begins.
   */
  private static final String HEADER = "======================== Start Motive Logging";

  @TempDir Path dir;

  @AfterEach
  void stop()
  {
    LogManager.get().shutdown();
  }

  private static String read( File file ) throws Exception
  {
    return new String( Files.readAllBytes( file.toPath() ), "UTF-8" );
  }

  @Test
  void rollsAtStartWritesTheHeaderAndRollsOnRequest() throws Exception
  {
    // The deep/logs folders do not exist yet, so writing here also requires the manager to create
    // the missing parent directories.
    File log = dir.resolve( "deep/logs/server.log" ).toFile();
    LogManager manager = LogManager.get();
    manager.setLogFileName( log.getPath() );
    manager.setMaxBackups( 2 );
    manager.setMaxFileSize( 1024 * 1024 );
    manager.setAppenderThreshold( "INFO" );
    manager.setAsyncIO( false );

    manager.setRollingFileLogging( true );
    Log.getLog( "app.file" ).debug( "below the threshold" );
    Log.getLog( "app.file" ).warn( "first run" );
    manager.shutdown();
    assertTrue( read( log ).startsWith( HEADER ), read( log ) );
    assertTrue( read( log ).contains( "[WARN]" ) && read( log ).contains( "first run" ) );
    assertFalse( read( log ).contains( "below the threshold" ) );

    // Starting again on an existing file first rolls it to .1, which is why "first run" is now
    // only in the backup.
    manager.setRollingFileLogging( true );
    Log.getLog( "app.file" ).warn( "second run" );
    assertTrue( read( new File( log.getPath() + ".1" ) ).contains( "first run" ) );
    assertFalse( read( log ).contains( "first run" ) );

    manager.rollLogFile();
    Log.getLog( "app.file" ).warn( "third" );
    // With maxBackups 2, "third" moves to .1 on the first roll and to .2 on the second, and the
    // third roll drops anything past .2, so no .3 appears.
    manager.rollLogFile();
    manager.rollLogFile();
    assertTrue( read( new File( log.getPath() + ".2" ) ).contains( "third" ) );
    assertFalse( new File( log.getPath() + ".3" ).exists() );

    File renamed = dir.resolve( "deep/logs/renamed.log" ).toFile();
    manager.setLogFileName( renamed.getPath() );
    Log.getLog( "app.file" ).warn( "after renaming" );
    assertTrue( read( renamed ).contains( "after renaming" ) );
    assertFalse( read( log ).contains( "after renaming" ) );

    // After shutdown, logging calls still return normally but reach neither file.
    manager.shutdown();
    Log.getLog( "app.file" ).warn( "after shutdown" );
    assertFalse( read( log ).contains( "after shutdown" ) );
    assertFalse( read( renamed ).contains( "after shutdown" ) );
  }

  @Test
  void asyncLoggingReachesTheFileByShutdown() throws Exception
  {
    File log = dir.resolve( "async.log" ).toFile();
    LogManager manager = LogManager.get();
    manager.setLogFileName( log.getPath() );
    manager.setAsyncIO( true );
    manager.setRollingFileLogging( true );
    for( int i = 0; i < 50; i++ ) Log.getLog( "app.async" ).error( "line " + i );
    manager.shutdown();
    assertTrue( read( log ).startsWith( HEADER ) );
    assertTrue( read( log ).contains( "line 49" ) );
  }
}
