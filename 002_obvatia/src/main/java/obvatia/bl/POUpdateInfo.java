/*
 * Holds the system user who last stored a record and when, as a pair of values fixed once they are
 * set.
 */
package obvatia.bl;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Who last stored a record (system user) and when (timestamp).
 */
public class POUpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long systemUserID;
	private Timestamp timestamp;

	public POUpdateInfo(long systemUserID, Timestamp timestamp) {
		this.systemUserID = systemUserID;
		this.timestamp = timestamp;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}
}
