package motive.java.util;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * Minimal implementation of a Map that does nothing.
 */
public class MapAdapter extends AbstractMap
{
  public Set entrySet()
  {
    return Collections.EMPTY_SET;
  }

  /**
   * Values are discarded, so the map always stays empty.
   */
  public Object put( Object key, Object value )
  {
    return null;
  }
}
