package motive.xmlutilities;

import java.io.IOException;

import motive.logging.Log;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implementation of a Parser Wrapper for the Document object model with
 * optional support for DTD validation.
 *
 */
public class DTDValidatingParser extends DOMParser {
	
	private static final Log log = Log.getLog(DTDValidatingParser.class);

    /**
     * Name of the SAX2 core validation feature.
     */
    private static final String VALIDATION_FEATURE = "http://xml.org/sax/features/validation";

    /**
     * Name of the SAX2 core feature for including external general entities.
     */
    private static final String EXTERNAL_GENERAL_ENTITIES_FEATURE = "http://xml.org/sax/features/external-general-entities";

    /**
     * Name of the SAX2 core feature for including external parameter entities.
     */
    private static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE = "http://xml.org/sax/features/external-parameter-entities";

    // no public constructor -- use the factory methods

    protected DTDValidatingParser() {
        super();
    }
    
    //========================================
    // Factory methods
    //========================================

    /**
     * Create a new validating parser set up with the given DTD.
     * @param dtd the DTD to validate against
     * @return the new DTDValidatingParser
     */
    public static DTDValidatingParser newInstance(String dtd) {
        // Validation is switched on before the DTD is set. Every parse from this instance
        // validates.
        DTDValidatingParser parser = new DTDValidatingParser();
        parser.setValidating(true);
        parser.setDtd(dtd);
        return parser;
    }

    
    /**
     * Create a new validating parser that resolves entities relative to a locator class
     * to find the DTD.
     * @param locatorClass  a class in the same package as the dtd
     * @param dtd the DTD to resolve
     * @return the new DTDValidatingParser
     */
    public static DTDValidatingParser newInstance(Class locatorClass, String dtd) {
        DTDValidatingParser parser = new DTDValidatingParser();
        parser.setValidating(true);
        // The DTD is located relative to locatorClass rather than set directly.
        parser.resolveEntitiesFromClass(locatorClass, dtd);
        return parser;
    }
    
    
	/**
	 * Parses the document from a stream with the option 
	 * to include DTD validation as defined by the
	 * "Validation" and EntityResolver properties of this
	 * object indicate.
	 */
	@Override
	public Document parse(InputSource input) throws IOException, SAXException {
		// A fresh Xerces parser on every call keeps settings from leaking between parses. It also
		// means no parser instance is shared between threads.
		org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
		// External general and parameter entities stay off whether or not validation is on.
		parser.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
		parser.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);

		if (this.isValidating()) {
			parser.setFeature(VALIDATION_FEATURE, true);
		}

		// When no resolver or error handler is set, Xerces uses its own defaults.
		if (this.getEntityResolver() != null) {
			parser.setEntityResolver(getEntityResolver());
		}

		if (this.getErrorHandler() != null) {
			parser.setErrorHandler(this.getErrorHandler());
		}

		parser.parse(input);
		
		Document result = parser.getDocument();
		return result;
	}

}
