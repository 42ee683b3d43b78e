/*
 * A special charge price for one SpecialCharge, adding that selector to the percentage and the
 * minimum and maximum amounts of GenericSpecialChargePrice.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.billing.SpecialCharge;

public class GeneralSpecialChargePrice extends GenericSpecialChargePrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private SpecialCharge specialCharge;

	public GeneralSpecialChargePrice(long id) {
		super(id);
	}

	public GeneralSpecialChargePrice() {
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}
}
