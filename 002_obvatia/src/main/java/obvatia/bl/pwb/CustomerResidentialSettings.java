/*
 * Persistent residential settings of a customer: int switches for capped client invoices and for
 * rent charged to clients, plus the cap amount.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class CustomerResidentialSettings extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** whether the customer's clients get capped invoices (1) and whether its clients are charged rent (1) */
	private int cappedClientInvoice;
	/**
	 * Ints rather than booleans, so the setters accept any value; nothing limits them to 0 and 1.
	 */
	private int rentForClients;

	public CustomerResidentialSettings() {
	}

	public CustomerResidentialSettings(long id) {
		setID(id);
	}

	public int getCappedClientInvoice() {
		return cappedClientInvoice;
	}

	public void setCappedClientInvoice(int cappedClientInvoice) {
		this.cappedClientInvoice = cappedClientInvoice;
	}

	public int getRentForClients() {
		return rentForClients;
	}

	public void setRentForClients(int rentForClients) {
		this.rentForClients = rentForClients;
	}

	/** the amount a capped client invoice comes to at most (0 when none is set) */
	private double cappedClientInvoiceAmount;

	/**
	 * Not tied to cappedClientInvoice here, so an amount can be set while that switch is 0.
	 */
	public double getCappedClientInvoiceAmount() {
		return cappedClientInvoiceAmount;
	}

	public void setCappedClientInvoiceAmount(double cappedClientInvoiceAmount) {
		this.cappedClientInvoiceAmount = cappedClientInvoiceAmount;
	}
}
