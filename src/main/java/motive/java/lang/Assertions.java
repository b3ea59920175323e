package motive.java.lang;

import motive.java.util.Locales;

/**
 * Argument checks that throw IllegalArgumentException with text localized for the requester's
 * locale, falling back to the built-in English text when the bundle or key is missing.
 */
public class Assertions
{
  /**
   * Default resource location.
   */
  public static final String RESOURCE_LOCATION = "motive.java.lang.Resources";

  /**
   * Assert an object is not null.
   *
   * @param object  The object.
   *
   * @exception IllegalArgumentException Thrown if condition not true.
   */
  public static void assertNotNull( Object object ) throws IllegalArgumentException {
    // The message names the value "Object" when no name is given.
    assertNotNull( object, "Object" );
  }

  /**
   * Assert an object is null.
   *
   * @param object  The object.
   *
   * @exception IllegalArgumentException Thrown if condition not true.
   */
  public static void assertNull( Object object, String objectName ) throws IllegalArgumentException {
    if( object != null ) {
        // The doubled quotes are MessageFormat escapes: for objectName "user" the text reads
        // 'user' is not null.
        throw new IllegalArgumentException(
                      new LocalizableMessage(RESOURCE_LOCATION, "util.illegalNotNullArgument",
                                             "''{0}'' is not null", objectName ).getLocalizedMessage(Locales.getRequesterLocale()) );
    }
  }

  /**
   * Assert an object is null.
   *
   * @param object  The object.
   *
   * @exception IllegalArgumentException Object is not null.
   */
  public static void assertNull( Object object ) throws IllegalArgumentException {
    assertNull( object, "Object" );
  }

  /**
   * Assert an object is not null.
   *
   * @param object  The object.
   * @param objectName  The name of this object, for use in Error messages.
   *
   * @exception IllegalArgumentException Thrown if condition not true.
   */
  public static void assertNotNull( Object object, String objectName ) throws IllegalArgumentException {
    if( object == null ) {
        throw new IllegalArgumentException(
                      new LocalizableMessage(RESOURCE_LOCATION, "util.illegalNullArgument",
                                             "''{0}'' is null", objectName ).getLocalizedMessage(Locales.getRequesterLocale()) );
    }
  }

  /**
   * Assert an expression is true.
   *
   * @param isTrue A Boolean expression.
   *
   * @exception IllegalArgumentException Thrown if condition not true.
   */
  public static void assertTrue( boolean isTrue ) throws IllegalArgumentException {
    // A failure reports 'expression' is false and should be true, with no detail of the condition.
    assertTrue( isTrue, "expression" );
  }

  /**
   * Assert an expression is true.
   *
   * @param isTrue A Boolean expression.
   *
   * @exception IllegalArgumentException Thrown if condition not true.
   */
  public static void assertTrue( boolean isTrue, String s ) throws IllegalArgumentException {
    if( false == isTrue ) {
        throw new IllegalArgumentException(
                      new LocalizableMessage(RESOURCE_LOCATION, "util.illegalFalseCondition",
                                             "''{0}'' is false and should be true", s ).getLocalizedMessage(Locales.getRequesterLocale()) );
    }
  }
}
