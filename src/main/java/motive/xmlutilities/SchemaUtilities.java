package motive.xmlutilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import motive.java.text.UTCDateFormat;

/**
 * 	Static methods for xsd:date and xsd:dateTime format handling.
 *
 */
public class SchemaUtilities {
	
	private static final String XSD_DATE_FORMAT_1 = "yyyy-MM-dd";
	private static final String XSD_DATE_TIME_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss";
	
	public static Date parseDateTime(String date) throws ParseException {
		// First parse strictly as UTC, then without the 'Z' to be lenient.
		try {
			// The strict UTC parse is tried first. Its exception is dropped, and only the
			// fallback's exception reaches the caller.
			UTCDateFormat utcFormat = new UTCDateFormat();
			return utcFormat.parse(date);
		} catch (ParseException e) {
			// If that doesn't work, try with slightly lenient model. 
			try {
				// A new SimpleDateFormat on each call, because instances are not thread-safe. With
				// no zone in the pattern, the text is read in the JVM default time zone, and
				// trailing characters after a match are ignored.
				SimpleDateFormat format = new SimpleDateFormat(XSD_DATE_TIME_FORMAT_1);
				return format.parse(date);
			} catch (ParseException pe) {
				// Re-throw the lenient parse exception
				throw pe;
			}
		}
	}
	
	/**
     * @param theDate
     * @return String corresponding to theDate in UTC time.
     **/
	public static String formatDateTime(Date theDate) {
		String theDateString = null;
		try {
			UTCDateFormat utcFormat = new UTCDateFormat();
			// Any RuntimeException, such as a null date, is printed and reaches the caller.
			theDateString = utcFormat.format(theDate);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
		
		return theDateString;
	}
	
	/**
	 * Matches xsd:date
	 */
	public static Date parseDate(String date) throws ParseException {
		try {
			UTCDateFormat utcFormat = new UTCDateFormat();
			return utcFormat.parse(date);
		} catch (ParseException e) {
			// If that doesn't work, try with slightly lenient model. 
			try {
				// The date-only fallback yields midnight in the JVM default time zone.
				SimpleDateFormat format = new SimpleDateFormat(XSD_DATE_FORMAT_1);
				return format.parse(date);
			} catch (ParseException pe) {
				// Re-throw the lenient parse exception
				throw pe;
			}
		}
	}
	
	/**
     * @param theDate
     * @return String corresponding to theDate in UTC time, as yyyy-MM-dd.
     **/
	public static String formatDate(Date theDate) {
		String theDateString = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat(XSD_DATE_FORMAT_1);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			theDateString = format.format(theDate);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
		
		return theDateString;
	}
}
