/*
 * Holds the ready-made conversion mappings and the helpers that apply and combine them. Each
 * nested mapping class declares public to-methods that the reflective base turns into conversions,
 * and each subclass inherits its parent's methods, so Numeric carries all the conversions of the
 * two numeric classes above it plus checked narrowing. The public constants wrap each mapping in a
 * cache proxy; compose strips such proxies, chains the mappings first-wins and caches the chain
 * once. Conversions that fail report ClassCastException built by badCastException.
 */
package motive.java.util.conversions;

import motive.java.lang.reflect.Classes;

public abstract class Conversions
{
    /**
     * The message names the value's class (or null), the target class and the value, e.g.
     * "java.lang.Integer [to byte from 300]"; root, when given, becomes the cause.
     */
    private static RuntimeException badCastException(Class to,
                                                     Object from,
                                                     Throwable root)
    {
        String fromClassName = (from == null ? "null" : from.getClass().getName());
        RuntimeException rv = new ClassCastException(fromClassName +
                                                     " [to " +
                                                     to.getName() +
                                                     " from " +
                                                     from +
                                                     "]");
        if (root != null)
            rv.initCause(root);
        return rv;
    }

    /**
     * Looks up the conversion from the value's runtime class to toClass and applies it; no mapping
     * entry means ClassCastException, while errors raised by the conversion itself propagate as it
     * throws them.
     */
    public static Object cast(ConversionMapping mapping,
                              Class toClass,
                              Object value)
    {
        Class fromClass = Classes.getClass(value);
        Conversion conv = mapping.getConversion(fromClass, toClass);
        if (conv == null)
            throw badCastException(toClass, value, null);
        return conv.cast(value);
    }

    /**
     * Wraps a mapping in a cache proxy unless it already is one, so repeated calls never stack two
     * caches.
     */
    public static ConversionMapping cached(ConversionMapping map)
    {
        if (!(map instanceof ConversionMappingCacheProxy))
            map = new ConversionMappingCacheProxy(map);
        return map;
    }

    /**
     * Unwraps cached inputs to their targets before chaining, so the result carries one cache at
     * the top instead of caches nested inside; map1 is consulted before map2.
     */
    public static ConversionMapping compose(ConversionMapping map1,
                                            ConversionMapping map2)
    {
        if (map1 instanceof ConversionMappingCacheProxy)
            map1 = ((ConversionMappingCacheProxy)map1).getTarget();
        if (map2 instanceof ConversionMappingCacheProxy)
            map2 = ((ConversionMappingCacheProxy)map2).getTarget();
        return cached(new CompositeConversionMapping(map1, map2));
    }

    public static ConversionMapping compose(ConversionMapping map1,
                                            ConversionMapping map2,
                                            ConversionMapping map3)
    {
        // The inner call returns a cached proxy that the outer compose unwraps again, so
        // compose(a, b, c) still ends with a single cache over a, then b, then c.
        return compose(compose(map1, map2), map3);
    }

    public static ConversionMapping compose(ConversionMapping map1,
                                            ConversionMapping map2,
                                            ConversionMapping map3,
                                            ConversionMapping map4)
    {
        return compose(compose(map1, map2, map3), map4);
    }

    /**
     * Uses String.valueOf, so null becomes the text "null".
     */
    public static final Conversion STRING_CONVERSION = new Conversion()
    {
        public Object cast(Object from)
        {
            return String.valueOf(from);
        }
    };

    /**
     * Used whenever the target type already accepts the source value.
     */
    public static final Conversion IDENTITY_CONVERSION = new Conversion()
    {
        public Object cast(Object from)
        {
            return from;
        }
    };

