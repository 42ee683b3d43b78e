package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

public class CustomerRentPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object changesPerWeek;
	private double coefficient;
	private Object generalPriceList;
	private String invoiceFrequencyNumber;
	private double price;
	private int priority;
	private ProductListPerCustomer productListPerCustomer;
	private Date startDate;
	private Object typeOfRent;

	public CustomerRentPrice(long p0) {
		super(p0);
	}

	public CustomerRentPrice() {
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public double getCoefficient() {
		return coefficient;
	}

	public String getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public double getPrice() {
		return price;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public Date getStartDate() {
		return startDate;
	}

	public int getTypeOfRent() {
		return typeOfRent;
	}

	public void setChangesPerWeek(Object p0) {
		this.changesPerWeek = p0;
	}

	public void setGeneralPriceList(Object p0) {
		this.generalPriceList = p0;
	}

	public void setInvoiceFrequencyNumber(String p0) {
		this.invoiceFrequencyNumber = p0;
	}

	public void setPrice(double p0) {
		this.price = p0;
	}

	public void setPriority(int p0) {
		this.priority = p0;
	}

	public void setProductListPerCustomer(ProductListPerCustomer p0) {
		this.productListPerCustomer = p0;
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

	public void setTypeOfRent(Object p0) {
		this.typeOfRent = p0;
	}

}
