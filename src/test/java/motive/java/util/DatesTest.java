/*
 * Exercises Dates: range lists, gaps and calendar arithmetic. A range list is a flat sorted list
 * of dates read in pairs of lower and upper bounds, so {10, 20, 30, 40} means 10–20 and 30–40. The
 * helpers below build such lists from millisecond values and read them back, so each case fits on
 * one line.
 */
package motive.java.util;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class DatesTest
{
  private static List<Date> ranges( long... times )
  {
    List<Date> dates = new ArrayList<Date>();
    for( long t : times ) dates.add( new Date( t ) );
    return dates;
  }

  private static long[] times( List<?> dates )
  {
    return dates.stream().mapToLong( d -> ((Date) d).getTime() ).toArray();
  }

  /**
   * Adds the range adding0..adding1 to the pairs in existing and returns the result as millis. It
   * also asserts that addDateRange reported a change.
   */
  private static long[] added( long adding0, long adding1, long... existing )
  {
    List<Date> dates = ranges( existing );
    assertTrue( Dates.addDateRange( Date.class, adding0, adding1, dates ) );
    return times( dates );
  }

  @Test
  void addDateRangeInsertsJoinsAndExtends()
  {
    // A range wholly before or after the others is inserted as a new pair in sorted position.
    assertArrayEquals( new long[] { 1, 3, 10, 20 }, added( 1, 3, 10, 20 ) );
    assertArrayEquals( new long[] { 10, 20, 30, 40 }, added( 30, 40, 10, 20 ) );
    // a range ending where the next begins joins it
    assertArrayEquals( new long[] { 5, 20 }, added( 5, 10, 10, 20 ) );
    // a range starting where one ends extends that one's upper bound
    assertArrayEquals( new long[] { 10, 30, 50, 60 }, added( 20, 30, 10, 20, 50, 60 ) );
    // ... and joins the next when it also ends where that one begins
    assertArrayEquals( new long[] { 10, 40 }, added( 20, 30, 10, 20, 30, 40 ) );
    // an overlapping range extends the upper bound
    assertArrayEquals( new long[] { 10, 25 }, added( 15, 25, 10, 20 ) );
    // ... and the lower bound, and takes in each pair the new upper bound reaches
    assertArrayEquals( new long[] { 5, 20 }, added( 5, 15, 10, 20 ) );
    assertArrayEquals( new long[] { 5, 25 }, added( 5, 25, 10, 20 ) );
    // 15..35 overlaps both pairs: the lower bound stays 10, and the upper bound grows to 40 by
    // taking in 30–40.
    assertArrayEquals( new long[] { 10, 40 }, added( 15, 35, 10, 20, 30, 40 ) );
    // 20..35 extends 10–20, and since 35 lies inside 30–40 that pair joins too, giving 10–40. The
    // pair 50–60 is untouched.
    assertArrayEquals( new long[] { 10, 40, 50, 60 }, added( 20, 35, 10, 20, 30, 40, 50, 60 ) );

    List<Date> covered = ranges( 10, 20 );
    // A range inside an existing pair changes nothing, so addDateRange returns false and the list
    // stays the same.
    assertFalse( Dates.addDateRange( Date.class, 12, 18, covered ) );
    assertArrayEquals( new long[] { 10, 20 }, times( covered ) );
  }

  @Test
  void invertDateRangesGivesTheGaps()
  {
    List<Object> inverted = new ArrayList<Object>();
    // The gaps between start 0, end 100 and the ranges come out as the pairs 0–10, 20–30 and
    // 40–100. With no ranges, the whole span is one gap.
    Dates.invertDateRanges( new Date( 0 ), new Date( 100 ), ranges( 10, 20, 30, 40 ), inverted );
    assertArrayEquals( new long[] { 0, 10, 20, 30, 40, 100 }, times( inverted ) );
    inverted.clear();
    Dates.invertDateRanges( new Date( 0 ), new Date( 100 ), ranges(), inverted );
    assertArrayEquals( new long[] { 0, 100 }, times( inverted ) );
  }

  @Test
  void arithmeticKeepsTheDateClass()
  {
    // A Timestamp is used to check that results keep the argument's class rather than becoming a
    // plain Date.
    Timestamp start = new Timestamp( new GregorianCalendar( 2023, Calendar.JANUARY, 31, 10, 0, 0 ).getTimeInMillis() );
    Date later = Dates.add( start, 1, 2, 3 );
    assertEquals( Timestamp.class, later.getClass() );
    // add(start, 1, 2, 3) shifts by 1 h 2 min 3 s, which is 3600000 + 120000 + 3000 = 3723000 ms.
    assertEquals( 3723000L, Dates.subtractMillis( later, start ) );
    assertEquals( start, Dates.subtract( later, 1, 2, 3 ) );

    Date feb = Dates.addMonths( start, 1 );
    assertEquals( Timestamp.class, feb.getClass() );
    // A month after 31 January clamps to 28 February, and one month then one day gives 1 March.
    assertEquals( new GregorianCalendar( 2023, Calendar.FEBRUARY, 28, 10, 0, 0 ).getTime().getTime(), feb.getTime() );
    assertEquals( new GregorianCalendar( 2023, Calendar.MARCH, 1, 10, 0, 0 ).getTime().getTime(),
                  Dates.addMonthsAndDays( start, 1, 1 ).getTime() );
    assertEquals( 2.0, Dates.subtractDays( Dates.addDays( start, 2 ), start ) );
    // 10 February to 10 March counts as exactly one month, though it spans only 28 days.
    assertEquals( 1.0, Dates.subtractMonths( new GregorianCalendar( 2023, Calendar.MARCH, 10 ).getTime(),
                                             new GregorianCalendar( 2023, Calendar.FEBRUARY, 10 ).getTime() ), 1e-9 );

    Date midnight = Dates.midnight( start );
    assertEquals( Timestamp.class, midnight.getClass() );
    // 10:00 is 10 * 3600 * 1000 = 36000000 ms after midnight.
    assertEquals( 10 * 3600 * 1000, Dates.millisAfterMidnight( start ) );
    assertEquals( 0, Dates.millisAfterMidnight( midnight ) );
    Timestamp withMillis = new Timestamp( start.getTime() + 250 );
    // midnight drops the extra 250 ms along with the hours.
    assertEquals( midnight, Dates.midnight( withMillis ) );
    assertEquals( 10 * 3600 * 1000 + 250, Dates.millisAfterMidnight( withMillis ) );
    // max and min return one of their arguments itself, so assertSame holds.
    assertSame( start, Dates.max( midnight, start ) );
    assertSame( midnight, Dates.min( midnight, start ) );
    // toInstance converts to another Date subclass, but returns the same object when it is already
    // of the target class.
    assertEquals( java.sql.Date.class, Dates.toInstance( java.sql.Date.class, start ).getClass() );
    assertSame( start, Dates.toInstance( Date.class, start ) );
  }
}
