package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerImageCarePrice;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDCustomerSalesPrice;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each run its own instance, because the dates, flags and DAO references
 * below are per-run state held in fields and read by every update method.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject
{
	ABSResourceBundle  res;
	ProxyCallbackProgressListener proxyPL;
	
	/** Kind of price list being updated */ 
	int priceUpdateListType;  
	/** Date of price */
	java.sql.Date startDate;  
	/** Dates used when undoing a price update: 
	 * undoPriceUpdateDate is the start date of the logged update,
	 * undoPriceUpdateDateMinusOne is the date at which the old price is looked up
	 */
	java.sql.Date undoPriceUpdateDate; 
	java.sql.Date undoPriceUpdateDateMinusOne; 
	boolean skipProduct; /* if price already exist on this date, skip product */
	boolean includeInactive; /* if set, rent prices are searched without a start date */
    // Only used in error messages, to point the user at the log file of this run.
    String logFileName = "";
    // Overwritten by each failed write; it holds the last error text only.
    String msg = null;
    
    // For logging
    Session session = AppServer.getCurrentSession();	
  
    IPricesPDHelper pdPrices;
	IPDCustomerImageCarePrice pdCustomerImageCarePrice;
	IPDCustomerWashPrice pdCustomerWashPrice;
	IPDCustomerRentPrice pdCustomerRentPrice;
	IPDCustomerSalesPrice pdCustomerSalesPrice;
	
	// Passed to every showProduct call so old and new prices are printed with the customer's
	// currency precision.
	int currencyDecimals = 0;
	
	// Writes one new wash price row starting at startDate for the given product line. Returns 2
	// when a row was written and 1 in every other case (no price, skipped, price already at
	// startDate, no earlier price, or write failure), so callers can count updates. When
	// undoPriceUpdateDate is set, the written price is the one valid before the undone update
	// instead of a recalculated one.
	private int updatePricesCustomerWash(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception
	{
		CustomerWashPrice washPrice = null;
		// The first lookup maps list type 24 to price type 5; the later lookups in this method map
		// every type other than 1 to 2.
		int priceType = (priceUpdateListType == 1) ? 1 /*'main'*/ : (priceUpdateListType == 24) ? 5 /*'next'*/: 2 /*logistical*/;  
		
		washPrice = (CustomerWashPrice)pdPrices.findCustomerWashPriceDiscount(plpc, startDate, /*Date*/ true, /*smaller*/  false, /*bigger*/ false, priceType);
		// A stored price of exactly 0 is treated the same as no price and is never updated.
		if ((washPrice == null) || (washPrice.getPrice() == 0d))
		{	
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
	    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), 0d, 0d, currencyDecimals, 3); // 3 = 'no price' 
			return 1;
		}
		else
		{
			int compareResultDates = 0;
			double newPrice = 0d;
			double oldPrice = washPrice.getPrice();

			java.sql.Date dbStartDate = washPrice.getStartDate();
			// In undo mode the skip check compares against the date of the logged update, not
			// against the new startDate.
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null) ? undoPriceUpdateDate : startDate);
			// With skipProduct set, a normal run skips when the current price starts on or after
			// startDate. An undo run skips only when it starts strictly after the undone update
			// date, so the row created by that update itself does not cause a skip.
			if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0)))
			{
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), washPrice.getPrice(), newPrice, currencyDecimals, 4); // 4 = 'skip/no update needed' 
				return 1;
		    }
			// Recompared against startDate, because the skip check above may have used
			// undoPriceUpdateDate.
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			
			// The price found starts after startDate; the price valid just before startDate is
			// needed as the base for the new row.
			if (compareResultDates > 0)
			{
				washPrice = (CustomerWashPrice)pdPrices.findCustomerWashPriceDiscount(plpc, startDate,  
						/*Date*/ true, /*smaller*/  true, /*bigger*/ false, (priceUpdateListType == 1) ? 1 /*'main'*/ : 2 /*'logistical'*/);
				
				if (washPrice == null)	/* there is no price before start date */
				{
					
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, /*NoPriceAtStartDate*/1);
					return 1;
				}
				dbStartDate = washPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			}
			// A row already starts on startDate; writing another would give two prices for the
			// same date, so the product is reported and left alone.
			if (compareResultDates == 0)		// price at start date!
			{
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, /*PriceExistAtStartDate*/2);
				return 1;
			}
			// Taken after the possible re-lookup, so it is the price valid before startDate, not
			// one starting later.
			oldPrice = washPrice.getPrice();
			if (undoPriceUpdateDate == null)
			{
//				manage getting currency for new price (one new price recalculation for multiple prices)
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			}
			else
			{
				/* getting price BEFORE LOG START DATE (so it would not include new price at start date on DB)*/
				washPrice = (CustomerWashPrice)pdPrices.findCustomerWashPriceDiscount(plpc, undoPriceUpdateDateMinusOne,  
						/*Date*/ true, /*smaller*/  true, /*bigger*/ false, (priceUpdateListType == 1) ? 1 /*'main'*/ : 2 /*'logistical'*/);
				
				if (washPrice == null)	/* there is no price before start date */
				{
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
			    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, /*NoPriceAtStartDate*/1);
					return 1;
				}
				
