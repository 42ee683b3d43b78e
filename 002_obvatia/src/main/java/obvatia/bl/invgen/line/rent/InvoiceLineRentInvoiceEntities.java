/*
 * Holds per-instance state for one rent invoice-line run: lazily fetched lookups, price maps, SQ
 * reference weeks and correction bounds. Each lazy getter fetches its value once, mostly through
 * the InvoiceLineRentUtilityBean held in ilr_UtilityBean, keeps it in a field and returns that
 * field on later calls. The arguments of those getters only matter on the first call, so a call
 * with a different header or product still gets the first result. The four price getters share one
 * fill step that rebuilds both price-per-date maps together. Prototype scope keeps these caches
 * apart between the instances Spring hands out.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

//Prototype scope: every injection gets its own instance, so it does not get shared

@Service
@Scope("prototype")
public class InvoiceLineRentInvoiceEntities 
{
	
	/**
	 * Cached once it is non-null; it stays null until getRentStopFactor has run.
	 */
	private Double rentStopFactor;
	
	private ArrayList<Date> nonBusinessDaysInArrear = null;
	
	/**
	 * The utility bean receives the current nonBusinessDaysInArrear field, which is still null
	 * unless the two-argument getNonBusinessDaysInArrear ran before this call, so the call order
	 * decides which list the factor is computed with.
	 */
	public Double getRentStopFactor(AbstractCustomerInvoiceGenerator<?> absCustomerInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException 
	 
	{
		if (rentStopFactor == null)		
		{		
		   rentStopFactor = ilr_UtilityBean.retrieveRetFactor(absCustomerInvoiceGenerator,invoiceHeader, nonBusinessDaysInArrear);		
		}			
		return rentStopFactor;
	}
	
	/**
	 * Plain read of the field: unlike the overload below it never loads anything and returns null
	 * before that overload has run.
	 */
	public ArrayList<Date> getNonBusinessDaysInArrear()
	{
		return nonBusinessDaysInArrear;
	}
	
	private Date cutOffDate = null;
	
	/**
	 * The date is fetched for the first plpc passed in and then returned for every later plpc;
	 * setCutOffDate can replace it or, with null, force a new lookup.
	 */
	public Date getCutOffDate (ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> absCustomerInvoiceGenerator, InvoiceHeader invoiceHeader)
	{		
		if(cutOffDate != null)
		{
			return cutOffDate;
		}				
		cutOffDate = ilr_UtilityBean.retrieveCutOffDatePerPLPCActivity(plpc, absCustomerInvoiceGenerator, invoiceHeader);		
		return cutOffDate;
	}	

	
	/**
	 * Loads the customer's closed days between the header's start and end dates, then lets the
	 * utility bean add to the same list, so later callers see the completed list.
	 */
	public Object getNonBusinessDaysInArrear(AbstractCustomerInvoiceGenerator<?> absCustomerInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException 
	 
	{
		if (nonBusinessDaysInArrear == null)
		{
			// The result is cast to ArrayList, so a list of another runtime type would throw
			// ClassCastException here.
			nonBusinessDaysInArrear = (ArrayList<Date>) Main.getBean(IPDNonBusinessDay.class).getAllClosedDaysForCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), 4);
			// Runs only on the first load, so the list is completed exactly once per instance.
			ilr_UtilityBean.completeNonBusinessDays(absCustomerInvoiceGenerator,invoiceHeader,nonBusinessDaysInArrear);
		}
		return nonBusinessDaysInArrear;
	}
	
	
	//Already billed quantities per week, retrieved once and reused
	private ArrayList alreadyBilledQtyPerWeek;	
	
	/**
	 * Fetched for the first header and generator passed in and reused afterwards, whatever
	 * arguments later calls pass.
	 */
	public ArrayList getAlreadyBilledQtyPerWeek(InvoiceHeader invoiceHeader, AbstractCustomerInvoiceGenerator<?> absCustomerInvoiceGenerator) throws ServerArchipelException 	
	{
		if (alreadyBilledQtyPerWeek == null)
		{
			alreadyBilledQtyPerWeek = ilr_UtilityBean.retrieveAlreadyBilledQtyPerWeek(invoiceHeader, absCustomerInvoiceGenerator);
		}
		return alreadyBilledQtyPerWeek;
	}
	
	//Invoiced sizes per customer, product and finishing method
	protected HashMap<InvoiceLineRentUtilityBean.KeyFrom3Longs,ArrayList<?>> plpcInvoicedCPFM;
	
	//Return the known sizes for this customer/product/finishing method combination, otherwise retrieve them
	public ArrayList<SizeDefinition> retriveSizesInvoicedPerCPFM (ProductListPerCustomer plpc)
	{
		// Builds the key from the customer, product and finishing method IDs; a null customer,
		// product or finishing method on plpc throws NullPointerException here.
		InvoiceLineRentUtilityBean.KeyFrom3Longs key = new InvoiceLineRentUtilityBean.KeyFrom3Longs(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getFinishingMethod().getID());
		
		//if already filled ...
		if (plpcInvoicedCPFM != null && plpcInvoicedCPFM.get(key) != null)
		{
			//...return list of sizes
			return (ArrayList<SizeDefinition>) plpcInvoicedCPFM.get(key);
		}
		// On a miss, including when the map itself is null, the utility bean gets the map as it
		// stands; this method stores nothing in the map itself.
		return ilr_UtilityBean.retriveSizesInvoicedPerCPFM(plpc, plpcInvoicedCPFM);
	}
	
	//Reference year and week for the SQ:
	private int lastYearSQMats = 0;
	/**
	 * Each year/week pair defaults to 0 and is only changed through its setter.
	 */
	private int lastWeekSQMats = 0;
	private int lastYearSQSets = 0;
	private int lastWeekSQSets = 0;
	private int lastYearSQItemsInCirculation = 0;
	private int lastWeekSQItemsInCirculation = 0;
	public int getLastYearSQMats() {
		return lastYearSQMats;
	}
	public void setLastYearSQMats(int lastYearSQMats) 
	{
		this.lastYearSQMats = lastYearSQMats;
	}
	public int getLastWeekSQMats() {
		return lastWeekSQMats;
	}
	public void setLastWeekSQMats(int lastWeekSQMats) 
	{
		this.lastWeekSQMats = lastWeekSQMats;
	}
	public int getLastYearSQSets() {
		return lastYearSQSets;
	}
	public void setLastYearSQSets(int lastYearSQSets) 
	{
		this.lastYearSQSets = lastYearSQSets;
	}
	public int getLastWeekSQSets() {
		return lastWeekSQSets;
	}
	public void setLastWeekSQSets(int lastWeekSQSets) 
	{
		this.lastWeekSQSets = lastWeekSQSets;
	}
	
	public int getLastYearSQItemsInCirculation() {
		return lastYearSQItemsInCirculation;
	}
	public void setLastYearSQItemsInCirculation(int lastYearSQItemsInCirculation) {
		this.lastYearSQItemsInCirculation = lastYearSQItemsInCirculation;
	}
	public int getLastWeekSQItemsInCirculation() {
		return lastWeekSQItemsInCirculation;
	}
	public void setLastWeekSQItemsInCirculation(int lastWeekSQItemsInCirculation) {
		this.lastWeekSQItemsInCirculation = lastWeekSQItemsInCirculation;
	}
	/************************** Correction 
	*  ********************************/

	//keep starting (invoicing) date of correction and tag in year and week numbers
	private Date startDateCorrections;
	/**
	 * The start and end year and week stay 0 until their setters are called.
	 */
	private int startYearCorrections;
	private int startWeekCorrections;
	private int endYearCorrections;
	private int endWeekCorrections;

	public Date getStartDateCorrections() {
		return startDateCorrections;
	}
	public void setStartDateCorrections(Date startDateCorrections) {
		this.startDateCorrections = startDateCorrections;
	}
	public int getStartYearCorrections() {
		return startYearCorrections;
	}
	public void setStartYearCorrections(int startYearCorrections) {
		this.startYearCorrections = startYearCorrections;
	}
	public int getStartWeekCorrections() {
		return startWeekCorrections;
	}
	public void setStartWeekCorrections(int startWeekCorrections) {
		this.startWeekCorrections = startWeekCorrections;
	}
	public int getEndYearCorrections() {
		return endYearCorrections;
	}
	public void setEndYearCorrections(int endYearCorrections) {
		this.endYearCorrections = endYearCorrections;
	}
	public int getEndWeekCorrections() {
		return endWeekCorrections;
	}
	public void setEndWeekCorrections(int endWeekCorrections) {
		this.endWeekCorrections = endWeekCorrections;
	}

	//Price lists are not kept here
	public ArrayList getPriceLists()
	{
		// Always returns null; callers must not expect a list from this class.
		return null;
	}
	

	/**
	 * Package-private cache of invoice headers, filled on the first call of the getter below.
	 */
	ArrayList<InvoiceHeader> previousIHsInAdvanceToCorrect;
	public ArrayList<InvoiceHeader> getPreviousIHsInAdvanceToCorrect(Customer cust, BusinessUnit bu, InvoiceHeader ih) throws ServerArchipelException 
	{
		// Only the first cust, bu and ih passed in are used; later calls return that first list.
		if (this.previousIHsInAdvanceToCorrect == null)
		{
		previousIHsInAdvanceToCorrect = ilr_UtilityBean.getPreviousIHsInAdvanceToCorrect(cust, bu, ih);
		}
		return previousIHsInAdvanceToCorrect;
	}
	
	/**
	 * Plain value with no default beyond 0; the setter stores its argument unchanged.
	 */
	private int lossOrigin;
	
	public void setLossOrigin(int rent) 
	{
		this.lossOrigin = rent;		
	}
	public int getLossOrigin() 
	{
		return lossOrigin;		
	}
	
	/**
	 * Field initializer, so each new instance looks up the utility bean from Main once, before any
	 * of the lazy getters can use it.
	 */
	InvoiceLineRentUtilityBean ilr_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class); 
	
	//Rent prices per day
	HashMap <Date, Double> allActiveRENTPricesPerDate = null;	
	/**
	 * Setting only this map does not stop a rebuild: the lazy getters rebuild while either price
	 * map is null and then replace both maps.
	 */
	public void setAllActiveRENTPricesPerDate(HashMap<Date, Double> allActiveRENTPricesPerDate) 
	{
		this.allActiveRENTPricesPerDate = allActiveRENTPricesPerDate;
	}
	
	private HashMap <Date, Double> allActiveREPLACEMENTPricesPerDate;
	/**
	 * Passed as-is to every constructPricesPerPLPC call; this class gives it no value of its own.
	 */
	private ArrayList discountLists;
	
	
	/**
	 * Unlike the other three price getters, this one works out the pricing settings itself from
	 * the generator's setting or module and from the current session.
	 */
	public HashMap<Date, Double> getAllActiveRENTPricesPerDate (InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> custInvGen) throws ServerArchipelException
	{
		// Both maps are tested, so a map set through only one setter is still thrown away and
		// rebuilt.
		if (allActiveRENTPricesPerDate == null || allActiveREPLACEMENTPricesPerDate == null)
		{		
			int invoicePriceDeterminationMethod = custInvGen.getSettingOrModule().getInvoicePriceDeterminationMethod();
			boolean forCompanyLLG = custInvGen.getSettingOrModule().isForCompanyLLG();
			// Uses the plant code of the current session's business unit, so a current session
			// with a business unit must be present.
			boolean hasInvoiceSubscriptions = AppServer.getInstance().hasInvoiceSubscriptions
					(AppServer.getCurrentSession().
							getCurrentBusinessUnit().
							getPlant().
							getCode());	
			boolean hasBDE = custInvGen.getSettingOrModule().hasModule("BDE");
			boolean hasBM2Excess = custInvGen.getSettingOrModule().hasModule("BM2EXCESS");
	// New empty maps replace any earlier ones before the fill call, so stale entries from a set
	// map cannot mix in.
	allActiveRENTPricesPerDate = new HashMap<Date, Double>();
	allActiveREPLACEMENTPricesPerDate = new HashMap<Date, Double>();
	boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices(); 
	// The current price-list fields, which may be null, and the two fresh price maps go to the
	// utility bean; the method then returns the rent map as it stands after the call.
	ilr_UtilityBean.constructPricesPerPLPC
	(custInvGen, 
	plpc, 
	invoiceHeader, 
	directInvoiceAllServices, 	
	discountLists, 
	allActiveRENTPriceListsPerDate, 
	allActiveREPLACEPriceListsPerDate, 
	invoicePriceDeterminationMethod, 
	forCompanyLLG, 
	hasInvoiceSubscriptions, 
	allActiveRENTPricesPerDate, 
	allActiveREPLACEMENTPricesPerDate, hasBDE, hasBM2Excess);					
}
	return allActiveRENTPricesPerDate;
}
	
	/**
	 * Same rebuild as the rent getter, but the caller supplies the pricing settings instead of
	 * having them read here.
	 */
	public HashMap<Date, Double> getAllActiveREPLACEMENTPricesPerDate (int invoicePriceDeterminationMethod, boolean forCompanyLLG,	boolean hasInvoiceSubscriptions, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> custInvGen, boolean hasBDE, boolean hasBM2Excess) throws ServerArchipelException 
	{
		if (allActiveRENTPricesPerDate == null || allActiveREPLACEMENTPricesPerDate == null)
		{
			allActiveRENTPricesPerDate = new HashMap<Date, Double>();
			allActiveREPLACEMENTPricesPerDate = new HashMap<Date, Double>();			
			boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
			ilr_UtilityBean.constructPricesPerPLPC
			(custInvGen, 
			plpc, 
			invoiceHeader, 
			directInvoiceAllServices, 	
			discountLists, 
			allActiveRENTPriceListsPerDate, 
			allActiveREPLACEPriceListsPerDate, 
			invoicePriceDeterminationMethod, 
			forCompanyLLG, 
			hasInvoiceSubscriptions, 
			allActiveRENTPricesPerDate, 
			allActiveREPLACEMENTPricesPerDate, hasBDE, hasBM2Excess);					
		}
		// Returns the replacement map, which the shared fill call receives alongside the rent map.
		return allActiveREPLACEMENTPricesPerDate;
	}

	public void setAllActiveREPLACEMENTPricesPerDate(HashMap<Date, Double> allActiveREPLACEMENTPricesPerDate) 
	{
		this.allActiveREPLACEMENTPricesPerDate = allActiveREPLACEMENTPricesPerDate;
	}	
	
	//Rent price lists per day
	private HashMap <Date, ArrayList<?>> allActiveRENTPriceListsPerDate;
	/**
	 * Gated on the rent price-list map rather than the price maps, so a call can replace both
	 * price maps even when they were already built.
	 */
	public HashMap<Date, ArrayList<?>> getAllActiveRENTPriceListsPerDate (int invoicePriceDeterminationMethod, boolean forCompanyLLG,	boolean hasInvoiceSubscriptions, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> custInvGen, boolean hasBDE, boolean hasBM2Excess) throws ServerArchipelException 
	{
		if  (allActiveRENTPriceListsPerDate == null)
		{
			// Both price maps are replaced as well, so any map set through their setters is
			// discarded by this call.
			allActiveRENTPricesPerDate = new HashMap<Date, Double>();
			allActiveREPLACEMENTPricesPerDate = new HashMap<Date, Double>();			
			boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
			ilr_UtilityBean.constructPricesPerPLPC
			(custInvGen, 
			plpc, 
			invoiceHeader, 
			directInvoiceAllServices, 	
			discountLists, 
			allActiveRENTPriceListsPerDate, 
			allActiveREPLACEPriceListsPerDate, 
			invoicePriceDeterminationMethod, 
			forCompanyLLG, 
			hasInvoiceSubscriptions, 
			allActiveRENTPricesPerDate, 
			allActiveREPLACEMENTPricesPerDate, hasBDE, hasBM2Excess);					
		}
		// Returns the field as it is after the call; this method does not assign it.
		return allActiveRENTPriceListsPerDate;
	}
	public void setAllActiveRENTPriceListsPerDate(HashMap<Date, ArrayList<?>> rentPLscope) 
	{
		this.allActiveRENTPriceListsPerDate = rentPLscope;
	}
	
	/**
	 * Read by the getter below, whose rebuild test is the rent price-list field, not this one.
	 */
	private HashMap <Date, ArrayList<?>> allActiveREPLACEPriceListsPerDate;
	public HashMap<Date, ArrayList<?>> getAllActiveREPLACEPriceListsPerDate (int invoicePriceDeterminationMethod, boolean forCompanyLLG,	boolean hasInvoiceSubscriptions, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> custInvGen, boolean hasBDE, boolean hasBM2Excess) throws ServerArchipelException 
	{
		// Once the rent price-list map is non-null, no rebuild happens here, even while this
		// replacement list map is still null.
		if (allActiveRENTPriceListsPerDate == null)
		{
			allActiveRENTPricesPerDate = new HashMap<Date, Double>();
			allActiveREPLACEMENTPricesPerDate = new HashMap<Date, Double>();			
			boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
			ilr_UtilityBean.constructPricesPerPLPC
			(custInvGen, 
			plpc, 
			invoiceHeader, 
			directInvoiceAllServices, 	
			discountLists, 
			allActiveRENTPriceListsPerDate, 
			allActiveREPLACEPriceListsPerDate, 
			invoicePriceDeterminationMethod, 
			forCompanyLLG, 
			hasInvoiceSubscriptions, 
			allActiveRENTPricesPerDate, 
			allActiveREPLACEMENTPricesPerDate, hasBDE, hasBM2Excess);					
		}
		return allActiveREPLACEPriceListsPerDate;
	}
	public void setAllActiveREPLACEPriceListsPerDate(HashMap<Date, ArrayList<?>> replacementPLscope) 
	{
		this.allActiveREPLACEPriceListsPerDate = replacementPLscope;
	}	
	
	private boolean correction;
	
	public boolean getCorrection()
	{
		return correction;
	}
	public void setCorrection(boolean correction)
	{
		this.correction = correction;
	}
	
	
	/**
	 * Raw map cached on the first call of the getter below.
	 */
	private HashMap  allCCHIDperDipHT;
	
	/**
	 * The cache has no key: invoiceHeader, correctionDate, sc1 and isGAPCorrectionDate only take
	 * effect on the first call, and later calls get that first map back.
	 */
	public HashMap<?, ?>  getAllCCHIDperDipHT(InvoiceHeader invoiceHeader, Date correctionDate, SelectionCriteria sc1, boolean isGAPCorrectionDate) throws ServerArchipelException 
	{ 
		if (allCCHIDperDipHT == null)
		{
		allCCHIDperDipHT = ilr_UtilityBean.getAllCCHIDperDIPHT(invoiceHeader, correctionDate, sc1, isGAPCorrectionDate);
		}
		return allCCHIDperDipHT;
	}
	
	private int origin;
	public int getOrigin() 
	{
		return origin;
	}
	public void setOrigin(int different) 
	{
		this.origin = different;
	}
	
	//Determined once, then reused
	private Boolean  useReferenceSQMats;
	
	/**
	 * detMats is accepted, but the call below always passes true in its place.
	 */
	public boolean  isUseReferenceSQMats(AbstractCustomerInvoiceGenerator<?> custInvGen, 
										BusinessUnit invoiceBU,
										Date startDate, 
										Date endDate,
										boolean detMats,
										boolean usePrevSQ,
										InvoiceFrequency invoiceFrequency) throws ServerArchipelException 
	{ 
		// Passes this instance to determineLastRunSQDates, and afterwards returns whatever
		// useReferenceSQMats holds; if it is still null, unboxing to boolean throws
		// NullPointerException.
		if (useReferenceSQMats == null)
		{
			ilr_UtilityBean.determineLastRunSQDates
			(custInvGen,
			this,
			invoiceBU, 
			startDate, 
			endDate, 
			true, 
			true, 
			true, 
			usePrevSQ, 
			invoiceFrequency);
		}
		return this.useReferenceSQMats;
	}
	
	/**
	 * Setting null makes the next isUseReferenceSQMats call determine the dates again.
	 */
	public void  setUseReferenceSQMats(Boolean combinedCheck) 
	{ 
		this.useReferenceSQMats = combinedCheck;
	}
	
	//Determined once, then reused
	private Boolean  useReferenceSQItems;
	
	public void  setUseReferenceSQItems(Boolean combinedCheck) 
	{ 
		this.useReferenceSQItems = combinedCheck;
	}
	
	/**
	 * Shares its determination call with isUseReferenceSQMats, so one call can settle both flags
	 * at once.
	 */
	public boolean  isUseReferenceSQItems(AbstractCustomerInvoiceGenerator<?> custInvGen, 
			BusinessUnit invoiceBU,
			Date startDate, 
			Date endDate, 
			boolean usePrevSQ,
			InvoiceFrequency invoiceFrequency) throws ServerArchipelException 
	{ 
		// If the field is still null after the call, the unboxing at the return throws
		// NullPointerException.
		if (useReferenceSQItems == null)
		{
			ilr_UtilityBean.determineLastRunSQDates
			(custInvGen,
			this,
			invoiceBU, 
			startDate, 
			endDate, 
			true, 
			true, 
			true, 
			usePrevSQ, 
			invoiceFrequency);
		}
		return this.useReferenceSQItems;
	}

	public void setSqSubTypesReferenceOrCombined(ArrayList sqSubTypesReferenceOrCombined2) 
	{
		sqSubTypesReferenceOrCombined = sqSubTypesReferenceOrCombined2;
	}
	
	private ArrayList sqSubTypesReferenceOrCombined;
	
	//Default SQ subtypes: regular (0) and combined (2)
	public ArrayList getSqSubTypesRegularOrCombined ()
	{
		// Filled with the defaults only while the field is null; a list set through the setter is
		// returned unchanged, and setting null brings the defaults back on the next call.
		if (sqSubTypesRegularOrCombined == null )
		{
			sqSubTypesRegularOrCombined = new ArrayList();
			sqSubTypesRegularOrCombined.add(0);
			sqSubTypesRegularOrCombined.add(2);
		}
		return sqSubTypesRegularOrCombined;
	}

	public void setSqSubTypesRegularOrCombined(ArrayList sqSubTypesEither2) 
	{
		sqSubTypesRegularOrCombined = sqSubTypesEither2;
	}

	//Default SQ subtypes: reference (1) and combined (2)
	public ArrayList getSqSubTypesReferenceOrCombined() 
	{
		// Same lazy default as above, here with the values 1 and 2;
		// setSqSubTypesReferenceOrCombined replaces it.
		if (sqSubTypesReferenceOrCombined == null )
		{
			sqSubTypesReferenceOrCombined = new ArrayList();
			sqSubTypesReferenceOrCombined.add(1);
			sqSubTypesReferenceOrCombined.add(2);
		}
		return sqSubTypesReferenceOrCombined;
	}
	
	private ArrayList sqSubTypesRegularOrCombined;
	
	/**
	 * Setting null makes the next getCutOffDate call fetch the date again from the utility bean.
	 */
	public void setCutOffDate(Date cutOffDate) 
	{
		this.cutOffDate = cutOffDate;
	}
	
	public Date getEndDateCorrections() {
		return endDateCorrections;
	}
	public void setEndDateCorrections(Date endDateCorrections) {
		this.endDateCorrections = endDateCorrections;
	}
	
	private Date endDateCorrections;
	
	/**
	 * Created empty at construction, so its getter never returns null unless null is passed to the
	 * setter.
	 */
	HashMap<DeliveryScheme, Integer> delAmountsPerScheme = new HashMap<DeliveryScheme, Integer>(); 

	public HashMap<DeliveryScheme, Integer> getDelAmountsPerScheme() {
		return delAmountsPerScheme;
	}
	public void setDelAmountsPerScheme(HashMap<DeliveryScheme, Integer> delAmountsPerScheme) {
		this.delAmountsPerScheme = delAmountsPerScheme;
	}

}
