/*
 * Declares issue history persistence: the latest assign date for a stock reservation per grade,
 * the issued garments whose preparation is still to invoice, and their marking as charged by an
 * invoice.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.scan.IssueHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

/**
 * The two getLinesToInvoice overloads differ in arity: three arguments for direct invoices up to
 * one date, six for a period with customer activities and the exportProteus switch.
 */
public interface IPDIssueHistory extends IPersistenceDelegate<IssueHistory> {

	Date getMaxAssignDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException;

	/** The garments issued to the customer's wearers up to the invoice date whose preparation is not charged yet (direct invoices). */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate) throws ServerArchipelException;

	/**
	 * The garments issued to the customer's wearers from the start date to the end date whose preparation is not
	 * charged yet, in the invoice business unit (any when null), in the customer activities (all when null); with
	 * exportProteus only the issues that are exported already.
	 */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList custActivities,
			boolean exportProteus) throws ServerArchipelException;

	/** Marks the issues ({@link IssueHistory}) as charged by the invoice. */
	void setLinesToInvoiced(ArrayList issueLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
