package obvatia.bl.customer;

import java.io.Serializable;

public class CustomerRentPrice extends GenericRentPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private int changesPerWeek;
	private double coefficient;
	private Object generalPriceList;
	private String invoiceFrequencyNumber;
	private int priority;
	private ProductListPerCustomer productListPerCustomer;
	private int typeOfRent;

	public CustomerRentPrice(long p0) {
		super(p0);
	}

	public CustomerRentPrice() {
	}

	public double getCoefficient() {
		return coefficient;
	}

	public String getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public int getTypeOfRent() {
		return typeOfRent;
	}

	public void setChangesPerWeek(int p0) {
		this.changesPerWeek = p0;
	}

	public void setGeneralPriceList(Object p0) {
		this.generalPriceList = p0;
	}

	public void setInvoiceFrequencyNumber(String p0) {
		this.invoiceFrequencyNumber = p0;
	}

	public void setPriority(int p0) {
		this.priority = p0;
	}

	public void setProductListPerCustomer(ProductListPerCustomer p0) {
		this.productListPerCustomer = p0;
	}

	public void setTypeOfRent(int p0) {
		this.typeOfRent = p0;
	}

}
