package motive.java.util;

import java.util.LinkedList;

/**
 * A simple queue for communicating objects between two threads.
 */
public class InterThreadQueue extends LinkedList
{
  public InterThreadQueue() {}

  /**
   * Add object to end of queue and wake up a waiting reader.
   * See java.util.LinkedList.addLast() for details.
   */
  public synchronized void addLast( Object o )
  {
    super.addLast( o );
    // notify wakes a single waiting reader per item added.
    notify();
  }

  public synchronized int size()
  {
    return super.size();
  }

  /**
   * Return head of queue. Blocks until an item is available.
   * See java.util.LinkedList.removeFirst() for details.
   */
  public synchronized Object removeFirst()
  {
    // Interrupts are ignored and the loop rechecks after every wakeup, so this returns only with
    // an item.
    while( size() == 0 ) {
      try         { wait(); }
      catch( InterruptedException ok ) {}
    }
    Object first = super.removeFirst();
    // Wakes every other waiter; each rechecks the size before taking anything.
    notifyAll();
    return first;
  }
}
