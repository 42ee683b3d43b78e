/*
 * Stores a customer's price for one product and size definition, on top of GenericPrice, together
 * with a price component, a start date and a creation timestamp. Each setter stores its value
 * without any check. The price is a double, so a decimal amount may not be held exactly in binary
 * floating point.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CustomerBgProtectionPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private Timestamp creationTimestamp;
	private Customer customer;
	private double price;
	/**
	 * A plain int code that is stored as given; no value is rejected here.
	 */
	private int priceComponent;
	private Product product;
	private SizeDefinition sizeDefinition;
	private Date startDate;

	public CustomerBgProtectionPrice(long id) {
		// Passes the id on to GenericPrice; the price starts at 0.0 and the references start null.
		super(id);
	}

	public CustomerBgProtectionPrice() {
	}

	public double getPrice() {
		return price;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Keeps the caller's Timestamp object itself, not a copy.
	 */
	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPriceComponent(int priceComponent) {
		this.priceComponent = priceComponent;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public Customer getCustomer() {
		return customer;
	}

	public int getPriceComponent() {
		return priceComponent;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}
}
