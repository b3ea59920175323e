/*
 * One value transform, applied by cast to a single object.
 */
package motive.java.util.conversions;

public interface Conversion
{
    Object cast(Object value);
}
