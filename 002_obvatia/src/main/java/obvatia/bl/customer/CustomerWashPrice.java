/*
 * Extends the generic wash price with the customer product-list line it prices, an int price type,
 * a priority and a general price list reference held as a plain Object.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class CustomerWashPrice extends GenericWashPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object generalPriceList;
	/**
	 * An int code that getPriceType returns as stored; it stays 0 until set.
	 */
	private int priceType;
	private int priority;
	private ProductListPerCustomer productListPerCustomer;

	public CustomerWashPrice(long id) {
		super(id);
	}

	public CustomerWashPrice() {
	}

	public int getPriceType() {
		return priceType;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setGeneralPriceList(Object generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}


}
