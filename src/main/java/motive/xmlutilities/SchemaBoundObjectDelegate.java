package motive.xmlutilities;

import java.io.Serializable;
import java.util.HashMap;

import motive.logging.Log;

/**
 *	Convenience class impl to handle common functionality within any implementers of
 * a SchemaBoundObject.
 *
 */
public class SchemaBoundObjectDelegate implements Serializable {

	private static final Log log = Log.getLog(SchemaBoundObjectDelegate.class);
	
	private static HashMap schemaObjectCache = new HashMap();

	public SchemaComplexTypeAware getComplexType(Object me) {
		// getSchemaClassName always returns null, so the class name is always derived from the
		// object's own class.
		if (getSchemaClassName() != null){
			return lookUpSchemaClass(getSchemaClassName());
		} else {
			return getDerivedSchemaComplexType(me.getClass().getName(), getSchemaPackage(me));
		}
	}

	/**
	 * The schema package is the ".xml.schema" subpackage of the object's package.
	 * 
	 * @return
	 */
	private String getSchemaPackage(Object me) {
		String thisClassName = me.getClass().getName();
		// For com.x.Foo this gives com.x.xml.schema. A class with no package has no '.', so
		// substring throws.
		String packageName = thisClassName.substring(0, thisClassName.lastIndexOf("."));
		return packageName + ".xml.schema";
	}

	private String getSchemaClassName() {
		return null;
	}

	/**
	 * 	Lookup a class given a fully qualified class name and return 
	 * its implementation object.
	 * 
	 * @param schemaClassName
	 * @return
	 */
	private SchemaComplexTypeAware lookUpSchemaClass(String schemaClassName) {
		SchemaComplexTypeAware schemaObject = null;
		
		log.debug("getComplexType: looking for schema class: " + schemaClassName);
		
		Class schemaClass = null;
		try {
			schemaClass = Class.forName(schemaClassName); 
		} catch (ClassNotFoundException ex){
			log.error("getComplexType: schema class not found: " + schemaClassName);
			throw new RuntimeException(ex);
		}
		
		try {
			// The schema class needs a public no-argument constructor. A new instance is made on
			// every call and nothing is cached.
			schemaObject = (SchemaComplexTypeAware)schemaClass.newInstance();
			return schemaObject;
		} catch (Exception ex){
			log.error("getComplexType: good not create instance of schema class: " + schemaClassName);
			throw new RuntimeException(ex);
		}
	}

	public SchemaComplexTypeAware getDerivedSchemaComplexType(String origClassName, String schemaPackageName) {
		// The leading '.' is kept. With com.x.Foo and com.x.xml.schema the result is
		// com.x.xml.schema.FooComplexType.
		String className = origClassName.substring(origClassName.lastIndexOf("."));
		String schemaClassName = schemaPackageName + className + "ComplexType";
		return lookUpSchemaClass(schemaClassName);
	}

}
