/*
 * A cleanroom batch's ID, number and int status code. The ID and number are fixed at construction;
 * only the status can change later, through setBatchStatus.
 */
package obvatia.dto.ors;

import java.io.Serializable;

public class DTOCleanroomBatch implements Serializable {

	private static final long serialVersionUID = 1L;

	private int batchNumber;
	private int batchStatus;
	private long iD;

	public DTOCleanroomBatch(long iD, int batchNumber, int batchStatus) {
		this.iD = iD;
		this.batchNumber = batchNumber;
		this.batchStatus = batchStatus;
	}

	public int getBatchNumber() {
		return batchNumber;
	}

	public int getBatchStatus() {
		return batchStatus;
	}

	public long getID() {
		return iD;
	}

	public void setBatchStatus(int batchStatus) {
		this.batchStatus = batchStatus;
	}
}
