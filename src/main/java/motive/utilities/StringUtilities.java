package motive.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import motive.logging.Log;

/**
 * The <code>StringUtilities</code> class contains string-related utility
 * methods.
 */
public class StringUtilities {
 
    /**
     * logging
     */
    private static Log log = Log.getLog(StringUtilities.class);

    /**
     * <code>debugging</code> cached wether debugging is enabled on the
     * logger.
     */
    private static boolean debugging = log.isDebugEnabled();

    /**
     * substitute all occurrences of <code>from</code> in <code>src</code>
     * with <code>to</code>
     *
     * @param src java.lang.String source string
     * @param from java.lang.String pattern to replace
     * @param to java.lang.String replace string
     * @return java.lang.String result of replacement
     */
    public static String subst(String src, String from, String to) {
        
        // A null src gives null, a null from returns src unchanged, and a null to deletes every
        // occurrence of from. Replaced text is not searched again.
        String result;
        
        if (null == src) {
            result = null;
        } else if (null == from) {
            result = src;
        } else {
            if ( null == to ) {
                to = "";
            }
            result = substAll( src,
                               null,
                               new String[] { from },
                               new String[] { to } );
        }
        
        return result;
        
    }

    /**
     * substitute all occurrences of {<em>int</em>} in <code>src</code>
     * with <code>params</code>[<em>int</em>].
     *
     * @param src java.lang.String source string
     * @param params java.lang.Object[] replacement values
     * @return java.lang.String result of replacement
     */
    public static String subst(String src, Object[] params) {
        // Only the {n} keys are replaced; with a null params the result equals src.
        return (null == src) ? null : substAll(src, params, null, null);
    }

    /**
     * substitute all occurrences of <code>from</code> or {<em>int</em>} 
     * occurances in <code>src</code> with <code>to</code> or <code>params</code>
     * [<em>int</em>] accordingly.
     * 
     * <p>Example:
     * <pre>
     * StringUtilities.subst("{0} is the {1}", "is", 
     *                       "is specifically", { "praise", "judgement" });
     *   &rarr;  "praise is specifically the judgement"
     * StringUtilities.subst( "It's the {0}!", "the", "not", 
     *                        { "really" });
     *      &rarr; "It's not really!";
     * </pre>  
     *
     * @param src java.lang.String source string
     * @param from java.lang.String pattern to replace
     * @param to java.lang.String replace string
     * @param params java.lang.Object[] replacement values
     * @return java.lang.String result of replacement
     */
    public static String subst( String src,
                                String from, 
                                String to, 
                                Object[] params ) {
        // Keys and from are replaced in one left-to-right pass, so neither a parameter value nor
        // to is scanned again. Unlike the three-argument form, a null to is written as the text
        // "null".
        return (null == src)
                 ? null
                 : substAll( src,
                             params,
                             new String[] { from },
                             new String[] { to } );
    }
    
