package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.garment.Budget2;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWebUserDialog;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterSpecialCharge;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerBudgetDefInvoiceLineType;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDImp_ContractPO;
import obvatia.dal.customer.IPDImp_ContractPOInvLineType;
import obvatia.dal.customer.IPDPatientDay;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.garment.IPDBudget2;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.delivery.DTORoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 *
 * Manager Class for customer package
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

    private transient IPDCustomer pdCustomer;
    private transient IPDCostCenter pdCostCenter;
    private transient IPDDeliveryPoint pdDeliveryPoint;
    private transient IPDDistributionPoint pdDistributionPoint;
    private transient IPDDepartment pdDepartment;
    private transient IPDCustomerActivities pdCustomerActivities;
    private transient IPDCustomerBillingInfo pdCustomerBillingInfo;
    private transient IPDPatientDay pdPatientDay;
    private transient IPDWEBUser pdWEBUser;
    private transient IPDWEBUserCustomer pdWEBUserCustomer;
    private transient IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;
    private transient IPDWearer pdWearer;
    private transient IPDContractPurchaseOrder pdContractPurchaseOrder;
    private transient IPDInvoiceHeader pdInvoiceheader;
    private transient IPDBusinessUnit pdBusinessUnit;
    private transient IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    private transient IPDCustomerInternetOptions pdCustomerInternetOptions;
    private transient IPDImp_ContractPOInvLineType pdImp_ContractPOInvLineType;
    private transient IPDImp_ContractPO pdImp_ContractPO;
    private transient IPDStop pdStop;
    private transient IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;
    private transient IPDWebUserDialog pdWebUserDialog;
    private transient IPDReasonCode pdReasonCode;
    private transient IPDCustomerBudgetDefInvoiceLineType pdCustomerBudgetDefInvoiceLineType;
    private transient IPDCostCenterSpecialCharge pdCostCenterSpecialCharge;
    private transient IPDBudget2 pdBudget2;

    public boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException {
        return pdCustomerBudgetDefinition.existCustomerBudgetUnit(sc);
    }
    
    public boolean existsCustomersForLockerMainCustomer(long customerID) throws ServerArchipelException{
        return pdCustomer.existsCustomersForLockerMainCustomer(customerID);
    }

    public ArrayList dynamicGetDepartmentCollection(SelectionCriteria sc) throws ServerArchipelException {
        return (pdDepartment.dynamicGetCollection(sc));
    }

    public ArrayList getAllDistributionPointsForDeliveryPoint(long deliveryPointID) throws ServerArchipelException {
        return pdDistributionPoint.getAllDistributionPointsForDeliveryPoint(deliveryPointID);
    }

    public ArrayList getAllDistributionPointsForCustomer(long customerID) throws ServerArchipelException {
        return pdDistributionPoint.getAllDistributionPointsForCustomer(customerID);
    }

    public ArrayList getAllDistributionPointsForCustomer(long customerID, String departemntDesc) throws ServerArchipelException {
        return pdDistributionPoint.getAllDistributionPointsForCustomer(customerID, departemntDesc);
    }
    
    public ArrayList existsRoutesForLockerSubCustomer(long subCustomerID) throws ServerArchipelException{
        return pdCustomer.existsRoutesForLockerSubCustomer(subCustomerID);
    }
    
    public ArrayList existsRoutesForLockerMainCustomer(long mainCustomerID) throws ServerArchipelException{
        return pdCustomer.existsRoutesForLockerMainCustomer(mainCustomerID);
    }
    
    public boolean areLockersLinkedToSubCustomer(long subCustomerID) throws ServerArchipelException{
        return pdCustomer.areLockersLinkedToSubCustomer(subCustomerID);
    }
    
    public ArrayList<DTOCodeDesc> existsConnectedDeliveryPointsForSubCustomer(long subCustomerID) throws ServerArchipelException{
        return pdCustomer.existsConnectedDeliveryPointsForSubCustomer(subCustomerID);
    }

    @AbsTransactional(doCommit = true)
    public void createStopForCustomer(CallbackObject pl, long customerID, long serviceStartDate, long number, boolean forExistingCustomer, boolean forNewCustomer) throws ServerArchipelException {
        // The service start date comes in as a long and is converted to a SQL date before the
        // stops are created. The whole creation is committed as one transaction.
        pdStop.createStopForCustomer(pl, customerID, ABSUtil.fromLongToDate(serviceStartDate), number, forExistingCustomer, forNewCustomer);
    }

    public boolean existsCustomersForBUPerUserGroup(long customer_id) throws ServerArchipelException {
        return pdCustomer.existsCustomersForBUPerUserGroup(customer_id);
    }

    @AbsTransactional(doCommit = true)
    public void updateWEbUserDetails(WEBUser webuser) throws ServerArchipelException {
        // The user is stored first, so removing dialogs that are not licensed for the plant works
        // on the saved state. Both steps share one committed transaction.
        pdWEBUser.store(webuser);
        pdWebUserDialog.deleteNotLicensedDialogsForPlant(webuser);
    }

    public ArrayList getMainCustDelPointForDelPoint(long delPointID, String activeYN) throws ServerArchipelException {
        return (pdDeliveryPoint.getMainCustDelPointForDelPoint(delPointID, activeYN));
    }

    public DTORoute findRouteAtMainCustomer(long subCustomerID, long routeID, long deliveryPointID) throws ServerArchipelException {
        return pdCustomer.findRouteAtMainCustomer(subCustomerID, routeID, deliveryPointID);
    }

    public DTORoute findRouteAtSubCustomer(long mainCustomerID, long routeID) throws ServerArchipelException {
        return pdCustomer.findRouteAtSubCustomer(mainCustomerID, routeID);
    }

    public String getPathToOpenFile(long customerID) throws ServerArchipelException {
        return pdCustomer.getPathToOpenFile(customerID);
    }

    public void updatePricePerChain(CallbackObject pl, long businessUnitID, boolean updateChainPriceList, boolean allChains, String fromChainCode,
            String toChainCode, long currencyID, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber,
            ArrayList<GeneralPriceList> priceUpdateListType, ArrayList<GeneralPriceList> availablePriceTypes,
            boolean allPriceIndexCode, String priceIndexCode, boolean applyPercentage, double percentage, long startDate,
            String newPriceIndexCode, long newLockDate, long undoPriceUpdateDate, boolean skipProduct, boolean includeInactive, boolean canCommit) throws ServerArchipelException {
        // The proxy is only created when a callback is given; every later progress call checks for
        // null, so a null listener simply runs the update without progress reporting.
        ProxyCallbackProgressListener proxyPL = null;
        if (pl != null) {
            proxyPL = new ProxyCallbackProgressListener(pl);
        }
        // Stays -1 when no log job is created, either because the log destination excludes it or
        // because job creation returned null. The price update receives -1 in that case.
        long absLogProcessJobID = -1;
        try {
            // Progress is started inside the try so that the finally block always ends it, even
            // when setting up the log job or the update itself throws.
            if (proxyPL != null) {
                proxyPL.startProcess();
            }
            // a log process job is created for every valid log destination except 1
            int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(this.getSession().getCurrentBusinessUnit().getPlant());
            // A destination below zero also gets no log job, so only 0 and values of 2 or more
            // create one.
            if (settingLogDestination > -1 && settingLogDestination != 1) {
                // Beans are looked up from the container for each call instead of being injected,
                // so every price update gets whatever instance the container hands out at that
                // moment.
                LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
                // The context name identifies this job type in the process log and must stay the
                // same for existing log entries to match.
                ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("PriceUpdatePerChain");
                AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
                if (absLogProcessJob != null) {
                    absLogProcessJobID = absLogProcessJob.getID();
                }
            }

            // Dates arrive as longs and are converted here; startDate, newLockDate and
            // undoPriceUpdateDate all go through the same conversion.
            PriceUpdates priceUpdate = (PriceUpdates) Main.getBean(PriceUpdates.class);
            priceUpdate.updatePricePerChain(proxyPL, settingLogDestination, absLogProcessJobID, businessUnitID, updateChainPriceList, allChains, fromChainCode,
                    toChainCode, currencyID, allCustomers, minCustomerNumber, maxCustomerNumber,
                    priceUpdateListType, availablePriceTypes, allPriceIndexCode, priceIndexCode, applyPercentage,
                    percentage, ABSUtil.fromLongToDate(startDate), newPriceIndexCode, ABSUtil.fromLongToDate(newLockDate),
                    ABSUtil.fromLongToDate(undoPriceUpdateDate), skipProduct, includeInactive, canCommit);
            // With canCommit false the whole run acts as a dry run. The update still executes,
            // including anything it reports through progress or the log, and then the transaction
            // is rolled back.
            if (!canCommit) {
                // without commit no changes are kept in the database
                Transaction.rollback();
            }

        } catch (Exception e) {
            // Failures are only logged and not rethrown, so callers never see an exception from
            // this method even though it declares one. Its effect can only be checked through the
            // log or the data.
            ExceptionHandlerServer.handleWithLogOnly(e, "Update prices");
        } finally {
            if (proxyPL != null) {
                // Ending the process is tied to the current session so the client's progress
                // display is closed on both success and failure.
                proxyPL.endProcess(getSession());
            }
        }
    }

    @AbsTransactional(doCommit = true)
    public void updateAllCustomersForCurrentPlant(long plantID, boolean customerExcludeScrutiny) throws ServerArchipelException {
        pdCustomer.updateAllCustomersForCurrentPlant(plantID, customerExcludeScrutiny);
    }//end updateAllCutomerForCurrentPlant

    /**
     * Get all delivery points per WEB User and Customer
     * @param webUserID
     * @param customerID
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<DeliveryPoint> getAllDeliveryPointsPerWEBCustomer(long webUserID, long customerID) throws ServerArchipelException {
        return pdWEBUser.getAllDeliveryPointsForWEBUserAndCustomer(webUserID, customerID);
    }

    public BusinessUnit getInvoiceBusinessUnitForWeighingCategory(long customerID) throws ServerArchipelException {
        // A value of zero or less means the customer has no weighing category, and no business
        // unit is looked up.
        long weighingCategoryID = pdWeighingCategoryPerCustomer.getFirstWeighingCategoryForWeighingCategoryPerCustomer(customerID);
        if (weighingCategoryID > 0) {
            // Only the code and description of the business unit are loaded, not the full object.
            return this.pdBusinessUnit.getBusinessUnitCodeAndDesc(this.pdCustomerActivities.getInvoiceBUForWeighingCategory(customerID, weighingCategoryID));
        } else {
            // Callers must handle null when the customer has no weighing category.
            return null;
        }
    }

    public boolean doesAllBUinUsedHaveNewActivity(long productGroupID, long newActivityID, long oldActivityID) throws ServerArchipelException {
        return this.pdCustomerActivities.doesAllBUinUsedHaveNewActivity(productGroupID, newActivityID, oldActivityID);
    }

    @AbsTransactional(doCommit = true)
    public void updateRentBusinessUnit(long newProcessingBU, long customerID, long activityID, long oldProcessingBU) throws ServerArchipelException {
        this.pdCustomerActivities.updateRentBusinessUnit(newProcessingBU, customerID, activityID, oldProcessingBU);
    }

    public ArrayList<Customer> loadCustomersForMoveWearerEmployment(long customerID, long webUserID) throws ServerArchipelException {
        return pdCustomer.loadCustomersForMoveWearerEmployment(customerID, webUserID);
    }

    /**
     * Check if there are costcenters available for move to employment in another customer
     *
     * @param customerID
     * @param webUserID
     * @return
     * @throws ServerArchipelException
     */
    public int countMoveToCostCentersForCustomerWebUserCount(long customerID, long webUserID) throws ServerArchipelException {
        return pdCustomer.countMoveToCostCentersForCustomerWebUserCount(customerID, webUserID);
    }

    /**
     * @param customerID
     * @param webUserId
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<DeliveryPoint> getDeliveryPointForWebCustomer(long customerID, long webUserId) throws ServerArchipelException {
        return pdDeliveryPoint.getDeliveryPointForWebCustomer(customerID, webUserId);
    }

    /**
     * @param distribPointID
     * @return
     * @throws ServerArchipelException
     */
    public DeliveryPoint getDeliveryPointForDistribPoint(long distribPointID) throws ServerArchipelException {
        return pdDeliveryPoint.getDeliveryPointForDistribPoint(distribPointID);
    }

    /**
     * Return Reason codes for web move to employment
     *
     * @param langID
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<ReasonCode> getReasonCodesForWebMoveToEmployment(long langID) throws ServerArchipelException {
        return pdReasonCode.getReasonCodesForWebMoveToEmployment(langID);
    }

    /**
     * Get all Customers connected to WEB User. Test also is MasterAccountYN
     *
     * @param customerID
     * @param webUserID
     * @param masterAccount
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<Customer> getAllCustomersRelated(long customerID, long webUserID, boolean masterAccount) throws ServerArchipelException {
        return pdWEBUserCustomer.getAllCustomersRelated(customerID, webUserID, masterAccount);
    }

    @AbsTransactional(doCommit = true)
    public void insertWebUserCustomersRelated(ArrayList customerIDs, long webUserID) throws ServerArchipelException {
        // The list must hold Customer objects, despite the parameter name. Any other element type
        // fails the cast, and a customer whose ID is null fails when it is unboxed. Duplicates in
        // the list produce one create call each.
        for (Iterator it = customerIDs.iterator(); it.hasNext();) {
            Long customerID = ((Customer) it.next()).getID();
            WEBUserCustomer obj = new WEBUserCustomer();
            obj.setWebUserID(webUserID);
            // Only the ID is copied into a new Customer. The link row needs nothing else from the
            // passed object.
            obj.setCustomer(new Customer(customerID.longValue()));
            pdWEBUserCustomer.create(obj);
        }

    }

    public PersistentObject getCustomerInternetOptionsForCustomer(long id) throws ServerArchipelException {
        // The options share the customer's ID, so the customer ID is used to find them.
        CustomerInternetOptions cio = new CustomerInternetOptions(id);
        try {
            pdCustomerInternetOptions.loadInfo(cio, false);
        } catch (NoDataFoundException e) {
            cio = null;
        }
        return cio;
    }

    public WEBUser getWebUserCustomerLinked(long customerID, long webUserID) throws ServerArchipelException {
        return pdWEBUser.getWebUserCustomerLinked(customerID, webUserID);
    }

    public boolean isRelatedCommonCustomer(long commonCustomerID) throws ServerArchipelException {
        return pdCustomer.isRelatedCommonCustomer(commonCustomerID);
    }

    public WEBUser loadWebUserById(WEBUser wu) throws ServerArchipelException {
        // General user data is loaded first and then the language settings, into the same object
        // that is returned.
        pdWEBUser.loadInfo(wu);
        pdWEBUser.loadLanguagePerWebUser(wu);
        return wu;
    }

    public Wearer getWearerDetailsByID(long id) throws ServerArchipelException {
        return pdWearer.getWearerDetailsByID(id);
    }

    @AbsTransactional(doCommit = true)
    public void updateCustomerEdiValues(long ediinfo_id, boolean ident1, boolean ident2, boolean ident3, boolean ident4) throws ServerArchipelException {
        pdCustomer.updateCustomerEdiValues(ediinfo_id, ident1, ident2, ident3, ident4);
    }

    public int getSendInvoiceByFromCustomerID(long custID) throws ServerArchipelException {
        return pdCustomerBillingInfo.getSendInvoiceByFromCustomerID(custID);
    }

    @AbsTransactional(doCommit = true)
    public void deleteStopsForCustomer(long dateL, long customerID, ArrayList deteRouteIDs) throws ServerArchipelException {
        // The date is converted from milliseconds before the stops on the given routes are
        // deleted.
        java.sql.Date date = ABSUtil.fromLongToDate(dateL);
        pdStop.deleteStopsForCustomer(date, customerID, deteRouteIDs);
    }

    public ArrayList<PatientDay> getAllPatientDaysPerYearCustomerWeb(int year, long customerID, boolean weekly, int fromWeek,
            int toWeek, long webUserID, boolean checkBudgetRelevant, boolean adjust, int month, boolean isPeriod,
            boolean isDays, Locale webLocale) throws ServerArchipelException {
        return pdPatientDay.getAllPatientDaysPerYearCustomerWeb(year, customerID, weekly, fromWeek, toWeek, webUserID, checkBudgetRelevant, adjust, month, isPeriod, isDays, webLocale);
    }

    /**
     * Return all budget per Year and Customers
     *
     * @param year
     * @param customerID
     * @param month
     * @param budgetUnitID
     */
    public ArrayList<Budget2> getAllBudgetsPerYearCustomers(int year, long customerID, int month, long webUserID, long budgetUnitID, boolean perDepartment, boolean perPeriod) throws ServerArchipelException {
        return pdBudget2.getAllBudgetsPerYearCustomers(year, customerID, month, webUserID, budgetUnitID, perDepartment, perPeriod);
    }

    @AbsTransactional(doCommit = true)
    public void updateBudget2(ArrayList lines) throws ServerArchipelException {
        pdBudget2.updateBudget2(lines);
    }

    public ArrayList getInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException {
        return this.pdCustomerBudgetDefInvoiceLineType.getInvoiceLinesTypesForCustomerBudget(customerBudgetDefID);
    }

    @AbsTransactional(doCommit = true)
    public void createInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID, ArrayList customerBudgetLineTypes) throws ServerArchipelException {
        this.pdCustomerBudgetDefInvoiceLineType.updateInvoiceLineTypesForCustomerBudget(customerBudgetLineTypes);
    }

    @AbsTransactional(doCommit = true)
    public void deleteInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException {
        this.pdCustomerBudgetDefInvoiceLineType.remove(customerBudgetDefID);
    }

    public String getCustomerLanguageCode(long id) throws ServerArchipelException {
        return pdCustomer.getCustomerLanguageCode(id);
    }

    public boolean hasDirectInvoicesForNonBusinessDay(long customerID, long invoiceDate) throws ServerArchipelException {
        // The invoice date arrives as a long and is converted to a SQL date for the lookup.
        return this.pdInvoiceheader.hasDirectInvoicesForNonBusinessDay(customerID, ABSUtil.fromLongToDate(invoiceDate));
    }

    @AbsTransactional(doCommit = true)
    public void reprocessImp_ContractPO(String ids) throws ServerArchipelException {
        this.pdImp_ContractPO.reprocessImp_ContractPO(ids);
    }

    @AbsTransactional(doCommit = true)
    public void reprocessImp_ContractPOInvLineType(String ids) throws ServerArchipelException {
        this.pdImp_ContractPOInvLineType.reprocessImp_ContractPOInvLineType(ids);
    }

    public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerId, SelectionCriteria sc) throws ServerArchipelException {
        // Whatever the data layer returns, including null or an empty list, is passed on
        // unchanged.
        ArrayList<ContractPurchaseOrder> data = null;
        data = this.pdContractPurchaseOrder.getAllContractPurchaseOrdersForComboForInvoice(customerId, sc);
        return data;
    }

    public ArrayList<ContractPurchaseOrderLine> getAllContractPurchaseOrderLinesForCombo(long contractPurchaseOrderId, SelectionCriteria sc) throws ServerArchipelException {
        // As above, the data layer's result is returned as is.
        ArrayList<ContractPurchaseOrderLine> data = null;
        data = this.pdContractPurchaseOrderLine.getAllContractPurchaseOrderLinesForCombo(contractPurchaseOrderId, sc);
        return data;
    }

    @AbsTransactional(doCommit = true)
    public int processDirectImp_ContractPO(long id, long systemUserID) throws ServerArchipelException {
        return this.pdImp_ContractPO.processDirectImp_ContractPO(id, systemUserID);
    }

    @AbsTransactional(doCommit = true)
    public int processDirectImp_ContractPOInvLnType(long id, long systemUserID) throws ServerArchipelException {
        return this.pdImp_ContractPOInvLineType.processDirectImp_ContractPOInvLnType(id, systemUserID);
    }

    public Customer getCustomerOfDistributionPoint(long id) throws ServerArchipelException {
        Customer cust = null;
        long custId = this.pdDistributionPoint.getCustomerOfDistributionPoint(id);
        // A Customer object is always returned. When the distribution point has no customer (-1),
        // it carries only that ID and is not loaded, so callers should check the ID rather than
        // testing for null.
        cust = new Customer(custId);
        if (custId > -1) {
            this.pdCustomer.loadInfo(cust);
        }
        return cust;
    }
    
    public boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException{
        return this.pdCostCenter.customerHasCostCenterSpecificSpecialCharge(customerID);
    }
    
    @AbsTransactional(doCommit = true)
    public void removeCostCenterSpecialCharge(long costCenterID, long customerID, long specialChargeID) throws ServerArchipelException{
        this.pdCostCenterSpecialCharge.removeCostCenterSpecialCharge(costCenterID, customerID, specialChargeID);
    }
}//end class
