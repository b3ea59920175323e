/*
 * Layout that reports to log4j that it does not ignore throwables.
 */
package motive.utilities;

import org.apache.log4j.PatternLayout;

public class ConsolePatternLayout extends PatternLayout
{
  public ConsolePatternLayout()
  {
    super();
  }

  public boolean ignoresThrowable()
  {
    return false;
  }
}
