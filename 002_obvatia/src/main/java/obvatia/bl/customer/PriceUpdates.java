/*
 * Bulk-updates stored prices, either in general price lists or in customer-specific price lists,
 * and reports every row it looks at to a progress listener and a log file. updatePrices handles
 * one price list type: it copies the user's filters into fields, writes a header describing the
 * selection, then runs updatePricesGPL or updatePricesPLPC. updatePricePerChain walks several
 * price list types in turn and afterwards rewrites the index code and lock date of the lists it
 * touched. Each per-kind updater finds the current price, skips it when a row already starts on or
 * after the reference date, and computes the new price from a percentage and/or fixed amount, or
 * restores the price from before an undo date, then stores it with startDate. All methods share
 * the instance fields for filters, counters, cached currency and open log, so only the two public
 * entry points may start work, and a result of 2 leads to a commit when canCommit is set.
 */
package obvatia.bl.customer;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerEasyCarePrice;
import obvatia.dal.billing.IPDCustomerImageCarePrice;
import obvatia.dal.billing.IPDPLPCInsurancePrice;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomerBgProtectionPrice;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDCustomerRepairPrice;
import obvatia.dal.customer.IPDCustomerReplacementPrice;
import obvatia.dal.customer.IPDCustomerSalesPrice;
import obvatia.dal.customer.IPDCustomerSpecialChargePrice;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDCustomerWeightPrice;
import obvatia.dal.customer.IPDGeneralBgProtectionPrice;
import obvatia.dal.customer.IPDGeneralEmblemPrice;
import obvatia.dal.customer.IPDGeneralInsurancePrice;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDGeneralRentPrice;
import obvatia.dal.customer.IPDGeneralRepairPrice;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPDGeneralSpecialChargePrice;
import obvatia.dal.customer.IPDGeneralWashPrice;
import obvatia.dal.customer.IPDGeneralWeightPrice;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDEmblemTemplateLinePrice;
import obvatia.dal.garment.IPDWearerEmpPrice;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import obvatia.bl.DescriptionObject;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.HelperTools;
import java.io.File;
import obvatia.dal.Transaction;
import java.util.Iterator;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerInvPrice;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.StringTokenizer;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.billing.PLPCInsurancePrice;
import java.sql.Timestamp;

