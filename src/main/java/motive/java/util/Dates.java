package motive.java.util;

import java.lang.reflect.InvocationTargetException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class is used to perform computations on
 * Date objects. All date math is based on Calendar.millis values.
 * Number of months in a date result is computed using the number of
 * millis for that month, and the current and next date arguments.
 */

public abstract class Dates
{
  public static final long MINUTES_PER_DAY = 24 * 60;
  public static final long SECONDS_PER_DAY = 24 * 60 * 60;
  /**
   * 86,400,000 ms; fixed-length days, independent of time zone or daylight saving.
   */
  public static final long MILLIS_PER_DAY =  SECONDS_PER_DAY * 1000;

  /**
   * Add hours, minutes, seconds to a given date.
   */

  public static Date add(Date date, int hours, int minutes, int seconds)
  {
    // The result has the same Date subclass as the argument.
    return createDate(date.getClass(), add(date.getTime(), hours, minutes, seconds));
  }

  public static long add(long date, int hours, int minutes, int seconds)
  {
    // Multiplying by 60L widens to long before overflow can occur. Example: 1h 30m 15s gives
    // ((1*60+30)*60+15)*1000 = 5,415,000 ms. This is exact elapsed time, not calendar time.
    long addMillis = hours * 60L;
    addMillis += minutes;
    addMillis *= 60L;
    addMillis += seconds;
    addMillis *= 1000L;
    return date + addMillis;
  }

  public static Date subtract(Date date, int hours, int minutes, int seconds)
  {
    return createDate(date.getClass(), subtract(date.getTime(), hours, minutes, seconds));
  }

  public static long subtract(long date, int hours, int minutes, int seconds)
  {
    long millis = hours * 60L;
    millis += minutes;
    millis *= 60L;
    millis += seconds;
    millis *= 1000L;
    return date - millis;
  }

  /**
   * Add days to a given date.
   */

  public static Date addDays(Date date, int days)
  {
    return createDate(date.getClass(), addDays(date.getTime(), days));
  }

  public static long addDays(long date, int days)
  {
    // Calendar arithmetic keeps the wall-clock time in the default zone across daylight-saving
    // changes, unlike adding whole multiples of MILLIS_PER_DAY.
    OpenGregorianCalendar calendar = new OpenGregorianCalendar(date);
    calendar.add(Calendar.DATE, days);
    return calendar.getTimeInMillis();
  }

  /**
   * Add months to a given date.
   * The day of the month is preserved for a date-time value with whole-day hour, minutes,
   * and seconds components, unless the originating month has more days then the receiving month
   * (for example, from January 31st to February).
   *
   */

  public static Date addMonths(Date date, int months)
  {
    return createDate(date.getClass(), addMonths(date.getTime(), months));
  }

  public static long addMonths(long date, int months)
  {
    OpenGregorianCalendar calendar = new OpenGregorianCalendar(date);
    // The day is clamped to the target month's length, e.g. January 31 plus one month gives the
    // last day of February.
    calendar.add( Calendar.MONTH, months);
    return calendar.getTimeInMillis();
  }

  /**
   * Return double months between two dates.  To inverse addMonths, subtractMonths(m, addMonths(m, i))
   * would be expected to return i.  This is possible by treating dangling partial months specially.
   * Consider a dangling partial month addition (e.g. from 6/30 to 7/29); what result should the
   * inverse provide?  Applying the convention that only whole months are added leads to a
   * nice inverse (e.g. 7/29 to 7/5 subtracted 0.8 months, zero whole months and a dangling
   * partial month are added to 7/5 to create 7/29).  Additional subtleties can be
   * handled similarly (see implementation).
   */

  public static double subtractMonths(Date d1, Date d2) {
    return subtractMonths( d1.getTime(), d2.getTime() );
  }

