/*
 * Describes a customer budget: a code and description, a validity period from start date to end
 * date, an amount, a flag for use in invoicing, and a list of the customer's invoice budgets. All
 * fields go through plain accessors, and nothing checks that the end date comes after the start
 * date.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class CustomerBudgetDefinition extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw ArrayList with no element type, null until setAllCustomerInvoiceBudgets is called. The
	 * getter hands out this very list, so a caller that changes it also changes the definition's
	 * list.
	 */
	private ArrayList allCustomerInvoiceBudgets;
	private String code;
	private String description;
	private Date endDate;
	private Date startDate;
	private boolean usedForInvoicing;

	public CustomerBudgetDefinition(long id) {
		super(id);
	}

	public CustomerBudgetDefinition() {
	}

	public ArrayList getAllCustomerInvoiceBudgets() {
		return allCustomerInvoiceBudgets;
	}

	public void setAllCustomerInvoiceBudgets(ArrayList allCustomerInvoiceBudgets) {
		this.allCustomerInvoiceBudgets = allCustomerInvoiceBudgets;
	}

	public String getCode() {
		return code;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public boolean isUsedForInvoicing() {
		return usedForInvoicing;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setUsedForInvoicing(boolean usedForInvoicing) {
		this.usedForInvoicing = usedForInvoicing;
	}

	/** the amount that the customer's invoices of the budget's period charge */
	private double amount;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	/** the customer whose budget this is */
	private Customer customer;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDescription() {
		return description;
	}
}
