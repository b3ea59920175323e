/*
 * Checks Conversions.cast with the ALL mapping across strings, numbers, booleans, dates, time
 * zones, classes and big numbers. It also checks the refusals, reported as ClassCastException, and
 * how mappings combine. A ConversionMapping returns a Conversion for a from/to class pair, or null
 * when it has none. compose tries mappings in order, and cached remembers each answer.
 */
package motive.java.util.conversions;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ConversionsTest
{
    private static Object all(Class to, Object value)
    {
        return Conversions.cast(Conversions.ALL, to, value);
    }

    @Test
    void allConvertsEachKind()
    {
        // strings to and from primitives
        assertEquals(42, all(Integer.TYPE, "42"));
        assertEquals(Boolean.TRUE, all(Boolean.class, "TRUE"));
        assertEquals('x', all(Character.TYPE, "x"));
        assertEquals(2.5d, all(Double.class, "2.5"));
        assertEquals("42", all(String.class, 42));
        // widening and checked narrowing
        assertEquals(7L, all(Long.TYPE, (byte) 7));
        // Narrowing is checked: 100 fits in a byte, while 300 below does not and is refused.
        assertEquals((byte) 100, all(Byte.TYPE, 100));
        // 3.0 has no fraction, so it becomes 3. 1e12 below is beyond the int range and is refused.
        assertEquals(3, all(Integer.class, 3.0d));
        // boolean and integer
        assertEquals(Boolean.TRUE, all(Boolean.TYPE, 5));
        // 5 maps to true and false maps to 0, so booleans and integers convert both ways.
        assertEquals(0, all(Integer.class, false));
        // Date in UTC, TimeZone, Class, BigDecimal and BigInteger
        assertEquals("1970-01-02T00:00:00Z", all(String.class, new Date(86400000L)));
        assertEquals(new Date(3600000L), all(Date.class, "1970-01-01T01:00:00Z"));
        assertEquals("Europe/Paris", all(String.class, TimeZone.getTimeZone("Europe/Paris")));
        assertEquals(TimeZone.getTimeZone("Asia/Tokyo"), all(TimeZone.class, "Asia/Tokyo"));
        assertEquals(String.class, all(Class.class, "java.lang.String"));
        assertEquals("java.lang.String", all(String.class, String.class));
        assertEquals(new BigDecimal("1.25"), all(BigDecimal.class, "1.25"));
        assertEquals(new BigInteger("12345678901234567890"), all(BigInteger.class, "12345678901234567890"));
        assertEquals(new BigInteger("12"), all(BigInteger.class, 12L));
        // identity and null
        Object value = new Object();
        assertSame(value, all(Object.class, value));
        // A null value passes through as null when the target is a reference type.
        assertNull(all(String.class, null));
    }

    @Test
    void refusedCastsAreClassCastExceptions()
    {
        assertThrows(ClassCastException.class, () -> all(Byte.TYPE, 300));
        assertThrows(ClassCastException.class, () -> all(Integer.TYPE, 1e12));
        // a BigDecimal's integer part must fit; its fraction is discarded
        assertEquals(7, all(Integer.TYPE, new BigDecimal("7.9")));
        // 4294967301 is 2^32 + 5, so cutting it to 32 bits would give 5; the cast must refuse it
        // instead. Likewise 18446744073709551621 is 2^64 + 5 for long.
        assertThrows(ClassCastException.class, () -> all(Integer.class, new BigDecimal("4294967301")));
        assertThrows(ClassCastException.class, () -> all(Long.class, new BigDecimal("18446744073709551621")));
        assertThrows(ClassCastException.class, () -> all(Boolean.TYPE, "yes"));
        assertThrows(ClassCastException.class, () -> all(Character.TYPE, "ab"));
        assertThrows(ClassCastException.class, () -> all(Integer.TYPE, "4x"));
        assertThrows(ClassCastException.class, () -> all(Date.class, "yesterday"));
        assertThrows(ClassCastException.class, () -> all(Class.class, "no.such.Clazz"));
        // ALL has no conversion from String to Thread.
        assertThrows(ClassCastException.class, () -> all(Thread.class, "main"));
        // null cannot become a primitive int, so this is refused, unlike null to String above.
        assertThrows(ClassCastException.class, () -> all(Integer.TYPE, null));
        // a mapping without strings refuses them
        assertThrows(ClassCastException.class, () -> Conversions.cast(Conversions.NUMERIC, Integer.class, "1"));
    }

    @Test
    void composeKeepsPrecedenceAndCachedAsksOnce()
    {
        final AtomicInteger asked = new AtomicInteger();
        ConversionMapping first = (from, to) -> {
            asked.incrementAndGet();
            // first answers only String to Integer and counts every time it is asked. second
            // answers any pair.
            return from == String.class && to == Integer.class ? (Conversion) v -> 1 : null;
        };
        ConversionMapping second = (from, to) -> (Conversion) v -> 2;

        ConversionMapping composed = Conversions.compose(first, second);
        // composed asks first, which handles String to Integer, and falls back to second for other
        // pairs. Swapping the order lets second answer everything.
        assertEquals(1, Conversions.cast(composed, Integer.class, "x"));
        assertEquals(2, Conversions.cast(composed, Long.class, "x"));
        assertEquals(2, Conversions.cast(Conversions.compose(second, first), Integer.class, "x"));

        asked.set(0);
        ConversionMapping cached = Conversions.cached(first);
        // Caching a mapping that is already cached returns it unchanged instead of wrapping it
        // again.
        assertSame(cached, Conversions.cached(cached));
        Conversions.cast(cached, Integer.class, "a");
        Conversions.cast(cached, Integer.class, "b");
        assertThrows(ClassCastException.class, () -> Conversions.cast(cached, Long.class, "c"));
        assertThrows(ClassCastException.class, () -> Conversions.cast(cached, Long.class, "d"));
        // Four casts cover two class pairs, so first is asked only twice. Its null answer for
        // String to Long is cached too, which is why both Long casts are refused.
        assertEquals(2, asked.get());
    }
}
