/*
 * Checked exception that keeps an optional nested Throwable in t_ and folds it into its message,
 * string form and stack trace.
 */
package motive.utilities;

import java.io.PrintStream;
import java.io.PrintWriter;

public class MotiveException extends Exception 
{
  public MotiveException() 
  {
    super();
  }
  
  public MotiveException(String msg) 
  {
    super(msg);
  }
  
  public MotiveException(Throwable t) 
  { 
    t_ = t; 
  }
  
  public MotiveException(String msg, Throwable t) 
  { 
    super(msg);
    t_ = t; 
  }
  
  public Throwable getException() 
  { 
    return t_; 
  }
  
  public Throwable getThrowable() 
  { 
    return t_; 
  }
  
  public String getMessage()
  {
    String msg = super.getMessage();
    // With no own message the nested one is used, so new MotiveException(new
    // IOException("boom")).getMessage() returns "boom".
    return null != msg ? msg : null != t_ ? t_.getMessage() : null;
  }
  
  public String toString() 
  { 
    return super.toString() + (null == t_ ? "" : "(" + t_.toString() + ")"); 
  }
  
  public void printStackTrace() 
  { 
    printStackTrace(System.err);
  }
  
  public void printStackTrace(PrintStream stream) 
  { 
    printStackTrace(new PrintWriter(stream, true));
  }
  
  /**
   * Prints the nested trace first, between marker lines, and then this exception's own trace.
   */
  public void printStackTrace(PrintWriter writer) 
  { 
    if(null != t_) {
      writer.println("----- Nested Exception Trace -----");
      t_.printStackTrace(writer);
      writer.println("-----");
    }

    super.printStackTrace(writer);
  }	
	
  private Throwable t_ = null;
}
