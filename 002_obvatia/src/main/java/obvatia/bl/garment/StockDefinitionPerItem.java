/*
 * Holds the key of one stock line (stock room, product, size and owner) that StockRoomService
 * looks up or creates. Its grade reservations point back to it. The service reads its default
 * supplier to value a piece or find a purchase price.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

import java.io.Serializable;

/** The stock of a product and size in a stock room, laundry or customer owned (for a customer), with its default supplier. */
public class StockDefinitionPerItem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private StockRoom stockRoom;
	private Product product;
	private SizeDefinition sizeDefinition;
	private boolean customerOwned;
	/**
	 * The service leaves this null for general stock when it is given customer id -1;
	 * customerOwned tells whether this customer owns the stock.
	 */
	private Customer customer;
	/**
	 * Null when created without a supplier id above zero; updateStockDefinitionItems replaces it
	 * for many definitions at once.
	 */
	private Supplier defaultSupplier;

	public StockDefinitionPerItem() {
	}

	/**
	 * The service builds one with id -1 before create, and with a known id as a bare reference.
	 */
	public StockDefinitionPerItem(long id) {
		super(id);
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Supplier getDefaultSupplier() {
		return defaultSupplier;
	}

	public void setDefaultSupplier(Supplier defaultSupplier) {
		this.defaultSupplier = defaultSupplier;
	}
}
