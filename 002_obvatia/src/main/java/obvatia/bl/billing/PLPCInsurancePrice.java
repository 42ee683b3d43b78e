/*
 * Holds a price for a product in a size definition for one customer, valid from its start date. It
 * extends GenericPrice and adds a creation timestamp.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class PLPCInsurancePrice extends GenericPrice {

	private Timestamp creationTimestamp;
	/**
	 * Only the customer's id is kept, not a customer object.
	 */
	private long customerID;
	private Product product;
	private SizeDefinition sizeDefinition;
	private double price;
	/**
	 * A java.sql.Date, so only the day counts, while creationTimestamp also keeps the time.
	 */
	private Date startDate;

	/**
	 * The no-argument constructor passes -1 as the id.
	 */
	public PLPCInsurancePrice() {
		this(-1L);
	}

	public PLPCInsurancePrice(long id) {
		super(id);
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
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

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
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
