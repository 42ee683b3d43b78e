package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomerRepairPrice;
import obvatia.dal.customer.IPDCustomerReplacementPrice;
import obvatia.dal.customer.IPDCustomerWeightPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.garment.IPDEmblemTemplateLinePrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each run its own instance, so the per-run fields below (dates, flags, log
 * name, msg) are not shared between concurrent price updates.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

	ABSResourceBundle res;
	ProxyCallbackProgressListener proxyPL;
	boolean updateFixedRepairPrice;
	boolean updatePerMinutePrice;
	Date startDate;
	Date undoPriceUpdateDate;
	/**
	 * Used to look up the price that was in force just before the update being undone; the
	 * restored price is the one valid on this day.
	 */
	Date undoPriceUpdateDateMinusOne;
	boolean skipProduct;
	String logFileName = "";
	String msg = null;
	/**
	 * Captured when the instance is created, so it is the session of whoever requested the bean;
	 * error reports below use this user's name.
	 */
	Session session = AppServer.getCurrentSession();
	IPricesPDHelper pdPrices;
	IPDCustomerReplacementPrice pdCustomerReplacementPrice;
	IPDCustomerRepairPrice pdCustomerRepairPrice;
	IPDEmblemTemplateLinePrice pdEmblemTemplateLinePrice;
	IPDCustomerWeightPrice pdCustomerWeightPrice;
	int currencyDecimals = 0;
	
	//returns 2 when a new price was stored, 1 when the product was skipped
	private int updatePricesCustomerReplacement(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception{
		int result = 1;
		CustomerReplacementPrice replacementPrice = null;
		replacementPrice = (CustomerReplacementPrice) pdPrices.findCustomerReplacementSalesPrice(plpc,startDate, true,false,false);
		if (replacementPrice != null && replacementPrice.getPrice() != 0) {//only continue if an old price was found
			double newPrice = 0;
			double oldPrice = replacementPrice.getPrice();
			java.sql.Date dbStartDate = replacementPrice.getStartDate();
			// In undo mode the existing record is compared with the undo date rather than the new
			// start date, because the record to be undone starts on that undo date.
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate);
			// With skipProduct set, a normal run skips when the current price starts on or after
			// startDate; an undo run skips only when it starts strictly after the undo date, so a
			// record starting exactly on the undo date is still undone.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate==null || compareResultDates > 0)) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				// Status code 4 marks a product skipped because of skipProduct.
				showProduct(proxyPL,logProcessing,plpc.getProduct(),plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(),replacementPrice.getPrice(),newPrice,currencyDecimals,4);
				return result;
			}
			// Recompare against startDate alone, because the check above may have used the undo
			// date.
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			// The current record starts after startDate, so it cannot serve as the base price;
			// fall back to an older record.
			if (compareResultDates > 0) {
				//try to find an older old price 
				replacementPrice = (CustomerReplacementPrice) pdPrices.findCustomerReplacementSalesPrice(plpc,startDate, true,true,false);
				// Status code 1 means no usable base price was found; oldPrice still shows the
				// price first read.
				if (replacementPrice == null) {//when no old price was found we skip this product
					showProduct(proxyPL,logProcessing,plpc.getProduct(),plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,1);
					return result;
				}
				dbStartDate = replacementPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			}
			// A record already starting on startDate would collide with the insert, so the product
			// is left as is (status code 2).
			if (compareResultDates == 0) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showProduct(proxyPL,logProcessing,plpc.getProduct(),plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,2);
				return result;
			}
			// Reread because replacementPrice may now be the older record found above.
			oldPrice = replacementPrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing,plpc.getCustomer().getCurrency().getID(), oldPrice);
			} else {
				//new price is the old price found on the day before undoPriceUpdateDate
				replacementPrice = (CustomerReplacementPrice) pdPrices.
						findCustomerReplacementSalesPrice(plpc,undoPriceUpdateDateMinusOne, true,true,false);
				if (replacementPrice == null) {//when no old price was found we skip this product
					showProduct(proxyPL,logProcessing,plpc.getProduct(),plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,1);
					return result;
				}
				// Called only for its side effect; the restored price is copied as stored.
				getCurrencyForNewPrice(logProcessing,plpc.getCustomer().getCurrency().getID());
				newPrice = replacementPrice.getPrice();
			}
			//insert the new price
			try {
				// Reusing the fetched object with a new start date makes createInfo insert a new
				// dated row instead of changing the old one.
				replacementPrice.setStartDate(startDate);//so the record will be inserted 
				replacementPrice.setPrice(newPrice);
				pdCustomerReplacementPrice.createInfo(replacementPrice);
			} catch (Exception ex) {
				// The error is logged and the method returns 1, so one failing product does not
				// stop the run.
				msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_"); 
				showMessage(proxyPL,logProcessing,msg+msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex,session.getSysUserProfile().getName(),msg+msgAdd,false,true,session,null);
				return result;
			}
			// Status code 0 marks a stored price.
			showProduct(proxyPL,logProcessing,plpc.getProduct(),plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,0);
			result = 2;
		}
		else {//no old price was found, we skip the product
			// Status code 3: no price or a zero price, which is treated the same as missing.
			showProduct(proxyPL,logProcessing,plpc.getProduct(),plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(),0,
					0,currencyDecimals,3);
		}
		return result;
	}
	
	//returns 2 when a new price was stored, 1 when the repair type was skipped
	private int updatePricesCustomerRepair(ScheduledProcessLogFile logProcessing, RepairType repairType, 
			Customer customer) throws Exception{
		int result = 1;
		CustomerRepairPrice repairPrice = null;
		repairPrice = (CustomerRepairPrice) pdPrices.
				findCustomerRepairPrice(repairType,customer,startDate, false);
		// A zero price counts as missing, so zero-priced repair types are never updated.
		if (repairPrice != null && repairPrice.getPrice() != 0) {//only continue if an old price was found
			double newPrice = 0;
			double newPricePerMinute = 0;
			double oldPrice = repairPrice.getPrice();
			double oldPricePerMinute = repairPrice.getPricePerMinute();
			java.sql.Date dbStartDate = repairPrice.getStartDate();
			// Same date rules as for replacement prices: undo runs compare with the undo date,
			// normal runs with startDate.
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate);
			// Strictly after the undo date in undo mode, on or after startDate otherwise; status
			// code 4.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate==null || compareResultDates > 0)) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showRepairType(proxyPL,logProcessing,repairType.getID(),repairType.getCode(),oldPrice,newPrice,
						oldPricePerMinute,newPricePerMinute,currencyDecimals,4);
				return result;
			}
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			// The current repair price starts after startDate, so an older record is looked up as
			// the base.
			if (compareResultDates > 0) {
				//try to find an older old price 
				repairPrice = (CustomerRepairPrice) pdPrices.
						findCustomerRepairPrice(repairType, customer, startDate, true);
				if (repairPrice == null) {//when no old price was found we skip this product
					showRepairType(proxyPL,logProcessing,repairType.getID(),repairType.getCode(),oldPrice,newPrice,
							oldPricePerMinute,newPricePerMinute,currencyDecimals,1);
					return result;
				}
				dbStartDate = repairPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			}
			// Status code 2: a record for startDate already exists, so inserting would duplicate
			// it.
			if (compareResultDates == 0) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showRepairType(proxyPL,
						logProcessing,repairType.getID(),repairType.getCode(),oldPrice,newPrice,oldPricePerMinute,newPricePerMinute,
						currencyDecimals,2);
				return result;
			}
			try {
				// The fixed and per-minute parts are handled separately; a part whose flag is off
				// keeps the value of the record that is reinserted.
				if (updateFixedRepairPrice) {
					// Reread because repairPrice may be the older record.
					oldPrice = repairPrice.getPrice();
					// When both flags are set in undo mode, the record is looked up twice and the
					// second result is the one inserted, so the per-minute value and the fixed
					// price come from the same day.
					if (undoPriceUpdateDate == null) {
						newPrice = computeNewPrice(logProcessing,customer.getCurrency().getID(), oldPrice);
					} else {
						//new price is the old price found on the day before undoPriceUpdateDate
						repairPrice = (CustomerRepairPrice) pdPrices.
								findCustomerRepairPrice(repairType,customer,undoPriceUpdateDateMinusOne, true);
						if (repairPrice == null) {//when no old price was found we skip this product
							showRepairType(proxyPL,logProcessing,repairType.getID(),repairType.getCode(),oldPrice,newPrice,
									oldPricePerMinute,newPricePerMinute,currencyDecimals,1);
							return result;
						}
						getCurrencyForNewPrice(logProcessing,customer.getCurrency().getID());
						newPrice = repairPrice.getPrice();
					}
				}
				if (updatePerMinutePrice) {
					// Read from repairPrice, which in undo mode may already be the record from the
					// day before the undo date.
					oldPricePerMinute = repairPrice.getPricePerMinute();
					if (undoPriceUpdateDate == null) {
						newPricePerMinute = computeNewPrice(logProcessing,customer.getCurrency().getID(), oldPricePerMinute);
					} else {
						//new price is the old price found on the day before undoPriceUpdateDate
						repairPrice = (CustomerRepairPrice) pdPrices.
								findCustomerRepairPrice(repairType,customer,undoPriceUpdateDateMinusOne, true);
						if (repairPrice == null) {//when no old price was found we skip this product
							showRepairType(proxyPL,logProcessing,repairType.getID(),repairType.getCode(),oldPrice,newPrice,
									oldPricePerMinute,newPricePerMinute,currencyDecimals,1);
							return result;
						}
						getCurrencyForNewPrice(logProcessing,customer.getCurrency().getID());
						newPricePerMinute = repairPrice.getPricePerMinute();
					}
				}
				
				//insert the new price
				repairPrice.setStartDate(startDate);
				if (updateFixedRepairPrice) {
					repairPrice.setPrice(newPrice);
				}
				if (updatePerMinutePrice) {
					repairPrice.setPricePerMinute(newPricePerMinute);
				}
				pdCustomerRepairPrice.createInfo(repairPrice);
			} catch (Exception ex) {
			
				// Failure is reported per repair type and counted as skipped (return 1).
				msg = res.getString("Error_updating_price4") + " " + repairType.getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_"); 
				showMessage(proxyPL,logProcessing,msg+msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex,session.getSysUserProfile().getName(),msg+msgAdd,false,true,session,null);
				return result;
			}
			// Both the fixed and per-minute values are reported; a part not updated shows 0 as its
			// new value.
			showRepairType(proxyPL,logProcessing,repairType.getID(),repairType.getCode(),oldPrice,newPrice,
					oldPricePerMinute,newPricePerMinute,currencyDecimals,0);
			result = 2;
		}
		else {//no old price was found, we skip the product
			showRepairType(proxyPL,logProcessing,repairType.getID(),repairType.getCode(),0,0,
					0,0,currencyDecimals,3);
		}
		return result;
	}
	
	//returns 2 when a new price was stored, 1 when the emblem was skipped
	private int updatePricesCustomerEmblem(ScheduledProcessLogFile logProcessing,EmblemTemplateLine emblemTemplateLine, 
			Customer customer) throws Exception{
		int result = 1;
		EmblemTemplateLinePrice emblemPrice = null;
		emblemPrice = (EmblemTemplateLinePrice) pdPrices.
				findCustomerEmblemPrice(emblemTemplateLine,startDate, false);
		// A zero price is treated as no price (status code 3).
		if (emblemPrice != null && emblemPrice.getPrice() != 0) {//only continue if an old price was found
			// Set before any early return so the record refers to the line passed in; it is set
			// again before the insert because emblemPrice may be replaced by a later lookup.
			emblemPrice.setEmblemTemplateLine(emblemTemplateLine);
			double newPrice = 0;
			double oldPrice = emblemPrice.getPrice();
			java.sql.Date dbStartDate = emblemPrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate);
			// Same skip rule as the other price types; emblems are reported through showProduct
			// using the line's product and size.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate==null || compareResultDates > 0)) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showProduct(proxyPL,logProcessing,emblemTemplateLine.getProduct(),emblemTemplateLine.getSizeDefinition().getID(),
						emblemTemplateLine.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,4);
				return result;
			}
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			// The found price starts after startDate, so an older emblem price is looked up as the
			// base.
			if (compareResultDates > 0) {
				//try to find an older old price 
				emblemPrice = (EmblemTemplateLinePrice) pdPrices.
						findCustomerEmblemPrice(emblemTemplateLine, startDate, true);
				if (emblemPrice == null) {//when no old price was found we skip this product
					showProduct(proxyPL,logProcessing,emblemTemplateLine.getProduct(),emblemTemplateLine.getSizeDefinition().getID(),
							emblemTemplateLine.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,1);
					return result;
				}
				dbStartDate = emblemPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			}
			// Status code 2: a price already starts on startDate.
			if (compareResultDates == 0) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showProduct(proxyPL,
						logProcessing,emblemTemplateLine.getProduct(),emblemTemplateLine.getSizeDefinition().getID(),
						emblemTemplateLine.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,2);
				return result;
			}
			try {
				// Reread because emblemPrice may be the older record.
				oldPrice = emblemPrice.getPrice();
				if (undoPriceUpdateDate == null) {
					newPrice = computeNewPrice(logProcessing,customer.getCurrency().getID(), oldPrice);
				} else {
					//new price is the old price found on the day before undoPriceUpdateDate
					emblemPrice = (EmblemTemplateLinePrice) pdPrices.
							findCustomerEmblemPrice(emblemTemplateLine,undoPriceUpdateDateMinusOne, true);
					if (emblemPrice == null) {//when no old price was found we skip this product
						showProduct(proxyPL,logProcessing,emblemTemplateLine.getProduct(),emblemTemplateLine.getSizeDefinition().getID(),
								emblemTemplateLine.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,1);
						return result;
					}
					// Called only for its side effect; the restored price is used as stored.
					getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());
					newPrice = emblemPrice.getPrice();
				}
				
				//insert the new price
				emblemPrice.setEmblemTemplateLine(emblemTemplateLine);
				emblemPrice.setStartDate(startDate);
				emblemPrice.setPrice(newPrice);
				// Inserts a new row dated startDate; the old rows remain.
				pdEmblemTemplateLinePrice.createInfo(emblemPrice);
			} catch (Exception ex) {
			
				// The error is logged and the line counted as skipped so the run continues.
				msg = res.getString("Error_updating_price1") + " " + emblemTemplateLine.getProduct().getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_"); 
				showMessage(proxyPL,logProcessing,msg+msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex,session.getSysUserProfile().getName(),msg+msgAdd,false,true,session,null);
				return result;
			}
			showProduct(proxyPL,
					logProcessing,emblemTemplateLine.getProduct(),emblemTemplateLine.getSizeDefinition().getID(),
					emblemTemplateLine.getSizeDefinition().getCode(),oldPrice,newPrice,currencyDecimals,0);
			result = 2;
		}
		else {//no old price was found, we skip the product
			showProduct(proxyPL,logProcessing,emblemTemplateLine.getProduct(),emblemTemplateLine.getSizeDefinition().getID(),
					emblemTemplateLine.getSizeDefinition().getCode(),0,0,currencyDecimals,3);
		}
		return result;
	}
	
	//returns 2 when a new price was stored, 1 when the weighing category was skipped
	private int updatePricesCustomerWeight(ScheduledProcessLogFile logProcessing, WeighingCategoryPerCustomer weighingCategoryPerCustomer, 
			Customer customer) throws Exception{
		int result = 1;
		CustomerWeightPrice weightPrice = null;
		// Lookup flags follow the same pattern as replacement prices: the last argument false
		// reads the current record, true asks for an older one.
		weightPrice = (CustomerWeightPrice) pdPrices.
				findCustomerWeightPriceDiscount(weighingCategoryPerCustomer,startDate, true,false);
		// A zero weight price counts as missing (status code 3).
		if (weightPrice != null && weightPrice.getPrice() != 0) {//only continue if an old price was found
			double newPrice = 0;
			double oldPrice = weightPrice.getPrice();
			java.sql.Date dbStartDate = weightPrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate);
			// Same skip rule as the other price types; status code 4.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate==null || compareResultDates > 0)) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showWeighingCategory(proxyPL,logProcessing,
						weighingCategoryPerCustomer.getWeighingCategory().getID(),weighingCategoryPerCustomer.getWeighingCategory().getCode(),
						oldPrice,newPrice,currencyDecimals,4);
				return result;
			}
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			// The found price starts after startDate, so an older record is looked up as the base.
			if (compareResultDates > 0) {
				//try to find an older old price 
				weightPrice = (CustomerWeightPrice) pdPrices.
						findCustomerWeightPriceDiscount(weighingCategoryPerCustomer, startDate, true,true);
				if (weightPrice == null) {//when no old price was found we skip this product
					showWeighingCategory(proxyPL,logProcessing,
							weighingCategoryPerCustomer.getWeighingCategory().getID(),weighingCategoryPerCustomer.getWeighingCategory().getCode(),
							oldPrice,newPrice,currencyDecimals,1);
					return result;
				}
				dbStartDate = weightPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
			}
			// Status code 2: a price already starts on startDate.
			if (compareResultDates == 0) {//if the oldPriceRecord (or the given startDate) exists we skip updating the price
				showWeighingCategory(proxyPL,
						logProcessing,
						weighingCategoryPerCustomer.getWeighingCategory().getID(),weighingCategoryPerCustomer.getWeighingCategory().getCode(),
						oldPrice,newPrice,currencyDecimals,2);
				return result;
			}
			try {
				// Reread because weightPrice may be the older record.
				oldPrice = weightPrice.getPrice();
				if (undoPriceUpdateDate == null) {
					newPrice = computeNewPrice(logProcessing,customer.getCurrency().getID(), oldPrice);
				} else {
					//new price is the old price found on the day before undoPriceUpdateDate
					weightPrice = (CustomerWeightPrice) pdPrices.
							findCustomerWeightPriceDiscount(weighingCategoryPerCustomer,undoPriceUpdateDateMinusOne, true,true);
					if (weightPrice == null) {//when no old price was found we skip this product
						showWeighingCategory(proxyPL,logProcessing,
								weighingCategoryPerCustomer.getWeighingCategory().getID(),weighingCategoryPerCustomer.getWeighingCategory().getCode(),
								oldPrice,newPrice,currencyDecimals,1);
						return result;
					}
					getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());
					// In undo mode the price valid on the day before the undo date is restored
					// unchanged.
					newPrice = weightPrice.getPrice();
				}
				
				//insert the new price
				weightPrice.setStartDate(startDate);
				weightPrice.setPrice(newPrice);
				// Inserts a new row dated startDate from the reused object.
				pdCustomerWeightPrice.createInfo(weightPrice);
			} catch (Exception ex) {
			
				// The failure is logged, and the category is counted as skipped.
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
					oldPrice,newPrice,currencyDecimals,0);
			result = 2;
		}
		else {//no old price was found, we skip the product
			showWeighingCategory(proxyPL,logProcessing,
					weighingCategoryPerCustomer.getWeighingCategory().getID(),weighingCategoryPerCustomer.getWeighingCategory().getCode(),0,
					0,currencyDecimals,3);		
		}
		return result;
	}

}
