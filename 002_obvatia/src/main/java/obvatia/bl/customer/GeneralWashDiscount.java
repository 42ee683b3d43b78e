/*
 * A wash discount for a finishing method, product and size definition, built on GenericDiscount's
 * rate and start date. It has the same selectors as GeneralRentDiscount and, like it, none of
 * GenericPrice's fields.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class GeneralWashDiscount extends GenericDiscount implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three selectors stay null after the no-argument constructor.
	 */
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralWashDiscount(long id) {
		super(id);
	}

	public GeneralWashDiscount() {
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
