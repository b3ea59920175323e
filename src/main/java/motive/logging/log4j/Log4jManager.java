package motive.logging.log4j;

import java.io.File;
import java.io.IOException;

import motive.logging.Log;
import motive.logging.LogManager;

import org.apache.log4j.Appender;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.RollingFileAppender;

/**
 * log4j backend. Appenders hang off the root logger. Configured values are kept in fields and
 * pushed into the rolling appender if it exists, or applied when it is built.
 */
public class Log4jManager extends LogManager {

  /**
   * Name prefix for the per-thread loggers.
   */
  private static final String THREAD_CONTEXT_LOGGER_PREFIX = "motive";

  /**
   * Per-thread logger, named after the Entry Point once it has been set.
   */
  private static InheritableThreadLocal tThreadLogger =
    new InheritableThreadLocal() {
      // Inheritable, so a child thread starts with its parent's entry-point logger. A thread that
      // never sets an entry point gets the plain "motive" logger.
      protected Object initialValue() {
        return getThreadLogger(null);
      }
    };

  /**
   * MDC lookup keys
   */
  static final String MDC_ENTRYPOINT_LOOKUP_KEY = "EntryPoint";
  static final String MDC_REQUEST_LOOKUP_KEY = "Request";

  /**
   * Configured values
   */
  protected String mLogFileName = DEFAULT_LOG_FILE_NAME;
  protected int mMaxFileSize = DEFAULT_MAX_FILE_SIZE;
  protected String mAppenderThreshold = MotiveLevel.ALL.toString();
  protected int mMaxBackups = DEFAULT_MAX_BACKUPS;
  protected boolean mUseAsyncIO = DEFAULT_USE_ASYNC;

  /**
   * Log4j Appenders
   */
  protected boolean mUseRollingFileLogging = false;
  protected boolean mUseConsoleLogging = false;
  protected RollingFileAppender mRollingFileAppender = null;
  protected ConsoleAppender mConsoleAppender = null;
  protected AsyncAppender mAsyncAppender = null;

  public void init() {
  }

  public void setBaseLogLevel(Log.Level level) {
    getRootLogger().setLevel(log4jLevelForLogLevel(level));
  }

  public void setLogLevel(String category, Log.Level level) {
    MotiveLogger.getLogger(category).setLevel(
      log4jLevelForLogLevel(level));
  }

  /**
   * Set log file details
   */

  public synchronized void setLogFileName(String logFileName) {
    mLogFileName = logFileName;
    if (mRollingFileAppender != null) {
      // setFile only records the name; activateOptions closes the old file and opens the new one.
      mRollingFileAppender.setFile(logFileName);
      mRollingFileAppender.activateOptions();
    }
  }

  public synchronized void setMaxFileSize(int logFileSize) {
    mMaxFileSize = logFileSize;
    if (mRollingFileAppender != null)
      mRollingFileAppender.setMaximumFileSize(logFileSize);
  }

  public synchronized void setAppenderThreshold(String level) {

    mAppenderThreshold = level;
    if (mRollingFileAppender != null)
      mRollingFileAppender.setThreshold(MotiveLevel.toLevel(level));
  }

  public synchronized void setMaxBackups(int maxBackups) {

    mMaxBackups = maxBackups;
    if (mRollingFileAppender != null)
      mRollingFileAppender.setMaxBackupIndex(maxBackups);
  }

  /**
   * Set threadlocal context attributes that can be retrieved from MDC lookup
   */

  public void setEntryPoint(String entryPoint) {

    setEntryPointMDC(entryPoint);
    // The thread logger's level takes part in MotiveLogger.getEffectiveLevel. Setting a level on
    // "motive.<entryPoint>" can therefore make everything logged on this thread more verbose.
    tThreadLogger.set(getThreadLogger(entryPoint));
  }

  public void setRequest(String requestKey) {

    setRequestMDC(requestKey);
  }

  public String getEntryPoint() {

    return getEntryPointMDC();
  }

  public String getRequest() {

    return getRequestMDC();
  }

  public synchronized void setRollingFileLogging(boolean useRollingFileLogging) {
    // Acts only on a state change, so enabling twice does not attach the appender twice.
    if (useRollingFileLogging && ! mUseRollingFileLogging) {
      // should set up appender and add it to the base Logger, unless already 
      // set up
      getRootLogger().addAppender(getFileAppender());
    }
    else if (! useRollingFileLogging && mUseRollingFileLogging) {
      // should remove appender from the base logger and reset it to null. Both are removed, as
      // the async setting may have changed since the appender was attached.
      getRootLogger().removeAppender(mAsyncAppender);
      getRootLogger().removeAppender(mRollingFileAppender);
      // Removed from the root before closing, so no event reaches a closed appender. Closing
      // clears the fields, so re-enabling builds a new appender, and that appender rolls again at
      // start.
      closeFileAppender();
    }

    mUseRollingFileLogging = useRollingFileLogging;
  }

  public synchronized void setConsoleLogging(boolean useConsoleLogging) {
    if (useConsoleLogging && ! mUseConsoleLogging) {
      // should set up appender and add it to the base Logger, unless already 
      // set up
      getRootLogger().addAppender(getConsoleAppender());
    }
    else if (! useConsoleLogging && mUseConsoleLogging) {
      // should remove appender from the base logger
      getRootLogger().removeAppender(getConsoleAppender());
    }

    mUseConsoleLogging = useConsoleLogging;
  }

  public void setAsyncIO(boolean useAsyncIO) {
    // Read only when the file appender is next fetched. Call this before enabling rolling file
    // logging.
    mUseAsyncIO = useAsyncIO;
  }

