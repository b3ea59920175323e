/*
 * Configures log4j once per loaded class from a named properties file, a class path resource of
 * the same name, or built-in defaults. isInitialized makes the first initialize or
 * initializeWithDefaults call win; later calls do nothing, even with another resource name.
 */
package motive.utilities;

import java.io.File;
import java.util.Properties;

import motive.java.io.IO;

import org.apache.log4j.PropertyConfigurator;

public class LogUtilities
{
  private static boolean isInitialized = false;
  
  public static void initialize() 
  {
    initialize("log4j.properties");
  }
  
  public static void initialize(String resourceName)
  { 
    if(!isInitialized) {
      Properties props = getProperties(resourceName);
      PropertyConfigurator.configure(props);
      isInitialized = true;
    }
  }

  public static void initializeWithDefaults()
  { 
    if(!isInitialized) {
      Properties props = getDefaultProperties();
      PropertyConfigurator.configure(props);
      isInitialized = true;
    }
  }
  
  /**
   * A file relative to the working directory takes precedence over a class path resource; any
   * exception while loading falls back to the defaults instead of propagating.
   */
  private static Properties getProperties(String resourceName)
  { 
    try {
        // Prefer a file with this name, else look it up as a resource.
        //
        File theBootPropsFile = new File(resourceName);
        if (theBootPropsFile.exists()) {
          // try to load props from file
          //
          return IO.loadProperties(theBootPropsFile);
        } else {
          return IO.loadPropertiesAsResource(resourceName);
        }
    }
    catch(Exception e) {
      return getDefaultProperties();
    }
  }
  
  /**
   * Sends root logging at WARN to the console, with loggers under motive raised to ERROR.
   */
  public static Properties getDefaultProperties()
  {
    Properties theProps = new Properties();
    theProps.setProperty("log4j.rootLogger", "WARN, A1");
    theProps.setProperty("log4j.appender.A1", "org.apache.log4j.ConsoleAppender");
    theProps.setProperty("log4j.appender.A1.layout", "org.apache.log4j.PatternLayout");
    theProps.setProperty("log4j.appender.A1.layout.ConversionPattern", "%d{ISO8601} [%t] %-5p %c %x - %m%n");
    theProps.setProperty("log4j.logger.motive", "ERROR");
    return theProps;
  }
}
