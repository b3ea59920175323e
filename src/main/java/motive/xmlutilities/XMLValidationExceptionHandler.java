package motive.xmlutilities;

import motive.logging.Log;

import org.xml.sax.SAXParseException;

/**
 * <p>This class provides methods used to handle errors when parsing a document.
 */
public class XMLValidationExceptionHandler extends LoggingErrorHandler {
  private static final Log log = Log.getLog(XMLValidationExceptionHandler.class);

  /**
   * The name of the document being validated. May be {@code null}.
   */
  private String documentName;

  /**
   * Constructor.
   */
  public XMLValidationExceptionHandler() {
    this(null);
  } // XMLValidationExceptionHandler

  /**
   * Constructor.
   *
   * @param documentName name of the XML document being processed. May be {@code null}.
   */
  public XMLValidationExceptionHandler(String documentName) {
    this.documentName = documentName;
  } // XMLValidationExceptionHandler

  /**
   * <p>Handler for standard errors.</p>
   *
   * @param ex exception encountered while parsing
   */
  @Override
  public void error (SAXParseException ex) {
    super.error(ex);
    // The parent handler logs first. Throwing then stops the parse at the first error, tagged with
    // the document name.
    throw new XMLValidationException(ex, documentName);
  } // error

  /**
   * <p>Handler for fatal errors.</p>
   *
   * @param ex exception encountered while parsing
   */
  @Override
  public void fatalError(SAXParseException ex) {
    super.fatalError(ex);
    // A fatal error ends the parse the same way.
    throw new XMLValidationException(ex, documentName);
  } // fatalError

  /**
   * <p>Handler for warning condition.</p>
   *
   * @param ex exception encountered while parsing
   */
  public void warning(SAXParseException ex) {
    // Warnings are only logged and never stop the parse.
    super.warning(ex);
  } // warning

} // XMLValidationExceptionHandler
