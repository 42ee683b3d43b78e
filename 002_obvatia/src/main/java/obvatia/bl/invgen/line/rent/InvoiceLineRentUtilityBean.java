package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineAddition;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.SeasonWeek;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.SQMatInCirculation;
import obvatia.bl.garment.SQSetInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.billing.IPDCostCenterHistInvData;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.garment.IPDSQMaxItemInCirculation;
import obvatia.dal.garment.IPDStatusQuoHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class InvoiceLineRentUtilityBean {

	IPDDeliveryVariations pdDeliveryVariation;

	private IPDInvoiceLine pdInvoiceLine;
	private IPDSQMaxItemInCirculation pdSQMaxItemInCirculation;
	IPDInvoiceHeader pdInvoiceHeader;
	IPDStatusQuoHeader pdStatusQuoHeader;
	private IPDPlantProcess pdPlantProcess;
	IPDCostCenterHistInvData pdCostCenterHistInvData;
	IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	IPDNonBusinessDay pdNonBusinessDay;
	IPricesPDHelper pdPrices;

	boolean useReferenceSQMats;
	boolean useReferenceSQItems;
	private boolean checkInvoicedBU;

	/**
	 * Determines if monthly rent should be generated from StandardDeliverySchedule
	 * Check if SDL active in given period
	 * 1) Check network blocking
	 * 2) Check if module for BM2Rent is defined(InvoiceInactiveCPLProducts=1 and SDL is not active)
	 * 3) Check season
	 * @param customerInvoiceGenerator
	 * @param sdl
	 * @param date
	 * @param checkDeliveryScheme
	 * @param checkSeason
	 * @return
	 */
	protected boolean shouldBillRentFromSDL(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, StandardDeliveryLine sdl, Date date, boolean checkDeliveryScheme, boolean checkSeason) {

		//If the CPL is inactive it shouldn't be billed, unless the setting InvoiceInactiveCPLProducts is defined.
		if (!sdl.isActive(date) && customerInvoiceGenerator.getSettingOrModule().getInvoiceInactiveCPLProducts() == 0)
			return false;

		if (checkDeliveryScheme) {
			if (sdl.getDeliveryScheme() == null || !DeliverySchemeProcedures.isDeliverySchemeActive(sdl.getDeliveryScheme(), date))
				return false;
		}

		TemporaryDeliveryStop tdsWeek;

		tdsWeek = sdl.getWeekStop(date);

		//check network blocking
		if (tdsWeek != null && tdsWeek.isTempRentStopWeek())
			return false;

		tdsWeek = sdl.getYearWeekStop(date);
		if (tdsWeek != null && tdsWeek.isTempRentStopYearWeek())
			return false;

		tdsWeek = sdl.getDateStop(date);
		if (tdsWeek != null && tdsWeek.isTempStopRentForDate())
			return false;

		if (checkSeason) {
			//check season
			if (sdl.getSeason() != null) {

				// A season with no weeks means the line is never billed.
				if (sdl.getSeason().getAllWeeks() == null || sdl.getSeason().getAllWeeks().size() == 0)
					return false;

				// Only the week number is compared, not the year, so a season week applies to the
				// same week number in every year.
				int week = ABSUtil.getWeekNumber(date);

				Iterator<?> it = sdl.getSeason().getAllWeeks().iterator();
				SeasonWeek sw = null;
				while (it.hasNext()) {
					sw = (SeasonWeek) it.next();
					// If the SDL has a season and no season week matches, the loop ends and
					// the line is not billed.
					if (sw.getWeekNumber() == week)
						return true;
				}
				return false;
			} else
				return true;
		}

		return true;
	}

	/**
	 * Method used to check which SDL were delivered and calculate the sum of delivered amount(out of Stock, Shortage are not taken into consideration)
	 * @param sdlLines - List of StandardDeliveryLine
	 * @param delAmountsPerScheme - Delivered amount per Delivery Scheme
	 * @param skipDate - if the algorithm should take into consideration the End Date from SDL
	 * @return
	 */
	protected int calculateDeliveredAmount(ArrayList<?> sdlLines, HashMap<?, ?> delAmountsPerScheme, boolean skipDate) {
		//if no amount found return 0
		if (sdlLines == null || sdlLines.size() == 0 || delAmountsPerScheme == null)
			return 0;

		int amount = 0;

		StandardDeliveryLine sdl;

		// When skipDate is set, the element after each processed SDL is consumed without being
		// read. Only lines at positions 0, 2, 4 and so on are summed, so callers must pass the
		// list in pairs for this mode.
		for (Iterator<?> it = sdlLines.iterator(); it.hasNext();) {
			sdl = (StandardDeliveryLine) it.next();
			if (skipDate && it.hasNext())
				it.next();

			//ignore the SDL if the delivery procedure is not defined
			if (sdl.getDeliveryScheme() != null) {
				Integer val = (Integer) delAmountsPerScheme.get(sdl.getDeliveryScheme());
				if (val != null)
					amount += val.intValue();
			}
		}
		return amount;
	}

	/**
	 * Function used to fetch rent quantity from the SDL
	 * Check if SDL is active for period
	 * @param customerInvoiceGenerator
	 * @param date
	 * @param sdlines
	 * @return
	 */
	protected int calculateRentQtyFromSDL(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, Date date, ArrayList<?> sdlines) {
		//if no amount found return 0
		if (sdlines == null || sdlines.size() == 0)
			return 0;

		Iterator<?> it = sdlines.iterator();
		StandardDeliveryLine sdl;
		int qty = 0;
		while (it.hasNext()) {
			sdl = (StandardDeliveryLine) it.next();

			//check if the standard delivery line is active in period
			if (shouldBillRentFromSDL(customerInvoiceGenerator, sdl, date, true, false))
				qty += sdl.getFixedRentQuantity();
		}
		return qty;
	}

	/**
	 * Method used to retrieve the code of the delivery scheme from the first SDL active at the given date
	 * @param date
	 * @param sdlines
	 * @return
	 */
	protected String calculateDelSchemeFromSDL(Date date, ArrayList<?> sdlines) {
		//if no lines found return null
		if (sdlines == null || sdlines.size() == 0)
			return null;

		Iterator<?> it = sdlines.iterator();
		StandardDeliveryLine sdl;

		while (it.hasNext()) {
			sdl = (StandardDeliveryLine) it.next();
			//ignore the SDL if the delivery procedure is not defined
			if (sdl.isActive(date) && sdl.getDeliveryScheme() != null)
				return sdl.getDeliveryScheme().getCode();
		}

		return null;
	}

	/**
	 * Method used to check if the pieces were delivered at a given date
	 * @param date
	 * @param sdlines
	 * @return
	 */
	protected boolean isDelivered(Date date, ArrayList<?> sdlines) {
		//if no amount found return false
		if (sdlines == null || sdlines.size() == 0)
			return false;

		Iterator<?> it = sdlines.iterator();
		StandardDeliveryLine sdl;

		while (it.hasNext()) {
			sdl = (StandardDeliveryLine) it.next();
			// A line counts as delivered when it is active and either its scheme is active on the
			// date or it has no scheme at all.
			if (sdl.isActive(date) && sdl.getDeliveryScheme() != null && DeliverySchemeProcedures.isDeliverySchemeActive(sdl.getDeliveryScheme(), date))
				return true;

			if (sdl.isActive(date) && sdl.getDeliveryScheme() == null)
				return true;
		}

		return false;
	}

	/**
	 * Construct HashMap for the price Lists
	 * Construct HashMap for the Replacement price Lists
	 * @param customerInvoiceGenerator
	 * @param invoiceHeader
	 * @param invoiceEntities
	 * @param forCompanyLLG
	 * @param helperDates
	 * @param plpcLines
	 * @param toDate
	 * @param directInvoiceAllServices
	 * @param allActiveRENTPriceListsPerDate
	 * @param allActiveREPLACEPriceListsPerDate
	 * @param deliveryNotes
	 * @param rentInvoiceSubscriptions
	 * @param replacementPriceLists
	 * @param priceLists
	 * @throws ServerArchipelException
	 */
	public void constructPriceListsAndDiscountsAtWeekEnds(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, boolean forCompanyLLG, ArrayList<Date> helperDates, ArrayList<ProductListPerCustomer> plpcLines, Date toDate, boolean directInvoiceAllServices,
			HashMap<Date, ArrayList<?>> allActiveRENTPriceListsPerDate, HashMap<Date, ArrayList<?>> allActiveREPLACEPriceListsPerDate, ArrayList<?> deliveryNotes, boolean rentInvoiceSubscriptions, ArrayList<?> replacementPriceLists, ArrayList priceLists) throws ServerArchipelException {
		ArrayList<Date> weekEndsForPriceDetermination = retrieveWeekEndsForPriceDetermination(rentInvoiceSubscriptions,
				toDate, helperDates, deliveryNotes, invoiceHeader, directInvoiceAllServices, forCompanyLLG, plpcLines);

		// constructs the lists of price lists for the dates to price determination;
		getAllActiveRent_ReplacementPRicesForRent(customerInvoiceGenerator, invoiceHeader, invoiceEntities,
				directInvoiceAllServices, priceLists, replacementPriceLists, weekEndsForPriceDetermination,
				allActiveRENTPriceListsPerDate, allActiveREPLACEPriceListsPerDate, deliveryNotes);
	}

	/**
	 * Build discount list(discount list activa at customer header end date)
	 * @param invoiceHeader
	 * @return
	 * @throws ServerArchipelException 
	 */
	public ArrayList<?> getDiscountLists(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (pdPrices == null)
			pdPrices = Main.getBean(IPricesPDHelper.class);

		// Type 2 is the rent price list type used throughout this class, and type 3 is
		// replacement. Discounts are read at the invoice end date.
		return pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), false);
	}

	/**
	 * Build price list (price list activa at customer header end date)
	 * @param invoiceHeader
	 * @return
	 * @throws ServerArchipelException 
	 */
	public ArrayList<?> getPriceLists(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (pdPrices == null)
			pdPrices = Main.getBean(IPricesPDHelper.class);

		// Price lists are taken at the next period end when there is an in-advance period,
		// otherwise at the invoice end. The next period end is used so the in-advance lines are
		// priced.
		return pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2,
				invoiceHeader.getNextPeriodEndDate() != null ? invoiceHeader.getNextPeriodEndDate() : invoiceHeader.getEndDate(), true);
	}

	/**
	 * Build Replacement price list ids for monthly rent(for daily rent price list activa at rent end day)
	 * @param invoiceHeader
	 * @param directInvoiceAllServices
	 * @return
	 * @throws ServerArchipelException 
	 */
	public ArrayList<?> getReplacementPriceLists(InvoiceHeader invoiceHeader, boolean directInvoiceAllServices) throws ServerArchipelException {
		if (pdPrices == null)
			pdPrices = Main.getBean(IPricesPDHelper.class);

		// Frequency id 0 marks a daily or direct invoice. These get no replacement price lists
		// unless all services are invoiced directly.
		if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
			return pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getEndDate(),
					true);
		} else
			return null;
	}

	/**
	 * Build correction helper dates for creating in-arrear corrections for previous monthly periods.
	 * It is possible to create in-arrear corrections when we have in-advance billing and also when we have
	 * in-arrear billing for rent. Both InvoiceEntities.currHelperDates and InvoiceEntities.corrHelperDates are used
	 * to calculate quantity taken from Delivery Notes.
	 * @param invoiceHeader
	 * @param invoiceEntities
	 * @param currHelperDates - set up by the method constructHelperDates
	 * @param corrHelperDates - helper dates calculated if in arrear corrections for previous monthly periods exists
	 * @param endDateCorrections - variable set up by the method calculateStartEndDateCorrection
	 * @return
	 */
	public boolean constructCorrectionHelperDates(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
			ArrayList currHelperDates, ArrayList<Date> corrHelperDates, Date endDateCorrections) {
		boolean calcInArrearRentForCorrPer = false;

		if (invoiceHeader.getNextPeriodStartDate() != null) {
			InvoiceHeader previousIH = invoiceEntities.getPreviousIH();

			// if a m-1 + curr invoice was created and the invoice in arrear was
			// not confirmed and now is being created in the same run,
			// previousIH will be null, but the Corrections will go up to the
			// invoice header start date correction.
			if (previousIH != null && previousIH.getNextPeriodStartDate() == null)
				endDateCorrections = previousIH.getEndDate();

			// Without a previous invoice, corrections start from the invoice start date. The next
			// condition is always true inside this block, so the value is then replaced by the
			// invoice end date.
			if (previousIH == null)
				invoiceEntities.setEndDateCorrections(invoiceHeader.getStartDate());

			// for the M-1 invoice there is no entry in the NextPeriodEndDate
			// field, since there is no previousIH, the corrections will be
			// created for the start date.
			// close also for the case when a new IH with NextPeriodEndDate is
			// being created in the next run and the previousIH is not
			// available.
			if (previousIH == null && invoiceHeader.getNextPeriodStartDate() != null)
				invoiceEntities.setEndDateCorrections(invoiceHeader.getEndDate());

			// helperDates should be after the EndDateCorr and up to the end date
			// of the current invoice to calc the corrections;
			// => the end corr date is excluded
			if (ABSUtil.compareSQLDates(invoiceEntities.getEndDateCorrections(), invoiceHeader.getEndDate()) < 0) {
				if (corrHelperDates == null)
					corrHelperDates = new ArrayList<Date>();

				Iterator itcurrhd = currHelperDates.iterator();
				Date cDate = null;
				while (itcurrhd.hasNext()) {
					cDate = (Date) itcurrhd.next();
					if (ABSUtil.compareSQLDates(invoiceEntities.getEndDateCorrections(), cDate) < 0)
						corrHelperDates.add(cDate);
				}

				// The result is true only when at least one helper date falls after the correction
				// end.
				if (corrHelperDates.size() > 0)
					calcInArrearRentForCorrPer = true;
			}
		}
		return calcInArrearRentForCorrPer;
	}

	/**
	 * Construct dates which are bigger than the cutOffDate for which the calculation of rent and replacement is done
	 * @param invoiceHeader
	 * @param directInvoiceAllServices
	 * @param cutOffDate - cutoffdate retrieved from CustomerActivity for the activity of the product
	 * @param helperDates - fetched by method constructHelperDates
	 * @return
	 */
	public ArrayList<Date> obtainFromHelperDatesOnlyDatesBiggerThanCutOffDate(InvoiceHeader invoiceHeader, boolean directInvoiceAllServices, Date cutOffDate, ArrayList helperDates) {
		ArrayList<Date> currHelperDates = null;
		Iterator itHelperDates;
		// Daily invoices never get helper dates, so null is returned for them, as it is when no
		// date is later than the cut-off date.
		if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && helperDates != null && helperDates.size() > 0) {
			itHelperDates = helperDates.iterator();
			while (itHelperDates.hasNext()) {
				Date myDate = (Date) itHelperDates.next();

				// The comparison is strict, so a helper date equal to the cut-off date is left
				// out.
				if (ABSUtil.compareSQLDates(cutOffDate, myDate) < 0) {
					if (currHelperDates == null)
						currHelperDates = new ArrayList<Date>();

					currHelperDates.add(myDate);
				}
			}
		}
		return currHelperDates;
	}

	/**
	 * Construct the price and discount HashMap per product list per customer
	 * Obtain the discount per product list per customer
	 * @param customerInvoiceGenerator
	 * @param plpc
	 * @param invoiceHeader
	 * @param directInvoiceAllServices
	 * @param discountLists
	 * @param allActiveRENTPriceListsPerDate
	 * @param allActiveREPLACEPriceListsPerDate
	 * @param invoicePriceDeterminationMethod
	 * @param forCompanyLLG
	 * @param allActiveRENTPricesPerDate
	 * @param allActiveREPLACEMENTPricesPerDate
	 * @param hasBDE
	 * @param hasBM2Excess
	 * @throws ServerArchipelException 
	 */
	public void constructPricesPerPLPC(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
			ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, boolean directInvoiceAllServices,
			ArrayList discountLists, HashMap<Date, ArrayList<?>> allActiveRENTPriceListsPerDate,
			HashMap<Date, ArrayList<?>> allActiveREPLACEPriceListsPerDate, int invoicePriceDeterminationMethod,
			boolean forCompanyLLG, boolean hasInvoiceSubscription,
			HashMap<Date, Double> allActiveRENTPricesPerDate,
			HashMap<Date, Double> allActiveREPLACEMENTPricesPerDate, boolean hasBDE, boolean hasBM2Excess) throws ServerArchipelException {
		InvoiceLineUtilityBean il_utilityBean = Main.getBean(InvoiceLineUtilityBean.class);
	
		// Prices per date are not built for PLPCs with merchandise type 2, billing method 1 and
		// changes per week. All other PLPCs get both the replacement (3) and rent (2) prices per
		// date on periodic invoices.
		if (!(plpc.getProduct().getTypeOfMerchandise() == 2
				&& plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek())) {
				if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
	
					il_utilityBean.buildPricesPerDate(customerInvoiceGenerator.getSettingOrModule(),
							invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 3,
							allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDate,
							customerInvoiceGenerator.getInvoiceEntities().isDirectInvoiceAllServices());
				}
	
				if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
					il_utilityBean.buildPricesPerDate(customerInvoiceGenerator.getSettingOrModule(),
							invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 2, allActiveRENTPriceListsPerDate,
							allActiveRENTPricesPerDate, customerInvoiceGenerator.getInvoiceEntities().isDirectInvoiceAllServices());
				}
			} 

		// This method falls back to the PricesPDHelper bean, while the getters use the
		// IPricesPDHelper interface.
		if (pdPrices == null)
			pdPrices = (IPricesPDHelper) Main.getBean(PricesPDHelper.class);

		plpc.setCurrentDiscount(2,
				pdPrices.findDiscount(2, discountLists, plpc, invoiceHeader.getEndDate()));
	}

	/**
	 * Method used to obtain the delivery variation movements for the packing note lines of the given products
	 * These are "missing" and "excess" types of delivery variations
	 * @param customerInvoiceGenerator
	 * @param invoiceHeader
	 * @param plpcLines - product list per customer lines
	 * @param deliveryNotes
	 * @return
	 */
	public HashMap<?, ?> getDeliveryVariationForBillingLoan(
			AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader,
			ArrayList<ProductListPerCustomer> plpcLines, ArrayList deliveryNotes) throws ServerArchipelException {
		HashMap<?, ?> deliveryVariations = null;

		if (deliveryNotes == null)
			return null;

		// Delivery variations for loans are only loaded with the RELATEDLOANBILLING module and
		// invoice type 1. Only merchandise type 1 with billing method 2 or 4 is collected.
		if (customerInvoiceGenerator.getSettingOrModule().hasModule("RELATEDLOANBILLING")
				&& invoiceHeader.getInvoiceType() == 1) {
			ArrayList packingNoteLines = new ArrayList();
			PackingNote packingNote;
			PackingNoteLine pnLine;

			Iterator itLines;
			Iterator it;

			Iterator itPLPC = plpcLines.iterator();
			while (itPLPC.hasNext()) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) itPLPC.next();
				if (plpc.getProduct().getTypeOfMerchandise() == 1
						&& (plpc.getBillingMethod() == 2 || plpc
								.getBillingMethod() == 4)) {
					// The price of type 104 is set on the PLPC at the invoice end as a side
					// effect. It relies on pdPrices having been set up already.
					plpc.setCurrentPrice(104, pdPrices.findPrice(104, plpc, invoiceHeader.getEndDate()));

					it = deliveryNotes.iterator();
					while (it.hasNext()) {
						packingNote = (PackingNote) it.next();

						//load taken/given lines in period
						if (plpc.isActive(packingNote.getDeliveryDate()) && packingNote.getAllPackingNoteLines() != null) {
							
							itLines = packingNote.getAllPackingNoteLines().iterator();
							while (itLines.hasNext()) {
								pnLine = (PackingNoteLine) itLines.next();
								if (plpc.getProduct().getID() == pnLine.getProduct().getID()
										&& plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID()
										&& plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {
									packingNoteLines.add(pnLine.getID());
								}
							}
						}
					}
				}
			}

			// The variations are looked up by packing note line ids. If no line matches, null is
			// returned, as it is when there are no delivery notes.
			if (packingNoteLines.size() > 0)
				deliveryVariations = pdDeliveryVariation.getAllForPackingNoteLine(packingNoteLines);
		}
		return deliveryVariations;
	}
	
	/**
	 * Method to build a hash map with key = RENT price and the value a hash map with key = CostCenter and value delivered quantity which includes free of charge delivery notes(delivery notes with reason)
	 * Build a HashMap with the key = COstCenter and the values the delivered quantities per COst Center foe a given PLPC
	 * @param plpc
	 * @param deliveryNotes
	 * @param checkDeliveryDate
	 * @param allActiveRENTPricesPerDate
	 * @param deliveredAmtIncludingNoChargePerPrice
	 * @param deliveredAmtPerDelSchemePerPrice
	 * @param forCompanyLLG
	 * @return
	 */
	protected HashMap<?, ?> getDeliveredAmtIncludingNoCharge(ProductListPerCustomer plpc, ArrayList deliveryNotes, boolean checkDeliveryDate, HashMap<?, ?> allActiveRENTPricesPerDate, HashMap deliveredAmtIncludingNoChargePerPrice, HashMap deliveredAmtPerDelSchemePerPrice, boolean forCompanyLLG) {
		if (deliveryNotes == null)
			return null;
		
		HashMap deliveredAmtIncludingNoChargeCC = new HashMap();
		Iterator it = deliveryNotes.iterator();
		PackingNote packingNote;
		Iterator itLines;
		PackingNoteLine pnLine;
		Double price;
		Hashtable delivAmtPerDelScheme;
		Hashtable ht1;
		while (it.hasNext()) {
			packingNote = (PackingNote) it.next();

			//the freeOfCharge delivery notes shouldn't be taken into the build
			if (packingNote.getFreeOfChargeReason() != null){
				packingNote.setAllPackingNoteLines(null);
				//the rent will be calculated based on the weekly delivered amounts avoiding the free of charge lines in case when the excess amount from the delivery variations will be calculated not on packingnotelevel
			} else {
			
				// When checkDeliveryDate is set, notes delivered while the PLPC is inactive are
				// skipped completely.
				if (checkDeliveryDate && !plpc.isActive(packingNote.getDeliveryDate()))
					continue;
			
				if (packingNote.getAllPackingNoteLines() != null) {
					price = getPriceAtWeekend(packingNote.getDeliveryDate(), allActiveRENTPricesPerDate, forCompanyLLG);
					// Delivered amounts per scheme are kept separately for each week-end price. A
					// note whose week has no price is added under the -999.0 marker.
					delivAmtPerDelScheme = (deliveredAmtPerDelSchemePerPrice!=null)? ((Hashtable)deliveredAmtPerDelSchemePerPrice.get(price)):null;
					if(delivAmtPerDelScheme ==null)
						delivAmtPerDelScheme = new Hashtable();
					
					//load taken/given lines in period
					itLines = packingNote.getAllPackingNoteLines().iterator();
					while (itLines.hasNext()) {
						pnLine = (PackingNoteLine) itLines.next();
						if (plpc.getProduct().getID() == pnLine.getProduct().getID()
								&& (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() || plpc.getSizeDefinition().getCode().equals("*"))
								&& plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {
							//delivered amount including no charge
							Integer amount = (Integer) deliveredAmtIncludingNoChargeCC.get(packingNote.getDistributionPoint().getCostCenter());
							int delAmt = amount == null ? 0 : amount.intValue();
							delAmt += pnLine.getDeliveredAmount();
							deliveredAmtIncludingNoChargeCC.put(packingNote.getDistributionPoint().getCostCenter(), delAmt);
							
							//delivered amount including no charge for each price
							ht1 = (deliveredAmtIncludingNoChargePerPrice!=null)? ((Hashtable)deliveredAmtIncludingNoChargePerPrice.get(price)):null;
							if(ht1 ==null)
								ht1 = new Hashtable();
							amount = (Integer)ht1.get(packingNote.getDistributionPoint().getCostCenter());
							delAmt = amount == null ? 0 : amount.intValue();
							delAmt += pnLine.getDeliveredAmount();
							ht1.put(packingNote.getDistributionPoint().getCostCenter(), delAmt);
							// The per-price map is created here only when the caller passed null.
							// In that case it stays local, and the caller's variable does not see
							// it.
							if(deliveredAmtIncludingNoChargePerPrice == null)
								deliveredAmtIncludingNoChargePerPrice = new HashMap();
							deliveredAmtIncludingNoChargePerPrice.put(price, ht1);
							
							//build the delivery amounts
							if (pnLine.getAllDeliverySchemes() != null) {
								Iterator itSchemes = pnLine.getAllDeliverySchemes().iterator();
								PackingNoteLinePerDelScheme pnlds;
								while (itSchemes.hasNext()) {
									pnlds = (PackingNoteLinePerDelScheme) itSchemes.next();
									if (delivAmtPerDelScheme.containsKey(pnlds.getDeliveryScheme())) {
										Integer amount1 = (Integer) delivAmtPerDelScheme.get(pnlds.getDeliveryScheme());
										delivAmtPerDelScheme.put(pnlds.getDeliveryScheme(), amount1.intValue() + pnlds.getDeliveredQty());
									} else {
										delivAmtPerDelScheme.put(pnlds.getDeliveryScheme(), pnlds.getDeliveredQty());
									}
								}
							}
	
						}
					}
					//each entry of deliveredAmtPerDelSchemePerPrice - key is price and value Hashtable ensures populating of hastables for all delivery week
					if (deliveredAmtPerDelSchemePerPrice == null)
						deliveredAmtPerDelSchemePerPrice = new HashMap();
					deliveredAmtPerDelSchemePerPrice.put(price, delivAmtPerDelScheme);
				}
			}
		}
		return deliveredAmtIncludingNoChargeCC;
	}
	
	/**
	 * Method which retrieves the price at the week end
	 * @param date
	 * @param allActiveRENTPricesPerDate2
	 * @param forCompanyLLG
	 * @return
	 */
	public double getPriceAtWeekend(Date date, HashMap<?, ?> allActiveRENTPricesPerDate2, boolean forCompanyLLG){
		//this date doesn't refer to a lastDayOfWeek but to a delivery date !!!
		Date lastDayOfWeek = ABSUtil.getDateLastDayOfWeek(date);

		//for company llg
		if(forCompanyLLG)
			lastDayOfWeek = ABSUtil.getDatePlusDays(lastDayOfWeek, -1);
		
		Double dPrice = (Double) allActiveRENTPricesPerDate2.get(lastDayOfWeek);
		// -999.0 is returned instead of null when no rent price exists for that week end. Callers
		// use it as a key in the per-price maps, so deliveries without a price are collected
		// together under -999.0.
		return dPrice != null ? dPrice.doubleValue() : -999.0; //marker value when no price is found for the week end
	}
	
	/**
	 * Method to check if customer has a non business day at the invoice end date
	 * @param customerInvoiceGenerator
	 * @param invoiceHeader
	 * @return
	 */
	public boolean checkIfCustomerHasNonBusinessDay(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader)
	{
		boolean customerHasNonBusinessDay = false;
		if (customerInvoiceGenerator.getSettingOrModule().hasModule("BM2EXCESS")) {
			try {
				customerHasNonBusinessDay = completeNonBusinessDays(customerInvoiceGenerator, invoiceHeader, null);
			} catch (ServerArchipelException e) {
				// A failure while reading non business days is logged, and the customer is treated
				// as having none.
				customerInvoiceGenerator.write_debugMessage(3, "Non Business days error");
			}
		}
		return customerHasNonBusinessDay;
	}
	
	/**
	 * Method which checks if there are ends of weeks in the invoice period or if rent should be calculated anyway
	 * @param customerInvoiceGenerator 
	 * @param helperDates
	 * @param hasInvoiceSubscriptions
	 * @param isInvoicePerActivity
	 * @param forCompanyLLG
	 * @param forCompanySGS
	 * @return
	 */
	public boolean checkIfEndOfWeeksExistsInInvoicePeriod(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
			ArrayList<Date> helperDates, boolean hasInvoiceSubscriptions, boolean isInvoicePerActivity,
			boolean forCompanyLLG, boolean forCompanySGS)  {

		int bm3RentBasedOnRQA = customerInvoiceGenerator.getSettingOrModule().getBm3RentBasedOnRQA();

		// Rent is calculated when week ends exist in the period, or when any of the listed
		// settings forces it even without week ends.
		if (((helperDates != null && helperDates.size() != 0) || hasInvoiceSubscriptions || isInvoicePerActivity
				|| bm3RentBasedOnRQA == 1) || forCompanyLLG || forCompanySGS)
			return true;
		else
			return false;
	}
	/**
	 * Method which checks if rent in advance should be created when no end of weeks is in between
	 * @param customerInvoiceGenerator
	 * @param invoiceEntities
	 * @param invoiceHeader
	 * @param helperDates
	 * @param hasInvoiceSubscriptions
	 * @param param
	 * @param plpcLines
	 * @return
	 * @throws ServerArchipelException 
	 */
	public boolean checkIfRentInAdvanceWillBeCreatedWhenNoEndsOfWeeksInBetween(
			AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceEntities invoiceEntities,
			InvoiceHeader invoiceHeader, ArrayList<Date> helperDates, boolean hasInvoiceSubscriptions,
			InvoiceParametersForCustomerDTO param, ArrayList<ProductListPerCustomer> plpcLines) throws ServerArchipelException  {

		ProductListPerCustomer plpcBDE;
		Iterator itBDE;
		boolean rentInAdvanceSubscriptions = false;

		// Only relevant when there are no helper dates and the customer has invoice subscriptions.
		// Otherwise the result is false.
		if ((helperDates == null || helperDates.size() == 0) && hasInvoiceSubscriptions) {
			//for BDE, when the previous invoice had an in-advance period and the current one is a single-day
			//in-arrear invoice at the end of the week
			if (customerInvoiceGenerator.getSettingOrModule().isModuleBDE() && invoiceEntities.getPreviousIH() != null
					&& invoiceEntities.getPreviousIH().getNextPeriodStartDate() != null
					&& invoiceHeader.getNextPeriodStartDate() == null && ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5)
					&& ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()) == 0) {
				//a dummy helper date is added for the m+ period to triger the creation of the rent in advance lines
				helperDates.add(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate()));
			} else if (invoiceHeader.getNextPeriodStartDate() == null) {
				// Without a next period there is nothing in advance to create.
				return false;
			}

			//check if all in-arr or in-advance lines exist
			if (plpcLines == null || plpcLines.size() == 0)
				return false;

			itBDE = plpcLines.iterator();
			// The loop stops at the first PLPC with merchandise type 1, billing method 1 and no
			// weekly changes. One such PLPC is enough to return true.
			while (itBDE.hasNext() && rentInAdvanceSubscriptions == false) {
				plpcBDE = (ProductListPerCustomer) itBDE.next();

				//if customer has at least one in-advance subscription open the filter and later check for the other lines
				if (plpcBDE.getProduct().getTypeOfMerchandise() == 1
						&& plpcBDE.getBillingMethod() == 1
						&& plpcBDE.isChangesPerWeek() == false)
					rentInAdvanceSubscriptions = true;
			}
		}
		return rentInAdvanceSubscriptions;
	}
	
	/**
	 * Checks if rent should be create
	 * @param plpc
	 * @param customerInvoiceGenerator
	 * @param invoiceHeader
	 * @param rentInAdvanceSubscriptions
	 * @param directInvoiceAllServices
	 */
	public void checkIfRentShouldBeCreated(ProductListPerCustomer plpc,
			AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader,
			boolean rentInAdvanceSubscriptions, boolean directInvoiceAllServices) {
		// For an in-advance run, only in-advance PLPCs are allowed: type 1, billing method 1 and
		// no weekly changes. The exception is INVOICEPERACTIVITY PLPCs with billing method 3 and a
		// frequency-related rent price; all others throw.
		if (rentInAdvanceSubscriptions
				&& (!(plpc.getProduct().getTypeOfMerchandise() == 1
						&& plpc.getBillingMethod() == 1 && plpc
						.isChangesPerWeek() == false) && !(customerInvoiceGenerator.getSettingOrModule().hasModule(
						"INVOICEPERACTIVITY")
						&& plpc.getProduct().getTypeOfMerchandise() == 1
						&& plpc.getBillingMethod() == 3 && plpc
						.isInvoiceFreqRelatedRentPrice()))) {
			// not ok for in-advance invoice of a PLPC that is charged in-arrear
			throw new InvoiceGenerationException("Billingmethod not ok for rent");
		}
		
		// Periodic invoices check the PLPC with shouldInvoice, and daily invoices with
		// shouldInvoiceDirectEU. A mismatch stops generation with an exception.
		if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
			boolean hasUnderUse = customerInvoiceGenerator.getSettingOrModule().hasModule("UNDERUSE");
			boolean ssCogEnabled = customerInvoiceGenerator.getSettingOrModule().isSsCogEnabled();
			boolean hasRELATEDLOANBILLING = customerInvoiceGenerator.getSettingOrModule().hasModule("RELATEDLOANBILLING");
	
			if (!(plpc.shouldInvoice(1, -1, hasUnderUse, ssCogEnabled,
					hasRELATEDLOANBILLING, false, false))) {
				// not ok for in-arrear invoice of a PLPC that is charged in-advance >> exception!
				throw new InvoiceGenerationException("Billingmethod not ok for rent");
			}
		} else { // invoiceHeader.getInvoiceFrequency().getID() == 0
			if (!(plpc.shouldInvoiceDirectEU(1))){
				// not ok for daily invoice of a PLPC that is charged periodically
				throw new InvoiceGenerationException("Billingmethod not ok for rent");
			}
		}
	}
	
	/**
	 * Retrieve cutOff date from CustomerActivities
	 * @param plpc
	 * @param customerInvoiceGenerator
	 * @param invoiceHeader
	 * @return
	 */
	public Date retrieveCutOffDatePerPLPCActivity(ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader) {
		ArrayList<CustomerActivities> customerActivities = invoiceHeader.getCustomer().getAllCustomerActivities();
		CustomerActivities custActivity;
		Iterator<?> itCustActivities;

		Date cutOffDate = null;

		if (customerActivities != null) {
			itCustActivities = customerActivities.iterator();
			// The cut-off date of the first activity matching the product group's activity is
			// used.
			while (itCustActivities.hasNext() && cutOffDate == null) {
				custActivity = (CustomerActivities) itCustActivities.next();
				if (custActivity.getActivity().getID() == plpc.getProduct().getProductGroup().getActivity().getID())
					cutOffDate = custActivity.getCutOffDate();
			}

			// A customer that has activities but none for this product throws. A customer without
			// any activities returns null without an error.
			if (cutOffDate == null) {
				customerInvoiceGenerator.write_debugMessage(3, "Customer Activity not found !!!");

				throw new InvoiceGenerationException("Customer Activity not found !!!");
			}
		}
		return cutOffDate;
	}
	
	/**
	 * Resetting rent business unit per PLPC (for rent invoice lines we determine the BU for which the invoice was created)
	 * @param plpc
	 * @param invoiceHeader
	 * @param invoiceEntities
	 * @param hasBDE
	 * @param defaultBUisProcessBU
	 */
	public void setRentBU(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, boolean hasBDE, boolean defaultBUisProcessBU) {
		ArrayList allProcessingBU = null;
		// for BDE with deliveries invoiced too the rent belongs to the invoice BU
		if (hasBDE && invoiceHeader.getCustomer().isDirectInvDeliveries() && invoiceEntities.getCustomerActivities() == null) {
			plpc.setRentBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
		} else {
			HashMap<Activity, ArrayList<BusinessUnit>> allProcessingBUPerActivity = invoiceEntities.getProcessedInvoiceEntities().getAllProcessingBUPerActivity();

			// Without processing BUs per activity, the customer's default BU is always set, even
			// if the PLPC already has a rent BU.
			if (allProcessingBUPerActivity == null) {
				plpc.setRentBusinessUnit(invoiceHeader.getCustomer().getDefaultBU());
				return;
			}

			allProcessingBU = (ArrayList) allProcessingBUPerActivity.get(plpc.getProduct().getProductGroup().getActivity());

			// A rent BU already set on the PLPC is kept. An activity without processing BUs leaves
			// it null.
			if (plpc.getRentBusinessUnit() == null) {
				if (allProcessingBU != null) {
					if (allProcessingBU.size() > 1) {
						// with more processing BUs the rent belongs either to
						// the default BU of the customer or to the first processing BU
						plpc.setRentBusinessUnit((defaultBUisProcessBU) ? invoiceHeader.getCustomer().getDefaultBU() : (BusinessUnit) allProcessingBU.get(0));
					} else if (allProcessingBU.size() == 1) {
						// default BU for rent of a product is bu processing it
						plpc.setRentBusinessUnit((BusinessUnit) allProcessingBU.get(0));
					}
				}
			}
		}
	}
	
	/**
	 * In-aadvance ends of weeks range
	 * Dates for which prices should be found
	 * This list is containing all DEL Weeks from helperDates and in case of in-arrear period the end week of that period
	 * @param rentInAdvanceSubscriptions
	 * @param toDate
	 * @param helperDates
	 * @param deliveryNotes
	 * @param invoiceHeader
	 * @param directInvoiceAllServices
	 * @param forCompanyLLG
	 * @param plpcLines
	 * @return
	 */
	public ArrayList<Date> retrieveWeekEndsForPriceDetermination(boolean rentInAdvanceSubscriptions, Date toDate,
			ArrayList<Date> helperDates, ArrayList<?> deliveryNotes, InvoiceHeader invoiceHeader,
			boolean directInvoiceAllServices, boolean forCompanyLLG, ArrayList<ProductListPerCustomer> plpcLines) {
		ArrayList<Date> weekEndsForPriceDetermination = new ArrayList<Date>();

		PackingNote pn;
		Iterator<PackingNote> itD;
		Iterator<?> itplpc;

		Date firstWeekend = null;
		Date endWeekOfPackingNoteDate;

		// adds in-arrear weekends for which prices should be found
		if (!rentInAdvanceSubscriptions && toDate != null)
			firstWeekend = helperDates.get(0);

		if (deliveryNotes != null && deliveryNotes.size() > 0) {

			itD = (Iterator<PackingNote>) deliveryNotes.iterator();
			while (itD.hasNext()) {
				pn = itD.next();
				endWeekOfPackingNoteDate = ABSUtil.getDateLastDayOfWeek(pn.getDeliveryDate());

				//for company LLG
				if(forCompanyLLG)
					endWeekOfPackingNoteDate = ABSUtil.getDatePlusDays(endWeekOfPackingNoteDate, -1);
				
				// Only week ends of deliveries before the first helper week end are added. Later
				// ones are already among the helper dates added below. When firstWeekend is null,
				// this comparison depends on how ABSUtil treats a null date.
				if (ABSUtil.compareSQLDates(endWeekOfPackingNoteDate, firstWeekend) < 0)
					weekEndsForPriceDetermination.add(endWeekOfPackingNoteDate);
			}
		}

		weekEndsForPriceDetermination.addAll(helperDates);
		// if this invoice is an in-arrear invoice and there was an in-advance
		// period before add the end of the in-arrear period
		// the daily invoices don't have helper dates neither in-arr period
		if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && !rentInAdvanceSubscriptions && toDate != null)
			weekEndsForPriceDetermination.add(ABSUtil.getDatePlusDays(toDate, 7));

		// add end of weekend before in-advance period if this invoice is an in-advance invoice
		if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && rentInAdvanceSubscriptions && invoiceHeader.getNextPeriodStartDate() != null)
			weekEndsForPriceDetermination.add(ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getNextPeriodStartDate()));

		// add the end of week of each dateActive(only if after m in case of in-advance invoice)
		if (rentInAdvanceSubscriptions && invoiceHeader.getNextPeriodEndDate() != null) {
			itplpc = plpcLines.iterator();
			Date dateActive = null;
			while (itplpc.hasNext()) {
				dateActive = ((ProductListPerCustomer) itplpc.next()).getDateActive();

				// only dates active in future should be added
				if (ABSUtil.compareSQLDates(dateActive, invoiceHeader.getEndDate()) > 0)
					weekEndsForPriceDetermination.add(ABSUtil.getDateLastDayOfWeek(dateActive));
			}
		}
		// The list is sorted because dates are appended from several sources. It may hold
		// duplicate dates, which only cause the same map key to be written twice.
		Collections.sort(weekEndsForPriceDetermination);
		return weekEndsForPriceDetermination;
	}
	
	/**
	 * Constructs HashMap with key DateLastOfWeek and value ArrayListPriceList
	 * @param customerInvoiceGenerator 
	 * @param invoiceHeader
	 * @param invoiceEntities
	 * @param directInvoiceAllServices
	 * @param priceLists
	 * @param replacementPriceLists
	 * @param weekEndsForPriceDetermination
	 * @param allActiveRENTPriceListsPerDate
	 * @param allActiveREPLACEPriceListsPerDate
	 * @param deliveryNotes
	 * @throws ServerArchipelException 
	 */
	public void getAllActiveRent_ReplacementPRicesForRent(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
			InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, boolean directInvoiceAllServices,
			ArrayList priceLists, ArrayList replacementPriceLists,
			ArrayList<Date> weekEndsForPriceDetermination, HashMap<Date, ArrayList<?>> allActiveRENTPriceListsPerDate,
			HashMap<Date, ArrayList<?>> allActiveREPLACEPriceListsPerDate, ArrayList deliveryNotes) throws ServerArchipelException {
		Date lastDayOfWeek;
		ArrayList activePriceLists;
		ArrayList activeRPriceLists;
		Iterator itHelperDates;

		boolean hasBDE = customerInvoiceGenerator.hasModule("BDE");
	
		// FIX for the BM2 problem: the lastDateOfWeek for initial sq 
		// is not created in the helperDates [end of week of the week before start date]
		boolean useSQItemFromPreviousWeek = invoiceEntities.isUseSQItemFromPreviousWeek();
		boolean doNotProcessInArrearPeriod = invoiceEntities.isDoNotProcessInArrearPeriod();

		// Price lists are looked up per week end only for periodic invoices whose price
		// determination method is set and whose frequency is not 115 or a monthly-price-1
		// frequency, or for direct invoices of all services. Every other case reuses the single
		// price list built for the invoice end date.
		if ((customerInvoiceGenerator.getSettingOrModule().getInvoicePriceDeterminationMethod() != 0 
				&& !(invoiceHeader.getInvoiceFrequency().getID() == 115 || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
				&& invoiceHeader.getInvoiceFrequency().getID() != 0)
				|| directInvoiceAllServices) {

			if (weekEndsForPriceDetermination != null && weekEndsForPriceDetermination.size() > 0) {
				itHelperDates = weekEndsForPriceDetermination.iterator();
				while (itHelperDates.hasNext()) {
					lastDayOfWeek = (Date) itHelperDates.next();
					// pdPrices is not initialized here. One of the getters such as getPriceLists
					// must have run first, otherwise this call fails on a null helper.
					activePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2,
							lastDayOfWeek, true);
					if (activePriceLists != null) {
						allActiveRENTPriceListsPerDate.put(lastDayOfWeek, activePriceLists);
					}

					// Monthly price: replacement for new PLPC
					if (deliveryNotes != null && deliveryNotes.size() > 0) {
						activeRPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(),
								3, lastDayOfWeek, true);
						if (activeRPriceLists != null) {
							allActiveREPLACEPriceListsPerDate.put(lastDayOfWeek, activeRPriceLists);
						}
					}
				}

				// ensures existing price for rent at m for in-advance period in case on Friday invoicing 
				// to ensure prices for m+1 exist when m is the end date; 
				// priceList must be determined only for the current date of the invoice
				if (hasBDE && invoiceHeader.getNextPeriodStartDate() == null
						&& !allActiveRENTPriceListsPerDate.containsKey(invoiceHeader.getEndDate()))
					allActiveRENTPriceListsPerDate.put(invoiceHeader.getEndDate(), priceLists);

				// When creating the very first invoice it is necessary to add the lastDayOfWeek
				// for the previous week in the allActiveRENTPriceListsPerDate; the rent for this week
				// will be decreased by the amounts delivered for PLPCs for this week.
				// BM2 Contract for UnderUseAmount
				if (useSQItemFromPreviousWeek
						&& !allActiveRENTPriceListsPerDate.containsKey(ABSUtil.getDatePlusWeeks(
								invoiceHeader.getStartDate(), -1)))
					allActiveRENTPriceListsPerDate.put(ABSUtil.getDatePlusWeeks(invoiceHeader.getStartDate(), -1),
							priceLists);
			}

			// Contract for UnderUseAmount FOR THE FIRST INVOICE
			if (doNotProcessInArrearPeriod) {
				allActiveRENTPriceListsPerDate.put(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate()),
						priceLists);
			}
		} else {
			if (weekEndsForPriceDetermination != null && weekEndsForPriceDetermination.size() > 0) {
				itHelperDates = weekEndsForPriceDetermination.iterator();
				while (itHelperDates.hasNext()) {
					lastDayOfWeek = (Date) itHelperDates.next();

					// In this branch every week end gets the same price lists, which were looked
					// up once for the invoice end date.
					allActiveRENTPriceListsPerDate.put(lastDayOfWeek, priceLists);

					// Replacement for new PLPC when one piece is ordered gets discount from price at week end -- used in
					// obtainPriceUnitSaleReplacementAMR
					// Initialize also for the faulty day in the weekend

					// case for daily/periodical invoice
					if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
						allActiveREPLACEPriceListsPerDate.put(lastDayOfWeek, replacementPriceLists);
					}
				}

				// ensures existing price for rent at m for in-advance period in case on Friday invoicing to ensure prices for 
				// m+1 exist when m is the end date
				// priceList must be determined only for the current date of the invoice
				if (hasBDE && invoiceHeader.getNextPeriodStartDate() == null
						&& !allActiveRENTPriceListsPerDate.containsKey(invoiceHeader.getEndDate()))
					allActiveRENTPriceListsPerDate.put(invoiceHeader.getEndDate(), priceLists);

				//Build PriceList for previous Week and end of week
				//BM2 Contract for UnderUseAmount
				if (useSQItemFromPreviousWeek
						&& !allActiveRENTPriceListsPerDate.containsKey(ABSUtil.getDatePlusWeeks(
								invoiceHeader.getStartDate(), -1)))
					allActiveRENTPriceListsPerDate.put(ABSUtil.getDatePlusWeeks(invoiceHeader.getStartDate(), -1),
							priceLists);

				//Contract for UnderUseAmount FOR THE FIRST INVOICE
				if (doNotProcessInArrearPeriod) {
					allActiveRENTPriceListsPerDate.put(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate()),
							priceLists);
				}
			}
		}
	}
	
	/**
	 * Method which checks if is monthly price 1 frequency
	 * @param invoiceFrequencyNumber
	 * @return
	 */
	public boolean isMonthlyPrice1(long invoiceFrequencyNumber){
		 // Frequency ids that count as monthly price 1. Together with 115, they exclude the
		 // per-week-end price lookup.
		 return invoiceFrequencyNumber == 111 || 
				invoiceFrequencyNumber == 121 ||
				invoiceFrequencyNumber == 131 ||
				invoiceFrequencyNumber == 141 ||
				invoiceFrequencyNumber == 161 ||
				invoiceFrequencyNumber == 171;
	}
	
	/**
	 * Method to get all non working days for customer within the invoice period
	 * @param customerInvoiceGenerator
	 * @param invoiceHeader
	 * @param nonBusinessDaysInArrear
	 * @return true if the invoice end date is a non business day
	 * @throws ServerArchipelException 
	 */
	public boolean completeNonBusinessDays(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
			InvoiceHeader invoiceHeader, ArrayList<?> nonBusinessDaysInArrear) throws ServerArchipelException 
	{	
		boolean customerHasNonBusinessDay = false;
		
		// The local bean hides the field of the same name, so the injected field is not used by
		// this method.
		IPDNonBusinessDay pdNonBusinessDay = Main.getBean(IPDNonBusinessDay.class);
		
		// When the caller passes no list, the closed days of the invoice period are loaded here.
		// That list is local and is not returned to the caller.
		if (nonBusinessDaysInArrear == null) {
			nonBusinessDaysInArrear = new ArrayList();
			nonBusinessDaysInArrear = pdNonBusinessDay.getAllClosedDaysForCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), 4);
		}
		
		// Only the first and last entries are logged, on the assumption that the list is ordered
		// by date.
		if (nonBusinessDaysInArrear.size() > 0){
			customerInvoiceGenerator.write_processLOG("Customer has NonBusinessDay from : " + nonBusinessDaysInArrear.get(0) + " to " + nonBusinessDaysInArrear.get(nonBusinessDaysInArrear.size()-1) + " including Rent Stop.");
			// The end date is cleared of its time part first, so it can match the stored closed
			// days in contains.
			if (nonBusinessDaysInArrear.contains(ABSUtil.getDateClear(invoiceHeader.getEndDate())))
				customerHasNonBusinessDay = true;
		}
		return customerHasNonBusinessDay;
	}
	
	/**
	 * Method used to calculate rent stop factor
	 * @param customerInvoiceGenerator
	 * @param invoiceHeader
	 * @param nonBusinessDaysInArrear
	 * @throws ServerArchipelException
	 */
	public double retrieveRetFactor(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, ArrayList<?> nonBusinessDaysInArrear) throws ServerArchipelException
	{		
		IPDNonBusinessDay pdNonBusinessDay = Main.getBean(IPDNonBusinessDay.class);
		
		double rentStopFactor = 0;
		int closedDaysNumber;
		if (nonBusinessDaysInArrear == null) {
			nonBusinessDaysInArrear = new ArrayList();
			nonBusinessDaysInArrear = pdNonBusinessDay.getAllClosedDaysForCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), 4);
		}
		
		if (nonBusinessDaysInArrear.size() > 0){
			// The returned list is read by position: index 0 is the stop start, index 1 is the
			// stop end and index 2 is the number of closed days.
			ArrayList nonBusinessDaysInfo = pdNonBusinessDay.getClosedDayForCustomerToInvoice(invoiceHeader.getCustomer().getID(), invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate(), 4);
			if (nonBusinessDaysInfo.size() > 0){
				closedDaysNumber = (Integer) nonBusinessDaysInfo.get(2);
				// A stop of 0 days is counted as 1 day, so a stop found for the period always
				// lowers the factor.
				if (closedDaysNumber == 0)
					closedDaysNumber++; // take just the first day
				// Months are counted as 30 days. For example, 6 closed days gives (30 - 6) / 30 =
				// 0.8. If the closed days fill the whole calendar month of the next period end, or
				// reach 30, the factor is 0. With no closed days in the invoice period, the factor
				// stays 0.
				if (ABSUtil.getNoOfDaysOfMonth(invoiceHeader.getNextPeriodEndDate()) != closedDaysNumber && closedDaysNumber < 30) {
					// Math.min with 30 has no effect because closedDaysNumber is at least 1 here.
					// The factor is therefore always below 1.
					rentStopFactor = ((double)Math.min((30 - closedDaysNumber),30) / (double)30);
				} else
					rentStopFactor = 0;
				customerInvoiceGenerator.write_debugMessage(3, "rentStopFactor = " + rentStopFactor);
				if (rentStopFactor < 1) {
					customerInvoiceGenerator.write_debugMessage(3, "rentStopStartDate = " + nonBusinessDaysInfo.get(0) + " and rentStopEndDate = " + nonBusinessDaysInfo.get(1));
				}
			}
		}
		return rentStopFactor;
	}
	
	/**
	 * Method to realize the calculation of invoiced amount to prevent the create of plpcs which are already invoiced
	 * First day of billing period is calculated from the previous direct or periodical invoice,
	 * then the SQMaxItemInCirculation lines between the first day and the end of the invoice week are retrieved.
	 * When the previous direct invoice is in the same week, the cumulated invoice line info is returned.
	 * @param invoiceHeader
	 * @param customerInvoiceGenerator
	 * @throws ServerArchipelException
	 */
	public ArrayList retrieveAlreadyBilledQtyPerWeek(InvoiceHeader invoiceHeader, AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		
		if (customerInvoiceGenerator.hasModule("BDE") && customer.isDirectInvDeliveries() && customerInvoiceGenerator.isInvoiceLineTypeDefined(1)) {
			Date firstDayOfBillingPeriod = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate());
			Date lastDayOffBillingPeriod = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate());
			
			boolean billJustAdditionsForBDEMaxSQ = false;
			
			//Build first day of the billing period
			InvoiceHeader previousIH = pdInvoiceHeader.getPreviousDirectOrPeriodicalInvoice(customer.getID(), invoiceHeader.getInvoiceDate());
			
			if (previousIH != null) {
				//if the previous IH is a periodical the first day of the billing period is the first day of the week
				//following the end date of the previous period
				if (previousIH.getInvoiceFrequency().getID() != 0){
					// After a periodic invoice, billing starts on the first day of the week that
					// follows the week of its end date.
					firstDayOfBillingPeriod = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(previousIH.getEndDate()), 7);					
				}
				//if the previous IH is a direct one the first day of the billing period is the first day of the week following it
				else if (previousIH.getInvoiceFrequency().getID() == 0){
					int previousInvoiceYear = ABSUtil.getYearNumberOfWeek(previousIH.getInvoiceDate());
					int previousInvoiceWeek = ABSUtil.getWeekNumber(previousIH.getInvoiceDate());
					
					int crtInvoiceYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
					int crtInvoiceWeek = ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate());
					
					// Weeks are compared as a (year of week, week number) pair, so the change of
					// year is handled. A previous direct invoice in the same week switches to
					// returning only the cumulated invoice line info.
					if (previousInvoiceYear == crtInvoiceYear && previousInvoiceWeek == crtInvoiceWeek) {
						billJustAdditionsForBDEMaxSQ = true;
					} else {
						if (previousInvoiceYear < crtInvoiceYear || 
								(previousInvoiceYear == crtInvoiceYear && previousInvoiceWeek < crtInvoiceWeek)){
							
							firstDayOfBillingPeriod = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(previousIH.getInvoiceDate()), 7);
						}
					}
				}					
			}

			ArrayList sqMaxItemLines = pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), 
					invoiceHeader.getInvoiceBusinessUnit().getID(), firstDayOfBillingPeriod, lastDayOffBillingPeriod);
			customerInvoiceGenerator.write_debugMessage(1, "Number of SQMaxItemInCirculation Lines=" + sqMaxItemLines.size() + " between  " + firstDayOfBillingPeriod + ", "
						+ lastDayOffBillingPeriod);
			
			// Null is returned unless the previous direct invoice fell in the same week. The
			// SQMaxItemInCirculation lines are loaded here only to be counted and logged, and to
			// decide the same-week case.
			if (!billJustAdditionsForBDEMaxSQ) {
				return null;
			} else{
			
				if(sqMaxItemLines != null && sqMaxItemLines.size() > 0)
					return pdInvoiceLine.getCummulatedInvoiceLineInfo(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
				else
					return null;
			}
		}
		return null;
	}
	
	ArrayList<SizeDefinition> retriveSizesInvoicedPerCPFM(ProductListPerCustomer plpc, HashMap<KeyFrom3Longs, ArrayList<?>> plpcInvoicedCPFM) {
		// A new map made here is local to this call. To keep results between calls, callers must
		// pass their own map.
		if (plpcInvoicedCPFM == null)
			plpcInvoicedCPFM = new HashMap<KeyFrom3Longs, ArrayList<?>>();
		
		// The key leaves out the size, so all invoiced sizes of one customer, product and
		// finishing method share one list.
		KeyFrom3Longs key = new KeyFrom3Longs(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getFinishingMethod().getID());
		
		ArrayList<SizeDefinition> sizesInvoicedPerCPFM = (ArrayList<SizeDefinition>) plpcInvoicedCPFM.get(key);

		// do not save in htable size "*".
		if (!plpc.getSizeDefinition().getCode().equals("*")) {

			if (sizesInvoicedPerCPFM == null)
				sizesInvoicedPerCPFM = new ArrayList<SizeDefinition>();

			sizesInvoicedPerCPFM.add(plpc.getSizeDefinition());

			// puts here, if we found a size definition and we add, another one
			plpcInvoicedCPFM.put(key, sizesInvoicedPerCPFM);
		}
		return sizesInvoicedPerCPFM;
	}
	
	/**
	 * Method used to calculate the amount delivery for each cost Center
	 * @param sdlLines - List of StandardDeliveryLine
	 * @param delAmountsPerScheme - Delivered amount per Delivery Scheme
	 * @param skipDate - if the algorithm should take into consideration the End Date from SDL
	 * @return - HashMap - key - CostCenter and value - Amount
	 */
	public HashMap<CostCenter, Integer> calculateCCDeliveredAmount(ArrayList<StandardDeliveryLine> sdlLines, HashMap<DeliveryScheme, Integer> delAmountsPerScheme, boolean skipDate) {
		//if the list of SDL or the delivery amount are empty return null
		if (sdlLines == null || sdlLines.size() == 0 || delAmountsPerScheme == null)
			return null;
		
		HashMap<CostCenter, Integer> ccamount = new HashMap<CostCenter, Integer>();

		StandardDeliveryLine sdl;

		// Same pairing rule as calculateDeliveredAmount. With skipDate set, every second SDL is
		// skipped, so for five lines only indices 0, 2 and 4 add to their cost center.
		for (Iterator<StandardDeliveryLine> it = sdlLines.iterator(); it.hasNext();) {
			sdl = it.next();
			if (skipDate && it.hasNext())
				it.next();

			//ignore the SDL if the delivery procedure is not defined
			if (sdl.getDeliveryScheme() != null) {
				Integer val = delAmountsPerScheme.get(sdl.getDeliveryScheme());
				if (val != null){
					//if the element for the key CostCenter exists sum the val to the existing amount
					Integer amount = ccamount.get(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter());
					int amt = amount == null ? 0 : amount.intValue();
					amt += val.intValue();
					ccamount.put(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter(), amt);
				}
			}
		}
		return ccamount;
	}
	
	/**
	 * Method used to identify the size definitions of the active SDL lines matching the PLPC product and finishing method
	 * @param custInvGen
	 * @param invoiceHeader
	 * @param plpc
	 * @param stdDelLines
	 * @param helperDates
	 * @return the dummy list of PLPC copies, one per size definition
	 * @throws ServerArchipelException 
	 */
	protected ArrayList<ProductListPerCustomer> getDummyPLPCLinesFromSDL_NeglectPrices(
			AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
			ArrayList stdDelLines, ArrayList<Date> helperDates) throws ServerArchipelException 
	{
		ArrayList<SizeDefinition> sizeDefinitions = new ArrayList<SizeDefinition>();
		
		Iterator<?> it = stdDelLines.iterator();
		StandardDeliveryLine stdDelLine;
		while (it.hasNext()) {
			stdDelLine = (StandardDeliveryLine) it.next();
			Iterator<Date> itHelperDates = helperDates.iterator();
			while (itHelperDates.hasNext()) {
				Date date = itHelperDates.next();

				if (stdDelLine.isActive(date)
						&& plpc.getProduct().getID() == stdDelLine.getProductListPerDistrPoint().getProduct().getID()
						&& plpc.getFinishingMethod().getID() == stdDelLine.getProductListPerDistrPoint().getFinishingMethod().getID()) 
				{

					// Each size is taken once, even if several SDLs or helper dates match. The
					// order follows the first match.
					if (!sizeDefinitions.contains(stdDelLine.getProductListPerDistrPoint().getSizeDefinition())) {
						sizeDefinitions.add(stdDelLine.getProductListPerDistrPoint().getSizeDefinition());
					}
				}
			}
		}
		
		// Null, not an empty list, when no active SDL matches product and finishing method.
		if(sizeDefinitions.size() == 0){
			return null;
		}
		
		//create a new list of dummy PLPC
		ArrayList<ProductListPerCustomer> dummyPLPCs = new ArrayList<ProductListPerCustomer>();
		
		it = sizeDefinitions.iterator();
		while (it.hasNext()) {
			SizeDefinition sDef = (SizeDefinition) it.next();
			// Each dummy is a copy of the PLPC that differs only in its size definition. Its size
			// description is updated in the customer's language.
			ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) plpc.makeCopy();
			dummyPLPC.setSizeDefinition(sDef);
			custInvGen.getInvoiceEntities().getSizeDefinitionFromList(dummyPLPC.getSizeDefinition());
			custInvGen.getInvoiceEntities().updateStrDescription(dummyPLPC.getSizeDefinition(), invoiceHeader.getCustomer()
					.getLanguage());
			dummyPLPCs.add(dummyPLPC);
		}
		
		return dummyPLPCs;
	}
	
	/**
	 * Helper function which sets delivered amount to the CostCenterInvoiceLine
	 * @param amountsPerCostCenter
	 * @param costCenterInvoiceLines
	 * @return the sum of the delivered amounts of the cost centers
	 */
	public int processCCDelAmounts(HashMap<?, ?> amountsPerCostCenter, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines) {
		int amount = 0;
		CostCenterInvoiceLine costReportInfo;
		
		Iterator<CostCenterInvoiceLine> it = costCenterInvoiceLines.iterator();
		while (it.hasNext()) {
			costReportInfo = it.next();
			// Cost centers without an entry get 0, so every line's delivered quantity is
			// overwritten. The sum returned is the total over all lines.
			costReportInfo.setDeliveredQuantity(getCCAmount(costReportInfo.getCostCenter(), amountsPerCostCenter));
			amount += costReportInfo.getDeliveredQuantity(); 
		}
		return amount;
	}
	
	/**
	 * Method used to retrieve the amount delivery for each cost Center
	 * @param cc
	 * @param amountsPerCostCenter
	 * @return the delivered amount for CC
	 */
	protected int getCCAmount(CostCenter cc, HashMap<?,?> amountsPerCostCenter){
		if(amountsPerCostCenter == null)
			return 0;
		
		Integer amount = (Integer) amountsPerCostCenter.get(cc);
		return amount == null ? 0 : amount.intValue();
	}
	
	/**
	 * Method used to get all DIPs having plpc active within a list of active StatusQuoItemInCirculation or StatusQuoMatInCirculation.
	 * @param plpc
	 * @param sqLines
	 * @return
	 */
	protected ArrayList getAllDistributionPoints(ProductListPerCustomer plpc, ArrayList sqLines){
		ArrayList allDIPs = new ArrayList();
		DistributionPoint dip = null;
		PersistentObject po = null;
		if (sqLines != null && sqLines.size() > 0) {
			Iterator it = sqLines.iterator();
			boolean recordOK = false;
			while (it.hasNext()) {
				po = (PersistentObject) it.next();
				recordOK = false;
				
				// Only SQItemInCirculation and SQMatInCirculation are accepted. Any other object
				// in the list makes the whole result null.
				if (po instanceof SQItemInCirculation) {
					dip = ((SQItemInCirculation) po).getDistributionPoint();
					recordOK = ((SQItemInCirculation)po).getProduct().equals(plpc.getProduct())
							&& (((SQItemInCirculation)po).getSizeDefinition().equals(plpc.getSizeDefinition()) || plpc
									.getSizeDefinition().getCode().equals("*"))
							&& ((SQItemInCirculation)po).getFinishingMethod().equals(plpc.getFinishingMethod());
				}else{
					if ((Object) po instanceof SQMatInCirculation) {
						dip = ((SQMatInCirculation) (Object) po).getDistributionPoint();
						recordOK = ((SQMatInCirculation) (Object) po).getProduct().equals(plpc.getProduct())
								&& (((SQMatInCirculation) (Object) po).getSizeDefinition().equals(plpc.getSizeDefinition()) || plpc
										.getSizeDefinition().getCode().equals("*"))
								&& ((SQMatInCirculation) (Object) po).getFinishingMethod().equals(plpc.getFinishingMethod());
					} else {
						return null;
					}
				}
				// Each distribution point appears once, in the order first seen.
				if (recordOK && !allDIPs.contains(dip)) {
					allDIPs.add(dip);
				}
			}				
			return allDIPs;
		} else {
			return null;
		}
	}
	
	/**
	 * Function to find the last sq run for the customer within a given period
	 * @param custInvGen
	 * @param iLR_InvoiceEntities
	 * @param invoiceBU
	 * @param startDate
	 * @param endDate
	 * @param detMats - boolean flag used to set whether or not SQ mats should be determined 
	 * @param detSets - boolean flag used to set whether or not SQ sets should be determined 
	 * @param detItems - boolean flag used to set whether or not SQ Pieces in circulation should be determined
	 * @param usePrevSQ - if no SQ is found in the period, the last SQ before the start date is used
	 * @param invoiceFrequency
	 */
	protected void determineLastRunSQDates(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities, BusinessUnit invoiceBU, Date startDate, Date endDate, boolean detMats, boolean detSets, boolean detItems,  boolean usePrevSQ, InvoiceFrequency invoiceFrequency) throws ServerArchipelException 
	{
		// when useReferenceSQ is true, only sq with subtypeValue 1-reference or
		// 2- combined are taken into consideration
		// when is false only sq with subtypevalue 0 - default or
		// 2 - combined are retrieved for item or mat
		if(invoiceFrequency!=null && invoiceFrequency.isMonthly()){
			useReferenceSQMats = pdPlantProcess.isProcessDefinedPerPlant(72L, invoiceBU.getPlant().getID());
			useReferenceSQItems = pdPlantProcess.isProcessDefinedPerPlant(71L, invoiceBU.getPlant().getID());

			if (useReferenceSQItems)
				custInvGen.write_processLOG("Process \" Reference SQ items in circulation \" is defined per plant. \n In advance lines were be calculated for SQItemInCirculation having subtypes 1 or 2");
			if (useReferenceSQMats)
				custInvGen.write_processLOG("Process \" Reference SQ mats in circulation \" is defined per plant. \n In advance lines were be calculated for SQMatInCirculation having subtypes 1 or 2");
		} else {
			useReferenceSQMats = false;
			useReferenceSQItems = false;
		}
		
		// Subtype lists: 1 and 2 are reference or combined, and 0 and 2 are regular or combined.
		// The choice of list follows the flags above.
		ArrayList sqSubTypesReferenceOrCombined = new ArrayList();
		sqSubTypesReferenceOrCombined.add(Integer.valueOf(1));
		sqSubTypesReferenceOrCombined.add(Integer.valueOf(2));
		
		ArrayList sqSubTypesRegularOrCombined = new ArrayList();
		sqSubTypesRegularOrCombined.add(Integer.valueOf(0));
		sqSubTypesRegularOrCombined.add(Integer.valueOf(2));
		
		int lastYearSQMats = 0;
		int lastWeekSQMats = 0;
		int lastYearSQSets = 0;
		int lastWeekSQSets = 0;
		int lastYearSQItemsInCirculation = 0;
		int lastWeekSQItemsInCirculation = 0;

		boolean checkInvoicedBU = custInvGen.getSettingOrModule().isCheckInvoicedBU();
		
		if (detMats) {
			// Status quo types used: 7 is mats, 2 is sets and 1 is items in circulation. Sets are
			// never filtered by subtype. With checkInvoicedBU off, -1 searches all BUs.
			StatusQuoHeader lastStatusQuoHeaderMats = pdStatusQuoHeader.getLastSQForSQType(7, checkInvoicedBU ? invoiceBU.getID() : -1, startDate, endDate, useReferenceSQMats ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined);
			
			if (lastStatusQuoHeaderMats != null) {
				lastYearSQMats = lastStatusQuoHeaderMats.getYear();
				lastWeekSQMats = lastStatusQuoHeaderMats.getWeek();
				custInvGen.write_debugMessage(2, "Last " + (useReferenceSQMats ? "Reference" : "Regular") + "/Combined SQ Mats in period " + startDate + "..." + endDate + " was found on year/week " + lastYearSQMats + "/" + lastWeekSQMats);
			} else{
				custInvGen.write_debugMessage(2, "No " + (useReferenceSQMats ? "Reference" : "Regular") + "/Combined SQ Mats found in period " + startDate + "..." + endDate + " !");
				// With usePrevSQ, the search falls back to the range from the ABS minimum date up
				// to the start date. If nothing is found there either, year and week stay 0.
				if(usePrevSQ){
					lastStatusQuoHeaderMats = pdStatusQuoHeader.getLastSQForSQType(7, checkInvoicedBU ? invoiceBU.getID() : -1, ABSUtil.getABSMinDate(), startDate, useReferenceSQMats ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined);
					if (lastStatusQuoHeaderMats != null) {
						lastYearSQMats = lastStatusQuoHeaderMats.getYear();
						lastWeekSQMats = lastStatusQuoHeaderMats.getWeek();
						custInvGen.write_debugMessage(2, "Use previous SQ Mats ");
						custInvGen.write_debugMessage(2, "Last " + (useReferenceSQMats ? "Reference" : "Regular") + "/Combined SQ Mats was found on year/week " + lastYearSQMats + "/" + lastWeekSQMats);
					}
				}
			}
		}
		
		if (detSets) {
			StatusQuoHeader lastStatusQuoHeaderSets = pdStatusQuoHeader.getLastSQForSQType(2, checkInvoicedBU ? invoiceBU.getID() : -1, startDate, endDate, null);
			
			if (lastStatusQuoHeaderSets != null) {
				lastYearSQSets = lastStatusQuoHeaderSets.getYear();
				lastWeekSQSets = lastStatusQuoHeaderSets.getWeek();
				custInvGen.write_debugMessage(2, "Last SQ Sets in period " + startDate + "..." + endDate + " was found on year/week " + lastYearSQSets + "/" + lastWeekSQSets);
			} else{
				custInvGen.write_debugMessage(2, "No SQ Sets found in period " + startDate + "..." + endDate + " !");
				if(usePrevSQ){
					lastStatusQuoHeaderSets = pdStatusQuoHeader.getLastSQForSQType(2,checkInvoicedBU ? invoiceBU.getID() : -1, ABSUtil.getABSMinDate(), startDate, null);
					if (lastStatusQuoHeaderSets != null) {
						lastYearSQSets = lastStatusQuoHeaderSets.getYear();
						lastWeekSQSets = lastStatusQuoHeaderSets.getWeek();
						custInvGen.write_debugMessage(2, "Use previous SQ Sets ");
						custInvGen.write_debugMessage(2, "Last SQ Sets was found on year/week " + lastYearSQSets + "/" + lastWeekSQSets);
					}
				}
			}
		}
		
		if (detItems) {
			StatusQuoHeader lastStatusQuoHeaderItemsInCirc = pdStatusQuoHeader.getLastSQForSQType(1, checkInvoicedBU ? invoiceBU.getID() : -1, startDate, endDate, useReferenceSQItems ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined);
			
			if (lastStatusQuoHeaderItemsInCirc != null) {
				lastYearSQItemsInCirculation = lastStatusQuoHeaderItemsInCirc.getYear();
				lastWeekSQItemsInCirculation = lastStatusQuoHeaderItemsInCirc.getWeek();
				custInvGen.write_debugMessage(2, "Last " + (useReferenceSQItems ? "Reference" : "Regular") + "/Combined SQ Pieces In Circulation in period " + startDate + "..." + endDate + " was found on year/week " + lastYearSQItemsInCirculation + "/" + lastWeekSQItemsInCirculation);
			} else {
				custInvGen.write_debugMessage(2, "No " + (useReferenceSQItems ? "Reference" : "Regular") + "/Combined SQ Pieces In Circulation found in period " + startDate + "..." + endDate + " !");
				if(usePrevSQ){
					lastStatusQuoHeaderItemsInCirc = pdStatusQuoHeader.getLastSQForSQType(1, checkInvoicedBU ? invoiceBU.getID() : -1, ABSUtil.getABSMinDate(), startDate, useReferenceSQItems ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined);
					if (lastStatusQuoHeaderItemsInCirc != null) {
						lastYearSQItemsInCirculation = lastStatusQuoHeaderItemsInCirc.getYear();
						lastWeekSQItemsInCirculation = lastStatusQuoHeaderItemsInCirc.getWeek();
						custInvGen.write_debugMessage(2, "Use previous SQ Pieces In Circulation ");
						custInvGen.write_debugMessage(2, "Last " + (useReferenceSQItems ? "Reference" : "Regular") + "/Combined SQ Pieces In Circulation was found on year/week " + lastYearSQItemsInCirculation + "/" + lastWeekSQItemsInCirculation);
					}
				}
			}
		}
		
		// Item and set values are always stored, 0 when not searched. Mat values are stored only
		// when mats were searched, so earlier mat values survive otherwise.
		iLR_InvoiceEntities.setLastWeekSQItemsInCirculation(lastWeekSQItemsInCirculation);

		if (detMats) 
			iLR_InvoiceEntities.setLastWeekSQMats(lastWeekSQMats);

		iLR_InvoiceEntities.setLastWeekSQSets(lastWeekSQSets);
		iLR_InvoiceEntities.setLastYearSQItemsInCirculation(lastYearSQItemsInCirculation);
		
		if (detMats) 
			iLR_InvoiceEntities.setLastYearSQMats(lastYearSQMats);

		iLR_InvoiceEntities.setLastYearSQSets(lastYearSQSets);
		iLR_InvoiceEntities.setUseReferenceSQItems(useReferenceSQItems);
		
		if (detMats)
			iLR_InvoiceEntities.setUseReferenceSQMats(useReferenceSQMats);
		
		iLR_InvoiceEntities.setSqSubTypesReferenceOrCombined(sqSubTypesReferenceOrCombined);
		iLR_InvoiceEntities.setSqSubTypesRegularOrCombined(sqSubTypesRegularOrCombined);
	}
	
	/**
	 * Accessor Method - Retrieves the value of the flag used to set when reference SQs should be determined for SQMatInCirculation SQTypes
	 * @return
	 */
	public boolean isUseReferenceSQMats() {
		return useReferenceSQMats;
	}

	/**
	 * Accessor Method - Retrieves the value of the flag used to set when reference SQs should be determined for SQItemInCirculation SQTypes
	 * @return
	 */
	public boolean isUseReferenceSQItems() {
		return useReferenceSQItems;
	}
	
	/**
	 * Structure to set up key which uses 3 long values
	 */
	public static class KeyFrom3Longs {
		
		long long1;
		long long2;
		long long3;

		public KeyFrom3Longs(long long1, long long2, long long3) {
			this.long1 = long1;
			this.long2 = long2;
			this.long3 = long3;
		}

		/**
		 * Two keys are equal only when all three values match. Any object that is not a
		 * KeyFrom3Longs makes the cast throw, and that is reported as "not equal". A null argument
		 * is also reported as "not equal".
		 */
		public boolean equals(Object obj) {
			try {
				KeyFrom3Longs key = (KeyFrom3Longs) obj;
				if (key == null)
					return false;
				return (key.long1 == long1 && key.long2 == long2 && key.long3 == long3);
			} catch (ClassCastException cce) {
				return false;
			}
		}

		public int hashCode() {
			// The hash is built from the three values joined as text, so equal keys always give
			// the same hash. Different keys can still share a hash: (1, 23, 4) and (12, 3, 4) both
			// hash the string "1234". That only costs a lookup in the same bucket, because equals
			// still tells them apart.
			return ("" + long1 + long2 + long3).hashCode();
		}
	}
	
	/**
	 * Method used to get previous in advance generated invoices
	 * @param customer
	 * @param invoiceBU
	 * @param previousIH
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<InvoiceHeader> getPreviousIHsInAdvanceToCorrect(Customer customer, BusinessUnit invoiceBU, InvoiceHeader previousIH) throws ServerArchipelException 
	{
		if (previousIH == null)
			return null;

		// The in-advance invoices of the previous invoice's next period are read, of the invoice
		// business unit only when the plant's setting CHECKINVOICEDBU asks for it.
		boolean checkInvoicedBU = Main.getBean(InvoiceSettingAndModulesReader.class).isCheckInvoicedBU();
		return pdInvoiceHeader.getGeneratedInvoicesInAdvance(customer.getID(), checkInvoicedBU ? invoiceBU.getID() : -1, previousIH.getNextPeriodStartDate(), previousIH.getNextPeriodEndDate(), null);
	}
	
	/**
	 * Method used to get Cost Center History Data
	 * @param invoiceHeader
	 * @param correctionDate
	 * @param sc1
	 * @param isGAPCorrectionDate
	 * @throws ServerArchipelException
	 */
	public HashMap getAllCCHIDperDIPHT(InvoiceHeader invoiceHeader, Date correctionDate, SelectionCriteria sc1, boolean isGAPCorrectionDate) throws ServerArchipelException 
	{
		ArrayList allOldCCHID = pdCostCenterHistInvData.getCollection(sc1);

		Iterator it = allOldCCHID.iterator();

		// if there is no CCHID with origin 2 for m+1 (possible when a
		// confirmation of a previous period happens when m+1 was already
		// invoiced), search for 3
		if (!it.hasNext()) {
			// Status quo history rows are tried by origin in order: 2 first, then 3, then 1 for a
			// gap. The origin condition of sc1 is changed in place, so the caller's criteria end
			// with the last origin tried.
			sc1.removeCondition("origin", 1, Integer.valueOf(2), 9);
			sc1.addCondition("origin", SelectionCriteria.EQUAL, Integer.valueOf(3), SelectionCriteria.AND);

			allOldCCHID = pdCostCenterHistInvData.getCollection(sc1);
			it = allOldCCHID.iterator();
		}
		// for a GAP in the invoices, the CCHID will exist with origin 1
		if (!it.hasNext()) {
			sc1.removeCondition("origin", 1, Integer.valueOf(3), 9);
			sc1.addCondition("origin", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);

			allOldCCHID = pdCostCenterHistInvData.getCollection(sc1);
			it = allOldCCHID.iterator();
		}

		HashMap allCCHIDperDipHT = new HashMap();
		CostCenterHistInvData oldCCHID;

		while (it.hasNext()) {
			oldCCHID = (CostCenterHistInvData) it.next();
			// One row is kept per distribution point. A later row replaces an earlier one for the
			// same point.
			allCCHIDperDipHT.put(oldCCHID.getDistributionPoint(), oldCCHID);
		}

		Date lastDayOfMonthPrevious = ABSUtil.getDatePlusDays(invoiceHeader.getNextPeriodStartDate(), -1);
		Date firstDayOfCorrectionPeriod = invoiceHeader.getStartDate();
		if (correctionDate != null && ABSUtil.compareSQLDates(correctionDate, ABSUtil.getABSMaxDate()) != 0) {

			isGAPCorrectionDate = ABSUtil.compareSQLDates(correctionDate, lastDayOfMonthPrevious) <= 0 && ABSUtil.compareSQLDates(firstDayOfCorrectionPeriod, correctionDate) <= 0;
			// for a correction date which lies before the start of m + 1,
			// the correction must be done from the start correction date
			if (isGAPCorrectionDate && ABSUtil.compareSQLDates(correctionDate, lastDayOfMonthPrevious) != 0)
				firstDayOfCorrectionPeriod = ABSUtil.getDatePlusDays(correctionDate, 1);

		}
		return allCCHIDperDipHT;
	}
	
	/**
	 * Method used to get all DIPs having plpc active within a list of active StatusQuoSetInCirculation.
	 * @param plpc
	 * @param sqLines
	 * @param changesPerWeek - used to distinguish between cat 1 and 2
	 * @return
	 */
	protected ArrayList getAllDistributionPoints(ProductListPerCustomer plpc, ArrayList sqLines, int changesPerWeek) {
		if (sqLines != null && sqLines.size() > 0) {
			ArrayList allDIPs = new ArrayList();
			DistributionPoint dip = null;
			PersistentObject po = null;
			Iterator it = sqLines.iterator();
			boolean recordOK = false;
			while (it.hasNext()) {
				po = (PersistentObject) it.next();
				recordOK = false;

				if ((Object) po instanceof SQSetInCirculation) {
					dip = ((SQSetInCirculation) (Object) po).getDistributionPoint();
					// Sets must also match the changes per week, which separates category 1 from
					// category 2. The finishing method is not compared.
					recordOK = ((SQSetInCirculation) (Object) po).getProduct().equals(plpc.getProduct()) && (((SQSetInCirculation) (Object) po).getSizeDefinition().equals(plpc.getSizeDefinition()) || plpc.getSizeDefinition().getCode().equals("*")) && ((SQSetInCirculation) (Object) po).getChangesPerWeek() == changesPerWeek;
				} else {
					return null;
				}
				if (recordOK && !allDIPs.contains(dip)) {
					allDIPs.add(dip);
				}
			}
			return allDIPs;
		} else {
			return null;
		}
	}
	
	/**
	 * Function to retrieve the list of WearerEmploments active for a given set of PLPC critera and which fall in a given period
	 * The list of StatusQuoSetInCirculation is given as argument and is filtered with the given ProductListPerCustomer product and size definition.
	 * @param plpc
	 * @param sqLines
	 * @param changesPerWeek - allow to differ between plpc changes per week 1 and 2 in case of sets
	 * @return all distinct wearer employments
	 */
	protected ArrayList getAllWearerEmployments(ProductListPerCustomer plpc, ArrayList sqLines, int changesPerWeek){
		if (sqLines != null && sqLines.size() > 0 ) {
			ArrayList allWearerEmployments = new ArrayList();
			
			WearerEmployment we = null;
			PersistentObject po = null;
			boolean recordOK = false;
			
			Iterator it = sqLines.iterator();
			while (it.hasNext()) {
				po = (PersistentObject) it.next();
				recordOK = false;

				// Null entries are skipped here, but any object that is not a set makes the result
				// null.
				if(po == null){	
					continue;
				}
				
				if((Object) po instanceof SQSetInCirculation){
					we = ((SQSetInCirculation) (Object) po).getWearerEmployment();
					recordOK = ((SQSetInCirculation) (Object) po).getProduct().equals(plpc.getProduct())
						&& (((SQSetInCirculation) (Object) po).getSizeDefinition().equals(plpc.getSizeDefinition()) || plpc.getSizeDefinition().getCode().equals("*"))
						&& ((SQSetInCirculation) (Object) po).getChangesPerWeek() == changesPerWeek;
				}else{
					return null;
				}
				
				// Matching sets without a wearer employment are not listed.
				if (recordOK && we != null && !allWearerEmployments.contains(we)) {
					allWearerEmployments.add(we);	
				}
			}
			return allWearerEmployments;
		}
		return null;
	}
	
	/**
	 * Method used to determine the deliveries of a customer within a given period
	 * 	1) check all CustomerDelSchemesPerWeek that are active
	 * 	2) check if the interval between CPWs intersect the period
	 * 	3) check if the delivery days defined in the CustomerDelSchemesPerWeek within a given period (week), else go to 1)
	 * @param custInvGen
	 * @param customer
	 * @param startDate
	 * @param endDate
	 * @return collection of delivery dates
	 * @throws ServerArchipelException 
	 */
	protected ArrayList calculateDeliveries(AbstractCustomerInvoiceGenerator<?> custInvGen, Customer customer, Date startDate, Date endDate) throws ServerArchipelException {
		
		//get all CustomerDelSchemesPerWeek
		ArrayList deliverySchemes = pdCustomerDeliveryScheme.loadAllInfo(customer.getID());
		// Without any delivery scheme the result is null, not an empty list. Callers must check
		// for null.
		if (deliverySchemes == null || deliverySchemes.size() == 0)
			return null;

		ArrayList nonDeliveryDays = pdNonBusinessDay.getClosedDaysForCustomer(customer.getID(), startDate, endDate);
		// The closed days are sorted so they can be consumed from the front while the loop walks
		// forward one day at a time. Each date is compared only with the earliest remaining closed
		// day.
		Collections.sort(nonDeliveryDays);
		
		Day day;
		int noOfDeliveryDays = 0;
		Date date = startDate;
		boolean bOk;
		CustomerDeliverySchemePerWeek cdsw;
		
		int curWeekDay = ABSUtil.getABSDayOfWeek(date);
		int startWeekDay = ABSUtil.getABSDayOfWeek(date);
		
		ArrayList deliveryDates = new ArrayList();
		
		for (;ABSUtil.compareSQLDates(date, endDate) <= 0; date = ABSUtil.getDatePlusDays(date, 1)) {
				
			bOk = true;
			// firstly check if day is non delivery day
			if (nonDeliveryDays != null && nonDeliveryDays.size() != 0) {
				Date firstNDD = (Date) nonDeliveryDays.get(0);
				// A matching closed day is removed, so the next closed day becomes the head of the
				// list. The loop assumes all closed days fall within startDate and endDate, which
				// is the range they were loaded for.
				if (ABSUtil.compareSQLDates(date, firstNDD) == 0) {
					custInvGen.write_debugMessage(5,"Non Business Day: " + date);
					nonDeliveryDays.remove(0);
					bOk = false;
				}
			}
			if (bOk) {
				boolean found = false;
				Iterator it = deliverySchemes.iterator();
				// The first active scheme that has the weekday ends the search, so a date is added
				// at most once even if several schemes cover it.
				while (it.hasNext() && !found) {
					cdsw = (CustomerDeliverySchemePerWeek) it.next();
					
					//check if the CustomerDeliverySchemePerWeek interval is active for the period considered
					if (DeliverySchemeProcedures.isDeliverySchemeActive(cdsw, date) && cdsw.getAllDays() != null){
						Iterator itDays = cdsw.getAllDays().iterator();
						while(itDays.hasNext() && !found){
							day = (Day) itDays.next();
							// The weekday is compared with the day id, so Day ids must use the ABS
							// weekday numbering.
							if(ABSUtil.getABSDayOfWeek(date) == day.getID()){
								//there should be only one scheme for a given date and customer
								found = true;
								deliveryDates.add(date);
							}
						}
					}
				}
			}
		}
		return deliveryDates;
	}
	
	/**
	 * Method used to get the distinct deliveryDates for delivery notes list of dates
	 * @param deliveryNotes
	 * @return
	 */
	protected HashSet getDistinctDeliveryDates(ArrayList deliveryNotes) {
		HashSet deliveryDates = null;
		if (deliveryNotes != null && deliveryNotes.size() >= 1){
			PackingNote pn;
			Iterator itDNotes = deliveryNotes.iterator();
			while (itDNotes.hasNext()) {
				pn = (PackingNote) itDNotes.next();
				if (pn.getFreeOfChargeReason() == null){
					if (deliveryDates == null){
						deliveryDates = new HashSet();
					}
					deliveryDates.add(pn.getDeliveryDate());
				}
			}
		}
		return deliveryDates;
	}
	
	/**
	 * Helper function from deliveredAmtIncludingNoChargePerPriceFirstHT hashTable which retrieve delivered amount including no charge for a given price or the sum of delivered amounts including no charge for all prices depending 
	 * on the method construction which provides dPrice = -xxx.
	 * @param dPrice
	 * @param deliveredAmtIncludingNoChargePerPrice
	 * @return the sum of amounts from the hashTable or the amount for a given price
	 */
	protected int getDeliveredAmtIncludingNoChargefromHTHT(Double dPrice, HashMap deliveredAmtIncludingNoChargePerPrice){
		int deliveredAmtIncludingNoCharge = 0;
		if (deliveredAmtIncludingNoChargePerPrice != null){
			// The price must match the key exactly as the Double stored by
			// getDeliveredAmtIncludingNoCharge, including the -999.0 marker. The sum covers all
			// cost centers stored under that price.
			if (deliveredAmtIncludingNoChargePerPrice.get(dPrice) != null){
				Hashtable ht = (Hashtable) deliveredAmtIncludingNoChargePerPrice.get(dPrice);
				for (Iterator e = ht.values().iterator(); e.hasNext(); ) {
					Integer val = (Integer) e.next();
					deliveredAmtIncludingNoCharge = deliveredAmtIncludingNoCharge + val.intValue();
				}
			}
		}
		return deliveredAmtIncludingNoCharge;
	}

	/**
	 * Calculates the start and end dates, years and weeks of the corrections period
	 * and stores them in the rent invoice entities.
	 * @param custInvGen
	 * @param startDate
	 * @param endDate
	 * @param invoiceHeader
	 * @param iLR_InvoiceEntities
	 */
	public void calculateStartEndDateCorrection(AbstractCustomerInvoiceGenerator<?> custInvGen, Date startDate, Date endDate, InvoiceHeader invoiceHeader, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities){
		Date startDateCorrections = null; 
		Date endDateCorrections = null;
		
		InvoiceSettingAndModulesReader settingsAndModules = custInvGen.getSettingOrModule();
		InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();
		
		boolean doNotProcessInArrearPeriod = invoiceEntities.isDoNotProcessInArrearPeriod();
		Date lastDateFromWeekBeforeEndDate = doNotProcessInArrearPeriod ? endDate : ABSUtil.getPrevEndOfWeekBeforeDate(endDate);
		int endYear = ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
		int endWeek = ABSUtil.getWeekNumber(lastDateFromWeekBeforeEndDate);
		int startYear = ABSUtil.getYearNumberOfWeek(startDate);
		int startWeek = ABSUtil.getWeekNumber(startDate);
		int endYearCorrections = 0;
		int endWeekCorrections = 0;
		int startYearCorrections = 0;
		int startWeekCorrections = 0;
		
		//application is able to process next year weeks too
		if (startYear > endYear && endWeek > 50) {
			endYear = startYear;
			endWeek = startWeek;
		}
		
		InvoiceHeader previousIH = invoiceEntities.getPreviousIH();

		//if an end date is set, an in advance period is possibly created or a corrections period is possibly calculated
		if(invoiceHeader.getNextPeriodEndDate() != null){
				
			//period before M+1 was already invoiced, create corrections transferred from the previous and possibly in advance
			if(previousIH != null && previousIH.getNextPeriodEndDate() != null){ 
				if(settingsAndModules.hasModule("BM2EXCESS")) {
			        // With BM2EXCESS, the current period must match the previous invoice's
			        // in-advance period exactly, otherwise generation stops.
			        if( ABSUtil.compareSQLDates(previousIH.getNextPeriodStartDate(), startDate) != 0 ||
		        		ABSUtil.compareSQLDates(previousIH.getNextPeriodEndDate(), endDate) != 0) { 
					throw new InvoiceGenerationException("There is a gap between the in-advance period of the previous invoice and ");
				}
				}				
				
				if ( settingsAndModules.hasModule("CORRECTIONSINVOICESINADVANCE") ){
					startYearCorrections = startYear;
					startWeekCorrections = startWeek;
					startDateCorrections = startDate;
					
					boolean generateInAdvanceLines = invoiceHeader.getNextPeriodStartDate() != null; //will be null when a rent correction is done without in advance rent
	
					//if in advance rent is generated for the current run, compute the corrections until the end of week before the current period end date
					if(generateInAdvanceLines) {
						// The corrections end with the last week before the current end date.
						endYearCorrections = endYear;
						endWeekCorrections = endWeek;
						endDateCorrections = lastDateFromWeekBeforeEndDate;
					} else { //if no advance rent is generated, compute the corrections until the M + 1 period start date
						Date toDateInAdvanceGeneral = invoiceHeader.getNextPeriodStartDate();
						endDateCorrections = toDateInAdvanceGeneral;
						
						endYearCorrections = ABSUtil.getYearNumberOfWeek(toDateInAdvanceGeneral);
						endWeekCorrections = ABSUtil.getWeekNumber(toDateInAdvanceGeneral);
					}
				} else {
					//if no in advance corrections otption is activated, just create the previous IH in-avdance period
					if(invoiceEntities.isInvoiceCustomer()) {
					startDateCorrections = previousIH.getNextPeriodStartDate();
					endDateCorrections = previousIH.getNextPeriodEndDate();
					Date lastDateFromWeekBeforeNextPeriodEndDate = ABSUtil.getPrevEndOfWeekBeforeDate(previousIH.getNextPeriodEndDate());
					
					startYearCorrections = ABSUtil.getYearNumberOfWeek(previousIH.getNextPeriodStartDate());
					startWeekCorrections = ABSUtil.getWeekNumber(previousIH.getNextPeriodStartDate());
					
					endYearCorrections = ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeNextPeriodEndDate);
					endWeekCorrections = ABSUtil.getWeekNumber(lastDateFromWeekBeforeNextPeriodEndDate);
					
					//application is able to process next year weeks too
					if (startYearCorrections > endYearCorrections && endWeekCorrections > 50) {
						endYearCorrections = startYearCorrections;
						endWeekCorrections = startWeekCorrections;
					}
				}
				}
			} else {
				//first time we create an invoice
				startYearCorrections = startYear;
				startWeekCorrections = startWeek; 
				
				endYearCorrections = endYear;
				// For a first invoice without in-arrear processing, the end week is one less
				// because the end date is then not moved back a week. Week 1 would give 0.
				endWeekCorrections = doNotProcessInArrearPeriod ? endWeek - 1 : endWeek;
				
				startDateCorrections = startDate;
				endDateCorrections = lastDateFromWeekBeforeEndDate;
			}
			
			// ensure that the current corrections are good set for the helperDates to not calculate
			// the In-Advance lines too!
			
			// for the M-1 invoice there is no entry in the NextPeriodEndDate field, since there is no previousIH,
			// the corrections will be created for the start date. 
			// close also for the case when a new IH with NextPeriodEndDate is being created in the next run and the previousIH is not available.
			if(previousIH == null && invoiceHeader.getNextPeriodStartDate()!=null ){
				endDateCorrections = invoiceHeader.getEndDate();
			}
		}
		
		iLR_InvoiceEntities.setEndYearCorrections(endYearCorrections);
		iLR_InvoiceEntities.setEndWeekCorrections(endWeekCorrections);
		
		iLR_InvoiceEntities.setStartYearCorrections(startYearCorrections);
		iLR_InvoiceEntities.setStartWeekCorrections(startWeekCorrections);
		
		iLR_InvoiceEntities.setEndDateCorrections(endDateCorrections);
		iLR_InvoiceEntities.setStartDateCorrections(startDateCorrections);
	}

	/**
	 * Helper method to build/add InvoiceLineAddition for each SQSetInCirculsation line of type 1 to be converted to replacement for nextWeek
	 * @param invoiceLineAdditions
	 * @param wEmp
	 * @param year
	 * @param week
	 * @param quantity
	 * @param sequence
	 */
	protected void insertOrUpdateInvoiceLineAddition(ArrayList invoiceLineAdditions, WearerEmployment wEmp,
			int year, int week, double quantity, int sequence) {
		insertOrUpdateInvoiceLineAddition(invoiceLineAdditions, wEmp, year, week, quantity, sequence, false);
	}

	/**
	 * Helper method to build/add/merge InvoiceLineAddition for each SQSetInCirculsation line of type 1 to be converted
	 * to replacement for nextWeek
	 * 
	 * @param invoiceLineAdditions 
	 * @param wEmp
	 * @param year
	 * @param week
	 * @param quantity
	 * @param sequence used to distinguish between additions for spring week - rent and additions for spring week replacement
	 * @param removeZeroQtyLine if true, a merged line whose quantity becomes 0 is removed
	 *           
	 */
	protected void insertOrUpdateInvoiceLineAddition(ArrayList invoiceLineAdditions, WearerEmployment wEmp,
			int year, int week, double quantity, int sequence, boolean removeZeroQtyLine) {
		InvoiceLineAddition ila;
		for (Iterator it = invoiceLineAdditions.iterator(); it.hasNext();) {

			ila = (InvoiceLineAddition) it.next();

			// Lines are merged when wearer employment, year, week and sequence match. Two null
			// employments also count as matching, and employments are compared by id.
			if ((ila.getWearerEmployment() == null && wEmp == null || ila.getWearerEmployment() != null
					&& wEmp != null && ila.getWearerEmployment().getID() == wEmp.getID()) && ila.getYear() == year
					&& ila.getWeek() == week && ila.getSequenceNumber() == sequence) {

				ila.setQuantity(ila.getQuantity() + quantity);

				//if the quantity is 0 delete the line
				if (removeZeroQtyLine && ila.getQuantity() == 0)
					it.remove();

				return;
			}
		}

		// With no matching line, a new addition is appended with the given values.
		ila = new InvoiceLineAddition();
		ila.setYear(year);
		ila.setWeek(week);
		ila.setWearerEmployment(wEmp);
		ila.setQuantity(quantity);
		ila.setSequenceNumber(sequence);

		invoiceLineAdditions.add(ila);
	}
	
}
