package obvatia.dal.garment;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.SQLease;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link SQLease}: the lease charges of the
 * garments in a customer's status quo.
 */
public interface IPDSQLease extends IPersistenceDelegate<SQLease> {

	/**
	 * The lease charges of the customer not invoiced yet, from the start date to the end date, in the invoice business
	 * unit (any when its id is -1), in the given customer activities (all when null).
	 */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException;

	/** As above, in every customer activity. */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException;

	/** Every lease charge of the customer not invoiced yet in the business unit (direct invoices). */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID) throws ServerArchipelException;

	/** Marks the given lease charges ({@link SQLease}) as invoiced by the invoice. */
	void setLinesToInvoiced(ArrayList sqLeaseItemsLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
