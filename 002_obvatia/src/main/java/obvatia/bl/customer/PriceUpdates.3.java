package obvatia.bl.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.product.Product;
import obvatia.dal.customer.IPDCurrency;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject
{

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance; this lets
	 * prototype instances run concurrently without sharing a formatter.
	 */
	private static final ThreadLocal <SimpleDateFormat> sdf = new ThreadLocal <SimpleDateFormat> ()
	{
			@Override
			protected SimpleDateFormat initialValue ()
			{
				// Produces stamps such as 20240131_14h05 for 14:05, which sort chronologically in
				// file names.
				return new SimpleDateFormat ("yyyyMMdd'_'HH'h'mm");
			}

	};

	/**
	 * The process name is fileName_priceType_runType, and the log file name adds the timestamp and
	 * ".log", e.g. "X_A_B_20240131_14h05.log".
	 */
	private ScheduledProcessLogFile createLogFile (String fileName, String priceTypeName, String runTypeName, long absLogProcessJobID, int settingLogDestination) throws ServerArchipelException
	{
		Calendar cal = Calendar.getInstance ();
		String timestamp = sdf.get ().format (cal.getTime ());
		String processName = fileName + "_" + priceTypeName + "_" + runTypeName;
		fileName = processName + "_" + timestamp + ".log";
		String folder = null;
		// An empty configured log folder falls back to a relative PRICEUPDATE folder, resolved
		// against the working directory.
		if (ABSFolders.getInstance ().getLogFolder ().length () > 0)
			folder = ABSFolders.getInstance ().getLogFolder () + File.separatorChar + "PRICEUPDATE";
		else
			folder = "PRICEUPDATE";
		// The folder must exist before the log file object is created in it.
		HelperTools.makeFolder (folder);
		// logFileName is only set here, so it stays empty until a log has been created.
		logFileName = fileName;
		return new ScheduledProcessLogFile (processName, timestamp, absLogProcessJobID, settingLogDestination, folder);
	}

	/**
	 * Writes to the progress listener first and then to the log; a failure to write the log is
	 * only logged and never stops the update run.
	 */
	private void showMessage (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, boolean error)
	{
		try
		{
			if (error)
				proxyPL.setErrorMessage (message);
			else
				proxyPL.setMessage (message);

			// Errors are logged with priority 3, everything else with priority 1.
			addToLog (fw, message, error ? 3 : 1);
		}
		catch (ServerArchipelException ex)
		{
			ExceptionHandlerServer.handleWithLogOnly (ex,res.getString("Cannot_write_into_log"));
		}
	}

	private void addToLog (ScheduledProcessLogFile fw, String message) throws ServerArchipelException
	{
		addToLog (fw, message, 1);
	}

	private void addToLog (ScheduledProcessLogFile fw, String message, int priority) throws ServerArchipelException
	{
		fw.addMessageLinePlusNewLine (message, priority);
	}

	private void addNewLineToLog (ScheduledProcessLogFile fw) throws ServerArchipelException
	{
		addToLog (fw, " ");
	}

	/**
	 * Null-tolerant so it can be called from cleanup paths where the log was never opened; close
	 * failures are swallowed after logging.
	 */
	private void closeLog (ScheduledProcessLogFile logProcessing)
	{
		try
		{
			if (logProcessing != null)
				logProcessing.end ();
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly (ex,res.getString("Cannot_close_log_file"));
		}
	}

	private int getCurrencyForNewPrice (ScheduledProcessLogFile logProcessing, long dbCurrencyID) throws Exception
	{
		long localCurrencyID = 0;
		// An explicit currency applies only when applyCurrency is set and currencyID is positive;
		// otherwise the currency stored with the price row is used.
		if (applyCurrency && currencyID > 0)
			localCurrencyID = currencyID;
		else
				localCurrencyID = dbCurrencyID;
		// The loaded currency is cached across calls and reloaded only when the needed ID changes,
		// so a run over rows grouped by currency loads each currency once and prints one heading
		// per change.
		if (currency == null || currency.getID () != localCurrencyID)
		{
			currency = getCurrency (localCurrencyID);
			currencyDecimals = currency.getDecimals ();
			// When several customer price list types are updated in one run, the per-currency
			// heading is suppressed so the log is not flooded with repeated headers.
			if (!updateMoreCustomerPriceListType)
			{
				addNewLineToLog (logProcessing);
				msg = res.getString("The_Following_Prices") + " " + currency.getCode () + " " + res.getString("with") + " " + (currencyDecimals + " " + res.getString("decimals"));
				showMessage (proxyPL, logProcessing, msg, false);
				addNewLineToLog (logProcessing);
			}
		}
		// Returns the cached decimals even when no reload happened, so the value always belongs to
		// the currency chosen above.
		return currencyDecimals;
	}

	private Currency getCurrency (long currencyID) throws Exception
	{
		Currency currency = new Currency (currencyID);
		pdCurrency.loadInfo (currency);
		return currency;
	}

	/**
	 * Shows either "All" or the From/To range for one user selection criterion.
	 */
	private void showUserSelection (String name, boolean all, String from, String to)
	{
		String msg = name + "    " + ":" + " ";
		if (all)
			msg += res.getString("All");
		else
			msg += res.getString("From") + " " + from + " " + res.getString("To") + " " + to;

		showMessage (proxyPL, logProcessing, msg, false);
	}

	private void showGeneralPriceList (long generalPriceListID, String code, String priceIndexCode)
	{

		// Debug mode adds the internal ID in brackets after the code; a null price index code
		// prints as nothing.
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = res.getString("General_Price_List") + "    " + ":" + " " + code + "(" + generalPriceListID + ")"  + " " + (priceIndexCode == null?"":priceIndexCode);
		else
			msg = res.getString("General_Price_List") + "    " + ":" + " " + code + " " + (priceIndexCode==null?"":priceIndexCode );

		showMessage (proxyPL, logProcessing, msg, false);
	}

	/**
	 * Reason codes: 0 prints old and new prices, 1 and 3 mean no price, 2 and 4 mean a price
	 * already exists; any other value also prints prices.
	 */
	private void showProductRent (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, Product product, long sizeID, String sizeCode, long finishingMethodID, String finMethodCode, int changesPerWeek, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String msg = null;
		long productID = product.getID ();
		String productCode = product.getCode ();
		DescriptionObject desc = product.getDescription (language);
		String productDescription = (desc == null ? "" : desc.getDescription ());
		// The description may be null either because there is no description object or because it
		// holds no text; both print as empty.
		if (productDescription == null)
			productDescription = "";

		// Columns are padded to fixed widths with dupSP; values longer than the width are not cut,
		// so later columns shift right.
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = productCode + "(" + productID + ")" + dupSP (12 - productCode.length ()) + " " + "    " + productDescription + dupSP (30 - productDescription.length ()) + " " + sizeCode + "(" + sizeID + ")" + dupSP (12 - sizeCode.length ()) + " " + finMethodCode + "(" + finishingMethodID + ")" + dupSP (6 - finMethodCode.length ());
		else
			msg = productCode + dupSP (12 - productCode.length ()) + " " + "    " + productDescription + dupSP (30 - productDescription.length ()) + " " + sizeCode + dupSP (12 - sizeCode.length ()) + " " + finMethodCode + dupSP (12 - finMethodCode.length ());
		// Only list types 3 and 4 show the changes-per-week column.
		if (priceUpdateListType == 3 || priceUpdateListType == 4)
			msg += "        " + (changesPerWeek) + " " + " ";

		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == 3)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == 2)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == 4)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "        " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		// In multi-type runs only rows that actually got a price change (reason 0) are shown,
		// skipping the "no price" and "already priced" rows.
		if (!updateMoreCustomerPriceListType || reason == 0)
			showMessage (proxyPL, fw, msg, false);
	}

	private void showProduct (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, Product product, long sizeID, String sizeCode, long finishingMethodID, String finMethodCode, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String msg = null;
		long productID = product.getID ();
		String productCode = product.getCode ();
		DescriptionObject desc = product.getDescription (language);
		String productDescription = (desc == null ? "" : desc.getDescription ());
		if (productDescription == null)
			productDescription = "";

		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = productCode + "(" + productID + ")" + dupSP (12 - productCode.length ()) + " " + "    " + productDescription + dupSP (30 - productDescription.length ()) + " " + sizeCode + "(" + sizeID + ")" + dupSP (12 - sizeCode.length ()) + " " + finMethodCode + "(" + finishingMethodID + ")" + dupSP (6 - finMethodCode.length ());
		else
			msg = productCode + dupSP (12 - productCode.length ()) + " " + "    " + productDescription + dupSP (30 - productDescription.length ()) + " " + sizeCode + dupSP (12 - sizeCode.length ()) + " " + finMethodCode + dupSP (12 - finMethodCode.length ());
		if (reason == 1)
		{
			// When an undo date is set, different message keys are used for reasons 1 and 4.
			if (undoPriceUpdateDate == null)
				msg += " " + res.getString("has_no_price");
			else
				msg += " " + res.getString("has_no_price1");

		}
		else
			if (reason == 3)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == 2)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == 4)
					{
						if (undoPriceUpdateDate == null)
							msg += " " + res.getString("has_already_a_price1");
						else
							msg += " " + res.getString("has_already_a_price2");

					}
					else
						msg += "        " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		if (!updateMoreCustomerPriceListType || reason == 0)
			showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Variant without a finishing method; the size column is padded to 20 instead of 12 to keep
	 * the price columns aligned.
	 */
	private void showProduct (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, Product product, long sizeID, String sizeCode, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String msg = null;
		long productID = product.getID ();
		String productCode = product.getCode ();
		DescriptionObject desc = product.getDescription (language);
		String productDescription = (desc == null ? "" : desc.getDescription ());
		if (productDescription == null)
			productDescription = "";

		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = productCode + "(" + productID + ")" + dupSP (12 - productCode.length ()) + " " + "    " + productDescription + dupSP (30 - productDescription.length ()) + " " + sizeCode + "(" + sizeID + ")" + dupSP (12 - sizeCode.length ());
		else
			msg = productCode + dupSP (12 - productCode.length ()) + " " + "    " + productDescription + dupSP (30 - productDescription.length ()) + " " + sizeCode + dupSP (20 - sizeCode.length ());

		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == 3)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == 2)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == 4)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "            " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		if (!updateMoreCustomerPriceListType || reason == 0)
			showMessage (proxyPL, fw, msg, false);
	}

	private void showWearerEmployment (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String wearerNumber, String wearerName, String employmentSequence, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		// Wearer rows use rightPad with widths 9, 35 and 11 instead of dupSP.
		String msg = ABSUtil.rightPad (wearerNumber, 9, ' ') + ABSUtil.rightPad (wearerName, 35, ' ') + ABSUtil.rightPad (employmentSequence, 11, ' ');

		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == 3)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == 2)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == 4)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "            " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		showMessage (proxyPL, fw, msg, false);
	}

	private void showWearerInventory (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String wearerNumber, String wearerName, Product product, String sizeCode, String finMethodCode, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String productCode = product.getCode ();
		DescriptionObject desc = product.getDescription (language);
		String productDescription = (desc == null ? "" : desc.getDescription ());
		if (productDescription == null)
			productDescription = "";
		// No separating spaces are added before the prices here, because the padded columns
		// already end in space.
		String msg = ABSUtil.rightPad (wearerNumber, 9, ' ') + ABSUtil.rightPad (wearerName, 35, ' ') + ABSUtil.rightPad (productCode, 13, ' ') + ABSUtil.rightPad (productDescription, 31, ' ') + ABSUtil.rightPad (sizeCode, 13, ' ') + ABSUtil.rightPad (finMethodCode, 17, ' ');

		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == 3)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == 2)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == 4)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += getFormattedPrices (oldPrice, newPrice, noDecimals);

		showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Without debug mode four spaces replace the space the ID would take, keeping the price column
	 * aligned.
	 */
	private void showWeighingCategory (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long weighingCategoryID, String weighingCategoryCode, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = weighingCategoryCode + "(" + weighingCategoryID + ")" + dupSP (6 - weighingCategoryCode.length ());
		else
			msg = weighingCategoryCode + dupSP (6 - weighingCategoryCode.length ()) + "    ";

		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == 3)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == 2)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == 4)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "                " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		if (!updateMoreCustomerPriceListType || reason == 0)
			showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Repair types print both the price and the price per minute with the same number of decimals.
	 */
	private void showRepairType (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long repairTypeID, String repairTypeCode, double oldPrice, double newPrice, double oldPricePerMinute, double newPricePerMinute, int noDecimals, int reason)
	{
		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = repairTypeCode + "(" + repairTypeID + ")" + dupSP (6 - repairTypeCode.length ());
		else
			msg = repairTypeCode + dupSP (6 - repairTypeCode.length ());

		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == 3)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == 2)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == 4)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "                " + getFormattedPrices (oldPrice, newPrice, noDecimals) + "        " + getFormattedPricesPerMinutes (oldPricePerMinute, newPricePerMinute, noDecimals);

		showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * The customer number is padded as text, so a 5-digit number gets 7 spaces.
	 */
	private void showCustomer (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long customerID, long customerNumber, String customerDescription)
	{
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = res.getString("Customer_") + " " + customerNumber + "(" + customerID + ")" + dupSP (12 - (customerNumber + "").length ()) + " " + customerDescription;
		else
			msg = res.getString("Customer_") + " " + customerNumber + dupSP (12 - (customerNumber + "").length ()) + " " + customerDescription;
		showMessage (proxyPL, fw, msg, false);
	}

	private void showSpecialCharge (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long specialChargeID, String specialChargeCode, double oldPrice, double newPrice, int noDecimals, int reason)
	{
		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = specialChargeCode + "(" + specialChargeID + ")" + dupSP (6 - specialChargeCode.length ());
		else
			msg = specialChargeCode + dupSP (6 - specialChargeCode.length ()) + "    ";

		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == 3)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == 2)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == 4)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "                " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		showMessage (proxyPL, fw, msg, false);
	}

	private void showWearerFunction (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long wearerFunctionID, String wearerFunctionCode, double oldPrice, double newPrice, int noDecimals, int reason, Customer customer)
	{
		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode() )
			msg = wearerFunctionCode + "(" + wearerFunctionID + ")" + dupSP (6 - wearerFunctionCode.length ());
		else
			msg = wearerFunctionCode + dupSP (6 - wearerFunctionCode.length ()) + "    ";

		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else
			if (reason == 3)
				msg += " " + res.getString("has_no_price_");
			else
				if (reason == 2)
					msg += " " + res.getString("has_already_a_price");
				else
					if (reason == 4)
						msg += " " + res.getString("has_already_a_price1");
					else
						msg += "                " + getFormattedPrices (oldPrice, newPrice, noDecimals);

		showMessage (proxyPL, fw, msg, false);
	}

	/**
	 * Returns noDecimals zeros, e.g. 2 gives "00"; zero gives an empty string. A negative count
	 * throws from the StringBuffer constructor.
	 */
	private String decimals (int noDecimals)
	{
		StringBuffer str = new StringBuffer (noDecimals);
		for (int i = 0 ; i < noDecimals; ++i)
			str.append ("0");
		return new String (str);
	}

	/**
	 * Returns length spaces; zero or negative returns an empty string, so overlong fields get no
	 * padding instead of an error.
	 */
	private String dupSP (int length)
	{
		if (length <= 0)
			return "";
		StringBuffer s = new StringBuffer (length);
		for (int i = 0 ; i < length; ++i)
			s.append (" ");
		return new String (s);
	}

	ABSResourceBundle res;
	ProxyCallbackProgressListener proxyPL;
	Language language;
	String logFileName = "";
	/**
	 * The log shared by the show methods that take no log parameter.
	 */
	private ScheduledProcessLogFile logProcessing = null;
	/**
	 * Shared message buffer; the instance is prototype-scoped, so each run has its own copy.
	 */
	String msg = null;
	Currency currency = null;
	int currencyDecimals = 0;
	/**
	 * True when one run updates several customer price list types; it reduces log output as
	 * described above.
	 */
	boolean  updateMoreCustomerPriceListType;
	int priceUpdateListType;
	/**
	 * Non-null means the run undoes a price update, which changes some message texts.
	 */
	Date undoPriceUpdateDate; 

	IPDCurrency pdCurrency;
	boolean applyCurrency;
	long currencyID;
}