    /**
     * Lossless conversions that stay within integers or within floating point, e.g. byte to short
     * or float to double.
     */
    public static class NumericPreservePrecisionAndCategory extends IdentityConversionMapping
    {
        public Conversion getConversion(Class from, Class to)
        {
            Conversion conv = super.getConversion(from, to);
            if (conv == null)
            {
                // fall back to a two-step conversion through int
                Conversion step1 = super.getConversion(from, Integer.TYPE);
                // Example: byte to long has no direct method, so toInt(byte) is chained with
                // toLong(int). The lookup runs over this object's runtime class, so a subclass's
                // methods, such as Numeric's checked toInt(long), can serve as either step.
                if (step1 != null)
                {
                    Conversion step2 = super.getConversion(Integer.TYPE, to);
                    if (step2 != null)
                        conv = new CompositeConversion(step1, step2);
                }
            }
            return conv;
        }
    
        public final short toShort(byte v)
        {
            return v;
        }
    
        public final int toInt(byte v)
        {
            return v;
        }
    
        public final int toInt(short v)
        {
            return v;
        }
    
        public final long toLong(int v)
        {
            return v;
        }
    
        /**
         * Goes through the decimal text, so any int, negative included, becomes an equal
         * BigInteger.
         */
        public final java.math.BigInteger toBigInteger(int v)
        {
            return new java.math.BigInteger(String.valueOf(v));
        }
    
        public final java.math.BigInteger toBigInteger(long v)
        {
            return new java.math.BigInteger(String.valueOf(v));
        }
    
        public final double toDouble(float v)
        {
            return v;
        }
    
        /**
         * new BigDecimal(float) widens to double and keeps the exact binary value, so 0.1f gives
         * 0.100000001490116119384765625 rather than 0.1.
         */
        public final java.math.BigDecimal toBigDecimal(float v)
        {
            return new java.math.BigDecimal(v);
        }
    
        public final java.math.BigDecimal toBigDecimal(double v)
        {
            return new java.math.BigDecimal(v);
        }
    }

    /**
     * Adds conversions that keep a number's size but may drop low digits or the fraction, such as
     * int to float or double to BigInteger.
     */
    public static class NumericPreserveMagnitude extends NumericPreservePrecisionAndCategory
    {
        /**
         * A float holds 24 significant bits, so 16777217 becomes 16777216.0f.
         */
        public final float toFloat(int v)
        {
            return v;
        }
    
        public final double toDouble(int v)
        {
            return v;
        }
    
        /**
         * Going through toBigInteger gives the exact integer value with scale zero.
         */
        public final java.math.BigDecimal toBigDecimal(int v)
        {
            return toBigDecimal(super.toBigInteger(v));
        }
    
        public final float toFloat(long v)
        {
            return v;
        }
    
        public final double toDouble(long v)
        {
            return v;
        }
    
        public final java.math.BigDecimal toBigDecimal(long v)
        {
            return toBigDecimal(super.toBigInteger(v));
        }
    
        /**
         * Goes through the exact BigDecimal and drops the fraction toward zero, so 2.75f gives 2
         * and -2.75f gives -2; NaN or infinity makes the BigDecimal constructor throw
         * NumberFormatException.
         */
        public final java.math.BigInteger toBigInteger(float v)
        {
            return toBigInteger(super.toBigDecimal(v));
        }
    
        public final java.math.BigInteger toBigInteger(double v)
        {
            return toBigInteger(super.toBigDecimal(v));
        }
    
        public final java.math.BigDecimal toBigDecimal(java.math.BigInteger v)
        {
            return new java.math.BigDecimal(v);
        }
    
        public final java.math.BigInteger toBigInteger(java.math.BigDecimal v)
        {
            return v.toBigInteger();
        }
    }

    /**
     * Adds narrowing conversions that check the result and throw ClassCastException when the value
     * does not survive.
     */
    public static class Numeric extends NumericPreserveMagnitude
    {
        public final byte toByte(int v)
        {
            // The narrowed value is widened back for the comparison, so 300 becomes (byte)44,
            // differs, and is refused, while -128 passes.
            byte rv = (byte)v;
            if (rv != v)
                throw badCastException(Byte.TYPE, new Integer(v), null);
            return rv;
        }
    
        public final short toShort(int v)
        {
            short rv = (short)v;
            if (rv != v)
                throw badCastException(Short.TYPE, new Integer(v), null);
            return rv;
        }
    
