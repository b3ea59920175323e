package motive.utilities;

import java.util.Date;
import java.util.Hashtable;

import motive.logging.Log;

/**
 * Keeps track of "stop watch" units of time.
 * This is an event utility. It was not meant to be a real-time thing. This is
 * meant to give us clean names of events along with the associated times that
 * we should know about.
 *   
 *
 */
public class StopWatch{
    /** Log object */
    private static final Log log = Log.getLog(StopWatch.class);

    /**
     * Holds the times associated with a given object
     */
    private Hashtable timedObjects = null;

    /**
     * contains the instance of the enclosing class
     */
    private static StopWatch stopWatch = null;

    /****************************************
     * Static methods                       *
     ****************************************/
    /**
     * gets the current instance of StopWatch
     * 
     * @return a reference to StopWatch
     */
    public static synchronized StopWatch getStopWatch() {
        // One shared instance serves all callers, so every timer lives in the same table.
        if (stopWatch == null) {
            stopWatch = new StopWatch();
        }
        return stopWatch;
    }

    /****************************************
     * Public methods                       *
     ****************************************/
    
    /**
     * Starts the timer for an event
     * @param o the object to associate the timer to.
     */
    public void startTiming(Object o) {
        // Timers are keyed by equals and hashCode, so two equal Strings share one timer. Starting
        // a running key again keeps its first start time.
        if (!timedObjects.containsKey(o)) {
            timedObjects.put(o, new Long(getCurrentTime()));
        }
    }

    /**
     * Stops the timer for an event.  
     * 
     * @param o the object to associate with the timer
     */
    public void stopTiming(Object o) {
        if (timedObjects.containsKey(o)) {
            timedObjects.remove(o);
        } 
    }

    /**
     * Shows the elapsed time for an event.
     * 
     * @param o the object to associate with the timer
     */
    public void showElapsedTime(Object o) {
        long elapsedMillis = getElapsedTime(o);    
        // Splits milliseconds into h:m:s. 3,725,042 ms gives 3725 s, then 62 min 5 s, then 1 h 2
        // min, logged as "1:02:05 (3725042)".
        int seconds = new Long(elapsedMillis / 1000).intValue();  
        long ms = (elapsedMillis % 1000);        
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int hours = minutes / 60;
            minutes = minutes % 60;
        if (log.isDebugEnabled()) {
            log.debug("Elapsed time(h:m:s): " + o + " : " + hours + ":" + this.format60(minutes) + ":" + this.format60(seconds) + " (" + elapsedMillis + ")"); 
        }
    }    

    /****************************************
     * Private methods                      *
     ****************************************/

    /**
     * constructor
     */
    private StopWatch() {
        timedObjects = new Hashtable();
    }
     
    /**
     * gets the elapsed time between two actions
     * 
     * @param o the object to associate with the timer
     * @return the elapsed time
     */
    private long getElapsedTime(Object o) {
        // A key never started, or already stopped, has no entry, and the call on the null start
        // time throws NullPointerException. Show a timer before stopping it, as main does.
        Long startTimeLong = (Long)timedObjects.get(o);
        long startTime = startTimeLong.longValue();
        return (getCurrentTime()) - (startTime);
    } 
    
    /**
     * This method returns the current system time in milliseconds since January 1, 1970.
     * 
     * @return the current time in milliseconds
     */
    private static long getCurrentTime() {
        // Times come from the wall clock, so a system clock change during a timing shifts the
        // result.
        Date d = new Date();
        long time = d.getTime();
        return time;
    }
    
    /**
     * Formats a minute or second string in the case of a number less than 10.
     * Just as debugging processes.
     * 
     * @param time the number to to be formatted
     * @return the time string for display
     */
    private String format60(int time) {
        Integer i = new Integer(time);
        StringBuffer sb = new StringBuffer(i.toString());
        // Pads to two digits: 7 becomes "07", 42 stays "42".
        if (time < 10) {
            sb.insert(0, "0");
        }
        return sb.toString();
    }

    public static void main(String args[]) throws InterruptedException {
        StopWatch sw = StopWatch.getStopWatch();
        String longEvent = new String("longEvent");
        String shortEvent = new String("shortEvent");
        sw.startTiming(longEvent);
        // Fifteen rounds of five seconds each. The long event is shown after every round, about
        // five seconds further each time.
        for (int count = 15; count > 0; count--) {
            sw.startTiming(shortEvent); 
            Thread.sleep(5000); 
            sw.showElapsedTime(shortEvent);           
            sw.stopTiming(shortEvent);
            sw.showElapsedTime(longEvent);
        }
        sw.showElapsedTime(longEvent);
    }
}
