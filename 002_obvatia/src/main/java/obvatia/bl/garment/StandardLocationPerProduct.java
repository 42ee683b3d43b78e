/*
 * Links a product, a customer and a customer-owned flag to a standard StockRoomLocation. All four
 * values come through setters, and nothing ties the flag to whether a customer is set.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;

import java.io.Serializable;

public class StandardLocationPerProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private boolean isCustomerOwned;
	private Product product;
	/**
	 * The target location; null until setStockRoomLocation runs.
	 */
	private StockRoomLocation stockRoomLocation;

	public StandardLocationPerProduct() {
	}

	public StandardLocationPerProduct(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public boolean isCustomerOwned() {
		return isCustomerOwned;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerOwned(boolean isCustomerOwned) {
		this.isCustomerOwned = isCustomerOwned;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