/**
 * Handles price list updates. Holds the state used by the price update
 * process; the constructor sets up the session-dependent helpers, language,
 * resource bundle and module flags.
 * 	Various methods update product prices in the general price lists. This
 * obeys filters selected by the user. It can also simulate an execution.
 * Prototype scope gives every injection its own instance, because the fields below hold the state
 * of one price-update run and must not be shared between runs.
 *
 * Prototype scope gives every lookup its own instance, so the run state in the fields below
 * (dates, flags, log name) belongs to a single price update run.
 *
 * Prototype scope gives each caller its own instance. Every input and counter lives in fields, so
 * one run's state cannot leak into another run.
 *
 * Prototype scope gives each run its own instance, so the per-run fields below (dates, flags, log
 * name, msg) are not shared between concurrent price updates.
 *
 * Prototype scope gives each run its own instance, because the dates, flags and DAO references
 * below are per-run state held in fields and read by every update method.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

	/**
	 * Server message bundle, built in the constructor for the session's language. Every header,
	 * row text and error message in a run is looked up in it by key, so a missing key fails inside
	 * the run's try block and is handled there.
	 */
	ABSResourceBundle res;

	/**
	 * Name of the log subfolder. createLogFile builds the same folder name from a literal under
	 * the configured log folder.
	 */
	public static final String LOG_DIRECTORY = "PRICEUPDATE";


	/**
	 * File name prefix; both entry points pass the same text literally as the first argument of
	 * createLogFile, so the log name starts with it.
	 */
	private static final String PROCESSING_FILE_NAME = "Priceupdate";
	/**
	 * Separator and column fragments for report lines. The methods below mostly write the same
	 * spaces and colons as literals, so changing a constant alone does not change the report
	 * layout.
	 */
	private static final String SP = " ";
	private static final String TAB_1_AS_SPACES = "    ";
	private static final String TAB = "    ";
	private static final String TAB_2_AS_SPACES = "        ";
	private static final String TAB_3_AS_SPACES = "            ";
	private static final String TAB_4_AS_SPACES = "                ";
	private static final String COLUMN = ":";
	private static final String COMMA = ", ";

	/**
	 * Reason codes passed to the show methods. REASON_OK prints the old and new price; each of the
	 * other four replaces the prices with a text chosen by bundle key, e.g.
	 * REASON_HASPRICEUPDATED_SAMEDAY prints the has_already_a_price text.
	 */
	private static final int REASON_OK = 0;
	private static final int REASON_NOPRICE_PRIOR = 1;
	private static final int REASON_HASPRICEUPDATED_SAMEDAY = 2;
	private static final int REASON_NOPRICE = 3;
	private static final int REASON_HASPRICEUPDATED_AFTER = 4;

	/**
	 * Result codes of the per-kind updaters. Callers commit and count a row only when the result
	 * is HAS_NEWPRICE; the customer updaters return the literal values 1 and 2, which mean the
	 * same.
	 */
	private static final int NO_PRICE_TOINSERT = 1;
	private static final int HAS_NEWPRICE = 2;

	/**
	 * Bounds of the changes-per-week range; updatePricePerChain writes the same values -1 and 999
	 * as literals into fromChanges and toChanges.
	 */
	static final int minChangesNumber = -1;
	static final int maxChangesNumber = 999;


	/**
	 * Contains information about the processing done during
	 * a price update operation (method updatePricePerChain).
	 *
	 * The log shared by the show methods that take no log parameter.
	 */
	private ScheduledProcessLogFile logProcessing = null;
	/** Interface to information about the progress call-back activities. */
	ProxyCallbackProgressListener proxyPL;
	/**
	 * Business unit passed to the customer lookup in updatePricesPLPC; the general-list lookup
	 * does not receive it.
	 */
	long businessUnitID;
	/**
	 * Chooses the target in updatePrices: true walks general price lists through updatePricesGPL,
	 * false walks customer price lists through updatePricesPLPC. It also selects which filter
	 * lines appear in the header.
	 */
	boolean updateGeneralPriceList;
	/**
	 * Assigned only by updatePricePerChain. When true, updatePricesGPL runs for each chosen list
	 * type, leaves the main progress bar alone and may collect lists in gplList for the later
	 * index code and lock date step.
	 */
	boolean updateChainPriceList;
	/**
	 * True only during updatePricePerChain. It moves customer progress to the sub-unit bar, prints
	 * only REASON_OK rows in most show methods, suppresses the currency banner in
	 * getCurrencyForNewPrice and makes updatePricesPLPC skip customers without a percentage or
	 * undo.
	 */
	boolean updateMoreCustomerPriceListType;
	/** Kind of price list being updated */
	int priceUpdateListType;
	
	/** true if All f.i. price index codes have to be processed */
	boolean allPriceIndexCodes;
	/** Begin of price index code interval (up to which prices are selected) */
	String fromPriceIndexCode;
	/** End of price index code interval (up to which prices are selected) */
	String toPriceIndexCode;
	/**
	 * if needed for price update purposes, <code>priceIndexCode</code> refers to
	 * a specific <code>PriceIndexCode</code> whose prices are to be updated,
	 * and <code>priceIndexCode</code> is set to '' in other instances
	 */
	String priceIndexCode;
	
	/** true if all price lists have to be processed */
	boolean allPriceList;
	/**
	 * Price list code range, read only when allPriceList is false and passed unchanged to the
	 * general-list lookup.
	 */
	String fromPriceCode;
	String toPriceCode;
	/** true if all market segments have to be processed */
	boolean allMarketSegments;
	/**
	 * Market segment code range, used only for customer runs when allMarketSegments is false.
	 */
	String fromMarketSegmentCode;
	String toMarketSegmentCode;
	/** true if all customers have to be processed */
	boolean allCustomers;
	/** Begin of customer number interval (up to which customer are selected) */
	long minCustomerNumber;
	/** End of customer number interval (up to which customers are selected) */
	long maxCustomerNumber;
	/** true if all chains have to be processed */
	boolean allChains;
	/** Begin of chain code interval */
	String fromChainCode;
	/** End of chain code interval */
	String toChainCode;
	/**
	 * Product-side selection flags, each paired with the from/to range below. List type 11 forces
	 * all four of the product, group, size and finishing flags to true in updatePrices.
	 */
	boolean allProductGroups;
	boolean allProducts;
	boolean allSizes;
	boolean allFinishingMethods;
	
	/**
	 * Budget protection component selection. getBudgetProtectionComponentDescription names
	 * components 0 to 4, and updatePricesPLPC walks fromBudgetProtectionComponent to
	 * toBudgetProtectionComponent inclusive when not all are selected.
	 */
	boolean allBudgetProtectionComponents;
	int fromBudgetProtectionComponent;
	int toBudgetProtectionComponent;
	
	/**
	 * Further selection flags for weighing categories, repair types, changes per week, special
	 * charges and wearer functions; each is read by the lookups in pdPrices together with its
	 * range.
	 */
	boolean allWeighingCategories;
	boolean allRepairTypes;
	boolean allChanges;
	boolean allSpecialCharges;
	boolean allWearerFunction;
	/**
	 * Read from the plant setting SETPRICEPERCHANGE in the constructor. In the shown code it only
	 * changes the Changes_Per_Week header line for list type 3, printing All_including_star when
	 * all changes are selected.
	 */
	boolean setPricePerChange = false;
	/**
	 * From/to codes bounding each selection. They are passed unchanged to the lookups in pdPrices,
	 * which apply them, and printed in the header as "From x To y".
	 */
	String fromProductGroupCode;
	String toProductGroupCode;
	String fromProductCode;
	String toProductCode;
	String fromSizeCode;
	String toSizeCode;
	String fromFinishingMethodCode;
	String toFinishingMethodCode;
	String fromWeighingCategoryCode;
	String toWeighingCategoryCode;
	/**
	 * Changes-per-week range; the header prints it only when fromChanges is at least 1 and
	 * toChanges at most 9999, otherwise it prints All.
	 */
	long fromChanges;
	long toChanges;
	/**
	 * Frequency range; the header prints it only when fromFrequency is at least 1 and toFrequency
	 * at most 53. updatePricePerChain fixes it to 1 to 53.
	 */
	long fromFrequency;
	long toFrequency;
	String fromRepairTypeCode;
	String toRepairTypeCode;
	String fromSpecialChargeCode;
	String toSpecialChargeCode;
	String fromWearerFunctionCode;
	String toWearerFunctionCode;
	/**
	 * Repair rows hold a fixed price and a price per minute. These flags choose which of the two
	 * receive a new value; the other keeps the value of the looked-up row when it is stored.
	 */
	boolean updateFixedRepairPrice;
	boolean updatePerMinutePrice;
	/** true if percentage increase or decrease */
	boolean applyPercentage;
	/** percentage increase (>0) or decrease (<0) */
	double percentage;
	/**
	 * Fixed amount added by computeNewPrice, on its own or when a percentage leaves the price
	 * unchanged after rounding.
	 */
	boolean applyFixedAmount;
	double fixedAmount;
	/** update prices only if the currency of the price list corresponds to this currency */
	boolean applyCurrency;
	/** update prices only if the currency of the price list corresponds to this currency */
	long currencyID;
	/**
	 * start date
	 *
	 * Date of price
	 */
	Date startDate;
	/**
	 * Non-null means the run undoes a price update, which changes some message texts.
	 *
	 * Dates used when undoing a price update:
	 * undoPriceUpdateDate is the start date of the logged update,
	 * undoPriceUpdateDateMinusOne is the date at which the old price is looked up
	 */
	Date undoPriceUpdateDate;
	/**
	 * Holds the undo date as a separate value, kept in its own field next to undoPriceUpdateDate.
	 *
	 * Used as the lookup date for undo, to fetch the price valid just before the changes being
	 * undone.
	 *
	 * Used as the lookup date in undo mode so that the price valid before undoPriceUpdateDate is
	 * returned.
	 *
	 * Used to look up the price that was in force just before the update being undone; the
	 * restored price is the one valid on this day.
	 */
	Date undoPriceUpdateDateMinusOne;
	/**
	 * When set, a price whose current row already starts on or after the reference date is reported
	 * and left alone.
	 *
	 * gets whether records without selected prices should not be processed
	 */
	boolean skipProduct;
	/**
	 * When set in a customer run, every customer that has an anniversary price at startDate is
	 * skipped as a whole, with one log line.
	 */
	boolean excludeAniversary;
	/** gets whether records with inactive status should also be processed */
	boolean includeInactive;
	/**
	 * The mode flags come in pairs: an "all" flag, then a from/to range that only matters when
	 * that flag is false. The ranges are bounded by codes, numbers or components.
	 *
	 * true if update is to be committed (false = just test run)
	 */
	boolean canCommit;

	/**
	 * Price family derived from priceUpdateListType in the switch below. Several list types share
	 * one family, e.g. types 2, 3, 4, 11 and 12 all give 2. An unknown list type leaves it at its
	 * previous value, which is 0 on a fresh instance.
	 *
	 * Passed unchanged to every lookup.
	 */
	int priceType = 0;
	/**
	 * Run counters for the summary. totalRecords counts every row handed to an updater, including
	 * skipped ones; the GPL and CSPL counters count rows that received a new price.
	 */
	int totalRecords = 0;
	int totalRecordsUpdated = 0;
	int totalRecordsGPLUpdated = 0;
	int totalRecordsCSPLUpdated = 0;
	/**
	 * Count lists whose index code or lock date updatePricePerChain rewrote; totalPLCUpdated is
	 * not reset by either entry point and starts at 0 on a new instance.
	 */
	int totalGPLUpdated = 0;
	int totalPLCUpdated = 0;
	/**
	 * File name built by createLogFile, quoted in every store-failure report so the user can find
	 * the log.
	 */
	String logFileName = "";
	/**
	 * Shared message buffer; the instance is prototype-scoped, so each run has its own copy.
	 *
	 * Set on insert failure and kept in the field, so it holds the last error text after a run.
	 */
	String msg = null;
	/**
	 * Column title line and price list code printed before the first row of a list.
	 * updatePricePerChain sets both for each list type before running the updates.
	 */
	String msgProductTitle = null;
	String msgPriceTypeCode = null;


	/**
	 * Taken from AppServer when the instance is created, not when a method runs. Later work uses
	 * the session that was current at construction.
	 *
	 * The session is taken once, when the object is created, and is used for error reporting
	 * throughout the run.
	 *
	 * This is read once, when the instance is built, so it holds the session of the thread that
	 * created the instance.
	 *
	 * The session is taken when the object is built. With prototype scope, each instance captures
	 * the session current at creation.
	 *
	 * Captured when the instance is created, so it is the session of whoever requested the bean;
	 * error reports below use this user's name.
	 */
	Session session = AppServer.getCurrentSession();

	/**
	 * Loads currency rows for getCurrency and provides the currency code for the chain header.
	 */
	IPDCurrency pdCurrency;
	/**
	 * Central lookup helper: selects the rows to update and finds the current, earlier or
	 * undo-date price. It is fetched from the bean container in the constructor and cleared at the
	 * end of a successful run.
	 */
	IPricesPDHelper pdPrices;
	/**
	 * Data access objects used by the per-kind updaters; each one stores the new price row of its
	 * kind through createInfo or create.
	 */
	IPDGeneralWashPrice pdGeneralWashPrice;
	IPDGeneralRentPrice pdGeneralRentPrice;
	IPDGeneralSalesPrice pdGeneralSalesPrice;
	IPDGeneralInsurancePrice pdGeneralInsurancePrice;
	IPDGeneralBgProtectionPrice pdGeneralBgProtectionPrice;
	IPDCustomerImageCarePrice pdCustomerImageCarePrice;
	IPDCustomerEasyCarePrice pdCustomerEasyCarePrice;
	IPDGeneralReplacementPrice pdGeneralReplacementPrice;
	IPDGeneralEmblemPrice pdGeneralEmblemPrice;
	IPDGeneralRepairPrice pdGeneralRepairPrice;
	IPDGeneralWeightPrice pdGeneralWeightPrice;
	IPDGeneralSpecialChargePrice pdGeneralSpecialChargePrice;
	IPDCustomerWashPrice pdCustomerWashPrice;
	IPDCustomerRentPrice pdCustomerRentPrice;
	IPDCustomerSalesPrice pdCustomerSalesPrice;
	IPDCustomerReplacementPrice pdCustomerReplacementPrice;
	IPDCustomerRepairPrice pdCustomerRepairPrice;
	IPDEmblemTemplateLinePrice pdEmblemTemplateLinePrice;
	IPDCustomerWeightPrice pdCustomerWeightPrice;
	IPDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;
	IPDWearerEmpPrice pdWearerEmpPrice;
	IPDWearerInvPrice pdWearerInvPrice;
	/**
	 * Answers whether a customer has an anniversary price at a date; used for the
	 * excludeAniversary option.
	 */
	IPDContractsPerCustomer pdContractsPerCustomer;
    /**
     * Looks up and stores default wearer function prices for list type 25.
     */
    IPDDefaultWearerPrice pdDefaultWearerPrice;
    
    /**
     * Apply the new index code and lock date to the general and customer price lists collected
     * during a chain run.
     */
    IPDGeneralPriceList pdGeneralPriceList;
    IPDPriceListPerCustomer pdPriceListPerCustomer;
    
    /**
     * Look up and store customer insurance and customer budget protection prices.
     */
    IPDPLPCInsurancePrice pdPLPCInsurancePrice;
    IPDCustomerBgProtectionPrice pdCustomerBgProtectionPrice; 
	

	/**
	 * Currency last loaded by getCurrencyForNewPrice. It caches the decimals so a reload happens
	 * only when a row in another currency appears.
	 */
	Currency currency = null;
	/**
	 * Holds the number of decimal places for the selected currency. It starts at 0 until a
	 * currency is set.
	 *
	 * Number of decimals passed to every display call. It stays 0 unless set elsewhere before the
	 * update methods run.
	 *
	 * number of decimals of the specified currency
	 *
	 * The number of decimals passed to every showProduct call for formatting the old and new
	 * price.
	 *
	 * Decimals used when formatting the fixed amount. The value is 0 unless a currency is applied.
	 */
	int currencyDecimals = 0;

	/**
	 * Language in which product descriptions are printed in the report rows.
	 */
	Language language;
	
		
	/**
	 * General price lists collected during a committing chain run; after all list types are
	 * processed, each one gets the new index code and lock date.
	 */
	ArrayList gplList = new ArrayList();
	/**
	 * Customers collected during committing chain runs. Later in updatePricePerChain it is cleared
	 * and refilled with de-duplicated key strings.
	 */
	ArrayList customerList = new ArrayList();
	

	/** contains information about whether the system uses Easy Care or not */
	private boolean hasEasyCare;
	/** contains information about whether the system uses a customer insurance
	 *  price product or not */
	private boolean hasCustomerInsurancePriceProduct;
	/**
	 * Module flags read once per instance. hasBudgetProtection adds the budget protection line to
	 * the selection header; hasCustomerInsurancePriceProduct decides whether type 19 updates
	 * customer prices.
	 */
	private boolean hasBudgetProtection;

	/**
	 * Reads the session-bound settings once per instance: the lookup helper, the per-change
	 * pricing setting, the message bundle for the session's language and the module flags of the
	 * current plant.
	 */
	public PriceUpdates() {
		
		// pdPrices is the only data access object obtained here.
		pdPrices = (IPricesPDHelper) Main.getBean(PricesPDHelper.class);
		try {
			// A failing settings lookup is swallowed and leaves setPricePerChange at false, so
			// construction still succeeds.
			setPricePerChange = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SETPRICEPERCHANGE");
		}
		catch (Exception e) {
			
		}

		// The bundle locale combines the session language code in lower case with the JVM's
		// default country, e.g. language code NL and default country BE give the locale nl_BE.
		language = session.getCurrentLanguage();
		String languageCode = session.getCurrentLanguage().getCode();
		Locale defaultLocale = Locale.getDefault();
		String country = defaultLocale.getCountry();
		languageCode = languageCode.toLowerCase();
		res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));

		try {
			// Module checks per plant code. If any call throws, hasEasyCare is reset to false;
			// flags assigned before the failure keep their values and flags not reached stay
			// false.
			hasEasyCare = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
					"EASYCARE");
			hasCustomerInsurancePriceProduct = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
					"CUSTOMERINSURANCEPRICEPRODUCT");
			hasBudgetProtection = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
		}

		catch (Exception e) {
			hasEasyCare = false;
			
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own formatter rather than
	 * sharing one static instance.
	 *
	 * SimpleDateFormat is not thread-safe, so each thread gets its own formatter through a
	 * ThreadLocal instead of sharing one static instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// Month/day/year with hours and minutes, used for the run timestamp in the header.
			return new SimpleDateFormat("MM/dd/yyyy HH:mm");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> sdf3 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// Date-only month/day/year format for the start, lock and undo dates shown in the
			// report.
			return new SimpleDateFormat("MM/dd/yyyy");
		}
	};

	/**
	 * Entry point for one price list type. It stores every filter in fields, maps the list type to
	 * a title, log name and price family, opens the log, prints the selection header and column
	 * titles, runs the general or customer update and prints the totals. The undo dates and chain
	 * flags are not assigned here, so they keep their field values, which are null and false on a
	 * new instance. Cancellation and errors are handled inside; the log is always closed.
	 */
	@SuppressWarnings("deprecation")
	public void updatePrices(ProxyCallbackProgressListener proxyPL, int settingLogDestination, long absLogProcessJobID, long businessUnitID, boolean updateGeneralPriceList, int priceUpdateListType, boolean allPriceIndexCodes, String fromPriceIndexCode, String toPriceIndexCode,
		boolean allPriceList, String fromPriceCode, String toPriceCode, boolean allMarketSegments, String fromMarketSegmentCode, String toMarketSegmentCode, boolean allChains,
		String fromChainCode, String toChainCode, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber, boolean allProductGroups, boolean allProducts, boolean allSizes,
		boolean allFinishingMethods, boolean allWeighingCategories, boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges, boolean allWearerFunction,
		String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode,
		String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges, long fromFrequency, long toFrequency,
		String fromRepairTypeCode, String toRepairTypeCode, String fromSpecialChargeCode, String toSpecialChargeCode, String fromWearerFunctionCode, String toWearerFunctionCode,
		boolean updateFixedRepairPrice, boolean updatePerMinutePrice, boolean applyPercentage, double percentage, boolean applyFixedAmount, double fixedAmount, boolean applyCurrency, long currencyID,
		Date startDate, boolean skipProduct, boolean excludeAniversary, boolean includeInactive, boolean canCommit, boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent,
		int toBudgetProtectionComponent) throws Exception {

		// Stored in the field because the private helpers report through it; showMessage calls it
		// without a null check, so it must not be null.
		this.proxyPL = proxyPL;

		// input parameters
		this.businessUnitID = businessUnitID;
		this.updateGeneralPriceList = updateGeneralPriceList;
		// priceUpdateListType drives every branch below; values outside 1 to 28 print empty titles
		// and update nothing.
		this.priceUpdateListType = priceUpdateListType;
		this.allPriceIndexCodes = allPriceIndexCodes;
		this.fromPriceIndexCode = fromPriceIndexCode;
		this.toPriceIndexCode = toPriceIndexCode;
		this.allPriceList = allPriceList;
		this.fromPriceCode = fromPriceCode;
		this.toPriceCode = toPriceCode;
		this.allMarketSegments = allMarketSegments;
		this.fromMarketSegmentCode = fromMarketSegmentCode;
		this.toMarketSegmentCode = toMarketSegmentCode;
		this.allChains = allChains;
		this.fromChainCode = fromChainCode;
		this.toChainCode = toChainCode;
		this.allCustomers = allCustomers;
		this.minCustomerNumber = minCustomerNumber;
		this.maxCustomerNumber = maxCustomerNumber;

		this.allProductGroups = allProductGroups;
		this.allProducts = allProducts;
		this.allSizes = allSizes;
		this.allFinishingMethods = allFinishingMethods;

		if (this.priceUpdateListType == 11) {
			// wearer employment prices always select all product groups, products, sizes and finishing methods
			this.allProductGroups = true;
			this.allProducts = true;
			this.allSizes = true;
			this.allFinishingMethods = true;
		}

		// The remaining filter arguments are stored unchanged; the lookups in pdPrices decide how
		// each from/to range is applied.
		this.allWeighingCategories = allWeighingCategories;
		this.allRepairTypes = allRepairTypes;
		this.allChanges = allChanges;

		this.fromProductGroupCode = fromProductGroupCode;
		this.toProductGroupCode = toProductGroupCode;
		this.fromProductCode = fromProductCode;
		this.toProductCode = toProductCode;
		this.fromSizeCode = fromSizeCode;
		this.toSizeCode = toSizeCode;
		this.fromFinishingMethodCode = fromFinishingMethodCode;
		this.toFinishingMethodCode = toFinishingMethodCode;
		this.fromWeighingCategoryCode = fromWeighingCategoryCode;
		this.toWeighingCategoryCode = toWeighingCategoryCode;
		this.fromChanges = fromChanges;
		this.toChanges = toChanges;
		this.fromFrequency = fromFrequency;
		this.toFrequency = toFrequency;
		this.fromRepairTypeCode = fromRepairTypeCode;
		this.toRepairTypeCode = toRepairTypeCode;
		this.updateFixedRepairPrice = updateFixedRepairPrice;
		this.updatePerMinutePrice = updatePerMinutePrice;
		this.applyPercentage = applyPercentage;
		this.percentage = percentage;
		this.applyFixedAmount = applyFixedAmount;
		this.fixedAmount = fixedAmount;
		this.applyCurrency = applyCurrency;
		this.currencyID = currencyID;
		// startDate is the date every new price row starts on and the reference for all date
		// comparisons in the updaters; it must be non-null because the header formats it.
		this.startDate = startDate;
		this.skipProduct = skipProduct;
		this.excludeAniversary = excludeAniversary;
		this.includeInactive = includeInactive;

		// false gives a test run: rows are still stored through the data access objects, but
		// Transaction.commit is never called by the updates.
		this.canCommit = canCommit;

		this.allSpecialCharges = allSpecialCharges;
		this.fromSpecialChargeCode = fromSpecialChargeCode;
		this.toSpecialChargeCode = toSpecialChargeCode;
		this.allWearerFunction = allWearerFunction;
		this.fromWearerFunctionCode = fromWearerFunctionCode;
		this.toWearerFunctionCode = toWearerFunctionCode;

		this.allBudgetProtectionComponents = allBudgetProtectionComponents;
		this.fromBudgetProtectionComponent = fromBudgetProtectionComponent;
		this.toBudgetProtectionComponent = toBudgetProtectionComponent;

		// name is the localized title printed in the header; logname becomes the type part of the
		// log file name.
		String name = "", logname = "";

		// Maps the list type to its title, log name and price family. Several types share a
		// family, e.g. type 14 gives logname LeasePrice and priceType 2 like the other rent kinds.
		// An unknown type leaves name and logname empty.
		switch (this.priceUpdateListType) {
			case 1:
				name = res.getString("msgWashPrice");
				logname = "WashPrice";
				priceType = 1;
				break;
			case 2:
				name = res.getString("msgRentPerPiecePrice");
				logname = "RentPerPiecePrice";
				priceType = 2;
				break;
			case 3:
				name = res.getString("msgRentOnChangesPerWeekPrice");
				logname = "RentOnChangesPerWeekPrice";
				priceType = 2;
				break;
			case 4:
				name = res.getString("msgRentPerFrequencyPrice");
				logname = "RentPerFrequencyPrice";
				priceType = 2;
				break;
			case 5:
				name = res.getString("msgSoilWeighingPrice");
				logname = "SoilWeighingPrice";
				priceType = 5;
				break;
			case 6:
				name = res.getString("msgCleanWeighingPrice");
				logname = "CleanWeighingPrice";
				priceType = 5;
				break;
			case 7:
				name = res.getString("msgSalesPrice");
				logname = "SalesPrice";
				priceType = 4;
				break;
			case 8:
				name = res.getString("msgReplacementPrice");
				logname = "ReplacementPrice";
				priceType = 3;
				break;
			case 9:
				name = res.getString("msgRepairPrice");
				logname = "RepairPrice";
				priceType = 6;
				break;
			case 10:
				name = res.getString("msgEmblemPrice");
				logname = "EmblemPrice";
				priceType = 7;
				break;
			case 11:
				name = res.getString("msgWearerEmploymentPrice");
				logname = "WearerEmploymentPrice";
				priceType = 2;
				break;
			case 12:
				name = res.getString("msgWearerInventoryPrice");
				logname = "WearerInventoryPrice";
				priceType = 2;
				break;
			case 13:
				name = res.getString("msgWashCogOnlyPrice");
				logname = "WashCogOnlyPrice";
				priceType = 1;
				break;
			case 14:
				name = res.getString("msgLeasePrice");
				logname = "LeasePrice";
				priceType = 2;
				break;
			case 15:
				name = res.getString("msgWashSplitPrice");
				logname = "WashSplitPrice";
				priceType = 1;
				break;
			case 16:
				name = res.getString("msgRentSplitPrice");
				logname = "RentSplitPrice";
				priceType = 2;
				break;
			case 17:
				name = res.getString("msgRentUnderUsePrice");
				logname = "RentUnderUsePrice";
				priceType = 2;
				break;
			case 18:
				name = res.getString("msgImageCarePrice");
				logname = "ImageCarePrice";
				priceType = 9;
				break;
			// Type 19 shares the log name with type 27, but its title is the Easy Care text when
			// the EASYCARE module is present.
			case 19:
				name = this.hasEasyCare ? res.getString("msgEasyCarePrice") : res.getString("msgGarmentInsurancePrice");
				logname = "GarmentInsurancePrice";
				priceType = 9;
				break;
			case 20:
				name = res.getString("msgSpecialChargePrice");
				logname = "SpecialChargePrice";
				priceType = 10;
				break;
			case 21:
				name = res.getString("msgRentPerInvoiceFrequencyPrice");
				logname = "RentPerInvoiceFrequencyPrice";
				priceType = 2;
				break;
			case 22:
				name = res.getString("msgRentResidential");
				logname = "ResidentialRent";
				priceType = 2;
				break;
			case 23:
				name = res.getString("msgLoan");
				logname = "Loan";
				priceType = 2;
				break;
			case 24:
				name = res.getString("msgWashHeavySoil");
				logname = "WashHeavySoil";
				priceType = 1;
				break;
			case 25:
				name = res.getString("msgWearerFunctionSpecial");
				logname = "WearerFunctionSpecial";
				priceType = 11;
				break;
			case 26:
				name = res.getString("msgEasyCarePrice");
				logname = "EasyCarePrice";
				priceType = 9;
				break;
			case 27:
				name = res.getString("msgGarmentInsurancePrice");
				logname = "GarmentInsurancePrice";
				priceType = 9;
				break;
			// Type 28 reuses the garment insurance title with its own log name
			// BudgetProtectionType.
			case 28:
				name = res.getString("msgGarmentInsurancePrice");
				logname = "BudgetProtectionType";
				priceType = 9;
				break;
			default:
				break;
		}

		// canCommit selects both the printed mode and a part of the log name, so test runs and
		// definitive runs write to differently named files.
		String priceUpdateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run");
		String priceUpdateModeName = canCommit ? "Definitive" : "TestRun";
		// Opened before the try so the finally block can close it even when writing the header
		// fails.
		logProcessing = createLogFile("Priceupdate", logname, priceUpdateModeName, absLogProcessJobID, settingLogDestination);
		// Reset so the first row of this run loads its currency and prints the currency banner
		// again.
		currency = null;
		currencyDecimals = 0;

		try {

			// Price_update_done_at
			msg = res.getString("Price_update_done_at") + "    " + ":" + " " + sdf2.get().format(Calendar.getInstance().getTime());
			// Header lines are written one by one through showMessage, so each also reaches the
			// progress listener.
			showMessage(proxyPL, logProcessing, msg, false);

			// Price_update_mode
			msg = res.getString("Price_update_mode") + "    " + ":" + " " + priceUpdateMode;
			showMessage(proxyPL, logProcessing, msg, false);

			// Price_update_for
			msg = res.getString("Price_update_for") + "    " + ":" + " " + name;
			showMessage(proxyPL, logProcessing, msg, false);

			// Price_update
			msg = res.getString("Price_update") + "    " + ":" + " " + (updateGeneralPriceList ? res.getString("General_Pricelist") : res.getString("Customer_Related"));
			showMessage(proxyPL, logProcessing, msg, false);
			addNewLineToLog(logProcessing);

			// General-list runs filter by price index code and price list; customer runs by market
			// segment, customer number and chain.
			if (updateGeneralPriceList) {
				showUserSelection(res.getString("Price_Index_Code"), allPriceIndexCodes, fromPriceIndexCode, toPriceIndexCode);
				showUserSelection(res.getString("Price_List_t"), allPriceList, fromPriceCode, toPriceCode);
			} else {
				showUserSelection(res.getString("Market_Segment_t"), allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode);
				// Customer numbers are printed through string concatenation, e.g. min 100 and max
				// 200 print "From 100 To 200".
				showUserSelection(res.getString("Customers_t"), allCustomers, minCustomerNumber + "", maxCustomerNumber + "");
				showUserSelection(res.getString("Chain_t"), allChains, fromChainCode + "", toChainCode + "");
			}

			// The product group line applies to product-based types only; e.g. type 10 (emblem)
			// shows products and sizes below but no group line.
			if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 || priceUpdateListType == 4 ||
				priceUpdateListType == 7 || priceUpdateListType == 8 || priceUpdateListType == 12 ||
				priceUpdateListType == 13 || priceUpdateListType == 14 || priceUpdateListType == 17 ||
				priceUpdateListType == 15 || priceUpdateListType == 16 || priceUpdateListType == 26 || priceUpdateListType == 18 || priceUpdateListType == 19 ||
				priceUpdateListType == 28 || priceUpdateListType == 22 || priceUpdateListType == 23 || priceUpdateListType == 24) {
				showUserSelection(res.getString("Product_Groups_t"), allProductGroups, fromProductGroupCode, toProductGroupCode);
			}

			// Products and sizes apply to the product-based types plus emblems; the budget
			// protection line is added for these types when the module is on.
			if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 || priceUpdateListType == 4 ||
				priceUpdateListType == 7 || priceUpdateListType == 8 || priceUpdateListType == 10 || priceUpdateListType == 12 || priceUpdateListType == 13 ||
				priceUpdateListType == 14 || priceUpdateListType == 17 || priceUpdateListType == 15 || priceUpdateListType == 16 || priceUpdateListType == 26 ||
				priceUpdateListType == 18 || priceUpdateListType == 19 || priceUpdateListType == 28 || priceUpdateListType == 22 ||
				priceUpdateListType == 23 || priceUpdateListType == 24) {
					showUserSelection(res.getString("Products_t"), allProducts, fromProductCode, toProductCode);
					showUserSelection(res.getString("Size_Definitions"), allSizes, fromSizeCode, toSizeCode);

					if (this.hasBudgetProtection) {
						// Component numbers are shown through their description keys, e.g. 2
						// prints the GSP text; unknown numbers print empty.
						showUserSelection(res.getString("Budget_Protections"), allBudgetProtectionComponents, getBudgetProtectionComponentDescription(this.fromBudgetProtectionComponent),
							getBudgetProtectionComponentDescription(this.toBudgetProtectionComponent));
					}
				}

			// Only wash and rent style types have a finishing method filter; sales, replacement,
			// emblem and insurance types do not.
			if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 || priceUpdateListType == 4 ||
				priceUpdateListType == 12 || priceUpdateListType == 13 || priceUpdateListType == 14 || priceUpdateListType == 17 ||
				priceUpdateListType == 15 || priceUpdateListType == 16 || priceUpdateListType == 22 || priceUpdateListType == 23 ||
				priceUpdateListType == 24) {
				showUserSelection(res.getString("Finishing_Methods"), allFinishingMethods, fromFinishingMethodCode, toFinishingMethodCode);
			}

			if (priceUpdateListType == 3) {
				msg = res.getString("Changes_Per_Week") + "    " + ":" + " ";
				// With all changes and per-change pricing the line says All_including_star;
				// otherwise a range is printed only when both ends look valid, e.g. from 2 to 5
				// prints "From 2 To 5", while from 0 prints All.
				if (allChanges && setPricePerChange)
					msg += res.getString("All_including_star");
				else {
					if (fromChanges >= 1 && toChanges <= 9999)
						msg += res.getString("From") + " " + fromChanges + " " + res.getString("To") + " " + toChanges;
					else
						msg += res.getString("All");
				}
				showMessage(proxyPL, logProcessing, msg, false);
			}
			if (priceUpdateListType == 4) {
				msg = res.getString("Frequencies") + "    " + ":" + " ";
				// Frequencies print as a range only inside 1 to 53, e.g. from 4 to 13; any value
				// outside makes the line say All.
				if (fromFrequency >= 1 && toFrequency <= 53)
					msg += res.getString("From") + " " + fromFrequency + " " + res.getString("To") + " " + toFrequency;
				else
					msg += res.getString("All");
				showMessage(proxyPL, logProcessing, msg, false);
			}

			if (priceUpdateListType == 6 || priceUpdateListType == 5) {
				msg = res.getString("Weighing_Categories") + "    " + ":" + " ";
				// msg3 tells whether clean (type 6) or soil (type 5) weighing prices are updated.
				String msg3 = res.getString("Type_") + " " + (priceUpdateListType == 6 ? res.getString("CLEAN") : res.getString("SOIL"));
				if (allWeighingCategories)
					msg += res.getString("All_") + msg3;
				else
					msg += res.getString("From") + " " + fromWeighingCategoryCode + " " + res.getString("To") + " " + toWeighingCategoryCode + "." + msg3;
				showMessage(proxyPL, logProcessing, msg, false);
			}

			if (priceUpdateListType == 9) {
				msg = res.getString("Repair_Types") + "    " + ":" + " ";
				// The repair line also shows which of the two repair prices will change, as YES or
				// NO for each.
				String msg3 = res.getString("Update_Fixed_Repair") + (updateFixedRepairPrice ? res.getString("YES") : res.getString("NO")) + " " + res.getString("Update_Price_Per") + (updatePerMinutePrice ? res.getString("YES") : res.getString("NO"));
				if (allRepairTypes)
					msg += res.getString("All_") + msg3;
				else
					msg += res.getString("From") + " " + fromRepairTypeCode + " " + res.getString("To") + " " + toRepairTypeCode + res.getString("KEY1") + msg3;
				showMessage(proxyPL, logProcessing, msg, false);
			}

			// Special charge (type 20) and wearer function (type 25) lines follow the same
			// All-or-range pattern with their own type text.
			if (priceUpdateListType == 20) {
				msg = res.getString("SpecialCharges") + "    " + ":" + " ";
				String msg3 = res.getString("Type_") + " " + res.getString("SPECIALCHARGE");

				if (allSpecialCharges) {
					msg += res.getString("All_") + msg3;
				} else {
					msg += res.getString("From") + " " + fromSpecialChargeCode + " " + res.getString("To") + " " + toSpecialChargeCode + "." + msg3;
				}
				showMessage(proxyPL, logProcessing, msg, false);
			}

			if (priceUpdateListType == 25) {
				msg = res.getString("WearerFunctionSpecial") + "    " + ":" + " ";
				String msg3 = res.getString("Type_") + " " + res.getString("WearerFunction");

				if (allWearerFunction) {
					msg += res.getString("All_") + msg3;
				} else {
					msg += res.getString("From") + " " + fromWearerFunctionCode + " " + res.getString("To") + " " + toWearerFunctionCode + "." + msg3;
				}
				showMessage(proxyPL, logProcessing, msg, false);
			}

			addNewLineToLog(logProcessing);

			// The percentage is printed as stored, e.g. 2.5 followed by the KEY2 suffix.
			if (applyPercentage) {
				msg = res.getString("Price_update_percentage") + "    " + ":" + " " + percentage + res.getString("KEY2");
				showMessage(proxyPL, logProcessing, msg, false);
			}

			// The filter currency is loaded before the fixed amount is printed, so the amount uses
			// that currency's decimals; without a currency filter it prints with 0 decimals.
			if (applyCurrency) {
				currency = getCurrency(currencyID);
				currencyDecimals = currency.getDecimals();
			}
			if (applyFixedAmount) {
				msg = res.getString("Price_update_fixed") + "    " + ":" + " " + formatPrice(fixedAmount, currencyDecimals);
				showMessage(proxyPL, logProcessing, msg, false);
			}

			if (applyCurrency) {
				addNewLineToLog(logProcessing);
				msg = res.getString("Price_update_currency") + "    " + ":" + " " + currency.getCode();
				showMessage(proxyPL, logProcessing, msg, false);
				addNewLineToLog(logProcessing);
			}

			// Converted to java.util.Date for the formatter; a null startDate fails here and is
			// handled by the catch below.
			java.util.Date sd = new java.util.Date(startDate.getTime());
			msg = res.getString("Price_update_start") + "    " + ":" + " " + sdf3.get().format(sd);
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("Miscelaneous_") + " ";
			// The anniversary and inactive options are printed only for customer runs, because
			// only updatePricesPLPC uses them; skipProduct applies to both kinds.
			if (skipProduct || excludeAniversary || includeInactive) {
				showMessage(proxyPL, logProcessing, msg, false);
				if (skipProduct) {
					msg = res.getString("Skip_products_that");
					showMessage(proxyPL, logProcessing, msg, false);
				}
				if (excludeAniversary && !updateGeneralPriceList) {
					msg = res.getString("Exclude_Customers");
					showMessage(proxyPL, logProcessing, msg, false);
				}
				if (includeInactive && !updateGeneralPriceList) {
					msg = res.getString("Include_Inactive");
					showMessage(proxyPL, logProcessing, msg, false);
				}

			} else {
				msg += res.getString("None_selected");
				showMessage(proxyPL, logProcessing, msg, false);
			}
			addNewLineToLog(logProcessing);

			if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 7 || priceUpdateListType == 8 ||
				priceUpdateListType == 13 || priceUpdateListType == 14 || priceUpdateListType == 17 || priceUpdateListType == 15 ||
				priceUpdateListType == 16 || priceUpdateListType == 26 || priceUpdateListType == 18 || priceUpdateListType == 19 ||
				priceUpdateListType == 28 || priceUpdateListType == 22 ||
				priceUpdateListType == 23 || priceUpdateListType == 24) {
				// Product_Code	Product_Description	Size_Code	Finishing_Method_Code	Old_Price	New_Price
				msg = res.getString("Product_Code") + "    ";
				// Builds the column title line to match the row layout of the show method for this
				// type; debug mode widens the code column because rows then also print IDs.
				if (ExceptionHandlerBase.isDebugWorkingMode()) {
					msg += "    ";
				}
				msg += res.getString("Product_Description") + "    " + "    " + res.getString("Size_Code") + "    ";
				// Sales (7) and replacement (8) rows have no finishing method, so blank padding
				// replaces that column.
				if (priceUpdateListType != 7 && priceUpdateListType != 8) {
					msg += res.getString("Finishing_Method_Code") + "    ";
					if (!ExceptionHandlerBase.isDebugWorkingMode()) {
						msg += "    ";
					}
				} else {
					msg += "    " + "    " + "    ";
				}
				msg += res.getString("Old_Price") + "    " + res.getString("New_Price");
			} else if (priceUpdateListType == 3) {
				// Product_Code	Product_Description	Size_Code	Finishing_Method_Code	Changes_Per_Week	Old_Price	New_Price
				msg = res.getString("Product_Code") + "    " + res.getString("Product_Description") + "    " + "    " + res.getString("Size_Code") + "    " + res.getString("Finishing_Method_Code") + "    " + res.getString("Changes_Per_Week") + "    " + res.getString("Old_Price")
					+ "    " + res.getString("New_Price");
			} else if (priceUpdateListType == 4) {
				// Product_Code	Product_Description	Size_Code	Finishing_Method_Code	Frequency	Old_Price	New_Price
				msg = res.getString("Product_Code") + "    " + res.getString("Product_Description") + "    " + "    " + res.getString("Size_Code") + "    " + res.getString("Finishing_Method_Code") + "    " + res.getString("Frequency") + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
			} else if (priceUpdateListType == 10) {
				// Emblem_Code			Size_Code			Old_Price	New_Price
				msg = res.getString("Emblem_Code") + "    " + "    " + "    " + "    " + "    ";
				// Emblem rows are printed by the product/size showProduct; the padding here places
				// the titles over those columns.
				if (ExceptionHandlerBase.isDebugWorkingMode()) {
					msg += "    ";
				}
				msg += res.getString("Size_Code") + "    " + "    " + "    " + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
			} else if (priceUpdateListType == 6 || priceUpdateListType == 5) {
				// Weighing_Category			Old_Price	New_Price
				msg = res.getString("Weighing_Category") + "    " + "    " + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
			} else if (priceUpdateListType == 9) {
				// Repair_Type_Code			Old_Price	New_Price	Old_Price_Per_Minute	New_Price_Per_Minute
				msg = res.getString("Repair_Type_Code") + "    " + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price") + "    " + "    " + res.getString("Old_Price_Per_Minute") + " " + res.getString("New_Price_Per_Minute");
			} else if (priceUpdateListType == 11) {
				// Wearer employment titles use the fixed widths 9, 35 and 11 that
				// showWearerEmployment uses for its rows.
				msg = ABSUtil.rightPad(res.getString("Wearer"), 9, ' ') + ABSUtil.rightPad(res.getString("Wearer_Name"), 35, ' ') + ABSUtil.rightPad(res.getString("Employment"), 11, ' ') + res.getString("Old_Price") + "    " + "    " + res.getString("New_Price");
			} else if (priceUpdateListType == 12) {
				// Widths 9, 35, 13, 31, 13 and 17 match showWearerInventory, with a blank 31-wide
				// column above the product description.
				msg = ABSUtil.rightPad(res.getString("Wearer"), 9, ' ') + ABSUtil.rightPad(res.getString("Wearer_Name"), 35, ' ') + ABSUtil.rightPad(res.getString("Product"), 13, ' ') + ABSUtil.rightPad("", 31, ' ') + ABSUtil.rightPad(res.getString("Size1"), 13, ' ')
					+ ABSUtil.rightPad(res.getString("Finishing_Method"), 17, ' ') + res.getString("Old_Price") + "    " + "    " + res.getString("New_Price");
			}
			else if (priceUpdateListType == 20) {
				// Special Charges			Old_Price	New_Price
				msg = res.getString("SpecialCharges") + "    " + "    " + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
			}
			else if (priceUpdateListType == 25) {
				// Wearer Function Codes			Old_Price	New_Price

				msg = res.getString("WearerFunctionSpecial") + "    " + "    " + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
			}
			// Types with no title branch, such as 21, print whatever msg last held.
			showMessage(proxyPL, logProcessing, msg, false);

			// Only these two counters are reset here; the GPL and CSPL counters start from their
			// field value of 0 on a new instance.
			this.totalRecords = 0;
			this.totalRecordsUpdated = 0;
			addNewLineToLog(logProcessing);
			// Exactly one of the two walks runs, chosen by the general/customer flag.
			if (updateGeneralPriceList) {
				updatePricesGPL();
			} else {
				updatePricesPLPC();
			}

			// Total rows that received a new price in either list kind.
			this.totalRecordsUpdated = this.totalRecordsCSPLUpdated + this.totalRecordsGPLUpdated;

			addNewLineToLog(logProcessing);
			msg = res.getString("Total_products") + " " + this.totalRecords + " " + ".";
			showMessage(proxyPL, logProcessing, msg, false);
			String msg2 = canCommit ? "" : res.getString("_Test_Run_");
			// In a test run the first number prints 0 and the second the count that would have
			// changed, e.g. "0 from 12" followed by the test-run marker.
			msg = res.getString("Total_products1") + " " + (canCommit ? this.totalRecordsUpdated : 0) + " " + res.getString("from2") + " " + this.totalRecordsUpdated + " " + msg2 + " " + ".";
			showMessage(proxyPL, logProcessing, msg, false);
			// Drops the references held for the run. pdPrices is only fetched in the constructor,
			// so a further run needs a new instance.
			proxyPL = null;
			currency = null;
			pdPrices = null;

		} catch (ProcessCancelledException pce) {
			if (proxyPL != null) {
				proxyPL.setCancelledMessage(pce.getMessage());
			}
		} catch (Exception ex) {
			// Other failures go to the server exception handler and are not rethrown to the
			// caller.
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Runs on every path, so the log file is ended after success, cancellation or error.
			closeLog(logProcessing);
			logProcessing = null;
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance; this lets
	 * prototype instances run concurrently without sharing a formatter.
	 *
	 * SimpleDateFormat keeps mutable state and must not be shared between threads, so each thread
	 * gets its own instance of each pattern.
	 */
	private static final ThreadLocal <SimpleDateFormat> sdf = new ThreadLocal <SimpleDateFormat> ()
	{
			@Override
			protected SimpleDateFormat initialValue ()
			{
				// Timestamp for log names: year, month and day, an underscore, the hour, the
				// letter h and the minutes.
				return new SimpleDateFormat ("yyyyMMdd'_'HH'h'mm");
			}

	};

	/**
	 * Builds the process name from its parts, e.g. Priceupdate, WashPrice and TestRun give
	 * Priceupdate_WashPrice_TestRun, appends the timestamp and .log for logFileName, makes sure
	 * the PRICEUPDATE folder exists and returns a new log for that process, job ID and
	 * destination.
	 */
	private ScheduledProcessLogFile createLogFile (String fileName, String priceTypeName, String runTypeName, long absLogProcessJobID, int settingLogDestination) throws ServerArchipelException
	{
		Calendar cal = Calendar.getInstance ();
		String timestamp = sdf.get ().format (cal.getTime ());
		String processName = fileName + "_" + priceTypeName + "_" + runTypeName;
		fileName = processName + "_" + timestamp + ".log";
		String folder = null;
		// An empty configured log folder makes the folder name relative.
		if (ABSFolders.getInstance ().getLogFolder ().length () > 0)
			folder = ABSFolders.getInstance ().getLogFolder () + File.separatorChar + "PRICEUPDATE";
		else
			folder = "PRICEUPDATE";
		HelperTools.makeFolder (folder);
		// Only the name is kept in the field, for error messages; the log object receives process
		// name, timestamp and folder separately.
		logFileName = fileName;
		return new ScheduledProcessLogFile (processName, timestamp, absLogProcessJobID, settingLogDestination, folder);
	}

	/**
	 * Sends one line to the progress listener and appends it to the log with priority 3 for errors
	 * and 1 otherwise. A log write failure is reported to the server log only, so the run
	 * continues; proxyPL must not be null.
	 */
	private void showMessage (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, boolean error)
	{
		try
		{
			if (error)
				proxyPL.setErrorMessage (message);
			else
				proxyPL.setMessage (message);

			addToLog (fw, message, error ? 3 : 1);
		}
		catch (ServerArchipelException ex)
		{
			ExceptionHandlerServer.handleWithLogOnly (ex,res.getString("Cannot_write_into_log"));
		}
	}

	private void addToLog (ScheduledProcessLogFile fw, String message) throws ServerArchipelException
	{
		addToLog (fw, message, 1);
	}

	/**
	 * All log writes pass through here and add a line break after the message.
	 */
	private void addToLog (ScheduledProcessLogFile fw, String message, int priority) throws ServerArchipelException
	{
		fw.addMessageLinePlusNewLine (message, priority);
	}

	private void addNewLineToLog (ScheduledProcessLogFile fw) throws ServerArchipelException
	{
		// A line holding one space serves as the blank separator line in the report.
		addToLog (fw, " ");
	}

	/**
	 * Ends the log if one was opened; failures while closing are logged and swallowed so they
	 * cannot replace an earlier outcome.
	 */
	private void closeLog (ScheduledProcessLogFile logProcessing)
	{
		try
		{
			if (logProcessing != null)
				logProcessing.end ();
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly (ex,res.getString("Cannot_close_log_file"));
		}
	}

	/**
	 * Returns the decimal count used to round new prices: the filter currency when one is set,
	 * otherwise the row's currency. The Currency is reloaded only when the ID differs from the
	 * cached one, and in single-type runs each switch prints a banner; e.g. rows in currencies 5,
	 * 5, 7 load and print twice.
	 */
	private int getCurrencyForNewPrice (ScheduledProcessLogFile logProcessing, long dbCurrencyID) throws Exception
	{
		long localCurrencyID = 0;
		// Both the flag and a positive ID are needed, so a zero currencyID falls back to the row's
		// own currency.
		if (applyCurrency && currencyID > 0)
			localCurrencyID = currencyID;
		else
				localCurrencyID = dbCurrencyID;
		if (currency == null || currency.getID () != localCurrencyID)
		{
			currency = getCurrency (localCurrencyID);
			currencyDecimals = currency.getDecimals ();
			// Chain runs still switch the cached currency but write no banner line.
			if (!updateMoreCustomerPriceListType)
			{
				addNewLineToLog (logProcessing);
				msg = res.getString("The_Following_Prices") + " " + currency.getCode () + " " + res.getString("with") + " " + (currencyDecimals + " " + res.getString("decimals"));
				showMessage (proxyPL, logProcessing, msg, false);
				addNewLineToLog (logProcessing);
			}
		}
		return currencyDecimals;
	}

	/**
	 * Creates a Currency for the ID and lets pdCurrency fill in its code and decimals; the result
	 * is not cached here.
	 */
	private Currency getCurrency (long currencyID) throws Exception
	{
		Currency currency = new Currency (currencyID);
		pdCurrency.loadInfo (currency);
		return currency;
	}

	/**
	 * Prints one selection line, either All or "From x To y"; null bounds are printed as the text
	 * null by string concatenation.
	 */
	private void showUserSelection (String name, boolean all, String from, String to)
	{
		String msg = name + "    " + ":" + " ";
		if (all)
			msg += res.getString("All");
		else
			msg += res.getString("From") + " " + from + " " + res.getString("To") + " " + to;

		showMessage (proxyPL, logProcessing, msg, false);
	}

	/**
	 * Header line for each new general price list; debug mode also shows the list ID in brackets,
	 * and a null index code prints nothing. It writes the shared msg field.
	 */
	private void showGeneralPriceList (long generalPriceListID, String code, String priceIndexCode)
	{

		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = res.getString("General_Price_List") + "    " + ":" + " " + code + "(" + generalPriceListID + ")"  + " " + (priceIndexCode == null?"":priceIndexCode);
		else
			msg = res.getString("General_Price_List") + "    " + ":" + " " + code + " " + (priceIndexCode==null?"":priceIndexCode );

		showMessage (proxyPL, logProcessing, msg, false);
	}

	/**
	 * Formats a rent row like the four-column showProduct, with the changes value added for list
	 * types 3 and 4. Columns are padded by dupSP to fixed widths, e.g. a 5-character product code
	 * gets 7 spaces to reach 12; longer codes push the later columns right.
	 */
	private void showProductRent (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, Product product, long sizeID, String sizeCode, long finishingMethodID, String finMethodCode, int changesPerWeek, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String msg = null;
		long productID = product.getID ();
		String productCode = product.getCode ();
		DescriptionObject desc = product.getDescription (language);
		String productDescription = (desc == null ? "" : desc.getDescription ());
		if (productDescription == null)
			productDescription = "";

		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = productCode + "(" + productID + ")" + dupSP (12 - productCode.length ()) + " " + "    " + productDescription + dupSP (30 - productDescription.length ()) + " " + sizeCode + "(" + sizeID + ")" + dupSP (12 - sizeCode.length ()) + " " + finMethodCode + "(" + finishingMethodID + ")" + dupSP (6 - finMethodCode.length ());
		else
			msg = productCode + dupSP (12 - productCode.length ()) + " " + "    " + productDescription + dupSP (30 - productDescription.length ()) + " " + sizeCode + dupSP (12 - sizeCode.length ()) + " " + finMethodCode + dupSP (12 - finMethodCode.length ());
		// Types 3 and 4 add the value passed as changesPerWeek, which sits under the
		// Changes_Per_Week or Frequency title.
		if (priceUpdateListType == 3 || priceUpdateListType == 4)
			msg += "        " + (changesPerWeek) + " " + " ";

		// Any reason other than the four skip codes prints old and new prices, so REASON_OK is
		// handled by the last branch.
		if (reason == REASON_NOPRICE_PRIOR)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == REASON_NOPRICE)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == REASON_HASPRICEUPDATED_SAMEDAY)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == REASON_HASPRICEUPDATED_AFTER)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "        " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		// In chain runs only REASON_OK rows are printed; single-type runs print every row with its
		// reason.
		if (!updateMoreCustomerPriceListType || reason == REASON_OK)
			showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Row with product, size and finishing method. In undo runs the no-price-before and
	 * newer-price texts use the alternate keys has_no_price1 and has_already_a_price2.
	 */
	private void showProduct (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, Product product, long sizeID, String sizeCode, long finishingMethodID, String finMethodCode, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String msg = null;
		long productID = product.getID ();
		String productCode = product.getCode ();
		DescriptionObject desc = product.getDescription (language);
		String productDescription = (desc == null ? "" : desc.getDescription ());
		if (productDescription == null)
			productDescription = "";

		// Debug mode adds the IDs in brackets; the padding still counts only the code length, so
		// debug rows run wider than the normal layout.
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = productCode + "(" + productID + ")" + dupSP (12 - productCode.length ()) + " " + "    " + productDescription + dupSP (30 - productDescription.length ()) + " " + sizeCode + "(" + sizeID + ")" + dupSP (12 - sizeCode.length ()) + " " + finMethodCode + "(" + finishingMethodID + ")" + dupSP (6 - finMethodCode.length ());
		else
			msg = productCode + dupSP (12 - productCode.length ()) + " " + "    " + productDescription + dupSP (30 - productDescription.length ()) + " " + sizeCode + dupSP (12 - sizeCode.length ()) + " " + finMethodCode + dupSP (12 - finMethodCode.length ());
		if (reason == REASON_NOPRICE_PRIOR)
		{
			if (undoPriceUpdateDate == null)
				msg += " " + res.getString("has_no_price");
			else
				msg += " " + res.getString("has_no_price1");

		}
		else
			if (reason == REASON_NOPRICE)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == REASON_HASPRICEUPDATED_SAMEDAY)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == REASON_HASPRICEUPDATED_AFTER)
					{
						if (undoPriceUpdateDate == null)
							msg += " " + res.getString("has_already_a_price1");
						else
							msg += " " + res.getString("has_already_a_price2");

					}
					else
						msg += "        " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		if (!updateMoreCustomerPriceListType || reason == REASON_OK)
			showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Row for kinds printed without a finishing method, such as sales, replacement, emblem and
	 * most customer kinds that hold only product and size; the size column pads to 20 characters.
	 */
	private void showProduct (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, Product product, long sizeID, String sizeCode, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String msg = null;
		long productID = product.getID ();
		String productCode = product.getCode ();
		DescriptionObject desc = product.getDescription (language);
		String productDescription = (desc == null ? "" : desc.getDescription ());
		if (productDescription == null)
			productDescription = "";

		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = productCode + "(" + productID + ")" + dupSP (12 - productCode.length ()) + " " + "    " + productDescription + dupSP (30 - productDescription.length ()) + " " + sizeCode + "(" + sizeID + ")" + dupSP (12 - sizeCode.length ());
		else
			msg = productCode + dupSP (12 - productCode.length ()) + " " + "    " + productDescription + dupSP (30 - productDescription.length ()) + " " + sizeCode + dupSP (20 - sizeCode.length ());

		if (reason == REASON_NOPRICE_PRIOR)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == REASON_NOPRICE)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == REASON_HASPRICEUPDATED_SAMEDAY)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == REASON_HASPRICEUPDATED_AFTER)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "            " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		if (!updateMoreCustomerPriceListType || reason == REASON_OK)
			showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Row for a wearer employment price, padded to widths 9, 35 and 11 by ABSUtil.rightPad. It is
	 * printed in every run mode, including skipped rows in chain runs.
	 */
	private void showWearerEmployment (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String wearerNumber, String wearerName, String employmentSequence, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String msg = ABSUtil.rightPad (wearerNumber, 9, ' ') + ABSUtil.rightPad (wearerName, 35, ' ') + ABSUtil.rightPad (employmentSequence, 11, ' ');

		if (reason == REASON_NOPRICE_PRIOR)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == REASON_NOPRICE)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == REASON_HASPRICEUPDATED_SAMEDAY)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == REASON_HASPRICEUPDATED_AFTER)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "            " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Row for a wearer inventory price; the price text follows the padded finishing method column
	 * without an extra gap.
	 */
	private void showWearerInventory (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String wearerNumber, String wearerName, Product product, String sizeCode, String finMethodCode, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String productCode = product.getCode ();
		DescriptionObject desc = product.getDescription (language);
		String productDescription = (desc == null ? "" : desc.getDescription ());
		if (productDescription == null)
			productDescription = "";
		String msg = ABSUtil.rightPad (wearerNumber, 9, ' ') + ABSUtil.rightPad (wearerName, 35, ' ') + ABSUtil.rightPad (productCode, 13, ' ') + ABSUtil.rightPad (productDescription, 31, ' ') + ABSUtil.rightPad (sizeCode, 13, ' ') + ABSUtil.rightPad (finMethodCode, 17, ' ');

		if (reason == REASON_NOPRICE_PRIOR)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == REASON_NOPRICE)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == REASON_HASPRICEUPDATED_SAMEDAY)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == REASON_HASPRICEUPDATED_AFTER)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += getFormattedPrices (oldPrice, newPrice, noDecimals);

		showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Row for a weighing category; non-debug rows pad the code to 6 characters and add four
	 * spaces.
	 */
	private void showWeighingCategory (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long weighingCategoryID, String weighingCategoryCode, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = weighingCategoryCode + "(" + weighingCategoryID + ")" + dupSP (6 - weighingCategoryCode.length ());
		else
			msg = weighingCategoryCode + dupSP (6 - weighingCategoryCode.length ()) + "    ";

		if (reason == REASON_NOPRICE_PRIOR)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == REASON_NOPRICE)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == REASON_HASPRICEUPDATED_SAMEDAY)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == REASON_HASPRICEUPDATED_AFTER)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "                " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		if (!updateMoreCustomerPriceListType || reason == REASON_OK)
			showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Row for a repair type showing the fixed price pair and then the per-minute pair, both with
	 * the same decimals; it is printed in every run mode.
	 */
	private void showRepairType (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long repairTypeID, String repairTypeCode, double oldPrice, double newPrice, double oldPricePerMinute, double newPricePerMinute, int noDecimals, int reason)
	{
		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = repairTypeCode + "(" + repairTypeID + ")" + dupSP (6 - repairTypeCode.length ());
		else
			msg = repairTypeCode + dupSP (6 - repairTypeCode.length ());

		if (reason == REASON_NOPRICE_PRIOR)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == REASON_NOPRICE)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == REASON_HASPRICEUPDATED_SAMEDAY)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == REASON_HASPRICEUPDATED_AFTER)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "                " + getFormattedPrices (oldPrice, newPrice, noDecimals) + "        " + getFormattedPricesPerMinutes (oldPricePerMinute, newPricePerMinute, noDecimals);

		showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Customer heading line; writes the shared msg field, with the number padded to 12 characters.
	 */
	private void showCustomer (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long customerID, long customerNumber, String customerDescription)
	{
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = res.getString("Customer_") + " " + customerNumber + "(" + customerID + ")" + dupSP (12 - (customerNumber + "").length ()) + " " + customerDescription;
		else
			msg = res.getString("Customer_") + " " + customerNumber + dupSP (12 - (customerNumber + "").length ()) + " " + customerDescription;
		showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Row for a special charge price, printed in every run mode.
	 */
	private void showSpecialCharge (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long specialChargeID, String specialChargeCode, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = specialChargeCode + "(" + specialChargeID + ")" + dupSP (6 - specialChargeCode.length ());
		else
			msg = specialChargeCode + dupSP (6 - specialChargeCode.length ()) + "    ";

		if (reason == REASON_NOPRICE_PRIOR)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == REASON_NOPRICE)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == REASON_HASPRICEUPDATED_SAMEDAY)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == REASON_HASPRICEUPDATED_AFTER)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "                " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Row for a wearer function price, laid out like a special charge row.
	 */
	private void showWearerFunction (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long wearerFunctionID, String wearerFunctionCode, double oldPrice, double newPrice, int noDecimals, int reason, Customer customer)
	{
		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = wearerFunctionCode + "(" + wearerFunctionID + ")" + dupSP (6 - wearerFunctionCode.length ());
		else
			msg = wearerFunctionCode + dupSP (6 - wearerFunctionCode.length ()) + "    ";

		if (reason == REASON_NOPRICE_PRIOR)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == REASON_NOPRICE)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == REASON_HASPRICEUPDATED_SAMEDAY)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == REASON_HASPRICEUPDATED_AFTER)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "                " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Builds the zero part of the number pattern, e.g. 2 gives 00; a count of 0 or less gives an
	 * empty string.
	 */
	private String decimals (int noDecimals)
	{
		StringBuffer str = new StringBuffer (noDecimals);
		for (int i = 0 ; i < noDecimals; ++i)
			str.append ("0");
		return new String (str);
	}

	/**
	 * Returns length spaces, or an empty string when the length is zero or negative, so overlong
	 * values simply push the next column right.
	 */
	private String dupSP (int length)
	{
		if (length <= 0)
			return "";
		StringBuffer s = new StringBuffer (length);
		for (int i = 0 ; i < length; ++i)
			s.append (" ");
		return new String (s);
	}

	/**
	 * Fetches the general price rows matching the filters, prints a header each time the list ID
	 * changes and hands each row to the updater for the current list type. A HAS_NEWPRICE result
	 * commits at once in definitive runs, so each changed price is its own transaction. In chain
	 * runs, touched lists are also collected in gplList.
	 */
	private void updatePricesGPL() throws Exception {
		// get the prices of the general price lists that match the filters:
		ArrayList al = pdPrices.getProductsForPriceUpdateGPL(priceType, priceUpdateListType, allPriceIndexCodes,
				fromPriceIndexCode, toPriceIndexCode, allPriceList, fromPriceCode, toPriceCode, allProductGroups,
				allProducts, allSizes, allFinishingMethods, allWeighingCategories, allRepairTypes, allChanges,
				allSpecialCharges, fromProductGroupCode, toProductGroupCode, fromProductCode, toProductCode,
				fromSizeCode, toSizeCode, fromFinishingMethodCode, toFinishingMethodCode, fromWeighingCategoryCode,
				toWeighingCategoryCode, fromChanges, toChanges, fromFrequency, toFrequency, fromRepairTypeCode,
				toRepairTypeCode, fromSpecialChargeCode, toSpecialChargeCode, applyCurrency, currencyID, allChains,
				fromChainCode, toChainCode, startDate, undoPriceUpdateDate, allBudgetProtectionComponents,
				fromBudgetProtectionComponent, toBudgetProtectionComponent);
		// In chain runs the main bar counts price list types, so rows here do not move it.
		if (!updateChainPriceList)
			proxyPL.setNoOfUnitsBar(al == null ? 0 : al.size());
		// A null result is treated as an empty list after the bar has been sized to 0.
		if (al == null)
			al = new ArrayList<>();
		Iterator it = al.listIterator();
		long lastGPL_id = -1L;
		while (it.hasNext()) {
			if (!updateChainPriceList)
				proxyPL.incrementBar();
			// Counted before any check, so totalRecords includes rows that are later skipped or
			// locked.
			totalRecords++;
			GenericPrice genericPrice = (GenericPrice) it.next();
			GeneralPriceList gpl = genericPrice.getGeneralPriceList();
			int returnCode = NO_PRICE_TOINSERT;
			// A header is printed whenever the list ID differs from the previous row's, e.g. IDs
			// 4, 4, 9 print headers before the first and third rows, while 4, 9, 4 would print
			// three.
			if (lastGPL_id != gpl.getID()) {
				// a new general price list starts, show its header:
				if (lastGPL_id == -1L)
					showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);
				showGeneralPriceList(gpl.getID(), gpl.getCode() + " " + gpl.getDescription(), gpl.getPriceIndexCode());
				showMessage(proxyPL, logProcessing, msgProductTitle, false);
			}
			// && binds tighter than ||, so single-type runs always try the update, while chain
			// runs update only with a percentage or undo and no lock date on or after startDate;
			// e.g. a lock date equal to startDate compares 0 and blocks the row.
			if (updateGeneralPriceList || updateChainPriceList && (applyPercentage || undoPriceUpdateDate != null)
					&& (gpl.getPriceUpdateLockDate() == null
					|| ABSUtil.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0)) {
				// Several list types share one updater, e.g. 13, 15 and 24 all use the wash
				// updater. Types 11, 12 and 25 have no case here and leave the result at
				// NO_PRICE_TOINSERT.
				switch (priceUpdateListType) {
				case 1:
				case 13:
				case 15:
				case 24:
					returnCode = updatePricesGeneralWash(logProcessing, genericPrice);
					break;
				case 2:
				case 3:
				case 4:
				case 14:
				case 16:
				case 17:
				case 21:
				case 22:
				case 23:
					returnCode = updatePricesGeneralRent(logProcessing, genericPrice);
					break;
				case 5:
				case 6:
					returnCode = updatePricesGeneralWeighing(logProcessing, genericPrice);
					break;
				case 7:
					returnCode = updatePricesGeneralSales(logProcessing, genericPrice);
					break;
				case 8:
					returnCode = updatePricesGeneralReplacement(logProcessing, genericPrice);
					break;
				case 9:
					returnCode = updatePricesGeneralRepair(logProcessing, genericPrice);
					break;
				case 10:
					returnCode = updatePricesGeneralEmblem(logProcessing, genericPrice);
					break;
				case 18:
				case 19:
				case 26:
				case 27:
					returnCode = updatePricesGeneralInsurance(logProcessing, genericPrice);
					break;
				case 20:
					returnCode = updatePricesGeneralSpecialCharge(logProcessing, genericPrice);
					break;
				case 28:
					returnCode = updateGeneralPricesBudgetProtection(logProcessing, genericPrice);
					break;
				default:
					break;
				}
			}
			// Remembered after the update so the next row can tell whether its list changed.
			lastGPL_id = gpl.getID();
			if (returnCode == HAS_NEWPRICE) {
				// price was changed.
				if (canCommit)
					Transaction.commit();
				totalRecordsGPLUpdated++;
			}
			// Collects each list once for the later index code and lock date rewrite; a list is
			// taken when the run neither applies a percentage nor undoes, or when it has no lock
			// date, or one before startDate.
			if (updateChainPriceList && canCommit && !gplList.contains(gpl) && (!applyPercentage
					&& undoPriceUpdateDate == null || gpl.getPriceUpdateLockDate() == null
					|| ABSUtil.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0))
				gplList.add(gpl);
		}
	}

	/**
	 * Applies the percentage, then the fixed amount, rounding to the currency decimals; e.g. 10.00
	 * with 5% and 2 decimals gives 10.50, and 10.00 with a fixed amount of 0.25 alone gives 10.25.
	 * With both set, the fixed amount replaces the percentage result only when rounding left the
	 * price unchanged, e.g. 0.05 plus 5% rounds back to 0.05, so 0.30 is returned.
	 */
	private double computeNewPrice(ScheduledProcessLogFile logProcessing, long dbCurrencyID, double oldPrice)
			throws Exception {
		// Also refreshes the cached currency and may print its banner line.
		int currencyDecimals = getCurrencyForNewPrice(logProcessing, dbCurrencyID);
		double newPrice = 0.0;
		if (applyPercentage)
			newPrice = ABSUtil.round(oldPrice + oldPrice * (percentage / 100.0), currencyDecimals);
		// the fixed amount is applied alone, or when the percentage left the price unchanged:
		if (applyFixedAmount && applyPercentage && newPrice == oldPrice || applyFixedAmount && !applyPercentage)
			newPrice = ABSUtil.round(oldPrice + fixedAmount, currencyDecimals);
		return newPrice;
	}

	/**
	 * Decides for one general wash row whether a new price starting at startDate is needed, and
	 * stores it. The lookup is given washPrice and its price and start date are read from it
	 * afterwards, so each later lookup replaces what was read before. Order: missing or zero
	 * price, skip check, newer row, same-day row, then compute or restore and store.
	 */
	private int updatePricesGeneralWash(ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice) throws Exception {
		// updates existing general wash price. If the general wash price
		// doesn't exist, no price is added.
		// returns:
		// 1 - price not changed.
		// 2 - price changed.

		GeneralWashPrice washPrice = (GeneralWashPrice) genericPrice;
		// get the last price saved in the database.
		int returnCode = pdPrices.getLastPriceForUpdateGPL(
		// general price list
				washPrice.getGeneralPriceList().getID(),
				// product
				washPrice.getProduct().getID(),
				// size
				washPrice.getSizeDefinition().getID(),
				// finishing method
				washPrice.getFinishingMethod().getID(),
				// show warnings.
				false, washPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// returnCode == 1 means there's no price found. This happens when the
		// user deleted the price from the general price list.
		if (returnCode == 1 || washPrice.getPrice() == 0)
			// price was not found, or price is zero. Price is not updated.
			{
			showProduct(proxyPL, logProcessing, washPrice.getProduct(),
					washPrice.getSizeDefinition().getID(), washPrice
							.getSizeDefinition().getCode(), washPrice
							.getFinishingMethod().getID(), washPrice
							.getFinishingMethod().getCode(), 0.0, 0.0,
					currencyDecimals, REASON_NOPRICE);
			return NO_PRICE_TOINSERT;
		}
		double newPrice = 0;
		double oldPrice = washPrice.getPrice();

		// The start date of the latest stored row, compared first with the undo date in undo runs
		// and with startDate otherwise.
		Date dbStartDate = washPrice.getStartDate();
		// 		check if the startDate of the latest price in the database is
		//  equal to the date to update prices or to the date to undo changes from their latest version.
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
				(undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));

		// With skipProduct, a row starting on or after startDate is skipped; in undo runs only a
		// row strictly after the undo date is, so the row written by the undone update itself
		// (same day, compare 0) still goes on.
		if (skipProduct) {
			// Price already for selected date or higher. Show:

			if (compareResultDates >= 0 && undoPriceUpdateDate == null
					|| compareResultDates > 0) {
				showProduct(proxyPL, logProcessing, washPrice.getProduct(),
						washPrice.getSizeDefinition().getID(), washPrice
								.getSizeDefinition().getCode(), washPrice
								.getFinishingMethod().getID(), washPrice
								.getFinishingMethod().getCode(), oldPrice,
						newPrice, currencyDecimals, REASON_HASPRICEUPDATED_AFTER);
				return NO_PRICE_TOINSERT;
			}
		}
		
		// From here the comparison is against startDate in both modes.
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		// The latest row is newer than startDate, so the row valid on startDate is looked up
		// instead, this time with warnings on.
		if (compareResultDates > 0) {
			// try to find a price for the selected startDate :
			returnCode = pdPrices.getLastPriceForUpdateGPL(

			// general price list
					washPrice.getGeneralPriceList().getID(),
					// product
					washPrice.getProduct().getID(),
					// size
					washPrice.getSizeDefinition().getID(),
					// finishing method
					washPrice.getFinishingMethod().getID(),
					// show warning.
					true, washPrice, priceType, priceUpdateListType, applyCurrency, currencyID,
					// Date to get the price or the date to undo changes:
					startDate);
			// No row valid on startDate exists, so nothing is stored.
			if (returnCode == 1) {
				// price for the given date was not found, inform the user:
				oldPrice = washPrice.getPrice();
				showProduct(proxyPL, logProcessing, washPrice.getProduct(),
						washPrice.getSizeDefinition().getID(), washPrice
								.getSizeDefinition().getCode(), washPrice
								.getFinishingMethod().getID(), washPrice
								.getFinishingMethod().getCode(), oldPrice,
						newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
				return NO_PRICE_TOINSERT;
			}
			dbStartDate = washPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
		// Price for the given date or higher was found. If equal,
		// do nothing, just let the user know. Do not update:
		if (compareResultDates == 0) {
			// A row already starts exactly on startDate; storing another would duplicate that day,
			// so the row is only reported.
			showProduct(proxyPL, logProcessing, washPrice.getProduct(),
					washPrice.getSizeDefinition().getID(), washPrice
							.getSizeDefinition().getCode(), washPrice
							.getFinishingMethod().getID(), washPrice
							.getFinishingMethod().getCode(), oldPrice,
					newPrice, currencyDecimals, REASON_HASPRICEUPDATED_SAMEDAY);
			return NO_PRICE_TOINSERT;
		}

		// Price for the selected date was found, or a lower date was found,
		// or no date was found. Let the user know before updating the
		// price:

		// Compute the new price for the selected date :
		oldPrice = washPrice.getPrice();
		// Normal runs derive the new price from the old one; undo runs restore the price that was
		// valid the day before the undone update.
		if (undoPriceUpdateDate == null)
			newPrice = computeNewPrice(logProcessing, washPrice
					.getGeneralPriceList().getCurrency().getID(), oldPrice);
		else {
			// Looking up at undoPriceUpdateDateMinusOne replaces the contents of washPrice with
			// that earlier row.
			returnCode = pdPrices.getLastPriceForUpdateGPL(
			// general price list
					washPrice.getGeneralPriceList().getID(),
					// product
					washPrice.getProduct().getID(),
					// size
					washPrice.getSizeDefinition().getID(),
					// finishing method
					washPrice.getFinishingMethod().getID(),
					// show warnings.
					true, washPrice, priceType, priceUpdateListType, applyCurrency, currencyID,
					// Date to get the price or the date to undo changes:
					undoPriceUpdateDateMinusOne);
			if (returnCode == 1) {
				oldPrice = washPrice.getPrice();
				showProduct(proxyPL, logProcessing, washPrice.getProduct(),
						washPrice.getSizeDefinition().getID(), washPrice
								.getSizeDefinition().getCode(), washPrice
								.getFinishingMethod().getID(), washPrice
								.getFinishingMethod().getCode(), oldPrice,
						newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
				return NO_PRICE_TOINSERT;
			}
			// compute currency decimals:
			getCurrencyForNewPrice(logProcessing,
					washPrice.getGeneralPriceList().getCurrency().getID());

			// undo the latest price:
			newPrice = washPrice.getPrice();

		}
		// The looked-up row object is reused: its start date and price are overwritten before
		// createInfo stores it.
		try {
			washPrice.setStartDate(startDate);
			washPrice.setPrice(newPrice);
			pdGeneralWashPrice.createInfo(washPrice);
		} catch (Exception ex) {
			// A store failure is shown as an error line, reported to the server handler with the
			// user's name and the log file name, and counted as not changed, so the walk continues
			// with the next row.
			msg = res.getString("Error_updating_price") + " "
					+ washPrice.getProduct().getCode() + " " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex, session.getSysUserProfile()
					.getName(), msg + msgAdd, false, true, session, null);
			return NO_PRICE_TOINSERT;
		}
		showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice
				.getSizeDefinition().getID(), washPrice.getSizeDefinition()
				.getCode(), washPrice.getFinishingMethod().getID(), washPrice
				.getFinishingMethod().getCode(), oldPrice, newPrice,
				currencyDecimals, REASON_OK);
		return HAS_NEWPRICE; // price was changed.
	}

	/**
	 * Same decision order as the wash updater, printed through showProductRent so rent rows show
	 * their changes value, and with the type of rent set from the list type before storing.
	 */
	private int updatePricesGeneralRent(ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice) throws Exception {
		// updates existing general rent prices. If the general rent price doesn't exist, no price is
		// added.
		// returns:
		// 1 - price not changed.
		// 2 - price changed.
		GeneralRentPrice rentPrice = (GeneralRentPrice) genericPrice;

		// get the last price saved in the database.
		int returnCode = pdPrices.getLastPriceForUpdateGPL(
		// general price list
				rentPrice.getGeneralPriceList().getID(),
				// product
				rentPrice.getProduct().getID(),
				// size
				rentPrice.getSizeDefinition().getID(),
				// finishing method
				rentPrice.getFinishingMethod().getID(),
				// show warnings.
				false, rentPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// returnCode == 1 means there's no price found. This happens when the
		// user deleted the price from the general price list.
		if (returnCode == 1 || rentPrice.getPrice() == 0) {
			// price was not found, or price is zero. Price is not updated.
			showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
					rentPrice.getSizeDefinition().getID(), rentPrice
							.getSizeDefinition().getCode(), rentPrice
							.getFinishingMethod().getID(), rentPrice
							.getFinishingMethod().getCode(), rentPrice
							.getChangesPerWeek(), 0.0, 0.0, currencyDecimals, REASON_NOPRICE);
			return NO_PRICE_TOINSERT;
		}
		double newPrice = 0;
		double oldPrice = rentPrice.getPrice();
		// The skip and same-day checks work exactly as for wash prices, comparing the latest row's
		// start date.
		Date dbStartDate = rentPrice.getStartDate();
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
				(undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));

		// With skipProduct, a row on or after startDate is skipped; in undo runs only a row after
		// the undo date is.
		if (skipProduct) {
			// 		Price already for selected date or higher. Show:
			if (compareResultDates >= 0 && undoPriceUpdateDate == null
					|| compareResultDates > 0) {
				showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
						rentPrice.getSizeDefinition().getID(), rentPrice
								.getSizeDefinition().getCode(), rentPrice
								.getFinishingMethod().getID(), rentPrice
								.getFinishingMethod().getCode(), rentPrice
								.getChangesPerWeek(), oldPrice, newPrice,
						currencyDecimals, REASON_HASPRICEUPDATED_AFTER);
				return NO_PRICE_TOINSERT;
			}
		}
		
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		// A row newer than startDate triggers a second lookup at startDate, replacing the values
		// in rentPrice.
		if (compareResultDates > 0) {
			// try to find a price for the selected startDate :
			returnCode = pdPrices.getLastPriceForUpdateGPL(
			// general price list
					rentPrice.getGeneralPriceList().getID(),
					// product
					rentPrice.getProduct().getID(),
					// size
					rentPrice.getSizeDefinition().getID(),
					// finishing method
					rentPrice.getFinishingMethod().getID(),
					// show warnings.
					true, rentPrice, priceType, priceUpdateListType, applyCurrency, currencyID,
					// Date to get the price or the date to undo changes:
					startDate);
			if (returnCode == 1) {
				// price for the given date was not found, inform the user:
				showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
						rentPrice.getSizeDefinition().getID(), rentPrice
								.getSizeDefinition().getCode(), rentPrice
								.getFinishingMethod().getID(), rentPrice
								.getFinishingMethod().getCode(), rentPrice
								.getChangesPerWeek(), oldPrice, newPrice,
						currencyDecimals, REASON_NOPRICE_PRIOR);
				return NO_PRICE_TOINSERT;
			}
			dbStartDate = rentPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
		// Same-day rows are reported and left alone so no duplicate row is created for startDate.
		if (compareResultDates == 0) {
			// Price for the given date or higher was found. If equal,
			// do nothing, just let the user know. Do not update:
			showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
					rentPrice.getSizeDefinition().getID(), rentPrice
							.getSizeDefinition().getCode(), rentPrice
							.getFinishingMethod().getID(), rentPrice
							.getFinishingMethod().getCode(), rentPrice
							.getChangesPerWeek(), oldPrice, newPrice,
					currencyDecimals, REASON_HASPRICEUPDATED_SAMEDAY);
			return NO_PRICE_TOINSERT;
		}

		// Price for the selected date was found, or a lower date was found,
		// or no date was found. Let the user know:

		// Compute the new price for the selected date :
		oldPrice = rentPrice.getPrice();
		if (undoPriceUpdateDate == null)
			newPrice = computeNewPrice(logProcessing, rentPrice
					.getGeneralPriceList().getCurrency().getID(), oldPrice);
		else {
			// Undo runs take the price valid the day before the undone update as the new price.
			returnCode = pdPrices.getLastPriceForUpdateGPL(
			// general price list
					rentPrice.getGeneralPriceList().getID(),
					// product
					rentPrice.getProduct().getID(),
					// size
					rentPrice.getSizeDefinition().getID(),
					// finishing method
					rentPrice.getFinishingMethod().getID(),
					// show warnings.
					true, rentPrice, priceType, priceUpdateListType, applyCurrency, currencyID, 
					// Date to get the price or the date to undo changes:
					undoPriceUpdateDateMinusOne);
			if (returnCode == 1) {
				oldPrice = rentPrice.getPrice();
				showProduct(proxyPL, logProcessing, rentPrice.getProduct(),
						rentPrice.getSizeDefinition().getID(), rentPrice
								.getSizeDefinition().getCode(), rentPrice
								.getFinishingMethod().getID(), rentPrice
								.getFinishingMethod().getCode(), oldPrice,
						newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
				return NO_PRICE_TOINSERT;
			}
			// compute currency decimals:
			getCurrencyForNewPrice(logProcessing, rentPrice
					.getGeneralPriceList().getCurrency().getID());
			// undo the latest price:
			newPrice = rentPrice.getPrice();
		}
		try {
			rentPrice.setStartDate(startDate);
			// The type of rent is set from the list type, e.g. 3 stores 2 and 17 stores 5; types
			// 21 and any other type not listed keep the type read with the row.
			rentPrice.setPrice(newPrice);
			// update the rent type :
			if (priceUpdateListType == 2)
				rentPrice.setTypeOfRent(1);
			else if (priceUpdateListType == 3)
				rentPrice.setTypeOfRent(2);
			else if (priceUpdateListType == 4)
				rentPrice.setTypeOfRent(4);
			else if (priceUpdateListType == 17)
				rentPrice.setTypeOfRent(5);
			else if (priceUpdateListType == 14)
				rentPrice.setTypeOfRent(6);
			else if (priceUpdateListType == 16)
				rentPrice.setTypeOfRent(7);
			else if (priceUpdateListType == 22)
				rentPrice.setTypeOfRent(9);
			else if (priceUpdateListType == 23)
				rentPrice.setTypeOfRent(10);
			pdGeneralRentPrice.createInfo(rentPrice);
		} catch (Exception ex) {
			msg = res.getString("Error_updating_price") + " "
					+ rentPrice.getProduct().getCode() + " " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex, session.getSysUserProfile()
					.getName(), msg + msgAdd, false, true, session, null);
			return NO_PRICE_TOINSERT;
		}
		showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
				rentPrice.getSizeDefinition().getID(), rentPrice
						.getSizeDefinition().getCode(), rentPrice
						.getFinishingMethod().getID(), rentPrice
						.getFinishingMethod().getCode(), rentPrice
						.getChangesPerWeek(), oldPrice, newPrice,
				currencyDecimals, REASON_OK);
		return HAS_NEWPRICE; // price was changed.
	}
	
	/**
	 * General budget protection prices are keyed by list, product, size and price component. -1 is
	 * passed in place of a finishing method ID and an empty code is printed in that column.
	 */
	private int updateGeneralPricesBudgetProtection( ScheduledProcessLogFile logProcessing, GenericPrice genericPrice )
		throws Exception {
		// ///////////////////////////////////////////////////////////////////////////////////////////
		// Indicates whether the price list already had a price on the given date.
		// If it did, return.
		// ///////////////////////////////////////////////////////////////////////////////////////////
		int returnCode;
		GeneralBgProtectionPrice generalBgProtectionPrice = ( GeneralBgProtectionPrice ) genericPrice;
		// The extra last argument limits every lookup to this row's price component.
		returnCode = pdPrices.getLastPriceForUpdateGPL(
			generalBgProtectionPrice.getGeneralPriceList().getID(),
			generalBgProtectionPrice.getProduct().getID(),
			generalBgProtectionPrice.getSizeDefinition().getID(),
			-1L,
			false,
			generalBgProtectionPrice, 
			priceType,
			priceUpdateListType,
			applyCurrency, 
			currencyID,
			startDate,
			generalBgProtectionPrice.getPriceComponent() );
		// A missing or zero price is reported as REASON_NOPRICE and nothing is stored.
		if( returnCode == 1
			|| generalBgProtectionPrice.getPrice() == 0.0 ) {
			showProduct(
				proxyPL,
				logProcessing,
				generalBgProtectionPrice.getProduct(),
				generalBgProtectionPrice.getSizeDefinition().getID(),
				generalBgProtectionPrice.getSizeDefinition().getCode(),
				-1L,
				"",
				0.00,
				0.00,
				currencyDecimals,
				REASON_NOPRICE );
			return NO_PRICE_TOINSERT;
		}
		else {
			double oldPrice = 0.00;
			double newPrice = 0.00;
			oldPrice = generalBgProtectionPrice.getPrice();
			Date dbStartDate = generalBgProtectionPrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(
				dbStartDate,
				undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate );
			// With skipProduct, rows on or after startDate are skipped; in undo runs only rows
			// after the undo date are.
			if( skipProduct == true
				&& ( ( compareResultDates >= 0 && undoPriceUpdateDate == null )
					|| compareResultDates > 0 )
			  ) {
				showProduct(
					proxyPL,
					logProcessing,
					generalBgProtectionPrice.getProduct(),
					generalBgProtectionPrice.getSizeDefinition().getID(),
					generalBgProtectionPrice.getSizeDefinition().getCode(),
					-1L,
					"",
					oldPrice,
					newPrice,
					currencyDecimals,
					REASON_HASPRICEUPDATED_AFTER );
				return NO_PRICE_TOINSERT;
			}
			// Newer price exists
			compareResultDates = ABSUtil.compareSQLDates( dbStartDate, startDate );
			// A row newer than startDate leads to a lookup of the row valid on startDate for the
			// same component.
			if( compareResultDates > 0 )
			{
				returnCode = pdPrices.getLastPriceForUpdateGPL(
					generalBgProtectionPrice.getGeneralPriceList().getID(),
					generalBgProtectionPrice.getProduct().getID(),
					generalBgProtectionPrice.getSizeDefinition().getID(),
					-1L,
					true,
					generalBgProtectionPrice, 
					priceType,
					priceUpdateListType,
					applyCurrency, 
					currencyID,
					startDate,
					generalBgProtectionPrice.getPriceComponent() );
				if( returnCode == 1 )
				{
					oldPrice = generalBgProtectionPrice.getPrice();
				  	showProduct(
					  	proxyPL,
					  	logProcessing,
					  	generalBgProtectionPrice.getProduct(),
					  	generalBgProtectionPrice.getSizeDefinition().getID(),
					  	generalBgProtectionPrice.getSizeDefinition().getCode(),
					  	-1L,
					  	"",
					  	oldPrice,
					  	newPrice,
					  	currencyDecimals,
					  	REASON_NOPRICE_PRIOR );
					return NO_PRICE_TOINSERT;
				}
				dbStartDate = generalBgProtectionPrice.getStartDate();
				// Equal price exists
				compareResultDates = ABSUtil.compareSQLDates( dbStartDate, startDate );
			}
			// A row starting on startDate is reported instead of stored again.
			if( compareResultDates == 0 )
			{
				showProduct(
					proxyPL,
					logProcessing,
					generalBgProtectionPrice.getProduct(),
					generalBgProtectionPrice.getSizeDefinition().getID(),
					generalBgProtectionPrice.getSizeDefinition().getCode(),
					-1L,
					"",
					oldPrice,
					newPrice,
					currencyDecimals,
					REASON_HASPRICEUPDATED_SAMEDAY );
				return NO_PRICE_TOINSERT;
			}
			
			// If code continues to run at this point it is made sure that the last price is smaller
			// than the given date and an update should take place.

			oldPrice = generalBgProtectionPrice.getPrice();
			// Normal runs compute the new price; undo runs restore the component price valid the
			// day before the undone update.
			if( undoPriceUpdateDate == null )
			  newPrice = computeNewPrice(
			  	  logProcessing,
			  	  generalBgProtectionPrice.getGeneralPriceList().getCurrency().getID(),
			  	  oldPrice );
		    else
		    {
				// Take the last price which was valid before the chosen date.
				returnCode = pdPrices.getLastPriceForUpdateGPL(
					generalBgProtectionPrice.getGeneralPriceList().getID(),
					generalBgProtectionPrice.getProduct().getID(),
					generalBgProtectionPrice.getSizeDefinition().getID(),
					-1L,
					true,
					generalBgProtectionPrice, 
					priceType,
					priceUpdateListType,
					applyCurrency, 
					currencyID,
					undoPriceUpdateDateMinusOne,
					generalBgProtectionPrice.getPriceComponent() );
				if( returnCode == 1 )
				{
					oldPrice = generalBgProtectionPrice.getPrice();
				  	showProduct(
				  		proxyPL,
					  	logProcessing,
					  	generalBgProtectionPrice.getProduct(),
					  	generalBgProtectionPrice.getSizeDefinition().getID(),
					  	generalBgProtectionPrice.getSizeDefinition().getCode(),
					  	-1L,
					  	"",
					  	oldPrice,
					  	newPrice,
					  	currencyDecimals,
					  	REASON_NOPRICE_PRIOR );
					return NO_PRICE_TOINSERT;
				}
			    // Loads the currency so the report uses the right decimals, even though the
			    // restored price needs no rounding.
			    getCurrencyForNewPrice( logProcessing, generalBgProtectionPrice.getGeneralPriceList().getCurrency().getID() );
				newPrice = generalBgProtectionPrice.getPrice(); 
		    }
			// Set the price and the start date of the new price.
			try
			{
				// The component set on the row by the lookup is kept, so the stored row belongs to
				// the same component.
				generalBgProtectionPrice.setStartDate( startDate );
				generalBgProtectionPrice.setPrice( newPrice );
				pdGeneralBgProtectionPrice.createInfo( generalBgProtectionPrice );
			}
			catch( Exception ex )
			{
			  	msg = res.getString("Error_updating_price") + " " + generalBgProtectionPrice.getProduct().getCode() + " " + ".";
			  	String msgAdd = res.getString("See_server_error_log_");
			  	showMessage( proxyPL, logProcessing, msg + msgAdd, true );
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle( ex, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null );
				return NO_PRICE_TOINSERT;
			}
			showProduct(
				proxyPL,
				logProcessing,
				generalBgProtectionPrice.getProduct(),
				generalBgProtectionPrice.getSizeDefinition().getID(),
				generalBgProtectionPrice.getSizeDefinition().getCode(),
				-1L,
				"",
				oldPrice,
				newPrice,
				currencyDecimals,
				REASON_OK );
			return HAS_NEWPRICE;
		}
	}
	
	/**
	 * General sales prices, keyed by list, product and size, with 0 passed in place of the
	 * finishing method; same decision order as the other general updaters.
	 */
	private int updatePricesGeneralSales( ScheduledProcessLogFile logProcessing, GenericPrice genericPrice )
		throws Exception
	{
		// ///////////////////////////////////////////////////////////////////////////////////////////
		// Indicates whether the price list already had a price on the given date.
		// If it did, return.
		// ///////////////////////////////////////////////////////////////////////////////////////////
		int returnCode;
		GeneralSalesPrice salesPrice = ( GeneralSalesPrice ) genericPrice;
		// The first lookup, without warnings, returns the row that applies at startDate, or
		// returnCode 1 when the price was removed.
		returnCode = pdPrices.getLastPriceForUpdateGPL(
				salesPrice.getGeneralPriceList().getID(),
				salesPrice.getProduct().getID(),
				salesPrice.getSizeDefinition().getID(),
				0L,
				false,
				salesPrice, 
				priceType,
				priceUpdateListType,
				applyCurrency, 
				currencyID,
				startDate );
		if( returnCode == 1
			|| salesPrice.getPrice() == 0.0 )
		{
			showProduct(
					proxyPL,
					logProcessing,
					salesPrice.getProduct(),
					salesPrice.getSizeDefinition().getID(),
					salesPrice.getSizeDefinition().getCode(),
					0.00,
					0.00,
					currencyDecimals,
					REASON_NOPRICE );
			return NO_PRICE_TOINSERT;
		}
		else
		{
			double oldPrice = 0.00;
			double newPrice = 0.00;
			oldPrice = salesPrice.getPrice();
			Date dbStartDate = salesPrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(
				dbStartDate,
				undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate );
			// The skip test uses the undo date in undo runs, so the undone update's own row is not
			// skipped.
			if( skipProduct == true
					&& ( ( compareResultDates >= 0 && undoPriceUpdateDate == null )
							|| compareResultDates > 0 )
									)
			{
				showProduct(
					proxyPL,
					logProcessing,
					salesPrice.getProduct(),
					salesPrice.getSizeDefinition().getID(),
					salesPrice.getSizeDefinition().getCode(),
					oldPrice,
					newPrice,
					currencyDecimals,
					REASON_HASPRICEUPDATED_AFTER );
				return NO_PRICE_TOINSERT;
			}
			// Newer price exists
			compareResultDates = ABSUtil.compareSQLDates( dbStartDate, startDate );
			// A newer row than startDate leads to a second lookup at startDate with warnings on.
			if( compareResultDates > 0 )
			{
				returnCode = pdPrices.getLastPriceForUpdateGPL(
						salesPrice.getGeneralPriceList().getID(),
						salesPrice.getProduct().getID(),
						salesPrice.getSizeDefinition().getID(),
						0L,
						true,
						salesPrice, 
						priceType,
						priceUpdateListType,
						applyCurrency, 
						currencyID,
						startDate );
				if( returnCode == 1 )
				{
					oldPrice = salesPrice.getPrice();
					showProduct(
							proxyPL,
							logProcessing,
							salesPrice.getProduct(),
							salesPrice.getSizeDefinition().getID(),
							salesPrice.getSizeDefinition().getCode(),
							oldPrice,
							newPrice,
							currencyDecimals,
							REASON_NOPRICE_PRIOR );
					return NO_PRICE_TOINSERT;
				}
				dbStartDate = salesPrice.getStartDate();
				// Equal price exists
				compareResultDates = ABSUtil.compareSQLDates( dbStartDate, startDate );
			}
			if( compareResultDates == 0 )
			{
				showProduct(
						proxyPL,
						logProcessing,
						salesPrice.getProduct(),
						salesPrice.getSizeDefinition().getID(),
						salesPrice.getSizeDefinition().getCode(),
						oldPrice,
						newPrice,
						currencyDecimals,
						REASON_HASPRICEUPDATED_SAMEDAY );
				return NO_PRICE_TOINSERT;
			}
			
			// If code continues to run at this point it is made sure that the last price is smaller
			// than the given date and an update should take place.

			oldPrice = salesPrice.getPrice();
			// Normal runs compute from the old price; undo runs restore the price valid the day
			// before the undone update.
			if( undoPriceUpdateDate == null )
			  newPrice = computeNewPrice(
					  logProcessing,
					  salesPrice.getGeneralPriceList().getCurrency().getID(),
					  oldPrice );
		    else
		    {
				// Take the last price which was valid before the chosen date.
				returnCode = pdPrices.getLastPriceForUpdateGPL(
						salesPrice.getGeneralPriceList().getID(),
						salesPrice.getProduct().getID(),
						salesPrice.getSizeDefinition().getID(),
						0L,
						true,
						salesPrice, 
						priceType,
						priceUpdateListType,
						applyCurrency, 
						currencyID,
						undoPriceUpdateDateMinusOne );
				if( returnCode == 1 )
				{
					oldPrice = salesPrice.getPrice();
					showProduct(
						proxyPL,
					  	logProcessing,
					  	salesPrice.getProduct(),
					  	salesPrice.getSizeDefinition().getID(),
					  	salesPrice.getSizeDefinition().getCode(),
					  	oldPrice,
					  	newPrice,
					  	currencyDecimals,
					  	REASON_NOPRICE_PRIOR );
					return NO_PRICE_TOINSERT;
				}
			    getCurrencyForNewPrice( logProcessing, salesPrice.getGeneralPriceList().getCurrency().getID() );
				newPrice = salesPrice.getPrice(); 
		    }
			// Set the price and the start date of the new price.
			try
			{
				// The looked-up row gets startDate and the new price before createInfo stores it
				// as the new sales price.
				salesPrice.setStartDate( startDate );
				salesPrice.setPrice( newPrice );
				pdGeneralSalesPrice.createInfo( salesPrice );
			}
			catch( Exception ex )
			{
			  	msg = res.getString("Error_updating_price") + " " + salesPrice.getProduct().getCode() + " " + ".";
			  	String msgAdd = res.getString("See_server_error_log_");
			  	showMessage( proxyPL, logProcessing, msg + msgAdd, true );
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle( ex, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null );
				return NO_PRICE_TOINSERT;
			}
			showProduct(
					proxyPL,
					logProcessing,
					salesPrice.getProduct(),
					salesPrice.getSizeDefinition().getID(),
					salesPrice.getSizeDefinition().getCode(),
					oldPrice,
					newPrice,
					currencyDecimals,
					REASON_OK );
			return HAS_NEWPRICE;
		}
	}

	/**
	 * General insurance prices for list types 18, 19, 26 and 27, keyed by list, product, size and
	 * finishing method; same decision order as the other general updaters.
	 */
	private int updatePricesGeneralInsurance(
		ScheduledProcessLogFile logProcessing,
		GenericPrice genericPrice )
			throws Exception
	{
		// ///////////////////////////////////////////////////////////////////////////////////////////
		// Indicates whether the price list already had a price on the given date.
		// If it did, return.
		// ///////////////////////////////////////////////////////////////////////////////////////////
		int returnCode;
		GeneralInsurancePrice insurancePrice = ( GeneralInsurancePrice ) genericPrice;
		// The first lookup passes warnings off; the later ones pass true.
		returnCode = pdPrices.getLastPriceForUpdateGPL(
				insurancePrice.getGeneralPriceList().getID(),
				insurancePrice.getProduct().getID(),
				insurancePrice.getSizeDefinition().getID(),
				insurancePrice.getFinishingMethod().getID(),
				false,
				insurancePrice, 
				priceType,
				priceUpdateListType,
				applyCurrency, 
				currencyID,
				startDate );
		if( returnCode == 1
			|| insurancePrice.getPrice() == 0.0 )
		{
			showProduct(
					proxyPL,
					logProcessing,
					insurancePrice.getProduct(),
					insurancePrice.getSizeDefinition().getID(),
					insurancePrice.getSizeDefinition().getCode(),
					insurancePrice.getFinishingMethod().getID(),
					insurancePrice.getFinishingMethod().getCode(),
					0.00,
					0.00,
					currencyDecimals,
					REASON_NOPRICE );
			return NO_PRICE_TOINSERT;
		}
		else
		{
			double oldPrice = 0.00;
			double newPrice = 0.00;
			oldPrice = insurancePrice.getPrice();
			Date dbStartDate = insurancePrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(
				dbStartDate,
				undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate );
			// With skipProduct, rows on or after startDate are skipped, or in undo runs rows after
			// the undo date.
			if( skipProduct == true
					&& ( ( compareResultDates >= 0 && undoPriceUpdateDate == null )
							|| compareResultDates > 0 )
									)
			{
				showProduct(
					proxyPL,
					logProcessing,
					insurancePrice.getProduct(),
					insurancePrice.getSizeDefinition().getID(),
					insurancePrice.getSizeDefinition().getCode(),
					insurancePrice.getFinishingMethod().getID(),
					insurancePrice.getFinishingMethod().getCode(),
					oldPrice,
					newPrice,
					currencyDecimals,
					REASON_HASPRICEUPDATED_AFTER );
				return NO_PRICE_TOINSERT;
			}
			// Newer price exists
			compareResultDates = ABSUtil.compareSQLDates( dbStartDate, startDate );
			// A row newer than startDate triggers the lookup at startDate.
			if( compareResultDates > 0 )
			{
				returnCode = pdPrices.getLastPriceForUpdateGPL(
						insurancePrice.getGeneralPriceList().getID(),
						insurancePrice.getProduct().getID(),
						insurancePrice.getSizeDefinition().getID(),
						insurancePrice.getFinishingMethod().getID(),
						true,
						insurancePrice, 
						priceType,
						priceUpdateListType,
						applyCurrency, 
						currencyID,
						startDate );
				if( returnCode == 1 )
				{
					oldPrice = insurancePrice.getPrice();
					showProduct(
							proxyPL,
							logProcessing,
							insurancePrice.getProduct(),
							insurancePrice.getSizeDefinition().getID(),
							insurancePrice.getSizeDefinition().getCode(),
							insurancePrice.getFinishingMethod().getID(),
							insurancePrice.getFinishingMethod().getCode(),
							oldPrice,
							newPrice,
							currencyDecimals,
							REASON_NOPRICE_PRIOR );
					return NO_PRICE_TOINSERT;
				}
				dbStartDate = insurancePrice.getStartDate();
				// Equal price exists
				compareResultDates = ABSUtil.compareSQLDates( dbStartDate, startDate );
			}
			if( compareResultDates == 0 )
			{
				showProduct(
						proxyPL,
						logProcessing,
						insurancePrice.getProduct(),
						insurancePrice.getSizeDefinition().getID(),
						insurancePrice.getSizeDefinition().getCode(),
						insurancePrice.getFinishingMethod().getID(),
						insurancePrice.getFinishingMethod().getCode(),
						oldPrice,
						newPrice,
						currencyDecimals,
						REASON_HASPRICEUPDATED_SAMEDAY );
				return NO_PRICE_TOINSERT;
			}
			
			// If code continues to run at this point it is made sure that the last price is smaller
			// than the given date and an update should take place.

			oldPrice = insurancePrice.getPrice();
			// New price from computeNewPrice, or in undo runs the price the day before the undone
			// update.
			if( undoPriceUpdateDate == null )
			  newPrice = computeNewPrice(
					  logProcessing,
					  insurancePrice.getGeneralPriceList().getCurrency().getID(),
					  oldPrice );
		    else
		    {
				// Take the last price which was valid before the chosen date.
				returnCode = pdPrices.getLastPriceForUpdateGPL(
						insurancePrice.getGeneralPriceList().getID(),
						insurancePrice.getProduct().getID(),
						insurancePrice.getSizeDefinition().getID(),
						insurancePrice.getFinishingMethod().getID(),
						true,
						insurancePrice, 
						priceType,
						priceUpdateListType,
						applyCurrency, 
						currencyID,
						undoPriceUpdateDateMinusOne );
				if( returnCode == 1 )
				{
					oldPrice = insurancePrice.getPrice();
					showProduct(
						proxyPL,
					  	logProcessing,
					  	insurancePrice.getProduct(),
					  	insurancePrice.getSizeDefinition().getID(),
					  	insurancePrice.getSizeDefinition().getCode(),
					  	insurancePrice.getFinishingMethod().getID(),
					  	insurancePrice.getFinishingMethod().getCode(),
					  	oldPrice,
					  	newPrice,
					  	currencyDecimals,
					  	REASON_NOPRICE_PRIOR );
					return NO_PRICE_TOINSERT;
				}
			    getCurrencyForNewPrice( logProcessing, insurancePrice.getGeneralPriceList().getCurrency().getID() );
				newPrice = insurancePrice.getPrice(); 
		    }
			// Set the price and the start date of the new price.
			try
			{
				// Stores the reused row object with the new start date and price.
				insurancePrice.setStartDate( startDate );
				insurancePrice.setPrice( newPrice );
				pdGeneralInsurancePrice.createInfo( insurancePrice );
			}
			catch( Exception ex )
			{
			  	msg = res.getString("Error_updating_price") + " " + insurancePrice.getProduct().getCode() + " " + ".";
			  	String msgAdd = res.getString("See_server_error_log_");
			  	showMessage( proxyPL, logProcessing, msg + msgAdd, true );
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			  	ExceptionHandlerServer.handle( ex, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null );
				return NO_PRICE_TOINSERT;
			}
			showProduct(
					proxyPL,
					logProcessing,
					insurancePrice.getProduct(),
					insurancePrice.getSizeDefinition().getID(),
					insurancePrice.getSizeDefinition().getCode(),
					insurancePrice.getFinishingMethod().getID(),
					insurancePrice.getFinishingMethod().getCode(),
					oldPrice,
					newPrice,
					currencyDecimals,
					REASON_OK );
			return HAS_NEWPRICE;
		}
	}
	
	/**
	 * General replacement prices, keyed by list, product and size with 0 as finishing method.
	 * Returns HAS_NEWPRICE after a successful store, NO_PRICE_TOINSERT on every other exit.
	 */
	private int updatePricesGeneralReplacement(ScheduledProcessLogFile logProcessing, GenericPrice dbPriceData) throws Exception {
		
		double oldPrice, newPrice;
		GeneralReplacementPrice dbReplacePrice = (GeneralReplacementPrice)dbPriceData;
		int returnCode = pdPrices.getLastPriceForUpdateGPL(dbReplacePrice.getGeneralPriceList().getID(),
				dbReplacePrice.getProduct().getID(),dbReplacePrice.getSizeDefinition().getID(),0, 
				false, dbReplacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// A missing or zero price ends here with REASON_NOPRICE.
		if (returnCode == 1 || dbReplacePrice.getPrice() == 0.0) {
			showProduct(proxyPL, logProcessing,dbReplacePrice.getProduct(),dbReplacePrice.getSizeDefinition().getID(),
					dbReplacePrice.getSizeDefinition().getCode(),0,0,currencyDecimals,REASON_NOPRICE);
			return NO_PRICE_TOINSERT;
		}
		newPrice = 0;
		oldPrice = dbReplacePrice.getPrice();
		java.sql.Date dbStartDate = dbReplacePrice.getStartDate();
		
		// **** check for defined price to be skipped
		
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null)? undoPriceUpdateDate: startDate);
		// In normal runs a row on or after startDate is skipped; in undo runs only a row after the
		// undo date, e.g. a row on the undo date compares 0 and continues.
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showProduct(proxyPL, logProcessing,dbReplacePrice.getProduct(),dbReplacePrice.getSizeDefinition().getID(),
					dbReplacePrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,REASON_HASPRICEUPDATED_AFTER);
			return NO_PRICE_TOINSERT;
		}
		
		// *** check existence of new defined price
		
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		// A newer row than startDate makes the code look up the row valid on startDate.
		if (compareResultDates > 0) {
			returnCode = pdPrices.getLastPriceForUpdateGPL(dbReplacePrice.getGeneralPriceList().getID(),
					dbReplacePrice.getProduct().getID(),dbReplacePrice.getSizeDefinition().getID(),0,
					true, dbReplacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
			if (returnCode == 1) {
				oldPrice = dbReplacePrice.getPrice();
				showProduct(proxyPL, logProcessing,dbReplacePrice.getProduct(),dbReplacePrice.getSizeDefinition().getID(),
						dbReplacePrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,REASON_NOPRICE_PRIOR);
				return NO_PRICE_TOINSERT;
			}
			dbStartDate = dbReplacePrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing,dbReplacePrice.getProduct(),dbReplacePrice.getSizeDefinition().getID(),
					dbReplacePrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,REASON_HASPRICEUPDATED_SAMEDAY);
			return NO_PRICE_TOINSERT;
		}
		
		oldPrice = dbReplacePrice.getPrice();
		
		// Normal runs compute the new price; undo runs take the price valid the day before the
		// undone update.
		if (undoPriceUpdateDate == null)
			newPrice = computeNewPrice(logProcessing, dbReplacePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
		else {
			returnCode = pdPrices.getLastPriceForUpdateGPL(dbReplacePrice.getGeneralPriceList().getID(),
					dbReplacePrice.getProduct().getID(),dbReplacePrice.getSizeDefinition().getID(),0, 
					true, dbReplacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
			if (returnCode == 1) {
				oldPrice = dbReplacePrice.getPrice();
				showProduct(proxyPL, logProcessing,dbReplacePrice.getProduct(),dbReplacePrice.getSizeDefinition().getID(),
						dbReplacePrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,REASON_NOPRICE_PRIOR);
				return NO_PRICE_TOINSERT;
			}
			getCurrencyForNewPrice(logProcessing, dbReplacePrice.getGeneralPriceList().getCurrency().getID());
			newPrice = dbReplacePrice.getPrice();
		}
		// The reused row gets startDate and the new price and is stored through createInfo.
		try {
			dbReplacePrice.setStartDate(startDate);
			dbReplacePrice.setPrice(newPrice);
			pdGeneralReplacementPrice.createInfo(dbReplacePrice);
		}
		catch(Exception ex2) {
			msg = res.getString("Error_updating_price") + " " + dbReplacePrice.getProduct().getCode() 
						+ " " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing,msg + msgAdd,true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
			return NO_PRICE_TOINSERT;
		}
		showProduct(proxyPL, logProcessing,dbReplacePrice.getProduct(),dbReplacePrice.getSizeDefinition().getID(),
				dbReplacePrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,REASON_OK);
		return HAS_NEWPRICE;
	}
	
	/**
	 * General emblem prices, keyed by list, product and size with 0 as finishing method; a store
	 * failure reports the Error_updating_price1 text.
	 */
	private int updatePricesGeneralEmblem(ScheduledProcessLogFile logProcessing, GenericPrice dbPriceData) throws Exception {
		
		double oldPrice, newPrice;
		GeneralEmblemPrice dbEmblemPrice = (GeneralEmblemPrice)dbPriceData;
		int returnCode = pdPrices.getLastPriceForUpdateGPL(dbEmblemPrice.getGeneralPriceList().getID(),
				dbEmblemPrice.getProduct().getID(),dbEmblemPrice.getSizeDefinition().getID(),0, 
				false, dbEmblemPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// Missing or zero emblem prices are reported and left alone.
		if (returnCode == 1 || dbEmblemPrice.getPrice() == 0.0) {
			showProduct(proxyPL, logProcessing,dbEmblemPrice.getProduct(),dbEmblemPrice.getSizeDefinition().getID(),
					dbEmblemPrice.getSizeDefinition().getCode(),0,0,currencyDecimals,REASON_NOPRICE);
			return NO_PRICE_TOINSERT;
		}
		newPrice = 0;
		oldPrice = dbEmblemPrice.getPrice();
		java.sql.Date dbStartDate = dbEmblemPrice.getStartDate();
		
		// **** check for defined price to be skipped
		
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null)? undoPriceUpdateDate: startDate);
		// With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
		// after the undo date.
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showProduct(proxyPL, logProcessing,dbEmblemPrice.getProduct(),dbEmblemPrice.getSizeDefinition().getID(),
					dbEmblemPrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,REASON_HASPRICEUPDATED_AFTER);
			return NO_PRICE_TOINSERT;
		}
		
		// *** check existence of new defined price
		
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		// A newer row than startDate makes the code look up the row valid on startDate.
		if (compareResultDates > 0) {
			returnCode = pdPrices.getLastPriceForUpdateGPL(dbEmblemPrice.getGeneralPriceList().getID(),
					dbEmblemPrice.getProduct().getID(),dbEmblemPrice.getSizeDefinition().getID(),0,
					true, dbEmblemPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
			if (returnCode == 1) {
				oldPrice = dbEmblemPrice.getPrice();
				showProduct(proxyPL, logProcessing,dbEmblemPrice.getProduct(),dbEmblemPrice.getSizeDefinition().getID(),
						dbEmblemPrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,REASON_NOPRICE_PRIOR);
				return NO_PRICE_TOINSERT;
			}
			dbStartDate = dbEmblemPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing,dbEmblemPrice.getProduct(),dbEmblemPrice.getSizeDefinition().getID(),
					dbEmblemPrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,REASON_HASPRICEUPDATED_SAMEDAY);
			return NO_PRICE_TOINSERT;
		}
		
		oldPrice = dbEmblemPrice.getPrice();
		
		// New price from computeNewPrice, or in undo runs the price the day before the undone
		// update.
		if (undoPriceUpdateDate == null)
			newPrice = computeNewPrice(logProcessing, dbEmblemPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
		else {
			returnCode = pdPrices.getLastPriceForUpdateGPL(dbEmblemPrice.getGeneralPriceList().getID(),
					dbEmblemPrice.getProduct().getID(),dbEmblemPrice.getSizeDefinition().getID(),0, 
					true, dbEmblemPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
			if (returnCode == 1) {
				oldPrice = dbEmblemPrice.getPrice();
				showProduct(proxyPL, logProcessing,dbEmblemPrice.getProduct(),dbEmblemPrice.getSizeDefinition().getID(),
						dbEmblemPrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,REASON_NOPRICE_PRIOR);
				return NO_PRICE_TOINSERT;
			}
			getCurrencyForNewPrice(logProcessing, dbEmblemPrice.getGeneralPriceList().getCurrency().getID());
			newPrice = dbEmblemPrice.getPrice();
		}
		try {
			dbEmblemPrice.setStartDate(startDate);
			dbEmblemPrice.setPrice(newPrice);
			pdGeneralEmblemPrice.createInfo(dbEmblemPrice);
		}
		catch(Exception ex2) {
			msg = res.getString("Error_updating_price1") + " " + dbEmblemPrice.getProduct().getCode() 
						+ " " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing,msg + msgAdd,true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
			return NO_PRICE_TOINSERT;
		}
		
		showProduct(proxyPL, logProcessing,dbEmblemPrice.getProduct(),dbEmblemPrice.getSizeDefinition().getID(),
				dbEmblemPrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,REASON_OK);
		return HAS_NEWPRICE;
	
	}
	
	/**
	 * General repair prices, keyed by list and repair type only (size and finishing method 0),
	 * holding a fixed price and a price per minute. Unlike the other kinds, a zero fixed price is
	 * not treated as missing; only a failed lookup is.
	 */
	private int updatePricesGeneralRepair(ScheduledProcessLogFile logProcessing, GenericPrice dbPriceData) throws Exception {
		
		double oldPrice, newPrice, oldPricePerMinute, newPricePerMinute;
		GeneralRepairPrice dbRepairPrice = (GeneralRepairPrice)dbPriceData;
		int returnCode = pdPrices.getLastPriceForUpdateGPL(dbRepairPrice.getGeneralPriceList().getID(),
				dbRepairPrice.getRepairType().getID(),0,0, 
				false, dbRepairPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		if (returnCode == 1) {
			showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
					dbRepairPrice.getRepairType().getCode(),0,0,0,0,currencyDecimals,REASON_NOPRICE);
			return NO_PRICE_TOINSERT;
		}
		// Both new values start at 0, so a price whose flag is not set is reported with 0 as its
		// new value.
		newPrice = 0; newPricePerMinute = 0;
		oldPrice = dbRepairPrice.getPrice(); oldPricePerMinute = dbRepairPrice.getPricePerMinute(); 
		java.sql.Date dbStartDate = dbRepairPrice.getStartDate();
		
		// **** check for defined price to be skipped
		
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null)? undoPriceUpdateDate: startDate);
		// The skip test is the same as for the other general kinds.
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
					dbRepairPrice.getRepairType().getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute, currencyDecimals,REASON_HASPRICEUPDATED_AFTER);
			return NO_PRICE_TOINSERT;
		}

		// *** check existence of new defined price
		
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		// A newer row than startDate makes the code look up the row valid on startDate.
		if (compareResultDates > 0) {
			returnCode = pdPrices.getLastPriceForUpdateGPL(dbRepairPrice.getGeneralPriceList().getID(),
					dbRepairPrice.getRepairType().getID(),0,0, 
					true, dbRepairPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
			if (returnCode == 1) {
				showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
						dbRepairPrice.getRepairType().getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute,currencyDecimals,REASON_NOPRICE_PRIOR);
				return NO_PRICE_TOINSERT;
			}
			dbStartDate = dbRepairPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
					dbRepairPrice.getRepairType().getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute, currencyDecimals,REASON_HASPRICEUPDATED_SAMEDAY);
			return NO_PRICE_TOINSERT;
		}
		
		// Each of the two prices is computed only when its flag is set, and only the flagged
		// setters run, so an unflagged price is stored with the value the lookup left in the row.
		try {
			if (updateFixedRepairPrice) {
				oldPrice = dbRepairPrice.getPrice();
				if (undoPriceUpdateDate == null)
					newPrice = computeNewPrice(logProcessing, dbRepairPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
				else {
					// In undo runs with both flags set, this lookup runs twice with the same
					// arguments, once per price.
					returnCode = pdPrices.getLastPriceForUpdateGPL(dbRepairPrice.getGeneralPriceList().getID(),
							dbRepairPrice.getRepairType().getID(),0,0, 
							true, dbRepairPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
					if (returnCode == 1) {
						showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
								dbRepairPrice.getRepairType().getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute, currencyDecimals,REASON_NOPRICE_PRIOR);
						return NO_PRICE_TOINSERT;
					}
					getCurrencyForNewPrice(logProcessing, dbRepairPrice.getGeneralPriceList().getCurrency().getID());
					newPrice = dbRepairPrice.getPrice();
				}
			}
			if (updatePerMinutePrice) {
				oldPricePerMinute = dbRepairPrice.getPricePerMinute();
				if (undoPriceUpdateDate == null)
					newPricePerMinute = computeNewPrice(logProcessing, dbRepairPrice.getGeneralPriceList().getCurrency().getID(), oldPricePerMinute);
				else {
					returnCode = pdPrices.getLastPriceForUpdateGPL(dbRepairPrice.getGeneralPriceList().getID(),
							dbRepairPrice.getRepairType().getID(),0,0, 
							true, dbRepairPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
					if (returnCode == 1) {
						showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
								dbRepairPrice.getRepairType().getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute, currencyDecimals,REASON_NOPRICE_PRIOR);
						return NO_PRICE_TOINSERT;
					}
					getCurrencyForNewPrice(logProcessing, dbRepairPrice.getGeneralPriceList().getCurrency().getID());
					newPricePerMinute = dbRepairPrice.getPricePerMinute();
				}
			}
			// The start date is set in every case, so a new row is stored even when neither flag
			// is set.
			dbRepairPrice.setStartDate(startDate);
			if (updateFixedRepairPrice)
				dbRepairPrice.setPrice(newPrice);
			if (updatePerMinutePrice)
				dbRepairPrice.setPricePerMinute(newPricePerMinute);
		    pdGeneralRepairPrice.createInfo(dbRepairPrice);
		}
		catch(Exception ex2) {
			msg = res.getString("Error_updating_price2") + " " + dbRepairPrice.getRepairType().getCode() 
						+ " " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing,msg + msgAdd,true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
			return NO_PRICE_TOINSERT;
		}
		
		showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
				dbRepairPrice.getRepairType().getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute, currencyDecimals,REASON_OK);
		return HAS_NEWPRICE;
		
	}

	/**
	 * General weighing prices are found through the discount lookup with a customer-style category
	 * holder built here, using invoice method 2 for soil (type 5) and 3 for clean (type 6).
	 */
	private int updatePricesGeneralWeighing(ScheduledProcessLogFile logProcessing, GenericPrice dbPriceData) throws Exception {
		
		double oldPrice, newPrice;
		GeneralWeightPrice dbWeightPrice = (GeneralWeightPrice)(Object)dbPriceData;
		GeneralWeightPrice generalWeightPrice;
		// A list object holding only the ID, used as the key of the discount lookup.
		GeneralPriceList priceDiscountList = new GeneralPriceList(dbWeightPrice.getGeneralPriceList().getID());
		
		WeighingCategoryPerCustomer weighCategPerCust = new WeighingCategoryPerCustomer();
		weighCategPerCust.setWeighingCategory(dbWeightPrice.getWeighingCategory());
		// consider invoiceMethod
		weighCategPerCust.setInvoiceMethod((priceUpdateListType == 5)? 2: 3);
		// The first lookup returns the row for startDate; the later ones pass true as the last
		// argument, like the lookups of the other kinds when they look for the row valid on a
		// date.
		generalWeightPrice = (GeneralWeightPrice)pdPrices.findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, startDate, true,false);
		// A missing or zero price is reported and nothing is stored.
		if (generalWeightPrice == null || generalWeightPrice.getPrice() == 0.0) {
			showWeighingCategory(proxyPL, logProcessing, dbWeightPrice.getWeighingCategory().getID(),
					dbWeightPrice.getWeighingCategory().getCode(),0,0,currencyDecimals,REASON_NOPRICE);
			return NO_PRICE_TOINSERT;
		}
		newPrice = 0;	
		oldPrice = generalWeightPrice.getPrice();
			
		java.sql.Date dbStartDate = generalWeightPrice.getStartDate();
		
		// *** check for defined price to be skipped
		
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null)? undoPriceUpdateDate: startDate);
		// With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
		// after the undo date.
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showWeighingCategory(proxyPL, logProcessing,dbWeightPrice.getWeighingCategory().getID(),
					dbWeightPrice.getWeighingCategory().getCode(),oldPrice,newPrice, currencyDecimals,REASON_HASPRICEUPDATED_AFTER);
			return NO_PRICE_TOINSERT;
		}
		
		// *** check existence of new defined price
		
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			// A newer row than startDate makes the code look up the row valid on startDate.
			generalWeightPrice = (GeneralWeightPrice)pdPrices.findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust,
					startDate, true,true);
			if (generalWeightPrice == null) {
				showWeighingCategory(proxyPL, logProcessing,dbWeightPrice.getWeighingCategory().getID(),
						dbWeightPrice.getWeighingCategory().getCode(),oldPrice,newPrice, currencyDecimals,REASON_NOPRICE_PRIOR);
				return NO_PRICE_TOINSERT;
			}
			dbStartDate = generalWeightPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showWeighingCategory(proxyPL, logProcessing,dbWeightPrice.getWeighingCategory().getID(),
					dbWeightPrice.getWeighingCategory().getCode(),oldPrice,newPrice, currencyDecimals,REASON_HASPRICEUPDATED_SAMEDAY);
			return NO_PRICE_TOINSERT;
		}
		
		try {
			
			oldPrice = generalWeightPrice.getPrice();
			// New price from computeNewPrice, or in undo runs the price valid the day before the
			// undone update.
			if (undoPriceUpdateDate == null)
				newPrice = computeNewPrice(logProcessing, dbWeightPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else {
				generalWeightPrice = (GeneralWeightPrice)pdPrices.findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust,
						undoPriceUpdateDateMinusOne, true, true);
				if (generalWeightPrice == null) {
					showWeighingCategory(proxyPL, logProcessing,dbWeightPrice.getWeighingCategory().getID(),
							dbWeightPrice.getWeighingCategory().getCode(),oldPrice,newPrice, currencyDecimals,REASON_NOPRICE_PRIOR);
					return NO_PRICE_TOINSERT;
				}
				getCurrencyForNewPrice(logProcessing, dbWeightPrice.getGeneralPriceList().getCurrency().getID());
				newPrice = generalWeightPrice.getPrice();
			}
			
			// The stored row is the one returned by the last lookup, not the selected row
			// dbWeightPrice.
			generalWeightPrice.setStartDate(startDate);
			generalWeightPrice.setPrice(newPrice);
			pdGeneralWeightPrice.createInfo(generalWeightPrice);
		}
		catch(Exception ex2) {
			msg = res.getString("Error_updating_price3") + " " + dbWeightPrice.getWeighingCategory().getCode() 
						+ " " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing,msg + msgAdd,true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
			return NO_PRICE_TOINSERT;
		}
		showWeighingCategory(proxyPL, logProcessing,dbWeightPrice.getWeighingCategory().getID(),
				dbWeightPrice.getWeighingCategory().getCode(),oldPrice,newPrice, currencyDecimals,REASON_OK);
		return HAS_NEWPRICE;
	
	}
	
