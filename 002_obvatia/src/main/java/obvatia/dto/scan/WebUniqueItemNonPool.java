/*
 * Built empty or in full by the nine-argument constructor, then read through getters. There are no
 * setters, so an instance made by the empty constructor stays at 0 and null.
 */
package obvatia.dto.scan;

import java.io.Serializable;
import java.sql.Date;

/**
 * A personal garment of a customer as the web portal lists it: the item, its product, size and washes, and the wearer
 * who has it.
 */
public class WebUniqueItemNonPool implements Serializable {

	private static final long serialVersionUID = 1L;

	private long uniqueItemID;
	private String idCode;
	private String productCode;
	private String productDescription;
	private String sizeCode;
	/**
	 * A primitive int, so an item built without a count reads 0 washes.
	 */
	private int washesTotal;
	/**
	 * lastIssueDate is a java.sql.Date held by reference and may be null.
	 */
	private Date lastIssueDate;
	/**
	 * wearerNumber is a primitive long, and the empty constructor leaves it at 0.
	 */
	private long wearerNumber;
	private String wearerName;

	public WebUniqueItemNonPool() {
	}

	/**
	 * Arguments follow the field order. productCode, productDescription and sizeCode are three
	 * Strings in a row, so swapping two of them compiles silently.
	 */
	public WebUniqueItemNonPool(long uniqueItemID, String idCode, String productCode, String productDescription, String sizeCode, int washesTotal, Date lastIssueDate, long wearerNumber, String wearerName) {
		this.uniqueItemID = uniqueItemID;
		this.idCode = idCode;
		this.productCode = productCode;
		this.productDescription = productDescription;
		this.sizeCode = sizeCode;
		this.washesTotal = washesTotal;
		this.lastIssueDate = lastIssueDate;
		this.wearerNumber = wearerNumber;
		this.wearerName = wearerName;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public String getIdCode() {
		return idCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public int getWashesTotal() {
		return washesTotal;
	}

	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public String getWearerName() {
		return wearerName;
	}
}
