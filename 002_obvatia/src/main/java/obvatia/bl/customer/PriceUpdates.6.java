package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDGeneralEmblemPrice;
import obvatia.dal.customer.IPDGeneralRepairPrice;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPDGeneralWeightPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

	ABSResourceBundle res;
	ProxyCallbackProgressListener proxyPL;
	int priceUpdateListType;
	boolean updateFixedRepairPrice;
	boolean updatePerMinutePrice;
	boolean applyCurrency;
	long currencyID;
	Date startDate;
	Date undoPriceUpdateDate;
	Date undoPriceUpdateDateMinusOne;
	boolean skipProduct;
	int priceType = 0;
	String logFileName = "";
	String msg = null;
	Session session = AppServer.getCurrentSession();
	IPricesPDHelper pdPrices;
	IPDGeneralReplacementPrice pdGeneralReplacementPrice;
	IPDGeneralEmblemPrice pdGeneralEmblemPrice;
	IPDGeneralRepairPrice pdGeneralRepairPrice;
	IPDGeneralWeightPrice pdGeneralWeightPrice;
	int currencyDecimals = 0;
	
	/**
	 * Updates one general replacement price for the product and size in dbPriceData. The record is
	 * filled in by pdPrices lookups and reused as the new row to save. Each outcome is logged with
	 * a status code: 0 written, 1 no price found in a later lookup, 2 already dated startDate, 3
	 * no price or zero price, 4 skipped. The method returns 2 when a price was written and 1
	 * otherwise.
	 */
	private int updatePricesGeneralReplacement(ScheduledProcessLogFile logProcessing, GenericPrice dbPriceData) throws Exception {
		
		double oldPrice, newPrice;
		GeneralReplacementPrice dbReplacePrice = (GeneralReplacementPrice)dbPriceData;
		int returnCode = pdPrices.getLastPriceForUpdateGPL(dbReplacePrice.getGeneralPriceList().getID(),
				dbReplacePrice.getProduct().getID(),dbReplacePrice.getSizeDefinition().getID(),0, 
				false, dbReplacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// A missing price or a price of 0.0 is never scaled, so computeNewPrice only ever sees
		// nonzero prices here.
		if (returnCode == 1 || dbReplacePrice.getPrice() == 0.0) {
			showProduct(proxyPL, logProcessing,dbReplacePrice.getProduct(),dbReplacePrice.getSizeDefinition().getID(),
					dbReplacePrice.getSizeDefinition().getCode(),0,0,currencyDecimals,3);
			return 1;
		}
		newPrice = 0;
		oldPrice = dbReplacePrice.getPrice();
		java.sql.Date dbStartDate = dbReplacePrice.getStartDate();
		
		// **** check for defined price to be skipped
		
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null)? undoPriceUpdateDate: startDate);
		// A price dated on or after startDate is skipped when no undo date is set. With an undo
		// date only strictly later prices are skipped, so a price dated exactly on the undo date
		// still goes on to be restored. For example, startDate 1 March with no undo date skips a
		// price from 1 March; with undo date 1 March it does not.
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showProduct(proxyPL, logProcessing,dbReplacePrice.getProduct(),dbReplacePrice.getSizeDefinition().getID(),
					dbReplacePrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,4);
			return 1;
		}
		
		// *** check existence of new defined price
		
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		// A price dated after startDate is not the one to update. The lookup is repeated with the
		// flag set to true, and its result is written into dbReplacePrice and replaces it. Return
		// code 1 means no usable price was found, and the product is logged with status 1.
		if (compareResultDates > 0) {
			returnCode = pdPrices.getLastPriceForUpdateGPL(dbReplacePrice.getGeneralPriceList().getID(),
					dbReplacePrice.getProduct().getID(),dbReplacePrice.getSizeDefinition().getID(),0,
					true, dbReplacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
			if (returnCode == 1) {
				oldPrice = dbReplacePrice.getPrice();
				showProduct(proxyPL, logProcessing,dbReplacePrice.getProduct(),dbReplacePrice.getSizeDefinition().getID(),
						dbReplacePrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,1);
				return 1;
			}
			dbStartDate = dbReplacePrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
		// A price that already starts on startDate is never overwritten, so running the update
		// twice for the same date gives status 2 and creates no duplicate.
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing,dbReplacePrice.getProduct(),dbReplacePrice.getSizeDefinition().getID(),
					dbReplacePrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,2);
			return 1;
		}
		
		// The price is re-read because the second lookup may have replaced the record's data since
		// oldPrice was first taken.
		oldPrice = dbReplacePrice.getPrice();
		
		if (undoPriceUpdateDate == null)
			newPrice = computeNewPrice(logProcessing, dbReplacePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
		else {
			// In undo mode the new price is not computed. It is the price that was in force one
			// day before the undo date, loaded into dbReplacePrice by this lookup. The currency
			// call is still made before that price is read.
			returnCode = pdPrices.getLastPriceForUpdateGPL(dbReplacePrice.getGeneralPriceList().getID(),
					dbReplacePrice.getProduct().getID(),dbReplacePrice.getSizeDefinition().getID(),0, 
					true, dbReplacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
			if (returnCode == 1) {
				oldPrice = dbReplacePrice.getPrice();
				showProduct(proxyPL, logProcessing,dbReplacePrice.getProduct(),dbReplacePrice.getSizeDefinition().getID(),
						dbReplacePrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,1);
				return 1;
			}
			getCurrencyForNewPrice(logProcessing, dbReplacePrice.getGeneralPriceList().getCurrency().getID());
			newPrice = dbReplacePrice.getPrice();
		}
		// The same record object is given startDate and the new price and then saved through
		// createInfo. The row that was read stays unchanged and a new dated price is added. A
		// failure is reported and logged, the product counts as not updated (1), and the next
		// product can still run.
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
			return 1;
		}
		showProduct(proxyPL, logProcessing,dbReplacePrice.getProduct(),dbReplacePrice.getSizeDefinition().getID(),
				dbReplacePrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,0);
		// 2 means a new price was written; every other path returns 1.
		return 2;
	}
	
	/**
	 * Follows the same steps and status codes as updatePricesGeneralReplacement, but for emblem
	 * prices. On a save failure it uses its own message key.
	 */
	private int updatePricesGeneralEmblem(ScheduledProcessLogFile logProcessing, GenericPrice dbPriceData) throws Exception {
		
		double oldPrice, newPrice;
		GeneralEmblemPrice dbEmblemPrice = (GeneralEmblemPrice)dbPriceData;
		int returnCode = pdPrices.getLastPriceForUpdateGPL(dbEmblemPrice.getGeneralPriceList().getID(),
				dbEmblemPrice.getProduct().getID(),dbEmblemPrice.getSizeDefinition().getID(),0, 
				false, dbEmblemPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		if (returnCode == 1 || dbEmblemPrice.getPrice() == 0.0) {
			showProduct(proxyPL, logProcessing,dbEmblemPrice.getProduct(),dbEmblemPrice.getSizeDefinition().getID(),
					dbEmblemPrice.getSizeDefinition().getCode(),0,0,currencyDecimals,3);
			return 1;
		}
		newPrice = 0;
		oldPrice = dbEmblemPrice.getPrice();
		java.sql.Date dbStartDate = dbEmblemPrice.getStartDate();
		
		// **** check for defined price to be skipped
		
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null)? undoPriceUpdateDate: startDate);
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showProduct(proxyPL, logProcessing,dbEmblemPrice.getProduct(),dbEmblemPrice.getSizeDefinition().getID(),
					dbEmblemPrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,4);
			return 1;
		}
		
		// *** check existence of new defined price
		
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			returnCode = pdPrices.getLastPriceForUpdateGPL(dbEmblemPrice.getGeneralPriceList().getID(),
					dbEmblemPrice.getProduct().getID(),dbEmblemPrice.getSizeDefinition().getID(),0,
					true, dbEmblemPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
			if (returnCode == 1) {
				oldPrice = dbEmblemPrice.getPrice();
				showProduct(proxyPL, logProcessing,dbEmblemPrice.getProduct(),dbEmblemPrice.getSizeDefinition().getID(),
						dbEmblemPrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,1);
				return 1;
			}
			dbStartDate = dbEmblemPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing,dbEmblemPrice.getProduct(),dbEmblemPrice.getSizeDefinition().getID(),
					dbEmblemPrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,2);
			return 1;
		}
		
		oldPrice = dbEmblemPrice.getPrice();
		
		if (undoPriceUpdateDate == null)
			newPrice = computeNewPrice(logProcessing, dbEmblemPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
		else {
			returnCode = pdPrices.getLastPriceForUpdateGPL(dbEmblemPrice.getGeneralPriceList().getID(),
					dbEmblemPrice.getProduct().getID(),dbEmblemPrice.getSizeDefinition().getID(),0, 
					true, dbEmblemPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
			if (returnCode == 1) {
				oldPrice = dbEmblemPrice.getPrice();
				showProduct(proxyPL, logProcessing,dbEmblemPrice.getProduct(),dbEmblemPrice.getSizeDefinition().getID(),
						dbEmblemPrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,1);
				return 1;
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
			return 1;
		}
		
		showProduct(proxyPL, logProcessing,dbEmblemPrice.getProduct(),dbEmblemPrice.getSizeDefinition().getID(),
				dbEmblemPrice.getSizeDefinition().getCode(),oldPrice,newPrice, currencyDecimals,0);
		return 2;
	
	}
	
	/**
	 * Follows the same steps as the replacement update, but keyed by repair type with no size. A
	 * zero price is not filtered out here. updateFixedRepairPrice and updatePerMinutePrice decide
	 * which of the two amounts is recalculated and written. An amount whose flag is off keeps the
	 * value loaded into the record.
	 */
	private int updatePricesGeneralRepair(ScheduledProcessLogFile logProcessing, GenericPrice dbPriceData) throws Exception {
		
		double oldPrice, newPrice, oldPricePerMinute, newPricePerMinute;
		GeneralRepairPrice dbRepairPrice = (GeneralRepairPrice)dbPriceData;
		int returnCode = pdPrices.getLastPriceForUpdateGPL(dbRepairPrice.getGeneralPriceList().getID(),
				dbRepairPrice.getRepairType().getID(),0,0, 
				false, dbRepairPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		if (returnCode == 1) {
			showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
					dbRepairPrice.getRepairType().getCode(),0,0,0,0,currencyDecimals,3);
			return 1;
		}
		newPrice = 0; newPricePerMinute = 0;
		oldPrice = dbRepairPrice.getPrice(); oldPricePerMinute = dbRepairPrice.getPricePerMinute(); 
		java.sql.Date dbStartDate = dbRepairPrice.getStartDate();
		
		// **** check for defined price to be skipped
		
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null)? undoPriceUpdateDate: startDate);
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
					dbRepairPrice.getRepairType().getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute, currencyDecimals,4);
			return 1;
		}

		// *** check existence of new defined price
		
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			returnCode = pdPrices.getLastPriceForUpdateGPL(dbRepairPrice.getGeneralPriceList().getID(),
					dbRepairPrice.getRepairType().getID(),0,0, 
					true, dbRepairPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
			if (returnCode == 1) {
				showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
						dbRepairPrice.getRepairType().getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute,currencyDecimals,1);
				return 1;
			}
			dbStartDate = dbRepairPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
					dbRepairPrice.getRepairType().getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute, currencyDecimals,2);
			return 1;
		}
		
		// The lookups below sit inside the try, so an exception from them is reported like a save
		// failure and returns 1.
		try {
			if (updateFixedRepairPrice) {
				oldPrice = dbRepairPrice.getPrice();
				if (undoPriceUpdateDate == null)
					newPrice = computeNewPrice(logProcessing, dbRepairPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
				else {
					returnCode = pdPrices.getLastPriceForUpdateGPL(dbRepairPrice.getGeneralPriceList().getID(),
							dbRepairPrice.getRepairType().getID(),0,0, 
							true, dbRepairPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
					if (returnCode == 1) {
						showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
								dbRepairPrice.getRepairType().getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute, currencyDecimals,1);
						return 1;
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
					// In undo mode with both flags set, this second lookup reloads the same
					// record. The newPrice already taken from the first lookup is kept, and only
					// the per-minute amount is read from this one.
					returnCode = pdPrices.getLastPriceForUpdateGPL(dbRepairPrice.getGeneralPriceList().getID(),
							dbRepairPrice.getRepairType().getID(),0,0, 
							true, dbRepairPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
					if (returnCode == 1) {
						showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
								dbRepairPrice.getRepairType().getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute, currencyDecimals,1);
						return 1;
					}
					getCurrencyForNewPrice(logProcessing, dbRepairPrice.getGeneralPriceList().getCurrency().getID());
					newPricePerMinute = dbRepairPrice.getPricePerMinute();
				}
			}
			// The start date is always moved to startDate, even when neither flag is set. In that
			// case the saved row copies the loaded amounts under the new date.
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
			return 1;
		}
		
		showRepairType(proxyPL, logProcessing,dbRepairPrice.getRepairType().getID(),
				dbRepairPrice.getRepairType().getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute, currencyDecimals,0);
		return 2;
		
	}

	/**
	 * Follows the same flow as the other updates, but for weighing categories. The price comes
	 * from findGeneralWeightPriceDiscount, not from getLastPriceForUpdateGPL.
	 */
	private int updatePricesGeneralWeighing(ScheduledProcessLogFile logProcessing, GenericPrice dbPriceData) throws Exception {
		
		double oldPrice, newPrice;
		GeneralWeightPrice dbWeightPrice = (GeneralWeightPrice)(Object)dbPriceData;
		GeneralWeightPrice generalWeightPrice;
		GeneralPriceList priceDiscountList = new GeneralPriceList(dbWeightPrice.getGeneralPriceList().getID());
		
		WeighingCategoryPerCustomer weighCategPerCust = new WeighingCategoryPerCustomer();
		weighCategPerCust.setWeighingCategory(dbWeightPrice.getWeighingCategory());
		// consider invoiceMethod
		weighCategPerCust.setInvoiceMethod((priceUpdateListType == 5)? 2: 3);
		// The lookup result replaces dbWeightPrice as the record that is compared, priced and
		// saved. dbWeightPrice only supplies the category, list and currency, so a null or 0.0
		// result here ends the update for this category with status 3.
		generalWeightPrice = (GeneralWeightPrice)pdPrices.findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, startDate, true,false);
		if (generalWeightPrice == null || generalWeightPrice.getPrice() == 0.0) {
			showWeighingCategory(proxyPL, logProcessing, dbWeightPrice.getWeighingCategory().getID(),
					dbWeightPrice.getWeighingCategory().getCode(),0,0,currencyDecimals,3);
			return 1;
		}
		newPrice = 0;	
		oldPrice = generalWeightPrice.getPrice();
			
		java.sql.Date dbStartDate = generalWeightPrice.getStartDate();
		
		// *** check for defined price to be skipped
		
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null)? undoPriceUpdateDate: startDate);
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showWeighingCategory(proxyPL, logProcessing,dbWeightPrice.getWeighingCategory().getID(),
					dbWeightPrice.getWeighingCategory().getCode(),oldPrice,newPrice, currencyDecimals,4);
			return 1;
		}
		
		// *** check existence of new defined price
		
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			// A null result from this second lookup is treated as "no price" and gives status 1.
			// Otherwise the returned record replaces generalWeightPrice.
			generalWeightPrice = (GeneralWeightPrice)pdPrices.findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust,
					startDate, true,true);
			if (generalWeightPrice == null) {
				showWeighingCategory(proxyPL, logProcessing,dbWeightPrice.getWeighingCategory().getID(),
						dbWeightPrice.getWeighingCategory().getCode(),oldPrice,newPrice, currencyDecimals,1);
				return 1;
			}
			dbStartDate = generalWeightPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showWeighingCategory(proxyPL, logProcessing,dbWeightPrice.getWeighingCategory().getID(),
					dbWeightPrice.getWeighingCategory().getCode(),oldPrice,newPrice, currencyDecimals,2);
			return 1;
		}
		
		try {
			
			oldPrice = generalWeightPrice.getPrice();
			if (undoPriceUpdateDate == null)
				newPrice = computeNewPrice(logProcessing, dbWeightPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else {
				// In undo mode the restored price comes from a fresh record valid one day before
				// the undo date. That record, not the one compared above, gets startDate and is
				// saved.
				generalWeightPrice = (GeneralWeightPrice)pdPrices.findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust,
						undoPriceUpdateDateMinusOne, true, true);
				if (generalWeightPrice == null) {
					showWeighingCategory(proxyPL, logProcessing,dbWeightPrice.getWeighingCategory().getID(),
							dbWeightPrice.getWeighingCategory().getCode(),oldPrice,newPrice, currencyDecimals,1);
					return 1;
				}
				getCurrencyForNewPrice(logProcessing, dbWeightPrice.getGeneralPriceList().getCurrency().getID());
				newPrice = generalWeightPrice.getPrice();
			}
			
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
			return 1;
		}
		showWeighingCategory(proxyPL, logProcessing,dbWeightPrice.getWeighingCategory().getID(),
				dbWeightPrice.getWeighingCategory().getCode(),oldPrice,newPrice, currencyDecimals,0);
		return 2;
	
	}
	
}
