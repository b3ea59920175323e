package motive.xmlutilities;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import motive.logging.Log;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Static helpers for building and reading DOM trees. Every lookup here scans only the direct
 * children of the context node, never deeper descendants.
 */
public class DOMUtilities {

	private static final Log log = Log.getLog(DOMUtilities.class);

	/**
	 * The factory is configured once at class load and shared. Only builders created from it are
	 * kept per thread.
	 */
	private static final DocumentBuilderFactory factory = createFactory();

	private static DocumentBuilderFactory createFactory() {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		try {
			// With external general and parameter entities off, builders from this factory never
			// fetch outside content through entity references.
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// This runs during static initialisation, so a parser that rejects these features
			// stops the class from loading at all.
			throw new RuntimeException("Problem setting up DocumentBuilderFactory for XML creation", e);
		}
		f.setXIncludeAware(false);
		return f;
	}
	
	/**
	 * DocumentBuilder is not thread-safe, so each thread keeps its own. The soft reference lets
	 * the collector reclaim an idle builder under memory pressure.
	 */
	private static final ThreadLocal<SoftReference<DocumentBuilder>> documentBuilderCache = new ThreadLocal<SoftReference<DocumentBuilder>>(){
		@Override
		protected SoftReference<DocumentBuilder> initialValue() {
			try {
				return new SoftReference<DocumentBuilder>(factory.newDocumentBuilder());
			} catch (Exception e){
				throw new RuntimeException("Problem setting up DocumentBuilder for XML creation", e);
			}
		}
	};

