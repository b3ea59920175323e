/*
 * Maps a Book to and from a book element that holds its title as an attribute. extract builds a
 * new Book and fills it through extractInto, so both paths read the same attribute. Every method
 * casts its data to Book, so any other object fails with ClassCastException.
 */
package motive.xmlutilities.xml.schema;

import java.util.Map;

import motive.xmlutilities.Book;
import motive.xmlutilities.DOMUtilities;
import motive.xmlutilities.SchemaComplexTypeAware;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The complex type of the test's Book: a book element with a title attribute. */
public class BookComplexType implements SchemaComplexTypeAware
{
	public Element insert(Document doc, Node context, Object data)
	{
		return DOMUtilities.insertElement(doc, context, "book", Map.of("title", ((Book) data).title));
	}

	public Object extract(Document doc, Node context)
	{
		Book book = new Book();
		extractInto(doc, context, book);
		return book;
	}

	public void extractInto(Document doc, Node context, Object data)
	{
		((Book) data).title = DOMUtilities.extractAttribute(doc, context, "title");
	}
}