//				manage getting currency for new price (one new price recalculation for multiple prices)
				getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				
				// The undo restores the price valid the day before the logged update, re-dated to
				// startDate. Example: prices 10 from Jan 1 and 11 from Mar 1 (the logged update);
				// the lookup on Feb 28 returns 10, and 10 is written starting at startDate.
				newPrice = washPrice.getPrice();
			}
			// The found record is reused as the template; only start date and price change before
			// it is inserted as a new row.
			try 
			{
				washPrice.setStartDate(startDate);
				washPrice.setPrice(newPrice);

				pdCustomerWashPrice.createInfo(washPrice);
			} 
			catch (Exception ex2) 
			{
				// A failed write is reported to the progress listener and to the server error
				// handler, then counted as not updated so the run continues with the next product.
				msg = res.getString("Error_updating_price") + ' ' + plpc.getProduct().getCode() + ' ' + ".";       
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);

				msgAdd = res.getString("See_log_file")  + ' ' + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),  msg + msgAdd, false, true, session, null);
				return 1;
			}
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
			    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, /*UpdatedPrice*/0);			
			return 2;
		}
	}
	
	// Customer rent price
	private int updatePricesCustomerRent(ScheduledProcessLogFile logProcessing, CustomerRentPrice foundRentPrice) throws Exception
	{
		ProductListPerCustomer plpc = foundRentPrice.getProductListPerCustomer();
		CustomerRentPrice rentPrice = null;

		// List type 2 uses the discount lookup on the product line; all other types look up by
		// rent type and changes per week.
		if (priceUpdateListType == 2)
		{
			rentPrice = (CustomerRentPrice)pdPrices.findCustomerRentPriceDiscount(plpc, startDate, /*Date*/ true, /*smaller*/  false, /*bigger*/ false);
		}		
		else
		{
			rentPrice = (CustomerRentPrice)pdPrices.findCustomerCWPrice(	foundRentPrice.getTypeOfRent(), 
																			foundRentPrice.getChangesPerWeek(),
															    			plpc.getCustomer().getID(), 
															    			plpc.getProduct().getID(), 
															    			plpc.getSizeDefinition().getID(), 
															    			plpc.getFinishingMethod().getID(), 
															    			includeInactive ? null : startDate,
															    			/*checkTillDate*/ false, /*smaller*/ false, /* bigger */ true);
		}
		if ((rentPrice == null) || (rentPrice.getPrice() == 0d))
		{
			showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
	    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), 0d,  0d, currencyDecimals, 3); // 3 = 'no price' 
			return 1;
		}
		
		// The lookup result may come from a different record, so these keys are forced to the
		// values of foundRentPrice before the row is written.
		rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
		rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
		rentPrice.setInvoiceFrequencyNumber(foundRentPrice.getInvoiceFrequencyNumber());
		
		int compareResultDates = 0;
		
		double newPrice = 0d;
		double oldPrice = rentPrice.getPrice();

		java.sql.Date dbStartDate = rentPrice.getStartDate();
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null) ? undoPriceUpdateDate : startDate);
		// Same skip rule as for wash prices: in undo mode only a price starting strictly after the
		// undone update date causes a skip.
		if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0)))
		{
			showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
	    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), rentPrice.getPrice(), newPrice, currencyDecimals, 4); // 4 = 'skip/no update needed' 
			return 1;
	    }
		else 
		{
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates > 0)
			{
				// Looks for the price valid before startDate, because the found price starts after
				// it.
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
				    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 1); // 1 = 'no price at start date'
					return 1;
				}
				dbStartDate = rentPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0)
			{
				showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 2); // 2 = 'price exists at start date'
				return 1;
			}
			// Reapplied because rentPrice may have been replaced by the re-lookup above.
			rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
			rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
			oldPrice = rentPrice.getPrice();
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
					// In undo mode the base is the price valid the day before the logged update.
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
		    						plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 1); // 1 = 'no price at start date'
					return 1;
				}
				
				// manage getting currency for new price (one new price recalculation for multiple prices)
				getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				
				// Undo writes back the earlier price instead of a recalculated one.
				newPrice = rentPrice.getPrice();
			}
			try 
			{
				rentPrice.setStartDate(startDate);
				rentPrice.setPrice(newPrice);
				
				// The modified record is inserted as a new row dated startDate; failures are
				// reported and counted as not updated.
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
	    						plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 0); // 0 = 'updated price' 			
	    	return 2;
		}
	}
	
	
	
	
	
	
	// Image care variant with the same rules and return values as the wash update, but without
	// finishing method and without price type.
	private int updatePricesCustomerImageCare(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception
	{
		CustomerImageCarePrice imageCarePrice = null;
		
			imageCarePrice = (CustomerImageCarePrice)pdPrices.findCustomerImageCarePrice(plpc, startDate, /*smaller*/ false, /*bigger*/ false);
		
		// A price of 0 counts as no price.
		if ((imageCarePrice == null) || (imageCarePrice.getPrice() == 0d))
		{
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
	    			0d, 0d, currencyDecimals, 3); // 3 = 'no price' 
			return 1;
		}
		else
		{
			int compareResultDates = 0;
			double newPrice = 0d;
			double oldPrice = imageCarePrice.getPrice();

			java.sql.Date dbStartDate = imageCarePrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null) ? undoPriceUpdateDate : startDate);
			// Skip rule as above; in undo mode only a price starting after the undone update date
			// causes a skip.
			if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0)))
			{
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			imageCarePrice.getPrice(), newPrice, currencyDecimals, 4); // 4 = 'skip/no update needed' 
				return 1;
		    }
			// Recompared against startDate, because the skip check may have used the undo date.
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates > 0)
			{
				imageCarePrice = (CustomerImageCarePrice)pdPrices.findCustomerImageCarePrice(plpc, startDate,  
							/*smaller*/  true, /*bigger*/ false);
				if (imageCarePrice == null)	// there is no price before start date
				{
					
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			oldPrice, newPrice, currencyDecimals, /*NoPriceAtStartDate*/1);
					return 1;
				}
				dbStartDate = imageCarePrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			}
			// An existing row on startDate is never duplicated.
			if (compareResultDates == 0)		// price at start date!
			{
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			oldPrice, newPrice, currencyDecimals, /*PriceExistAtStartDate*/2);
				return 1;
			}
			oldPrice = imageCarePrice.getPrice();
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
			    			oldPrice, newPrice, currencyDecimals, /*NoPriceAtStartDate*/1);
					return 1;
				}
