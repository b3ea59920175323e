package motive.xmlutilities;

import motive.logging.Log;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 *
 * Provides an ErrorHandler so SAX and DOM Parsers can pipe their errors into
 * the systems logging system providing a convenient way to identify issue
 * with XML handling.
 *
 */
public class LoggingErrorHandler implements ErrorHandler {

	private static final Log log = Log.getLog(LoggingErrorHandler.class);

	public LoggingErrorHandler(){
	}
	
	/**
	 * Receive notification of a recoverable XML document error.
	 * 
	 * Write the error message out
	 */
	@Override
	public void error(SAXParseException ex) {
		// The debug line adds the line and column. The error-level entry logs the exception
		// itself.
		if (log.isDebugEnabled()){
			log.debug("XML Validation Error: " + createDetailedMessage(ex));
		}
		// Nothing is rethrown, so the parser carries on after recoverable errors.
		if (log.isErrorEnabled()){
			log.error(ex);
		}
	}

	/**
	 * Receive notification of an unrecoverable XML document error.
	 * 
	 * Write the error message out
	 */
	@Override
	public void fatalError(SAXParseException ex) {
		if (log.isDebugEnabled()){
			log.debug("XML Validation Error: " + createDetailedMessage(ex));
		}
		// Even though this handler does not throw, the parser itself ends on a fatal error.
		if (log.isErrorEnabled()){
			log.error(ex);
		}
	}

	/**
	 * Receive notification of a parser warning.
	 * 
	 * Write the error message out
	 */
	 @Override
	 public void warning(SAXParseException ex) {
		 if (log.isDebugEnabled()){
			log.debug("XML Validation Error: " + createDetailedMessage(ex));
		 }
		 if (log.isWarnEnabled()){
			log.warn(ex);
		 }
	 }

	 /**
	  * Produces text such as "Line 12 Column 5". SAXParseException reports -1 when the position is
	  * unknown.
	  */
	 protected String createDetailedMessage(SAXParseException ex){
	 	StringBuffer buf = new StringBuffer();
	 	buf.append("Line ").append(ex.getLineNumber());
	 	buf.append(" Column ").append(ex.getColumnNumber());
	 	
	 	return buf.toString();
	 }
}
