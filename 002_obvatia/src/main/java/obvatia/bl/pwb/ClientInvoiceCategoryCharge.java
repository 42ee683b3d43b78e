/*
 * Persistent charge rule of a client invoice category, made of a SpecialCharge with an amount and
 * a percentage.
 */
package obvatia.bl.pwb;

import obvatia.bl.billing.SpecialCharge;
import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientInvoiceCategoryCharge extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ClientInvoiceCategoryCharge() {
	}

	public ClientInvoiceCategoryCharge(long id) {
		setID(id);
	}

	/** the special charge that each invoice of the category carries: a fixed amount, or a percentage of the invoice */
	private SpecialCharge specialCharge;
	private double amount;
	/**
	 * Both values are stored independently and default to 0; nothing here chooses between them or
	 * stops both from being set.
	 */
	private double percentage;

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
