package motive.logging.log4j;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.ISO8601DateFormat;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This class is responsible for formatting log messages into logging files.
 */
public class MotiveLayout extends Layout {

  static private final String DEBUGLOG_CATEGORY = "com.motive.log.DebugLog";
  static private final String UNKNOWN_CATEGORY = "UnknownCategory";
  static private final String UNKNOWN_ENTRYPOINT = "UnknownEntryPoint";

  // used to format information so that its easy to read in logs
  private static final int LOGLEVEL_COLUMN_WIDTH        = 5;
  private static final int THREADNAME_COLUMN_WIDTH      = 12;
  private static final int ENTRYPOINT_MAX_LENGTH        = 25;
  private static final int COMPONENT_MAX_LENGTH         = 40;

  /**
   * Date, formatter and buffer are reused on every call, so one instance must not format
   * concurrently. Log4jManager gives each appender its own layout.
   */
  private DateFormat mDateFormat = new ISO8601DateFormat();
  private Date mDate = new Date();

  private StringBuffer mBuffer = new StringBuffer(255);

  private int myEntryPointMaxLength = ENTRYPOINT_MAX_LENGTH;
  private int myComponentMaxLength  = COMPONENT_MAX_LENGTH;

  /**
   * A zero or negative count appends nothing, so an over-long field pushes the later columns
   * right.
   */
  private void appendSpaces(int numberOfSpaces, StringBuffer buffer) {
    for (int i = numberOfSpaces; i > 0; i--)
      mBuffer.append(' ');
  }

  // keeps the last 'length' characters of val
  private String truncateToFit(String val, int length) {
    int start;
    // Keeps the tail: "com.example.service.Orders" at length 10 becomes "ice.Orders".
    if ((start = val.length() - length) > 0)
      return val.substring(start);
    else
      return val;
  }

  public MotiveLayout() {
  }

  public void setEntryPointLength(int length) {
    myEntryPointMaxLength = length;
  }

  public void setComponentMaxLength(int length) {
    myComponentMaxLength = length;
  }

  /**
   * This method does the actual formatting of a log message.
   */
  public String format(LoggingEvent logEvent)
  {
    mBuffer.setLength(0);

    mDate.setTime(logEvent.timeStamp);
    // Writes the ISO 8601 timestamp straight into the shared buffer.
    mDateFormat.format(mDate, mBuffer, null);

    String logLevel = logEvent.getLevel().toString();
    mBuffer.append(" [").append(logLevel). append("]");
    mBuffer.append(' ');
    // Pads to five characters: "WARN" gets one extra space, "DEBUG" none.
    appendSpaces(LOGLEVEL_COLUMN_WIDTH - logLevel.length(), mBuffer);

    String threadName = logEvent.getThreadName();

    mBuffer.append("<").append(threadName).append("> ");
    appendSpaces(THREADNAME_COLUMN_WIDTH - threadName.length(), mBuffer);


    String entryPoint = (String)logEvent.getMDC(Log4jManager.MDC_ENTRYPOINT_LOOKUP_KEY);
    String request = (String)logEvent.getMDC(Log4jManager.MDC_REQUEST_LOOKUP_KEY);

    if (null == entryPoint)
      entryPoint = UNKNOWN_ENTRYPOINT;

   // Only the entry point is truncated. The request id is written in full.
   mBuffer.append("<").append(truncateToFit(entryPoint, myEntryPointMaxLength));
    if (null != request) {
      mBuffer.append(":").append(request);
    }
    mBuffer.append("> ");

    String component = logEvent.getLoggerName();
    mBuffer.append("[").append(truncateToFit(component, myComponentMaxLength)).append("] \t");
    // Throwables are not written here; see ignoresThrowable.
    mBuffer.append(logEvent.getMessage());
    mBuffer.append(LINE_SEP);
    return mBuffer.toString();
  }

  /**
   * Header written at the start of a new log file
   */
   public String getInitialHeader() {
    return "======================== Start Motive Logging ===============================" + LINE_SEP;
  }

  /**
   * Returns true since this layout does not render throwable
   * information itself.
   */
  public boolean ignoresThrowable()
  {
    // True tells the log4j writer appenders to print the stack trace after the formatted line.
    return true;
  }


  /**
   * Used by <code>PropertyConfigurator</code>.
   */
  public void activateOptions()
  {
  }

}
