/*
 * Memoizes another mapping's lookups in a synchronized map keyed by the (from, to) class pair, so
 * repeat lookups for a pair skip the target and return the stored result, a stored null included.
 */
package motive.java.util.conversions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import motive.java.util.Pair;

public class ConversionMappingCacheProxy implements ConversionMapping
{
    public ConversionMappingCacheProxy(ConversionMapping target)
    {
        _target = target;
    }

    public ConversionMapping getTarget()
    {
        return _target;
    }

    public Conversion getConversion(Class from, Class to)
    {
        Pair key = new Pair(from, to);
        Conversion rv = (Conversion)_pairToConversion.get(key);
        // missing conversions are cached as null as well
        if (rv == null && !_pairToConversion.containsKey(key))
        {
            rv = _target.getConversion(from, to);
            _pairToConversion.put(key, rv);
        }
        return rv;
    }

    private ConversionMapping _target;
    private Map _pairToConversion =
        Collections.synchronizedMap(new HashMap());
}
