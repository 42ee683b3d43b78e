package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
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

	private transient IPDRouteTransaction pdRouteTransaction;
	private transient IPDStop pdStop;
	private transient IPDInvoiceLine pdInvoiceLine;
	private transient IPDSoilTicket pdSoilTicket;
	private transient IPDSoilCount pdSoilCount;
	private transient BillingService billingService;

	public ArrayList getStopsPerRouteForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException {
		return pdStop.getStopsForCheckInScreen(conditions);
	}

	public int hasOrdersPending(Long routeControlID, long transactionType) throws ServerArchipelException {
		return pdRouteTransaction.hasOrdersPending(routeControlID.longValue(), transactionType);
	}

	public boolean existOpenTransactionsForContract(List<Long> routeControlIDList) throws ServerArchipelException {
		return pdRouteTransaction.existOpenTransactionsForContract(routeControlIDList);
	}

	public PersistentObject getInvoiceLineForLossCharge(long wearerInventoryID) throws ServerArchipelException {
		long id = pdInvoiceLine.getInvoiceLineForLossCharge(wearerInventoryID);
		return id > 0 ? getInvoiceLine(id) : null;
	}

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

	@AbsTransactional(doCommit = true)
	public void processCompleteSoilTicket(long routeControlID, SoilTicket soilTicket) throws ServerArchipelException {
		pdSoilTicket.store(soilTicket);
	}

	@AbsTransactional(doCommit = true)
	public void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob, boolean fromClient, long cleanroomBatchID,
			String customerContainer, long sterilizationDate) throws ServerArchipelException {
		billingService.processCompleteSoilCount(soilCount, useBatchJob, fromClient, cleanroomBatchID, customerContainer, sterilizationDate);
	}

	public PersistentObject getSoilCount(long soilCountID, boolean withLines, boolean perConsPoint, boolean calledFromCleanroomBatch,
			long washingProcessID, long cleanroomBatchID) throws ServerArchipelException {
		SoilCount soilCount = new SoilCount(soilCountID);
		if (withLines)
			pdSoilCount.load(soilCount);
		else
			pdSoilCount.loadInfo(soilCount);
		return soilCount;
	}

	public PersistentObject getSoilCountAfterProcessingForInternalCalc(SoilHeader soilHeader, boolean withLines, boolean perConsPoint,
			boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID) throws ServerArchipelException {
		return getSoilCount(soilHeader.getID(), withLines, perConsPoint, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);
	}

	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDRouteControl pdRouteControl;
	private transient IPDARTransactionType pdARTransactionType;

	@AbsTransactional(doCommit = true)
	public boolean completeSettlement(CallbackObject pl, long routeControlID) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			RouteControl routeControl = new RouteControl(routeControlID);
			pdRouteControl.load(routeControl);
			ArrayList<InvoiceHeader> invoices = pdInvoiceHeader.getInvoicesForSettlement(routeControlID);
			long arTypeC5ID = pdARTransactionType.getARTransactionType("C", 5).getID();
			proxyPL.setNoOfUnitsBar(invoices.size());
			for (InvoiceHeader invoice : invoices) {
				proxyPL.setMessage(getResourceBundle().getString("msgInvoice") + " " + invoice.getInvoiceNumber());
				invoice.setRouteControl(routeControl);
				long arTransIDForInvoiceD1 = HelperService.getIDByCode("ARTRANSACTION", "ARTRANSACTION_ID", "INVOICENUMBER",
						Long.valueOf(invoice.getInvoiceNumber()), "DEBITCREDIT", "D");
				Main.getBean(ProcessPaymentTransForArTransShadow.class).createPaymentTransForArTransShadow(null, false,
						arTransIDForInvoiceD1, new CustomerLink(), new CustomerLink(), new ARTransactionType(), arTypeC5ID, routeControl,
						null, new ARTransactionShadow(), invoice);
				proxyPL.incrementBar();
			}
			routeControl.setSettlementstatus(3);
			pdRouteControl.store(routeControl);
		} finally {
			proxyPL.endProcess(getSession());
		}
		return true;
	}

	public ArrayList getInvoiceHeadersForStatus(String statusCode, long fromDate, long routeID) throws ServerArchipelException {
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
		return Main.getBean(InvoiceGenerator.class).generateDirectEUInvoices(pl, invoiceBU, routeControls, sortingType, routeList, dialogCode);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList generateRCInvoices(CallbackObject pl, int sortingType, ArrayList routeControls, boolean invoices, boolean soilTickets,
			boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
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
}
