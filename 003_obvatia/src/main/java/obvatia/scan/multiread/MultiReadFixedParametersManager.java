/*
 * One shared, synchronized map of named parameters; getParams hands out a copy, so a caller can
 * read it while others change the original.
 */
package obvatia.scan.multiread;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters a multi-read screen fixes for all its batches (inscan date, stack mode, virtual
 * bundles...), sent with every validation of read tags.
 */
public final class MultiReadFixedParametersManager {
	private static final MultiReadFixedParametersManager INSTANCE = new MultiReadFixedParametersManager();

	private final Map<String, Object> params = new HashMap<String, Object>();

	private MultiReadFixedParametersManager() {
	}

	public static MultiReadFixedParametersManager getInstance() {
		return INSTANCE;
	}

	public synchronized void setParamter(String name, Object value) {
		params.put(name, value);
	}

	public synchronized void clearParamters() {
		params.clear();
	}

	public synchronized Map<String, Object> getParams() {
		// The copy is taken under the lock, and later changes do not show in it.
		return new HashMap<String, Object>(params);
	}
}
