/*
 * Tests AbstractClusterCacheImpl's lookups through a minimal subclass. Elements are stored under
 * an id and a cluster id, and a lookup tries each named cluster context, then falls back to the
 * element with no cluster. Elements in certain states raise errors unless a flag allows them.
 * Per-cluster context and parent strings are also tested, and clear empties them along with the
 * elements.
 */
package motive.utilities.cache;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import motive.utilities.api.javascript.ICluster;
import motive.utilities.api.javascript.IComponentInstance;

import org.junit.jupiter.api.Test;

class ClusterCacheTest
{
	/** The smallest caller: a cache that only looks values up, and a plain element. */
	static class Cache extends AbstractClusterCacheImpl
	{
		/**
		 * Routes getValue to the base class lookups; the remaining methods just return null.
		 */
		public Object getValue(String id) throws ClusterCacheException { return getClusterElementValue(id); }
		public Object getValue(String id, String clusterId) throws ClusterCacheException { return getClusterElementValue(id, clusterId); }
		public Object putValue(IClusterCacheElement element) { return put(element); }
		public Collection getValues(String clusterId) { return null; }
		public ICluster getCluster(String clusterId) { return null; }
		public IComponentInstance getComponentInstance(String clusterId) { return null; }
		public Collection getClusterContexts(ICluster cluster) { return null; }
		public ICluster getCluster(IComponentInstance clusterInstance, String clusterFunctionId) { return null; }
		public Collection getStates(String id) { return null; }
		public Map getIdToContextMapping() { return null; }
	}

	static class Element implements IClusterCacheElement
	{
		String id, clusterId;
		/**
		 * The tests set 4 and 6 on elements whose lookups must throw.
		 */
		int state = 2;
		Object value;

		Element(String id, String clusterId, Object value) { this.id = id; this.clusterId = clusterId; this.value = value; }
		public int getState() { return state; }
		public void setState(int state) { this.state = state; }
		public void setId(String id) { this.id = id; }
		public String getId() { return id; }
		public void setClusterId(String cluster) { clusterId = cluster; }
		public String getClusterId() { return clusterId; }
		public Object getValue() { return value; }
		public boolean contextIsEqual(String discoverableId) { return id.equals(discoverableId); }
	}

	@Test
	void looksUpThroughContextsThenTheNonClusterCache() throws Exception
	{
		Cache cache = new Cache();
		// A null cluster id stores the fallback value, used when no named context has the id.
		cache.put(new Element("port", null, "80"));
		cache.put(new Element("port", "web", "8080"));
		cache.put(new Element("host", "db", "dbhost"));

		assertEquals("80", cache.getValue("port"));
		// Trace: db holds no port and web holds 8080, so the list gives 8080 and the comma string
		// does the same; db alone or an empty string falls back to 80.
		assertEquals("8080", cache.getClusterElementValue("port", List.of("db", "web")));
		assertEquals("8080", cache.getValue("port", "db,web"));
		assertEquals("80", cache.getValue("port", "db"));
		assertEquals("80", cache.getValue("port", ""));
		assertEquals("dbhost", cache.getClusterElement("host", "db").getValue());
		// With no cluster, host has no fallback element, so the result is null.
		assertNull(cache.getClusterElement("host", (String) null));
		// A missing id yields null, not an exception.
		assertNull(cache.getValue("missing", "db"));

		cache.remove("port", "web");
		// With the web element gone, the lookup falls back to 80.
		assertEquals("80", cache.getValue("port", "web"));
		cache.remove("port");
		assertNull(cache.getValue("port"));
	}

	@Test
	void failedAndSkippedElementsThrowUnlessAllowed() throws Exception
	{
		Cache cache = new Cache();
		Element failed = new Element("user", "web", "ann");
		failed.setState(4);
		Element skipped = new Element("%pass%", null, "secret");
		skipped.setState(6);
		cache.put(failed);
		cache.put(skipped);

		ClusterCacheException e = assertThrows(ClusterCacheException.class, () -> cache.getValue("user", "web"));
		assertEquals("user", e.getId());
		assertEquals("PROPERTY_DISCOVERY_REFERENCE_ERROR", e.getMessage());
		// The id comes back wrapped in percent signs, while an id that is already wrapped is not
		// wrapped again.
		assertEquals(List.of("%user%"), e.getErrorMessageArguments());
		assertEquals(List.of("%pass%"), assertThrows(ClusterCacheException.class, () -> cache.getValue("%pass%")).getErrorMessageArguments());
		// The third argument lets the state 4 element through and the fourth lets the state 6 one
		// through; each flag covers only its own state, as the last assertion shows.
		assertEquals("ann", cache.getClusterElementValue("user", List.of("web"), true, false));
		assertEquals("secret", cache.getClusterElementValue("%pass%", null, false, true));
		assertThrows(ClusterCacheException.class, () -> cache.getClusterElementValue("user", List.of("web"), false, true));
	}

	@Test
	void contextAndParentStrings()
	{
		Cache cache = new Cache();
		cache.putContextString("web", "prod,eu");
		cache.putParentCluster("web", "site");
		assertEquals("prod,eu", cache.getContextString("web"));
		assertEquals("site", cache.getParentCluster("web"));
		cache.put(new Element("a", null, 1));
		cache.put(new Element("a", "web", 2));
		// Both elements count, including the one without a cluster.
		assertEquals(2, toList(cache.getDiscoverableStateIterator()).size());
		cache.clear();
		assertNull(cache.getContextString("web"));
		// clear also drops the element ids.
		assertFalse(cache.getAllClusterElementIdsIterator().hasNext());
	}

	/**
	 * Collects what remains of an iterator into a list so it can be counted.
	 */
	private static List<Object> toList(java.util.Iterator<?> it)
	{
		List<Object> list = new java.util.ArrayList<Object>();
		it.forEachRemaining(list::add);
		return list;
	}
}
