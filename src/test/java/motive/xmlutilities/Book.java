package motive.xmlutilities;

/** A schema-bound object of this package; its complex type is xml.schema.BookComplexType. */
public class Book implements SchemaBoundObject
{
	public String title;

	public SchemaComplexTypeAware getComplexType()
	{
		return new SchemaBoundObjectDelegate().getComplexType(this);
	}
}
