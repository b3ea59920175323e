/*
 * Checks how Discovery chooses an implementation of an interface. A system property named after
 * the interface comes first, then a package properties file, then META-INF/services entries. A
 * missing or unsuitable provider comes back as a RuntimeException. The nested types are the
 * fixtures that those resource files name.
 */
package motive.java.discovery;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class DiscoveryTest
{
  public interface Greeter { String greet(); }
  /** Named by every source; the system property wins over the package properties file. */
  public interface Service { }
  /** Named only in META-INF/services. */
  public interface Plugin { }
  /** Named nowhere. */
  public interface Orphan { }

  public static class Hello implements Greeter, Service, Plugin { public String greet() { return "hello"; } }
  public static class FromProperties implements Service { }
  public static class FromServices implements Service, Plugin { }

  @Test
  void findsAnInstanceFromTheFirstSourceThatNamesOne()
  {
    String key = Service.class.getName();
    // With no property set, the properties file wins over the services entry and gives
    // FromProperties.
    assertEquals( FromProperties.class, Discovery.findInstance( Service.class ).getClass() );
    System.setProperty( key, Hello.class.getName() );
    // Clearing the property in finally keeps the override from leaking into other tests.
    try     { assertEquals( Hello.class, Discovery.findInstance( Service.class ).getClass() ); }
    finally { System.clearProperty( key ); }
    // Plugin has no property and no properties entry, so the first name in META-INF/services,
    // Hello, is used.
    assertEquals( Hello.class, Discovery.findInstance( Plugin.class ).getClass() );
  }

  @Test
  void serviceFilesGiveNamesInOrderWithoutDuplicatesOrComments()
  {
    List names = Discovery.findServiceProviderNames( Plugin.class );
    // The services file must yield exactly these names in this order, each once, after comments
    // and repeats are dropped.
    assertEquals( List.of( Hello.class.getName(), FromServices.class.getName() ), names );
  }

  @Test
  void noProviderOrAWrongTypeThrows()
  {
    RuntimeException none = assertThrows( RuntimeException.class, () -> Discovery.findInstance( Orphan.class ) );
    assertTrue( none.getMessage().contains( "unable to find implementation" ) );

    String key = Greeter.class.getName();
    // FromServices does not implement Greeter, so the named class is found but rejected.
    System.setProperty( key, FromServices.class.getName() );
    try {
      RuntimeException wrong = assertThrows( RuntimeException.class, () -> Discovery.findInstance( Greeter.class ) );
      assertTrue( wrong.getMessage().contains( "is not a" ) );
    }
    finally { System.clearProperty( key ); }
  }
}
