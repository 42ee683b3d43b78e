/*
 * Per-item fixed facts kept apart from UniqueItem: issue dates, the end of the full rent, the loss
 * charge date, replacement prices at first and last use, total weeks, and days in circulation
 * before the previous issue. It also holds the item's quality grade, reason code and stock room
 * location. It only holds values; no method here computes one.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;

import java.io.Serializable;
import java.sql.Date;

public class UniqueItemFixedInfo extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int daysInCircPrevIssue;
	/**
	 * java.sql.Date values, null until they are set.
	 */
	private Date endDateFullRent;
	/**
	 * ScanService.getEndDateFullRent treats a null first issue date as an item never issued and
	 * uses today instead.
	 */
	private Date firstIssueDate;
	/**
	 * Doubles that stay 0.0 until they are set.
	 */
	private double histReplacementPriceFirstUse;
	private double histReplacementPriceLastUse;
	private Date lastIssueDate;
	private Date lossChargeDate;
	/**
	 * Counts weeks as an int, 0 until set.
	 */
	private int noOfWeeksTotal;
	private QualityGrade qualityGrade;
	private ReasonCode reasonCode;
	private StockRoomLocation stockRoomLocation;

	public UniqueItemFixedInfo() {
	}

	public UniqueItemFixedInfo(long id) {
		super(id);
	}

	public int getDaysInCircPrevIssue() {
		return daysInCircPrevIssue;
	}

	public Date getFirstIssueDate() {
		return firstIssueDate;
	}

	public double getHistReplacementPriceFirstUse() {
		return histReplacementPriceFirstUse;
	}

	public double getHistReplacementPriceLastUse() {
		return histReplacementPriceLastUse;
	}

	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public Date getLossChargeDate() {
		return lossChargeDate;
	}

	public int getNoOfWeeksTotal() {
		return noOfWeeksTotal;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setEndDateFullRent(Date endDateFullRent) {
		this.endDateFullRent = endDateFullRent;
	}

	public void setLossChargeDate(Date lossChargeDate) {
		this.lossChargeDate = lossChargeDate;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Date getEndDateFullRent() {
		return endDateFullRent;
	}

	public void setDaysInCircPrevIssue(int daysInCircPrevIssue) {
		this.daysInCircPrevIssue = daysInCircPrevIssue;
	}

	public void setFirstIssueDate(Date firstIssueDate) {
		this.firstIssueDate = firstIssueDate;
	}

	public void setLastIssueDate(Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}
}
