package motive.java.discovery;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;

import motive.java.io.IO;
import motive.java.lang.reflect.Reflect;
import motive.logging.Log;

/**
 * Dynamic class discovery assistance.
 */
public abstract class Discovery
{
  /**
   * Find an instance for the given service provider interface (spi).
   * The class search is controlled using:
   *    1) System property with name of spi class
   *    2) Properties file within spi package named 'packageName'.properties
   *       with a name/value mapping of spiClassName/implClassName
   *    3) File 'META-INF/services/spiClassName' containing lines of implClassNames
   */
  public static Object findInstance( Class spi )
  {
    // Lookup order is system property, then the package properties file, then META-INF/services;
    // the first source that names a class wins and later sources are not consulted.
    boolean debug = ourLog.isDebugEnabled();
    String implClass = null;

    // ok, try using System properties
    implClass = System.getProperty( spi.getName() );

    // still nothing, so check local properties file
    if( implClass == null ) {
      try {
        // For an spi named a.b.Spi the resource looked up is a.b.properties, keyed by the full spi
        // class name.
        Properties props = IO.loadPropertiesAsResource( spi.getPackage().getName() + ".properties" );
        implClass = props.getProperty( spi.getName() );
      }
      catch( MissingResourceException e ) {
        // no properties file, fall through to the next lookup
        if( debug ) ourLog.debug( e.getMessage() );
      }
    }

    // still nothing, so check meta-inf file
    if( implClass == null ) {
      // When several provider files list classes, only the first name in discovery order is used.
      List names = findServiceProviderNames( spi );
      if( names.size() > 0 ) implClass = (String) names.get( 0 );
    }

    // got a class name? create it if it exists, else barf
    if( implClass != null ) {
      if( debug ) ourLog.debug( "found impl class " + implClass + " for spi " + spi.getName() );
      Object instance = Reflect.newInstance( implClass );
      // The type check runs after construction, so a listed class of the wrong type still gets
      // instantiated before this exception is thrown.
      if( ! spi.isInstance( instance ) ) throw new RuntimeException( implClass + " is not a " + spi.getName() );
      return instance;
    }

    // Reached only when none of the three sources names a class.
    throw new RuntimeException( "unable to find implementation for " + spi.getName() );
  }

  /**
   * Find all names of implementation classes for a given service provider interface.
   * The implementation class names are contained in files with the following
   * contents:
   * <blockquote>
   * META-INF/services/SpiClassName
   * </blockquote>
   * The class names are returned in the order they're found
   *
   * @param spi A service provider interface
   *
   * @return List of implementation class names that should implement the specified interface
   */
  public static List findServiceProviderNames( Class spi )
  {
    boolean debug = ourLog.isDebugEnabled();
    ArrayList providerNames = new ArrayList();
    try {
      String resourceFileName = "META-INF/services/" + spi.getName();
      // The context class loader is asked for every resource of this name, so each jar on its path
      // can contribute a file.
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      Enumeration resources   = classLoader.getResources( resourceFileName );
      // Names already seen in an earlier file or line are dropped; each name keeps the position of
      // its first occurrence.
      Set         alreadyThere = new HashSet();
      while( resources.hasMoreElements() ) {
        URL resource = (URL) resources.nextElement();
        if( debug ) ourLog.debug( "found resource " + resource );
        BufferedReader reader = new BufferedReader( new InputStreamReader( resource.openStream(), "UTF-8" ) );
        try {
          String resourceName = null;
          while( (resourceName = reader.readLine()) != null ) {

            // A '#' starts a comment running to the end of the line; blank and comment-only lines
            // yield no name.
            int commentIndex = resourceName.indexOf( '#' );
            if( commentIndex >= 0 ) resourceName = resourceName.substring( 0, commentIndex );
            resourceName = resourceName.trim();

            if( resourceName.length() > 0 ) {
              if( debug ) ourLog.debug( "found name " + resourceName );
              if( alreadyThere.add( resourceName ) ) providerNames.add( resourceName );
            }
          }
        }
        finally { IO.close( reader ); }
      }
      // Empty when no provider file exists; never null.
      return providerNames;
    }
    catch( Exception e ) { throw motive.java.lang.Exceptions.wrap( e ); }
  }

  private static final Log ourLog = Log.getLog( Discovery.class );
}
