package motive.xmlutilities;

import java.io.IOException;

import motive.logging.Log;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>Extend the DOMParser class to add schema validation.</p>
 */
public class SchemaValidatingDOMParser extends DOMParser {

   /**
    * Used only by the debug trace in newInstance(Class, String).
    */
   private static final Log log = Log.getLog(SchemaValidatingDOMParser.class);

   /**
    * The built-in property-name for specifying that the XML parser should
    * perform validation on the XML document
    */
   private static final String VALIDATION_FEATURE =
      "http://xml.org/sax/features/validation";

   /**
    * The built-in property-name for specifying that the XML parser should use
    * a schema to validate the XML document
    */
   private static final String VALIDATION_SCHEMA_FEATURE =
      "http://apache.org/xml/features/validation/schema";

   /**
    * Apache-specific property for specifying the schema descriptor to validate
    * the XML document against.
    */
   private static final String EXTERNAL_XSD_PROPERTY =
      "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";

   /**
    * The built-in feature-name for specifying whether the XML parser should
    * include external general entities
    */
   private static final String EXTERNAL_GENERAL_ENTITIES_FEATURE =
      "http://xml.org/sax/features/external-general-entities";

   /**
    * The built-in feature-name for specifying whether the XML parser should
    * include external parameter entities
    */
   private static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE =
      "http://xml.org/sax/features/external-parameter-entities";

   /**
    * Apache-specific feature for specifying whether a non-validating parser
    * should load the external DTD
    */
   private static final String LOAD_EXTERNAL_DTD_FEATURE =
      "http://apache.org/xml/features/nonvalidating/load-external-dtd";

   /**
    * Empty, protected constructor.
    *
    * @see #newInstance
    */
   protected SchemaValidatingDOMParser() {
   } // constructor

   /**
    * <p>Static factory method for getting an instance of a SchemaValidatingDOMParser
    * that uses the given schema descriptor to validate an XML document.</p>
    *
    * @param schema schema descriptor to use to validate the XML document
    *
    * @return a SchemaValidatingDOMParser configured to use the given schema descriptor
    * to validate an XML document
    */
   public static synchronized SchemaValidatingDOMParser newInstance(String schema) {
      SchemaValidatingDOMParser parser = new SchemaValidatingDOMParser();
      // Without this flag parse() never enables the schema features, so the schema set below would
      // be ignored.
      parser.setValidating(true);
      parser.setSchema(schema);

      return parser;
   } // newInstance

   /**
    * <p>Static factory method for getting a validating SchemaValidatingDOMParser
    * that resolves the given schema and its entities relative to the given
    * class.</p>
    *
    * @param schema schema descriptor to use to validate the XML document
    * @param locatorClass class relative to which entities are resolved
    *
    * @return a validating SchemaValidatingDOMParser
    */
   public static synchronized SchemaValidatingDOMParser newInstance(Class locatorClass, String schema) {
      log.debug("newInstance: schema: " + schema + " relative to: " + locatorClass);

      SchemaValidatingDOMParser parser = new SchemaValidatingDOMParser();
      parser.setValidating(true);
      // setSchema is not called here, so a validating parse() passes whatever getSchema() returns
      // at that time to Xerces.
      parser.resolveEntitiesFromClass(locatorClass, schema);

      return parser;
   } // newInstance

   /**
    * <p>Parse the XML document represented by the given InputSource object and
    * return the document's resulting DOM.</p>
    *
    * @return the DOM constructed during the XML parsing
    */
   public Document parse(InputSource input)
      throws IOException, SAXException {

      // create the XML document parser:
      //
      org.apache.xerces.parsers.DOMParser parser =
         new org.apache.xerces.parsers.DOMParser();

      // do not pull external entities into the document:
      //
      parser.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
      // The entity features are turned off before anything else and whether or not validation is
      // on, so neither kind of parse reads external entities into the document.
      parser.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
      // This Xerces feature matters for non-validating parses, where the external DTD would
      // otherwise still be loaded.
      parser.setFeature(LOAD_EXTERNAL_DTD_FEATURE, false);

      // turn on schema validation against the configured schema:
      //
      if (isValidating()) {
         // Both features are needed: the SAX one turns validation on, the Xerces one makes it
         // schema-based.
         parser.setFeature(VALIDATION_FEATURE, true);
         parser.setFeature(VALIDATION_SCHEMA_FEATURE, true);
         // The noNamespaceSchemaLocation property only covers elements without a namespace.
         parser.setProperty(EXTERNAL_XSD_PROPERTY, getSchema());
      } // if

      // Handlers are passed on only when set, so an unset one leaves the Xerces default in place.
      if (getEntityResolver() != null) {
         parser.setEntityResolver(getEntityResolver());
      } // if

      if (getErrorHandler() != null) {
         parser.setErrorHandler(getErrorHandler());
      } // if

      // slurp the XML and return the parsed DOM:
      //
      parser.parse(input);
      // The Xerces parser exists only for this call, so nothing from an earlier parse carries over
      // into the returned Document.
      Document result = parser.getDocument();
      return result;

   } // parse
} // class SchemaValidatingDOMParser
