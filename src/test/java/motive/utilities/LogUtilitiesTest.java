/*
 * Tests that a log4j properties file passed to LogUtilities sends console writes made through
 * SystemFileStream into a log file. It also checks that MessageWriter appends to a given file, to
 * events.log under the motive.outputdir directory, or to standard out when neither is set. The
 * properties text is built around a temporary path, so each run logs into its own folder.
 */
package motive.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * LogUtilities configures log4j once per JVM; this class runs in its own (see the build).
 */
class LogUtilitiesTest
{
  @TempDir Path dir;

  /**
   * Decodes as UTF-8 so the assertions compare text regardless of the platform charset.
   */
  private static String read( File file ) throws Exception
  {
    return new String( Files.readAllBytes( file.toPath() ), "UTF-8" );
  }

  @Test
  void initializeFromAFileThenCaptureTheConsoleInTheErrorLog() throws Exception
  {
    File log = dir.resolve( "errors.log" ).toFile();
    File config = dir.resolve( "log4j-test.properties" ).toFile();
    try( FileWriter w = new FileWriter( config ) ) {
      // Backslashes become slashes because a properties file reads a backslash as an escape, which
      // would mangle a Windows path. The pattern prints only level and message, so the timestamp,
      // stream tag and thread checked below come from the message text itself.
      w.write( "log4j.rootLogger=ERROR, F\n"
             + "log4j.appender.F=org.apache.log4j.FileAppender\n"
             + "log4j.appender.F.File=" + log.getPath().replace( "\\", "/" ) + "\n"
             + "log4j.appender.F.layout=org.apache.log4j.PatternLayout\n"
             + "log4j.appender.F.layout.ConversionPattern=%p %m%n\n" );
    }
    LogUtilities.initialize( config.getPath() );
    LogUtilities.initializeWithDefaults();  // already configured: no change

    // Per the assertions, false tags the line as STANDARD ERROR and true tags it as STANDARD OUT.
    new SystemFileStream( false ).println( "disk full" );
    new SystemFileStream( true ).print( (Object) "hello" );
    String text = read( log );
    // (?s) lets the trailing .* cross line breaks to reach the STANDARD OUT line, and \R accepts
    // any line ending.
    assertTrue( text.matches( "(?s)ERROR \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[STANDARD ERROR\\] \\[Thread : main\\] disk full\\R.*" ), text );
    assertTrue( text.contains( "[STANDARD OUT] [Thread : main] hello" ), text );
  }

  @Test
  void messageWriterAppendsToTheFileTheOutputDirOrStandardOut() throws Exception
  {
    File events = dir.resolve( "given.log" ).toFile();
    // The existing content proves the writer appends instead of truncating.
    Files.write( events.toPath(), "earlier\n".getBytes() );
    MessageWriter given = new MessageWriter( events );
    given.writeMessage( "one" );
    given.close();
    assertEquals( "earlier\none\n", read( events ) );

    // Cleared in the finally so the standard-out case below runs with no directory set.
    System.setProperty( "motive.outputdir", dir.toString() );
    try {
      MessageWriter inDir = new MessageWriter();
      inDir.writeMessage( "two" );
      inDir.close();
    }
    finally { System.clearProperty( "motive.outputdir" ); }
    assertEquals( "two\n", read( dir.resolve( "events.log" ).toFile() ) );

    PrintStream original = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The writer is built after the swap, so it writes into the capture whether it reads
    // System.out when built or when writing. Here the platform separator is expected, against
    // plain "\n" in the file cases.
    System.setOut( new PrintStream( out, true ) );
    try     { new MessageWriter().writeMessage( "three" ); }
    finally { System.setOut( original ); }
    assertEquals( "three" + System.lineSeparator(), out.toString() );
  }
}
