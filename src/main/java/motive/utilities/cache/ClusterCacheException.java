package motive.utilities.cache;

import motive.utilities.DiscoverableException;

/**
 * Exception thrown by the cluster property caches.
 */
public class ClusterCacheException extends DiscoverableException {
    /**
     * Fixed serialization id for this exception class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new cluster cache exception.
     * 
     * @param id the id
     * @param msg the message
     */

    public ClusterCacheException(String id, String msg) {
        // The id and message are passed through unchanged.
        super(id, msg);
    }

}
