/*
 * Declares lookups of a value by parameter name, optionally against an object.
 */
package motive.utilities;

public interface DynamicGetter
{
    public Object get(String paramName);
    public Object get(String paramName, Object object);
}
