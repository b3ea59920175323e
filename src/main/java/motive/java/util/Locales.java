package motive.java.util;

import java.util.Locale;

/**
 * Locale helpers.
 */
public abstract class Locales
{
  /**
   * @return the locale messages are formatted for: the requester has none of its own here, so
   *         the default locale
   */
  public static Locale getRequesterLocale()
  {
    return Locale.getDefault();
  }
}
