/*
 * Holds the mutable state that the wash line generators share during one customer invoice. This
 * covers the accumulation maps that later become cost center report lines, invoice lines and
 * activities per processing business unit. It also holds the source delivery documents, the flags
 * that steer which wash lines are made, and cached prices and price lists. Getters return the live
 * collections, so callers add to them in place. The reset and initialize methods put a new empty
 * collection in place, so a reference taken earlier keeps the old content while the object shows
 * the new one. The price lists at the invoice end date are loaded on first use and kept until
 * resetAllPriceListFor_PLPC.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the wash lines of one customer invoice collect while they are prepared: the cost center
 * report and invoice lines and the activities per processing business unit, per price and size
 * (the LOG wash and sales lines) or per price key (COG, heavy soil, free clean charge, sold), the
 * delivery notes and client delivery note lines they come from, and the wash and sales prices of
 * the product list line being invoiced. InvoiceLineWashGenerator holds one per run; the wash line
 * classes fill it and read it.
 */
public class InvoiceEntitiesWash
{
	/**
	 * Looked up from Main by getPdPrices on first use, not at construction.
	 */
	private IPricesPDHelper pdPrices;

	// LOG wash and sales lines: per ObjectKeyValueForSDL, a map per price
	private HashMap costCenterReportLinesPerPricePerSize = new HashMap();
	private HashMap costCenterInvoiceLinesPerPricePerSize = new HashMap();
	private HashMap invoicelineActivitiesPerProcBU_PerPricePerSize = new HashMap();
	private ArrayList arrayKeyValueForSDL = new ArrayList();

	/**
	 * COG group: report lines, invoice lines and activities per processing business unit, each a
	 * list per KeyStructure. No method here replaces this map or the other three KeyStructure
	 * groups below, so they keep their content for the life of the object.
	 */
	private HashMap<KeyStructure, ArrayList> costCenterReportLinesCOGPerPrice = new HashMap<KeyStructure, ArrayList>();
	private HashMap<KeyStructure, ArrayList> costCenterInvoiceLinesCOGPerPrice = new HashMap<KeyStructure, ArrayList>();
	private HashMap<KeyStructure, ArrayList> invoicelineActivitiesPerProcBU_COGPerPrice = new HashMap<KeyStructure, ArrayList>();

	private HashMap<KeyStructure, ArrayList> costCenterReportLinesHeavySoilPerPrice = new HashMap<KeyStructure, ArrayList>();
	private HashMap<KeyStructure, ArrayList> costCenterInvoiceLinesHeavySoilPerPrice = new HashMap<KeyStructure, ArrayList>();
	private HashMap<KeyStructure, ArrayList> invoicelineActivitiesPerProcBU_HeavySoilPerPrice = new HashMap<KeyStructure, ArrayList>();

	private HashMap<KeyStructure, ArrayList> costCenterReportLinesFreeCleanChange = new HashMap<KeyStructure, ArrayList>();
	private HashMap<KeyStructure, ArrayList> costCenterInvoiceLinesFreeCleanChange = new HashMap<KeyStructure, ArrayList>();
	private HashMap<KeyStructure, ArrayList> invoicelineActivitiesPerProcBU_FreeCleanChange = new HashMap<KeyStructure, ArrayList>();

	private HashMap<KeyStructure, ArrayList> costCenterReportLinesSoldPerPrice = new HashMap<KeyStructure, ArrayList>();
	private HashMap<KeyStructure, ArrayList> costCenterInvoiceLinesSoldPerPrice = new HashMap<KeyStructure, ArrayList>();
	private HashMap<KeyStructure, ArrayList> invoicelineActivitiesPerProcBU_SoldPerPrice = new HashMap<KeyStructure, ArrayList>();

	/**
	 * Null until initializeDistinctCostCenters or setDistinctCostCenters is called.
	 */
	private ArrayList distinctCostCenters;
	/**
	 * Created once with the object and never replaced here.
	 */
	private ArrayList onSiteInventoryForUpdate = new ArrayList();
	/**
	 * Null until setDeliveryNotes; the same holds for cdnLines and setCdnLines.
	 */
	private ArrayList deliveryNotes;
	private ArrayList<ClientDeliveryNoteLine> cdnLines;
	/**
	 * Null until initializecProcessedCDNLines; there is no setter.
	 */
	private ArrayList<ClientDeliveryNoteLine> cProcessedCDNLines;
	private long processBU_ID;

