package motive.utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * A set of methods to replace commonly used Vector methods.
 */
public class VectorUtilities {
  
    /**
     * Return the result of invoking <code>aMethod</code> on
     * each element of <code>sourceVector</code>.
     * @param aMethod The method to invoke.
     * @param sourceVector The list of elements which will have <code>aMethod</code>
     * invoked.
     * @throws java.lang.IllegalArgumentException aMethod is null.
     */
    public static Vector vectorFromInvoke( Method aMethod,
                                           Vector sourceVector ) 
      throws java.lang.IllegalArgumentException  {
        // args is null, so aMethod is called without arguments.
        return vectorFromInvoke( aMethod, sourceVector, null );
    }
    
    /**
     * Return the result of invoking <code>aMethod</code> on
     * each element of <code>sourceVector</code>, with arguments
     * specified by <code>args</code>.
     * @param aMethod The method to invoke.
     * @param sourceVector The list of elements which will have <code>aMethod</code>
     * invoked.
     * @param args The arguments passed to every invocation of
     * <code>aMethod</code>.
     * @throws java.lang.IllegalArgumentException aMethod is null.
     */
    public static Vector vectorFromInvoke( Method aMethod,
                                           Vector sourceVector,
                                           Object[] args )
      throws java.lang.IllegalArgumentException  {

        if ( aMethod == null ) {
            throw new IllegalArgumentException ( "VectorUtilities.vectorFromInvoke: requires a method to invoke." );
      }

        // A null sourceVector gives null, not an empty Vector.
        if ( sourceVector == null ){
            return null;
        }

        Vector newVector = new Vector();

        try {
        	// Results keep the order of sourceVector. A void method adds null per element, and a
        	// static method ignores the element but is still called once per element. A null
        	// element with an instance method throws NullPointerException.
        	// IllegalArgumentException from invoke, for wrong argument types, passes through
        	// unwrapped. Other invocation failures are wrapped in RuntimeException, and results
        	// collected so far are dropped.
        	for (int i = 0; i< sourceVector.size();i++) {
                 newVector.add(  aMethod.invoke(  sourceVector.elementAt(i) , args ) );
              }
        } catch( IllegalAccessException ex) {
            throw new RuntimeException( "VectorUtilities.vectorFromInvoke: IllegalAccessException", 
                                        ex );
        } catch( InvocationTargetException ex) {
            throw new RuntimeException( "VectorUtilities.vectorFromInvoke: InvocationTargetException", 
                                        ex );
        }
        
        return newVector;
    }
}
