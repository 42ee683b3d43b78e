/*
 * Each field has a getter and a setter, so callers can fill a row field by field; the product
 * appears both by ID and by code.
 */
package obvatia.dto.customer;

import java.io.Serializable;

/**
 * A line of a customer's product list as seen at a consumption (distribution) point: its product, size and finishing
 * method, and whether it counts for the budget there (budget false: the point is kept out of the line's budget).
 */
public class DTOBudgetProductsPerConsPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All long IDs read 0 on a new object.
	 */
	private long distributionPointID;
	private long productListPerCustomerID;
	private long productID;
	/**
	 * The code is stored beside productID, and nothing keeps the two consistent.
	 */
	private String productCode;
	private long sizeID;
	private long finishingMethodID;
	/**
	 * False on a new object, the same value as a point kept out of the budget, so a row read
	 * before setBudget counts as excluded.
	 */
	private boolean budget;

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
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

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public boolean isBudget() {
		return budget;
	}

	public void setBudget(boolean budget) {
		this.budget = budget;
	}
}
