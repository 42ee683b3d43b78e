/*
 * Generates periodical invoices one customer at a time for the business unit, cluster or frequency
 * and customer range held in the periodical parameters. initializeGeneralData stores those
 * parameters in globalParam, picks the customers and makes them the input list.
 * initializeFixedData, or setLogFilesForInvoiceJob for a job run, sets up the log files. Each
 * customer then goes through doGenerate and generateCustomerInvoice, which hand the work to a
 * customer generator and one client generator per client. endOperations reports the counters those
 * steps raised. globalParam is read almost everywhere, so initializeGeneralData must run before
 * the other steps.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.ActivityPerInvoice;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.bl.product.Activity;
import obvatia.bl.pwb.Client;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDActivityPerInvoice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.pwb.IPDInventoryCategoryProduct;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Implements the generation of all customer invoices for an invoice frequency,
 * a cluster or a customer range.
 * 
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorPeriodical extends
		AbstractInvoiceGenerator<Customer> {

	/**
	 * Filled from Main.getBean in initializeFixedData and used to load the price and discount
	 * lists for each customer's clients.
	 */
	protected IPricesPDHelper pdPrices;
	/**
	 * Read only when the CAPPEDCLIENTINVOICES or CLIENTCEILINGAMOUNT module is present, to load
	 * the inventory categories for each customer.
	 */
	protected IPDInventoryCategoryProduct pdInventoryCategoryProduct;
	/**
	 * Stores the ActivityPerInvoice links written for activities left uninvoiced when activities
	 * are closed for the period.
	 */
	protected IPDActivityPerInvoice pdActivityPerInvoice;

	/**
	 * The inherited global parameters cast to their periodical type in initializeGeneralData; null
	 * until that call.
	 */
	private InvoiceParametersForPeriodicalInvoiceDTO globalParam;

	/**
	 * Separates the fields of each line in the not-invoiced-activities log, for example customer
	 * number, activity code and end date.
	 */
	protected static final String LOG_SEPARATOR = ";";

	@Override
	protected List<?> collect(Customer attachedSource, GlobalCollection source,
			InvoiceParametersForGlobalUseDTO invoiceParameters)
			throws ServerArchipelException {
		return null;
	}

	/**
	 * da definire quali sequenze possono essere bloccate.
	 * 
	 * @throws ServerArchipelException
	 */
	@Override
	protected void lockSequences() throws ServerArchipelException {

	}

	@Override
	protected boolean validateParameters(Customer attachedObject)
			throws ServerArchipelException {
		return true;
	}

	/**
	 * Creates the invoice loggers and writes their headers, then logs the system settings and
	 * modules; it needs globalParam and invoiceLog to be set already.
	 */
	@Override
	protected void initializeFixedData(List<Customer> inputParameters,
			InvoiceParametersForGlobalUseDTO invParams)
			throws ServerArchipelException {
		String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
		// Log informations
		int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
		pdPrices = Main.getBean(IPricesPDHelper.class);
		// For a revenue run only the missing-price and not-processed-notes file names get the
		// "ForRevenue" suffix, so they stay apart from the normal run's files; the other logs keep
		// their plain names.
		String suffix = ((InvoiceParametersForPeriodicalInvoiceDTO) invParams)
				.isGenerateRevenueInvoices() ? "ForRevenue" : "";
		// A run from the invoice job already has its loggers from setLogFilesForInvoiceJob, so
		// none are created or initialised here.
		if (!globalParam.isRunFromInvoiceJob()) {
			logMissingPrices = initializeInvoiceLogger(
					invParams.getCallbackobject(), MISSING_PRICE_FILE_NAME
							+ suffix, dialogCode, debugLevel,
					invoiceLog.getAbsLogProcessJobID());
			logNotProcessedNotes = initializeInvoiceLogger(
					invParams.getCallbackobject(), NOT_PROCESSED_FILE_NAME
							+ suffix, dialogCode, debugLevel,
					invoiceLog.getAbsLogProcessJobID());
			logNotInvoicedActivities = initializeInvoiceLogger(
					invParams.getCallbackobject(),
					NOT_INVOICED_ACTIVITTIES_FILE_NAME, dialogCode, debugLevel,
					invoiceLog.getAbsLogProcessJobID());
			// The not-closed-batches log exists only with the PWB basis module; without it the
			// field is left as it was, and endOperations checks it for null.
			if (getInvoiceSettingAndModulesReader().isModulePWBBasis())
				logNotClosedBatches = initializeInvoiceLogger(
						invParams.getCallbackobject(),
						NOT_CLOSED_BATCHES_FILE_NAME, dialogCode, debugLevel,
						invoiceLog.getAbsLogProcessJobID());
			logNotInvoicedCustomers = initializeInvoiceLogger(
					invParams.getCallbackobject(),
					NOT_INVOICED_CUSTOMERS_FILE_NAME, dialogCode, debugLevel,
					invoiceLog.getAbsLogProcessJobID());
			// An IOException while writing the headers is printed and not rethrown, so generation
			// goes on.
			try {
				logMissingPrices.initLogMissingPrices();
				logNotProcessedNotes.initLogNotProcessedNotes();
				logNotInvoicedActivities.initLogNotInvoicedActivities();
				if (getInvoiceSettingAndModulesReader().isModulePWBBasis())
					logNotClosedBatches.initLogNotClosedBatches();
				logNotInvoicedCustomers.initLogNotInvoicedCustomers();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs in both the job and the interactive case.
		logSystemSettingsAndModules(true);
	}

	/**
	 * Runs a customer under the default AbsTransactional settings, without the commit and
	 * new-transaction options that doGenerateAndCommit asks for.
	 */
	@AbsTransactional
	public void doGenerateOnlySimulate(Customer o)
			throws ServerArchipelException {
		generateCustomerInvoice(o);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see obvatia.bl.invgen.AbstractInvoiceGenerator#doGenerate(obvatia.dal.
	 * GenericPersistentObject)
	 */
	@Override
	public ArrayList doGenerate(Customer o) throws ServerArchipelException {
		// A simulation job stores nothing unless the STORETESTINVINVOICEJOB setting is on; every
		// other run commits each customer through doGenerateAndCommit. Both calls go through
		// self(this) and not through this, since a direct call would bypass any proxy that applies
		// @AbsTransactional.
		if (globalParam.isSimulationJob()
				&& !getInvoiceSettingAndModulesReader().getBooleanSystemSetting(
						"STORETESTINVINVOICEJOB")) {
			((InvoiceGeneratorPeriodical) self(this))
					.doGenerateOnlySimulate(o);
		} else {
			((InvoiceGeneratorPeriodical) self(this)).doGenerateAndCommit(o);
		}
		// Callers get no list back from this generator.
		return null;
	}

	/**
	 * Each customer gets its own new transaction, which is committed when the customer is done.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void doGenerateAndCommit(Customer o)
			throws ServerArchipelException {

		generateCustomerInvoice(o);
	}

	/**
	 * generate invoice for one customer
	 * 
	 * @throws ServerArchipelException
	 */
	private void generateCustomerInvoice(Customer o)
			throws ServerArchipelException {

		// Prepares the customer parameters, then runs once per group of activities that belong on
		// a separate invoice, or once if there are no groups. In each pass it invoices the
		// customer itself, its clients, or both. Afterwards it handles the activities that were
		// left uninvoiced.
		CustomerInvoiceGeneratorPeriodical customerGenerator = Main
				.getBean(CustomerInvoiceGeneratorPeriodical.class);
		customerGenerator.setParentAbstractInvoiceGenerator(this);
		InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		custParams.setCustomer(o);
		custParams.setCheckFreeOfCharge(true);
		// Without an invoice address on the customer, the address comes from the debtor, which
		// must then be set. The two extra names follow the same test, so they come from the debtor
		// even when the customer has extra names of its own.
		custParams
				.setAddress(o.getInvoiceAddress() != null ? o
						.getInvoiceAddress() : o.getDebtor()
						.getInvoiceAddress());
		custParams
				.setExtraName1(o.getInvoiceAddress() != null ? o.getExtraname1()
						: o.getDebtor().getExtraname1());
		custParams
				.setExtraName2(o.getInvoiceAddress() != null ? o.getExtraname2()
						: o.getDebtor().getExtraname2());
		customerGenerator.setGlobalParam(this.invoiceParametersForGlobalUseDTO);
		customerGenerator.setTheSameCustomer(false);
		// Type 1 when a cut-off date is given, otherwise 4; with type 4 a pass that has no
		// activity group loads every activity invoiced by the business unit.
		custParams.setInvoiceType(globalParam.getCutOffDate() != null ? 1
				: 4);
		ArrayList custActivities = null;

		ArrayList customerActivitiesForDifferentInvoice = customerGenerator
				.getCustomerActivitiesForDifferentInvoice(custActivities,
						this.invoiceEntities,
						globalParam.getFromDateInAdvance(), custParams);

		Iterator itCustomerActivitiesForDifferentInvoice = null;

		// The iterator stays null when there are no groups, so the do-while body runs exactly
		// once, with custActivities null.
		if (customerActivitiesForDifferentInvoice != null
				&& customerActivitiesForDifferentInvoice.size() > 0)
			itCustomerActivitiesForDifferentInvoice = customerActivitiesForDifferentInvoice
					.iterator();

		boolean customerChanged = false;
		// Starts at -1 so that only the first pass counts as a customer change: for ID 42, the
		// first pass compares -1 with 42 and gives true, and later passes compare 42 with 42 and
		// give false.
		long prevCustID = -1;

		// Reset for each customer; the generators add to this set during the loop, and the block
		// after the loop reads it.
		this.invoiceEntities.setActivitiesNotInvoiced(new HashSet<Activity>());
		this.invoiceEntities.setDirectInvoiceAllServices(globalParam
				.isDirectInvoiceAllServices());
		// for every collection of activities per different invoice
		do {
			if (itCustomerActivitiesForDifferentInvoice != null
					&& itCustomerActivitiesForDifferentInvoice.hasNext()) {
				// An element that is not an ArrayList leaves custActivities holding the previous
				// group.
				Object obj = itCustomerActivitiesForDifferentInvoice.next();
				if (obj instanceof ArrayList)
					custActivities = (ArrayList) obj;
			}
			// check if customer has changed
			customerChanged = (prevCustID != o.getID());
			if (custActivities == null
					&& custParams.getInvoiceType() == 4) {
				custActivities = pdCustomerActivities
						.getAllActivitiesInvoicedByBU(o.getID(),
								globalParam.getInvoiceBU().getID(), null, -1L,
								-1L);
			}
			this.invoiceEntities.setCustomerActivities(custActivities);
			custParams.setCustomerChanged(customerChanged);

			if (customerGenerator.hasModule("CAPPEDCLIENTINVOICES")
					|| customerGenerator.hasModule("CLIENTCEILINGAMOUNT")) {
				this.invoiceEntities
						.setAllInventoryCategory(pdInventoryCategoryProduct
								.getAllInventoryCategoryUseForInvoicingPerCustomer(
										o.getID(), o.getCountry().getID()));
			}

			// Clears what the customer generator gathered in the previous pass before it starts
			// again.
			customerGenerator.resetDataToProcess();

			// The customer and client flags are checked separately, so one pass can invoice both
			// the customer and its clients.
			if (globalParam.isPwbCustomers()) {
				customerGenerator.doGenerate(o, invoiceEntities, custParams);
			}

			if (globalParam.isPwbClients()) {
				pdCustomer.loadCustomerResidentialSettings(o);
				customerGenerator.setParameters(custParams);
				// Dates already on invoiceEntities are kept; only missing ones take the global
				// from and to dates.
				if (invoiceEntities.getStartDate() == null) {
					invoiceEntities.setStartDate(globalParam.getFromDate());
				}
				if (invoiceEntities.getEndDate() == null) {
					invoiceEntities.setEndDate(globalParam.getToDate());
				}
				customerGenerator.setInvoiceEntities(invoiceEntities);

				ArrayList<Client> clientsPerCustomer = (ArrayList<Client>) customerGenerator
						.getInitialCollection(CustomerCollection.CLIENTS);
				if (clientsPerCustomer != null && !clientsPerCustomer.isEmpty()) {
					// One parameter object serves all of this customer's clients; its invoice type
					// and client are set again for each client below.
					InvoiceParametersForClientDTO clientParam = setInfoClientParams(o);
					clientParam.setInvoiceBU(globalParam.getInvoiceBU());
					// Both lists are the ones active at the end date; the boolean asks for price
					// lists when true and discount lists when false.
					clientParam.setwPriceLists(pdPrices.getAllActivePriceLists(
							o, 1, invoiceEntities.getEndDate(),
							true));
					clientParam.setwDiscountLists(pdPrices
							.getAllActivePriceLists(o, 1,
									invoiceEntities.getEndDate(), false));

					clientParam
							.setPlpcLines(customerGenerator
									.getInitialCollection(CustomerCollection.PLPC));
					clientParam
							.setWcpcLines(customerGenerator
									.getInitialCollection(CustomerCollection.WEIGHINGCATEGORYPERCUSTOMER));

					// Each client gets its own ClientInvoiceGenerator, tied to the shared customer
					// generator, and is processed with the same invoiceEntities.
					for (Client client : clientsPerCustomer) {
						client.setCustomer(o);

						writeMessage(res.getString("msgInvClient") + ": "
								+ client.getClientNumber() + " "
								+ client.getName());

						// initialize global generator for client and its
						// children
						ClientInvoiceGenerator clientInvoiceGenerator = Main
								.getBean(ClientInvoiceGenerator.class);
						clientInvoiceGenerator
								.setCustomerInvoiceGenerator(customerGenerator);

						invoiceEntities.setClient(client);
						// Overrides the type 1 set by setInfoClientParams with the same cut-off
						// rule as the customer: 1 with a cut-off date, 4 without.
						clientParam
								.setInvoiceType(globalParam.getCutOffDate() != null ? 1
										: 4);
						clientParam.setClient(client);
						clientInvoiceGenerator.processClient(client,
								invoiceEntities, clientParam);
					}
				}
			}
			prevCustID = o.getID();
		} while (itCustomerActivitiesForDifferentInvoice != null
				&& itCustomerActivitiesForDifferentInvoice.hasNext());

		// Runs only when activities were left uninvoiced, invoicing per activity is on, an invoice
		// was created and that first invoice has no next-period start date.
		if (invoiceEntities.getActivitiesNotInvoiced() != null
				&& invoiceEntities.getActivitiesNotInvoiced().size() > 0
				&& getInvoiceSettingAndModulesReader().isInvoicePerActivity()
				&& invoiceEntities.firstInvoiceCreated != null
				&& invoiceEntities.firstInvoiceCreated.getNextPeriodStartDate() == null) {
			Iterator activitiesInvoicedIt = invoiceEntities
					.getActivitiesNotInvoiced().iterator();
			while (activitiesInvoicedIt.hasNext()) {
				Activity activity = (Activity) activitiesInvoicedIt.next();
				// When activities are closed for the period, each one is linked to the first
				// created invoice, with restoreCutOffDate false, so it is recorded as handled by
				// that invoice.
				if (globalParam.isCloseActivitiesForPeriod()) {
					ActivityPerInvoice activityPerInvoice = new ActivityPerInvoice();
					activityPerInvoice
							.setInvoiceHeader(invoiceEntities.firstInvoiceCreated);
					activityPerInvoice.setActivity(activity);
					activityPerInvoice.setRestoreCutOffDate(false);
					try {
						pdActivityPerInvoice.create(activityPerInvoice);
					} catch (Exception ex) {
						// Any failure while storing the link ends this customer with an
						// InvoiceGenerationException that carries only the message.
						throw new InvoiceGenerationException(ex.getMessage());
					}
				}
				// Writes one line at level 3, for example "1001;ACT7;" when activities are not
				// closed, or the same line with the first invoice's end date at the end when they
				// are.
				addToLog(
						logNotInvoicedActivities,
						o.getNumber()
								+ LOG_SEPARATOR
								+ activity.getCode()
								+ LOG_SEPARATOR
								+ (globalParam.isCloseActivitiesForPeriod() ? invoiceEntities.firstInvoiceCreated
										.getEndDate() : ""),
						3);
				// This count decides in endOperations whether the not-invoiced-activities summary
				// is shown.
				incrementNoOfNotInvoicedActivities();
			}
		}
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(
			Customer attachedSource) throws ServerArchipelException {

	}

	@Override
	public void doUpdateStatusOfPersistentObject(Customer attachedSource)
			throws ServerArchipelException {

	}

	@Override
	public boolean initializeGeneralData(
			InvoiceParametersForGlobalUseDTO invoiceParameters)
			throws ServerArchipelException {
		// globalParam is taken from the inherited invoiceParametersForGlobalUseDTO field and not
		// from the argument.
		globalParam = (InvoiceParametersForPeriodicalInvoiceDTO) invoiceParametersForGlobalUseDTO;
		writeInitialMessages(globalParam);
		invoiceEntities.setSimulationJob(globalParam.isSimulationJob());
		ArrayList customers = getCustomersToInvoice(globalParam);
		// Returning false reports that there is nothing to generate for these parameters.
		if (customers == null || customers.isEmpty()) {
			writeErrorLOG(res.getString("tproxyPL_ErrorMessage"));
			return false;
		} // no customers

		writeMessage(customers.size() + " " + res.getString("msgNoCust"));

		// With any debug level above 0, runs are limited to 100 customers: 101 customers at level
		// 1 return false, while exactly 100 go ahead.
		if (getInvoiceSettingAndModulesReader().getDEBUG_LEVEL() > 0
				&& customers.size() > 100) {
			writeErrorLOG(res.getString("msgDebugInvoice"));
			return false;
		}

		// These customers become the inherited input list, which is then handed to doGenerate one
		// customer at a time.
		inputPersistentObjects = customers;

		return true;
	}

	/**
	 * Builds the shared client parameters with invoice type 1 and the global invoice date; the
	 * caller fills in the business unit, price lists, lines and client.
	 */
	private InvoiceParametersForClientDTO setInfoClientParams(Customer c)
			throws ServerArchipelException {
		InvoiceParametersForClientDTO clientParams = new InvoiceParametersForClientDTO();
		clientParams.setInvoiceType(1);
		clientParams.setInvoiceDate(invoiceParametersForGlobalUseDTO
				.getInvoiceDate());
		return clientParams;
	}

	private void writeInitialMessages(
			InvoiceParametersForPeriodicalInvoiceDTO globalParam)
			throws ServerArchipelException {
		// Echoes the run's selection: the business unit, then either the cluster or the frequency,
		// and the customer range only for a frequency run that does not cover all customers.
		writeMessage(res.getString("Invoice_Business_Unit") + " "
				+ globalParam.getInvoiceBU().getCode() + " "
				+ globalParam.getInvoiceBU().getDescription());
		if (globalParam.getCluster() != null)
			writeMessage(res.getString("Cluster") + " "
					+ globalParam.getCluster().getCode() + " "
					+ globalParam.getCluster().getDescription());
		else {
			writeMessage(res.getString("Frequency")
					+ " "
					+ globalParam.getInvoiceFrequency()
							.getInvoiceFrequencyNumber()
					+ " "
					+ globalParam.getInvoiceFrequency().getDescription(
							session.getCurrentLanguage()));
			if (!globalParam.isAllCustomers())
				writeMessage(res.getString("From_Customer") + " "
						+ globalParam.getMinCustomerNo() + " "
						+ res.getString("to") + " "
						+ globalParam.getMaxCustomerNo());
		}

		// A cut-off date or a corrections-only run gives the cut-off style header; otherwise the
		// run is treated as additional invoices for a from-to period.
		if (globalParam.getCutOffDate() != null
				|| globalParam.isOnlyGenerateCorectionInv()) {
			if (globalParam.isOnlyGenerateCorectionInv()) {
				writeMessage(res.getString("msgOnlyGenInvForCorr"));
				if (globalParam.isGenerateCreditInvoice())
					writeMessage("\t"
							+ res.getString("msgGenerateCreditInvoices"));
			} else if (globalParam.getFromDateInAdvance() == null)
				writeMessage(res.getString("Not_yet_invoiced"));
			else
				writeMessage(res.getString("InvoicedInAdv"));

			// In a corrections-only run without a cut-off date the value shows as the text "null";
			// the untilDate note is added only with an in-advance period and the
			// CORRECTIONSINVOICESINADVANCE module.
			writeMessage("\t"
					+ res.getString("Cut_Off_Date")
					+ " "
					+ (globalParam.getFromDateInAdvance() != null
							&& this.getInvoiceSettingAndModulesReader()
									.hasModule(
											"CORRECTIONSINVOICESINADVANCE") ? "("
							+ res.getString("msgInvServUntDate") + ")" + " "
							: "")
					+ ": "
					+ (globalParam.getCutOffDate() != null ? ABSUtil
							.getDefaultDateFormat().format(
									globalParam.getCutOffDate()) : "null"));
		} else {
			writeMessage(res.getString("Additional_invoices"));
			// This branch formats fromDate and toDate directly, so both must be set when there is
			// no cut-off date and the run is not corrections-only.
			writeMessage("\t"
					+ res.getString("From_Date")
					+ " "
					+ ABSUtil.getDefaultDateFormat().format(
							globalParam.getFromDate()) + " "
					+ res.getString("to") + " "
					+ ABSUtil.getDefaultDateFormat().format(
							globalParam.getToDate()));
		}

		writeMessage(res.getString("Invoice_Date")
				+ " "
				+ ABSUtil.getDefaultDateFormat().format(
						globalParam.getInvoiceDate()));

		// An in-advance from date expects its to date as well, since both are formatted.
		if (globalParam.getFromDateInAdvance() != null)
			writeMessage(res.getString("InvoicedInAdv1")
					+ " "
					+ ABSUtil.getDefaultDateFormat().format(
							globalParam.getFromDateInAdvance())
					+ " "
					+ res.getString("to")
					+ " "
					+ ABSUtil.getDefaultDateFormat().format(
							globalParam.getToDateInAdvance()));

		if (globalParam.isOnlySales())
			writeMessage(res.getString("msgOnlySalesNotes"));

	}

	/**
	 * End operations display final message if necessary
	 * 
	 * @param inputParams
	 */
	@Override
	protected void endOperations(List<Customer> inputParams)
			throws ServerArchipelException {
		// Read once here and passed to the not-closed-batches message below.
		boolean hasModulePWBBASIS = this.getInvoiceSettingAndModulesReader()
				.hasModule("PWBBASIS");
		// Each counter above zero produces an error line with its count and the name of the log
		// file holding the details.
		if (noOfMissingPrices > 0) {
			writeErrorLOG(res.getString(" proxyPL_ErrorMessage2")
					+ " "
					+ noOfMissingPrices
					+ " "
					+ res.getString("missing_prices_see_")
					+ logMissingPrices.getLogProcessing().getLogFileName()
					+ ">");
		}

		if (noOfNotProcessedNotes > 0) {
			writeErrorLOG(res.getString(" proxyPL_ErrorMessage2")
					+ " "
					+ noOfNotProcessedNotes
					+ " "
					+ res.getString("not_processed_notes")
					+ logNotProcessedNotes.getLogProcessing().getLogFileName()
					+ ">");
		}

		if (noOfNotInvoicedActivities > 0 && logNotInvoicedActivities != null) {
			writeErrorLOG(res.getString(" proxyPL_ErrorMessage2")
					+ " "
					+ noOfNotInvoicedActivities
					+ " "
					+ res.getString("not_invoiced_activities")
					+ logNotInvoicedActivities.getLogProcessing()
							.getLogFileName() + ">");
		}

		if (noOfNotClosedBatches > 0 && logNotClosedBatches != null) {
			writeErrorLOG(
					hasModulePWBBASIS,
					res.getString(" proxyPL_ErrorMessage2")
							+ " "
							+ noOfNotClosedBatches
							+ " "
							+ res.getString("not_cloased_batches")
							+ logNotClosedBatches.getLogProcessing()
									.getLogFileName() + ">");
		}

		if (noOfNotInvoicedCustomers > 0 && logNotInvoicedCustomers != null) {
			writeErrorLOG(res.getString(" proxyPL_ErrorMessage2")
					+ " "
					+ noOfNotInvoicedCustomers
					+ " "
					+ res.getString("not_invoiced_customers")
					+ logNotInvoicedCustomers.getLogProcessing()
							.getLogFileName() + ">");
		}

		writeMessage(res.getString("Number_of_invoices") + " "
				+ noOfInvoicesGenerated);
		// With a cut-off date the summary also gives the frequency number, if any, and the last
		// generated amount; amounts are rounded to three decimals.
		if (globalParam.getCutOffDate() != null)
			writeMessage(res.getString("Total_invoice_amount")
					+ " "
					+ ABSUtil.round(generatedAmount, 3)
					+ ", "
					+ res.getString("last_gen_invoice")
					+ " "
					+ (globalParam.getInvoiceFrequency() != null ? res
							.getString("frequency")
							+ globalParam.getInvoiceFrequency()
									.getInvoiceFrequencyNumber()
							: " ")
					+ " "
					+ ABSUtil.round(lastGeneratedAmount, 3));
		else
			writeMessage(res.getString("Total_invoice_amount") + " "
					+ ABSUtil.round(generatedAmount, 3));
	}

	/**
	 * if the invoices are generated in a invoicejob the log files are already
	 * instantiate in a ScheduledProcessLogFile object and we assigned the
	 * objects to the existing log files.
	 * 
	 * @param lpi
	 * @throws ServerArchipelException
	 */
	public void setLogFilesForInvoiceJob(
			ScheduledProcessLogFile lpi,
			ScheduledProcessLogFile invActivities,
			ScheduledProcessLogFile logMissingPrice,
			ScheduledProcessLogFile logNotprocessedNotes,
			ScheduledProcessLogFile logNotClosedBtchs,
			ScheduledProcessLogFile logNotInvoicedCust)
			throws ServerArchipelException {
		// Wraps the job's existing log files as this generator's loggers; initializeFixedData
		// creates no loggers in a job run, so this must be called before generation. The
		// not-closed-batches file is used only with the PWB basis module.
		this.invoiceLog = invoiceLoggerForInvoiceJob(lpi);
		this.logMissingPrices = invoiceLoggerForInvoiceJob(logMissingPrice);
		this.logNotProcessedNotes = invoiceLoggerForInvoiceJob(logNotprocessedNotes);
		this.logNotInvoicedActivities = invoiceLoggerForInvoiceJob(invActivities);
		if (getInvoiceSettingAndModulesReader().isModulePWBBasis())
			this.logNotClosedBatches = invoiceLoggerForInvoiceJob(logNotClosedBtchs);
		this.logNotInvoicedCustomers = invoiceLoggerForInvoiceJob(logNotInvoicedCust);
	}

}
