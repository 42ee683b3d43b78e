/*
 * A persistent cost center of a customer, with a code, a description, a contact person and an
 * invoice address.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CostCenter extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * contactPerson has a getter but no setter in this class.
	 */
	private ContactPerson contactPerson;
	private Customer customer;
	private String description;
	/**
	 * An Address reference kept as given, not copied, so changes to that object show here.
	 */
	private Address invoiceAddress;
	/**
	 * transferId has only a getter here; no method of this class changes it from its initial 0.
	 */
	private long transferId;

	public CostCenter(long id) {
		super(id);
	}

	public CostCenter() {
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

	public long getTransferId() {
		return transferId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public Customer getCustomer() {
		return customer;
	}

}
