/*
 * Tests SchemaBoundObjectDelegate, which maps a schema-bound object to its complex type in the
 * xml.schema subpackage. The test uses the returned type to insert and extract a book, and checks
 * that a class without a matching type fails with a RuntimeException caused by
 * ClassNotFoundException.
 */
package motive.xmlutilities;

import static org.junit.jupiter.api.Assertions.*;

import motive.xmlutilities.xml.schema.BookComplexType;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SchemaBoundObjectDelegateTest
{
	@Test
	void findsTheComplexTypeInTheSchemaPackageAndUsesIt() throws Exception
	{
		Book book = new Book();
		book.title = "Emma";
		SchemaComplexTypeAware type = book.getComplexType();
		assertEquals(BookComplexType.class, type.getClass());

		Document doc = DOMUtilities.createEmptyDocument();
		// insert writes the title as an attribute of the new element, and extract builds a fresh
		// Book from that attribute.
		Element element = type.insert(doc, doc, book);
		assertEquals("Emma", element.getAttribute("title"));
		assertEquals("Emma", ((Book) type.extract(doc, element)).title);

		// An anonymous class has no matching complex type, so the lookup fails with the
		// ClassNotFoundException as its cause.
		RuntimeException missing = assertThrows(RuntimeException.class,
			() -> new SchemaBoundObjectDelegate().getComplexType(new Object() { }));
		assertTrue(missing.getCause() instanceof ClassNotFoundException);
	}
}
