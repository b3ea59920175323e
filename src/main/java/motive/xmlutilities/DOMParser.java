package motive.xmlutilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import motive.logging.Log;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base class for a parser to interface to some XML data.  Interface is in
 * terms of a byte stream.
 */
public abstract class DOMParser  {
    
    private static final Log log = Log.getLog(DOMParser.class);
    
    private boolean isValidating;
    
    private String schemaOrDtd;
    
    private EntityResolver entityResolver;
    
    private ErrorHandler errorHandler;
    
    /**
     * Format the input source into a Document
     * @param inputSource
     * @return the root Document
     * @throws IOException
     * @throws org.xml.sax.SAXException underlying parser threw this
     */
    abstract protected Document parse( final InputSource inputSource )
            throws IOException, SAXException;
    
    protected DOMParser() {
        setValidating(false);
    }
    
    /**
     * Parse an XML document
     * @param is the input stream.
     * @return The DOM document.
     * @throws org.xml.sax.SAXException
     * @throws java.io.IOException
     */
    public Document parse( final InputStream is )
            throws IOException, SAXException {
        final InputSource input = new InputSource( is );
        Document doc = null;
        try {
            doc = parse( input );
        } finally {
            if ( is != null ) {
                try {
                    is.close();
                } catch ( final IOException ignore ) {
                    log.warn(ignore);
                }
            }
        }
        return doc;
    }
    
    /**
     * Parse an XML document
     * @param reader the reader
     * @return The DOM document.
     * @throws IOException
     * @throws SAXException
     */
    public Document parse( final Reader reader )
            throws IOException, SAXException {
        final InputSource input = new InputSource( reader );
        Document doc = null;
        try {
            doc = parse( input );
        } finally {
            if ( reader != null ) {
                try {
                    reader.close();
                } catch ( final IOException ignore ) {
                    log.warn(ignore);
                }
            }
        }
        return doc;
    }
    
    /**
     * Parse an XML document
     * @param fh the file
     * @return the DOM document
     * @throws org.xml.sax.SAXException
     * @throws java.io.IOException
     * @throws java.io.FileNotFoundException
     */
    public Document parse( final File fh )
            throws IOException, SAXException, FileNotFoundException {
        final FileInputStream fis = new FileInputStream( fh );
        final Document result = parse( fis );
        fis.close();
        return result;
    }
    
    /**
     * Parse an XML document
     * @param filename the file
     * @return the DOM document
     * @throws org.xml.sax.SAXException
     * @throws java.io.IOException
     * @throws java.io.FileNotFoundException
     */
    public Document parse( final String filename )
            throws IOException, SAXException, FileNotFoundException {
        final File fh = new File( filename );
        return parse( fh );
    }
    
    
    /**
     * This method finds a schema or DTD to resolve the Entity.  It uses a
     * ClassEntityResolver and looks for the schema or DTD in the resource
     * directory of the class.  It means one has to copy the schema or DTD
     * into the resource directory.
     */
    public void resolveEntitiesFromClass(Class clazz, String schemaOrDtdName) {
        setSchemaOrDtd(schemaOrDtdName);
        ClassEntityResolver resolver = new CachedCharClassEntityResolver(clazz, schemaOrDtdName);
        setEntityResolver(resolver);
    }
    
    /**
     * Get the EntityResolver.
     * @return the EntityResolver
     */
    public EntityResolver getEntityResolver() {
        return entityResolver;
    }
    
    /**
     * Get the ErrorHandler.
     * @return the ErrorHandler
     */
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }
    
    
    /**
     * returns the validation state
     * @return true if validating
     *         false if not
     */
    public boolean isValidating() {
        return isValidating;
    }
    
    /**
     * Get the schema.
     * @return the schema
     */
    public String getSchema() {
        return schemaOrDtd;
    }
    
    /**
     * Set the EntityResolver.
     * @param resolver the new EntityResolver
     */
    public void setEntityResolver( final EntityResolver resolver ) {
        entityResolver = resolver;
    }
    
    /**
     * Set the ErrorHandler.
     * @param handler the new ErrorHandler
     */
    public void setErrorHandler( final ErrorHandler handler ) {
        errorHandler = handler;
    }
    
    /**
     * Set the validating state.
     * @param validating the new validating state
     */
    public void setValidating( final boolean validating ) {
        isValidating = validating;
    }
    
    /**
     * Set the schema.
     * @param schema the new schema
     */
    public void setSchema( final String schema ) {
        schemaOrDtd = schema;
    }
    
    /**
     * Get the DTD.
     * @return the DTD
     */
    public String getDtd() {
        return schemaOrDtd;
    }
    
    /**
     * Set the DTD.
     * @param dtd the new DTD
     */
    public void setDtd( final String dtd ) {
        schemaOrDtd = dtd;
    }
    /**
     * Get the schemaOrDtd.
     * @return the schemaOrDtd
     */
    public String getSchemaOrDtd() {
        return schemaOrDtd;
    }
    
    /**
     * Set the schemaOrDtd.
     * @param schemaOrDtd the new schemaOrDtd
     */
    public void setSchemaOrDtd( final String schemaOrDtd ) {
        this.schemaOrDtd = schemaOrDtd;
    }
    
}
