/*
 * Carries one line of a reallocation request. AllocationProcessor reads its product, size
 * definition and finishing method to find or create delivery variations. It reads the quantity to
 * move between the two distribution points.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;

/** A quantity of a product, size and finishing method that a web user allocates (again) to a distribution point. */
public class AllocationTransaction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The finishing method is held as a generic described persistent object rather than as a type
	 * of its own.
	 */
	private PersistentObjectDesc finishingMethod;
	private Product product;
	/**
	 * A signed amount, where 0 is skipped by the processor. The value is added to the target
	 * point, and its negation is added to the source point.
	 */
	private int quantity;
	private SizeDefinition sizeDefinition;

	public AllocationTransaction() {
	}

	public AllocationTransaction(long id) {
		super(id);
	}

	public PersistentObjectDesc getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setFinishingMethod(PersistentObjectDesc finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
