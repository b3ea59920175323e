package motive.xmlutilities;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Objects that implement this interface describe how to translate a java object 
 * to and from its DOM node equivalent.
 *
 */
public interface SchemaGroupAware extends Serializable {

	/**
	 * Insert data into <strong>context</strong> within <strong>document</strong> by
	 * using data object as input.
	 * 
	 * @param doc
	 * @param context
	 * @param data
	 */
	public void insert(Document doc, Node context, Object data);

	/**
	 * Extract data from <strong>context</strong> within <strong>document</strong> and stick it
	 * inside of the <strong>data</strong> object.
	 * 
	 * @param doc
	 * @param context
	 * @param data
	 * @param nextState
	 */
	public void extractInto(Document doc, Node context, Object data, DOMHelper.State nextState);

}
