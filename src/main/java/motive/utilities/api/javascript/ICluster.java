/*
 * A map-based component with an id that also returns its instances as an untyped List.
 */
package motive.utilities.api.javascript;

import java.util.List;

public interface ICluster extends IComponent {
    @Override
    public String getId();
    public List getInstances();
}
