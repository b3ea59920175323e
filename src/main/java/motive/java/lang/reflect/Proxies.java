package motive.java.lang.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Helper class for working with Proxies.
 *
 */
public class Proxies
{
  /**
   * Proxy keeps its handler in the protected field "h"; it is made accessible once, when the class
   * loads.
   */
  private static final Field h = Classes.getDeclaredField( Proxy.class, "h" );
  static { h.setAccessible( true ); }

  public static InvocationHandler getInvocationHandler( Object object )
  {
    // fail fast if not a proxy
    Proxy proxy = (Proxy) object;

    // extract the invocation handler from the specified object
    return (InvocationHandler) Reflect.getValue( h, object );
  }
}
