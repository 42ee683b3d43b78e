/*
 * Wraps a HashMap keyed by any object; isCached tests whether the key is present, so a key stored
 * with a null value counts as cached even though get returns null.
 */
package obvatia.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects kept by key for the life of one transaction.
 */
public class Cache {

	private final Map<Object, Object> objects = new HashMap<Object, Object>();

	public boolean isCached(Object key) {
		return objects.containsKey(key);
	}

	public Object get(Object key) {
		return objects.get(key);
	}

	public void addToCache(Object key, Object value) {
		objects.put(key, value);
	}

	public void remove(Object key) {
		objects.remove(key);
	}

	public void clear() {
		objects.clear();
	}
}