        /**
         * 2147483648L truncates to -2147483648, fails the round trip and is refused.
         */
        public final int toInt(long v)
        {
            int rv = (int)v;
            if (rv != v)
                throw badCastException(Integer.TYPE, new Long(v), null);
            return rv;
        }
    
        public final int toInt(float v)
        {
            // Java saturates out-of-range floating values to the int bounds, so either bound is
            // taken as overflow; NaN, which casts to 0, is refused too. Fractions are truncated, so
            // 3.9f gives 3.
            int rv = (int)v;
            if (rv == Integer.MIN_VALUE || rv == Integer.MAX_VALUE || Float.isNaN(v))
                throw badCastException(Integer.TYPE, new Float(v), null);
            return rv;
        }
    
        /**
         * Same rule as toInt(float) at long bounds: saturated results and NaN are refused,
         * fractions truncated.
         */
        public final long toLong(float v)
        {
            long rv = (long)v;
            if (rv == Long.MIN_VALUE || rv == Long.MAX_VALUE || Float.isNaN(v))
                throw badCastException(Long.TYPE, new Float(v), null);
            return rv;
        }
    
        public final int toInt(double v)
        {
            int rv = (int)v;
            if (rv == Integer.MIN_VALUE || rv == Integer.MAX_VALUE || Double.isNaN(v))
                throw badCastException(Integer.TYPE, new Double(v), null);
            return rv;
        }
    
        public final long toLong(double v)
        {
            long rv = (long)v;
            if (rv == Long.MIN_VALUE || rv == Long.MAX_VALUE || Double.isNaN(v))
                throw badCastException(Long.TYPE, new Double(v), null);
            return rv;
        }
    
        /**
         * Only a finite double that overflows float to infinity, e.g. 1e300, is refused;
         * infinities and NaN pass through, and 1e-300 is accepted as 0.0f.
         */
        public final float toFloat(double v)
        {
            float rv = (float)v;
            if (Float.isInfinite(rv) && !Double.isInfinite(v))
                throw badCastException(Float.TYPE, new Double(v), null);
            return rv;
        }
    
        /**
         * intValue keeps the low 32 bits, so the result is rebuilt as a BigInteger and compared;
         * 2^32 + 5 gives 5, which differs, and is refused.
         */
        public final int toInt(java.math.BigInteger v)
        {
            int rv = v.intValue();
            if (!new java.math.BigInteger(String.valueOf(rv)).equals(v))
                throw badCastException(Integer.TYPE, v, null);
            return rv;
        }
    
        public final long toLong(java.math.BigInteger v)
        {
            long rv = v.longValue();
            if (!new java.math.BigInteger(String.valueOf(rv)).equals(v))
                throw badCastException(Long.TYPE, v, null);
            return rv;
        }
    
        /**
         * floatValue gives infinity beyond float range, which is refused; in-range values may lose
         * low digits.
         */
        public final float toFloat(java.math.BigInteger v)
        {
            float rv = v.floatValue();
            if (Float.isInfinite(rv))
                throw badCastException(Float.TYPE, v, null);
            return rv;
        }
    
        public final double toDouble(java.math.BigInteger v)
        {
            double rv = v.doubleValue();
            if (Double.isInfinite(rv))
                throw badCastException(Double.TYPE, v, null);
            return rv;
        }
    
        public final int toInt(java.math.BigDecimal v)
        {
            // Any fraction is discarded, and a result equal to either int bound is refused, as is
            // an integer part that does not fit (intValue keeps only its low 32 bits).
            int rv = v.intValue();
            if (rv == Integer.MAX_VALUE || rv == Integer.MIN_VALUE || !java.math.BigInteger.valueOf(rv).equals(v.toBigInteger()))
                throw badCastException(Integer.TYPE, v, null);
            return rv;
        }
    
