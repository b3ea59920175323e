package motive.java.lang;

/**
 * A named computation without arguments, as run by InterThreadResult.fromFunction.
 */
public interface Function
{
  /**
   * @return the result of the computation
   */
  Object apply0() throws Exception;

  /**
   * @return a name for the computation, used to name the thread running it
   */
  String getName();
}
