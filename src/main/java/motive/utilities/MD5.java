/*
 * Computes the 16-byte MD5 digest of a string's UTF-8 bytes through MessageDigest.
 */
package motive.utilities;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import motive.logging.Log;

/** 
* How to use it:
  byte[] theHash = MD5.hash("Hello");
  for(int i=0;i<theHash.length;i++) {
     System.out.println("byte "+i+" : "+theHash[i]);
  }
 */

public class MD5 
{
    /**
     * Returns null rather than throwing when the MD5 algorithm or UTF8 charset is unavailable,
     * logging the cause at debug level; a null toHash throws NullPointerException.
     */
    public static byte[] hash( String toHash )
    {
        try 
        {
	    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
    	    messageDigest.update(toHash.getBytes("UTF8"));
	    return messageDigest.digest();
        }
       
        catch( NoSuchAlgorithmException ex ){
       		log.debug("Got exception: ", ex);
		return null;
	}
        catch( UnsupportedEncodingException ex ){
		log.debug("Got exception: ", ex);
        	return null;
	}
    }
     
    private static Log log = Log.getLog(MD5.class);
}
