package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;

public class CustomerActivities extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Activity activity;
	private Object activityReference;
	private Customer customer;
	private Date cutOffDate;
	private boolean finalInvoiceCreated;
	private boolean includeNotActivityRelCharges;
	private Object internalProcessingBU;
	private BusinessUnit invoiceBusinessUnit;
	private BusinessUnit processBusinessUnit;
	private boolean separateInvoice;

	public CustomerActivities(long p0) {
		super(p0);
	}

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

	public Object getInternalProcessingBU() {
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

	public void setActivity(Activity p0) {
		this.activity = p0;
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setCutOffDate(Date p0) {
		this.cutOffDate = p0;
	}

	public void setFinalInvoiceCreated(boolean p0) {
		this.finalInvoiceCreated = p0;
	}

	public void setInvoiceBusinessUnit(BusinessUnit p0) {
		this.invoiceBusinessUnit = p0;
	}

	public void setProcessBusinessUnit(BusinessUnit p0) {
		this.processBusinessUnit = p0;
	}

}
