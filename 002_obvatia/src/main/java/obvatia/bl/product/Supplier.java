/*
 * Persistent supplier record with a currency, a name and a numeric supplier number. Its string
 * form is the name.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

public class Supplier extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Currency currency;
	private String name;
	/**
	 * Plain long, so an unset number reads as 0, and nothing checks that it is unique.
	 */
	private long supplierNumber;

	public Supplier(long id) {
		super(id);
	}

	public Supplier() {
	}

	public Currency getCurrency() {
		return currency;
	}

	public String getName() {
		return name;
	}

	public long getSupplierNumber() {
		return supplierNumber;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSupplierNumber(long supplierNumber) {
		this.supplierNumber = supplierNumber;
	}

	/**
	 * Returns the name field directly, so it gives null while no name has been set.
	 */
	public String toString() {
		return name;
	}
}
