/*
 * Carries one row of a listing as a mutable bean. Every field has a getter and a setter, and only
 * the implicit no-argument constructor exists. A new instance therefore holds 0, false and null
 * until its setters run.
 */
package obvatia.dto.pwb;

import java.io.Serializable;

/**
 * A resident's own item as the web portal lists it: its code, its product and the resident (client) it belongs to.
 */
public class DTOUniqueResidentialItemWeb implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * uniqueResidentialItemID is the numeric id, and idCode is the text code. The two are stored
	 * apart, and setting one never updates the other.
	 */
	private long uniqueResidentialItemID;
	private String idCode;
	private long productID;
	private String productCode;
	/**
	 * clientID and clientNumber are independent longs, so a caller must set both to keep them
	 * consistent.
	 */
	private long clientID;
	private long clientNumber;
	private String clientName;
	/**
	 * Defaults to false, so a bean filled without setActive(true) reads as inactive.
	 */
	private boolean active;

	public long getUniqueResidentialItemID() {
		return uniqueResidentialItemID;
	}

	public void setUniqueResidentialItemID(long uniqueResidentialItemID) {
		this.uniqueResidentialItemID = uniqueResidentialItemID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public long getClientID() {
		return clientID;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
	}

	public long getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(long clientNumber) {
		this.clientNumber = clientNumber;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
