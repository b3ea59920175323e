package motive.java.discovery;

/**
 * Plugin that provides preferred implementation classes for some Java Service Provider Interface.
 */
public interface ImplementationProvider
{
  /**
   * This method returns a preferred implementation class for the specified interface.
   *
   * @param interfaceClass Service Provider Interface
   *
   * @return preferred implementation class
   */
  Class getPreferredImplementation( Class interfaceClass );
}
