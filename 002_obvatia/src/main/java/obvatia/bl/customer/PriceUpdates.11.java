package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {
	ABSResourceBundle res;

	/**
	 * Contains information about the processing done during
	 * a price update operation (method updatePricePerChain).
	 */
	private ScheduledProcessLogFile logProcessing = null;

	/** Interface to information about the progress call-back activities. */
	ProxyCallbackProgressListener proxyPL;

	long businessUnitID;
	boolean updateChainPriceList;
	boolean updateMoreCustomerPriceListType;
	int priceUpdateListType;
	/** true if All f.i. price index codes have to be processed */
	boolean allPriceIndexCodes;
	/** Begin of price index code interval (up to which prices are selected) */
	String fromPriceIndexCode;
	/** End of price index code interval (up to which prices are selected) */
	String toPriceIndexCode;
	/**
	 * if needed for price update purposes, <code>priceIndexCode</code> refers to
	 * a specific <code>PriceIndexCode</code> whose prices are to be updated,
	 * and <code>priceIndexCode</code> is set to '' in other instances
	 */
	String priceIndexCode;

	/** true if all price lists have to be processed */
	boolean allPriceList;
	/** true if all market segments have to be processed */
	boolean allMarketSegments;

	/** true if all customers have to be processed */
	boolean allCustomers;
	/** Begin of customer number interval (up to which customer are selected) */
	long minCustomerNumber;
	/** End of customer number interval (up to which customers are selected) */
	long maxCustomerNumber;

	/** true if all chains have to be processed */
	boolean allChains;
	/** Begin of chain code interval */
	String fromChainCode;
	/** End of chain code interval */
	String toChainCode;

	boolean allProductGroups;
	boolean allProducts;
	boolean allSizes;
	boolean allFinishingMethods;
	boolean allWeighingCategories;
	boolean allRepairTypes;
	boolean allChanges;
	boolean allSpecialCharges;
	boolean allWearerFunction;

	long fromChanges;
	long toChanges;
	long fromFrequency;
	long toFrequency;

	/** true if percentage increase or decrease */
	boolean applyPercentage;
	/** percentage increase (>0) or decrease (<0) */
	double percentage;
	/** update prices only if the currency of the price list corresponds to this currency */
	boolean applyCurrency;
	/** update prices only if the currency of the price list corresponds to this currency */
	long currencyID;
	/** start date */
	Date startDate;
	Date undoPriceUpdateDate;
	Date undoPriceUpdateDateMinusOne;
	/** gets whether records without selected prices should not be processed */
	boolean skipProduct;
	/** gets whether records with inactive status should also be processed */
	boolean includeInactive;
	/** true if update is to be committed (false = just test run) */
	boolean canCommit;

	int priceType = 0;
	int totalRecords = 0;
	int totalRecordsUpdated = 0;
	int totalRecordsGPLUpdated = 0;
	int totalRecordsCSPLUpdated = 0;
	int totalGPLUpdated = 0;
	int totalPLCUpdated = 0;
	String msg = null;
	String msgProductTitle = null;
	String msgPriceTypeCode = null;

	Session session = AppServer.getCurrentSession();

	IPDCurrency pdCurrency;

	IPricesPDHelper pdPrices;

	IPDGeneralPriceList pdGeneralPriceList;

	IPDPriceListPerCustomer pdPriceListPerCustomer;

	Currency currency = null;

	/** number of decimals of the specified currency */
	int currencyDecimals = 0;

	ArrayList gplList = new ArrayList();

	ArrayList customerList = new ArrayList();

	/** contains information about whether the system uses Easy Care or not */
	private boolean hasEasyCare;

	/** contains information about whether the system uses a customer insurance
	 *  price product or not */
	private boolean hasCustomerInsurancePriceProduct;

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own formatter through a
	 * ThreadLocal instead of sharing one static instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd/yyyy HH:mm");
		}
	};
	private static final ThreadLocal<SimpleDateFormat> sdf3 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd/yyyy");
		}
	};

	/**
	 * Runs a price update for the given price list types: it logs the selection, updates general
	 * and customer price lists per type, then optionally stamps a new price index code and lock
	 * date on every touched list. With canCommit false the totals for the committed count are
	 * reported as 0.
	 */
	public void updatePricePerChain(ProxyCallbackProgressListener proxyPL,
			int settingLogDestination, long absLogProcessJobID,
			long businessUnitID, boolean updateChainPriceList,
			boolean allChains, String fromChainCode, String toChainCode,
			long currencyID, boolean allCustomers, long minCustomerNumber,
			long maxCustomerNumber,
			ArrayList<GeneralPriceList> priceUpdateListTypes,
			ArrayList<GeneralPriceList> availablePriceTypes,
			boolean allPriceIndexCodes, String priceIndexCode,
			boolean applyPercentage, double percentage, Date startDate,
			String newPriceIndexCode, Date newLockDate, Date undoPriceUpdateDate,
			boolean skipProduct, boolean includeInactive, boolean canCommit)
			throws Exception {

		this.proxyPL = proxyPL;
		this.businessUnitID = businessUnitID;
		this.updateChainPriceList = updateChainPriceList;
		this.allChains = allChains;
		this.fromChainCode = fromChainCode;
		this.toChainCode = toChainCode;
		// A currency filter applies only for a positive id; 0 or a negative id means all
		// currencies.
		this.applyCurrency = (currencyID > 0);
		this.currencyID = currencyID;
		this.allPriceIndexCodes = allPriceIndexCodes;
		this.priceIndexCode = priceIndexCode;
		this.allCustomers = allCustomers;
		this.minCustomerNumber = minCustomerNumber;
		this.maxCustomerNumber = maxCustomerNumber;
		this.applyPercentage = applyPercentage;
		this.percentage = percentage;
		this.startDate = startDate;
		this.undoPriceUpdateDate = undoPriceUpdateDate;
		// Called with undoPriceUpdateDate as given, even when it is null, before any null check on
		// it further down.
		this.undoPriceUpdateDateMinusOne = ABSUtil.getDatePlusDays(undoPriceUpdateDate, -1);
		this.skipProduct = skipProduct;
		this.includeInactive = includeInactive;
		this.canCommit = canCommit;
		// Always true here, so every distinct price type met in the loop below is collected into
		// priceTypes.
		this.updateMoreCustomerPriceListType = true;
		String name = "";
		String logname = "";

		// Null or empty list types are logged as "All"; otherwise the codes are joined with ", ",
		// e.g. codes A and B give "A, B".
		if (priceUpdateListTypes == null
				|| priceUpdateListTypes.size() == 0) {
			name = "All";
		} else {
			StringBuilder nameBuilder = new StringBuilder();
			for (GeneralPriceList gpl : priceUpdateListTypes) {
				if (nameBuilder.length() == 0) {
					nameBuilder.append(gpl.getCode());
				} else {
					nameBuilder.append(", ").append(gpl.getCode());
				}
			}
			name = nameBuilder.toString();
		}

		String priceUpdateMode = (canCommit? res.getString("Definitive_Run") :
				res.getString("Test_Run"));
		String priceUpdateModeName = (canCommit? "Definitive" : "TestRun");

		// logname is still empty at this point. The log is opened before the try so the finally
		// block can always close it.
		this.logProcessing = createLogFile("Priceupdate", logname, priceUpdateModeName,
				absLogProcessJobID, settingLogDestination);

		currency = null;
		currencyDecimals = 0;
		try {
			msg = res.getString("Price_update_done_at") + "    " + ":" + " "
					+ sdf2.get().format(Calendar.getInstance().getTime());

			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Price_update_mode") + "    "  + ":" + " "
					+ priceUpdateMode;
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Price_update_for") + "    "  + ":" + " "
					+ name;
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Price_update") + "    " + ":" + " "
					+ (this.updateChainPriceList ?
							res.getString("Chain_Code") + " " + (allChains ? res.getString("All")
									: fromChainCode + " " + res.getString("to") + " " + toChainCode) :
							res.getString("Customer_Related"));
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Only_for_priceindexcode") + "    " + ":" + " "
					+ (allPriceIndexCodes ? res.getString("All") : priceIndexCode);
			showMessage(proxyPL, this.logProcessing, msg, false);

			// The currency code is looked up only when a currency filter is active.
			msg = res.getString("Price_update_currency") + "    " + ":" + " "
					+ (this.applyCurrency ? pdCurrency
					.getCurrencyCode(currencyID) : res.getString("All"));

			showMessage(proxyPL, this.logProcessing, msg, false);
			addNewLineToLog(this.logProcessing);

			if (this.applyPercentage == true) {
				msg = res.getString("Price_update_percentage") + "    " + ":" + " "
						+ percentage + res.getString("KEY2");

				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			if (startDate != null) {
				java.util.Date sd = new java.util.Date(startDate.getTime());
				msg = res.getString("Price_update_start") + "    " + ":" + " "
						+ sdf3.get().format(sd);
				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			msg = res.getString("New_Priceindexcode") + "    " + ":" + " "
					+ (newPriceIndexCode == null ? "" : newPriceIndexCode);
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("New_prices_Lockdate") + "    " + ":" + " "
					+ (newLockDate == null ? "" : 
						sdf3.get().format(new java.util.Date(newLockDate.getTime())));
			showMessage(proxyPL, this.logProcessing, msg, false);

			if (undoPriceUpdateDate != null) {
				msg = res.getString("Undo_price_update") + "    " + ":" + " "
						+ sdf3.get().format(new java.util.Date(undoPriceUpdateDate.getTime()));

				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			if (includeInactive == true) {
				msg = res.getString("Include_Inactive");
				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			addNewLineToLog(this.logProcessing);

			totalRecords = 0;
			totalRecordsUpdated = 0;
			totalGPLUpdated = 0;

			addNewLineToLog(this.logProcessing);

			//these selections are fixed here, not taken from the parameters:
			allProductGroups = true;
			allProducts = true;
			allSizes = true;
			allFinishingMethods = true;
			allWeighingCategories = true;
			allRepairTypes = true;
			allChanges = true;
			fromChanges = -1;
			toChanges = 999;
			allSpecialCharges = true;

			allPriceList = true;
			allMarketSegments = true;
			allWearerFunction = true;
			fromFrequency = 1;
			toFrequency = 53;

			int totalCSPLUpdated = 0;

			// Narrows the index code interval to one code only when a specific, non-empty code is
			// given. priceIndexCode must not be null when allPriceIndexCodes is false.
			if(allPriceIndexCodes == false && !priceIndexCode.equals("")) {
				fromPriceIndexCode = priceIndexCode;
				toPriceIndexCode = priceIndexCode;
			}

			// A null list falls back to all available price types. An empty list does not fall
			// back, so it processes nothing.
			if (priceUpdateListTypes == null && availablePriceTypes != null) {
				priceUpdateListTypes = availablePriceTypes;
			}
			ArrayList priceTypes = new ArrayList();
			if (priceUpdateListTypes != null) {
				proxyPL.setNoOfUnitsBar(priceUpdateListTypes.size());
				for (GeneralPriceList gpl : priceUpdateListTypes) {
					proxyPL.incrementBar();
					priceUpdateListType = gpl.getPriceType();
					// map the price list type to its price type
					switch (priceUpdateListType) {
					case 1:
					case 13:
					case 15:
					case 24:
						priceType = 1;
						break;
					case 2:
					case 3:
					case 4:
					case 11:
					case 12:
					case 14:
					case 16:
					case 17:
					case 21:
					case 22:
					case 23:
						priceType = 2;
						break;
					case 5:
					case 6:
						priceType = 5;
						break;
					case 7:
						priceType = 4;
						break;
					case 8:
						priceType = 3;
						break;
					case 9:
						priceType = 6;
						break;
					case 10:
						priceType = 7;
						break;
					case 18:
					case 19:
					case 26:
					case 27:
						priceType = 9;
						break;
					case 20:
						priceType = 10;
						break;
					case 25:
						priceType = 11;
						break;
					default:
						break;
					}

					// priceTypes holds each price type once, in the order it is first met.
					if (this.updateMoreCustomerPriceListType && (!priceTypes.contains(priceType))) {
						priceTypes.add(priceType);
					}

					addNewLineToLog(this.logProcessing);
					this.msgPriceTypeCode = gpl.getCode();

					// column title line for the listed prices
					if (priceUpdateListType == 1
							|| priceUpdateListType == 2
							|| priceUpdateListType == 7
							|| priceUpdateListType == 8
							|| priceUpdateListType == 13
							|| priceUpdateListType == 14
							|| priceUpdateListType == 15
							|| priceUpdateListType == 16
							|| priceUpdateListType == 17
							|| priceUpdateListType == 18
							|| priceUpdateListType == 19
							|| priceUpdateListType == 22
							|| priceUpdateListType == 23
							|| priceUpdateListType == 24
							|| priceUpdateListType == 26
							|| priceUpdateListType == 27) {
						this.msg = "";
						this.msg += res.getString("Product_Code") + "    ";
						if (ExceptionHandlerBase.isDebugWorkingMode()) {
							this.msg += "    ";
						}
						this.msg += res.getString("Product_Description") + "    " + "    "
								+ res.getString("Size_Code") + "    ";
						if (priceUpdateListType == 7
								|| priceUpdateListType == 8) {
							this.msg += "    "
									+ "    "
									+ "    ";
						} else {
							this.msg += res.getString("Finishing_Method_Code") + "    ";
							if (!ExceptionHandlerBase.isDebugWorkingMode()) {
								this.msg += "    ";
							}
						}
						this.msg += res.getString("Old_Price") + "    "
								+ res.getString("New_Price");
					} else if (priceUpdateListType == 3) {
						this.msg = "";
						this.msg += res.getString("Product_Code") + "    "
								+ res.getString("Product_Description") + "    " + "    "
								+ res.getString("Size_Code") + "    "
								+ res.getString("Finishing_Method_Code") + "    "
								+ res.getString("Changes_Per_Week") + "    "
								+ res.getString("Old_Price") + "    "
								+ res.getString("New_Price");
					} else if (priceUpdateListType == 4) {
						this.msg = "";
						this.msg += res.getString("Product_Code") + "    "
								+ res.getString("Product_Description") + "    " + "    "
								+ res.getString("Size_Code") + "    "
								+ res.getString("Finishing_Method_Code") + "    "
								+ res.getString("Frequency") + "    "
								+ res.getString("Old_Price") + "    "
								+ res.getString("New_Price");
					} else if (priceUpdateListType == 10) {
						this.msg = res.getString("Emblem_Code") + "    ";
						this.msg += "    "
								+ "    "
								+ "    "
								+ "    ";
						if (ExceptionHandlerBase.isDebugWorkingMode()) {
							this.msg += "    ";
						}
						this.msg += res.getString("Size_Code") + "    "
								+ "    "
								+ "    "
								+ "    "
								+ res.getString("Old_Price") + "    "
								+ res.getString("New_Price");
					} else if (priceUpdateListType == 5
							|| priceUpdateListType == 6) {
						this.msg = res.getString("Weighing_Category") + "    "
								+ "    "
								+ "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
					} else if (priceUpdateListType == 9) {
						this.msg = "";
						this.msg += res.getString("Repair_Type_Code") + "    "
								+ "    "
								+ res.getString("Old_Price") + "    " + res.getString("New_Price") + "    " +
								"    " + res.getString("Old_Price_Per_Minute") + " "
								+ res.getString("New_Price_Per_Minute");
					} else if (priceUpdateListType == 11) {
						this.msg = ABSUtil.rightPad(res.getString("Wearer"), 9, ' ')
								+ ABSUtil.rightPad(res.getString("Wearer_Name"), 35, ' ')
								+ ABSUtil.rightPad(res.getString("Employment"), 11, ' ')
								+ res.getString("Old_Price") + "    "
								+ "    "
								+ res.getString("New_Price");
					} else if (priceUpdateListType == 12) {
						this.msg = ABSUtil.rightPad(res.getString("Wearer"), 9, ' ')
								+ ABSUtil.rightPad(res.getString("Wearer_Name"), 35, ' ')
								+ ABSUtil.rightPad(res.getString("Product"), 13, ' ')
								+ ABSUtil.rightPad("", 31, ' ')
								+ ABSUtil.rightPad(res.getString("Size1"), 13, ' ')
								+ ABSUtil.rightPad(res.getString("Finishing_Method"), 17, ' ')
								+ res.getString("Old_Price") + "    "
								+ "    "
								+ res.getString("New_Price");
					} else if(priceUpdateListType == 20) {
						this.msg = "";
						this.msg += res.getString("SpecialCharges") + "    "
								+ "    "
								+ "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
					} else if(priceUpdateListType == 25) {
						this.msg = "";
						this.msg += res.getString("WearerFunctionSpecial") + "    "
								+ "    "
								+ "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
					}
					// The update steps below read msgProductTitle, msgPriceTypeCode and
					// priceUpdateListType from the fields, so these must be set before they run.
					msgProductTitle = msg;
					if (this.updateChainPriceList) {
						updatePricesGPL();
					}

					//type 19 without a customer insurance price product, and type 15,
					//need no update of the customer price lists.
					if(!(priceUpdateListType == 19
							&& !hasCustomerInsurancePriceProduct) &&
							priceUpdateListType != 15) {

						updatePricesPLPC();
					}

				}
			}

			// The update steps fill gplList and customerList. The stamp runs only if some list was
			// touched and there is something new to set.
			if ((gplList.size() > 0 || customerList.size() > 0)
					&& (newPriceIndexCode != null || newLockDate != null)) {

				int noOfPriceLists = gplList.size();
				for (int i = 0; i < noOfPriceLists; i++) {
					GeneralPriceList gpl = (GeneralPriceList) gplList.get(i);
					pdGeneralPriceList.updatePerChain(gpl.getID(),
							newPriceIndexCode, newLockDate);
					msg = res.getString("General_Price_List") + "    " + ":" + " "
							+ gpl.getCode() + " " + gpl.getDescription() + " "
							+ res.getString("oldPriceIndexCode") + "="
							+ (gpl.getPriceIndexCode() == null? "" : gpl.getPriceIndexCode()) + ", "
							+ res.getString("oldPriceLockedDate") + "="
							+ (gpl.getPriceUpdateLockDate() == null? "" : gpl.getPriceUpdateLockDate()+"") + ", "
							+ res.getString("New_Priceindexcode") + "="
							+ (newPriceIndexCode == null? "" : newPriceIndexCode) + ", "
							+ res.getString("New_prices_Lockdate") + "="
							+ (newLockDate == null? "" : 
								sdf3.get().format(new java.util.Date(newLockDate.getTime())));
					this.totalGPLUpdated++;
					showMessage(proxyPL, this.logProcessing, msg, false);
				}
				// The key joins the customer fields with "*", so a duplicate entry collapses into
				// one set element. StringTokenizer below drops empty tokens, so the " "
				// placeholders for null values keep the field positions fixed.
				HashSet priceListPerCustomerToUpdate_HS = new HashSet();

				int noOfCustomerLists = customerList.size();
				for (int i = 0; i < noOfCustomerLists; i++) {
					Customer customer = (Customer) customerList.get(i);

					// With a percentage update, a customer with a lost date is kept only when
					// startDate compares after that lost date.
					if (applyPercentage == false
							|| (applyPercentage == true && (customer
									.getLostDate() == null || (customer.getLostDate() != null && ABSUtil
											.compareSQLDates(this.startDate, customer.getLostDate()) > 0)))) {
						priceListPerCustomerToUpdate_HS.add(customer.getNumber()
								+ "*" + customer.getTransferId() + "*" + customer.getAssociationType()
								+ "*" + (customer.getLoadingProgram() == null ? " " : customer.getLoadingProgram())
								+ "*" + (customer.getLostDate() == null ? " " : customer.getLostDate())
								+ "*" + customer.getSicCodeId() + "*");
					}
				}
				// From here on customerList holds key strings, not Customer objects.
				customerList.clear();
				customerList.addAll(priceListPerCustomerToUpdate_HS);

				int noOfPriceListPerCustomerToUpdate = customerList.size();
				long priceListPerCutomer_id = -1;
				for (int i = 0; i < noOfPriceListPerCustomerToUpdate; i++) {
					StringTokenizer st = new StringTokenizer(
							(String) customerList.get(i), "*");

					// The token position picks the field: 0 number, 1 transfer id (the list id to
					// update), 2 association type, 3 loading program, 4 lost date, 5 SIC code id.
					byte j = 0;
					msg = res.getString("PriceListPerCustomer") + "    " + ":" + " ";
					while (st.hasMoreTokens()) {
						switch (j++) {
						case 0:
							msg += st.nextToken() + " ";
							break;
						case 1:
							priceListPerCutomer_id = Long.parseLong(st.nextToken());
							break;
						case 2:
							msg += res.getString("PriceType") + " "
									+ getPriceListTypeCode(Integer.parseInt(st.nextToken()), hasEasyCare, session.getLocale())
									+ " " + res.getString("oldPriceIndexCode") + "=";
							break;
						case 3:
							msg += st.nextToken() + ", ";
							break;
						case 4:
							msg += res.getString("oldPriceLockedDate") + "=" + st.nextToken();
							break;
						case 5:
							// A SIC code id of 0 or less counts the list as customer-specific for
							// the TotalCSPLUpdated line.
							if (Long.parseLong(st.nextToken()) <= 0) {
								totalCSPLUpdated++;
							}
							break;
						default:
							break;
						}
					}
					msg += ", " + res.getString("New_Priceindexcode") + "="
							+ (newPriceIndexCode == null ? "" : newPriceIndexCode);
					msg += ", " + res.getString("New_prices_Lockdate") + "="
							+ (newLockDate == null ? "" : 
								sdf3.get().format(new java.util.Date(newLockDate.getTime())));

					showMessage(proxyPL, this.logProcessing, msg, false);
					pdPriceListPerCustomer.updatePriceListPerCustomer(priceListPerCutomer_id, newPriceIndexCode, newLockDate);
					totalPLCUpdated++;

				}
				// Commits the stamping regardless of canCommit.
				Transaction.commit();
			}

			addNewLineToLog(this.logProcessing);
			// Example: 10 general price list prices plus 5 customer-specific prices gives 15.
			this.totalRecordsUpdated = totalRecordsCSPLUpdated + totalRecordsGPLUpdated;

			String msg2 = canCommit? "" : res.getString("_Test_Run_");
			msg = res.getString("Total_products1") + " "
					+ (canCommit? totalRecordsUpdated : 0) + " " + res.getString("from2")
					+ " " + totalRecordsUpdated + " " + msg2 + " : "
					+ totalRecordsGPLUpdated + " " + res.getString("generalpricelistprices") + " + "
					+ totalRecordsCSPLUpdated + " " + res.getString("customerspecificprices");
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("TotalGPLUpdated") + " "
					+ (canCommit? totalGPLUpdated : 0) + " " + res.getString("from2") + " "
					+ totalGPLUpdated + " " + msg2 + " " + ".";
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("TotalCSPLUpdated") + " "
					+ (canCommit? totalCSPLUpdated : 0) + " " + res.getString("from2") + " "
					+ totalCSPLUpdated + " " + msg2 + " " + ".";
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("TotalPLCUpdated") + " "
					+ (canCommit? totalPLCUpdated : 0) + " " + res.getString("from2") + " "
					+ totalPLCUpdated + " " + msg2 + " " + ".";
			showMessage(proxyPL, this.logProcessing, msg, false);

			//Clean up
			proxyPL = null;
			currency = null;
			pdPrices = null;
		} catch (ProcessCancelledException pce) {
			if (proxyPL != null) {
				proxyPL.setCancelledMessage(pce.getMessage());
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			closeLog(this.logProcessing);
			this.logProcessing = null;
		}
	}

}
