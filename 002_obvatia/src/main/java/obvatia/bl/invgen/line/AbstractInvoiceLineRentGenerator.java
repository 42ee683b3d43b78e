/*
 * Base class for generators that build rent invoice lines per product list per customer (PLPC).
 * doGenerateDirectLines checks a PLPC and sends it to one of several overridable hooks, chosen by
 * merchandise type and billing method, and may then add an overuse line. doGeneratePeriodicalLines
 * caches settings and checks the helper dates. It builds price lists and wearer rent once, then
 * runs doGenerateEULines for each PLPC; that method fills the cut-off date, helper dates and
 * per-date prices into the shared iLR_InvoiceEntities before calling the per-PLPC hook.
 * doGenerateCutOffCorrectionLines credits rent that was already billed for days after a moved
 * cut-off date, in proportion to those days.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.bl.invgen.line.rent.InvoiceLineRentWearer;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractInvoiceLineRentGenerator extends AbstractInvoiceLineGenerator_PLPCbased {

	/**
	 * Price lists and prices per date, filled through InvoiceLineRentUtilityBean
	 */
	protected HashMap<Date, ArrayList<?>> allActiveRENTPriceListsPerDate = new HashMap<Date, ArrayList<?>>();
	/**
	 * Replacement price lists per date, filled next to the rent map in
	 * createListsAndLinesForAllPLPCs and passed again to constructPricesPerPLPC for every PLPC.
	 */
	protected HashMap<Date, ArrayList<?>> allActiveREPLACEPriceListsPerDate = new HashMap<Date, ArrayList<?>>();
	/**
	 * Filled by constructPricesPerPLPC for each PLPC and then set on iLR_InvoiceEntities together
	 * with the list maps.
	 */
	protected HashMap<Date, Double> allActiveRENTPricesPerDate = new HashMap<Date, Double>();
	protected HashMap<Date, Double> allActiveREPLACEMENTPricesPerDate = new HashMap<Date, Double>();

	/**
	 * Passed, together with endDateCorrections, to constructCorrectionHelperDates for each PLPC.
	 */
	protected ArrayList<Date> corrHelperDates;

	/**
	 * These three lists are loaded from the invoice header by constructPriceDiscountLists;
	 * discountLists feeds the per-PLPC price construction.
	 */
	protected ArrayList priceLists;
	protected ArrayList discountLists;
	protected ArrayList replacementPriceLists;
	/**
	 * True when either of the two modules checked in initializeSSforEU is present; used by the
	 * end-of-weeks check and the per-PLPC price construction.
	 */
	protected boolean hasInvoiceSubscriptions=false;

	/**
	 * Helper dates on which the rent invoice lines are processed
	 */
	protected ArrayList<Date> helperDates=null;

	/**
	 * Settings and modules cached so they are not looked up on every call
	 */
	protected boolean isInvoicePerActivity;
	/**
	 * Set from the database code in initializeSSforEU; the two code flags are passed to the
	 * end-of-weeks check.
	 */
	protected boolean forCompanyLLG;

	protected boolean forCompanySGS;

	protected Date endDateCorrections;
	/**
	 * Passed with hasBDE to setRentBU when the rent business unit of a PLPC is chosen.
	 */
	protected boolean defaultBUisProcessBU;

	/** flag to determine whether or not in arrear rent has been generated for correction periods.  **/
	protected boolean calcInArrearRentForCorrPer=false;

	/**
	 * Refreshed from the module settings on every doGenerateEULines call.
	 */
	protected boolean hasBDE;

	protected boolean hasRENTBASEDONMAX;
    protected boolean hasBM2Excess;
    protected HashMap deliveredAmtIncludingNoChargePerPrice;
	protected HashMap deliveredAmtPerDelSchemePerPrice;
	protected boolean hasRELATEDLOANBILLING;
	/**
	 * Read from the settings in initializeSSforEU and passed to constructPricesPerPLPC.
	 */
	protected int invoicePriceDeterminationMethod;
	
	/**
	 * Fetched again from Main.getBean at the start of each periodical run, replacing this
	 * instance.
	 */
	protected InvoiceLineRentUtilityBean iLR_UtilityBean=Main.getBean(InvoiceLineRentUtilityBean.class);

	/**
	 * A new bean is taken at the start of each periodical run and attached to the parameters;
	 * doGenerateEULines writes into it, so it must run only after that setup.
	 */
	protected InvoiceLineRentInvoiceEntities iLR_InvoiceEntities;

	/**
	 * Reloaded from pdInvoiceLine for the invoice header on each periodical run.
	 */
	protected ArrayList correctionInvoiceLines;

	/**
	 * Recomputed for every PLPC in doGenerateEULines.
	 */
	protected Date cutOffDate;

	/**
	 * The helper dates after cutOffDate for the current PLPC; they are used to build the
	 * correction helper dates.
	 */
	protected ArrayList<Date> currHelperDates;

	/**
	 * When true, the periodical run adds the last day of the invoice date's week to the helper
	 * dates; set it before calling doGeneratePeriodicalLines.
	 */
	protected boolean directEU;




	public AbstractInvoiceLineRentGenerator(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}



	/**
	 * Processes billing method 1 when the rent price has a frequency.
	 * 
	 * @return the billed quantity
	 * @throws ServerArchipelException
	 */
	protected int doProcess_BM1_Frecuency(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader,
			InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, ProductListPerCustomer plpc)
					throws ServerArchipelException {
		// Default result 0 makes the overuse condition in doGenerateDirectLines false, so no
		// overuse line follows unless an override returns a quantity.
		return 0;
	}

	/**
	 * Empty default hooks; doGenerateDirectLines reaches each one only for the merchandise type
	 * and billing method combination it selects.
	 */
	protected void doProcess_otherBM(AbstractCustomerInvoiceGenerator<?> custInvGen, ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO param)
					throws ServerArchipelException {
	}

	protected void doProcess_BM3(AbstractCustomerInvoiceGenerator<?> custInvGen, ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO param)
					throws ServerArchipelException {
	}

	protected void doProcessGarmentRentInvLinesPerPLPC(AbstractCustomerInvoiceGenerator<?> custInvGen,
			InvoiceEntities invoiceEntities, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
			InvoiceParametersForCustomerDTO param) throws ServerArchipelException {
	}

	protected int doProcess_BM1(ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> custInvGen,
			InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		return 0;
	}

	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Rent line type 1 must be defined on the customer generator, or nothing is done.
		if (!custInvGen.isInvoiceLineTypeDefined(1)) {
			return;
		}

		InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();
		// The customer's special charges for line type 1 are joined to the specialCharges already
		// held before any line is built.
		Map<Integer, ArrayList<SpecialCharge>> custSpecialChargeRent = invoiceEntities.getInvLineTypeCustSpecCharges(this.customer);
		if (custSpecialChargeRent != null && custSpecialChargeRent.get(1) != null) {
			specialCharges = PersistentObject.union(specialCharges, custSpecialChargeRent.get(1));
		}
		// Three checks must pass: line type 1 is defined on this generator, the PLPC should be
		// invoiced under the customer's garment rent specification, and, when the isForCompanyARW
		// setting is on, the PLPC is delivered on the invoice date.
		if (isInvoiceLineTypeDefined(1) && plpc.shouldInvoice(1, customer.getGarmentRentSpecification()) &&
				(!custInvGen.getSettingOrModule().isForCompanyARW() || plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate()))) {

			// Nothing is generated when custInvGen reports another generated invoice for the week
			// of the invoice date.
			if (!custInvGen.checkIfExistsAnOtherGenerateInvoiceForThisWeek(customer, invoiceHeader.getInvoiceDate())) {
				// Dispatch example: merchandise type 2 with billing method 2 enters this branch
				// and goes to doProcess_otherBM. Type 2 with method 3 and inventory billing type 3
				// goes to doProcess_BM3. Type 2 with method 3 and another inventory type goes to
				// the garment hook, but only while garment rent is not stopped.
				if (plpc.getProduct().getTypeOfMerchandise() == 1 || (plpc.getProduct().getTypeOfMerchandise() == 2 && plpc.getBillingMethod() == 2)) {
					if (plpc.getBillingMethod() == 1) {
						int billQuantity = 0;
						// A rent price with a frequency uses its own hook; both hooks return the
						// billed quantity used by the overuse check below.
						if (plpc.isRentPriceFrequency()) {
							billQuantity = doProcess_BM1_Frecuency(custInvGen, invoiceHeader, invoiceEntities,
									custInvGen.getParam(), plpc);
						} else {
							billQuantity = doProcess_BM1(plpc, custInvGen, invoiceHeader, invoiceEntities);
						}

						// An overuse line needs all of these: merchandise type 1, a positive
						// customer material maintenance percentage, and PLPC budget protection
						// whose specific percentage is positive or equals -999.00. The PLPC must
						// also be billed on the invoice date with a non-zero billed quantity.
						if (plpc.getProduct().getTypeOfMerchandise() == 1 && (invoiceHeader.getCustomer().getCustomerBudgetProtection() != null)
								&& (invoiceHeader.getCustomer().getCustomerBudgetProtection().getMaterialMaintenacePercentage() > 0.00)
								&& (plpc.getPlpcBudgetProtection() != null)
								&& (((plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999.00)
										||(plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() > 0.00)))
								&& (plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())  && billQuantity != 0)) {
							// A new overuse bean is taken for each qualifying PLPC and receives
							// the billed quantity.
							InvoiceLineOveruse invoiceLineOveruse = Main.getBean(InvoiceLineOveruse.class);
							invoiceLineOveruse.doProcess(custInvGen, invoiceHeader, invoiceEntities, custInvGen.getParam(), plpc, billQuantity);
						}
					} else {
						doProcess_otherBM(custInvGen, plpc, invoiceHeader, invoiceEntities, custInvGen.getParam());
					}
				} else if (plpc.getProduct().getTypeOfMerchandise() == 2 && plpc.getBillingMethod() == 3 && plpc.getInventoryBillingType() == 3) {
					doProcess_BM3(custInvGen, plpc, invoiceHeader, invoiceEntities, custInvGen.getParam());
				} else if (plpc.getProduct().getTypeOfMerchandise() == 2 && !invoiceEntities.isGarmentRentStop() && plpc.getBillingMethod() != 2) {
					doProcessGarmentRentInvLinesPerPLPC(custInvGen, invoiceEntities, invoiceHeader, plpc, custInvGen.getParam());
				}
			}
		}
	}

	/**
	 * Order matters: the settings are cached before the end-of-weeks check that reads them, and
	 * the lists and wearer rent are built before the per-PLPC loop.
	 */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {

		// only for invoice type 1 with rent lines defined
		if (!(custInvGen.isInvoiceLineTypeDefined(1) && invoiceHeader.getInvoiceType() == 1)) {
			return;
		}


		// A fresh entities bean per run, attached to the parameters so code that reads the
		// parameters sees it; it is detached at the end of a run that reaches the loop.
		iLR_InvoiceEntities = Main.getBean(InvoiceLineRentInvoiceEntities.class);

		InvoiceParametersForCustomerDTO param = custInvGen.getParam();
		param.setiLR_InvoiceEntities(this.iLR_InvoiceEntities);

		custInvGen.write_debugMessage(1, "Create RENT Invoice Lines");

		if (!custInvGen.isInvoiceLineTypeDefined(1))
		{
			return;
		}

		// Fills the cached flags used by the end-of-weeks check and by price construction.
		this.initializeSSforEU();

		iLR_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);

		// This local list, not the helperDates field, is checked and extended below.
		ArrayList<Date> helperDates = invoiceEntities.getHelperDates();

		if (!isInvoiceLineTypeDefined(1))
		{
			return;
		}

		// check if end of weeks exist in the invoice period. If not, do not create invoice lines
		if (!iLR_UtilityBean.checkIfEndOfWeeksExistsInInvoicePeriod(custInvGen, helperDates, hasInvoiceSubscriptions,
				isInvoicePerActivity, forCompanyLLG, forCompanySGS)) {
			// With no end of week in the invoice period, only a warning is logged and no rent
			// lines are made.
			custInvGen.write_warningLOG("No end of weeks in between");
			return;
		}


		// add the last day of the week of the invoice date as helper date
		if (directEU)
			helperDates.add(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));


		correctionInvoiceLines = pdInvoiceLine.getInvoiceLinesCorrection(invoiceHeader);

		// Loaded from the customer generator only when not already present, so earlier loaded
		// collections are kept.
		if (plpcs == null) {
			plpcs = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.PLPC);
		}

		if (deliveryNotes == null) {
			deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		}

		// Builds the per-date price lists and any wearer rent once for all PLPCs.
		createListsAndLinesForAllPLPCs(plpcs, invoiceEntities, invoiceHeader, param, deliveryNotes);

		// Reloads the price, discount and replacement lists before the loop reads discountLists.
		constructPriceDiscountLists(invoiceHeader);

		for (ProductListPerCustomer plpc: plpcs) {

			this.loggingEUPLPCDetails(invoiceHeader, plpc);

			// Clears the per-PLPC state in invoiceEntities so nothing carries over from the
			// previous PLPC.
			invoiceEntities.resetInvoiceEntitiesFor_PLPC();

			doGenerateEULines(plpc, invoiceHeader, invoiceEntities, param);
		}
		// release the rent invoice entities from the parameters
		param.setiLR_InvoiceEntities(null);
	}

	/**
	 * After the customer's cut-off date was moved back: the rent that earlier invoices billed for
	 * the days after the new cut-off date is credited, each rent line for its share of the days of
	 * its invoice period after that date.
	 */
	public void doGenerateCutOffCorrectionLines(InvoiceHeader invoiceHeader, Date newCutOffDate) throws ServerArchipelException {
		if (!(custInvGen.isInvoiceLineTypeDefined(1) && invoiceHeader.getInvoiceType() == 1))
			return;
		for (Object element : pdInvoiceLine.getRentLinesBilledAfterCutOff(invoiceHeader.getCustomer().getID(), newCutOffDate)) {
			InvoiceLineProduct billedLine = (InvoiceLineProduct) element;
			InvoiceHeader billedHeader = billedLine.getInvoiceHeader();
			// Credit starts at the billed period's start when that is after the new cut-off date,
			// otherwise on the day after it. Example: billed period day 1 to day 30, new cut-off
			// day 10: creditFrom is day 11, daysInPeriod is 30 and daysToCredit is 20.
			Date creditFrom = ABSUtil.compareSQLDates(billedHeader.getStartDate(), newCutOffDate) > 0 ? billedHeader.getStartDate() : ABSUtil.getDatePlusDays(newCutOffDate, 1);
			int daysInPeriod = ABSUtil.calculateAllDatesInPeriod(billedHeader.getStartDate(), billedHeader.getEndDate()).size();
			int daysToCredit = ABSUtil.calculateAllDatesInPeriod(creditFrom, billedHeader.getEndDate()).size();
			// Skips lines whose period or credited span has no dates; this also keeps the
			// divisions below from using zero.
			if (daysInPeriod == 0 || daysToCredit == 0)
				continue;
			custInvGen.write_debugMessage(3, "Correction RENT after cut-off date " + newCutOffDate + ": " + billedLine.getCode() + ", " + daysToCredit + " of " + daysInPeriod + " days");
			// Continuing the example, a billed quantity of 6 becomes -4.00 (rounded to two
			// decimals) and an amount of 90 becomes -60. The business unit falls back to the
			// session's current one when the billed line has none.
			InvoiceLineProduct creditLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, billedLine.getProduct(),
					billedLine.getSizeDefinition(), billedLine.getFinishingMethod(), billedLine.getCode(), billedLine.getDescription(), billedLine.getBillingMethod(),
					billedLine.getSoilCountMethod(), billedLine.getPrice(), billedLine.getDiscountPercentage(), -ABSUtil.round(billedLine.getBilledQty() * daysToCredit / daysInPeriod, 2),
					0, 0, -billedLine.getAmount() * daysToCredit / daysInPeriod,
					billedLine.getProcessingBusinessUnit() != null ? billedLine.getProcessingBusinessUnit().getID() : session.getCurrentBusinessUnit().getID(), 0, "",
					billedLine.getProductListPerCustomer(), 0, 0.0);
			creditLine.setCostCenter(billedLine.getCostCenter());
			// The remark names the credited span, from creditFrom to the billed period's end.
			creditLine.setRemark(res.getString("Correction_Rent_Cut_Off") + " " + creditFrom + " - " + billedHeader.getEndDate());
		}
	}

	public Date getToDateWhenNoRentInAdvanceSubscription(InvoiceHeader invoiceHeader, ArrayList<Date> helperDates, ArrayList plpcLines) {
		Date toDate = null;
		// Returns the last helper date only when rent in advance is off and there are helper
		// dates; otherwise null. For helper dates a, b, c the result is c.
		if (!settingsAndModules.isRentInAdvanceSubscriptions(helperDates, invoiceEntities.getPreviousIH(), plpcLines, invoiceHeader) && helperDates.size() > 0) {
			toDate = helperDates.get(helperDates.size() - 1);
		}
		return toDate;
	}


	/**
	 * Caches the settings and modules used when generating rent invoice lines
	 */
	public void initializeSSforEU() {
		// Either module is enough here, while doGenerateEULines needs both for its own
		// rentInAdvanceSubscriptions flag.
		this.hasInvoiceSubscriptions = custInvGen.getSettingOrModule().hasModule("CORRECTIONSINVOICESINADVANCE") ||
				custInvGen.getSettingOrModule().hasModule("BDE");
		this.isInvoicePerActivity = custInvGen.getSettingOrModule().hasModule("INVOICEPERACTIVITY");
		this.forCompanyLLG = "LLG".equals(custInvGen.getSettingOrModule().getDatabaseCode());
		this.forCompanySGS = "SGS".equals(custInvGen.getSettingOrModule().getDatabaseCode());
		this.invoicePriceDeterminationMethod = custInvGen.getSettingOrModule().getInvoicePriceDeterminationMethod();
		this.hasBM2Excess = custInvGen.getSettingOrModule().isModuleBM2Excess();
		this.hasRENTBASEDONMAX  = custInvGen.getSettingOrModule().hasModule("RENTBASEDONMAX");
		this.hasRELATEDLOANBILLING = custInvGen.getSettingOrModule().hasModule("RELATEDLOANBILLING");
	}

	

	@Override
	protected void createListsAndLinesForAllPLPCs(ArrayList<ProductListPerCustomer> plpcLines, InvoiceEntities invoiceEntities,
			InvoiceHeader invoiceHeader, InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, ArrayList<?> deliveryNotes) throws ServerArchipelException {

		constructPriceDiscountLists(invoiceHeader);


		// The field is taken from invoiceEntities only when still null; doGenerateEULines later
		// reassigns it for each PLPC.
		if(helperDates == null) {
			helperDates = invoiceEntities.getHelperDates();
		}

		// Null unless rent in advance is off, and in that case the last helper date bounds the
		// week-end price lists.
		Date toDate = getToDateWhenNoRentInAdvanceSubscription(invoiceHeader, helperDates, plpcs);

		boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();

		// Fills the two per-date price list maps of this instance; these maps are later read by
		// constructPricesPerPLPC.
		iLR_UtilityBean.constructPriceListsAndDiscountsAtWeekEnds(custInvGen, invoiceHeader,
				invoiceEntities, forCompanyLLG, helperDates, plpcLines, toDate, 
				directInvoiceAllServices, 
				allActiveRENTPriceListsPerDate, allActiveREPLACEPriceListsPerDate, deliveryNotes, 
				settingsAndModules.isRentInAdvanceSubscriptions(helperDates, invoiceEntities.getPreviousIH(), plpcLines, invoiceHeader),
				replacementPriceLists, priceLists);

		// Wearer rent is created only when this flag is false.
		boolean rentInAdvanceSubscriptions = settingsAndModules.isRentInAdvanceSubscriptions(helperDates, invoiceEntities.getPreviousIH(), plpcLines, invoiceHeader);

		createRentForWearers(invoiceHeader, invoiceEntities, invoiceParametersForCustomerDTO, rentInAdvanceSubscriptions);
	}

	private void constructPriceDiscountLists(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		discountLists = iLR_UtilityBean.getDiscountLists(invoiceHeader);
		priceLists = iLR_UtilityBean.getPriceLists(invoiceHeader);
		boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
		// Which replacement price lists are loaded depends on whether all services are invoiced
		// directly.
		replacementPriceLists = iLR_UtilityBean.getReplacementPriceLists(invoiceHeader, directInvoiceAllServices);
	}

	@SuppressWarnings({ "rawtypes", "unchecked"})
	protected void createRentForWearers(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
			InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, boolean rentInAdvanceSubscriptions) throws ServerArchipelException {

		boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();

		// Wearer lines need all of these: rent in advance off, a non-zero invoice frequency ID or
		// direct invoicing of all services, and a customer garment rent specification of 6 or 7.
		if (!rentInAdvanceSubscriptions && (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices)
				&& (invoiceHeader.getCustomer().getGarmentRentSpecification() == 6 || invoiceHeader.getCustomer().getGarmentRentSpecification() == 7)) {
			InvoiceLineRentWearer iltw = Main.getBean(InvoiceLineRentWearer.class);
			iltw.doGenerateLinesEU(custInvGen, invoiceHeader, invoiceEntities, invoiceParametersForCustomerDTO);								
		}
	}

	/**
	 * Prepares the rent data for one product list per customer and generates its periodical lines.
	 */
	protected void doGenerateEULines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO param) throws ServerArchipelException {

		// Here both modules must be present, unlike hasInvoiceSubscriptions.
		boolean rentInAdvanceSubscriptions = custInvGen.getSettingOrModule().hasModule("CORRECTIONSINVOICESINADVANCE") && custInvGen.getSettingOrModule().hasModule("BDE");
		boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();

		this.hasBDE = custInvGen.getSettingOrModule().hasModule("BDE");

		// a runtime exception from the check means no rent is created for this line
		try {
			// For a periodical run with the forecast-generation flag set, the rent check is
			// skipped, so rent is always prepared for the PLPC.
			if (custInvGen.getGlobalParam() instanceof InvoiceParametersForPeriodicalInvoiceDTO && ((InvoiceParametersForPeriodicalInvoiceDTO)custInvGen.getGlobalParam()).isTgForecastGen()) {
			}
			else {
			iLR_UtilityBean.checkIfRentShouldBeCreated(plpc, custInvGen, invoiceHeader,
					rentInAdvanceSubscriptions, directInvoiceAllServices);
			}
		}catch(RuntimeException re) {
			return;
		}

		// The rent business unit of the PLPC is set before the cut-off date and prices are worked
		// out.
		iLR_UtilityBean.setRentBU(plpc, invoiceHeader, invoiceEntities, hasBDE, defaultBUisProcessBU);

		// set allCustomerActivities on the customer of the invoice header
		invoiceHeader.getCustomer().setAllCustomerActivities(invoiceEntities.getCustomerActivities());

		// Cleared first so each PLPC starts without the cut-off date left from the previous one.
		iLR_InvoiceEntities.setCutOffDate(null);
		cutOffDate = iLR_InvoiceEntities.getCutOffDate(plpc, custInvGen, invoiceHeader);

		helperDates = invoiceEntities.getHelperDates();

		// the helper dates after the cut-off date that should be taken into consideration
		currHelperDates = iLR_UtilityBean.obtainFromHelperDatesOnlyDatesBiggerThanCutOffDate(invoiceHeader, directInvoiceAllServices, cutOffDate, helperDates);

		// Correction helper dates are built from the dates after the cut-off date.
		iLR_UtilityBean.constructCorrectionHelperDates(invoiceHeader, invoiceEntities, currHelperDates, corrHelperDates, endDateCorrections);

		// Computes this PLPC's rent and replacement prices per date into the two price maps from
		// the lists built earlier.
		iLR_UtilityBean.constructPricesPerPLPC(custInvGen, plpc, invoiceHeader, directInvoiceAllServices,
				discountLists, allActiveRENTPriceListsPerDate, allActiveREPLACEPriceListsPerDate, 
				invoicePriceDeterminationMethod, forCompanyLLG, hasInvoiceSubscriptions,
				allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate, hasBDE, hasBM2Excess);

		// Publishes the per-date maps, marks the data as not a correction and sets origin 9 before
		// the per-PLPC hook runs.
		iLR_InvoiceEntities.setAllActiveRENTPricesPerDate(allActiveRENTPricesPerDate);
		iLR_InvoiceEntities.setAllActiveRENTPriceListsPerDate(allActiveRENTPriceListsPerDate);
		iLR_InvoiceEntities.setAllActiveREPLACEPriceListsPerDate(allActiveREPLACEPriceListsPerDate);
		iLR_InvoiceEntities.setAllActiveREPLACEMENTPricesPerDate(allActiveREPLACEMENTPricesPerDate);
		iLR_InvoiceEntities.setCorrection(false);
		iLR_InvoiceEntities.setOrigin(9);
		doGeneratePeriodicalLines(plpc, invoiceHeader);							
	}

	/**
	 * Empty hook reached once per PLPC after its rent data has been prepared.
	 */
	protected void doGeneratePeriodicalLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
	}

	public void setDirectEU(boolean directEU) {
		this.directEU = directEU;
	}




}
