/*
 * Reads the plant's system settings once, when the bean is built, and serves typed values from
 * them; module, subscription and database code checks go to AppServer on every call instead.
 * readSettings runs after construction and takes the plant from the current session's business
 * unit, so a session with a current business unit and plant must exist when the bean is created.
 * All typed getters go through getStringSystemSetting: the integer getters parse its trimmed text,
 * and the boolean getters match it against a few yes words. The rent column arrays are filled in
 * the same step and handed out as they are.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The system settings and licence modules that invoice generation reads, for the plant of the
 * session that creates it. The plant's settings are read once; a setting that is not defined
 * reads as 0, "N" or an empty text.
 */
@Service
@Scope("prototype")
public class InvoiceSettingAndModulesReader {

	/**
	 * Plant code taken at construction; hasModule and isHasInvoiceSubscriptions use it, so they
	 * ask about that plant and not about the session's plant at call time.
	 */
	private String plantCode;
	/**
	 * Setting name to setting, filled once in readSettings; no getter reads the server again, so
	 * changes made after construction are not seen.
	 */
	private Hashtable<String, SystemSettingMin> settings;
	/**
	 * Index 0 is never filled and stays 0 (null in descColumn); the getters return these arrays
	 * themselves, so a caller that writes into them changes them for every other caller of this
	 * instance.
	 */
	private int[] lineNoForColumn;
	private String[] descColumn;

	/**
	 * Spring calls this after construction; settings must be assigned before the loop, because
	 * getIntSystemSetting and getStringSystemSetting read from it.
	 */
	@PostConstruct
	void readSettings() throws ServerArchipelException {
		Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
		plantCode = plant.getCode();
		settings = AppServer.getInstance().getSystemSettingsList(plant);
		// indexes 1 to 5 hold the garment rent column groups
		lineNoForColumn = new int[6];
		descColumn = new String[6];
		// For example, i = 3 reads GARMENTRENTCOLUMNLINE3 into lineNoForColumn[3] and
		// GARMENTRENTCOLUMN3 into descColumn[3]; an undefined line number reads as 0 and an
		// undefined description as an empty text.
		for (int i = 1; i <= 5; i++) {
			lineNoForColumn[i] = getIntSystemSetting("GARMENTRENTCOLUMNLINE" + i);
			descColumn[i] = getStringSystemSetting("GARMENTRENTCOLUMN" + i);
		}
	}

	/**
	 * A missing setting and a setting with a null value both give an empty text; any other value
	 * is trimmed, so " Y " reads as "Y".
	 */
	public String getStringSystemSetting(String name) {
		SystemSettingMin setting = settings.get(name);
		return setting != null && setting.getValue() != null ? setting.getValue().trim() : "";
	}

