/*
 * Checks three adapters. IteratorProxy maps each element of a list and can remove the underlying
 * one. IteratorEnumeration walks an iterator as an Enumeration. MapAdapter accepts puts but keeps
 * nothing.
 */
package motive.java.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import motive.utilities.IteratorEnumeration;

class IterationAdaptersTest
{
  @Test
  void iteratorProxyMapsAndRemovesTheUnderlyingElement()
  {
    List<String> names = new ArrayList<String>( List.of( "ann", "bob" ) );
    final List<Object> previous = new ArrayList<Object>();
    Iterator it = new IteratorProxy( names ) {
      // getPrevious, called inside map, gives the raw element just taken, so previous collects the
      // unmapped names.
      protected Object map( Object item ) { previous.add( getPrevious() ); return ((String) item).toUpperCase(); }
    };
    // remove is refused before any next, and again straight after a remove, as the Iterator
    // contract requires.
    assertThrows( IllegalStateException.class, it::remove );
    assertEquals( "ANN", it.next() );
    it.remove();
    assertThrows( IllegalStateException.class, it::remove );
    assertEquals( "BOB", it.next() );
    assertFalse( it.hasNext() );
    assertThrows( NoSuchElementException.class, it::next );
    // Removing after ANN deleted ann from the backing list itself.
    assertEquals( List.of( "bob" ), names );
    assertEquals( List.of( "ann", "bob" ), previous );
  }

  @Test
  void iteratorEnumerationWalksTheIteratorFromAnyPackage()
  {
    Enumeration e = new IteratorEnumeration( List.of( "x" ).iterator() );
    assertTrue( e.hasMoreElements() );
    assertEquals( "x", e.nextElement() );
    assertFalse( e.hasMoreElements() );
    // Past the end, nextElement throws, just as the wrapped iterator's next would.
    assertThrows( NoSuchElementException.class, e::nextElement );
  }

  @Test
  void mapAdapterStaysEmpty()
  {
    MapAdapter map = new MapAdapter();
    assertNull( map.put( "k", "v" ) );
    assertTrue( map.isEmpty() );
    assertNull( map.get( "k" ) );
  }
}
