/*
 * Runs queued Runnables one at a time on this thread, taking them from an InterThreadQueue that
 * other threads fill through run(Runnable). A task's Throwable is logged and the loop continues
 * unless isFatal says otherwise. The null that halt enqueues ends the loop.
 */
package motive.java.util;

import motive.logging.Log;

public class WorkerThread extends Thread
{
    public WorkerThread()
    {
    }

    public WorkerThread(String name)
    {
        super(name);
    }

    public void run()
    {
        Runnable r;
        while ((r = (Runnable)myWorkQueue.removeFirst()) != null)
        {
            try
            {
                r.run();
            }
            catch (Throwable e)
            {
                myLogger.warn("run failed", e);
                if (isFatal(e))
                    break;
            }
        }
        // r is still non-null here only when isFatal broke out of the loop.
        if (r == null)
            myLogger.debug(getName() + " halted normally");
        else
            myLogger.debug(getName() + " halted due to error");
    }

    public void run(Runnable r)
    {
        myWorkQueue.addLast(r);
    }

    public void halt()
    {
        // a null entry tells the worker loop to stop
        myWorkQueue.addLast(null);
    }

    protected boolean isFatal(Throwable e)
    {
        return false;
    }

    private InterThreadQueue myWorkQueue = new InterThreadQueue();
    private Log myLogger = Log.getLog(getClass());
}
