/*
 * Links a business unit to the address its invoice-job logs go to; the generator keys the unit's
 * log files by this address plus the record's id, and skips mailing when the address is empty or
 * null.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class InvoiceJobBusinessUnit extends PersistentObject {

	private BusinessUnit businessUnit;
	private String emailAddress;

	public InvoiceJobBusinessUnit() {
		this(-1L);
	}

	public InvoiceJobBusinessUnit(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	/** The address that the log files of the business unit's invoices are mailed to. */
	public String getEmailAddress() {
		return emailAddress;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}
