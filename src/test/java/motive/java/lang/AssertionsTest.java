/*
 * Checks the message text of failing Assertions calls and how LocalizableMessage picks a pattern.
 * Passing checks must not throw. Failing ones throw IllegalArgumentException with a fixed message
 * that quotes the given name.
 */
package motive.java.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class AssertionsTest
{
  @Test
  void failedAssertionsCarryTheFormattedDefaultText()
  {
    Assertions.assertNotNull( "x", "user" );
    Assertions.assertTrue( true, "ok" );
    assertEquals( "'user' is null",
                  assertThrows( IllegalArgumentException.class, () -> Assertions.assertNotNull( null, "user" ) ).getMessage() );
    assertEquals( "'user' is not null",
                  assertThrows( IllegalArgumentException.class, () -> Assertions.assertNull( "x", "user" ) ).getMessage() );
    assertEquals( "'done' is false and should be true",
                  assertThrows( IllegalArgumentException.class, () -> Assertions.assertTrue( false, "done" ) ).getMessage() );
  }

  @Test
  void localizableMessageUsesTheLocaleBundleElseTheDefault()
  {
    String bundle = "motive.java.lang.TestMessages";
    LocalizableMessage msg = new LocalizableMessage( bundle, "greeting", "Hello {0}", "Ann" );
    // The French locale takes the French bundle's pattern. ROOT takes the base bundle's pattern,
    // which gives Hi Ann.
    assertEquals( "Bonjour Ann", msg.getLocalizedMessage( Locale.FRENCH ) );
    assertEquals( "Hi Ann", msg.getLocalizedMessage( Locale.ROOT ) );
    // A key missing from the bundle, or a bundle that does not exist, falls back to the default
    // pattern, still filled with the argument.
    assertEquals( "Hello Ann", new LocalizableMessage( bundle, "missing", "Hello {0}", "Ann" ).getLocalizedMessage( Locale.FRENCH ) );
    assertEquals( "Hello Ann", new LocalizableMessage( "no.such.Bundle", "greeting", "Hello {0}", "Ann" ).getLocalizedMessage( Locale.FRENCH ) );
  }
}
