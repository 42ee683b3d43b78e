/*
 * The billing manager as the client sees it. It offers generic persistence by class and id or
 * criteria, route check-in and soil ticket and soil count processing, and invoice generation.
 * Invoice generation comes in two forms: an old one with long parameter lists and a CallbackObject
 * or ProxyCallbackProgressListener for progress, and a new one that takes the subjects in a List
 * with one InvoiceParametersForGlobalUseDTO. The interface also covers AR cash application and
 * aging, invoice appendix checks and the pocket PC upload. Most results are a raw ArrayList or a
 * PersistentObject, so callers cast them to the type they expect. Every method can fail with
 * ServerArchipelException.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.callback.CallbackObject;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * What the client asks of the billing manager: invoice line sub-types, invoice lines and headers,
 * the route check-in overview, soil tickets and soil counts.
 */
public interface IBillingMgr {

	/**
	 * Loads the object of class c with the id; the result is typed PersistentObject, so the caller
	 * casts it to c.
	 */
	PersistentObject genericLoad(long id, Class c) throws ServerArchipelException;

	/**
	 * Stores a new object and returns the id it was given.
	 */
	long genericCreate(PersistentObject po) throws ServerArchipelException;

	/**
	 * Writes the changes of an object that is already stored.
	 */
	void genericUpdate(PersistentObject po) throws ServerArchipelException;

	/**
	 * The objects of class c that meet the criteria, returned in a raw ArrayList.
	 */
	ArrayList genericGetAll(SelectionCriteria sc, Class c) throws ServerArchipelException;

	/** The stops of the route control named in the criteria, for the check-in overview. */
	ArrayList getStopsPerRouteForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException;

	/** The number of route transactions still pending. */
	int hasOrdersPending(Long routeControlID, long transactionType) throws ServerArchipelException;

	/**
	 * One answer for the whole list of route control ids, so it cannot tell which route control
	 * has the open transactions.
	 */
	boolean existOpenTransactionsForContract(List<Long> routeControlIDList) throws ServerArchipelException;

	/** The loss-charge invoice line of a wearer inventory, or null when it has none. */
	PersistentObject getInvoiceLineForLossCharge(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * The line is returned as a PersistentObject, so the caller casts it to the line type it
	 * expects.
	 */
	PersistentObject getInvoiceLine(long id) throws ServerArchipelException;

	/** The invoice header with its customer, debtor, tax and client data, as the invoice screens show it. */
	PersistentObject getInvoiceHeader(long id) throws ServerArchipelException;

	/** Cancels the invoice with its additional split-up invoices and puts back what it had invoiced. */
	void cancelInvoiceHeader(InvoiceHeader invoiceHeaderToCancel) throws ServerArchipelException;

	/** Deletes the invoice with its lines after cleaning its additional info as the action type says (1: what a test run took in). */
	void deleteOneInvoice(int actionType, long invoiceID, boolean restore) throws ServerArchipelException;

	/**
	 * The route control is given by id, beside the soil ticket; nothing is returned.
	 */
	void processCompleteSoilTicket(long routeControlID, SoilTicket soilTicket) throws ServerArchipelException;

	/**
	 * The sterilization date is passed as a long, not as a Date; the cleanroom batch id and
	 * customer container go with it.
	 */
	void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob, boolean fromClient, long cleanroomBatchID,
			String customerContainer, long sterilizationDate) throws ServerArchipelException;

	/** Stores the completed soil count of a bag tag: the bag tag sorted and planned on its customer's next stop. */
	void processCompleteSoilCountBagTag(SoilCount soilCount, long customerID) throws ServerArchipelException;

