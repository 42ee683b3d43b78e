/*
 * Binds IPersistenceDelegate to WorkOrderLine and adds the work order line queries: prewash and
 * priority figures, reservations per line, and lines per purchase order or report. It also adds a
 * finishing method change and six overloads that select lines to invoice for sales and credit
 * notes or sales orders. Those overloads all start with the invoice BusinessUnit and the Customer
 * and end with withEmblems. They differ in how notes are picked: by work orders, by date range, by
 * route or by delivery notes.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDWorkOrderLine extends IPersistenceDelegate<WorkOrderLine> {

	/**
	 * woOrigin is a long and date a java.sql.Date; the int result is the prewash figure.
	 */
	int calculateWOLPrewash(long woOrigin, Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	/**
	 * Takes the old and new finishing method ids side by side as longs, so swapping them compiles;
	 * the result is a raw list.
	 */
	ArrayList changeFinishingMethod(long distributionPointID, long customerID, long productID, long sizeDefinitionID, long oldFinishingMethodID, long newFinishingMethodID, long sizeStarID) throws ServerArchipelException;

	/**
	 * Takes a raw list of purchase order headers and answers one boolean for the whole list.
	 */
	boolean existsWOsForPurchaseOrderHeaders(ArrayList purchaseOrderHeaders) throws ServerArchipelException;

	int getHighestPriorityReserved(long workOrderLineID) throws ServerArchipelException;

	ArrayList getPurchaseWorkOrderLinesWebSrv(long purchaseOrderLineID) throws ServerArchipelException;

	/**
	 * Takes six arguments that end with prodIDfilter and sizeIDfilter, both longs like the ids
	 * before them.
	 */
	ArrayList getReservationsPerWorkOrderLine(long workOrderLineID, boolean billToCustomerRelated, long customerID, boolean storeNonUniquePerLocation, long prodIDfilter, long sizeIDfilter) throws ServerArchipelException;

	/**
	 * woID is an int here, while the other work order ids in these interfaces are longs.
	 */
	WorkOrderLine getStockDeliveryLine(int woID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException;

	ArrayList getWorkOrderIDsForReport(long stockRoomID, String languageCode, ArrayList worders) throws ServerArchipelException;

	ArrayList getWorkOrderIDsPerPurchaseOrderIDs(long poID) throws ServerArchipelException;

	/**
	 * Keys on the work order line id like getHighestPriorityReserved, with priority as an int.
	 */
	boolean isPriorityFound(long workOrderLineID, int priority) throws ServerArchipelException;

	/** The work order lines of the customer's sales and credit notes (of the given work orders) to invoice in the business unit; emblems with them when asked. */
	ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, ArrayList<WorkOrder> workOrders, boolean withEmblems) throws ServerArchipelException;

	/**
	 * The lines of the customer's sales and credit notes from the start date to the end date that no invoice holds yet,
	 * in the invoice business unit (any when null), in the customer activities (all when null); emblems with them when asked.
	 */
	ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, boolean tgForecastGen,
			ArrayList custActivities, boolean withEmblems) throws ServerArchipelException;

	/** The lines of the customer's sales and credit notes of the route (any when -1) not invoiced yet; onlyDelivered those already delivered. */
	ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, long routeID, boolean onlyDelivered, boolean withEmblems)
			throws ServerArchipelException;

	/** As above; checkRoute false takes the notes of every route. */
	ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, long routeID, boolean onlyDelivered, boolean withEmblems,
			boolean checkRoute) throws ServerArchipelException;

	/** The lines of the customer's sales orders delivered by the delivery note (any when -1) that no invoice holds yet. */
	ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, long deliveryNoteID, boolean withEmblems)
			throws ServerArchipelException;

	/** The lines of the customer's sales orders delivered by the delivery notes (their ids) that no invoice holds yet. */
	ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, ArrayList deliveryNoteIDs, boolean withEmblems)
			throws ServerArchipelException;
}
