/*
 * A line of a soil ticket. It adds to the SoilLine quantities an auto soil quantity, inventory,
 * invoice line number, finishing method, delayed even exchange and an unrelated loan flag, plus a
 * link back to the SoilTicket it belongs to.
 */
package obvatia.bl.billing;

import obvatia.bl.product.FinishingMethod;

public class SoilTicketLine extends SoilLine {

	private int autoSoilQuantity;
	private int delayedEvenExchange;
	private FinishingMethod finishingMethod;
	private int inventory;
	/**
	 * invoiceLineNumber stays 0 until set.
	 */
	private int invoiceLineNumber;
	/**
	 * This is the ticket the line belongs to. setSoilTicket only assigns this field and does not
	 * add the line to the ticket's line list, so both sides have to be set.
	 */
	private SoilTicket soilTicket;
	private boolean unrelatedLoan;

	public SoilTicketLine() {
		this(-1L);
	}

	public SoilTicketLine(long id) {
		super(id);
	}

	public void setAutoSoilQuantity(int autoSoilQuantity) {
		this.autoSoilQuantity = autoSoilQuantity;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public void setInvoiceLineNumber(int invoiceLineNumber) {
		this.invoiceLineNumber = invoiceLineNumber;
	}

	public SoilTicket getSoilTicket() {
		return soilTicket;
	}

	public void setUnrelatedLoan(boolean unrelatedLoan) {
		this.unrelatedLoan = unrelatedLoan;
	}

	public void setSoilTicket(SoilTicket soilTicket) {
		this.soilTicket = soilTicket;
	}
}
