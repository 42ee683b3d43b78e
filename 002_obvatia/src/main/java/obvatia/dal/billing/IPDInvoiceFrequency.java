/*
 * Persistence for invoice frequencies, adding the statement-frequency invoice header of a customer
 * at a cut-off date, optionally for a debtor.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceFrequency extends IPersistenceDelegate<InvoiceFrequency> {

	InvoiceHeader getInvoiceHeaderStatementFreq(long customerID, Date cutOffDate, Long debtorID) throws ServerArchipelException;
	/**
	 * Takes a frequency number, the same kind of number that getInvoiceFrequencyForPLPC returns.
	 */
	InvoiceFrequency loadInfo(int invoiceFrequencyNumber) throws ServerArchipelException;

	/** The number of the invoice frequency that the customer's product is invoiced in, -1 when the product is not on the customer's list. */
	int getInvoiceFrequencyForPLPC(long customerID, long productID) throws ServerArchipelException;

}
