/*
 * Pairs a unique item's id with a packing note line given as a String. Both are fixed by the
 * constructor and read back through getters.
 */
package obvatia.dto.scan;

import java.io.Serializable;

public class DTOUniqueItemForUndoOutScan implements Serializable {

	private static final long serialVersionUID = 1L;

	private long iD;
	private String packingNoteLine;

	public DTOUniqueItemForUndoOutScan(long iD, String packingNoteLine) {
		this.iD = iD;
		this.packingNoteLine = packingNoteLine;
	}

	public long getID() {
		return iD;
	}

	public String getPackingNoteLine() {
		return packingNoteLine;
	}
}
