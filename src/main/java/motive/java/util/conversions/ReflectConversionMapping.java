/*
 * Turns a subclass's public one-argument to-methods into conversions keyed by source class, then
 * target class, after substitute has mapped each. The constructor builds the table once from the
 * runtime class and orders sources most-specific first; getConversion walks them in that order.
 * Each conversion invokes its method on this same mapping object.
 */
package motive.java.util.conversions;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import motive.java.lang.reflect.Reflect;

public abstract class ReflectConversionMapping implements ConversionMapping
{
    protected ReflectConversionMapping()
    {
        Map temp = new LinkedHashMap();
        Method[] methods = getClass().getMethods();
        // every public "toXxx(arg)" method declared in a subclass becomes a conversion
        for (int i = 0; i < methods.length; i++)
        {
            final Method method = methods[i];
            // Methods declared in ReflectConversionMapping, Object or ConversionMapping are
            // skipped, which leaves out Object's toString(); a no-argument toString() declared in
            // a subclass would still be picked up and rejected.
            if (!method.getDeclaringClass().isAssignableFrom(ReflectConversionMapping.class) &&
                method.getName().startsWith("to"))
            {
                if (method.getParameterTypes().length != 1)
                    throw new RuntimeException("Method must have one arg: "  + method);
                Class toClass = substitute(method.getReturnType());
                Class fromClass = substitute(method.getParameterTypes()[0]);
                if (fromClass.isInterface())
                    throw new RuntimeException("FromClass may not be an interface: " +
                                               fromClass.getName());
                method.setAccessible(true);
                Conversion conversion = new Conversion()
                {
                    public Object cast(Object from)
                    {
                        return Reflect.invoke(method,
                                              ReflectConversionMapping.this,
                                              new Object[]{from});
                    }
                };
                Map toClassToConversion = (Map)temp.get(fromClass);
                if (toClassToConversion == null)
                {
                    toClassToConversion = new HashMap();
                    temp.put(fromClass, toClassToConversion);
                }
                // Two methods landing on one pair after substitution, e.g. toInt(byte) and
                // toInt(Byte) under IdentityConversionMapping, are refused at construction;
                // getMethods lists only the most-derived override, so overriding is no duplicate.
                if (toClassToConversion.put(toClass, conversion) != null)
                    throw new RuntimeException("Duplicate conversion: " +
                                               fromClass +
                                               " " +
                                               toClass);
            }
        }
        // keySet and values of the same map iterate in the same order, so the two arrays line up
        // index by index.
        _fromClasses = (Class[])temp.keySet().toArray(new Class[0]);
        _toClassToConversion = (Map[])temp.values().toArray(new Map[0]);

        // move subclasses ahead of their superclasses so lookups find the most specific match first
        for (int i = 0; i < _fromClasses.length - 1; i++)
        {
            for (int j = i + 1; j < _fromClasses.length; j++)
            {
                // Example: [Number, Integer] becomes [Integer, Number].
                if (_fromClasses[i].isAssignableFrom(_fromClasses[j]))
                {
                    Class tempClass = _fromClasses[i];
                    _fromClasses[i] = _fromClasses[j];
                    _fromClasses[j] = tempClass;
                    Map tempMap = _toClassToConversion[i];
                    _toClassToConversion[i] = _toClassToConversion[j];
                    _toClassToConversion[j] = tempMap;
                }
            }
        }
    }

    /**
     * The target must match a key exactly, not by assignability, so the scan moves on to a broader
     * source class when a narrower one lacks that target; a null from makes isAssignableFrom throw
     * NullPointerException.
     */
    public Conversion getConversion(Class from, Class to)
    {
        Class[] fromClasses = _fromClasses;
        Map[] toClassToConversion = _toClassToConversion;
        for (int i = 0; i < fromClasses.length; i++)
            if (fromClasses[i].isAssignableFrom(from))
            {
                Conversion rv = (Conversion)toClassToConversion[i].get(to);
                if (rv != null)
                    return rv;
            }
        return null;
    }

    protected Class substitute(Class orig)
    {
        return orig;
    }

    private Class[] _fromClasses;
    private Map[] _toClassToConversion;
}
