/*
 * Resolves each XML entity through ClassEntityResolver once per system id, reads its bytes as
 * UTF-8 text into a map, and answers later requests for that id from the stored text. Every call
 * returns a new InputSource over a fresh StringReader, so parses never share a consumed stream.
 */
package motive.xmlutilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import motive.java.io.IO;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CachedCharClassEntityResolver extends ClassEntityResolver{

private Map cache = new ConcurrentHashMap();

  public CachedCharClassEntityResolver(final Class inClass, String DTDName) {
    super(inClass, DTDName);

  }
  /**
   * This method caches the entity resolved by super. It caches it as a string,
   * and converts the string into a character stream each subsequent time the
   * stream is requested
   */

	@Override
  public InputSource resolveEntity(String inPublicId , String inSystemId) throws SAXException, IOException{
   InputSource source = null;
   String resource = null;
   StringReader reader = null;

   // The system id alone is the key, so entities with equal system ids but different public ids
   // share one cached text.
   if(!cache.containsKey(inSystemId)){
      InputSource src = super.resolveEntity(inPublicId , inSystemId);
      String text = readResource(src);
      cache.put(inSystemId , text);

    }

    resource = (String) cache.get(inSystemId);

    reader = new StringReader(resource);

    source = new InputSource();
    source.setSystemId(inSystemId);
    source.setPublicId(inPublicId);
    source.setCharacterStream(reader);

    return source;

  }

  private  String readResource(final InputSource isrc ) throws IOException {

   StringBuffer sb = new StringBuffer();
   InputStream byteStream = isrc.getByteStream();
   // Decoding is fixed to UTF-8, whatever encoding the entity declares.
   Reader streamReader = new InputStreamReader(byteStream, "UTF-8");
   return IO.readString(streamReader);

  }


}
