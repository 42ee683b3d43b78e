/*
 * Holds one persistent record tying a customer budget definition, by its id, to a year, a month
 * and the amount charged against it. The accessors do no checks, so any year, month or amount is
 * stored as given.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/** The amount of a customer budget definition that the customer's invoices of a month (of a year) charge. */
public class CustomerInvoiceBudget extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Refers to the budget definition by its id only, so no loaded definition object travels with
	 * this record.
	 */
	private long customerBudgetDefinitionID;
	private int year;
	private int month;
	private double amount;

	public CustomerInvoiceBudget(long id) {
		super(id);
	}

	public CustomerInvoiceBudget() {
	}

	public long getCustomerBudgetDefinitionID() {
		return customerBudgetDefinitionID;
	}

	public void setCustomerBudgetDefinitionID(long customerBudgetDefinitionID) {
		this.customerBudgetDefinitionID = customerBudgetDefinitionID;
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

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
