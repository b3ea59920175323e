/*
 * Checks the classes that pass values between threads. InterThreadResult is a one-shot result
 * slot, filled by put or by a function run on its own thread. InterThreadQueue blocks a taker
 * until an item arrives. WorkerThread runs submitted work one item at a time. The function helper
 * appends the running thread's name to its result, which shows that it ran off the test thread.
 */
package motive.java.util;

import static org.junit.jupiter.api.Assertions.*;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import motive.java.lang.Function;

import org.junit.jupiter.api.Test;

class ThreadHandOffTest
{
  private static Function function( final String name, final Object result, final Exception failure )
  {
    return new Function() {
      public Object apply0() throws Exception {
        if( failure != null ) throw failure;
        return result + " from " + Thread.currentThread().getName();
      }
      public String getName() { return name; }
    };
  }

  @Test
  void fromFunctionHandsOnTheResultOrTheFailure() throws Exception
  {
    InterThreadResult result = InterThreadResult.fromFunction( function( "sum", "42", null ) );
    // The thread that runs a function is named 'running ' plus the function's name, here 'running
    // sum'.
    assertEquals( "42 from running sum", result.get() );
    assertTrue( result.isReady() );

    Exception failure = new IllegalStateException( "no" );
    InterThreadResult failed = InterThreadResult.fromFunction( function( "bad", null, failure ) );
    // A failure thrown by the function reaches get wrapped in a RemoteException, whose cause is
    // that same exception object.
    RemoteException e = assertThrows( RemoteException.class, failed::get );
    assertSame( failure, e.getCause() );
  }

  @Test
  void getWithTimeoutIsNullUntilPut() throws Exception
  {
    InterThreadResult result = new InterThreadResult();
    // get with a timeout gives null when nothing was put within 20 ms. Once a value is in, a
    // second put is refused.
    assertNull( result.get( 20 ) );
    result.put( "done" );
    assertEquals( "done", result.get( 20 ) );
    assertThrows( IllegalStateException.class, () -> result.put( "again" ) );
  }

  @Test
  void queueBlocksUntilAnItemArrives() throws Exception
  {
    final InterThreadQueue queue = new InterThreadQueue();
    InterThreadResult taken = InterThreadResult.fromFunction( new Function() {
      public Object apply0() { return queue.removeFirst(); }
      public String getName() { return "taker"; }
    } );
    // The taker thread blocks in removeFirst, so its result is still empty after 50 ms, until
    // addLast supplies an item.
    assertNull( taken.get( 50 ) );
    queue.addLast( "item" );
    assertEquals( "item", taken.get() );
  }

  @Test
  void workerThreadRunsWorkInOrderAndHalts() throws Exception
  {
    final List<Integer> done = Collections.synchronizedList( new ArrayList<Integer>() );
    WorkerThread worker = new WorkerThread( "worker" );
    worker.start();
    for( int i = 0; i < 5; i++ ) {
      final int n = i;
      // Work item 2 throws, but the worker keeps going and later items still run, so only 2 is
      // missing.
      worker.run( () -> { if( n == 2 ) throw new RuntimeException( "fails, goes on" ); done.add( n ); } );
    }
    worker.halt();
    // Work submitted after halt is not run, so 99 never appears.
    worker.run( () -> done.add( 99 ) );
    // The join is bounded, so a worker that fails to stop cannot hang the test.
    worker.join( 5000 );
    assertFalse( worker.isAlive() );
    assertEquals( List.of( 0, 1, 3, 4 ), done );
  }
}
