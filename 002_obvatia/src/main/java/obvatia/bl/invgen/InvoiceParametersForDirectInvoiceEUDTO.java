package obvatia.bl.invgen;

import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import java.util.ArrayList;

public class InvoiceParametersForDirectInvoiceEUDTO extends InvoiceParametersForGlobalUseDTO {

	private long debtorID;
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


}
