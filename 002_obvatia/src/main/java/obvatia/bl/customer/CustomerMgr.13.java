package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractBillingComments;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractBillingComments;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractPOCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductBilling;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.IPDChain;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerBudgetDefInvoiceLineType;
import obvatia.dal.customer.IPDCustomerMonth;
import obvatia.dal.customer.IPDCustomerPrepCharge;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * <p> This CustomerMgr class is a transactional object, since <b>@AbsTransactional</b> is present.</p>
 * <p> Special behaviour of business-methods is defined with <b>@AbsTransactional</b> annotations on their level:
 * <ul>
 * <li> {@link AbsTransactional#doCommit()}</li>
 * <li> {@link AbsTransactional#propagation()}, e.g. {@link AbsPropagation#SUPPORTS}</li>
 * </ul>
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {
    
    private transient IPDDay pdDay;
    private transient IPDCustomer pdCustomer;
    private transient IPDCustomerActivities pdCustomerActivities;
    private transient IPDCustomerBillingInfo pdCustomerBillingInfo;
    private transient IPDPriceListPerCustomer pdPriceListPerCustomer;
    private transient IPDChain pdChain;
    
	private transient IPDCustomerMonth pdCustomerMonth;
    private transient IPDContractPurchaseOrder pdContractPurchaseOrder;
	private transient IPDContractCustomer pdContractCustomer;
	private transient IPDCustomerBudgetDefInvoiceLineType pdCustomerBudgetDefInvoiceLineType;
	private transient IPDContract pdContract;
	private transient IPDContractPriceList pdContractPriceList;
	private transient IPDContractPOCustomer pdContractPOCustomer;
	private transient IPDGeneralPriceList pdGeneralPriceList;
	private transient IPDCustomerRentPrice pdCustomerRentPrice;
	private transient IPDContractBillingComments pdContractBillingComments;
    private transient IPDCustomerPrepCharge pdCustomerPrepCharge;
	private transient IPDContractCompliancy pdContractCompliancy;
	private transient IPDContractProduct pdContractProduct;
	private transient IPDContractProductBilling pdContractProductBilling;

    
	@Override
	public long getCustomerMonthEndDate (long customerID, int year, int month) throws ServerArchipelException {
		// The database date is converted to the long form used across this interface. The same
		// applies to the start date below.
		return ABSUtil.fromDateToLong (pdCustomerMonth.getCustomerMonthEndDate(customerID, year, month));
	}
	
	@Override
	public long getCustomerMonthStartDate (long customerID, int year, int month) throws ServerArchipelException {
		return ABSUtil.fromDateToLong (pdCustomerMonth.getCustomerMonthStartDate(customerID, year, month));
	}
	
    @Override
	public ArrayList<ContractCustomer> getContractCustomerCollectionForCombo (
    		long cpoID, long cpoStartDateLong, long cpoEndDateLong) throws ServerArchipelException {
		
    	return pdContractCustomer.getContractCustomerCollectionForCombo(
    			cpoID, cpoStartDateLong, cpoEndDateLong);
	}
	
	@Override
	public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders (
			long contractID, long contractStartDateLong, long contractEndDateLong, 
			long customerBussinessUnitID) throws ServerArchipelException{
		return pdContractPurchaseOrder.getAvailableContractPurchaseOrders(
				contractID, contractStartDateLong, contractEndDateLong, customerBussinessUnitID);
	}
	
	@Override
	public ArrayList<ContractPriceList> getAvailableContractPriceLists (
			long contractID, long contractStartDateLong, long contractEndDateLong) throws ServerArchipelException{
		return pdContractPriceList.getAvailableContractPriceLists (
				contractID, contractStartDateLong, contractEndDateLong);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void processAddCustomerToContract (
			CallbackObject pl, Contract contract, Customer customer, long dfStartDateLong, 
			long dfEndDateLong, int rbCopyPOSelected, ArrayList<ContractPurchaseOrder> contractPurchaseOrders, 
			int rbCopyPriceListSelected, ArrayList<ContractPriceList> contractPriceLists, 
			int rbCopyProductSelected, ArrayList<Long> contractProductIDs) throws ServerArchipelException{
		
		ProcessAddCustomerToContract processAddCustomerToContract = 
				(ProcessAddCustomerToContract)Main.getBean(ProcessAddCustomerToContract.class);
		
		processAddCustomerToContract.initialize(pl, contract, customer, dfStartDateLong, 
				dfEndDateLong, rbCopyPOSelected, contractPurchaseOrders, rbCopyPriceListSelected, 
				contractPriceLists, rbCopyProductSelected, contractProductIDs);
		
		processAddCustomerToContract.doProcess();
	}
	
	@Override
	public ArrayList<ContractPOCustomer> getContractPurchaseOrdersForContractCustomerID (
			long contractCustomerID) throws ServerArchipelException{
		return pdContractPOCustomer.getContractPurchaseOrdersForContractCustomerID(contractCustomerID);
	}
	
	@Override
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo (
			ContractCustomer contractCustomer) throws ServerArchipelException{
		return pdContractPurchaseOrder.getContractPurchaseOrdersForPurchaseOrderToCustomerCombo (contractCustomer);
	}
	
	@Override
	public ContractPOCustomer loadContractPOCustomer (long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException{
		// A key-only object is built from the two IDs. load then fills its remaining fields in
		// place, and the same instance is returned.
		ContractPOCustomer cpoc = new ContractPOCustomer (contractPurchaseOrderID);
		cpoc.setContractCustomer (new ContractCustomer (contractCustomerID));
		pdContractPOCustomer.load(cpoc);
		return cpoc;
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteContractPOCustomer (long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException{
		// The link row is identified by both IDs together.
		pdContractPOCustomer.removeContractPOCustomer(contractPurchaseOrderID, contractCustomerID);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void updateContractCustomer (ContractCustomer contractCustomer) throws ServerArchipelException{
		pdContractCustomer.updateContractCustomer (contractCustomer);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void processEndCustomerContract (CallbackObject pl, 
			ContractCustomer contractCustomer, long dfEndDateLong) throws ServerArchipelException{
		
		ProcessEndCustomerContract processEndCustomerContract = 
				(ProcessEndCustomerContract)Main.getBean(ProcessEndCustomerContract.class);
		
		processEndCustomerContract.initialize(pl, contractCustomer, dfEndDateLong);
		processEndCustomerContract.doProcess();
	}
	
	@Override
	public ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable (long contractID, long customerID) throws ServerArchipelException{
		return pdPriceListPerCustomer.populatePriceListsPerContractTable (contractID, customerID);
	}
	
	@Override
	public ArrayList<Integer> getAllPriceTypeAvailable () throws ServerArchipelException{
		return pdPriceListPerCustomer.getAllPriceTypeAvailable();
	}
	
	@Override
	public ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo (long contractID, int priceType) throws ServerArchipelException{
		return pdGeneralPriceList.getAllGeneralPriceListForCombo (contractID, priceType);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void updatePriceListsPerCustomersEndDate (long priceListPerCustomerID, long newEndDateLong) throws ServerArchipelException{
		// Only the end date of the given price list assignment changes, and the change is
		// committed.
		pdPriceListPerCustomer.updatePriceListsPerCustomersEndDate (priceListPerCustomerID, newEndDateLong);
	}
	
	@Override
	public ArrayList<Contract> getAllActiveContractAs (long customerID, long ccStartDateLong, 
			long ccEndDateLong, int contractCategory, long contractID) throws ServerArchipelException{
		return pdContractCustomer.getAllActiveContractAs (customerID, ccStartDateLong, ccEndDateLong, contractCategory, contractID);
	}

    @Override
	public long externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID, 
			long generalReplacementPriceListID, long generalSalesPriceListID, long generalWeightsPriceListID, long generalRepairPriceListID) 
																			throws ServerArchipelException{		
		// for logging the process
		int settingLogDestination = -1;
		// -1 is returned when no log job object could be created, so callers can tell that no job
		// ID exists to follow.
		long absLogProcessJobID = -1; 
		long absLogProcessJobPartID = -1;
		ScheduledProcessLogFile logProcessing = null;
		// The start time is taken once and used as the log file's run label.
		Timestamp					startTimestamp = new Timestamp (System.currentTimeMillis());

		try {
			// The log destination depends on the plant of the session's current business unit.
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination (getSession().getCurrentBusinessUnit().getPlant());			
			// get joblogger for general logging
			LogProcessJob jobLogger = (LogProcessJob)Main.getBean(LogProcessJob.class);
			// create absLogProcessJob object
			ContextAbsLogProcessJobCreation	jobCreationContext = new ContextAbsLogProcessJobCreation ("ExternalPriceUpdate");
			// The job logger may return null. In that case the ID stays -1, but the price update
			// still runs.
			AbsLogProcessJob absLogProcessJob = jobLogger.createAbsLogProcessJobObject (jobCreationContext);
			if (absLogProcessJob!=null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
			// create log file for the process
			try {
				// A failure to create the log file is only logged and does not stop this method.
				logProcessing = new ScheduledProcessLogFile ("Export External General Prices", String.valueOf (startTimestamp), null, 0, absLogProcessJobID, 
				settingLogDestination, null);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly (e, "");
			}
			absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
    		// The job part ID links every row written by the update to this run's log.
    		pdGeneralPriceList.externalUpdatePrices(generalWashPriceListID, generalRentPriceListID, generalReplacementPriceListID, generalSalesPriceListID, 
    		generalWeightsPriceListID, generalRepairPriceListID, absLogProcessJobPartID);
		}
		catch (SQLException e){
			// Only SQLException is caught here. ServerArchipelException thrown by the update
			// propagates to the caller.
			ExceptionHandlerServer.handle(e);
		}
		// The job ID is returned, not a count of updated prices.
		return absLogProcessJobID;
	}
	
	@Override
	public long externalUpdatePrices(long customerID) throws ServerArchipelException{
		// for logging the process
		int settingLogDestination = -1;
		long absLogProcessJobID = -1; 
		long absLogProcessJobPartID = -1;
		ScheduledProcessLogFile logProcessing = null;
		Timestamp					startTimestamp = new Timestamp (System.currentTimeMillis());

		try {
			// Same logging setup as the general price update, but scoped to a single customer's
			// prices.
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination (getSession().getCurrentBusinessUnit().getPlant());			
			// get joblogger for general logging
			LogProcessJob jobLogger = (LogProcessJob)Main.getBean(LogProcessJob.class);
			// create absLogProcessJob object
			ContextAbsLogProcessJobCreation	jobCreationContext = new ContextAbsLogProcessJobCreation ("ExternalPriceUpdate");
			AbsLogProcessJob absLogProcessJob = jobLogger.createAbsLogProcessJobObject (jobCreationContext);
			if (absLogProcessJob!=null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
			// create log file for the process
			try {
				logProcessing = new ScheduledProcessLogFile ("Export External Customer Specific Prices", String.valueOf (startTimestamp), null, 0, absLogProcessJobID, 
				settingLogDestination, null);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly (e, "");
			}
			absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
    		// Only the given customer's specific prices are exported, logged under this run's job
    		// part.
    		pdGeneralPriceList.externalUpdatePrices(customerID, absLogProcessJobPartID);  
		}
		catch (SQLException e){
			ExceptionHandlerServer.handle(e);
		}
		return absLogProcessJobID;
	}
	
	@Override
	public long importExternalPrices() throws ServerArchipelException{
		// for logging the process
		int settingLogDestination = -1;
		long absLogProcessJobID = -1; 
		long absLogProcessJobPartID = -1;
		ScheduledProcessLogFile logProcessing = null;
		Timestamp					startTimestamp = new Timestamp (System.currentTimeMillis());

		try {
			// Same logging setup as the price exports. Import runs are logged under the same job
			// category.
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination (getSession().getCurrentBusinessUnit().getPlant());			
			// get joblogger for general logging
			LogProcessJob jobLogger = (LogProcessJob)Main.getBean(LogProcessJob.class);
			// create absLogProcessJob object
			ContextAbsLogProcessJobCreation	jobCreationContext = new ContextAbsLogProcessJobCreation ("ExternalPriceUpdate");
			AbsLogProcessJob absLogProcessJob = jobLogger.createAbsLogProcessJobObject (jobCreationContext);
			if (absLogProcessJob!=null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
			// create log file for the process
			try {
				logProcessing = new ScheduledProcessLogFile ("Import External Prices", String.valueOf (startTimestamp), null, 0, absLogProcessJobID, 
				settingLogDestination, null);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly (e, "");
			}
			absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
    		// The import writes its progress to the log part created just above.
    		pdGeneralPriceList.importExternalPrices(absLogProcessJobPartID);      
		}
		catch (SQLException e){
			ExceptionHandlerServer.handle(e);
		}
		return absLogProcessJobID;
	}

	@Override
	@AbsTransactional (doCommit = true)
	public void updateCustomerRentPriceCoefficient (long customerId, double coefficient) throws ServerArchipelException{
		// The coefficient is written as given, with no range check at this level, and committed
		// immediately.
		pdCustomerRentPrice.updateCustomerRentPriceCoefficient (customerId, coefficient);
	}
	
	@Override
	public ContractBillingComments getContractBillingCommentsForIDAndType (long contractID, int type) throws ServerArchipelException{
		return pdContractBillingComments.getContractBillingCommentsForIDAndType (contractID, type);
	}
	
// prep.charges -->	
	@Override
	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void enforceCustomerPrepChargePrices (long customerID, ArrayList<CustomerPrepCharge> priceList) throws ServerArchipelException{
		// called through self() so that each method's own transactional settings apply
		((CustomerMgr)self(this)).removeCustomerPrepChargeForFuture(customerID);
		((CustomerMgr)self(this)).createOrUpdateCustomerPrepChargePrice(priceList);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void removeCustomerPrepChargeForFuture (long customerID) throws ServerArchipelException{
		pdCustomerPrepCharge.removeCustomerPrepChargeForFuture (customerID);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void createOrUpdateCustomerPrepChargePrice (ArrayList<CustomerPrepCharge> priceList) throws ServerArchipelException{
		// Each price is tried as an insert first. A unique-constraint clash means a row already
		// exists, so the same price is stored as an update instead. Duplicate entries in priceList
		// therefore end with the last one's values. An empty list changes nothing.
		for (CustomerPrepCharge price : priceList) {
			try {
				pdCustomerPrepCharge.create(price, true);	
				
			} catch (UniqueConstrainedException uce) {
				// already present: update it instead
				pdCustomerPrepCharge.store(price);	
			}
		}
	}
	
// <-- prep.charges	

// preselect contract & price list
	@Override
	public Contract getActiveBillingOrAllInclusiveContractIDForCustomer (long customerID) throws ServerArchipelException{
    	return pdContract.getActiveBillingOrAllInclusiveContractIDForCustomer (customerID);
	}

	@Override
	public HashMap<String, Integer> getComplianceRulesForContractAttribute (long contractID) throws ServerArchipelException{
    	return pdContractCompliancy.getComplianceRulesForContractAttribute (contractID);
	}
// <-- preselect contract & price list

	@Override
	public List<Day> getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException{
    	return pdDay.getDaysForPlantOperatingHours(plantID);
	}
	
	@Override
	public boolean isReturnSameContainer (long customerID) throws ServerArchipelException{
    	return pdCustomer.isReturnSameContainer(customerID);
	}
	
	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(
			long contractID, SelectionCriteria sc) throws ServerArchipelException {
		return pdContractPurchaseOrder.getAllContractPurchaseOrdersForContractProductMisc(contractID, sc);
	}
	
	@Override
	public boolean existsCustomerWithStatementLayout(long fromLayoutID) throws ServerArchipelException {
		return pdCustomerBillingInfo.existsCustomerWithStatementLayout(fromLayoutID);
	}
	
	@Override
	public List<Chain> getChainsForDebtorsForBusinessUnit (long businessUnitID) throws ServerArchipelException{
		return pdChain.getChainsForDebtorsForBusinessUnit (businessUnitID);
	}
	
	@Override
	public boolean isCustomerFullPaymentOnDelivery (long customerID) throws ServerArchipelException{
    	return pdCustomer.isCustomerFullPaymentOnDelivery(customerID);
	}


	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList<WEBUser> getWebUsersAndUpdateConvertedPassword(SelectionCriteria sc) throws ServerArchipelException {
		// This method commits because reading the web users also writes their converted passwords
		// back.
		return customerService.getWebUsersAndUpdateConvertedPassword(sc);
	}


	@Override
	public List<Day> getDeliveryDaysForCustomerAndDepartment(long customerID, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		return pdCustomer.getDeliveryDaysForCustomerAndDepartment(customerID, departmentID, typeOfMerchandise);
	}


	@Override
	public long getWOCustomerRelatedID(Customer cust, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		return customerService.getWOCustomerRelatedID(cust, productID, sizeDefinitionID, finishingMethodID);
	}

    @Override
	public ArrayList<ContractProduct> getAvailableContractProducts (
			long contractID, long contractStartDateLong, long contractEndDateLong) throws ServerArchipelException{
		return pdContractProduct.getAvailableContractProducts(contractID, contractStartDateLong, contractEndDateLong);
	}
    
    /**
	 * Checks if there is any overlapping for the CustomerBudgetDefinition for the Invoice Line Type.
	 *
	 * @param customerBudgetDefID: (long) ID of the customer budget definition
	 * @param customerBudgetDefStartDate: (long) Customer budget definition start date
	 * @param customerBudgetDefEndDate: (long) Customer budget definition end date
	 * @return
	 *		true  : if there is an overlapping
	 *		false: if there is no overlapping, or the check failed.
	 * @throws ServerArchipelException
	 */
    public boolean overlapCustomerBudgetInvLineType (
            long customerBudgetDefID,
            long customerBudgetDefStartDate,
            long customerBudgetDefEndDate) throws ServerArchipelException {
    	try {
    		return pdCustomerBudgetDefInvoiceLineType.overlapCustomerBudgetInvLineType(
    				customerBudgetDefID, ABSUtil.fromLongToDate(customerBudgetDefStartDate), ABSUtil.fromLongToDate(customerBudgetDefEndDate));
    	} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly (ex, "");
			return false;
    	}
    }
    
	@Override
	@AbsTransactional(doCommit = true)
	public CustomerBudgetProtection enforceCustomerBudgetProtection (
			long customerID, ContractComponentBgProtection contractComponentBgProtection) throws ServerArchipelException{
		// Protection is applied by a separate helper bean inside this method's committing
		// transaction.
		return ((BudgetProtectionHelper)Main.getBean(BudgetProtectionHelper.class)).enforceCustomerBudgetProtection(
				customerID, contractComponentBgProtection);
	}
    
	@Override
	public boolean existsBillingForContractProduct(long contractProductID) throws ServerArchipelException {
		return pdContractProductBilling.existsBillingForContractProduct (contractProductID);
	}

	public CustomerActivities getCustomerActivityForWeighingCategory (long customerID,
			long weighingCategoryID) throws ServerArchipelException {
		return pdCustomerActivities.getCustomerActivityForWeighingCategory(customerID, weighingCategoryID);
	}
	
	@Override
	public boolean existsCAIncludeNotActivityRelCharges(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.existsCAIncludeNotActivityRelCharges(customerID);
	}
	
	@Override
	@AbsTransactional(doCommit=true)
	public void setIncludeNotActivityRelCharges(long customerID, long activityID) throws ServerArchipelException {
		// The flag is set for the given customer and activity pair and committed.
		pdCustomerActivities.setIncludeNotActivityRelCharges(customerID, activityID);
	}

}
