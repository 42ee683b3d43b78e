package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceCorrectionType;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineDetail;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.dal.billing.IPDCostCenterHistInvData;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDTemporaryRentStop;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each Spring lookup a fresh instance. The members used below but not
 * declared here, such as custInvGen, pdPrices, invoiceEntities, settingsAndModules and session,
 * come from AbstractInvoiceLineGenerator.
 */
@Service
@Scope(value="prototype")
public class InvoiceLineRentRqa extends AbstractInvoiceLineGenerator {
	
	/**
	 * Read in createRENTInAdvanceInvoiceLinesFromRQA_BM2StartDate to count a customer's closed
	 * days between an adjustment date and the invoice end.
	 */
	IPDNonBusinessDay pdNonBusinessDay;
	/**
	 * Supplies the temporary rent stop dates that, merged with the temporary delivery stop dates,
	 * set the per-day rent-stop flags in the per-day method.
	 */
	IPDTemporaryRentStop pdTemporaryRentStop; 
	/**
	 * Loads a plant's settings for an invoice frequency; the loaded correction date bounds the gap
	 * and correction periods in several methods.
	 */
	IPDPlantInvoiceFrequency pdPlantInvoiceFrequency;
	/**
	 * Reads stored CostCenterHistInvData rows of a previous invoice, selected by
	 * SelectionCriteria, so a correction can compare against them.
	 */
	IPDCostCenterHistInvData pdCostCenterHistInvData;
	
	/**
	 * Forwards type and subtype to AbstractInvoiceLineGenerator unchanged.
	 */
	InvoiceLineRentRqa(int type, int subtype) {
		super(type, subtype);
	}
	
	/**
	 * No-argument form builds the generator with type 1 and subtype 0.
	 */
	InvoiceLineRentRqa() {
		this(1, 0);
	}
	
	/**
	 * Builds the rent for startDate to endDate inclusive for every distribution point in
	 * allDipForCustAndPLPC. Prices, calculated prices and discounts are resolved once per day for
	 * the whole period; rent stops, quantities and sample quantities are read per distribution
	 * point. Each point adds a CostCenterHistInvData row to the header, then gets detail intervals
	 * either straight from its current lists or, when correction is true and an older row exists,
	 * from the differences per correction type. All details of all points go to a single
	 * createInvoiceLines call at the end.
	 */
	public void createRENTInvoiceLinesFromRQA(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList allDatesInInvoicePeriod, Date startDate, Date endDate, ArrayList allDipForCustAndPLPC, boolean correction, HashMap<?, ?> allCCHIDperDipHT, HashMap allInvoiceCorrectionTypesCodePerID, boolean inAdvance, int origin, boolean corectionsOnly, boolean isGAPCorrectionDate, Date standardStartDate,InvoiceLineRentInvoiceEntities ilR_invoiceEntities) throws ServerArchipelException {
		
		// Currency decimals for rounding the calculated price; detail amounts later use the
		// invoice amount decimals instead.
		int decimals = invoiceHeader.getCustomer().getCurrency().getDecimals();
		Double price;
		
		ArrayList actualPrice = new ArrayList();
		ArrayList actualDiscount = new ArrayList();
		ArrayList calcPrice = new ArrayList();
		ArrayList changingDaysForDiscountLists;
		Double discount;
		int noOfDaysInBetween;
		ArrayList allRentPrices, allRentDiscounts;
		Date changingDateForPriceLists, changingDateForDiscountLists;
		StringBuilder builder;
		String msg;
		ArrayList changingDaysForPriceLists;
		
		// -999 marks that no price was found; the detail and line code tests for it and leaves
		// amounts unset while it is still present.
		price = -999d;
		discount = 0.0d;
		// The +1 counts both end dates, giving one list slot per day. The cap keeps the per-day
		// lists no longer than allDatesInInvoicePeriod, the list the quantity lookups below
		// receive.
		noOfDaysInBetween = ABSUtil.getNoDaysInBetween(endDate, startDate)+1;
		if(noOfDaysInBetween > allDatesInInvoicePeriod.size()) {
			noOfDaysInBetween = allDatesInInvoicePeriod.size();
		}
		
		changingDaysForPriceLists = new ArrayList();
		// Change days inside the period; a null result leaves only endDate in the list.
		ArrayList foundChangingDaysForPriceLists = pdPrices.getAllChangingDaysForPriceLists(plpc.getCustomer(), startDate, endDate, true);
		if(foundChangingDaysForPriceLists != null)
			changingDaysForPriceLists.addAll(foundChangingDaysForPriceLists);
		// endDate is appended so the loop below runs at least once and a lookup always happens for
		// the last day, even when no price list changes inside the period.
		changingDaysForPriceLists.add(endDate);
		allRentPrices = new ArrayList();
	
		if(changingDaysForPriceLists!=null && changingDaysForPriceLists.size()>0) {
			custInvGen.write_debugMessage(3, "PriceLists load in days: ");
			for (int i = 0; i < changingDaysForPriceLists.size(); i++) {
				// Each change day is looked up on the day before it, while the old list is still
				// active; the final entry, endDate, is looked up on itself. With a change on the
				// 10th and endDate on the 31st, lookups run on the 9th and the 31st.
				changingDateForPriceLists = ABSUtil.getDatePlusDays((Date)changingDaysForPriceLists.get(i), -1);
				if(i ==changingDaysForPriceLists.size()-1) {
					changingDateForPriceLists = (Date)changingDaysForPriceLists.get(i);
				}
				custInvGen.write_debugMessage(3, changingDateForPriceLists.toString());
				ArrayList priceLists = pdPrices.getAllActivePriceLists(plpc.getCustomer(), 2, changingDateForPriceLists, true);
				// The price pass and the discount pass call the same two lookups; true here and
				// false in the discount pass select the list set, as the casts to GenericRentPrice
				// here and GenericDiscount there show.
				ArrayList rentPrices = pdPrices.findInvFreqRelatedPrice(priceLists, plpc, changingDateForPriceLists, endDate, invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber(), !correction, true, correction, inAdvance, startDate);
			
				// Results of every lookup are gathered in lookup order.
				if(rentPrices!=null && rentPrices.size() > 0)
					allRentPrices.addAll(rentPrices);
			}
			
			// Maps a price start date, in its string form, to that price; string keys let the day
			// walk below probe with each day's toString.
			HashMap allPricesPerDateHT = new HashMap();
			
			if(allRentPrices.size() > 0 ) {
				for(Iterator it = allRentPrices.iterator(); it.hasNext();) {
					price = -999d;
					GenericRentPrice genericPrice = (GenericRentPrice)it.next();
					if(genericPrice != null ){
						price = genericPrice.getPrice();
					
						// A price that began before the period is moved to startDate so it applies
						// from the first day; this changes the GenericRentPrice object itself.
						if(ABSUtil.compareSQLDates(genericPrice.getStartDate(),startDate) < 0) {
							genericPrice.setStartDate(startDate);
						}
						// Outside corrections the first price met for a start date is kept; in
						// corrections each later one overwrites it, so the order of allRentPrices,
						// which follows the change days, decides which price wins.
						if(!correction && allPricesPerDateHT.containsKey(genericPrice.getStartDate().toString()))
							continue;
						allPricesPerDateHT.put(genericPrice.getStartDate().toString(), price);
					}
				}
			} else {
				price = -999d;
			}
	
			double calcprice = -999d;
			// Once any price exists, days before the first mapped start date get 0 instead of
			// -999, and the value left over from the map loop is discarded.
			if(allRentPrices.size() > 0){
				price=0d;
				calcprice=0d;
			}
			
			builder = new StringBuilder();
			msg = "Price change in days : ";
			ABSUtil.concatenateStringsToStringBuilder(builder, msg);
			// Carries the last price forward day by day: with 10.0 from the 1st and 12.0 from the
			// 15th, days 1 to 14 get 10.0 and the rest 12.0. calcPrice holds the frequency's
			// calculatePrice of that price, rounded to the currency decimals, and changes only on
			// days with a map entry.
			for(int i=0;i<noOfDaysInBetween; i++) {
				
				Date changingDateForPrice = ABSUtil.getDatePlusDays(startDate,i);
				if(allPricesPerDateHT.containsKey(changingDateForPrice.toString())) {
					price = (Double)allPricesPerDateHT.get(changingDateForPrice.toString());
					calcprice = invoiceHeader.getInvoiceFrequency().calculatePrice(price);
					calcprice = ABSUtil.round(calcprice, decimals);
					ABSUtil.concatenateStringsToStringBuilder(builder, " date = " + changingDateForPrice.toString() + 
																		", price = " +price + 
																		", calcPrice = " + calcprice + ";" );
				} 
				
				// One entry per day in both lists, so index i stands for startDate plus i days.
				actualPrice.add(price);
				calcPrice.add(calcprice);
			}
			msg = builder.toString();
			custInvGen.write_debugMessage(3, msg);
		} else {
			for(int i=0;i<noOfDaysInBetween; i++) {
				actualPrice.add(price);
				calcPrice.add(price);
			}
		}
	
	
		// Same scheme for discounts, with false selecting discount lists; a null result becomes an
		// empty list before endDate is appended.
		changingDaysForDiscountLists = pdPrices.getAllChangingDaysForPriceLists(plpc.getCustomer(), startDate, endDate, false);
		//Avoid a null pointer when no discount list changes are found.
		if(changingDaysForDiscountLists==null)
			changingDaysForDiscountLists = new ArrayList();
		
		changingDaysForDiscountLists.add(endDate);
	
		allRentDiscounts = new ArrayList();
		if(changingDaysForDiscountLists!=null && changingDaysForDiscountLists.size()>0) {
			custInvGen.write_debugMessage(3, "DiscountLists change in days: ");
			for (int i = 0; i < changingDaysForDiscountLists.size(); i++) {
				changingDateForDiscountLists = ABSUtil.getDatePlusDays((Date)changingDaysForDiscountLists.get(i), -1);
				if(i ==changingDaysForDiscountLists.size()-1) {
					changingDateForDiscountLists = (Date)changingDaysForDiscountLists.get(i);
				}
				custInvGen.write_debugMessage(3, changingDateForDiscountLists.toString());
				ArrayList discountLists = pdPrices.getAllActivePriceLists(plpc.getCustomer(), 2, changingDateForDiscountLists, false);
				// Unlike the price pass, the seventh argument is true only for the first lookup
				// and only outside corrections.
				ArrayList rentDiscounts = pdPrices.findInvFreqRelatedPrice(discountLists, plpc, changingDateForDiscountLists, endDate, invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber(),  !correction && i == 0, false, correction, inAdvance, startDate);		
				
				if(rentDiscounts!=null && rentDiscounts.size() > 0 )
					allRentDiscounts.addAll(rentDiscounts);
			}
		
		
			HashMap allDiscountsPerDateHT = new HashMap();
		
			if(allRentDiscounts!=null && allRentDiscounts.size()>0) {
		
				for(Iterator it = allRentDiscounts.iterator(); it.hasNext();) {
					discount = 0.0d;
					GenericDiscount genericDiscount = (GenericDiscount)it.next();
					if(genericDiscount != null ){
						discount = genericDiscount.getDiscount();
						if(ABSUtil.compareSQLDates(genericDiscount.getStartDate(),startDate) < 0) {
							genericDiscount.setStartDate(startDate);
						}
						// A later discount for the same start date always replaces an earlier one,
						// in corrections and outside them alike.
						allDiscountsPerDateHT.put(genericDiscount.getStartDate().toString(), discount);
					}
		
				}
			}
	
		
			// Restarting at 0 means days before the first discount entry carry no discount; each
			// entry then carries forward like the price does.
			discount = 0.0d;
			builder = new StringBuilder();
			msg = "Discount change in days : ";
			ABSUtil.concatenateStringsToStringBuilder(builder, msg);
			for(int i=0;i<noOfDaysInBetween; i++) {
				Date changingDateForDiscount = ABSUtil.getDatePlusDays(startDate,i);
				if(allDiscountsPerDateHT.containsKey(changingDateForDiscount.toString())) {
					discount = (Double)allDiscountsPerDateHT.get(changingDateForDiscount.toString());
					ABSUtil.concatenateStringsToStringBuilder(builder, " date = " + changingDateForDiscount.toString() + 
							", discount = " +discount +";" );
				} 
		
				actualDiscount.add(discount);
			}	
			msg = builder.toString();
			custInvGen.write_debugMessage(3, msg);
	
		} else {
			for(int i=0;i<noOfDaysInBetween; i++) {
				actualDiscount.add(discount);
			}
		}
	
		ArrayList allInvoiceLineDetails = new ArrayList();
		ArrayList allCostCenterHistInvData = new ArrayList();
		InvoiceHeader correctedIH = null;
		// Keeps the full-period lists. A correction below can swap actualPrice, actualDiscount,
		// calcPrice and the day count for trimmed copies for one distribution point, so each
		// iteration restores them first. Without trimming, every history row receives these same
		// list objects.
		ArrayList periodActualPrice = actualPrice;
		ArrayList periodActualDiscount = actualDiscount;
		ArrayList periodCalcPrice = calcPrice;
		int periodNoOfDaysInBetween = noOfDaysInBetween;
		for(Iterator itDipForCustAndPLPC=allDipForCustAndPLPC.iterator(); itDipForCustAndPLPC.hasNext();) {
			actualPrice = periodActualPrice;
			actualDiscount = periodActualDiscount;
			calcPrice = periodCalcPrice;
			noOfDaysInBetween = periodNoOfDaysInBetween;
			// Rent stop flags are rebuilt for every distribution point.
			ArrayList rentStop = new ArrayList();
			DistributionPoint distributionPoint = (DistributionPoint)itDipForCustAndPLPC.next();
			
			ArrayList allDatesForTemporaryStop = new ArrayList();
			// Stop dates come from both temporary delivery stops and temporary rent stops for this
			// product, size, finishing method and distribution point within the period; they are
			// merged, sorted and then de-duplicated.
			ArrayList allDatesTemporaryDeliveryStops = pdTemporaryDeliveryStop.allDatesForTemporaryDeliveryStopForRent(plpc.getCustomerID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), distributionPoint.getID(), startDate, endDate);
			ArrayList allDatesTemporaryRentStops = pdTemporaryRentStop.allDatesFortemporaryRentStopForRent(plpc.getCustomerID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), distributionPoint.getID(), startDate, endDate);
			allDatesForTemporaryStop.addAll(allDatesTemporaryDeliveryStops);
			allDatesForTemporaryStop.addAll(allDatesTemporaryRentStops);
			Collections.sort(allDatesForTemporaryStop);
			if(allDatesForTemporaryStop.size() > 0) {
				custInvGen.write_debugMessage(3, "TemporaryStop in period : " + startDate + " - " +endDate + " , distribution  = " +distributionPoint.getID() );
			}
			
