/*
 * Holds one cleanroom batch as a persistent object: its number, its status code, the washing
 * process it uses and whether it is a repair batch. The two status constants are the values OrsMgr
 * writes when a batch is autocompleted (8) and when it is completed (9).
 */
package obvatia.bl.ors;

import java.io.Serializable;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.WashingProcess;

/** A batch of OR (cleanroom) items processed together: its number, status and washing process. */
public class CleanroomBatch extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The batch's counts out are completed automatically (the details dialog's autocomplete). */
	public static final int STATUS_AUTOCOMPLETED = 8;
	/** The batch is completed and its delivery notes generated. */
	public static final int STATUS_COMPLETED = 9;

	/**
	 * Written by setCleanRoomBatchNumber and read by getBatchNumber.
	 */
	private int batchNumber;
	/**
	 * Status code. Only 8 and 9 are named here; this class gives other values no meaning.
	 */
	private int batchStatus;
	private WashingProcess washingProcess;
	private boolean repairBatch;

	public CleanroomBatch() {
	}

	public CleanroomBatch(long id) {
		setID(id);
	}

	public int getBatchNumber() {
		return batchNumber;
	}

	public void setCleanRoomBatchNumber(int batchNumber) {
		this.batchNumber = batchNumber;
	}

	public int getBatchStatus() {
		return batchStatus;
	}

	public void setBatchStatus(int batchStatus) {
		this.batchStatus = batchStatus;
	}

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}

	public boolean isRepairBatch() {
		return repairBatch;
	}

	public void setRepairBatch(boolean repairBatch) {
		this.repairBatch = repairBatch;
	}
}
