package motive.logging.log4j;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Motive uses its own Logger to override getEffectiveLevel
 * so that it can ensure consistency between the EntryPoint
 * threadlogger and the Logger of the calling class when 
 * Log4jManager creates a new logger.
 */
class MotiveLogger extends org.apache.log4j.Logger {
  /**
   * Handed to log4j so that caller location skips this class's frames.
   */
  private static final String FQCN = MotiveLogger.class.getName() + ".";
  private static final LoggerFactory factory = new MotiveLoggerFactory();

  MotiveLogger(String name) {
    super(name);
  }

  protected void forcedLog(String fqcn, Priority level, Object message,
      Throwable t)
  {
      // Forces this class's name whatever fqcn the caller passed, so location lookup stays
      // correct.
      super.forcedLog(FQCN, level, message, t);
  }

  public void trace(Object message) {
    log(FQCN, MotiveLevel.TRACE, message, null);   
  }

  public void trace(Object message, Throwable t) {
    log(FQCN, MotiveLevel.TRACE, message, t);   
  }

  /**
   * Walks up hierarchy to see which log level should take priority
   *
   * Note that the logger is Motive Logger that has an enclosing MDC
   * context for a Thread.
   *
   * @see org.apache.log4j.Category.getEffectiveLevel
   */
  public Level getEffectiveLevel() { 

    // Returns the more verbose of the category level and the thread's entry-point level, since a
    // lower int means more verbose. For example, category WARN and thread DEBUG give DEBUG.
    Level categoryLevel = getSuperEffectiveLevel();

    Logger threadLogger = Log4jManager.getThreadLogger();

    Level threadLevel;
    if (threadLogger instanceof MotiveLogger) {
      // Calls the parent's version; asking a MotiveLogger for its effective level would re-enter
      // this method.
      threadLevel = ((MotiveLogger)threadLogger).getSuperEffectiveLevel();
    } else {
      threadLevel = threadLogger.getEffectiveLevel();
    }
  
    // The minimum is always one of the two input levels. toLevel turns a number that is neither
    // standard nor 9999 into TRACE.
    return MotiveLevel.toLevel(
      Math.min(categoryLevel.toInt(), threadLevel.toInt()));
  }

  protected Level getSuperEffectiveLevel() {
    return super.getEffectiveLevel();
  }

  /**
   * @see org.apache.log4j.Category.getInstance
   */
  public static Logger getLogger(String name) {
    // The factory is used only when no logger of that name exists yet.
    return Logger.getLogger(name, factory);
  }

  /**
   * @see org.apache.log4j.Category.getInstance
   */
  public static Logger getLogger(Class clazz) {
    return Logger.getLogger(clazz.getName(), factory);
  }

  public static Logger getRootLogger() {
    return Logger.getRootLogger();
  }

  private static class MotiveLoggerFactory implements LoggerFactory 
  {
    public MotiveLoggerFactory() {
    }
    public Logger makeNewLoggerInstance(String name) {
      return new MotiveLogger(name);
    }
  }

}
