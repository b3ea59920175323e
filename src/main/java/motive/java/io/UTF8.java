/*
 * Wraps streams, files, file names and URLs in readers and writers that always use UTF-8, and
 * converts between strings and UTF-8 bytes. The file, name and URL overloads open a stream and
 * hand it to the stream-based getReader or getWriter, and the buffered variants wrap those
 * results. Every conversion names the charset through the single UTF8 constant; the checked
 * UnsupportedEncodingException is passed to Exceptions.wrap and its result thrown, so callers only
 * declare the exceptions from opening the source.
 */
package motive.java.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;

/**
 * UTF-8 utility methods.
 */
public class UTF8
{
  public static Reader getReader( InputStream inputstream )
  {
    // UTF-8 is a charset every Java platform must support, so this catch is not expected to run.
    try          { return new InputStreamReader( inputstream, UTF8 ); }
    catch( UnsupportedEncodingException e ) { throw motive.java.lang.Exceptions.wrap( e ); }
  }

  /**
   * The stream opened here is owned by the returned reader, and closing the reader closes it.
   */
  public static Reader getReader( File file ) throws FileNotFoundException { return getReader( new FileInputStream( file ) ); }

  public static Reader getReader( String filename ) throws FileNotFoundException { return getReader( new FileInputStream( filename ) ); }

  public static Reader getReader( URL url ) throws IOException { return getReader( url.openStream() ); }

  public static BufferedReader getBufferedReader( File file ) throws FileNotFoundException {
    return new BufferedReader( getReader( file ) );
  }

  public static BufferedReader getBufferedReader( String filename ) throws FileNotFoundException {
    return new BufferedReader( getReader( filename ) );
  }

  public static BufferedReader getBufferedReader( URL url ) throws IOException {
    return new BufferedReader( getReader( url ) );
  }

  public static Writer getWriter( OutputStream outputstream ) {
    try          { return new OutputStreamWriter( outputstream, UTF8 ); }
    catch( UnsupportedEncodingException e ) { throw motive.java.lang.Exceptions.wrap( e ); }
  }

  /**
   * A FileOutputStream on an existing file truncates it, so prior contents are lost.
   */
  public static Writer getWriter( File file  ) throws  IOException   { return getWriter( new FileOutputStream( file ) ); }

  public static Writer getWriter( String filename  ) throws IOException { return getWriter( new FileOutputStream( filename ) ); }

  public static BufferedWriter getBufferedWriter( File file  ) throws IOException { return new BufferedWriter( getWriter( file ) ); }

  public static BufferedWriter getBufferedWriter( String filename  ) throws IOException { return new BufferedWriter( getWriter( filename ) ); }

  public static byte[] getBytes( String str ) {
    try          { return str.getBytes( UTF8 ); }
    catch( UnsupportedEncodingException e ) { throw motive.java.lang.Exceptions.wrap( e ); }
  }

  public static String getString( byte[] bytes ) {
    try          { return new String( bytes, UTF8 ); }
    catch( UnsupportedEncodingException e ) { throw motive.java.lang.Exceptions.wrap( e ); }
  }

  /**
   * Charset name used by both the stream wrappers and the String byte conversions.
   */
  private static final String UTF8 = "UTF-8";
}
