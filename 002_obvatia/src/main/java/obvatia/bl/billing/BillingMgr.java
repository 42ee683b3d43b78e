/*
 * Serves as the billing entry point for the client, and nearly every method forwards to one of
 * three places. The first is a data-access object in the pd fields. The second is BillingService.
 * The third is an invoice generator bean fetched from Main on each call. Methods that change data
 * carry @AbsTransactional(doCommit = true), while read methods rely only on the class-level
 * annotation. Dates from the client arrive as long values and are converted with
 * ABSUtil.fromLongToDate before being passed on. The only logic of its own is completeSettlement,
 * which pays the debit of each invoice on a route control and then marks that route control
 * settled.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.InvoiceGeneratorClientExcessAmounts;
import obvatia.bl.invgen.InvoiceGeneratorDeliveryNoteEU;
import obvatia.bl.invgen.InvoiceGeneratorDirectClientInvoicesForBatches;
import obvatia.bl.invgen.InvoiceGeneratorDirectEU;
import obvatia.bl.invgen.InvoiceGeneratorDirectUS;
import obvatia.bl.invgen.InvoiceGeneratorDownPayment;
import obvatia.bl.invgen.InvoiceGeneratorForCorrections;
import obvatia.bl.invgen.InvoiceGeneratorSalesNoteEU;
import obvatia.bl.invgen.InvoiceGeneratorSalesNoteUS;
import obvatia.bl.invgen.InvoiceGeneratorSalesOrderFromDelNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * The billing manager that the client calls: invoice line sub-types (generic operations), invoice
 * lines and headers, the route check-in overview, soil tickets and soil counts.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {

	/**
	 * Data-access and service collaborators; they are never assigned in this class. Being
	 * transient, they are left out if the manager is Java-serialized.
	 */
	private transient IPDRouteTransaction pdRouteTransaction;
	private transient IPDStop pdStop;
	private transient IPDInvoiceLine pdInvoiceLine;
	private transient IPDSoilTicket pdSoilTicket;
	private transient IPDSoilCount pdSoilCount;
	private transient BillingService billingService;

	public ArrayList getStopsPerRouteForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException {
		return pdStop.getStopsForCheckInScreen(conditions);
	}

	/**
	 * The route control ID is unboxed, so a null argument throws NullPointerException before the
	 * data-access call.
	 */
	public int hasOrdersPending(Long routeControlID, long transactionType) throws ServerArchipelException {
		return pdRouteTransaction.hasOrdersPending(routeControlID.longValue(), transactionType);
	}

	public boolean existOpenTransactionsForContract(List<Long> routeControlIDList) throws ServerArchipelException {
		return pdRouteTransaction.existOpenTransactionsForContract(routeControlIDList);
	}

	/**
	 * The data-access call returns an invoice line ID. Any value of 0 or below is treated as "no
	 * line", and null is returned instead of loading anything.
	 */
	public PersistentObject getInvoiceLineForLossCharge(long wearerInventoryID) throws ServerArchipelException {
		long id = pdInvoiceLine.getInvoiceLineForLossCharge(wearerInventoryID);
		return id > 0 ? getInvoiceLine(id) : null;
	}

	/**
	 * Loads through GenericManager.genericLoad, keyed by the InvoiceLine class.
	 */
	public PersistentObject getInvoiceLine(long id) throws ServerArchipelException {
		return genericLoad(id, InvoiceLine.class);
	}

	public PersistentObject getInvoiceHeader(long id) throws ServerArchipelException {
		return billingService.getInvoiceHeader(id);
	}

	@AbsTransactional(doCommit = true)
	public void cancelInvoiceHeader(InvoiceHeader invoiceHeaderToCancel) throws ServerArchipelException {
		billingService.cancelInvoiceHeader(invoiceHeaderToCancel);
	}

	@AbsTransactional(doCommit = true)
	public void deleteOneInvoice(int actionType, long invoiceID, boolean restore) throws ServerArchipelException {
		billingService.deleteOneInvoice(actionType, invoiceID, restore);
	}

	/**
	 * Stores the ticket directly through pdSoilTicket, without going through BillingService.
	 */
	@AbsTransactional(doCommit = true)
	public void processCompleteSoilTicket(long routeControlID, SoilTicket soilTicket) throws ServerArchipelException {
		pdSoilTicket.store(soilTicket);
	}

	@AbsTransactional(doCommit = true)
	public void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob, boolean fromClient, long cleanroomBatchID,
			String customerContainer, long sterilizationDate) throws ServerArchipelException {
		billingService.processCompleteSoilCount(soilCount, useBatchJob, fromClient, cleanroomBatchID, customerContainer, sterilizationDate);
	}

	@AbsTransactional(doCommit = true)
	public void processCompleteSoilCountBagTag(SoilCount soilCount, long customerID) throws ServerArchipelException {
		billingService.processCompleteSoilCountBagTag(soilCount, customerID);
	}

	/**
	 * withLines picks between a full load with the lines and loadInfo without them. The SoilCount
	 * is created here with the given ID, filled in by the data-access object, and then returned.
	 */
	public PersistentObject getSoilCount(long soilCountID, boolean withLines, boolean perConsPoint, boolean calledFromCleanroomBatch,
			long washingProcessID, long cleanroomBatchID) throws ServerArchipelException {
		SoilCount soilCount = new SoilCount(soilCountID);
		if (withLines)
			pdSoilCount.load(soilCount);
		else
			pdSoilCount.loadInfo(soilCount);
		return soilCount;
	}

	/**
	 * The soil header's ID is used as the soil count ID, and the remaining arguments are passed
	 * straight to getSoilCount.
	 */
	public PersistentObject getSoilCountAfterProcessingForInternalCalc(SoilHeader soilHeader, boolean withLines, boolean perConsPoint,
			boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID) throws ServerArchipelException {
		return getSoilCount(soilHeader.getID(), withLines, perConsPoint, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);
	}

	/**
	 * These are used by completeSettlement and by the invoice-header and route-control queries
	 * below.
	 */
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDRouteControl pdRouteControl;
	private transient IPDARTransactionType pdARTransactionType;

	/**
	 * Loads the route control and the invoices that are due for settlement. For each invoice, it
	 * finds the invoice's debit AR transaction and creates a payment transaction against it. It
	 * then sets the route control's settlement status to 3 and stores it. If any invoice throws,
	 * the status is not stored and the exception propagates. The method otherwise always returns
	 * true.
	 */
	@AbsTransactional(doCommit = true)
	public boolean completeSettlement(CallbackObject pl, long routeControlID) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			RouteControl routeControl = new RouteControl(routeControlID);
			pdRouteControl.load(routeControl);
			ArrayList<InvoiceHeader> invoices = pdInvoiceHeader.getInvoicesForSettlement(routeControlID);
			// The AR transaction type for "C" and 5 is looked up once before the loop, because
			// every invoice uses the same one.
			long arTypeC5ID = pdARTransactionType.getARTransactionType("C", 5).getID();
			// The bar is sized to the invoice count and advanced once per invoice, so it reaches
			// its end exactly when the loop does.
			proxyPL.setNoOfUnitsBar(invoices.size());
			for (InvoiceHeader invoice : invoices) {
				proxyPL.setMessage(getResourceBundle().getString("msgInvoice") + " " + invoice.getInvoiceNumber());
				// The loaded route control is attached to each invoice before the invoice is
				// passed to the payment step.
				invoice.setRouteControl(routeControl);
				// Finds the ID of the ARTRANSACTION row whose INVOICENUMBER matches this invoice
				// and whose DEBITCREDIT is "D". That row is the debit the payment is created
				// against.
				long arTransIDForInvoiceD1 = HelperService.getIDByCode("ARTRANSACTION", "ARTRANSACTION_ID", "INVOICENUMBER",
						Long.valueOf(invoice.getInvoiceNumber()), "DEBITCREDIT", "D");
				// A fresh ProcessPaymentTransForArTransShadow bean is fetched for each invoice,
				// with new empty CustomerLink, ARTransactionType and ARTransactionShadow objects.
				// Only the debit ID, the C5 type ID, the route control and the invoice carry data
				// from this method.
				Main.getBean(ProcessPaymentTransForArTransShadow.class).createPaymentTransForArTransShadow(null, false,
						arTransIDForInvoiceD1, new CustomerLink(), new CustomerLink(), new ARTransactionType(), arTypeC5ID, routeControl,
						null, new ARTransactionShadow(), invoice);
				proxyPL.incrementBar();
			}
			// Reached only after every invoice has been processed, so a partly processed route
			// control never gets status 3 stored here.
			routeControl.setSettlementstatus(3);
			pdRouteControl.store(routeControl);
		} finally {
			// Runs in finally, so the client's progress display is ended even when loading or a
			// payment throws.
			proxyPL.endProcess(getSession());
		}
		return true;
	}

	public ArrayList getInvoiceHeadersForStatus(String statusCode, long fromDate, long routeID) throws ServerArchipelException {
		// fromDate arrives from the client as a long and is converted to a Date before the query.
		return pdInvoiceHeader.getInvoiceHeadersForStatus(statusCode, ABSUtil.fromLongToDate(fromDate), routeID);
	}

	public ArrayList getRoutesWithRouteControls() throws ServerArchipelException {
		return pdRouteControl.getRoutesWithRouteControls();
	}

	public PersistentObject getRouteControlForRouteAndDate(long routeID, long drivingDate) throws ServerArchipelException {
		return pdRouteControl.getRouteControlForRouteAndDate(routeID, ABSUtil.fromLongToDate(drivingDate));
	}

	@AbsTransactional(doCommit = true)
	public ArrayList generateDirectEUInvoices(CallbackObject pl, BusinessUnit invoiceBU, ArrayList routeControls, int sortingType, boolean routeList,
			String dialogCode) throws ServerArchipelException {
		// A generator bean is fetched on every call rather than held in a field, and its result
		// list is returned unchanged.
		return Main.getBean(InvoiceGenerator.class).generateDirectEUInvoices(pl, invoiceBU, routeControls, sortingType, routeList, dialogCode);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList generateRCInvoices(CallbackObject pl, int sortingType, ArrayList routeControls, boolean invoices, boolean soilTickets,
			boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
		// Route-control invoices, soil tickets and route lists all come from
		// InvoiceDirectGenerator; the boolean flags choose which of them it produces.
		return Main.getBean(InvoiceDirectGenerator.class).generateRCInvoices(pl, sortingType, routeControls, invoices, soilTickets, routeList,
				exportSoilTickets, dialogCode);
	}

	@AbsTransactional(doCommit = true)
	public boolean generateSampleInvoices(CallbackObject pl, long minCustomerNumber, long maxCustomerNumber, long chainID, long masterAccountID,
			long deliveryDate) throws ServerArchipelException {
		return Main.getBean(GenerateSampleInvoices.class).generateSampleInvoices(pl, minCustomerNumber, maxCustomerNumber, chainID, masterAccountID,
				deliveryDate);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList generateDirectClientInvoicesForBatches(CallbackObject pl, BusinessUnit invoiceBU, ArrayList batches, long invoiceDate,
			String dialogCode) throws ServerArchipelException {
		// Only the invoice date needs converting from long; the batches and business unit are
		// passed through as they are.
		return Main.getBean(InvoiceGenerator.class).generateDirectClientInvoicesForBatches(pl, invoiceBU, batches, ABSUtil.fromLongToDate(invoiceDate),
				dialogCode);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList generateSalesNotesDirectEUInvoices(CallbackObject pl, ArrayList workOrders, long invoiceDate, String dialogCode) throws ServerArchipelException {
		return Main.getBean(InvoiceGenerator.class).generateSalesNotesDirectEUInvoices(pl, workOrders, ABSUtil.fromLongToDate(invoiceDate), dialogCode);
	}

	@AbsTransactional(doCommit = true)
	public void cancelStop(long stopID, boolean reactivateStop) throws ServerArchipelException {
		billingService.cancelStop(stopID, reactivateStop);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList generateInvoices(CallbackObject pl, BusinessUnit invoiceBU, Cluster cluster, InvoiceFrequency invoiceFrequency, long minCustomerNo,
			long maxCustomerNo, boolean allCustomers, Date cutOffDate, Date fromDate, Date toDate, Date invoiceDate, boolean excludeCustomersInCluster,
			Date fromDateInAdvance, Date toDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection, boolean pwbClients, long minClientNo,
			long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv, boolean generateCreditInvoice, Boolean isEndOfYearInvoicing,
			boolean corectionsOnly, String dialogCode, boolean generateRevenueInvoices, boolean closeActivitiesForPeriod, RouteControl routeControl,
			RouteStop routeStop, Stop stop, boolean directInvoiceAllServices, Date downPaymentsDate) throws ServerArchipelException {
		// This overload takes the client's CallbackObject and forwards every argument, in the same
		// order, to InvoiceGenerator.
		return Main.getBean(InvoiceGenerator.class).generateInvoices(pl, invoiceBU, cluster, invoiceFrequency, minCustomerNo, maxCustomerNo, allCustomers,
				cutOffDate, fromDate, toDate, invoiceDate, excludeCustomersInCluster, fromDateInAdvance, toDateInAdvance, onlySales, pwbCustomers,
				pwbSelection, pwbClients, minClientNo, maxClientNo, allClients, onlyGenerateCorectionInv, generateCreditInvoice, isEndOfYearInvoicing,
				corectionsOnly, dialogCode, generateRevenueInvoices, closeActivitiesForPeriod, routeControl, routeStop, stop, directInvoiceAllServices,
				downPaymentsDate);
	}

	/**
	 * This overload takes an already built progress listener, plus log files and an
	 * InvoiceFinalization that the client overload does not accept. Everything is again forwarded
	 * in order.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList generateInvoices(ProxyCallbackProgressListener proxyPL, BusinessUnit invoiceBU, Cluster cluster, InvoiceFrequency invoiceFrequency,
			long minCustomerNo, long maxCustomerNo, boolean allCustomers, Date cutOffDate, Date fromDate, Date toDate, Date invoiceDate,
			boolean excludeCustomersInCluster, Date fromDateInAdvance, Date toDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection,
			boolean pwbClients, long minClientNo, long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv, boolean generateCreditInvoice,
			Boolean isEndOfYearInvoicing, boolean corectionsOnly, String dialogCode, boolean generateRevenueInvoices, boolean closeActivitiesForPeriod,
			RouteControl routeControl, RouteStop routeStop, Stop stop, boolean directInvoiceAllServices, ScheduledProcessLogFile logProcessingDirect,
			ScheduledProcessLogFile logMissingPricesDirect, ScheduledProcessLogFile logNotProcessedNotesDirect, ScheduledProcessLogFile logFinalization,
			InvoiceFinalization invoiceFinalization, Date downPaymentsDate) throws ServerArchipelException {
		return Main.getBean(InvoiceGenerator.class).generateInvoices(proxyPL, invoiceBU, cluster, invoiceFrequency, minCustomerNo, maxCustomerNo,
				allCustomers, cutOffDate, fromDate, toDate, invoiceDate, excludeCustomersInCluster, fromDateInAdvance, toDateInAdvance, onlySales,
				pwbCustomers, pwbSelection, pwbClients, minClientNo, maxClientNo, allClients, onlyGenerateCorectionInv, generateCreditInvoice,
				isEndOfYearInvoicing, corectionsOnly, dialogCode, generateRevenueInvoices, closeActivitiesForPeriod, routeControl, routeStop, stop,
				directInvoiceAllServices, logProcessingDirect, logMissingPricesDirect, logNotProcessedNotesDirect, logFinalization, invoiceFinalization,
				downPaymentsDate);
	}

	@AbsTransactional(doCommit = true)
	public void generateClientExcessAmountInvoices(CallbackObject pl, ArrayList customers, long invoiceDate) throws ServerArchipelException {
		// The client callback is wrapped in a new ProxyCallbackProgressListener here, so
		// InvoiceGenerator receives the listener rather than the raw callback.
		Main.getBean(InvoiceGenerator.class).generateClientExcessAmountInvoices(new ProxyCallbackProgressListener(pl), customers,
				ABSUtil.fromLongToDate(invoiceDate));
	}

	@AbsTransactional(doCommit = true)
	public void generateClientExcessAmountInvoices(List<Customer> customers, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException {
		// The DTO-based overloads from here on each call one single-purpose generator's doGenerate
		// with the selected objects and the shared invoice parameters.
		Main.getBean(InvoiceGeneratorClientExcessAmounts.class).doGenerate(customers, invoiceParameters);
	}

	@AbsTransactional(doCommit = true)
	public void generateDownPaymentInvoices(List<Customer> customers, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException {
		Main.getBean(InvoiceGeneratorDownPayment.class).doGenerate(customers, invoiceParameters);
	}

	@AbsTransactional(doCommit = true)
	public void processPaymentTransaction(CallbackObject pl, ArrayList paymentTransactions, String remark) throws ServerArchipelException {
		// A new PaymentTransactionProcedures is built on the current session for each call and is
		// given this manager's pdInvoiceHeader.
		new PaymentTransactionProcedures(getSession()).processPaymentTransaction(pl, paymentTransactions, remark, pdInvoiceHeader);
	}

	@AbsTransactional(doCommit = true)
	public void processOpenCredit(CallbackObject pl, ArrayList paymentTransactions, String remark) throws ServerArchipelException {
		// Uses the same per-call procedures object as processPaymentTransaction, but follows the
		// open-credit path.
		new PaymentTransactionProcedures(getSession()).processOpenCredit(pl, paymentTransactions, remark, pdInvoiceHeader);
	}

	@AbsTransactional(doCommit = true)
	public void applyCash(List<ARTransaction> debits, long parentTransactionID, double difference, boolean discount) throws ServerArchipelException {
		// Without an apply date, the choice of date is left to BillingService; the next overload
		// passes an explicit one.
		billingService.applyCash(debits, parentTransactionID, difference, discount);
	}

	@AbsTransactional(doCommit = true)
	public void applyCash(List<ARTransaction> debits, long parentTransactionID, double difference, boolean discount, Date applyDate)
			throws ServerArchipelException {
		billingService.applyCash(debits, parentTransactionID, difference, discount, applyDate);
	}

	public ARAgingControlDTO getFinancialAggingInformation(SelectionCriteria sc) throws ServerArchipelException {
		return billingService.getFinancialAggingInformation(sc);
	}

	public ArrayList getFinancialAmounts(long debtorID) throws ServerArchipelException {
		return billingService.getFinancialAmounts(debtorID);
	}

	public ArrayList getARTransForAragingControl(SelectionCriteria sc) throws ServerArchipelException {
		return billingService.getARTransForAragingControl(sc);
	}

	public Date getARAgingDueDate(long invoiceHeaderID) throws ServerArchipelException {
		return billingService.getARAgingDueDate(invoiceHeaderID);
	}

	@AbsTransactional(doCommit = true)
	public long addManualCreditInvoiceHeaderAndAddInvoices(InvoiceHeader originalInvoiceHeader, boolean restoreCutOff, boolean createCreditInvoice,
			ArrayList invoiceComments) throws ServerArchipelException {
		// Returns the long produced by BillingService.
		return billingService.addManualCreditInvoiceHeaderAndAddInvoices(originalInvoiceHeader, restoreCutOff, createCreditInvoice, invoiceComments);
	}

	public ArrayList getAllClientInvoiceHeaders(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull) throws ServerArchipelException {
		return billingService.getAllClientInvoiceHeaders(sc, orderByColumn, filterForRouteControlNotNull);
	}

	public ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceID) throws ServerArchipelException {
		return billingService.getAdditionalPwbDataForInvoiceAppendix(invoiceID);
	}

	public boolean checkAppendixGarmentCharges(long invHeaderID) throws ServerArchipelException {
		return billingService.checkAppendixGarmentCharges(invHeaderID);
	}

	public ArrayList checkAppendixGarmentCharges(long invHeaderID, String languageCode) throws ServerArchipelException {
		return billingService.checkAppendixGarmentCharges(invHeaderID, languageCode);
	}

	public boolean checkAppendixInvoiceAdditions(long invHeaderID, String languageCode) throws ServerArchipelException {
		return billingService.checkAppendixInvoiceAdditions(invHeaderID, languageCode);
	}

	public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invHeaderId) throws ServerArchipelException {
		return billingService.checkAppendixToBeReturnedGarments(customerNumber, languageCode, invHeaderId);
	}

	@AbsTransactional(doCommit = true)
	public void generateInvoicesDirectEU(List<RouteControl> routeControls, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException {
		// The EU and US direct generators receive the same route-control list and parameters;
		// which class runs decides the invoice rules applied.
		Main.getBean(InvoiceGeneratorDirectEU.class).doGenerate(routeControls, invoiceParameters);
	}

	@AbsTransactional(doCommit = true)
	public void generateInvoicesDirectUS(List<RouteControl> routeControls, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException {
		Main.getBean(InvoiceGeneratorDirectUS.class).doGenerate(routeControls, invoiceParameters);
	}

	@AbsTransactional(doCommit = true)
	public void generateInvoicesDeliveryNoteEU(List<PersistentObject> deliveryNotes, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException {
		Main.getBean(InvoiceGeneratorDeliveryNoteEU.class).doGenerate(deliveryNotes, invoiceParameters);
	}

	@AbsTransactional(doCommit = true)
	public void generateInvoicesSalesNoteEU(List<PersistentObject> workOrders, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException {
		Main.getBean(InvoiceGeneratorSalesNoteEU.class).doGenerate(workOrders, invoiceParameters);
	}

	@AbsTransactional(doCommit = true)
	public void generateInvoicesSalesNoteUS(List<PersistentObject> workOrders, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException {
		Main.getBean(InvoiceGeneratorSalesNoteUS.class).doGenerate(workOrders, invoiceParameters);
	}

	@AbsTransactional(doCommit = true)
	public void generateInvoicesDirectClientForBatches(List<PersistentObject> batches, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException {
		Main.getBean(InvoiceGeneratorDirectClientInvoicesForBatches.class).doGenerate(batches, invoiceParameters);
	}

	@AbsTransactional(doCommit = true)
	public void generateInvoicesForCorrections(List<Customer> customers, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException {
		Main.getBean(InvoiceGeneratorForCorrections.class).doGenerate(customers, invoiceParameters);
	}

	@AbsTransactional(doCommit = true)
	public void generateSalesOrdersFromDeliveryNotes(List<PersistentObject> deliveryNotes, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException {
		Main.getBean(InvoiceGeneratorSalesOrderFromDelNote.class).doGenerate(deliveryNotes, invoiceParameters);
	}

	@AbsTransactional(doCommit = true)
	public void generateDpCostSpecification(RouteControl routeControl) throws ServerArchipelException {
		// The cost specification comes from the direct US generator, for a single route control.
		Main.getBean(InvoiceGeneratorDirectUS.class).doGenerateDpCostSpecification(routeControl);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList uploadRouteControlsFromPocketPC(CallbackObject pl, Employee employee, ArrayList routeControls, ArrayList safety, String directory, String configVersion,
			ArrayList garmentFlagsPerCust, ArrayList garmToReplacePerCust, ArrayList invTransPerCust, ArrayList invTransContractPerCust, RALogFile log,
			String plantCode, String pdaCode) throws ServerArchipelException {
		// All arguments are forwarded unchanged, and the list BillingService returns goes straight
		// back to the client.
		return billingService.uploadRouteControlsFromPocketPC(pl, employee, routeControls, safety, directory, configVersion, garmentFlagsPerCust,
				garmToReplacePerCust, invTransPerCust, invTransContractPerCust, log, plantCode, pdaCode);
	}
}
