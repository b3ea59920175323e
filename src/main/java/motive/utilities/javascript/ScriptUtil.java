/*
 * Rewrites JavaScript source held in Java strings. escapeScript runs three passes, each on the
 * previous pass's output. escapeEscapes doubles most lone backslashes. escapeChar then handles
 * newlines, and then tabs, at positions StringUtilities picks relative to the quote positions.
 * replaceReturnKeyword works separately and turns each return keyword into an assignment to a
 * given identifier.
 */
package motive.utilities.javascript;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import motive.logging.Log;
import motive.utilities.StringUtilities;
import motive.utilities.TokenPosition;

public class ScriptUtil {
    
    /**
     * Checks the script for presence of escape chars and escapes backslashes,
     * newlines and tabs.
     * @return the escapedScript
     */
    public static String escapeScript(String originalScript) {
        if (debugging) {
            log.debug("============ original script ==============\n" +
                    originalScript);
        }

        String transformedScript = originalScript;
        transformedScript = escapeEscapes(transformedScript);
        transformedScript = escapeChar(transformedScript, '\n');
        transformedScript = escapeChar(transformedScript, '\t');

        if (debugging) {
            log.debug("============ transformed script ==============\n" +
                    transformedScript);
        }

        return transformedScript;
    }

    /**
     * Replaces the return keyword in the javascript to "identifier="; a word that merely
     * contains "return", such as "returned", is left alone.
     */
    public static String replaceReturnKeyword(String identifier, String script) {
        StringBuffer sb = new StringBuffer();
        // The \b boundaries need a non-word character or the edge of the text on both sides, so
        // "returned" or "noreturn" does not match.
        Pattern patternReturn = Pattern.compile("\\breturn\\b");
        String remainingScript = script;
        boolean returnMatch = false;
        Matcher matcherReturn = null;
        do {
            // Each round searches only the text after the previous match, and the identifier goes
            // into sb, never back into remainingScript, so it is not matched again. Example:
            // identifier "r" on "if(x) return y;" gives "if(x) " + "r=" + " y;", that is "if(x) r=
            // y;".
            matcherReturn = patternReturn.matcher(remainingScript);
            if (matcherReturn.find()) {
                returnMatch = true;
                sb.append(remainingScript.substring(0, matcherReturn.start()));
                sb.append(identifier);
                sb.append("=");
                remainingScript = remainingScript.substring(matcherReturn.end());
            } else
                returnMatch = false;
        } while (returnMatch);
        sb.append(remainingScript);
        return sb.toString();
    }

    private static final Log log = Log.getLog(ScriptUtil.class);

    /**
     * Read once at class load; it must stay below log, since static fields initialize in textual
     * order.
     */
    private static boolean debugging = log.isDebugEnabled();

    private static String escapeEscapes(String origScript) {
        if (origScript.indexOf('\\') < 0)
            return origScript;
        String transformedScript = origScript;
        StringBuffer sb = new StringBuffer();
        int index = -1;
        int beginIndex = 0;

        while (beginIndex < transformedScript.length()
                && (index = transformedScript.indexOf('\\', beginIndex)) != -1) {
            // Copies up to and including the backslash itself; the branches below decide whether a
            // second one follows it.
            sb.append(transformedScript.substring(beginIndex, index + 1));

            if (index == transformedScript.length() - 1) { // we have a
                // backslash on the right
                // end
                sb.append('\\');
                beginIndex = index + 1;
                continue;
            }

            // An existing backslash pair is copied unchanged and both characters are skipped, so
            // the pair is not doubled again.
            if (transformedScript.charAt(index + 1) == '\\') {
                sb.append((transformedScript.charAt(index + 1)));
                beginIndex = index + 2;
                continue;
            }

            // Before a quote, the backslash is doubled only when the next character after spaces,
            // tabs and newlines is ';', ')' or ',' or the text ends, so \"); becomes \\"); while
            // \"x stays as it is.
            if (transformedScript.charAt(index + 1) == '"') {
                if (index + 2 < transformedScript.length()) {
                    int subIdx = index + 2;
                    char ch = transformedScript.charAt(subIdx);
                    while (ch == ' ' || ch == '\t' || ch == '\n') {
                        subIdx++;
                        // reaching the end counts as \" at the end
                        ch = subIdx < transformedScript.length() ? transformedScript.charAt(subIdx) : ';';
                    }
                    if (ch == ';' || ch == ')' || ch == ',')
                        sb.append('\\');

                } else {
                    sb.append('\\');
                }
            } else
                sb.append('\\');

            // Only the backslash is consumed; the character after it is copied in the following
            // round.
            beginIndex = index + 1;

        }
        if (beginIndex < transformedScript.length())
            sb.append(transformedScript.substring(beginIndex));

        transformedScript = sb.toString();
        return transformedScript;

    }

    private static String escapeChar(String origScript , char escapeChar) {
        if (origScript.indexOf(escapeChar) < 0)
            return origScript;
        
        TokenPosition[] escapePositions = StringUtilities.getPositions(origScript, Character.toString(escapeChar));
        TokenPosition[] quotePositions = StringUtilities.getPositions(origScript, "\"", true);
        TokenPosition[] unboundedPositions = StringUtilities.getUnboundedPositions(escapePositions, quotePositions);
        if (unboundedPositions.length==0)
            return origScript;

        StringBuffer transformedScript = new StringBuffer();
        int bufferIndex = 0;
        for (int escapeCharIndex=0; escapeCharIndex < unboundedPositions.length; escapeCharIndex++) {
            // Each span from getLeft through getRight becomes the single escapeChar, and the text
            // between spans is copied as is; spans must be ascending and non-overlapping or
            // substring throws.
            transformedScript.append(origScript.substring(bufferIndex,unboundedPositions[escapeCharIndex].getLeft()));
            transformedScript.append(escapeChar);
            bufferIndex = unboundedPositions[escapeCharIndex].getRight() + 1;
        }
        transformedScript.append(origScript.substring(bufferIndex, origScript.length()));

        return transformedScript.toString();
    }
}
