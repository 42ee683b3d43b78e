/*
 * Counts the patient days of a customer's department for one year, month and week. It keeps the
 * raw count and an adjusted count side by side, and a flag telling whether the record counts for
 * the budget. Every field is set separately and nothing here checks that month and week agree.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PatientDay extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Department department;
	/**
	 * The year, month and week are plain ints, 0 when not set; whether a record uses month, week
	 * or both is up to the caller.
	 */
	private int year;
	private int month;
	private int week;
	private int patientDays;
	/**
	 * Kept apart from patientDays, so the original count is never overwritten by an adjustment.
	 */
	private int adjustedPatientDays;
	/**
	 * false by default, so a new record does not count for the budget until it is flagged.
	 */
	private boolean budgetRelevant;
	/**
	 * The customer is a bare id here, while the department above is an object.
	 */
	private long customerID;
	public PatientDay(long id) {
		super(id);
	}

	public PatientDay() {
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

	public int getPatientDays() {
		return patientDays;
	}

	public void setPatientDays(int patientDays) {
		this.patientDays = patientDays;
	}

	public int getAdjustedPatientDays() {
		return adjustedPatientDays;
	}

	public void setAdjustedPatientDays(int adjustedPatientDays) {
		this.adjustedPatientDays = adjustedPatientDays;
	}

	public boolean isBudgetRelevant() {
		return budgetRelevant;
	}

	public void setBudgetRelevant(boolean budgetRelevant) {
		this.budgetRelevant = budgetRelevant;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

}
