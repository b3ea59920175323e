package motive.xmlutilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * An XmlDocumentReader instance contains logic for going from a stream
 * containing an XML document to an object. Subclasses should implement the
 * {@link #read(Document, Object)} method. Each instance of an XmlDocumentReader
 * is tied to a particular XSD. The XML document given to the object for parsing
 * must follow that XSD.
 */
public abstract class XmlDocumentReader {
  /**
   * An identifier for the stream being read. It is passed to the validation
   * error handler so that exceptions can tell which document was involved.
   */
  protected String documentName;
  
  /**
   * The name of the associated XSD.
   */
  protected String xsd;
  
  /**
   * The parser used to transform the XML document to a {@code DOM}.
   */
  protected DOMParser parser;
  
  /**
   * Create a reader on an unspecified object and XSD. No parser is created.
   * 
   * @see #createParser(Class, String)
   */
  public XmlDocumentReader() {
    // No parser is created here, so read calls throw NullPointerException until a subclass assigns
    // parser.
    documentName = null;
  }
   
  /**
   * Create a reader which will read an object following the given XSD.
   * 
   * @param locatorClass The XSD is resolved relative to this class.
   * @param xsd Name of the schema document.
   */
  public XmlDocumentReader(Class locatorClass, String xsd) {
    this(null, locatorClass, xsd);
  }
  
  /**
   * Create a reader which will read an object following the given XSD.
   * 
   * @param documentName name of the document being read (e.g. NewAccs.xml).
   * @param locatorClass The XSD is resolved relative to this class.
   * @param xsd Name of the schema document.
   */
  public XmlDocumentReader(String documentName, Class locatorClass, String xsd) {
    // Must be set before createParser below, which hands documentName to the error handler.
    this.documentName = documentName;
    // The name is stored for getXsd and hasXsd; the parser receives it separately.
    setXsd(xsd);
    this.parser = createParser(locatorClass, xsd);
  }
 
  /**
   * Like {@link #read(Document, Object)} except take an {@code InputStream}.
   * 
   * @throws SAXException if the raw XML can't be parsed into a DOM.
   */
  public Object read(InputStream is) throws SAXException, IOException {
    return read(is, null);
  }
  
  /**
   * Like {@link #read(Document, Object)} except take an {@code InputStream}.
   * 
   * @throws SAXException if the raw XML can't be parsed into a DOM.
   */
  public Object read(InputStream is, Object data)
      throws SAXException, IOException {

    // With the parser from createParser, the first validation error is thrown as
    // XMLValidationException rather than giving a null document. A null document skips read(doc,
    // data).
    Document doc = parser.parse(is);
    if (doc == null)
      return null;
    return read(doc, data);
  }
  
  /**
   * Like {@link #read(Document, Object)} except take a {@code Reader}.
   * 
   * @throws SAXException if the raw XML can't be parsed into a DOM.
   */
  public Object read(Reader reader) throws SAXException, IOException {
    return read(reader, null);
  }

  /**
   * Like {@link #read(Document, Object)} except take a {@code Reader}.
   * 
   * @throws SAXException if the raw XML can't be parsed into a DOM.
   */
  public Object read(Reader reader, Object data)
      throws SAXException, IOException {

    Document doc = parser.parse(reader);
    if (doc == null)
      return null;
    return read(doc, data);
  }
  
  /**
   * Like {@link #read(Document, Object)} except take a {@code File}.
   * 
   * @throws SAXException if the raw XML can't be parsed into a DOM.
   */
  public Object read(File fh) throws SAXException, IOException {
    return read(fh, null);
  }

  /**
   * Like {@link #read(Document, Object)} except take a {@code File}.
   * 
   * @throws SAXException if the raw XML can't be parsed into a DOM.
   */
  public Object read(File fh, Object data) throws SAXException, IOException {
    Document doc = parser.parse(fh);
    if (doc == null)
      return null;
    return read(doc, data);
  }
  
  /**
   * Subclasses should implement this to convert an {@code XML} document into an
   * object. The document has been parsed by the validating parser created
   * for this reader.
   * 
   * @param data An optional object to be used in parsing (e.g. a cache of
   *        pre-looked-up objects).
   * @return null or the read object.
   */
  protected abstract Object read(Document doc, Object data);
  
  /**
   * Get the name of the XSD that this reader handles.
   */
  public String getXsd() {
    return xsd;
  }
  
  /**
   * @see #getXsd()
   */
  public void setXsd(String xsd) {
    // Changing the XSD here does not reconfigure the parser already built.
    this.xsd = xsd;
  }
  
  /**
   * Whether there is an xsd file.
   */
  public boolean hasXsd() {
    // Only null counts as no XSD.
    return xsd != null;
  }
  
  /**
   * Get a parser.
   * 
   * @param resolverClass Resolve the search location of XSD files relative to
   *          the given class.
   * @param xsd The name of the XSD file (without a path)
   */
  protected DOMParser createParser(Class resolverClass, String xsd) {
    // The XSD name is resolved relative to resolverClass, and the parser validates every document
    // it reads.
    SchemaValidatingDOMParser parser = 
      SchemaValidatingDOMParser.newInstance(resolverClass, xsd);
    // documentName is read now; assigning the field afterwards does not reach this handler.
    parser.setErrorHandler(new XMLValidationExceptionHandler(documentName));
    return parser;
  }
}
