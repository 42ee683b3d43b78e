/*
 * Persistent holder of the five IDs that a resident's rent price is looked up by. Every field has
 * a plain getter and setter with no checks, so any long value is accepted. The long constructor
 * sets the persistent ID through setID.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ResidentialRent extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ResidentialRent() {
	}

	public ResidentialRent(long id) {
		setID(id);
	}

	/** the customer, product, size, finishing method and client category (-1 for any) that a resident's rent price is asked for */
	private long customerID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	/**
	 * Holds 0 when never set, because long fields default to 0. A caller wanting the "any" case
	 * must set -1 explicitly.
	 */
	private long clientCategoryID;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public long getClientCategoryID() {
		return clientCategoryID;
	}

	public void setClientCategoryID(long clientCategoryID) {
		this.clientCategoryID = clientCategoryID;
	}
}
