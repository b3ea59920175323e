/*
 * Holds a bundle name, message key, fallback text, optional class loader and optional arguments,
 * and renders them for a locale. getLocalizedMessage asks getResourceBundle for the bundle and
 * reads the key; if either is missing it uses the fallback text, and in both cases the text passes
 * through getFormatedMessage. Arguments are read only at render time, so setArguments after
 * construction changes later output.
 */
package motive.java.lang;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import motive.logging.Log;

/*
 * A localizable message is a wrapper around a resource that
 * contains a message that can be localized given a Locale.
 * The message is based on the MessageFormat class, and
 * optionally, the message has arguments.
 */
public class LocalizableMessage
{
  public LocalizableMessage( String resourceBundleName,
                             String messageKey,
                             String defaultMessage ) {
    this( resourceBundleName, messageKey, defaultMessage, null, null );
  }

  public LocalizableMessage( String resourceBundleName,
                             String messageKey,
                             String defaultMessage,
                             Object arg ) {
    // Wraps the single argument even when it is null; a one-element array still counts as
    // arguments, so formatting runs and {0} renders as null.
    this( resourceBundleName, messageKey, defaultMessage, null, null );
    setArguments( new Object[] {arg} );
  }

  public LocalizableMessage( String resourceBundleName,
                             String messageKey,
                             String defaultMessage,
                             Object[] args ) {
    this( resourceBundleName, messageKey, defaultMessage, null, null );
    setArguments( args );
  }


  public LocalizableMessage( String resourceBundleName,
                             String messageKey,
                             String defaultMessage,
                             ClassLoader loader,
                             Object arg ) {
    this( resourceBundleName, messageKey, defaultMessage, loader, null );
    setArguments( new Object[] {arg} );
  }

  public LocalizableMessage( String resourceBundleName,
                             String messageKey,
                             String defaultMessage,
                             ClassLoader loader,
                             Object[] args ) {
    this.bundleName = resourceBundleName;
    this.messageKey = messageKey;
    this.defaultMessage = defaultMessage;
    this.loader = loader;
    arguments = args;
  }

  public Object[] getArguments() { return arguments; }
  public void setArguments(Object[] args) { arguments = args; }
  public ClassLoader getLoader() { return loader; }
  public void setLoader(ClassLoader loader) { this.loader = loader; }
  public String getBundleName() { return bundleName; }
  /**
   * The fallback text is formatted with the current arguments, the same way a localized message
   * would be.
   */
  public String getDefaultMessage() { return getFormatedMessage(defaultMessage); }
  public String getMessageKey() { return messageKey; }


  public String getLocalizedMessage( Locale locale ) {
    String msg;
    try {
      ResourceBundle rb = getResourceBundle( locale );
      msg = rb.getString( messageKey );
    }
    catch( MissingResourceException msre ) {
      if( log.isDebugEnabled() ) {
        log.debug( "getLocalizedMessage(): Got exception for Locale " + locale, msre );
        log.debug( "Using default message "  );
      }
      // Both a missing bundle and a missing key raise MissingResourceException, so either case
      // falls back here.
      msg = defaultMessage;
    }

    return getFormatedMessage( msg );

  }

  protected ResourceBundle getResourceBundle( Locale locale ) {
    ResourceBundle rb = null;

    if( loader != null ) {
      rb = ResourceBundle.getBundle( bundleName, locale, loader );
    }
    else {
      // Without a loader, the bundle is looked up relative to the class loader of this class.
      rb = ResourceBundle.getBundle( bundleName, locale );
    }

    return rb;
  }

  protected String getFormatedMessage( String msg ) {
    // With no arguments the text is returned untouched, so quoting stays literal; with arguments
    // MessageFormat collapses doubled quotes, turning "''{0}'' is null" with argument "x" into
    // "'x' is null".
    if( arguments != null && arguments.length > 0 ) {
      return MessageFormat.format( msg, arguments );
    }
    else {
      return msg;
    }
  }

  private static Log log = Log.getLog( LocalizableMessage.class );

  private String bundleName;
  private String messageKey;
  private String defaultMessage;
  private ClassLoader loader;
  private Object[] arguments = null;

}
