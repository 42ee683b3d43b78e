/*
 * Describes a place a customer is delivered to: a code, a description, an active flag, the owning
 * customer, its delivery address and a transfer id, all held in plain accessor-backed fields.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class DeliveryPoint extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * False until setActive(true) is called, so isActive reports a newly built point as inactive.
	 */
	private boolean active;
	private String code;
	private Customer customer;
	/**
	 * An Address held by reference; it stays null until setDeliveryAddress is called.
	 */
	private Address deliveryAddress;
	private String description;
	private long transferId;

	public DeliveryPoint(long id) {
		super(id);
	}

	public DeliveryPoint() {
	}

	public String getCode() {
		return code;
	}

	public long getTransferId() {
		return transferId;
	}

	public boolean isActive() {
		return active;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
