/*
 * The money side of an item's loss: the loss and credit amounts, its status, the cost center and
 * processing business unit by ID, and its loss periods.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class UniqueItemLoss extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDs held as plain longs and 0 until set, together with processBuID below.
	 */
	private long costCenterID;
	/**
	 * Both amounts are doubles, 0.0 until set.
	 */
	private double creditAmount;
	private double lossAmount;
	private LossPeriods lossPeriods;
	/**
	 * An int code whose values are not defined in this class.
	 */
	private int lossStatus;
	private long processBuID;

	public UniqueItemLoss() {
	}

	public UniqueItemLoss(long id) {
		super(id);
	}

	public long getCostCenterID() {
		return costCenterID;
	}

	public double getCreditAmount() {
		return creditAmount;
	}

	public double getLossAmount() {
		return lossAmount;
	}

	public LossPeriods getLossPeriods() {
		return lossPeriods;
	}

	public long getProcessBuID() {
		return processBuID;
	}

	public void setLossStatus(int lossStatus) {
		this.lossStatus = lossStatus;
	}

	public void setCostCenterID(long costCenterID) {
		this.costCenterID = costCenterID;
	}

	public void setCreditAmount(double creditAmount) {
		this.creditAmount = creditAmount;
	}

	public void setLossAmount(double lossAmount) {
		this.lossAmount = lossAmount;
	}

	public void setProcessBuID(long processBuID) {
		this.processBuID = processBuID;
	}

	public int getLossStatus() {
		return lossStatus;
	}
}
