/*
 * Formats and parses dates as xsd:dateTime text in UTC. Each static helper builds a new formatter
 * per call, because SimpleDateFormat keeps mutable state and is not thread-safe.
 */
package motive.java.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The xsd:dateTime form in UTC: yyyy-MM-dd'T'HH:mm:ss'Z'.
 */
public class UTCDateFormat extends SimpleDateFormat
{
  public static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

  public UTCDateFormat()
  {
    super( PATTERN );
    // Without the UTC zone, the literal 'Z' would be written next to local time. With it, 86400000
    // ms formats as 1970-01-02T00:00:00Z.
    setTimeZone( TimeZone.getTimeZone( "UTC" ) );
  }

  public static String formatDate( Date date )
  {
    return new UTCDateFormat().format( date );
  }

  public static Date parseDate( String text ) throws ParseException
  {
    return new UTCDateFormat().parse( text );
  }
}
