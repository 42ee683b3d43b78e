/*
 * Generates finance charges and customer statements for the current session's plant, and reports
 * progress and per-customer results through a progress listener. Plant settings and one module
 * flag are read once after construction and steer both runs. The finance-charge run walks business
 * units and picks debtors and customers. For each customer it sums the overdue open AR balance and
 * stores one finance charge when that sum is positive. The statement run walks selected customer
 * IDs and builds a header with lines for open AR items and outstanding finance charges, then
 * writes the header, the charge AR rows, the lines and an optional credit-card payment under one
 * commit per customer. Both runs overwrite the shared custList field.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDStatement;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each request for this bean a new instance, so each instance binds to the
 * session that is current when it is constructed and reads settings for that session's plant.
 */
@Service
@Scope("prototype")

public class StatementGenerator implements MethodObject {

	/**
	 * Resource bundle that supplies the localized progress and error texts passed to the listener.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	/**
	 * Captured once in the constructor. Every later call reads the current business unit, its
	 * plant and merchant data through it, so the session needs a current business unit before
	 * initialize runs.
	 */
	private Session session;
	private IPDStatus pdStatus;
	private IPDRouteStop pdRouteStop;
	private IPDInvoiceLineType pdInvoiceLineType;
	private IPDInvoiceFrequency pdInvoiceFrequency;
	private IPDStatementLine pdStatementLine;
	private IPDStatement pdStatementHeader;
	private IPDCustomer pdCustomer;
	private IPDARTransaction pdARTransaction;
	private IPDARTransactionType pdARTransactionType;
	private IPDContractsPerCustomer pdContractsPerCustomer;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDFinanceCharge pdFinanceCharge;
	private IPDPlant pdPlant;
	private IPDCreditCardTransaction pdCreditCardTransaction;
	private IPDPaymentTerms pdPaymentTerms;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	private IPDContractCustomer pdContractCustomer;

	/**
	 * Working list shared by both runs and replaced on each pass. The finance-charge run fills it
	 * with Customer objects for each business unit; the statement run fills it with customer IDs,
	 * which are read as Long values.
	 */
	private ArrayList custList = null;

	private static final String SPACE = " ";

	/**
	 * Plant settings cached by initialize. The aging method picks how an overdue date is derived
	 * (3 due date, 1 days, 2 months), and financeChargeAppliesTo picks both the debtor selection
	 * and the transaction scope in the finance-charge run.
	 */
	private int settingAragingMethod;
	private boolean useTurnoverGroup;
	private boolean useLegalNameDelToStateM;
	private boolean useLegalNameBillToStateM;
	private int financeChargeAppliesTo;
	private boolean hasModuleMasterAccountManagement;

	/**
	 * Binds the instance to the caller's session. initialize depends on this field, so no setting
	 * can be read before construction finishes.
	 */
	public StatementGenerator() {
		session = AppServer.getCurrentSession();
	}

