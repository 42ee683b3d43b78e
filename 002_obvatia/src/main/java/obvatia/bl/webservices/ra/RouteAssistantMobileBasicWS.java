package obvatia.bl.webservices.ra;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineAdjust;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.customer.IPDCustomerInsurancePrice;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;

import java.io.Serializable;
import java.util.ArrayList;

public class RouteAssistantMobileBasicWS extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String allowInvoiceAdjust;
	private String autoSyncRoute;
	private String autoSyncStop;
	protected Object billingMethod;
	protected BillingService billingService;
	private String captureGPS;
	private int changesWeekRelatedToMax;
	private String contactManager;
	private int defaultWearerNr;
	private int editDelQty;
	private String garmentOrdering;
	private String googleMapsNagivation;
	protected boolean hasBudgetProtectionModule;
	protected boolean hasImageCareModule;
	private boolean hasModuleContract;
	private boolean hasReliefDriver;
	protected boolean hasRouteAssistantContractModule;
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
	private String lockerNumberNumeric;
	private String maxWearersPDA;
	protected MobileDevice mobileDevice;
	private String moduleNav;
	private String pDADelPickUp;
	private String pDANoSignatureButton;
	protected IPDContract pdContract;
	protected IPDContractProduct pdContractProduct;
	protected IPDCustomerInsurancePrice pdCustomerInsurancePrice;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDInvoiceLineAdjust pdInvoiceLineAdjust;
	protected IPDInvoiceLineType pdInvoiceLineType;
	protected Object pdMobileDevice;
	protected Object pdNonUniqueItem;
	protected IPDPackingNote pdPackingNote;
	protected IPDProduct pdProduct;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDProductSize pdProductSize;
	protected IPDReasonCode pdReasonCode;
	protected IPDRouteControl pdRouteControl;
	protected IPDRouteTransaction pdRouteTransaction;
	protected int pdRouteTransactionType;
	protected IPDSizeDefinition pdSizeDefinition;
	protected IPDSoilTicket pdSoilTicket;
	protected IPDSoilTicketLine pdSoilTicketLine;
	protected Object pdUniqueIdConfiguration;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	protected IPDUniqueItemNonPool pdUniqueItemNonPool;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearerInventory pdWearerInventory;
	private String pdaSettingsPassword;
	protected Plant plant;
	private String productSelect;
	private String quitContract;
	private String rASModule;
	private String scanContanerActive;
	protected Object sdftLogUS;
	protected Session session;
	private String settlementActive;
	private int settlementAdjDelQty;
	private ArrayList showRememberMeCredentials;
	private int showWoForLastXDays;
	private ArrayList soilCountLoss;
	private double soilDeviationPercentage;
	private String stopOrderChange;
	protected Object straightEvenReturnProcessing;
	private String tempStop;
	private String unloadActive;
	protected Object updateSTRAIGHTEVENRETURNSTATUS;
	protected boolean useRouteCheckInScreen;
	private String voiceRecording;
	private String wISBasisModule;
	private String wearerinvprice;
	private double weeksWarnLossCharge;

	public RouteAssistantMobileBasicWS() {
	}

	public RouteAssistantMobileBasicWS(long id) {
		super(id);
	}

	public String getAllowInvoiceAdjust() {
		return allowInvoiceAdjust;
	}

	public String getAutoSyncRoute() {
		return autoSyncRoute;
	}

	public String getAutoSyncStop() {
		return autoSyncStop;
	}

	public String getCaptureGPS() {
		return captureGPS;
	}

	public int getChangesWeekRelatedToMax() {
		return changesWeekRelatedToMax;
	}

	public String getContactManager() {
		return contactManager;
	}

	public int getDefaultWearerNr() {
		return defaultWearerNr;
	}

	public int getEditDelQty() {
		return editDelQty;
	}

	public String getGarmentOrdering() {
		return garmentOrdering;
	}

	public String getGoogleMapsNagivation() {
		return googleMapsNagivation;
	}

	public String getLaundryCode() {
		return laundryCode;
	}

	public String getLockerNumberNumeric() {
		return lockerNumberNumeric;
	}

	public String getMaxWearersPDA() {
		return maxWearersPDA;
	}

	public String getModuleNav() {
		return moduleNav;
	}

	public String getPDADelPickUp() {
		return pDADelPickUp;
	}

	public String getPDANoSignatureButton() {
		return pDANoSignatureButton;
	}

	public String getPdaSettingsPassword() {
		return pdaSettingsPassword;
	}

	public Plant getPlant() {
		return plant;
	}

	public String getProductSelect() {
		return productSelect;
	}

	public String getQuitContract() {
		return quitContract;
	}

	public String getRASModule() {
		return rASModule;
	}

	public String getScanContanerActive() {
		return scanContanerActive;
	}

	public String getSettlementActive() {
		return settlementActive;
	}

	public int getSettlementAdjDelQty() {
		return settlementAdjDelQty;
	}

	public ArrayList getShowRememberMeCredentials() {
		return showRememberMeCredentials;
	}

	public int getShowWoForLastXDays() {
		return showWoForLastXDays;
	}

	public ArrayList getSoilCountLoss() {
		return soilCountLoss;
	}

	public double getSoilDeviationPercentage() {
		return soilDeviationPercentage;
	}

	public String getStopOrderChange() {
		return stopOrderChange;
	}

	public String getTempStop() {
		return tempStop;
	}

	public String getUnloadActive() {
		return unloadActive;
	}

	public String getVoiceRecording() {
		return voiceRecording;
	}

	public String getWISBasisModule() {
		return wISBasisModule;
	}

	public String getWearerinvprice() {
		return wearerinvprice;
	}

	public double getWeeksWarnLossCharge() {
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

	public boolean hasRouteAssitantContractModule() {
		return hasRouteAssitantContractModule;
	}

	public boolean hasSoilScanModule() {
		return hasSoilScanModule;
	}

	public boolean hasUhfReaderModule() {
		return hasUhfReaderModule;
	}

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

	public void writeError(String text) {
		throw new UnsupportedOperationException("RouteAssistantMobileBasicWS.writeError is not written yet");
	}

	public void writeError(String text, Exception exception) {
		throw new UnsupportedOperationException("RouteAssistantMobileBasicWS.writeError is not written yet");
	}

	public void writeError(String text, ServerArchipelException serverArchipelException) {
		throw new UnsupportedOperationException("RouteAssistantMobileBasicWS.writeError is not written yet");
	}

	public void writeMessage(String text) {
		throw new UnsupportedOperationException("RouteAssistantMobileBasicWS.writeMessage is not written yet");
	}

	public void writeMessage(String text, int value) {
		throw new UnsupportedOperationException("RouteAssistantMobileBasicWS.writeMessage is not written yet");
	}

	public void writeWarning(String text) {
		throw new UnsupportedOperationException("RouteAssistantMobileBasicWS.writeWarning is not written yet");
	}
}
