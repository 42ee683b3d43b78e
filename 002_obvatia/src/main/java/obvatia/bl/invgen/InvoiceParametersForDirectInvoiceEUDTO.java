package obvatia.bl.invgen;

import java.sql.Date;
import java.util.ArrayList;

public class InvoiceParametersForDirectInvoiceEUDTO {

	private long debtorID;
	private ArrayList deliveryNotes;
	private boolean forSalesOrder;
	private Object invoiceBU;
	private Date invoiceDate;
	private boolean oneInvoiceForAll;

	public long getDebtorID() {
		return debtorID;
	}

	public ArrayList getDeliveryNotes() {
		return deliveryNotes;
	}

	public boolean isForSalesOrder() {
		return forSalesOrder;
	}

	public Object getInvoiceBU() {
		return invoiceBU;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public boolean isOneInvoiceForAll() {
		return oneInvoiceForAll;
	}


}
