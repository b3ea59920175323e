/*
 * Reads an element's children in order through a shared cursor. A caller captures a parent node
 * into a State, which keeps its child list, their count and an index starting at zero. Each
 * extract call scans forward from that index, skips non-element nodes and moves the index past
 * what it used, so successive calls walk the children in sequence. Most extract methods stop at
 * the first element with a non-matching name, while extractElementValue passes over such elements.
 * readTextFromNode and extractAttributeValue need no State.
 */
package motive.xmlutilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import motive.logging.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMHelper {
  private static Log log = Log.getLog(DOMHelper.class);
	private static boolean debugging =  log.isDebugEnabled();


  /**
   * The count is fixed at capture, and capture must come before any extract call, since children
   * is null until then; calling capture again resets the index to zero.
   */
  static public class State {
    int childIndex;
    NodeList children;
    int length;

    public void capture(Node context) {
      if(debugging){
      	log.debug("capturing context: " + context);
      }
      setChildIndex(0);
      children = context.getChildNodes();
      length = children.getLength();

    }

    private void setChildIndex(int newIndex){
      if(debugging){
      	log.debug("changing childIndex from: " + childIndex + " to: " + newIndex);
      }
      childIndex = newIndex;
    }
  }

  static public String extractElementValue(Document doc, Node context,
                                           String elementName, State state) {
    // Non-matching elements are passed over, and the index moves only on a match; with no match it
    // stays put and null is returned. Example: children <a/><b>x</b>, index 0, name "b": i=1
    // matches, "x" is returned and the index becomes 2.
    NodeList nl = state.children;
    int len = state.length;
    int i = state.childIndex;

    if(debugging){
    	log.debug("looking for element: " + elementName);
    }

    for (; i < len; i++) {
      Node n = nl.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        String s = n.getNodeName();
        if ((s != null) && s.equals(elementName)) {
          String val = readTextFromNode(doc, n);
          state.setChildIndex(++i);

          if(debugging){
          	log.debug("found element: " + val);
          }

          return val;
        }
      }
    }
    return null;
  }

  static public String[] extractElementValues(Document doc, Node context,
                                              String elementName, State state) {
    List elems = new ArrayList();
    NodeList nl = state.children;
    int len = state.length;
    int i = state.childIndex;

    // Collects a run of same-named elements, ignoring non-element nodes between them. It stops at
    // the first element with another name and leaves the index on it for the next call. Example:
    // <a/><a/><b/> from index 0 with "a" yields two values and leaves the index at 2.
    for (; i < len; i++) {
      Node n = nl.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        String s = n.getNodeName();
        if (s != null) {
          if (s.equals(elementName)) {
            String val = DOMUtilities.readTextFromNode(doc, n);
            elems.add(val);
          }
          else {
            break;
          }
        }
      }
    }
    state.setChildIndex(i);

    return (String[]) elems.toArray(new String[elems.size()]);
  }

  static public Element extractElement(Document doc, Node context, String elementName,
                                       State state) {

    if(debugging){
    log.debug("looking for element: " + elementName);
  }

    NodeList nl = state.children;
    int len = state.length;
    int i = state.childIndex;

    // Only the next element can match; a different name returns null with the index left on that
    // element. If only non-element nodes remain, the index moves to the end.
    for (; i < len; i++) {
      Node n = nl.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        String s = n.getNodeName();
        if (s != null) {
          if (s.equals(elementName)) {
            state.setChildIndex(++i);

            if(debugging){
              log.debug("found element: " + n);
            }

            return (Element)n;
          }
          else {
            break;
          }
        }
      }
    }
    state.setChildIndex(i);
    return null;
  }

  /**
   * Same as the single-name form, but a match is any name in elementNames.
   */
  static public Element extractElement(Document doc, Node context, Set elementNames,
                                       State state) {
    NodeList nl = state.children;
    int len = state.length;
    int i = state.childIndex;

    for (; i < len; i++) {
      Node n = nl.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        String s = n.getNodeName();
        if (s != null) {
          if (elementNames.contains(s)) {
            state.setChildIndex(++i);
            return (Element)n;
          }
          else {
            break;
          }
        }
      }
    }
    state.setChildIndex(i);
    return null;
  }

  static public Element[] extractElements(Document doc, Node context, String elementName,
                                          State state) {
    List ret = new ArrayList();
    NodeList nl = state.children;
    int len = state.length;
    int i = state.childIndex;
    for (; i < len; i++) {
      Node n = nl.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        String s = n.getNodeName();
        if (s != null) {
          if (s.equals(elementName)) {
            ret.add(n);
          }
          else {
            break;
          }
        }
      }
    }
    state.setChildIndex(i);

    return (Element[])ret.toArray(new Element[ret.size()]);
  }

  static public Element[] extractElements(Document doc, Node context, Set elementNames,
                                          State state) {
    List ret = new ArrayList();
    NodeList nl = state.children;
    int len = state.length;
    int i = state.childIndex;
    for (; i < len; i++) {
      Node n = nl.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        String s = n.getNodeName();
        if (s != null) {
          if (elementNames.contains(s)) {
            ret.add(n);
          }
          else {
            break;
          }
        }
      }
    }
    state.setChildIndex(i);

    return (Element[])ret.toArray(new Element[ret.size()]);
  }

  /**
   * Null comes back for a null node, a node with no attributes, or a node lacking this attribute.
   */
  static public String extractAttributeValue(Node context, String attrName) {
    if (context == null)
      return null;
    if (!context.hasAttributes())
      return null;

    NamedNodeMap nmap = context.getAttributes();
    Node n = nmap.getNamedItem(attrName);
		if(null == n)
      return null;
    else
      return n.getNodeValue();
  }

  /**
   * Joins only the direct text and CDATA children, so text inside nested elements is left out:
   * <p>a<b>x</b>c</p> reads as "ac". A null node gives null.
   */
  static public String readTextFromNode(Document doc, Node context) {
    if (context == null)
      return null;
    StringBuffer buf = new StringBuffer();
    NodeList nl = context.getChildNodes();
    int len = nl.getLength();
    for (int i = 0; i < len; i++) {
      Node n = nl.item(i);
      String s = null;
      switch (n.getNodeType()) {
        case Node.CDATA_SECTION_NODE:
        case Node.TEXT_NODE:
          s = n.getNodeValue();
          break;
      }
      if (s != null)
        buf.append(s);
    }
    return buf.toString();
  }
}
