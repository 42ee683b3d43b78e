/*
 * Generates US sales note invoices per customer, one child run per invoice business unit, under
 * the consignment sequence lock and the session lock. initializeFixedData opens the extra log
 * files for the run. initializeFixedDataPersistentObjectDependent requires the invoice line types
 * used for sales. The overridden loadCustomerAndBillingInfo fills in payment terms, comments,
 * delivery days, state, tax authorities and special charges before any BU is processed. Before
 * each child run, validateParameters looks for an invoice already generated for that customer and
 * BU in the invoice date's week.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorSalesNoteUS;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Main generator for invoicing of lines that stays on work order, after
 * the conversion to invoice lines and stays as separated/different GBM
 * on work order
 * </p>
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorSalesNoteUS extends InvoiceGeneratorSalesNote {

	/**
	 * pd layer
	 */
	protected IPDWorkOrder pdWorkOrder;
	/**
	 * Data access objects used by loadCustomerAndBillingInfo for special charges, invoice
	 * comments, states and city or county tax authorities.
	 */
	IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	IPDCustomerBillingComment pdCustomerBillingComment;
	IPDStates pdStates;
	IPDCityCounty pdCityCounty;
	
	
	/**
	 * initialize the fixed data and the additional log files
	 */
	@Override
	protected void initializeFixedData(List<PersistentObject> inputParams, InvoiceParametersForGlobalUseDTO param)
			throws ServerArchipelException {
		super.initializeFixedData(inputParams, param);
		setNoOfUnitsBar(inputParams.size());
		int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
		//initialize additional log's
		String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
		// Each log file gets the configured debug level, the dialog code and the process job ID of
		// invoiceLog, so all logs of a run share one job.
		logMissingPrices = initializeInvoiceLogger(param.getCallbackobject(), DIRECT_MISSING_PRICE_FILE_NAME,
				dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
		logNotProcessedNotes = initializeInvoiceLogger(param.getCallbackobject(), DIRECT_NOT_PROCESSED_FILE_NAME,
				dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
		logFinalization = initializeInvoiceLogger(param.getCallbackobject(), PROCESSING_FILE_NAME_FINALIZATION,
				dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
		

		// write the system settings and modules to the log
		logSystemSettingsAndModules(false);

		// The not-closed-batches log is opened only when the PWB basis module is enabled and is
		// not assigned here otherwise.
		if (getInvoiceSettingAndModulesReader().isModulePWBBasis()) {
			logNotClosedBatches = initializeInvoiceLogger(param.getCallbackobject(), DIRECT_NOT_CLOSED_BATCHES_FILE_NAME,
					dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
		}
		setNoOfUnitsBar(inputParams.size());
	}

	/*
	 * override from parent
	 */
	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(PersistentObject cu) throws ServerArchipelException {
		try {
			// The consignment sequence lock and the session lock cover all BUs of this customer
			// and are released in the finally block even if a child run throws.
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_CONSIGNMENT");
			session.lock();
			Customer customer = (Customer) cu;
			// load additional customer info
			loadCustomerAndBillingInfo(customer);
			HashMap<BusinessUnit, ArrayList<WorkOrder>> workOrdersPerCustomerAndBU = workOrdersPerCustomer.get(cu);
			// One sub-bar step per business unit, incremented at the end of each pass; the main
			// bar advances once per customer.
			getProxyPL().setNoOfSubunitsBar(workOrdersPerCustomerAndBU.keySet().size());
			Iterator<BusinessUnit> itCustomerAndBU = workOrdersPerCustomerAndBU.keySet().iterator();
			while (itCustomerAndBU.hasNext()) {
				BusinessUnit invoiceBU = itCustomerAndBU.next();
				ArrayList<WorkOrder> workOrdersPerCustomer = workOrdersPerCustomerAndBU
						.get(invoiceBU);
				// create customer invoicing generator

				CustomerInvoiceGeneratorSalesNoteUS cig = Main
						.getBean(CustomerInvoiceGeneratorSalesNoteUS.class);

				cig.setParentAbstractInvoiceGenerator(this);

				InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();

				setParameters(customer, invoiceBU, workOrdersPerCustomer, custParams);

				cig.setGlobalParam(invoiceParametersForGlobalUseDTO);

				// Logs a debug message when another invoice exists for this customer and BU in the
				// invoice date's week; the child generator runs in either case.
				validateParameters(customer, invoiceBU);

				// call PL
				cig.doGenerate(customer, invoiceEntities, custParams);

				getProxyPL().incrementSubUnitsBar();
			}
			getProxyPL().incrementBar();
		} finally {
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_CONSIGNMENT");
			session.unlock();
		}
		return null;
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(PersistentObject obj) throws ServerArchipelException {
		// A missing line type table, or a missing entry for key 5, which the message calls the
		// sales line type, throws before any invoice is built for the object.
		if (invoiceEntities.getInvoiceLineTypes() == null) {
			throw new ServerArchipelException("InvoiceLineTypes not defined!");
		}

		if (invoiceEntities.getInvoiceLineTypes().get(5) == null) {
			throw new ServerArchipelException("Sales invoice line type not defined per plant!");
		}

	}

	@Override
	protected List<?> collect(PersistentObject po, GlobalCollection name,
			InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
		return null;
	}

	@Override
	public void doUpdateStatusOfPersistentObject(PersistentObject obj) throws ServerArchipelException {
	}
	
	/**
	 * load customer information
	 * 
	 * @param customer
	 * @throws ServerArchipelException
	 */
	@Override
	protected void loadCustomerAndBillingInfo(Customer customer) throws ServerArchipelException {
		// The parent loads the base customer data first; the steps below add US billing details
		// onto the same Customer object.
		super.loadCustomerAndBillingInfo(customer);

		// load addition billing information
		if (customer.getDebtor().getCustomerBillingInfo() != null) {
                    // Payment terms are loaded only when the debtor has billing info.
                    pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
                }

		// load comments
		customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
		//load delivery days
		customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 2));
		// Garment and linen delivery days are fetched separately, with arguments 2 and 1, and
		// logged at debug level 6.
		customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 1));
		writeDebugMessage(6, "Customer GARMENT DELIVERY DAYS="
				+ customer.getGarmentDeliveryDays());
		writeDebugMessage(6, "Customer LINNEN DELIVERY DAYS="
				+ customer.getLinenDeliveryDays());
		
		//load the States code
		
		if(customer.getStates() != null){
			pdStates.loadInfo(customer.getStates());
		}
		
		//load the cities counties
		if(customer.getCityTaxAuthority()!=null){
			// City and county tax authorities both load through pdCityCounty, each only when set
			// on the customer.
			pdCityCounty.load(customer.getCityTaxAuthority());
		}
		
		//load the counties taxes
		if(customer.getCountyTaxAuthority()!=null){
			pdCityCounty.load(customer.getCountyTaxAuthority());
		}

		//load special charges only if necessary
		if (invoiceEntities.getInvoiceLineTypes().get(16) != null) {
			customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID(), false, false, false, true));
		} else {
			customer.setAllSpecialCharges(null);
		}
	}
	
	
	/**
	 * Method to validate additional parameters outside mandatory entities
	 * defined in session
	 * 
	 * @param customer
	 * @param bu
	 * @return
	 */
	protected boolean validateParameters(PersistentObject customer, BusinessUnit bu) throws ServerArchipelException {

		boolean existsAnotherInvoice = false;
		long existingIHNr = -1L;

		// The weekly duplicate check is skipped when the US delivery-days setting is on, leaving
		// existingIHNr at -1.
		if (!getInvoiceSettingAndModulesReader().isDeliveryDaysUS()) {
			// Searches for an invoice for this customer and BU dated from the first to the last
			// day of the invoice date's week; any result above -1 counts as found.
			existingIHNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(),
					bu.getID(), ABSUtil.getDateFirstDayOfWeek(invoiceParametersForGlobalUseDTO.getInvoiceDate()),
					ABSUtil.getDateLastDayOfWeek(invoiceParametersForGlobalUseDTO.getInvoiceDate()));

			existsAnotherInvoice = existingIHNr > -1;
		}

		// The found case logs the existing invoice number and the customer number at debug level
		// 2.
		if (existsAnotherInvoice) {
			writeDebugMessage(2, "Another invoice ( " + existingIHNr + ") found this week for customer "
					+ ((Customer) customer).getNumber());
			return false;
		}

		// Reached only when no other invoice was found, so this returns false as well.
		return existsAnotherInvoice;
	}

}
