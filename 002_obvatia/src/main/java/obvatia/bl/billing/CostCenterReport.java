/*
 * Persistent row of a weekly cost center report. Week and year identify the period, and amount,
 * quantity, delivered and minimum quantities and changes per week describe it. All fields are
 * plain values with paired accessors and no checks. The no-arg constructor gives id -1 to
 * PersistentObject.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;

public class CostCenterReport extends PersistentObject {

	private double amount;
	private int changesPerWeek;
	private CostCenter costCenter;
	private double deliveredQty;
	/**
	 * Held beside week and year, but nothing here ties the date to them, so callers must keep the
	 * two consistent.
	 */
	private Date dummyDate;
	private double minimumQty;
	private double quantity;
	/**
	 * Week and year are separate ints with no range check, so week 0 or week 54 is stored as
	 * given.
	 */
	private int week;
	private int year;

	public CostCenterReport() {
		this(-1L);
	}

	public CostCenterReport(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public double getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(double deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public Date getDummyDate() {
		return dummyDate;
	}

	public void setDummyDate(Date dummyDate) {
		this.dummyDate = dummyDate;
	}

	public double getMinimumQty() {
		return minimumQty;
	}

	public void setMinimumQty(double minimumQty) {
		this.minimumQty = minimumQty;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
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


}
