package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each caller its own instance. Every input and counter lives in fields, so
 * one run's state cannot leak into another run.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

	ABSResourceBundle res;

	private ScheduledProcessLogFile logProcessing = null;

	ProxyCallbackProgressListener proxyPL;

	// input parameters
	long businessUnitID;

	boolean updateGeneralPriceList;

	int priceUpdateListType;

	boolean allPriceIndexCodes;

	String fromPriceIndexCode, toPriceIndexCode;

	boolean allPriceList;

	String fromPriceCode, toPriceCode;

	boolean allMarketSegments;

	String fromMarketSegmentCode, toMarketSegmentCode;

	boolean allCustomers;

	long minCustomerNumber, maxCustomerNumber;

	boolean allChains;

	String fromChainCode, toChainCode;

	boolean allProductGroups, allProducts, allSizes, allFinishingMethods, allBudgetProtectionComponents, allWeighingCategories, allRepairTypes, allChanges, allSpecialCharges, allWearerFunction;

	boolean setPricePerChange = false;


	String fromProductGroupCode, toProductGroupCode, fromProductCode, toProductCode, fromSizeCode, toSizeCode, fromFinishingMethodCode, toFinishingMethodCode;

	int fromBudgetProtectionComponent, toBudgetProtectionComponent;

	String fromWeighingCategoryCode, toWeighingCategoryCode;

	long fromChanges, toChanges;

	long fromFrequency, toFrequency;

	String fromRepairTypeCode, toRepairTypeCode;

	String fromSpecialChargeCode, toSpecialChargeCode;

	String fromWearerFunctionCode, toWearerFunctionCode;

	boolean updateFixedRepairPrice, updatePerMinutePrice;

	boolean applyPercentage;

	double percentage;

	boolean applyFixedAmount;

	double fixedAmount;

	boolean applyCurrency;

	long currencyID;

	Date startDate;

	boolean skipProduct, excludeAniversary, includeInactive;

	// indicate a real run or a test run
	boolean canCommit;

	/**
	 * Price family derived from priceUpdateListType in the switch below. Several list types share
	 * one family, e.g. types 2, 3, 4, 11 and 12 all give 2. An unknown list type leaves it at its
	 * previous value, which is 0 on a fresh instance.
	 */
	int priceType = 0;

	// local helper members
	int totalRecords = 0;

	/**
	 * Overwritten after the update run with the sum of the general and customer-specific counters.
	 * The reset before the run does not survive.
	 */
	int totalRecordsUpdated = 0;

	/**
	 * Not reset in updatePrices. Its value at the end is whatever the update run leaves in it.
	 */
	int totalRecordsGPLUpdated = 0;

	int totalRecordsCSPLUpdated = 0;

	String msg = null;

	IPricesPDHelper pdPrices;

	/**
	 * Loaded only when applyCurrency is set. It stays null otherwise, so nothing may call it
	 * unless that flag is set.
	 */
	Currency currency = null;

	/**
	 * Decimals used when formatting the fixed amount. The value is 0 unless a currency is applied.
	 */
	int currencyDecimals = 0;

	private boolean hasEasyCare;

	private boolean hasBudgetProtection;

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own formatter rather than
	 * sharing one static instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd/yyyy HH:mm");
		}
	};

	/**
	 * Date-only counterpart of sdf2, used for the start date line. It is per-thread for the same
	 * reason.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf3 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd/yyyy");
		}
	};

	/**
	 * Copies every selection into fields and writes a header describing the selection to the log
	 * and progress listener. It then runs the general or customer-related update and logs the
	 * totals. Cancellation and other failures are absorbed here, not rethrown, and the log is
	 * always closed.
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

		this.proxyPL = proxyPL;

		// input parameters
		this.businessUnitID = businessUnitID;
		this.updateGeneralPriceList = updateGeneralPriceList;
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

		// This must stay after the four assignments above. If it moved before them, the caller's
		// flags would overwrite the forced values for wearer employment prices.
		if (this.priceUpdateListType == 11) {
			// wearer employment prices always select all product groups, products, sizes and finishing methods
			this.allProductGroups = true;
			this.allProducts = true;
			this.allSizes = true;
			this.allFinishingMethods = true;
		}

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
		this.startDate = startDate;
		this.skipProduct = skipProduct;
		this.excludeAniversary = excludeAniversary;
		this.includeInactive = includeInactive;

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

		String name = "", logname = "";

		// Maps the list type to a display name, a log file name and a price family. An unmatched
		// type leaves name and logname as empty strings, so the log is created with an empty type
		// name.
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
			case 19:
				// Only the display name depends on hasEasyCare. The log name stays
				// GarmentInsurancePrice either way, the same as type 27.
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
			case 28:
				name = res.getString("msgGarmentInsurancePrice");
				// Type 28 shows the garment insurance text but logs under its own name.
				logname = "BudgetProtectionType";
				priceType = 9;
				break;
			default:
				break;
		}

		// canCommit selects both the localized label and the fixed log file tag. A test run still
		// writes a full log.
		String priceUpdateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run");
		String priceUpdateModeName = canCommit ? "Definitive" : "TestRun";
		// Created outside the try so the finally block can always close it, including after a
		// cancellation.
		logProcessing = createLogFile("Priceupdate", logname, priceUpdateModeName, absLogProcessJobID, settingLogDestination);
		currency = null;
		currencyDecimals = 0;

		// Everything from here on is protected. Cancellation and errors end the run without
		// propagating to the caller.
		try {

			// Price_update_done_at
			msg = res.getString("Price_update_done_at") + "    " + ":" + " " + sdf2.get().format(Calendar.getInstance().getTime());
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

			// The general price list is filtered by price index and price list. Customer-related
			// runs are filtered by segment, customer range and chain instead.
			if (updateGeneralPriceList) {
				showUserSelection(res.getString("Price_Index_Code"), allPriceIndexCodes, fromPriceIndexCode, toPriceIndexCode);
				showUserSelection(res.getString("Price_List_t"), allPriceList, fromPriceCode, toPriceCode);
			} else {
				showUserSelection(res.getString("Market_Segment_t"), allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode);
				// Customer numbers are longs, so they are concatenated to strings for the shared
				// display helper.
				showUserSelection(res.getString("Customers_t"), allCustomers, minCustomerNumber + "", maxCustomerNumber + "");
				showUserSelection(res.getString("Chain_t"), allChains, fromChainCode + "", toChainCode + "");
			}

			// List types that carry a product group dimension. Keep this in step with the product
			// and finishing method lists below when adding a type.
			if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 || priceUpdateListType == 4 ||
				priceUpdateListType == 7 || priceUpdateListType == 8 || priceUpdateListType == 12 ||
				priceUpdateListType == 13 || priceUpdateListType == 14 || priceUpdateListType == 17 ||
				priceUpdateListType == 15 || priceUpdateListType == 16 || priceUpdateListType == 26 || priceUpdateListType == 18 || priceUpdateListType == 19 ||
				priceUpdateListType == 28 || priceUpdateListType == 22 || priceUpdateListType == 23 || priceUpdateListType == 24) {
				showUserSelection(res.getString("Product_Groups_t"), allProductGroups, fromProductGroupCode, toProductGroupCode);
			}

			// Same set as the product group check plus emblem prices (10). Emblems are selected by
			// product and size without a product group.
			if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 || priceUpdateListType == 4 ||
				priceUpdateListType == 7 || priceUpdateListType == 8 || priceUpdateListType == 10 || priceUpdateListType == 12 || priceUpdateListType == 13 ||
				priceUpdateListType == 14 || priceUpdateListType == 17 || priceUpdateListType == 15 || priceUpdateListType == 16 || priceUpdateListType == 26 ||
				priceUpdateListType == 18 || priceUpdateListType == 19 || priceUpdateListType == 28 || priceUpdateListType == 22 ||
				priceUpdateListType == 23 || priceUpdateListType == 24) {
					showUserSelection(res.getString("Products_t"), allProducts, fromProductCode, toProductCode);
					showUserSelection(res.getString("Size_Definitions"), allSizes, fromSizeCode, toSizeCode);

					// Budget protection components are shown only when that feature is present.
					// The numeric bounds are turned into descriptions for display.
					if (this.hasBudgetProtection) {
						showUserSelection(res.getString("Budget_Protections"), allBudgetProtectionComponents, getBudgetProtectionComponentDescription(this.fromBudgetProtectionComponent),
							getBudgetProtectionComponentDescription(this.toBudgetProtectionComponent));
					}
				}

			// Narrower set: sales (7), replacement (8), emblem (10) and the insurance-like types
			// have no finishing method selection.
			if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 || priceUpdateListType == 4 ||
				priceUpdateListType == 12 || priceUpdateListType == 13 || priceUpdateListType == 14 || priceUpdateListType == 17 ||
				priceUpdateListType == 15 || priceUpdateListType == 16 || priceUpdateListType == 22 || priceUpdateListType == 23 ||
				priceUpdateListType == 24) {
				showUserSelection(res.getString("Finishing_Methods"), allFinishingMethods, fromFinishingMethodCode, toFinishingMethodCode);
			}

			if (priceUpdateListType == 3) {
				msg = res.getString("Changes_Per_Week") + "    " + ":" + " ";
				// "All including star" is shown only when both flags are set. Otherwise a bounded
				// range is reported.
				if (allChanges && setPricePerChange)
					msg += res.getString("All_including_star");
				else {
					// A range is printed only when it lies within 1..9999. A from value of 0 or a
					// to value above 9999 is reported as All, e.g. 0..5 shows All.
					if (fromChanges >= 1 && toChanges <= 9999)
						msg += res.getString("From") + " " + fromChanges + " " + res.getString("To") + " " + toChanges;
					else
						msg += res.getString("All");
				}
				showMessage(proxyPL, logProcessing, msg, false);
			}
			if (priceUpdateListType == 4) {
				msg = res.getString("Frequencies") + "    " + ":" + " ";
				// Frequencies are week numbers, so only a range within 1..53 is printed. Anything
				// outside, e.g. 0..53, is reported as All.
				if (fromFrequency >= 1 && toFrequency <= 53)
					msg += res.getString("From") + " " + fromFrequency + " " + res.getString("To") + " " + toFrequency;
				else
					msg += res.getString("All");
				showMessage(proxyPL, logProcessing, msg, false);
			}

			if (priceUpdateListType == 6 || priceUpdateListType == 5) {
				msg = res.getString("Weighing_Categories") + "    " + ":" + " ";
				// Types 5 and 6 share this block. The suffix names the weighing type, CLEAN for 6
				// and SOIL for 5.
				String msg3 = res.getString("Type_") + " " + (priceUpdateListType == 6 ? res.getString("CLEAN") : res.getString("SOIL"));
				if (allWeighingCategories)
					msg += res.getString("All_") + msg3;
				else
					msg += res.getString("From") + " " + fromWeighingCategoryCode + " " + res.getString("To") + " " + toWeighingCategoryCode + "." + msg3;
				showMessage(proxyPL, logProcessing, msg, false);
			}

			if (priceUpdateListType == 9) {
				msg = res.getString("Repair_Types") + "    " + ":" + " ";
				// The repair line always reports whether the fixed price and the per-minute price
				// are updated, whether or not all repair types are selected.
				String msg3 = res.getString("Update_Fixed_Repair") + (updateFixedRepairPrice ? res.getString("YES") : res.getString("NO")) + " " + res.getString("Update_Price_Per") + (updatePerMinutePrice ? res.getString("YES") : res.getString("NO"));
				if (allRepairTypes)
					msg += res.getString("All_") + msg3;
				else
					msg += res.getString("From") + " " + fromRepairTypeCode + " " + res.getString("To") + " " + toRepairTypeCode + res.getString("KEY1") + msg3;
				showMessage(proxyPL, logProcessing, msg, false);
			}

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

			if (applyPercentage) {
				msg = res.getString("Price_update_percentage") + "    " + ":" + " " + percentage + res.getString("KEY2");
				showMessage(proxyPL, logProcessing, msg, false);
			}

			// The currency must be loaded before the fixed amount is formatted so its decimals
			// apply. Without a currency the amount prints with 0 decimals, e.g. 2.5 would be
			// formatted with no decimal places.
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

			// startDate is required here. Its millisecond value is copied into a java.util.Date
			// for the date-only formatter, and a null start date throws before any update runs.
			java.util.Date sd = new java.util.Date(startDate.getTime());
			msg = res.getString("Price_update_start") + "    " + ":" + " " + sdf3.get().format(sd);
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("Miscelaneous_") + " ";
			// The "Miscellaneous" heading is printed once, followed by each chosen option. The
			// customer-only options are printed only for customer-related runs, even when they are
			// set.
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

			// Column header for the product-based list types. Types 3, 4, 10, 5/6, 9, 11, 12, 20
			// and 25 get their own headers below. Type 12 appears in an earlier branch, so this
			// first branch takes precedence for it.
			if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 7 || priceUpdateListType == 8 ||
				priceUpdateListType == 13 || priceUpdateListType == 14 || priceUpdateListType == 17 || priceUpdateListType == 15 ||
				priceUpdateListType == 16 || priceUpdateListType == 26 || priceUpdateListType == 18 || priceUpdateListType == 19 ||
				priceUpdateListType == 28 || priceUpdateListType == 22 ||
				priceUpdateListType == 23 || priceUpdateListType == 24) {
				// Product_Code	Product_Description	Size_Code	Finishing_Method_Code	Old_Price	New_Price
				msg = res.getString("Product_Code") + "    ";
				// Debug working mode shifts the padding so the header lines up with the detail
				// rows written in that mode.
				if (ExceptionHandlerBase.isDebugWorkingMode()) {
					msg += "    ";
				}
				msg += res.getString("Product_Description") + "    " + "    " + res.getString("Size_Code") + "    ";
				// Sales and replacement prices have no finishing method column. Extra padding
				// keeps the price columns in the same position.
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
				// Fixed widths of 9, 35 and 11 characters align this header with the wearer, name
				// and employment columns of the detail rows.
				msg = ABSUtil.rightPad(res.getString("Wearer"), 9, ' ') + ABSUtil.rightPad(res.getString("Wearer_Name"), 35, ' ') + ABSUtil.rightPad(res.getString("Employment"), 11, ' ') + res.getString("Old_Price") + "    " + "    " + res.getString("New_Price");
			} else if (priceUpdateListType == 12) {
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
			// An unlisted list type leaves msg holding the last miscellaneous line, which is then
			// written again.
			showMessage(proxyPL, logProcessing, msg, false);

			// Counters are cleared before the update so the totals reflect only this run.
			this.totalRecords = 0;
			this.totalRecordsUpdated = 0;
			addNewLineToLog(logProcessing);
			// Exactly one of the two update paths runs, chosen by the general price list flag.
			if (updateGeneralPriceList) {
				updatePricesGPL();
			} else {
				updatePricesPLPC();
			}

			// The reported total is rebuilt from the two per-list counters, replacing the reset
			// value set before the run.
			this.totalRecordsUpdated = this.totalRecordsCSPLUpdated + this.totalRecordsGPLUpdated;

			addNewLineToLog(logProcessing);
			msg = res.getString("Total_products") + " " + this.totalRecords + " " + ".";
			showMessage(proxyPL, logProcessing, msg, false);
			String msg2 = canCommit ? "" : res.getString("_Test_Run_");
			// A test run reports 0 committed out of the number of records it would have updated.
			msg = res.getString("Total_products1") + " " + (canCommit ? this.totalRecordsUpdated : 0) + " " + res.getString("from2") + " " + this.totalRecordsUpdated + " " + msg2 + " " + ".";
			showMessage(proxyPL, logProcessing, msg, false);
			// Drops references after a completed run. On cancellation or error these are left as
			// they are.
			proxyPL = null;
			currency = null;
			pdPrices = null;

		} catch (ProcessCancelledException pce) {
			// The cancellation message goes to the progress listener when there is one. The
			// exception is not rethrown.
			if (proxyPL != null) {
				proxyPL.setCancelledMessage(pce.getMessage());
			}
		} catch (Exception ex) {
			// Any other failure is handed to the server handler and not rethrown, so the caller
			// returns normally.
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Runs on every path, so the log file is closed after success, cancellation or error.
			closeLog(logProcessing);
			logProcessing = null;
		}
	}

}
