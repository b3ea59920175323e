/*
 * Looks conversions up in two mappings in order, consulting the second only when the first returns
 * null, so the first wins whenever both can convert a pair.
 */
package motive.java.util.conversions;

public class CompositeConversionMapping implements ConversionMapping
{
    public CompositeConversionMapping(ConversionMapping first, ConversionMapping second)
    {
        assert first != null;
        assert second != null;
        _first = first;
        _second = second;
    }

    public Conversion getConversion(Class from, Class to)
    {
        Conversion conv = _first.getConversion(from, to);
        if (conv == null)
            conv = _second.getConversion(from, to);
        return conv;
    }

    private ConversionMapping _first;
    private ConversionMapping _second;
}