  /**
   * Example: March 15 minus January 10 of the same year gives 2 whole months (c2 advanced to March
   * 10), plus 5 days over the 31 days from March 10 to April 10, about 2.161.
   */
  public static double subtractMonths(long d1, long d2) {

    // normalize difference such that value is always positive
    double months = 0;
    double sign = 1;
    // The later time is put in d1 so every step below counts forward; the sign is reapplied at the
    // end.
    if (d1 < d2) {
      sign = -1;
      long temp = d1; d1 = d2; d2 = temp;
    }

    OpenGregorianCalendar c1 = new OpenGregorianCalendar(d1);
    OpenGregorianCalendar c2 = new OpenGregorianCalendar(d2);
    int y = c1.get( Calendar.YEAR ) - c2.get( Calendar.YEAR );

    // collapse all but at most one year into whole months, leaving the
    // overlapping year to be handled below
    if( y > 1 ) {
      // Every full year except the last becomes 12 months, and c2 moves by the same amount.
      months += 12 * (y - 1);
      c2.add( Calendar.YEAR, y - 1 );
      y = 1;
    }

    // collapse overlapping year to whole months
    if( y == 1 && c1.get( Calendar.DAY_OF_YEAR ) >= c2.get( Calendar.DAY_OF_YEAR )) {
      months += 12;
      c2.add( Calendar.YEAR, 1 );
    }

    // The month difference wraps by 12 when c1 falls earlier in its year than c2.
    int m = (c1.get( Calendar.DAY_OF_YEAR ) >= c2.get( Calendar.DAY_OF_YEAR )) ?
      (c1.get( Calendar.MONTH ) - c2.get( Calendar.MONTH )) :
      (c1.get( Calendar.MONTH ) + 12 - c2.get( Calendar.MONTH ));

    // as above, collapse overlapping dangling months into whole months (maximum one whole month)
    if (m > 1) {
      months += m - 1;
      c2.add(Calendar.MONTH, m - 1);  // may be subtle, but must follow change to months
      m = 1;
    }

    // collapse overlapping month to whole months
    if (m == 1 && c1.get(Calendar.DAY_OF_MONTH) >= c2.get(Calendar.DAY_OF_MONTH)) {
      months += 1;
      c2.add(Calendar.MONTH, 1);  // may be subtle, but must follow change to months
    }

    // remaining is partial month, approximate fraction as millis over days in month
    d2 = c2.getTimeInMillis();
    c2.add(Calendar.MONTH, 1);
    // The fraction is measured against the length of the month that starts at c2, so the same gap
    // gives different fractions in different months.
    months += (d1 - d2) / (double)(c2.getTimeInMillis() - d2);

    return months * sign;
  }

  public static long subtractMillis( Date d1, Date d2 ) {
    return d1.getTime() - d2.getTime();
  }

  public static double subtractDays(Date d1, Date d2) {
    // The division is done on longs, so whole days are truncated toward zero before conversion,
    // e.g. 36 hours gives 1.0.
    return( ( d1.getTime() - d2.getTime() ) / MILLIS_PER_DAY );
  }

  public static Date addMonthsAndDays( Date date, int months, int days ) {
    return createDate( date.getClass(), addMonthsAndDays( date.getTime(), months, days ) );
  }

  public static long addMonthsAndDays( long date, int months, int days ) {
    OpenGregorianCalendar calendar = new OpenGregorianCalendar( date );
    // Months are added before days, so January 31 plus one month and one day in a non-leap year
    // gives March 1.
    calendar.add( Calendar.MONTH, months );
    calendar.add( Calendar.DATE, days );
    return calendar.getTimeInMillis();
  }

  public static Date midnight( Date date ) {
    OpenGregorianCalendar calendar = new OpenGregorianCalendar( date.getTime() );
    calendar.set( Calendar.HOUR_OF_DAY, 0 );
    calendar.set( Calendar.MINUTE, 0 );
    calendar.set( Calendar.SECOND, 0 );
    calendar.set( Calendar.MILLISECOND, 0 );
    // The argument instance is returned unchanged when it already falls on that time.
    return date.getTime() == calendar.getTimeInMillis() ? date : createDate( date.getClass(), calendar.getTimeInMillis() );
  }

  public static int millisAfterMidnight( Date date ) {
    return millisAfterMidnight( date.getTime() );
  }

  public static int millisAfterMidnight( long date ) {
    OpenGregorianCalendar calendar = new OpenGregorianCalendar( date );
    calendar.set( Calendar.HOUR_OF_DAY, 0 );
    calendar.set( Calendar.MINUTE, 0 );
    calendar.set( Calendar.SECOND, 0 );
    calendar.set( Calendar.MILLISECOND, 0 );
    // A day is 86,400,000 ms, well below Integer.MAX_VALUE, so the cast does not overflow.
    return (int) (date - calendar.getTimeInMillis());
  }

  public static Date max( Date d1, Date d2 ) {
    // When the dates are equal, d2 is returned; the same holds in min.
    return d1.after( d2 ) ? d1 : d2;
  }

  public static Date min( Date d1, Date d2 ) {
    return d1.before( d2 ) ? d1 : d2;
  }

  public static Date toInstance( Class dateClass, Date date ) {
    // An instance of the class or of a subclass is returned as is.
    return dateClass.isInstance( date ) ? date : createDate( dateClass, date.getTime() );
  }

  // ----- implementation -----

