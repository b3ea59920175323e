/*
 * Supplies the Conversion between two classes, or null when none exists.
 */
package motive.java.util.conversions;

public interface ConversionMapping
{
    Conversion getConversion(Class from, Class to);
}
