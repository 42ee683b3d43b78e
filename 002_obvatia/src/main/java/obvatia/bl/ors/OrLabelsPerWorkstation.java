/*
 * Holds one persistent label entry for a workstation: the product, its size definition and its
 * finishing method. It also holds a sterilization run text, which can be read but has no setter in
 * this class.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;

/**
 * An OR label a workstation prints: the product with its size and finishing method.
 */
public class OrLabelsPerWorkstation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition size;
	private FinishingMethod finishingMethod;
	/**
	 * Free text, not a reference to another object. No setter exists here, so a new instance
	 * returns null for it.
	 */
	private String sterilizationRun;

	public OrLabelsPerWorkstation() {
	}

	public OrLabelsPerWorkstation(long id) {
		setID(id);
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public String getSterilizationRun() {
		return sterilizationRun;
	}
}
