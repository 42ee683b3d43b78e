package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each request its own instance, which matters because a run keeps its state
 * in fields: logProcessing, testCount and the cached plant line types.
 */
@Service
@Scope("prototype") 
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {

	
	/** Use bill to address flag; 1 selects the customer's visit address for the invoice header. */
	private int useBillToAddress;

	/**
	 * Created per run in generateSalesNotesDirectUSInvoices and closed in its finally block;
	 * createInvoiceHeaderAndLines and createSalesNoteInvoice write to it, so it is only valid
	 * during that run.
	 */
	private ScheduledProcessLogFile logProcessing = null;

	/**
	 * Counts customers reaching createSalesNoteInvoice, including those that end without an
	 * invoice. It is reset at the start of each run and written to the log at the end.
	 */
	private int testCount = 0;
	

	/**
	 * Creates the invoice header and lines based on the information and the
	 * values stored on the invoice object.
	 * 
	 * @param invoiceHeader
	 *            the invoice header object.
	 * @param spCode
	 *            may be null.
	 */
	protected void createInvoiceHeaderAndLines(InvoiceHeader invoiceHeader,
			String spCode , ProxyCallbackProgressListener proxyPL)
			throws ServerArchipelException {

		// The rounded grand total, including every line, sets both the pre-billed and the pay-this
		// amounts.
		double amount = updateLineNumbers(invoiceHeader.getInvoiceLines(),
				invoiceHeader.getCurrency().getInvoiceAmountDecimals(), spCode);
		// Set the total amount.
		amount = ABSUtil.round(amount, invoiceHeader.getCurrency()
				.getInvoiceAmountDecimals());

		// The amount excluding VAT is summed separately, from extended lines only. Line types 14
		// and 18 are left out, so it can be lower than the grand total.
		double amountNoVat = 0;
		// Total of the extended lines, excluding line types 14 and 18
		Iterator itLine = invoiceHeader.getInvoiceLines().iterator();
		while (itLine.hasNext()) {
			InvoiceLine invoiceLine = (InvoiceLine) itLine.next();
			if (invoiceLine.isExtend()
					&& invoiceLine.getInvoiceLineType().getID() != 14L
					&& invoiceLine.getInvoiceLineType().getID() != 18L) {
				amountNoVat = amountNoVat + invoiceLine.getAmount();
			}
		}
		amountNoVat = ABSUtil.round(amountNoVat, invoiceHeader.getCurrency()
				.getInvoiceAmountDecimals());

		invoiceHeader.setTotalAmountExclVAT(amountNoVat);
		
		// Placeholder number so the header can be persisted; createSalesNoteInvoice assigns the
		// real number from a sequence after the lines are stored.
		invoiceHeader.setInvoiceNumber(-999L);
		invoiceHeader.setPreBilledAmount(amount);
		invoiceHeader.setPayThisAmount(amount);
		// payment method 1: the cash collected is filled with the total amount
		if(invoiceHeader.getCustomer().getPaymentMethod()==1)
			invoiceHeader.setCashCollected(amount);
		
		// Euro rounding is applied only when the setting is positive, and only after the totals
		// above are set, so it acts on the final amounts.
		if (roundTotalAmntInvoice > 0) {
			invoiceHeader.roundEUAmounts(roundTotalAmntInvoice);
		}
		// The header must be created before its lines so the lines can reference the stored
		// header.
		pdInvoiceHeader.create(invoiceHeader);

		Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator();

		String message = null;
		
		while (itInvLines.hasNext()) {

			InvoiceLine invLine = (InvoiceLine) itInvLines.next();

			// The purchase order check runs only when contract POs are in use and the line type
			// asks for it. Other lines are stored unchanged.
			if (hasContractPO && invLine.getInvoiceLineType().isIncludePOCheck()) {
				int ret = getPurchaseOrder(invLine);
				
				// A result of 1 only sets a warning text and keeps the PO. Results 2 to 5 are
				// errors. Any other value leaves message holding the text from an earlier line.
				switch (ret) {
				case 1:
					message = "Warning: Used up but continuing";
					break;
				case 2:
					message = "Error: no PO found";
					break;
				case 3:
					message = "Error: PO is expired";
					break;
				case 4:
					message = "Error: PO is used up";
					break;
				case 5:
					message = "Error: Others see log";
					break;				
				}				
				
				
				// On error the PO link is cleared rather than aborting, so the line is still
				// invoiced, just without a contract PO.
				if (ret > 1) {// There was an error
					showDebugMessage(proxyPL, logProcessing, 3, 
							"Get PurchaseOrder for invoice line " + 
							invLine.getCode() + 
							(invLine instanceof InvoiceLineProduct && ((InvoiceLineProduct) invLine).getSizeDefinition() != null && ((InvoiceLineProduct) invLine).getFinishingMethod() != null ? 
									", size = " + ((InvoiceLineProduct) invLine).getSizeDefinition().getCode() + ", FM = " + ((InvoiceLineProduct) invLine).getFinishingMethod().getCode() : "") + 
									", lineType = " + invLine.getInvoiceLineType().getFactoryDescription() + ", lineSubType = " +
									invLine.getInvoiceLineSubType() + ": " + message);
					
					invLine.setContractPO(null);
					invLine.setContractPOLine(null);	
				}
				else {		
					if(invLine.getContractPOLine()!=null){

						loadContractPOLineFromList(invLine.getContractPOLine());
						// The PO line is unlinked when its price differs from the invoice line
						// price. The comparison is exact double equality, so even tiny rounding
						// differences count as a mismatch.
						if((Double.valueOf(invLine.getContractPOLine().getPrice())!=null)&&(invLine.getContractPOLine().getPrice()!=invLine.getPrice())){
							showDebugMessage(proxyPL, logProcessing, 3, 
									res.getString("msgErrorPricePOL") + " " + 
									invLine.getCode() + 
									(invLine instanceof InvoiceLineProduct && ((InvoiceLineProduct) invLine).getSizeDefinition() != null && ((InvoiceLineProduct) invLine).getFinishingMethod() != null ? 
											", size = " + ((InvoiceLineProduct) invLine).getSizeDefinition().getCode() + ", FM = " + ((InvoiceLineProduct) invLine).getFinishingMethod().getCode() : "") + 
									", lineType = " + invLine.getInvoiceLineType().getFactoryDescription() + ", lineSubType = " +
									invLine.getInvoiceLineSubType());
							invLine.setContractPO(null);
							invLine.setContractPOLine(null);		
						}
					}
				}
			}
			// Every line is stored, whether or not it passed the PO check.
			pdInvoiceLine.create(invLine);

		}

	}
	
	/**
	 * Returns one entry per customer and business unit pair. An entry is null when no invoice was
	 * made for that pair. Errors are logged and reported, not thrown, so the list may be partial.
	 */
	public ArrayList generateSalesNotesDirectUSInvoices(CallbackObject pl,
			ArrayList workOrders, Date myDate, String calledFromDialog)
			throws ServerArchipelException {

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

		long startTime = System.currentTimeMillis();
		testCount=0;

		long absLogProcessJobID = -1;

		ArrayList invoices = new ArrayList();
		try {

			proxyPL.startProcess();

			absLogProcessJobID = createAbsLogProcessJob(calledFromDialog);

		    logProcessing = createLogFileForInvoice(PROCESSING_FILE_NAME_SALES_NOTE,
					absLogProcessJobID);

			String infoBU = "Invoice Business Unit "
					+ session.getCurrentBusinessUnit();
			// only added to logProcessing
			logProcessing.addMessageLine(infoBU);

			// Get plant language
			plantLanguage = getPlantLanguage();

			// Loads the plant invoice line types that the later isInvoiceLineTypeDefined checks
			// depend on. The finally block clears this cache again.
			if (!retrievePlantInvoiceLineTypes(proxyPL)) {
				return invoices;
			}
			if (workOrders == null || workOrders.isEmpty()) {
				showErrorMessage(proxyPL, logProcessing, "No Sales note selected !");
				return invoices;
			}

			// Sales note lines are invoiced as line type 5, so the run stops early if the plant
			// has not defined it.
			if (!isInvoiceLineTypeDefined(5)) {
				showErrorMessage(proxyPL, logProcessing, "Sales invoice line type not defined per plant!");
				return invoices;
			}

			statusInvoice = determineStatus("IN", "1");

			HashMap workOrdersPerCustomerAndBU = new HashMap();
			// group the work orders per business unit and customer
			Iterator itWO = workOrders.iterator();
			// A failing work order, for example one whose timestamp changed, is logged and
			// skipped; the rest of the selection continues.
			while (itWO.hasNext()) {
				try {
					WorkOrder workOrder = (WorkOrder) itWO.next();

					// check the timestamp of the work order
					pdWorkOrder.checkTimestamp(workOrder);
					BusinessUnit bu = workOrder.getInvoiceBusinessUnit() != null ? workOrder
							.getInvoiceBusinessUnit()
							: session.getCurrentBusinessUnit();
					HashMap workOrdersPerCustomer = (HashMap) workOrdersPerCustomerAndBU
							.get(bu);
					// Business unit details are loaded once, the first time each unit is seen.
					if (workOrdersPerCustomer == null) {
						workOrdersPerCustomer = new HashMap();
						pdBusinessUnit.loadInfo(bu);
					}
					// Work orders without a customer are dropped. Their business unit is still
					// registered, possibly with an empty customer map.
					if (workOrder.getCustomer() != null) {
						ArrayList custWorkOrders = (ArrayList) workOrdersPerCustomer
								.get(workOrder.getCustomer());
						if (custWorkOrders == null) {
							custWorkOrders = new ArrayList();
						}
						custWorkOrders.add(workOrder);
						workOrdersPerCustomer.put(workOrder.getCustomer(),
								custWorkOrders);
					}

					workOrdersPerCustomerAndBU.put(bu, workOrdersPerCustomer);

				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e,
							"Workorder timestamp already changed. Reload it again !" + e.getMessage());
				}
			}

			if (workOrdersPerCustomerAndBU == null
					|| workOrdersPerCustomerAndBU.size() == 0) {
				showErrorMessage(proxyPL, logProcessing, "No Customer selected !");
				return invoices;
			}

			proxyPL.setNoOfUnitsBar(workOrdersPerCustomerAndBU.keySet()
					.size());

			Iterator itCustomerAndBU = workOrdersPerCustomerAndBU.keySet()
					.iterator();
			// One invoice is created per customer within each business unit. The progress bar is
			// sized by business unit count but advanced once per customer.
			while (itCustomerAndBU.hasNext()) {
				BusinessUnit bu = (BusinessUnit) itCustomerAndBU.next();
				HashMap workOrdersPerCustomer = (HashMap) workOrdersPerCustomerAndBU
						.get(bu);
				Iterator itCustomer = workOrdersPerCustomer.keySet().iterator();
				while (itCustomer.hasNext()) {
					Customer customer = (Customer) itCustomer.next();
					ArrayList wos = (ArrayList) workOrdersPerCustomer
							.get(customer);
					invoices.add(createSalesNoteInvoice(proxyPL, customer, wos,
							myDate, bu));
					proxyPL.incrementBar();
				}
			}

		} catch (SeqNextValFailure snvfe) {
			showErrorMessage(proxyPL, logProcessing, snvfe.getMessage());

		} catch (Exception ex) {
			showErrorMessage(proxyPL, logProcessing, "ERROR " + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex,
					"Generate Invoices");
		} finally {
			proxyPL.endProcess(session);

			// Clear the cached plant invoice line types.
			plantInvoiceLineTypes = null;
			try {
				if (logProcessing != null) {
					logProcessing.addMessageLinePlusNewLine("No Of Customers processed: " + testCount);
					logProcessing.end();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,
						"Generate Invoices");
			}
		}

		return invoices;

	}
	
	
	private InvoiceHeader createSalesNoteInvoice(ProxyCallbackProgressListener proxyPL, Customer customer, 
			ArrayList workOrders, Date myDate, BusinessUnit bu) throws ServerArchipelException {
		
		Date invoiceDate = myDate;
		// Incremented before any early return, so customers that produce no invoice are counted
		// too.
		testCount++;
		// load the customer
		pdCustomer.loadInfo(customer);
		pdCustomer.loadCustomerInfoForInvoice(customer);

		if (customer.getDebtor().getCustomerBillingInfo() != null) {
			pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
		}

		actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);

		// Special charges are loaded here and loaded again later when line type 16 is defined, or
		// cleared when it is not.
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer
				.getID(), false, false, false, true));
		// load invoice comments
		customer.setInvoiceComment(pdCustomerBillingComment
				.loadInvoiceComment(customer.getID()));

		// load delivery days
		customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer
				.getID(), 2));

		customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(customer
				.getID(), 1));

		showDebugMessage(proxyPL, logProcessing, 6,
				"Customer GARMENT DELIVERY DAYS=" + customer.getGarmentDeliveryDays());
		showDebugMessage(proxyPL, logProcessing, 6,
				"Customer LINNEN DELIVERY DAYS=" + customer.getLinenDeliveryDays());

		SelectionCriteria sc = new SelectionCriteria();
		// Selects the invoice frequency whose number is 0, which is used as the direct frequency.
		// If none exists, the customer is skipped.
		sc.addCondition("invoiceFrequencyNumber", 1,
				Integer.valueOf(0) , 9);
		ArrayList invFreq = pdInvoiceFrequency.getCollection(sc);
		if (invFreq == null || invFreq.size()==0) {
				showErrorMessage(proxyPL, logProcessing, "Direct invoice frequency not found !");
				return null;
		}
		InvoiceFrequency directInvoiceFrequency = (InvoiceFrequency) invFreq.get(0);
			
		// lock the customer for updating
		pdCustomer.lockAndGetUpdateInfo(customer);

		if(customer.getStates()!=null){
			pdStates.loadInfo(customer.getStates());
		}
		if(customer.getCityTaxAuthority()!=null){
			pdCityCounty.load(customer.getCityTaxAuthority());
		}
		if(customer.getCountyTaxAuthority()!=null){
			pdCityCounty.load(customer.getCountyTaxAuthority());
		}
		

		
		// The same date is used for the invoice date and both period dates.
		InvoiceHeader invoiceHeader = createInvoiceHeader(customer,
				useBillToAddress == 1 ? customer.getVisitAddress() : customer.getDebtor().getInvoiceAddress(),
				directInvoiceFrequency, null, null, null, bu, 4,
				invoiceDate, invoiceDate, invoiceDate, null, null, null);
		boolean existsAnotherInvoice = false;
		long existingIHNr = -1;
		// Unless US delivery days are enabled, a customer gets at most one generated invoice per
		// week of the invoice date, for that business unit.
		if (!deliveryDaysUS) {
			 existingIHNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), bu
					.getID(), ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate()), ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
			 existsAnotherInvoice = existingIHNr > -1;
		}
		if (existsAnotherInvoice) {
			showDebugMessage(proxyPL, logProcessing, 2, "Another invoice ( " + existingIHNr + ") found this week for customer " + customer.getNumber());
			return null;

		} else {
			
			if (isInvoiceLineTypeDefined(16)) {
				// load all the specialcharges assigned to the customer
				customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(
						customer.getID(), false, false, false, true));
			} else {
				customer.setAllSpecialCharges(null);
			}

			Hashtable custSpecChargeAmounts = initSpecialChargesAmounts(customer,
					invoiceHeader.getInvoiceDate());
			
			// Indexed by invoice line type ID; index 5 supplies the sales line charges.
			ArrayList[] invLineTypeCustSpecCharges = new ArrayList[35];
			initInvLineTypeSpecialCharges(invLineTypeCustSpecCharges, customer);

			ArrayList salesAndCreditNotesLines = pdWorkOrderLine
				.getLinesToInvoiceForSalesCreditNotes(bu, customer, workOrders, settingEmblemsOnSalesNote == 1 );
				
				
			if(salesAndCreditNotesLines != null && salesAndCreditNotesLines.size()>0) {
				int lastLineNumber = 0;
				invoiceHeader.setInvoiceLines(new ArrayList());
				ArrayList salesAndCreditNotesInvoiced = new ArrayList();
				lastLineNumber = createSALESInvoiceLinesFromWO(proxyPL, customer, invoiceHeader, 
						salesAndCreditNotesLines, invLineTypeCustSpecCharges[5], custSpecChargeAmounts, lastLineNumber, salesAndCreditNotesInvoiced, false);

				// Relinking and stock transactions apply only to the lines actually invoiced,
				// which may be fewer than those fetched.
				relinkWorkOrderLines(salesAndCreditNotesInvoiced, salesAndCreditNotesLines);
				createStockTransactionsForSalesNotes(salesAndCreditNotesInvoiced, myDate);

				lastLineNumber = addTaxGroupLines(customer, invoiceHeader, lastLineNumber);

				// only create the invoice when it has lines
					if (invoiceHeader.getInvoiceLines().size() > 0) {
						
						createInvoiceHeaderAndLines(invoiceHeader, null, proxyPL);
						
						// update the work order lines status to INVOICED
						pdWorkOrder.setLinesToInvoiced(salesAndCreditNotesInvoiced,
								invoiceHeader);
						// The real invoice number comes from the consignment sequence, replacing
						// the placeholder set before the lines were stored.
						pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, "SEQ_CONSIGNMENT_");
						showMessage(proxyPL, logProcessing, "Generated invoice: "
										+ invoiceHeader.getInvoiceNumber() + " Customer " + customer.getNumber());
						
						
						Iterator it = workOrders.iterator();
						while( it.hasNext()){
							WorkOrder wo = (WorkOrder) it.next();
							showMessage(proxyPL, logProcessing, (wo.getOrigin() == 6 ? "Sales note: " : "Credit note: " ) + wo.getWorkOrderNumber());
						}
						
						// Lines are dropped after storage so the returned headers do not keep
						// every line in memory.
						invoiceHeader.setInvoiceLines(null);

						// To keep track of the processing
						proxyPL.addProcessedObject(invoiceHeader.getInvoiceNumber());
					} else {
						showWarningMessage(proxyPL, logProcessing, "\tNothing found to invoice");
					}
					// Commit for each customer
					Transaction.commit();
				
					// The header is returned even when it had no lines and was never stored, so
					// the caller gets a non-null entry that carries no invoice.
					return invoiceHeader;
						
			}
			else {
				showErrorMessage(proxyPL, logProcessing, "No invoice generated for customer " + customer.getNumber() + "; no proper sales/credit note line found among selected notes" );
				return null;
			}

		}

	}
}
