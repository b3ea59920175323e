package motive.xmlutilities;

import motive.logging.Log;
import motive.utilities.StringUtilities;

import org.apache.xerces.util.XMLChar;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Utility functions for working with XML-related APIs.</p>
 */
public class XMLUtilities {

   /** &lt;![CDATA[ */
   public static final String CDATA_START = "![CDATA[";

   /** ]]&gt; */
   public static final String CDATA_END = "]]";

   /** s/]]/&rsqb;&rsqb; */
   public static final String CDATA_END_ENCODED = "&rsqb;&rsqb;";

   private static final Log log = Log.getLog(XMLUtilities.class);

   /**
    * <p>Extract the (text) value from a given DOM element.</p>
    *
    * @param e DOM node
    *
    * @return a String containing the text value (if any) of the node.  Note - if
    * the node has multiple values, they will all be concatenated.
    */
   public static final String getTextValue(Element e) {
      StringBuffer sb = null;
      String st = null;

      Node child;
      for (child = e.getFirstChild(); (child != null); child = child.getNextSibling()) {
         String s = null;

         if ((child.getNodeType() == Node.TEXT_NODE) || (child.getNodeType() == Node.CDATA_SECTION_NODE)) {
            s = child.getNodeValue();
         } else if (child.getNodeType() == Node.ENTITY_REFERENCE_NODE) {

            // rebuild the entity reference from the node name and
            // decode it into its character equivalent.
            //
            s = decode('&' + child.getNodeName() + ';');
         } // if...else

         if ((s != null) && (s.length() > 0)) {
            if (st == null) {
               st = s;
            } else if (sb == null) {
               sb = new StringBuffer(st);
               sb.append(s);
            } else {
               sb.append(s);
            } // if...else
         } // if
      } // for

      if (sb == null) {
         if (st == null) {
            st = "";
         }

         return st;
      } // if

      return sb.toString();
   } // getTextValue

   /**
    * <p>Encode text so that it can be safely placed in the body and attributes
    * of XML elements.</p>
    *
    * <p>The following characters are replaced:</p>
    *
    * <ul>
    * <li>&amp; &rarr; &amp;amp;</li>
    * <li>&lt; &rarr; &amp;lt;</li>
    * <li>&gt; &rarr; &amp;gt;</li>
    * <li>&quot; &rarr; &amp;quot;</li>
    * <li>' &rarr; &amp;#039;</li>
    * <li>control characters other than tab, line feed and carriage return
    * &rarr; hexadecimal character element</li>
    * </ul>
    */
   public static String encode(String s) {
      if (null == s) {
         return null;
      } // if

      return
         StringUtilities.substAll(
            s,
            null,
            new String[] {
               "&", "<", ">", "\"", "\u0000", "\u0001", "\u0002", "\u0003", "\u0004",
               "\u0005", "\u0006", "\u0007", "\u0008", "\u000B", "\u000C", "\u000E",
               "\u000F", "\u0010", "\u0011", "\u0012", "\u0013", "\u0014", "\u0015",
               "\u0016", "\u0017", "\u0018", "\u0019", "\u001A", "\u001B", "\u001C",
               "\u001D", "\u001E", "\u001F", "'"},
            new String[] {
               "&amp;", "&lt;", "&gt;", "&quot;", "&#x00;", "&#x01;", "&#x02;", "&#x03;", "&#x04;",
               "&#x05;", "&#x06;", "&#x07;", "&#x08;", "&#x0b;", "&#x0c;", "&#x0e;",
               "&#x0f;", "&#x10;", "&#x11;", "&#x12;", "&#x13;", "&#x14;", "&#x15;",
               "&#x16;", "&#x17;", "&#x18;", "&#x19;", "&#x1a;", "&#x1b;", "&#x1c;",
               "&#x1d;", "&#x1e;", "&#x1f;", "&#039;" });
   } // encode

   /**
    * <p>Reverse of {@link #encode}: replaces the entity and character
    * references produced by it with the original characters.</p>
    *
    * <p>Please note: <b>don't</b> use this method on text that hasn't been
    * encoded, since literal references in it would be converted too.</p>
    *
    * @param s something to decode (if anything, else return as-is)
    *
    * @return a decoded string, or {@code null} if {@code null} was passed in
    */
   public static String decode(String s) {
      if (null == s) {
         return null;
      } // if

      return
         StringUtilities.substAll(
            s,
            null,
            new String[] {
               "&#x00;", "&#x01;", "&#x02;", "&#x03;", "&#x04;", "&#x05;", "&#x06;", "&#x07;", "&#x08;",
               "&#x0b;", "&#x0c;", "&#x0e;", "&#x0f;", "&#x10;", "&#x11;", "&#x12;", "&#x13;", "&#x14;",
               "&#x15;", "&#x16;", "&#x17;", "&#x18;", "&#x19;", "&#x1a;", "&#x1b;", "&#x1c;", "&#x1d;",
               "&#x1e;", "&#x1f;", "&#039;", "&quot;", "&gt;", "&lt;", "&amp;"},
            new String[] {
               "\u0000", "\u0001", "\u0002", "\u0003", "\u0004", "\u0005", "\u0006", "\u0007", "\u0008",
               "\u000B", "\u000C", "\u000E", "\u000F", "\u0010", "\u0011", "\u0012", "\u0013", "\u0014",
               "\u0015", "\u0016", "\u0017", "\u0018", "\u0019", "\u001A", "\u001B", "\u001C", "\u001D",
               "\u001E", "\u001F", "'", "\"", ">", "<", "&" });
   } // decode

