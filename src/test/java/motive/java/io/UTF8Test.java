/*
 * Round-trips a string with non-ASCII characters through each UTF8 helper: byte conversion, file
 * writers, file readers opened by path and URL, and stream readers and writers. Each step is
 * compared with the JDK's own UTF-8 encoding, so a helper that used the platform charset would
 * fail wherever that default is not UTF-8.
 */
package motive.java.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UTF8Test
{
  private static final String TEXT = "Grüße, 東京 — ñ";

  @Test
  void nonAsciiTextRoundTripsThroughFilesStreamsAndUrls( @TempDir Path dir ) throws Exception
  {
    byte[] bytes = UTF8.getBytes( TEXT );
    assertArrayEquals( TEXT.getBytes( "UTF-8" ), bytes );
    assertEquals( TEXT, UTF8.getString( bytes ) );

    File file = dir.resolve( "text.txt" ).toFile();
    try( BufferedWriter writer = UTF8.getBufferedWriter( file ) ) { writer.write( TEXT ); }
    // The file bytes must equal the getBytes output, so the writer adds no byte-order mark and
    // uses no other encoding.
    assertArrayEquals( bytes, Files.readAllBytes( file.toPath() ) );
    try( BufferedReader reader = UTF8.getBufferedReader( file.getPath() ) ) { assertEquals( TEXT, reader.readLine() ); }
    try( BufferedReader reader = UTF8.getBufferedReader( file.toURI().toURL() ) ) { assertEquals( TEXT, reader.readLine() ); }

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The writer is closed before reading, which flushes its buffered characters into out.
    try( Writer writer = UTF8.getWriter( out ) ) { writer.write( TEXT ); }
    Reader reader = UTF8.getReader( new ByteArrayInputStream( out.toByteArray() ) );
    // readString reads to the end and also closes the reader.
    assertEquals( TEXT, IO.readString( reader ) );
  }
}
