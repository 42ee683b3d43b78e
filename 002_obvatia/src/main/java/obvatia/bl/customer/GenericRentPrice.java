/*
 * The rent price base: GenericPrice plus changes per week and a size billing group, which
 * GeneralRentPrice builds on.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.SizeBillingGroup;

public class GenericRentPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int with no bounds check; 0 until set.
	 */
	private int changesPerWeek;
	private SizeBillingGroup sizeBillingGroup;

	public GenericRentPrice(long id) {
		super(id);
	}

	public GenericRentPrice() {
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

}
