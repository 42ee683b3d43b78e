package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link MiscellaneousCharge}: the charges
 * entered by hand for a customer, invoiced once.
 */
public interface IPDMiscellaneousCharge extends IPersistenceDelegate<MiscellaneousCharge> {

	/**
	 * The customer's charges in the given status that no invoice holds yet, created from the start date to the end
	 * date, in the invoice business unit (any when its id is -1).
	 */
	ArrayList getNotInvoicedLines(long customerID, int status, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException;

	/** The customer's charges in the given status that no invoice holds yet, created up to the invoice date (direct invoices). */
	ArrayList getNotInvoicedLines(long customerID, int status, long invoiceBUID, Date invoiceDate) throws ServerArchipelException;

	/** Marks the given charges ({@link MiscellaneousCharge}) as invoiced by the invoice. */
	void setLinesToInvoiced(ArrayList miscLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/**
	 * Marks the customer's cancelled charges that no invoice holds yet, up to the invoice's end date, as done by the
	 * invoice, so that no later invoice looks at them again.
	 */
	void setCancelledLinesToInvoiced(InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
