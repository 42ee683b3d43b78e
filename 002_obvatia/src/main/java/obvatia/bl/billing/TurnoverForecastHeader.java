/*
 * Holds the header of a turnover forecast for one week of a year: the invoice business unit, the
 * forecast date and the total amount.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class TurnoverForecastHeader extends PersistentObject {

	private Date date;
	private BusinessUnit invoiceBU;
	/**
	 * The total is stored as set. Nothing here sums detail amounts into it, so callers keep it in
	 * step with the details that carry this header's id.
	 */
	private double totalAmount;
	private int week;
	private int year;

	/**
	 * Passes -1 as the id to PersistentObject.
	 */
	public TurnoverForecastHeader() {
		this(-1L);
	}

	public TurnoverForecastHeader(long id) {
		super(id);
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}
}
