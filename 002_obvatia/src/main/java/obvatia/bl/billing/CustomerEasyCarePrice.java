/*
 * A GenericPrice for one customer, product and size, with its own price and start date. The
 * customer is held as a bare id, not a Customer object. Every accessor stores or returns its value
 * as given. The no-arg constructor passes id -1 on to GenericPrice.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CustomerEasyCarePrice extends GenericPrice {

	private long customerID;
	/**
	 * getPrice and setPrice read and write only this field, whatever price GenericPrice may hold
	 * itself.
	 */
	private double price;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Only a start date is held, so nothing in this class ends the price's validity.
	 */
	private Date startDate;

	public CustomerEasyCarePrice() {
		this(-1L);
	}

	public CustomerEasyCarePrice(long id) {
		super(id);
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

	public long getCustomerID() {
		return customerID;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
