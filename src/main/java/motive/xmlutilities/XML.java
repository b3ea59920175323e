package motive.xmlutilities;

/**
 * Holds only static helpers. Unlike XMLUtilities.encode, this encode also turns tab, line feed and
 * carriage return into references and leaves the apostrophe alone.
 */
public abstract class XML {

   private static String[] ourHexCharacterElements;

   static {
      // hexadecimal character elements for the control characters 0x00-0x1f
      ourHexCharacterElements = new String[0x20];
      // Indexed by character code. Codes below 0x10 get a leading zero so every entry has two hex
      // digits, e.g. 0x0a gives "&#x0a;" and 0x1b gives "&#x1b;".
      String prefix;
      for (int i = 0; i < ourHexCharacterElements.length; i++) {
         prefix = i < 0x10 ? "&#x0" : "&#x";
         ourHexCharacterElements[i] = prefix + Integer.toHexString(i) + ';';
      }
   }

   /**
    * Converts all XML control characters in the string to the corresponding
    * entity references. If any are converted, a new string is returned,
    * otherwise the original string is returned.
    *
    * <p>The following conversions are performed:</p>
    *
    * <ul>
    * <li>&quot; &rarr; &amp;quot;</li>
    * <li>&amp; &rarr; &amp;amp;</li>
    * <li>&lt; &rarr; &amp;lt;</li>
    * <li>&gt; &rarr; &amp;gt;</li>
    * <li>control characters &rarr; hexadecimal character element</li>
    * </ul>
    *
    * <p>Control characters less than 0x20 cannot normally be represented in
    * response to an {@link org.w3c.dom.Node#setNodeValue}, but you can use the
    * {@link #decode} method to generate them.</p>
    */
   public static String encode(String input) {
      int length = input.length();
      StringBuffer buffer = null;
      char c;
      String replacement;

      for (int i = 0; i < length; i++) {
         c = input.charAt(i);
         replacement = null;
         switch (c) {
            case '"':
               replacement = "&quot;";
               break;
            case '&':
               replacement = "&amp;";
               break;
            case '<':
               replacement = "&lt;";
               break;
            case '>':
               replacement = "&gt;";
               break;
            default:
               // Any other character below 0x20, tab and newlines included, takes its entry from
               // the table.
               if (c < ourHexCharacterElements.length) {
                  replacement = ourHexCharacterElements[c];
               }
         }
         if (replacement != null) {
            // The buffer is created at the first replacement and seeded with the unchanged prefix,
            // so a string needing no change is returned as the same instance.
            if (buffer == null) {
               buffer = new StringBuffer(input.length() * 2);
               buffer.append(input.substring(0, i));
            }
            buffer.append(replacement);
         } else if (buffer != null) {
            buffer.append(c);
         }
      }
      return buffer == null ? input : buffer.toString();
   }

   /**
    * Converts XML entity references to characters. Returns the original String
    * argument if nothing is converted. The conversions performed are the reverse
    * of those performed by the {@link #encode} method, plus:
    * <ul>
    * <li>any hex character element &rarr; corresponding character</li>
    * </ul>
    */
   public static String decode(String input) {
      StringBuffer buffer = null;
      int start = 0;
      // Every '&' must start a complete reference ending in ';'. The helper returns that ';'
      // index, so scanning resumes after it: "a&lt;b" appends "a", then '<', then "b". From an '&'
      // with no ';' after it, the text is kept as it stands.
      int stop = input.indexOf('&', 0);
      while (stop >= 0) {
         if (buffer == null) {
            buffer = new StringBuffer(input.length());
         }

         buffer.append(input.substring(start, stop));
         start = decodeCharacterElement(buffer, input, stop) + 1;
         stop = input.indexOf('&', start);
      }
      return buffer == null ?
         input :
         buffer.append(input.substring(start)).toString();
   }

   private static int decodeCharacterElement(
      StringBuffer buffer,
      String input,
      int offset) {

      int from = offset;
      // to is the first ';' after the '&'; from stays on the '&' for the named-entity comparisons
      // below.
      int to = input.indexOf(';', from + 1);
      if (to < 0) {
         // No ';' follows, so this '&' starts no reference and neither does any later one: the
         // rest is kept as it stands.
         buffer.append(input.substring(from));
         return input.length() - 1;
      }
      char c = input.charAt(++offset);

      assert input.charAt(from) == '&' && to > from :
         "invalid character element";
      if (c == '#') {
         int n;
         int radix = 0;

         c = input.charAt(++offset);
         if (c == 'x') {
            radix = 16;
         } else if (c == '0') {
            radix = 10;
         } else {
            assert false : "invalid character element";
         }

         // For "&#x1b;" the digits between 'x' and ';' are "1b", giving char 27. The cast keeps
         // only the low 16 bits of n.
         n = Integer.parseInt(input.substring(++offset, to), radix);
         buffer.append(String.valueOf((char) n));
      } else if (input.regionMatches(from, "&quot;", 0, 6)) {
         buffer.append('"');
      } else if (input.regionMatches(from, "&amp;", 0, 5)) {
         buffer.append('&');
      } else if (input.regionMatches(from, "&lt;", 0, 4)) {
         buffer.append('<');
      } else if (input.regionMatches(from, "&gt;", 0, 4)) {
         buffer.append('>');
      } else {
         assert false : "invalid character element";
      }
      return to;
   }
}
