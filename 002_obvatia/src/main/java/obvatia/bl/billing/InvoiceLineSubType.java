/*
 * Holds one subtype of an invoice line type as a stored, described record: its subtype number, the
 * tax group and turnover group that go with it, and a link back to the parent line type. All of
 * these are set and read through plain accessors, with no checks.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

public class InvoiceLineSubType extends PersistentObjectDesc {

	private long subtype;
	private TaxGroup taxGroup;
	private TurnoverGroup turnoverGroup;

	public InvoiceLineSubType() {
		this(-1L);
	}

	public InvoiceLineSubType(long id) {
		super(id);
	}

	public long getSubtype() {
		return subtype;
	}

	public void setSubtype(long subtype) {
		this.subtype = subtype;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	private InvoiceLineType invoiceLineType;

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}
}
