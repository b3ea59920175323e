package motive.utilities.cache;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.logging.Log;

/**
 * This cache stores a property value that is used within the field. Properties
 * that are noncluster are not tied to a specific cluster/group/site. A
 * cluster/group/site property is a subset of properties that have the same
 * cluster/group/site
 */
@SuppressWarnings("unchecked")
public abstract class AbstractClusterCacheImpl implements IClusterCache {
    

    /**
     * Empties all five maps, including the discoverable state map, which remove leaves untouched.
     */
    public void clear() {
        this.cache_.clear();
        this.clusterInstanceCache_.clear();
        this.clusterContextCache_.clear();
        this.clusterToParentClusterCache_.clear();
        this.discoverableStateMap_.clear();
    }

    /**
     * Remove the key which is the id of the element from the non cluster cache
     * @param propertyId
     */
    public void remove(String propertyId) {
        // A null cluster id selects the non cluster cache.
        this.remove(propertyId, null);
    }

    /**
     * Remove the element from the non cluster cache, or from the cache of the
     * given cluster if clusterId is not null.
     * @param propertyId
     * @param clusterId
     */
    public void remove(String propertyId, String clusterId) {
        if (debugging)
            log_.debug("AbstractClusterCacheImpl.remove() propertyId=" + propertyId
                    + " clusterId=" + clusterId);

        // Removal never touches discoverableStateMap_, so a removed element still appears in
        // getDiscoverableStateIterator.
        if (clusterId == null) {
            this.cache_.remove(propertyId);

        } else {

            Map<String, IClusterCacheElement> instanceMap = clusterInstanceCache_.get(clusterId);

            // An unknown cluster is a no-op.
            if (instanceMap == null)
                return;

            instanceMap.remove(propertyId);
        }
    }

    /**
     * Synchronized so that two puts for a new cluster cannot each create their own instance map
     * and lose one element between the get and the put.
     */
    public synchronized Object put(IClusterCacheElement clusterElement) {
        String clusterElementId = clusterElement.getId();
        String clusterId = clusterElement.getClusterId();

        if (debugging)
            log_.debug("AbstractClusterCacheImpl.put() clusterElementId="
                    + clusterElement.getId() + " clusterId=" + clusterElement.getClusterId());
        if (clusterId == null) {
            putDiscoverableState(clusterElement);
            // Returns the element previously stored under this id, or null.
            return this.cache_.put(clusterElementId, clusterElement);
        } else {

            Map<String, IClusterCacheElement> instanceMap = clusterInstanceCache_.get(clusterId);

            if (instanceMap == null) {
                instanceMap = new Hashtable<String, IClusterCacheElement>();
            }

            instanceMap.put(clusterElementId, clusterElement);

            // Storing the map back is harmless when it was already present and required when it
            // was just created.
            this.clusterInstanceCache_.put(clusterId, instanceMap);

            putDiscoverableState(clusterElement);

            // For cluster elements the cluster's instance map is returned, not the previous
            // element.
            return instanceMap;
        }
    }

    /**
     * Use for non cluster property retrieval.
     * 
     * @param clusterElementId
     */
    public Object getClusterElementValue(String clusterElementId)
            throws ClusterCacheException {
        return this.getClusterElementValue(clusterElementId, (List) null);
    }

    /**
     * Use driver context string for discoverable property retrieval. The
     * string holds the comma separated cluster contexts.
     * 
     * @param clusterElementId
     */
    public Object getClusterElementValue(String clusterElementId,
            String clusterContexts) throws ClusterCacheException {
        // Contexts are split on commas without trimming, so "a, b" looks up the cluster " b".
        if (clusterContexts == null || clusterContexts.equals(""))
            return this.getClusterElementValue(clusterElementId, (List) null);
        else
            return this.getClusterElementValue(clusterElementId, Arrays
                    .asList(clusterContexts.split(",")));
    }

    public Object getClusterElementValue(String key, List<String> clusterContexts)
            throws ClusterCacheException {
        // By default both gated states throw instead of returning a value.
        return getClusterElementValue(key, clusterContexts, false, false);
    }

    /**
     * @param key
     * @param contexts
     * @param getFailed if the context contains a property whose state is failed
     *            and getFailed is true, then return the property
     * @param getSkipped if the context contains a property whose state is
     *            skipped and getSkipped is true, then return the property
     */
    public Object getClusterElementValue(String key, List<String> contexts, boolean getFailed,
            boolean getSkipped) throws ClusterCacheException {
        Object value = null;
        IClusterCacheElement element = getClusterElement(key, contexts);

        if (element != null) {
            // State 4 is allowed only with getFailed and state 6 only with getSkipped. Any other
            // state returns the value.
            switch (element.getState()) {
            case 4:
                if (!getFailed) {
                    ClusterCacheException cacheException = new ClusterCacheException(
                            key, "PROPERTY_DISCOVERY_REFERENCE_ERROR");
                    // The key is reported in percent form, e.g. "host" becomes "%host%".
                    cacheException.addErrorMessageArguments(addPercent(key));

                    throw cacheException;
                }
                break;
            case 6:
                if (!getSkipped) {
                    ClusterCacheException cacheException = new ClusterCacheException(
                            key, "PROPERTY_DISCOVERY_REFERENCE_ERROR");
                    cacheException.addErrorMessageArguments(addPercent(key));

                    throw cacheException;
                }
                break;
            default:
                break;
            }
            value = element.getValue();
        }
        // Null when neither the contexts nor the non cluster cache hold the key.
        return value;
    }

