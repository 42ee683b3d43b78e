/*
 * Persistent batch holding a batch number, a date, and the year and week it belongs to, each set
 * on its own through setters.
 */
package obvatia.bl.pwb;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;

public class Batch extends PersistentObject implements Serializable {

	private long batchNumber;

	private static final long serialVersionUID = 1L;

	public Batch() {
	}

	public Batch(long id) {
		// Sets the id through the inherited setter after the parent's no-argument constructor has
		// run.
		setID(id);
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	private Date batchDate;

	public Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate;
	}

	/** the year and week the batch belongs to */
	private int year;
	/**
	 * Neither value is checked against batchDate or against a valid week range.
	 */
	private int week;

	public int getYear() {
		return year;
	}

	public int getWeek() {
		return week;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setWeek(int week) {
		this.week = week;
	}
}
