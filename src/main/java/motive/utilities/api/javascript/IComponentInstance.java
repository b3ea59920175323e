/*
 * A map-based component with an id that also reports its cluster id and a name.
 */
package motive.utilities.api.javascript;

public interface IComponentInstance extends IComponent {
    @Override
    public String getId();
    public String getClusterId();
    public String getName();
}
