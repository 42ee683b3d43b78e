package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.plant.BusinessUnit;

public class InvoiceJobBusinessUnit extends PersistentObject {

	private BusinessUnit businessUnit;
	private Address emailAddress;

	public InvoiceJobBusinessUnit() {
		this(-1L);
	}

	public InvoiceJobBusinessUnit(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public Address getEmailAddress() {
		return emailAddress;
	}


}
