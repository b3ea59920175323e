package motive.java.lang;

/**
 * Exception helpers.
 */
public abstract class Exceptions
{
  /**
   * Returns an unchecked exception to throw: the exception itself when it is already unchecked,
   * else a RuntimeException around it.
   */
  public static RuntimeException wrap( Throwable t )
  {
    if( t instanceof RuntimeException ) return (RuntimeException) t;
    if( t instanceof Error ) throw (Error) t;
    return new RuntimeException( t );
  }
}
