package motive.utilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import motive.logging.Log;

/**   
   Convenience class for writing messages to an events file.<br>

   Messages are appended to the given file, or to events.log in the
   directory named by system property <code>motive.outputdir</code>.<br>
   If there is no file, messages are printed to sysout.<br>

   If system property<br>
   <code>MessageWriter.suppress.System.out.println=true</code><br>
   is set then nothing is printed to sysout.
*/
public class MessageWriter 
{
  private FileWriter messageFile = null;
  private static Log log = Log.getLog(MessageWriter.class);
  private static boolean useSysout = true;

  static {
    // Only the exact value "true" suppresses console output. Any other value leaves it on.
    if ( (System.getProperty("MessageWriter.suppress.System.out.println") != null) &&
         System.getProperty("MessageWriter.suppress.System.out.println").equals("true") ) {
      useSysout = false;
    }
  }


  public MessageWriter()
  {
    this(null);
  }
  
  public MessageWriter(File outfile)
  {
    // With no file given, events.log in motive.outputdir is used. If that property is also unset,
    // messages go to stdout.
    if(outfile == null) {
      String outputDir = System.getProperty("motive.outputdir");
      if(outputDir != null) {
        outfile = new File(outputDir + File.separator + "events.log");
      }
    }
      
    if(outfile != null) {
      try {
        // Opened in append mode, so earlier messages are kept. If opening fails, messageFile stays
        // null and writes fall back to stdout.
        messageFile = new FileWriter(outfile, true);
      } 
      catch (IOException e) {
        log.error("Error creating file: " + outfile.getAbsolutePath() + " : " + e.getMessage());
        e.printStackTrace();
      }
    }
  }
  
  public void writeMessage(String message)
  {
    if(messageFile != null) {
      try {
        // Each message ends with "\n" rather than the platform separator, and is flushed at once
        // so it is on disk before the call returns.
        messageFile.write(message + "\n");
        messageFile.flush();
      }  
      catch(IOException e) {
        log.error("Error writing to file: " + messageFile + " : " + e.getMessage());
        e.printStackTrace();
      }
    }
    else if (useSysout) {
      System.out.println(message);
    }
  }
  
  public void close()
  {
    // The field is kept after closing. A later write then fails and is only logged.
    if(messageFile != null) {
      try {
        messageFile.close();
      } 
      catch (IOException e) {
        log.error("Error closing: " + messageFile + " : " + e.getMessage());
        e.printStackTrace();
      }
    }
  }
}
