package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.EmblemHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link EmblemHistory}: the emblems put on
 * the garments of a customer's wearers, charged once.
 */
public interface IPDEmblemHistory extends IPersistenceDelegate<EmblemHistory> {

	/**
	 * The emblems of the customer not invoiced yet, issued from the start date to the end date, in the invoice
	 * business unit (any when null), in the given customer activities (all when null).
	 */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException;

	/** As above, in every customer activity. */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate) throws ServerArchipelException;

	/** The emblems of the customer not invoiced yet, issued up to the invoice date (direct invoices). */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate) throws ServerArchipelException;

	/** Marks the given emblems ({@link EmblemHistory}) as invoiced by the invoice. */
	void setLinesToInvoiced(ArrayList emblemHistories, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/** Marks the emblems of the given sales order lines (their ids) as invoiced by the invoice. */
	void setLinesToInvoicedForSalesOrder(ArrayList salesOrderLineIDs, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
