/*
 * Tests XPathEvaluator over a small shop document that puts prices in a namespace. It covers
 * string, number, integer and boolean results, prefixes added after creation, variables of each
 * type, and a variable set from a node-set. evalNodeSet yields one evaluator per node, and paths
 * evaluated on it are relative to that node. A second test checks that building from a stream or a
 * reader leaves the source open.
 */
package motive.xmlutilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class XPathEvaluatorTest
{
	private static final String XML =
		"<shop xmlns:p='urn:prices'><item sku='a' qty='2'><name>pen</name><p:price>1.5</p:price></item>"
		+ "<item sku='b' qty='5'><name>pad</name><p:price>4</p:price></item></shop>";

	@Test
	void evaluatesValuesVariablesNamespacesAndNodeSets()
	{
		XPathEvaluator xpath = XPathEvaluator.newInstance(XML, false);
		assertEquals("pen", xpath.evalString("/shop/item[1]/name"));
		// The qty attributes are 2 and 5, so the sum is 7.0.
		assertEquals(7.0, xpath.evalNum("sum(//item/@qty)"));
		assertEquals(2, xpath.evalInt("count(//item)"));
		assertTrue(xpath.evalBoolean("//item[@sku='b']"));
		assertFalse(xpath.evalBoolean("//item[@sku='z']"));

		xpath.addNamespace("pr", "urn:prices");
		// Prefixes are bound by URI, so pr reaches the elements the document writes as p, and 1.5
		// + 4 gives 5.5.
		assertEquals(5.5, xpath.evalNum("sum(//pr:price)"));

		xpath.setStringVariable("sku", "b");
		assertEquals("pad", xpath.evalString("//item[@sku=$sku]/name"));
		xpath.setNumVariable("min", 3);
		xpath.setBooleanVariable("yes", true);
		// Only item b has qty 5, above $min of 3, and $yes is true.
		assertEquals("b", xpath.evalString("//item[@qty > $min and $yes]/@sku"));
		// The node-set result is kept in the variable, so $first/name resolves to pen.
		xpath.evalAndSetVariable("first", "//item[1]");
		assertEquals("pen", xpath.evalString("$first/name"));

		List<String> names = new ArrayList<String>();
		for (Iterator it = xpath.evalNodeSet("//item"); it.hasNext();)
		{
			XPathEvaluator item = (XPathEvaluator) it.next();
			// Each item evaluator resolves relative paths from its own item and keeps the pr
			// binding. A price of 4 comes out of evalNum as the double 4.0.
			names.add(item.evalString("name") + "@" + item.evalNum("pr:price"));
		}
		assertEquals(List.of("pen@1.5", "pad@4.0"), names);
		// A count is not a node-set, so evalNodeSet rejects it with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> xpath.evalNodeSet("count(//item)"));
	}

	@Test
	void readsStreamsAndReadersWithoutClosingThem()
	{
		// These flags record any close call, so the test can show that newInstance reads both
		// sources without closing them.
		final boolean[] closed = new boolean[2];
		ByteArrayInputStream in = new ByteArrayInputStream(XML.getBytes()) {
			public void close() { closed[0] = true; }
		};
		StringReader reader = new StringReader(XML) {
			public void close() { closed[1] = true; }
		};
		assertEquals("pad", XPathEvaluator.newInstance(in, true).evalString("//item[2]/name"));
		assertEquals("a", XPathEvaluator.newInstance(reader, false).evalString("//item[1]/@sku"));
		assertFalse(closed[0]);
		assertFalse(closed[1]);
	}
}
