/*
 * Adapts the library's Log facade onto a log4j Logger. Each is*Enabled method asks the logger
 * about its level. Each logging method forwards the message and an optional throwable through
 * log(FQCN, level, ...). Passing this class's name as the caller class lets log4j skip these
 * frames when it finds the caller's location, so the reported file and line belong to the code
 * that called the facade.
 */
package motive.logging.log4j;

import motive.logging.Log;

import org.apache.log4j.Logger;

/**
 * The Log facade over a log4j Logger. TRACE is MotiveLevel.TRACE, the level MotiveLogger.trace
 * logs at.
 */
public class Log4jLog extends Log {

  /**
   * This must name this class, because log4j treats that frame as the edge of the logging call.
   */
  private static final String FQCN = Log4jLog.class.getName();

  private final Logger mLogger;

  public Log4jLog(Logger logger) {
    mLogger = logger;
  }

  /**
   * TRACE is a custom level, so the check goes through isEnabledFor and not a built-in trace
   * shortcut.
   */
  public boolean isTraceEnabled() { return mLogger.isEnabledFor(MotiveLevel.TRACE); }
  public boolean isDebugEnabled() { return mLogger.isEnabledFor(org.apache.log4j.Level.DEBUG); }
  public boolean isInfoEnabled() { return mLogger.isEnabledFor(org.apache.log4j.Level.INFO); }
  public boolean isWarnEnabled() { return mLogger.isEnabledFor(org.apache.log4j.Level.WARN); }
  public boolean isErrorEnabled() { return mLogger.isEnabledFor(org.apache.log4j.Level.ERROR); }
  public boolean isFatalEnabled() { return mLogger.isEnabledFor(org.apache.log4j.Level.FATAL); }

  /**
   * The one-argument forms pass a null throwable, so no stack trace is attached.
   */
  public void trace(Object o) { mLogger.log(FQCN, MotiveLevel.TRACE, o, null); }
  public void trace(Object o, Throwable t) { mLogger.log(FQCN, MotiveLevel.TRACE, o, t); }
  public void debug(Object o) { mLogger.log(FQCN, org.apache.log4j.Level.DEBUG, o, null); }
  public void debug(Object o, Throwable t) { mLogger.log(FQCN, org.apache.log4j.Level.DEBUG, o, t); }
  public void info(Object o) { mLogger.log(FQCN, org.apache.log4j.Level.INFO, o, null); }
  public void info(Object o, Throwable t) { mLogger.log(FQCN, org.apache.log4j.Level.INFO, o, t); }
  public void warn(Object o) { mLogger.log(FQCN, org.apache.log4j.Level.WARN, o, null); }
  public void warn(Object o, Throwable t) { mLogger.log(FQCN, org.apache.log4j.Level.WARN, o, t); }
  public void error(Object o) { mLogger.log(FQCN, org.apache.log4j.Level.ERROR, o, null); }
  public void error(Object o, Throwable t) { mLogger.log(FQCN, org.apache.log4j.Level.ERROR, o, t); }
  public void fatal(Object o) { mLogger.log(FQCN, org.apache.log4j.Level.FATAL, o, null); }
  public void fatal(Object o, Throwable t) { mLogger.log(FQCN, org.apache.log4j.Level.FATAL, o, t); }
}
