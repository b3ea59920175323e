/*
 * Carries a key, an info table and an optional poster to NotificationCenter. post dispatches
 * through the default center asynchronously; postOnSameThread sets sameThread and then dispatches
 * on the caller's thread.
 */
package motive.utilities;

import java.util.Enumeration;
import java.util.Hashtable;

public class Notification 
{
  public String key;
  public Object poster;
  public Hashtable info;
  /**
   * Delay in milliseconds; the center hands zero-delay notifications straight to its sender
   * thread.
   */
  public long delay = 0;
  public boolean sameThread = false;
  public NotificationCenter center;
  public static boolean printValues = false;

  public Notification(String aKey) 
  {
    this(aKey, new Hashtable(), null);
  }

  public Notification(String aKey, Hashtable someInfo) 
  {
    this(aKey, someInfo, null);
  }

  public Notification(String aKey, Hashtable someInfo, Object aPoster) 
  { 
    key = aKey; 
    info = someInfo; 
    poster = aPoster; 
  }

  public void post() 
  { 
    NotificationCenter.post(this); 
  }

  public void postOnSameThread() 
  { 
    sameThread = true;
    NotificationCenter.postOnSameThread(this); 
  }

  public String toString() 
  {
    String aString = "Notification: key = " + key;
    if(poster != null){
      aString += "; poster = "+poster;
    }
    if(center != null){
      aString += "; center = "+center;
    }
    if(info != null){
      aString += " info keys = {";
      // Info keys are cast to String, so a non-String key throws ClassCastException; printValues,
      // shared by all instances, adds each value.
      for(Enumeration keys = info.keys(); keys.hasMoreElements(); ) {
        String aKey = (String)keys.nextElement();
        aString += " "+aKey;
        if(printValues) {
          aString += "="+info.get(aKey)+"; ";
        }
        else {  
          aString += "; ";
        }
      }
      aString += "} ";
    }

    return aString;
  }
}
