package motive.java.lang.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import motive.java.lang.Exceptions;

/**
 * Class helpers; failures are thrown unchecked.
 */
public abstract class Classes
{
  private static final Class[][] PRIMITIVE_WRAPPERS = {
    { boolean.class, Boolean.class },   { byte.class, Byte.class },
    { char.class, Character.class },    { short.class, Short.class },
    { int.class, Integer.class },       { long.class, Long.class },
    { float.class, Float.class },       { double.class, Double.class },
    { void.class, Void.class } };

  /**
   * @return the class of the object, or null for null
   */
  public static Class getClass( Object object )
  {
    return object == null ? null : object.getClass();
  }

  /**
   * @return the wrapper class of a primitive class, or null for any other class
   */
  public static Class getWrapper( Class primitive )
  {
    for( Class[] pair : PRIMITIVE_WRAPPERS ) if( pair[0] == primitive ) return pair[1];
    return null;
  }

  /**
   * @return the primitive class of a wrapper class, or null for any other class
   */
  public static Class getPrimitive( Class wrapper )
  {
    for( Class[] pair : PRIMITIVE_WRAPPERS ) if( pair[1] == wrapper ) return pair[0];
    return null;
  }

  public static Class forName( String className )
  {
    return forName( className, true, Thread.currentThread().getContextClassLoader() );
  }

  public static Class forName( String className, boolean initialize, ClassLoader loader )
  {
    try { return Class.forName( className, initialize, loader ); }
    catch( ClassNotFoundException e ) { throw Exceptions.wrap( e ); }
  }

  public static Field getDeclaredField( Class clazz, String name )
  {
    try { return clazz.getDeclaredField( name ); }
    catch( NoSuchFieldException e ) { throw Exceptions.wrap( e ); }
  }

  public static Constructor getDeclaredConstructor( Class clazz, Class[] parameterTypes )
  {
    try { return clazz.getDeclaredConstructor( parameterTypes ); }
    catch( NoSuchMethodException e ) { throw Exceptions.wrap( e ); }
  }
}