	/**
	 * Runs after construction and injection and reads every cached setting from the current
	 * business unit's plant once; settings changed later are not seen by this instance.
	 */
	@PostConstruct
	private void initialize() throws ServerArchipelException {

		settingAragingMethod = AppServer.getInstance().getIntSettingValue(
				session.getCurrentBusinessUnit().getPlant(), "ARAGINGMETHOD");
		useTurnoverGroup = AppServer.getInstance().getBooleanSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"USETURNOVERGROUP");
		useLegalNameDelToStateM = AppServer.getInstance()
				.getBooleanSettingValue(
						session.getCurrentBusinessUnit().getPlant(),
						"USELEGALNAMEDELTOSTATEM");
		useLegalNameBillToStateM = AppServer.getInstance()
				.getBooleanSettingValue(
						session.getCurrentBusinessUnit().getPlant(),
						"USELEGALNAMEBILLTOSTATEM");
		financeChargeAppliesTo = AppServer.getInstance().getIntSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"FINANCECHARGEAPPLIESTO");
		hasModuleMasterAccountManagement = AppServer.getInstance()
				.hasModule(
						session.getCurrentBusinessUnit().getPlant().getCode(),
						"MASTERACCOUNTMANAGEMENT");

	}

	/**
	 * Entry point that runs finance-charge generation over the business-unit collection the lookup
	 * returns for the current plant's ID.
	 */
	public void generateFinanceChargesOnTrans(
			ProxyCallbackProgressListener proxyPL, Date cutOffDateFinance)
			throws ServerArchipelException {
		ArrayList bus = pdBusinessUnit
				.getCollectionPerSystemUserAndPlant(session
						.getCurrentBusinessUnit().getPlant().getID());
		generateFinanceChargesOnTrans(proxyPL, cutOffDateFinance, bus);
	}

	/**
	 * For each business unit, collects candidate customers and skips those with a recent finance
	 * charge. It sums each remaining customer's overdue open AR balance by the configured aging
	 * method and stores a charge when the sum is positive. The main bar counts business units and
	 * the sub-bar counts customers within a unit. A null or empty unit list does nothing beyond
	 * loading plant info and showing the warning message.
	 */
	public void generateFinanceChargesOnTrans(
			ProxyCallbackProgressListener proxyPL, Date cutOffDateFinance,
			List<BusinessUnit> bus) throws ServerArchipelException {
		pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant()); // to get info
		proxyPL.setMessage(res.getString(" proxyPL_WarningMessage"));
		if (bus != null && bus.size() > 0) {
			proxyPL.setNoOfUnitsBar(bus.size());
			Iterator itb = bus.iterator();
			while (itb.hasNext()) {
				BusinessUnit bu = (BusinessUnit) itb.next();
				proxyPL.setMessage("Process customers of Business Unit "
						+ bu.getCode() + " " + bu.getDescription());
				proxyPL.setMessage(".");

				// Mode 2 starts from a map of debtors to their child customers and adds each
				// debtor once. The children follow only when charges are put on each customer (1),
				// or on statements with statementPerCustomer set (2); otherwise only the debtor is
				// a candidate.
				if (financeChargeAppliesTo == 2) {
					custList = new ArrayList();
					HashMap<Customer, ArrayList<Customer>> customersMap = pdCustomer
							.getDebtorsForFinanceChargeGenerationMap(
									bu.getID(), true);
					for (Customer debtor : customersMap.keySet()) {
						if (!custList.contains(debtor)) {
							custList.add(debtor);
						}
						if (debtor.getCustomerBillingInfo()
								.getFinanceChargePutOn() == 1
								|| (debtor.getCustomerBillingInfo()
										.getFinanceChargePutOn() == 2 && debtor
										.getCustomerBillingInfo()
										.isStatementPerCustomer())) {
							ArrayList children = customersMap.get(debtor);
							if (children != null && children.size() > 0) {
								custList.addAll(children);
							}
						}
					}
				} else {
					// Any other mode takes the plain debtor list for the unit.
					custList = pdCustomer
							.getDebtorsForFinanceChargeGeneration(bu.getID(),
									true);
				}

				// A unit with no candidates skips straight to advancing the main bar.
				if (custList != null && custList.size() > 0) {
					proxyPL.setNoOfSubunitsBar(custList.size());
					int financeChargeDays = 0;
					ARTransaction arTrans = null;
					double amount;
					Customer customer;

					Iterator itc = custList.iterator();
					while (itc.hasNext()) {
						customer = (Customer) itc.next();
						proxyPL.incrementSubUnitsBar();

						proxyPL.setMessage(res.getString(" proxyPL_Message59")
								+ " " + customer.getNumber() + " "
								+ customer.getName());

						// generate only if the customer has no finance charge
						// with a cut-off date within 25 days before this one
						Date lastDate = pdFinanceCharge
								.getMaxCutOffDateForCustomer(customer.getID());
						boolean generate = lastDate == null ? true : false;
						// Example: with the last cut-off on day 0 the threshold is day 25. A new
						// cut-off on day 26 is later and generates; a new cut-off on day 25
						// compares equal and is skipped. A customer with no earlier charge always
						// generates.
						if (!generate
								&& ABSUtil.getDatePlusDays(lastDate, 25)
										.compareTo(cutOffDateFinance) < 0)
							generate = true;
						// The customer is reloaded through the statement lookup so its debtor and
						// billing info, including the finance-charge days, are available. A null
						// reload is reported and skipped.
						if (generate) {
							// get information from customer
							customer = (Customer) pdCustomer
									.getCustomerForStatement(customer.getID());

							if (customer != null) {
								financeChargeDays = customer.getDebtor()
										.getCustomerBillingInfo()
										.getFinanceChargeDays();
								// Zero or negative finance-charge days mean no charge is computed;
								// only a message is written.
								if (financeChargeDays > 0) {
									long custID = customer.getID();
									// The customer ID is replaced by -1 for the transaction lookup
									// in two cases: charges apply in mode 1, or this customer is
									// its own debtor and charges are not put on each customer.
									// Otherwise this customer's ID is passed together with the
									// debtor ID.
									if ((financeChargeAppliesTo == 1)
											|| (customer.getDebtor().getID() == custID
													&& !(customer
															.getDebtor()
															.getCustomerBillingInfo()
															.getFinanceChargePutOn() == 1 || (customer
															.getDebtor()
															.getCustomerBillingInfo()
															.getFinanceChargePutOn() == 2 && customer
															.getDebtor()
															.getCustomerBillingInfo()
															.isStatementPerCustomer())))) {
										custID = -1;
									}
									// Open transactions are read with a null cut-off argument;
									// date filtering against the finance cut-off happens in the
									// loop below.
									ArrayList transactions = pdARTransaction
											.getAllOpenTransactions(customer
													.getDebtor().getID(),
													custID, null, false);

									if (transactions != null
											&& transactions.size() > 0) {
										amount = 0;
										Iterator itt = transactions.iterator();
										while (itt.hasNext()) {
											arTrans = (ARTransaction) itt.next();
											// Only transactions with a non-zero open balance
											// (amount minus applied) count. Credits lower the
											// running sum by their open balance and debits raise
											// it by theirs.
											if (arTrans.getAmount()
													- arTrans
															.getTotalAppliedAmount() != 0) {
												Date transaDate = null;
												// Due-date aging uses the invoice's payment-terms
												// due date, or the transaction date when there is no
												// invoice, and adds no finance-charge days.
												if (settingAragingMethod == 3) { // Due date aging
													if (arTrans
															.getInvoiceHeader() != null) {
														transaDate = arTrans
																.getInvoiceHeader()
																.getPaymentTermsDueDate();
													} else {
														transaDate = arTrans
																.getArtransactionDate();
													}
													if (ABSUtil
															.compareSQLDates(
																	cutOffDateFinance,
																	transaDate) > 0) {
														if (arTrans
																.getDebitCredit()
																.equals("C")) {
															amount = amount
																	- (arTrans
																			.getAmount() - arTrans
																			.getTotalAppliedAmount());
														} else {
															amount = amount
																	+ (arTrans
																			.getAmount() - arTrans
																			.getTotalAppliedAmount());
														}
													}
												} else {
													// Method 1 adds the finance-charge days to the
													// transaction date, and method 2 adds the same
													// number as months. For example, a transaction on
													// day 10 with 30 days gives day 40 under method 1,
													// while a value of 1 under method 2 shifts the date
													// by one month.
													if (settingAragingMethod == 1) {
														transaDate = ABSUtil
																.getDatePlusDays(
																		arTrans.getArtransactionDate(),
																		financeChargeDays);
													} else {
														if (settingAragingMethod == 2) {
															transaDate = ABSUtil
																	.getDatePlusMonths(
																			arTrans.getArtransactionDate(),
																			financeChargeDays);
														}
													}
													// The open balance counts only when compareSQLDates
													// ranks the cut-off above the derived date. Example:
													// a debit of 100 with 40 applied adds 60, and a
													// credit of 30 with nothing applied subtracts 30,
													// leaving 30, so a charge is created.
													if (ABSUtil
															.compareSQLDates(
																	cutOffDateFinance,
																	transaDate) > 0) {
														if (arTrans
																.getDebitCredit()
																.equals("C")) {
															amount = amount
																	- (arTrans
																			.getAmount() - arTrans
																			.getTotalAppliedAmount());
														} else {
															amount = amount
																	+ (arTrans
																			.getAmount() - arTrans
																			.getTotalAppliedAmount());
														}
													}
												}
											}
										}
										// A net zero or net credit balance creates no charge
										// record.
										if (amount > 0) {
											FinanceCharge fc = new FinanceCharge();
											fc.setCustomerLink(new CustomerLink(
													customer.getID()));
											fc.setCutOffDate(cutOffDateFinance);
											fc.setAmountDue(amount);
											// The plant's current percentage is stored on the
											// charge. The statement run later computes amountDue ×
											// percentage / 100 with this stored rate.
											fc.setPercentage(session
													.getCurrentBusinessUnit()
													.getPlant()
													.getFinanceChargePercentage());
											// Stored with the maximum date; the statement run
											// overwrites it with the current date when it puts the
											// charge on a statement.
											fc.setDateProcessed(ABSUtil
													.getABSMaxDate());
											// Each charge commits on its own. A failure rolls back
											// only this customer's charge, and the loop continues
											// with the next customer.
											try {
												pdFinanceCharge.create(fc);
												Transaction.commit();
											} catch (Exception e) {
												Transaction.rollback();
											}
										}
									} else {
										proxyPL.setMessage("\t"
												+ res.getString(" proxyPL_Message61"));
									}
								} else {
									proxyPL.setMessage("\t"
											+ res.getString("proxyPL_Message13722"));
								}
							} else {
								proxyPL.setMessage("\t"
										+ res.getString(" proxyPL_Message62"));
							}
						} else {
							proxyPL.setMessage("\t"
									+ res.getString(" proxyPL_Message63"));
						}
					}
				}
				// The main bar advances once per business unit, whether or not the unit had
				// candidates.
				proxyPL.incrementBar();
			}
		}
	}

	/**
	 * Selects customers by the given ranges, frequency, chain codes, layout and default business
	 * unit, then builds and stores one statement per customer that has open items.
	 * calledFromProcess 147 marks e-mailed statements as needing a PDF. Each customer is committed
	 * or rolled back separately, so one failure does not stop the run.
	 */
	public void generateStatementsOnTrans(ProxyCallbackProgressListener proxyPL,
			int sortOn, Date cutOffDate, Date statementDate, long minCustNo,
			long maxCustNo, long frequencyID, boolean includeZeroAmount,
			String minChainCode, String maxChainCode, long layoutID,
			long defaultBUId, int calledFromProcess)
			throws ServerArchipelException {
		String companyName = AppServer.getInstance().getCompanyShortName();
		proxyPL.setMessage(res.getString(" proxyPL_WarningMessage1"));
		proxyPL.setMessage(".");

		// Module flags are read per run, not cached. The credit-card interface enables automatic
		// payment rows. The period-statement module enables the unsettled-invoice check, cut-off
		// tracking and due-date updates.
		boolean hasCreditCardInterface = AppServer.getInstance().hasModule(
				session.getCurrentBusinessUnit().getPlant().getCode(),
				"CREDITCARDINTERFACE");
		boolean hasPeriodStatment = AppServer.getInstance().hasModule(
				session.getCurrentBusinessUnit().getPlant().getCode(),
				"PERIODSTATEMENT");
		
		// Upper bound on the early-payment discount of any single statement line when building the
		// credit-card payment.
		double settingMaxDiscountCashAppl = AppServer.getInstance().getFloatSettingValue(session.getCurrentBusinessUnit().getPlant(),"MAXDISCOUNTCASHAPPL").floatValue();

		custList = pdCustomer.getSelectedCustomersForStatement(sortOn,
				minCustNo, maxCustNo, frequencyID, minChainCode, maxChainCode,
				layoutID, defaultBUId);

		long arTransactionTypeD3 = pdARTransactionType.getARTransactionType("D",
				3).getID(); // Charge (Finance Charge)
		// AR transaction type used for the credit-card payment rows written after a statement.
		long arTransactionTypeC5 = pdARTransactionType.getARTransactionType("C",
				5).getID();

		// Finance-charge lines use invoice line type 13, and its turnover group is attached to
		// their AR details. With turnover groups enabled, a missing group aborts the whole run
		// before any customer is processed.
		TurnoverGroup chargeTurnoverGroup = pdInvoiceLineType
				.getTurnoverGroupOfInvoiceLineType(13);
		if (chargeTurnoverGroup == null && useTurnoverGroup) {
			proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage"));
			proxyPL.setMessage("\t"
					+ res.getString(" proxyPL_Message64"));
		} else {
			if (custList != null && custList.size() > 0) {
				if (hasPeriodStatment) {
					// With period statements, any customer the unsettled-invoice check reports
					// stops the entire run before anything is written, and that customer's number
					// is shown.
					long custNumber = pdInvoiceHeader
							.getCustomerWithNotSettledInvoice(custList,
									cutOffDate);
					if (custNumber > 0) {
						proxyPL.setErrorMessage(res
								.getString("msgErrorUnsettled")
								+ " "
								+ custNumber
								+ " "
								+ res.getString("msgErrorUnsettled2"));
						return;
					}
				}
				proxyPL.setNoOfUnitsBar(custList.size());
				long custID = -1;
				boolean financeChargeOnStatement = false;
				int financeChargeDays = 0;
				ARTransaction arTrans = null;
				ArrayList arTransactionDetails = null;
				Iterator it = custList.iterator();
				Customer cust = null;
				// One status record (type ST, code 2) is loaded once and shared by every statement
				// header created in this run.
				Status status = new Status();
				status.setStatusType("ST");
				status.setCode("2");
				pdStatus.loadByUniqueIndex(status);
				// Today's date, set as the processed date on every finance charge put on a
				// statement in this run.
				Date currentDate = new Date(Calendar.getInstance().getTime()
						.getTime());
				RouteStop routeStop = null;
				while (it.hasNext()) {
					// The statement selection returns customer IDs, unlike the Customer objects
					// the finance-charge run keeps in the same field.
					custID = ((Long) it.next()).longValue();
					Long debtorID = null;
					cust = (Customer) pdCustomer
							.getCustomerForStatement(custID);
					// True only for process 147 when the debtor receives statements by e-mail. It
					// gives the header e-mail status 3 instead of 0.
					boolean setStatementEmailStatusOnNeedsToCreatePDF = (calledFromProcess == 147
							&& cust.getDebtor().getCustomerBillingInfo()
									.isSendStatementByEMail() == true);
					// The frequency lookup supplies the period year, week and month copied to the
					// header. A null result skips the customer with its own message.
					InvoiceHeader ihForStatementFreq = pdInvoiceFrequency
							.getInvoiceHeaderStatementFreq(cust.getID(),
									statementDate, debtorID);
					if (ihForStatementFreq != null) {
						ArrayList chargeLines = null;
						ArrayList arTransFinance = null;
						arTransactionDetails = null;
						// Finance charges go on the statement only in put-on mode 2; otherwise
						// financeChargeDays stays 0 and no charges are read.
						financeChargeOnStatement = (cust.getDebtor()
								.getCustomerBillingInfo()
								.getFinanceChargePutOn() == 2);
						if (financeChargeOnStatement) {
							financeChargeDays = cust.getDebtor()
									.getCustomerBillingInfo()
									.getFinanceChargeDays();
						} else {
							financeChargeDays = 0;
						}
						ArrayList transactions = null;
						// Without per-customer statements the debtor's open transactions are read;
						// with them, the customer's own are read. The last flag is true only when
						// period statements are on and the debtor has a previous statement
						// cut-off.
						if (!cust.getDebtor().getCustomerBillingInfo()
								.isStatementPerCustomer()) {
							transactions = pdARTransaction
									.getAllOpenTransactions(cust.getDebtor()
											.getID(), -1, cutOffDate, false,
											hasPeriodStatment
													&& cust.getDebtor()
															.getCustomerBillingInfo()
															.getStatementCutOffDate() != null);
						} else {
							transactions = pdARTransaction
									.getAllOpenTransactions(cust.getID(), -1,
											cutOffDate, true, hasPeriodStatment
													&& cust.getDebtor()
															.getCustomerBillingInfo()
															.getStatementCutOffDate() != null);
						}
						// Reset for each customer, so the header is created at most once in this
						// customer's pass.
						boolean statementAdded = false;
						if (transactions != null && transactions.size() > 0) {
							InvoiceHeader statement = new InvoiceHeader();
							statement.setInvoiceDate(statementDate);
							statement.setDocumentType(2);
							statement.setInvoiceBusinessUnit(session
									.getCurrentBusinessUnit());
							pdCustomer.loadCustomerInfoForInvoice(cust);
							// The two legal-name settings decide whether the debtor's and the
							// delivery customer's legal names are replaced by their plain names on
							// the loaded objects.
							if (!useLegalNameBillToStateM)
								cust.getDebtor().setLegalName(
										cust.getDebtor().getName());
							statement.setDebtor(cust.getDebtor());
							// The customer is set only when it differs from the debtor.
							// Finance-charge AR rows later check this to decide whether they carry
							// a delivery-customer link.
							if (cust.getDebtor().getID() != cust.getID()) {
								statement.setCustomer(cust);
							} else {
								statement.setCustomer(null);
							}
							statement.setAddress(cust.getMailAddress());
							statement.setRouteControl(null);
							statement.setRouteStop(pdRouteStop
									.getFirstRouteStopForCustomer(statement
											.getDebtor().getID(), statementDate));
							// The route number is filled only when the company short name matches
							// the AMM customer code.
							if (CustomerCode.AMM.getCode().equalsIgnoreCase(
									companyName))
								statement
										.setRouteNumber(pdStatementHeader
												.getRouteNumberForCustomer(cust
														.getDebtor().getID()));
							// a PDF is needed when called from the statement
							// print process for e-mailed statements
							statement
									.setEmailStatus(setStatementEmailStatusOnNeedsToCreatePDF ? 3
											: 0);

							statement.setContactPerson(cust.getDebtor()
									.getCustomerBillingInfo()
									.getContactPerson());
							statement.setRealCollectionType(cust
									.getPaymentMethod());
							statement.setOriginalCollectionType(cust
									.getPaymentMethod());
							statement.setInvoiceType(1);
							statement.setAdjustmentReason(null);
							statement.setExported(false);

							// Both contract lookups use the debtor ID and the statement date.
							ContractsPerCustomer cpc = pdContractsPerCustomer
									.getActiveContract(statement.getDebtor()
											.getID(), statementDate);

							// Master account contract information for the
							// statement
							ContractCustomer custContractMasterAcc = pdContractCustomer
									.getActiveContractCustomer(statement
											.getDebtor().getID(), statementDate);
							// With master account management and contract usage 1, contract data
							// comes from the master-account contract; otherwise it comes from the
							// contract per customer. A missing contract clears the fields.
							if (hasModuleMasterAccountManagement
									&& statement.getDebtor().getContractUsage() == 1) {
								if (custContractMasterAcc != null) {
									statement
											.setPurchaseOrder(custContractMasterAcc
													.getPurchaseOrder());
									statement
											.setContractCode(custContractMasterAcc
													.getCode());
									statement
											.setContractStartDate(custContractMasterAcc
													.getStartDate());
									// The end date is the earlier of the master-account end and
									// the per-customer inactive date. A result ≤ 0 keeps the
									// master-account end, so equal dates keep it too. Example: an
									// end on day 100 and an inactive date on day 90 gives day 90.
									if (cpc != null) {
										statement
												.setContractEndDate(ABSUtil
														.compareSQLDates(
																custContractMasterAcc
																		.getEndDate(),
																cpc.getDateInactive()) <= 0 ? custContractMasterAcc
														.getEndDate() : cpc
														.getDateInactive());
									} else {
										statement
												.setContractEndDate(custContractMasterAcc
														.getEndDate());
									}
								} else {
									statement.setPurchaseOrder(null);
									statement.setContractCode(null);
									statement.setContractStartDate(null);
									statement.setContractEndDate(null);
								}
							} else { // else use the information of the
										// contract per customer
								if (cpc == null) {
									// Outside the master-account branch, only the purchase order
									// and contract code are set; the contract dates stay unset.
									statement.setPurchaseOrder(null);
									statement.setContractCode(null);
								} else {
									statement.setPurchaseOrder(cpc
											.getPurchaseOrder());
									statement.setContractCode(cpc.getCode());
								}
							}
							if (cust.getDebtor().getStatementComment() == null) {
								statement.setInvoiceComments(null);
							} else {
								statement.setInvoiceComments(cust.getDebtor()
										.getStatementComment().getDescription());
							}
							statement.setTotalMinusAdjustment(0);
							statement.setTotalPlusAdjustment(0);
							statement.setCashCollected(0);
							statement.setPayThisAmount(0);
							statement.setPreBilledAmount(0);
							statement.setInvoiceFrequency(cust.getDebtor()
									.getCustomerBillingInfo()
									.getStatementFrequency());
							statement.setCurrency(cust.getDebtor()
									.getCurrency());
							statement.setStatus(status);
							// The start date is the day after the previous statement cut-off, so a
							// cut-off on day 30 gives day 31. With no previous cut-off it stays
							// null. The end date is this run's cut-off.
							statement
									.setStartDate(cust.getDebtor()
											.getCustomerBillingInfo()
											.getStatementCutOffDate() != null ? ABSUtil
											.getDatePlusDays(
													cust.getDebtor()
															.getCustomerBillingInfo()
															.getStatementCutOffDate(),
													1)
											: null);
							statement.setEndDate(cutOffDate);
							// The period fields come from the frequency lookup result, not from
							// the cut-off dates.
							statement.setStartYear(ihForStatementFreq
									.getStartYear());
							statement.setEndYear(ihForStatementFreq
									.getEndYear());
							statement.setStartWeek(ihForStatementFreq
									.getStartWeek());
							statement
									.setEndWeek(ihForStatementFreq.getEndWeek());
							statement.setStartMonth(ihForStatementFreq
									.getStartMonth());
							statement.setEndMonth(ihForStatementFreq
									.getEndMonth());
							statement.setDeliveryAddress(cust.getVisitAddress());

							if (!useLegalNameDelToStateM)
								cust.setLegalName(cust.getName());
							// Net payment days come from the debtor's payment terms after they are
							// loaded.
							if (cust.getDebtor().getCustomerBillingInfo() != null) {
								pdPaymentTerms.loadInfo(cust.getDebtor()
										.getCustomerBillingInfo()
										.getPaymentTerms());
								statement.setNetPaymentDays(cust.getDebtor()
										.getCustomerBillingInfo()
										.getPaymentTerms().getNetPaymentDays());
							}

							// **** start Calculation of un-processed transactions
							// ***********************
							ArrayList statementLines = new ArrayList();
							// amount is reused for each finance charge. preBilledAmount
							// accumulates the signed statement total, starting from the 0 set
							// above.
							double amount;
							Iterator it1 = transactions.iterator();
							while (it1.hasNext()) {
								arTrans = (ARTransaction) it1.next();
								{
									// skip settled transactions unless zero
									// amounts are included
									if (!(arTrans.getAmount()
											- arTrans
													.getTotalAppliedAmount() == 0 && (arTrans
											.getAmount()
											- arTrans
													.getTotalAppliedAmount() != 0 || !includeZeroAmount))) {
										// A line is built when the open balance is non-zero or
										// when zero amounts are included. For example, an amount
										// of 50 that is fully applied is skipped unless
										// includeZeroAmount is true. These lines use invoice line
										// type 14.
										StatementLine sl = new StatementLine();
										sl.setInvoiceLineType(new InvoiceLineType(
												14L));
										// The open balance is rounded to the debtor currency's
										// invoice decimals, and that rounded value feeds the
										// total. Example: 120.456 open with 2 decimals gives
										// 120.46.
										sl.setAmount(ABSUtil
												.round(arTrans.getAmount()
														- arTrans
																.getTotalAppliedAmount(),
														statement.getDebtor()
																.getCurrency()
																.getInvoiceAmountDecimals()));
										sl.setPercentage(0);
										sl.setDebitCredit(arTrans
												.getDebitCredit());
										sl.setTransaction(arTrans
												.getARTransactionType());
										sl.setTransactionDate(arTrans
												.getArtransactionDate());
										// Credits carry the remit identification as reference and
										// subtract from the total; debits carry the invoice number
										// and add to it.
										if (arTrans.getDebitCredit().equals(
												"C")) {
											sl.setTransactionReference(arTrans
													.getRemitIdentification());
											statement
													.setPreBilledAmount(statement
															.getPreBilledAmount()
															- sl.getAmount());
										} else {
											sl.setTransactionReference(Long
													.toString(arTrans
															.getInvoiceNumber()));
											statement
													.setPreBilledAmount(statement
															.getPreBilledAmount()
															+ sl.getAmount());
										}
										sl.setDelToCustomer(arTrans
												.getDelToCustomerLink());
										sl.setStatementHeader(statement);
										sl.setARTransaction(arTrans);
										statementLines.add(sl);
									}
								}
							}
							// **** End Calculation of un-processed transactions
							// *****************************
							// **** Start Calculation of finance charges
							// *******************************************
							arTransFinance = null; // hold collection of
													// AR_transaction for finance
													// charge

							chargeLines = null;
							double amountFinance = 0;
							// Outstanding charges are read per customer or per debtor according to
							// statementPerCustomer. A read failure leaves chargeLines null, and
							// the statement proceeds without charges.
							if (financeChargeOnStatement) {
								try { // allow generating the statement when
										// finance charges cannot be read
									chargeLines = pdFinanceCharge
											.getOutstandingFinanceChargesForCustomer(
													cust.getID(),
													cust.getDebtor()
															.getCustomerBillingInfo()
															.isStatementPerCustomer());
								} catch (Exception ex) {
									chargeLines = null;
								}
								if (chargeLines != null && chargeLines.size() > 0) {
									Iterator itc = chargeLines.iterator();
									arTransFinance = new ArrayList();
									while (itc.hasNext()) {
										FinanceCharge fc = (FinanceCharge) itc
												.next();
										// Each charge is stamped with today's date and stored
										// right away, before the statement header is created.
										fc.setDateProcessed(currentDate);
										pdFinanceCharge.store(fc);

										// create statementLine and arTransaction
										// for finance charges in the reference
										// table
										amount = (fc.getAmountDue() * fc
												.getPercentage()) / 100.0;
										// The charge amount is amountDue × percentage / 100,
										// rounded to the currency decimals: 200 due at 1.5 gives
										// 3.00. The rounded amounts add up in amountFinance.
										amount = ABSUtil
												.round(amount,
														statement.getDebtor()
																.getCurrency()
																.getInvoiceAmountDecimals());
										amountFinance += amount;
										StatementLine sl = new StatementLine();
										sl.setInvoiceLineType(new InvoiceLineType(
												13L));
										sl.setAmount(amount);
										sl.setPercentage(fc.getPercentage());
										sl.setDebitCredit("D");
										sl.setTransaction(new ARTransactionType(
												arTransactionTypeD3)); // Finance
																		// Charges
										sl.setTransactionDate(fc
												.getCutOffDate());
										sl.setTransactionReference(res
												.getString(" sl_TransactionReference"));
										sl.setDelToCustomer(fc
												.getCustomerLink());
										sl.setStatementHeader(statement);

										// Each charge also gets a new open debit AR row of the
										// finance-charge type, dated on the statement date, with
										// nothing applied and origin 4. Its ID is set only after
										// the header is saved.
										ARTransaction ar = new ARTransaction();
										ar.setBusinessUnit(session
												.getCurrentBusinessUnit());
										ar.setBillToCustomerLinK(new CustomerLink(
												statement.getDebtor().getID()));
										if (statement.getCustomer() == null) {
											ar.setDelToCustomerLink(null);
										} else {
											ar.setDelToCustomerLink(new CustomerLink(
													statement.getCustomer()
															.getID()));
										}
										ar.setArtransactionDate(statementDate);
										ar.setDebitCredit("D");
										ar.setARTransactionType(new ARTransactionType(
												arTransactionTypeD3));
										ar.setCurrency(statement.getCurrency());
										ar.setAmount(amount);
										ar.setRoute(null);
										// Payment type is 0 for collection type 1, otherwise 1.
										if (statement.getRealCollectionType() == 1) {
											ar.setPaymenttype(0);
										} else {
											ar.setPaymenttype(1);
										}
										ar.setRemitIdentification(null);
										ar.setInvoiceNumber(0);
										ar.setRemark(null);
										ar.setRemitBatch(null);
										ar.setInvoiceHeader(statement);
										ar.setTotalAppliedAmount(0);
										ar.setIsOpen_YN(true);
										ar.setOrigin(4);
										sl.setARTransaction(ar);
										statementLines.add(sl);
										// ************AR_transaction details
										if (useTurnoverGroup) {
											// With turnover groups on, one insert-flagged detail
											// carries the full charge amount under the
											// line-type-13 group.
											ARTransactionDetail ad = new ARTransactionDetail();
											ad.setArtransaction(ar);
											ad.setTurnoverGroup(chargeTurnoverGroup); // turnover
																						// group
																						// of
																						// invoice
																						// line
																						// type
																						// 13
											ad.setBusinessUnit(session
													.getCurrentBusinessUnit());
											ad.setAmount(ABSUtil
													.round(ar.getAmount(),
															statement
																	.getDebtor()
																	.getCurrency()
																	.getInvoiceAmountDecimals()));
											ad.setDbFlag('I');
											ar.addARTransactionDetail(ad);
										}
										arTransFinance.add(ar);
									}
								}

								// Total finance charges are added once after the loop. With no
								// outstanding charges amountFinance is 0 and the total is
								// unchanged.
								statement
										.setPreBilledAmount(statement
												.getPreBilledAmount()
												+ amountFinance);
							}
							// **** End Calculation of finance charges
							// *******************************************
							if ((statement.getPreBilledAmount() != 0)) {
								// Only statements with a non-zero total, positive or negative, are
								// written; a zero total goes to the messages below.
								try {
									long idStatement = -1;
									// idStatement stays -1 unless the header is created here. The
									// period due-date update and the success message both require
									// it to be positive.
									if (!statementAdded) {
										idStatement = pdStatementHeader
												.create(statement);
										statement.setID(idStatement);
										statementAdded = true;
									}
									if (arTransFinance != null
											&& arTransFinance.size() > 0) {
										Iterator itar = arTransFinance
												.iterator();
										while (itar.hasNext()) {
											ARTransaction ar = (ARTransaction) itar
													.next();
											// Each finance-charge row is linked to the saved
											// header and takes the header's invoice number, read
											// after the header is created.
											ar.setInvoiceHeader(statement);
											ar.setInvoiceNumber(statement
													.getInvoiceNumber());
											ArrayList arDetails = ar
													.getAllARTransactionDetails();
											if (arDetails != null
													&& arDetails.size() > 0) {
												Iterator itar1 = arDetails
														.iterator();
												while (itar1.hasNext()) {
													ARTransactionDetail artd = (ARTransactionDetail) itar1
															.next();
													// Detail amounts are set to the row amount before
													// insert, so each detail matches its row.
													artd.setAmount(ar
															.getAmount());
												}
											}
											try {
												ar.setID(pdARTransaction
														.create(ar));
											} catch (UniqueConstrainedException uce) {
												// A unique-key clash triggers a lookup for an
												// existing row with the same business unit, bill-to
												// customer, date, debit/credit flag, type and
												// invoice number, plus the two null conditions. Only
												// the first match is merged and stored; with no
												// match the row is not saved.
												SelectionCriteria sc = new SelectionCriteria();
												sc.addCondition(
														"open",
														SelectionCriteria.EQUAL,
														"null",
														SelectionCriteria.AND,
														0);
												sc.addCondition(
														"remit_null",
														SelectionCriteria.EQUAL,
														"null",
														SelectionCriteria.AND);
												sc.addCondition(
														"BusinessUnit",
														SelectionCriteria.EQUAL,
														ar.getBusinessUnit()
																.getID(),
														SelectionCriteria.AND);
												sc.addCondition(
														"BillToCustomerLinK",
														SelectionCriteria.EQUAL,
														ar.getBillToCustomerLinK()
																.getID(),
														SelectionCriteria.AND);
												sc.addCondition(
														"ArtransactionDate",
														SelectionCriteria.EQUAL,
														ar.getArtransactionDate(),
														SelectionCriteria.AND);
												sc.addCondition(
														"DebitCredit",
														SelectionCriteria.EQUAL,
														ar.getDebitCredit(),
														SelectionCriteria.AND);
												sc.addCondition(
														"ARTransactionType",
														SelectionCriteria.EQUAL,
														ar.getARTransactionType()
																.getID(),
														SelectionCriteria.AND);
												sc.addCondition(
														"InvoiceNumber",
														SelectionCriteria.EQUAL,
														ar.getInvoiceNumber(),
														SelectionCriteria.AND);
												ArrayList matches = pdARTransaction
														.getCollection(sc);
												if (matches != null
														&& matches.size() > 0) {
													ARTransaction artrans = (ARTransaction) matches
															.get(0);
													ar.setID(artrans.getID());
													// On a duplicate key the existing open row is
													// reused; its amount becomes the new finance amount
													// plus the open balance of that existing row, and
													// the detail amounts are set to the same total.
													ar.setAmount(ABSUtil
															.round(ar
																	.getAmount()
																	+ (artrans
																			.getAmount() - artrans
																			.getTotalAppliedAmount()),
																	statement
																			.getDebtor()
																			.getCurrency()
																			.getInvoiceAmountDecimals()));
													if (arDetails != null
															&& arDetails.size() > 0) {
														Iterator itar1 = arDetails
																.iterator();
														while (itar1.hasNext()) {
															ARTransactionDetail artd = (ARTransactionDetail) itar1
																	.next();
															artd.setAmount(ABSUtil
																	.round(ar
																			.getAmount(),
																			statement
																					.getDebtor()
																					.getCurrency()
																					.getInvoiceAmountDecimals()));
															artd.setDbFlag('U');
														}
													}

													pdARTransaction.store(ar);
												}
											}
										}
									}
									// Lines are inserted after the AR rows, so the finance-charge
									// lines refer to rows whose IDs are already set.
									Iterator its = statementLines.iterator();
									while (its.hasNext()) {
										StatementLine sl = (StatementLine) its
												.next();
										pdStatementLine.create(sl);
									}
									// An automatic credit-card payment is created only when all of
									// these hold: the interface module is present, the debtor has
									// payment type 2, payment generation is 1, and the statement
									// total is positive.
									if (hasCreditCardInterface
											&& cust.getDebtor() != null
											&& cust.getDebtor()
													.getPaymentType() == 2
											&& cust.getDebtor()
													.getCustomerBillingInfo()
													.getGeneratePayment() == 1
											&& statement.getPreBilledAmount() > 0) {
										// The payment is an open credit of the C5 type that
										// references the statement number, with no invoice header
										// and origin 4. Its amount is set below, after discounts.
										ARTransaction ar = new ARTransaction();
										ar.setBusinessUnit(session
												.getCurrentBusinessUnit());
										ar.setBillToCustomerLinK(new CustomerLink(
												statement.getDebtor().getID()));
										ar.setDelToCustomerLink(null);
										ar.setArtransactionDate(statementDate);
										ar.setDebitCredit("C");
										ar.setARTransactionType(new ARTransactionType(
												arTransactionTypeC5));
										ar.setCurrency(statement.getCurrency());
										ar.setRoute(null);
										ar.setPaymenttype(cust.getDebtor()
												.getPaymentMethod());
										ar.setRemitIdentification(String
												.valueOf(statement
														.getInvoiceNumber()));
										ar.setInvoiceNumber(0);
										ar.setRemark(null);
										ar.setRemitBatch(null);
										ar.setInvoiceHeader(null);
										ar.setTotalAppliedAmount(0);
										ar.setIsOpen_YN(true);
										ar.setOrigin(4);

										// Calculation of discount cash
										// application
										double statementDiscountAmount = 0;
										// Discount for one line; statementDiscountAmount sums the
										// capped values over all lines.
										double invoiceDiscountAmount = 0;
										if (statementLines != null
												&& statementLines.size() > 0) {
											Iterator itr = statementLines
													.iterator();
											while (itr.hasNext()) {
												StatementLine sl = (StatementLine) itr
														.next();
												Date dueDate = null;
												double percentage = 0;
												if (sl.getStatementHeader()
														.getID() == statement
														.getID()) {
													// If a line's AR row has an invoice header, the due
													// date and discount percentage come from that header
													// after its discount data is loaded. Otherwise the
													// due date is the transaction date plus the
													// statement's second discount-days value, and the
													// statement's percentage is used. Load failures are
													// only logged, and whatever values are already
													// present are kept.
													if (sl.getARTransaction()
															.getInvoiceHeader() != null) {
														try {
															pdInvoiceHeader
																	.getDiscountInfoFromIHEI(sl
																			.getARTransaction()
																			.getInvoiceHeader());
														} catch (Exception e) {
															ExceptionHandlerServer
																	.handleWithLogOnly(
																			e,
																			e.getMessage());
														}
														dueDate = sl
																.getARTransaction()
																.getInvoiceHeader()
																.getPaymentTermsDueDate();
														percentage = sl
																.getARTransaction()
																.getInvoiceHeader()
																.getPaymentDiscount();
													} else {
														try {
															pdInvoiceHeader
																	.getDiscountInfoFromIHEI(statement);
														} catch (Exception e) {
															ExceptionHandlerServer
																	.handleWithLogOnly(
																			e,
																			e.getMessage());
														}
														dueDate = ABSUtil
																.getDatePlusDays(
																		sl.getARTransaction()
																				.getArtransactionDate(),
																		statement
																				.getDiscountdays2());
														percentage = statement
																.getPaymentDiscount();
													}
													// A discount counts only when compareSQLDates ranks
													// the due date after the statement date.
													if (ABSUtil
															.compareSQLDates(
																	dueDate,
																	statementDate) > 0) {
														// The discount is the AR row's full amount times the
														// percentage, rounded and then capped. Example: 500
														// at 2 percent gives 10.00, and a cap of 5 lowers it
														// to 5.
														invoiceDiscountAmount = ABSUtil
																.round(sl.getARTransaction()
																		.getAmount()
																		* percentage
																		/ 100,
																		statement
																				.getCurrency()
																				.getInvoiceAmountDecimals());
														if (invoiceDiscountAmount > settingMaxDiscountCashAppl) {
															invoiceDiscountAmount = settingMaxDiscountCashAppl;
														}
														statementDiscountAmount += invoiceDiscountAmount;
													}
												}
											}
										}

										// Payment amount is the total minus the discounts; a total
										// of 300 with 10 discount gives 290.
										ar.setAmount(statement
												.getPreBilledAmount()
												- statementDiscountAmount);

										// The payment row is inserted first so its ID can be
										// linked from the credit-card record.
										long ar_ID = pdARTransaction
												.create(ar);
										ar.setID(ar_ID);
										// The credit-card record links the statement and its
										// payment row. It carries status 0, the debtor's profile
										// number and the business unit's merchant ID, and has no
										// export timestamp yet.
										CreditCardTransaction cct = new CreditCardTransaction();
										cct.setCreationDate(new Date(System
												.currentTimeMillis()));
										cct.setBusinessUnit(session
												.getCurrentBusinessUnit());
										cct.setOrigin(4);
										cct.setInvoiceHeader(statement);
										cct.setArtransaction(ar);
										cct.setProfileNumber(cust.getDebtor()
												.getCustomerBillingInfo()
												.getProfileNumber());
										cct.setMerchantID(session
												.getCurrentBusinessUnit()
												.getMerchantId());
										cct
												.setStatus(0);
										cct.setLastExportTimestamp(null);
										pdCreditCardTransaction.create(cct);
									}
									// With period statements, the customer's statement cut-off
									// moves to this run's cut-off, so the next statement starts
									// the following day.
									if (hasPeriodStatment) {
										pdCustomerBillingInfo
												.updateStatementCutOffDate(
														custID, cutOffDate);
									}
									// Invoice due dates are updated only when this pass created
									// the header.
									if (hasPeriodStatment && idStatement > 0) {
										pdInvoiceHeader
												.updateDueDateForInvoicesAfterGenerateStatement(
														cutOffDate, cust,
														idStatement);
									}
									// One commit covers this customer's header, finance-charge
									// rows, lines, payment and cut-off update.
									Transaction.commit();
									if (idStatement > 0) {
										String msg = formatCustomer(cust
												.getNumber()
												+ " " + cust.getName());
										proxyPL.setMessage(res
												.getString(" proxyPL_Message65")
												+ " "
												+ msg
												+ " "
												+ res
														.getString(" proxyPL_Message66")
												+ " "
												+ statement.getInvoiceNumber());
										proxyPL.addProcessedObject(statement
												.getInvoiceNumber());
									}
								} catch (SeqNextValFailure snvfe) {
									// Sequence failures roll back this customer, are reported to
									// the listener and logged, and the loop then moves to the next
									// customer.
									Transaction.rollback();
									String msg = res
											.getString("msgSequence_for_statements");
									proxyPL.setErrorMessage(msg + " " + ":"
											+ " " + snvfe.getMessage());
									ExceptionHandlerServer
											.handleWithLogOnly(
													snvfe,
													res
															.getString("msgGenerate_Statements"));
								} catch (SequenceNotFound snf) {
									Transaction.rollback();
									String msg = res
											.getString("msgSequence_for_statement");
									proxyPL.setErrorMessage(msg + " "
											+ snf.getMessage());
									ExceptionHandlerServer
											.handleWithLogOnly(
													snf,
													res
															.getString("msgGenerate_Statements"));
								} catch (Exception e) {
									// Any other failure rolls back and reports the padded customer
									// text with the exception message, without logging.
									Transaction.rollback();
									String msg = formatCustomer(cust.getNumber()
											+ " " + cust.getName());
									proxyPL.setErrorMessage(res
											.getString(" proxyPL_Message65")
											+ " "
											+ msg
											+ ": "
											+ e.getMessage());
								}
							} else {
								String msg = formatCustomer(cust.getNumber()
										+ " " + cust.getName());
								// A zero total creates no header; one of two messages is shown,
								// depending on whether the customer is active.
								if (cust.isActive()) {
									proxyPL.setMessage(res
											.getString(" proxyPL_Message65")
											+ " "
											+ msg
											+ " "
											+ res
													.getString(" proxyPL_Message67"));
								} else {
									proxyPL.setMessage(res
											.getString(" proxyPL_Message65")
											+ " "
											+ msg
											+ " "
											+ res
													.getString(" proxyPL_Message800"));
								}
							}
						} else {
							// Reached when the statement scope has no open transactions.
							String msg = formatCustomer(cust.getNumber() + " "
									+ cust.getName());
							proxyPL.setMessage(res
									.getString(" proxyPL_Message65")
									+ " "
									+ msg
									+ " "
									+ res.getString(" proxyPL_Message68"));
						}
					} else {
						// Reached when the frequency lookup returned null for this customer.
						String msg = formatCustomer(cust.getNumber() + " "
								+ cust.getName());
						proxyPL.setMessage(res
								.getString(" proxyPL_Message65")
								+ " "
								+ msg
								+ " "
								+ res.getString(" proxyPL_Message69"));
					}
					// The bar advances once per selected customer, whatever the outcome.
					proxyPL.incrementBar();
				}
			} else {
				// An empty or null selection only reports this message.
				proxyPL.setMessage(res.getString(" proxyPL_Message70"));
			}

		}
	}

	/**
	 * Pads the customer text with spaces to 53 characters so progress messages line up; longer
	 * text is returned unchanged. For example, "12 ABC" (6 characters) gets 47 spaces.
	 */
	private String formatCustomer(String msg) {
		StringBuilder sb = new StringBuilder(msg);
		while (sb.length() < 53) {
			sb.append(SPACE);
		}
		return sb.toString();
	}

}
