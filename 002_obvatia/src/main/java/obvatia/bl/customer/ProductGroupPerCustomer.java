package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductGroup;

public class ProductGroupPerCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String customCode;
	private String customDescription;
	private Customer customer;
	private ProductGroup productGroup;

	public ProductGroupPerCustomer(long p0) {
		super(p0);
	}

	public ProductGroupPerCustomer() {
	}

	public String getCustomCode() {
		return customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setActive(boolean p0) {
		this.active = p0;
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setProductGroup(ProductGroup p0) {
		this.productGroup = p0;
	}

}
