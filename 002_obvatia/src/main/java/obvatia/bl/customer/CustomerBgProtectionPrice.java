package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CustomerBgProtectionPrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Timestamp creationTimestamp;
	private Customer customer;
	private double price;
	private int priceComponent;
	private Product product;
	private SizeDefinition sizeDefinition;
	private Date startDate;

	public CustomerBgProtectionPrice(long p0) {
		super(p0);
	}

	public CustomerBgProtectionPrice() {
	}

	public double getPrice() {
		return price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setCreationTimestamp(Timestamp p0) {
		this.creationTimestamp = p0;
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setPrice(double p0) {
		this.price = p0;
	}

	public void setPriceComponent(int p0) {
		this.priceComponent = p0;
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
