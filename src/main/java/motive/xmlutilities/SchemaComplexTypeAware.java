package motive.xmlutilities;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Objects that implement this interface describe how to translate a java object 
 * to and from its DOM node equivalent.
 *
 */
public interface SchemaComplexTypeAware extends Serializable {

	/**
	 * Insert data into <strong>context</strong> within <strong>document</strong> by
	 * using data object as input.
	 * 
	 * @param doc
	 * @param context
	 * @param data
	 */
	public Element insert(Document doc, Node context, Object data);

	/**
	 * Produce an object instance from parsing a DOM instance.
	 * @param doc
	 * @param context
	 * @return Object representation of DOM element.
	 */
	public Object extract(Document doc, Node context);
	
	/**
	 * Extract data from <strong>context</strong> within <strong>document</strong> and stick it
	 * inside of the <strong>data</strong> object.
	 * 
	 * @param doc
	 * @param context
	 * @param data
	 */
	public void extractInto(Document doc, Node context, Object data);

}
