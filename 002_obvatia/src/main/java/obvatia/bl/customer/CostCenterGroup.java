/*
 * A persistent cost center group record with a code, a description, a contact person and an
 * invoice address; every field has a plain getter and setter.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CostCenterGroup extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the customer as a long id, whereas CostCenter holds a Customer reference.
	 */
	private long customerID;
	private String code;
	/**
	 * contactPerson and invoiceAddress are references stored as given, not copied.
	 */
	private ContactPerson contactPerson;
	private String description;
	private Address invoiceAddress;

	public CostCenterGroup(long id) {
		super(id);
	}

	public CostCenterGroup() {
	}

	public String getCode() {
		return code;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public String getDescription() {
		return description;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}


	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}
}
