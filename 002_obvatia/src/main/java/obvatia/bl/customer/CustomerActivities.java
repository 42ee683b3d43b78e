/*
 * Holds one customer's settings for one activity: the activity and the customer, a cut-off date,
 * three business units (processing, invoicing and internal processing), and invoicing flags such
 * as finalInvoiceCreated, separateInvoice and includeNotActivityRelCharges. It is a plain bean on
 * top of PersistentObject. Each setter only stores its value, with no check, and each getter
 * returns the stored reference.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;

public class CustomerActivities extends PersistentObject implements Serializable {

	/**
	 * Kept fixed at 1 so that a serialized instance still reads back after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1L;

	private Activity activity;
	private Object activityReference;
	private Customer customer;
	private Date cutOffDate;
	private boolean finalInvoiceCreated;
	private boolean includeNotActivityRelCharges;
	private BusinessUnit internalProcessingBU;
	private BusinessUnit invoiceBusinessUnit;
	private BusinessUnit processBusinessUnit;
	private boolean separateInvoice;

	/**
	 * Passes the id on to PersistentObject; the other fields start at Java defaults.
	 */
	public CustomerActivities(long id) {
		super(id);
	}

	/**
	 * Leaves every field at its default, which is null for references and false for flags.
	 */
	public CustomerActivities() {
	}

	public Activity getActivity() {
		return activity;
	}

	public Object getActivityReference() {
		return activityReference;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Date getCutOffDate() {
		return cutOffDate;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public boolean isFinalInvoiceCreated() {
		return finalInvoiceCreated;
	}

	public boolean isIncludeNotActivityRelCharges() {
		return includeNotActivityRelCharges;
	}

	public boolean isSeparateInvoice() {
		return separateInvoice;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * Keeps the caller's java.sql.Date object itself, not a copy, so later changes the caller
	 * makes to that object show here too.
	 */
	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}

	public void setFinalInvoiceCreated(boolean finalInvoiceCreated) {
		this.finalInvoiceCreated = finalInvoiceCreated;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public void setIncludeNotActivityRelCharges(boolean includeNotActivityRelCharges) {
		this.includeNotActivityRelCharges = includeNotActivityRelCharges;
	}

	public void setSeparateInvoice(boolean separateInvoice) {
		this.separateInvoice = separateInvoice;
	}
}