/**
 * General special charge prices, looked up by list ID, charge and date. result starts at -1 and
 * becomes HAS_NEWPRICE only after a successful store; every other exit returns NO_PRICE_TOINSERT
 * directly.
 */
private int updatePricesGeneralSpecialCharge
(ScheduledProcessLogFile logProcessing,
 GenericPrice genericPrice) throws Exception {

  int result = -1;
  GeneralSpecialChargePrice foundSpecialChargePrice =
					(GeneralSpecialChargePrice)genericPrice;

  GeneralPriceList priceList =
			new GeneralPriceList(foundSpecialChargePrice.getGeneralPriceList().getID());


  SpecialCharge specialCharge = foundSpecialChargePrice.getSpecialCharge();
  GeneralSpecialChargePrice specialChargePrice =
					(GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice
					(priceList, specialCharge, startDate);
  // A missing or zero price is reported with the charge's ID and code and left alone.
  if(specialChargePrice == null || specialChargePrice.getPrice() == 0){

	showSpecialCharge
        (proxyPL,
         logProcessing,
         foundSpecialChargePrice.getSpecialCharge().getID(),
         foundSpecialChargePrice.getSpecialCharge().getCode(), 0, 0,
         currencyDecimals,
         REASON_NOPRICE); //no price found.
    return NO_PRICE_TOINSERT;
  }else{

	double newPrice = 0;
	double oldPrice = specialChargePrice.getPrice();
	Date dbStartDate = specialChargePrice.getStartDate();
	int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null?
																		undoPriceUpdateDate :
																		startDate);
	// With skipProduct, rows on or after startDate are skipped, or in undo runs only rows after
	// the undo date.
	if ((skipProduct) && (
							(compareResultDates >= 0) && (undoPriceUpdateDate == null)
							|| (compareResultDates > 0) ) ) {
		showSpecialCharge
		(proxyPL,
		 logProcessing,
		 foundSpecialChargePrice.getSpecialCharge().getID(),
		 foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice,
		 currencyDecimals,
		 REASON_HASPRICEUPDATED_AFTER); //price skipped.
		  return NO_PRICE_TOINSERT;
    }

	compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);

	// A newer row than startDate makes the code look up the charge price again at startDate.
	if (compareResultDates > 0) {
		specialChargePrice =
				(GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice
				(priceList, specialCharge, startDate);
		if (specialChargePrice == null) {
		  showSpecialCharge
		    (proxyPL,
		     logProcessing,
		     foundSpecialChargePrice.getSpecialCharge().getID(),
		     foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice,
		     currencyDecimals,
		     REASON_NOPRICE_PRIOR); //no price found.
		  return NO_PRICE_TOINSERT;
		} else {
		  dbStartDate = specialChargePrice.getStartDate();
		  compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
    }

	// A row starting on startDate is reported instead of stored again.
	if (compareResultDates == 0){
	  showSpecialCharge
	        (proxyPL,
	         logProcessing,
	         foundSpecialChargePrice.getSpecialCharge().getID(),
	         foundSpecialChargePrice.getSpecialCharge().getCode(),
	         oldPrice, newPrice,
	         currencyDecimals,
	         REASON_HASPRICEUPDATED_SAMEDAY); //price already exists.
	  return NO_PRICE_TOINSERT;
	}
	try{
	  oldPrice = specialChargePrice.getPrice();

	  // Normal runs compute the new price; undo runs restore the price found at the day before the
	  // undone update.
	  if (undoPriceUpdateDate==null) {
		  newPrice = computeNewPrice
            (logProcessing,
             foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID(),
             oldPrice);
      } else {
		  specialChargePrice =
		    (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice
		    (priceList, specialCharge, undoPriceUpdateDateMinusOne);
		  if (specialChargePrice == null) {
		    showSpecialCharge
		    (proxyPL,
		     logProcessing,
		     foundSpecialChargePrice.getSpecialCharge().getID(),
		     foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice,
		     currencyDecimals,
		     REASON_NOPRICE_PRIOR); //no price found.
		    return NO_PRICE_TOINSERT;
		  } else {
		    getCurrencyForNewPrice(logProcessing,
		    foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID());
		    newPrice = specialChargePrice.getPrice();
		  }
	  }

	  // The row returned by the last lookup gets startDate and the new price and is stored.
	  specialChargePrice.setStartDate(startDate);
	  specialChargePrice.setPrice(newPrice);

	  this.pdGeneralSpecialChargePrice.createInfo(specialChargePrice);

	  result = HAS_NEWPRICE;

	}catch(Exception ex){

	  msg = this.res.getString("Error_updating_price3")+
				" " +
				foundSpecialChargePrice.getSpecialCharge().getCode() +
				" " +
				"." ;
	  String msgAdd = this.res.getString("See_server_error_log_");
	  showMessage(proxyPL,logProcessing,msg+msgAdd,true);
	  msgAdd = this.res.getString("See_log_file") +
	  				" " + logFileName + ".";

	  ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(),
	                                  msg + msgAdd, false, true, session, null);
	  return NO_PRICE_TOINSERT;
	}
	showSpecialCharge(proxyPL,
	                       logProcessing,
	                       foundSpecialChargePrice.getSpecialCharge().getID(),
	                       foundSpecialChargePrice.getSpecialCharge().getCode(),
	                       oldPrice,
	                       newPrice,
	                       currencyDecimals,
			                    REASON_OK);
  }
  return result;
}

/**
 * Customer-side walk for the current list type: loads the customers that match the filters, then
 * for each one fetches its price rows and hands each row to the matching customer updater.
 * Progress, headers and commits depend on whether this is a single-type run or part of a chain
 * run.
 */
private void updatePricesPLPC() throws Exception {

  	// Wearer inventory prices (type 12) need the plant setting WEARERINVENTPRICE; without it the
  	// walk logs one line and returns.
  	boolean isWearerInvPrice =  AppServer.getInstance().getBooleanSettingValue(
										session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");
  	if(priceUpdateListType == 12 && !isWearerInvPrice) {
  		msg = res.getString("Price_not_updated_")+ " "+ res.getString("WEARERINVENTPRICE1");
  		showMessage(this.proxyPL, logProcessing, msg, false);
      	return;
  	}
	// The index code is passed only when a single code is selected; all codes, null or empty pass
	// null.
	ArrayList alCustomers = pdPrices.getCustomersForPriceUpdate
	(
	businessUnitID,
	allMarketSegments,
	fromMarketSegmentCode,
	toMarketSegmentCode,
	allChains,
	fromChainCode,
	toChainCode,
	allCustomers,
	minCustomerNumber,
	maxCustomerNumber,
	applyCurrency,
	currencyID,
	startDate,
	updateMoreCustomerPriceListType,
	allPriceIndexCodes,
	(allPriceIndexCodes == true || priceIndexCode == null || priceIndexCode.equals("")? null : priceIndexCode),
	priceType
	);

	// In single-type runs customers drive the main bar and rows the sub bar; in chain runs
	// customers drive the sub bar, since list types drive the main bar.
	if (!updateMoreCustomerPriceListType) {
	  proxyPL.setNoOfUnitsBar( alCustomers==null?
			                      0 :
	                              alCustomers.size());
	} else {
	  proxyPL.setNoOfSubunitsBar ( alCustomers==null?
					                      0 :
	                              alCustomers.size());
	}
	// A null result is treated as an empty list after the bar has been sized to 0.
	if (alCustomers == null) alCustomers = new ArrayList();
	Iterator itCustomers = alCustomers.listIterator();
	// Stays -1 until the first customer is processed; in chain runs it decides when the type's
	// code and titles are printed.
	long customerID = -1;

	while(itCustomers.hasNext()){

		// Starts at 1 so a row whose type has no case, or a type 19 row without the insurance
		// module, is not committed.
		int returnCode = 1;
	  Customer customer=(Customer)itCustomers.next();
	  if (!updateMoreCustomerPriceListType) {
	    proxyPL.incrementBar();
	  } else {
	    proxyPL.incrementSubUnitsBar();
	  }
	  if (!updateMoreCustomerPriceListType) {
	    showCustomer(
	        proxyPL,
	        logProcessing,
	        customer.getID(),
	        customer.getNumber(),
	        customer.getName());
	  }
	  // Customers with an anniversary price at startDate are skipped with a log line and their
	  // rows are not counted.
	  if (excludeAniversary) {
		  if (pdContractsPerCustomer.hasAniversaryPrice(
                  customer.getID(), startDate)) {
			  msg = res.getString("Customer") +
  				" " +
  				customer.getNumber() +
  				" " +
  				customer.getName() +
  				" " +
  				res.getString("skipped_because_this");
  			showMessage(proxyPL, logProcessing, msg, false);
  			continue;
		  }
	  }

	  // Chain runs skip a customer when neither a percentage nor an undo is given, or when its
	  // lost date is on or after startDate; e.g. a lost date equal to startDate compares 0 and
	  // skips.
	  if (updateMoreCustomerPriceListType) {
		  if ((applyPercentage == false && undoPriceUpdateDate == null)||
	            (customer.getLostDate() != null  &&
	            (ABSUtil.compareSQLDates(startDate, customer.getLostDate()) <= 0))) continue;
	  }

	  // The rows come back in the shape the list type needs: rent prices, product list entries,
	  // repair types, weighing categories, emblem lines, wearer employments or inventories,
	  // special charges or wearer functions.
	  ArrayList al = pdPrices.getProductsForPriceUpdatePLPC
	  (
	   customer.getID(),
	   priceType,
	   priceUpdateListType,
	   allProductGroups,
	   allProducts,
	   allSizes,
	   allFinishingMethods,
	   allWeighingCategories,
	   allRepairTypes,
	   allSpecialCharges,
	   allWearerFunction,
	   fromProductGroupCode,
	   toProductGroupCode,
	   fromProductCode,
	   toProductCode,
	   fromSizeCode,
	   toSizeCode,
	   fromFinishingMethodCode,
	   toFinishingMethodCode,
	   fromWeighingCategoryCode,
	   toWeighingCategoryCode,
	   fromChanges,
	   toChanges,
	   fromFrequency,
	   toFrequency,
	   fromRepairTypeCode,
	   toRepairTypeCode,
	   fromSpecialChargeCode,
	   toSpecialChargeCode,
	   fromWearerFunctionCode,
	   toWearerFunctionCode,
	   startDate,
	   includeInactive,
	   undoPriceUpdateDate,
	   allBudgetProtectionComponents,
	   fromBudgetProtectionComponent,
	   toBudgetProtectionComponent
	  );

	  // The sub bar counts this customer's rows in single-type runs.
	  if (!updateMoreCustomerPriceListType) {
	    proxyPL.setNoOfSubunitsBar(al.size());
	  }
	  // No rows for this customer: a reason text chosen by type is printed in single-type runs,
	  // e.g. type 11 says the wearer is not active at the date.
	  if (al.size() == 0){
	    msg = res.getString("Price_not_updated_");
	    if(priceUpdateListType == 11) {
	    	msg = msg + " " + res.getString("Wearer_not_active_at");
	    } else if (priceUpdateListType == 12) {
	    	msg = msg + " " + res.getString("Wearer_or_wearer");
	    } else {
			if(!includeInactive){
				msg = msg + " " + res.getString("msgContract_finishes");
			}else{
				msg = msg + " " + res.getString("No_contract_found_for");
			}
	    }
		if (!updateMoreCustomerPriceListType) {
			showMessage(proxyPL, logProcessing, msg, false);
		}
		continue;
	  }
	  // In chain runs the type's code and column titles are printed before the first customer that
	  // has rows, and a customer heading only for customers with rows.
	  if (updateMoreCustomerPriceListType) {
		  if (customerID == -1) {
			  showMessage(proxyPL,logProcessing,msgPriceTypeCode,false);
			  showMessage(proxyPL,logProcessing,msgProductTitle,false);
		  }
	      showCustomer(
	              proxyPL,
	              logProcessing,
	              customer.getID(),
	              customer.getNumber(),
	              customer.getName());
        }
	  Iterator it = al.listIterator();
	  while(it.hasNext()){
		  
		if (!updateMoreCustomerPriceListType) {
	      proxyPL.incrementSubUnitsBar();
		}
	    totalRecords++;
	    ProductListPerCustomer productListPerCustomer = null;
	    CustomerRentPrice rentPrice;
		EmblemTemplateLine emblem;
		WearerEmployment we;
		WearerInventory wi;
	    switch(priceUpdateListType){
	      case 2:
	      case 3:
	      case 4:
	      case 14:
	      case 16:
	      case 17:
	      case 21:
	      case 22:
	      case 23:
	        // The customer is set on the row so the updater can reach the customer's currency.
	        rentPrice = (CustomerRentPrice)it.next();
	        rentPrice.getProductListPerCustomer().setCustomer(customer);
	        returnCode = updatePricesCustomerRent(logProcessing, rentPrice);
	        break;
	      case 1:
	      case 13:
	      case 15:
	      case 24:
	    	productListPerCustomer = (ProductListPerCustomer)it.next();
	        productListPerCustomer.setCustomer(customer);
	        returnCode = updatePricesCustomerWash(logProcessing, productListPerCustomer);
	        break;
	      case 18:
	        productListPerCustomer = (ProductListPerCustomer)it.next();
	        productListPerCustomer.setCustomer(customer);
	        returnCode = updatePricesCustomerImageCare(logProcessing, productListPerCustomer);
	        break;
	      case 7:
	        productListPerCustomer = (ProductListPerCustomer)it.next();
	        productListPerCustomer.setCustomer(customer);
	        returnCode = updatePricesCustomerSales(logProcessing, productListPerCustomer);
	        break;
	      case 8:
	        productListPerCustomer = (ProductListPerCustomer)it.next();
	        productListPerCustomer.setCustomer(customer);
	        returnCode = updatePricesCustomerReplacement(logProcessing, productListPerCustomer);
	        break;
	      case 9:
	    	// Repair, weighing, emblem, special charge and wearer function rows carry no customer,
	    	// so it is passed as an argument.
	    	returnCode = updatePricesCustomerRepair(logProcessing,(RepairType)it.next(),customer);
	    	break;
	      case 5:
	      case 6:
		      returnCode = updatePricesCustomerWeight(logProcessing,(WeighingCategoryPerCustomer)it.next(), customer);
		      break;
		  case 10:
		  	  emblem = (EmblemTemplateLine)it.next();
		      returnCode = updatePricesCustomerEmblem(logProcessing, emblem, customer);
		  	  break;
		  case 11:	  	  
	        we = (WearerEmployment)it.next();
	        we.getWearer().setCustomer(customer);
	        returnCode = updatePricesWearerEmployment(logProcessing, we);
	        break;
		  case 12:
	        wi =  (WearerInventory)it.next();
	        wi.getWearerEmployment().getWearer().setCustomer(customer);
	        returnCode = updatePricesWearerInventory(logProcessing, wi);
	        break;
	      case 19:
	    	  // The iterator is advanced even when hasCustomerInsurancePriceProduct is false, so
	    	  // this loop always finishes.
	    	  productListPerCustomer = (ProductListPerCustomer)it.next();
	    	  if (hasCustomerInsurancePriceProduct) {
	                  productListPerCustomer.setCustomer(customer);
	                  returnCode = updatePricesPLPCInsurance(logProcessing, productListPerCustomer);
	    	  }
	          break;
		  case 20:
			  returnCode = updatePricesCustomerSpecialCharge(logProcessing,(SpecialCharge)it.next(),customer);
			  break;
		  case 25:
			  returnCode = updateWearerFunctionSpecialPrice(logProcessing,(WearerFunction)it.next(),customer);
			  break;
		  case 26:
		    productListPerCustomer = (ProductListPerCustomer)it.next();
		    productListPerCustomer.setCustomer(customer);
		    returnCode = updatePricesCustomerEasyCare(logProcessing, productListPerCustomer);
		      break;
		  case 27:
		     productListPerCustomer = (ProductListPerCustomer)it.next();
		     productListPerCustomer.setCustomer(customer);
		     returnCode = updatePricesPLPCInsurance(logProcessing, productListPerCustomer);
		      break;
		  case 28:
	        productListPerCustomer = (ProductListPerCustomer)it.next();
			productListPerCustomer.setCustomer(customer);
			// Budget protection has components 1 to 4. Each component's result is committed
			// and counted on its own, so the shared check below sees no change.
			returnCode = 1;
			PLPCBudgetProtection plpcBudgetProtection = 
				productListPerCustomer.getPlpcBudgetProtection();
			// Rows without a budget protection record update nothing.
			if (plpcBudgetProtection != null) {
				if (allBudgetProtectionComponents) {
					commitBudgetProtectionResult(updatePricesPLPCBudgetProtection(
						logProcessing, productListPerCustomer, 
						1));
					commitBudgetProtectionResult(updatePricesPLPCBudgetProtection(
						logProcessing, productListPerCustomer, 
						2));
					commitBudgetProtectionResult(updatePricesPLPCBudgetProtection(
						logProcessing, productListPerCustomer,	 
						3));
					commitBudgetProtectionResult(updatePricesPLPCBudgetProtection(
						logProcessing, productListPerCustomer,	 
						4));
				} else {
					// Inclusive range, e.g. from 2 to 3 updates components 2 and 3.
					for (int i = fromBudgetProtectionComponent; 
						i <= toBudgetProtectionComponent; i++) {
						
 				       commitBudgetProtectionResult(updatePricesPLPCBudgetProtection(
 				    	   logProcessing, productListPerCustomer,	i));
					}
				}
			}
		    break;
	    }
	    // Each changed row is committed on its own in definitive runs and counted either way.
	    if(returnCode == 2){
	      if (canCommit) Transaction.commit();
	      totalRecordsCSPLUpdated++;
	    }
	  }
	  // Reached only by customers that were processed; skipped customers leave it unchanged.
	  customerID = customer.getID();
	}
	
	// Committing chain runs keep every customer returned for this type, skipped ones included, for
	// the later index code and lock date step.
	if (canCommit && updateMoreCustomerPriceListType) {
		customerList.addAll(alCustomers);
	}

}
	
	/**
	 * Customer wash price for one product list entry. The local priceType hides the field of the
	 * same name and selects the wash price kind for every lookup here: 1 for type 1, 5 for type 24
	 * and 2 for types 13 and 15. Returns 2 after a store and 1 otherwise.
	 */
	private int updatePricesCustomerWash(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception
	{
		CustomerWashPrice washPrice = null;
		// List type 24 maps to price type 5; every lookup in this method uses this mapping.
		int priceType = (priceUpdateListType == 1) ? 1 /*'main'*/ : (priceUpdateListType == 24) ? 5 /*'next'*/: 2 /*logistical*/;  
		
		// First lookup: the price that applies at startDate, without looking at earlier or later
		// rows.
		washPrice = (CustomerWashPrice)pdPrices.findCustomerWashPriceDiscount(plpc, startDate, /*Date*/ true, /*smaller*/  false, /*bigger*/ false, priceType);
		if ((washPrice == null) || (washPrice.getPrice() == 0d))
		{	
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
	    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), 0d, 0d, currencyDecimals, REASON_NOPRICE); // 3 = 'no price' 
			return 1;
		}
		else
		{
			int compareResultDates = 0;
			double newPrice = 0d;
			double oldPrice = washPrice.getPrice();

			java.sql.Date dbStartDate = washPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null) ? undoPriceUpdateDate : startDate);
			// With skipProduct, a row on or after startDate is skipped; in undo runs only a row
			// after the undo date is.
			if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0)))
			{
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), washPrice.getPrice(), newPrice, currencyDecimals, REASON_HASPRICEUPDATED_AFTER); // 4 = 'skip/no update needed' 
				return 1;
		    }
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			
			// The current row is newer than startDate, so the lookup is repeated for the row
			// before it.
			if (compareResultDates > 0)
			{
				washPrice = (CustomerWashPrice)pdPrices.findCustomerWashPriceDiscount(plpc, startDate,  
						/*Date*/ true, /*smaller*/  true, /*bigger*/ false, priceType);
				
				if (washPrice == null)	/* there is no price before start date */
				{
					
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, /*NoPriceAtStartDate*/REASON_NOPRICE_PRIOR);
					return 1;
				}
				dbStartDate = washPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0)		// price at start date!
			{
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, /*PriceExistAtStartDate*/REASON_HASPRICEUPDATED_SAMEDAY);
				return 1;
			}
			oldPrice = washPrice.getPrice();
			// The new price is computed in the customer's currency; undo runs restore the earlier
			// price instead.
			if (undoPriceUpdateDate == null)
			{
//				manage getting currency for new price (one new price recalculation for multiple prices)
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			}
			else
			{
				/* getting price BEFORE LOG START DATE (so it would not include new price at start date on DB)*/
				washPrice = (CustomerWashPrice)pdPrices.findCustomerWashPriceDiscount(plpc, undoPriceUpdateDateMinusOne,  
						/*Date*/ true, /*smaller*/  true, /*bigger*/ false, priceType);
				
				if (washPrice == null)	/* there is no price before start date */
				{
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
			    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, /*NoPriceAtStartDate*/REASON_NOPRICE_PRIOR);
					return 1;
				}
				
