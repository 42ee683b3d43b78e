/*
 * Holds a last-seen time and a kill flag that are both fixed at construction and only read back
 * through the two getters.
 */
package obvatia.loadbalancer;

import java.sql.Timestamp;

/**
 * When a monitored process was last seen alive, and whether it is to be killed if it is not seen again.
 */
public class LoadBalancerTimestampObject {

	private final Timestamp timestamp;
	private final boolean shouldKill;

	public LoadBalancerTimestampObject(Timestamp timestamp, boolean shouldKill) {
		this.timestamp = timestamp;
		this.shouldKill = shouldKill;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public boolean isShouldKill() {
		return shouldKill;
	}
}
