package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDGeneralBgProtectionPrice;
import obvatia.dal.customer.IPDGeneralInsurancePrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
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
	// Indicates, if all prices should be applied to one newly chosen currency
	boolean applyCurrency;
	// ID of the new currency in case 'applyCurrency' is true
	long currencyID;	
	// Date the updated prices should be valid from
	Date startDate;
	// When set, the price is not increased with a factor; instead the price
	// which was valid before the given date is taken.
	Date undoPriceUpdateDate;
	/**
	 * Used as the lookup date in undo mode so that the price valid before undoPriceUpdateDate is
	 * returned.
	 */
	Date undoPriceUpdateDateMinusOne;
	// To not update products for which a price already exists
	boolean skipProduct;
	/**
	 * Passed unchanged to every lookup.
	 */
	int priceType = 0;	
	String logFileName = "";
	/**
	 * Set on insert failure and kept in the field, so it holds the last error text after a run.
	 */
	String msg = null;
	Session session = AppServer.getCurrentSession();
	IPricesPDHelper pdPrices;
	// Prices
	IPDGeneralSalesPrice pdGeneralSalesPrice;
	IPDGeneralInsurancePrice pdGeneralInsurancePrice;
	IPDGeneralBgProtectionPrice pdGeneralBgProtectionPrice;
	int currencyDecimals = 0;
	
	/**
	 * Updates one budget protection price. Returns 2 when a new price row was created and 1 when
	 * the product was skipped or failed. The last argument of showProduct is the status logged: 0
	 * updated, 1 lookup returned 1, 2 price already on startDate, 3 no usable price, 4 skipped by
	 * skipProduct.
	 */
	private int updateGeneralPricesBudgetProtection( ScheduledProcessLogFile logProcessing, GenericPrice genericPrice )
		throws Exception {
		// ///////////////////////////////////////////////////////////////////////////////////////////
		// Indicates whether the price list already had a price on the given date.
		// If it did, return.
		// ///////////////////////////////////////////////////////////////////////////////////////////
		int returnCode;
		GeneralBgProtectionPrice generalBgProtectionPrice = ( GeneralBgProtectionPrice ) genericPrice;
		// Loads the last price up to startDate into generalBgProtectionPrice itself; -1L is passed
		// for the finishing method, which budget protection prices do not use.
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
		// Return code 1 from the lookup, or a stored price of zero, means there is nothing to
		// scale; it is logged with status 3 and both prices shown as zero.
		if( returnCode == 1
			|| generalBgProtectionPrice.getPrice() == 0.0 ) {
			// Status 3: no usable price to update.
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
				3 );
			return 1;
		}
		else {
			double oldPrice = 0.00;
			double newPrice = 0.00;
			oldPrice = generalBgProtectionPrice.getPrice();
			Date dbStartDate = generalBgProtectionPrice.getStartDate();
			// When undoPriceUpdateDate is set, the skip check compares against the undo date, but
			// the later newer/equal checks always compare against startDate.
			int compareResultDates = ABSUtil.compareSQLDates(
				dbStartDate,
				undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate );
			// Skip rule: with an undo date, a stored price dated exactly on that date is not
			// skipped, so only a strictly later one counts; without an undo date, a price on or
			// after startDate is skipped.
			if( skipProduct == true
				&& ( ( compareResultDates >= 0 && undoPriceUpdateDate == null )
					|| compareResultDates > 0 )
			  ) {
				// Status 4: skipProduct is set and a price already exists on or after the relevant
				// date.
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
					4 );
				return 1;
			}
			// Newer price exists
			compareResultDates = ABSUtil.compareSQLDates( dbStartDate, startDate );
			if( compareResultDates > 0 )
			{
				// A price after startDate exists, so the lookup is repeated with the fifth
				// argument true; it reloads generalBgProtectionPrice in place, which is why
				// getPrice and getStartDate are read again below.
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
				  	// Status 1: the repeated lookup returned 1.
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
					  	1 );
					return 1;
				}
				// The start date must be taken again after the reload, because the equal-date
				// check below has to see the reloaded price, not the newer one.
				dbStartDate = generalBgProtectionPrice.getStartDate();
				// Equal price exists
				compareResultDates = ABSUtil.compareSQLDates( dbStartDate, startDate );
			}
			// When compareResultDates was above zero and the reload did not return 1, this reuses
			// the recomputed value; otherwise it is the comparison against startDate made just
			// before.
			if( compareResultDates == 0 )
			{
				// Status 2: a price already starts exactly on startDate, so no second row is
				// written for that date.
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
					2 );
				return 1;
			}
			
			// If code continues to run at this point it is made sure that the last price is smaller
			// than the given date and an update should take place.

			oldPrice = generalBgProtectionPrice.getPrice();
			// Factor mode: the new price is derived from the last price before startDate, in the
			// price list's currency.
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
					  	1 );
					return 1;
				}
			    // The returned value is ignored here; newPrice is read from the object that the
			    // lookup above filled in.
			    getCurrencyForNewPrice( logProcessing, generalBgProtectionPrice.getGeneralPriceList().getCurrency().getID() );
				newPrice = generalBgProtectionPrice.getPrice(); 
		    }
			// Set the price and the start date of the new price.
			try
			{
				// The loaded object is reused as the new record: its start date and price are
				// overwritten before createInfo, so the order of these two setters and the create
				// call matters.
				generalBgProtectionPrice.setStartDate( startDate );
				generalBgProtectionPrice.setPrice( newPrice );
				pdGeneralBgProtectionPrice.createInfo( generalBgProtectionPrice );
			}
			catch( Exception ex )
			{
			  	// A failed insert is logged and counted as not updated (1) instead of being
			  	// rethrown, so one bad product does not stop the whole run.
			  	msg = res.getString("Error_updating_price") + " " + generalBgProtectionPrice.getProduct().getCode() + " " + ".";
			  	String msgAdd = res.getString("See_server_error_log_");
			  	showMessage( proxyPL, logProcessing, msg + msgAdd, true );
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle( ex, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null );
				return 1;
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
				0 );
			// 2 is returned only when a new price row was written; every skip or failure path
			// returns 1.
			return 2;
		}
	}
	
	/**
	 * Same flow and return codes as updateGeneralPricesBudgetProtection, for sales prices; 0L is
	 * passed as the finishing method ID and showProduct is called without finishing method
	 * arguments.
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
		// Sales prices use the overload without a price component.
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
					3 );
			return 1;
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
			// Same skip rule: an undo date allows a price exactly on that date to be updated, and
			// only a strictly later one is skipped.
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
					4 );
				return 1;
			}
			// Newer price exists
			compareResultDates = ABSUtil.compareSQLDates( dbStartDate, startDate );
			if( compareResultDates > 0 )
			{
				// The reload overwrites salesPrice, so its price and start date are read again
				// below.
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
							1 );
					return 1;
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
						2 );
				return 1;
			}
			
			// If code continues to run at this point it is made sure that the last price is smaller
			// than the given date and an update should take place.

			oldPrice = salesPrice.getPrice();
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
				// Status 1: no price was found before the undo date.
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
					  	1 );
					return 1;
				}
			    // The return value is ignored; the new price comes from salesPrice as filled in by
			    // the lookup.
			    getCurrencyForNewPrice( logProcessing, salesPrice.getGeneralPriceList().getCurrency().getID() );
				newPrice = salesPrice.getPrice(); 
		    }
			// Set the price and the start date of the new price.
			try
			{
				// The loaded object is reused as the new row, so it is written with startDate and
				// newPrice.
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
				return 1;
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
					0 );
			return 2;
		}
	}

	/**
	 * Same flow and return codes as the other two update methods, for insurance prices; the
	 * finishing method is part of the price key here and is passed to every lookup and log call.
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
		// Unlike the other price kinds, the finishing method ID is the real one, so
		// insurancePrice.getFinishingMethod() must not be null.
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
					3 );
			return 1;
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
					4 );
				return 1;
			}
			// Newer price exists
			compareResultDates = ABSUtil.compareSQLDates( dbStartDate, startDate );
			if( compareResultDates > 0 )
			{
				// The reload overwrites insurancePrice, so later reads of its price and start date
				// see the reloaded values.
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
							1 );
					return 1;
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
						2 );
				return 1;
			}
			
			// If code continues to run at this point it is made sure that the last price is smaller
			// than the given date and an update should take place.

			oldPrice = insurancePrice.getPrice();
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
					  	1 );
					return 1;
				}
			    // The result is unused; newPrice is what the undo lookup put into insurancePrice.
			    getCurrencyForNewPrice( logProcessing, insurancePrice.getGeneralPriceList().getCurrency().getID() );
				newPrice = insurancePrice.getPrice(); 
		    }
			// Set the price and the start date of the new price.
			try
			{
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
				return 1;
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
					0 );
			return 2;
		}
	}

}
