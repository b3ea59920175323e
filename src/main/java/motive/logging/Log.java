/*
 * Log is an abstract logging facade whose static methods hand every call to the single LogManager
 * returned by LogManager.get(). The first such call picks and initialises the manager class. Later
 * calls reuse that manager. The nested Level class turns a number or a level name into one of six
 * fixed levels.
 */
package motive.logging;

public abstract class Log {

  public abstract boolean isTraceEnabled();
  public abstract boolean isDebugEnabled();
  public abstract boolean isInfoEnabled();
  public abstract boolean isWarnEnabled();
  public abstract boolean isErrorEnabled();
  public abstract boolean isFatalEnabled();

  public abstract void trace(Object o);
  public abstract void trace(Object o, Throwable t);
  public abstract void debug(Object o);
  public abstract void debug(Object o, Throwable t);
  public abstract void info(Object o);
  public abstract void info(Object o, Throwable t);
  public abstract void warn(Object o);
  public abstract void warn(Object o, Throwable t);
  public abstract void error(Object o);
  public abstract void error(Object o, Throwable t);
  public abstract void fatal(Object o);
  public abstract void fatal(Object o, Throwable t);

  /**
   * If no manager can be created, LogManager.get() throws a RuntimeException, so the first getLog
   * call can fail.
   */
  public static Log getLog(Class clazz) {
    return LogManager.get().getLog(clazz);
  }

  public static Log getLog(String name) {
    return LogManager.get().getLog(name);
  }

  /*
   * convenient methods for setting a log context that can be retrieved
   * from MDC in log4j config
   */
  public static void setEntryPoint(String key) {
    // The value goes to the manager; Log4jManager stores it in the log4j MDC for the current
    // thread.
    LogManager.get().setEntryPoint(key);
  }

  public static void setRequest(String key) {
    LogManager.get().setRequest(key);
  }

  /**
   * Log levels, parsed either from a number or from a level name
   */
  public static class Level {
    /**
     * Lower numbers mean more severe levels. Because of the gaps between values, toLevel rounds a
     * number down to the nearest defined level.
     */
    public static Level FATAL = new Level("FATAL", 0);
    public static Level ERROR = new Level("ERROR", 2);
    public static Level WARN = new Level("WARN", 4);
    public static Level INFO = new Level("INFO", 5);
    public static Level DEBUG = new Level("DEBUG", 7);
    public static Level TRACE = new Level("TRACE", 8);

    private String mLevelStr;
    private int mLevelInt;

    private Level(String levelStr, int levelInt) {
      mLevelStr = levelStr;
      mLevelInt = levelInt;
    }

    public String toString() {
      return mLevelStr;
    }

    public static Level toLevel(String str, Level defaultLevel) {
      try {
        int levelInt = Integer.valueOf(str).intValue();
        
        // Thresholds are checked from most to least verbose. For example, "6" fails 8 and 7 but
        // passes 5, giving INFO. "100" gives TRACE, and "-1" falls through to defaultLevel.
        if (levelInt >= TRACE.mLevelInt)
          return TRACE;
        else if (levelInt >= DEBUG.mLevelInt)
          return DEBUG;
        else if (levelInt >= INFO.mLevelInt)
          return INFO;
        else if (levelInt >= WARN.mLevelInt)
          return WARN;
        else if (levelInt >= ERROR.mLevelInt)
          return ERROR;
        else if (levelInt >= FATAL.mLevelInt)
          return FATAL;
        
        return defaultLevel;

      } catch (NumberFormatException nfe) {

        // A null str also lands here, since Integer.valueOf throws NumberFormatException, and then
        // every equalsIgnoreCase check is false.
        if (TRACE.mLevelStr.equalsIgnoreCase(str))
          return TRACE;
        else if (DEBUG.mLevelStr.equalsIgnoreCase(str))
          return DEBUG;
        else if (INFO.mLevelStr.equalsIgnoreCase(str))
          return INFO;
        else if (WARN.mLevelStr.equalsIgnoreCase(str))
          return WARN;
        else if (ERROR.mLevelStr.equalsIgnoreCase(str))
          return ERROR;
        else if (FATAL.mLevelStr.equalsIgnoreCase(str))
          return FATAL;
        
        // An unknown name such as "VERBOSE" returns defaultLevel unchanged, even when that is
        // null.
        return defaultLevel;
      }
    }
  }
  
}
