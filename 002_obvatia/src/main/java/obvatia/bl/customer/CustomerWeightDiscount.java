/*
 * Extends the generic discount with the customer's weighing category that it applies to.
 */
package obvatia.bl.customer;

import java.io.Serializable;

/** A customer's own weight discount of one of its weighing categories, from its start date on. */
public class CustomerWeightDiscount extends GenericDiscount implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The only field added to what GenericDiscount provides; it stays null until
	 * setWeighingCategoryPerCustomer is called.
	 */
	private WeighingCategoryPerCustomer weighingCategoryPerCustomer;

	public CustomerWeightDiscount(long id) {
		super(id);
	}

	public CustomerWeightDiscount() {
	}

	public WeighingCategoryPerCustomer getWeighingCategoryPerCustomer() {
		return weighingCategoryPerCustomer;
	}

	public void setWeighingCategoryPerCustomer(WeighingCategoryPerCustomer weighingCategoryPerCustomer) {
		this.weighingCategoryPerCustomer = weighingCategoryPerCustomer;
	}
}
