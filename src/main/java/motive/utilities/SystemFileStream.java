/*
 * Stands in for a console stream: text passed to the overridden print and println methods is not
 * written to the byte buffer given to the superclass. Instead it is built into one line holding a
 * timestamp, a standard out or standard error label, the current thread's name and the text, and
 * then logged. Each of those overloads ends in println(String).
 */
package motive.utilities;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import motive.logging.Log;

public class SystemFileStream extends PrintStream {

    private static final Log log = Log.getLog(SystemFileStream.class); 
    private static final String LOG_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS";
    private static final String STD_ERROR = "STANDARD ERROR";
    private static final String STD_OUT = "STANDARD OUT";

    // true: output is labelled as standard out; false: as standard error.
    protected boolean isStdOut = true;

    protected DateFormat _dateFormat = new SimpleDateFormat(LOG_DATE_FORMAT);

    public SystemFileStream(boolean pIsStdOut) throws FileNotFoundException {
        super(new ByteArrayOutputStream());
        isStdOut = pIsStdOut;
    }

    /**
     * Each print call becomes a whole log line of its own, and no text carries over to a later
     * call.
     */
    public void print(String s) { println(s); }
    public void print(char[] s) { println(new String(s)); }
    public void print(Object x) { println(x.toString()); }
    public void println(Object x) { println(x.toString()); }

    // Synchronized, as the shared date format is not thread-safe.
    public synchronized void println(String s) {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(_dateFormat.format(Calendar.getInstance().getTime()) + " ");
        if (isStdOut) {
            strBuf.append("[" + STD_OUT  + "] [Thread : " + Thread.currentThread().getName() + "] ");
        } else {
            strBuf.append("[" + STD_ERROR + "] [Thread : " + Thread.currentThread().getName() + "] ");
        }
        strBuf.append(s);
        // Both labels are logged at error level, whichever stream this object stands for.
        log.error(strBuf.toString());
    }
    public void println(char[] s) { println(new String(s)); }


}
