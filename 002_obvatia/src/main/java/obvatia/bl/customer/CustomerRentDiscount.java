package obvatia.bl.customer;

import java.io.Serializable;

public class CustomerRentDiscount extends GenericDiscount implements Serializable {

	private static final long serialVersionUID = 1L;

	private double discount;
	private Object generalDiscountList;
	private int priority;
	private ProductListPerCustomer productListPerCustomer;
	private byte typeOfRent;

	public CustomerRentDiscount(long p0) {
		super(p0);
	}

	public CustomerRentDiscount() {
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setDiscount(double p0) {
		this.discount = p0;
	}

	public void setGeneralDiscountList(Object p0) {
		this.generalDiscountList = p0;
	}

	public void setPriority(int p0) {
		this.priority = p0;
	}

	public void setProductListPerCustomer(ProductListPerCustomer p0) {
		this.productListPerCustomer = p0;
	}

	public void setTypeOfRent(byte p0) {
		this.typeOfRent = p0;
	}

}
