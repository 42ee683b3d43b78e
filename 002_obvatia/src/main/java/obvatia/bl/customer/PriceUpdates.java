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

/*
 * Handles price list updates. Holds the state used by the price update
 * process; the constructor sets up the session-dependent helpers, language,
 * resource bundle and module flags.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

	ABSResourceBundle res;

	public static final String LOG_DIRECTORY = "PRICEUPDATE";


	private static final String PROCESSING_FILE_NAME = "Priceupdate";
	private static final String SP = " ";
	private static final String TAB_1_AS_SPACES = "    ";
	private static final String TAB = "    ";
	private static final String TAB_2_AS_SPACES = "        ";
	private static final String TAB_3_AS_SPACES = "            ";
	private static final String TAB_4_AS_SPACES = "                ";
	private static final String COLUMN = ":";
	private static final String COMMA = ", ";

	/**
	 * Reason codes for a price that is skipped or accepted. 0 means the price can be updated, and
	 * the other values name why it cannot.
	 */
	private static final int REASON_OK = 0;
	private static final int REASON_NOPRICE_PRIOR = 1;
	private static final int REASON_HASPRICEUPDATED_SAMEDAY = 2;
	private static final int REASON_NOPRICE = 3;
	private static final int REASON_HASPRICEUPDATED_AFTER = 4;

	/**
	 * Outcome codes, kept apart from the reason codes above even though 1 and 2 appear in both
	 * sets.
	 */
	private static final int NO_PRICE_TOINSERT = 1;
	private static final int HAS_NEWPRICE = 2;

	/**
	 * The bounds for a changes range, from -1 up to 999.
	 */
	static final int minChangesNumber = -1;
	static final int maxChangesNumber = 999;


	private ScheduledProcessLogFile logProcessing = null;
	ProxyCallbackProgressListener proxyPL;
	long businessUnitID;
	boolean updateGeneralPriceList;
	boolean updateChainPriceList;
	boolean updateMoreCustomerPriceListType;
	int priceUpdateListType;
	
	boolean allPriceIndexCodes;
	String fromPriceIndexCode;
	String toPriceIndexCode;
	String priceIndexCode;
	
	boolean allPriceList;
	String fromPriceCode;
	String toPriceCode;
	boolean allMarketSegments;
	String fromMarketSegmentCode;
	String toMarketSegmentCode;
	boolean allCustomers;
	long minCustomerNumber;
	long maxCustomerNumber;
	boolean allChains;
	String fromChainCode;
	String toChainCode;
	boolean allProductGroups;
	boolean allProducts;
	boolean allSizes;
	boolean allFinishingMethods;
	
	boolean allBudgetProtectionComponents;
	int fromBudgetProtectionComponent;
	int toBudgetProtectionComponent;
	
	boolean allWeighingCategories;
	boolean allRepairTypes;
	boolean allChanges;
	boolean allSpecialCharges;
	boolean allWearerFunction;
	boolean setPricePerChange = false;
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
	long fromChanges;
	long toChanges;
	long fromFrequency;
	long toFrequency;
	String fromRepairTypeCode;
	String toRepairTypeCode;
	String fromSpecialChargeCode;
	String toSpecialChargeCode;
	String fromWearerFunctionCode;
	String toWearerFunctionCode;
	boolean updateFixedRepairPrice;
	boolean updatePerMinutePrice;
	boolean applyPercentage;
	double percentage;
	boolean applyFixedAmount;
	double fixedAmount;
	boolean applyCurrency;
	long currencyID;
	Date startDate;
	Date undoPriceUpdateDate;
	/**
	 * Holds the undo date as a separate value, kept in its own field next to undoPriceUpdateDate.
	 */
	Date undoPriceUpdateDateMinusOne;
	boolean skipProduct;
	boolean excludeAniversary;
	boolean includeInactive;
	/**
	 * The mode flags come in pairs: an "all" flag, then a from/to range that only matters when
	 * that flag is false. The ranges are bounded by codes, numbers or components.
	 */
	boolean canCommit;

	int priceType = 0;
	/**
	 * Run counters, all starting at zero for each new instance.
	 */
	int totalRecords = 0;
	int totalRecordsUpdated = 0;
	int totalRecordsGPLUpdated = 0;
	int totalRecordsCSPLUpdated = 0;
	int totalGPLUpdated = 0;
	int totalPLCUpdated = 0;
	String logFileName = "";
	String msg = null;
	String msgProductTitle = null;
	String msgPriceTypeCode = null;


	/**
	 * Taken from AppServer when the instance is created, not when a method runs. Later work uses
	 * the session that was current at construction.
	 */
	Session session = AppServer.getCurrentSession();

	IPDCurrency pdCurrency;
	IPricesPDHelper pdPrices;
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
	IPDContractsPerCustomer pdPDContractsPerCustomer;
    IPDDefaultWearerPrice pdDefaultWearerPrice;
    
    IPDGeneralPriceList pdGeneralPriceList;
    IPDPriceListPerCustomer pdPriceListPerCustomer;
    
    IPDPLPCInsurancePrice pdPLPCInsurancePrice;
    IPDCustomerBgProtectionPrice pdCustomerBgProtectionPrice; 
	

	Currency currency = null;
	/**
	 * Holds the number of decimal places for the selected currency. It starts at 0 until a
	 * currency is set.
	 */
	int currencyDecimals = 0;

	Language language;
	
		
	/**
	 * Raw lists, so nothing checks the element type when items are added or read.
	 */
	ArrayList gplList = new ArrayList();
	ArrayList customerList = new ArrayList();
	

	private boolean hasEasyCare;
	private boolean hasCustomerInsurancePriceProduct;
	private boolean hasBudgetProtection;

	/**
	 * Reads the session's business unit, plant and language, so it needs a current session on the
	 * calling thread. The prototype scope gives each caller its own instance and its own run
	 * counters.
	 */
	public PriceUpdates() {
		
		pdPrices = (IPricesPDHelper) Main.getBean(PricesPDHelper.class);
		// A failed setting lookup is swallowed, so setPricePerChange keeps its field default of
		// false and construction goes on.
		try {
			setPricePerChange = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SETPRICEPERCHANGE");
		}
		catch (Exception e) {
			
		}

		language = session.getCurrentLanguage();
		String languageCode = session.getCurrentLanguage().getCode();
		Locale defaultLocale = Locale.getDefault();
		String country = defaultLocale.getCountry();
		// The language code is lowercased and joined with the JVM default country. A session
		// language "EN" on a server whose default country is "NL" gives the locale en_NL.
		languageCode = languageCode.toLowerCase();
		res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));

		// All three module checks share one try block. If one throws, the ones after it are never
		// evaluated and keep their previous values.
		try {
			hasEasyCare = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
					"EASYCARE");
			hasCustomerInsurancePriceProduct = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
					"CUSTOMERINSURANCEPRICEPRODUCT");
			hasBudgetProtection = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
		}

		catch (Exception e) {
			// Only hasEasyCare is reset here. Each flag left unassigned by the failed lookup stays
			// at the boolean default of false.
			hasEasyCare = false;
			
		}
	}


}
