package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

public class CustomerWashPrice extends GenericWashPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object generalPriceList;
	private int priceType;
	private int priority;
	private ProductListPerCustomer productListPerCustomer;
	private Date startDate;

	public CustomerWashPrice(long p0) {
		super(p0);
	}

	public CustomerWashPrice() {
	}

	public int getPriceType() {
		return priceType;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setGeneralPriceList(Object p0) {
		this.generalPriceList = p0;
	}

	public void setPriceType(int p0) {
		this.priceType = p0;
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

}
