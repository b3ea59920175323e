/*
 * Puts identity and primitive handling in front of the reflective lookup: primitives on either
 * side become wrappers, a target that accepts the source returns the value unchanged, and other
 * pairs go to the declared to-methods.
 */
package motive.java.util.conversions;

import motive.java.lang.reflect.Classes;

public class IdentityConversionMapping extends ReflectConversionMapping
{
    public Conversion getConversion(Class from, Class to)
    {
        // null converts to any reference type, never to a primitive
        if (from == null)
        {
            if (to.isPrimitive())
                return null;
            else
                return Conversions.IDENTITY_CONVERSION;
        }

        if (from.isPrimitive())
            from = Classes.getWrapper(from);

        if (to.isPrimitive())
            to = Classes.getWrapper(to);
        
        if (to.isAssignableFrom(from))
            return Conversions.IDENTITY_CONVERSION;
        else
            return super.getConversion(from, to);
    }

    /**
     * Runs from the superclass constructor, so it must not rely on this class's fields.
     */
    protected Class substitute(Class orig)
    {
        Class wrapper = Classes.getWrapper(orig);
        if (wrapper != null)
            return wrapper;
        else
            return super.substitute(orig);
    }
}
