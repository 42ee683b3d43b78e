/*
 * Persistent billing settings of a client: its invoice category, an int code for how invoices are
 * sent, and a count of labels that are free of charge.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * What is charged to a residential client: the labels it still gets free of charge.
 */
public class ClientBillingInfo extends PersistentObject implements Serializable {

	private ClientInvoiceCategory invoiceCategory;
	/**
	 * Int code defaulting to 0; ClientContactPerson has a field of the same name and type.
	 */
	private int sendInvoiceBy;

	private static final long serialVersionUID = 1L;

	/**
	 * Has no lower-bound check, so the setter stores negative counts as given.
	 */
	private int labelsFreeOfCharge;

	public ClientBillingInfo() {
	}

	public ClientBillingInfo(long id) {
		setID(id);
	}

	public int getLabelsFreeOfCharge() {
		return labelsFreeOfCharge;
	}

	public void setLabelsFreeOfCharge(int labelsFreeOfCharge) {
		this.labelsFreeOfCharge = labelsFreeOfCharge;
	}

	public ClientInvoiceCategory getInvoiceCategory() {
		return invoiceCategory;
	}

	public void setInvoiceCategory(ClientInvoiceCategory invoiceCategory) {
		this.invoiceCategory = invoiceCategory;
	}

	public int getSendInvoiceBy() {
		return sendInvoiceBy;
	}

	public void setSendInvoiceBy(int sendInvoiceBy) {
		this.sendInvoiceBy = sendInvoiceBy;
	}
}
