/*
 * Persistent queue entry for one residential item's label, built on AbstractPrintQueue. It is tied
 * to the client and the unique residential item and, once invoiced, to an invoice line. It also
 * stores charging data: price, amount, whether it is chargeable and whether it was preprinted.
 * Values are only stored; no method derives one from another.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.UniqueResidentialItem;

/**
 * A label for a residential client's item, queued for a label printer, with what printing it charges.
 */
public class PrintQueueResidentialItem extends AbstractPrintQueue {

	private static final long serialVersionUID = 1L;

	private UniqueResidentialItem uniqueResidentialItem;
	private Client client;
	private InvoiceLine invoiceLine;
	/**
	 * A boxed Double, so null means no price was set, while amount is a primitive and reads 0.0
	 * when unset.
	 */
	private Double price;
	private double amount;
	/**
	 * Only the numeric ID of the delivery note is kept, not the object, and it is 0 when unset.
	 */
	private long clientDeliveryNoteID;
	private boolean chargeable;
	private boolean preprinted;
	/**
	 * An int code stored as given, with no range check.
	 */
	private int patching;

	public PrintQueueResidentialItem() {
	}

	/**
	 * Sets only the inherited ID; every other field keeps its default.
	 */
	public PrintQueueResidentialItem(long id) {
		setID(id);
	}

	public UniqueResidentialItem getUniqueResidentialItem() {
		return uniqueResidentialItem;
	}

	public void setUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) {
		this.uniqueResidentialItem = uniqueResidentialItem;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public long getClientDeliveryNoteID() {
		return clientDeliveryNoteID;
	}

	public void setClientDeliveryNoteID(long clientDeliveryNoteID) {
		this.clientDeliveryNoteID = clientDeliveryNoteID;
	}

	public boolean isChargeable() {
		return chargeable;
	}

	public void setChargeable(boolean chargeable) {
		this.chargeable = chargeable;
	}

	public boolean isPreprinted() {
		return preprinted;
	}

	public void setPreprinted(boolean preprinted) {
		this.preprinted = preprinted;
	}

	public int getPatching() {
		return patching;
	}

	public void setPatching(int patching) {
		this.patching = patching;
	}


	/** the cost center of the client whose label was printed, which the label is invoiced on */
	private CostCenter costCenter;

	public CostCenter getCostCenter() {
		return costCenter;
	}
}
