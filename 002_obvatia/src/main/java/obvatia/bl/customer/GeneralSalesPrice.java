/*
 * A sales price for a product, a size definition and a size billing group, with an int volume; the
 * amount, start date, priority and price list come from GenericPrice.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;

public class GeneralSalesPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The same selector trio as GeneralReplacementPrice, which differs only by having no volume.
	 */
	private Product product;
	private SizeBillingGroup sizeBillingGroup;
	private SizeDefinition sizeDefinition;
	/**
	 * A whole number with no bounds check here; it is 0 until setVolume runs.
	 */
	private int volume;

	public GeneralSalesPrice(long id) {
		super(id);
	}

	public GeneralSalesPrice() {
	}

	public Product getProduct() {
		return product;
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

}
