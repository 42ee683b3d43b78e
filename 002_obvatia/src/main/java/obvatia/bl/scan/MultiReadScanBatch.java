/*
 * A multi-read batch that holds only its ID and a sub-batch number.
 * ScanMgr.createMultiReadScanBatch stores it empty, so subBatch starts at 0, and the batch's
 * contents and processing are keyed on its ID.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class MultiReadScanBatch extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int subBatch;

	public MultiReadScanBatch() {
	}

	public MultiReadScanBatch(long id) {
		super(id);
	}

	public int getSubBatch() {
		return subBatch;
	}

	public void setSubBatch(int subBatch) {
		this.subBatch = subBatch;
	}
}
