/*
 * Links one special charge to a weighing-category-per-customer record, which is held only by its
 * id.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/** A special charge of a customer's weighing category; its id is the special charge's. */
public class WCPCSpecialCharge extends PersistentObject {

	/**
	 * Only the owning record's id is kept, so getting that record means looking it up by this id.
	 */
	private long weighingCategoryPerCustomerID;
	private SpecialCharge specialCharge;


	/**
	 * Passes -1 as the id to PersistentObject.
	 */
	public WCPCSpecialCharge() {
		this(-1L);
	}

	public WCPCSpecialCharge(long id) {
		super(id);
	}


	public long getWeighingCategoryPerCustomerID() {
		return weighingCategoryPerCustomerID;
	}

	public void setWeighingCategoryPerCustomerID(long weighingCategoryPerCustomerID) {
		this.weighingCategoryPerCustomerID = weighingCategoryPerCustomerID;
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}
}
