/*
 * Tests StringUtilities' text helpers by example. It covers placeholder and substring
 * substitution, single, repeated and index-range replacement, class-name formatting, byte-limited
 * truncation and port strings. It also covers quote detection and bounding, and TokenPosition
 * searches that tell tokens inside quote pairs from tokens outside them.
 */
package motive.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class StringUtilitiesTest
{
	@Test
	void substitutionsAndReplacements()
	{
		// Trace: "is" becomes "is specifically", and {0} and {1} take praise and judgement.
		assertEquals("praise is specifically the judgement",
			StringUtilities.subst("{0} is the {1}", "is", "is specifically", new Object[] { "praise", "judgement" }));
		assertEquals("a-b-c", StringUtilities.subst("a.b.c", ".", "-"));
		// A null replacement deletes the matches.
		assertEquals("abc", StringUtilities.subst("a.b.c", ".", null));
		// A null argument prints as null; {2}, which has no argument, and the non-numeric {z} stay
		// as written.
		assertEquals("x=1, y=null, {2}, {z}", StringUtilities.subst("x={0}, y={1}, {2}, {z}", new Object[] { 1, null }));
		assertEquals("<&amp;>", StringUtilities.substAll("<&>", null, new String[] { "&" }, new String[] { "&amp;" }));
		assertNull(StringUtilities.subst(null, "a", "b"));

		// Trace: "aaaab" becomes "aab" after one pass and "ab" after another, when no "aa" is
		// left.
		assertEquals("ab", StringUtilities.multisubst("aaaab", "aa", "a"));
		// The replacement contains the pattern, so repeated passes would never end; the timeout
		// guards that, and the result shows only one pass.
		assertEquals("a..b", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> StringUtilities.multisubst("a.b", ".", "..")));
		// Each break, with \r\n counted as one, becomes a space, and one more space ends the
		// result; true also turns tabs into spaces.
		assertEquals("one two three ", StringUtilities.removeNewLines("one\ntwo\r\nthree"));
		assertEquals("a b ", StringUtilities.removeNewLines("a\tb", true));
		assertEquals("x-y-", StringUtilities.replaceAll("x.y.", ".", "-"));
		// Inserted text is not scanned again, so each a becomes aa once.
		assertEquals("aaaa", StringUtilities.replaceAll("aa", "a", "aa"));
		assertEquals("x-y.", StringUtilities.replace("x.y.", ".", "-"));
		// Characters 1 through 2 inclusive are replaced. An end past the string is cut back to its
		// length, and a start after the end throws.
		assertEquals("aXYd", StringUtilities.replace("abcd", 1, 2, "XY"));
		assertEquals("abX", StringUtilities.replace("abcd", 2, 9, "X"));
		assertThrows(StringIndexOutOfBoundsException.class, () -> StringUtilities.replace("abcd", 3, 1, "X"));
		assertEquals("ab-cd.e", StringUtilities.replaceFirst("ab.cd.e", "\\.", "-", 1));
	}

	@Test
	void classNamesAndTruncation()
	{
		assertEquals("int[][]", StringUtilities.formatClassName(int[][].class));
		assertEquals("java.lang.String[]", StringUtilities.formatClassName(String[].class));
		assertEquals("String[]", StringUtilities.getClassName(String[].class));
		assertEquals("java.lang", StringUtilities.getPackageName(String.class));
		// With no dot the result is an empty string.
		assertEquals("", StringUtilities.afterLastIndexOf("abc", '.'));

		// The limit counts bytes, and a string over it is cut below the limit. At 4, abcdef (6
		// bytes) gives abc, and aébc (5 bytes, é taking two) gives aé.
		assertEquals("abc", StringUtilities.getTruncatedString("abcdef", 4));
		assertEquals("abcdef", StringUtilities.getTruncatedString("abcdef", 6));
		assertEquals("aé", StringUtilities.getTruncatedString("aébc", 4));
		assertEquals("", StringUtilities.getTruncatedString(null, 4));
		assertEquals("8080", StringUtilities.getPortNoString(8080));
		assertEquals("80", StringUtilities.getPortNoString("80"));
		// Only an Integer or a numeric String gives a port string; undefined and a Long both give
		// an empty one.
		assertEquals("", StringUtilities.getPortNoString("undefined"));
		assertEquals("", StringUtilities.getPortNoString(80L));
	}

	@Test
	void quotingAndTokenPositions()
	{
		assertTrue(StringUtilities.isQuoted(" \"abc\" "));
		assertTrue(StringUtilities.isQuoted("\\\"a\\\"b\""));
		assertFalse(StringUtilities.isQuoted("abc\""));
		assertEquals("abc", StringUtilities.unescapedString(" \\abc\\\\ "));
		assertEquals("\"x\"", StringUtilities.bound("x", "\""));
		// bound adds the bound only where it is missing. trimBounded strips a bound from both
		// ends, multi-character bounds included, and leaves unbounded text alone.
		assertEquals("\"x\"", StringUtilities.bound("\"x\"", "\""));
		assertEquals("x", StringUtilities.trimBounded("\"x\"", "\""));
		assertEquals("abc", StringUtilities.trimBounded("abc", "\""));
		assertEquals("abc", StringUtilities.trimBounded("##abc##", "##"));
		assertTrue(StringUtilities.isSubstringBounded("x \"ab\" y", "ab", '"', new char[] { ' ' }));
		assertFalse(StringUtilities.isSubstringBounded("\"a b\"", "b", '"', new char[] { ' ' }));

		// Indices: quotes at 1 and 5, spaces at 3 and 7; the space at 3 lies inside the quote pair
		// and the one at 7 outside.
		String script = "a\"b c\"d e";
		TokenPosition[] spaces = StringUtilities.getPositions(script, " ");
		assertEquals(2, spaces.length);
		assertEquals(3, spaces[0].getLeft());
		TokenPosition[] quotes = StringUtilities.getPositions(script, "\"", true);
		assertEquals(1, quotes.length);
		assertEquals(1, quotes[0].getLeft());
		assertEquals(5, quotes[0].getRight());
		assertEquals("\"b c\"", quotes[0].getTokenValue());
		TokenPosition[] bounded = StringUtilities.getBoundedPositions(spaces, StringUtilities.getPositions(script, "\""));
		TokenPosition[] unbounded = StringUtilities.getUnboundedPositions(spaces, StringUtilities.getPositions(script, "\""));
		assertEquals(1, bounded.length);
		assertEquals(3, bounded[0].getLeft());
		assertEquals(1, unbounded.length);
		assertEquals(7, unbounded[0].getLeft());
		assertEquals(5, StringUtilities.getQuotePairs(script)[0].getRight());
		assertEquals(0, StringUtilities.getPositions(script, "#").length);
		// A multi-character token pairs the same way, and its value spans both tokens.
		assertEquals("##ab##", StringUtilities.getPositions("x##ab##", "##", true)[0].getTokenValue());
	}
}