	/**
	 * withLines and perConsPoint shape what comes back with the soil count; the washing process
	 * and cleanroom batch ids go with calledFromCleanroomBatch.
	 */
	PersistentObject getSoilCount(long soilCountID, boolean withLines, boolean perConsPoint, boolean calledFromCleanroomBatch,
			long washingProcessID, long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Takes the same flags as getSoilCount but starts from a SoilHeader instead of an id.
	 */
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

	/**
	 * The periodical invoice run (old mechanism) of a business unit, cluster, frequency and customer and client range; its
	 * flags make it a correction, credit, end-of-year or down-payment run. Returns the invoices generated.
	 */
	ArrayList generateInvoices(CallbackObject pl, BusinessUnit invoiceBU, Cluster cluster, InvoiceFrequency invoiceFrequency, long minCustomerNo,
			long maxCustomerNo, boolean allCustomers, Date cutOffDate, Date fromDate, Date toDate, Date invoiceDate, boolean excludeCustomersInCluster,
			Date fromDateInAdvance, Date toDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection, boolean pwbClients, long minClientNo,
			long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv, boolean generateCreditInvoice, Boolean isEndOfYearInvoicing,
			boolean corectionsOnly, String dialogCode, boolean generateRevenueInvoices, boolean closeActivitiesForPeriod, RouteControl routeControl,
			RouteStop routeStop, Stop stop, boolean directInvoiceAllServices, Date downPaymentsDate) throws ServerArchipelException;

	/** As the run above, with the log files and the finalization of a caller that keeps them across several runs. */
	ArrayList generateInvoices(ProxyCallbackProgressListener proxyPL, BusinessUnit invoiceBU, Cluster cluster, InvoiceFrequency invoiceFrequency,
			long minCustomerNo, long maxCustomerNo, boolean allCustomers, Date cutOffDate, Date fromDate, Date toDate, Date invoiceDate,
			boolean excludeCustomersInCluster, Date fromDateInAdvance, Date toDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection,
			boolean pwbClients, long minClientNo, long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv, boolean generateCreditInvoice,
			Boolean isEndOfYearInvoicing, boolean corectionsOnly, String dialogCode, boolean generateRevenueInvoices, boolean closeActivitiesForPeriod,
			RouteControl routeControl, RouteStop routeStop, Stop stop, boolean directInvoiceAllServices, ScheduledProcessLogFile logProcessingDirect,
			ScheduledProcessLogFile logMissingPricesDirect, ScheduledProcessLogFile logNotProcessedNotesDirect, ScheduledProcessLogFile logFinalization,
			InvoiceFinalization invoiceFinalization, Date downPaymentsDate) throws ServerArchipelException;

	/** The excess-amount invoices of the clients of the customers (old mechanism), dated the date (milliseconds). */
	void generateClientExcessAmountInvoices(CallbackObject pl, ArrayList customers, long invoiceDate) throws ServerArchipelException;

	/** The excess-amount invoices of the clients of the customers (new mechanism). */
	void generateClientExcessAmountInvoices(List<Customer> customers, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException;

	/** The down-payment invoices of the customers (new mechanism): their down payments of the parameters' date. */
	void generateDownPaymentInvoices(List<Customer> customers, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException;

	/** Books the payments against the open invoices of their customers; what is left stays an open credit. */
	void processPaymentTransaction(CallbackObject pl, ArrayList paymentTransactions, String remark) throws ServerArchipelException;

	/** Applies the customers' open credits to their open invoices. */
	void processOpenCredit(CallbackObject pl, ArrayList paymentTransactions, String remark) throws ServerArchipelException;

	/** Applies the credit transaction to the debits (each with its applied amount); the difference is written off or given as discount. */
	void applyCash(List<ARTransaction> debits, long parentTransactionID, double difference, boolean discount) throws ServerArchipelException;

	/** As applyCash, on the date of application. */
	void applyCash(List<ARTransaction> debits, long parentTransactionID, double difference, boolean discount, Date applyDate) throws ServerArchipelException;

	/** The AR aging of the customers of the criteria: their open amounts per age. */
	ARAgingControlDTO getFinancialAggingInformation(SelectionCriteria sc) throws ServerArchipelException;

	/** The debtor's open amounts: current, 30, 60, and 90 days and more. */
	ArrayList getFinancialAmounts(long debtorID) throws ServerArchipelException;

	/** The open AR transactions of the criteria that the aging counts. */
	ArrayList getARTransForAragingControl(SelectionCriteria sc) throws ServerArchipelException;

	/** The due date by which the invoice ages. */
	Date getARAgingDueDate(long invoiceHeaderID) throws ServerArchipelException;

	/** A credit invoice for the invoice (with its additional split-up invoices), with the comments; returns its id. */
	long addManualCreditInvoiceHeaderAndAddInvoices(InvoiceHeader originalInvoiceHeader, boolean restoreCutOff, boolean createCreditInvoice,
			ArrayList invoiceComments) throws ServerArchipelException;

	/** The invoices of residents (clients) that meet the criteria, ordered by the column; only those of a route control when asked. */
	ArrayList getAllClientInvoiceHeaders(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull) throws ServerArchipelException;

	/** The residents' delivery notes that the invoice bills, for its appendix. */
	ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceID) throws ServerArchipelException;

	/** Whether the invoice charges garments (its garment charges appendix has lines). */
	boolean checkAppendixGarmentCharges(long invHeaderID) throws ServerArchipelException;

	/** The lines of the invoice's garment charges appendix, described in the language. */
	ArrayList checkAppendixGarmentCharges(long invHeaderID, String languageCode) throws ServerArchipelException;

	/** Whether garments were added in the invoice's period (its additions appendix has lines). */
	boolean checkAppendixInvoiceAdditions(long invHeaderID, String languageCode) throws ServerArchipelException;

	/** Whether the invoice's customer has garments to be returned (its appendix of garments to be returned has lines). */
	boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invHeaderId) throws ServerArchipelException;

	/** The direct EU invoices of the route controls (new mechanism): one invoice a customer visited. */
	void generateInvoicesDirectEU(List<RouteControl> routeControls, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException;

	/** The direct US invoices of the route controls (new mechanism). */
	void generateInvoicesDirectUS(List<RouteControl> routeControls, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException;

	/** The direct EU invoices of the delivery notes (new mechanism). */
	void generateInvoicesDeliveryNoteEU(List<PersistentObject> deliveryNotes, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException;

	/** The EU invoices of the sales and credit notes (new mechanism). */
	void generateInvoicesSalesNoteEU(List<PersistentObject> workOrders, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException;

	/** The US invoices of the sales and credit notes (new mechanism). */
	void generateInvoicesSalesNoteUS(List<PersistentObject> workOrders, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException;

	/** The direct client invoices of the batches (new mechanism). */
	void generateInvoicesDirectClientForBatches(List<PersistentObject> batches, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException;

	/** The correction invoices of the customers (new mechanism). */
	void generateInvoicesForCorrections(List<Customer> customers, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException;

	/** The sales orders of the delivery notes (new mechanism). */
	void generateSalesOrdersFromDeliveryNotes(List<PersistentObject> deliveryNotes, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException;

	/** The down-payment cost specification of the route control (new mechanism, US). */
	void generateDpCostSpecification(RouteControl routeControl) throws ServerArchipelException;

	/** Imports the route controls that a pocket PC uploads (RouteControlXML), each committed on its own; returns those imported. */
	ArrayList uploadRouteControlsFromPocketPC(CallbackObject pl, Employee employee, ArrayList routeControls, ArrayList safety, String directory, String configVersion,
			ArrayList garmentFlagsPerCust, ArrayList garmToReplacePerCust, ArrayList invTransPerCust, ArrayList invTransContractPerCust, RALogFile log,
			String plantCode, String pdaCode) throws ServerArchipelException;
}