//				manage getting currency for new price (one new price recalculation for multiple prices)
				getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				
				newPrice = washPrice.getPrice();
			}
			try 
			{
				// The row returned by the last lookup is reused for the insert with startDate and
				// the new price.
				washPrice.setStartDate(startDate);
				washPrice.setPrice(newPrice);

				pdCustomerWashPrice.createInfo(washPrice);
			} 
			catch (Exception ex2) 
			{
				// A store failure is shown, reported to the server handler and counted as not
				// changed.
				msg = res.getString("Error_updating_price") + ' ' + plpc.getProduct().getCode() + ' ' + ".";       
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);

				msgAdd = res.getString("See_log_file")  + ' ' + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),  msg + msgAdd, false, true, session, null);
				return 1;
			}
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
			    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, /*UpdatedPrice*/REASON_OK);			
			return 2;
		}
	}
	
	// Customer rent price
	private int updatePricesCustomerRent(ScheduledProcessLogFile logProcessing, CustomerRentPrice foundRentPrice) throws Exception
	{
		// Customer rent price for one rent row. Type 2 uses the discount lookup on the product
		// list entry; the other rent types look up by type of rent and changes per week for the
		// customer, product, size and finishing method.
		ProductListPerCustomer plpc = foundRentPrice.getProductListPerCustomer();
		CustomerRentPrice rentPrice = null;

		if (priceUpdateListType == 2)
		{
			rentPrice = (CustomerRentPrice)pdPrices.findCustomerRentPriceDiscount(plpc, startDate, /*Date*/ true, /*smaller*/  false, /*bigger*/ false);
		}		
		else
		{
			// With includeInactive no date is passed, so this lookup is not bounded by startDate.
			rentPrice = (CustomerRentPrice)pdPrices.findCustomerCWPrice(	foundRentPrice.getTypeOfRent(), 
																			foundRentPrice.getChangesPerWeek(),
															    			plpc.getCustomer().getID(), 
															    			plpc.getProduct().getID(), 
															    			plpc.getSizeDefinition().getID(), 
															    			plpc.getFinishingMethod().getID(), 
															    			includeInactive ? null : startDate,
															    			/*checkTillDate*/ false, /*smaller*/ false, /* bigger */ true);
		}
		// A missing or zero price is reported with the row's changes value and left alone.
		if ((rentPrice == null) || (rentPrice.getPrice() == 0d))
		{
			showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
	    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), 0d,  0d, currencyDecimals, REASON_NOPRICE); // 3 = 'no price' 
			return 1;
		}
		
		// Type of rent, changes per week and invoice frequency are copied from the selected row so
		// the stored row keeps them.
		rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
		rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
		rentPrice.setInvoiceFrequencyNumber(foundRentPrice.getInvoiceFrequencyNumber());
		
		int compareResultDates = 0;
		
		double newPrice = 0d;
		double oldPrice = rentPrice.getPrice();

		java.sql.Date dbStartDate = rentPrice.getStartDate();
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null) ? undoPriceUpdateDate : startDate);
		// With skipProduct, a row on or after startDate is skipped; in undo runs only a row after
		// the undo date is.
		if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0)))
		{
			showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
	    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), rentPrice.getPrice(), newPrice, currencyDecimals, REASON_HASPRICEUPDATED_AFTER); // 4 = 'skip/no update needed' 
			return 1;
	    }
		else 
		{
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates > 0)
			{
				// A newer row than startDate leads to a second lookup, by discount for type 2 or
				// by type of rent and changes for the others, this time bounded by startDate.
				if (priceUpdateListType == 2)
				{
					rentPrice = (CustomerRentPrice)pdPrices.findCustomerRentPriceDiscount(plpc, startDate,  
							/*Date*/ true, /*smaller*/  true, /*bigger*/ false);
				}
				else
				{
					rentPrice = (CustomerRentPrice)pdPrices.findCustomerCWPrice(	foundRentPrice.getTypeOfRent(), 
																					foundRentPrice.getChangesPerWeek(),
																			    	plpc.getCustomer().getID(), 
																			    	plpc.getProduct().getID(), 
																			    	plpc.getSizeDefinition().getID(), 
																			    	plpc.getFinishingMethod().getID(),
																			    	startDate,
																			    	/*checkTillDate*/ true, /*smaller*/ false, /* bigger */ true);
				}					
				if (rentPrice == null)	// there is no price before start date
				{
					
					showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR); // 1 = 'no price at start date'
					return 1;
				}
				dbStartDate = rentPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0)
			{
				showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, REASON_HASPRICEUPDATED_SAMEDAY); // 2 = 'price exists at start date'
				return 1;
			}
			// Copied again because the second lookup may have returned another row object.
			rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
			rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
			oldPrice = rentPrice.getPrice();
			// Normal runs compute from the old price; undo runs look up the row valid the day
			// before the undone update.
			if (undoPriceUpdateDate == null)
			{
				// manage getting currency for new price (one new price recalculation for multiple prices)
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			}
			else
			{
				/* getting price BEFORE LOG START DATE (so it would not include new price at start date on DB)*/
				if (priceUpdateListType == 2)
				{
					rentPrice = (CustomerRentPrice)pdPrices.findCustomerRentPriceDiscount(plpc, undoPriceUpdateDateMinusOne,  
										/*Date*/ true, /*smaller*/  true, /*bigger*/ false);
				}
				else
				{
					rentPrice = (CustomerRentPrice)pdPrices.findCustomerCWPrice(	foundRentPrice.getTypeOfRent(), 
																					foundRentPrice.getChangesPerWeek(),
																			    	plpc.getCustomer().getID(), 
																			    	plpc.getProduct().getID(), 
																			    	plpc.getSizeDefinition().getID(), 
																			    	plpc.getFinishingMethod().getID(),
																			    	undoPriceUpdateDateMinusOne,
																			    	/*checkTillDate*/ true, /*smaller*/ false, /* bigger */ true);
				}				
				if (rentPrice == null)	// there is no price before start date
				{
					showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
		    						plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR); // 1 = 'no price at start date'
					return 1;
				}
				
				// manage getting currency for new price (one new price recalculation for multiple prices)
				getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				
				newPrice = rentPrice.getPrice();
			}
			try 
			{
				// The reused row gets startDate and the new price before it is stored.
				rentPrice.setStartDate(startDate);
				rentPrice.setPrice(newPrice);
				
				pdCustomerRentPrice.createInfo(rentPrice);
			} 
			catch (Exception ex2) 
			{			
				msg = res.getString("Error_updating_price") + ' ' + plpc.getProduct().getCode() + ' ' + ".";       
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);

				msgAdd = res.getString("See_log_file")  + ' ' + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),  msg + msgAdd, false, true, session, null);
				return 1;
			}
			showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
	    						plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, REASON_OK); // 0 = 'updated price' 			
	    	return 2;
		}
	}
	
	
	
	
	
	
	/**
	 * Customer image care price for a product and size, looked up for the date with the smaller
	 * and bigger switches only. Returns 2 after a store and 1 otherwise.
	 */
	private int updatePricesCustomerImageCare(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception
	{
		CustomerImageCarePrice imageCarePrice = null;
		
			imageCarePrice = (CustomerImageCarePrice)pdPrices.findCustomerImageCarePrice(plpc, startDate, /*smaller*/ false, /*bigger*/ false);
		
		// A missing or zero price is reported and nothing is stored.
		if ((imageCarePrice == null) || (imageCarePrice.getPrice() == 0d))
		{
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
	    			0d, 0d, currencyDecimals, REASON_NOPRICE); // 3 = 'no price' 
			return 1;
		}
		else
		{
			int compareResultDates = 0;
			double newPrice = 0d;
			double oldPrice = imageCarePrice.getPrice();

			java.sql.Date dbStartDate = imageCarePrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null) ? undoPriceUpdateDate : startDate);
			// With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
			// after the undo date.
			if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0)))
			{
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			imageCarePrice.getPrice(), newPrice, currencyDecimals, REASON_HASPRICEUPDATED_AFTER); // 4 = 'skip/no update needed' 
				return 1;
		    }
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			// A newer row than startDate leads to the lookup of the earlier row.
			if (compareResultDates > 0)
			{
				imageCarePrice = (CustomerImageCarePrice)pdPrices.findCustomerImageCarePrice(plpc, startDate,  
							/*smaller*/  true, /*bigger*/ false);
				if (imageCarePrice == null)	// there is no price before start date
				{
					
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			oldPrice, newPrice, currencyDecimals, /*NoPriceAtStartDate*/REASON_NOPRICE_PRIOR);
					return 1;
				}
				dbStartDate = imageCarePrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0)		// price at start date!
			{
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			oldPrice, newPrice, currencyDecimals, /*PriceExistAtStartDate*/REASON_HASPRICEUPDATED_SAMEDAY);
				return 1;
			}
			oldPrice = imageCarePrice.getPrice();
			// New price from computeNewPrice, or in undo runs the price from the day before the
			// undone update.
			if (undoPriceUpdateDate == null)
			{
// manage getting currency for new price (one new price recalculation for multiple prices)
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			}
			else
			{
				/* getting price BEFORE LOG START DATE (so it would not include new price at start date on DB)*/
				imageCarePrice = (CustomerImageCarePrice)pdPrices.findCustomerImageCarePrice(plpc, undoPriceUpdateDateMinusOne,  
						/*smaller*/  true, /*bigger*/ false);
				if (imageCarePrice == null)	// there is no price before start date
				{
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
			    			oldPrice, newPrice, currencyDecimals, /*NoPriceAtStartDate*/REASON_NOPRICE_PRIOR);
					return 1;
				}