	/**
	 * An empty text gives 0; any other text goes to Integer.parseInt, so " 12 " gives 12 and text
	 * that is not a whole number throws NumberFormatException to the caller.
	 */
	public int getIntSystemSetting(String name) {
		String value = getStringSystemSetting(name);
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	/**
	 * True only for Y, YES or TRUE in any case, or exactly "1"; "yes" is true, while "N", "0", "T"
	 * and an undefined setting are false.
	 */
	public boolean getBooleanSystemSetting(String name) {
		String v = getStringSystemSetting(name);
		return v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("YES") || v.equalsIgnoreCase("TRUE") || v.equals("1");
	}

	/**
	 * Asks AppServer each time for the plant kept at construction; the answer is not cached here.
	 */
	public boolean hasModule(String module) {
		return AppServer.getInstance().hasModule(plantCode, module);
	}

	/**
	 * Not tied to the plant; every isForCompany check and isCustomerBNL and isAUS compares against
	 * this value.
	 */
	public String getDatabaseCode() {
		return AppServer.getInstance().getDatabaseCode();
	}

	public String getTaxDefinition() {
		return getStringSystemSetting("TAXDEFINITION");
	}

	public int[] getLineNoForColumn() {
		return lineNoForColumn;
	}

	public String[] getDescColumn() {
		return descColumn;
	}

	public boolean isDeliveryDaysUS() {
		return getBooleanSystemSetting("DELIVERYDAYS_US");
	}

	public boolean isCheckInvoicedBU() {
		return getBooleanSystemSetting("CHECKINVOICEDBU");
	}

	public boolean isNETPRICEONINVOICE() {
		return getBooleanSystemSetting("NETPRICEONINVOICE");
	}

	public boolean isZeroLines() {
		return getBooleanSystemSetting("ZEROAMOUNTINVOICELINES");
	}

	public boolean isSsCogEnabled() {
		return getBooleanSystemSetting("SSCOGENABLED");
	}

	public boolean isRecOnSiteInventory() {
		return getBooleanSystemSetting("RECORDONSITEINVENTORY");
	}

	public boolean isSsChargeWashChangesWeek() {
		return getBooleanSystemSetting("SSCHARGEWASHCHANGESWEEK");
	}

	public boolean isSetPricePerChange() {
		return getBooleanSystemSetting("SETPRICEPERCHANGE");
	}

	/**
	 * Asked of AppServer on each call for the construction plant; the four-argument
	 * isRentInAdvanceSubscriptions relies on it.
	 */
	public boolean isHasInvoiceSubscriptions() {
		return AppServer.getInstance().hasInvoiceSubscriptions(plantCode);
	}

	/**
	 * Whether the invoice makes the rent of its next period in advance: only for customers with
	 * invoice subscriptions and no dates of its own (helper dates or delivery notes), when the
	 * invoice has a next period (with BDE also the single-day invoice at the end of a week that
	 * follows an invoice with one), and one of the product list lines is a linen subscription
	 * (merchandise type 1, billing method 1, no weekly changes).
	 */
	public boolean isRentInAdvanceSubscriptions(ArrayList<?> dates, InvoiceHeader previousInvoiceHeader, ArrayList<?> plpcLines, InvoiceHeader invoiceHeader) {
		// Non-empty dates end the check at once; null and empty dates are treated alike.
		if ((dates != null && !dates.isEmpty()) || !isHasInvoiceSubscriptions())
			return false;
		// All of these must hold: the BDE module; a previous invoice that had a next period start;
		// none on this invoice; an end date on or after the day that fromJavaToABSDayOfWeek gives
		// for Java day 5; and the same start and end date.
		boolean bdeWeekEndAfterInAdvance = isModuleBDE() && previousInvoiceHeader != null && previousInvoiceHeader.getNextPeriodStartDate() != null
				&& invoiceHeader.getNextPeriodStartDate() == null && ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5)
				&& ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()) == 0;
		// Outside that BDE case, an invoice without a next period start never makes rent in
		// advance.
		if (!bdeWeekEndAfterInAdvance && invoiceHeader.getNextPeriodStartDate() == null)
			return false;
		if (plpcLines == null)
			return false;
		// The first matching line decides; every element is cast to ProductListPerCustomer, so a
		// list holding anything else throws ClassCastException.
		for (Object line : plpcLines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) line;
			if (plpc.getProduct().getTypeOfMerchandise() == 1 && plpc.getBillingMethod() == 1 && !plpc.isChangesPerWeek())
				return true;
		}
		return false;
	}

	/**
	 * Reads only the setting; the four-argument overload does not consult it.
	 */
	public boolean isRentInAdvanceSubscriptions() {
		return getBooleanSystemSetting("RENTINADVANCESUBSCRIPTIONS");
	}

	public boolean isSqOnWearerLevel() {
		return getBooleanSystemSetting("SQONWEARERLEVEL");
	}

	public boolean isDelNoteAllowNegative() {
		return getBooleanSystemSetting("DELNOTEALLOWNEGATIVE");
	}

	public boolean isWashOnWearerLevel() {
		return getBooleanSystemSetting("WASHONWEARERLEVEL");
	}

	public boolean isUseTurnoverGroup() {
		return getBooleanSystemSetting("USETURNOVERGROUP");
	}

	public boolean isSpecialChargeDelPerPieceRent() {
		return getBooleanSystemSetting("SPECIALCHARGEDELPERPIECERENT");
	}

	public boolean isSettlementActive() {
		return getBooleanSystemSetting("SETTLEMENTACTIVE");
	}

	public boolean isInvoiceFuturePrice() {
		return getBooleanSystemSetting("INVOICEFUTUREPRICE");
	}

	public boolean isFullUseDeliveryNote() {
		return getBooleanSystemSetting("FULLUSEDELIVERYNOTE");
	}

	public boolean isCreditSqueezeToAR() {
		return getBooleanSystemSetting("CREDITSQUEEZETOAR");
	}

	public boolean isChargeSoilOnDelDate() {
		return getBooleanSystemSetting("CHARGESOILONDELDATE");
	}

	public boolean isChargeReplacedProduct() {
		return getBooleanSystemSetting("CHARGEREPLACEDPRODUCT");
	}

	public boolean isFreeOfChargeInCplPerDate() {
		return getBooleanSystemSetting("FREEOFCHARGEINCPLPERDATE");
	}

	/**
	 * Like every integer getter here, reads 0 when the setting is undefined or empty.
	 */
	public int getInvoicePriceDeterminationMethod() {
		return getIntSystemSetting("INVOICEPRICEDETERMINATION");
	}

	public int getDirectInvoiceHandlingCharges() {
		return getIntSystemSetting("DIRECTINVHANDLINGCHARGES");
	}

	public int getInvoiceInsuranceMethod() {
		return getIntSystemSetting("INVOICEINSURANCEMETHOD");
	}

	public int getWeeksWarnLossCharge() {
		return getIntSystemSetting("WEEKSWARNLOSSCHARGE");
	}

	public int getSizeSpecialChargeOptions() {
		return getIntSystemSetting("SIZESPECIALCHARGEOPTIONS");
	}

	public int getSettingEmblemsOnSalesNote() {
		return getIntSystemSetting("EMBLEMSONSALESNOTE");
	}

	public int getBm2TemporaryStopRentSetting() {
		return getIntSystemSetting("BM2TEMPORARYSTOPRENT");
	}

	public int getWeightDecimals() {
		return getIntSystemSetting("WEIGHTDECIMALS");
	}

	public int getSettingInternalBusinessUnit() {
		return getIntSystemSetting("INTERNALBUSINESSUNIT");
	}

	public int getLossForPoolMethod() {
		return getIntSystemSetting("LOSSFORPOOLMETHOD");
	}

	public int getClientInvoicedBasedOn() {
		return getIntSystemSetting("CLIENTINVOICEDBASEDON");
	}

	public int getBm3RentBasedOnRQA() {
		return getIntSystemSetting("BM3RENTBASEDONRQA");
	}

	public int getWarnLossPeriod() {
		return getIntSystemSetting("WARNLOSSPERIOD");
	}

	public int getSsSpcChargePerDelNot() {
		return getIntSystemSetting("SSSPCCHARGEPERDELNOT");
	}

	public int getRoundTotalAmntInvoice() {
		return getIntSystemSetting("ROUNDTOTALINVOICEAMNT");
	}

	public int getInvoiceInactiveCPLProducts() {
		return getIntSystemSetting("INVOICEINACTIVECPLPRODUCTS");
	}

	public int getInAdvancePriceDate() {
		return getIntSystemSetting("INADVANCEPRICEDATE");
	}

	public int getChargeReplacement() {
		return getIntSystemSetting("CHARGEREPLACEMENT");
	}

	public int getChangesPerWeekPricing() {
		return getIntSystemSetting("CHANGESPERWEEKPRICING");
	}

	public int getDEBUG_LEVEL() {
		return getIntSystemSetting("DEBUG_LEVEL");
	}

	/**
	 * Each module getter is one hasModule call, so each call goes to AppServer again.
	 */
	public boolean isModuleBudgetProtection() {
		return hasModule("BUDGETPROTECTION");
	}

	public boolean isModulePWBBasis() {
		return hasModule("PWBBASIS");
	}

	public boolean isModuleEasyCare() {
		return hasModule("EASYCARE");
	}

	public boolean isModuleImageCare() {
		return hasModule("IMAGECARE");
	}

	public boolean isModuleTextileControlling() {
		return hasModule("TEXTILECONTROLLING");
	}

	public boolean isInvoicePerActivity() {
		return hasModule("INVOICEPERACTIVITY");
	}

	public boolean isModuleSRCRENT() {
		return hasModule("SRCRENT");
	}

	public boolean isModuleHeavySoil() {
		return hasModule("HEAVYSOIL");
	}

	public boolean isModuleDeliveredQtyPerInventory() {
		return hasModule("DELIVEREDQTYPERINVENTORY");
	}

	public boolean isModuleCustomerInsurancePriceProduct() {
		return hasModule("CUSTOMERINSURANCEPRICEPRODUCT");
	}

	public boolean isModuleContractPO() {
		return hasModule("CONTRACTPO");
	}

	public boolean isModuleChargeSpecialSize() {
		return hasModule("CHARGESPECIALSIZE");
	}

	public boolean hasUnderUseModule() {
		return hasModule("UNDERUSE");
	}

	public boolean isModuleWashChangesPerWeek() {
		return hasModule("WASHCHANGESPERWEEK");
	}

	public boolean isModuleFAKT() {
		return hasModule("FAKT");
	}

	public boolean isModuleCustomGarmentCharge() {
		return hasModule("CUSTOMGARMENTCHARGE");
	}

	public boolean isModuleBM2Excess() {
		return hasModule("BM2EXCESS");
	}

	public boolean isModuleBDE() {
		return hasModule("BDE");
	}

	public boolean hasModuleDirectInvoiceAllServices() {
		return hasModule("DIRECTINVOICEALLSERVICES");
	}

	/**
	 * Comparing on the literal makes a null database code simply false.
	 */
	public boolean isForCompanyLLG() {
		return "LLG".equals(getDatabaseCode());
	}

	public boolean isForCompanyWMU() {
		return "WMU".equals(getDatabaseCode());
	}

	public boolean isForCompanyEUT() {
		return "EUT".equals(getDatabaseCode());
	}

	public boolean isForCompanySMG() {
		return "SMG".equals(getDatabaseCode());
	}

	public boolean isForCompanyPCO() {
		return "PCO".equals(getDatabaseCode());
	}

	public boolean isForCompanyARW() {
		return "ARW".equals(getDatabaseCode());
	}

	public boolean isCustomerBNL() {
		return "BNL".equals(getDatabaseCode());
	}

	public boolean isAUS() {
		return "AUS".equals(getDatabaseCode());
	}

}
