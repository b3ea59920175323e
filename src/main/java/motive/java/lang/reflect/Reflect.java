package motive.java.lang.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import motive.java.lang.Exceptions;

/**
 * Reflection helpers; failures are thrown unchecked.
 */
public abstract class Reflect
{
  /**
   * Creates an instance of the named class through its no-argument constructor.
   */
  public static Object newInstance( String className )
  {
    try { return Classes.forName( className ).getDeclaredConstructor().newInstance(); }
    catch( InvocationTargetException e ) { throw Exceptions.wrap( e.getCause() ); }
    catch( ReflectiveOperationException e ) { throw Exceptions.wrap( e ); }
  }

  public static Object getValue( Field field, Object object )
  {
    try { return field.get( object ); }
    catch( IllegalAccessException e ) { throw Exceptions.wrap( e ); }
  }

  /**
   * Invokes the method; an exception thrown by the method itself is rethrown as it is when
   * unchecked.
   */
  public static Object invoke( Method method, Object target, Object[] args )
  {
    try { return method.invoke( target, args ); }
    catch( InvocationTargetException e ) { throw Exceptions.wrap( e.getCause() ); }
    catch( IllegalAccessException e ) { throw Exceptions.wrap( e ); }
  }
}
