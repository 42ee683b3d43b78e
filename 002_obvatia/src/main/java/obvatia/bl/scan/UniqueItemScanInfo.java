/*
 * A serializable PersistentObject with no fields of its own; both constructors simply pass
 * through.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class UniqueItemScanInfo extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public UniqueItemScanInfo() {
	}

	public UniqueItemScanInfo(long id) {
		super(id);
	}
}
