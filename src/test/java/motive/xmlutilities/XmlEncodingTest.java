package motive.xmlutilities;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XmlEncodingTest
{
	@Test
	void xmlEncodeAndDecode()
	{
		String raw = "a<b & \"c\" > d\u001b";
		String encoded = XML.encode(raw);
		assertEquals("a&lt;b &amp; &quot;c&quot; &gt; d&#x1b;", encoded);
		assertEquals(raw, XML.decode(encoded));
		String plain = "nothing to do";
		assertSame(plain, XML.encode(plain));
		assertSame(plain, XML.decode(plain));
		assertEquals("x < y & z", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> XML.decode("x &lt; y & z")));
	}

	@Test
	void xmlUtilitiesEncodingCdataAndInvalidCharacters() throws Exception
	{
		String raw = "it's <a> & \"b\"\u0001";
		String encoded = XMLUtilities.encode(raw);
		assertEquals("it&#039;s &lt;a&gt; &amp; &quot;b&quot;&#x01;", encoded);
		assertEquals(raw, XMLUtilities.decode(encoded));
		assertNull(XMLUtilities.encode(null));

		String cdata = "x <![CDATA[inner]]> y";
		String safe = XMLUtilities.encodeCDATA(cdata);
		assertEquals("x <![CDATA[inner&rsqb;&rsqb;> y", safe);
		assertEquals(cdata, XMLUtilities.decodeCDATA(safe));

		String invalid = "a\u0000b\tc\u001fd";
		assertEquals("a&#x00;b\tc&#x1f;d", XMLUtilities.encodeInvalidXMLChars(invalid));
		assertEquals(invalid, XMLUtilities.decodeInvalidXMLChars(XMLUtilities.encodeInvalidXMLChars(invalid)));
		assertEquals("ab\tcd", XMLUtilities.stripInvalidXMLChars(invalid));

		Document doc = DOMUtilities.getDocumentBuilder().parse(
			new java.io.ByteArrayInputStream("<v>one <![CDATA[<two>]]> three</v>".getBytes("UTF-8")));
		assertEquals("one <two> three", XMLUtilities.getTextValue(doc.getDocumentElement()));
	}

	@Test
	void schemaDatesAreUtc() throws Exception
	{
		Date leap = SchemaUtilities.parseDateTime("2024-02-29T23:30:00Z");
		assertEquals(1709249400000L, leap.getTime());
		assertEquals("2024-02-29T23:30:00Z", SchemaUtilities.formatDateTime(leap));
		assertEquals("2024-02-29", SchemaUtilities.formatDate(SchemaUtilities.parseDate("2024-02-29T23:30:00Z")));

		java.text.SimpleDateFormat local = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(local.parse("2024-02-29 23:30:00"), SchemaUtilities.parseDateTime("2024-02-29T23:30:00"));
		assertEquals(local.parse("2024-02-29 00:00:00"), SchemaUtilities.parseDate("2024-02-29"));
		assertThrows(java.text.ParseException.class, () -> SchemaUtilities.parseDateTime("29/02/2024"));
	}
}