        /**
         * Same rule as toInt(BigDecimal), with long bounds.
         */
        public final long toLong(java.math.BigDecimal v)
        {
            long rv = v.longValue();
            if (rv == Long.MAX_VALUE || rv == Long.MIN_VALUE || !java.math.BigInteger.valueOf(rv).equals(v.toBigInteger()))
                throw badCastException(Long.TYPE, v, null);
            return rv;
        }
    
        /**
         * Values beyond float range become infinity and are refused; values too small for float
         * become zero and are accepted.
         */
        public final float toFloat(java.math.BigDecimal v)
        {
            float rv = v.floatValue();
            if (Float.isInfinite(rv))
                throw badCastException(Float.TYPE, v, null);
            return rv;
        }
    
        public final double toDouble(java.math.BigDecimal v)
        {
            double rv = v.doubleValue();
            if (Double.isInfinite(rv))
                throw badCastException(Double.TYPE, v, null);
            return rv;
        }
    }

    /**
     * Maps true and false to 1 and 0 among the integral types, and back, treating any nonzero
     * value as true.
     */
    public static class BooleanInteger extends IdentityConversionMapping
    {
        public final byte toByte(boolean v)
        {
            return (byte)(v ? 1 : 0);
        }
        
        public final short toShort(boolean v)
        {
            return (short)(v ? 1 : 0);
        }
    
        public final int toInt(boolean v)
        {
            return (v ? 1 : 0);
        }
    
        public final long toLong(boolean v)
        {
            return (v ? 1 : 0);
        }
    
        public final java.math.BigInteger toBigInteger(boolean v)
        {
            return (v ? java.math.BigInteger.ONE : java.math.BigInteger.ZERO);
        }
    
        public final boolean toBoolean(byte v)
        {
            return (v != 0);
        }
    
        public final boolean toBoolean(short v)
        {
            return (v != 0);
        }
    
        public final boolean toBoolean(int v)
        {
            return (v != 0);
        }
    
        public final boolean toBoolean(long v)
        {
            return (v != 0);
        }
    
        /**
         * Compares with ZERO by equals, so any nonzero BigInteger, negative included, is true.
         */
        public final boolean toBoolean(java.math.BigInteger v)
        {
            return !v.equals(java.math.BigInteger.ZERO);
        }
    }

    /**
     * Parses strings into primitives and prints primitives and their wrappers as strings.
     */
    public static class StringPrimitive extends IdentityConversionMapping
    {
        public Conversion getConversion(Class from, Class to)
        {
            Conversion conv = super.getConversion(from, to);
            // Reached only when no declared method or identity applies: any primitive or wrapper
            // source headed for String uses String.valueOf, so Integer 42 gives "42".
            if (conv == null &&
                from != null &&
                (from.isPrimitive() || Classes.getPrimitive(from) != null) &&
                to == String.class)
            {
                conv = STRING_CONVERSION;
            }
            return conv;
        }

        /**
         * Accepts only "true" or "false" in any letter case; "1", "yes" and " true" are refused.
         */
        public final boolean toBoolean(String v)
        {
            if (v.equalsIgnoreCase("true"))
                return true;
            else if (v.equalsIgnoreCase("false"))
                return false;
            throw badCastException(Boolean.TYPE, v, null);
        }
    
        /**
         * Parse failures, out-of-range text such as "128" included, become ClassCastException with
         * no cause.
         */
        public final byte toByte(String v)
        {
            try
            {
                return Byte.parseByte(v);
            }
            catch (NumberFormatException e) 
            {
                throw badCastException(Byte.TYPE, v, null);
            }
        }
    
        public final short toShort(String v)
        {
            try
            {
                return Short.parseShort(v);
            }
            catch (NumberFormatException e) 
            {
                throw badCastException(Short.TYPE, v, null);
            }
        }
    
        /**
         * Exactly one character is required, so "" and "ab" are both refused.
         */
        public final char toChar(String v)
        {
            if (v.length() != 1)
                throw badCastException(Character.TYPE, v, null);
            return v.charAt(0);
        }
    
