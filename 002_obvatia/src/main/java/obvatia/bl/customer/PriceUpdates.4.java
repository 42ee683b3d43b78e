package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDGeneralRentPrice;
import obvatia.dal.customer.IPDGeneralWashPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
/**
 * 	Various methods update product prices in the general price lists. This
 * obeys filters selected by the user. It can also simulate an execution.
 */

public class PriceUpdates implements MethodObject {
	ABSResourceBundle res;

	private ScheduledProcessLogFile logProcessing = null;

	ProxyCallbackProgressListener proxyPL;

	boolean updateGeneralPriceList;
	boolean updateChainPriceList;

	int priceUpdateListType;

	// filters:
	boolean allPriceIndexCodes, allPriceList, allChains, allProductGroups,
			allProducts, allSizes, allFinishingMethods,
			allBudgetProtectionComponents, allWeighingCategories,
			allRepairTypes, allChanges, allSpecialCharges;

	String fromPriceIndexCode, toPriceIndexCode;
	String fromPriceCode, toPriceCode;
	String fromChainCode, toChainCode;
	String fromProductGroupCode, toProductGroupCode;
	String fromProductCode, toProductCode;
	String fromSizeCode, toSizeCode;
	String fromFinishingMethodCode, toFinishingMethodCode;
	int fromBudgetProtectionComponent, toBudgetProtectionComponent;
	String fromWeighingCategoryCode, toWeighingCategoryCode;
	long fromChanges, toChanges;
	long fromFrequency, toFrequency;
	String fromRepairTypeCode, toRepairTypeCode;
	String fromSpecialChargeCode, toSpecialChargeCode;

	boolean applyPercentage;
	double percentage;
	boolean applyFixedAmount;
	double fixedAmount;
	boolean applyCurrency;
	long currencyID;

	// Date selected to start updating prices from selected price list :
	Date startDate;
	// Date selected if the user wants to undo the latest changes made to
	// prices in the selected price list.
	Date undoPriceUpdateDate;
	/**
	 * Used as the lookup date for undo, to fetch the price valid just before the changes being
	 * undone.
	 */
	Date undoPriceUpdateDateMinusOne;

