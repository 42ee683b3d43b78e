/*
 * Links a unique item to a fabric charge by their plain IDs, with a flag for ragging.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class UniqueItemFabricCharge extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain longs rather than objects, so both stay 0 until set and no object is held.
	 */
	private long uniqueItemID;
	private long fabricChargeID;
	private boolean rag;

	public UniqueItemFabricCharge() {
	}

	public UniqueItemFabricCharge(long id) {
		super(id);
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public long getFabricChargeID() {
		return fabricChargeID;
	}

	public void setFabricChargeID(long fabricChargeID) {
		this.fabricChargeID = fabricChargeID;
	}

	public boolean isRag() {
		return rag;
	}

	public void setRag(boolean rag) {
		this.rag = rag;
	}
}
