/*
 * A production process buffer known by its ID and an int sequence number, with no range checked on
 * the number. ScanMgr's buffer lookups return ProductionProcessBufferDTO objects, not this class.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ProductionProcessBuffer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int sequenceNumber;

	public ProductionProcessBuffer() {
	}

	public ProductionProcessBuffer(long id) {
		super(id);
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
