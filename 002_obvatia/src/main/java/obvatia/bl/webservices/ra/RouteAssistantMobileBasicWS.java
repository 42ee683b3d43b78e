/*
 * Holds the per-plant configuration and the logging used by route-assistant mobile requests.
 * initLogFilePlantAndSettings must run first: it stores the plant, request log and current
 * session, then fills each setting field through helpers that read the stored plant, and each
 * licensed-module flag through AppServer.hasModule with the plant code. Until it runs, every
 * setting keeps its Java default (false, 0 or null). The getters then expose these values to
 * callers. The write methods send each line to log4j and to the request's RALogFile, with priority
 * 1 for messages, 2 for warnings and 3 for errors.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.delivery.StraightEvenReturnProcessing;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineAdjust;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDRouteTransactionType;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.applicationaccess.PDUniqueIdConfiguration;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.customer.IPDCustomerInsurancePrice;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class RouteAssistantMobileBasicWS extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean allowInvoiceAdjust;
	private boolean autoSyncRoute;
	private boolean autoSyncStop;
	/**
	 * Four flags read in order from BILL1FLATRATEDRENT, BILL2RENTBASEDONMIN, BILL3CIRCULATINGINV
	 * and BILL4PIECERENTONLY, so index 0 is the first setting and index 3 the last. The array is
	 * null until initLogFilePlantAndSettings runs.
	 */
	protected boolean[] billingMethod;
	private int captureGPS;
	private int changesWeekRelatedToMax;
	private boolean contactManager;
	private int defaultWearerNr;
	private boolean editDelQty;
	private boolean garmentOrdering;
	private int googleMapsNagivation;
	protected boolean hasBudgetProtectionModule;
	protected boolean hasImageCareModule;
	private boolean hasModuleContract;
	private boolean hasReliefDriver;
	/**
	 * Set to the same value as hasModuleContract, from the ROUTEASSISTANTCONTRACT module.
	 */
	protected boolean hasRouteAssistantContractModule;
	/**
	 * Holds the CONTRACTMANAGEMENT module, not ROUTEASSISTANTCONTRACT, despite the name being
	 * close to the field above.
	 */
	private boolean hasRouteAssitantContractModule;
	private boolean hasSoilScanModule;
	private boolean hasUhfReaderModule;
	private boolean isChangesWeekRelatedToMaxDefault;
	private boolean isEmailInvoices;
	private boolean isEmailStatement;
	private boolean isInsuranceMMPReadOnly;
	protected boolean isLST;
	private boolean isPdaAllowCashPayment;
	private boolean isRaShowDepartment;
	protected boolean isSOILCOUNTINSTREVENEXCH;
	private boolean isSelectDrivingDate;
	private boolean isShowAccountability;
	private boolean isShowWorkOrders;
	private String laundryCode;
	/**
	 * Threshold for writeMessage(String, int), read from DEBUG_LEVEL. It is 0 when the setting
	 * cannot be read or before initialisation.
	 */
	private int levelLog;
	private int lockerNumberNumeric;
	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	private transient Logger log = Logger.getLogger(getClass());
	private int maxWearersPDA;
	protected MobileDevice mobileDevice;
	private boolean moduleNav;
	private boolean pDADelPickUp;
	private boolean pDANoSignatureButton;
	protected IPDContract pdContract;
	protected IPDContractProduct pdContractProduct;
	protected IPDCustomerInsurancePrice pdCustomerInsurancePrice;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDInvoiceLineAdjust pdInvoiceLineAdjust;
	protected IPDInvoiceLineType pdInvoiceLineType;
	protected IPDMobileDevice pdMobileDevice;
	protected IPDNonUniqueItem pdNonUniqueItem;
	protected IPDPackingNote pdPackingNote;
	protected IPDProduct pdProduct;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDProductSize pdProductSize;
	protected IPDReasonCode pdReasonCode;
	protected IPDRouteControl pdRouteControl;
	protected IPDRouteTransaction pdRouteTransaction;
	protected IPDRouteTransactionType pdRouteTransactionType;
	protected IPDSizeDefinition pdSizeDefinition;
	protected IPDSoilTicket pdSoilTicket;
	protected IPDSoilTicketLine pdSoilTicketLine;
	protected PDUniqueIdConfiguration pdUniqueIdConfiguration;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	protected IPDUniqueItemNonPool pdUniqueItemNonPool;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearerInventory pdWearerInventory;
	private String pdaSettingsPassword;
	protected Plant plant;
	private int productSelect;
	protected RALogFile raLogFile;
	private boolean quitContract;
	private boolean rASModule;
	private boolean scanContanerActive;
	/**
	 * Formats dates as two-digit month, two-digit day and four-digit year, separated by slashes.
	 */
	protected SimpleDateFormat sdftLogUS = new SimpleDateFormat("MM/dd/yyyy");
	protected Session session;
	private boolean settlementActive;
	private boolean settlementAdjDelQty;
	private ArrayList showRememberMeCredentials;
	private int showWoForLastXDays;
	private boolean soilCountLoss;
	/**
	 * Read from SOILDEVIATIONPERCENTAGE; 0 when the lookup fails.
	 */
	private float soilDeviationPercentage;
	private int stopOrderChange;
	protected StraightEvenReturnProcessing straightEvenReturnProcessing;
	private boolean tempStop;
	private int unloadActive;
	protected boolean updateSTRAIGHTEVENRETURNSTATUS;
	protected boolean useRouteCheckInScreen;
	private boolean voiceRecording;
	private boolean wISBasisModule;
	private boolean wearerinvprice;
	private int weeksWarnLossCharge;

	public RouteAssistantMobileBasicWS() {
	}

	public RouteAssistantMobileBasicWS(long id) {
		super(id);
	}

	/**
	 * Sets the plant, the session and the log of a route-assistant request and reads the plant's
	 * settings and licensed modules that the mobile device works with. A setting that is not
	 * defined for the plant keeps its default.
	 */
	protected void initLogFilePlantAndSettings(Plant plant, RALogFile raLogFile) throws ServerArchipelException {
		// The plant must be stored before any setting is read, because booleanSetting, intSetting
		// and stringSetting all look up this.plant. Moving this line below them would read
		// settings for the previous plant, or for null.
		this.plant = plant;
		this.raLogFile = raLogFile;
		// The session is whichever one AppServer reports as current at the moment of this call.
		session = AppServer.getCurrentSession();
		AppServer appServer = AppServer.getInstance();
		String plantCode = plant.getCode();
		// Each helper call below turns a failed lookup into its default. For example, if
		// PDAAUTOSYNCSTOP cannot be read, autoSyncStop is false, and if STOPORDERCHANGE cannot be
		// read, stopOrderChange is 0.
		levelLog = intSetting("DEBUG_LEVEL");
		settlementAdjDelQty = booleanSetting("SETTLEMENTADJDELIVERQTY");
		garmentOrdering = booleanSetting("PDAGARMENTORDER");
		wearerinvprice = booleanSetting("WEARERINVENTPRICE");
		laundryCode = stringSetting("LAUNDRYCODE");
		allowInvoiceAdjust = booleanSetting("PDAINVOICEADJUST");
		defaultWearerNr = intSetting("DEFAULTWEARERNR");
		voiceRecording = booleanSetting("PDAVOICERECORDING");
		billingMethod = new boolean[] { booleanSetting("BILL1FLATRATEDRENT"), booleanSetting("BILL2RENTBASEDONMIN"),
				booleanSetting("BILL3CIRCULATINGINV"), booleanSetting("BILL4PIECERENTONLY") };
		settlementActive = booleanSetting("SETTLEMENTACTIVE");
		stopOrderChange = intSetting("STOPORDERCHANGE");
		autoSyncStop = booleanSetting("PDAAUTOSYNCSTOP");
		autoSyncRoute = booleanSetting("PDAAUTOSYNCROUTE");
		editDelQty = booleanSetting("PDAEDITDELIVERQTY");
		pDADelPickUp = booleanSetting("PDADELIVERPICKUP");
		quitContract = booleanSetting("PDAALLOWQUITCONTRACT");
		tempStop = booleanSetting("PDAALLOWTEMPSTOP");
		productSelect = intSetting("PDAPRODUCTSELECT");
		soilCountLoss = booleanSetting("SOILCOUNTLOSS");
		try {
			// The value is read directly with its own catch because there is no float helper; any
			// exception gives 0.
			soilDeviationPercentage = appServer.getFloatSettingValue(plant, "SOILDEVIATIONPERCENTAGE");
		} catch (Exception e) {
			soilDeviationPercentage = 0;
		}
		pdaSettingsPassword = stringSetting("PDASETTINGSPASSWORD");
		unloadActive = intSetting("UNLOAD_ACTIVE");
		scanContanerActive = booleanSetting("SCAN_CONTAINER_ACTIVE");
		lockerNumberNumeric = intSetting("LOCKERNUMBERNUMERIC");
		captureGPS = intSetting("CAPTUREGPSLOCATION");
		googleMapsNagivation = intSetting("GOOGLEMAPSNAVIGATION");
		isSelectDrivingDate = booleanSetting("PDASELECTDRIVINGDATE");
		changesWeekRelatedToMax = intSetting("CHANGESWEEKRELATEDTOMAX");
		try {
			// Unlike the other lookups, a failure here gives true, and only
			// ServerArchipelException is caught.
			isChangesWeekRelatedToMaxDefault = appServer.isSettingUsedAsDefault(plant, "CHANGESWEEKRELATEDTOMAX");
		} catch (ServerArchipelException e) {
			isChangesWeekRelatedToMaxDefault = true;
		}
		isPdaAllowCashPayment = booleanSetting("PDAALLOWCASHPAYMENT");
		isRaShowDepartment = booleanSetting("RASHOWDEPARTMENT");
		isInsuranceMMPReadOnly = booleanSetting("INSURANCEMMPREADONLY");
		pDANoSignatureButton = booleanSetting("PDANOSIGNATUREBUTTON");
		weeksWarnLossCharge = intSetting("WEEKSWARNLOSSCHARGE");
		isShowWorkOrders = booleanSetting("SHOWWO");
		showWoForLastXDays = intSetting("RASHOWWOFORLASTXDAYS");
		isShowAccountability = booleanSetting("SHOWACCOUNTABILITY");
		maxWearersPDA = intSetting("MAXWEARERSPDA");
		isEmailInvoices = booleanSetting("EMAILINVOICESYN");
		isEmailStatement = booleanSetting("EMAILSTATEMENTYN");
		isLST = booleanSetting("LST");
		isSOILCOUNTINSTREVENEXCH = booleanSetting("SOILCOUNTINSTREVENEXCH");
		useRouteCheckInScreen = booleanSetting("USEROUTECHECKINSCREEN");
		// The module lookups take the plant code rather than the Plant, and unlike the settings
		// above they have no catch of their own.
		hasModuleContract = appServer.hasModule(plantCode, "ROUTEASSISTANTCONTRACT");
		hasRouteAssistantContractModule = hasModuleContract;
		hasRouteAssitantContractModule = appServer.hasModule(plantCode, "CONTRACTMANAGEMENT");
		contactManager = appServer.hasModule(plantCode, "CONTACTMANAGER");
		wISBasisModule = appServer.hasModule(plantCode, "WISBASIS");
		rASModule = appServer.hasModule(plantCode, "RAS");
		moduleNav = appServer.hasModule(plantCode, "ROUTEASSISTANTNAVIGATION");
		hasSoilScanModule = appServer.hasModule(plantCode, "ROUTEASSISTANTSOILSCAN");
		hasUhfReaderModule = appServer.hasModule(plantCode, "UHFREADER");
		hasReliefDriver = appServer.hasModule(plantCode, "RELIEFDRIVER");
		hasBudgetProtectionModule = appServer.hasModule(plantCode, "BUDGETPROTECTION");
		hasImageCareModule = appServer.hasModule(plantCode, "IMAGECARE");
	}

	/**
	 * Any exception from the lookup becomes false, so to callers a failed lookup looks the same as
	 * a setting that is switched off.
	 */
	private boolean booleanSetting(String name) {
		try {
			return AppServer.getInstance().getBooleanSettingValue(plant, name);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Any exception from the lookup becomes 0, which callers cannot tell apart from a stored 0.
	 */
	private int intSetting(String name) {
		try {
			return AppServer.getInstance().getIntSettingValue(plant, name);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Any exception becomes null, so getLaundryCode and getPdaSettingsPassword can return null
	 * even after initialisation.
	 */
	private String stringSetting(String name) {
		try {
			return AppServer.getInstance().getStringSettingValue(plant, name);
		} catch (Exception e) {
			return null;
		}
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public boolean getAllowInvoiceAdjust() {
		return allowInvoiceAdjust;
	}

	public boolean getAutoSyncRoute() {
		return autoSyncRoute;
	}

	public boolean getAutoSyncStop() {
		return autoSyncStop;
	}

	public int getCaptureGPS() {
		return captureGPS;
	}

	public int getChangesWeekRelatedToMax() {
		return changesWeekRelatedToMax;
	}

	public boolean getContactManager() {
		return contactManager;
	}

	public int getDefaultWearerNr() {
		return defaultWearerNr;
	}

	public boolean getEditDelQty() {
		return editDelQty;
	}

	public boolean getGarmentOrdering() {
		return garmentOrdering;
	}

	public int getGoogleMapsNagivation() {
		return googleMapsNagivation;
	}

	public String getLaundryCode() {
		return laundryCode;
	}

	public int getLockerNumberNumeric() {
		return lockerNumberNumeric;
	}

	public int getMaxWearersPDA() {
		return maxWearersPDA;
	}

	public boolean getModuleNav() {
		return moduleNav;
	}

	public boolean getPDADelPickUp() {
		return pDADelPickUp;
	}

	public boolean getPDANoSignatureButton() {
		return pDANoSignatureButton;
	}

	public String getPdaSettingsPassword() {
		return pdaSettingsPassword;
	}

	public Plant getPlant() {
		return plant;
	}

	public int getProductSelect() {
		return productSelect;
	}

	public boolean getQuitContract() {
		return quitContract;
	}

	public boolean getRASModule() {
		return rASModule;
	}

	public boolean getScanContanerActive() {
		return scanContanerActive;
	}

	public boolean getSettlementActive() {
		return settlementActive;
	}

	public boolean getSettlementAdjDelQty() {
		return settlementAdjDelQty;
	}

	public ArrayList getShowRememberMeCredentials() {
		return showRememberMeCredentials;
	}

	public int getShowWoForLastXDays() {
		return showWoForLastXDays;
	}

	public boolean getSoilCountLoss() {
		return soilCountLoss;
	}

	public float getSoilDeviationPercentage() {
		return soilDeviationPercentage;
	}

	public int getStopOrderChange() {
		return stopOrderChange;
	}

	public boolean getTempStop() {
		return tempStop;
	}

	public int getUnloadActive() {
		return unloadActive;
	}

	public boolean getVoiceRecording() {
		return voiceRecording;
	}

	public boolean getWISBasisModule() {
		return wISBasisModule;
	}

	public boolean getWearerinvprice() {
		return wearerinvprice;
	}

	public int getWeeksWarnLossCharge() {
		return weeksWarnLossCharge;
	}

	public boolean hasImageCareModule() {
		return hasImageCareModule;
	}

	public boolean hasModuleContract() {
		return hasModuleContract;
	}

	public boolean hasReliefDriver() {
		return hasReliefDriver;
	}

	/**
	 * Returns the CONTRACTMANAGEMENT flag; hasModuleContract returns the ROUTEASSISTANTCONTRACT
	 * one.
	 */
	public boolean hasRouteAssitantContractModule() {
		return hasRouteAssitantContractModule;
	}

	public boolean hasSoilScanModule() {
		return hasSoilScanModule;
	}

	public boolean hasUhfReaderModule() {
		return hasUhfReaderModule;
	}

	/**
	 * Also true when the default check itself failed during initialisation.
	 */
	public boolean isChangesWeekRelatedToMaxDefault() {
		return isChangesWeekRelatedToMaxDefault;
	}

	public boolean isEmailInvoices() {
		return isEmailInvoices;
	}

	public boolean isEmailStatement() {
		return isEmailStatement;
	}

	public boolean isInsuranceMMPReadOnly() {
		return isInsuranceMMPReadOnly;
	}

	public boolean isPdaAllowCashPayment() {
		return isPdaAllowCashPayment;
	}

	public boolean isRaShowDepartment() {
		return isRaShowDepartment;
	}

	public boolean isSelectDrivingDate() {
		return isSelectDrivingDate;
	}

	public boolean isShowAccountability() {
		return isShowAccountability;
	}

	public boolean isShowWorkOrders() {
		return isShowWorkOrders;
	}

	/**
	 * Errors are always written, with log-file priority 3, whatever levelLog holds.
	 */
	public void writeError(String text) {
		log.error(text);
		writeInLogFile(text, 3);
	}

	public void writeError(String text, Exception exception) {
		log.error(text, exception);
		writeInLogFile(text, 3);
	}

	public void writeError(String text, ServerArchipelException serverArchipelException) {
		log.error(text, serverArchipelException);
		writeInLogFile(text, 3);
	}

	/**
	 * Written at priority 1 with no levelLog check, unlike the two-argument form.
	 */
	public void writeMessage(String message) {
		log.info(message);
		writeInLogFile(message, 1);
	}

	public void writeMessage(String message, int level) {
		// Example: with DEBUG_LEVEL 2, levels 1 and 2 are written and level 3 is dropped. With
		// levelLog 0 (setting unreadable, or before initialisation), every positive level is
		// dropped, and nothing reaches log4j either.
		if (level <= levelLog) {
			log.info(message);
			writeInLogFile(message, level);
		}
	}

	/**
	 * Warnings are always written, with log-file priority 2.
	 */
	public void writeWarning(String text) {
		log.warn(text);
		writeInLogFile(text, 2);
	}

	/** Hands the line on to the log of this request's run, when there is one. */
	private void writeInLogFile(String text, int priority) {
		// raLogFile stays null until initLogFilePlantAndSettings sets it, so lines written before
		// that reach only log4j.
		if (raLogFile != null) {
			raLogFile.write(text, priority);
		}
	}
}