	boolean skipProduct;
	boolean canCommit;
	int priceType = 0;
	int totalRecords = 0;
	int totalRecordsGPLUpdated = 0;
	String logFileName = "";
	String msg = null;
	String msgProductTitle = null;
	String msgPriceTypeCode = null;
	/**
	 * The session is taken when the object is built. With prototype scope, each instance captures
	 * the session current at creation.
	 */
	Session session = AppServer.getCurrentSession();
	IPricesPDHelper pdPrices;
	IPDGeneralWashPrice pdGeneralWashPrice;
	IPDGeneralRentPrice pdGeneralRentPrice;
	int currencyDecimals = 0;
	// general price lists touched while updating chain price lists
	ArrayList gplList = new ArrayList<>();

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
		// The progress bar is driven here only for general list runs. In chain runs, this method
		// is called for the general lists touched and does not own the bar.
		if (!updateChainPriceList)
			proxyPL.setNoOfUnitsBar(al == null ? 0 : al.size());
		if (al == null)
			al = new ArrayList<>();
		Iterator it = al.listIterator();
		long lastGPL_id = -1L;
		while (it.hasNext()) {
			if (!updateChainPriceList)
				proxyPL.incrementBar();
			totalRecords++;
			GenericPrice genericPrice = (GenericPrice) it.next();
			GeneralPriceList gpl = genericPrice.getGeneralPriceList();
			int returnCode = 1;
			// Rows are expected grouped by general price list, since a header is shown each time
			// the ID changes. The price type title is shown only before the first list, when
			// lastGPL_id is still -1.
			if (lastGPL_id != gpl.getID()) {
				// a new general price list starts, show its header:
				if (lastGPL_id == -1L)
					showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);
				showGeneralPriceList(gpl.getID(), gpl.getCode() + " " + gpl.getDescription(), gpl.getPriceIndexCode());
				showMessage(proxyPL, logProcessing, msgProductTitle, false);
			}
			// && binds tighter than ||, so when updateGeneralPriceList is set every matching price
			// is processed regardless of lock date. The lock-date check applies only to chain
			// runs, and only when a percentage or undo is requested. Such a price is handled only
			// when startDate is strictly after the lock date.
			if (updateGeneralPriceList || updateChainPriceList && (applyPercentage || undoPriceUpdateDate != null)
					&& (gpl.getPriceUpdateLockDate() == null
					|| ABSUtil.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0)) {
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
			lastGPL_id = gpl.getID();
			// Each changed price is committed on its own when canCommit is false. Without
			// canCommit (a simulation), nothing is committed, though the counter still grows.
			if (returnCode == 2) {
				// price was changed.
				if (canCommit)
					Transaction.commit();
				totalRecordsGPLUpdated++;
			}
			// The general price list is remembered once per run for chain updates, and only when
			// commits are enabled. If a percentage or undo is active, it is recorded only when its
			// lock date is absent or before startDate, the same rule that lets chain runs update
			// it.
			if (updateChainPriceList && canCommit && !gplList.contains(gpl) && (!applyPercentage
					&& undoPriceUpdateDate == null || gpl.getPriceUpdateLockDate() == null
					|| ABSUtil.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0))
				gplList.add(gpl);
		}
	}

	/**
	 * Neither flag set returns 0.0. The percentage is applied first and rounded to the currency's
	 * decimals. With two decimals, 10.00 at 5% gives 10.50, while 0.01 at 1% gives 0.0101, which
	 * rounds back to 0.01. In that second case newPrice equals oldPrice, so a fixed amount, if
	 * enabled, replaces the percentage result; 0.01 plus 0.05 gives 0.06. The fixed amount is
	 * added to oldPrice, never on top of the percentage result.
	 */
	private double computeNewPrice(ScheduledProcessLogFile logProcessing, long dbCurrencyID, double oldPrice)
			throws Exception {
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
	 * Returns 1 when nothing changed and 2 when a new price row was written. The last showProduct
	 * argument codes the outcome: 0 updated, 1 no price at the date, 2 price already at startDate,
	 * 3 missing or zero, 4 skipped. getLastPriceForUpdateGPL loads its result into washPrice, so
	 * every later getPrice or getStartDate reads the latest load.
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
					currencyDecimals, 3);
			return 1;
		}
		double newPrice = 0;
		double oldPrice = washPrice.getPrice();

		Date dbStartDate = washPrice.getStartDate();
		// 		check if the startDate of the latest price in the database is
		//  equal to the date to update prices or to the date to undo changes from their latest version.
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
				(undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));

		// In undo mode, only a price dated strictly after the undo date is skipped. Otherwise, a
		// price on or after startDate is skipped.
		if (skipProduct) {
			// Price already for selected date or higher. Show:

			if (compareResultDates >= 0 && undoPriceUpdateDate == null
					|| compareResultDates > 0) {
				showProduct(proxyPL, logProcessing, washPrice.getProduct(),
						washPrice.getSizeDefinition().getID(), washPrice
								.getSizeDefinition().getCode(), washPrice
								.getFinishingMethod().getID(), washPrice
								.getFinishingMethod().getCode(), oldPrice,
						newPrice, currencyDecimals, 4);
				return 1;
			}
		}
		
		// A price dated after startDate is not the base for the update. The price valid at
		// startDate is reloaded instead, and the comparison is redone against the reloaded row.
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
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
			if (returnCode == 1) {
				// price for the given date was not found, inform the user:
				oldPrice = washPrice.getPrice();
				showProduct(proxyPL, logProcessing, washPrice.getProduct(),
						washPrice.getSizeDefinition().getID(), washPrice
								.getSizeDefinition().getCode(), washPrice
								.getFinishingMethod().getID(), washPrice
								.getFinishingMethod().getCode(), oldPrice,
						newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = washPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
		// Price for the given date or higher was found. If equal,
		// do nothing, just let the user know. Do not update:
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing, washPrice.getProduct(),
					washPrice.getSizeDefinition().getID(), washPrice
							.getSizeDefinition().getCode(), washPrice
							.getFinishingMethod().getID(), washPrice
							.getFinishingMethod().getCode(), oldPrice,
					newPrice, currencyDecimals, 2);
			return 1;
		}

		// Price for the selected date was found, or a lower date was found,
		// or no date was found. Let the user know before updating the
		// price:

		// Compute the new price for the selected date :
		oldPrice = washPrice.getPrice();
		// Undo restores the price valid the day before the undo date. It is written as a new row
		// starting at startDate, rather than deleting the later row.
		if (undoPriceUpdateDate == null)
			newPrice = computeNewPrice(logProcessing, washPrice
					.getGeneralPriceList().getCurrency().getID(), oldPrice);
		else {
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
						newPrice, currencyDecimals, 1);
				return 1;
			}
			// compute currency decimals:
			getCurrencyForNewPrice(logProcessing,
					washPrice.getGeneralPriceList().getCurrency().getID());

			// undo the latest price:
			newPrice = washPrice.getPrice();

		}
		// Rather than changing the loaded row, this writes a new price dated startDate. On
		// failure, the error is logged and the item counts as unchanged, so the run continues with
		// the next price.
		try {
			washPrice.setStartDate(startDate);
			washPrice.setPrice(newPrice);
			pdGeneralWashPrice.createInfo(washPrice);
		} catch (Exception ex) {
			msg = res.getString("Error_updating_price") + " "
					+ washPrice.getProduct().getCode() + " " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex, session.getSysUserProfile()
					.getName(), msg + msgAdd, false, true, session, null);
			return 1;
		}
		showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice
				.getSizeDefinition().getID(), washPrice.getSizeDefinition()
				.getCode(), washPrice.getFinishingMethod().getID(), washPrice
				.getFinishingMethod().getCode(), oldPrice, newPrice,
				currencyDecimals, 0);
		return 2; // price was changed.
	}

	/**
	 * Same flow and return codes as updatePricesGeneralWash, plus setting the rent type and
	 * showing changes per week.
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
							.getChangesPerWeek(), 0.0, 0.0, currencyDecimals, 3);
			return 1;
		}
		double newPrice = 0;
		double oldPrice = rentPrice.getPrice();
		Date dbStartDate = rentPrice.getStartDate();
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
				(undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));

		// In undo mode, only a price dated strictly after the undo date is skipped. Otherwise, a
		// price on or after startDate is skipped.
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
						currencyDecimals, 4);
				return 1;
			}
		}
		
		// A price dated after startDate is replaced by the one valid at startDate before deciding.
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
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
						currencyDecimals, 1);
				return 1;
			}
			dbStartDate = rentPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
		// An existing row on startDate is not overwritten, so a repeated run does not stack
		// changes.
		if (compareResultDates == 0) {
			// Price for the given date or higher was found. If equal,
			// do nothing, just let the user know. Do not update:
			showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
					rentPrice.getSizeDefinition().getID(), rentPrice
							.getSizeDefinition().getCode(), rentPrice
							.getFinishingMethod().getID(), rentPrice
							.getFinishingMethod().getCode(), rentPrice
							.getChangesPerWeek(), oldPrice, newPrice,
					currencyDecimals, 2);
			return 1;
		}

		// Price for the selected date was found, or a lower date was found,
		// or no date was found. Let the user know:

		// Compute the new price for the selected date :
		oldPrice = rentPrice.getPrice();
		// Undo reloads the price valid the day before the undo date and writes it back as a new
		// row starting at startDate.
		if (undoPriceUpdateDate == null)
			newPrice = computeNewPrice(logProcessing, rentPrice
					.getGeneralPriceList().getCurrency().getID(), oldPrice);
		else {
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
						newPrice, currencyDecimals, 1);
				return 1;
			}
			// compute currency decimals:
			getCurrencyForNewPrice(logProcessing, rentPrice
					.getGeneralPriceList().getCurrency().getID());
			// undo the latest price:
			newPrice = rentPrice.getPrice();
		}
		try {
			rentPrice.setStartDate(startDate);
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
			return 1;
		}
		showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
				rentPrice.getSizeDefinition().getID(), rentPrice
						.getSizeDefinition().getCode(), rentPrice
						.getFinishingMethod().getID(), rentPrice
						.getFinishingMethod().getCode(), rentPrice
						.getChangesPerWeek(), oldPrice, newPrice,
				currencyDecimals, 0);
		return 2; // price was changed.
	}
}
