package motive.xmlutilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import motive.logging.Log;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is used by the DOM parser to find relevant DTD or schema for DOM
 * Implements the EntityResolver interface which has the method that needs to be
 * implemented.
 */
public class ClassEntityResolver
  implements EntityResolver {
  private static final Log log = Log.getLog(ClassEntityResolver.class);

  protected Class mClass = null;
  protected String mDTDName = null;

  public ClassEntityResolver(Class inClass, String DTDName) {
    mClass = inClass;
    mDTDName = DTDName;
  }

	/* (non-Javadoc)
	 * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
   */
  public InputSource resolveEntity(String inPublicId, String inSystemId) throws org.xml.sax.SAXException, java.io.IOException {
    try {
      if (inSystemId == null) {
        throw new org.xml.sax.SAXException("SAXEntityResolver asked to resolve entity with null systemId");
      }

      InputSource theSource = new InputSource();
      theSource.setPublicId(inPublicId);
      theSource.setSystemId(inSystemId);
      if(mClass != null) { // look the entity up as a class resource first
        String theResource = inSystemId;
        if((inSystemId.indexOf("/") != -1)
          && (inSystemId.lastIndexOf("/") != (inSystemId.length()-1)))
          theResource = inSystemId.substring(inSystemId.lastIndexOf("/")+1);

        if(theResource.indexOf(".") > 0) {
          int endIndex = theResource.lastIndexOf(".");
          String packageName = theResource.substring(0, endIndex);
          if(packageName.indexOf(".") > 0) {
            String resourceName = theResource.substring(endIndex, theResource.length());
            packageName = "/" + packageName.replace('.', '/');
            theResource = packageName + resourceName;
          }
        }
        InputStream theIStream = mClass.getResourceAsStream("resource/" + theResource);
        if(theIStream ==  null)
          theIStream = mClass.getResourceAsStream(theResource);
        if(theIStream != null) {
          theSource.setByteStream(theIStream);
          return theSource;
        }
      }
      try {
        if(log.isDebugEnabled()) log.debug("Resolving an entity via the URI");
        URL theURL = new URL(inSystemId);
        theSource.setByteStream(theURL.openStream());
        return theSource;
      } catch (MalformedURLException ex) {
        log.error(ex);
        // not a URL, so treat the system id as a file name
        theSource.setByteStream(new FileInputStream(inSystemId));
        return theSource;
      }
    } catch (SAXException ex) {
        log.error("resolveEntity exception>>>>>>>: " + ex);
        return null;
    }
  }
}
