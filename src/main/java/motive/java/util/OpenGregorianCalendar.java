package motive.java.util;

import java.util.GregorianCalendar;

/**
 * GregorianCalendar subclass created directly from a time in milliseconds.
 */
public class OpenGregorianCalendar extends GregorianCalendar {

  /**
   * The no-argument superclass constructor supplies the default time zone and locale before the
   * time is set.
   */
  public OpenGregorianCalendar(long time) {
    setTimeInMillis(time);
  }

  public long getTimeInMillis() {

    long time = super.getTimeInMillis();

    return time;
  }
}
