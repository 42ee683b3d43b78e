package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.SQSetInCirculation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection its own instance, so the fields below are not shared
 * between separate lookups.
 */
@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {

	/** <b>plpcInvoicedCPFM</b> to collect all the sizes invoiced per customer, product and finishing method */
	protected HashMap plpcInvoicedCPFM = new HashMap();

	/** <b>allDatesInInvoicePeriod</b> all dates of the period for which rent is created from RQA */
	protected ArrayList allDatesInInvoicePeriod;

	/**
	 * Creates the rent, replacement, loss and loan invoice lines for invoiceHeader from plpcLines.
	 * It can return without creating any lines. It modifies wInvLines, the plpc objects and the
	 * header's rent stop dates.
	 */
	private void createRENTInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList customerActivities,
			ArrayList helperDates, ArrayList sqItemLines, ArrayList sqSetLines, ArrayList sqWearerLines, ArrayList sqMatInCirculationLines, 
			ArrayList sqMaxItemLines, ArrayList deliveryNotes, ArrayList visitDates, HashSet deliveryDates, CostCenter defaultCostCenter,
			ArrayList wInvLines, ArrayList processedWInvLines, ArrayList lossPriceLists, int startYearCorrections, int startWeekCorrections, int endYearCorrections,
			int endWeekCorrections, Date startDateCorrections, Date endDateCorrections, ArrayList processedWINVLinesR, ArrayList correctionInvoiceLines, ArrayList alreadyBilledQtyPerWeek, ArrayList sqItemLinesForAdvance, 
			ArrayList sqMatInCirculationLinesForAdvance, ArrayList processedDecreaseWinv) throws ServerArchipelException {

		// The sizes per customer, product and finishing method must start empty for each invoice,
		// because this instance can be called again.
		plpcInvoicedCPFM.clear();

		// This comes from the customer and is separate from the hasInvoicePerActivity field used
		// further down.
		boolean isInvoicePerActivity = invoiceHeader.getCustomer().isSplitInvoicesPerActivity(); 

		// helperDates is empty when the invoice is in advance, but subscriptions are on invoice
		if ((helperDates != null && helperDates.size() != 0) || hasInvoiceSubscriptions || isInvoicePerActivity || forCompanyLLG || forCompanySGS) {
			boolean customerHasNonBusinessDay = false;
			double rentStopFactor = 1.0;
			ArrayList nonBusinessDaysInfo = null;
			ArrayList nonBusinessDaysInArrear = null;

			// In arrear (no next period start), closed days only produce a message and the
			// end-date flag. In advance, they yield the rent stop factor and the rent stop dates
			// on the header.
			if (hasBM2Excess) {
				nonBusinessDaysInArrear = pdNonBusinessDay.getAllClosedDaysForCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), 4);
				if (invoiceHeader.getNextPeriodStartDate() == null && nonBusinessDaysInArrear.size() > 0) {
					showMessage(proxyPL, logProcessing, "Customer has NonBusinessDay from : " + nonBusinessDaysInArrear.get(0) + " to " + nonBusinessDaysInArrear.get(nonBusinessDaysInArrear.size()-1) + " including Rent Stop.");
					if (nonBusinessDaysInArrear.contains(ABSUtil.getDateClear(invoiceHeader.getEndDate())))
						customerHasNonBusinessDay = true;
				} else {
					// nonBusinessDaysInfo: 0 :rentStopStartDate, 1: rentStopEndDate, 2: closedDaysNumber
					nonBusinessDaysInfo = pdNonBusinessDay.getClosedDayForCustomerToInvoice(invoiceHeader.getCustomer().getID(), invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate(), 4);
					if (nonBusinessDaysInfo.size() > 0) {
						int closedDaysNumber = ((Integer)nonBusinessDaysInfo.get(2)).intValue();
						// count at least one closed day
						if (closedDaysNumber == 0) closedDaysNumber ++;
						// rentStopFactor is the share of a 30-day month still charged.
						// closedDaysNumber is at least 1 here, so the factor is at most 29/30.
						// With 12 closed days it is (30 - 12) / 30 = 0.6. With 30 or more closed
						// days, or every day of the next period's month closed (for example 28 in
						// a 28-day month), it is 0.
						if ((ABSUtil.getNoOfDaysOfMonth(invoiceHeader.getNextPeriodEndDate()) == closedDaysNumber) || (closedDaysNumber >= 30))
							rentStopFactor = 0;
						else
							rentStopFactor = Math.min(30 - closedDaysNumber, 30) / 30.0;
						showDebugMessage(proxyPL, logProcessing, 3, "rentStopFactor = " + rentStopFactor);
						if (rentStopFactor < 1) {
							showDebugMessage(proxyPL, logProcessing, 3, "rentStopStartDate = " + nonBusinessDaysInfo.get(0) + " and rentStopEndDate = " + nonBusinessDaysInfo.get(1));
						}
						// The rent stop dates are stored whenever closed-day info is found.
						invoiceHeader.setRentStopStartDate((Date)nonBusinessDaysInfo.get(0));
						invoiceHeader.setRentStopEndDate((Date)nonBusinessDaysInfo.get(1));
					}
				}
			}
				
			boolean rentInAdvanceSubscriptions = false;
			// Without helper dates and with subscriptions, an in-arrear invoice makes no lines at
			// all, except in the BDE case, which adds the week end of the end date as its only
			// helper date. This return also comes before the SQ wearer lines.
			if ((helperDates == null || helperDates.size() == 0) && hasInvoiceSubscriptions) {
				if (hasBDE && previousIH != null && previousIH.getNextPeriodStartDate() != null && invoiceHeader.getNextPeriodStartDate() == null && 
						ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5) &&
						ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()) == 0) {
					helperDates.add(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate()));
				} else {
					if (invoiceHeader.getNextPeriodStartDate() == null) {
						return;
					}
				}
				if (plpcLines == null || plpcLines.size() == 0)
					return;
				
				// Rent in advance when there is a per piece item billed per unit without changes per week
				Iterator itBDE = plpcLines.iterator();
				ProductListPerCustomer plpcBDE = null;
				// The loop stops at the first line that qualifies for rent in advance.
				while (itBDE.hasNext() && !rentInAdvanceSubscriptions) {
					plpcBDE = (ProductListPerCustomer)itBDE.next();
					if (plpcBDE.getProduct().getTypeOfMerchandise() == 1 && plpcBDE.getBillingMethod() == 1 && !plpcBDE.isChangesPerWeek()) {
						rentInAdvanceSubscriptions = true;
					}
				}
			}
			
			// systematic items
			if (((helperDates != null && helperDates.size() != 0) || 
					rentInAdvanceSubscriptions || 
					isInvoicePerActivity || bm3RentBasedOnRQA == 1 || forCompanyLLG || forCompanySGS)) {
				Date toDate = null;
				// toDate is the last helper date. It stays null when rent in advance comes from
				// subscriptions.
				if (!rentInAdvanceSubscriptions && helperDates.size() > 0)
					toDate = (Date)helperDates.get(helperDates.size()-1);
			
				//=====================================================================
				// SQ WEARER
				//---------------------------------------------------------------------
				if (!rentInAdvanceSubscriptions && (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices)
						&& (invoiceHeader.getCustomer().getGarmentRentSpecification() == 6 
								|| invoiceHeader.getCustomer().getGarmentRentSpecification() == 7)) {
					createRENTInvoiceLinesFromSQWearer(proxyPL, logProcessing, invoiceHeader, sqWearerLines);
				}

				// This return comes after the SQ wearer lines, so those lines are created even
				// when there are no product lines.
				if (plpcLines == null || plpcLines.size() == 0)
					return;
			
				//=====================================================================
				// PRICE DETERMINATION LISTS
				//---------------------------------------------------------------------
				ArrayList priceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, 
						(invoiceHeader.getNextPeriodEndDate() != null ? invoiceHeader.getNextPeriodEndDate() : invoiceHeader.getEndDate()), true);
				// discount lists are taken at the end date of the invoice
				ArrayList discountLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), false);
				
				ArrayList replacementPriceLists = null;
				if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices)
					replacementPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getEndDate(), true);

				ArrayList weekEndsForPriceDetermination = new ArrayList();
				Iterator itD;
				Date firstWeekend = null;
				
				// firstWeekend stays null when rent in advance comes from subscriptions or when
				// there are no helper dates.
				if (!rentInAdvanceSubscriptions && toDate != null)
					firstWeekend = (Date) helperDates.get(0);

				// week ends of deliveries before the first helper date
				if (deliveryNotes != null && deliveryNotes.size() > 0) {
					Date endWeekOfPackingNoteDate;
					itD = deliveryNotes.iterator();
					PackingNote pn;
					while (itD.hasNext()) {
						pn = (PackingNote)itD.next();
						// Each delivery counts by the last day of its week.
						endWeekOfPackingNoteDate = ABSUtil.getDateLastDayOfWeek(pn.getDeliveryDate());
						// for LLG the week end is taken one day earlier
						if (forCompanyLLG)
							endWeekOfPackingNoteDate = ABSUtil.getDatePlusDays(endWeekOfPackingNoteDate, -1);
						
						// Only deliveries whose week end lies before the first helper date are
						// added here, because the helper dates themselves are added right after.
						// Several deliveries in one week give duplicate dates. That is harmless,
						// because Hashtable.put keeps one entry per date.
						if (ABSUtil.compareSQLDates(endWeekOfPackingNoteDate, firstWeekend) < 0)
							weekEndsForPriceDetermination.add(endWeekOfPackingNoteDate);
					}
				}
				weekEndsForPriceDetermination.addAll(helperDates);

				if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && !rentInAdvanceSubscriptions && toDate != null) {
					// A last helper date D also adds D + 7, so price lists exist for the week that
					// follows the last helper date.
					weekEndsForPriceDetermination.add(ABSUtil.getDatePlusDays(toDate, 7));
				}
				if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && rentInAdvanceSubscriptions && invoiceHeader.getNextPeriodStartDate() != null) {
					// For subscriptions in advance, prices are also needed at the week end before
					// the next period starts.
					weekEndsForPriceDetermination.add(ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getNextPeriodStartDate()));
				}

				// week ends of products which become active after the end of the invoice
				if (hasInvoiceSubscriptions && invoiceHeader.getNextPeriodEndDate() != null) {
					Iterator itplpc = plpcLines.iterator();
					Date dateActive = null;
					while (itplpc.hasNext()) {
						dateActive = ((ProductListPerCustomer)itplpc.next()).getDateActive();
						if (ABSUtil.compareSQLDates(dateActive, invoiceHeader.getEndDate()) > 0)
							weekEndsForPriceDetermination.add(ABSUtil.getDateLastDayOfWeek(dateActive));
					}
				}

				if (useSQItemFromPreviousWeek) {
					// With useSQItemFromPreviousWeek, prices are needed for the week before the
					// invoice start.
					weekEndsForPriceDetermination.add(ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getStartDate()));
				}
				
				// The sort orders the dates gathered from several sources. Each date later becomes
				// a Hashtable key.
				Collections.sort(weekEndsForPriceDetermination);
				int noW = weekEndsForPriceDetermination.size();
				Hashtable allActiveRENTPriceListsPerDate = new Hashtable(noW);
				Hashtable allActiveREPLACEPriceListsPerDate = new Hashtable(noW);

				// In this branch, price lists are looked up for each week end. Replacement lists
				// are looked up only when there are delivery notes. In the else branch, the same
				// rent lists and replacement lists are used for every week end.
				if ((invoicePriceDeterminationMethod != 0 && invoiceHeader.getInvoiceFrequency().getID() != 115 && !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()) && invoiceHeader.getInvoiceFrequency().getID() != 0) || directInvoiceAllServices) {
					// price lists active on each week end
					if (weekEndsForPriceDetermination != null && weekEndsForPriceDetermination.size() > 0) {
						Iterator itHelperDates = weekEndsForPriceDetermination.iterator();
						Date lastDayOfWeek;
						while (itHelperDates.hasNext()) {
							lastDayOfWeek = (Date)itHelperDates.next();
							ArrayList activePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, lastDayOfWeek, true);
							if (activePriceLists != null)
								allActiveRENTPriceListsPerDate.put(lastDayOfWeek, activePriceLists);
							if (deliveryNotes != null && deliveryNotes.size() > 0) {
								ArrayList activeRPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, lastDayOfWeek, true);
								if (activeRPriceLists != null)
									allActiveREPLACEPriceListsPerDate.put(lastDayOfWeek, activeRPriceLists);
							}
						}
						// Invoices in arrear under BDE also need an entry under the exact end
						// date, which need not be a week end. An existing entry is kept.
						if (hasBDE && invoiceHeader.getNextPeriodStartDate() == null && !allActiveRENTPriceListsPerDate.containsKey(invoiceHeader.getEndDate()))
							allActiveRENTPriceListsPerDate.put(invoiceHeader.getEndDate(), priceLists);
						// The previous-week key is the start date minus one week. A missing entry
						// is filled with the lists at the invoice date.
						if (useSQItemFromPreviousWeek && !allActiveRENTPriceListsPerDate.containsKey(ABSUtil.getDatePlusWeeks(invoiceHeader.getStartDate(), -1)))
							allActiveRENTPriceListsPerDate.put(ABSUtil.getDatePlusWeeks(invoiceHeader.getStartDate(), -1), priceLists);
					}
					// This put always runs and replaces any per-week lists already stored for the
					// week end of the invoice end date.
					if (doNotProcessInArrearPeriod)
						allActiveRENTPriceListsPerDate.put(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate()), priceLists);
				} else if (weekEndsForPriceDetermination != null && weekEndsForPriceDetermination.size() > 0) {
					// the same price lists for each week end
					Iterator itHelperDates = weekEndsForPriceDetermination.iterator();
					Date lastDayOfWeek;
					while (itHelperDates.hasNext()) {
						lastDayOfWeek = (Date)itHelperDates.next();
						allActiveRENTPriceListsPerDate.put(lastDayOfWeek, priceLists);
						if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices)
							allActiveREPLACEPriceListsPerDate.put(lastDayOfWeek, replacementPriceLists);
					}
					if (hasBDE && invoiceHeader.getNextPeriodStartDate() == null && !allActiveRENTPriceListsPerDate.containsKey(invoiceHeader.getEndDate()))
						allActiveRENTPriceListsPerDate.put(invoiceHeader.getEndDate(), priceLists);
					if (useSQItemFromPreviousWeek && !allActiveRENTPriceListsPerDate.containsKey(ABSUtil.getDatePlusWeeks(invoiceHeader.getStartDate(), -1)))
						allActiveRENTPriceListsPerDate.put(ABSUtil.getDatePlusWeeks(invoiceHeader.getStartDate(), -1), priceLists);
					if (doNotProcessInArrearPeriod)
						allActiveRENTPriceListsPerDate.put(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate()), priceLists);
				}

				//=====================================================================
				// PRICES
				//---------------------------------------------------------------------
				Hashtable allActiveRENTPricesPerDate = new Hashtable();
				Hashtable allActiveREPLACEMENTPricesPerDate = new Hashtable();
			
				HashMap allInvoiceCorrectionTypesCodePerID = pdInvoiceCorrectionType.allInvoiceCorrectionTypesCodePerID();

				// standardStartDate is the frequency date before the end date, and it is only set
				// for per-activity invoicing.
				Date standardStartDate = hasInvoicePerActivity ? 
						invoiceHeader.getInvoiceFrequency().getNextDateForFrequency(invoiceHeader.getEndDate(), -1) : null;
				// delivery variations for rent of loans
				HashMap deliveryVariations = null;

				// For loan billing, this collects the packing note lines that match product, size
				// and finishing method. Only type 1 lines with billing method 2 or 4 that are
				// active on the delivery date count. As a side effect, each such plpc gets its
				// price of type 104 at the end date.
				if (hasRELATEDLOANBILLING && invoiceHeader.getInvoiceType() == 1) {
	
					ArrayList packingNoteLines = new ArrayList();
					Iterator itPLPC = plpcLines.iterator();
					while (itPLPC.hasNext()) {
						ProductListPerCustomer plpc = (ProductListPerCustomer) itPLPC.next();
						
						if (plpc.getProduct().getTypeOfMerchandise() != 1 || 
								(plpc.getBillingMethod() != 2 && 
								plpc.getBillingMethod() != 4))
							continue;
						
						plpc.setCurrentPrice(104, pdPrices.findPrice(104, plpc, invoiceHeader.getEndDate()));
						
						Iterator it = deliveryNotes.iterator();
						while (it.hasNext()) {
							PackingNote pn = (PackingNote)it.next();
							if (!plpc.isActive(pn.getDeliveryDate()) || pn.getAllPackingNoteLines() == null) continue;
							
							Iterator itLines = pn.getAllPackingNoteLines().iterator();
							while (itLines.hasNext()) {
								PackingNoteLine pnLine = (PackingNoteLine)itLines.next();
								if (plpc.getProduct().getID() != pnLine.getProduct().getID() || 
										plpc.getSizeDefinition().getID() != pnLine.getSizeDefinition().getID() || 
										plpc.getFinishingMethod().getID() != pnLine.getFinishingMethod().getID())
									continue;
								packingNoteLines.add(Long.valueOf(pnLine.getID()));
							}
						}
					}

					if (packingNoteLines.size() > 0)
						deliveryVariations = pdDeliveryVariation.getAllForPackingNoteLine(packingNoteLines);
				}

				//=====================================================================
				// INVOICE LINES
				//---------------------------------------------------------------------
				Iterator it = plpcLines.iterator();
				ProductListPerCustomer plpc;
				while (it.hasNext()) {
					plpc = (ProductListPerCustomer)it.next();
					// When rent in advance comes from subscriptions, only type 1, billing method 1
					// lines without changes per week are processed. With per-activity invoices,
					// type 1, billing method 3 lines with an invoice frequency related rent price
					// are also processed.
					if 	((rentInAdvanceSubscriptions && ((plpc.getProduct().getTypeOfMerchandise() != 1 || plpc.getBillingMethod() != 1 || plpc.isChangesPerWeek()) &&
							(!hasInvoicePerActivity || plpc.getProduct().getTypeOfMerchandise() != 1 || plpc.getBillingMethod() != 3 || !plpc.isInvoiceFreqRelatedRentPrice()))))
						continue;
					
					// Frequency 0 without directInvoiceAllServices uses the direct EU check. Every
					// other case uses the general shouldInvoice check.
					if (!((invoiceHeader.getInvoiceFrequency().getID() == 0 && !directInvoiceAllServices) ? plpc.shouldInvoiceDirectEU(1) : plpc.shouldInvoice(1, -1, hasUnderUse, ssCogEnabled, hasRELATEDLOANBILLING, false, false)))
						continue;
					
					ArrayList allProcessingBU = null;
					if (hasBDE && invoiceHeader.getCustomer().isDirectInvDeliveries() && customerActivities == null)
						plpc.setRentBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
					else {
						// allProcessingBUPerActivity is looked up by the activity of the product
						// group.
						allProcessingBU = (ArrayList)allProcessingBUPerActivity.get(plpc.getProduct().getProductGroup().getActivity());
						// The rent business unit is set only when the plpc has none. With several
						// processing units, the customer's default unit is used if
						// defaultBUisProcessBU is set, otherwise the first unit is used. With no
						// units found, the value is left unchanged.
						if (plpc.getRentBusinessUnit() == null && allProcessingBU != null) {
							if (allProcessingBU.size() > 1) {
								plpc.setRentBusinessUnit(defaultBUisProcessBU ? invoiceHeader.getCustomer().getDefaultBU() : (BusinessUnit)allProcessingBU.get(0));
							} else if (allProcessingBU.size() == 1) {
								plpc.setRentBusinessUnit((BusinessUnit)allProcessingBU.get(0));
							}
						}
					}
					showDebugMessage(proxyPL, logProcessing, 2, "PROCESS " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode() + 
							", billingMeth=" + plpc.getBillingMethod() + ", dateActive=" + plpc.getDateActive() + ", dateInactive=" + plpc.getDateInactive() + 
							", merchType=" + plpc.getProduct().getTypeOfMerchandise() + ", changesPerWeek=" + plpc.isChangesPerWeek() + ", invBillingType=" + plpc.getInventoryBillingType() + 
							", invInCirc=" + plpc.getInventoryInCirc() + ", qtyReturned=" + plpc.getQuantityReturned() + ", percAfterDepreciation =" + plpc.getPercentageAfterDepreciation() + 
							", chargeRentNoReturnPoolAfterWeeks =" + plpc.getChargeRentNoReturnPoolAfterWeeks());

					// cut off date of the customer activity of the product
					Date cutOffDate = null;
					if (customerActivities != null) {
						CustomerActivities custActivity;
						Iterator itCustActivities = customerActivities.iterator();
						while (itCustActivities.hasNext() && cutOffDate == null) {
							custActivity = (CustomerActivities)itCustActivities.next();
							if (custActivity.getActivity().getID() == plpc.getProduct().getProductGroup().getActivity().getID())
								cutOffDate = custActivity.getCutOffDate();
						}
						// A product whose activity is not among customerActivities is skipped
						// entirely. No rent, replacement, loss or loan lines are made for it.
						if (cutOffDate == null) {
							showDebugMessage(proxyPL, logProcessing, 3, "Customer Activity not found !!!");
							continue;
						}
					}
									
					// Price tables are rebuilt for each product. The previous table is emptied
					// before it is replaced, so anything still holding it sees no entries.
					allActiveRENTPricesPerDate.clear(); allActiveRENTPricesPerDate = null;
					allActiveRENTPricesPerDate = new Hashtable(noW);
					allActiveREPLACEMENTPricesPerDate.clear(); allActiveREPLACEMENTPricesPerDate = null;
					allActiveREPLACEMENTPricesPerDate = new Hashtable(noW);
					
					// Garment lines with billing method 1 and changes per week get their prices
					// per number of changes in the GARMENT section below, so they are skipped
					// here.
					if (plpc.getProduct().getTypeOfMerchandise() != 2 || plpc.getBillingMethod() != 1 || !plpc.isChangesPerWeek()) {
						buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDate);

						if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
							buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 3, allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDate);
						}
					}

					// discount only needed at end date
					plpc.setCurrentDiscount(2, pdPrices.findDiscount(2, discountLists, plpc, invoiceHeader.getEndDate()));
					ArrayList currHelperDates = new ArrayList();
					if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && helperDates != null && helperDates.size() > 0) {
						Iterator itHelperDates = helperDates.iterator();
						Date myDate;
						while (itHelperDates.hasNext()) {
							myDate = (Date)itHelperDates.next();
							// Only helper dates strictly after the activity cut-off date are kept.
							// The list stays empty for frequency 0 unless directInvoiceAllServices
							// is set.
							if (ABSUtil.compareSQLDates(cutOffDate, myDate) < 0)
								currHelperDates.add(myDate);
						}
					}

					Hashtable deliveredAmtIncludingNoChargeCC = null;
					Hashtable deliveredAmtIncludingNoChargePerPrice = new Hashtable();
					Hashtable deliveredAmtPerDelSchemePerPrice = new Hashtable();

					// Delivered amounts are not computed for billing method 2. For garment billing
					// method 1 with changes per week, they are computed per number of changes
					// further down.
					if (plpc.getBillingMethod() != 2 && 
							(plpc.getProduct().getTypeOfMerchandise() != 2 || plpc.getBillingMethod() != 1 || !plpc.isChangesPerWeek())) {
						deliveredAmtIncludingNoChargeCC = getDeliveredAmtIncludingNoCharge(proxyPL, logProcessing, plpc, deliveryNotes, true, allActiveRENTPricesPerDate, 
								deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);
					}

					// sizes invoiced per customer, product and finishing method
					InvoiceGeneratorBasic.KeyFrom3Longs key = new InvoiceGeneratorBasic.KeyFrom3Longs(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getFinishingMethod().getID());
					// The sizes list is shared by every plpc with the same customer, product and
					// finishing method, and it is passed to the rent creators below. A "*" line is
					// never recorded, and it sees only the explicit sizes of lines processed
					// before it in plpcLines. The list is still null if no explicit size with that
					// key has come earlier.
					ArrayList sizesInvoicedPerCPFM = (ArrayList)plpcInvoicedCPFM.get(key);
					if (!plpc.getSizeDefinition().getCode().equals("*")) {
						if (sizesInvoicedPerCPFM == null)
							sizesInvoicedPerCPFM = new ArrayList();
						sizesInvoicedPerCPFM.add(plpc.getSizeDefinition());
						plpcInvoicedCPFM.put(key, sizesInvoicedPerCPFM);
					}
					
					//=====================================================================
					// RENT
					//---------------------------------------------------------------------
					ArrayList corrHelperDates = new ArrayList();
					boolean calcInArrearRentForCorrPer = false;
					// This runs only for invoices in advance, and it overwrites the
					// endDateCorrections parameter for the rest of the method, including the later
					// SQ item calls. With no previous header, corrections end at this header's end
					// date. Then the check below compares equal dates, corrHelperDates stays empty
					// and no in-arrear correction rent is made.
					if (invoiceHeader.getNextPeriodStartDate() != null) {
						if (previousIH != null && previousIH.getNextPeriodStartDate() == null)
							endDateCorrections = previousIH.getEndDate();
						if (previousIH == null)
							endDateCorrections = invoiceHeader.getStartDate();
						if (previousIH == null && invoiceHeader.getNextPeriodStartDate() != null)
							endDateCorrections = invoiceHeader.getEndDate();

						if (ABSUtil.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) < 0) {
							Iterator itcurrhd = currHelperDates.iterator(); Date cDate = null;
							while (itcurrhd.hasNext()) {
								cDate = (Date) itcurrhd.next();
								if (ABSUtil.compareSQLDates(endDateCorrections, cDate) < 0)
									corrHelperDates.add(cDate);
							}
							if (corrHelperDates.size() > 0)
								calcInArrearRentForCorrPer = true;
						}
					}

					// Process the SQItem depending on whether the invoice is in advance or in arrear.
					if ((plpc.getProduct().getTypeOfMerchandise() == 1) && plpc.getBillingMethod() == 1 && !plpc.isChangesPerWeek()) {
						// In arrear, rent comes from SDL. In advance with subscriptions, the
						// advance lines are made and then, when correction weeks exist, in-arrear
						// rent for those weeks. Other advance invoices use SQ mats.
						if (invoiceHeader.getNextPeriodStartDate() == null) {
							createRENTInvoiceLinesFromSDL(proxyPL, logProcessing, invoiceHeader, currHelperDates, plpc, allActiveRENTPricesPerDate, discountLists, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);
						} else if (hasInvoiceSubscriptions) {
							createRENTInAdvanceInvoiceLinesFromSDL(proxyPL, logProcessing, invoiceHeader, plpc, startDateCorrections, endDateCorrections, startYearCorrections, 
								startWeekCorrections, endYearCorrections, endWeekCorrections, correctionInvoiceLines, priceLists);
							if (calcInArrearRentForCorrPer)
								createRENTInvoiceLinesFromSDL(proxyPL, logProcessing, invoiceHeader, corrHelperDates, plpc, allActiveRENTPricesPerDate, discountLists, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);
						} else {
							createRENTInAdvanceInvoiceLinesFromSQMats(proxyPL, logProcessing, invoiceHeader, plpc, sqMatInCirculationLines, deliveredAmtIncludingNoChargeCC, 
								startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, sqMatInCirculationLinesForAdvance, priceLists, corrHelperDates, sizesInvoicedPerCPFM);
						}
						//====================================================================
						// REPLACEMENT
						//---------------------------------------------------------------------
						createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDate);
					}

					// Loan and billing-method-2 rent fall back to defaultCostCenter when the plpc
					// has no cost center.
					CostCenter cc = pdCostCenter.getFirstCostCenterForPLPC(plpc);
					
					// customerHasNonBusinessDay is set only when the end date of an in-arrear
					// invoice falls on a closed day. In that case no billing-method-2 rent and no
					// loan rent is created for any product.
					if (plpc.getBillingMethod() == 2 && !customerHasNonBusinessDay) {
						// Only process rent in advance
						if (invoiceHeader.getNextPeriodStartDate() != null)
							createRENTInAdvanceInvoiceLinesFromRQA_BM2(proxyPL, logProcessing, invoiceHeader, plpc, cc != null ? cc : defaultCostCenter, rentStopFactor, nonBusinessDaysInfo, priceLists);
						createRENTInvoiceLinesFromDN(proxyPL, logProcessing, invoiceHeader, currHelperDates, plpc, deliveryNotes, visitDates, deliveryDates,
								cc != null ? cc : defaultCostCenter, allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate, helperDates, invoiceHeader.getNextPeriodStartDate() != null, plpcLines, priceLists, nonBusinessDaysInArrear);
					}
					
					//=====================================================================
					// ADVANCED INVENTORYBILLINGTYPE
					//---------------------------------------------------------------------
					if (plpc.getBillingMethod() == 3 && plpc.getInventoryBillingType() == 0) {
						// The advance path runs only with a next period start date, and, for
						// per-activity invoicing, only when the rent price is related to the
						// invoice frequency.
						if (invoiceHeader.getNextPeriodStartDate() != null && (invoiceHeader.getNextPeriodStartDate() == null || !hasInvoicePerActivity || plpc.isInvoiceFreqRelatedRentPrice())) {
							if (hasInvoicePerActivity && plpc.isInvoiceFreqRelatedRentPrice()) {
								// The field is overwritten for each product that takes this path.
								allDatesInInvoicePeriod = ABSUtil.calculateAllDatesInPeriod(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate());
								createRENTInAdvanceInvoiceLinesFromRQA(proxyPL, logProcessing, invoiceHeader, plpc, allDatesInInvoicePeriod, allInvoiceCorrectionTypesCodePerID, ABSUtil.getDatePlusDays(cutOffDate, 1), standardStartDate);
							} else if (bm3RentBasedOnRQA == 1) {
								showDebugMessage(proxyPL, logProcessing, 3, "Create RENT From RQA between " + invoiceHeader.getStartDate() + " and " + invoiceHeader.getEndDate());
								pdDistributionPoint.getAllDistrPointsForPLPC(plpc);
								createRENTInvoiceLinesFromRQA(proxyPL, logProcessing, invoiceHeader, 
									ABSUtil.calculateAllEndOfWeekDates(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate()), 
									plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate(), true, false);
								
								createRENTInAdvanceCorrectionFromRQAbm3RentBasedOnRQA(proxyPL, logProcessing, invoiceHeader, currHelperDates, plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
							} else {
								createRENTInAdvanceInvoiceLinesFromSQMats(proxyPL, logProcessing, invoiceHeader, plpc, sqMatInCirculationLines, deliveredAmtIncludingNoChargeCC, 
									startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, sqMatInCirculationLinesForAdvance, priceLists, corrHelperDates, sizesInvoicedPerCPFM);
							}
						} else if (!hasBDE && !hasRENTBASEDONMAX) {
							if (hasInvoicePerActivity && invoiceHeader.getNextPeriodStartDate() == null && plpc.isInvoiceFreqRelatedRentPrice()) {
								showDebugMessage(proxyPL, logProcessing, 3, "Create RENT From RQA between " + ABSUtil.getDatePlusDays(cutOffDate, 1) + " and " + invoiceHeader.getEndDate());
								pdInvoiceFrequency.loadInfo(invoiceHeader.getInvoiceFrequency());
								ArrayList allDipForCustAndPLPC = pdDistributionPoint.getAllDistrPointsForPLPC(plpc);
								// Rent from RQA runs from the day after the cut-off date up to the
								// invoice end date.
								allDatesInInvoicePeriod = ABSUtil.calculateAllDatesInPeriod(ABSUtil.getDatePlusDays(cutOffDate, 1), invoiceHeader.getEndDate());
								createRENTInvoiceLinesFromRQA(proxyPL, logProcessing, invoiceHeader, plpc, allDatesInInvoicePeriod, ABSUtil.getDatePlusDays(cutOffDate, 1), 
									invoiceHeader.getEndDate(), allDipForCustAndPLPC, false, null, allInvoiceCorrectionTypesCodePerID, false, 9, false, false, standardStartDate);
							} else {
								createRENTInvoiceLinesFromRQA(proxyPL, logProcessing, invoiceHeader, currHelperDates, plpc, deliveredAmtIncludingNoChargePerPrice, 
									allActiveRENTPricesPerDate, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
							}
						} else {
							// A "*" line is split into dummy sizes from the SQ max items. The "*"
							// line itself is still billed after the loop.
							if (plpc.getSizeDefinition().getCode().equals("*")) {
								ArrayList dummyPLPCs = getDummyPLPCLinesFromSQ(proxyPL, logProcessing, invoiceHeader, plpc, sqMaxItemLines, priceLists, discountLists, 2, plpcLines);
								if (dummyPLPCs != null) {
									Iterator itDummy = dummyPLPCs.iterator();
									ProductListPerCustomer dummyPLPC;
									while (itDummy.hasNext()) {
										dummyPLPC = (ProductListPerCustomer)itDummy.next();
										Hashtable allActiveRENTPricesPerDateForSize = new Hashtable();
										buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDateForSize);
										createRENTInvoiceLinesFromSQMaxItem(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), dummyPLPC, sqMaxItemLines, allActiveRENTPricesPerDateForSize, alreadyBilledQtyPerWeek);
										allActiveRENTPricesPerDateForSize.clear(); allActiveRENTPricesPerDateForSize = null;
									}
								}
							}
						
							createRENTInvoiceLinesFromSQMaxItem(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), plpc, sqMaxItemLines, allActiveRENTPricesPerDate, alreadyBilledQtyPerWeek);
						}
						//=====================================================================
						// REPLACEMENT
						//---------------------------------------------------------------------
						if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
							createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDate);
						}
					}
					
					//=====================================================================
					// MATERIAL RENT ON SITE ITEMS
					//---------------------------------------------------------------------
					if (plpc.getBillingMethod() == 3 && plpc.getInventoryBillingType() == 3) {
						if (recOnSiteInventory) {
							createRENTInvoiceLinesFromOSIA(proxyPL, logProcessing, invoiceHeader, currHelperDates, plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
							//=====================================================================
							// REPLACEMENT
							//---------------------------------------------------------------------
							createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDate);
						} else {
							// no on site inventory is received for this product
							showWarningMessage(proxyPL, logProcessing, res.getString("On_Site_Inventory") + " " + plpc.getProduct().getCode() + ", " + " " + 
								res.getString("Size") + " " + plpc.getSizeDefinition().getCode() + ", " + " " + res.getString("Finishing_Method") + " " + plpc.getFinishingMethod().getCode());
						}
					}

					// rent for pool items which were not returned after a number of weeks
					boolean rentForNonReturnedPool = plpc.getInventoryBillingType() == 4 && plpc.getChargeRentNoReturnPoolAfterWeeks() > 0 && 
							(plpc.getProduct().getTypeOfMerchandise() == 2 ||
							plpc.getProduct().isUniquePoolItem()) && plpc.isCodeUniquely();
					if ((plpc.getProduct().getTypeOfMerchandise() == 2 || (plpc.getProduct().getTypeOfMerchandise() == 1 && rentForNonReturnedPool )) && plpc.getBillingMethod() == 3 && 
					(plpc.getInventoryBillingType() == 1 || (plpc.getInventoryBillingType() == 2 && invoiceHeader.getCustomer().getGarmentRentSpecification() == 4) || rentForNonReturnedPool)) {

						// Break down PLPC into sizes
						if (plpc.getSizeDefinition().getCode().equals("*")) {
							// The SQ item lines are the source unless BDE or RENTBASEDONMAX
							// applies without non-returned pool rent; then the SQ max item lines
							// are used.
							ArrayList dummyPLPCs = getDummyPLPCLinesFromSQ(proxyPL, logProcessing, invoiceHeader, plpc, ((!hasBDE && !hasRENTBASEDONMAX) || rentForNonReturnedPool) ? sqItemLines : sqMaxItemLines, priceLists, discountLists, 2, plpcLines);
							if (dummyPLPCs != null) {
								Iterator itDummy = dummyPLPCs.iterator();
								ProductListPerCustomer dummyPLPC;
								while (itDummy.hasNext()) {
									dummyPLPC = (ProductListPerCustomer)itDummy.next();
									Hashtable allActiveRENTPricesPerDateForSize = new Hashtable();
									Hashtable allActiveREPLACEMENTPricesPerDateForSize = new Hashtable();
									buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDateForSize);
									if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
										buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 3, allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDateForSize);
									}

									//=====================================================================
									// RENT
									//---------------------------------------------------------------------
									if ((!hasBDE && !hasRENTBASEDONMAX) || rentForNonReturnedPool) {
										createRENTInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), dummyPLPC, sqItemLines, 
											deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, deliveredAmtIncludingNoChargeCC, startYearCorrections, 
											startWeekCorrections, endYearCorrections, endWeekCorrections, sqItemLinesForAdvance, priceLists, endDateCorrections, sizesInvoicedPerCPFM);
									} else if (plpc.getInventoryBillingType() == 1 && 
										(invoiceHeader.getInvoiceFrequency().getID() == 0 || directInvoiceAllServices || invoiceHeader.getCustomer().getGarmentRentSpecification() != 1) && 
										invoiceHeader.getNextPeriodStartDate() == null) {
										createRENTInvoiceLinesFromSQMaxItem(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), dummyPLPC, sqMaxItemLines, allActiveRENTPricesPerDateForSize, alreadyBilledQtyPerWeek);
									}

									//=====================================================================
									// REPLACEMENT
									//---------------------------------------------------------------------
									if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
										createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, dummyPLPC, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDateForSize);
									}
									allActiveRENTPricesPerDateForSize.clear(); allActiveRENTPricesPerDateForSize = null;
									allActiveREPLACEMENTPricesPerDateForSize.clear(); allActiveREPLACEMENTPricesPerDateForSize = null;
								}
							}
						}

						// && binds tighter than ||, so this reads (!hasBDE && !hasRENTBASEDONMAX)
						// || rentForNonReturnedPool. That is the same test used for the per-size
						// dummy lines above.
						if (!hasBDE && !hasRENTBASEDONMAX || rentForNonReturnedPool) {
							//=====================================================================
							// RENT
							//---------------------------------------------------------------------
							createRENTInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), plpc, sqItemLines, 
								deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, deliveredAmtIncludingNoChargeCC, startYearCorrections, 
								startWeekCorrections, endYearCorrections, endWeekCorrections, sqItemLinesForAdvance, priceLists, endDateCorrections, sizesInvoicedPerCPFM);

						} else if (plpc.getInventoryBillingType() == 1 && 
								(invoiceHeader.getInvoiceFrequency().getID() == 0 || directInvoiceAllServices || invoiceHeader.getCustomer().getGarmentRentSpecification() != 1) && 
								invoiceHeader.getNextPeriodStartDate() == null) {
							createRENTInvoiceLinesFromSQMaxItem(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), plpc, sqMaxItemLines, allActiveRENTPricesPerDate, alreadyBilledQtyPerWeek);
						} else if (plpc.getInventoryBillingType() == 1) {
							showDebugMessage(proxyPL, logProcessing, 4, "No rent lines generated either because InventoryBillingType of the productlistpercustomer is not set to 'Real Quantity'  " + 
								"OR NextPeriodStartDate is not filled " +
								"OR (it is not a Direct invoice and customer is set on Products per Wearer) !");
						}

						if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
							//=====================================================================
							// REPLACEMENT
							//---------------------------------------------------------------------
							createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDate);
						}
					}
								
					//=====================================================================
					// GARMENT
					//---------------------------------------------------------------------
					// BM1 with changes per week and fixed wearers
					if ((plpc.getProduct().getTypeOfMerchandise() == 2) && plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek() && plpc.isBm1FixedWearers()) {
						// In advance, rent uses the week ends of the next period. In arrear, it
						// uses all helperDates, without the cut-off filtering applied to
						// currHelperDates.
						if (invoiceHeader.getNextPeriodStartDate() != null) {
							ArrayList nextHelperDates = ABSUtil.calculateAllEndOfWeekDates(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate());
							showDebugMessage(proxyPL, logProcessing, 3, "process PLPCFixedWearers in advance");
							createRENTInvoiceLinesFromFixedWearers(proxyPL, logProcessing, invoiceHeader, nextHelperDates, plpc, allActiveRENTPricesPerDate);
						} else {
							showDebugMessage(proxyPL, logProcessing, 3, "process PLPCFixedWearers in arrear");
							createRENTInvoiceLinesFromFixedWearers(proxyPL, logProcessing, invoiceHeader, helperDates, plpc, allActiveRENTPricesPerDate);
						}
					}

					//=====================================================================
					// GARMENT
					//---------------------------------------------------------------------
					// BM1, where several changes per week can be seen.
					if ((plpc.getProduct().getTypeOfMerchandise() == 2) && (plpc.getBillingMethod() == 1) && plpc.isChangesPerWeek() && !plpc.isBm1FixedWearers()) {
						// collect the distinct changes per week of the SQ garment sets
						ArrayList acw = new ArrayList();
						Iterator itSQSetLines = sqSetLines.iterator();
						SQSetInCirculation sqSetInCirculation;
						while (itSQSetLines.hasNext()) {
							sqSetInCirculation = (SQSetInCirculation)itSQSetLines.next();
							// process only SQSetInCirculation with changes per week defined
							if (sqSetInCirculation.getChangesPerWeek() > 0) {
								Integer icw = Integer.valueOf(sqSetInCirculation.getChangesPerWeek());
								if (!acw.contains(icw)) {
									acw.add(icw);
								}
							}
						}
						// now process all changes per week
						Iterator itcw = acw.iterator(); int changesPerWeek;
						while (itcw.hasNext()) {
							changesPerWeek = ((Integer)itcw.next()).intValue();
							showDebugMessage(proxyPL, logProcessing, 5, "ChangesPerWeek=" + changesPerWeek);
							// This mutates the plpc. After the loop it keeps the last number of
							// changes per week.
							plpc.setNumberWashesSpecialTreatment(changesPerWeek);
							buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDate);
							buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 3, allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDate);

							//=====================================================================
							// PRICES
							//---------------------------------------------------------------------
							plpc.setCurrentPrice(2, pdPrices.findChangesPerWeekPrice(2, changesPerWeek, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), false));
							
							// dummy plpc lines per size based on SQ Garment Sets
							if (plpc.getSizeDefinition().getCode().equals("*")) {
								ArrayList dummyPLPCs = getDummyPLPCLinesFromSQSet(proxyPL, logProcessing, invoiceHeader, plpc, sqSetLines, changesPerWeek, priceLists, discountLists, 2);
								if (dummyPLPCs != null) {
									Iterator itDummy = dummyPLPCs.iterator();
									ProductListPerCustomer dummyPLPC;
									while (itDummy.hasNext()) {
										dummyPLPC = (ProductListPerCustomer)itDummy.next();
										showDebugMessage(proxyPL, logProcessing, 5, "determine for Size=" + dummyPLPC.getSizeDefinition().getCode());
											
										Hashtable allActiveRENTPricesPerDateForSize = new Hashtable();
										Hashtable allActiveREPLACEMENTPricesPerDateForSize = new Hashtable();
										buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDateForSize);
										buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 3, allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDateForSize);
										// clean the Hashtables which were filled with previous calculation
										deliveredAmtIncludingNoChargePerPrice.clear(); deliveredAmtPerDelSchemePerPrice.clear();
										deliveredAmtIncludingNoChargeCC = getDeliveredAmtIncludingNoCharge(proxyPL, logProcessing, dummyPLPC, deliveryNotes, true, allActiveRENTPricesPerDateForSize, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);
										
										String strPrice = "Price=" + dummyPLPC.getCurrentPriceValue(2);
										// This builds debug text only and does not affect the
										// invoice lines.
										if (invoiceHeader.getInvoiceFrequency().getID() == 115)
											strPrice = "Price/month=" + transformInMonthlyPrice(dummyPLPC.getCurrentPriceValue(2), invoiceHeader, 4.33);
										else if (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
											strPrice = "Price/month=" + dummyPLPC.getCurrentPriceValue(2);
										showDebugMessage(proxyPL, logProcessing, 5, strPrice);  												
										createRENTInvoiceLinesFromSQSet(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), dummyPLPC, changesPerWeek, sqSetLines, 
											deliveredAmtIncludingNoChargeCC, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, startYearCorrections, startWeekCorrections, 
											endYearCorrections, endWeekCorrections, priceLists, sizesInvoicedPerCPFM);

										//=====================================================================
										// REPLACEMENT
										//---------------------------------------------------------------------
										createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, dummyPLPC, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDateForSize);
										allActiveRENTPricesPerDateForSize.clear(); allActiveRENTPricesPerDateForSize = null;
										allActiveREPLACEMENTPricesPerDateForSize.clear(); allActiveREPLACEMENTPricesPerDateForSize = null;
									}
								}
							}
							// clean the Hashtables which were filled with previous calculation
							deliveredAmtIncludingNoChargePerPrice.clear(); deliveredAmtPerDelSchemePerPrice.clear();
							deliveredAmtIncludingNoChargeCC = getDeliveredAmtIncludingNoCharge(proxyPL, logProcessing, plpc, deliveryNotes, true, allActiveRENTPricesPerDate, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);
							
							String strPrice = "Price=" + plpc.getCurrentPriceValue(2);
							if (invoiceHeader.getInvoiceFrequency().getID() == 115)
								strPrice = "Price/month=" + transformInMonthlyPrice(plpc.getCurrentPriceValue(2), invoiceHeader, 4.33);
							else if (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
								strPrice = "Price/month=" + plpc.getCurrentPriceValue(2);
							showDebugMessage(proxyPL, logProcessing, 5, strPrice);  												
							createRENTInvoiceLinesFromSQSet(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), plpc, changesPerWeek, sqSetLines, deliveredAmtIncludingNoChargeCC, 
								deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, priceLists, sizesInvoicedPerCPFM);

							//=====================================================================
							// REPLACEMENT
							//---------------------------------------------------------------------
							createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDate);
						}
					}

					//=====================================================================
					// LOSSES
					//---------------------------------------------------------------------
					if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && invoiceHeader.getCustomer().isChargeLossCharge() && plpc.getBillingMethod() != 5 && plpc.getProduct().getTypeOfMerchandise() != 1) {
					
						// When the customer charges depreciation losses and the product has a
						// depreciation scheme, the selected lines are removed from the caller's
						// own wInvLines list, not from a copy. Later products in plpcLines and the
						// regular loss processing no longer see them, so the order of plpcLines
						// decides which product claims a wearer inventory line. Without
						// depreciation, wInvLinesDepreciation is the same list object as
						// wInvLines.
						ArrayList wInvLinesDepreciation = wInvLines;
						if (invoiceHeader.getCustomer().isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {
							wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(wInvLines, invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc);
							// remove all inventory lines to invoice for losses depreciation from regular loss processing
							wInvLines.removeAll(wInvLinesDepreciation);
						}
	
						createLOSSInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpc, wInvLinesDepreciation, true, lossPriceLists, processedWInvLines, defaultCostCenter, processedWINVLinesR, processedDecreaseWinv);
					}

					// rent of loans
					if (hasRELATEDLOANBILLING && invoiceHeader.getInvoiceType() == 1 && !customerHasNonBusinessDay &&
							plpc.getProduct().getTypeOfMerchandise() == 1 && 
							(plpc.getBillingMethod() == 2 || plpc.getBillingMethod() == 4)) {
						// Rent from the delivery variations of this product
						if (deliveryVariations != null && deliveryVariations.size() > 0) {
							// The delivery variations are keyed by product, size and finishing
							// method IDs joined with "*". For example, product 12, size 3 and
							// finishing method 7 give "12*3*7".
							ArrayList deliveryVariationsPerPLPC = (ArrayList)deliveryVariations.get(plpc.getProduct().getID() + "*" + plpc.getSizeDefinition().getID() + "*" + plpc.getFinishingMethod().getID());
							if (deliveryVariationsPerPLPC != null && deliveryVariationsPerPLPC.size() > 0)
								createRentNewLoanInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, deliveryVariationsPerPLPC);
						}
						// Rent from outstanding loans
						if (!plpc.isNotChargeOutstandingLoans())
							createRentOutstandingLoanInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, 
								cc != null ? cc : defaultCostCenter, nonBusinessDaysInArrear);
					}
					// These are cleared per product; the next iteration builds new tables.
					if (allActiveRENTPricesPerDate != null)
						allActiveRENTPricesPerDate.clear();
					if (allActiveREPLACEMENTPricesPerDate != null)
						allActiveREPLACEMENTPricesPerDate.clear();
					deliveredAmtIncludingNoChargeCC = null;
					deliveredAmtIncludingNoChargePerPrice = null;
					deliveredAmtPerDelSchemePerPrice = null;
				}
				
				// References are dropped once all products are done.
				priceLists = null;
				discountLists = null;
				replacementPriceLists = null;
			
				if (allActiveRENTPriceListsPerDate != null)
					allActiveRENTPriceListsPerDate.clear();
				if (allActiveREPLACEPriceListsPerDate != null)
					allActiveREPLACEPriceListsPerDate.clear();
				allActiveRENTPriceListsPerDate = null;
				allActiveREPLACEPriceListsPerDate = null;

				weekEndsForPriceDetermination = null;
				allActiveRENTPricesPerDate = null;
				allActiveREPLACEMENTPricesPerDate = null;
			}
		}
	}
}
