package motive.utilities;

import java.util.Hashtable;

/**
 * A Hashtable that keeps null values: the key stays present and get gives null. Keys still may
 * not be null.
 */
public class HashtableNullValuesAllowed extends Hashtable {

    /**
     * Stands for a null value inside the table; an enum, so it stays the same object when a table
     * is serialized.
     */
    private enum Null { VALUE }

    public synchronized Object put(Object key, Object value) {
        return unmask(super.put(key, value == null ? Null.VALUE : value));
    }

    public synchronized Object get(Object key) {
        return unmask(super.get(key));
    }

    public synchronized Object remove(Object key) {
        return unmask(super.remove(key));
    }

    private static Object unmask(Object value) {
        return value == Null.VALUE ? null : value;
    }
}
