/*
 * A persistent search result row that pairs a wearer with its customer. It holds the ids, numbers
 * and names of both, a count of work orders per wearer, and a flag read by isChangeAllowed and
 * written by setChangeAllowed. All values are filled through setters and read back as stored.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ExtendedWearerSearch extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long ids, so unlike the int numbers they can be null when unset. Unboxing a null one
	 * throws NullPointerException.
	 */
	private Long customerID;
	private String customerName;
	private int customerNumber;
	private boolean isChangeAllowed;
	/**
	 * A plain count stored as given, 0 until set.
	 */
	private int noOfWorkOrdersPerWearer;
	private String wearerFullName;
	private Long wearerID;
	private int wearerNumber;

	public ExtendedWearerSearch() {
	}

	public ExtendedWearerSearch(long id) {
		super(id);
	}

	public Long getCustomerID() {
		return customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public int getCustomerNumber() {
		return customerNumber;
	}

	public int getNoOfWorkOrdersPerWearer() {
		return noOfWorkOrdersPerWearer;
	}

	public String getWearerFullName() {
		return wearerFullName;
	}

	public Long getWearerID() {
		return wearerID;
	}

	public int getWearerNumber() {
		return wearerNumber;
	}

	public boolean isChangeAllowed() {
		return isChangeAllowed;
	}

	public void setCustomerID(Long customerID) {
		this.customerID = customerID;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(int customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setChangeAllowed(boolean changeAllowed) {
		this.isChangeAllowed = changeAllowed;
	}

	public void setNoOfWorkOrdersPerWearer(int noOfWorkOrdersPerWearer) {
		this.noOfWorkOrdersPerWearer = noOfWorkOrdersPerWearer;
	}

	public void setWearerFullName(String wearerFullName) {
		this.wearerFullName = wearerFullName;
	}

	public void setWearerID(Long wearerID) {
		this.wearerID = wearerID;
	}

	public void setWearerNumber(int wearerNumber) {
		this.wearerNumber = wearerNumber;
	}
}