  /**
   * Does nothing when file logging has not been enabled.
   */
  public void rollLogFile() {
    if (mRollingFileAppender != null)
      mRollingFileAppender.rollOver();
  }

  public Log getLog(Class clazz) {
    return new Log4jLog(MotiveLogger.getLogger(clazz));
  }

  public Log getLog(String name) {
    return new Log4jLog(MotiveLogger.getLogger(name));
  }

  public void shutdown() {
    // The file appender is closed. The console appender is only detached.
    setRollingFileLogging(false); 
    setConsoleLogging(false);
  }

  /*
   * Thread's Motive Logger contains Entry Point 
   */
  static Logger getThreadLogger() {

    return (Logger)tThreadLogger.get();
  }
  
  private static Logger getThreadLogger(String name) {

    String loggerName = null;
    // Null and "" both give "motive"; "orders" gives "motive.orders".
    if (null != name && name.length() != 0) {
      loggerName = THREAD_CONTEXT_LOGGER_PREFIX + '.' + name;
    }
    else {
      loggerName = THREAD_CONTEXT_LOGGER_PREFIX;
    }

    // Built through MotiveLogger's factory, unless log4j already holds a logger by that name. That
    // is why getEffectiveLevel checks instanceof.
    return MotiveLogger.getLogger(loggerName);
  }

  private static Logger getRootLogger() {

    return org.apache.log4j.LogManager.getRootLogger();
  }

  private String getEntryPointMDC() {

    return (String)MDC.get(MDC_ENTRYPOINT_LOOKUP_KEY);
  }

  private void setEntryPointMDC(String entryPoint) {

    // Null removes the key, so the layout prints its unknown placeholder rather than a stale
    // value.
    if (entryPoint == null)
      MDC.remove(MDC_ENTRYPOINT_LOOKUP_KEY);
    else
      MDC.put(MDC_ENTRYPOINT_LOOKUP_KEY, entryPoint);
  }

  private String getRequestMDC() {

    return (String)MDC.get(MDC_REQUEST_LOOKUP_KEY);
  }

  private void setRequestMDC(String request) {

    if (request == null)
      MDC.remove(MDC_REQUEST_LOOKUP_KEY);
    else
      MDC.put(MDC_REQUEST_LOOKUP_KEY, request);
  }

  /**
   * Returns null for any Log.Level other than the six constants.
   */
  protected Level log4jLevelForLogLevel(Log.Level level) {
    if (level == Log.Level.TRACE)
      return MotiveLevel.TRACE;
    else if (level == Log.Level.DEBUG)
      return MotiveLevel.DEBUG;
    else if (level == Log.Level.INFO)
      return MotiveLevel.INFO;
    else if (level == Log.Level.WARN)
      return MotiveLevel.WARN;
    else if (level == Log.Level.ERROR)
      return MotiveLevel.ERROR;
    else if (level == Log.Level.FATAL)
      return MotiveLevel.FATAL;
    else
      return null;
  }

  private Layout getLayout() {

    return new MotiveLayout();
  }

  /**
   * Repeated calls return the same wrapper while the async setting stays the same.
   */
  protected synchronized Appender getFileAppender() {
    Appender appender;
    if (mUseAsyncIO) {
      if (mAsyncAppender == null) {

        mAsyncAppender = new AsyncAppender();
        mAsyncAppender.addAppender(getRollingFileAppender());
      }
      appender = (Appender)mAsyncAppender;
    } else 
      appender = getRollingFileAppender();

    return appender;
  }

  protected synchronized void closeFileAppender() {
    if (mAsyncAppender != null) {
      // Closing first lets the dispatcher hand the queued events to the rolling appender.
      mAsyncAppender.close();
      mAsyncAppender.removeAllAppenders();
      mAsyncAppender = null;
    }

    closeRollingFileAppender();
  }

  protected synchronized Appender getRollingFileAppender() {
    if (mRollingFileAppender != null)
      return mRollingFileAppender;
     
    try {

      // Runs before the appender is built, because setFile opens the file.
      createLogDir(new File(mLogFileName));

      // The backup count is set before the file is opened, so the startup roll keeps that many.
      RollingFileAppender appender = new MotiveRollingFileAppender();
      appender.setLayout(getLayout());
      appender.setMaxBackupIndex(mMaxBackups);
      appender.setFile(mLogFileName, true, appender.getBufferedIO(), appender.getBufferSize());
      mRollingFileAppender = appender;

      mRollingFileAppender.setMaximumFileSize(mMaxFileSize);
      mRollingFileAppender.setThreshold(MotiveLevel.toLevel(mAppenderThreshold));
    } catch (IOException ioe) {
      System.err.println("Error creating RollingFileAppender");
      ioe.printStackTrace();
    }

    return mRollingFileAppender;
  }

  protected synchronized void closeRollingFileAppender() {
    if (mRollingFileAppender != null) {
      mRollingFileAppender.close();
      mRollingFileAppender = null;
    }
  }

  protected synchronized Appender getConsoleAppender() {
    if (mConsoleAppender == null)
      mConsoleAppender = new ConsoleAppender(getLayout());

    return mConsoleAppender;
  }

  private static void createLogDir(File logFile) throws IOException {
    if (null == logFile) {
      throw new IOException("log is null");
    }

    // A bare name such as "server.log" has no parent. The canonical form resolves it against the
    // working directory.
    File parent = logFile.getParentFile();
    if (null == parent) {
      logFile = logFile.getCanonicalFile();
      parent = logFile.getParentFile();
    }

    if (null != parent && !parent.exists()) {
      parent.mkdirs();
    }
    // createNewFile does nothing for an existing file. The exists check catches a file that could
    // not be created.
    logFile.createNewFile();
    if (!logFile.exists()) {
      throw new IOException("cannot create " + logFile);
    }
  }
}
