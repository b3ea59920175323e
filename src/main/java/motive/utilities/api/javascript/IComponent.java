/*
 * Every component is an untyped Map that also exposes a string id.
 */
package motive.utilities.api.javascript;

import java.util.Map;

public interface IComponent extends Map {
    public String getId();
}
