package obvatia.dal.garment;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link GarmentSalesHistory}: the garments
 * sold to the wearers of a customer, invoiced once.
 */
public interface IPDGarmentSalesHistory extends IPersistenceDelegate<GarmentSalesHistory> {

	/**
	 * The sales of the customer not invoiced yet, sold from the start date to the end date, in the invoice business
	 * unit (any when null), in the given customer activities (all when null), by sales date; a turnover forecast
	 * reads them the same way.
	 */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, boolean tgForecastGen,
			ArrayList custActivities) throws ServerArchipelException;

	/** As above, in every customer activity. */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, boolean tgForecastGen)
			throws ServerArchipelException;

	/** The sales of the customer not invoiced yet, sold up to the invoice date (direct invoices). */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate) throws ServerArchipelException;

	/** Marks the given sales ({@link GarmentSalesHistory}) as invoiced by the invoice. */
	void setLinesToInvoiced(ArrayList salesHistoryLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/** Marks the sales of the given sales order lines (their ids) as invoiced by the invoice. */
	void setLinesToInvoicedForSalesOrder(ArrayList salesOrderLineIDs, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/** Marks the sales of the given sales and credit notes ({@link obvatia.bl.garment.WorkOrder}) as invoiced by the invoice. */
	void setLinesToInvoicedForWO(ArrayList workOrders, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
