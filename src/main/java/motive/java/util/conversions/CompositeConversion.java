/*
 * Chains two conversions: cast feeds the value through the first, then passes that result to the
 * second.
 */
package motive.java.util.conversions;

public class CompositeConversion implements Conversion
{
    public CompositeConversion(Conversion first, Conversion second)
    {
        assert first != null;
        assert second != null;
        _first = first;
        _second = second;
    }

    public Object cast(Object original)
    {
        return _second.cast(_first.cast(original));
    }

    private Conversion _first;
    private Conversion _second;
}
