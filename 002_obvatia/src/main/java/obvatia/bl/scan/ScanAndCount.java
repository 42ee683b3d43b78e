/*
 * Ties a scan-and-count record to a billing Stop. stop has only a getter, so no code here assigns
 * it and it is null on a new object.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;

import java.io.Serializable;

public class ScanAndCount extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Stop stop;

	public ScanAndCount() {
	}

	public ScanAndCount(long id) {
		super(id);
	}

	public Stop getStop() {
		return stop;
	}
}