    /**
     * substitute the occurrences of "{" + <em>int</em> + "}" with 
     * <code>params[</code><em>int</em><code>]</code>, 
     * and substitute the occurrences 
     * of <code>subst</code>[<em>int</em>] with <code>repl</code>[<em>int</em>]
     *  
     * @param source source string
     * @param param a (possibly null) array of replacement values for
     *              tokens "{0}", "{1}" et. seq.  If this is null no
     *              subsitution of these tokens is performed.
     * @param subst a (possibly null) array of strings to be replaced.
     * @param repl a (possibly null) array of replacement strings for each 
     *              entry of <code>subst</code>. If either array is null no
     *              subsitution of these strings is performed.
     * @return the modified string
     */
    public static String substAll( String source,
                                   Object[] param,
                                   String[] subst,
                                   String[] repl ) {
        
        if (null == source) {
            return null;
        }

        int sourceLen = source.length();
        char c;
        int start = 0;
        int end = 0;

        StringBuffer StringUtilities = new StringBuffer(sourceLen);

// Single forward pass: each position starts a {n} key, starts one of the subst strings, or is
// copied as is. Output is never rescanned.
eachChar:
        while (start < sourceLen) {

            c = source.charAt (start);

            /*
             * check for substitutions and add them 
             * if found
             */

            if (escapeBegin_ == c) {

                int next = start + 1;

                // The key runs to the nearest '}'. So "{1{2}" yields the key "1{2", which fails to
                // parse; the first '{' is copied, scanning resumes one character later, and the
                // inner "{2}" can still be replaced.
                end = source.indexOf(escapeEnd_, next);
                if (-1 == end ) {
                    // consume {, add to output
                    StringUtilities.append(c);
                    start++;
                    continue eachChar;
                }

                // only a numeric key is substituted; otherwise the brace
                // is copied through below
                if (next < sourceLen 
                    && Character.isDigit(source.charAt(next)) ) {

                    // "{01}" gives 1. A key with non-digits, or one too large for an int, leaves
                    // number at -1, so the '{' is copied and scanning goes on after it.
                    String value = source.substring(next, end);
                    int  number = -1;
                    try {
                        number = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        ; 
                    }

                    // A key outside 0..params.length-1, or any key when params is null, stays in
                    // the output as written; with two params "{2}" is kept.
                    if ((null != param) 
                        && (0 <= number)
                        && (number < param.length)) {
                     
                        // With params {"praise", "judgement"}, "{0} is the {1}" gives "praise is
                        // the judgement". A null entry is written as "null".
                        StringUtilities.append (param[number] == null ? "null" : param[number].toString());

                        // consume key and braces
                        start = end + 1;
                        continue eachChar;
                    }
                }
            } 
            else if (null != subst 
                     && null != repl) {
                // subst is only tried at positions that do not hold '{', so an entry starting with
                // '{' never matches. Entries are tried in array order and the first match wins. An
                // entry with no repl at the same index is skipped and later entries are still
                // tried.
                for (int i = 0; i < subst.length; i++) {

                    if (source.startsWith(subst[i], start)) {

                        if (i < repl.length) {
                            // A null repl entry is written as "null". Scanning resumes after the
                            // matched text, so repl itself is not searched.
                            StringUtilities.append ((null == repl[i]) ? "null": repl[i]);
                            start += subst[i].length();

                            continue eachChar;
                        }
                    }
                }
            } // end else not a substitution

            // copy through input
            StringUtilities.append (c);
            start++;
        }

        return StringUtilities.toString();
    }


    /**
     * substitute all occurrences of <code>multichar</code> in 
     * <code>src</code> with <code>to</code>.
     * <p>After each replacement the search restarts at the beginning of
     * the modified string, so replaced text is searched again, unless
     * <code>to</code> itself holds the pattern: each occurrence is then
     * replaced once.</p>
     *
     * @param src java.lang.String source string 
     * @param multichar java.lang.String pattern to replace
     * @param to java.lang.String replace string
     * @return java.lang.String result of replacement
     */
    public static String multisubst(String src, 
                                    String multichar, 
                                    String to) {
        String result = null;
        int pos;

        // A null src gives null, a null multichar returns src, and a null to deletes matches.
        if (null == src) {
            result = null;
        } else if (null == multichar) {
          result = src;
        } else {
            if ( null == to ) {
                to = "";
            }
            int len = multichar.length();

            // A replacement holding the pattern (any does, for an empty pattern) would be found
            // again on every pass, so the search would never end.
            if (-1 != to.indexOf(multichar)) {
                return src.replace(multichar, to);
            }

            // Each pass searches from the start of the changed string, so text formed by a
            // replacement is replaced too: multisubst("aaa", "aa", "a") gives "aa" and then "a".
            while (-1 != 
                   (pos = src.indexOf (multichar))) {
                src = src.substring(0, pos) 
                      +  to 
                      + src.substring(pos+len);
             }

            result = src;
        }

        return result;
    }

    /**
     * Remove new lines, replacing each with a single space.
     * @param aString java.lang.String
     * @return java.lang.String
     */
    public static String removeNewLines(String aString) {
        // Newlines, carriage returns and form feeds become spaces; the two-argument form shows how
        // runs and the end of the string are handled.
        return removeNewLines(aString, false);
    }

