/*
 * Extends the generic rent price with customer-specific terms: a coefficient, an invoice frequency
 * number, a priority, a rent type, a general price list reference and the product-list line the
 * price belongs to. Every field keeps its Java default (0, 0.0 or null) until its setter is
 * called.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class CustomerRentPrice extends GenericRentPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A multiplier stored without a range check; it stays 0.0 until setCoefficient is called.
	 */
	private double coefficient;
	private Object generalPriceList;
	/**
	 * An int count stored as given; it stays 0 until set.
	 */
	private int invoiceFrequencyNumber;
	private int priority;
	private ProductListPerCustomer productListPerCustomer;
	/**
	 * Held as an int, while the rent discount stores its rent type as a byte.
	 */
	private int typeOfRent;

	public CustomerRentPrice(long id) {
		super(id);
	}

	public CustomerRentPrice() {
	}

	public double getCoefficient() {
		return coefficient;
	}

	public void setCoefficient(double coefficient) {
		this.coefficient = coefficient;
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public int getTypeOfRent() {
		return typeOfRent;
	}

	public void setGeneralPriceList(Object generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public void setTypeOfRent(int typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

}
