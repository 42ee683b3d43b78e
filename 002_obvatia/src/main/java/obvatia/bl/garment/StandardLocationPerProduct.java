package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

import java.io.Serializable;

public class StandardLocationPerProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private boolean isCustomerOwned;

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
}
