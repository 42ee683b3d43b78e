/*
 * A persistent record of an on-site inventory adjustment: a product list of a distribution point,
 * an inventory date, a quantity, an origin code and a reference text. It only holds values; every
 * field has a plain getter and setter.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;

import java.io.Serializable;
import java.sql.Date;

public class OnSiteInventoryAdjustment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date inventoryDate;
	/**
	 * A plain int code; the class does not check its range.
	 */
	private int origin;
	/**
	 * Points to the product list entry of a distribution point, so the adjustment is tied to one
	 * product at one point.
	 */
	private ProductListPerDistributionPoint productListPerDistribPoint;
	private int quantity;
	private String reference;

	public OnSiteInventoryAdjustment() {
	}

	public OnSiteInventoryAdjustment(long id) {
		super(id);
	}

	public Date getInventoryDate() {
		return inventoryDate;
	}

	public ProductListPerDistributionPoint getProductListPerDistribPoint() {
		return productListPerDistribPoint;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setInventoryDate(Date inventoryDate) {
		this.inventoryDate = inventoryDate;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setProductListPerDistribPoint(ProductListPerDistributionPoint productListPerDistribPoint) {
		this.productListPerDistribPoint = productListPerDistribPoint;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public int getOrigin() {
		return origin;
	}

	public String getReference() {
		return reference;
	}
}
