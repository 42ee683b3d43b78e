package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance. The inherited fields are set per customer,
 * such as the rounding method, so instances must not be shared between runs.
 */
@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent
{	
	/**
	 * Builds one direct invoice for a customer from a list of delivery notes. Null or empty input
	 * returns at once. Cancellation is rolled back and rethrown. Any other error is rolled back,
	 * reported for the customer and swallowed, so the caller's loop carries on.
	 */
	protected void generateInvoiceForDeliveryNotes(
			ProxyCallbackProgressListener proxyPL, ArrayList deliveryNotes, BusinessUnit invoiceBU, java.sql.Date invoiceDate, 
			ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes) 
					throws ServerArchipelException
	{
		if (deliveryNotes == null || deliveryNotes.size() < 1)
			return;

		// The customer is taken from the first note only. The other notes are never checked
		// against it.
		Customer customer = ((PackingNote) deliveryNotes.get(0)).getCustomer();
		
		// take the invoice business unit from the first delivery note
		Iterator<?> itDNBU = deliveryNotes.iterator();
		// The list is non-empty here, so the invoiceBU argument is always replaced by the first
		// note's invoice business unit.
		if (itDNBU.hasNext()){
			PackingNote packingNote = ((PackingNote) itDNBU.next());
			invoiceBU = packingNote.getInvoiceBU(); 
		}
		
		
		// Snapshots of the notes are taken before any processing and handed to createInvoices. The
		// line list is cloned with ArrayList.clone, which is shallow, so the line objects
		// themselves are still shared with the originals.
		ArrayList deliveryNotesCopy = new ArrayList();

		Iterator deliveryNotesIt = deliveryNotes.iterator();
		while (deliveryNotesIt.hasNext())
		{
			PackingNote oldDN = (PackingNote) deliveryNotesIt.next();
			PackingNote dn = (PackingNote) oldDN.makeCopy();
			if (oldDN.getAllPackingNoteLines() != null)
				dn.setAllPackingNoteLines((ArrayList) oldDN.getAllPackingNoteLines().clone());
			deliveryNotesCopy.add(dn);
		}

		
		try
		{
			// The invoice sequence and the session are locked before any data is read. Both are
			// released in the finally block on every exit path, including the early returns.
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.lock();

			pdCustomer.loadInfo(customer);
			pdCustomer.loadCustomerInfoForInvoice(customer);
			if (customer.getDebtor().getCustomerBillingInfo() != null)
				pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());

			// Without an invoice currency, roundTotalAmntInvoice keeps whatever value this
			// instance already holds.
			if (hasInvoiceCurrency) 
				roundTotalAmntInvoice = customer.getCurrency().getRoundingMethod();

			// get the special charges for current customer
			customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));

			// get invoice comment for current customer
			customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));

			customer.setSplitInvoices(0);
			actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);

			//lock the customer
			pdCustomer.lockAndGetUpdateInfo(customer);

			// get the cost centers for the customer
			ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
			CostCenter defaultCostCenter = null;
			// The first cost center is the default. It stays null when the customer has none.
			if (costCenters != null && costCenters.size() != 0)
				defaultCostCenter = (CostCenter) costCenters.get(0);

			// initialize the invoice frequency for wash invoice
			InvoiceFrequency invoiceFrequency = new InvoiceFrequency(0L);
			
			// The invoice address falls back to the debtor's when the customer has none. The extra
			// names follow the same source so they match the address.
			InvoiceHeader invoiceHeader = createInvoiceHeader(customer, 
					customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress(), 
							invoiceFrequency, null, null, null, invoiceBU, 1, invoiceDate, 
							invoiceDate, invoiceDate, null, customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1(), 
									customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2());

			// Route and stop are kept only when the invoice covers a single note, since several
			// notes may belong to different routes.
			if (deliveryNotes.size() > 1)
			{
				invoiceHeader.setRouteControl(null);
				invoiceHeader.setStop(null);
				invoiceHeader.setRouteStop(null);
			} 
			else
			{
				RouteControl routeControl = ((PackingNote) deliveryNotes.get(0)).getRouteControl();
				Stop stop = ((PackingNote) deliveryNotes.get(0)).getStop();
				invoiceHeader.setRouteControl(routeControl);

				if (routeControl != null)
				{
					RouteStop routeStop = new RouteStop();
					routeStop.setRoute(routeControl.getRoute());
					invoiceHeader.setStop(stop);
					invoiceHeader.setRouteStop(routeStop);
				}
				else
				{
					invoiceHeader.setStop(null);
					invoiceHeader.setRouteStop(null);
				} 
			}
			
			ArrayList deliveryNotesIDs= new ArrayList();
			ArrayList deliveryNotesWihoutLines = new ArrayList();

			if(deliveryNotes.size() > 0){
				Iterator itDN = deliveryNotes.iterator();
				while (itDN.hasNext()){
					PackingNote packingNote = (PackingNote) itDN.next();
					deliveryNotesIDs.add(Long.valueOf(packingNote.getID()));
					ArrayList pnlines = packingNote.getAllPackingNoteLines();
					if (pnlines != null && pnlines.size() > 0){
						Iterator itLines = pnlines.iterator();
						ArrayList pnlIdToAdd = new ArrayList();
						while(itLines.hasNext()){
							PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
							pnlIdToAdd.add(Long.valueOf(pnLine.getID()));
						}
						packingNote.setPackingNoteLinesIds(pnlIdToAdd);
					}
					ArrayList pnContainer = packingNote.getAllPNContainers();
					// Notes with neither lines nor containers are collected separately and passed
					// to createInvoices.
					if ((pnlines == null || pnlines.size() == 0) && 
							(pnContainer == null || pnContainer.size() == 0)){
						deliveryNotesWihoutLines.add(packingNote);
					}
				}
			}
			
			invoiceHeader.setStatus(statusFinalInvoice);

			// get invoice PLPC lines for current customer
			ArrayList plpcLines = null;
			if (customer.isDirectInvDeliveries() && (isInvoiceLineTypeDefined(2) ||
					isInvoiceLineTypeDefined(5) ||
					(isInvoiceLineTypeDefined(1) && hasBDE) )){
				plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, plantLanguage.getID());
				Collections.sort(plpcLines, new AbstractInvoiceGenerator_OldMechanism.MyPLPCComparator());
				showDebugMessage(proxyPL, logProcessing, 1, "Number of PLPC lines="+plpcLines.size());
			}

			// get invoice WCPC lines for current customer
			ArrayList wcpcLines = null;
			if ((customer.isDirectInvCleanWeights() || customer.isDirectInvSoilWeights()) && 
					(isInvoiceLineTypeDefined(4) || isInvoiceLineTypeDefined(3)) ){					
				wcpcLines = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, invoiceDate);
				if (wcpcLines != null)
				{
					Iterator it = wcpcLines.iterator();
					while(it.hasNext())
					{
						WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer)it.next();
						updateStrDescription(wcpc.getWeighingCategory(), customer.getLanguage());
					}
				}
				showDebugMessage(proxyPL, logProcessing, 1, "Number of WCPC lines="+(wcpcLines==null ? 0 : wcpcLines.size()));
			}

			ArrayList transferDeliveryNotes = new ArrayList();

			//get BD equipment to be billed in this week
			ArrayList sqMaxItemLines = null;
			ArrayList alreadyBilledQtyPerWeek = null;
			// The BDE billing period defaults to the week containing the invoice date. A previous
			// periodical invoice moves the start to the week after the week of its end date. A
			// previous direct invoice in an earlier week moves the start to the week after that
			// invoice's week. For example, with the invoice in week 10 and a previous direct
			// invoice in week 8, the period runs from the first day of week 9 to the last day of
			// week 10.
			if (hasBDE && customer.isDirectInvDeliveries() && isInvoiceLineTypeDefined(1))
			{
				// check if there is already a previous invoice for this customer;
				// for bde - get all lines for the week that contains the invoice date
				java.sql.Date firstDayOfBillingPeriod = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate());
				java.sql.Date lastDayOffBillingPeriod = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate());
				boolean billJustAdditionsForBDEMaxSQ = false;

				InvoiceHeader previousIH = pdInvoiceHeader.getPreviousDirectOrPeriodicalInvoice(customer.getID(), invoiceHeader.getInvoiceDate());
				if (previousIH != null)
				{
					// previous invoice was a periodical one
					if (previousIH.getInvoiceFrequency().getID() != 0)
						firstDayOfBillingPeriod = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(previousIH.getEndDate()), 7);
					else
						// previous invoice was a direct one
						if (previousIH.getInvoiceFrequency().getID() == 0)
						{
							int previousInvoiceYear = ABSUtil.getYearNumberOfWeek(previousIH.getInvoiceDate());
							int previousInvoiceWeek = ABSUtil.getWeekNumber(previousIH.getInvoiceDate());

							int crtInvoiceYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
							int crtInvoiceWeek = ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate());							

							// Year-of-week is compared together with the week number, so week 52
							// of the prior year still counts as earlier than week 1. A previous
							// direct invoice in the same week keeps the start date and sets
							// billJustAdditionsForBDEMaxSQ. Already billed quantities for the week
							// are then loaded so only additions are billed.
							if (previousInvoiceYear == crtInvoiceYear && previousInvoiceWeek == crtInvoiceWeek)
								// regenerate invoice for current week
								billJustAdditionsForBDEMaxSQ = true;
							else
								if ((previousInvoiceYear < crtInvoiceYear) ||
										(previousInvoiceYear == crtInvoiceYear && previousInvoiceWeek < crtInvoiceWeek)	)
									firstDayOfBillingPeriod = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(previousIH.getInvoiceDate()), 7);
						}
				}

				sqMaxItemLines =  pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceBusinessUnit().getID(), 
						firstDayOfBillingPeriod, lastDayOffBillingPeriod);
				
				showDebugMessage(proxyPL, logProcessing, 1, "Number of SQMaxItemInCirculation Lines=" + sqMaxItemLines.size() + " between  "+firstDayOfBillingPeriod+", "+lastDayOffBillingPeriod);
				if (billJustAdditionsForBDEMaxSQ && sqMaxItemLines != null && sqMaxItemLines.size() > 0)
					alreadyBilledQtyPerWeek = pdInvoiceLine.getCummulatedInvoiceLineInfo(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
			}
			
			if (hasBDE && customer.isDirectInvDeliveries() && isInvoiceLineTypeDefined(1) && 
					sqMaxItemLines != null && sqMaxItemLines.size() > 0)
			{
				showDebugMessage(proxyPL, logProcessing, 1, "Create RENT Invoice Lines");
				ArrayList helperDates = new ArrayList();
				// The only helper date is the last day of the invoice week.
				helperDates.add(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
				createRENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, 
						plpcLines, null, helperDates, 
						null, null, null, null, sqMaxItemLines, null, null, 
						null, defaultCostCenter, null, null, 
						null, 0, 0, 0, 0, null, 
						null, null, null,
						alreadyBilledQtyPerWeek,
						null, null, null);
			}			
			
			// get packing notes to invoice for current customer
			
			ArrayList deliveryNotesExcludingTrade = new ArrayList(); 
			if(deliveryNotes.size() > 0){
				Iterator itDN = deliveryNotes.iterator();
				while(itDN.hasNext()){
					PackingNote packingNote = (PackingNote) itDN.next();
					// Notes with origin 11 or 12 are treated as trade notes and are left out of
					// wash invoicing.
					boolean isPackingNoteForTrade = (packingNote.getOrigin() == 11 || packingNote.getOrigin() == 12);
					
					if (isPackingNoteForTrade == false)
						deliveryNotesExcludingTrade.add(packingNote);
				}
			}
			
			// Wash lines use only notes that are not yet invoiced and not trade notes. The weight
			// lines below are built from the full input list instead.
			ArrayList deliveryNotesWash =  pdPackingNote.getNotInvoicedNotes(deliveryNotesExcludingTrade);
			pdPackingNoteLine.fillLinesToInvoice(deliveryNotesWash);		

			// generate invoice lines for Wash Orders
			prepareDeliveryNoteLines(proxyPL, logProcessing, plpcLines, deliveryNotesWash, true);
			createWASHorSALESInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, deliveryNotesWash, 
					null, null, defaultCostCenter, false, 
					null, null);

			// generate invoice lines for Weight
			if(isInvoiceLineTypeDefined(4))
			{
				showDebugMessage(proxyPL, logProcessing, 1, "Create CLEAN WEIGHT Lines");
				createWEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader, wcpcLines, null, deliveryNotes, null, false, transferDeliveryNotes);
			}		
			
			// generate invoice lines for Weight
			if(isInvoiceLineTypeDefined(3))
			{
				showDebugMessage(proxyPL, logProcessing, 1, "Create SOIL WEIGHT Lines");
				createWEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader, wcpcLines, null, deliveryNotes, null, true, transferDeliveryNotes);
			}
			
			HashMap deliveryDatesNoCorrTickets = getDistinctDeliveryDatesNoCorrTickets(deliveryNotes);

			//generate invoice lines for Sale
			ArrayList gshForSalesOrderLinesInvoiced = new ArrayList();
			ArrayList gshForSalesOrderLineEmblemsInvoiced = new ArrayList();

			if (customer.isDirectInvSalesNotes() && hasTrade)
			{
				ArrayList salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesOrder(invoiceBU, customer, -1L, settingEmblemsOnSalesNote == 1);

				//generate sales and discount invoice lines
				if (isInvoiceLineTypeDefined(5))
				{
					showDebugMessage(proxyPL, logProcessing, 1, "Create SALES Lines from Sales/Credit Delivery Notes");
					createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, null, true, gshForSalesOrderLinesInvoiced, gshForSalesOrderLineEmblemsInvoiced, deliveryNotes);
					createSALESOrderDiscountInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, 
							null, null, 
							deliveryNotesIDs);
				}
				
				if (isInvoiceLineTypeDefined(16))
				{
					createSALESOrderPostageTransportCostInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, null, null);
				}
			}			
			
			// With no lines the whole transaction is rolled back and no invoice is created. The
			// export step below runs only when an invoice number above 0 was assigned.
			if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0){
				Transaction.rollback();

				showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() +
						", " + res.getString("no_invoice_created") +
						", " + res.getString("nothing_found_to"));
			}
			else
			{
				createInvoices(proxyPL, logProcessing, logMissingPrices, 1, invoiceHeader, costCenters, defaultCostCenter, deliveryNotes, 
						null, null, null, 
						null, null, 
						null, 
						null, null, null, null,
						null, null, 0, true, null, null, null, true, true, true,
						null, null, null, null, null, null, deliveryNotesCopy, null, null, null, null,
						null, false, deliveryDatesNoCorrTickets, false, 
						null, null, null, 
						false, true, false, null, null,
						null, gshForSalesOrderLinesInvoiced, gshForSalesOrderLineEmblemsInvoiced,
						deliveryNotesWihoutLines, null);
 
			}
			//now export the invoice to axapta
			if(invoiceHeader.getInvoiceNumber() > 0){
				
				// Only the first record returned for this invoice is exported.
				ArrayList ihList = pdInvoiceHeader.getExportResendPostingToAxapta(invoiceHeader.getID());
				if(ihList != null && ihList.size() > 0){
					InvoiceHeader ihexp = (InvoiceHeader)ihList.get(0);
					pdInvoiceHeader.export_AxaptaDK(ihexp);
				}
			}
		} catch (ProcessCancelledException pce){
			// Cancellation is rethrown after rollback so the whole run stops rather than moving on
			// to the next customer.
			Transaction.rollback();
			throw pce;
		} catch (ServerArchipelException ex){
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("ERROR_") + ex.getOriginalMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			return;
		}
		catch (Exception ex){
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("ERROR_") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			return;
		}
		finally
		{
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.unlock();
		}
		return;
	}
	
	/**
	 * Builds one direct invoice from the given sales and credit note work orders. It returns the
	 * header, or null when no direct frequency exists, nothing is invoiced, or an error occurred.
	 * Every error except cancellation is rolled back and swallowed.
	 */
	protected InvoiceHeader createSalesNoteInvoice(ProxyCallbackProgressListener proxyPL, BusinessUnit invoiceBU, Customer customer, 
			java.sql.Date invoiceDate, ArrayList workOrders, ScheduledProcessLogFile logProcessing) throws ServerArchipelException, IOException
	{
		boolean hasModuleHTSStockTransactions = false;
		try
		{
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.lock();

			pdCustomer.loadCustomerInfoForInvoice(customer);

			if (customer.getDebtor().getCustomerBillingInfo() != null)
				pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());

			// get invoice frequency (direct)
			SelectionCriteria sc = new SelectionCriteria();
			// The first frequency matching invoiceFrequencyNumber 0 is used as the direct
			// frequency.
			sc.addCondition("invoiceFrequencyNumber", 1, Integer.valueOf(0), 9);
			ArrayList invFreq = pdInvoiceFrequency.getCollection(sc);

			if (invFreq == null || invFreq.size() == 0)
			{
				showErrorMessage(proxyPL, logProcessing,  "Direct invoice frequency not found !");
				return null;
			}
            
			InvoiceFrequency directInvoiceFrequency = (InvoiceFrequency)invFreq.get(0);

			// get the special charges for current customer
			customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));

			// get invoice comment for current customer
			customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));

			customer.setSplitInvoices(0);

			//lock the customer
			pdCustomer.lockAndGetUpdateInfo(customer);

			// get the cost centers for the customer
			ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
			CostCenter defaultCostCenter = null;
			if (costCenters != null && costCenters.size() != 0)
				defaultCostCenter = (CostCenter) costCenters.get(0);
			
			// get the invoice's currency
			pdCurrency.load(customer.getCurrency());

			InvoiceHeader invoiceHeader = createInvoiceHeader(customer, 
					customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress(),
							directInvoiceFrequency, null, null, null, invoiceBU, 4, invoiceDate, 
							invoiceDate, invoiceDate, null, customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1(), 
									customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2());

			invoiceHeader.setStatus(statusFinalInvoice);

			///////////////////////////////////////////////////////////////////////////////////
			//generate invoice lines for sales/credit notes
			{
				ArrayList salesAndCreditNotesInvoiced = new ArrayList();
				ArrayList deliveryNotesForSales = null;
				ArrayList salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(invoiceBU, customer, workOrders, settingEmblemsOnSalesNote == 1);
				deliveryNotesForSales = createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, salesAndCreditNotesInvoiced);

				// Relinking runs before the empty check, so it also runs when the invoice is then
				// rolled back.
				relinkWorkOrderLines(salesAndCreditNotesInvoiced, salesAndCreditNotesLines);

				if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0)
				{
					Transaction.rollback();
					showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() +
							", " + res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to"));
					return null;
				}
				else
				{
					createInvoices(proxyPL, logProcessing, null, 4, invoiceHeader, costCenters, defaultCostCenter, deliveryNotesForSales, 
							null, null, null, 
							null, null, 
							null, 
							null, null, null, null,
							null, null, 0, true, null, null, 
							salesAndCreditNotesInvoiced, true, false, true,
							null, null, null, null,
							null, null, null, null,
							null, null, null, null,
							true, null, false, null, null, 
							null, true, true, false, null);

					for (Iterator it = workOrders.iterator(); it.hasNext();)
					{
						WorkOrder wo = (WorkOrder)it.next();
						// Origin 6 is reported as a sales note. Every other origin is reported as
						// a credit note.
						showMessage(proxyPL, logProcessing, (wo.getOrigin() == 6 ? "Sales note: " : "Credit note: ")
								+ wo.getWorkOrderNumber());
					}

					return invoiceHeader;
				}
			}
		}
		catch (ProcessCancelledException pce)
		{
			Transaction.rollback();
			throw pce;
		}
		catch (ServerArchipelException ex)
		{
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("ERROR_") + ex.getOriginalMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			return null;
		}
		catch (Exception ex)
		{
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("ERROR_") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			return null;
		}
		finally
		{
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.unlock();
		}
	}
}
