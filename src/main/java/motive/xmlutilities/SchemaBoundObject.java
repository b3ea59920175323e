package motive.xmlutilities;

/**
 *
 * Bound objects are compilable with XSD compiler allowing us to create a set
 * of objects allowing for structured code access to a XML object model.
 *
 */
public interface SchemaBoundObject {

	/**
	 * Returns the object that maps this instance to and from its DOM form.
	 */
	public SchemaComplexTypeAware getComplexType();
	
}
