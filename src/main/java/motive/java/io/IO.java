package motive.java.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.MissingResourceException;
import java.util.Properties;

import motive.java.lang.Exceptions;

/**
 * Stream, reader and property helpers. Resources are looked up through the current thread's
 * context class loader.
 */
public abstract class IO
{
  public static InputStream loadResourceAsStream( String resourceName )
  {
    return Thread.currentThread().getContextClassLoader().getResourceAsStream( resourceName );
  }

  /**
   * @exception MissingResourceException Thrown if there is no such resource.
   */
  public static Properties loadPropertiesAsResource( String resourceName )
  {
    InputStream in = loadResourceAsStream( resourceName );
    if( in == null ) throw new MissingResourceException( "resource " + resourceName + " not found", IO.class.getName(), resourceName );
    try     { return loadProperties( in ); }
    catch( IOException e ) { throw Exceptions.wrap( e ); }
    finally { close( in ); }
  }

  public static Properties loadProperties( File file )
  {
    try {
      InputStream in = new FileInputStream( file );
      try     { return loadProperties( in ); }
      finally { close( in ); }
    }
    catch( IOException e ) { throw Exceptions.wrap( e ); }
  }

  private static Properties loadProperties( InputStream in ) throws IOException
  {
    Properties props = new Properties();
    props.load( in );
    return props;
  }

  /**
   * Reads the reader to its end and closes it.
   */
  public static String readString( Reader reader ) throws IOException
  {
    try {
      StringBuilder sb = new StringBuilder();
      char[] buffer = new char[4096];
      int count;
      while( (count = reader.read( buffer )) >= 0 ) sb.append( buffer, 0, count );
      return sb.toString();
    }
    finally { close( reader ); }
  }

  /**
   * Closes quietly: a null or a failure to close is ignored.
   */
  public static void close( java.io.Closeable closeable )
  {
    if( closeable == null ) return;
    try { closeable.close(); }
    catch( IOException e ) { /* ignored */ }
  }

  /**
   * A view of the stream whose close() leaves the stream itself open.
   */
  public static InputStream unCloseableInputStream( InputStream in )
  {
    return new FilterInputStream( in ) { public void close() {} };
  }

  /**
   * A view of the reader whose close() leaves the reader itself open.
   */
  public static Reader unCloseableReader( Reader reader )
  {
    return new FilterReader( reader ) { public void close() {} };
  }
}
