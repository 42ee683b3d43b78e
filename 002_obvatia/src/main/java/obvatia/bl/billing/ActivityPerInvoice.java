/*
 * Holds the link between one activity and the invoice header it belongs to, along with a flag
 * telling whether the cut-off date is to be restored.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Activity;

public class ActivityPerInvoice extends PersistentObject {

	private Activity activity;
	private InvoiceHeader invoiceHeader;
	/**
	 * A primitive boolean, so it is false until setRestoreCutOffDate(true) is called.
	 */
	private boolean restoreCutOffDate;

	public ActivityPerInvoice() {
		this(-1L);
	}

	public ActivityPerInvoice(long id) {
		super(id);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public void setRestoreCutOffDate(boolean restoreCutOffDate) {
		this.restoreCutOffDate = restoreCutOffDate;
	}

	public Activity getActivity() {
		return activity;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public boolean isRestoreCutOffDate() {
		return restoreCutOffDate;
	}
}
