/*
 * Serializable holder that carries a workstation's scan counters as one object; it only stores the
 * values and does no counting itself.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.sql.Date;

/**
 * The scan counters of a workstation: count date, batch and day totals, the current batch.
 */
public class CountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long workStationID;
	private Date countDate;
	/**
	 * The batch total is an int and the day total a long, so the day counter has the wider range.
	 */
	private int batchTotal;
	private long dayTotal;
	/**
	 * The current batch number is text rather than a number, and its weight is a double with no
	 * unit recorded here.
	 */
	private String currentBatchNo;
	private double currentBatchWeight;

	public long getWorkStationID() {
		return workStationID;
	}

	public void setWorkStationID(long workStationID) {
		this.workStationID = workStationID;
	}

	public Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public int getBatchTotal() {
		return batchTotal;
	}

	public void setBatchTotal(int batchTotal) {
		this.batchTotal = batchTotal;
	}

	public long getDayTotal() {
		return dayTotal;
	}

	public void setDayTotal(long dayTotal) {
		this.dayTotal = dayTotal;
	}

	public String getCurrentBatchNo() {
		return currentBatchNo;
	}

	public void setCurrentBatchNo(String currentBatchNo) {
		this.currentBatchNo = currentBatchNo;
	}

	public double getCurrentBatchWeight() {
		return currentBatchWeight;
	}

	public void setCurrentBatchWeight(double currentBatchWeight) {
		this.currentBatchWeight = currentBatchWeight;
	}
}
