/*
 * Extends the generic special-charge price with the customer and the special charge it applies to.
 * Both are held as object references and stay null until they are set.
 */
package obvatia.bl.customer;

import java.io.Serializable;

import obvatia.bl.billing.SpecialCharge;

public class CustomerSpecialChargePrice extends GenericSpecialChargePrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private SpecialCharge specialCharge;

	public CustomerSpecialChargePrice(long id) {
		super(id);
	}

	public CustomerSpecialChargePrice() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}
}
