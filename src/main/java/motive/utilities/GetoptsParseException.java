/*
 * Signals a command-line argument list that cannot be parsed; each constructor passes its message
 * and cause to MotiveException.
 */
package motive.utilities;

public class GetoptsParseException extends MotiveException
{
  public GetoptsParseException()
  {
  }

  public GetoptsParseException(String msg)
  {
    super(msg);
  }

  public GetoptsParseException(Throwable t)
  {
    super(t);
  }

  public GetoptsParseException(String msg, Throwable t)
  {
    super(msg, t);
  }
}
