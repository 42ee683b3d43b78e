/*
 * Ties a size billing group to a surcharge percentage as a persistent object; both are stored as
 * given, with no check.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class SizeBillGroupPerProdGroup extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private SizeBillingGroup sizeBillingGroup;
	/**
	 * A double with no range check, so 0 is both the value of a new object and a real zero
	 * surcharge.
	 */
	private double surchargePercentage;

	public SizeBillGroupPerProdGroup(long id) {
		super(id);
	}

	public SizeBillGroupPerProdGroup() {
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public double getSurchargePercentage() {
		return surchargePercentage;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public void setSurchargePercentage(double surchargePercentage) {
		this.surchargePercentage = surchargePercentage;
	}
}