	/**
	 * 	Get a documentBuilder for the current thread. Using a ThreadLocal mechanism
	 * to prevent us from having to recreate it on each call. While still ensuring each
	 * thread has its own copy to use. The builder is held by a soft reference and
	 * recreated if it has been collected.
	 * 
	 * @return DocumentBuilder
	 * @throws ParserConfigurationException 
	 */
	public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		// The soft reference may have been cleared since the last call. In that case a fresh
		// builder is made and cached again.
		DocumentBuilder builder = documentBuilderCache.get().get();
		if (builder == null) {
			builder = factory.newDocumentBuilder();
			documentBuilderCache.set(new SoftReference<DocumentBuilder>(builder));
		}
		// Reset puts the builder back to the factory settings. This drops any entity resolver or
		// error handler an earlier caller set on this thread's builder.
		builder.reset();
		return builder;
	}
	
	/**
	 * 	Create an empty Document object using the per-thread cached DocumentBuilder.
	 * 
	 * @return Document
	 * @throws ParserConfigurationException 
	 */
	public static Document createEmptyDocument() throws ParserConfigurationException {
		DocumentBuilder builder = getDocumentBuilder();
		Document doc = builder.newDocument();
		// The builder goes back to the factory settings before the next caller on this thread uses
		// it. The new document does not depend on the builder.
		builder.reset();
		return doc;
	}

	/**
	 * 	Create a readable output format: UTF-8, with XML declaration and no line wrapping.
	 * 
	 * @param doc
	 * @return
	 */
	public static OutputFormat createReadableOutputFormat(Document doc) {
		OutputFormat of = new OutputFormat(doc);
		of.setEncoding("UTF-8");
		of.setOmitXMLDeclaration(false);
		// A width of 0 turns line wrapping off, so long text content is never broken across lines.
		of.setLineWidth(0);
		return of;
	}
	
	/**
	 * 	Create a pretty print output format: UTF-8, indented by 4, with XML declaration
	 * and no line wrapping.
	 * 
	 * @param doc
	 * @return
	 */
	public static OutputFormat createPrettyPrintOutputFormat(Document doc) {
		OutputFormat of = new OutputFormat(doc);
		of.setEncoding("UTF-8");
		// Each nesting level is indented by 4 spaces.
		of.setIndent(4);
		of.setOmitXMLDeclaration(false);
		of.setLineWidth(0);
		return of;
	}

    /**
     * Serialize the DOM into the OutputStream
     */
    public static void serialize(Document doc, OutputFormat of, OutputStream out) throws IOException {
        long startTime = System.currentTimeMillis();
        XMLSerializer serial = new XMLSerializer(out, of); 
        serial.asDOMSerializer();
        // Only the document element is passed in. Document-level nodes outside it, such as
        // top-level comments, are not written.
        serial.serialize(doc.getDocumentElement());
		if (log.isInfoEnabled()){
	        long elapsedTime = System.currentTimeMillis() - startTime;
        	// Elapsed wall-clock time in milliseconds, computed only when info logging is on.
        	log.info("Time to serialize: " + elapsedTime);
		}
    }

    /**
     * Serialize the DOM into the Writer
     */
    public static void serialize(Document doc, OutputFormat of, Writer out) throws IOException {
		long startTime = System.currentTimeMillis();
		XMLSerializer serial = new XMLSerializer(out, of); 
		serial.asDOMSerializer();
		serial.serialize(doc.getDocumentElement());
		if (log.isInfoEnabled()){
			long elapsedTime = System.currentTimeMillis() - startTime;
			log.info("Time to serialize: " + elapsedTime);
		}
    }

	public static Element createElement(Document doc, String elementName){
		return createElement(doc, elementName, null);
	}

	/**
	 * Keys and values of attrs must be Strings, or a ClassCastException is thrown. A null map adds
	 * no attributes.
	 */
	public static Element createElement(Document doc, String elementName, Map attrs){
		Element elem = doc.createElement(elementName);
		Attr[] theAttrs = createAttributes(doc, attrs);
		if (theAttrs != null){
			for (int i = 0; i < theAttrs.length; i++) {
				Attr theAttr = theAttrs[i];
				elem.setAttributeNode(theAttr);
			}
		}
		return elem;
	}

    public static Element createSafeTextElement(Document doc, String elementName, String text){
        return createSafeTextElement(doc, elementName, text, false);
    }
    
    /**
     * 	Create an element holding text, as CDATA when requested or when the text
     * contains '&amp;' or '&lt;'.
     */
    public static Element createSafeTextElement(Document doc, String elementName, String text, boolean alwaysCDATA){
    	// Null text gives an empty element with no child node, not an empty text node.
    	if (text != null){
			// Text containing '&' or '<' is stored as CDATA and written verbatim rather than
			// escaped. For example, "a<b" becomes a CDATA section, while "ab" becomes a plain text
			// node.
			if (alwaysCDATA || 
					((text.indexOf("&") != -1 || text.indexOf("<") != -1))) {
				return createCDATAElement(doc, elementName, text);
			} else {
				return createTextElement(doc, elementName, text);
			}
    	} else {
    		return doc.createElement(elementName);
    	}
    }
    
    public static Element createTextElement(Document doc, String elementName, String text){
        Element elem = doc.createElement(elementName);
        if (text != null){
			Text txt = doc.createTextNode(text);
			elem.appendChild(txt);
        }
        return elem;
    }
    
    public static Element createCDATAElement(Document doc, String elementName, String text){
    	
        Element elem = doc.createElement(elementName);
        if (text != null){
			CDATASection txt = doc.createCDATASection(text);
			elem.appendChild(txt);
        }
        return elem;
    }
    
	/**
	 * 	Read an attributes value given an attribute name.
	 * 
	 * @param context
	 * @param attrName
	 * @return
	 */
	public static String readAttrFromNode(Node context, String attrName){
		// Returns null when context is null, has no attributes, or lacks attrName. A present but
		// empty attribute returns "".
		if (context == null) return null;
		if (context.hasAttributes() == false) return null;
		NamedNodeMap nmap = context.getAttributes();
		Node n = nmap.getNamedItem(attrName);
		if (n == null) return null;
		return n.getNodeValue();
	}

	/**
	 * 	Concatenate the text and CDATA children of context.
	 * 
	 * @param doc
	 * @param context
	 * @return
	 */
	public static String readTextFromNode(Document doc, Node context){
		if (context == null) return null;
		// Returns "" rather than null when there are no text children. Text inside nested elements
		// is ignored, so <a>x<b>y</b>z</a> gives "xz".
		StringBuffer buf = new StringBuffer();
		NodeList nl = context.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			String s = null;
			switch(n.getNodeType()){
				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
					s = n.getNodeValue();
					break;
			}
			if (s != null)	buf.append(s);
		}
		return buf.toString();
	}

	/**
	 * 	Find the first direct child of context with the given name.
	 * 
	 * @param doc
	 * @param context
	 * @param nodeName
	 * @return
	 */
	public static Node readNodeByName(Document doc, Node context, String nodeName){
		// Matches any node type by name and returns the first match in document order. context
		// must not be null.
		NodeList nl = context.getChildNodes();
		if (nl == null)	return null;
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeName().equals(nodeName)){
				return n;
			}
		}
		return null;
	}

	
	public static Node[] readNodesByName(Document doc, Node context, String nodeName) {
		// Returns an empty array, not null, when nothing matches.
		Vector returnList = new Vector();
		NodeList nl = context.getChildNodes();
		if (nl == null) return null;
		
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeName().equals(nodeName)) {
				returnList.add(n);
			}
		} 
		
		Node[] returnNodes = new Node[returnList.size()];
		returnList.toArray(returnNodes);
		
		return returnNodes;

	}


	/**
	 * A null map gives null. An empty map gives an empty array.
	 */
	private static Attr[] createAttributes(Document doc, Map attrs){
		if (attrs == null) return null;
		List theAttrList = new ArrayList();
		Iterator it = attrs.keySet().iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			String value = (String)attrs.get(key);
			Attr theAttr = createAttribute(doc, key, value);
			theAttrList.add(theAttr);
		}
		return (Attr[])theAttrList.toArray(new Attr[theAttrList.size()]);
	}

	/**
	 *	Create an attribute whose value is held in a text node.
	 * 
	 * @param doc
	 * @param name
	 * @param value
	 * @return
	 */
	public static Attr createAttribute(Document doc, String name, String value){
		Attr attr = doc.createAttribute(name);
		Text txt = doc.createTextNode(value);
		attr.appendChild(txt);
		return attr;
	}

	public static Element insertElement(Document doc, Node context, String elementName, Map attrs){
		Element elem = createElement(doc, elementName, attrs);
		context.appendChild(elem);
		return elem;
	}
	public static Element insertElement(Document doc, Node context, String elementName){
		Element elem = createElement(doc, elementName);
		context.appendChild(elem);
		return elem;
	}
	public static Element insertElement(Document doc, Node context, String elementName, String elementData){
		return insertElement(doc, context, elementName, elementData, false);
		
	}

	/**
	 * 	Insert an element into the DOM Context.
	 * 
	 * @param doc  Document to insert Element into.
	 * @param context  Node to insert Element below.
	 * @param elementName  Name of new Element created.
	 * @param attrs  Any attributes to add to the newly created Element.
	 * @param elementData  What the data inside Element will be.
	 * @return
	 */
	public static Element insertElement(Document doc, Node context, String elementName, Map attrs, String elementData){
		// Attributes are set after the element is appended. The resulting element is the same
		// either way.
		Element subElem = createSafeTextElement(doc, elementName, elementData);
		context.appendChild(subElem);
		Attr[] theAttrs = createAttributes(doc, attrs);
		if (theAttrs != null){
			for (int i = 0; i < theAttrs.length; i++) {
				Attr theAttr = theAttrs[i];
				subElem.setAttributeNode(theAttr);
			}
		}
		return subElem;
	}
	
	/**
	 * 	Insert an element into the DOM Context.
	 * 
	 * @param doc  Document to insert Element into.
	 * @param context  Node to insert Element below.
	 * @param elementName  Name of new Element created.
	 * @param elementData  What the data inside Element will be.
	 * @return
	 */
	public static Element insertElement(Document doc, Node context, String elementName, String elementData, boolean alwaysCDATA){
		
		Element subElem = createSafeTextElement(doc, elementName, elementData, alwaysCDATA);
		context.appendChild(subElem);
		return subElem;
	}
	/**
	 * 	Insert an element into the DOM Context.
	 * 
	 * @param doc  Document to insert Element into.
	 * @param context  Node to insert Element below.
	 * @param elementName  Name of new Element created.
	 * @param elementData  What the data inside Element will be.
	 * @return
	 */
	public static Element insertElement(Document doc, Node context, String elementName, boolean elementData){
		// The text is "true" or "false". It never needs CDATA.
		Element subElem = createSafeTextElement(doc, elementName, String.valueOf(elementData));
		context.appendChild(subElem);
		return subElem;
	}
	
	/**
	 * For example, -5 becomes the text "-5". Digits and '-' never trigger CDATA.
	 */
	public static Element insertElement(Document doc, Node context, String elementName, int elementData){
		Element subElem = createSafeTextElement(doc, elementName, String.valueOf(elementData));
		context.appendChild(subElem);
		return subElem;
	}

	public static Element extractElement(Document doc, Node context, String elementName) {
		Element[] elems =  extractElements(doc, context, elementName);
		if (elems==null || elems.length<1) return null;
		else return elems[0];
	}

	/**
	 * elementName must name an element. A match on another node type could not be stored in the
	 * Element array.
	 */
	public static Element[] extractElements(Document doc, Node context, String elementName) {
		List ret = new ArrayList();
		NodeList nl = context.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			String nodeName = n.getNodeName();
			if (nodeName != null){
				if (nodeName.equals(elementName)){
					ret.add(n);
				}
			}
		}
		return (Element[])ret.toArray(new Element[ret.size()]);
	}

	/**
	 * 	Extract all Element objects that match an XSD choice block from the DOM.
	 * 
	 * @param doc
	 * @param context
	 * @param choices
	 * @return
	 */
	public static Element[] extractChoiceSequenceElements(Document doc, Node context, String[] choices){
		return extractChoiceSequenceElements(doc, context, Arrays.asList(choices));
	}

	/**
	 * 	Extract all Element objects that match an XSD choice block from the DOM.
	 * 
	 * @param doc
	 * @param context
	 * @param choices
	 * @return
	 */
	public static Element[] extractChoiceSequenceElements(Document doc, Node context, Collection choices){
		// Results keep document order, not the order of choices.
		List elems = new ArrayList();
		NodeList nl = context.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			String nodeName = n.getNodeName();
			if (nodeName != null){
				if (choices.contains(nodeName)){
					elems.add(n);
				}
			}
		}
		return (Element[])elems.toArray(new Element[0]);
	}

	/**
	 * 	Extract the text values of the direct children whose names are in elementNames,
	 * keyed by element name.
	 * 
	 * @param doc
	 * @param context
	 * @param elementNames
	 * @return
	 */
	public static Map extractElements(Document doc, Node context, String[] elementNames){
		// If several children share a name, the text of the last one wins. Names with no matching
		// child are absent from the map.
		Map elems = new HashMap();
		Set elemNameSet = new HashSet(Arrays.asList(elementNames));
		NodeList nl = context.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			String nodeName = n.getNodeName();
			if (nodeName != null){
				if (elemNameSet.contains(nodeName)){
					String val = readTextFromNode(doc, n);
					elems.put(nodeName, val);
				}
			}
		}
		return elems;
	}

	/**
	 * 	Allows for the extraction of an sub Element Element directly.
	 * 
	 * @param doc
	 * @param context
	 * @param elementName
	 * @return
	 */
	public static String[] extractElementValues(Document doc, Node context, String elementName){
		// Gives one entry per matching child, in document order. A child with no text gives "".
		List elems = new ArrayList();
		NodeList nl = context.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			String nodeName = n.getNodeName();
			if (nodeName != null){
				if (nodeName.equals(elementName)){
					String val = readTextFromNode(doc, n);
					elems.add(val);
				}
			}
		}
		return (String[])elems.toArray(new String[elems.size()]);
	}

	public static String extractAttribute(Document doc, Node context, String attrName) {
		return readAttrFromNode(context, attrName);
	}

	/**
	 * 	Allows for the extraction of an sub Element Element directly.
	 * 
	 * @param doc
	 * @param context
	 * @param elementName
	 * @return
	 */
	public static String extractElementValue(Document doc, Node context, String elementName) {
		String[] theElems = new String[1];
		theElems[0] = elementName;
		Map vals = extractElements(doc, context, theElems);
		// Null when no child has this name. When several do, the text of the last one is returned.
		return (String)vals.get(elementName);
	}

	public static String extractChoiceElementName(Document doc, Node context, String[] choices) {
		return extractChoiceElementName(doc, context, Arrays.asList(choices));
	}

	/**
	 * Returns the first choice, in collection order, that has a matching child, or null if none
	 * has.
	 */
	public static String extractChoiceElementName(Document doc, Node context, Collection choices) {
		String choice = null;
		for (Iterator it = choices.iterator(); it.hasNext();){
			choice = (String)it.next();
			Element element = findElement(doc, context, choice);
			if (element != null) return choice;
		}
		return null;
	}

	/**
	 * 	Allows for the extraction of an sub Element Element directly.
	 * 
	 * @param doc
	 * @param context
	 * @param choices
	 * @return
	 */
	public static String extractChoiceElementValue(Document doc, Node context, String[] choices){
		return extractChoiceElementValue(doc, context, Arrays.asList(choices));
	}

	
	/**
	 * 	Allows for the extraction of an sub Element Element directly.
	 *  Since there is no guaranteed order for a choice() this must 
	 *  iterate over all possible choices and return the value of the first discovered.
	 *  
	 * @param doc
	 * @param context
	 * @param choices
	 * @return
	 */
	public static String extractChoiceElementValue(Document doc, Node context, Collection choices) {
		// Collection order sets the priority, not document order. A match with empty text returns
		// "" and ends the search.
		for (Iterator it = choices.iterator(); it.hasNext();){
			String choice = (String)it.next();
			String val = extractElementValue(doc, context, choice);
			if (val != null) return val;
		}
		return null;
	}

	/**
	 * 	Find element that matched the first available choice from list of available choices.
	 * 
	 * @param doc
	 * @param context
	 * @param choices
	 * @return
	 */
	public static Element findChoiceElement(Document doc, Node context, String[] choices){
		return findChoiceElement(doc, context, Arrays.asList(choices));
	}

	/**
	 * 	Find element that matched the first available choice from list of available choices.
	 * 
	 * @param doc
	 * @param context
	 * @param choices
	 * @return
	 */
	public static Element findChoiceElement(Document doc, Node context, Collection choices){
		for (Iterator it = choices.iterator(); it.hasNext();){
			String choice = (String)it.next();
			Element val = findElement(doc, context, choice);
			if (val != null) return val;
		}
		return null;
	}

	/**
	 * 	Extract elements matching of given name. Should only expect to find one.
	 * 
	 * @param doc
	 * @param context
	 * @param elementName
	 * @return
	 */
	public static Element[] findElements(Document doc, Node context, String elementName){
		List elems = new ArrayList();
		NodeList nl = context.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			String nodeName = n.getNodeName();
			if (nodeName != null){
				if (nodeName.equals(elementName)){
					readTextFromNode(doc, n);
					elems.add(n);
				}
			}
		}
		return (Element[])elems.toArray(new Element[elems.size()]);
	}
	
	/**
	 * 	Extract a list of all immediate children of an Element with a particular name.
	 * 
	 * @param doc
	 * @param context
	 * @param elementName
	 * @return
	 */
	public static Element[] findChildElements(Document doc, Node context, String elementName){
		List elems = new ArrayList();
		NodeList nl = context.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			String nodeName = n.getNodeName();
			if (nodeName != null){
				if (nodeName.equals(elementName)){
					elems.add(n);
				}
			}
		}
		return (Element[])elems.toArray(new Element[elems.size()]);
	}
	
	/**
	 * Returns the first child node that is an element, or null if there is none.
	 */
	public static Node getChildElement(Node node) {
		// Text, comment and other non-element children are skipped.
		NodeList nl = node.getChildNodes();
		int length = nl.getLength();
		for (int i = 0; i < length; i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return n;
			}
		}
		return null;
	}

	/**
	 * 	Extract elements matching of given name. Should only expect to find one.
	 * 
	 * @param doc
	 * @param context
	 * @param elementName
	 * @return
	 */
	public static Element findElement(Document doc, Node context, String elementName){
		// Returns the first match in document order.
		Element[] theElems = findElements(doc, context, elementName);
		if ((theElems==null)  || theElems.length==0) return null;
		else return theElems[0];
	}

}
