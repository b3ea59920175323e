package motive.xmlutilities;

import motive.logging.Log;

/**
 * <p>Class that wraps an XML parsing exception within an Exception that hides the
 * "underlying" XML libraries.</p>
 */
public class XMLValidationException extends RuntimeException {
	
	
	private static final Log log = Log.getLog(XMLValidationException.class);
	
	/**
	 * The name of the document causing the exception, if known. May be {@code null}.
	 */
	private String documentName;

	/**
	 * Constructor.
	 * 
	 * @param message description of the XML problem.
	 */
	public XMLValidationException(String message) {
		// Not built from a parse error, so no document name is attached.
		super(message);
      this.documentName = null;
	}

	/**
	 * Constructor.
	 * 
	 * @param message description
	 * @param ex parent exception
	 */
	public XMLValidationException(String message, Exception ex) {
		super(message, ex);
      this.documentName = null;
	}

	/**
	 * <p>Wrap the specified exception with this exception class.</p>
	 * 
	 * @param ex parent exception
	 */
	public XMLValidationException(Exception ex) {
		// Same as the two-argument form, with no document name.
		this(ex, null);
	} // XMLValidationException

	/**
	 * <p>Wrap the specified exception with this exception class.</p>
	 * 
	 * @param ex parent exception
	 * @param documentName name of the document causing the exception, may be {@code null}
	 */
   public XMLValidationException(Exception ex, String documentName) {
      // Being unchecked, this can be thrown from ErrorHandler callbacks, which may only declare
      // SAXException. The message is taken from ex.toString().
      super(ex);
      this.documentName = documentName;
   } // XMLValidationException

	
	/**
	 * <p>Get the name of the XML document causing the exception (if any).</p>
	 * 
	 * @return the name of the XML document or {@code null} if not known
	 */
	public String getDocumentName() {
		return this.documentName;
	} // getDocumentName

} // XMLValidationException
