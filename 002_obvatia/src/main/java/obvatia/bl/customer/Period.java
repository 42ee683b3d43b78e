/*
 * Stores a period's year, number and first and last day as plain fields, with no check that the
 * start comes before the end or that the number fits the year.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * A numbered period of a year, from its first to its last day: the plant's budget periods (PERIOD) and, as
 * CustomerMonth, a customer's months.
 */
public class Period extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int year;
	/**
	 * Sequence number of the period within its year; 0 when unset.
	 */
	private int number;
	/**
	 * java.sql.Date, so the values carry days only and can go straight to JDBC.
	 */
	private Date startDate;
	private Date endDate;

	public Period(long id) {
		super(id);
	}

	public Period() {
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

}
