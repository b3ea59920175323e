/*
 * Tests the DOMUtilities build, serialize and read helpers together with the sequence-walking
 * DOMHelper. An order document is built through each insertElement overload and written both
 * readable and pretty-printed. The readable bytes are then parsed back and queried with the
 * extract and find methods. A second test walks a sequence with DOMHelper.State, whose position
 * only moves forward.
 */
package motive.xmlutilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class DOMUtilitiesTest
{
	/**
	 * Covers one insertElement overload per child: attributes only, text, text with the CDATA
	 * flag, attributes with text, an int, a boolean, and no content at all.
	 */
	private static Document order() throws Exception
	{
		Document doc = DOMUtilities.createEmptyDocument();
		Element root = DOMUtilities.insertElement(doc, doc, "order", Map.of("id", "7"));
		DOMUtilities.insertElement(doc, root, "customer", "Ann & Bob");
		DOMUtilities.insertElement(doc, root, "note", "plain", true);
		DOMUtilities.insertElement(doc, root, "item", Map.of("sku", "p1"), "pen");
		DOMUtilities.insertElement(doc, root, "item", "pad");
		DOMUtilities.insertElement(doc, root, "quantity", 3);
		DOMUtilities.insertElement(doc, root, "gift", true);
		DOMUtilities.insertElement(doc, root, "empty");
		return doc;
	}

	private static Document parse(byte[] xml) throws Exception
	{
		return DOMUtilities.getDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	@Test
	void buildSerializeAndReadBack() throws Exception
	{
		Document doc = order();
		ByteArrayOutputStream readable = new ByteArrayOutputStream();
		DOMUtilities.serialize(doc, DOMUtilities.createReadableOutputFormat(doc), readable);
		String text = readable.toString("UTF-8");
		assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), text);
		// Text holding "&" is written as a CDATA section even though no CDATA flag was passed.
		assertTrue(text.contains("<customer><![CDATA[Ann & Bob]]></customer>"), text);
		// The true flag forces CDATA even for text that needs no escaping.
		assertTrue(text.contains("<note><![CDATA[plain]]></note>"), text);
		// The int and boolean values are written as their plain string form, and the readable
		// format puts no whitespace between elements.
		assertTrue(text.contains("<item sku=\"p1\">pen</item><item>pad</item><quantity>3</quantity><gift>true</gift>"), text);

		StringWriter pretty = new StringWriter();
		DOMUtilities.serialize(doc, DOMUtilities.createPrettyPrintOutputFormat(doc), pretty);
		// The pretty-print format starts each child of the root on a new line, indented by four
		// spaces.
		assertTrue(pretty.toString().contains("\n    <item sku=\"p1\">pen</item>"), pretty.toString());

		Document back = parse(readable.toByteArray());
		Element root = back.getDocumentElement();
		assertEquals("7", DOMUtilities.extractAttribute(back, root, "id"));
		// Text that was written as CDATA reads back as the plain value.
		assertEquals("Ann & Bob", DOMUtilities.extractElementValue(back, root, "customer"));
		assertArrayEquals(new String[] { "pen", "pad" }, DOMUtilities.extractElementValues(back, root, "item"));
		assertEquals(Map.of("quantity", "3", "gift", "true"), DOMUtilities.extractElements(back, root, new String[] { "quantity", "gift" }));
		assertEquals("p1", DOMUtilities.readAttrFromNode(DOMUtilities.extractElement(back, root, "item"), "sku"));
		assertEquals(2, DOMUtilities.readNodesByName(back, root, "item").length);
		assertEquals("customer", DOMUtilities.getChildElement(root).getNodeName());
		assertNull(DOMUtilities.readNodeByName(back, root, "missing"));
		// An element with no content gives an empty string, not null.
		assertEquals("", DOMUtilities.readTextFromNode(back, DOMUtilities.findElement(back, root, "empty")));

		String[] choices = { "coupon", "gift", "quantity" };
		// The result is gift although quantity comes earlier in the document, so the answer is not
		// simply the first matching element in document order.
		assertEquals("gift", DOMUtilities.extractChoiceElementName(back, root, choices));
		assertEquals("true", DOMUtilities.extractChoiceElementValue(back, root, choices));
		assertEquals("gift", DOMUtilities.findChoiceElement(back, root, choices).getNodeName());
		// Both present choices, quantity and gift, are returned; coupon is absent.
		assertEquals(2, DOMUtilities.extractChoiceSequenceElements(back, root, choices).length);
		assertNull(DOMUtilities.findChoiceElement(back, root, new String[] { "coupon" }));
	}

	@Test
	void domHelperWalksASequenceWithItsState() throws Exception
	{
		// Each DOMHelper call resumes from the position kept in state, so the calls must follow
		// the element order of the document.
		Document doc = parse("<order><customer>Ann</customer><item>pen</item><item>pad</item><quantity>3</quantity><gift/></order>".getBytes("UTF-8"));
		Node root = doc.getDocumentElement();
		DOMHelper.State state = new DOMHelper.State();
		state.capture(root);
		assertEquals("Ann", DOMHelper.extractElementValue(doc, root, "customer", state));
		// A missing optional element returns null, and the later calls still find items, so a miss
		// does not skip past them.
		assertNull(DOMHelper.extractElement(doc, root, "coupon", state));
		assertArrayEquals(new String[] { "pen", "pad" }, DOMHelper.extractElementValues(doc, root, "item", state));
		// Given a set of names, the walk returns the next element whose name is in the set, here
		// quantity.
		assertEquals("quantity", DOMHelper.extractElement(doc, root, Set.of("quantity", "gift"), state).getNodeName());
		assertEquals(1, DOMHelper.extractElements(doc, root, "gift", state).length);
		// customer lies behind the current position and the state never rewinds, so it is no
		// longer found.
		assertNull(DOMHelper.extractElementValue(doc, root, "customer", state));
	}
}
