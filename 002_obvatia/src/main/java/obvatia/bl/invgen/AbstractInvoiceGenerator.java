/*
 * Drives one batch of invoice generation: doGenerate(list, parameters) fixes the order of the
 * steps that subclasses fill in, and calls the per-object doGenerate through a transactional proxy
 * made by self. The state of a run lives in the instance: the parameters, the list of source
 * objects, the loggers, the counters and a per-object collection cache. Customer generators call
 * back into the increment and write methods while the run goes on, and endOperations reads the
 * counters at the end. Every write, progress and log getter delegates to invoiceLog, so it needs a
 * logger set first.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.cust.SoilTicketGenetaror;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactionAspect;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;

/**
 * The run of one invoice generation (new mechanism) over a list of source objects: customers,
 * route controls, delivery notes or invoices. doGenerate(list, parameters) is the entry point;
 * the subclasses fill in the steps (general and fixed data, validation, the generation of one
 * object, its status update and the end operations) and hand each customer to a customer
 * invoice generator, which reports back through the counters and log files held here.
 */
public abstract class AbstractInvoiceGenerator<T extends PersistentObject> {

	/**
	 * Public base names for the side log files of a run, with a separate DIRECT_ set beside the
	 * plain ones.
	 */
	public static final String MISSING_PRICE_FILE_NAME = "MissingPrices";
	public static final String NOT_PROCESSED_FILE_NAME = "NotProcessedNotes";
	public static final String NOT_CLOSED_BATCHES_FILE_NAME = "NotClosedBatches";
	public static final String NOT_INVOICED_ACTIVITTIES_FILE_NAME = "NotInvoicedActivities";
	public static final String NOT_INVOICED_CUSTOMERS_FILE_NAME = "NotInvoicedCustomers";
	public static final String DIRECT_MISSING_PRICE_FILE_NAME = "DirectMissingPrices";
	public static final String DIRECT_NOT_PROCESSED_FILE_NAME = "DirectNotProcessedNotes";
	public static final String DIRECT_NOT_CLOSED_BATCHES_FILE_NAME = "DirectNotClosedBatches";
	public static final String PROCESSING_FILE_NAME_FINALIZATION = "Finalization";