        public final int toInt(String v)
        {
            try
            {
                return Integer.parseInt(v);
            }
            catch (NumberFormatException e)
            {
                throw badCastException(Integer.TYPE, v, null);
            }
        }
    
        public final long toLong(String v)
        {
            try
            {
                return Long.parseLong(v);
            }
            catch (NumberFormatException e)
            {
                throw badCastException(Long.TYPE, v, null);
            }
        }
    
        /**
         * Float.parseFloat trims surrounding spaces and accepts forms such as "NaN" and
         * "Infinity".
         */
        public final float toFloat(String v)
        {
            try
            {
                return Float.parseFloat(v);
            }
            catch (NumberFormatException e)
            {
                throw badCastException(Float.TYPE, v, null);
            }
        }
    
        public final double toDouble(String v)
        {
            try
            {
                return Double.parseDouble(v);
            }
            catch (NumberFormatException e)
            {
                throw badCastException(Double.TYPE, v, null);
            }
        }
    }

    /**
     * Adds text forms for classes, dates, time zones and the big number types on top of
     * StringPrimitive.
     */
    public static class StringSerialization extends StringPrimitive
    {
        public final String toString(Class clazz)
        {
            return clazz.getName();
        }
    
        /**
         * Loads by name through the thread's context class loader with false as the second
         * argument; any failure becomes ClassCastException carrying the original exception as
         * cause.
         */
        public final Class toClass(String string)
        {
            try
            {
                return Classes.forName(string,
                                       false,
                                       Thread.currentThread().getContextClassLoader());
            }
            catch (Exception e)
            {
                throw badCastException(Class.class, string, e);
            }
        }
    
        public final String toString(java.util.Date date)
        {
            return motive.java.text.UTCDateFormat.formatDate(date);
        }
    
        public final java.util.Date toDate(String v)
        {
            try
            {
                return motive.java.text.UTCDateFormat.parseDate(v);
            }
            catch (Exception e)
            {
                throw badCastException(java.util.Date.class, v, e);
            }
        }
    
        public final String toString(java.util.TimeZone t)
        {
            return t.getID();
        }
    
        /**
         * TimeZone.getTimeZone returns the GMT zone for an unknown ID instead of failing, so bad
         * text is not refused here.
         */
        public final java.util.TimeZone toTimeZone(String s)
        {
            return java.util.TimeZone.getTimeZone(s);
        }
    
        public final String toString(java.math.BigDecimal v)
        {
            return v.toString();
        }
    
        /**
         * Bad text raises NumberFormatException straight from the constructor, here and in
         * toBigInteger(String), rather than ClassCastException.
         */
        public final java.math.BigDecimal toBigDecimal(String v)
        {
            return new java.math.BigDecimal(v);
        }
    
        public final String toString(java.math.BigInteger v)
        {
            return v.toString();
        }
    
        public final java.math.BigInteger toBigInteger(String v)
        {
            return new java.math.BigInteger(v);
        }
    }

    /**
     * Each constant is its mapping wrapped in a cache proxy; building the mapping runs the
     * reflective scan of its to-methods once.
     */
    public static final ConversionMapping NUMERIC_PRESERVE_PRECISION_AND_CATEGORY =
        cached(new NumericPreservePrecisionAndCategory());

    public static final ConversionMapping NUMERIC_PRESERVE_MAGNITUDE =
        cached(new NumericPreserveMagnitude());

    public static final ConversionMapping NUMERIC =
        cached(new Numeric());

    public static final ConversionMapping BOOLEAN_INTEGER =
        cached(new BooleanInteger());

    public static final ConversionMapping STRING_PRIMITIVE =
        cached(new StringPrimitive());

    public static final ConversionMapping STRING_SERIALIZATION =
        cached(new StringSerialization());

    /**
     * Lookups try NUMERIC, then BOOLEAN_INTEGER, then STRING_SERIALIZATION and take the first
     * answer; compose drops their separate caches and caches the chain once.
     */
    public static final ConversionMapping ALL =
        compose(NUMERIC,
                BOOLEAN_INTEGER,
                STRING_SERIALIZATION);
}
