package motive.utilities.cache;

/**
 * This interface shows the getter/setter methods used to cache the cluster
 * values.
 * 
 */
public interface IClusterCacheElement {
    /**
     * This field shows the current state of Cluster Element.
     * 
     */
    public int getState();

    /**
     * States 4 and 6 make AbstractClusterCacheImpl reject lookups unless the caller allows them.
     */
    public void setState(int state);

    public void setId(String id);

    public String getId();

    public void setClusterId(String cluster);

    /**
     * A null cluster id places the element in the non cluster cache.
     */
    public String getClusterId();

    /**
     * This field shows the cached value. The actual type of the value is not
     * known.
     */
    public Object getValue();

    public boolean contextIsEqual(String discoverableId);
    
}
