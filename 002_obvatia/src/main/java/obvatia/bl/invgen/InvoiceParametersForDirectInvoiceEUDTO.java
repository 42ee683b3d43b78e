/*
 * Extends the global run parameters with a debtor ID, a delivery note list, the invoice business
 * unit and the oneInvoiceForAll flag, all through plain accessors.
 */
package obvatia.bl.invgen;

import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import java.util.ArrayList;

public class InvoiceParametersForDirectInvoiceEUDTO extends InvoiceParametersForGlobalUseDTO {

	private long debtorID;
	/**
	 * Raw list stored by reference: its element type is not declared, so readers cast the
	 * elements, and later changes by the caller show through the getter.
	 */
	private ArrayList deliveryNotes;
	private BusinessUnit invoiceBU;
	private boolean oneInvoiceForAll;

	public long getDebtorID() {
		return debtorID;
	}

	public ArrayList getDeliveryNotes() {
		return deliveryNotes;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}


	public boolean isOneInvoiceForAll() {
		return oneInvoiceForAll;
	}

	public void setDebtorID(long debtorID) {
		this.debtorID = debtorID;
	}

	public void setDeliveryNotes(ArrayList deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public void setOneInvoiceForAll(boolean oneInvoiceForAll) {
		this.oneInvoiceForAll = oneInvoiceForAll;
	}
}
