package motive.java.util;

import java.rmi.RemoteException;

/**
 * Simplify a one-shot transfer of a result from some background
 * thread to another thread. The "resulting thread" blocks until
 * the background thread is finished or the specified timeout is
 * reached. Useful for transferring results between threads, etc.
 */
public class InterThreadResult
{
  public InterThreadResult()
  {
    // Elapsed time is measured from construction and stays -1 until a result or failure is set.
    myStartTime = System.currentTimeMillis();
  }

  public synchronized boolean isReady()
  {
    return( myReady );
  }

  public Object get( long timeout ) throws RemoteException
  {
    Object result = null;
    if( waitUntilReady( timeout ) ) {
      // The failure is rethrown wrapped; null is returned when nothing became ready within the
      // timeout.
      if( myFailure != null ) throw new RemoteException( "unknown error", myFailure );
      result = myResult;
    }
    return( result );
  }

  public long getStartTime()
  {
    return( myStartTime );
  }

  public long getElapsedTime()
  {
    return( myElapsedTime );
  }

  /**
   * Negative timeout throws. Zero waits until ready and ignores interrupts. A positive timeout
   * waits once, so the call can return false before the full timeout has passed.
   */
  public synchronized boolean waitUntilReady( long timeout )
  {
    if( timeout < 0 ) throw new IllegalArgumentException();
    while( ! myReady ) {
      try {
        wait( timeout );
        if( timeout <= 0 ) continue;
      }
      catch( InterruptedException interrupt ) { continue; }
      break;
    }
    // Holds because a zero timeout loops until ready.
    motive.java.lang.Assertions.assertTrue( myReady || timeout > 0 );
    return( myReady );
  }

  public Object get() throws RemoteException
  {
    return( get( 0 ) );
  }

  public Thread getDefiningThread()
  {
    return( myDefiningThread );
  }

  public void setDefiningThread( Thread t )
  {
    motive.java.lang.Assertions.assertNotNull( t );
    myDefiningThread = t;
  }

  public synchronized void put( Object result )
  {
    // A result can be put only once; a second put, or a put after a failure, throws.
    if( myReady ) throw new IllegalStateException();
    myResult  = result;
    myReady   = true;
    myElapsedTime = System.currentTimeMillis() - myStartTime;
    myDefiningThread = Thread.currentThread();
    notifyAll();
  }

  public Throwable getFailure() {
    waitUntilReady( 0 );
    return myFailure;
  }

  // a failure may be set only once
  public synchronized void setFailure( Throwable failure )
  {
    if( ! myReady ) {

      // always set failure when no result available
      myFailure = failure;
      myReady   = true;
      myElapsedTime = System.currentTimeMillis() - myStartTime;
      myDefiningThread = Thread.currentThread();
      notifyAll();

    }
    else {

      // keep the result, record the failure only if none defined yet
      if( myFailure != null ) throw new IllegalStateException( "result and/or failure already defined" );
      myFailure = failure;

    }
  }

  public static InterThreadResult fromFunction( final motive.java.lang.Function f )
  {
    final InterThreadResult result = new InterThreadResult();
    Runnable target =
      new Runnable() {
        public void run() {
          // Any Throwable from f, including errors, is stored as the failure rather than escaping
          // the thread.
          try     { result.put( f.apply0() ); }
          catch( Throwable t ) { result.setFailure( t ); }
        }
      };
    Thread thread = new Thread( target, "running " + f.getName() );
    // The defining thread is set before start, so it is already in place when the caller receives
    // the result.
    result.setDefiningThread( thread );
    thread.start();
    return result;
  }

  private Object     myResult   = null;
  private Throwable  myFailure  = null;
  private boolean    myReady    = false;
  private long       myElapsedTime = -1;
  private long       myStartTime;
  private Thread     myDefiningThread = Thread.currentThread();
}
