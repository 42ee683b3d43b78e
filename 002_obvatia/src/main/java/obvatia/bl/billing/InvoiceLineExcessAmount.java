/*
 * An InvoiceLine subtype that adds nothing beyond its constructors.
 */
package obvatia.bl.billing;


public class InvoiceLineExcessAmount extends InvoiceLine {


	public InvoiceLineExcessAmount() {
		this(-1L);
	}

	public InvoiceLineExcessAmount(long id) {
		super(id);
	}


}