// manage getting currency for new price (one new price recalculation for multiple prices)
				getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				
				newPrice = imageCarePrice.getPrice();
			}
			try 
			{
				// The reused row is stored with startDate and the new price.
				imageCarePrice.setStartDate(startDate);
				imageCarePrice.setPrice(newPrice);

				pdCustomerImageCarePrice.createInfo(imageCarePrice);
			} 
			catch (Exception ex2) 
			{
				msg = res.getString("Error_updating_price") + ' ' + plpc.getProduct().getCode() + ' ' + ".";       
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);

				msgAdd = res.getString("See_log_file")  + ' ' + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),  msg + msgAdd, false, true, session, null);
				return 1;
			}
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
			    			oldPrice, newPrice, currencyDecimals, /*UpdatedPrice*/REASON_OK);
			return 2;
		}
	}
	
	
	
	
	
	
	// Customer replacement sales price
	private int updatePricesCustomerSales(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception
	{
		// Customer sales price for a product and size. It shares the lookup with the replacement
		// updater, which passes true where this one passes false as the nextPrice argument.
		CustomerSalesPrice salesPrice = null;

			salesPrice = (CustomerSalesPrice)pdPrices.findCustomerReplacementSalesPrice(plpc, startDate, /*nextPrice*/ false, 
																						/*smaller*/ false, /*bigger*/ false);
			
		// A missing or zero price is reported and nothing is stored.
		if ((salesPrice == null) || (salesPrice.getPrice() == 0d))
		{
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
	    			0d, 0d,  currencyDecimals, REASON_NOPRICE); // 3 = 'no price' 
			return 1;
		}
		else
		{
			int compareResultDates = 0;
			double newPrice = 0d;
			double oldPrice = salesPrice.getPrice();

			java.sql.Date dbStartDate = salesPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null) ? undoPriceUpdateDate : startDate);
			// With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
			// after the undo date.
			if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0)))
			{
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
		    			salesPrice.getPrice(), newPrice, currencyDecimals, REASON_HASPRICEUPDATED_AFTER); // 4 = 'skip/no update needed' 
				return 1;
		    }
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			// A newer row than startDate leads to the lookup of the earlier row.
			if (compareResultDates > 0)
			{
				salesPrice = (CustomerSalesPrice)pdPrices.findCustomerReplacementSalesPrice(plpc, startDate, /*nextPrice*/ false, 
                        /*smaller*/ true, /*bigger*/ false);
				if (salesPrice == null)	// there is no price before start date
				{
					
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			oldPrice, newPrice, currencyDecimals, /*NoPriceAtStartDate*/REASON_NOPRICE_PRIOR);
					return 1;
				}
				dbStartDate = salesPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0)		// price at start date!
			{
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			oldPrice, newPrice, currencyDecimals, /*PriceExistAtStartDate*/REASON_HASPRICEUPDATED_SAMEDAY);
				return 1;
			}
			oldPrice = salesPrice.getPrice();
			// New price from computeNewPrice, or in undo runs the price from the day before the
			// undone update.
			if (undoPriceUpdateDate == null)
			{
// manage getting currency for new price (one new price recalculation for multiple prices)
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			}
			else
			{
				/* getting price BEFORE LOG START DATE (so it would not include new price at start date on DB)*/
				salesPrice = (CustomerSalesPrice)pdPrices.findCustomerReplacementSalesPrice(plpc, undoPriceUpdateDateMinusOne, 
						/*nextPrice*/ false,  /*smaller*/  true, /*bigger*/ false);
				if (salesPrice == null)	// there is no price before start date
				{
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
			    			oldPrice, newPrice, currencyDecimals, /*NoPriceAtStartDate*/REASON_NOPRICE_PRIOR);
					return 1;
				}
