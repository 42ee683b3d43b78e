/*
 * A persistent budget amount of one customer for a department and a period given by year, month
 * and week; all fields are plain values set and read directly.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class BudgetPerYearCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The department is held as a reference, while the customer and the web user are held only as
	 * ids.
	 */
	private Department department;
	/**
	 * year, month and week are ints that start at 0; no range is checked, so 0 or an out-of-range
	 * month is kept.
	 */
	private int year;
	private int month;
	private int week;
	private double amount;
	private long customerID;
	private boolean periodBudget;
	private long webUserID;
	public BudgetPerYearCustomer(long id) {
		super(id);
	}

	public BudgetPerYearCustomer() {
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public boolean isPeriodBudget() {
		return periodBudget;
	}

	public void setPeriodBudget(boolean periodBudget) {
		this.periodBudget = periodBudget;
	}

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

}
