/*
 * Holds one dated service cost price of a product line, with its price type. As an IPOPrice it can
 * also be tied to its owning line through the generic setParentPriceObject, besides the typed
 * setter.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * The service cost price (per item) of a product of a customer's product list, of a price type, from its start date on.
 */
public class PlpcServiceCostsPrice extends PersistentObject implements IPOPrice, Serializable {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer productListPerCustomer;
	private double price;
	private Date startDate;
	/**
	 * An int code separating prices of different kinds for the same line and start date.
	 */
	private int priceType;

	public PlpcServiceCostsPrice(long id) {
		super(id);
	}

	public PlpcServiceCostsPrice() {
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	/**
	 * Sets the same field as setProductListPerCustomer. The cast means any parent that is not a
	 * ProductListPerCustomer throws ClassCastException, and null is stored as null.
	 */
	public void setParentPriceObject(PersistentObject parent) {
		this.productListPerCustomer = (ProductListPerCustomer) parent;
	}
}
