/*
 * Tests DTD and XML Schema validation when parsing, and the validating document reader and writer
 * base classes. Both grammars are loaded from resources beside this class, and the schema can also
 * be given as a file URI. An XMLValidationExceptionHandler turns a validation error into an
 * XMLValidationException that carries a document name. A LoggingErrorHandler lets the parse go on.
 * The Order reader and writer subclasses round-trip orders through streams, readers, writers and a
 * file.
 */
package motive.xmlutilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ValidationTest
{
	private static final String VALID = "<order id='7'><customer>Ann</customer><quantity>3</quantity></order>";
	/**
	 * This has no customer and a quantity of 0, and the tests expect it to fail validation.
	 */
	private static final String INVALID = "<order id='7'><quantity>0</quantity></order>";
	/**
	 * The system id is relative, and the parser built from this class and name resolves it.
	 */
	private static final String DOCTYPE = "<!DOCTYPE order SYSTEM \"order.dtd\">";

	private static InputStream stream(String xml) throws Exception
	{
		return new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}

	@Test
	void dtdValidationResolvesTheDtdBesideTheClass() throws Exception
	{
		DTDValidatingParser parser = DTDValidatingParser.newInstance(ValidationTest.class, "order.dtd");
		parser.setErrorHandler(new XMLValidationExceptionHandler("order-7"));
		Document doc = parser.parse(stream(DOCTYPE + VALID));
		assertEquals("Ann", DOMUtilities.extractElementValue(doc, doc.getDocumentElement(), "customer"));

		XMLValidationException e = assertThrows(XMLValidationException.class, () -> parser.parse(stream(DOCTYPE + INVALID)));
		// The exception carries the name given to the error handler, which ties the failure to its
		// document.
		assertEquals("order-7", e.getDocumentName());

		parser.setErrorHandler(new LoggingErrorHandler());
		// With the logging handler, the invalid document is still parsed and returned, values
		// included.
		Document logged = parser.parse(stream(DOCTYPE + INVALID));
		assertEquals("0", DOMUtilities.extractElementValue(logged, logged.getDocumentElement(), "quantity"));
	}

	@Test
	void schemaValidationFromTheClassOrAPath(@TempDir Path dir) throws Exception
	{
		SchemaValidatingDOMParser located = SchemaValidatingDOMParser.newInstance(ValidationTest.class, "order.xsd");
		located.setErrorHandler(new XMLValidationExceptionHandler("located"));
		assertEquals("order", located.parse(stream(VALID)).getDocumentElement().getNodeName());
		assertThrows(XMLValidationException.class, () -> located.parse(stream(INVALID)));

		// The schema is copied from the class resources into a temporary file so that it can be
		// loaded by URI.
		File xsd = dir.resolve("order.xsd").toFile();
		try (InputStream in = ValidationTest.class.getResourceAsStream("order.xsd"))
		{
			Files.copy(in, xsd.toPath());
		}
		SchemaValidatingDOMParser byPath = SchemaValidatingDOMParser.newInstance(xsd.toURI().toString());
		byPath.setErrorHandler(new XMLValidationExceptionHandler("by path"));
		assertEquals("order", byPath.parse(new StringReader(VALID)).getDocumentElement().getNodeName());
		assertEquals("by path", assertThrows(XMLValidationException.class, () -> byPath.parse(new StringReader(INVALID))).getDocumentName());
	}

	static class Order
	{
		String id;
		String customer;
		int quantity;
	}

	static class OrderReader extends XmlDocumentReader
	{
		OrderReader()
		{
			// The first argument is the document name that validation exceptions report.
			super("order file", ValidationTest.class, "order.xsd");
		}

		/**
		 * Receives the parsed and validated document; the data argument is not used here. quantity
		 * goes through Integer.parseInt, so a non-numeric value would throw NumberFormatException.
		 */
		protected Object read(Document doc, Object data)
		{
			Element root = doc.getDocumentElement();
			Order order = new Order();
			order.id = DOMUtilities.extractAttribute(doc, root, "id");
			order.customer = DOMUtilities.extractElementValue(doc, root, "customer");
			order.quantity = Integer.parseInt(DOMUtilities.extractElementValue(doc, root, "quantity"));
			return order;
		}
	}

	static class OrderWriter extends XmlDocumentWriter
	{
		OrderWriter()
		{
			super(ValidationTest.class, "order.xsd");
		}

		/**
		 * Fills the empty document the base class supplies; the base class then serializes it and
		 * checks it against order.xsd.
		 */
		public void write(Document doc, Object data)
		{
			Order order = (Order) data;
			Element root = DOMUtilities.insertElement(doc, doc, "order", java.util.Map.of("id", order.id));
			DOMUtilities.insertElement(doc, root, "customer", order.customer);
			DOMUtilities.insertElement(doc, root, "quantity", order.quantity);
		}
	}

	private static Order order(String customer, int quantity)
	{
		Order order = new Order();
		order.id = "o1";
		order.customer = customer;
		order.quantity = quantity;
		return order;
	}

	@Test
	void documentReadersAndWritersRoundTripValidXml(@TempDir Path dir) throws Exception
	{
		OrderReader reader = new OrderReader();
		Order fromStream = (Order) reader.read(stream(VALID));
		assertEquals("7", fromStream.id);
		assertEquals("Ann", fromStream.customer);
		assertEquals(3, fromStream.quantity);
		assertEquals("Ann", ((Order) reader.read(new StringReader(VALID))).customer);
		assertEquals("order file", assertThrows(XMLValidationException.class, () -> reader.read(stream(INVALID))).getDocumentName());

		OrderWriter writer = new OrderWriter();
		// The single-argument write returns the XML as a String, and the "&" in the customer
		// forces a CDATA section.
		String text = writer.write(order("Bo & Co", 2));
		assertTrue(text.contains("<customer><![CDATA[Bo & Co]]></customer>"), text);
		assertEquals("Bo & Co", ((Order) reader.read(new StringReader(text))).customer);

		// Pretty printing applies to later writes, which the indented customer element confirms.
		writer.setPrettyPrint(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		writer.write(bytes, order("Cy", 4));
		assertTrue(bytes.toString("UTF-8").contains("\n    <customer>Cy</customer>"));
		StringWriter chars = new StringWriter();
		writer.write(chars, order("Di", 5));
		assertEquals(5, ((Order) reader.read(new StringReader(chars.toString()))).quantity);
		File file = dir.resolve("order.xml").toFile();
		writer.write(file, order("Ed", 6));
		assertEquals("Ed", ((Order) reader.read(file)).customer);

		// Writes validate by default, so quantity 0 fails, while passing false writes the same
		// order without the check.
		assertThrows(XMLValidationException.class, () -> writer.write(order("Fay", 0)));
		StringWriter unchecked = new StringWriter();
		writer.write(unchecked, order("Fay", 0), false);
		assertTrue(unchecked.toString().contains("<quantity>0</quantity>"));
	}
}