	/**
	 * Steering flags set and read by the wash line generators; all start false.
	 */
	private boolean createWashNoDelivery;
	private boolean createWashCOGLine;
	private boolean createWashLOGLine;
	private boolean invoiceLineCreated;
	private boolean invoiceLineBasedOnSoil;
	private boolean checkDeliveryDate;
	private boolean checkFreeOfCharge;

	// prices of the product list line being invoiced, per date, filled by buildPricesPerDate
	private HashMap allActiveWASHPriceListsPerDate = new HashMap();
	/**
	 * This class only replaces this map with an empty one. The price lists per date in
	 * allActiveWASHPriceListsPerDate survive that reset.
	 */
	private HashMap<Date, Double> allActiveWASHPricesPerDate = new HashMap<Date, Double>();
	private HashMap allActiveSALESPriceListsPerDate = new HashMap();
	private HashMap<Date, Double> allActiveSALESPricesPerDate = new HashMap<Date, Double>();

	// price lists active at the invoice's end date, read once per invoice
	private ArrayList washPriceList;
	/**
	 * Same customer and end date as washPriceList, but with false instead of true as the last
	 * argument of getAllActivePriceLists.
	 */
	private ArrayList washDiscountPriceList;
	private ArrayList salesPriceList;

	/** The LOG wash lines are made: their cost center maps start empty for the next product list line. */
	public void resetCostCenterLOG()
	{
		// New objects instead of clear(), so maps handed out earlier keep their old content.
		costCenterReportLinesPerPricePerSize = new HashMap();
		costCenterInvoiceLinesPerPricePerSize = new HashMap();
		invoicelineActivitiesPerProcBU_PerPricePerSize = new HashMap();
		arrayKeyValueForSDL = new ArrayList();
	}

	/** The wash prices per date of the previous product list line are dropped; the price lists per date stay. */
	public void resetInvoiceEntitiesWASHFor_PLPC()
	{
		allActiveWASHPricesPerDate = new HashMap<Date, Double>();
	}

	public void resetInvoiceEntitiesSALESFor_PLPC()
	{
		// Sales counterpart of the wash reset above; the sales price lists per date stay.
		allActiveSALESPricesPerDate = new HashMap<Date, Double>();
	}

	public void resetAllPriceListFor_PLPC()
	{
		// Null makes the next getWashPriceList, getWashDiscountPriceList or getSalesPriceList call
		// reload from the data layer. The per-date list maps are left empty until
		// initializeSalesWashPriceDates runs again.
		washPriceList = null;
		washDiscountPriceList = null;
		salesPriceList = null;
		allActiveWASHPriceListsPerDate = new HashMap();
		allActiveSALESPriceListsPerDate = new HashMap();
	}

