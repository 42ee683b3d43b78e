/*
 * Extends the generic price with the customer id, product and size definition of a customer's own
 * sales price, plus a priority and a general price list. CustomerSalesPriceTableRowHelper reads
 * the id, product and size from this class to build a grid row.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CustomerSalesPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private Object generalPriceList;
	private int priority;
	private Product product;
	/**
	 * May stay null; the row helper then puts its multiple label in the size column instead of a
	 * size id.
	 */
	private SizeDefinition sizeDefinition;

	public CustomerSalesPrice(long id) {
		super(id);
	}

	public CustomerSalesPrice() {
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public long getCustomerID() {
		return customerID;
	}

	public Product getProduct() {
		return product;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setGeneralPriceList(Object generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

}
