/*
 * Gives a customer its own code, description and active flag for a product group, as a plain
 * persistent bean. Values are stored exactly as set. The active flag starts false, so a new record
 * counts as inactive until setActive(true) runs. Nothing here checks that the customer or the
 * group is present.
 */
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

	public ProductGroupPerCustomer(long id) {
		super(id);
	}

	public ProductGroupPerCustomer() {
	}

	public String getCustomCode() {
		return customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public boolean isActive() {
		return active;
	}

	public Customer getCustomer() {
		return customer;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

}