			allDatesForTemporaryStop = ABSUtil.removeDuplicates(allDatesForTemporaryStop);
			for(int i=0;i<noOfDaysInBetween; i++) {
				// Flags day i with 1 when the stop list contains that day's string form, else 0;
				// the test uses String equality, so a stop counts only when the list holds
				// strings.
				rentStop.add(allDatesForTemporaryStop.contains(ABSUtil.getDatePlusDays(startDate,i).toString()) ==  true? 1:0);
			}
			
			// One history row per distribution point records this run's per-day lists; the origin
			// set on it is what later corrections select rows by.
			CostCenterHistInvData costcenterhistinvdata = new CostCenterHistInvData();
			
			costcenterhistinvdata.setInvoiceHeader(invoiceHeader);
			costcenterhistinvdata.setDistributionPoint(distributionPoint);
			costcenterhistinvdata.setProduct(plpc.getProduct());
			costcenterhistinvdata.setSizedefinition(plpc.getSizeDefinition());
			costcenterhistinvdata.setFinishingMethod(plpc.getFinishingMethod());
			costcenterhistinvdata.setDeliveryScheme(null);
			costcenterhistinvdata.setCostCenter(distributionPoint.getCostCenter());
			costcenterhistinvdata.setStartdate(startDate);
			costcenterhistinvdata.setDaysInPeriod(noOfDaysInBetween);
			
			// The gap runs from the day after the header's next period end to the day before its
			// next period start.
			Date firstDayOfGapPeriod = ABSUtil.getDatePlusDays(invoiceHeader.getNextPeriodEndDate(), 1);
			Date lastDayOfGapPeriod = ABSUtil.getDatePlusDays(invoiceHeader.getNextPeriodStartDate(), -1);
			Date standardStartDateForGap = null;
			
			PlantInvoiceFrequency plantInvoiceFrequency = new PlantInvoiceFrequency();
			plantInvoiceFrequency.setPlant(session.getCurrentBusinessUnit().getPlant());
			plantInvoiceFrequency.setInvoiceFrequency(new InvoiceFrequency(invoiceHeader.getInvoiceFrequency().getID()));
			
			// Loads the plant invoice frequency for the current business unit's plant and the
			// header's frequency; its correction date drives the gap test and the history lookup
			// below.
			pdPlantInvoiceFrequency.load(plantInvoiceFrequency);
			
			if(plantInvoiceFrequency.getCorrectionDate()!=null && ABSUtil.compareSQLDates(plantInvoiceFrequency.getCorrectionDate(), ABSUtil.getABSMaxDate())!=0) {
				// When a real correction date is set, not null and not the ABS max date, the
				// isGAPCorrectionDate parameter is replaced: true only when that date is on or
				// after the gap start and strictly before the gap end.
				isGAPCorrectionDate = ABSUtil.compareSQLDates(plantInvoiceFrequency.getCorrectionDate(),lastDayOfGapPeriod ) < 0 && ABSUtil.compareSQLDates(firstDayOfGapPeriod, plantInvoiceFrequency.getCorrectionDate())<=0;
				if(isGAPCorrectionDate) {
					firstDayOfGapPeriod = ABSUtil.getDatePlusDays(plantInvoiceFrequency.getCorrectionDate(), 1);
				}
			}
			
