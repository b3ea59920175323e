package motive.java.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Convenience class for creating iterators that act as proxies for embeded iterators and collections,
 * allowing trivial modification of the behavior of an existing object.
 */
public abstract class IteratorProxy implements Iterator
{
  // ----- implementation -----
  
  public IteratorProxy( Iterator it )
  {
    motive.java.lang.Assertions.assertNotNull( it );
    myIterator = it;
  }

  public IteratorProxy( Collection objects )
  {
    this( objects.iterator() );
  }

  public boolean hasNext()
  {
    return( myIterator.hasNext() );
  }

  public Object next()
  {
    // Goes through hasNext so that a subclass override of hasNext also bounds next.
    if( ! hasNext() ) throw new NoSuchElementException();
    myPrevious    = myIterator.next();
    hasPrevious   = true;
    // Subclasses override map to transform elements; remove still acts on the underlying element.
    return( map( myPrevious ) );
  }

  public void remove()
  {
    // Only one remove is allowed per call to next.
    if( ! hasPrevious ) throw new IllegalStateException();
    hasPrevious = false;
    myIterator.remove();
  }

  /**
   * Returns the element before map was applied.
   */
  protected Object getPrevious()
  {
    if( ! hasPrevious ) throw new IllegalStateException();
    return( myPrevious );
  }

  protected Object map( Object item )
  {
    return( item );
  }

  // ----- variables -----

  private Iterator  myIterator;
  private Object    myPrevious;
  private boolean   hasPrevious = false;
  
}
