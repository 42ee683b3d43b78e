package obvatia.dal.billing;


import java.sql.Date;

import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceHeader extends IPDGenericInvoiceHeader {

	/** The end date of the last invoice period invoiced to the customer, or null. */
	public Date getLastCustomerInvoicedBillingDate(long customerID) throws ServerArchipelException;

	/** The number of the customer's numbered invoices dated from one date to another, the given invoice left out. */
	public int countCustomerInvoicesBetween(long customerID, Date fromDate, Date toDate, long exceptInvoiceHeaderID) throws ServerArchipelException;
}
