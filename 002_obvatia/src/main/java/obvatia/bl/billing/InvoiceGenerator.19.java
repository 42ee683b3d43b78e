package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Scope("prototype")
@Service
public class InvoiceGenerator extends InvoiceGenerator_Rent {

	private void createReplaceAndAutoLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Hashtable costCenterReportLinesReplacePerPrice, Hashtable costCenterInvoiceLinesReplacePerPrice, Hashtable costCenterReportLinesAutoPerPrice, Hashtable costCenterInvoiceLinesAutoPerPrice, Hashtable invoiceLineActivitiesReplacePerPrice, Hashtable invoiceLineActivitiesAutoPerPrice) throws ServerArchipelException {
		// The three per-price tables are read with the same Double price key. A key missing from
		// the invoice or activity table yields null, and that null is passed on.
		if (isInvoiceLineTypeDefined(7) && costCenterReportLinesReplacePerPrice != null && costCenterReportLinesReplacePerPrice.size() != 0) {
			//create replacement invoice line
			Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesReplacePerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				Double dPrice = ((Double)itCostCenterReportLinesPerPrice.next());
				double price = dPrice.doubleValue();
				double discount = 0;
				ArrayList costCenterReportLinesReplace = (ArrayList)costCenterReportLinesReplacePerPrice.get(dPrice);
				ArrayList costCenterInvoiceLinesReplace = (ArrayList)costCenterInvoiceLinesReplacePerPrice.get(dPrice);
				ArrayList invoiceLineActivitiesReplace = (ArrayList)invoiceLineActivitiesReplacePerPrice.get(dPrice);
				// Intermediate amounts use two decimals more than the currency, for example 4 for
				// a 2-decimal currency. Replacement lines use a price factor of 1.
				double billQuantity = processCostCenterReport(costCenterReportLinesReplace, price, discount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2);
				double notRoundedAmount=0;
				// At price -999.0 the amount stays 0, but the activities are still repriced below.
				if (price != -999.0) {
					notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLinesReplace, price, discount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,1);
				}
				processInvoiceLineActivitiesPerProc(invoiceLineActivitiesReplace, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1);//update price 
				
				// The int quantity truncates, so a billQuantity of 12.7 gives 12.
				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[7], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, billQuantity, (int)billQuantity,0
						, notRoundedAmount, plpc.getProcessBU_ID(), plpc);
				invLine.setParentInvoiceLineType(invoiceLineTypes[1]);
				invLine.setAllCostCenterReportLines(costCenterReportLinesReplace);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesReplace);
				// Per-BU activity lines are only created when hasMoreBU reports true.
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesReplace);
				if (hasMoreBU) {
					createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesReplace, invLine);
				}
			}
		}

		if (isInvoiceLineTypeDefined(8) && costCenterReportLinesAutoPerPrice != null && costCenterReportLinesAutoPerPrice.size() != 0) {
			Iterator itCostCenterReportLinesAutoPerPrice = costCenterReportLinesAutoPerPrice.keySet().iterator();
			while (itCostCenterReportLinesAutoPerPrice.hasNext()) {
				Double dPrice = ((Double)itCostCenterReportLinesAutoPerPrice.next());
				double price = dPrice.doubleValue();
				double discount = 0;
				ArrayList costCenterReportLinesAuto = (ArrayList)costCenterReportLinesAutoPerPrice.get(dPrice);
				ArrayList costCenterInvoiceLinesAuto = (ArrayList)costCenterInvoiceLinesAutoPerPrice.get(dPrice);
				ArrayList invoiceLineActivitiesAuto = (ArrayList)invoiceLineActivitiesAutoPerPrice.get(dPrice);
				
				// Auto-replacement lines scale by the finishing method's price factor, unlike
				// replacement lines.
				double billQuantity = processCostCenterReport(costCenterReportLinesAuto, price, discount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount=0;
				if (price != -999.0) {
					notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLinesAuto, price, discount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
				}
				// Here the currency decimals are passed without the +2 used for the other steps.
				processInvoiceLineActivitiesPerProc(invoiceLineActivitiesAuto, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor());//update price 
				
				// The int quantity is filled only when the customer delivers the replacement
				// quantity; otherwise it is 0.
				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[8], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, billQuantity, plpc.isDeliverReplaceQty()?(int)billQuantity:0,0
						, notRoundedAmount, plpc.getProcessBU_ID(), plpc);
				invLine.setParentInvoiceLineType(invoiceLineTypes[1]);
				invLine.setAllCostCenterReportLines(costCenterReportLinesAuto);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesAuto);
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesAuto);
				if (hasMoreBU) {
					createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesAuto, invLine);
				}
			}
		}
	}

	private int createCostLinesFromDN(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc, ArrayList deliveryNotes, Hashtable costCenterReportLinesPerPrice, Hashtable costCenterInvoiceLinesPerPrice, java.sql.Date startDate, java.sql.Date endDate, Hashtable costCenterReportLinesReplacePerPrice, Hashtable costCenterInvoiceLinesReplacePerPrice, Hashtable costCenterReportLinesAutoPerPrice, Hashtable costCenterInvoiceLinesAutoPerPrice, Hashtable allActiveRENTPricesPerDate, Hashtable allActiveREPLACEMENTPricesPerDate, boolean chargeExcess, int minQuantity, double rentPrice, boolean onlyExcessLine, Hashtable invoiceLineActivitiesReplacePerPrice, Hashtable invoiceLineActivitiesAutoPerPrice, CostCenter lastCostCenter) throws ServerArchipelException {
		int delAmount = 0;
		Iterator it = deliveryNotes.iterator();
		while (it.hasNext()) {
			PackingNote packingNote = (PackingNote)it.next();

			// Clearing the lines of a free-of-charge note means any later pass over the same note
			// stops at the null-lines check.
			if (packingNote.getFreeOfChargeReason() != null) {
				packingNote.setAllPackingNoteLines(null);
				continue;
			}
							
			if (!plpc.isActive(packingNote.getDeliveryDate())) {
				continue;
			}
			// startDate is exclusive and endDate is inclusive. A note delivered on startDate is
			// skipped, and one delivered on endDate is counted.
			if (startDate != null && ABSUtil.compareSQLDates(startDate, packingNote.getDeliveryDate()) >= 0) {//packingNote.getDeliveryDate()<=startDate
				continue;
			}
			if (ABSUtil.compareSQLDates(packingNote.getDeliveryDate(), endDate) > 0) {
				continue;
			}
			if (packingNote.getAllPackingNoteLines() == null) {
				continue;
			}

			Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
			while (itLines.hasNext()) {
				PackingNoteLine pnLine = (PackingNoteLine)itLines.next();
				if (pnLine.getDbFlag() == 'D') {
					continue;
				}
				if (plpc.getProduct().getID() != pnLine.getProduct().getID()) {
					continue;
				}
				// A size mismatch is tolerated when the customer size code is "*" or
				// getChargeExcess() is 2.
				if (plpc.getSizeDefinition().getID() != pnLine.getSizeDefinition().getID()
						&& !plpc.getSizeDefinition().getCode().equals("*")
						&& plpc.getChargeExcess()!=2
						) {
					continue;
				}
				// Finishing methods only have to match when excess is not charged.
				if (!chargeExcess
						&& plpc.getFinishingMethod().getID() != pnLine.getFinishingMethod().getID()) {
					continue;
				}
				// Billable quantity is the delivered amount minus every no-charge and excluded
				// part, for example 10 delivered - 2 first issue - 3 clean load = 5. Plain int
				// subtraction lets it go below zero if the deductions exceed the delivery.
				int deliveredAmt = pnLine.getDeliveredAmount()-pnLine.getNoChargeFirstIssue()-pnLine.getNoChargeActiveSeason()
								-pnLine.getNoChargeFirstIssueCog()-pnLine.getDeliveredExclExcessQty()
								-pnLine.getNoChargePrevRejected()-pnLine.getNoChargePrevShortage()-pnLine.getNoChargeGDDeliveryForPool()-pnLine.getCleanLoadQty();
				// delAmount counts every matching line, including lines where onlyExcessLine skips
				// the table updates.
				delAmount += deliveredAmt;
				showDebugMessage(proxyPL, logProcessing, 3, "NOTE=" + packingNote.getNoteNumber() + ", QTY=" + deliveredAmt);
				double replacementPrice = getPriceAtWeekend(packingNote.getDeliveryDate(), allActiveREPLACEMENTPricesPerDate);
				// With chargeExcess the caller's rentPrice is kept for every line. Otherwise it is
				// replaced per delivery date, and the last value carries into the next iteration.
				if (!chargeExcess) {
					rentPrice = getPriceAtWeekend(packingNote.getDeliveryDate(), allActiveRENTPricesPerDate);
				}

				boolean skipPLPC = false;
				if (hasBM2Excess && minQuantity == 0 && plpc.getChargeExcess() == 0) {
					skipPLPC = true;
				}
				double qtyDelivered = 0;
				if (!onlyExcessLine) {
					lastCostCenter = packingNote.getDistributionPoint().getCostCenter();
					qtyDelivered = insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), deliveredAmt, rentPrice, chargeExcess, minQuantity);
					insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, packingNote.getDistributionPoint().getCostCenter(), deliveredAmt, rentPrice, deliveredAmt, true, chargeExcess, minQuantity);
	
					updateReplaceAndAuto(plpc, packingNote, pnLine, costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice, replacementPrice, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice);
				}
				// Marking the line 'D' makes later passes skip it at the flag check above. This
				// happens even when onlyExcessLine is set, so such lines are consumed without
				// reaching the cost-center tables.
				pnLine.setDbFlag('D');
			}
		}
		return delAmount;
	}

	private void updateReplaceAndAuto(ProductListPerCustomer plpc, PackingNote packingNote, PackingNoteLine pnLine, Hashtable costCenterReportLinesReplacePerPrice, Hashtable costCenterInvoiceLinesReplacePerPrice, Hashtable costCenterReportLinesAutoPerPrice, Hashtable costCenterInvoiceLinesAutoPerPrice, double price, Hashtable invoiceLineActivitiesReplacePerPrice, Hashtable invoiceLineActivitiesAutoPerPrice) throws ServerArchipelException {
		// Both replacement and auto-replacement quantities are priced with the replacement price
		// found for the delivery date. Zero quantities add no entries.
		if (plpc.shouldInvoice(7, 0) && pnLine.getReplacementQty() != 0) {
			insertOrUpdateCostCenterReportHT(costCenterReportLinesReplacePerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getReplacementQty(), price, false,0.0);
			insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesReplacePerPrice, packingNote.getDistributionPoint().getCostCenter(), pnLine.getReplacementQty(), price);
			insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesReplacePerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getReplacementQty(), price);
		}
		if (plpc.shouldInvoice(8, 0) && pnLine.getAutoReplacementQty() != 0) {
			insertOrUpdateCostCenterReportHT(costCenterReportLinesAutoPerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getAutoReplacementQty(), price, false,0.0);
			insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesAutoPerPrice, packingNote.getDistributionPoint().getCostCenter(), pnLine.getAutoReplacementQty(), price);
			insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesAutoPerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getAutoReplacementQty(), price);
		}
	}

	private void createRENTInvoiceLinesFromSDL(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing
			, InvoiceHeader invoiceHeader, ArrayList helperDates, ProductListPerCustomer plpc
			, Hashtable allActiveRENTPricesPerDate, ArrayList discountLists
			, Hashtable deliveredAmtIncludingNoChargePerPrice, Hashtable deliveredAmtPerDelSchemePerPrice) throws ServerArchipelException {
		// No dates means there is no period to charge, so no lines are created.
		if (helperDates == null || helperDates.size() == 0) {
			return;
		}

		java.sql.Date startDate = (java.sql.Date)helperDates.get(0);
		java.sql.Date endDate = (java.sql.Date)helperDates.get(helperDates.size() - 1);
		// endWeekends is the same list object as helperDates, so the removes and adds below also
		// change the caller's list. This stops once the branch below assigns a new list.
		ArrayList endWeekends = helperDates;
		if (hasBDE && invoiceHeader.getNextPeriodStartDate() == null && previousIH != null && previousIH.getEndDate() != null) {
			if ((ABSUtil.getABSDayOfWeek(previousIH.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5))
					&&
					(
					(ABSUtil.getWeekNumber(startDate) == ABSUtil.getWeekNumber(previousIH.getEndDate()))
					&& endWeekends.contains(startDate)
					)) {
				// startDate is element 0 of the list, so removing index 0 drops exactly the date
				// the contains check matched.
				endWeekends.remove(0);
			}
			if (ABSUtil.compareSQLDates(ABSUtil.getDateABSLastDayOfWeek(invoiceHeader.getEndDate()), endDate) != 0
					&& ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5)) {
				endWeekends.add(invoiceHeader.getEndDate());
			}
		} else {
			if (hasBDE && !ABSUtil.containsDate(endWeekends, invoiceHeader.getEndDate())
					&& (ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5))
					&&	ABSUtil.getWeekNumber(invoiceHeader.getNextPeriodStartDate()) != ABSUtil.getWeekNumber(invoiceHeader.getEndDate())
			) {
				endWeekends.add(invoiceHeader.getEndDate());
			}
		}
		//calculate again weekends
		if (hasBDE && invoiceHeader.getNextPeriodStartDate() != null && previousIH != null && previousIH.getNextPeriodStartDate() == null && ABSUtil.getABSDayOfWeek(previousIH.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5)) {
			if ((ABSUtil.getWeekNumber(startDate) == ABSUtil.getWeekNumber(previousIH.getEndDate()))
				&& endWeekends.contains(startDate)) {
				endWeekends.remove(0);
			}
		}
		// For these frequencies the period collapses to endDate. The SDL query then covers a
		// single day, and at most one end weekend is charged.
		if (invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())){
			startDate = endDate;
			// A fresh list is used here, so the caller's helperDates is no longer changed from
			// this point.
			endWeekends = new ArrayList();
			if (hasBDE && invoiceHeader.getNextPeriodStartDate() == null && previousIH != null && previousIH.getEndDate() != null) {
				if (ABSUtil.compareSQLDates(ABSUtil.getDateABSLastDayOfWeek(invoiceHeader.getEndDate()), endDate) != 0
						&& ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5)) {
					endWeekends.add(invoiceHeader.getEndDate());
				}
			} else {
				endWeekends.add(endDate);
			}
		}

		showDebugMessage(proxyPL, logProcessing, 3, "process SDL: start date=" + startDate + ", end date=" + endDate);
		ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), startDate, endDate);
		if (standardDeliveryLines == null || standardDeliveryLines.size() == 0) {
			return;
		}
		// remove from the standardDeliveryLines list those that does not include rent quantity
		Iterator it = standardDeliveryLines.iterator();
		// SDLs with no fixed rent quantity are dropped before any pricing.
		while (it.hasNext()) {
			StandardDeliveryLine sdl = (StandardDeliveryLine)it.next();
			if (sdl.getFixedRentQuantity()  == 0) {
				it.remove();
			}
		}

		double discount = plpc.getCurrentDiscountValue(2);
		if (plpc.isRentPriceFrequency()) {
			showDebugMessage(proxyPL, logProcessing, 3, "Rent price frequency");
			createRENTInvoiceLinesFromSDL_PriceFrequency(proxyPL, logProcessing, invoiceHeader
					, endWeekends, plpc, standardDeliveryLines, discount, deliveredAmtPerDelSchemePerPrice
					, (plpc.isStraightEvenExchange()? null : deliveredAmtIncludingNoChargePerPrice));
		} else {
			showDebugMessage(proxyPL, logProcessing, 3, "Rent price no frequency");
			// With size "*" every dummy customer line is invoiced separately, each with its own
			// discount rather than the one read above.
			if (plpc.getSizeDefinition().getCode().equals("*")) {
				ArrayList dummyPLPCs = getDummyPLPCLinesFromSDL_NeglectPrices(proxyPL, logProcessing
					, invoiceHeader, plpc, endWeekends, standardDeliveryLines);
				if (dummyPLPCs != null) {
					it = dummyPLPCs.iterator();
					while (it.hasNext()) {
						ProductListPerCustomer dummyPLPC = (ProductListPerCustomer)it.next();
						createRENTInvoiceLinesFromSDL_PriceNoFrequency(proxyPL, logProcessing, invoiceHeader
								, endWeekends, dummyPLPC, standardDeliveryLines, dummyPLPC.getCurrentDiscountValue(2)
								, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
					}
				}
			} else {
				createRENTInvoiceLinesFromSDL_PriceNoFrequency(proxyPL, logProcessing, invoiceHeader
					, endWeekends, plpc, standardDeliveryLines, discount
					, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
			}
		}
	}

}