   /**
    * <p>Replaces characters that are not allowed in XML (control characters
    * other than tab, line feed and carriage return) with hexadecimal character
    * elements.</p>
    *
    * <p>Use the {@link #decodeInvalidXMLChars} method to convert them back.</p>
    * 
    * @param strValue string value to be encoded
    *
    * @return a String with only valid XML characters
    */
   public static String encodeInvalidXMLChars(String strValue) {
      return processInvalidXMLChars(strValue, false);
   }

   /**
    * <p>Convenience method for encoding strings for use inside a CDATA
    * construct.</p>
    * 
    * @param strValue string to encode for CDATA
    *
    * @return a String with ending CDATA sequences encoded
    */
   public static String encodeCDATA(String strValue) {
      int cdataIdxStart = strValue.indexOf(CDATA_START);
      int cdataIdxEnd;
      while (cdataIdxStart != -1) {
         cdataIdxEnd = strValue.indexOf(CDATA_END, cdataIdxStart + 8);
         if (cdataIdxEnd == -1) {
            break;
         }
         strValue =
            StringUtilities.replace(
               strValue,
               cdataIdxEnd,
               cdataIdxEnd + 1,
               CDATA_END_ENCODED);

         cdataIdxStart = strValue.indexOf(CDATA_START, cdataIdxEnd + 3);
      }
      return strValue;
   }

   /**
    * <p>Convenience method for decoding strings encoded by
    * encodeCDATA.</p>
    * 
    * @param strValue string to decode
    *
    * @return a String with encoded CDATA end characters restored
    */
   public static String decodeCDATA(String strValue) {
      int cdataIdxEnd = strValue.indexOf(CDATA_END_ENCODED);
      while (cdataIdxEnd != -1) {
         strValue =
            StringUtilities.replace(
               strValue,
               cdataIdxEnd,
               cdataIdxEnd + CDATA_END_ENCODED.length() - 1,
               CDATA_END);

         cdataIdxEnd = strValue.indexOf(CDATA_END_ENCODED, cdataIdxEnd + 2);
      }
      return strValue;
   }

   /**
    * <p>Convert a string that has non-printable characters stored as hex
    * character elements back to the raw characters.</p>
    *
    * @param strValue string value to be decoded
    *
    * @return a String with all hex character elements replaced by their
    * characters.
    */
   public static String decodeInvalidXMLChars(String strValue) {
      if (null == strValue) {
         return null;
      } // if

      StringBuffer sb = new StringBuffer();
      int start = 0;
      int idx = strValue.indexOf("&#x");

      while (idx != -1) {
         int semicolon = strValue.indexOf(";", idx + 3);
         String sub = strValue.substring(idx + 3, semicolon);
         char ch = (char) Integer.parseInt(sub, 16);
         sb.append(strValue.substring(start, idx));
         sb.append(ch);
         start = semicolon + 1;
         idx = strValue.indexOf("&#x", start);
      }

      sb.append(strValue.substring(start));

      return sb.toString();
   }
   
   /**
    * <p>Low level utility method for removing non-printable characters from a given string.</p>
    *
    * @param strValue string to have non-printable characters removed
    *
    * @return a new String completely stripped of non-printable characters
    */
   public static String stripInvalidXMLChars(String strValue) {
      return processInvalidXMLChars(strValue, true);
   }

   private static String processInvalidXMLChars(String strValue, boolean strip) {
      if (null == strValue) {
         return null;
      } // if

      StringBuffer sb = new StringBuffer();
      int strLength = strValue.length();

      for (int idx = 0; idx < strLength; idx++) {
         int ch = (int) strValue.charAt(idx);
         if ((ch >= 0x09) && (ch != 0x0b) && (ch != 0x0c) && ((ch < 0x0e) || (ch > 0x1f))) {
            sb.append((char) ch);
         } else if (
            (XMLChar.isHighSurrogate(ch)) &&
            ((idx + 1) < strLength) &&
            (XMLChar.isLowSurrogate(strValue.charAt(idx + 1)))) {

            sb.append(ch);
            idx += 1;
            sb.append(strValue.charAt(idx));
         } else if (!strip) {
            sb.append("&#x");
            if (ch < 0x10) {
               sb.append("0");
            } // if
            sb.append(Integer.toHexString(ch));
            sb.append(";");
         } // if...else
      } // for

      return sb.toString();
   }

}
