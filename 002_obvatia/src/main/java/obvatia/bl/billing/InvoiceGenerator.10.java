package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * With prototype scope each injection gets its own instance, so fields such as previousIH are not
 * shared between generators.
 */
@Scope("prototype")
@Service
public class InvoiceGenerator extends InvoiceGenerator_Rent {

	/**
	 * For customer with Invoice frequency DIRECT, setup on the logistics unit level
	 * <br/>
	 * We must find all delivery notes and weighing tickets to be invoiced for such
	 * a customer and we must divide them depending on :
	 * <br/>
	 * - BU := the invoice business unit of each note, ticket or line
	 * <br/><br/>
	 * <p>
	 * <em>Pentru EU:</em><br/>
	 * <b>
	 * Liniile se iau pe rand pentru fiecare BU invoice separat.
	 * </b>
	 * </p>
	 */
	private ArrayList processCustomerDirectInvoiceEU(ProxyCallbackProgressListener proxyPL, Customer customer, BusinessUnit invoiceBU,
			Date invoiceDate, RouteControl routeControl, Stop stop, RouteStop routeStop,
			InvoiceFrequency invoiceFrequency, ScheduledProcessLogFile logProcessing,
			ScheduledProcessLogFile logMissingPrices,
			ScheduledProcessLogFile logNotProcessedNotes,
			ScheduledProcessLogFile logNotClosedBatches) throws ServerArchipelException, IOException {
		ArrayList generatedInvoicesPerStop = new ArrayList();
		boolean isDIRECTinvoiceGeneration = true;
		try {				
			showMessage(proxyPL, logProcessing, "Process customer: " + customer.getNumber() +
					(customer.getSplitInvoices() == 2 ? 
							", invoice will be splitted on cost center" : ""));														
			// Frequency ID 0 is the value that the previous-invoice check below treats as a direct
			// invoice.
			customer.setInvoiceFrequency(new InvoiceFrequency(0L));
			actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);
			// The customer is locked before anything is read for invoicing.
			pdCustomer.lockAndGetUpdateInfo(customer);
			
			// This is null when the customer has no cost centers. That null is passed on as the
			// default cost center.
			ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
			CostCenter defaultCostCenter = null;
			if ((costCenters != null) && (costCenters.size() != 0)) {
				//the default cost center is the last one
				defaultCostCenter = (CostCenter) costCenters.get(costCenters.size() - 1);
			}
			ArrayList plpcLines = null;
			// PLPC lines are needed for deliveries with line types 2 or 5, and for type 1 only
			// when hasBDE is set. Otherwise the list stays null.
			if (customer.isDirectInvDeliveries() && 
					(    isInvoiceLineTypeDefined(2) ||
						 isInvoiceLineTypeDefined(5) ||
						 (isInvoiceLineTypeDefined(1) && hasBDE)
					)) {
				plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, plantLanguage.getID());
				// The sort order is fixed here, before the lines are matched against delivery note
				// lines and turned into invoice lines.
				Collections.sort(plpcLines, new AbstractInvoiceGenerator_OldMechanism.MyPLPCComparator());
				showDebugMessage(proxyPL, logProcessing, 1, "Number of PLPC lines=" + plpcLines.size());
			}
			ArrayList wcpcLines = null;
			if ((customer.isDirectInvCleanWeights() || customer.isDirectInvSoilWeights()) &&
					(isInvoiceLineTypeDefined(4) ||
							isInvoiceLineTypeDefined(3))) {
				wcpcLines = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, invoiceDate);

