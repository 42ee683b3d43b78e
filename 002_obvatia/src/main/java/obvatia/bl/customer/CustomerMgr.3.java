package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.InvoiceGenerator;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.InvoiceGeneratorFromInArrearToInAdvance;
import obvatia.bl.invgen.InvoiceGeneratorPeriodical;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

    private transient IPDCustomer pdCustomer;
    private transient IPDContactPerson pdContactPerson;
    private transient IPDStandardDelivery pdStandardDelivery;
    private transient IPDCustomerBillingInfo pdCustomerBillingInfo;
    private transient IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
    private transient IPDGDTransaction pdGDTransaction;
    private transient IPDProductListPerCustomer pdProductListPerCustomer;
    private transient IPDInvoiceHeader pdInvoiceheader;
    private transient IPDContractCustomer pdContractCustomer;
    private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

    /**
     * @see ICustomerMgr
     */
    @AbsTransactional(doCommit = true)
    public void updateCustomerInformation(Customer customer, boolean updateInvFrequencyForCustomerActivities,
                                          boolean deleteGDTransactions, boolean updateArTransactions,
                                          boolean paymentTermChanged, boolean contactPersonChanged, boolean updatePLPDforPlannedData) throws ServerArchipelException {

        // The budget protection record takes the customer's id before the budget protection
        // actions and the store run, so both refer to the same customer.
        if(hasBudgetProtection() && customer.getCustomerBudgetProtection()!=null) {
            customer.getCustomerBudgetProtection().setID(customer.getID());
            ((BudgetProtectionHelper) Main.getBean(BudgetProtectionHelper.class)).actionsBeforeStoreCustomer(customer);
        }

        // The customer is stored first; every later step works from customer.getID() and assumes
        // this record is already saved.
        pdCustomer.store(customer);
        
        if (deleteGDTransactions) {
        	//Delete the garment transactions and the garment dispensers of the customer
            pdGDTransaction.deleteAllGDTransactions(customer.getID());
            // Removing dispensers can throw NoDataFoundException when the customer has none; that
            // case is expected and swallowed.
            try {
                 pdCustomerGarmentDispenser.remove(customer.getID());
            } catch (NoDataFoundException e) {
                //A garment customer may have no dispensers, continue without problem
            }
        }
        
                        
         if (customer.getLostBusiness()!=null) {
        	 LostBusiness lb = customer.getLostBusiness();
             contractService.recordLostBusiness(lb.getCallbackObject(), customer, lb.getLostCompleteCustomer(), lb.getActivity(), lb.getLinactiveDate(), lb.getLostReason(),
                     lb.getCompetitor(), lb.getMarkAllWearersAsInactive(), lb.getLflagStartDate());	 
 	}
         
        // 1 = linen, 2 = garment delivery days
        if(customer.isAddedNewLinenDeliveryDay()){
			// The second argument selects the delivery day kind: 1 copies linen delivery days, 2
			// copies garment delivery days.
			pdProductListPerCustomer.copyProductDeliveryDaysFromCustomer(customer.getID(), 1);
        }
        if(customer.isAddedNewGarmentDeliveryDay()){
        	pdProductListPerCustomer.copyProductDeliveryDaysFromCustomer(customer.getID(), 2);//This method should be called only if new garment delivery days are added
        }
        
		//The invoice frequency of customer activities must be updated if the invoice frequency of the customer has changed. 
        if(updateInvFrequencyForCustomerActivities) {
            customerService.updateInvoiceFrequencyInCustomerActivities(customer);
        }

        if(updateArTransactions) {
            // Falls back to -1 when there is no billing info or no pay-by customer, so the invoice
            // update still runs with -1 as the pay-by id.
            long payByCustomer = customer.getCustomerBillingInfo() == null ? -1 : customer.getCustomerBillingInfo().getPayByCustomer()==null ? -1 : customer.getCustomerBillingInfo().getPayByCustomer().getID();
            pdInvoiceheader.updateInvoicesForPayByCustomer(customer.getID(), payByCustomer);
        }

        // Reads getCustomerBillingInfo() without a null check, unlike the lines around it, so
        // billing info and payment terms must be set whenever paymentTermChanged is true.
        if(paymentTermChanged && customer.getID() != -1 && customer.getCustomerBillingInfo().getPaymentTerms().getID() != -1) {
            pdCustomerBillingInfo.updatePaymentTermForTheCustomerPaidBy(customer.getID(),customer.getCustomerBillingInfo().getPaymentTerms().getID());            
        }
        if(contactPersonChanged)
        	pdContactPerson.updateInvoiceContactPerson(customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getContactPerson() != null ? customer.getCustomerBillingInfo().getContactPerson().getID() : -1,customer.getID()); 
        
        //Refresh the planned data of the standard deliveries and distribution point product lists
        if(updatePLPDforPlannedData) {
            pdStandardDelivery.updateSDForPlannedData(customer.getID());
            pdProductListPerDistributionPoint.updatePLPDForPlannedDataByCustomer(customer.getID());
        }

    }

    /**
     * @see ICustomerMgr
     */
    @AbsTransactional(doCommit = true)
    public void createCorrectionInvoiceAfterUpdatingCustomer(Customer customer,String calledFromDialog) throws WarningException {
		
		// exit if customer's cut-off date has not changed
		if (customer.getNewCutOffDate() == null) 
		    return;

		// The outer catch turns any ServerArchipelException or IOException from reading the
		// properties or from the generators into a WarningException with a localized message, so
		// the caller gets one uniform "correction invoice not created" warning.
		try {
			// REDESIGN_EU defaults to "YES", so the newer generator path is taken unless the
			// property is explicitly set to something else. The comparison ignores case.
			String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");
					// The inner catch handles an IOException from the generators before the outer
					// catch sees it, so that case is passed to the server exception handler and no
					// warning is thrown. A cancelled process is ignored silently.
					try{		   
						if (!customerService.hasInvoicePerActivity()) { //If (HTS + 1:1)-- otherwise (HTS + 1:Many-1:Many) 
									
								if ("YES".equalsIgnoreCase(propertyRedesign)) {
									createCorrectionInvoice_New(customer,calledFromDialog);
								} else {
									((InvoiceGenerator)Main.getBean(InvoiceGenerator.class)).createCorrectionInvoice( customer,calledFromDialog, true);
								}
							}else {
								if ("YES".equalsIgnoreCase(propertyRedesign)) {
									createCreditCorrectionInvoicesHTS_New(customer,calledFromDialog);
								} else {
									((InvoiceGenerator)Main.getBean(InvoiceGenerator.class)).createCreditCorrectionInvoicesHTS( customer,calledFromDialog);
								}
							}
					}catch(ProcessCancelledException t){
						//Correction invoice creation was cancelled, nothing to do
						
					} catch( IOException ex ) {
						ExceptionHandlerServer.handle( ex );
					}

		} catch( ServerArchipelException | IOException ex ) {
			throw new WarningException(getResourceBundle().getString("msgCorrInvNotCreated"), getResourceBundle().getString("msgCorrInvNotCreated")); 
		}
    }
                
    public void createCorrectionInvoice_New(Customer customer, String calledFromDialog) throws ServerArchipelException {

		// Builds the parameters for a single-customer periodical run: the customer range has min
		// equal to max, the cut-off date is the customer's new one, and the invoice date is today.
		// Client limits of 0 with setAllClients(true) leave clients unrestricted.
		InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
		dto.setCalledFromCreateCorrectionInvoice(true);
		dto.setFromInAdvanceToInArrear(true);
		dto.setCutOffDate(customer.getNewCutOffDate());
		dto.setInvoiceDate(new Date(System.currentTimeMillis()));
		dto.setFromDate(null);
		dto.setToDate(null);
		dto.setCluster(null);
		dto.setInvoiceFrequency(customer.getInvoiceFrequency());
		dto.setFromDateInAdvance(null);
		dto.setToDateInAdvance(null);
		dto.setOnlySales(false);
		dto.setPwbCustomers(true);
		dto.setPwbSelection(2);
		dto.setPwbClients(true);
		dto.setMinClientNo(0);
		dto.setMaxClientNo(0);
		dto.setMinCustomerNo(customer.getNumber());	
		dto.setMaxCustomerNo(customer.getNumber());	
		dto.setAllClients(true);
		dto.setInvoiceBU(getSession().getCurrentBusinessUnit());
		dto.setProcessingFileName("GenerateTestInvoices");
		generatePeriodicalInvoice(dto);
	}
    
    public ArrayList generatePeriodicalInvoice(InvoiceParametersForPeriodicalInvoiceDTO dto) throws ServerArchipelException {
		InvoiceGeneratorPeriodical invoiceGenerator = (InvoiceGeneratorPeriodical) Main.getBean(InvoiceGeneratorPeriodical.class);
		// Passing null runs the invoice creation without a process dialog. The method always
		// returns null.
		invoiceGenerator.doGenerate(null, dto);//call invoice creation without a process dialog
		return null;
    }

    public void createCreditCorrectionInvoicesHTS_New(Customer customer, String calledFromDialog) throws ServerArchipelException {
		InvoiceGeneratorFromInArrearToInAdvance invoiceGeneratorArrearAdvance = (InvoiceGeneratorFromInArrearToInAdvance) Main.getBean(InvoiceGeneratorFromInArrearToInAdvance.class);
		
		InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO = new InvoiceParametersForGlobalUseDTO();
		// The previous in-advance invoices of this customer are credited by the arrear-to-advance
		// generator.
		ArrayList<InvoiceHeader> invoicesInAdvToBeCredited = pdInvoiceheader.getPrevInvoicesInAdvToBeCredited(customer.getID());
		
		invoiceParametersForGlobalUseDTO.setDialogcode(calledFromDialog);
		invoiceParametersForGlobalUseDTO.setProcessingFileName("GenerateTestInvoices");
		invoiceGeneratorArrearAdvance.doGenerate(invoicesInAdvToBeCredited, invoiceParametersForGlobalUseDTO);
    }

    /**
     * @see ICustomerMgr
     */
    @AbsTransactional(doCommit = true)
    public void deleteCustomer(long id) throws ServerArchipelException {
        // The type of outstanding work order blocks the deletion
        switch (pdCustomer.getOutstandingWOTypePerCustomer(id)) {
            case 1:
                throw new ServerArchipelException(getResourceBundle().getString("msgDeleteCustomerSN"));
            case 2:
                throw new ServerArchipelException(getResourceBundle().getString("msgDeleteCustomerSDO"));
            case 3:
                throw new ServerArchipelException(getResourceBundle().getString("msgDeleteCustomerMO"));
            default:
                pdCustomer.remove(id);
        }
    }

    public List<DTOCustomerContractCompliancy> getAllCustomersForContract(long contractID) throws ServerArchipelException {
        try {
            // Any exception is logged only and null is returned, so callers must handle a null
            // list rather than an error.
            return pdContractCustomer.getCustomerContractCompliancyList(contractID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return null;
        }        
    }    

    //DataSet retrieval
    public ArrayList getAllWCustomers(SelectionCriteria sc, boolean haveSoilWCateg, boolean haveCleanWCateg) throws ServerArchipelException {
        // The first argument is null and the two boolean flags are false; only the soil and clean
        // wearer category flags come from the caller.
        return pdCustomer.getCollectionForSearchField(null, sc, false, false, haveSoilWCateg, haveCleanWCateg);
    }

}