    /**
     * Remove all line returns and form feeds from a string.  If includeTabs
     * is true then tabs will be removed as well.
     * @param aString java.lang.String
     * @return java.lang.String
     */
    public static String removeNewLines(String aString, boolean includeTabs) {
        if (aString == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        String tokens = includeTabs ? "\n\r\f\t" : "\n\r\f";
        // StringTokenizer skips empty tokens, so a run like "\r\n" yields one space and leading
        // breaks yield none. A space follows every token, including the last: "a\r\nb" gives "a b
        // ", and "" gives "".
        StringTokenizer tk = new StringTokenizer(aString, tokens);
        String aToken;
        while (tk.hasMoreTokens()) {
            aToken = tk.nextToken();
            sb.append(aToken);
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * replace all occurrences of <code>oldStr</code> in <code>srcStr</code> with <code>
     * newStr</code>
     *
     * @param srcStr java.lang.String source string
     * @param oldStr java.lang.String pattern to replace
     * @param newStr java.lang.String replace string
     * @return java.lang.String result of replacement
     */
    public static String replaceAll( String srcStr,
                                     String oldStr,
                                     String newStr ) {

        if (srcStr == null) {
            return null;
        }

        // Unlike replace, a null newStr leaves srcStr unchanged rather than deleting matches.
        if (oldStr == null || newStr == null) {
            return srcStr;

        } else {
            String aNewString = srcStr;
            int index;
            // continue searching after the inserted replacement
            for (index = aNewString.indexOf(oldStr); index != -1;
                     index = aNewString.indexOf(oldStr, 
                                                index 
                                                  + newStr.length())) {
                // replaceAll("aaa", "a", "ab") gives "ababab", matching at 0, 2 and 4. As in
                // replace, an empty oldStr throws StringIndexOutOfBoundsException.
                aNewString = replace(aNewString, 
                                     index, 
                                     (index + oldStr.length() - 1), 
                                     newStr);
            }
            return aNewString;
        }
    }

    /**
     * replace first occurrences of <code>oldStr</code> in <code>srcStr</code> 
     * with <code>
     * newStr</code>
     *
     * @param srcStr java.lang.String source string
     * @param oldStr java.lang.String pattern to replace
     * @param newStr java.lang.String replace string
     * @return java.lang.String result of replacement
     */
    public static String replace( String srcStr,
                                  String oldStr,
                                  String newStr ) {

        if (srcStr == null) {
            return null;
        }

        if (oldStr == null) {
            return srcStr;

        } else {
            if (newStr == null) {
                newStr = "";
            }
            int index;
            index = srcStr.indexOf(oldStr);
            if (index == -1) {
                return srcStr;
            }

            // end is inclusive, hence the -1. An empty oldStr matches at 0 with end -1, and the
            // range check in replace then throws StringIndexOutOfBoundsException.
            return replace(srcStr, index, (index + oldStr.length() - 1), newStr);
        }
    }

    /**
     * replace the portion of <code>src</code> between <code>start</code> and <code>
     * end</code> inclusive with <code>str</code>. If <code>str</code> is
     * null, then that sub-string is replaced with the empty string.
     *
     * @param src java.lang.String source string
     * @param start int start of source
     * @param end int end of source
     * @param str java.lang.String replace string
     * @return java.lang.String result of replacement
     */
    public static String replace (String src, 
                                  int start, 
                                  int end, 
                                  String str) {
        String result = null;
        
        if (src == null) {
            return null;
        }
        if (str == null) {
            str = "";
        }

        int count = src.length();

        // start must be non-negative and no greater than end after clamping. With an empty src,
        // every call throws.
        if (start < 0) {
            throw new StringIndexOutOfBoundsException(start);
        }
        // end is inclusive, so it can be at most the last index
        if (end >= count) {
            end = count - 1;
        }
        if (start > end) {
            throw new StringIndexOutOfBoundsException();
        }

        // length of the replacement and of the replaced portion
        int lengthToAdd = str.length();
        int lengthToReplace = end - start + 1;
        
        // newLength = old length - amount replaced + amount added
        int diff = lengthToAdd - lengthToReplace; 
        int newLength = count + diff;

        // nextSrcIndex = start index of source for last copy
        int nextSrcIndex = end + 1;

        // nextDestIndex = destination of the last copy
        int nextDestIndex = start + lengthToAdd;

        // replace("hello", 1, 3, "XY"): lengthToReplace 3, diff -1, newLength 4. "h" is copied,
        // then "XY" at 1, then "o" from index 4 to index 3, giving "hXYo".
        char[] newValue = new char[newLength];

        // copy stuff at beginning of source
        // (does nothing if we're replacing the first portion of
        // the original string)
        if (start > 0) {
            src.getChars(0, start, newValue, 0);
        }
        
        // copy in the replacement string
        if (str.length() > 0){
            System.arraycopy (str.toCharArray(), 
                              0, 
                              newValue, 
                              start, 
                              lengthToAdd);                              
        }
        // copy the rest of the source after the replaced portion
        if (nextSrcIndex < count) {
            src.getChars (nextSrcIndex, 
                          count, 
                          newValue, 
                          nextDestIndex);
        }

        result = new String(newValue);

        if (debugging){
            log.debug("old string: " + src + "\nnew string: " + result);
        }

        return result;
    }
    
    /**
     * Get a substring of <code>str</code> after the last char of the 
     * character <code>delim</code>.
     * @param str <code>java.lang.String</code>
     * @param delim <code>char</code>
     * @return java.lang.String substring of the original string after the last
     * occurrance of the delimiter character. If str is null or the delimiter 
     * character  is not found, the empty string is returned.
     */
    public static String afterLastIndexOf( String str,
                                           char   delim ) {

        if (str == null) {
            return "";
        }
        int theIdx = str.lastIndexOf (delim);
        return (theIdx < 0) ? "" : str.substring (theIdx + 1);
    }

    /**
     * Get a substring of <code>str</code> before the last char of the 
     * character <code>delim</code>.
     * @param str <code>java.lang.String</code>
     * @param delim <code>char</code>
     * @return java.lang.String substring of the original string before the last
     * occurrance of the delimiter character. If str is null or the delimiter 
     * character  is not found, the empty string is returned.
     */
    public static String beforeLastIndexOf( String str,
                                            char delim) {
        if (str == null) {
            return "";
        }
        int index = str.lastIndexOf(delim);

        return (index < 0) ? "" : str.substring(0, index);
    }

    /**
     * Return the package name of the Class. For correctness, this executes
     * {@link #formatClassName(Class)} first, so array types will be correctly
     * counted. 
     * @param ca java.lang.Class
     * @return java.lang.String
     */
    public static String getPackageName( Class ca) {
        // Array classes are reduced to their component first, so String[][].class gives
        // "java.lang". A name without a '.' gives "".
        return beforeLastIndexOf( formatClassName( ca ),
                                  '.' );
    }
    
    /**
     * Return the simple (unqualified) class name. For correctness, this 
     * executes {@link #formatClassName(Class)} first, so the class name for 
     * arrays types will be correctly counted.
     * @param ca java.lang.Class
     * @return java.lang.String
     */
    public static String getClassName( Class ca ) {
        return afterLastIndexOf( formatClassName ( ca ),
                                 '.' );
    }
    
    /**
     * Get the formatted class name.  This is useful when
     * printing the names of array types.  For example, if<br>
     * <code>c</code> is a class object for <code>int [][]</code>,
     * then <code>getName()</code>
     * of that class returns <code>[[I</code>,
     * which is useless for human consumption.<br>
     * In this case, <code>formatClassName(c)</code> returns
     * <code>int[][]</code>, which is more suitable for display.
     */
    public static String formatClassName( Class  c ) {

        // Non-array classes return getName() unchanged, so nested classes keep the '$' form, e.g.
        // "Outer$Inner".
        final String name = c.getName();
        return !c.isArray() ? name
          : formatClassName(c, new StringBuffer(name.length() + 4))
                 .toString();
    }
    
    /** Append the name of the class to the passed in StringBuffer 
     *   and return the StringBuffer:
     *         for array types the name of the component type is
     *         appended, followed by "[]" for each dimension.
     */
    public static StringBuffer formatClassName( Class c,
                                                StringBuffer buffer ) {

      // Strips one array level per loop. int[][].class goes to int with dimension 2, and "[]" is
      // then appended twice.
      int dimension = 0;
		 while (c.isArray()) {
            c = c.getComponentType();
            dimension++;
		 }

       buffer.append(c.getName());

       for (; dimension > 0; dimension--) {
         buffer.append("[]");
       }

       return buffer;
    }

    /**
     * Delimiters of the {n} keys recognised by substAll.
     */
    static private char escapeBegin_ = '{'; 
    static private char escapeEnd_ = '}';


    /**
     * Matches an entire double-quoted literal whose inner quotes are each preceded by a backslash.
     */
    static private final String simpleQuoteString = "\"(?:[^\\\"]|\\\\.)*\"";
    static private final Pattern simpleQuoteStringPattern = Pattern.compile(simpleQuoteString);
    
    /** 
     * @param testString
     * @return the testString stripped of terminal escape characters. 
     * For example <code>"\String"</code> will be returned as <code>"String"</code>.
     */
	public static String unescapedString(String testString) {
		// A null testString throws NullPointerException. After trimming, every leading and
		// trailing backslash is removed, so \\x\ becomes x. Inner backslashes are kept, and
		// whitespace exposed by the removal is not trimmed again.
		testString = testString.trim();
		while (testString.startsWith("\\")) {
			testString = testString.substring(1,testString.length());
		}
		while (testString.endsWith("\\")) {
			testString = testString.substring(0,testString.length() - 1);
		}

		return testString;
	}
		
	public static boolean isQuoted(String testString) {
		// The fast path accepts any text of at least two characters that starts and ends with '"',
		// whatever lies between, so "a"b" counts as quoted. A lone '"' is not quoted.
		testString = testString.trim();
		
		// this first test covers the expected case, and the performance case.
		if (testString.length() > 1 && testString.charAt(0) == '"' && testString.charAt(testString.length() -1) == '"') {
			return true;
		}
		
		// Outer backslashes are stripped first, so "abc"\ is still accepted by the pattern.
		testString = unescapedString(testString);
		
		boolean valid = simpleQuoteStringPattern.matcher(testString).matches();
		
		return valid;
		
	}
    /**
     * Only the first occurrence of subString is examined. The left scan starts at its first
     * character, so a subString beginning with boundChar bounds itself. The right scan starts just
     * after its end. Meeting a delimiter before boundChar on either side gives false. For x "ab" y
     * with ab, '"' and {' '} the result is true; for "a b" with b the space comes first and the
     * result is false.
     */
    public static boolean isSubstringBounded(String testString, String subString, char boundChar, char[] delimiter) {
        boolean isBounded = false;
        boolean hasBeginningQuote = false;
        boolean hasEndingQuote = false;
        
        // delimiter is read before the null checks below, so a null delimiter throws
        // NullPointerException even when testString is null.
        Vector delimiterVector = new Vector();
        for (int index = 0; index< delimiter.length; index++) {
            delimiterVector.add(new Character(delimiter[index]));
        }
        
        if (testString == null || subString == null) {
            return false;
        }
        
        int subStringStart = testString.indexOf(subString);
        if (subStringStart < 0) {
            return false;
        }
        
        char testChar;
        for (int index = subStringStart; index > -1; index--) {
            testChar = testString.charAt(index);
            if (testChar == boundChar) {
                hasBeginningQuote = true;
                break;
            } else if (delimiterVector.contains(new Character(testChar))){
                return false;
            }
        }

        
        for (int index = subStringStart + subString.length(); index< testString.length(); index++) {
            testChar = testString.charAt(index);
            if (testChar == boundChar) {
                hasEndingQuote = true;
                break;
            } else if (delimiterVector.contains(new Character(testChar))){
                return false;
            }
        }
        
        if (hasBeginningQuote && hasEndingQuote) {
            isBounded = true;
        }
        
        return isBounded;
    }
    
    /**
     * As in String.replaceFirst, pattern is a regular expression and replacement may use $n group
     * references. Only text from index on is searched. index must lie in 0..length, or
     * StringIndexOutOfBoundsException is thrown.
     */
    public static String replaceFirst(String baseString, String pattern, String replacement, int index) {
        StringBuffer sb = new StringBuffer();
        sb.append(baseString.substring(0, index));
        sb.append(baseString.substring(index).replaceFirst(pattern, replacement));
        
        return sb.toString();
    }

    public static TokenPosition[] getPositions(String input, String delimiter) {
        return getPositions(input, delimiter, false);
    }
   
    /**
     * Positions are inclusive indexes in ascending order, and occurrences never overlap. For a"b"c
     * with the delimiter " the plain form gives (1,1) and (3,3). With doubleDelimiter, each
     * opening delimiter pairs with the next into one token, (1,3); a final unpaired delimiter is
     * dropped. No match gives an empty array.
     */
    public static TokenPosition[] getPositions(String input, String delimiter, boolean doubleDelimiter) {
        ArrayList positions = new ArrayList();
       
        int index = 0;
        int leftIndex = 0;
        int rightIndex = 0;
       
        String tokenValue = null;
       
        while (true) {
           
            // next token is from here on...
            leftIndex = input.indexOf(delimiter, index);
           
            // no matches in the rest of the string
            if (leftIndex < 0) {
                break;
            }
           
            // the right index is based on the length of the delimiter
            rightIndex = leftIndex + delimiter.length() - 1;
           
            // set the next index to just after the end of the current token
            index = rightIndex + 1;
           
            if (! doubleDelimiter) {
               
                // non-terminated tokens are complete
                positions.add(new TokenPosition(leftIndex, rightIndex, delimiter));
               
            } else {
               
                // have a match, find terminator
                rightIndex = input.indexOf(delimiter, rightIndex + 1);
               
                // no termination found
                if (rightIndex < 0) {
                    break;
                }
                rightIndex = rightIndex + delimiter.length() - 1;
               
                // we have a terminator match. extract the token
                tokenValue = input.substring(leftIndex, rightIndex + 1);
               
                // create the position item
                positions.add(new TokenPosition(leftIndex, rightIndex, tokenValue));
               
                // next token is from here on...
                index = rightIndex + 1;
               
            }
        }
       
        TokenPosition[] returnPositions = new TokenPosition[0];
        returnPositions = (TokenPosition[]) positions.toArray(returnPositions);
       
        return returnPositions;
       
    }
    
    /**
     * Returns the tokens not inside any bounding pair, in input order. contains() compares by
     * identity, since TokenPosition has no equals. This works because getBoundedPositions returns
     * the same instances.
     */
    public static TokenPosition[] getUnboundedPositions(TokenPosition[] tokenPosition, TokenPosition[] boundingTokenPosition) {
        TokenPosition[] bounded = getBoundedPositions(tokenPosition, boundingTokenPosition);
        ArrayList boundedList = new ArrayList();
        boundedList.addAll(Arrays.asList(bounded));
        
        ArrayList unbounded = new ArrayList();
        
        TokenPosition token = null;
        for (int index = 0; index < tokenPosition.length; index++) {
            token = tokenPosition[index];
               
            if (! boundedList.contains(token)) {
                unbounded.add(token);
            }           
        }
        
        
        TokenPosition[] returnPositions = new TokenPosition[0];
        returnPositions = (TokenPosition[]) unbounded.toArray(returnPositions);
       
        return returnPositions;
    }
   
    /**
     * The bounding tokens are first paired by getBoundingTokenPairs. A token is bounded only when
     * strictly inside a pair. Both arrays must be in ascending left order, as getPositions gives
     * them. The scan relies on this to skip pairs ending before a token and to stop at the first
     * pair starting after it.
     */
    public static TokenPosition[] getBoundedPositions(TokenPosition[] tokenPosition, TokenPosition[] boundingTokenPosition) {
        boundingTokenPosition = getBoundingTokenPairs(boundingTokenPosition);
        
        int leftBoundingIndex = 0;
        
        ArrayList bounded = new ArrayList();
        
        TokenPosition token = null;
        TokenPosition bound = null;
        for (int tokenIndex = 0; tokenIndex < tokenPosition.length; tokenIndex++) {
            token = tokenPosition[tokenIndex];
            
            for (int boundingIndex = leftBoundingIndex; boundingIndex < boundingTokenPosition.length; boundingIndex++) {
                bound = boundingTokenPosition[boundingIndex];
                
                if (token.getLeft() > bound.getLeft() && token.getRight() < bound.getRight()) {
                    bounded.add(token);
                    
                } if (token.getLeft() > bound.getRight()) {
                    leftBoundingIndex = boundingIndex;
                    
                } if (bound.getLeft() > token.getRight()){
                    break;
                }
            }
        }
        
        TokenPosition[] returnPositions = new TokenPosition[0];
        returnPositions = (TokenPosition[]) bounded.toArray(returnPositions);
       
        return returnPositions;
       
    }   
   
    /**
     * A src already starting and ending with boundStr is returned as is. This includes src equal
     * to boundStr, so bound("\"", "\"") returns a single quote.
     */
    public static String bound(String src, String boundStr) {
        if (src.startsWith(boundStr) && src.endsWith(boundStr)) {
            return src;
        }
        return boundStr + src + boundStr;
    }
       
    public static String trimBounded(String src, String boundStr) {
        int startIdx = 0;
        int endIdx = src.length();

        if (src.startsWith(boundStr)) {
            startIdx = boundStr.length();
        }
       
        if (src.endsWith(boundStr)) {
            endIdx = src.lastIndexOf(boundStr);
        }
        
        return src.substring(startIdx, endIdx);
    }
       

    /**
     * Each two consecutive '"' become one span, (1,3) for a"b"c. Backslash escapes are not
     * considered, and a last unpaired quote is dropped.
     */
    public static TokenPosition[] getQuotePairs(String script) {
        TokenPosition[] keyPositions = getPositions(script, "\"");
        keyPositions = getBoundingTokenPairs(keyPositions);
        
        return keyPositions;
    }
        
    /**
     * A single-character token (left == right) is joined with the next token, taking the first's
     * left and tokenValue and the second's right. Longer tokens pass through unchanged, and a
     * trailing unpaired single token is dropped.
     */
    private static TokenPosition[] getBoundingTokenPairs(TokenPosition[] boundingTokenPosition) {
        ArrayList positions = new ArrayList();
        for (int index = 0; index < boundingTokenPosition.length; index++) {
            if (boundingTokenPosition[index].getLeft() == boundingTokenPosition[index].getRight()) {
                if (index+1 < boundingTokenPosition.length) {
                    TokenPosition position = new TokenPosition(boundingTokenPosition[index].getLeft(), 
                            boundingTokenPosition[index+1].getRight(), 
                            boundingTokenPosition[index].getTokenValue());
                    positions.add(position);
                    index++;
                }
            } else {
                positions.add(boundingTokenPosition[index]);
            }
        }
        
        TokenPosition[] returnPositions = new TokenPosition[0];
        return (TokenPosition[]) positions.toArray(returnPositions);
        
    }

    public static String getPortNoString(Object portNo) {
        String port = "";
        // A String other than "undefined" is returned as is, and an Integer in decimal. null,
        // "undefined" and every other type give "".
        if (portNo instanceof String && !portNo.equals("undefined")) {
            port = (String)portNo;
        } else if(portNo instanceof Integer) {
            port = portNo.toString();
        }
        return port;
    }
    
    /**
     * str is returned unchanged if its UTF-8 form fits in maxLen bytes. Otherwise whole chars are
     * kept while the byte count stays strictly below maxLen: "abcdef" with maxLen 4 gives "abc",
     * and an "é" costs 2 bytes. null, "" or maxLen below 1 give "".
     */
    public static String getTruncatedString(String str, int maxLen) {
        
        if (str == null ||
            str.isEmpty() ||
            maxLen < 1) {
            return "";
        }
        
        StringBuffer buf = new StringBuffer("");
        try {
            
            byte[] byts = str.getBytes("UTF-8");
            if (byts.length > maxLen) {
                
                int actualLen = 0;
                // Stepping by code point keeps a surrogate pair whole, at its 4 UTF-8 bytes.
                for (int i=0; i<str.length(); i = str.offsetByCodePoints(i, 1)) {
                    String oneCharStr = new String (Character.toChars(str.codePointAt(i)));
                    int charLength = oneCharStr.getBytes("UTF-8").length;
                    
                    if ((actualLen + charLength) >= maxLen) {
                        break;
                    }
                        
                    actualLen += charLength;
                    
                    buf.append(oneCharStr);
                }
                
            }
            else {
                buf.append(str);    
            }
            
            return buf.toString();
            
        } catch (Exception ex) {
            
            if (log.isDebugEnabled()) {
                log.debug("Could not truncate string, UTF-8 Character Set not supported. Returning empty string.");
            }    
            
            return "";
        }
        
    }

}
