/*
 * Value holder filled once through its six-argument constructor and read through getters. It has
 * no setters, so each instance keeps the supplier, product and size link it was built with.
 */
package obvatia.dto.product;

import java.io.Serializable;
import java.sql.Date;

/** A supplier's product size (AGGSUPPLIERPRODUCTSIZE) that supplies a laundry's product size, with its supplier and product. */
public class DTOSupplierPerProductSizes implements Serializable {

	private static final long serialVersionUID = 1L;

	private long supplierID;
	private String supplierName;
	private long aggSupplierProductID;
	private String aggSupplierProductCode;
	/**
	 * A separate ID from aggSupplierProductID; the constructor links the two only by storing them
	 * side by side.
	 */
	private long aggSupplierProductSizeID;
	private Date dateActive;

	public DTOSupplierPerProductSizes(long supplierID, String supplierName, long aggSupplierProductID, String aggSupplierProductCode, long aggSupplierProductSizeID,
			Date dateActive) {
		this.supplierID = supplierID;
		this.supplierName = supplierName;
		this.aggSupplierProductID = aggSupplierProductID;
		this.aggSupplierProductCode = aggSupplierProductCode;
		this.aggSupplierProductSizeID = aggSupplierProductSizeID;
		// Stored as given; the constructor checks none of its arguments, so a null date or name
		// stays null.
		this.dateActive = dateActive;
	}

	public long getSupplierID() {
		return supplierID;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public long getAggSupplierProductID() {
		return aggSupplierProductID;
	}

	public String getAggSupplierProductCode() {
		return aggSupplierProductCode;
	}

	public long getAggSupplierProductSizeID() {
		return aggSupplierProductSizeID;
	}

	public Date getDateActive() {
		return dateActive;
	}
}