    /**
     * Use for non cluster property retrieval.
     * 
     * @param clusterElementId
     */
    public IClusterCacheElement getClusterElement(String clusterElementId) {
        return this.getClusterElement(clusterElementId, (List) null);
    }

    /**
     * Looks the element up in the given cluster contexts first, then in the
     * non cluster cache.
     * 
     * @param clusterElementId
     * @param contexts
     */
    public IClusterCacheElement getClusterElement(String clusterElementId,
            List<String> contexts) {
        IClusterCacheElement element = null;

        // Contexts are searched in list order and the first match wins. A null context or id
        // throws, because Hashtable rejects null keys.
        if (contexts != null && contexts.size() > 0) {
            Iterator<String> iterator = contexts.iterator();

            while (element == null && iterator.hasNext()) {
                Map<String, IClusterCacheElement> instanceMap = clusterInstanceCache_.get(iterator
                        .next());

                if (instanceMap != null) {
                    element = instanceMap.get(clusterElementId);
                }
            }
        }

        // Falls back to the non cluster cache when no context holds the element.
        if (element == null) {
            element = this.cache_.get(clusterElementId);
        }

        return element;
    }

    /**
     * Use for the retrieval of the cluster element.
     * 
     * @param key
     * @param clusterId
     */
    public IClusterCacheElement getClusterElement(String key, String clusterId) {
        // Unlike the list overload, there is no fallback to the non cluster cache.
        IClusterCacheElement element = null;

        if (clusterId != null) {
            Map<String, IClusterCacheElement> instanceMap = clusterInstanceCache_.get(clusterId);

            if (instanceMap != null) {
                element = instanceMap.get(key);
            }

        } else {
            element = this.cache_.get(key);
        }

        return element;
    }

    public String getContextString(String clusterIdentifier) {
        return clusterContextCache_.get(clusterIdentifier);
    }

    public void putContextString(String clusterIdentifier, String contextString) {
        clusterContextCache_.put(clusterIdentifier, contextString);
    }

    public String getParentCluster(String clusterId) {
        return clusterToParentClusterCache_.get(clusterId);
    }

    public void putParentCluster(String clusterId, String parentClusterId) {
        clusterToParentClusterCache_.put(clusterId, parentClusterId);
    }

    public void putDiscoverableState(IClusterCacheElement discoverable) {
        // Keyed by id plus cluster id, so the same id in two clusters keeps two entries.
        discoverableStateMap_.put(getId(discoverable), discoverable);
    }

    public Iterator<IClusterCacheElement> getDiscoverableStateIterator() {
        // Iterates a live Hashtable view; later changes to the map affect it.
        return discoverableStateMap_.values().iterator();
    }

    public Iterator<String> getAllClusterElementIdsIterator() {
        return this.cache_.keySet().iterator();
    }

    /**
     * print out all parts of the cluster cache
     */
    public void info() {
        info("Basic Cache", this.cache_);
        info("Cluster Instance Cache", this.clusterInstanceCache_);
        info("Cluster Context Cache", this.clusterContextCache_);
        info("Cluster to Parent Cluster Cache", this.clusterToParentClusterCache_);
    }

    protected Map<String, IClusterCacheElement> cache_ = new Hashtable<String, IClusterCacheElement>();

    /**
     * Store the mapping of Cluster ID to Cluster Cache. The keys are the
     * discoverable ClusterID. The values are the discoverable Cluster Cache of
     * the cluster
     */
    protected Map<String, Map<String, IClusterCacheElement>> clusterInstanceCache_ = new Hashtable<String, Map<String, IClusterCacheElement>>();

    protected Map<String, String> clusterContextCache_ = new Hashtable<String, String>();
    protected Map<String, String> clusterToParentClusterCache_ = new Hashtable<String, String>();
    protected Map<String, IClusterCacheElement> discoverableStateMap_ = new Hashtable<String, IClusterCacheElement>();

    protected Map<String, IClusterCacheElement> getCache() {
        return this.cache_;
    }

    private static final Log log_ = Log
            .getLog(AbstractClusterCacheImpl.class);
    /**
     * Read once at class load, so later changes to the log level are not seen.
     */
    private static final boolean debugging = log_.isDebugEnabled();

    private static void info(String cacheName, Map cache) {
        if (log_.isInfoEnabled()) {
            log_.info("\n\n" + cacheName);

            for (Iterator it = cache.keySet().iterator(); it.hasNext();) {
                Object o = it.next();
                // Entries go to standard output while the heading goes to the log.
                System.out.println("key: " + o.toString() + "\n\ttype: "
                        + cache.get(o).getClass() + "\n\tvalue: " + cache.get(o));
            }
        }
    }

    private String getId(IClusterCacheElement discoverable) {
        // "cpu" in cluster "c1" gives "cpu c1"; with no cluster it gives "cpu".
        StringBuffer sb = new StringBuffer(discoverable.getId());

        String clusterId = discoverable.getClusterId();

        if (clusterId != null) {
            sb.append(" ");
            sb.append(clusterId);
        }

        return sb.toString();
    }

    /**
     * Adds % if necessary The client code does not have to worry about
     * formatting of property references.
     */
    private String addPercent(String reference) {
        StringBuffer retValue = new StringBuffer(reference);

        // A lone "%" both starts and ends with '%', so it stays "%".
        if (!reference.startsWith("%")) {
            retValue.insert(0, '%');
        }

        if (!reference.endsWith("%")) {
            retValue.append("%");
        }

        return retValue.toString();
    }

}
