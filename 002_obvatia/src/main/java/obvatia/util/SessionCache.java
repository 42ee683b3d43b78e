/*
 * Keeps one map of names to values per session, inside a single static weak map keyed by the
 * current session. Calls made outside any session share one map under a fixed key. Each entry key
 * is the owner class's name, a dot and the name, so two classes can use the same name. Every read
 * and write of the maps holds the lock of the static map.
 */
package obvatia.util;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;

/**
 * Values that server code keeps for the session of the current call, each under the class that owns
 * it and a name; they go when the session is gone.
 */
public class SessionCache {

	/**
	 * Weak keys let a map go once nothing else holds its session. The NO_SESSION key is static and
	 * never goes.
	 */
	private static final Map<Object, Map<String, Object>> VARIABLES = new WeakHashMap<Object, Map<String, Object>>();
	private static final Object NO_SESSION = new Object();

	private static Map<String, Object> variables(boolean create) {
		Session session = AppServer.getCurrentSession();
		Object key = session != null ? session : NO_SESSION;
		synchronized (VARIABLES) {
			Map<String, Object> map = VARIABLES.get(key);
			if (map == null && create) {
				map = new HashMap<String, Object>();
				VARIABLES.put(key, map);
			}
			return map;
		}
	}

	public static Object getSessionVariable(Class owner, String name) {
		Map<String, Object> map = variables(false);
		synchronized (VARIABLES) {
			return map == null ? null : map.get(owner.getName() + "." + name);
		}
	}

	/** The value, or the given default when the session holds none. */
	public static Object getSessionVariable(Class owner, String name, Object defaultValue) {
		Object value = getSessionVariable(owner, name);
		return value == null ? defaultValue : value;
	}

	public static void setSessionVariable(Class owner, String name, Object value) {
		Map<String, Object> map = variables(true);
		synchronized (VARIABLES) {
			// Setting null removes the entry, so a later read returns null or the default.
			if (value == null) {
				map.remove(owner.getName() + "." + name);
			} else {
				map.put(owner.getName() + "." + name, value);
			}
		}
	}
}
