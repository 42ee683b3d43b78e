/*
 * Like UniqueItemScanInfo, a serializable PersistentObject that adds no state; the id constructor
 * hands the id on.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class UniqueItemScanInfoMultiRead extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public UniqueItemScanInfoMultiRead() {
	}

	public UniqueItemScanInfoMultiRead(long id) {
		super(id);
	}
}
