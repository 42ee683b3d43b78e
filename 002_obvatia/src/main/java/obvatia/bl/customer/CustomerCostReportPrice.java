/*
 * Stores a price and a start date for a ProductListPerCustomer. It fills the IPOPrice contract
 * with setParentPriceObject, which sets that owner from a PersistentObject.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * The cost report price of a product of a customer's product list from its start date on.
 */
public class CustomerCostReportPrice extends PersistentObject implements IPOPrice, Serializable {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer productListPerCustomer;
	/**
	 * A double, so a decimal price such as 0.1 is held only approximately.
	 */
	private double price;
	private Date startDate;

	public CustomerCostReportPrice(long id) {
		super(id);
	}

	public CustomerCostReportPrice() {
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

	/**
	 * Casts the parent to ProductListPerCustomer. Any other PersistentObject type throws
	 * ClassCastException, and null is stored as null.
	 */
	public void setParentPriceObject(PersistentObject parent) {
		this.productListPerCustomer = (ProductListPerCustomer) parent;
	}
}
