package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * What the client asks of the billing manager: invoice line sub-types, invoice lines and headers,
 * the route check-in overview, soil tickets and soil counts.
 */
public interface IBillingMgr {

	PersistentObject genericLoad(long id, Class c) throws ServerArchipelException;

	long genericCreate(PersistentObject po) throws ServerArchipelException;

	void genericUpdate(PersistentObject po) throws ServerArchipelException;

	ArrayList genericGetAll(SelectionCriteria sc, Class c) throws ServerArchipelException;

	/** The stops of the route control named in the criteria, for the check-in overview. */
	ArrayList getStopsPerRouteForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException;

	/** The number of route transactions still pending. */
	int hasOrdersPending(Long routeControlID, long transactionType) throws ServerArchipelException;

	boolean existOpenTransactionsForContract(List<Long> routeControlIDList) throws ServerArchipelException;

	/** The loss-charge invoice line of a wearer inventory, or null when it has none. */
	PersistentObject getInvoiceLineForLossCharge(long wearerInventoryID) throws ServerArchipelException;

	PersistentObject getInvoiceLine(long id) throws ServerArchipelException;

	/** The invoice header with its customer, debtor, tax and client data, as the invoice screens show it. */
	PersistentObject getInvoiceHeader(long id) throws ServerArchipelException;

	/** Cancels the invoice with its additional split-up invoices and puts back what it had invoiced. */
	void cancelInvoiceHeader(InvoiceHeader invoiceHeaderToCancel) throws ServerArchipelException;

	/** Deletes the invoice with its lines after cleaning its additional info as the action type says (1: what a test run took in). */
	void deleteOneInvoice(int actionType, long invoiceID, boolean restore) throws ServerArchipelException;

	void processCompleteSoilTicket(long routeControlID, SoilTicket soilTicket) throws ServerArchipelException;

	void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob, boolean fromClient, long cleanroomBatchID,
			String customerContainer, long sterilizationDate) throws ServerArchipelException;

	PersistentObject getSoilCount(long soilCountID, boolean withLines, boolean perConsPoint, boolean calledFromCleanroomBatch,
			long washingProcessID, long cleanroomBatchID) throws ServerArchipelException;

	PersistentObject getSoilCountAfterProcessingForInternalCalc(SoilHeader soilHeader, boolean withLines, boolean perConsPoint,
			boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Completes the settlement of the route control: the cash collected on its invoices goes into the AR shadow tables,
	 * and the route control is settled (status 3). The progress goes to the client through pl.
	 */
	boolean completeSettlement(CallbackObject pl, long routeControlID) throws ServerArchipelException;

	/** The invoices of the status (its code) dated from the date (milliseconds) on, on the route's route controls, one row an invoice. */
	ArrayList getInvoiceHeadersForStatus(String statusCode, long fromDate, long routeID) throws ServerArchipelException;

	/** The routes that have route controls, by number: each its id with its number and description. */
	ArrayList getRoutesWithRouteControls() throws ServerArchipelException;

	/** The route's route control of the driving date (milliseconds); null when the route is not driven that day. */
	PersistentObject getRouteControlForRouteAndDate(long routeID, long drivingDate) throws ServerArchipelException;

	/** Invoices the route controls directly (EU): one invoice a customer visited; returns the invoices generated. */
	ArrayList generateDirectEUInvoices(CallbackObject pl, BusinessUnit invoiceBU, ArrayList routeControls, int sortingType, boolean routeList,
			String dialogCode) throws ServerArchipelException;

	/** Invoices the route controls directly (US), with their soil tickets and route lists as asked; returns the last route control's invoices. */
	ArrayList generateRCInvoices(CallbackObject pl, int sortingType, ArrayList routeControls, boolean invoices, boolean soilTickets,
			boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException;

	/** Sample invoices for the route controls of the delivery date (milliseconds); a filter of zero or below is not used. */
	boolean generateSampleInvoices(CallbackObject pl, long minCustomerNumber, long maxCustomerNumber, long chainID, long masterAccountID,
			long deliveryDate) throws ServerArchipelException;

	/** Invoices the client delivery notes of the batches directly; returns the invoices generated. */
	ArrayList generateDirectClientInvoicesForBatches(CallbackObject pl, BusinessUnit invoiceBU, ArrayList batches, long invoiceDate,
			String dialogCode) throws ServerArchipelException;

	/** Invoices the sales and credit notes (work orders) directly, one invoice a customer of an invoice BU, dated the date (milliseconds); returns the invoices generated. */
	ArrayList generateSalesNotesDirectEUInvoices(CallbackObject pl, ArrayList workOrders, long invoiceDate, String dialogCode) throws ServerArchipelException;

	/**
	 * Cancels the stop and puts back what was on it (packing notes, delivery scans, work orders); a stop moved in from
	 * another goes back to it when reactivateStop says so.
	 */
	void cancelStop(long stopID, boolean reactivateStop) throws ServerArchipelException;
}
