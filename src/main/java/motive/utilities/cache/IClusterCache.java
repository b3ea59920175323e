package motive.utilities.cache;

import java.util.Collection;
import java.util.Map;

import motive.utilities.api.javascript.ICluster;
import motive.utilities.api.javascript.IComponentInstance;

/**
 * This cache stores a property value that is used within the field. Properties
 * that are noncluster are not tied to a specific cluster/group/site. A
 * cluster/group/site property is a subset of properties that have the same
 * cluster/group/site
 * 
 **/
public interface IClusterCache {
    /**
     * Used for the non cluster properties
     * 
     */
    public Object getValue(String id) throws ClusterCacheException;

    /**
     * Used for properties associated with the cluster
     * 
     * @throws ClusterCacheException
     * 
     */
    public Object getValue(String id, String clusterId)
            throws ClusterCacheException;

    /**
     * Stores an element, keyed by its id and cluster id.
     */
    public Object putValue(IClusterCacheElement clusterElement)
            throws ClusterCacheException;

    /**
     * Collections and Maps in this interface are raw; element types are left to implementations.
     */
    public Collection getValues(String clusterId);

    public ICluster getCluster(String clusterId);

    public IComponentInstance getComponentInstance(String clusterId);

    /**
     * Takes the cluster object itself rather than its id.
     */
    public Collection getClusterContexts(ICluster cluster);

    /**
     * Resolves a cluster from an instance together with a cluster function id.
     */
    public ICluster getCluster(IComponentInstance clusterInstance,
            String clusterFunctionId);

    public Collection getStates(String id);

    public Map getIdToContextMapping();
}
