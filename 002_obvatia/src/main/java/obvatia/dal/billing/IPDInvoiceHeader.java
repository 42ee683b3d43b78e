/*
 * Extends the generic invoice-header delegate with wrappers for database procedures: pool-item
 * loss, WMU web sales and the generic purge. It adds date and count lookups per customer, line
 * numbering, and lists of invoices for settlement, for sending and by status.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.exceptions.ServerArchipelException;

/**
 * The pool-loss and WMU wrappers declare only SQLException, while genericPurge and the queries
 * declare ServerArchipelException, so callers must handle both kinds.
 */
public interface IPDInvoiceHeader extends IPDGenericInvoiceHeader {

	/** Charges the losses of pool items (database procedure); the number of rows it made. */
	int processLossForPoolItems(long plantProcessID) throws SQLException;

	/** Imports or invoices the web sales of the WMU (database procedure); the number of rows it made. */
	int processWmuWebSales(boolean isImportProcess, long plantProcessID) throws SQLException;

	/** The date of the last statement of the customer (the one it is billed to); null when it had none. */
	Date getLastCustomerStatementDate(long customerID) throws ServerArchipelException;

	/**
	 * Whether an invoice was made for the billing account (the debtor) after the from date up to the
	 * to date; for the delivered-to customer only, unless its ID is -1.
	 */
	boolean existsGeneratedInvoiceInPeriod(long billToCustomerID, Date fromDate, Date toDate, long delToCustomerID) throws ServerArchipelException;

	/** Purges the plant's old invoice data (database procedure); the number of rows it removed. */
	int genericPurge(long plantID, long plantProcessID) throws ServerArchipelException;
	/** The end date of the last invoice period invoiced to the customer, or null. */
	public Date getLastCustomerInvoicedBillingDate(long customerID) throws ServerArchipelException;

	/** The number of the customer's numbered invoices dated from one date to another, the given invoice left out. */
	public int countCustomerInvoicesBetween(long customerID, Date fromDate, Date toDate, long exceptInvoiceHeaderID) throws ServerArchipelException;

	/** Whether a direct invoice (invoice frequency Direct) billed to or delivered to the customer is dated on the given day. */
	public boolean hasDirectInvoicesForNonBusinessDay(long customerID, Date invoiceDate) throws ServerArchipelException;

	/** Writes the cost specification per distribution point of the route control's direct invoices for the process job. */
	void generateDpCostSpecification(long routeControlID, long absLogProcessJobID) throws ServerArchipelException;

	/** The line number that a new line of the invoice takes: one more than its highest. */
	public int getNextInvoiceLineNumber(long invoiceHeaderID) throws ServerArchipelException;

	/** The invoices of the route control's stops, with the stop and what the driver was to collect and collected. */
	ArrayList<InvoiceHeader> getInvoicesForSettlement(long routeControlID) throws ServerArchipelException;

	/** The plant's invoices waiting to be sent (status 1 in the column: EMAILSTATUS or FAXSTATUS), by number. */
	ArrayList<InvoiceHeader> getInvoicesToSend(long plantID, String statusColumn) throws ServerArchipelException;

	/**
	 * The invoices of the status (its code) dated from the date on, of the route's route controls, one row an invoice:
	 * its id, number, date, pre-billed amount, amount to pay, bill-to customer number and name, route number, cash collected.
	 */
	ArrayList getInvoiceHeadersForStatus(String statusCode, Date fromDate, long routeID) throws ServerArchipelException;
}
