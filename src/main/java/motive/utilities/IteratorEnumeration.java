/*
 * Presents an Iterator through the Enumeration interface by forwarding each call, so it shares the
 * iterator's position and its behaviour once exhausted.
 */
package motive.utilities;

import java.util.Enumeration;
import java.util.Iterator;

public class IteratorEnumeration implements Enumeration
{

  protected Iterator iterator;

  public IteratorEnumeration( Iterator iterator )
  {
    this.iterator = iterator;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.Enumeration#nextElement()
   */
  public Object nextElement()
  {
    return iterator.next();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.Enumeration#hasMoreElements()
   */
  public boolean hasMoreElements()
  {
    return iterator.hasNext();
  }
}
