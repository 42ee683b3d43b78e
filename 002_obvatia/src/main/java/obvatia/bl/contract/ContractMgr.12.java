package obvatia.bl.contract;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.contract.IPDCompliancyGroupAttributes;
import obvatia.dal.contract.IPDCompliancyTemplateLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dal.contract.IPDContractComponentGrmCharges;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractDiscountList;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductBilling;
import obvatia.dal.customer.IPDGeneralBgProtectionPrice;
import obvatia.dal.customer.IPDGeneralDiscountList;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager which handles contracts.
 *
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {

    /**
     * The data helpers are transient, so they are not part of serialized state and must be
     * supplied again after deserialization.
     */
    private transient IPDProductListPerCustomer pdProductListPerCustomer;
    private transient IPDGeneralPriceList pdGeneralPriceList;
    private transient IPDGeneralDiscountList pdGeneralDiscountList;
    private transient IPDPriceListPerCustomer pdPriceListPerCustomer;
    private transient IPDContract pdContract;
    private transient IPDContractPriceList pdContractPriceList;
    private transient IPDContractCustomer pdContractCustomer;
    private transient IPDContractCompliancy pdContractCompliancy;
    private transient IPDCompliancyTemplateLine pdCompliancyTemplateLine;
    private transient IPDContractDiscountList pdContractDiscountList;
    private transient IPDGeneralBgProtectionPrice pdGeneralBgProtectionPrice;
    private transient IPDCompliancyGroupAttributes pdCompliancyGroupAttributes;
    private transient IPDContractProductBilling pdContractProductBilling;
    private transient IPDContractProduct pdContractProduct;
    private transient IPDContractComponentGrmCharges pdContractComponentGrmCharges;
    private transient IPDRouteTransaction pdRouteTransaction;

    @Override
    public boolean existsCustAndPriceType(long customerID, int priceType) throws ServerArchipelException {
        return pdPriceListPerCustomer.existsCustAndPriceType(customerID, priceType);

    }

    /**
     * Runs in its own committed transaction, so the whole price list is saved or none of it is.
     */
    @Override
    @AbsTransactional(doCommit = true)
    public ContractPriceList saveAllGeneralContractPrices(int priceType, final Contract contract, final ArrayList prices) throws ServerArchipelException {
        return contractService.saveAllGeneralContractPrices(priceType, contract, prices);
    }

    @Override
    public GenericPrice findGeneralContractPrice(final int priceType, final GeneralPriceList priceList, final PersistentObject po, final long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        // Unlike findGeneralPrice, this returns a single price valid on the given date rather than
        // a list over a date range.
        return Main.getBean(PricesPDHelper.class).findGeneralPrice(priceType, priceList, po, date, true, false);
    }

    @Override
    public ArrayList findGeneralPrice(final int priceType, final GeneralPriceList priceList, final PersistentObject parentPO, final long ldate) throws ServerArchipelException {
        final Date date = ABSUtil.fromLongToDate(ldate);
        // Searches from the given date up to the application's maximum date, so every price valid
        // on or after that date comes back, not only the one valid on it.
        return Main.getBean(PricesPDHelper.class).findGeneralPrice(priceType, priceList, parentPO, date, ABSUtil.getABSMaxDate(), true, true);
    }

    /**
     * Creates the contract discount list if it does not exist, otherwise updates it, in one
     * committed transaction.
     */
    @Override
    @AbsTransactional(doCommit = true)
    public ContractDiscountList saveAllGeneralContractDiscounts(int priceType, Contract contract, ArrayList discounts) throws ServerArchipelException {
        return pdContractDiscountList.createOrUpdateGeneralDiscountListForContract(priceType, contract, discounts);
    }

    @Override
    public GenericDiscount findGeneralContractDiscount(int priceType, GeneralDiscountList priceList, PersistentObject po, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return Main.getBean(PricesPDHelper.class).findGeneralDiscount(priceType, priceList, po, date);
    }

    @Override
    public ArrayList<GenericDiscount> findGeneralDiscount(final int priceType, final PersistentObject priceList, final ProductListPerCustomer parentPO, final long ldate) throws ServerArchipelException {
        final Date date = ABSUtil.fromLongToDate(ldate);
        // Uses the same price lookup helper with its price flag set to false, which makes it
        // return discounts. The search covers the given date through the application's maximum
        // date.
        return Main.getBean(PricesPDHelper.class).findGeneralPrice(priceType, priceList, parentPO, date, ABSUtil.getABSMaxDate(), false, true);
    }

    @Override
    public ArrayList getContractDiscountLists(SelectionCriteria selectionCriteria, long contractID) throws ServerArchipelException {
        // A failure while loading is logged and swallowed, so callers get null rather than an
        // exception. Null therefore means "load failed", not just "nothing found"; check for it
        // before iterating.
        ArrayList discountLists = null;
        try {
            discountLists = pdGeneralDiscountList.loadBothDiscountlists(selectionCriteria, contractID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return discountLists;
    }

    /**
     * The price flag tells the helper whether the object is a price (true) or a discount (false).
     * Deletion is committed.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public void deleteGeneralPriceDiscount(int priceType, PersistentObject genericPriceDiscount, boolean price) throws ServerArchipelException {
        Main.getBean(PricesPDHelper.class).deleteGeneralPriceDiscount(priceType, genericPriceDiscount, price);
    }

    @Override
    public List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria sc) throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).getAllBudgetProtectionPriceForCustomer(sc);
    }

    @Override
    public List<GeneralBgProtectionPrice> getAllGeneralBgProtectionPrices(SelectionCriteria sc, long generalPriceListID) throws ServerArchipelException {
        return pdGeneralBgProtectionPrice.getInfoCollection(sc, generalPriceListID);
    }

    /**
     * The special-price creation methods below each commit on return, so the prices they create
     * are persisted together.
     */
    @Override
    @AbsTransactional(doCommit = true)
    public void createSpecialGeneralRentPrices(final GeneralRentPrice generalRentPrice) throws ServerArchipelException {
        contractService.createSpecialGeneralRentPrices(generalRentPrice);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void createSpecialGeneralSalesPrices(final GeneralSalesPrice generalSalesPrice) throws ServerArchipelException {
        contractService.createSpecialGeneralSalesPrices(generalSalesPrice);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void createSpecialSizePrices(final GeneralPriceList gpl) throws ServerArchipelException {
        contractService.createSpecialSizePrices(gpl);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void createSpecialGeneralReplacementPrices(final GeneralReplacementPrice generalReplacementPrice) throws ServerArchipelException {
        contractService.createSpecialGeneralReplacementPrices(generalReplacementPrice);
    }

    @Override
    public ArrayList getGeneralSizeSpecialPricesForToolTip(int priceType, GenericPrice parentPrice) throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).getGeneralSizeSpecialPricesForToolTip(priceType, parentPrice);
    }

    /**
     * The rule is written to every product of the contract in one committed step. The table name
     * selects which group attributes are affected.
     */
    @Override
    @AbsTransactional(doCommit = true)
    public void updateCompliancyRuleForAllContractProducts(long contractID, int compliancyRule, String groupAttributeTableName) throws ServerArchipelException {
        pdContractCompliancy.updateCompliancyRuleForAllContractProducts(contractID, compliancyRule, groupAttributeTableName);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void saveAllCompliancyContractAttributes(ArrayList<CompliancyGroupAttributes> lines, long contractID) throws ServerArchipelException {
        // Null or empty input returns without touching the store, so no existing attributes for
        // the contract are changed in that case.
        if (lines == null || lines.size() == 0) {
            return;
        }
        pdCompliancyGroupAttributes.storeAll(contractID, lines);
    }

    @Override
    public ArrayList<CompliancyGroupAttributes> loadAllForAttributeGroup(long parentID, int groupNumber) throws ServerArchipelException {
        return pdCompliancyGroupAttributes.loadAllForAttributeGroup(parentID, groupNumber);
    }

    /**
     * Applies the pricing compliancy rule to the billing records of all contract products, and
     * commits.
     */
    @Override
    @AbsTransactional(doCommit = true)
    public void updateCompliancyRulePricingForAllContractProducts(long contractID, int compliancyRule) throws ServerArchipelException {
        pdContractProductBilling.updateCompliancyRulePricingForAllContractProducts(contractID, compliancyRule);

    }

    @Override
    public ArrayList<GenericPrice> findContractChangesPerWeekPrices(long contractID, long contractEndDate, ProductListPerCustomer po, boolean checkFreq, boolean matchExactCustomerFrequency, String contractCode) throws ServerArchipelException {
        // The price lists are narrowed to the given contract code before the per-week prices are
        // searched. The checkFreq and matchExactCustomerFrequency arguments are not passed on: the
        // helper always receives true and false.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("code", 16, contractCode, 9);
        ArrayList contractPriceLists = pdGeneralPriceList.loadBothPricelists(sc, contractID);
        // The contract end date arrives as a long and is converted to a SQL date here, so the
        // lookup works against the contract's end date rather than the current date.
        return Main.getBean(PricesPDHelper.class).findContractChangesPerWeekPrices(contractPriceLists, po, ABSUtil.fromLongToDate(contractEndDate), true, false);
    }

    @AbsTransactional(doCommit=true)
    public ContractPriceList createOrUpdateGeneralBgProtectionPriceListForContract(int priceType, Contract contract, ArrayList<GeneralBgProtectionPrice> prices) throws ServerArchipelException {
        return pdContractPriceList.createOrUpdateGeneralBgProtectionPriceListForContract(priceType, contract, prices);
    }

    @Override
    public GenericPrice findContractGeneralBudgetProtectionPrice(long contractID, ProductListPerCustomer plpc, int priceComponent, long longDate) throws ServerArchipelException {
        return pdGeneralBgProtectionPrice.findContractGeneralBudgetProtectionPrice(contractID, plpc, priceComponent, ABSUtil.fromLongToDate(longDate));
    }

    public ArrayList<GenericPrice> getAllGeneralBgProtectionPricesForContractProduct(long contractID, ProductListPerCustomer plpc, int priceComponent) throws ServerArchipelException {
        return pdGeneralBgProtectionPrice.getAllGeneralBgProtectionPricesForContractProduct(contractID, plpc, priceComponent);
    }

    public int getContractCompliancyForContractAttributeName(long contractID, String attributeName) throws ServerArchipelException {
        return pdContractCompliancy.getContractCompliancyForContractAttributeName(contractID, attributeName);
    }

    /**
     * Not declared by IContractMgr and runs without the doCommit flag, so it is read-only.
     */
    public ArrayList getAllGeneralImageCarePricesForContractProduct(ProductListPerCustomer plpc, long contractID) throws ServerArchipelException {
        return contractService.getAllGeneralImageCarePricesForContractProduct(plpc, contractID);
    }

    public GenericPrice findGenericInsurancePriceForContractProduct(ProductListPerCustomer plpc,long contractID) throws ServerArchipelException {
        return contractService.findGenericInsurancePriceForContractProduct(plpc,contractID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingCompliancy(long contractID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerContractProductBillingCompliancy(contractID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerContractProductLogisticsCompliancy(long contractID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerContractProductLogisticsCompliancy(contractID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerContractProductMiscellaneousCompliancy(long contractID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerContractProductMiscellaneousCompliancy(contractID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerContractProductBudgetProtection(long contractID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerContractProductBudgetProtection(contractID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerContractProductImageCare(long contractID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerContractProductImageCare(contractID);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductBillingCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return pdContractProduct.getProductBillingCompliancyStatus(contractID, customerID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerLogisticsCompliancyForContractProduct(long contractProductID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerLogisticsCompliancyForContractProduct(contractProductID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerMiscellaneousCompliancyForContractProduct(long contractProductID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerMiscellaneousCompliancyForContractProduct(contractProductID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCommonProductsPricingCompliancy(long contractID) throws ServerArchipelException {
        return contractService.getCommonProductsPricingCompliancy(contractID);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductLogisticsCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return pdContractProduct.getProductLogisticsCompliancyStatus(contractID, customerID);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductMiscellaneousCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return pdContractProduct.getProductMiscellaneousCompliancyStatus(contractID, customerID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerImageCareCompliancyForContractProduct(long contractProductID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerImageCareCompliancyForContractProduct(contractProductID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerBudgetProtectionForContractProduct(long contractProductID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerBudgetProtectionForContractProduct(contractProductID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerAddBillingCompliancyForContractProduct(long contractProductID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerAddBillingCompliancyForContractProduct(contractProductID);
    }

    @Override
    public ContractProductAddBilling loadContractProductAddBilling(final long contractProductID, boolean logNoDataFound) throws ServerArchipelException {
        return contractService.loadContractProductAddBilling(contractProductID, logNoDataFound);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void storeContractProductAddBilling(final ContractProductAddBilling contractProductAddBilling) throws ServerArchipelException {
        contractService.storeContractProductAddBilling(contractProductAddBilling);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductPricingCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return contractService.getProductPricingCompliancyStatus(contractID, customerID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getContractProductPricingCompliancy(long contractID, long contractProductID) throws ServerArchipelException {
        return contractService.getContractProductPricingCompliancy(contractID, contractProductID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerBillingCompliancyForContractProduct(long contractID, long contractProductID) throws ServerArchipelException {
        return contractService.getCustomerBillingCompliancyForContractProduct(contractID, contractProductID);
    }

    /**
     * Checks whether an enforced common compliancy exists for the given product list per customer.
     */
    public boolean isPLPCLinkedToContract(long productListPerCustomerID) throws ServerArchipelException {
        return pdContractCompliancy.existsEnforcedCommonCompliancyForPLPC(productListPerCustomerID);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductBgProtectionCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return contractService.getProductBgProtectionCompliancyStatus(contractID, customerID);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductImageCareCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return pdContractProduct.getProductImageCareCompliancyStatus(contractID, customerID);
    }

    public boolean isContractProdSizeSurchargePricing(long contractID) throws ServerArchipelException {
        return pdContractComponentGrmCharges.isContractProdSizeSurchargePricing(contractID);
    }

    @Override
    public String getContractDescriptionFromProductContractID(final long contractProductID) throws ServerArchipelException {
        return pdContract.getContractDescriptionFromProductContractID(contractProductID);
    }

    @Override
    public String getContractDescriptionFromProductPLPC_ID(final long plpcID) throws ServerArchipelException {
        return pdContract.getContractDescriptionFromProductPLPC_ID(plpcID);
    }

    @Override
    public String getContractCodeForPLPC(final long plpcID) throws ServerArchipelException {
        return pdProductListPerCustomer.getContractCodeForPLPC(plpcID);
    }

    /**
     * Only the general check-in update runs here. The delivery-screen variant below adds a
     * same-department step.
     */
    @Override
    @AbsTransactional(doCommit = true)
    public void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction routetransaction) throws ServerArchipelException {
        pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen(routetransaction);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateContractAdjustmentsTransactionsForCheckInDeliveryScreen(RouteTransaction routetransaction) throws ServerArchipelException {
        // Order matters here: the general check-in update runs first, and the same-department
        // update then runs on the same transaction inside one committed unit of work. If either
        // call throws, neither change is committed.
        pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen(routetransaction);
        pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment(routetransaction);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateAllContractAdjustmentsTransactionsForCheckInScreen(ArrayList<RouteTransaction> routeTransactionList) throws ServerArchipelException {

        // Every transaction is updated inside one committed unit of work, so a failure partway
        // through rolls back the ones already handled. An empty list does nothing; a null list
        // throws NullPointerException before any update.
        for (RouteTransaction rt : routeTransactionList) {
            pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen(rt);
        }
    }

    /**
     * Returns a list of booleans whose positions are defined by the data method. Callers must read
     * them by the same index order.
     */
    @Override
    public ArrayList<Boolean> getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(long contract_ID) throws ServerArchipelException {
        return pdContract.getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(contract_ID);
    }

    @Override
    public ArrayList<Boolean> getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(long plpc_id) throws ServerArchipelException {
        return pdContract.getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(plpc_id);
    }

    @Override
    public ArrayList<Boolean> getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(long pldp_id) throws ServerArchipelException {
        return pdContract.getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(pldp_id);
    }

    @Override
    public boolean getNonContractSuggestedRulesForTemplate(long templateID) throws ServerArchipelException {

        return pdCompliancyTemplateLine.getNonContractSuggestedRulesForTemplate(templateID);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void terminateContractProduct(long contractProductID) throws ServerArchipelException {
        pdContractProduct.updateEndDate(contractProductID);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void approveRouteTransactions(List<RouteTransaction> routeTransactions) throws ServerArchipelException {
        // 1 = approved
        pdRouteTransaction.approveRejectContractAdjustments(routeTransactions, 1);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void rejectRouteTransactions(List<RouteTransaction> routeTransactions) throws ServerArchipelException {
        // 2 = rejected
        pdRouteTransaction.approveRejectContractAdjustments(routeTransactions, 2);
    }

    @Override
    public boolean isInvoiceCommentFromContractAndIsEnforced(long customerId) throws ServerArchipelException {
        return pdContract.isInvoiceCommentFromContractAndIsEnforced(customerId);
    }

    @Override
    public boolean isStatementCommentFromContractAndIsEnforced(long customerId) throws ServerArchipelException {
        return pdContract.isStatementCommentFromContractAndIsEnforced(customerId);
    }
}
