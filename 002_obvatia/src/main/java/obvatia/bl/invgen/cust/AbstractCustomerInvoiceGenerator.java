/*
 * Subclasses fix the source type T and supply the eight abstract steps, while doGenerate fixes
 * their order and always clears the session variable at the end. Line generators share state
 * through this object: the parameters, the invoice entities, the header being built and a
 * per-customer cache of collections. They read that cache with getInitialCollection and shrink it
 * with reduceDataToProcess. Settings, modules and every log message go to the parent run
 * generator, which must be set through setParentAbstractInvoiceGenerator before any of these
 * calls.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.AbstractInvoiceGenerator;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceLogger;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDMiscellaneousCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterGroup;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.dal.garment.IPDSQLease;
import obvatia.dal.garment.IPDSQMatInCirculation;
import obvatia.dal.garment.IPDSQMaxItemInCirculation;
import obvatia.dal.garment.IPDSQSetInCirculation;
import obvatia.dal.garment.IPDSQStockCharge;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientDeliveryNoteSpecCharge;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SessionCache;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;

/**
 * The invoice of one customer (or one source object of a customer): a run calls
 * doGenerate(source, entities, parameters), which validates the customer, creates the header,
 * lets the line generators add their lines, saves header and lines and records what was
 * processed. While it runs, the generator is the session's "CustomerInvoiceGenerator", from which
 * the line generators read the collections, settings and logs of the customer.
 */
public abstract class AbstractCustomerInvoiceGenerator<T> {