	/**
	 * The dates on which the wash and sales prices of the deliveries are read, each with the wash
	 * and sales price lists active on it: the delivery dates where prices are determined per
	 * delivery date (method 2) on an invoice of a frequency other than the direct one (id 0), else
	 * the ends of the delivery weeks; the end of the invoice's last week when nothing was delivered.
	 */
	public void initializeSalesWashPriceDates(ArrayList<ProductListPerCustomer> plpcs, InvoiceSettingAndModulesReader settingsAndModules, InvoiceHeader invoiceHeader,
		ArrayList<PackingNote> deliveryNotes, ArrayList<ClientDeliveryNoteLine> clientDeliveryNoteLines, boolean directInvoiceAllServices) throws ServerArchipelException
	{
		// Obtained from Main on every call, not kept in a field.
		InvoiceLineWashUtilityBean utilityWash = Main.getBean(InvoiceLineWashUtilityBean.class);
		ArrayList<Date> priceDates;
		// Example: method 2 on a weekly invoice reads prices on each distinct delivery date, so
		// deliveries on Monday and Thursday give two dates. Any other method, or the direct
		// frequency, gives one date per week end with deliveries.
		if (settingsAndModules.getInvoicePriceDeterminationMethod() == 2 && invoiceHeader.getInvoiceFrequency().getID() != 0)
		{
			priceDates = new ArrayList<Date>();
			// The helper fills priceDates in place.
			utilityWash.getDistinctDeliveryDates(deliveryNotes, clientDeliveryNoteLines, priceDates);
		}
		else
		{
			priceDates = utilityWash.getDistinctEndOfWeeksDeliveryDates(deliveryNotes, clientDeliveryNoteLines, settingsAndModules);
		}
		// No deliveries still gives one price date, the last day of the invoice end date's week,
		// so the per-date maps always get at least one entry.
		if (priceDates.isEmpty())
		{
			priceDates.add(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate()));
		}
		// Entries are put into the existing maps. A second call without resetAllPriceListFor_PLPC
		// adds new dates and overwrites the dates already there.
		for (Date priceDate : priceDates)
		{
			// Arguments 1 and 4 select the wash and the sales lists, with true as the last
			// argument. Apart from the date, these are the same arguments getWashPriceList and
			// getSalesPriceList use.
			allActiveWASHPriceListsPerDate.put(priceDate, getPdPrices().getAllActivePriceLists(invoiceHeader.getCustomer(), 1, priceDate, true));
			allActiveSALESPriceListsPerDate.put(priceDate, getPdPrices().getAllActivePriceLists(invoiceHeader.getCustomer(), 4, priceDate, true));
		}
	}

	public ArrayList getWashPriceList(InvoiceHeader invoiceHeader) throws ServerArchipelException
	{
		// The first call fixes the list to the invoiceHeader passed then. Later calls with another
		// header get the cached list until resetAllPriceListFor_PLPC. A null result is not cached,
		// so the lookup repeats on each call; the two getters below behave the same.
		if (washPriceList == null)
		{
			washPriceList = getPdPrices().getAllActivePriceLists(invoiceHeader.getCustomer(), 1, invoiceHeader.getEndDate(), true);
		}
		return washPriceList;
	}

	public ArrayList getWashDiscountPriceList(InvoiceHeader invoiceHeader) throws ServerArchipelException
	{
		if (washDiscountPriceList == null)
		{
			washDiscountPriceList = getPdPrices().getAllActivePriceLists(invoiceHeader.getCustomer(), 1, invoiceHeader.getEndDate(), false);
		}
		return washDiscountPriceList;
	}

	public ArrayList getSalesPriceList(InvoiceHeader invoiceHeader) throws ServerArchipelException
	{
		if (salesPriceList == null)
		{
			salesPriceList = getPdPrices().getAllActivePriceLists(invoiceHeader.getCustomer(), 4, invoiceHeader.getEndDate(), true);
		}
		return salesPriceList;
	}

	private IPricesPDHelper getPdPrices()
	{
		// The bean is fetched from Main once and reused for every later price lookup.
		if (pdPrices == null)
		{
			pdPrices = Main.getBean(IPricesPDHelper.class);
		}
		return pdPrices;
	}

	public void initializeDistinctCostCenters()
	{
		distinctCostCenters = new ArrayList();
	}

	public void initializeArrayKeyValueForSDL()
	{
		arrayKeyValueForSDL = new ArrayList();
	}

	public void initializecProcessedCDNLines()
	{
		cProcessedCDNLines = new ArrayList<ClientDeliveryNoteLine>();
	}

	public HashMap getCostCenterReportLinesPerPricePerSize() {
		return costCenterReportLinesPerPricePerSize;
	}
	public HashMap getCostCenterInvoiceLinesPerPricePerSize() {
		return costCenterInvoiceLinesPerPricePerSize;
	}
	public HashMap getInvoicelineActivitiesPerProcBU_PerPricePerSize() {
		return invoicelineActivitiesPerProcBU_PerPricePerSize;
	}
	public ArrayList getArrayKeyValueForSDL() {
		return arrayKeyValueForSDL;
	}
	public HashMap<KeyStructure, ArrayList> getCostCenterReportLinesCOGPerPrice() {
		return costCenterReportLinesCOGPerPrice;
	}
	public HashMap<KeyStructure, ArrayList> getCostCenterInvoiceLinesCOGPerPrice() {
		return costCenterInvoiceLinesCOGPerPrice;
	}
	public HashMap<KeyStructure, ArrayList> getInvoicelineActivitiesPerProcBU_COGPerPrice() {
		return invoicelineActivitiesPerProcBU_COGPerPrice;
	}
	public HashMap<KeyStructure, ArrayList> getCostCenterReportLinesHeavySoilPerPrice() {
		return costCenterReportLinesHeavySoilPerPrice;
	}
	public HashMap<KeyStructure, ArrayList> getCostCenterInvoiceLinesHeavySoilPerPrice() {
		return costCenterInvoiceLinesHeavySoilPerPrice;
	}
	public HashMap<KeyStructure, ArrayList> getInvoicelineActivitiesPerProcBU_HeavySoilPerPrice() {
		return invoicelineActivitiesPerProcBU_HeavySoilPerPrice;
	}
	public HashMap<KeyStructure, ArrayList> getCostCenterReportLinesFreeCleanChange() {
		return costCenterReportLinesFreeCleanChange;
	}
	public HashMap<KeyStructure, ArrayList> getCostCenterInvoiceLinesFreeCleanChange() {
		return costCenterInvoiceLinesFreeCleanChange;
	}
	public HashMap<KeyStructure, ArrayList> getInvoicelineActivitiesPerProcBU_FreeCleanChange() {
		return invoicelineActivitiesPerProcBU_FreeCleanChange;
	}
	public HashMap<KeyStructure, ArrayList> getCostCenterReportLinesSoldPerPrice() {
		return costCenterReportLinesSoldPerPrice;
	}
	public HashMap<KeyStructure, ArrayList> getCostCenterInvoiceLinesSoldPerPrice() {
		return costCenterInvoiceLinesSoldPerPrice;
	}
	public HashMap<KeyStructure, ArrayList> getInvoicelineActivitiesPerProcBU_SoldPerPrice() {
		return invoicelineActivitiesPerProcBU_SoldPerPrice;
	}
	public ArrayList getDistinctCostCenters() {
		return distinctCostCenters;
	}
	public void setDistinctCostCenters(ArrayList distinctCostCenters) {
		this.distinctCostCenters = distinctCostCenters;
	}
	public ArrayList getOnSiteInventoryForUpdate() {
		return onSiteInventoryForUpdate;
	}
	public ArrayList getDeliveryNotes() {
		return deliveryNotes;
	}
	public void setDeliveryNotes(ArrayList deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
	}
	public ArrayList<ClientDeliveryNoteLine> getCdnLines() {
		return cdnLines;
	}
	public void setCdnLines(ArrayList<ClientDeliveryNoteLine> cdnLines) {
		this.cdnLines = cdnLines;
	}
	/**
	 * Null before initializecProcessedCDNLines has been called.
	 */
	public ArrayList<ClientDeliveryNoteLine> getcProcessedCDNLines() {
		return cProcessedCDNLines;
	}
	public long getProcessBU_ID() {
		return processBU_ID;
	}
	public void setProcessBU_ID(long processBU_ID) {
		this.processBU_ID = processBU_ID;
	}
	public boolean isCreateWashNoDelivery() {
		return createWashNoDelivery;
	}
	public void setCreateWashNoDelivery(boolean createWashNoDelivery) {
		this.createWashNoDelivery = createWashNoDelivery;
	}
	public boolean isCreateWashCOGLine() {
		return createWashCOGLine;
	}
	public void setCreateWashCOGLine(boolean createWashCOGLine) {
		this.createWashCOGLine = createWashCOGLine;
	}
	public boolean isCreateWashLOGLine() {
		return createWashLOGLine;
	}
	public void setCreateWashLOGLine(boolean createWashLOGLine) {
		this.createWashLOGLine = createWashLOGLine;
	}
	public boolean isInvoiceLineCreated() {
		return invoiceLineCreated;
	}
	public void setInvoiceLineCreated(boolean invoiceLineCreated) {
		this.invoiceLineCreated = invoiceLineCreated;
	}
	public boolean isInvoiceLineBasedOnSoil() {
		return invoiceLineBasedOnSoil;
	}
	public void setInvoiceLineBasedOnSoil(boolean invoiceLineBasedOnSoil) {
		this.invoiceLineBasedOnSoil = invoiceLineBasedOnSoil;
	}
	public boolean isCheckDeliveryDate() {
		return checkDeliveryDate;
	}
	public void setCheckDeliveryDate(boolean checkDeliveryDate) {
		this.checkDeliveryDate = checkDeliveryDate;
	}
	public boolean isCheckFreeOfCharge() {
		return checkFreeOfCharge;
	}
	public void setCheckFreeOfCharge(boolean checkFreeOfCharge) {
		this.checkFreeOfCharge = checkFreeOfCharge;
	}
	public HashMap getAllActiveWASHPriceListsPerDate() {
		return allActiveWASHPriceListsPerDate;
	}
	public HashMap<Date, Double> getAllActiveWASHPricesPerDate() {
		return allActiveWASHPricesPerDate;
	}
	public HashMap getAllActiveSALESPriceListsPerDate() {
		return allActiveSALESPriceListsPerDate;
	}
	public HashMap<Date, Double> getAllActiveSALESPricesPerDate() {
		return allActiveSALESPricesPerDate;
	}
}
