/*
 * A persistent contact person of a customer, with a name and with active and invoice-contact
 * flags.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContactPerson extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Set as given; this class does not touch the Customer object, so keeping both ends in step is
	 * up to the callers.
	 */
	private Customer customer;
	/**
	 * A plain flag; nothing here limits a customer to one invoice contact person.
	 */
	private boolean invoiceContactPerson;
	private String name;

	public ContactPerson(long id) {
		super(id);
	}

	public ContactPerson() {
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isInvoiceContactPerson() {
		return invoiceContactPerson;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setInvoiceContactPerson(boolean invoiceContactPerson) {
		this.invoiceContactPerson = invoiceContactPerson;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
