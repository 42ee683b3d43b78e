/*
 * Records a quantity for one combination of customer, product, size definition and finishing
 * method. The full constructor sets all five values at once, and the class has no setters, so an
 * instance built that way is fixed after construction. The id-only constructor leaves every
 * reference null and qty at 0.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CustomerProdSizeFM extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private FinishingMethod finishingMethod;
	private Product product;
	/**
	 * The count for this exact combination; the constructor stores it without checking its sign.
	 */
	private int qty;
	private SizeDefinition sizeDefinition;

	public CustomerProdSizeFM(long id) {
		super(id);
	}

	public CustomerProdSizeFM(Customer customer, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, int qty) {
		this.customer = customer;
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.finishingMethod = finishingMethod;
		this.qty = qty;
	}

	public CustomerProdSizeFM() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public int getQty() {
		return qty;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

}
