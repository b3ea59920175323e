/*
 * Acts as a value key for two objects. equals compares both slots with null-tolerant equality, and
 * hashCode combines the same two, so equal pairs hash alike in maps.
 */
package motive.java.util;

/**
 * Two objects, equal to another pair holding equal objects.
 */
public class Pair
{
  public Pair( Object first, Object second )
  {
    myFirst = first;
    mySecond = second;
  }

  public boolean equals( Object o )
  {
    // instanceof also rejects null, so equals(null) is false.
    if( !(o instanceof Pair) ) return false;
    Pair other = (Pair) o;
    return java.util.Objects.equals( myFirst, other.myFirst ) && java.util.Objects.equals( mySecond, other.mySecond );
  }

  public int hashCode()
  {
    return java.util.Objects.hash( myFirst, mySecond );
  }

  private final Object myFirst;
  private final Object mySecond;
}
