/*
 * Hands out numbered Cache instances. getCache creates an empty one on the first request for a
 * number and returns that same instance afterwards, so every caller of one manager that asks for a
 * number shares its contents. The manager holds no lock.
 */
package obvatia.cache;

import java.util.HashMap;
import java.util.Map;

import obvatia.bl.PersistentObject;

/**
 * The caches of one transaction, by number. Cache OBJECTS_CACHE holds the persistent objects loaded
 * while caching is on for their class (Transaction.startCaching).
 */
public class CacheManager {

	/** Every persistent object class. */
	public static final Class<?>[] OBJECTS = { PersistentObject.class };
	/** What the invoice job caches: every persistent object class. */
	public static final Class<?>[] PROC_INVOICE_JOB = { PersistentObject.class };

	public static final int OBJECTS_CACHE = 0;

	private final Map<Integer, Cache> caches = new HashMap<Integer, Cache>();

	public Cache getCache(int number) {
		Cache cache = caches.get(number);
		if (cache == null) {
			cache = new Cache();
			caches.put(number, cache);
		}
		return cache;
	}
}
