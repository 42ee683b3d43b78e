/*
 * Adds the product and size definition selectors to the shared fields of GenericPrice, whose
 * price, start date, priority and price list it inherits unchanged.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/** An emblem price of a general price list: of a product (the emblem) and size, from its start date on. */
public class GeneralEmblemPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;

	/**
	 * Passes the id up through GenericPrice to PersistentObject; both selectors stay null until
	 * set.
	 */
	public GeneralEmblemPrice(long id) {
		super(id);
	}

	public GeneralEmblemPrice() {
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
