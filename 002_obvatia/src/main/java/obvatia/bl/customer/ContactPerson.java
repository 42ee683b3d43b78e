package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class ContactPerson extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date active;
	private Customer customer;
	private boolean invoiceContactPerson;
	private String name;

	public ContactPerson(long p0) {
		super(p0);
	}

	public ContactPerson() {
	}

	public String getName() {
		return name;
	}

	public Date isActive() {
		return active;
	}

	public boolean isInvoiceContactPerson() {
		return invoiceContactPerson;
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setInvoiceContactPerson(boolean p0) {
		this.invoiceContactPerson = p0;
	}

}
