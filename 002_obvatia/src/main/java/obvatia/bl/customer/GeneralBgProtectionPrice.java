/*
 * A GenericPrice for a product and size definition that also carries an int price component. The
 * price, start date, priority and price list come from GenericPrice; this class only adds the
 * three selectors.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class GeneralBgProtectionPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain int code with no range check; it is 0 until set.
	 */
	private int priceComponent;
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralBgProtectionPrice(long id) {
		super(id);
	}

	public GeneralBgProtectionPrice() {
	}

	public int getPriceComponent() {
		return priceComponent;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setPriceComponent(int priceComponent) {
		this.priceComponent = priceComponent;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
