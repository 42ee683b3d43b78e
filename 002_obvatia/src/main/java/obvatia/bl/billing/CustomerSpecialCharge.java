/*
 * A special charge set for one customer and business unit. It is limited by turnover groups,
 * invoice line types and invoice amount bounds, and it holds a tax group and a separate special
 * charge tax group. Both amount bounds start at -999 and have getters but no setter in this class.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

public class CustomerSpecialCharge extends SpecialCharge {

	/**
	 * Raw ArrayLists of turnover groups and invoice line types, stored and returned by reference;
	 * element types are not checked here.
	 */
	private ArrayList allTurnoverGroups;
	private BusinessUnit businessUnit;
	private Customer customer;
	private ArrayList invoiceLineTypes;
	/** The invoice amounts between which the charge is made; -999 where the customer sets no bound. */
	private double maxInvoiceAmount = -999;
	/**
	 * Uses the same -999 marker as maxInvoiceAmount. A caller must test for -999 before comparing,
	 * and a real bound of exactly -999 could not be told apart from no bound.
	 */
	private double minInvoiceAmount = -999;
	/**
	 * Kept apart from taxGroup, and each one is set on its own.
	 */
	private TaxGroup specialChargeTaxGroup;
	private TaxGroup taxGroup;

	/**
	 * Passes id -1 up through SpecialCharge.
	 */
	public CustomerSpecialCharge() {
		this(-1L);
	}

	public CustomerSpecialCharge(long id) {
		super(id);
	}

	public ArrayList getAllTurnoverGroups() {
		return allTurnoverGroups;
	}

	public void setAllTurnoverGroups(ArrayList allTurnoverGroups) {
		this.allTurnoverGroups = allTurnoverGroups;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setInvoiceLineTypes(ArrayList invoiceLineTypes) {
		this.invoiceLineTypes = invoiceLineTypes;
	}

	public double getMaxInvoiceAmount() {
		return maxInvoiceAmount;
	}

	public double getMinInvoiceAmount() {
		return minInvoiceAmount;
	}

	public void setSpecialChargeTaxGroup(TaxGroup specialChargeTaxGroup) {
		this.specialChargeTaxGroup = specialChargeTaxGroup;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public ArrayList getInvoiceLineTypes() {
		return invoiceLineTypes;
	}
}
