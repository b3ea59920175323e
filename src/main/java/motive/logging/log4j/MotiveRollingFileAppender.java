package motive.logging.log4j;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class MotiveRollingFileAppender extends RollingFileAppender {

    //create defaults for rolling at start and flush level
    protected boolean myRollAtStart = true;
    /**
     * ALL is the lowest level, so by default every event triggers a flush when immediateFlush is
     * off.
     */
    protected int myFlushLevel = MotiveLevel.ALL.toInt();
    /**
     * Tracked per instance, so a newly built appender rolls and writes the header again.
     */
    protected boolean firstCallToSetFile = true;

    public MotiveRollingFileAppender() {
    }

    public MotiveRollingFileAppender(Layout layout, String filename) 
	throws IOException {
      this(layout,filename,true);
    }



    // The file is opened here rather than in the super constructor, so that setFile runs after
    // this class's fields are initialised and can roll and write the header.
    public MotiveRollingFileAppender(Layout layout, String filename, boolean append) 
	throws IOException {
      this.layout = layout;
      setFile(filename,append,bufferedIO,bufferSize);
    }

    public void setRollAtStart(boolean rollAtStart){
	myRollAtStart = rollAtStart;
    }

    public boolean getRollAtStart(){
	return myRollAtStart;
    }

    public void setFlushLevel(String level){
	myFlushLevel = MotiveLevel.toLevel(level).toInt();
    }

    public String getFlushLevel(){
	return MotiveLevel.toLevel(myFlushLevel).toString();
    }

    private void writeInitialHeader() {
	if (layout != null && layout instanceof MotiveLayout)
	    //true this has flexible layout just write the header
	    {
		String h = ((MotiveLayout)layout).getInitialHeader();

		if(h != null && qw != null)
		    qw.write(h);
	    }
    }


    /** 
     * If the event level is the flush level or higher 
	we flush the qw writer.
     */
    protected void subAppend(LoggingEvent event) {
	super.subAppend(event);
	// When immediateFlush is on, the parent class has already flushed.
	if(!immediateFlush 
	   && ((event.getLevel().toInt()) >= myFlushLevel)) 
	{	
	    qw.flush();
	}
    }

    /** 
     * On the first call, roll the existing files if configured,
	 then call super and write the initial header.
     */
    public synchronized 
	void setFile(String fileName, boolean append, 
		     boolean bufferedIO, int bufferSize) 
    throws IOException
    {
	// Rolls before the parent opens the file, so the previous log becomes ".1" instead of being
	// appended to or truncated.
	if(firstCallToSetFile && getRollAtStart())
	{
	    justRoll(fileName);
	}
	super.setFile(fileName,append,bufferedIO,bufferSize);
	// The header goes only into the file opened first. Later rollovers also call setFile but get
	// no header.
	if(firstCallToSetFile) writeInitialHeader();
	firstCallToSetFile = false;
    }


    /**
     * Rolling a file.
	*/
    private void justRoll(String fileName)
    {
	// With a backup index of 0, nothing is rolled and the existing file is opened as is.
	if (maxBackupIndex > 0) {
	    // The oldest backup is deleted first so the shift below has room. With 3 backups: delete
	    // .3, then .2 to .3, .1 to .2, and the current file to .1.
	    File file = new File(fileName + '.' + maxBackupIndex);
	    if (file.exists())
		{
		    file.delete();
		}		

	    // Map {(maxBackupIndex - 1), ..., 2, 1} to {maxBackupIndex, ..., 3, 2}

	    for (int i = maxBackupIndex - 1; i >= 1; i--) {

		file = new File(fileName + "." + i);
		if (file.exists()) {
		    File target = new File(fileName + '.' + (i+1)) ;
		    file.renameTo(target);
		}
	    }
            
	    // Map current log file to fileName.1
	    file = new File(fileName);
	    if (file.exists()) {
		file.renameTo(new File(fileName + "." + 1));
	    }
	}

    }
}