				// The lookup may return null. Descriptions are set in the customer's language
				// before the weight lines use them.
				if (wcpcLines != null) {
					// aici se cauta descrierile pentru weighing_category din WCPCLine
    				Iterator it = wcpcLines.iterator();
    				while(it.hasNext()) {
    					WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer)it.next();
        				updateStrDescription(wcpc.getWeighingCategory(), customer.getLanguage());
    				}

				}

				showDebugMessage(proxyPL, logProcessing, 1, "Number of WCPC lines=" + ((wcpcLines == null) ? 0 : wcpcLines.size()));
			}
			ArrayList deliveryNotes = null;
			if ((customer.isDirectInvDeliveries() || customer.isDirectInvCleanWeights()) &&
					(isInvoiceLineTypeDefined(2) ||
							isInvoiceLineTypeDefined(4) ||
							isInvoiceLineTypeDefined(5))) {
				deliveryNotes = findDeliveryNotesToInvoiceDirectEU(customer, routeControl, invoiceDate,invoiceBU);
				showDebugMessage(proxyPL, logProcessing, 1, "Number of Delivery Notes=" + deliveryNotes.size());
				prepareDeliveryNoteLines(proxyPL, logProcessing, 
						plpcLines, deliveryNotes, 
						true);
			}
			ArrayList cleanTickets = null;							
			if (customer.isDirectInvCleanWeights() && isInvoiceLineTypeDefined(4)) {
				cleanTickets = findWeighingTicketsToInvoiceDirectEU(customer, false, 
					    invoiceDate,				    
					    invoiceBU,
					    isDIRECTinvoiceGeneration);				
				
				showDebugMessage(proxyPL, logProcessing, 1, "Number of Clean Tickets=" + cleanTickets.size());
			}
			ArrayList soilTickets = null;
			if (customer.isDirectInvSoilWeights() && isInvoiceLineTypeDefined(3)) {
				soilTickets = findWeighingTicketsToInvoiceDirectEU(customer, true,
						invoiceDate,
						invoiceBU,
						isDIRECTinvoiceGeneration);				
						
				showDebugMessage(proxyPL, logProcessing, 1, "Number of Soil Tickets=" + soilTickets.size());
			}
			// Credit/Sales Notes Invoice
			ArrayList salesAndCreditNotesLines = null;
			ArrayList salesAndCreditDeliveryNotesLines = null;
			// Only one of the two sales sources is loaded: sales order lines when hasTrade is set,
			// sales and credit note lines otherwise.
			if(hasTrade){
				if (customer.isDirectInvSalesNotes() && isInvoiceLineTypeDefined(5)) {
					salesAndCreditDeliveryNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesOrder(invoiceBU, customer, 
							routeControl.getRoute().getID(),settingEmblemsOnSalesNote==1); 
					showDebugMessage(proxyPL, logProcessing, 1, "Number of Sales or Credit Delivery Notes Lines=" + salesAndCreditDeliveryNotesLines.size());
				}				
			}else{
				if (customer.isDirectInvSalesNotes() && isInvoiceLineTypeDefined(5)) {
					salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(
							invoiceBU, customer, routeControl.getRoute().getID(),
							false,settingEmblemsOnSalesNote==1);
					showDebugMessage(proxyPL, logProcessing, 1, "Number of Sales or Credit Notes Lines=" + salesAndCreditNotesLines.size());
				}
			}
			
			// Each source is grouped by its invoice BU. allInvoiceBU keeps the BUs in first-seen
			// order without duplicates, and the BUs are invoiced in that order.
			ArrayList allInvoiceBU = new ArrayList();
			HashMap deliveryNotesPerInvoiceBU = new HashMap();
			if (deliveryNotes != null) {
				BusinessUnit bu;
				ArrayList deliveryNotesOfInvoiceBU;
				PackingNote deliveryNote;
				Iterator itDN = deliveryNotes.iterator();
				while(itDN.hasNext()) {
					deliveryNote = (PackingNote) itDN.next();
					bu = deliveryNote.getInvoiceBU();
					deliveryNotesOfInvoiceBU = (ArrayList) deliveryNotesPerInvoiceBU.get(bu);
					if (deliveryNotesOfInvoiceBU == null) { 
						deliveryNotesOfInvoiceBU = new ArrayList();
					}
					deliveryNotesOfInvoiceBU.add(deliveryNote);
					deliveryNotesPerInvoiceBU.put(bu, deliveryNotesOfInvoiceBU);
					if (!allInvoiceBU.contains(bu)) {
						allInvoiceBU.add(bu);
					}
				} 
			}
			HashMap cleanTicketsPerInvoiceBU = new HashMap();
			if (cleanTickets != null) {
				BusinessUnit bu;
				ArrayList cleanTicketsOfInvoiceBU;
				WeighingTicket cleanTicket;
				Iterator itCT = cleanTickets.iterator();
				while(itCT.hasNext()) {
					cleanTicket = (WeighingTicket) itCT.next();
					bu = cleanTicket.getInvoiceBU();
					cleanTicketsOfInvoiceBU = (ArrayList) cleanTicketsPerInvoiceBU.get(bu);
					if (cleanTicketsOfInvoiceBU == null) { 
						cleanTicketsOfInvoiceBU = new ArrayList();
					}
					cleanTicketsOfInvoiceBU.add(cleanTicket);
					cleanTicketsPerInvoiceBU.put(bu, cleanTicketsOfInvoiceBU);
					if (!allInvoiceBU.contains(bu)) {
						allInvoiceBU.add(bu);
					}
				} 
			}
			HashMap soilTicketsPerInvoiceBU = new HashMap();
			if (soilTickets != null) {
				BusinessUnit bu;
				ArrayList soilTicketsOfInvoiceBU;
				WeighingTicket soilTicket;
				Iterator itST = soilTickets.iterator();
				while(itST.hasNext()) {
					soilTicket = (WeighingTicket) itST.next();
					bu = soilTicket.getInvoiceBU();
					soilTicketsOfInvoiceBU = (ArrayList) soilTicketsPerInvoiceBU.get(bu);
					if (soilTicketsOfInvoiceBU == null) { 
						soilTicketsOfInvoiceBU = new ArrayList();
					}
					soilTicketsOfInvoiceBU.add(soilTicket);
					soilTicketsPerInvoiceBU.put(bu, soilTicketsOfInvoiceBU);
					if (!allInvoiceBU.contains(bu)) {
						allInvoiceBU.add(bu);
					}
				} 
			}
			// Credit/Sales Notes Invoice
			HashMap salesNotesPerInvoiceBU = new HashMap();
			if (salesAndCreditNotesLines != null) {
				BusinessUnit bu;
				ArrayList salesNotesOfInvoiceBU;
				WorkOrderLine salesNote;
				Iterator itSN = salesAndCreditNotesLines.iterator();
				while(itSN.hasNext()) {
					salesNote = (WorkOrderLine) itSN.next();
					// For work order lines the BU comes from the work order, not from the line.
					bu = salesNote.getWorkOrder().getInvoiceBusinessUnit();
					salesNotesOfInvoiceBU = (ArrayList) salesNotesPerInvoiceBU.get(bu); 
					if (salesNotesOfInvoiceBU == null) {
						salesNotesOfInvoiceBU = new ArrayList();
					}
					salesNotesOfInvoiceBU.add(salesNote);
					salesNotesPerInvoiceBU.put(bu, salesNotesOfInvoiceBU);
					if (!allInvoiceBU.contains(bu)) {
						allInvoiceBU.add(bu);
					}
				} 
			}
			HashMap salesOrdersPerInvoiceBU = new HashMap();
			if(salesAndCreditDeliveryNotesLines != null){
				BusinessUnit bu;
				ArrayList salesOrdersOfInvoiceBU;
				WorkOrderLine salesOrderLine;
				Iterator itSO = salesAndCreditDeliveryNotesLines.iterator();
				while(itSO.hasNext()){
					salesOrderLine = (WorkOrderLine)itSO.next();
					bu = salesOrderLine.getWorkOrder().getInvoiceBusinessUnit();
					salesOrdersOfInvoiceBU = (ArrayList)salesOrdersPerInvoiceBU.get(bu);
					if(salesOrdersOfInvoiceBU == null){
						salesOrdersOfInvoiceBU = new ArrayList();
					}
					salesOrdersOfInvoiceBU.add(salesOrderLine);
					salesOrdersPerInvoiceBU.put(bu, salesOrdersOfInvoiceBU);
					if(!allInvoiceBU.contains(bu)){
						allInvoiceBU.add(bu);
					}
				}
			}
						
			// Rent lines are built only for the invoice BU passed in. It is therefore added when
			// no note, ticket or sales line points to it, otherwise BDE rent would never be billed
			// for it.
			if ((allInvoiceBU.size() == 0) || (!allInvoiceBU.contains(invoiceBU))) {
				if (hasBDE && customer.isDirectInvDeliveries() && isInvoiceLineTypeDefined(1)) {					
					allInvoiceBU.add(invoiceBU);
				}
			}			
												
			Iterator it = allInvoiceBU.iterator();
			while(it.hasNext()) {
				BusinessUnit bu = (BusinessUnit) it.next();										 
				// The equal entry is replaced by the passed-in invoiceBU instance. Any other BU is
				// loaded fully before the invoice header is built on it. The map lookups still
				// work because they go by equals.
				if (bu.equals(invoiceBU)) {
					bu = invoiceBU;
				} else {
					pdBusinessUnit.loadInfo(bu);
				}
				try {
					// The invoice sequence of this BU and the session stay locked for the whole
					// header and line creation. The finally block releases both even when a step
					// throws.
					PlantService.lockBUSequence(bu, "SEQ_INVOICE");
					session.lock();
					
					ArrayList deliveryNotesOfInvoiceBU = (ArrayList) deliveryNotesPerInvoiceBU.get(bu);
					ArrayList cleanTicketsOfInvoiceBU = (ArrayList) cleanTicketsPerInvoiceBU.get(bu);
					ArrayList soilTicketsOfInvoiceBU = (ArrayList) soilTicketsPerInvoiceBU.get(bu);
					// Credit/Sales Notes Invoice
					ArrayList salesNotesOfInvoiceBU = (ArrayList) salesNotesPerInvoiceBU.get(bu);
					ArrayList salesOrdersOfInvoiceBU = (ArrayList) salesOrdersPerInvoiceBU.get(bu);
					
					ArrayList sqMaxItemLines = null;
					ArrayList alreadyBilledQtyPerWeek = null;
					HashSet deliveryDates = null;
					if(isInvoiceLineTypeDefined(2) 
						|| isInvoiceLineTypeDefined(5)) {
						deliveryDates = getDistinctDeliveryDates(deliveryNotesOfInvoiceBU);
					}
					ArrayList transferDeliveryNotes = new ArrayList();
					
					// The invoice address falls back to the debtor's. The extra names follow the
					// same choice, so name and address always come from the same party.
					InvoiceHeader invoiceHeader = createInvoiceHeader(customer,  
							(customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress()), 
							invoiceFrequency, null, null, null, 
							bu, 
							1, 
							invoiceDate, invoiceDate, invoiceDate, null,
							(customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1()), 
							(customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2()));
					invoiceHeader.setRouteControl(routeControl);
					invoiceHeader.setStop(stop);
					invoiceHeader.setRouteStop(routeStop);
					invoiceHeader.setStatus(statusFinalInvoice);
					

					if (bu.equals(invoiceBU)) {						
						if (hasBDE && customer.isDirectInvDeliveries() && isInvoiceLineTypeDefined(1)) {						
							boolean billJustAdditionsForBDEMaxSQ = false;
							
							// The billing period defaults to the week of the invoice date. With a
							// previous non-direct invoice (frequency ID not 0), it starts the week
							// after the week holding that invoice's end date. With a previous
							// direct invoice in an earlier week, it starts the week after that
							// invoice's week. For example, a week-7 invoice and a week-10 invoice
							// date give the first day of week 8 through the last day of week 10.
							Date firstDayOfBillingPeriod = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate());
							Date lastDayOffBillingPeriod = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate());
							previousIH = pdInvoiceHeader.getPreviousDirectOrPeriodicalInvoice(customer.getID(), invoiceHeader.getInvoiceDate());
							if (previousIH != null) {
								if (previousIH.getInvoiceFrequency().getID() != 0L) {
									firstDayOfBillingPeriod = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(previousIH.getEndDate()), 7);
								} else if (previousIH.getInvoiceFrequency().getID() == 0L) {
									int previousInvoiceYear = ABSUtil.getYearNumberOfWeek(previousIH.getInvoiceDate());
									int previousInvoiceWeek = ABSUtil.getWeekNumber(previousIH.getInvoiceDate());
									int crtInvoiceYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
									int crtInvoiceWeek = ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate());
									// Week-based years are compared, so week 1 of a new year
									// counts as after week 52 of the old one. A previous direct
									// invoice in the same week leaves the period as this week and
									// only bills additions.
									if (previousInvoiceYear == crtInvoiceYear && previousInvoiceWeek == crtInvoiceWeek) {
										billJustAdditionsForBDEMaxSQ = true;
									} else if (previousInvoiceYear < crtInvoiceYear || (previousInvoiceYear == crtInvoiceYear && previousInvoiceWeek < crtInvoiceWeek)) {
										firstDayOfBillingPeriod = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(previousIH.getInvoiceDate()), 7);
									}
								}
							}
							sqMaxItemLines = pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(),
									invoiceHeader.getInvoiceBusinessUnit().getID(), firstDayOfBillingPeriod, lastDayOffBillingPeriod);
							showDebugMessage(proxyPL, logProcessing, 1, "Number of SQMaxItemInCirculation Lines=" + sqMaxItemLines.size() + " between  " + firstDayOfBillingPeriod + ", " + lastDayOffBillingPeriod);
							// The already-billed quantities are loaded only in the same-week case
							// and only when there are SQ max lines, so the rent lines can subtract
							// what was billed before.
							if (billJustAdditionsForBDEMaxSQ && sqMaxItemLines != null && sqMaxItemLines.size() > 0) {
								alreadyBilledQtyPerWeek = pdInvoiceLine.getCummulatedInvoiceLineInfo(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
							}
						}
						
						if (hasBDE && customer.isDirectInvDeliveries() && isInvoiceLineTypeDefined(1)) {
							showDebugMessage(proxyPL, logProcessing, 1, "Create RENT Invoice Lines");
							ArrayList helperDates = new ArrayList();
							// Rent lines get a single helper date, the last day of the invoice
							// week.
							helperDates.add(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
							createRENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, 
									plpcLines, null, helperDates, 
									null, null, 
									null, null, sqMaxItemLines, 
									null, null, null, 
									defaultCostCenter, null, 
									null, null, 0, 0, 0, 0,
									null, null, null, null, 
									alreadyBilledQtyPerWeek,
									null, null, null);
						}
					}

					// The copy is taken before any line creation, and each note gets its own clone
					// of the line list, so the dates without corrective tickets at 412 come from
					// the notes as they were at this point. ArrayList.clone is shallow, so the
					// line objects themselves are shared.
					ArrayList deliveryNotesCopy = new ArrayList();
					if(deliveryNotesOfInvoiceBU!=null) {
						Iterator deliveryNotesIt = deliveryNotesOfInvoiceBU.iterator();
						while(deliveryNotesIt.hasNext()) {
							PackingNote oldDN = (PackingNote) deliveryNotesIt.next();
							PackingNote dn = (PackingNote) oldDN.makeCopy();
							if(oldDN.getAllPackingNoteLines() != null) {
								dn.setAllPackingNoteLines((ArrayList)oldDN.getAllPackingNoteLines().clone());
							}
							deliveryNotesCopy.add(dn);
						}
					}

					if (isInvoiceLineTypeDefined(2) 
							|| isInvoiceLineTypeDefined(5)) {
						showDebugMessage(proxyPL, logProcessing, 1, "Create WASH or SALES Invoice Lines");
						createWASHorSALESInvoiceLines(proxyPL, logProcessing, invoiceHeader, 
								plpcLines, deliveryNotesOfInvoiceBU, 
								null, null, 
								defaultCostCenter, 
								true,
								null, null);
					}
					
					ArrayList salesAndCreditNotesInvoiced = new ArrayList();
					ArrayList deliveryNotesForSales = null;
					if (customer.isDirectInvSalesNotes() && isInvoiceLineTypeDefined(5)) {
						showDebugMessage(proxyPL, logProcessing, 1, "Create SALES Lines from Sales/Credit Notes");
						deliveryNotesForSales = createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesNotesOfInvoiceBU, salesAndCreditNotesInvoiced);
					} 
					ArrayList gshForSalesOrderLinesInvoiced = new ArrayList();
					ArrayList gshForSalesOrderLineEmblemsInvoiced = new ArrayList();
					if(customer.isDirectInvSalesNotes() && hasTrade){
						if(isInvoiceLineTypeDefined(5)){
							showDebugMessage(proxyPL, logProcessing, 1, "Create SALES Lines from Sales/Credit Delivery Notes");
							if(deliveryNotesForSales == null){
								deliveryNotesForSales = new ArrayList();
							}
							deliveryNotesForSales.addAll(createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesOrdersOfInvoiceBU, null, true, gshForSalesOrderLinesInvoiced, gshForSalesOrderLineEmblemsInvoiced,null));
							createSALESOrderDiscountInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesOrdersOfInvoiceBU,null,null,null);						
						}
						// Line type 16 adds postage and transport cost for sales orders
						// independently of type 5.
						if(isInvoiceLineTypeDefined(16)){
							createSALESOrderPostageTransportCostInvoiceLines(proxyPL,logProcessing,invoiceHeader,salesOrdersOfInvoiceBU, null, null);
						}
					}
					
					if (isInvoiceLineTypeDefined(4)) {
						showDebugMessage(proxyPL, logProcessing, 1, "Create CLEAN WEIGHT Lines");
						createWEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader, 
							wcpcLines, cleanTicketsOfInvoiceBU, 
							deliveryNotesOfInvoiceBU,
							null, false, 
							transferDeliveryNotes);
					}
										
					if (isInvoiceLineTypeDefined(3)) {
						showDebugMessage(proxyPL, logProcessing, 1, "Create SOIL WEIGHT Lines");
						createWEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader, 
							wcpcLines, soilTicketsOfInvoiceBU, 
							deliveryNotesOfInvoiceBU,
							null, 
							true, 
							transferDeliveryNotes);
					}
					
					HashMap deliveryDatesNoCorrTickets = null;
					// Both the copied and the current notes are kept per BU. The corrective-ticket
					// dates come from the copy, the delivery dates from the original list.
					if (deliveryNotesCopy != null ) {
						deliveryDatesNoCorrTickets = getDistinctDeliveryDatesNoCorrTickets(deliveryNotesCopy);
					}
					
					// Sales delivery notes are appended only after the weight lines are built, so
					// those steps never see them, but createInvoices gets them. This appends into
					// the list stored in the map for this BU, or into a new list when the BU had
					// no delivery notes.
					if (deliveryNotesForSales != null) {
						// a business unit may have sales lines but no delivery notes
						if (deliveryNotesOfInvoiceBU == null) {
							deliveryNotesOfInvoiceBU = new ArrayList();
						}
						deliveryNotesOfInvoiceBU.addAll(deliveryNotesForSales);
					}
					// When no line was produced for this BU, its work is rolled back and logged,
					// and the loop goes on with the next BU.
					if (invoiceHeader.getInvoiceLines() == null ||
							invoiceHeader.getInvoiceLines().size() == 0) {
						Transaction.rollback(); 
						showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + 
								res.getString("no_invoice_created") + " " + 
								" per business unit " + bu.getCode() + ", " + res.getString("nothing_found_to"));
					} else {
						generatedInvoicesPerStop = createInvoices(proxyPL, logProcessing, logMissingPrices,
								1, 
								invoiceHeader, costCenters, defaultCostCenter, deliveryNotesOfInvoiceBU, soilTicketsOfInvoiceBU, cleanTicketsOfInvoiceBU, 
								null, null, null, 
								null, null, null, 
								null, null, null, 
								null, 0, 
								true,
								transferDeliveryNotes, 
								deliveryDates,
								salesAndCreditNotesInvoiced,
								true,
								true,
								true,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								false,
								deliveryDatesNoCorrTickets,false,null,null,null,false,
								true,
								false,
								null,
								null,
								null,
								gshForSalesOrderLinesInvoiced,
								gshForSalesOrderLineEmblemsInvoiced,
								null,
								null
								);
					}
				} finally {
					PlantService.unlockBUSequence(bu, "SEQ_INVOICE");
					session.unlock();
				}					
			}

			showMessage(proxyPL, logProcessing, "\r\n");
			showMessage(proxyPL, logProcessing, "\r\n");
			// Notes left unprocessed are checked once, after all BUs, against the passed-in
			// invoice BU.
			checkNotProcessedNotes(logNotProcessedNotes,logNotClosedBatches,customer, invoiceBU, invoiceDate,true,false, true);
		} catch (ProcessCancelledException pce) {
			Transaction.rollback(); 
			throw pce;
		} catch (ServerArchipelException ex) {
			Transaction.rollback(); 
			showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + 
					res.getString("ERROR_") + ex.getOriginalMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
		} catch (Exception ex) {
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + 
					res.getString("ERROR_") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
		} 
		return generatedInvoicesPerStop;	
	}
  
	
}
