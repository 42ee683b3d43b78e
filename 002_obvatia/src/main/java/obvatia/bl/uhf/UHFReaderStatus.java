/*
 * Persistent record of a reader's last known state: an int status code, not interpreted here, and
 * the time the reader was last seen. They are 0 and null until set.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Timestamp;

public class UHFReaderStatus extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;
	private Timestamp timeStampLastSeen;

	public UHFReaderStatus() {
	}

	public UHFReaderStatus(long id) {
		super(id);
	}

	public int getStatus() {
		return status;
	}

	public Timestamp getTimeStampLastSeen() {
		return timeStampLastSeen;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTimeStampLastSeen(Timestamp timeStampLastSeen) {
		this.timeStampLastSeen = timeStampLastSeen;
	}
}
