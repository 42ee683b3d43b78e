/*
 * Links a stored record to an invoice line type with a sequence number. The class only holds the
 * two values, and nothing here sorts by the number.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class PlantInvoiceLineType extends PersistentObject {

	private InvoiceLineType invoiceLineType;
	private int sequenceNumber;

	public PlantInvoiceLineType() {
		this(-1L);
	}

	public PlantInvoiceLineType(long id) {
		super(id);
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
