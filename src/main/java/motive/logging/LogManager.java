package motive.logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Chooses and holds the single logging backend that every Log is created from.
 */
public abstract class LogManager {

  /**
   * Default values for the logging properties
   */
  public static int DEFAULT_MAX_FILE_SIZE =  // 10MB
    1024 * 1024 * 10;
  public static String DEFAULT_LOG_FILE_NAME =   // logs/server.log
    "logs" + File.separatorChar + "server.log";

  public static int DEFAULT_MAX_BACKUPS =  // 10 Backups
    10;

  public static Log.Level DEFAULT_BASE_LOG_LEVEL =
    Log.Level.WARN;

  public static boolean DEFAULT_USE_ASYNC = true;

  public static final String SYSTEM_PROPERTIES_DEFAULT_KEY =
    "motive.logging.MotiveLogManager.class";

  private static final String SYSTEM_PROPERTIES_DEFAULT_CLASS =
    "motive.logging.log4j.Log4jManager";

  protected static final String SERVICE_ID =
    "META-INF/services/motive.logging.LogManager";

  private static LogManager manager = null;

  /**
   * Lookup order: first the first line of the service file seen by the context class loader (or
   * the system loader when there is none), then the system property, then the log4j default. The
   * result is cached, and synchronized keeps creation to one thread.
   */
  public static synchronized LogManager get() {

    if (manager != null)
      return manager;

    // ----------------------------------
    // use Thread context classloader
    // ----------------------------------
    String managerClassName = null;
 
    try {

      InputStream is = null;
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      if (classLoader == null)
        is = ClassLoader.getSystemResourceAsStream(SERVICE_ID);
      else
        is = classLoader.getResourceAsStream(SERVICE_ID);
  
      // ----------------------------------
      // look for a Service Provider 
      // ----------------------------------
    
      if (is != null) {
        BufferedReader rd;
        try {
          rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          rd = new BufferedReader(new InputStreamReader(is));
        }
  
        // Only the first line is read. An empty or missing line falls back to the system property.
        managerClassName = rd.readLine();
        rd.close();
  
        if (managerClassName != null && ! "".equals(managerClassName)) {
          // Loaded through the loader that found the service file, which may be the only one
          // that sees the named class.
          manager = (LogManager)Class.forName(managerClassName, true,
            classLoader == null ? ClassLoader.getSystemClassLoader() : classLoader).newInstance();
        }
      }
  
      // ----------------------------------
      // try System Property
      // ----------------------------------

      if (manager == null) {
        // not found in provider-config file, so look for property

        managerClassName = System.getProperty(
          SYSTEM_PROPERTIES_DEFAULT_KEY, SYSTEM_PROPERTIES_DEFAULT_CLASS);
        // Class.forName resolves with this class's loader, not with the context loader that
        // located the service file.
        manager = (LogManager)Class.forName(managerClassName).newInstance();
      }

      manager.init();

    } catch (Exception ex) {
      // Nothing is kept, so the next call tries again rather than returning a manager whose init
      // failed.
      manager = null;
      ex.printStackTrace();
      throw new RuntimeException("LogManager could not instantiate manager " +
        "class (" + managerClassName + ")");
    }

    return manager;
  }

  public abstract void init();

  /**
   * For the base level of logging
   * When logging is usually done through the namespace hierarchy, this will 
   * be effective level whenever the hierarchy entry has not been set.
   * 
   * @param level
   */
  public abstract void setBaseLogLevel(Log.Level level);

  // For convenience 
  public void setBaseLogLevel(String level) {

    // An unparseable level resets to DEFAULT_BASE_LOG_LEVEL (WARN); the current level is not kept.
    Log.Level newLevel = Log.Level.toLevel(level, DEFAULT_BASE_LOG_LEVEL);
    setBaseLogLevel(newLevel);
  }
  
  /**
   * Set the log-level for in the namespace hierarchy
   * 
   * @param category
   * @param level
   */
  public abstract void setLogLevel(String category, Log.Level level);

  // For convenience 
  public void setLogLevel(String category, String level) {

    // An unparseable level gives this category WARN, not its previous level.
    Log.Level newLevel = Log.Level.toLevel(level, DEFAULT_BASE_LOG_LEVEL);
    setLogLevel(category, newLevel);
  }

  /**
   * Set log file details
   * NOTE: should be called prior to setRollingFileLogging
   * @param logFileName
   */
  public abstract void setLogFileName(String logFileName);

  /**
   * Set the max file size of each log file in bytes
   * @param logFileSize size in bytes
   */
  public abstract void setMaxFileSize(int logFileSize);

  /**
   * Set the level above which messages should be routed to the Appender
   * @param appenderThreshold level (using the corresponding String value)
   */
  public abstract void setAppenderThreshold(String appenderThreshold);

  public abstract void setMaxBackups(int maxBackups);

  public abstract void setEntryPoint(String entryPoint);
  public abstract void setRequest(String request);

  public abstract String getEntryPoint();
  public abstract String getRequest();

  public abstract void setRollingFileLogging(boolean useFileLogging);

  public abstract void setConsoleLogging(boolean useFileLogging);

  public abstract void setAsyncIO(boolean useAsyncIO);

  public abstract void rollLogFile();

  public abstract Log getLog(String name);

  public abstract Log getLog(Class clazz);

  public abstract void shutdown();
}
