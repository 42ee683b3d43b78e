package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.RepairHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link RepairHistory}: the repairs done on
 * the garments of a customer's wearers, charged once.
 */
public interface IPDRepairHistory extends IPersistenceDelegate<RepairHistory> {

	/**
	 * The repairs of the customer not invoiced yet, done from the start date to the end date, in the invoice business
	 * unit (any when null), in the given customer activities (all when null).
	 */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException;

	/** As above, in every customer activity. */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate) throws ServerArchipelException;

	/** The repairs of the customer not invoiced yet, done up to the invoice date (direct invoices). */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate) throws ServerArchipelException;

	/** Marks the given repairs ({@link RepairHistory}) as invoiced by the invoice. */
	void setLinesToInvoiced(ArrayList repairLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
