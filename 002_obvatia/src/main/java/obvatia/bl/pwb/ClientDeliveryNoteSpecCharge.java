/*
 * Persistent special charge placed on a client delivery note. It holds which SpecialCharge
 * applies, the quantity and price, and the cost center and invoice line it is booked to. It points
 * to its note by reference and computes no total.
 */
package obvatia.bl.pwb;

import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientDeliveryNoteSpecCharge extends PersistentObject implements Serializable {

	private CostCenter costCenter;
	/**
	 * Null until set, like costCenter.
	 */
	private InvoiceLine invoiceLine;

	private static final long serialVersionUID = 1L;

	public ClientDeliveryNoteSpecCharge() {
	}

	public ClientDeliveryNoteSpecCharge(long id) {
		setID(id);
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	/** the special charge that the client delivery note charges, how often and at what price */
	private SpecialCharge specialCharge;
	/**
	 * Doubles, so fractional quantities are allowed; nothing in this class multiplies quantity by
	 * price.
	 */
	private double quantity;
	private double price;

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/** the client delivery note that carries the charge */
	private ClientDeliveryNote clientDeliveryNote;

	public ClientDeliveryNote getClientDeliveryNote() {
		return clientDeliveryNote;
	}

	public void setClientDeliveryNote(ClientDeliveryNote clientDeliveryNote) {
		this.clientDeliveryNote = clientDeliveryNote;
	}
}