// manage getting currency for new price (one new price recalculation for multiple prices)
				getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				
				newPrice = salesPrice.getPrice();
			}
			try 
			{
				// The reused row is stored with startDate and the new price.
				salesPrice.setStartDate(startDate);
				salesPrice.setPrice(newPrice);

				pdCustomerSalesPrice.createInfo(salesPrice);
			} 
			catch (Exception ex2) 
			{
				msg = res.getString("Error_updating_price") + ' ' + plpc.getProduct().getCode() + ' ' + ".";       
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);

				msgAdd = res.getString("See_log_file")  + ' ' + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),  msg + msgAdd, false, true, session, null);
				return 1;
			}
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
			    			oldPrice, newPrice, currencyDecimals, /*UpdatedPrice*/REASON_OK);
			return 2;
		}
	}
	
	//returns 2 when a new price was stored, 1 when the product was skipped
	private int updatePricesCustomerReplacement(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception{
		// result stays 1 on every exit except the successful store, which sets it to 2.
		int result = 1;
		CustomerReplacementPrice replacementPrice = null;
		replacementPrice = (CustomerReplacementPrice) pdPrices.findCustomerReplacementSalesPrice(plpc,startDate, true,false,false);
		if (replacementPrice != null && replacementPrice.getPrice() != 0) {//only continue if an old price was found
			double newPrice = 0;
			double oldPrice = replacementPrice.getPrice();
			java.sql.Date dbStartDate = replacementPrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate);
			// In undo runs only a row after the undo date is skipped, so the undone update's own
			// row continues.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate==null || compareResultDates > 0)) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showProduct(proxyPL,logProcessing,plpc.getProduct(),plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(),replacementPrice.getPrice(),newPrice,currencyDecimals,REASON_HASPRICEUPDATED_AFTER);
				return result;
			}
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			// A newer row than startDate leads to the lookup of the earlier row.
			if (compareResultDates > 0) {
				//try to find an older old price 
				replacementPrice = (CustomerReplacementPrice) pdPrices.findCustomerReplacementSalesPrice(plpc,startDate, true,true,false);
				if (replacementPrice == null) {//when no old price was found we skip this product
					showProduct(proxyPL,logProcessing,plpc.getProduct(),plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,REASON_NOPRICE_PRIOR);
					return result;
				}
				dbStartDate = replacementPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			}
			if (compareResultDates == 0) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showProduct(proxyPL,logProcessing,plpc.getProduct(),plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,REASON_HASPRICEUPDATED_SAMEDAY);
				return result;
			}
			oldPrice = replacementPrice.getPrice();
			// New price from computeNewPrice, or in undo runs the price from the day before the
			// undone update.
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing,plpc.getCustomer().getCurrency().getID(), oldPrice);
			} else {
				//new price is the old price found on the day before undoPriceUpdateDate
				replacementPrice = (CustomerReplacementPrice) pdPrices.
						findCustomerReplacementSalesPrice(plpc,undoPriceUpdateDateMinusOne, true,true,false);
				if (replacementPrice == null) {//when no old price was found we skip this product
					showProduct(proxyPL,logProcessing,plpc.getProduct(),plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,REASON_NOPRICE_PRIOR);
					return result;
				}
				getCurrencyForNewPrice(logProcessing,plpc.getCustomer().getCurrency().getID());
				newPrice = replacementPrice.getPrice();
			}
			//insert the new price
			try {
				replacementPrice.setStartDate(startDate);//so the record will be inserted 
				replacementPrice.setPrice(newPrice);
				pdCustomerReplacementPrice.createInfo(replacementPrice);
			} catch (Exception ex) {
				msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_"); 
				showMessage(proxyPL,logProcessing,msg+msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex,session.getSysUserProfile().getName(),msg+msgAdd,false,true,session,null);
				return result;
			}
			showProduct(proxyPL,logProcessing,plpc.getProduct(),plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,REASON_OK);
			result = 2;
		}
		else {//no old price was found, we skip the product
			showProduct(proxyPL,logProcessing,plpc.getProduct(),plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(),0,
					0,currencyDecimals,REASON_NOPRICE);
		}
		return result;
	}
	
	//returns 2 when a new price was stored, 1 when the repair type was skipped
	private int updatePricesCustomerRepair(ScheduledProcessLogFile logProcessing, RepairType repairType, 
			Customer customer) throws Exception{
		// Customer repair price for one repair type, with a fixed price and a price per minute.
		// result stays 1 on every exit except the successful store.
		int result = 1;
		CustomerRepairPrice repairPrice = null;
		repairPrice = (CustomerRepairPrice) pdPrices.
				findCustomerRepairPrice(repairType,customer,startDate, false);
		// Only a zero fixed price counts as missing here; the per-minute price is not checked.
		if (repairPrice != null && repairPrice.getPrice() != 0) {//only continue if an old price was found
			double newPrice = 0;
			double newPricePerMinute = 0;
			double oldPrice = repairPrice.getPrice();
			double oldPricePerMinute = repairPrice.getPricePerMinute();
			java.sql.Date dbStartDate = repairPrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate);
			// With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
			// after the undo date.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate==null || compareResultDates > 0)) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showRepairType(proxyPL,logProcessing,repairType.getID(),repairType.getCode(),oldPrice,newPrice,
						oldPricePerMinute,newPricePerMinute,currencyDecimals,REASON_HASPRICEUPDATED_AFTER);
				return result;
			}
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			// A newer row than startDate leads to the lookup of the earlier row.
			if (compareResultDates > 0) {
				//try to find an older old price 
				repairPrice = (CustomerRepairPrice) pdPrices.
						findCustomerRepairPrice(repairType, customer, startDate, true);
				if (repairPrice == null) {//when no old price was found we skip this product
					showRepairType(proxyPL,logProcessing,repairType.getID(),repairType.getCode(),oldPrice,newPrice,
							oldPricePerMinute,newPricePerMinute,currencyDecimals,REASON_NOPRICE_PRIOR);
					return result;
				}
				dbStartDate = repairPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			}
			if (compareResultDates == 0) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showRepairType(proxyPL,
						logProcessing,repairType.getID(),repairType.getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute,
						currencyDecimals,REASON_HASPRICEUPDATED_SAMEDAY);
				return result;
			}
			try {
				// Only flagged prices are recomputed; in undo runs with both flags set the lookup
				// runs twice and the per-minute value comes from the second result.
				if (updateFixedRepairPrice) {
					oldPrice = repairPrice.getPrice();
					if (undoPriceUpdateDate == null) {
						newPrice = computeNewPrice(logProcessing,customer.getCurrency().getID(), oldPrice);
					} else {
						//new price is the old price found on the day before undoPriceUpdateDate
						repairPrice = (CustomerRepairPrice) pdPrices.
								findCustomerRepairPrice(repairType,customer,undoPriceUpdateDateMinusOne, true);
						if (repairPrice == null) {//when no old price was found we skip this product
							showRepairType(proxyPL,logProcessing,repairType.getID(),repairType.getCode(),oldPrice,newPrice,
									oldPricePerMinute,newPricePerMinute,currencyDecimals,REASON_NOPRICE_PRIOR);
							return result;
						}
						getCurrencyForNewPrice(logProcessing,customer.getCurrency().getID());
						newPrice = repairPrice.getPrice();
					}
				}
				if (updatePerMinutePrice) {
					oldPricePerMinute = repairPrice.getPricePerMinute();
					if (undoPriceUpdateDate == null) {
						newPricePerMinute = computeNewPrice(logProcessing,customer.getCurrency().getID(), oldPricePerMinute);
					} else {
						//new price is the old price found on the day before undoPriceUpdateDate
						repairPrice = (CustomerRepairPrice) pdPrices.
								findCustomerRepairPrice(repairType,customer,undoPriceUpdateDateMinusOne, true);
						if (repairPrice == null) {//when no old price was found we skip this product
							showRepairType(proxyPL,logProcessing,repairType.getID(),repairType.getCode(),oldPrice,newPrice,
									oldPricePerMinute,newPricePerMinute,currencyDecimals,REASON_NOPRICE_PRIOR);
							return result;
						}
						getCurrencyForNewPrice(logProcessing,customer.getCurrency().getID());
						newPricePerMinute = repairPrice.getPricePerMinute();
					}
				}
				
				//insert the new price
				repairPrice.setStartDate(startDate);
				// Unflagged prices keep the value of the looked-up row in the stored row.
				if (updateFixedRepairPrice) {
					repairPrice.setPrice(newPrice);
				}
				if (updatePerMinutePrice) {
					repairPrice.setPricePerMinute(newPricePerMinute);
				}
				pdCustomerRepairPrice.createInfo(repairPrice);
			} catch (Exception ex) {
			
				msg = res.getString("Error_updating_price4") + " " + repairType.getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_"); 
				showMessage(proxyPL,logProcessing,msg+msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex,session.getSysUserProfile().getName(),msg+msgAdd,false,true,session,null);
				return result;
			}
			showRepairType(proxyPL,logProcessing,repairType.getID(),repairType.getCode(),oldPrice,newPrice,
					oldPricePerMinute,newPricePerMinute,currencyDecimals,REASON_OK);
			result = 2;
		}
		else {//no old price was found, we skip the product
			showRepairType(proxyPL,logProcessing,repairType.getID(),repairType.getCode(),0,0,
					0,0,currencyDecimals,REASON_NOPRICE);
		}
		return result;
	}
	
	//returns 2 when a new price was stored, 1 when the emblem was skipped
	private int updatePricesCustomerEmblem(ScheduledProcessLogFile logProcessing,EmblemTemplateLine emblemTemplateLine, 
			Customer customer) throws Exception{
		// Customer emblem price for one emblem template line; the line's product and size are used
		// in the report. result stays 1 on every exit except the successful store.
		int result = 1;
		EmblemTemplateLinePrice emblemPrice = null;
		emblemPrice = (EmblemTemplateLinePrice) pdPrices.
				findCustomerEmblemPrice(emblemTemplateLine,startDate, false);
		if (emblemPrice != null && emblemPrice.getPrice() != 0) {//only continue if an old price was found
			// Links the found price to this emblem line.
			emblemPrice.setEmblemTemplateLine(emblemTemplateLine);
			double newPrice = 0;
			double oldPrice = emblemPrice.getPrice();
			java.sql.Date dbStartDate = emblemPrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate);
			// With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
			// after the undo date.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate==null || compareResultDates > 0)) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showProduct(proxyPL,logProcessing,emblemTemplateLine.getProduct(),emblemTemplateLine.getSizeDefinition().getID(),
						emblemTemplateLine.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,REASON_HASPRICEUPDATED_AFTER);
				return result;
			}
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			// A newer row than startDate leads to the lookup of the earlier row.
			if (compareResultDates > 0) {
				//try to find an older old price 
				emblemPrice = (EmblemTemplateLinePrice) pdPrices.
						findCustomerEmblemPrice(emblemTemplateLine, startDate, true);
				if (emblemPrice == null) {//when no old price was found we skip this product
					showProduct(proxyPL,logProcessing,emblemTemplateLine.getProduct(),emblemTemplateLine.getSizeDefinition().getID(),
							emblemTemplateLine.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,REASON_NOPRICE_PRIOR);
					return result;
				}
				dbStartDate = emblemPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			}
			if (compareResultDates == 0) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showProduct(proxyPL,
						logProcessing,emblemTemplateLine.getProduct(),emblemTemplateLine.getSizeDefinition().getID(),
						emblemTemplateLine.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,REASON_HASPRICEUPDATED_SAMEDAY);
				return result;
			}
			try {
				oldPrice = emblemPrice.getPrice();
				// New price from computeNewPrice, or in undo runs the price from the day before
				// the undone update.
				if (undoPriceUpdateDate == null) {
					newPrice = computeNewPrice(logProcessing,customer.getCurrency().getID(), oldPrice);
				} else {
					//new price is the old price found on the day before undoPriceUpdateDate
					emblemPrice = (EmblemTemplateLinePrice) pdPrices.
							findCustomerEmblemPrice(emblemTemplateLine,undoPriceUpdateDateMinusOne, true);
					if (emblemPrice == null) {//when no old price was found we skip this product
						showProduct(proxyPL,logProcessing,emblemTemplateLine.getProduct(),emblemTemplateLine.getSizeDefinition().getID(),
								emblemTemplateLine.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,REASON_NOPRICE_PRIOR);
						return result;
					}
					getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());
					newPrice = emblemPrice.getPrice();
				}
				
				//insert the new price
				emblemPrice.setEmblemTemplateLine(emblemTemplateLine);
				// The line is linked again above because the lookups may return a new object;
				// startDate and the new price follow.
				emblemPrice.setStartDate(startDate);
				emblemPrice.setPrice(newPrice);
				pdEmblemTemplateLinePrice.createInfo(emblemPrice);
			} catch (Exception ex) {
			
				msg = res.getString("Error_updating_price1") + " " + emblemTemplateLine.getProduct().getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_"); 
				showMessage(proxyPL,logProcessing,msg+msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex,session.getSysUserProfile().getName(),msg+msgAdd,false,true,session,null);
				return result;
			}
			showProduct(proxyPL,
					logProcessing,emblemTemplateLine.getProduct(),emblemTemplateLine.getSizeDefinition().getID(),
					emblemTemplateLine.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,REASON_OK);
			result = 2;
		}
		else {//no old price was found, we skip the product
			showProduct(proxyPL,logProcessing,emblemTemplateLine.getProduct(),emblemTemplateLine.getSizeDefinition().getID(),
					emblemTemplateLine.getSizeDefinition().getCode(),0,0,currencyDecimals,REASON_NOPRICE);
		}
		return result;
	}
	
	//returns 2 when a new price was stored, 1 when the weighing category was skipped
	private int updatePricesCustomerWeight(ScheduledProcessLogFile logProcessing, WeighingCategoryPerCustomer weighingCategoryPerCustomer, 
			Customer customer) throws Exception{
		// Customer weighing price for one weighing category of the customer. result stays 1 on
		// every exit except the successful store.
		int result = 1;
		CustomerWeightPrice weightPrice = null;
		weightPrice = (CustomerWeightPrice) pdPrices.
				findCustomerWeightPriceDiscount(weighingCategoryPerCustomer,startDate, true,false);
		// A missing or zero price ends in the else branch below with REASON_NOPRICE.
		if (weightPrice != null && weightPrice.getPrice() != 0) {//only continue if an old price was found
			double newPrice = 0;
			double oldPrice = weightPrice.getPrice();
			java.sql.Date dbStartDate = weightPrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate);
			// With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
			// after the undo date.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate==null || compareResultDates > 0)) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showWeighingCategory(proxyPL,logProcessing,
						weighingCategoryPerCustomer.getWeighingCategory().getID(),weighingCategoryPerCustomer.getWeighingCategory().getCode(),
						oldPrice,newPrice,currencyDecimals,REASON_HASPRICEUPDATED_AFTER);
				return result;
			}
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			// A newer row than startDate leads to the lookup of the earlier row.
			if (compareResultDates > 0) {
				//try to find an older old price 
				weightPrice = (CustomerWeightPrice) pdPrices.
						findCustomerWeightPriceDiscount(weighingCategoryPerCustomer, startDate, true,true);
				if (weightPrice == null) {//when no old price was found we skip this product
					showWeighingCategory(proxyPL,logProcessing,
							weighingCategoryPerCustomer.getWeighingCategory().getID(),weighingCategoryPerCustomer.getWeighingCategory().getCode(),
							oldPrice,newPrice,currencyDecimals,REASON_NOPRICE_PRIOR);
					return result;
				}
				dbStartDate = weightPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			}
			if (compareResultDates == 0) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showWeighingCategory(proxyPL,
						logProcessing,
						weighingCategoryPerCustomer.getWeighingCategory().getID(),weighingCategoryPerCustomer.getWeighingCategory().getCode(),
						oldPrice,newPrice,currencyDecimals,REASON_HASPRICEUPDATED_SAMEDAY);
				return result;
			}
			try {
				oldPrice = weightPrice.getPrice();
				// New price from computeNewPrice, or in undo runs the price from the day before
				// the undone update.
				if (undoPriceUpdateDate == null) {
					newPrice = computeNewPrice(logProcessing,customer.getCurrency().getID(), oldPrice);
				} else {
					//new price is the old price found on the day before undoPriceUpdateDate
					weightPrice = (CustomerWeightPrice) pdPrices.
							findCustomerWeightPriceDiscount(weighingCategoryPerCustomer,undoPriceUpdateDateMinusOne, true,true);
					if (weightPrice == null) {//when no old price was found we skip this product
						showWeighingCategory(proxyPL,logProcessing,
								weighingCategoryPerCustomer.getWeighingCategory().getID(),weighingCategoryPerCustomer.getWeighingCategory().getCode(),
								oldPrice,newPrice,currencyDecimals,REASON_NOPRICE_PRIOR);
						return result;
					}
					getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());
					newPrice = weightPrice.getPrice();
				}
				
				//insert the new price
				weightPrice.setStartDate(startDate);
				weightPrice.setPrice(newPrice);
				pdCustomerWeightPrice.createInfo(weightPrice);
			} catch (Exception ex) {
			
				msg = res.getString("Error_updating_price3") + " " + weighingCategoryPerCustomer.getWeighingCategory().getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_"); 
				showMessage(proxyPL,logProcessing,msg+msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex,session.getSysUserProfile().getName(),msg+msgAdd,false,true,session,null);
				return result;
			}
			showWeighingCategory(proxyPL,
					logProcessing,
					weighingCategoryPerCustomer.getWeighingCategory().getID(),weighingCategoryPerCustomer.getWeighingCategory().getCode(),
					oldPrice,newPrice,currencyDecimals,REASON_OK);
			result = 2;
		}
		else {//no old price was found, we skip the product
			showWeighingCategory(proxyPL,logProcessing,
					weighingCategoryPerCustomer.getWeighingCategory().getID(),weighingCategoryPerCustomer.getWeighingCategory().getCode(),0,
					0,currencyDecimals,REASON_NOPRICE);		
		}
		return result;
	}

    /**
     * Wearer employment price for one employment, found through findWearerPrice with the inventory
     * argument null. Returns 2 after a store and 1 otherwise.
     */
    private int
    updatePricesWearerEmployment(ScheduledProcessLogFile logProcessing, WearerEmployment we)
    throws Exception {

        WearerEmpPrice wep = null;
        wep = (WearerEmpPrice) pdPrices.findWearerPrice(we, null, startDate, false);

        // A missing or zero price is reported with the wearer number, name and employment
        // sequence.
        if (wep == null || wep.getPrice() == 0) {
            showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),
                    we.getWearer().getFullName(),
                    String.valueOf(we.getSequenceNumber()), 0, 0, currencyDecimals, REASON_NOPRICE);
            return 1; // warnings count
        }

        double newPrice = 0;
        double oldPrice = wep.getPrice();
        Date dbStartDate = wep.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates
                (dbStartDate, (undoPriceUpdateDate != null? undoPriceUpdateDate : startDate));

        // With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
        // after the undo date.
        if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || compareResultDates > 0)) {
            showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),
                    we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()),
                    oldPrice, newPrice, currencyDecimals, REASON_HASPRICEUPDATED_AFTER);
            return 1; // warnings count
        }

        compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        // A newer row than startDate leads to the lookup with the last argument true.
        if (compareResultDates > 0) {
            // nema cena staknuvana sus dadena vo formata pocetna data, traze ja cenata preku ediniot datum
            wep = (WearerEmpPrice) pdPrices.findWearerPrice (we, null, startDate, true);
            if (wep == null) {
                showWearerEmployment (proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),
                        we.getWearer().getFullName(),
                        String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
                return 1; // warnings count
            }
            dbStartDate = wep.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        }

	   if (compareResultDates == 0) {
            showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),
                    we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()),
                    oldPrice, newPrice, currencyDecimals, REASON_HASPRICEUPDATED_SAMEDAY);
            return 1; // warnings count
        }
        try {
            oldPrice = wep.getPrice();
            // The new price is computed in the currency of the wearer's customer, which
            // updatePricesPLPC sets before the call.
            if (undoPriceUpdateDate == null)
                newPrice = computeNewPrice (logProcessing, we.getWearer().getCustomer().getCurrency().getID(), oldPrice);
            else {
                wep = (WearerEmpPrice) pdPrices.findWearerPrice (we, null, undoPriceUpdateDateMinusOne, true);
                if (wep == null) {
                    showWearerEmployment (proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),
                            we.getWearer().getFullName(),
                            String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
                    return 1; // warnings count
                }
                getCurrencyForNewPrice (logProcessing, we.getWearer().getCustomer().getCurrency().getID());
                newPrice = wep.getPrice();
            }
            wep.setStartDate (startDate);
            wep.setPrice (newPrice);
            // Links the new price to the employment and stores it with create rather than
            // createInfo.
            wep.setWearerEmployment (we);
            pdWearerEmpPrice.create (wep);
        } catch (Exception ex) {
            msg = res.getString("Error_updating") + " " + we.getWearer().getWearerNumber() + " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage (proxyPL, logProcessing, msg + msgAdd, true);
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
            ExceptionHandlerServer.handle (ex, session.getSysUserProfile().getName(),
                    msg + msgAdd, false, true, session, null);
            return 1;
        }
        showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),
                we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()),
                oldPrice, newPrice, currencyDecimals, REASON_OK);
        return 2; // updates
    }

    /**
     * Wearer inventory price for one inventory item, found through findWearerPrice with the
     * employment argument null. Returns 2 after a store and 1 otherwise.
     */
    private int
    updatePricesWearerInventory(ScheduledProcessLogFile logProcessing, WearerInventory wi)
    throws Exception {

        WearerInvPrice wip = null;
        wip = (WearerInvPrice)pdPrices.findWearerPrice(null, wi, startDate, false);

        // A missing or zero price is reported with wearer, product, size and finishing method.
        if (wip == null || wip.getPrice() == 0) {
            showWearerInventory( proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
                    wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(),
                    wi.getFinishingMethod().getCode(), 0, 0, currencyDecimals, REASON_NOPRICE);
            return 1; // warnings count
        }

        double newPrice = 0;
        double oldPrice = wip.getPrice();
        Date dbStartDate = wip.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates
                (dbStartDate, (undoPriceUpdateDate != null? undoPriceUpdateDate : startDate));

        // With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
        // after the undo date.
        if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || compareResultDates > 0)) {
            showWearerInventory (proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
                    wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(),
                    wi.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, REASON_HASPRICEUPDATED_AFTER);
            return 1;
        }

        compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        // A newer row than startDate leads to the lookup with the last argument true.
        if (compareResultDates > 0) {
            // nema cena staknuvana sus dadena vo formata pocetna data, traze ja cenata preku ediniot datum
            wip = (WearerInvPrice)pdPrices.findWearerPrice (null, wi, startDate, true);
            if (wip == null) {
                showWearerInventory (proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
                        wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(),
                        wi.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
                return 1; // warnings count
            }
            dbStartDate = wip.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        }

        if (compareResultDates == 0) {
            showWearerInventory (proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
                    wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(),
                    wi.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, REASON_HASPRICEUPDATED_SAMEDAY);
            return 1; // warnings count
        }
        try {
            oldPrice = wip.getPrice();
            // The currency comes from the customer of the employment's wearer.
            if (undoPriceUpdateDate == null)
                newPrice = computeNewPrice (logProcessing, wi.getWearerEmployment().getWearer().getCustomer().getCurrency().getID(), oldPrice);
            else {
                wip = (WearerInvPrice)pdPrices.findWearerPrice (null, wi, undoPriceUpdateDateMinusOne, true);
                if (wip == null) {
                    showWearerInventory (proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
                            wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(),
                            wi.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
                    return 1; // warnings count
                }
                getCurrencyForNewPrice (logProcessing, wi.getWearerEmployment().getWearer().getCustomer().getCurrency().getID());
                newPrice = wip.getPrice();
            }
            wip.setStartDate (startDate);
            wip.setPrice (newPrice);
            // Links the new price to the inventory item and stores it with create.
            wip.setWearerInventory (wi);
            pdWearerInvPrice.create (wip);
        } catch (Exception ex) {
            msg = res.getString("Error_updating1") + " " + wi.getWearerEmployment().getWearer().getWearerNumber()
                    + " " + wi.getProduct().getCode()
                    + " " + wi.getSizeDefinition().getCode() + " " + wi.getFinishingMethod().getCode() + " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);
                msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
                ExceptionHandlerServer.handle (ex, session.getSysUserProfile().getName(),
                        msg + msgAdd, false, true, session, null);
                return 1;
        }

        showWearerInventory (proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
                wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(),
                wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(),
                oldPrice, newPrice, currencyDecimals, REASON_OK);
        return 2; // updates
    }


    /**
     * Customer special charge price for one charge and customer. Returns 2 after a store and 1
     * otherwise.
     */
    private int
    updatePricesCustomerSpecialCharge(ScheduledProcessLogFile logProcessing, SpecialCharge specialCharge, Customer customer)
    throws Exception {

        CustomerSpecialChargePrice specialChargePrice = null;
        specialChargePrice = (CustomerSpecialChargePrice)pdPrices.findCustomerSpecialChargePrice(specialCharge, customer, startDate, false);

        // A missing or zero price is reported and nothing is stored.
        if (specialChargePrice == null || specialChargePrice.getPrice() == 0) {
            showSpecialCharge( proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), 0, 0, currencyDecimals, REASON_NOPRICE);
            return 1; // warnings count
        }

        double newPrice = 0;
        double oldPrice = specialChargePrice.getPrice();
        Date dbStartDate = specialChargePrice.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates
                (dbStartDate, (undoPriceUpdateDate != null? undoPriceUpdateDate : startDate));

        // With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
        // after the undo date.
        if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || compareResultDates > 0)) {
            showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(),
                    oldPrice, newPrice, currencyDecimals, REASON_HASPRICEUPDATED_AFTER);
            return 1;
        }

        compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        // A newer row than startDate leads to the lookup with the last argument true.
        if (compareResultDates > 0) {
            // nema cena staknuvana sus dadena vo formata pocetna data, traze ja cenata preku ediniot datum
            specialChargePrice = (CustomerSpecialChargePrice)pdPrices.
                    findCustomerSpecialChargePrice(specialCharge, customer, startDate, true);
            if (specialChargePrice == null) {
                showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(),
                        oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
                return 1; // warnings count
            }
            dbStartDate = specialChargePrice.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        }

        if (compareResultDates == 0) {
            showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(),
                    oldPrice, newPrice, currencyDecimals, REASON_HASPRICEUPDATED_SAMEDAY);
            return 1; // warnings count
        }
        try {
            oldPrice = specialChargePrice.getPrice();
            // New price from computeNewPrice in the customer's currency, or in undo runs the price
            // from the day before the undone update.
            if (undoPriceUpdateDate == null)
                newPrice = computeNewPrice (logProcessing, customer.getCurrency().getID(), oldPrice);
            else {
                specialChargePrice = (CustomerSpecialChargePrice)pdPrices.
                        findCustomerSpecialChargePrice(specialCharge, customer, undoPriceUpdateDateMinusOne, true);
                if (specialChargePrice == null) {
                    showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(),
                            oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
                    return 1; // warnings count
                }
                getCurrencyForNewPrice (logProcessing, customer.getCurrency().getID());
                newPrice = specialChargePrice.getPrice();
            }
            specialChargePrice.setStartDate (startDate);
            specialChargePrice.setPrice (newPrice);
            pdCustomerSpecialChargePrice.createInfo (specialChargePrice);
        } catch (Exception ex) {
            msg = res.getString("Error_updating_price3") + " " + specialCharge.getCode() + " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
            ExceptionHandlerServer.handle (ex, session.getSysUserProfile().getName(),
                    msg + msgAdd, false, true, session, null);
            return 1;
        }
        showSpecialCharge( proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(),
                oldPrice, newPrice, currencyDecimals, REASON_OK);
        return 2; // updates
    }

    /**
     * Default price of a wearer function for list type 25, found through pdDefaultWearerPrice for
     * the function ID and a date. Returns 2 after a store and 1 otherwise.
     */
    private int
    updateWearerFunctionSpecialPrice(ScheduledProcessLogFile logProcessing, WearerFunction wearerFunction, Customer customer)
    throws Exception {

        DefaultWearerPrice defaultWearerPrice = null;
        defaultWearerPrice = (DefaultWearerPrice)pdDefaultWearerPrice.
                getActualPrice(wearerFunction.getID(), startDate);

        // A missing or zero price is reported through the special charge row layout.
        if (defaultWearerPrice == null || defaultWearerPrice.getPrice() == 0) {
            showSpecialCharge(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(),
                    0, 0, currencyDecimals, REASON_NOPRICE);
            return 1; // warnings count
        }

        double newPrice = 0;
        double oldPrice = defaultWearerPrice.getPrice();
        Date dbStartDate = defaultWearerPrice.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates (dbStartDate,
                (undoPriceUpdateDate != null? undoPriceUpdateDate : startDate));

        // With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
        // after the undo date.
        if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || compareResultDates > 0)) {
            showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(),
                    oldPrice, newPrice, currencyDecimals, REASON_HASPRICEUPDATED_AFTER, customer);
            return 1;
        }

        compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        // When the row is newer than startDate, the lookup is repeated with the function ID alone,
        // without a date.
        if (compareResultDates > 0) {
            // nema cena staknuvana sus dadena vo formata pocetna data, traze ja cenata preku ediniot datum
            defaultWearerPrice =
                    (DefaultWearerPrice)pdDefaultWearerPrice.getActualPrice(wearerFunction.getID());
            if (defaultWearerPrice == null) {
                showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(),
                        oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR, customer);
                return 1; // warnings count
            }
            dbStartDate = defaultWearerPrice.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        }

        if (compareResultDates == 0) {
            showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(),
                    oldPrice, newPrice, currencyDecimals, REASON_HASPRICEUPDATED_SAMEDAY, customer);
            return 1; // warnings count
        }
        try {
            oldPrice = defaultWearerPrice.getPrice();
            // The new price is computed in the currency of the customer passed in.
            if (undoPriceUpdateDate == null)
                newPrice = computeNewPrice (logProcessing, customer.getCurrency().getID(), oldPrice);
            else {
                defaultWearerPrice = (DefaultWearerPrice)pdDefaultWearerPrice.
                        getActualPrice(wearerFunction.getID(), undoPriceUpdateDateMinusOne);
                if (defaultWearerPrice == null) {
                    showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(),
                            oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR, customer);
                    return 1; // warnings count
                }
                getCurrencyForNewPrice (logProcessing, customer.getCurrency().getID());
                newPrice = defaultWearerPrice.getPrice();
            }
            // The reused row gets startDate and the new price and is stored through createInfo.
            defaultWearerPrice.setStartDate (startDate);
            defaultWearerPrice.setPrice (newPrice);
            pdDefaultWearerPrice.createInfo (defaultWearerPrice);
        } catch (Exception ex) {
            msg = res.getString("Error_updating_price5") + " " + wearerFunction.getCode() + " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
            ExceptionHandlerServer.handle (ex, session.getSysUserProfile().getName(),
                    msg + msgAdd, false, true, session, null);
            return 1;
        }
        showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(), oldPrice, newPrice, currencyDecimals, REASON_OK, customer);
        return 2; // updates
    }

    /**
     * Formats through MessageFormat with a #####0 pattern plus the decimal zeros, e.g. 3.5 with 2
     * decimals gives 3.50, then right-pads with '0' to the integer digit count plus 1 plus the
     * decimals; for 12.5 that is 2 + 1 + 2 = 5, which 12.50 already fills.
     */
    private String
    formatPrice (double price, int noDecimals) {
        Object [] args = new Object[] { Double.valueOf(price) };
        String text = ABSUtil.rightPad(MessageFormat.format("{0,number,#####0." + decimals(noDecimals) + "}",args),
                Long.valueOf("" + (long)price).toString().length() + 1 + noDecimals,'0');
        args = null;
        return text;
    }

    private String
    getFormattedPricesPerMinutes(double oldPrice, double newPrice, int noDecimals) {
        return getFormattedPrices(oldPrice, newPrice, noDecimals, "            ", "        ");
    }

    /**
     * Prints the old price after one space and starts the new price at column 11, e.g. " 3.50" is
     * 5 characters long so 6 spaces follow; an old price of 11 or more characters leaves no gap.
     */
    private String
    getFormattedPrices(double oldPrice, double newPrice, int noDecimals, String sep1, String sep2) {
        String text = "";
        int len = 0;

        text = text + " " + formatPrice(oldPrice, noDecimals);
        len = text.length();
        text = text + dupSP(11 - len) + formatPrice(newPrice, noDecimals);

        return text;
    }

    /**
     * Default separators for price rows; both overloads build the same old/new layout.
     */
    private String
    getFormattedPrices(double oldPrice, double newPrice, int noDecimals) {
        return getFormattedPrices(oldPrice, newPrice, noDecimals, "        ", "    ");
    }

	/**
	 * Chain run over several price list types. It stores the shared filters, forces all
	 * product-level selections to all, and for each list type sets the type and price family,
	 * builds its column titles and runs the general update (when updateChainPriceList) and the
	 * customer update. Committing runs that set a new index code or lock date then rewrite both on
	 * the collected lists and commit once.
	 */
	public void updatePricePerChain(ProxyCallbackProgressListener proxyPL,
			int settingLogDestination, long absLogProcessJobID,
			long businessUnitID, boolean updateChainPriceList,
			boolean allChains, String fromChainCode, String toChainCode,
			long currencyID, boolean allCustomers, long minCustomerNumber,
			long maxCustomerNumber,
			ArrayList<GeneralPriceList> priceUpdateListTypes,
			ArrayList<GeneralPriceList> availablePriceTypes,
			boolean allPriceIndexCodes, String priceIndexCode,
			boolean applyPercentage, double percentage, Date startDate,
			String newPriceIndexCode, Date newLockDate, Date undoPriceUpdateDate,
			boolean skipProduct, boolean includeInactive, boolean canCommit)
			throws Exception {

		this.proxyPL = proxyPL;
		this.businessUnitID = businessUnitID;
		this.updateChainPriceList = updateChainPriceList;
		this.allChains = allChains;
		this.fromChainCode = fromChainCode;
		this.toChainCode = toChainCode;
		// A positive currencyID turns the currency filter on.
		this.applyCurrency = (currencyID > 0);
		this.currencyID = currencyID;
		this.allPriceIndexCodes = allPriceIndexCodes;
		this.priceIndexCode = priceIndexCode;
		this.allCustomers = allCustomers;
		this.minCustomerNumber = minCustomerNumber;
		this.maxCustomerNumber = maxCustomerNumber;
		this.applyPercentage = applyPercentage;
		this.percentage = percentage;
		this.startDate = startDate;
		this.undoPriceUpdateDate = undoPriceUpdateDate;
		// Only an undo run has a day before the undone update to look the old prices up on.
		this.undoPriceUpdateDateMinusOne = undoPriceUpdateDate != null ? ABSUtil.getDatePlusDays(undoPriceUpdateDate, -1) : null;
		this.skipProduct = skipProduct;
		this.includeInactive = includeInactive;
		this.canCommit = canCommit;
		// Marks the run as multi-type, which changes the progress bars and reduces per-row output
		// in the helpers.
		this.updateMoreCustomerPriceListType = true;
		String name = "";
		String logname = "";

		// The header name is the comma-joined list codes, e.g. codes W1 and R2 give "W1, R2", or
		// All when no types were given.
		if (priceUpdateListTypes == null
				|| priceUpdateListTypes.size() == 0) {
			name = "All";
		} else {
			StringBuilder nameBuilder = new StringBuilder();
			for (GeneralPriceList gpl : priceUpdateListTypes) {
				if (nameBuilder.length() == 0) {
					nameBuilder.append(gpl.getCode());
				} else {
					nameBuilder.append(", ").append(gpl.getCode());
				}
			}
			name = nameBuilder.toString();
		}

		String priceUpdateMode = (canCommit? res.getString("Definitive_Run") :
				res.getString("Test_Run"));
		String priceUpdateModeName = (canCommit? "Definitive" : "TestRun");

		// logname stays empty, so the log name has an empty type part, e.g.
		// Priceupdate__Definitive followed by the timestamp.
		this.logProcessing = createLogFile("Priceupdate", logname, priceUpdateModeName,
				absLogProcessJobID, settingLogDestination);

		// Reset so the first row loads its currency afresh.
		currency = null;
		currencyDecimals = 0;
		try {
			msg = res.getString("Price_update_done_at") + "    " + ":" + " "
					+ sdf2.get().format(Calendar.getInstance().getTime());

			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Price_update_mode") + "    "  + ":" + " "
					+ priceUpdateMode;
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Price_update_for") + "    "  + ":" + " "
					+ name;
			showMessage(proxyPL, this.logProcessing, msg, false);

			// Chain runs name the chain range in the header; otherwise the text Customer_Related
			// is shown.
			msg = res.getString("Price_update") + "    " + ":" + " "
					+ (this.updateChainPriceList ?
							res.getString("Chain_Code") + " " + (allChains ? res.getString("All")
									: fromChainCode + " " + res.getString("to") + " " + toChainCode) :
							res.getString("Customer_Related"));
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Only_for_priceindexcode") + "    " + ":" + " "
					+ (allPriceIndexCodes ? res.getString("All") : priceIndexCode);
			showMessage(proxyPL, this.logProcessing, msg, false);

			// With a currency filter the header shows the currency code from pdCurrency, otherwise
			// All.
			msg = res.getString("Price_update_currency") + "    " + ":" + " "
					+ (this.applyCurrency ? pdCurrency
					.getCurrencyCode(currencyID) : res.getString("All"));

			showMessage(proxyPL, this.logProcessing, msg, false);
			addNewLineToLog(this.logProcessing);

			if (this.applyPercentage == true) {
				msg = res.getString("Price_update_percentage") + "    " + ":" + " "
						+ percentage + res.getString("KEY2");

				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			// Unlike updatePrices, a null startDate is allowed here and simply omits the line.
			if (startDate != null) {
				java.util.Date sd = new java.util.Date(startDate.getTime());
				msg = res.getString("Price_update_start") + "    " + ":" + " "
						+ sdf3.get().format(sd);
				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			msg = res.getString("New_Priceindexcode") + "    " + ":" + " "
					+ (newPriceIndexCode == null ? "" : newPriceIndexCode);
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("New_prices_Lockdate") + "    " + ":" + " "
					+ (newLockDate == null ? "" : 
						sdf3.get().format(new java.util.Date(newLockDate.getTime())));
			showMessage(proxyPL, this.logProcessing, msg, false);

			if (undoPriceUpdateDate != null) {
				msg = res.getString("Undo_price_update") + "    " + ":" + " "
						+ sdf3.get().format(new java.util.Date(undoPriceUpdateDate.getTime()));

				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			if (includeInactive == true) {
				msg = res.getString("Include_Inactive");
				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			addNewLineToLog(this.logProcessing);

			// totalRecordsGPLUpdated and totalRecordsCSPLUpdated are not reset here and start at 0
			// on a new instance.
			totalRecords = 0;
			totalRecordsUpdated = 0;
			totalGPLUpdated = 0;

			addNewLineToLog(this.logProcessing);

			//these selections are fixed here, not taken from the parameters:
			allProductGroups = true;
			allProducts = true;
			allSizes = true;
			allFinishingMethods = true;
			allWeighingCategories = true;
			allRepairTypes = true;
			allChanges = true;
			// The same bounds as minChangesNumber and maxChangesNumber.
			fromChanges = -1;
			toChanges = 999;
			allSpecialCharges = true;

			allPriceList = true;
			allMarketSegments = true;
			allWearerFunction = true;
			// The frequency range is fixed to 1 to 53, the range the single-type header treats as
			// valid.
			fromFrequency = 1;
			toFrequency = 53;

			// Counts customer price lists in the rewrite step below, from the last key part.
			int totalCSPLUpdated = 0;

			// A single index code becomes a one-code from/to range; priceIndexCode must not be
			// null when allPriceIndexCodes is false.
			if(allPriceIndexCodes == false && !priceIndexCode.equals("")) {
				fromPriceIndexCode = priceIndexCode;
				toPriceIndexCode = priceIndexCode;
			}

			// With no explicit types, all available types are processed.
			if (priceUpdateListTypes == null && availablePriceTypes != null) {
				priceUpdateListTypes = availablePriceTypes;
			}
			ArrayList priceTypes = new ArrayList();
			if (priceUpdateListTypes != null) {
				// The main bar counts list types; updatePricesPLPC moves the sub bar per customer.
				proxyPL.setNoOfUnitsBar(priceUpdateListTypes.size());
				for (GeneralPriceList gpl : priceUpdateListTypes) {
					proxyPL.incrementBar();
					// The list type comes from each list; the switch below mirrors the price
					// family mapping in updatePrices.
					priceUpdateListType = gpl.getPriceType();
					// map the price list type to its price type
					switch (priceUpdateListType) {
					case 1:
					case 13:
					case 15:
					case 24:
						priceType = 1;
						break;
					case 2:
					case 3:
					case 4:
					case 11:
					case 12:
					case 14:
					case 16:
					case 17:
					case 21:
					case 22:
					case 23:
						priceType = 2;
						break;
					case 5:
					case 6:
						priceType = 5;
						break;
					case 7:
						priceType = 4;
						break;
					case 8:
						priceType = 3;
						break;
					case 9:
						priceType = 6;
						break;
					case 10:
						priceType = 7;
						break;
					case 18:
					case 19:
					case 26:
					case 27:
					case 28:
						priceType = 9;
						break;
					case 20:
						priceType = 10;
						break;
					case 25:
						priceType = 11;
						break;
					default:
						break;
					}

					// Keeps each price family once.
					if (this.updateMoreCustomerPriceListType && (!priceTypes.contains(priceType))) {
						priceTypes.add(priceType);
					}

					addNewLineToLog(this.logProcessing);
					// The list's own code becomes the heading printed before its first row.
					this.msgPriceTypeCode = gpl.getCode();

					// column title line for the listed prices
					if (priceUpdateListType == 1
							|| priceUpdateListType == 2
							|| priceUpdateListType == 7
							|| priceUpdateListType == 8
							|| priceUpdateListType == 13
							|| priceUpdateListType == 14
							|| priceUpdateListType == 15
							|| priceUpdateListType == 16
							|| priceUpdateListType == 17
							|| priceUpdateListType == 18
							|| priceUpdateListType == 19
							|| priceUpdateListType == 22
							|| priceUpdateListType == 23
							|| priceUpdateListType == 24
							|| priceUpdateListType == 26
							|| priceUpdateListType == 27) {
						// Column title lines follow the same layouts as in updatePrices, built
						// into the msg field.
						this.msg = "";
						this.msg += res.getString("Product_Code") + "    ";
						if (ExceptionHandlerBase.isDebugWorkingMode()) {
							this.msg += "    ";
						}
						this.msg += res.getString("Product_Description") + "    " + "    "
								+ res.getString("Size_Code") + "    ";
						if (priceUpdateListType == 7
								|| priceUpdateListType == 8) {
							this.msg += "    "
									+ "    "
									+ "    ";
						} else {
							this.msg += res.getString("Finishing_Method_Code") + "    ";
							if (!ExceptionHandlerBase.isDebugWorkingMode()) {
								this.msg += "    ";
							}
						}
						this.msg += res.getString("Old_Price") + "    "
								+ res.getString("New_Price");
					} else if (priceUpdateListType == 3) {
						this.msg = "";
						this.msg += res.getString("Product_Code") + "    "
								+ res.getString("Product_Description") + "    " + "    "
								+ res.getString("Size_Code") + "    "
								+ res.getString("Finishing_Method_Code") + "    "
								+ res.getString("Changes_Per_Week") + "    "
								+ res.getString("Old_Price") + "    "
								+ res.getString("New_Price");
					} else if (priceUpdateListType == 4) {
						this.msg = "";
						this.msg += res.getString("Product_Code") + "    "
								+ res.getString("Product_Description") + "    " + "    "
								+ res.getString("Size_Code") + "    "
								+ res.getString("Finishing_Method_Code") + "    "
								+ res.getString("Frequency") + "    "
								+ res.getString("Old_Price") + "    "
								+ res.getString("New_Price");
					} else if (priceUpdateListType == 10) {
						this.msg = res.getString("Emblem_Code") + "    ";
						this.msg += "    "
								+ "    "
								+ "    "
								+ "    ";
						if (ExceptionHandlerBase.isDebugWorkingMode()) {
							this.msg += "    ";
						}
						this.msg += res.getString("Size_Code") + "    "
								+ "    "
								+ "    "
								+ "    "
								+ res.getString("Old_Price") + "    "
								+ res.getString("New_Price");
					} else if (priceUpdateListType == 5
							|| priceUpdateListType == 6) {
						this.msg = res.getString("Weighing_Category") + "    "
								+ "    "
								+ "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
					} else if (priceUpdateListType == 9) {
						this.msg = "";
						this.msg += res.getString("Repair_Type_Code") + "    "
								+ "    "
								+ res.getString("Old_Price") + "    " + res.getString("New_Price") + "    " +
								"    " + res.getString("Old_Price_Per_Minute") + " "
								+ res.getString("New_Price_Per_Minute");
					} else if (priceUpdateListType == 11) {
						this.msg = ABSUtil.rightPad(res.getString("Wearer"), 9, ' ')
								+ ABSUtil.rightPad(res.getString("Wearer_Name"), 35, ' ')
								+ ABSUtil.rightPad(res.getString("Employment"), 11, ' ')
								+ res.getString("Old_Price") + "    "
								+ "    "
								+ res.getString("New_Price");
					} else if (priceUpdateListType == 12) {
						this.msg = ABSUtil.rightPad(res.getString("Wearer"), 9, ' ')
								+ ABSUtil.rightPad(res.getString("Wearer_Name"), 35, ' ')
								+ ABSUtil.rightPad(res.getString("Product"), 13, ' ')
								+ ABSUtil.rightPad("", 31, ' ')
								+ ABSUtil.rightPad(res.getString("Size1"), 13, ' ')
								+ ABSUtil.rightPad(res.getString("Finishing_Method"), 17, ' ')
								+ res.getString("Old_Price") + "    "
								+ "    "
								+ res.getString("New_Price");
					} else if(priceUpdateListType == 20) {
						this.msg = "";
						this.msg += res.getString("SpecialCharges") + "    "
								+ "    "
								+ "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
					} else if(priceUpdateListType == 25) {
						this.msg = "";
						this.msg += res.getString("WearerFunctionSpecial") + "    "
								+ "    "
								+ "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
					}
					// The titles are kept in msgProductTitle, which both update walks print before
					// their first row.
					msgProductTitle = msg;
					// General lists are updated first, so their counts and collected lists come
					// before the customer ones.
					if (this.updateChainPriceList) {
						updatePricesGPL();
					}

					//type 19 without a customer insurance price product, and type 15,
					//need no update of the customer price lists.
					if(!(priceUpdateListType == 19
							&& !hasCustomerInsurancePriceProduct) &&
							priceUpdateListType != 15) {

						updatePricesPLPC();
					}

				}
			}

			// The rewrite step runs only when something was collected and at least one of the new
			// values is set.
			if ((gplList.size() > 0 || customerList.size() > 0)
					&& (newPriceIndexCode != null || newLockDate != null)) {

				int noOfPriceLists = gplList.size();
				for (int i = 0; i < noOfPriceLists; i++) {
					GeneralPriceList gpl = (GeneralPriceList) gplList.get(i);
					// Both new values are passed together, including a null one.
					pdGeneralPriceList.updatePerChain(gpl.getID(),
							newPriceIndexCode, newLockDate);
					msg = res.getString("General_Price_List") + "    " + ":" + " "
							+ gpl.getCode() + " " + gpl.getDescription() + " "
							+ res.getString("oldPriceIndexCode") + "="
							+ (gpl.getPriceIndexCode() == null? "" : gpl.getPriceIndexCode()) + ", "
							+ res.getString("oldPriceLockedDate") + "="
							+ (gpl.getPriceUpdateLockDate() == null? "" : gpl.getPriceUpdateLockDate()+"") + ", "
							+ res.getString("New_Priceindexcode") + "="
							+ (newPriceIndexCode == null? "" : newPriceIndexCode) + ", "
							+ res.getString("New_prices_Lockdate") + "="
							+ (newLockDate == null? "" : 
								sdf3.get().format(new java.util.Date(newLockDate.getTime())));
					this.totalGPLUpdated++;
					showMessage(proxyPL, this.logProcessing, msg, false);
				}
				// Collects one key string per distinct customer price list so repeated customers
				// across types are handled once.
				HashSet priceListPerCustomerToUpdate_HS = new HashSet();

				int noOfCustomerLists = customerList.size();
				for (int i = 0; i < noOfCustomerLists; i++) {
					Customer customer = (Customer) customerList.get(i);

					// A percentage run drops customers whose lost date is on or after startDate;
					// other runs keep every customer.
					if (applyPercentage == false
							|| (applyPercentage == true && (customer
									.getLostDate() == null || (customer.getLostDate() != null && ABSUtil
											.compareSQLDates(this.startDate, customer.getLostDate()) > 0)))) {
						// Key fields joined with '*', e.g. number 1001, transfer ID 57, type 2, no
						// loading program, no lost date and SIC ID 8 give "1001*57*2* * *8*".
						// Blank fields hold a space because StringTokenizer skips empty tokens,
						// which would shift the positions.
						priceListPerCustomerToUpdate_HS.add(customer.getNumber()
								+ "*" + customer.getTransferId() + "*" + customer.getAssociationType()
								+ "*" + (customer.getLoadingProgram() == null ? " " : customer.getLoadingProgram())
								+ "*" + (customer.getLostDate() == null ? " " : customer.getLostDate())
								+ "*" + customer.getSicCodeId() + "*");
					}
				}
				// customerList now holds the key strings instead of Customer objects.
				customerList.clear();
				customerList.addAll(priceListPerCustomerToUpdate_HS);

				int noOfPriceListPerCustomerToUpdate = customerList.size();
				long priceListPerCutomer_id = -1;
				for (int i = 0; i < noOfPriceListPerCustomerToUpdate; i++) {
					StringTokenizer st = new StringTokenizer(
							(String) customerList.get(i), "*");

					// Token positions: 0 number, 1 transfer ID used as the price list ID, 2
					// association type printed as a price type, 3 loading program shown as old
					// index code, 4 lost date shown as old lock date, 5 SIC code ID.
					byte j = 0;
					msg = res.getString("PriceListPerCustomer") + "    " + ":" + " ";
					while (st.hasMoreTokens()) {
						switch (j++) {
						case 0:
							msg += st.nextToken() + " ";
							break;
						case 1:
							priceListPerCutomer_id = Long.parseLong(st.nextToken());
							break;
						case 2:
							msg += res.getString("PriceType") + " "
									+ getPriceListTypeCode(Integer.parseInt(st.nextToken()), hasEasyCare, session.getLocale())
									+ " " + res.getString("oldPriceIndexCode") + "=";
							break;
						case 3:
							msg += st.nextToken() + ", ";
							break;
						case 4:
							msg += res.getString("oldPriceLockedDate") + "=" + st.nextToken();
							break;
						case 5:
							// A SIC code ID of zero or less adds one to totalCSPLUpdated.
							if (Long.parseLong(st.nextToken()) <= 0) {
								totalCSPLUpdated++;
							}
							break;
						default:
							break;
						}
					}
					msg += ", " + res.getString("New_Priceindexcode") + "="
							+ (newPriceIndexCode == null ? "" : newPriceIndexCode);
					msg += ", " + res.getString("New_prices_Lockdate") + "="
							+ (newLockDate == null ? "" : 
								sdf3.get().format(new java.util.Date(newLockDate.getTime())));

					showMessage(proxyPL, this.logProcessing, msg, false);
					// Each entry is updated by the ID taken from token 1.
					pdPriceListPerCustomer.updatePriceListPerCustomer(priceListPerCutomer_id, newPriceIndexCode, newLockDate);
					totalPLCUpdated++;

				}
				// One commit covers all list rewrites; the price updates were committed row by row
				// before.
				Transaction.commit();
			}

			addNewLineToLog(this.logProcessing);
			// Rows that received a new price in either list kind.
			this.totalRecordsUpdated = totalRecordsCSPLUpdated + totalRecordsGPLUpdated;

			String msg2 = canCommit? "" : res.getString("_Test_Run_");
			// The summary splits the total into general-list and customer-specific prices; in a
			// test run the first number prints 0.
			msg = res.getString("Total_products1") + " "
					+ (canCommit? totalRecordsUpdated : 0) + " " + res.getString("from2")
					+ " " + totalRecordsUpdated + " " + msg2 + " : "
					+ totalRecordsGPLUpdated + " " + res.getString("generalpricelistprices") + " + "
					+ totalRecordsCSPLUpdated + " " + res.getString("customerspecificprices");
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("TotalGPLUpdated") + " "
					+ (canCommit? totalGPLUpdated : 0) + " " + res.getString("from2") + " "
					+ totalGPLUpdated + " " + msg2 + " " + ".";
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("TotalCSPLUpdated") + " "
					+ (canCommit? totalCSPLUpdated : 0) + " " + res.getString("from2") + " "
					+ totalCSPLUpdated + " " + msg2 + " " + ".";
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("TotalPLCUpdated") + " "
					+ (canCommit? totalPLCUpdated : 0) + " " + res.getString("from2") + " "
					+ totalPLCUpdated + " " + msg2 + " " + ".";
			showMessage(proxyPL, this.logProcessing, msg, false);

			//Clean up
			proxyPL = null;
			currency = null;
			pdPrices = null;
		} catch (ProcessCancelledException pce) {
			if (proxyPL != null) {
				proxyPL.setCancelledMessage(pce.getMessage());
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Runs on every path, so the log is ended after success, cancellation or error.
			closeLog(this.logProcessing);
			this.logProcessing = null;
		}
	}

    /**
     * @param priceType
     *                  <ul>
     *                    <li>1 - wash
     *                    <li>2 - rent
     *                    <li>3 - replacement
     *                    <li>4 - sales
     *                    <li>5 - weight
     *                    <li>6 - repair
     *                    <li>7 - emblem
     *                    <li>9 - insurance (easy care when hasEasyCare is set)
     *                    <li>10 - special charge
     *                  </ul>
     *                  any other value is returned as its number
     */
    public static String getPriceListTypeCode(int priceType, boolean hasEasyCare, Locale locale){
        // Builds its own bundle for the given locale, so it works statically without an instance.
        ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
        switch(priceType) {
        case 1:
            return res.getString("Wash");
        case 2:
            return res.getString("Rent");
        case 3:
            return res.getString("Replacement");
        case 4:
            return res.getString("Sales");
        case 5:
            return res.getString("Weight");
        case 6:
            return  res.getString("Repair");
        case 7:
            return res.getString("Emblem");
        case 9:
            if(hasEasyCare){
                return res.getString("EasyCare");
            } else {
                return res.getString("Insurance");
            }
        case 10:
            return res.getString("SpecialCharge");
        default:
            // Unknown types print their number as text, e.g. 11 prints "11".
            return priceType + "";
        }
    }

    /**
     * Customer Easy Care price for a product and size, stored with create. Returns 2 after a store
     * and 1 otherwise.
     */
    private int updatePricesCustomerEasyCare(
            ScheduledProcessLogFile logProcessing,
            ProductListPerCustomer plpc)
            throws Exception {
        CustomerEasyCarePrice easyCarePrice = null;
        easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(
                plpc, startDate, false, false);
        // A missing or zero price ends in the else branch with REASON_NOPRICE.
        if ((easyCarePrice != null) && (easyCarePrice.getPrice() != 0.0d)) {
            double oldPrice = 0.0d, newPrice = 0.0d;

            oldPrice = easyCarePrice.getPrice();
            Date dbStartDate = easyCarePrice.getStartDate();
            int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                    undoPriceUpdateDate != null ? undoPriceUpdateDate
                            : startDate);

            // With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
            // after the undo date.
            if (skipProduct
                    && (compareResultDates >= 0
                            && undoPriceUpdateDate == null || compareResultDates > 0)) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                        .getSizeDefinition().getID(), plpc
                        .getSizeDefinition().getCode(),
                        easyCarePrice.getPrice(), newPrice, currencyDecimals,
                        REASON_HASPRICEUPDATED_AFTER);
                return 1;
            }

            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                    startDate);
            // A newer row than startDate leads to the lookup of the earlier row.
            if (compareResultDates > 0) {
                easyCarePrice = (CustomerEasyCarePrice) pdPrices
                        .findCustomerEasyCarePrice(plpc, startDate, true,
                                false);
                if (easyCarePrice == null) {
                    showProduct(proxyPL, logProcessing, plpc.getProduct(),
                            plpc.getSizeDefinition().getID(), plpc
                                    .getSizeDefinition().getCode(), oldPrice,
                            newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
                    return 1;
                } else {
                    dbStartDate = easyCarePrice.getStartDate();
                    compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                            startDate);
                }
            }

            if (compareResultDates == 0) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                        .getSizeDefinition().getID(), plpc.getSizeDefinition()
                        .getCode(), oldPrice, newPrice, currencyDecimals, REASON_HASPRICEUPDATED_SAMEDAY);
                return 1;
            } else {
                oldPrice = easyCarePrice.getPrice();
                // New price from computeNewPrice, or in undo runs the price from the day before
                // the undone update.
                if (undoPriceUpdateDate == null) {
                    newPrice = computeNewPrice(logProcessing, plpc
                            .getCustomer().getCurrency().getID(), oldPrice);
                } else {
                    easyCarePrice = (CustomerEasyCarePrice) pdPrices
                            .findCustomerEasyCarePrice(plpc,
                                    undoPriceUpdateDateMinusOne, true, false);
                    if (easyCarePrice == null) {
                        showProduct(proxyPL, logProcessing, plpc.getProduct(),
                                plpc.getSizeDefinition().getID(), plpc
                                        .getSizeDefinition().getCode(),
                                oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
                        return 1;
                    } else {
                        this
                                .getCurrencyForNewPrice(logProcessing, plpc
                                        .getCustomer().getCurrency().getID());
                        newPrice = easyCarePrice.getPrice();
                    }
                }

                // The reused row gets startDate and the new price before create stores it.
                try {
                    easyCarePrice.setStartDate(startDate);
                    easyCarePrice.setPrice(newPrice);
                    pdCustomerEasyCarePrice.create(easyCarePrice);
                } catch (Exception ex2) {
                    msg = res.getString("Error_updating_price") + " "
                            + plpc.getProduct().getCode() + " " + ".";
                    String msgAdd = res.getString("See_server_error_log_");
                    showMessage(proxyPL, logProcessing, msg + msgAdd, true);

                    msgAdd = res.getString("See_log_file") + " " + logFileName
                            + ".";
                    ExceptionHandlerServer.handle(ex2, session.getSysUserProfile()
                            .getName(), msg + msgAdd, false, true, session, null);

                    return 1;
                }
            }
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                    .getSizeDefinition().getID(), plpc.getSizeDefinition()
                    .getCode(), oldPrice, newPrice, currencyDecimals, REASON_OK);
            return 2;
        } else {
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                    .getSizeDefinition().getID(), plpc.getSizeDefinition()
                    .getCode(), 0.0d, 0.0d, currencyDecimals, REASON_NOPRICE);
            return 1;
        }
    }

    /**
     * Customer insurance price looked up by customer, product and size IDs; used for types 19
     * (with the module) and 27. Returns 2 after a store and 1 otherwise.
     */
    private int updatePricesPLPCInsurance(ScheduledProcessLogFile logProcessing,
            ProductListPerCustomer plpc)
            throws Exception {
        PLPCInsurancePrice plpcInsurancePrice = null;
        plpcInsurancePrice = pdPLPCInsurancePrice
                .findPLPCInsurancePrice(plpc.getCustomer().getID(), plpc
                        .getProduct().getID(), plpc.getSizeDefinition().getID(),
                        startDate, false, false);
        // A missing or zero price ends in the else branch with REASON_NOPRICE.
        if ((plpcInsurancePrice != null)
                && (plpcInsurancePrice.getPrice() != 0.0d)) {
            double oldPrice = 0.0d, newPrice = 0.0d;

            oldPrice = plpcInsurancePrice.getPrice();
            Date dbStartDate = plpcInsurancePrice.getStartDate();
            int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                    undoPriceUpdateDate != null ? undoPriceUpdateDate
                            : startDate);
            // With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
            // after the undo date.
            if (skipProduct
                    && (compareResultDates >= 0
                            && undoPriceUpdateDate == null || compareResultDates > 0)) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                        .getSizeDefinition().getID(), plpc
                        .getSizeDefinition().getCode(),
                        plpcInsurancePrice.getPrice(), newPrice,
                        currencyDecimals, REASON_HASPRICEUPDATED_AFTER);
                return 1;
            }
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                    startDate);
            // A newer row than startDate leads to the lookup of the earlier row.
            if (compareResultDates > 0) {
                plpcInsurancePrice = pdPLPCInsurancePrice
                        .findPLPCInsurancePrice(plpc.getCustomer().getID(), plpc
                                .getProduct().getID(),
                                plpc.getSizeDefinition().getID(),
                                startDate, true, false);
                if (plpcInsurancePrice == null) {
                    showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                            .getSizeDefinition().getID(), plpc
                            .getSizeDefinition().getCode(), oldPrice, newPrice,
                            currencyDecimals, REASON_NOPRICE_PRIOR);
                    return 1;
                } else {
                    dbStartDate = plpcInsurancePrice.getStartDate();
                    compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                            startDate);
                }
            }

            if (compareResultDates == 0) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                        .getSizeDefinition().getID(), plpc.getSizeDefinition()
                        .getCode(), oldPrice, newPrice, currencyDecimals, REASON_HASPRICEUPDATED_SAMEDAY);
                return 1;
            } else {
                oldPrice = plpcInsurancePrice.getPrice();
                // New price from computeNewPrice, or in undo runs the price from the day before
                // the undone update.
                if (undoPriceUpdateDate == null) {
                    newPrice = computeNewPrice(logProcessing, plpc
                            .getCustomer().getCurrency().getID(), oldPrice);
                } else {
                    plpcInsurancePrice = pdPLPCInsurancePrice
                            .findPLPCInsurancePrice(plpc.getCustomer().getID(),
                                    plpc.getProduct().getID(), plpc
                                            .getSizeDefinition().getID(),
                                    undoPriceUpdateDateMinusOne, true, false);
                    if (plpcInsurancePrice == null) {
                        showProduct(proxyPL, logProcessing, plpc.getProduct(),
                                plpc.getSizeDefinition().getID(), plpc
                                        .getSizeDefinition().getCode(),
                                oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
                        return 1;
                    } else {
                        this
                                .getCurrencyForNewPrice(logProcessing, plpc
                                        .getCustomer().getCurrency().getID());
                        newPrice = plpcInsurancePrice.getPrice();
                    }
                }

                try {
                    plpcInsurancePrice.setStartDate(startDate);
                    plpcInsurancePrice.setPrice(newPrice);
                    // The new row is stamped with the current time as its creation timestamp.
                    plpcInsurancePrice.setCreationTimestamp(new Timestamp(System
                            .currentTimeMillis()));
                    pdPLPCInsurancePrice.create(plpcInsurancePrice);
                } catch (Exception ex2) {
                    msg = res.getString("Error_updating_price") + " "
                            + plpc.getProduct().getCode() + " " + ".";
                    String msgAdd = res.getString("See_server_error_log_");
                    showMessage(proxyPL, logProcessing, msg + msgAdd, true);

                    msgAdd = res.getString("See_log_file") + " " + logFileName
                            + ".";
                    ExceptionHandlerServer.handle(ex2, session.getSysUserProfile()
                            .getName(), msg + msgAdd, false, true, session, null);

                    return 1;
                }
            }
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                    .getSizeDefinition().getID(), plpc.getSizeDefinition()
                    .getCode(), oldPrice, newPrice, currencyDecimals, REASON_OK);
            return 2;
        } else {
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                    .getSizeDefinition().getID(), plpc.getSizeDefinition()
                    .getCode(), 0.0d, 0.0d, currencyDecimals, REASON_NOPRICE);
            return 1;
        }
    }

    /**
     * Commits and counts one component result, as the shared check in updatePricesPLPC does for
     * the other types; results other than 2 change nothing.
     */
    private void commitBudgetProtectionResult(int result) throws Exception {
        if (result == 2) {
            if (canCommit) Transaction.commit();
            totalRecordsCSPLUpdated++;
        }
    }

    /**
     * One price component of a customer's budget protection for a product and size. Returns 2
     * after a store and 1 otherwise.
     */
    private int updatePricesPLPCBudgetProtection(
            ScheduledProcessLogFile logProcessing,
            ProductListPerCustomer plpc,
            int priceComponent)
            throws Exception {
        CustomerBgProtectionPrice customerBgProtectionPrice = null;
        customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice
                .findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc
                        .getProduct().getID(), plpc.getSizeDefinition().getID(),
                        startDate, false, false, priceComponent);

        // A missing or zero price ends in the else branch with REASON_NOPRICE.
        if ((customerBgProtectionPrice != null)
                && (customerBgProtectionPrice.getPrice() != 0.0d)) {
            double oldPrice = 0.0d, newPrice = 0.0d;

            oldPrice = customerBgProtectionPrice.getPrice();
            Date dbStartDate = customerBgProtectionPrice.getStartDate();
            int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                    undoPriceUpdateDate != null ? undoPriceUpdateDate
                            : startDate);
            // With skipProduct, rows on or after startDate are skipped, or in undo runs only rows
            // after the undo date.
            if (skipProduct
                    && (compareResultDates >= 0
                            && undoPriceUpdateDate == null || compareResultDates > 0)) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                        .getSizeDefinition().getID(), plpc
                        .getSizeDefinition().getCode(),
                        customerBgProtectionPrice.getPrice(), newPrice,
                        currencyDecimals, REASON_HASPRICEUPDATED_AFTER);
                return 1;
            }
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                    startDate);
            // A newer row than startDate leads to the lookup of the earlier row for the same
            // component.
            if (compareResultDates > 0) {
                customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice
                        .findCustomerBgProtectionPrice(plpc.getCustomer().getID(),
                                plpc.getProduct().getID(),
                                plpc.getSizeDefinition().getID(),
                                startDate, true, false, priceComponent);
                if (customerBgProtectionPrice == null) {
                    showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                            .getSizeDefinition().getID(), plpc
                            .getSizeDefinition().getCode(), oldPrice, newPrice,
                            currencyDecimals, REASON_NOPRICE_PRIOR);
                    return 1;
                } else {
                    dbStartDate = customerBgProtectionPrice.getStartDate();
                    compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                            startDate);
                }
            }

            if (compareResultDates == 0) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                        .getSizeDefinition().getID(), plpc.getSizeDefinition()
                        .getCode(), oldPrice, newPrice, currencyDecimals, REASON_HASPRICEUPDATED_SAMEDAY);
                return 1;
            } else {
                oldPrice = customerBgProtectionPrice.getPrice();
                // New price from computeNewPrice, or in undo runs the component price from the day
                // before the undone update.
                if (undoPriceUpdateDate == null) {
                    newPrice = computeNewPrice(logProcessing, plpc
                            .getCustomer().getCurrency().getID(), oldPrice);
                } else {
                    customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice
                            .findCustomerBgProtectionPrice(plpc.getCustomer().getID(),
                                    plpc.getProduct().getID(), plpc
                                            .getSizeDefinition().getID(),
                                    undoPriceUpdateDateMinusOne, true, false,
                                    priceComponent);
                    if (customerBgProtectionPrice == null) {
                        showProduct(proxyPL, logProcessing, plpc.getProduct(),
                                plpc.getSizeDefinition().getID(), plpc
                                        .getSizeDefinition().getCode(),
                                oldPrice, newPrice, currencyDecimals, REASON_NOPRICE_PRIOR);
                        return 1;
                    } else {
                        this
                                .getCurrencyForNewPrice(logProcessing, plpc
                                        .getCustomer().getCurrency().getID());
                        newPrice = customerBgProtectionPrice.getPrice();
                    }
                }

                try {
                    // Customer, product, size and component are set again so the stored row
                    // carries this key whichever lookup returned the object.
                    customerBgProtectionPrice.setCustomer(plpc.getCustomer());
                    customerBgProtectionPrice.setProduct(plpc.getProduct());
                    customerBgProtectionPrice.setSizeDefinition(plpc
                            .getSizeDefinition());
                    customerBgProtectionPrice.setPriceComponent(priceComponent);
                    customerBgProtectionPrice.setStartDate(startDate);
                    customerBgProtectionPrice.setPrice(newPrice);
                    customerBgProtectionPrice
                            .setCreationTimestamp(new Timestamp(System
                                    .currentTimeMillis()));
                    pdCustomerBgProtectionPrice.create(customerBgProtectionPrice);
                } catch (Exception ex2) {
                    msg = res.getString("Error_updating_price") + " "
                            + plpc.getProduct().getCode() + " " + ".";
                    String msgAdd = res.getString("See_server_error_log_");
                    showMessage(proxyPL, logProcessing, msg + msgAdd, true);

                    msgAdd = res.getString("See_log_file") + " " + logFileName
                            + ".";
                    ExceptionHandlerServer.handle(ex2, session.getSysUserProfile()
                            .getName(), msg + msgAdd, false, true, session, null);

                    return 1;
                }
            }
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                    .getSizeDefinition().getID(), plpc.getSizeDefinition()
                    .getCode(), oldPrice, newPrice, currencyDecimals, REASON_OK);
            return 2;
        } else {
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                    .getSizeDefinition().getID(), plpc.getSizeDefinition()
                    .getCode(), 0.0d, 0.0d, currencyDecimals, REASON_NOPRICE);
            return 1;
        }
    }



    /**
     * Maps components 0 to 4 to their bundle texts for the selection header; any other number
     * gives an empty text.
     */
    private String getBudgetProtectionComponentDescription(int budgetComponent) {
        switch (budgetComponent) {
        case 0:
            return res.getString("MMP");
        case 1:
            return res.getString("GMP");
        case 2:
            return res.getString("GSP");
        case 3:
            return res.getString("GLP");
        case 4:
            return res.getString("GRP");
        default:
            return "";
        }
    }
}
