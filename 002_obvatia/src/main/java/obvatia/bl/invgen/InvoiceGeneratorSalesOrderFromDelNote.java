/*
 * Generates sales order invoices for one customer from a set of delivery notes, either one invoice
 * for all notes or one invoice per note. initializeFixedData turns the incoming notes into a
 * single input object, the customer of the first note. It keeps the notes for later and sizes the
 * progress bar to match the chosen grouping. doGenerate loads customer and debtor data, builds
 * customer parameters for address and extra names, and hands the notes to one customer-level sales
 * order generator. The global parameters must be an InvoiceParametersForDirectInvoiceEUDTO, since
 * setup, logging, generation and the debtor lookup cast them to that type.
 */
package obvatia.bl.invgen;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorSalesOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Generate invoice from delivery note
 * </p>
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorSalesOrderFromDelNote extends AbstractInvoiceGenerator<PersistentObject> {
	

	
   /**
    * Delivery notes of the current run, copied from the input list in initializeFixedData and
    * consumed by doGenerate.
    */
   ArrayList<PackingNote> deliveryNotes;
	
	/**
	 * pd layer
	 */
	IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	IPDCustomerBillingComment pdCustomerBillingComment;
	
	/**
	 * invoice business unit
	 */
	private BusinessUnit invoiceBU;

	@Override
	protected List<?> collect(PersistentObject po, GlobalCollection name,
			InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {

		return null;
	}

	@Override
	public void doUpdateStatusOfPersistentObject(PersistentObject obj) throws ServerArchipelException {
	}

	@Override
	protected void initializeFixedData(List<PersistentObject> deliveryNotes, InvoiceParametersForGlobalUseDTO param)
			throws ServerArchipelException {

		// This BU is written to the logs and used for the combined invoice; per-note invoices take
		// each note's own BU instead.
		invoiceBU = ((InvoiceParametersForDirectInvoiceEUDTO) param).getInvoiceBU();
		
		// the customer of the first delivery note is the only input object
		this.inputPersistentObjects = new ArrayList<PersistentObject>();

		// The list must hold at least one note; the first note's customer becomes the only input
		// object, so a run invoices a single customer.
		Customer cust = ((PackingNote)deliveryNotes.get(0)).getCustomer();
		inputPersistentObjects.add(cust);
		
		Iterator<PersistentObject> it = deliveryNotes.iterator();
		this.deliveryNotes = new ArrayList<PackingNote>();
		while (it.hasNext()) {
			// Each element must be a PackingNote or the cast fails.
			PackingNote dn  =(PackingNote) it.next();
			this.deliveryNotes.add(dn);
		}
		
		//number of bars depends on the checkbox
		boolean oneInvoiceForAll = ((InvoiceParametersForDirectInvoiceEUDTO)param).isOneInvoiceForAll();
		
		// Example: three notes give three bar steps when invoicing per note and one step when
		// combining them.
		getProxyPL().setNoOfUnitsBar(oneInvoiceForAll ? 1 : deliveryNotes.size());
		
		//write some extra information to the invoices log
		try {
			// An IOException here is printed and swallowed, so setup continues.
			initialLogMessages();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	
	
	
	
	
	
	private void initialLogMessages() throws IOException
	{
		BusinessUnit bu	= ((InvoiceParametersForDirectInvoiceEUDTO)invoiceParametersForGlobalUseDTO).getInvoiceBU();
		writeProcessLOG(res.getString("Invoice_Business_Unit") + " " + bu.getCode() + " " + bu.getDescription());
		
		//initialize additional log's
		String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
		int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
		// Both log files get a null callback object and share the run's process job ID.
		logMissingPrices = initializeInvoiceLogger(null, DIRECT_MISSING_PRICE_FILE_NAME,
				dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
		logNotProcessedNotes = initializeInvoiceLogger(null, DIRECT_NOT_PROCESSED_FILE_NAME,
				dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
	}

	@Override
	protected void lockSequences() throws ServerArchipelException {
		// Only the invoice sequence of the current session BU is locked here.
		PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
		
	}
	
	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(PersistentObject cu) throws ServerArchipelException {
		
		Customer customer = (Customer) cu;
		// load additional customer info
		loadCustomerAndBillingInfo(customer);
		
		
		/**
		 * if true => generate one invoice for all selected delivery notes
		 * or if false=>  generate one invoice per delivery note
		 */
		boolean forAllSales = ((InvoiceParametersForDirectInvoiceEUDTO)invoiceParametersForGlobalUseDTO).isOneInvoiceForAll();
		
		// create customer invoicing generator
		CustomerInvoiceGeneratorSalesOrder cig = Main
				.getBean(CustomerInvoiceGeneratorSalesOrder.class);

		// A single child generator serves all notes of this customer in both branches.
		cig.setParentAbstractInvoiceGenerator(this);
		cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
	
		//parameters per customer
		InvoiceParametersForCustomerDTO custParams = setParameters(customer);
	
		cig.write_processLOG(res.getString("Invoice_Business_Unit") + " " + invoiceBU.getCode() + " " + invoiceBU.getDescription());
		
		// Grouping follows the oneInvoiceForAll flag that sized the bar, so bar steps and
		// increments match.
		if(forAllSales){	
			
			custParams.setInvoiceBU(invoiceBU);
			custParams.setDeliveryNotes(deliveryNotes);

			cig.doGenerate(customer, invoiceEntities, custParams);
			getProxyPL().incrementBar();
		}else {
			Iterator<PackingNote> it = deliveryNotes.iterator();
			while (it.hasNext()) {
			  PackingNote pn = it.next();		
			  
			  //set the additional customer parameters
			  custParams.setInvoiceBU(pn.getInvoiceBU());
			  
			  //set (one) delivery note per customer	
			  ArrayList<PackingNote> oneDeliveryNote = new ArrayList<PackingNote>();
			  oneDeliveryNote.add(pn);
			  custParams.setDeliveryNotes(oneDeliveryNote);
			  
			  cig.doGenerate(customer, invoiceEntities, custParams);
			  getProxyPL().incrementBar();
			}
		}
		return null;
	}
	
	
	private InvoiceParametersForCustomerDTO setParameters(Customer customer){
		
		InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		
		custParams.setCustomer(customer);
		
		Address invoiceAddress = customer.getInvoiceAddress()!=null? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress();
		
		//customer type 1 always uses the invoice address of the debtor
		if(customer.getCustomerType()==1){	
			invoiceAddress = customer.getDebtor().getInvoiceAddress();
			custParams.setAddress(invoiceAddress);
		}else{
			// Other customer types use their own invoice address when present and fall back to the
			// debtor's.
			custParams.setAddress(customer.getInvoiceAddress()!=null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress());
		}
		
		// Extra names follow the same presence test on the customer's invoice address regardless
		// of customer type, so a type 1 customer with its own address still sends its own extra
		// names.
		custParams.setExtraName1(customer.getInvoiceAddress()!=null ? customer.getExtraname1() : customer.getDebtor().getExtraname1());
		custParams.setExtraName2(customer.getInvoiceAddress()!=null ? customer.getExtraname2() : customer.getDebtor().getExtraname2());
		
		return custParams;
		
	}

	

	@Override
	protected void initializeFixedDataPersistentObjectDependent(PersistentObject obj) throws ServerArchipelException {
	}

	/**
	 * load customer information
	 * 
	 * @param cu
	 * @throws ServerArchipelException
	 */
	private void loadCustomerAndBillingInfo(Customer cu) throws ServerArchipelException {
		
		// load additional customer info
		
		pdCustomer.loadInfo(cu);
		pdCustomer.loadCustomerInfoForInvoice(cu);
		pdCurrency.load(cu.getCurrency());
		
		// load addition billing information
		if (cu.getDebtor().getCustomerBillingInfo() != null) {
                    pdPaymentTerms.loadInfo(cu.getDebtor().getCustomerBillingInfo().getPaymentTerms());
                }
		
		// A debtor ID below 1 in the parameters triggers a lookup of DEBTOR_ID in the CUSTOMER
		// table by customer ID; a ServerArchipelException there yields -999.
		long debtorID = ((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getDebtorID();
		
		if(debtorID < 1){
			try {
				debtorID = HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "DEBTOR_ID", Long.valueOf(cu.getID()));
			} catch (ServerArchipelException e) {
				debtorID = -999L;
			}
		}

		// -999 marks a debtor that could not be determined
		if (debtorID != -999L && cu.getDebtor().getID() != debtorID) {
			Customer debtor = new Customer(debtorID);
			
			//load debtor data
			pdCustomer.loadCustomerInfoForInvoice(debtor);
			
			if (debtor.getDebtor().getCustomerBillingInfo() != null) {
                            pdPaymentTerms.loadInfo(debtor.getDebtor().getCustomerBillingInfo().getPaymentTerms());
                        }
			
			// The debtor set on cu is the debtor of the loaded customer, not that customer itself.
			cu.setDebtor(debtor.getDebtor());
		}
	}
}
