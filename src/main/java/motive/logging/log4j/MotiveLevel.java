package motive.logging.log4j;

import org.apache.log4j.Level;

/**
 *   Defines the minimum set of levels recognized by the Motive system,
 *   that is, <code>FATAL</code>, <code>ERROR</code>,
 *   <code>WARN</code>, <code>INFO</code>, <code>DEBUG</code> and
 *   <code>TRACE</code>.
 *
 *
 *   <p>The <code>MotiveLevel</code> class may be subclassed to define a larger
 *   level set.
 * */
class MotiveLevel extends Level {

    /**
       TRACE level integer value.
    */
    public final static int TRACE_INT  = 9999;

    /**
     * TRACE_INT is 9999, just below log4j's DEBUG (10000), so TRACE ranks as finer than DEBUG.
     */
    private static String TRACE_STR  = "TRACE";

    /**
       The <code>TRACE</code> level designates finer-grained
       informational events than the <code>DEBUG</code>
    */
    public final static MotiveLevel TRACE = new MotiveLevel(TRACE_INT, TRACE_STR, 7);

    /**
       Instantiate a level object.
    */
    protected
    MotiveLevel(int level, String strLevel, int syslogEquiv) {
 
	super(level, strLevel, syslogEquiv);
	
    }

    /**
       Convert the string passed as argument to a level. If the
       conversion fails, then this method returns {@link #TRACE}.    	
    */
    public
    static
    Level toLevel(String sArg) {
	// Unknown names map to TRACE, the most verbose level.
	return toLevel(sArg, TRACE);
    }
    
    /**
       Convert an integer passed as argument to a level. If the
       conversion fails, then this method returns {@link #TRACE}.    	
    */
    public
    static
    Level toLevel(int val) {
	return toLevel(val, TRACE);
    }

    public
    static
    Level toLevel(String sArg, Level defaultValue) {
	
	// Null returns the given default.
	if(sArg == null) {
	    return defaultValue;
	}

	// TRACE is matched here first, before falling back to log4j's own name table.
	if(sArg.equalsIgnoreCase(TRACE_STR)) { 
	    return TRACE; 
	} else {
	    return org.apache.log4j.Level.toLevel(sArg, defaultValue);
	}
	
    }
    
    public
    static
    Level toLevel(int i, Level defaultValue) {
	// Only 9999 maps to this TRACE. Every other number goes to log4j's table.
	if(i == TRACE_INT) {
	    return TRACE;
	} else {
	    return  org.apache.log4j.Level.toLevel(i, defaultValue);
	}
    }
    
}
