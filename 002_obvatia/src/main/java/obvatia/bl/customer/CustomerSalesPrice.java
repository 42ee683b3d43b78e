package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CustomerSalesPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private Object generalPriceList;
	private int priority;
	private Product product;
	private SizeDefinition sizeDefinition;
	private Date startDate;

	public CustomerSalesPrice(long p0) {
		super(p0);
	}

	public CustomerSalesPrice() {
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setCustomerID(long p0) {
		this.customerID = p0;
	}

	public void setGeneralPriceList(Object p0) {
		this.generalPriceList = p0;
	}

	public void setPriority(int p0) {
		this.priority = p0;
	}

	public void setProduct(Product p0) {
		this.product = p0;
	}

	public void setSizeDefinition(SizeDefinition p0) {
		this.sizeDefinition = p0;
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

}