	/**
	 * The session and resource bundle are taken once, when the generator is built, so every
	 * message of the run uses the language current at that moment.
	 */
	protected Session session = AppServer.getCurrentSession();
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));

	/**
	 * validateStopStatus uses pdStop, pdRouteControl and pdRoute, and getCustomersToInvoice uses
	 * pdCustomer, so these must be set before those methods run.
	 */
	protected IPDCustomer pdCustomer;
	protected IPDCustomerActivities pdCustomerActivities;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDRouteControl pdRouteControl;
	protected IPDRouteStop pdRouteStop;
	protected IPDRoute pdRoute;
	protected IPDStop pdStop;
	protected IPDPaymentTerms pdPaymentTerms;
	protected IPDCurrency pdCurrency;

	protected InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO;
	/**
	 * Created with the generator and never replaced here, so the same instance lives across runs.
	 */
	protected InvoiceEntities invoiceEntities = new InvoiceEntities();
	/**
	 * Null until the first call of getInvoiceSettingAndModulesReader, which is why reads go
	 * through that getter.
	 */
	protected InvoiceSettingAndModulesReader invoiceSettingAndModulesReader;

	/** The objects that the run generates for; initializeGeneralData may replace them. */
	protected List<T> inputPersistentObjects;
	protected ArrayList invoicesGenerated = new ArrayList();

	/**
	 * Chosen or created at the start of doGenerate(list, parameters) and closed in its finally
	 * block; getProxyPL and the write methods use it directly.
	 */
	protected InvoiceLogger invoiceLog;
	/**
	 * Side logs that may stay null; the addToLog methods skip a null logger.
	 */
	public InvoiceLogger logMissingPrices;
	public InvoiceLogger logNotProcessedNotes;
	public InvoiceLogger logNotClosedBatches;
	public InvoiceLogger logNotInvoicedActivities;
	public InvoiceLogger logNotInvoicedCustomers;
	public InvoiceLogger logFinalization;

	/**
	 * Nothing here resets the counters, so a second run on the same instance adds to the totals of
	 * the first.
	 */
	protected int noOfMissingPrices;
	protected int noOfNotProcessedNotes;
	protected int noOfNotClosedBatches;
	protected int noOfNotInvoicedActivities;
	protected int noOfNotInvoicedCustomers;
	protected int noOfInvoicesGenerated;
	protected double generatedAmount;
	protected double lastGeneratedAmount;

	/**
	 * The loop in doGenerate clears this before each object, so a collection is never served to a
	 * later object.
	 */
	private final EnumMap<GlobalCollection, List<?>> globalCollections = new EnumMap<GlobalCollection, List<?>>(GlobalCollection.class);

	/*-------------- the steps of a run --------------*/

	/** Reads what the whole run needs; false stops the run before any object is generated. */
	public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException {
		return true;
	}

	/**
	 * Receives inputPersistentObjects as it stands after initializeGeneralData and may replace the
	 * field itself; the loop then walks the replaced list.
	 */
	protected abstract void initializeFixedData(List<T> inputParams, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException;

	/** Locks the sequences that the run draws numbers from; a generator that draws none locks none. */
	protected void lockSequences() throws ServerArchipelException {
	}

	/** Whether the object is generated for; every object is by default. */
	protected boolean validateParameters(T obj) throws ServerArchipelException {
		return true;
	}

	/**
	 * Called only for objects that passed validateParameters, just before their generation, so the
	 * data it loads is ready for doGenerate(obj).
	 */
	protected abstract void initializeFixedDataPersistentObjectDependent(T obj) throws ServerArchipelException;

	/**
	 * The run calls this through self(this), so its AbsTransactional settings apply; the run loop
	 * ignores the list it returns.
	 */
	public abstract ArrayList doGenerate(T obj) throws ServerArchipelException;

	public abstract void doUpdateStatusOfPersistentObject(T obj) throws ServerArchipelException;

	/** Reports the number and the total amount of the invoices generated. */
	protected void endOperations(List<T> inputParams) throws ServerArchipelException {
		// With three invoices of 10.5, 20 and 4.25, the log shows the count 3 and the total 34.75
		// as returned by ABSUtil.round(…, 3).
		writeMessage(res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);
		writeMessage(res.getString("Total_invoice_amount") + " " + ABSUtil.round(generatedAmount, 3));
	}

	protected abstract List<?> collect(T obj, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException;

	/**
	 * Runs the generation for the given objects: the log of the run, general and fixed data, the
	 * sequence locks, then for each object that validates its own data, its generation (which
	 * updates its status), and at last the end operations. The log is closed in any case.
	 */
	public void doGenerate(List<T> inputParams, InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException {
		// Stored before anything else, since the steps and the getters read these fields rather
		// than the arguments.
		this.invoiceParametersForGlobalUseDTO = invoiceParameters;
		this.inputPersistentObjects = inputParams;
		// The context hands the generator a logger that is not opened yet; the invoice job opens it on its log file first.
		if (invoiceLog == null || invoiceLog.getLogProcessing() == null && invoiceLog.getProxyPL() == null)
			invoiceLog = initializeInvoiceLogger(invoiceParameters.getCallbackobject(), invoiceParameters.getProcessingFileName(),
					invoiceParameters.getDialogcode(), getInvoiceSettingAndModulesReader().getDEBUG_LEVEL(), -1);
		// Past the check above, invoiceLog is never null: a logger that has a log file or a
		// progress proxy is kept (one from invoiceLoggerForInvoiceJob has a file), and any other
		// is replaced, with -1 as the job id.
		try {
			// A false result ends the run with no fixed data, no locks and no endOperations, so no
			// count or total is written.
			if (!initializeGeneralData(invoiceParameters))
				return;
			// Passes the field, not the argument, so a list replaced by initializeGeneralData is
			// the one used.
			initializeFixedData(inputPersistentObjects, invoiceParameters);
			lockSequences();
			// A null list ends the run after the locks are taken and skips endOperations; an empty
			// list still reaches endOperations and reports a count of 0.
			if (inputPersistentObjects == null)
				return;
			// The bar counts every object, including any that validateParameters rejects.
			setNoOfUnitsBar(inputPersistentObjects.size());
			for (T obj : inputPersistentObjects) {
				globalCollections.clear();
				if (!validateParameters(obj))
					continue;
				// An exception here or in the generation below leaves the loop, so the remaining
				// objects and endOperations are skipped.
				initializeFixedDataPersistentObjectDependent(obj);
				// the generation of the object updates its status itself (a route control's ends done), under its own
				// transactional settings (a direct run's route control is committed before its soil tickets are made)
				((AbstractInvoiceGenerator<T>) self(this)).doGenerate(obj);
			}
			endOperations(inputPersistentObjects);
		} finally {
			invoiceLog.closeLoger();
		}
	}

	/** The collection of the given name for the object, collected once per object. */
	protected List<?> getInitialGlobalCollection(T obj, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		// The check is containsKey, not a null test, so a null returned by collect is cached as
		// well. Two ROUTESTOP requests for one object run collect once and return the same result
		// both times.
		if (!globalCollections.containsKey(name))
			globalCollections.put(name, collect(obj, name, param));
		return globalCollections.get(name);
	}

	/**
	 * This bean behind the transaction aspect, so that a call on the result runs under the
	 * AbsTransactional settings of the called method.
	 */
	protected Object self(Object bean) {
		// A new proxy is built on each call, once per object in the run loop; it wraps this same
		// instance, so fields set through it are the generator's own.
		AspectJProxyFactory factory = new AspectJProxyFactory(bean);
		// A class-based proxy can be cast to AbstractInvoiceGenerator, a class; an interface proxy
		// could not.
		factory.setProxyTargetClass(true);
		// Only calls made through the returned proxy pass through this aspect; a plain
		// this.doGenerate(obj) would not.
		factory.addAspect(Main.getBean(AbsTransactionAspect.class));
		return factory.getProxy();
	}

	/**
	 * Whether the stop of a route stop is invoiced directly: not when it was cancelled (status 1),
	 * moved out to another route (2) or is used only for special orders (services 1); a stop moved
	 * in (3) only when the stop it was moved out of is found, which it then knows.
	 */
	protected boolean validateStopStatus(Stop stop, RouteStop routeStop) throws ServerArchipelException {
		String customerText = "\t\tCustomer " + routeStop.getCustomer().getNumber() + ": ";
		// The checks run in this order and the first one that matches decides; a process line is
		// written only when a stop is rejected.
		if (stop.getStatus() == 1) {
			writeProcessLOG("\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
			writeWarningLOG(customerText + "No invoice was generated since the stop was cancelled !");
			return false;
		}
		if (stop.getStatus() == 2) {
			writeProcessLOG("\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
			// These loads come before the warning, which reads the route number, description and
			// driving date of the moved-to stop.
			pdStop.loadInfo(stop.getMoveToStop());
			pdRouteControl.loadInfo(stop.getMoveToStop().getRouteControl());
			pdRoute.loadInfo(stop.getMoveToStop().getRouteControl().getRoute());
			writeWarningLOG(customerText + "No invoice was generated since the stop was moved to route " + stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber() + " "
					+ stop.getMoveToStop().getRouteControl().getRoute().getDescription() + " for driving date "
					+ ABSUtil.getDefaultDateFormat().format(stop.getMoveToStop().getRouteControl().getDrivingDate()));
			return false;
		}
		// Reached only for statuses other than 1 and 2, so a cancelled stop that serves only
		// special orders gets the cancellation warning.
		if (stop.getServices() == 1) {
			writeProcessLOG("\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
			writeWarningLOG(customerText + "No invoice was generated since the stop is used only for special orders!");
			return false;
		}
		if (stop.getStatus() == 3) {
			// If the moved-out stop is found, it is attached to the caller's stop and its route
			// control is loaded, so the caller sees both after a true result.
			Stop moveOutStop = pdStop.getMoveOutStop(stop.getID());
			if (moveOutStop == null) {
				writeProcessLOG("\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
				writeWarningLOG(customerText + "No invoice was generated since the stop was moved in, but the moved out stop could not be found!");
				return false;
			}
			stop.setMoveOutStop(moveOutStop);
			pdRouteControl.loadInfo(moveOutStop.getRouteControl());
		}
		// True as well for any status not handled above, without loading anything.
		return true;
	}

	/** Generates the soil tickets of the route control's invoices and exports them. */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void doGenerateAndExportSoilTickets(RouteControl routeControl) throws ServerArchipelException {
		// The run's parameters must be an InvoiceParametersForDirectDTO, as the cast below
		// requires; the generator passes itself in.
		SoilTicketGenetaror soilTicketGenerator = Main.getBean(SoilTicketGenetaror.class);
		soilTicketGenerator.doGenerate(this, routeControl, false, (InvoiceParametersForDirectDTO) invoiceParametersForGlobalUseDTO);
	}

	/*-------------- shared data --------------*/

	public InvoiceSettingAndModulesReader getInvoiceSettingAndModulesReader() {
		// doGenerate needs this before any logger exists, to read the debug level.
		if (invoiceSettingAndModulesReader == null)
			invoiceSettingAndModulesReader = Main.getBean(InvoiceSettingAndModulesReader.class);
		return invoiceSettingAndModulesReader;
	}

	public InvoiceEntities getInvoiceEntities() {
		return invoiceEntities;
	}

	public InvoiceParametersForGlobalUseDTO getInvoiceParametersForGlobalUseDTO() {
		return invoiceParametersForGlobalUseDTO;
	}

	protected boolean getBooleanSystemSetting(String name) throws ServerArchipelException {
		return getInvoiceSettingAndModulesReader().getBooleanSystemSetting(name);
	}

	/**
	 * The customers of the periodical run: of its cluster, or of its invoice frequency and customer
	 * range. A cut-off run accepts the customers invoiced in arrear (rent period 0), a run in
	 * advance or for corrections only those invoiced in advance (1 and 2).
	 */
	protected ArrayList getCustomersToInvoice(InvoiceParametersForPeriodicalInvoiceDTO param) throws ServerArchipelException {
		// Cut-off date and no in-advance date gives [0]; cut-off and in-advance dates give [1, 2];
		// corrections only gives [1, 2] whatever the dates; with neither a cut-off date nor
		// corrections the list stays empty.
		ArrayList allowedCustomerRentPeriods = new ArrayList();
		if (param.getCutOffDate() != null || param.isOnlyGenerateCorectionInv()) {
			if (param.getFromDateInAdvance() == null && !param.isOnlyGenerateCorectionInv()) {
				allowedCustomerRentPeriods.add(0);
			} else {
				allowedCustomerRentPeriods.add(1);
				allowedCustomerRentPeriods.add(2);
			}
		}
		writeMessage(res.getString("msgCalculationNoCust"));
		// With a cluster, the invoice frequency and customer range are not used.
		if (param.getCluster() != null)
			return pdCustomer.getCustomersToInvoice(param.getCluster().getID(), false, allowedCustomerRentPeriods, param.getInvoiceBU(),
					param.isOnlyGenerateCorectionInv(), false, param.getPwbSelection() == 1, param.isOnlyGenerateCorectionInv(), false, false);
		// An all-customers run passes -1 for both bounds in place of the customer range.
		return pdCustomer.getCustomersToInvoice(param.getInvoiceFrequency().getID(),
				(param.isAllCustomers() ? -1 : param.getMinCustomerNo()), (param.isAllCustomers() ? -1 : param.getMaxCustomerNo()),
				false, false, allowedCustomerRentPeriods, param.getInvoiceBU(), param.isOnlyGenerateCorectionInv(), false,
				param.getPwbSelection() == 1, param.isOnlyGenerateCorectionInv(), false, false);
	}

	/*-------------- logging and progress --------------*/

	protected InvoiceLogger initializeInvoiceLogger(CallbackObject pl, String logFileName, String dialogCode, int debugLevel, long absLogProcessJobID) {
		InvoiceLogger logger = Main.getBean(InvoiceLogger.class);
		logger.initialize(pl, logFileName, dialogCode, debugLevel, absLogProcessJobID);
		return logger;
	}

	/** A logger that writes into a log file that the invoice job already opened. */
	protected InvoiceLogger invoiceLoggerForInvoiceJob(ScheduledProcessLogFile logFile) {
		InvoiceLogger logger = Main.getBean(InvoiceLogger.class);
		// There is no initialize call here: the logger gets only the debug level and the job's
		// open file, and that file makes doGenerate keep it.
		logger.DEBUG_LEVEL = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
		logger.setLogProcessing(logFile);
		return logger;
	}

	/** Writes the settings and modules that the run depends on into its log. */
	protected void logSystemSettingsAndModules(boolean periodicalInvoice) {
		InvoiceSettingAndModulesReader reader = getInvoiceSettingAndModulesReader();
		writeDebugMessage(1, "DEBUG_LEVEL=" + reader.getDEBUG_LEVEL());
		writeDebugMessage(1, "US=" + reader.isDeliveryDaysUS());
		writeDebugMessage(1, "CHECKINVOICEDBU=" + reader.isCheckInvoicedBU());
		if (periodicalInvoice)
			writeDebugMessage(1, "PWBBASIS=" + reader.isModulePWBBasis());
	}

	/**
	 * Works only once invoiceLog is set, as does getInvoiceLogProcessing.
	 */
	public ProxyCallbackProgressListener getProxyPL() {
		return invoiceLog.getProxyPL();
	}

	/** The log file of the run. */
	public ScheduledProcessLogFile getInvoiceLogProcessing() {
		return invoiceLog.getLogProcessing();
	}

	/** Writes the line to the log file of the given logger and shows it in the progress; a log that was not opened is passed by. */
	protected void addToLog(InvoiceLogger log, String message, int priority) {
		if (log != null)
			log.writeProcessLOG(priority, message);
	}

	/** Shows the line in the progress and writes it to the log file of the given logger, each when asked. */
	protected void addToLog(boolean writeToProxyPL, boolean writeToLog, InvoiceLogger log, String message, int priority) {
		if (log != null)
			log.writeProcessLOG(priority, message, writeToProxyPL, writeToLog);
	}

	/** Writes the line to the log file of the given logger only. */
	protected void addToLogWithoutProxyPL(InvoiceLogger log, String message, int priority) {
		// The same as the five-argument addToLog with false for the progress and true for the log
		// file.
		if (log != null)
			log.writeProcessLOG(priority, message, false, true);
	}

	public void writeProcessLOG(String message) {
		// Process lines go in at priority 1; writeWarningLOG writes warnings at priority 2.
		invoiceLog.writeProcessLOG(1, message);
	}

	public void writeMessage(String message) {
		invoiceLog.writeMessage(message);
	}

	public void writeMessage(String message, boolean writeToProxyPL) {
		invoiceLog.writeMessage(message, writeToProxyPL);
	}

	public void writeDebugMessage(int level, String message) {
		invoiceLog.showDebugMessage(level, message);
	}

	public void writeErrorLOG(String message) {
		invoiceLog.setErrorMessage(message);
	}

	public void writeErrorLOG(boolean addToLog, String message) {
		invoiceLog.setErrorMessage(addToLog, message);
	}

	public void writeWarningLOG(String message) {
		invoiceLog.writeProcessLOG(2, message);
	}

	public void setNoOfUnitsBar(int size) {
		invoiceLog.setNoOfUnitsBar(size);
	}

	public void setNoOfSubunitsBar(int size) {
		invoiceLog.setNoOfSubunitsBar(size);
	}

	public int getNoOfUnitsBar() {
		return invoiceLog.getNoOfUnitsBar();
	}

	public void incrementProgressBar() {
		invoiceLog.incrementProgressBar();
	}

	public void incrementProgressSubBar() {
		invoiceLog.incrementProgressSubBar();
	}

	/*-------------- counters that the customer generators report to --------------*/

	public void incrementNoOfNotInvoicedCustomers() {
		noOfNotInvoicedCustomers++;
	}

	public void incrementNoOfNotInvoicedActivities() {
		noOfNotInvoicedActivities++;
	}

	public void incrementNoOfMissingPrices() {
		noOfMissingPrices++;
	}

	public void incrementNoOfNotProcessedNotes() {
		noOfNotProcessedNotes++;
	}

	public void incrementNoOfNotClosedBatches() {
		noOfNotClosedBatches++;
	}

	public void incrementNoOfInvoicesGenerated() {
		noOfInvoicesGenerated++;
	}

	/** Adds the amount of a generated invoice; it is also the last amount generated. */
	public void incrementGeneratedAmount(double amount) {
		// Calls with 10.5 and then 4 leave generatedAmount at 14.5 and lastGeneratedAmount at 4.
		generatedAmount += amount;
		lastGeneratedAmount = amount;
	}

	/** The number of invoices that the run generated. */
	public int getNoOfInvoicesGenerated() {
		return noOfInvoicesGenerated;
	}
}