	/**
	 * Both are fixed when the generator is constructed: the session current at that moment, and
	 * the invoice resource bundle in that session's language, which messages keep for the
	 * generator's whole life.
	 */
	protected Session session = AppServer.getCurrentSession();
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));

	/**
	 * None of these data-access fields is assigned in this class. pdInvoiceHeader and
	 * pdPackingNote must be set before checkIfExistsAnOtherGenerateInvoiceForThisWeek or
	 * checkNotProcessedNotes is called.
	 */
	protected IPDCustomer pdCustomer;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDCostCenter pdCostCenter;
	protected IPDCostCenterGroup pdCostCenterGroup;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDSQItemInCirculation pdSQItemInCirculation;
	protected IPDSQMatInCirculation pdSQMatInCirculation;
	protected IPDSQSetInCirculation pdSQSetInCirculation;
	protected IPDSQMaxItemInCirculation pdSQMaxItemInCirculation;
	protected IPDIssueHistory pdIssueHistory;
	protected IPDOutOfCirculationHistory pdOutOfCirculationHistory;
	protected IPDWorkOrderLine pdWorkOrderLine;
	protected IPDClient pdClient;
	protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	protected IPDCustomerBillingComment pdCustomerBillingComment;
	protected IPDGarmentSalesHistory pdGarmentSalesHistory;
	protected IPDSQLease pdSQLease;
	protected IPDSQStockCharge pdSQStockCharge;
	protected IPDRepairHistory pdRepairHistory;
	protected IPDEmblemHistory pdEmblemHistory;
	protected IPDMiscellaneousCharge pdMiscellaneousCharge;
	protected IPDClientDeliveryNoteSpecCharge pdClientDeliveryNoteSpecCharge;
	protected IPDPackingNote pdPackingNote;

	protected CustomerInvoice_UtillityBean utilityBean;

	protected AbstractInvoiceGenerator<?> parentInvoiceGenerator;
	protected InvoiceParametersForGlobalUseDTO globalParam;
	protected InvoiceParametersForCustomerDTO parameters;
	protected InvoiceEntities invoiceEntities;
	/**
	 * invoiceHeader is the header being built by createInvoiceHeaderObject, and createdInvoice is
	 * what saveInvoiceHeaderAndLines returned. doGenerate clears both at its start, so a reused
	 * generator does not report the previous customer's invoice.
	 */
	protected InvoiceHeader invoiceHeader;
	protected InvoiceHeader createdInvoice;

	/** The collections of the customer, collected once and reduced as the line generators use them. */
	private final EnumMap<CustomerCollection, ArrayList> dataToProcess = new EnumMap<CustomerCollection, ArrayList>(CustomerCollection.class);

	/*-------------- the steps of one customer invoice --------------*/

	protected abstract boolean validateCustomerAndLogInfo(T source, Customer customer, Date invoiceDate) throws ServerArchipelException;

	/**
	 * Returning null ends doGenerate with null before any line is generated, and the credit-loss
	 * step does not run.
	 */
	protected abstract InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException;

	/**
	 * invoiceHeader is already set when this runs, so the line steps can attach their lines to it.
	 */
	protected abstract void doGenerateInvoiceLines(T source) throws ServerArchipelException;

	/**
	 * The result becomes createdInvoice. When it is null the processed collections are not
	 * updated, but the credit-loss step still runs.
	 */
	protected abstract InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException;

	protected abstract void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException;

	protected abstract void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException;

	/**
	 * Called first in doGenerate, before validation, so even a customer that fails validation
	 * starts from reset entities.
	 */
	protected abstract void resetInvoiceEntities();

	/**
	 * May return null, which getInitialCollection caches as null; any other collection is kept if
	 * it is already an ArrayList, or copied into one otherwise.
	 */
	protected abstract Collection<?> collect(CustomerCollection name) throws ServerArchipelException;

	/**
	 * Generates the invoice of the customer of the parameters for the source object. Nothing is
	 * generated when the customer does not validate or no header is created; the saved invoice is
	 * then getCreatedInvoice(), else null.
	 */
	public InvoiceHeader doGenerate(T source, InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		// Stored on the object before any step runs, because the steps and the line generators
		// read them from the fields and not from arguments.
		this.invoiceEntities = invoiceEntities;
		this.parameters = parameters;
		this.createdInvoice = null;
		this.invoiceHeader = null;
		// The finally clause sets the variable back to null even when a step throws, so a finished
		// generator is not left in the session.
		SessionCache.setSessionVariable(AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", this);
		try {
			// dataToProcess is not cleared here. A caller reusing the generator for another
			// customer must call resetDataToProcess first, or it gets the previous customer's
			// cached collections.
			resetInvoiceEntities();
			Customer customer = parameters.getCustomer();
			if (!validateCustomerAndLogInfo(source, customer, parameters.getInvoiceDate()))
				return null;
			InvoiceHeaderCreator invoiceHeaderCreator = Main.getBean(InvoiceHeaderCreator.class);
			invoiceHeader = createInvoiceHeaderObject(parameters, customer, invoiceHeaderCreator);
			if (invoiceHeader == null)
				return null;
			doGenerateInvoiceLines(source);
			createdInvoice = saveInvoiceHeaderAndLines(invoiceEntities, parameters);
			if (createdInvoice != null)
				updateProcessedCustomerCollection(createdInvoice, invoiceEntities.getProcessedInvoiceEntities());
			createAnOtherInvoiceHeader_for_CREDIT_LOSS();
			return createdInvoice;
		} finally {
			SessionCache.setSessionVariable(AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", null);
		}
	}

	/*-------------- the customer's collections --------------*/

	/** The named collection of the customer, collected on first use. */
	public ArrayList getInitialCollection(CustomerCollection name) throws ServerArchipelException {
		// containsKey, not a null check, decides whether to collect, so a collection that came
		// back null is remembered and collect is not called again for that name.
		if (!dataToProcess.containsKey(name)) {
			Collection<?> collected = collect(name);
			// An ArrayList from collect is cached as the same object, so later removals also show
			// to any other holder of that list.
			dataToProcess.put(name, collected == null ? null : (collected instanceof ArrayList ? (ArrayList) collected : new ArrayList(collected)));
		}
		return dataToProcess.get(name);
	}

	/** Takes the processed elements out of the named collection, so no other line takes them again. */
	public void reduceDataToProcess(CustomerCollection name, Collection<?> processed) {
		ArrayList list = dataToProcess.get(name);
		// Nothing happens when the collection was never loaded, or when processed is the cached
		// list itself, since removeAll of a list from itself would empty it. removeAll goes by
		// equals, so duplicates of a processed element go too.
		if (list != null && processed != null && list != processed)
			list.removeAll(processed);
	}

	/** Forgets the collections, so that they are collected again for the next customer. */
	public void resetDataToProcess() {
		dataToProcess.clear();
	}

	/*-------------- what the line generators read --------------*/

	/**
	 * Whether the customer is billed on the date: on its first garment delivery day of the week
	 * when it has garment delivery days and the garment insurance is billed on that day
	 * (GARMENTINSURANCEBILLDAY 1), else on its first linen delivery day of the week.
	 */
	public boolean isBilledOnDay(Customer customer, Date date) throws ServerArchipelException {
		// Because && stops at the first false test, the setting is read only when the customer has
		// garment delivery days. Example: a customer with garment delivery days and
		// GARMENTINSURANCEBILLDAY 2 is judged by its linen delivery days.
		CustomerInvoice_UtillityBean customerUtility = Main.getBean(CustomerInvoice_UtillityBean.class);
		if (customer.getGarmentDeliveryDays() != null && customer.getGarmentDeliveryDays().size() > 0
				&& getSettingOrModule().getIntSystemSetting("GARMENTINSURANCEBILLDAY") == 1)
			return customerUtility.isFirstOfWeekBilledGarmentOnDate(date, customer);
		return customerUtility.isFirstOfWeekBilledLinenOnDate(date, customer);
	}

	/** Whether the customer already has another invoice dated in the week of the date. */
	public boolean checkIfExistsAnOtherGenerateInvoiceForThisWeek(Customer customer, Date date) throws ServerArchipelException {
		// The bounds are the first day of the date's week and six days later, seven days in all.
		// The header being built is left out of the count by its ID; before a header exists, -1 is
		// passed.
		Date firstDay = ABSUtil.getDateFirstDayOfWeek(date);
		return pdInvoiceHeader.countCustomerInvoicesBetween(customer.getID(), firstDay, ABSUtil.getDatePlusDays(firstDay, 6),
				invoiceHeader != null ? invoiceHeader.getID() : -1) > 0;
	}

	/** Loads the product, size and finishing method of the wearer's garment, with their descriptions. */
	public void loadWearerInvntoryFromLists(WearerInventory wearerInventory) throws ServerArchipelException {
		InvoiceLineUtilityBean lineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
		lineUtilityBean.loadProductFromList(wearerInventory.getProduct());
		lineUtilityBean.loadSizeDefinitionFromList(wearerInventory.getSizeDefinition());
		lineUtilityBean.loadFinishingMethodFromList(wearerInventory.getFinishingMethod());
	}

	public InvoiceEntities getInvoiceEntities() {
		return invoiceEntities;
	}

	public void setInvoiceEntities(InvoiceEntities invoiceEntities) {
		this.invoiceEntities = invoiceEntities;
	}

	public InvoiceSettingAndModulesReader getSettingOrModule() {
		// A NullPointerException follows when no parent generator was set, and every settings,
		// module and log call of this class goes through here or the parent directly.
		return parentInvoiceGenerator.getInvoiceSettingAndModulesReader();
	}

	public boolean hasModule(String module) {
		return getSettingOrModule().hasModule(module);
	}

	/** Whether the plant has the invoice line type. */
	public boolean isInvoiceLineTypeDefined(int invoiceLineType) throws ServerArchipelException {
		// Needs invoiceEntities, which doGenerate or setInvoiceEntities sets; the int line type is
		// boxed to Integer for the lookup.
		return invoiceEntities.getInvoiceLineTypes().containsKey(invoiceLineType);
	}

	/**
	 * The same DTO that was passed to the latest doGenerate or to setParameters.
	 */
	public InvoiceParametersForCustomerDTO getParam() {
		return parameters;
	}

	public void setParameters(InvoiceParametersForCustomerDTO parameters) {
		this.parameters = parameters;
	}

	public InvoiceParametersForGlobalUseDTO getGlobalParam() {
		return globalParam;
	}

	public void setGlobalParam(InvoiceParametersForGlobalUseDTO globalParam) {
		this.globalParam = globalParam;
	}

	public AbstractInvoiceGenerator<?> getParentInvoiceGenerator() {
		return parentInvoiceGenerator;
	}

	public void setParentAbstractInvoiceGenerator(AbstractInvoiceGenerator<?> parentInvoiceGenerator) {
		this.parentInvoiceGenerator = parentInvoiceGenerator;
	}

	public InvoiceHeader getCreatedInvoice() {
		return createdInvoice;
	}

	/*-------------- the log of the run --------------*/

	public void write_Message(String message) {
		parentInvoiceGenerator.writeMessage(message);
	}

	public void write_processLOG(String message) {
		parentInvoiceGenerator.writeProcessLOG(message);
	}

	public void write_debugMessage(int level, String message) {
		parentInvoiceGenerator.writeDebugMessage(level, message);
	}

	public void write_warningLOG(String message) {
		parentInvoiceGenerator.writeWarningLOG(message);
	}

	public void writeErrorLOG(String message) {
		parentInvoiceGenerator.writeErrorLOG(message);
	}

	/** Adds the line to the log file of the given logger; a log that was not opened is passed by. */
	public void addToLog(InvoiceLogger log, String message, int priority) {
		if (log == null)
			return;
		// An IOException from writing goes to the parent's error log instead of being thrown, so a
		// failing log file does not stop the invoice.
		try {
			log.addToLog(log.getLogProcessing(), message, priority);
		} catch (IOException e) {
			parentInvoiceGenerator.writeErrorLOG(e.getMessage());
		}
	}

	/** Whether the invoice frequency is one of the monthly ones, as the rent lines decide it. */
	public boolean isMonthlyPrice1(long invoiceFrequencyNumber) {
		// Looks the rent utility bean up again on every call and returns its answer unchanged.
		return Main.getBean(InvoiceLineRentUtilityBean.class).isMonthlyPrice1(invoiceFrequencyNumber);
	}

	/**
	 * Writes to the log of not processed notes the customer's delivery notes of the period that are
	 * still outstanding (being packed, not printed), which the run does not invoice; once a
	 * customer, when the customer changed. The client delivery notes of residents are in their
	 * batches, which the log of batches reports.
	 */
	protected void checkNotProcessedNotes(Customer customer, BusinessUnit invoiceBU, Date startDate, Date endDate, boolean pwbCustomers, boolean pwbClients,
			boolean direct, boolean customerChanged) throws ServerArchipelException, IOException {
		// Nothing is read when pwbCustomers is set or the customer is the same as before, so each
		// change of customer checks its notes once.
		if (pwbCustomers || !customerChanged)
			return;
		// The outstanding notes are fetched for the customer and the invoice unit's ID, or -1
		// without a unit; the period is applied below.
		for (Object element : pdPackingNote.getOutstandingNotes(customer.getID(), invoiceBU != null ? invoiceBU.getID() : -1L)) {
			PackingNote note = (PackingNote) element;
			// A note without a delivery date is skipped. The bounds are inclusive, since only
			// dates strictly before the start or after the end are dropped: a note on the end date
			// counts, and one a day later does not.
			if (note.getDeliveryDate() == null || (startDate != null && note.getDeliveryDate().before(startDate))
					|| (endDate != null && note.getDeliveryDate().after(endDate)))
				continue;
			// The count rises for every note in the period, even when no log is open to write it
			// to.
			parentInvoiceGenerator.incrementNoOfNotProcessedNotes();
			InvoiceLogger log = parentInvoiceGenerator.logNotProcessedNotes;
			// Each log line is semicolon-separated: the localized word for delivery note, note
			// number, customer number, delivery date and status ID (empty without a status),
			// written at priority 2.
			if (log != null)
				log.addToLog(log.getLogProcessing(), res.getString("Delivery_note") + ";" + note.getNoteNumber() + ";" + customer.getNumber() + ";"
						+ note.getDeliveryDate() + ";" + (note.getStatus() != null ? note.getStatus().getID() : ""), 2);
		}
	}
}
