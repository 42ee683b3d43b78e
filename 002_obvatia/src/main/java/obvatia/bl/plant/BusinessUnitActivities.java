/*
 * Links an activity, held by id only, to the business unit it belongs to and to the business unit
 * that invoices it.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * Which business unit invoices an activity for a business unit.
 */
public class BusinessUnitActivities extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long activityID;
	private BusinessUnit businessUnit;
	/**
	 * The invoicing unit. Nothing here requires it to differ from businessUnit; both may be the
	 * same object.
	 */
	private BusinessUnit invoicedbyBussinesUnit;

	public BusinessUnitActivities() {
	}

	public BusinessUnitActivities(long id) {
		setID(id);
	}

	public long getActivityID() {
		return activityID;
	}

	public void setActivityID(long activityID) {
		this.activityID = activityID;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public BusinessUnit getInvoicedbyBussinesUnit() {
		return invoicedbyBussinesUnit;
	}

	public void setInvoicedbyBussinesUnit(BusinessUnit invoicedbyBussinesUnit) {
		this.invoicedbyBussinesUnit = invoicedbyBussinesUnit;
	}
}