  public static Date createDate( Class dateClass, long time )
  {
    // The four common classes are built directly; any other class needs a public (long)
    // constructor, and a failure is reported as ClassCastException.
    if( dateClass == java.sql.Date.class ) return new java.sql.Date( time );
    if( dateClass == Timestamp.class ) return new Timestamp( time );
    if( dateClass == Date.class ) return new Date( time );
    if( dateClass == Time.class ) return new Time( time );
    try     { return (Date) dateClass.getConstructor(ourParameterTypes).newInstance( new Object[]{ new Long( time ) } ); }
    catch( InstantiationException e )    { throw new ClassCastException(); }
    catch( IllegalAccessException e )    { throw new ClassCastException(); }
    catch( InvocationTargetException e ) { throw new ClassCastException(); }
    catch( NoSuchMethodException e )     { throw new ClassCastException(); }
  }

  /**
   * dates is a flat ascending list of pairs [lower0, upper0, lower1, upper1, ...] and must have
   * even length. Examples: adding (5, 8) to [10, 20] gives [5, 8, 10, 20]; adding (25, 30)
   * appends. Returns false when the range is already covered.
   */
  public static boolean addDateRange( Class dateClass, long adding0, long adding1, List dates ) {

    // find location to split pairs

    ListIterator it = dates.listIterator();
    while( it.hasNext() ) {
      Date lower = (Date) it.next();
      Date upper = (Date) it.next();

      // checks on ending boundaries

      if (lower.getTime() > adding1) {
        // Step back over lower and upper so the new pair is inserted before them.
        it.previous(); it.previous();  // backtrack
        it.add(createDate(dateClass, adding0));
        it.add(createDate(dateClass, adding1));
        return true;  // added new range
      }

      // new range ends where this one starts, join them

      if (lower.getTime() == adding1) {
        it.previous(); it.previous();
        it.set(createDate(dateClass, adding0));  // outwardly supersedes lower
        return true;  // added new point
      }

      // check for joinder in middle, no joining of points

      if( upper.getTime() == adding0 ) {
        supersedeUpper(dateClass, adding1, it);
        return true;  // added new point
      }

      // check for edges continguous (partially) or contained (totally)

      if( upper.getTime() > adding0 ) {
        boolean lowered = lower.getTime() > adding0;
        if( lowered ) {
          it.previous(); it.previous();
          it.set(createDate(dateClass, adding0)); // outwardly supersede lower
          it.next(); it.next();
        }
        if( upper.getTime() < adding1 ) {
          supersedeUpper(dateClass, adding1, it);
          return true;  // add successful
        }
        return lowered;  // false when already contained
      }

    }

    // add new range at end

    dates.add(createDate(dateClass, adding0));
    dates.add(createDate(dateClass, adding1));
    return true;
  }

  /**
   * it stands just after the upper end that adding1 outwardly supersedes. Each following pair whose
   * lower end the new upper end reaches is taken in, keeping the greater upper end.
   */
  private static void supersedeUpper( Class dateClass, long adding1, ListIterator it ) {
    long upper = adding1;
    while( it.hasNext() ) {
      if( ((Date) it.next()).getTime() > upper ) {
        it.previous();
        break;
      }
      it.remove();  // next lower goes, and its upper after it
      upper = Math.max( upper, ((Date) it.next()).getTime() );
      it.remove();
    }
    it.previous();
    it.set(createDate(dateClass, upper));
  }

  /**
   * Appends to invertedDates the gaps of the pair list within [minDate, maxDate]. Example: min 0,
   * max 100, dates [10, 20, 30, 40] gives [0, 10, 20, 30, 40, 100]; an empty list gives [min,
   * max].
   */
  public static void invertDateRanges( java.util.Date minDate, java.util.Date maxDate, java.util.List dates, java.util.List invertedDates) {

    Iterator eachDate = dates.iterator();
    if (!eachDate.hasNext()) {  // empty
      invertedDates.add(minDate);
      invertedDates.add(maxDate);
    }
    else {
      java.util.Date firstDate = (java.util.Date) eachDate.next();

      // add first part if it begins after minDate

      if (firstDate.after(minDate)) {
        invertedDates.add(minDate);
        invertedDates.add(firstDate);
      }

      // invert inner part, ignoring singular point

      java.util.Date nextDate = (java.util.Date) eachDate.next();
      while (eachDate.hasNext()) {
        invertedDates.add(nextDate);
        invertedDates.add((java.util.Date) eachDate.next());
        nextDate = (java.util.Date) eachDate.next();
      }

      // add last part if it ends before maxDate

      if (nextDate.before(maxDate)) {
        invertedDates.add(nextDate);
        invertedDates.add(maxDate);
      }
    }
  }

  // ----- variables -----

  private static Class[] ourParameterTypes = new Class[] {Long.TYPE};

}
