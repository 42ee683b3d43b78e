/*
 * Holds a wearer's inventory line affected by a product conversion, with the wearer's details for
 * display or checks. The customer and sizes are held as bare ids, and the size code as text
 * alongside its id. It is a data holder that callers fill through setters.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * A wearer's inventory line (its id) that a product conversion changes, with the wearer's details: the customer, the
 * wearer's number and name, the line's size and quantity, and the size the conversion gives it (0: its own).
 */
public class ProductConvWrInventory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The customer is a bare id, not an object, like the two size ids below.
	 */
	private long customerID;
	/**
	 * A long number, stored separately from the wearer's name text.
	 */
	private long wearerNumber;
	private String wearerName;
	private long sizeDefinitionID;
	/**
	 * The text code of sizeDefinitionID, kept so the size can be shown without a lookup.
	 */
	private String sizeCode;
	private long convertToSizeDefinitionID;
	/**
	 * An int count, 0 until set; nothing here limits it.
	 */
	private int maxInventory;

	public ProductConvWrInventory(long id) {
		super(id);
	}

	public ProductConvWrInventory() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public long getConvertToSizeDefinitionID() {
		return convertToSizeDefinitionID;
	}

	public void setConvertToSizeDefinitionID(long convertToSizeDefinitionID) {
		this.convertToSizeDefinitionID = convertToSizeDefinitionID;
	}

	public int getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(int maxInventory) {
		this.maxInventory = maxInventory;
	}
}
