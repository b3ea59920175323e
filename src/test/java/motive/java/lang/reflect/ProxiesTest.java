/*
 * Checks that Proxies.getInvocationHandler returns the exact handler behind a JDK dynamic proxy.
 * For an object that is not a proxy, it throws ClassCastException instead of returning null.
 */
package motive.java.lang.reflect;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class ProxiesTest
{
  @Test
  void returnsTheHandlerOfAProxyAndFailsFastOtherwise()
  {
    InvocationHandler handler = ( proxy, method, args ) -> "handled";
    Runnable proxy = (Runnable) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[] { Runnable.class }, handler );
    assertSame( handler, Proxies.getInvocationHandler( proxy ) );
    assertThrows( ClassCastException.class, () -> Proxies.getInvocationHandler( "not a proxy" ) );
  }
}