			// Per-day quantities for this distribution point over allDatesInInvoicePeriod; the
			// second call, with true, fills the sample quantities in the same shape.
			ArrayList actualQuantity = pdRentalQuantityAdjustment.getRQAtoInvoicePerDip(plpc.getCustomerID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), distributionPoint.getID(), allDatesInInvoicePeriod, false, isGAPCorrectionDate, plpc.getID());
			costcenterhistinvdata.setCc_actualquantity(actualQuantity);
			ArrayList actualSampleQuantity = pdRentalQuantityAdjustment.getRQAtoInvoicePerDip(plpc.getCustomerID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),  distributionPoint.getID(), allDatesInInvoicePeriod, true, isGAPCorrectionDate, plpc.getID());
			costcenterhistinvdata.setCc_actualsampleqty(actualSampleQuantity);
			costcenterhistinvdata.setCc_actualprice(actualPrice);
			costcenterhistinvdata.setCc_actualdiscount(actualDiscount);
			costcenterhistinvdata.setCc_rentstop(rentStop);
			costcenterhistinvdata.setCc_calcprice(calcPrice);
			costcenterhistinvdata.setOrigin(origin);
			
			// Rows accumulate on the header: once the header holds a list, each point's row is
			// added to it and the list is set back.
			if(invoiceHeader.getAllCostCenterHistInvData() != null)
				allCostCenterHistInvData = invoiceHeader.getAllCostCenterHistInvData();
			
			allCostCenterHistInvData.add(costcenterhistinvdata);
			invoiceHeader.setAllCostCenterHistInvData(allCostCenterHistInvData);
			
			// With no map passed in, the history map is loaded from ilR_invoiceEntities whenever
			// it is null, also outside corrections, and the loaded map is reused for the following
			// points.
			if(allCCHIDperDipHT == null) {
				allCCHIDperDipHT = ilR_invoiceEntities.getAllCCHIDperDipHT(invoiceHeader, plantInvoiceFrequency.getCorrectionDate(),new SelectionCriteria(), isGAPCorrectionDate);
			}
			if(correction && allCCHIDperDipHT != null) {
				// Looks up the older row for this same distribution point; the map is keyed by
				// DistributionPoint objects.
				CostCenterHistInvData oldCCHID = (CostCenterHistInvData)allCCHIDperDipHT.get(distributionPoint);
				if (oldCCHID != null) {
					ArrayList oldActualPrice = oldCCHID.getCc_actualprice();
					ArrayList oldActualDiscount = oldCCHID.getCc_actualdiscount();
					ArrayList oldActualQuantity = oldCCHID.getCc_actualquantity();
					ArrayList oldActualSampleQuantity = oldCCHID.getCc_actualsampleqty();
					ArrayList oldRentStop = oldCCHID.getCc_rentstop();
					ArrayList oldCalcPrice = oldCCHID.getCc_calcprice();
					correctedIH = oldCCHID.getInvoiceHeader();
					
					// For frequency number 110, or 40 with price frequency 40, and an older row of
					// origin 2, the old lists drop the days from the row's start up to startDate,
					// keeping the range from that offset to their end.
					if((invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber()==110
						|| (invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber()==40 && 
								invoiceHeader.getInvoiceFrequency().getPriceFrequencyNumber() == 40))
							&& oldCCHID.getOrigin()==2) {
						int noDaysBeforeCutOffDate = ABSUtil.getNoDaysInBetween(oldCCHID.getStartdate(), startDate);
						oldActualPrice = ABSUtil.getRangeFromArrayList(oldActualPrice,noDaysBeforeCutOffDate, oldActualPrice.size(), new ArrayList());
						oldActualDiscount = ABSUtil.getRangeFromArrayList(oldActualDiscount, noDaysBeforeCutOffDate, oldActualDiscount.size(), new ArrayList());
						oldActualQuantity = ABSUtil.getRangeFromArrayList(oldActualQuantity, noDaysBeforeCutOffDate, oldActualQuantity.size(), new ArrayList());
						oldActualSampleQuantity = ABSUtil.getRangeFromArrayList(oldActualSampleQuantity, noDaysBeforeCutOffDate, oldActualSampleQuantity.size(), new ArrayList());
						oldRentStop = ABSUtil.getRangeFromArrayList(oldRentStop, noDaysBeforeCutOffDate, oldRentStop.size(), new ArrayList());
						oldCalcPrice = ABSUtil.getRangeFromArrayList(oldCalcPrice, noDaysBeforeCutOffDate, oldCalcPrice.size(), new ArrayList());
					}
					
					// For origin 3 when the current period is longer than the older row, the
					// current lists are trimmed at the front instead and the day count drops to
					// the older length, so both sides cover the same days in the loops that
					// follow.
					if((invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber()==110
						|| (invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber()==40 && 
								invoiceHeader.getInvoiceFrequency().getPriceFrequencyNumber() == 40))
							&& oldCCHID.getOrigin()==3 && noOfDaysInBetween > oldActualPrice.size()) {
						int noOfDaysInCCHID = ABSUtil.getNoDaysInBetween(startDate, oldCCHID.getStartdate());
						noOfDaysInBetween = oldActualPrice.size();
						actualPrice = ABSUtil.getRangeFromArrayList(actualPrice, noOfDaysInCCHID, actualPrice.size(), new ArrayList());
						actualDiscount = ABSUtil.getRangeFromArrayList(actualDiscount, noOfDaysInCCHID, actualDiscount.size(), new ArrayList());
						actualQuantity = ABSUtil.getRangeFromArrayList(actualQuantity, noOfDaysInCCHID, actualQuantity.size(), new ArrayList());
						actualSampleQuantity = ABSUtil.getRangeFromArrayList(actualSampleQuantity, noOfDaysInCCHID, actualSampleQuantity.size(), new ArrayList());
						rentStop = ABSUtil.getRangeFromArrayList(rentStop, noOfDaysInCCHID, rentStop.size(),  new ArrayList());
						calcPrice = ABSUtil.getRangeFromArrayList(calcPrice, noOfDaysInCCHID, calcPrice.size(), new ArrayList());
					}
					
					// Each element is summed through its string form, so quantities must print as
					// whole numbers.
					int actualQuantityIntValue = actualQuantity.stream().mapToInt(t -> Integer.valueOf(t+"")).sum();
						
					// In corrections, a zero total quantity skips this distribution point.
					if (actualQuantityIntValue == 0) {
						continue;
					}
					// ArrayList equals compares element by element, so any single differing day
					// starts a quantity correction.
					if(!oldActualQuantity.equals(actualQuantity)) {
						custInvGen.write_debugMessage(3, "Quantity change");
						ArrayList qtyDifference = new ArrayList();
						int qtyDiff = 0;
						// Per-day difference, new minus old; days stopped on both rows give 0. Old
						// 5 and new 8 give 3; a detail opened with a negative difference is later
						// typed 101, otherwise 102.
						for(int i=0;i<noOfDaysInBetween; i++) {
							
							if(ABSUtil.toInt(oldRentStop.get(i),0) == ABSUtil.toInt(rentStop.get(i),0) &&
							   ABSUtil.toInt(oldRentStop.get(i),0) == 1	) {
								qtyDiff = 0;
							}
							else
								qtyDiff = (Integer)actualQuantity.get(i) - (Integer)oldActualQuantity.get(i);
							
							qtyDifference.add(qtyDiff);
						}
						// The old rent stops are passed as the current stops, so the detail
						// intervals follow the stops already invoiced.
						allInvoiceLineDetails.addAll(createInvoiceLineDetail(invoiceHeader, plpc, distributionPoint, noOfDaysInBetween, actualPrice, actualDiscount, qtyDifference, calcPrice, oldRentStop, 0, startDate, endDate, 102, allInvoiceCorrectionTypesCodePerID, oldActualPrice, oldActualDiscount, oldCalcPrice, oldRentStop, oldActualQuantity, standardStartDate));
					}

					if(!oldActualPrice.equals(actualPrice)) {
						custInvGen.write_debugMessage(3, "Price change");
						// Type 104 passes the current discount and quantity as the old ones, so
						// only the price difference moves the amount; the credit details carry the
						// old prices.
						allInvoiceLineDetails.addAll(createInvoiceLineDetail(invoiceHeader, plpc, distributionPoint, noOfDaysInBetween, actualPrice, actualDiscount, actualQuantity, calcPrice, oldRentStop, 0, startDate, endDate, 104, allInvoiceCorrectionTypesCodePerID, oldActualPrice, actualDiscount, oldCalcPrice, oldRentStop, actualQuantity, standardStartDate));
					}

					if(!oldActualDiscount.equals(actualDiscount)) {
						custInvGen.write_debugMessage(3, "Discount change");
						// Type 106 passes the current price, calculated price and quantity as old,
						// leaving only the discount difference.
						allInvoiceLineDetails.addAll(createInvoiceLineDetail(invoiceHeader, plpc, distributionPoint, noOfDaysInBetween, actualPrice, actualDiscount, actualQuantity, calcPrice, oldRentStop, 0, startDate, endDate, 106, allInvoiceCorrectionTypesCodePerID, actualPrice, oldActualDiscount, calcPrice, oldRentStop, actualQuantity, standardStartDate));
					}
					
					// A change in stops yields two detail sets from the new stops: 110 covers days
					// stopped on the old row and 109 days stopped on the new row.
					if(!oldRentStop.equals(rentStop)) {
						custInvGen.write_debugMessage(3, "RentStop change");
						allInvoiceLineDetails.addAll(createInvoiceLineDetail(invoiceHeader, plpc, distributionPoint, noOfDaysInBetween, actualPrice, actualDiscount, actualQuantity, calcPrice, rentStop, 0, startDate, endDate, 110, allInvoiceCorrectionTypesCodePerID, oldActualPrice, oldActualDiscount, oldCalcPrice, oldRentStop, oldActualQuantity, standardStartDate));
						allInvoiceLineDetails.addAll(createInvoiceLineDetail(invoiceHeader, plpc, distributionPoint, noOfDaysInBetween, actualPrice, actualDiscount, actualQuantity, calcPrice, rentStop, 0, startDate, endDate, 109, allInvoiceCorrectionTypesCodePerID, oldActualPrice, oldActualDiscount, oldCalcPrice, oldRentStop, oldActualQuantity, standardStartDate));
					}
				} else {
					// No older row for this point: the whole period becomes a quantity addition,
					// with the current lists also serving as the old ones.
					custInvGen.write_debugMessage(3, "PLPC not invoiced at all on previous invoice");
					allInvoiceLineDetails.addAll(createInvoiceLineDetail(invoiceHeader, plpc, distributionPoint, noOfDaysInBetween, actualPrice, actualDiscount, actualQuantity, calcPrice, rentStop, 0, startDate, endDate, 102, allInvoiceCorrectionTypesCodePerID, actualPrice, actualDiscount, calcPrice, rentStop, actualQuantity, standardStartDate));
				}
			} else { 
				int actualQuantityIntValue = actualQuantity.stream().mapToInt(t -> Integer.valueOf(t+"")).sum(); // lines with zero quantity are not invoiced
				// Outside corrections up to three detail sets are made: line type 0 for the
				// quantity, 2 for samples when any day has one, and 1 for the rent-stop days of
				// the same quantity.
				if(actualQuantity != null && actualQuantityIntValue != 0)
					allInvoiceLineDetails.addAll(createInvoiceLineDetail(invoiceHeader, plpc, distributionPoint, noOfDaysInBetween, actualPrice, actualDiscount, actualQuantity, calcPrice, rentStop, 0, startDate, endDate, 0, allInvoiceCorrectionTypesCodePerID, null, null, null, null, null, standardStartDate));
				if(actualSampleQuantity != null) {
					boolean hasSamples = false;
					// Stops at the first non-zero sample day; elements are cast to Integer.
					for (Iterator it1 = actualSampleQuantity.iterator(); it1.hasNext();) {
						if ((Integer) it1.next() != 0) {
							hasSamples = true; 
							break;
						}
					}
					if (hasSamples) {
						allInvoiceLineDetails.addAll(createInvoiceLineDetail(invoiceHeader, plpc, distributionPoint, noOfDaysInBetween, actualPrice, actualDiscount, actualSampleQuantity, calcPrice, rentStop, 2, startDate, endDate, 0, allInvoiceCorrectionTypesCodePerID, null, null, null, null, null, standardStartDate));
					}
				}
				if(actualQuantity != null && actualQuantityIntValue != 0)
					allInvoiceLineDetails.addAll(createInvoiceLineDetail(invoiceHeader, plpc, distributionPoint, noOfDaysInBetween, actualPrice, actualDiscount, actualQuantity, calcPrice, rentStop, 1, startDate, endDate, 0, allInvoiceCorrectionTypesCodePerID, null, null, null, null, null, standardStartDate));
			}
		}
		// One call for all distribution points; the in-advance flag for line subtypes comes from
		// origin 0 or 1, not from the inAdvance parameter.
		createInvoiceLines(invoiceHeader, plpc, allInvoiceLineDetails, correctedIH, origin == 1 || origin == 0);
	}
	
	/**
	 * Weekly rent from standard delivery lines: for each line, cost center report rows are read
	 * for the week-end dates, priced at their week end, and gathered into maps keyed by cost
	 * center, price and budget code; each key then becomes one product invoice line with its
	 * report and invoice rows. Week dates come from invoiceEntities, not from currHelperDates, and
	 * the method returns early when there are no dates, no delivery lines or nothing to bill.
	 */
	public void createRENTInvoiceLinesFromRQA(InvoiceHeader invoiceHeader, ArrayList currHelperDates, ProductListPerCustomer plpc, HashMap deliveredAmtIncludingNoChargePerPrice, HashMap<Date, Double> allActiveRENTPricesPerDate, Date startDate, Date endDate,	boolean inAdvanceFromCall) throws ServerArchipelException {
		
		
		ArrayList<Date> helperDates = invoiceEntities.getHelperDates();
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineRentUtilityBean iLR_UtilityBean= Main.getBean(InvoiceLineRentUtilityBean.class);
		
		if (helperDates == null || helperDates.size() == 0) return;
		custInvGen.write_debugMessage(3,"process RQA"); //$NON-NLS-1$
		// Current discount of the plpc, applied to every line made below unless net prices are
		// shown.
		double discount = plpc.getCurrentDiscountValue(2);
		
		
		// By default every helper date is a week end to read quantities for; the branch below can
		// narrow this.
		ArrayList endWeekends = helperDates;
		
		// For these frequencies only the last end-of-period date is used to fetch the rent.
		if((invoiceHeader.getInvoiceFrequency().getID() == 115L) ||
				(invoiceHeader.getInvoiceFrequency().getID() == 112L) || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())){
			endWeekends = new ArrayList();
			// Keeps only the last helper date, so the list holds a single week end.
			if(helperDates.size() > 0)
				endWeekends.add(helperDates.get(helperDates.size()-1));
			
		}
			
		// The budget code applies only when budget usage is 2, a budget definition exists, the
		// period end lies inside the budget's dates and the budget is marked for invoicing.
		boolean useBudget = false;
		
		if(plpc.getBudgetUsage()== 2 && plpc.getCustomerBudegetDef()!=null) {
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
			if(ABSUtil.compareSQLDates(budget.getStartDate(), endDate)<=0 && ABSUtil.compareSQLDates(budget.getEndDate(), endDate)>=0 && budget.isUsedForInvoicing()) {
				useBudget = true;
			}
		}
		// System setting passed on to the standard delivery line lookup.
		int invoiceInactiveCPLProducts = settingsAndModules.getIntSystemSetting("INVOICEINACTIVECPLPRODUCT");
		ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(),startDate, endDate,false, invoiceInactiveCPLProducts);
	
		if (standardDeliveryLines == null || standardDeliveryLines.size() == 0) return;
		Iterator itSdl = standardDeliveryLines.iterator();
	
		HashMap costCenterReportLinesPerBudgetPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerBudgetPrice = new HashMap();
		// Starts as the customer's contract coefficient; for frequency 112 it is replaced by a
		// CustomerRentPrice coefficient and keeps that value for later delivery lines and keys.
		double coef = invoiceHeader.getCustomer().getContractCoefficient();
		// Treated as in advance only when the header has a next period end date and the caller
		// asked for it.
		boolean inAdvance = invoiceHeader.getNextPeriodEndDate() != null && inAdvanceFromCall;
		while (itSdl.hasNext()) {
			StandardDeliveryLine sdl = (StandardDeliveryLine)itSdl.next();
	
			ArrayList costCenterReportLinesRQA = pdRentalQuantityAdjustment.getRQAtoInvoicePerCostCenter(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), endWeekends, sdl.getID(), null);
			// A delivery line with no report rows for these week ends adds nothing.
			if (costCenterReportLinesRQA == null || costCenterReportLinesRQA.size() == 0) continue;
			
			// An empty code means no budget; the code becomes part of the grouping key.
			String budgetCode = "";
			
			
			// For each sdl, sort out the budget code
		
			if(useBudget) {
				// A delivery line whose plpc allows return to stock gets no budget code.
				if(sdl.getProductListPerCustomer().getAllowReturnToStock()>0) {
					budgetCode="";//AllowReturnToStock = Check returns to stock PLPC
				} else {
					budgetCode = plpc.getCustomerBudegetDef().getCode();
				}
				// a distribution point listed as PLPCDistribPointNoBudget gets no budget code
				if(!budgetCode.equals("")) {
					ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
					if(list!=null) {
						for (PLPCDistribPointNoBudget plpcDistribPointNoBudget : list) {
							// The delivery line's distribution point is compared with each
							// no-budget entry by equals.
							if(sdl.getProductListPerDistrPoint().getDistributionPoint().equals(plpcDistribPointNoBudget.getDistributionPoint())){
								budgetCode="";
								break;
							}
						}
					}
				}
	
			}
			
			
			Iterator it = costCenterReportLinesRQA.iterator();
			while (it.hasNext()) {
				CostCenterReport ccri = (CostCenterReport)it.next();
				// Rebuilds the week's last day from the report row's year and week, starting from
				// the default locale's first day of the week.
				Date endOfWeek = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(ccri.getYear(), ccri.getWeek(), Calendar.getInstance().getFirstDayOfWeek()));
				
				//if this distributionpoint has to be filtered for rent and allow rent then proceed.
				if(iLR_UtilityBean.shouldBillRentFromSDL(custInvGen,sdl, endOfWeek,false, false )) {
			
					// Price in force at that week end from allActiveRENTPricesPerDate; -999 means
					// none, which the in-advance fallback below replaces with the plpc's current
					// rent price.
					double price = iLR_UtilityBean.getPriceAtWeekend(endOfWeek, allActiveRENTPricesPerDate, false);
					//transform the price
					if(invoiceHeader.getInvoiceFrequency().getID() == 112L) {
						GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
						if(rentPriceFromPLPC instanceof CustomerRentPrice ) {							
							coef = ((CustomerRentPrice)rentPriceFromPLPC).getCoefficient();
						}
						
						// Frequency 112 turns the price into a monthly one with the coefficient.
						price = transformInMonthlyPrice(price, invoiceHeader,coef,false);
					}
					//use the current rent price for an in advance line when no price was found
					if(inAdvance && price == -999) {
						price = plpc.getCurrentPriceValue(2);
					}
					// Both maps are filled with the same cost center, price and budget code, so
					// each report-row group has a matching invoice-row group under the same key.
					ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerBudgetPrice, ccri.getCostCenter(), endOfWeek, ccri.getQuantity(), price, budgetCode);
					ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerBudgetPrice, ccri.getCostCenter(), ccri.getQuantity(), price, ccri.getQuantity(), false, false, 0, budgetCode);//Quantity - Sold qty, Quantity - Delivered qty
				}
				
			}
			
		
		}
		
		// An empty or null map means nothing qualified, so no line is made.
		if (costCenterReportLinesPerBudgetPrice == null || costCenterReportLinesPerBudgetPrice.size() == 0) return;
		Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerBudgetPrice.keySet().iterator();
		while (itCostCenterReportLinesPerPrice.hasNext()) {
			KeyStructure key = (KeyStructure)itCostCenterReportLinesPerPrice.next();
			ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerBudgetPrice.get(key);
			ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerBudgetPrice.get(key);
			double price = key.getPrice();
			String budget =  key.getBudget();
			
			double discount1 = discount;
			// With net prices on the invoice, the discount is folded into the price and reset to 0
			// for this key only; a -999 price is left untouched.
			if(settingsAndModules.isNETPRICEONINVOICE() && price != -999d) {
				price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
				discount1 = 0d;
			}		
			
			
			// Looked up with the key's original price even after the net conversion above.
			int deliveredAmtIncludingNoCharge = iLR_UtilityBean.getDeliveredAmtIncludingNoChargefromHTHT(key.getPrice(), deliveredAmtIncludingNoChargePerPrice);
			
			// Two extra decimals keep precision before the amount is rounded.
			double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount1,  invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
			
			double notRoundedAmount = 0d;
			
			// Zero quantities are kept, except for in advance lines of just-additions customers.
			boolean justAdditions = invoiceHeader.getCustomer().getRentPeriod() == 1;
			if(!inAdvance || !justAdditions || quantity > 0.0d) {
				// When no price was found the amount stays 0 while the line is still created.
				if(price != -999d)
					notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines , price, discount1,  invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, deliveredAmtIncludingNoChargePerPrice, plpc.getFinishingMethod().getPriceFactor());
			} else {
				// A skipped key produces no line.
				continue;
			}
			
			// Quantity comes from the report rows and amount from the invoice rows; the plpc's
			// rent business unit is used here.
			InvoiceLine invLine =  createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount1, quantity, deliveredAmtIncludingNoCharge, 0, notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0,budget, plpc, 0, 0.0d);
			// Subtype 7 marks in-advance lines, which
			// createRENTInAdvanceCorrectionFromRQAbm3RentBasedOnRQA later reads back from the
			// previous invoice.
			if(inAdvance)
				invLine.setInvoiceLineSubType(7L);
			
			// Frequency 112 lines record the coefficient used for their monthly price.
			if(invoiceHeader.getInvoiceFrequency().getID() == 112L) {
				invLine.setContractCoefficient(coef);
			}
			
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
	
		}
	
		// Empties the maps once every line holds its own lists.
		costCenterReportLinesPerBudgetPrice.clear();
		costCenterInvoiceLinesPerBudgetPrice.clear();
		costCenterReportLinesPerBudgetPrice = null;
		costCenterInvoiceLinesPerBudgetPrice = null;
	
	
	}
	
	public void createRENTInAdvanceCorrectionFromRQAbm3RentBasedOnRQA(InvoiceHeader invoiceHeader, ArrayList currHelperDates, ProductListPerCustomer plpc, HashMap deliveredAmtIncludingNoChargePerPrice, HashMap<Date, Double> allActiveRENTPricesPerDate) throws ServerArchipelException {
		
		// Recomputes the rent of the invoice period from week quantities, then credits what the
		// previous invoice billed in advance for the same product, size and finishing method; the
		// difference per cost center and week is billed as subtype 8 lines on invoiceHeader.
		// Nothing is added when the previous invoice had advance billing but no lines.
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		
		// A copy with an empty line list receives the period calculation, so the real header only
		// gets the netted result at the end.
		InvoiceHeader ih2 = (InvoiceHeader)invoiceHeader.makeCopy();
		ih2.setInvoiceLines(new ArrayList());
		
		// Rent period 1 bills additions only: negative differences become 0 here and in
		// subtractInvoiceQuantities; the next call passes false so its lines are not marked in
		// advance.
		boolean justAdditions = invoiceHeader.getCustomer().getRentPeriod() == 1;
		// calculate the rent for the current invoice period on a copy of the invoice header
		createRENTInvoiceLinesFromRQA(ih2, currHelperDates, plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), false);
		
		InvoiceHeader previousIH = invoiceEntities.getPreviousIH();
		if(previousIH != null && previousIH.getNextPeriodStartDate() != null) {
			//there is advance billing on this last processed invoice
			SelectionCriteria sc1 = new SelectionCriteria();
			sc1.addCondition("invoiceHeader",SelectionCriteria.EQUAL,new Long(previousIH.getID()),SelectionCriteria.AND);
			// Reloads the previous invoice's lines from storage before filtering.
			previousIH.setInvoiceLines(pdInvoiceLine.getCollection(sc1, true, true, false,true));
			
			//get the required invoice lines from the invoice
			if(previousIH.getInvoiceLines() == null || previousIH.getInvoiceLines().size() < 1) {
				// Returning here also drops the copy's calculation.
				return;
			} else {
				// Keeps only InvoiceLineProduct lines of this product, size and finishing method
				// whose type is rent line type 1 and whose subtype is 7; each kept line's billed
				// quantity and amount are negated.
				for(Iterator linesIt=previousIH.getInvoiceLines().iterator();linesIt.hasNext();) {
					Object il=linesIt.next();
					if(!(il instanceof InvoiceLineProduct)) {
						// Lines of other classes are removed from the previous invoice's in-memory
						// list.
						linesIt.remove();
					} else {
						// keep only the in advance rent lines of this product
						if(((InvoiceLineProduct) il).getProduct().getID()!=plpc.getProduct().getID() || ((InvoiceLineProduct) il).getSizeDefinition().getID()!=plpc.getSizeDefinition().getID() || ((InvoiceLineProduct) il).getFinishingMethod().getID()!=plpc.getFinishingMethod().getID() || ((InvoiceLineProduct) il).getInvoiceLineType().getID()!=invoiceEntities.getInvoiceLineTypes().get(Integer.valueOf(1)).getID() || ((InvoiceLineProduct) il).getInvoiceLineSubType()!=7L) {
							linesIt.remove();
						} else {
							((InvoiceLineProduct) il).setBilledQty(((InvoiceLineProduct) il).getBilledQty() * -1);
							// the gross amount is negated as well
							((InvoiceLineProduct) il).setAmount(((InvoiceLineProduct) il).getAmount() * -1);
	
							// Each kept line needs its weekly cost center report rows, since the
							// subtraction below matches on them.
							ArrayList allccrLines = pdInvoiceLine.getCostCenterReportLines(((InvoiceLineProduct) il).getID());
							((InvoiceLineProduct) il).setAllCostCenterReportLines(allccrLines);
						}
					}
				}
	
			}
		}
	
		//the first step is to subtract the rent already invoiced in advance.
		ArrayList correctedInvoiceLines = ih2.getInvoiceLines();
		// Without a previous invoice, the copy's lines are used as they are.
		if(previousIH != null && previousIH.getInvoiceLines() != null && ih2.getInvoiceLines() != null)
			correctedInvoiceLines = subtractInvoiceQuantities(justAdditions, ih2.getInvoiceLines(), previousIH.getInvoiceLines());
	
		//the second step is to process all the cost center report lines based on the quantities from the  corrected invoice lines.
		if(correctedInvoiceLines != null && correctedInvoiceLines.size() > 0) {
			for(Iterator linesIt=correctedInvoiceLines.iterator();linesIt.hasNext();) {
				InvoiceLineProduct il=(InvoiceLineProduct)linesIt.next();
				// Subtype 8 marks a correction of earlier in-advance rent; the line's header
				// switches from the copy to the real invoice.
				il.setInvoiceLineSubType(8L);
				il.setInvoiceHeader(invoiceHeader);//the correction is applicable on this invoice
				il.setBilledQty(ccrp.processCostCenterReport(il.getAllCostCenterReportLines(), il.getPrice(), il.getDiscountPercentage(), 0));//to be rounded by the next operation
				// In additions-only mode a negative net quantity is clamped to 0.
				if(justAdditions && il.getBilledQty()<0)
					il.setBilledQty(0);
				// Amount is billed quantity times price, rounded to invoice amount decimals.
				il.setAmount(ABSUtil.round(il.getBilledQty() * il.getPrice(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			}
			// Appends to the real header's own line list, which must not be null.
			invoiceHeader.getInvoiceLines().addAll(correctedInvoiceLines);
		}
	}
	
	/**
	 * Makes one in-advance rent line, subtype 7, for the next period on the customer's default
	 * cost center, with quantity from the plpc minimum quantity or, failing that, from the minimum
	 * turnaround of an RQA amount. It then makes one subtype 8 correction line per RQA row inside
	 * the invoice period, with quantities based on the weeks left. A plpc inactive before, or
	 * active after, the next period start gets no lines at all.
	 */
	public void createRENTInAdvanceInvoiceLinesFromRQA_BM2StartDate(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, CostCenter costCenter, Double rentStopFactor, ArrayList priceLists) throws ServerArchipelException {
	
		  CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		  CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		
		  custInvGen.write_debugMessage(3,"Create BM2 Rent in Advance line From RQA"); //$NON-NLS-1$
	
		  if(ABSUtil.compareSQLDates(plpc.getDateInactive(),invoiceHeader.getNextPeriodStartDate()) < 0) {
		  
			// if the PLPC is already inactive skip. In this case the quantity is counted on a correction
			  custInvGen.write_debugMessage(3,"Skip PLPC and use it for correction because ");
			  custInvGen.write_debugMessage(3,"Plpc.DateInactive = " + plpc.getDateInactive() + " and " + "InvoiceHeader.NextPeriodStartDate = " + invoiceHeader.getNextPeriodStartDate());
			  return;
			
		  }

		  // A PLPC activated after the next period start is invoiced as a correction on the next invoice.
		  if(ABSUtil.compareSQLDates(plpc.getDateActive(),invoiceHeader.getNextPeriodStartDate()) > 0) {		  
				custInvGen.write_debugMessage(3,"Skip PLPC and use it on next month\u0092s invoice as a correction because ");
				custInvGen.write_debugMessage(3,"Plpc.DateActive = " + plpc.getDateActive() + " and " + "InvoiceHeader.NextPeriodStartDate = " + invoiceHeader.getNextPeriodStartDate());
				return;			
		  }	
		
		  int quantity = plpc.getMinimumQuantity();//last active quantity will be used!

		  // Minimum quantity 0 switches to the turnaround percentage of the RQA amount: turnaround
		  // 80 and 50 pieces give 80 * 50 / 100 = 40.
		  if(quantity==0){
				int rqaQuantity = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(invoiceHeader.getCustomer().getID(), 
						plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), 
						plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), - 1, -1, true);//get rqa for the last week in the Invoicing period
				
				quantity = Math.round((plpc.getMinimumTurnAround() * rqaQuantity / 100));
				custInvGen.write_debugMessage(4,"MinimumTurnAround="+plpc.getMinimumTurnAround()+", rqaQuantity="+rqaQuantity+", Min quantity= "+quantity);

		  }	
	    
		  double rentPrice = -999d;//in case PLPC has an inactive price at the date
		  // Rent price in force on the next period start date.
		  GenericPrice gPrice = pdPrices.findPrice(2, priceLists, plpc, invoiceHeader.getNextPeriodStartDate());
		  if(gPrice!=null) {
				rentPrice = gPrice.getPrice();
				if(invoiceHeader.getInvoiceFrequency().getID() == 115L) {
					// For frequency 115 the price becomes monthly using 4.33 weeks. The amount
					// below uses this monthly price.
					rentPrice = transformInMonthlyPrice(rentPrice, invoiceHeader, 4.33, false);
				}
		  }
		  // No price from the lists falls back to the plpc's current rent price.
		  if(rentPrice==-999d) {
		  	rentPrice = plpc.getCurrentPriceValue(2);
		  }  
		  double discount = plpc.getCurrentDiscountValue(2);
		  
		  double notRoundAmount = 0d;
		  if ( invoiceHeader.getInvoiceFrequency().getID() == 115L && rentPrice!=-999d) {
				// For example, 10 * 2 * 1 * 90 / 100 = 18 at a 10% discount. For other
				// frequencies the amount stays 0.
				notRoundAmount	= quantity * rentPrice * rentStopFactor * (100 - discount) / 100;
		  }
	
		  // Fresh lists for this line's cost center report and invoice rows.
		  ArrayList costCenterReportLines = new ArrayList();
		  ArrayList costCenterInvoiceLines = new ArrayList();
		
		  CostCenter defaultCostCenter = invoiceEntities.getDefaultCostCenter(invoiceHeader.getCustomer().getID());
		  // The report row is dated at the next period start; the invoice row carries the rounded
		  // amount.
		  ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, invoiceHeader.getNextPeriodStartDate(), quantity);
		  ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, defaultCostCenter, quantity, ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),false);
	
		  // Built with the unrounded amount and the plpc's process business unit.
		  InvoiceLineProduct invLineAdvance = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), rentPrice, discount, quantity, 0, 0, notRoundAmount, plpc.getProcessBU_ID(), 0,null, plpc, 0, 0.0d);
	
		  // Subtype 7 marks in-advance rent.
		  invLineAdvance.setInvoiceLineSubType(7L);//in advance line
		  invLineAdvance.setAllCostCenterReportLines(costCenterReportLines);
		  invLineAdvance.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		  
		  //create correction rent in advance if contract is amended	
  		
		Date firstDayOfCorrectionPeriod =  invoiceHeader.getStartDate();
  		Date lastDayOfCorrectionPeriod = invoiceHeader.getEndDate();
		// RQA rows of the current invoice period, each giving one correction line.
		ArrayList rqaForCorrection = pdRentalQuantityAdjustment.getRQAPerPLPC(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),firstDayOfCorrectionPeriod, lastDayOfCorrectionPeriod);
  		if(rqaForCorrection!=null && rqaForCorrection.size()>0) {
  			
			custInvGen.write_debugMessage(3,"Create Corrections for the previous RENT in Advance between " +firstDayOfCorrectionPeriod + " and " + lastDayOfCorrectionPeriod); //$NON-NLS-1$
			int numberOfWeeks = 0;			
  			
  			int minimumQuantity = plpc.getMinimumQuantity(); //last active quantity will be used!
  			double minimumTurnAround = plpc.getMinimumTurnAround();
  			int oldPLPC_dateInactive_DayOfMonth = 0;
  			
  			// The plpc valid on the first correction day. When it is a different record with
  			// another minimum quantity or turnaround, its values and price are used, and its
  			// inactive day of month bounds the weeks counted.
  			ProductListPerCustomer oldPLPC = pdProductListPerCustomer.getProductListPerCustomer(firstDayOfCorrectionPeriod, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), plpc.getBillingMethod(), true, false, false, false);
  			
  			if(oldPLPC != null && oldPLPC.getID() != plpc.getID() && 
					(oldPLPC.getMinimumQuantity() != plpc.getMinimumQuantity() || 
							oldPLPC.getMinimumTurnAround() != plpc.getMinimumTurnAround())){
				
  				minimumQuantity = oldPLPC.getMinimumQuantity();
  				oldPLPC_dateInactive_DayOfMonth = ABSUtil.getDayOfMonth(oldPLPC.getDateInactive());
  				
  				
  				// Turnaround is used only when the old minimum quantity is 0.
  				if(minimumQuantity==0) {
  					minimumTurnAround = oldPLPC.getMinimumTurnAround();
  					custInvGen.write_debugMessage(4,"MinimumTurnAround for Correction=" + minimumTurnAround);
  				
  				} else {
  					custInvGen.write_debugMessage(4,"MinimumQuantity for Correction=" + minimumQuantity);
  				}
  				
				// For corrections with an old record, its current rent price replaces the advance
				// price.
				rentPrice = oldPLPC.getCurrentPriceValue(2);
				
					
			}
  			else { //to ensure that also in case when PLPC was created (dateActive) in current month will have the price to be applied for corrections for previous months
  				// When no list price is found at the start date, rentPrice keeps the value set for
  				// the advance line above.
  				gPrice = pdPrices.findPrice(2, priceLists, plpc, invoiceHeader.getStartDate());
  				if(gPrice!=null) {
  					rentPrice = gPrice.getPrice();
  				}
  			}
  			quantity=0;// initialize for assurance
				  			
  			Iterator itRQA = rqaForCorrection.iterator();
  			while (itRQA.hasNext()) {
  				RentalQuantityAdjustment rqa = (RentalQuantityAdjustment) itRQA.next();
  		
  				int closedDaysNumber = 0;
  				// Closed days from the adjustment date to the invoice end; the third element of
  				// the result is read as their count.
  				ArrayList nonBusinessDaysInfo = pdNonBusinessDay.getClosedDayForCustomerToInvoice(invoiceHeader.getCustomer().getID(),rqa.getAdjustmentDate(), invoiceHeader.getEndDate(), 4);// get closedDays between RQA date and lastDayOfCorrection period
  				if(nonBusinessDaysInfo.size()>0){
  					closedDaysNumber = (Integer)nonBusinessDaysInfo.get(2);
  				}
  				
  				int rqa_DayOfMonth = ABSUtil.getDayOfMonth(rqa.getAdjustmentDate());
  				// Unless an old record applies, the inactive day stays 0 and the first formula is
  				// used. Weeks round up by adding 6 before integer division: day 10 with 2 closed
  				// days gives (30 - 10 - 2 + 6) / 7 = 3. The second formula counts to the old
  				// inactive day: day 5 before day 20 gives (20 - 5 + 6) / 7 = 3.
  				if(rqa_DayOfMonth>oldPLPC_dateInactive_DayOfMonth){
  					numberOfWeeks=(30-rqa_DayOfMonth-closedDaysNumber + 6)/7 ;
  					  	
  				} else {
	  				// get remaining wks & round up:
	  				numberOfWeeks=(oldPLPC_dateInactive_DayOfMonth-rqa_DayOfMonth-closedDaysNumber + 6)/7 ;   // +6 to round	  					
  				}
				  				
  				
  				// RQA quantity 40 at 50 percent for 3 weeks gives round(40 * 50 * 3 / 100) = 60;
  				// otherwise minimum quantity times weeks.
  				if(minimumQuantity==0) {
  					quantity = (int)Math.round((rqa.getQuantity() * minimumTurnAround * numberOfWeeks / 100));
  				} else {
  					quantity = minimumQuantity * numberOfWeeks;
  				}

  				custInvGen.write_debugMessage(4,"numberOfWeeks=" + numberOfWeeks + "," + "rqa AdjustmentDate=" + rqa.getAdjustmentDate());
  				
  				ArrayList costCenterReportLinesCorrection = new ArrayList();
  				ArrayList costCenterInvoiceLinesCorrection = new ArrayList();
  				// Only frequency 115 with a known price sets the amount, as quantity times price;
  				// for other frequencies it stays 0 from its initialisation.
  				if ( invoiceHeader.getInvoiceFrequency().getID() == 115L && rentPrice!=-999d) {
  					notRoundAmount = quantity * rentPrice;
  				}
  				
  				// The correction report row is dated at the adjustment date.
  				ccrp.insertOrUpdateCostCenterReport(costCenterReportLinesCorrection, defaultCostCenter, rqa.getAdjustmentDate(), quantity);
  				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesCorrection, defaultCostCenter, quantity, ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),false);
  					
  				// The line itself gets amount 0; the amount sits on its cost center invoice row.
  				InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), rentPrice, discount, quantity, 0 , 0, 0, plpc.getProcessBU_ID(), 0, null, plpc, 0, 0.0d);
	  			
  				// Subtype 8 correction line recording the RQA quantity, turnaround percentage,
  				// week count and adjustment date.
  				invLine.setInvoiceLineSubType(8L);
  				invLine.setInventoryQty(rqa.getQuantity());
  				invLine.setMinPercentage(minimumTurnAround);
  				invLine.setNumberOfWeeks(numberOfWeeks);
  				invLine.setStartdate(rqa.getAdjustmentDate());
  				invLine.setAllCostCenterReportLines(costCenterReportLinesCorrection);
  				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesCorrection);
  			}
  			
  		}
	}

	/**
	 * Bills the next period in advance, then covers any gap days and corrects the previous
	 * in-advance billing. The advance part calls the per-day method with origin 0. Gap days use
	 * origin 3 when a previous in-advance invoice exists and origin 2 otherwise; recalculating the
	 * previous advance period uses origin 1, and origin 9 for the remaining days before it for
	 * some frequencies.
	 */
	public void createRENTInAdvanceInvoiceLinesFromRQA(InvoiceHeader invoiceHeader,ProductListPerCustomer plpc, ArrayList allDatesInInvoicePeriod, HashMap allInvoiceCorrectionTypesCodePerID, Date nextPeriodStartDate,Date standardStartDate, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities) throws ServerArchipelException {
		
		custInvGen.write_debugMessage(3,"Create RENT in Advance line From RQA between "	+ invoiceHeader.getNextPeriodStartDate()	+ " and " + invoiceHeader.getNextPeriodEndDate()); 
		// Loads the header's frequency details before the frequency numbers are tested below.
		pdInvoiceFrequency.loadInfo(invoiceHeader.getInvoiceFrequency());
		PlantInvoiceFrequency plantInvoiceFrequency = new PlantInvoiceFrequency();
		plantInvoiceFrequency.setPlant(session.getCurrentBusinessUnit().getPlant());
		plantInvoiceFrequency.setInvoiceFrequency(new InvoiceFrequency(invoiceHeader.getInvoiceFrequency().getID()));
		
		// The plant frequency's correction date bounds the gap and correction periods below.
		pdPlantInvoiceFrequency.load(plantInvoiceFrequency);
		//used in the cost center reports
		ArrayList allDipForCustAndPLPC = pdDistributionPoint.getAllDistrPointsForPLPC(plpc);
		
		// if the PLPC is already inactive skip. In this case the quantity is counted on a correction
		if(ABSUtil.compareSQLDates(plpc.getDateInactive(),invoiceHeader.getNextPeriodStartDate()) < 0) {
			//skip in advance line generation
		  custInvGen.write_debugMessage(3,"in Advance line is not generated because ");
		  custInvGen.write_debugMessage(3,"Plpc.DateInactive = " + plpc.getDateInactive() + " and " + "InvoiceHeader.NextPeriodStartDate = " + invoiceHeader.getNextPeriodStartDate());
	  	} else {
	  		// Not a correction, no history map, in advance, origin 0.
	  		createRENTInvoiceLinesFromRQA(invoiceHeader, plpc,allDatesInInvoicePeriod, invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate(),allDipForCustAndPLPC, false, null, allInvoiceCorrectionTypesCodePerID, true, 0, false, false, standardStartDate, iLR_InvoiceEntities);
	
	  	}
	
		ArrayList allDatesInArrearPeriod = new ArrayList();
		InvoiceHeader ihToCorrect = null;

		// Only the first header returned is processed, since an if and not a loop reads the
		// iterator.
		ArrayList<InvoiceHeader> previousIHsInAdvanceToCorrect = iLR_InvoiceEntities.getPreviousIHsInAdvanceToCorrect(invoiceHeader.getCustomer(), invoiceHeader.getInvoiceBusinessUnit(),invoiceEntities.getPreviousIH());

	
		//find the corresponding correction for the previous rent in advance.		
		if (previousIHsInAdvanceToCorrect != null && previousIHsInAdvanceToCorrect.size() > 0) {
			
			Iterator itm = previousIHsInAdvanceToCorrect.iterator();
			if (itm.hasNext()) {
				InvoiceHeader ih = (InvoiceHeader)itm.next();
				boolean isGAP = false;
				boolean isGAPCorrectionDate= false;
				// The gap runs from the day after the previous invoice's advance period to the day
				// before this invoice's advance period.
				Date firstDayOfGapPeriod = ABSUtil.getDatePlusDays(ih.getNextPeriodEndDate(), 1);
				Date lastDayOfGapPeriod = ABSUtil.getDatePlusDays(invoiceHeader.getNextPeriodStartDate(), -1);
				Date standardStartDateForGap = null;
				
				// A real correction date on or after the gap start and strictly before its end
				// moves the gap start to the following day.
				if(plantInvoiceFrequency.getCorrectionDate()!=null && ABSUtil.compareSQLDates(plantInvoiceFrequency.getCorrectionDate(), ABSUtil.getABSMaxDate())!=0) {
					isGAPCorrectionDate = ABSUtil.compareSQLDates(plantInvoiceFrequency.getCorrectionDate(),lastDayOfGapPeriod) < 0 && ABSUtil.compareSQLDates(firstDayOfGapPeriod, plantInvoiceFrequency.getCorrectionDate())<=0;
					if(isGAPCorrectionDate) {
						firstDayOfGapPeriod = ABSUtil.getDatePlusDays(plantInvoiceFrequency.getCorrectionDate(), 1);
					}
				}
				
				// For frequency number 110, or 40 with price frequency 40, a gap exists when its
				// start lies before the next period start, and the standard start is one frequency
				// step back from the gap end. Other frequencies see a gap when this invoice's
				// period differs from the previous invoice's advance period.
				if(invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber()==110
						|| (invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber()==40 && 
								invoiceHeader.getInvoiceFrequency().getPriceFrequencyNumber() == 40)){							
							
					isGAP = ABSUtil.compareSQLDates(firstDayOfGapPeriod, invoiceHeader.getNextPeriodStartDate())<0;
					standardStartDateForGap = invoiceHeader.getInvoiceFrequency().getNextDateForFrequency(lastDayOfGapPeriod, -1);
				} else
					isGAP = ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), ih.getNextPeriodStartDate()) !=0 || ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), ih.getNextPeriodEndDate()) !=0;
				
				if(isGAP) {
					custInvGen.write_debugMessage(3,"There is a GAP period between " + firstDayOfGapPeriod + " and " + lastDayOfGapPeriod);
					allDatesInArrearPeriod = ABSUtil.calculateAllDatesInPeriod(firstDayOfGapPeriod, lastDayOfGapPeriod);
					// Gap days for the case with a previous in-advance invoice carry origin 3.
					createRENTInvoiceLinesFromRQA(invoiceHeader, plpc, allDatesInArrearPeriod, firstDayOfGapPeriod, lastDayOfGapPeriod,allDipForCustAndPLPC, false, null, allInvoiceCorrectionTypesCodePerID, true, 3, false, isGAPCorrectionDate, standardStartDateForGap != null ? standardStartDateForGap : standardStartDate, iLR_InvoiceEntities);
				} 
				
				SelectionCriteria sc1 = new SelectionCriteria();
				// A previous invoice with history status 2 gets no correction; an error is written
				// to the log instead.
				if(ih.getCostCenterHistInvDataStatus() == 2) {
					//error msg that the corrections are not done
					custInvGen.writeErrorLOG(res.getString("Customer1")+" "+invoiceHeader.getDebtor().getNumber()+" "+  res.getString("msgNo_corrections1") + ih.getInvoiceNumber() + " " + res.getString("msgNo_corrections2"));					
				} else {					
					// Selects the previous invoice's history rows for this product, size and
					// finishing method.
					sc1.addCondition("invoiceHeader",SelectionCriteria.EQUAL,new Long(ih.getID()),SelectionCriteria.AND);
					
					sc1.addCondition("product",SelectionCriteria.EQUAL,new Long(plpc.getProduct().getID()),SelectionCriteria.AND);
					sc1.addCondition("sizedefinition",SelectionCriteria.EQUAL,new Long(plpc.getSizeDefinition().getID()),SelectionCriteria.AND);
					sc1.addCondition("finishingMethod",SelectionCriteria.EQUAL,new Long(plpc.getFinishingMethod().getID()),SelectionCriteria.AND);
					
					// Invoice type 6 selects rows with origin 1, other types origin 0.
					if (ih.getInvoiceType()==6) {
						sc1.addCondition("origin",SelectionCriteria.EQUAL, new Integer(1),SelectionCriteria.AND);
					} else {
						sc1.addCondition("origin",SelectionCriteria.EQUAL, new Integer(0),SelectionCriteria.AND);
					}
				
					createRENTInAdvanceCorrectionInvoiceLinesFromRQA(sc1, invoiceHeader, plpc, ih, allInvoiceCorrectionTypesCodePerID, allDipForCustAndPLPC , false, standardStartDate, iLR_InvoiceEntities);
				}
			
				// For these frequencies, when both invoices share the frequency, rows are searched
				// with origin 2, then 3, then 1, taking the first origin that returns rows; the
				// origin condition is swapped each time.
				if((invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 110
					|| (invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber()==40 && 
							invoiceHeader.getInvoiceFrequency().getPriceFrequencyNumber() == 40))
							&& ih.getInvoiceFrequency().getID() == invoiceHeader.getInvoiceFrequency().getID()
							) {
					sc1.removeCondition("origin",1, new Integer(0),9);
					sc1.addCondition("origin",SelectionCriteria.EQUAL, new Integer(2),SelectionCriteria.AND);
					ArrayList allOldCCHID = pdCostCenterHistInvData.getCollection(sc1);
					Iterator it = allOldCCHID.iterator();
					if (!it.hasNext()) {
						sc1.removeCondition("origin",1, new Integer(2),9);
						sc1.addCondition("origin",SelectionCriteria.EQUAL, new Integer(3),SelectionCriteria.AND);
						allOldCCHID = pdCostCenterHistInvData.getCollection(sc1);
						it = allOldCCHID.iterator();
					}
					if (!it.hasNext()) {
						sc1.removeCondition("origin",1, new Integer(3),9);
						sc1.addCondition("origin",SelectionCriteria.EQUAL, new Integer(1),SelectionCriteria.AND);
						allOldCCHID = pdCostCenterHistInvData.getCollection(sc1);
						it = allOldCCHID.iterator();
					}
					
					// One row per distribution point; a later row for the same point replaces an
					// earlier one.
					HashMap allCCHIDperDipHT = new HashMap();
					while (it.hasNext()) {
						CostCenterHistInvData oldCCHID = (CostCenterHistInvData)it.next();
						allCCHIDperDipHT.put(oldCCHID.getDistributionPoint(), oldCCHID);
					}
					
					// Last day before the previous invoice's advance period, ending the correction
					// window that starts at this invoice's start date.
					Date lastDayOfMonthPrevious = ABSUtil.getDatePlusDays(ih.getNextPeriodStartDate(), -1);
					Date firstDayOfCorrectionPeriod = invoiceHeader.getStartDate();
					
					if(plantInvoiceFrequency.getCorrectionDate()!=null && ABSUtil.compareSQLDates(plantInvoiceFrequency.getCorrectionDate(), ABSUtil.getABSMaxDate())!=0) {
						// Unlike the gap test above, a correction date equal to the window end
						// counts; the start moves only when the date is strictly before the end.
						isGAPCorrectionDate = ABSUtil.compareSQLDates(plantInvoiceFrequency.getCorrectionDate(),lastDayOfMonthPrevious) <= 0 && ABSUtil.compareSQLDates(firstDayOfCorrectionPeriod, plantInvoiceFrequency.getCorrectionDate())<=0;
						if(isGAPCorrectionDate && ABSUtil.compareSQLDates(plantInvoiceFrequency.getCorrectionDate(),lastDayOfMonthPrevious)!=0) {
							firstDayOfCorrectionPeriod = ABSUtil.getDatePlusDays(plantInvoiceFrequency.getCorrectionDate(), 1);
						}
					}

					isGAP = ABSUtil.compareSQLDates(plantInvoiceFrequency.getCorrectionDate(), lastDayOfMonthPrevious) < 0;
					
					// Runs only when the correction date lies before the window end and the window
					// holds at least two days.
					if(isGAP && ABSUtil.compareSQLDates(firstDayOfCorrectionPeriod, lastDayOfMonthPrevious)<0){
						if(ih.getCostCenterHistInvDataStatus() == 2) {
							//error msg that the corrections are not done
							custInvGen.writeErrorLOG(res.getString("Customer1")+" "+invoiceHeader.getDebtor().getNumber()+" "+  res.getString("msgNo_corrections1") + ih.getInvoiceNumber() + " " + res.getString("msgNo_corrections2"));					
						} else {
							custInvGen.write_debugMessage(3,"Create Corrections for current month of the previous invoice, process RQA between " +firstDayOfCorrectionPeriod + " and " + lastDayOfMonthPrevious); //$NON-NLS-1$
							allDatesInArrearPeriod = ABSUtil.calculateAllDatesInPeriod(firstDayOfCorrectionPeriod, lastDayOfMonthPrevious);
							// Correction against the loaded history map, origin 9.
							createRENTInvoiceLinesFromRQA(invoiceHeader, plpc, allDatesInArrearPeriod, firstDayOfCorrectionPeriod, lastDayOfMonthPrevious,allDipForCustAndPLPC, true, allCCHIDperDipHT, allInvoiceCorrectionTypesCodePerID, true, 9, false, isGAPCorrectionDate, standardStartDate, iLR_InvoiceEntities);
						}
					}
				}
			}
		}  else {
			// No previous in-advance invoice: the gap starts the day after the cut-off date from
			// iLR_InvoiceEntities.
			boolean isGAP = false;
			boolean isGAPCorrectionDate = false;
			Date firstDayOfGapPeriod = ABSUtil.getDatePlusDays(iLR_InvoiceEntities.getCutOffDate(plpc, custInvGen, invoiceHeader), 1);
			Date lastDayOfGapPeriod = ABSUtil.getDatePlusDays(invoiceHeader.getNextPeriodStartDate(), -1);
			Date standardStartDateForGap = null;
			
			if(invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber()==110
				|| (invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber()==40 && 
						invoiceHeader.getInvoiceFrequency().getPriceFrequencyNumber() == 40)) {
				//in case the last corrected date is found on the middle of the GAP period then the correction period should start after the last corrected date
				if(plantInvoiceFrequency.getCorrectionDate()!=null && ABSUtil.compareSQLDates(plantInvoiceFrequency.getCorrectionDate(), ABSUtil.getABSMaxDate())!=0
						&& ABSUtil.compareSQLDates(firstDayOfGapPeriod, plantInvoiceFrequency.getCorrectionDate())<=0) {
					firstDayOfGapPeriod = ABSUtil.getDatePlusDays(plantInvoiceFrequency.getCorrectionDate(), 1);
				}
				standardStartDateForGap = invoiceHeader.getInvoiceFrequency().getNextDateForFrequency(lastDayOfGapPeriod, -1);
			}
			
			// Same correction-date rule as in the other branch, with the end date included.
			if(plantInvoiceFrequency.getCorrectionDate()!=null && ABSUtil.compareSQLDates(plantInvoiceFrequency.getCorrectionDate(), ABSUtil.getABSMaxDate())!=0) {
				isGAPCorrectionDate = ABSUtil.compareSQLDates(plantInvoiceFrequency.getCorrectionDate(),lastDayOfGapPeriod) <= 0 && ABSUtil.compareSQLDates(firstDayOfGapPeriod, plantInvoiceFrequency.getCorrectionDate())<=0;
				if(isGAPCorrectionDate && ABSUtil.compareSQLDates(plantInvoiceFrequency.getCorrectionDate(),lastDayOfGapPeriod)!=0) {
					firstDayOfGapPeriod = ABSUtil.getDatePlusDays(plantInvoiceFrequency.getCorrectionDate(), 1);
				}
			}
			
			// A gap is billed only when its first day is strictly before its last.
			isGAP = ABSUtil.compareSQLDates(firstDayOfGapPeriod, lastDayOfGapPeriod)<0; 
			
			if(isGAP) { //the last corrected point could be the last date of the invoice previous.
				custInvGen.write_debugMessage(3,"There is a GAP period between " + firstDayOfGapPeriod + " and " + lastDayOfGapPeriod);
				allDatesInArrearPeriod = ABSUtil.calculateAllDatesInPeriod(firstDayOfGapPeriod, lastDayOfGapPeriod);
				// Gap days without a previous in-advance invoice carry origin 2.
				createRENTInvoiceLinesFromRQA(invoiceHeader, plpc, allDatesInArrearPeriod, firstDayOfGapPeriod, lastDayOfGapPeriod,allDipForCustAndPLPC, false, null, allInvoiceCorrectionTypesCodePerID, true, 2, false, isGAPCorrectionDate, standardStartDateForGap != null ? standardStartDateForGap : standardStartDate , iLR_InvoiceEntities);
			}
		}
	}

	/**
	 * Splits a period into InvoiceLineDetail intervals for one distribution point. Walking day by
	 * day, it opens a detail whenever the values compared for the correction type change and
	 * closes the open one at the day before, recomputing its amount over its real length. For
	 * price and discount corrections it also builds a credit detail per interval from the old
	 * values. Type 0 builds plain details; 102, 104, 106, 109 and 110 build correction details.
	 * Normal details come first in the result, credit details after them.
	 */
	private ArrayList createInvoiceLineDetail(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, DistributionPoint distributionPoint, int noOfDaysInBetween, ArrayList actualPrice, ArrayList actualDiscount, ArrayList actualQuantity, ArrayList calcPrice, ArrayList rentStops, int lineType, Date startDate, Date endDate, int correctionType, HashMap allInvoiceCorrectionTypesCodePerID, ArrayList oldPrice, ArrayList oldDiscount, ArrayList oldCalcPrice, ArrayList oldRentStop, ArrayList oldQuantity, Date standardStartDate) throws ServerArchipelException {

		double prevPrice = -999d;
		double prevDiscount = -999d;
		long prevQty = -999;
		// Amounts are rounded to invoice amount decimals plus 2.
		int decimals = invoiceHeader.getCustomer().getCurrency().getInvoiceAmountDecimals();
		boolean inAdvancePriceDate = false;
		// The period counts as in advance when it equals the header's next period exactly; that
		// period is then the reference for full-period pricing.
		if(invoiceHeader.getNextPeriodStartDate() != null 
				&& ABSUtil.compareSQLDates(invoiceHeader.getNextPeriodStartDate(), startDate)==0
				&& ABSUtil.compareSQLDates(invoiceHeader.getNextPeriodEndDate(), endDate)==0) {
			inAdvancePriceDate = true;
		}
		
		// Otherwise the reference start is the day after standardStartDate, moved to the month's
		// last date first for monthly frequencies.
		if(!inAdvancePriceDate) {
			if(invoiceHeader.getInvoiceFrequency().isMonthly()) {
				standardStartDate = ABSUtil.getLastMonthDate(standardStartDate);
			}
				
			standardStartDate = ABSUtil.getDatePlusDays(standardStartDate, 1);
		}
		InvoiceLineDetail ild = new InvoiceLineDetail();
		int rentStop = 0;
		ArrayList invoiceLineDetails = new ArrayList();
		ArrayList ildCreditLines =new ArrayList();
		InvoiceLineDetail invoiceLineDetailCredit = ild;
		double prevOldPrice = -999d;
		double prevOldDiscount = -999d;
		long prevOldQty = -999;
		boolean openRent = true;
		int idInvoiceCorrectionType = -1;
		int idInvoiceCreditType = -1;
		// Codes map to correction type ids through allInvoiceCorrectionTypesCodePerID, whose
		// values must be Long. 104 and 106 pair an addition id with a credit id; 109 has no
		// credit; 102 and 110 pick their id per detail below.
		switch(correctionType){
		case 104:
			idInvoiceCorrectionType = ((Long)allInvoiceCorrectionTypesCodePerID.get("104")).intValue(); //Price addition - interval
			idInvoiceCreditType = ((Long)allInvoiceCorrectionTypesCodePerID.get("103")).intValue(); //Price subtraction - interval
			break;
		case 106:
			idInvoiceCorrectionType = ((Long)allInvoiceCorrectionTypesCodePerID.get("106")).intValue(); //Discount Recalculation (addition) - interval
			idInvoiceCreditType = ((Long)allInvoiceCorrectionTypesCodePerID.get("105")).intValue(); //"Discount Recalculation (subtraction) - interval
			break;
		case 109:
			idInvoiceCorrectionType = ((Long)allInvoiceCorrectionTypesCodePerID.get("109")).intValue();
			break;
		}

		// rentStops, the current lists and any old lists used must each hold at least
		// noOfDaysInBetween entries.
		for(int i = 0; i < noOfDaysInBetween; i++) {
			rentStop = (Integer)rentStops.get(i);
			
			// Branches are tried in order. Line type 1 rents stopped days only, so a day without
			// stop closes the open detail with a negative amount. The next condition reads as (104
			// and same price) or (106 and same discount), since && binds tighter than ||; such
			// days change nothing.
			if(lineType==1 && rentStop==0) { //lifted temporary stop for cost center
				if(invoiceLineDetails.size() > 0 && openRent ) { 
					//close the last period								
					ild = (InvoiceLineDetail)invoiceLineDetails.get(invoiceLineDetails.size()-1);
					
					// The open detail ends the day before i; openRent false keeps later non-stop
					// days from closing it again.
					ild.setEnddate(ABSUtil.getDatePlusDays(startDate, (i-1)));
					setRentPeriodPriceType(ild, inAdvancePriceDate ? invoiceHeader.getNextPeriodStartDate():standardStartDate, inAdvancePriceDate ?  invoiceHeader.getNextPeriodEndDate():endDate, plpc);
					int noOfDaysInPeriod = ABSUtil.getNoDaysInBetween(ild.getEnddate(), ild.getStartdate()) + 1;
					if(prevPrice != -999d)
						ild.setInvCalcAmount(ABSUtil.round((ild.getInvCalcPrice()*noOfDaysInPeriod * prevQty * (100 - prevDiscount) /-100.0d), decimals+2));
					
					invoiceLineDetails.remove(invoiceLineDetails.size()-1);
					invoiceLineDetails.add(invoiceLineDetails.size(), ild);
					openRent = false;
				}

			} else if (correctionType==104 && ((Double)actualPrice.get(i)).doubleValue() == ((Double)oldPrice.get(i)).doubleValue()
							|| (correctionType==106 &&  ((Double)actualDiscount.get(i)).doubleValue() == ((Double)oldDiscount.get(i)).doubleValue())) {
				//nothing changed on this day
			} else if (correctionType==110 && (Integer)oldRentStop.get(i) == 0) {
				if(invoiceLineDetails.size() > 0 && openRent) { 
					//close the last rent line											
					ild = (InvoiceLineDetail)invoiceLineDetails.get(invoiceLineDetails.size()-1);
					
					ild.setEnddate(ABSUtil.getDatePlusDays(startDate, (i-1)));
					setRentPeriodPriceType(ild, inAdvancePriceDate ? invoiceHeader.getNextPeriodStartDate():standardStartDate, inAdvancePriceDate ?  invoiceHeader.getNextPeriodEndDate():endDate, plpc);
					int noOfDaysInPeriod = ABSUtil.getNoDaysInBetween(ild.getEnddate(), ild.getStartdate()) + 1;
					if(prevPrice != -999d)
						ild.setInvCalcAmount(ABSUtil.round((ild.getInvCalcPrice()*noOfDaysInPeriod * prevQty * (100 - prevDiscount) / 100.0d), decimals+2));
					
					invoiceLineDetails.remove(invoiceLineDetails.size()-1);
					invoiceLineDetails.add(invoiceLineDetails.size(), ild);
					openRent = false;
				}
			} else if (correctionType==109 && (Integer)rentStops.get(i) == 0) {
				if(invoiceLineDetails.size() > 0 && openRent) { 
					//close the last rent								
					ild = (InvoiceLineDetail)invoiceLineDetails.get(invoiceLineDetails.size()-1);
					
					ild.setEnddate(ABSUtil.getDatePlusDays(startDate, (i-1)));
					
					//in week 53 the period is treated as incomplete
					if(ABSUtil.getWeekNumber(startDate)==53 && invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 40 && invoiceHeader.getInvoiceFrequency().getPriceFrequencyNumber() == 40 )
						ild.setRentPeriodPriceType(0); 
					else
						setRentPeriodPriceType(ild, inAdvancePriceDate ? invoiceHeader.getNextPeriodStartDate():standardStartDate, inAdvancePriceDate ?  invoiceHeader.getNextPeriodEndDate():endDate, plpc);
					int noOfDaysInPeriod = ABSUtil.getNoDaysInBetween(ild.getEnddate(), ild.getStartdate()) + 1;
					
					if(prevPrice != -999d)
						ild.setInvCalcAmount(ABSUtil.round((ild.getInvCalcPrice()*noOfDaysInPeriod * prevQty * (100 - prevDiscount) /-100.0d), decimals+2));
					
					invoiceLineDetails.remove(invoiceLineDetails.size()-1);
					invoiceLineDetails.add(invoiceLineDetails.size(), ild);
					openRent = false;
				}
			} else {
				
				// A new detail starts when the day's values differ from those of the open detail.
				// By default price, discount and quantity count; 102 looks at quantity only, 104
				// at price, 106 at discount, and 110 at the old values. With prices 10, 10, 12 the
				// details cover days 1 to 2 and day 3 onward.
				boolean test = prevPrice != (Double)actualPrice.get(i) 
								|| prevDiscount != (Double)actualDiscount.get(i) 
								|| prevQty != (Integer)actualQuantity.get(i) ;
				boolean modify = true;
				if(correctionType==102)
					test = prevQty != (Integer)actualQuantity.get(i);
				if(correctionType==104)
					test = prevPrice != (Double)actualPrice.get(i); 
				if(correctionType==106)
					test = prevDiscount != (Double)actualDiscount.get(i);
				if(correctionType==110)
					test = prevPrice != (Double)oldPrice.get(i) 
						|| prevDiscount != (Double)oldDiscount.get(i) 
						|| prevQty != (Integer)oldQuantity.get(i) ;

				// Line type 1 re-entering a stop after a day without one needs a new detail, but
				// the previous one was already closed at the gap, so modify false skips closing it
				// again.
				if(!test && lineType==1 && rentStop==1 && i>0 && (Integer)rentStops.get(i-1)==0) {
					test=true;
					modify=false;
				}
				if(test) {
					if(invoiceLineDetails.size() > 0 && modify) {								
						//close the last rent
						ild = (InvoiceLineDetail)invoiceLineDetails.get(invoiceLineDetails.size()-1);
						// Closes the open detail the day before i. Amount = calc price × days ×
						// quantity × (100 − discount) / ±100, negative for line type 1 and type
						// 109: calc price 1.5, 7 days, quantity 10 and discount 20 give 1.5 × 7 ×
						// 10 × 80 / 100 = 84.
						ild.setEnddate(ABSUtil.getDatePlusDays(startDate, i-1));
						if(ABSUtil.getWeekNumber(startDate)==53 && invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 40 && invoiceHeader.getInvoiceFrequency().getPriceFrequencyNumber() == 40 )
							ild.setRentPeriodPriceType(0);
						else
							setRentPeriodPriceType(ild, inAdvancePriceDate ? invoiceHeader.getNextPeriodStartDate():standardStartDate, inAdvancePriceDate ?  invoiceHeader.getNextPeriodEndDate():endDate, plpc);
						int noOfDaysInPeriod = ABSUtil.getNoDaysInBetween(ild.getEnddate(), ild.getStartdate()) + 1;
	
						// Sample details, line type 2, carry no amount.
						if(lineType==2)
							ild.setInvCalcAmount(0);
						else if(prevPrice != -999d)
							ild.setInvCalcAmount(ABSUtil.round((ild.getInvCalcPrice()*noOfDaysInPeriod * prevQty * (100 - prevDiscount) / (lineType==1 || correctionType==109?-100:100)), decimals+2));
						// Removing and re-adding at the end puts the same object back in place.
						invoiceLineDetails.remove(invoiceLineDetails.size()-1);
						invoiceLineDetails.add(invoiceLineDetails.size(), ild);
						
						// The matching credit detail closes on the same day, and its amount is
						// recomputed from the old values over the same days, divided by −100.
						if(correctionType==104 
							  || correctionType==106 ) {
							invoiceLineDetailCredit = (InvoiceLineDetail)ildCreditLines.get(ildCreditLines.size()-1);
							invoiceLineDetailCredit.setEnddate(ABSUtil.getDatePlusDays(startDate, i-1));
							invoiceLineDetailCredit.setCorrectionType(new InvoiceCorrectionType(idInvoiceCreditType)); 
						}
						switch(correctionType){
						case 104:
						case 106: {
							if(prevOldPrice != -999d)
								invoiceLineDetailCredit.setInvCalcAmount(ABSUtil.round((invoiceLineDetailCredit.getInvCalcPrice() * (ABSUtil.getNoDaysInBetween(ild.getEnddate(), ild.getStartdate()) + 1) * prevOldQty * (100 - prevOldDiscount) / -100.0d), decimals+2));
						}
						}
						
						if(correctionType == 104 
							  || correctionType == 106 ) {
							ildCreditLines.remove(ildCreditLines.size()-1);
							ildCreditLines.add(invoiceLineDetailCredit);
						}
					}
					// The new detail runs provisionally to endDate; its amount below is for that
					// length and is redone if a later day closes it.
					openRent = true;
					
					// Each new detail is bound to the header and to this distribution point's cost
					// center, with no invoice line yet; createInvoiceLines groups it into a line.
					ild = new InvoiceLineDetail();
					ild.setInvoiceHeader(invoiceHeader);
					ild.setInvoiceLine(null);
					ild.setDistributionPoint(distributionPoint);
					ild.setProduct(plpc.getProduct());
					ild.setSizedefinition(plpc.getSizeDefinition());
					ild.setFinishingMethod(plpc.getFinishingMethod());
					ild.setDeliveryScheme(null);
					ild.setCostCenter(distributionPoint.getCostCenter());
					ild.setStartdate(ABSUtil.getDatePlusDays(startDate, i));
					ild.setEnddate(endDate);
					if(ABSUtil.getWeekNumber(startDate)==53 && invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 40 && invoiceHeader.getInvoiceFrequency().getPriceFrequencyNumber() == 40 )
						ild.setRentPeriodPriceType(0); //0 = incomplete period
					else
						setRentPeriodPriceType(ild, inAdvancePriceDate ? invoiceHeader.getNextPeriodStartDate():standardStartDate, inAdvancePriceDate ?  invoiceHeader.getNextPeriodEndDate():endDate, plpc);
					ild.setDetailLineType(lineType);
					
					// For type 110, days where the new stop is not above the old one take the old
					// price, discount and quantity; the old calculated price is taken only when
					// the new stop is strictly below.
					if(correctionType==110 && (Integer)rentStops.get(i) <= (Integer)oldRentStop.get(i)) {
						prevPrice = (Double)oldPrice.get(i);
						prevDiscount = (Double)oldDiscount.get(i);
						prevQty = (Integer)oldQuantity.get(i);
					} else { 	
						prevPrice = (Double)actualPrice.get(i);
						prevDiscount = (Double)actualDiscount.get(i);
						prevQty = (Integer)actualQuantity.get(i);
					}

					// These are the values later days are compared against.
					ild.setInvPeriodPrice(prevPrice);
					ild.setInvPeriodDiscount(prevDiscount);
					ild.setInvQty(prevQty);
					if(correctionType==110 && (Integer)rentStops.get(i) < (Integer)oldRentStop.get(i))
						ild.setInvCalcPrice((Double)oldCalcPrice.get(i));
					else
						ild.setInvCalcPrice((Double)calcPrice.get(i));
					
					if(lineType==2) 
						ild.setInvCalcAmount(0);
					else if(prevPrice != -999d) {
						// The first detail of a full period, rent period price type 1, is priced
						// per period: period price × number of weeks or months in the invoice
						// period × quantity, instead of using the daily calculated price.
						if(invoiceLineDetails.size() == 0 &&  ild.getRentPeriodPriceType() == 1)
							ild.setInvCalcAmount(ABSUtil.round((ild.getInvPeriodPrice()* invoiceHeader.getInvoiceFrequency().getNoOfWeekOrMonthInInvoicePeriod()* prevQty * (100 - prevDiscount) / (lineType==1 || correctionType==109?-100:100)), decimals+2));
						else 
							ild.setInvCalcAmount(ABSUtil.round((ild.getInvCalcPrice() * (ABSUtil.getNoDaysInBetween(ild.getEnddate(), ild.getStartdate()) + 1) * prevQty * (100 - prevDiscount) / (lineType == 1 || correctionType==109? -100 : 100)), decimals+2));
					}
					if (correctionType==104 
						  || correctionType==106 ) {
						// Credit copy with the same dates, filled with old values below.
						invoiceLineDetailCredit = (InvoiceLineDetail) ild.makeCopy();
						
					}
					
					switch(correctionType){
					case 102: {
						// A difference of −3 gives code 101 and +3 gives 102.
						if(prevQty < 0)											
							idInvoiceCorrectionType = ((Long)allInvoiceCorrectionTypesCodePerID.get("101")).intValue(); //Quantity subtraction
						else
							idInvoiceCorrectionType = ((Long)allInvoiceCorrectionTypesCodePerID.get("102")).intValue(); //Quantity addition
						break;
					}
					case 104:
					case 106: {
						invoiceLineDetailCredit.setCorrectionType(new InvoiceCorrectionType(idInvoiceCreditType)); 
						prevOldPrice = (Double)oldPrice.get(i);
						prevOldDiscount = (Double)oldDiscount.get(i);
						prevOldQty = (Integer)oldQuantity.get(i);
						invoiceLineDetailCredit.setInvPeriodPrice(prevOldPrice);
						invoiceLineDetailCredit.setInvPeriodDiscount(prevOldDiscount);
						invoiceLineDetailCredit.setInvQty(prevOldQty);
						if(prevOldPrice != -999d) {
							invoiceLineDetailCredit.setInvCalcPrice((Double)oldCalcPrice.get(i));
							
							// A first credit covering the whole period, start to end, uses the
							// full-period formula; otherwise the daily one.
							if(ildCreditLines.size() == 0 && invoiceLineDetailCredit.getEnddate().equals(endDate) && invoiceLineDetailCredit.getStartdate().equals(startDate))
								invoiceLineDetailCredit.setInvCalcAmount(ABSUtil.round((invoiceLineDetailCredit.getInvPeriodPrice()* invoiceHeader.getInvoiceFrequency().getNoOfWeekOrMonthInInvoicePeriod()* prevOldQty* (100 - prevOldDiscount) / -100.0d), decimals+2));
							else 
								invoiceLineDetailCredit.setInvCalcAmount(ABSUtil.round((invoiceLineDetailCredit.getInvCalcPrice() * (ABSUtil.getNoDaysInBetween(ild.getEnddate(), ild.getStartdate()) + 1) * prevOldQty * (100 - prevOldDiscount) / -100.0d), decimals+2));
						}
						break;
					}
					case 110: {
						// A removed stop, new below old, gives code 110; otherwise 109.
						idInvoiceCorrectionType = (Integer)rentStops.get(i) < (Integer)oldRentStop.get(i) ? ((Long)allInvoiceCorrectionTypesCodePerID.get("110")).intValue():((Long)allInvoiceCorrectionTypesCodePerID.get("109")).intValue();
						break;
					}
					}

					// Plain details, type 0, get no correction type; createInvoiceLines keys them
					// with 000.
					if(correctionType>=101)					
						ild.setCorrectionType(new InvoiceCorrectionType(idInvoiceCorrectionType));

					if(correctionType==104 
							|| correctionType==106) {
						invoiceLineDetailCredit.setCorrectionType(new InvoiceCorrectionType(idInvoiceCreditType));
						custInvGen.write_debugMessage(3, "create invoiceLineDetailCredit with " + " price: " + invoiceLineDetailCredit.getInvPeriodPrice() + ", discount: " + invoiceLineDetailCredit.getInvPeriodDiscount() + ", calcPrice: " + invoiceLineDetailCredit.getInvCalcPrice() + ", amount: " + invoiceLineDetailCredit.getInvCalcAmount() + ", qty: " + invoiceLineDetailCredit.getInvQty() + ", for period: " + invoiceLineDetailCredit.getStartdate() + "  to : " + invoiceLineDetailCredit.getEnddate());
						ildCreditLines.add(invoiceLineDetailCredit);
					}
					custInvGen.write_debugMessage(3, "create invoiceLineDetail with " + " price: " + ild.getInvPeriodPrice() + ", discount: " + ild.getInvPeriodDiscount() + ", calcPrice: " + ild.getInvCalcPrice() + ", amount: " + ild.getInvCalcAmount() + ", qty: " + ild.getInvQty() + ", for period: " + ild.getStartdate() + "  to : " + ild.getEnddate());
					// Each detail is added when opened; closing only updates it in place.
					invoiceLineDetails.add(ild);
				}
			}
		}
		// Credits go after all normal details.
		if(ildCreditLines.size()>0)
			invoiceLineDetails.addAll(ildCreditLines);
		
		return invoiceLineDetails;
	}

	/**
	 * Sets rent period price type 1 when the detail, clipped to the plpc active and inactive
	 * dates, matches the reference period exactly, else 0. If clipping throws, the detail's own
	 * dates are compared instead.
	 */
	protected void setRentPeriodPriceType(InvoiceLineDetail ild, Date startDate, Date endDate, ProductListPerCustomer plpc) {
		Date startDateP;
		Date endDateP;
		try {
			startDateP = ABSUtil.getMaxDate(ild.getStartdate(),plpc.getDateActive());
			endDateP = ABSUtil.getMinDate(ild.getEnddate(),plpc.getDateInactive());
		} catch(Exception e) {
			startDateP = ild.getStartdate();
			endDateP = ild.getEnddate();
		}
		ild.setRentPeriodPriceType(ABSUtil.compareSQLDates(startDateP,startDate)==0 && ABSUtil.compareSQLDates(endDateP,endDate)==0?1:0);
	}
	
	/**
	 * Groups details that share line type, correction code, start, end, period price and discount
	 * into one product rent line. Quantities and amounts are summed per group, cost center invoice
	 * rows are summed per cost center except for line type 2, and weekly cost center report rows
	 * are derived from those sums.
	 */
	public void createInvoiceLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList invoiceLineDetails, InvoiceHeader correctedIH, boolean inAdvance) throws ServerArchipelException {
		long sumInvQty = 0;
		double sumInvCalcAmount = 0d;
		InvoiceLineDetail ild = new InvoiceLineDetail();
		
		Hashtable allInvoiceLineDetailsPerInvoiceLine = new Hashtable();
		String keyInvoiceLine = "";
		
		for(Iterator it=invoiceLineDetails.iterator(); it.hasNext();) {
			ild = (InvoiceLineDetail)it.next();
			
			// Loads the correction type so its code is available for the key.
			if(ild.getCorrectionType()!=null)
				pdInvoiceCorrectionType.loadInfo(ild.getCorrectionType());
				
			// Parts are concatenated without separators, with 000 standing for a missing
			// correction type.
			keyInvoiceLine = ""+ild.getDetailLineType()+(ild.getCorrectionType()==null ? "000" : ild.getCorrectionType().getCode())+ild.getStartdate()+ild.getEnddate()+ild.getInvPeriodPrice()+ild.getInvPeriodDiscount();
			
			if(allInvoiceLineDetailsPerInvoiceLine.containsKey(keyInvoiceLine)) {
				// The parameter variable is reused for the group list; the loop keeps reading the
				// original list through its iterator.
				invoiceLineDetails = (ArrayList)allInvoiceLineDetailsPerInvoiceLine.get(keyInvoiceLine);
			} else {
				invoiceLineDetails = new ArrayList();
			}
			invoiceLineDetails.add(ild);
			allInvoiceLineDetailsPerInvoiceLine.put(keyInvoiceLine, invoiceLineDetails);
		}
		// Hashtable key order is unspecified, so lines are made in no set order.
		Enumeration allInvoiceLine = allInvoiceLineDetailsPerInvoiceLine.keys();
		while(allInvoiceLine.hasMoreElements()) {
			keyInvoiceLine = (String)allInvoiceLine.nextElement();
			
			sumInvQty = 0;
			sumInvCalcAmount = 0d;
			
			Hashtable allCostCenterInvoiceLinesHT =new Hashtable();
			ArrayList invoiceLineDetailsPerInvoiceLine = (ArrayList)allInvoiceLineDetailsPerInvoiceLine.get(keyInvoiceLine);
			for(Iterator iter=invoiceLineDetailsPerInvoiceLine.iterator(); iter.hasNext();) {
				ild = (InvoiceLineDetail)iter.next();
			
				// Sample details still add to the line's quantity and amount but not to cost
				// center rows.
				sumInvQty += ild.getInvQty();				
				sumInvCalcAmount += ild.getInvCalcAmount();
				
				if(ild.getDetailLineType() == 2)
					continue;
				
				// Cost center rows are keyed by CostCenter; a repeated cost center adds its
				// quantity and amount to the existing row.
				if(allCostCenterInvoiceLinesHT.containsKey(ild.getCostCenter())) {
					CostCenterInvoiceLine ccil = (CostCenterInvoiceLine)(allCostCenterInvoiceLinesHT.get(ild.getCostCenter()));
					ccil.setQuantity(ccil.getQuantity() + ild.getInvQty());
					ccil.setAmount(ccil.getAmount() + ild.getInvCalcAmount());
					allCostCenterInvoiceLinesHT.put(ild.getCostCenter(), ccil);
				} else {
					CostCenterInvoiceLine ccil = new CostCenterInvoiceLine();
					ccil.setCostCenter(ild.getCostCenter());
					ccil.setQuantity(ild.getInvQty());
					ccil.setAmount(ild.getInvCalcAmount());
					allCostCenterInvoiceLinesHT.put(ild.getCostCenter(), ccil);	
				}
			}		
			
			// Calc price and dates come from the last detail of the group; all details in a group
			// share the same key parts.
			InvoiceLineProduct ilp = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), ild.getInvCalcPrice(), ild.getInvPeriodDiscount(), sumInvQty, 0, 0, sumInvCalcAmount, plpc.getProcessBU_ID(), 0,  null, plpc, 0, 0.0d);
			ilp.setStartdate(ild.getStartdate());
			ilp.setEnddate(ild.getEnddate());
			ilp.setBasePrice(ild.getInvPeriodPrice());
			ilp.setInvoiceCorrectionType(ild.getCorrectionType());
			ilp.setCorrectedInvoiceHeader(correctedIH);
			// Extend is false for sample lines, line type 2.
			ilp.setExtend(ild.getDetailLineType()!=2);
			// In advance, correction details give subtype 8, samples 40 and the rest 7; otherwise
			// subtype 0.
			if(inAdvance)
				if(ild.getCorrectionType()!=null)
					ilp.setInvoiceLineSubType(8L);
				else
					ilp.setInvoiceLineSubType(ild.getDetailLineType()==2? 40L : 7L);
			else 
				ilp.setInvoiceLineSubType(0);
	
			ArrayList allCostCenterInvoiceLines = new ArrayList();
			Enumeration allCostCenter = allCostCenterInvoiceLinesHT.keys(); 
			while(allCostCenter.hasMoreElements()) {
				allCostCenterInvoiceLines.add((CostCenterInvoiceLine)allCostCenterInvoiceLinesHT.get((CostCenter)allCostCenter.nextElement()));			
			}
			ilp.setAllCostCenterInvoiceLines(allCostCenterInvoiceLines);			
	
			Iterator ite = allCostCenterInvoiceLines.iterator();
	
			Date startDate = ild.getStartdate();
			Date endDate = ild.getEnddate();
			// Report rows run week by week from the line's start week to its end week, for every
			// cost center row.
			int minWeek = ABSUtil.getWeekNumber(startDate);
			int maxWeek = ABSUtil.getWeekNumber(endDate);
			
			Date firstDateStartWeek = ABSUtil.getDateFromYearWeekDay(ABSUtil.getYearNumber(startDate), minWeek, Calendar.getInstance().getFirstDayOfWeek());
			Date lastDateEndWeek = ABSUtil.getDateFromYearWeekDay(ABSUtil.getYearNumber(endDate), maxWeek, ABSUtil.getLastDayOfWeek());
			
			ArrayList allCostCenterReportLines = new ArrayList();
	
			
			// Same-year case: weeks minWeek to maxWeek, all dated in the start year.
			if(minWeek <= maxWeek) {
				while(ite.hasNext()){
					CostCenterInvoiceLine costCenterInvLine = (CostCenterInvoiceLine)ite.next();
					for(int wk=minWeek; wk <= maxWeek; wk++) {
						CostCenterReport cri = new CostCenterReport();
						cri.setCostCenter(costCenterInvLine.getCostCenter());
						cri.setYear(ABSUtil.getYearNumber(startDate));
						cri.setWeek(wk);
						// A partial first or last week prorates the quantity by the days inside
						// the period: quantity 14 with noDays 3 gives 14 × 4 / 7 = 8. The amount
						// is not prorated; every week row gets the full cost center amount.
						if(wk == minWeek && ABSUtil.compareSQLDates(firstDateStartWeek, startDate)<0) {
							int noDays = ABSUtil.getNoDaysInBetween(firstDateStartWeek, startDate);
							cri.setQuantity((costCenterInvLine.getQuantity()*(7-noDays))/7.0d);
							cri.setAmount(costCenterInvLine.getAmount());
						} else if(wk == maxWeek && ABSUtil.compareSQLDates(endDate, lastDateEndWeek)<0) {
							int noDays = ABSUtil.getNoDaysInBetween(endDate, lastDateEndWeek);
							cri.setQuantity((costCenterInvLine.getQuantity()*(7-noDays))/7.0d);
							cri.setAmount(costCenterInvLine.getAmount());
						} else {
							cri.setQuantity(costCenterInvLine.getQuantity());
							cri.setAmount(costCenterInvLine.getAmount());					
						}
						allCostCenterReportLines.add(cri);
					}
				}
				
			} else {
				// Period over a year end, with the end week below the start week: rows run to the
				// last week of the start year, then from week 1 to the end week in the end year.
				while(ite.hasNext()){
					CostCenterInvoiceLine costCenterInvLine = (CostCenterInvoiceLine)ite.next();
					for(int wk=minWeek; wk <= ABSUtil.getWeeksInYear(startDate); wk++) {					
						CostCenterReport cri = new CostCenterReport();
						cri.setCostCenter(costCenterInvLine.getCostCenter());
						cri.setYear(ABSUtil.getYearNumber(startDate));
						cri.setWeek(wk);
						if(wk == minWeek && ABSUtil.compareSQLDates(firstDateStartWeek, startDate)<0) {
							int noDays = ABSUtil.getNoDaysInBetween(firstDateStartWeek, startDate);
							cri.setQuantity((costCenterInvLine.getQuantity()*(7-noDays))/7.0d);
							cri.setAmount(costCenterInvLine.getAmount());
						} else {
							cri.setQuantity(costCenterInvLine.getQuantity());
							cri.setAmount(costCenterInvLine.getAmount());					
						}
						allCostCenterReportLines.add(cri);
					}
					for(int wk=1; wk <=maxWeek; wk++) {					
						CostCenterReport cri = new CostCenterReport();
						cri.setCostCenter(costCenterInvLine.getCostCenter());
						cri.setYear(ABSUtil.getYearNumber(endDate));
						cri.setWeek(wk);
						if(wk == maxWeek && ABSUtil.compareSQLDates(endDate, lastDateEndWeek)<0) {
							int noDays = ABSUtil.getNoDaysInBetween(endDate, lastDateEndWeek);
							cri.setQuantity((costCenterInvLine.getQuantity()*(7-noDays))/7.0d);
							cri.setAmount(costCenterInvLine.getAmount());
						} else {
							cri.setQuantity(costCenterInvLine.getQuantity());
							cri.setAmount(costCenterInvLine.getAmount());					
						}
						allCostCenterReportLines.add(cri);
					}
				}
				
			}
			ilp.setAllCostCenterReportLines(allCostCenterReportLines);	
			// The group's details are attached to the line they were summed into.
			ilp.setAllInvoiceLineDetails(invoiceLineDetailsPerInvoiceLine);
		}
	}

	/**
	 * Nets current weekly rent lines against lines already billed. Each billed report row is
	 * matched with a to-be-billed row of the same product, size, finishing method, delivery scheme
	 * or billing method 3, cost center, year and week; the to-be-billed quantity drops by the
	 * billed one and the line takes the billed price and discount. Billed rows without a match get
	 * a negated quantity and their line is returned too. The result lists those billed lines
	 * first, then every to-be-billed line.
	 */
	protected ArrayList subtractInvoiceQuantities(boolean justAdditions, ArrayList invLinesToBeInvoiced, ArrayList invLinesAlreadyInvoiced) {
	
		ArrayList invLinesCorrected = new ArrayList();
		
		Iterator itAlreadyInvoiced = invLinesAlreadyInvoiced.iterator();
		// No billed lines: the input list is returned as it is.
		if(!itAlreadyInvoiced.hasNext())
			return invLinesToBeInvoiced;
		while(itAlreadyInvoiced.hasNext()) {
			InvoiceLineProduct ilpAlreadyInvoiced = (InvoiceLineProduct)itAlreadyInvoiced.next();
			// Every line on both sides must carry its report rows.
			for(int i=0; ilpAlreadyInvoiced.getAllCostCenterReportLines().size() > i; i++) {
				CostCenterReport ccrAlreadyInvoiced = (CostCenterReport)ilpAlreadyInvoiced.getAllCostCenterReportLines().get(i);
	
				//test if we have the same il in both lists
				boolean foundInToBeInvoiced = false;
				Iterator itToBeInvoiced = invLinesToBeInvoiced.iterator();
				while(itToBeInvoiced.hasNext()) {
					InvoiceLineProduct ilpToBeInvoiced = (InvoiceLineProduct)itToBeInvoiced.next();
					for(int j=0; ilpToBeInvoiced.getAllCostCenterReportLines().size() > j; j++) {
						CostCenterReport ccrToBeInvoiced = (CostCenterReport)ilpToBeInvoiced.getAllCostCenterReportLines().get(j);
	
						if(ilpToBeInvoiced.getProduct().equals(ilpAlreadyInvoiced.getProduct()) 
								&& ilpToBeInvoiced.getSizeDefinition().equals(ilpAlreadyInvoiced.getSizeDefinition()) 
								&& ilpToBeInvoiced.getFinishingMethod().equals(ilpAlreadyInvoiced.getFinishingMethod()) 
								&& ((ilpToBeInvoiced.getDeliverySchemeCode() == null && ilpAlreadyInvoiced.getDeliverySchemeCode() == null)
										|| (ilpToBeInvoiced.getDeliverySchemeCode() != null && ilpAlreadyInvoiced.getDeliverySchemeCode() != null
												&& ilpToBeInvoiced.getDeliverySchemeCode().equals(ilpAlreadyInvoiced.getDeliverySchemeCode())) || ilpToBeInvoiced.getBillingMethod() == 3) 
								&& ccrAlreadyInvoiced.getCostCenter().equals(ccrToBeInvoiced.getCostCenter())
								&& ccrAlreadyInvoiced.getYear() == ccrToBeInvoiced.getYear() 
								&& ccrAlreadyInvoiced.getWeek() == ccrToBeInvoiced.getWeek()) {
							// found
							foundInToBeInvoiced = true;
							double newQty = 0d;
							// Billed 5 and due 8 leaves 3; billed 8 and due 5 leaves −3, or 0 when
							// only additions are billed.
							newQty =  ccrToBeInvoiced.getQuantity() - ccrAlreadyInvoiced.getQuantity();
							if(justAdditions && newQty<0)
								newQty = 0;
							ccrToBeInvoiced.setQuantity(newQty);
							ilpToBeInvoiced.setPrice(ilpAlreadyInvoiced.getPrice());
							ilpToBeInvoiced.setDiscountPercentage(ilpAlreadyInvoiced.getDiscountPercentage());
							// Break ends only the scan of this line's report rows; the remaining
							// to-be-billed lines are still checked and can be reduced as well.
							break;
						}
					}
				}
				//if not found we have to nullify the quantity
				if(!foundInToBeInvoiced) {
					//remove this quantity from the already invoiced quantities, so that it will be subtracted
					double newQty = 0d - ccrAlreadyInvoiced.getQuantity();
					// In additions-only mode an unmatched positive billed quantity becomes 0 and
					// its line is not returned.
					if(justAdditions && newQty<0)
						newQty = 0;
					if(newQty != 0.0d) {
						ccrAlreadyInvoiced.setQuantity(newQty);
						// A line with several unmatched rows is listed once.
						if(!invLinesCorrected.contains(ilpAlreadyInvoiced))
							invLinesCorrected.add(ilpAlreadyInvoiced);
					}
				}
			}
		}
		invLinesCorrected.addAll(invLinesToBeInvoiced);
	
		return invLinesCorrected;
	}

	//Corrects the previous rent in advance based on the stored cost center history data.
	public void createRENTInAdvanceCorrectionInvoiceLinesFromRQA(SelectionCriteria sc1, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, InvoiceHeader ih, HashMap allInvoiceCorrectionTypesCodePerID, ArrayList allDipForCustAndPLPC , boolean corectionsOnly, Date standardStartDate, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities) throws ServerArchipelException {
		
		// Loads the previous invoice's history rows selected by sc1, keys them by distribution
		// point, and reruns the per-day method over that invoice's advance period as a correction
		// with origin 1, so each difference becomes a correction detail on invoiceHeader.
		ArrayList allOldCCHID = pdCostCenterHistInvData.getCollection(sc1);
		Iterator it = allOldCCHID.iterator();
		
		HashMap allCCHIDperDipHT = new HashMap();
		while (it.hasNext()) {
			CostCenterHistInvData oldCCHID = (CostCenterHistInvData)it.next();
			allCCHIDperDipHT.put(oldCCHID.getDistributionPoint(), oldCCHID);
		}
		custInvGen.write_debugMessage(3,"Create Corrections for the previous RENT in Advance, process RQA between " +ih.getNextPeriodStartDate() + " and " + ih.getNextPeriodEndDate()); //$NON-NLS-1$
		// One date per day of the previous advance period feeds the quantity lookups.
		ArrayList allDatesInArrearPeriod = ABSUtil.calculateAllDatesInPeriod(ih.getNextPeriodStartDate(), ih.getNextPeriodEndDate());
		
		createRENTInvoiceLinesFromRQA(invoiceHeader, plpc, allDatesInArrearPeriod, ih.getNextPeriodStartDate(), ih.getNextPeriodEndDate(),allDipForCustAndPLPC, true, allCCHIDperDipHT, allInvoiceCorrectionTypesCodePerID, true, 1, corectionsOnly, false, standardStartDate, iLR_InvoiceEntities);
	}
	
}