// manage getting currency for new price (one new price recalculation for multiple prices)
				getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				
				// Undo restores the price valid before the logged update.
				newPrice = imageCarePrice.getPrice();
			}
			try 
			{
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
			    			oldPrice, newPrice, currencyDecimals, /*UpdatedPrice*/0);
			return 2;
		}
	}
	
	
	
	
	
	
	// Customer replacement sales price
	private int updatePricesCustomerSales(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception
	{
		CustomerSalesPrice salesPrice = null;

			salesPrice = (CustomerSalesPrice)pdPrices.findCustomerReplacementSalesPrice(plpc, startDate, /*nextPrice*/ false, 
																						/*smaller*/ false, /*bigger*/ false);
			
		if ((salesPrice == null) || (salesPrice.getPrice() == 0d))
		{
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
	    			0d, 0d,  currencyDecimals, 3); // 3 = 'no price' 
			return 1;
		}
		else
		{
			int compareResultDates = 0;
			double newPrice = 0d;
			double oldPrice = salesPrice.getPrice();

			java.sql.Date dbStartDate = salesPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null) ? undoPriceUpdateDate : startDate);
			// Skip rule as above.
			if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0)))
			{
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
		    			salesPrice.getPrice(), newPrice, currencyDecimals, 4); // 4 = 'skip/no update needed' 
				return 1;
		    }
			// Recompared against startDate, because the skip check may have used the undo date.
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates > 0)
			{
				salesPrice = (CustomerSalesPrice)pdPrices.findCustomerReplacementSalesPrice(plpc, startDate, /*nextPrice*/ false, 
                        /*smaller*/ true, /*bigger*/ false);
				if (salesPrice == null)	// there is no price before start date
				{
					
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			oldPrice, newPrice, currencyDecimals, /*NoPriceAtStartDate*/1);
					return 1;
				}
				dbStartDate = salesPrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			}
			// An existing row on startDate is never duplicated.
			if (compareResultDates == 0)		// price at start date!
			{
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID() , plpc.getSizeDefinition().getCode(), 
				    			oldPrice, newPrice, currencyDecimals, /*PriceExistAtStartDate*/2);
				return 1;
			}
			oldPrice = salesPrice.getPrice();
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
			    			oldPrice, newPrice, currencyDecimals, /*NoPriceAtStartDate*/1);
					return 1;
				}
// manage getting currency for new price (one new price recalculation for multiple prices)
				getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				
				// Undo restores the price valid before the logged update.
				newPrice = salesPrice.getPrice();
			}
			try 
			{
				salesPrice.setStartDate(startDate);
				salesPrice.setPrice(newPrice);

				// Failures are reported and counted as not updated so the run goes on.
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
			    			oldPrice, newPrice, currencyDecimals, /*UpdatedPrice*/0);
			return 2;
		}
	}
}
