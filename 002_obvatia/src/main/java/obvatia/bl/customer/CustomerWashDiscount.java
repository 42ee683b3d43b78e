/*
 * Extends the generic discount with the customer product-list line it applies to, a priority and a
 * general discount list reference held as a plain Object. Unlike the rent discount, it has no rent
 * type.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class CustomerWashDiscount extends GenericDiscount implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object generalDiscountList;
	private int priority;
	private ProductListPerCustomer productListPerCustomer;

	public CustomerWashDiscount(long id) {
		super(id);
	}

	public CustomerWashDiscount() {
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setGeneralDiscountList(Object generalDiscountList) {
		this.generalDiscountList = generalDiscountList;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

}
