package obvatia.bl.contract;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryTableRowHelper;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDCompetitor;
import obvatia.dal.contract.IPDCompliancyGroupAttributes;
import obvatia.dal.contract.IPDCompliancyTemplateLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAmendment;
import obvatia.dal.contract.IPDContractAttribute;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dal.contract.IPDContractComponentGrmCharges;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractDiscountList;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductBilling;
import obvatia.dal.contract.IPDContractProductMiscellaneous;
import obvatia.dal.contract.IPDContractProductPLPC;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.contract.IPDContractType;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerCostReportPrice;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerRentDiscount;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDCustomerSalesPrice;
import obvatia.dal.customer.IPDCustomerWashDiscount;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDCustomerWeightDiscount;
import obvatia.dal.customer.IPDDefResidualValueScheme;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDiscountListPerCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDFreeOfChargeAdjustment;
import obvatia.dal.customer.IPDGainLostReason;
import obvatia.dal.customer.IPDGeneralBgProtectionPrice;
import obvatia.dal.customer.IPDGeneralDiscountList;
import obvatia.dal.customer.IPDGeneralEmblemPrice;
import obvatia.dal.customer.IPDGeneralInsurancePrice;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDGeneralRentPrice;
import obvatia.dal.customer.IPDGeneralRepairPrice;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPDGeneralSpecialChargePrice;
import obvatia.dal.customer.IPDGeneralWashPrice;
import obvatia.dal.customer.IPDGeneralWeightPrice;
import obvatia.dal.customer.IPDPlantsPerRSContract;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDPriceListPerMarketSegment;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionFM;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDResValSchemePerPLPCReasonCode;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDSeason;
import obvatia.dal.customer.IPDSeasonType;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDReferenceWeighing;
import obvatia.dal.delivery.IPDReferenceWeighingDetails;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.IPDFinishingCode;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.ors.IPDTreatmentCheckScheme;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDBusinessUnitActivities;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSUtil;
import obvatia.util.IPOTableRowHelper;
import obvatia.util.PORemoteDataContainer;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {

    private transient IPDCompetitor pdCompetitor;

    private transient IPDTransportArticle pdTransportArticle;

    private transient IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;

    private transient IPDProductGroupPerCustomer pdProductGroupPerCustomer;

    private transient IPDStandardDelivery pdStandardDelivery;

    private transient IPDStandardDeliveryLine pdStandardDeliveryLine;

    private transient IPDProductListPerCustomer pdProductListPerCustomer;

    private transient IPDProductConversion pdProductConversion;

    private transient IPDProductConversionLine pdProductConversionLine;

    private transient IPDProductConversionFM pdProductConversionFM;

    private transient IPDGainLostReason pdGainLostReason;

    private transient IPDDeliveryScheme pdDeliveryScheme;

    private transient IPDResidualValueScheme pdResidualValueScheme;

    private transient IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

    private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;


    private transient IPDContractsPerCustomer pdContractsPerCustomer;

    private transient IPDDistributionPoint pdDistributionPoint;

    private transient IPDDepartment pdDepartment;

    private transient IPDCustomer pdCustomer;

    private transient IPDWearer pdWearer;

    private transient IPDInternetOrder pdInternetOrder;

    private transient IPDProduct pdProduct;

    private transient IPDFinishingMethod pdFinishingMethod;

    private transient IPDProductSize pdProductSize;

    private transient IPDSizeDefinition pdSizeDefinition;

    private transient IPDBusinessUnit pdBusinessUnit;

    private transient IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;

    private transient IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;

    private transient IPDGeneralPriceList pdGeneralPriceList;

    private transient IPDGeneralDiscountList pdGeneralDiscountList;

    private transient IPDGeneralWashPrice pdGeneralWashPrice;

    private transient IPDGeneralRentPrice pdGeneralRentPrice;

    private transient IPDGeneralReplacementPrice pdGeneralReplacementPrice;

    private transient IPDGeneralSalesPrice pdGeneralSalesPrice;

    private transient IPDGeneralEmblemPrice pdGeneralEmblemPrice;

    private transient IPDGeneralWeightPrice pdGeneralWeightPrice;

    private transient IPDGeneralRepairPrice pdGeneralRepairPrice;

    private transient IPDPriceListPerCustomer pdPriceListPerCustomer;

    private transient IPDCustomerWashPrice pdCustomerWashPrice;

    private transient IPDCustomerRentPrice pdCustomerRentPrice;

    private transient IPDCustomerSalesPrice pdCustomerSalesPrice;

    private transient IPDDiscountListPerCustomer pdDiscountListPerCustomer;

    private transient IPDCustomerWashDiscount pdCustomerWashDiscount;

    private transient IPDCustomerRentDiscount pdCustomerRentDiscount;

    private transient IPDCustomerWeightDiscount pdCustomerWeightDiscount;

    private transient IPDPriceListPerMarketSegment pdPriceListPerMarketSegment;

    private transient IPDSeasonType pdSeasonType;

    private transient IPDStockCountSchedule pdStockCountSchedule;

    private transient IPDGeneralInsurancePrice pdGeneralInsurancePrice;

    private transient IPDSeason pdSeason;

    private transient IPDDeliveryVariations pdDeliveryVariations;

    private transient IPDSoilTicketLine pdSoilTicketLine;

    private transient IPDWorkOrderLine pdWorkOrderLine;

    private transient IPDUniqueItem pdUniqueItem;

    private transient IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

    private transient IPDStraightEvenReturn pdStraightEvenReturn;

    private transient IPDWearerInventory pdWearerInventory;

    private transient IPDWorkOrder pdWorkOrder;

    private transient IPDResValSchemePerPLPCReasonCode pdResValSchemePerPLPCReasonCode;

    private transient IPDDefResidualValueScheme pdDefResidualValueScheme;

    private transient IPDCustomerActivities pdCustomerActivities;

    private transient IPDBusinessUnitActivities pdBusinessUnitActivities;

    private transient IPDProductGroup pdProductGroup;

    private transient IPDWEBUser pdWEBUser;

    private transient IPDStop pdStop;

    private transient IPDContractType pdContractType;

    private transient IPDContractAmendment pdContractAmendment;

    private transient IPDContractCustomer pdCustomerContracts;

    private transient IPDContract pdContract;

    private transient IPDAddress pdAddress;

    private transient IPDContractPriceList pdContractPriceList;

    private transient IPDStatus pdStatus;

    private transient IPDWashingProcess pdWashingProcess;

    private transient IPDFinishingCode pdFinishingCode;

    private transient IPDTreatmentCheckScheme pdTreatmentCheckScheme;

    private transient IPDLabelLayout pdLabelLayout;

    private transient IPDGeneralSpecialChargePrice pdGeneralSpecialChargePrice;

    private transient IPDEmailSetting pdEmailSetting;

   private transient IPDCustomerCostReportPrice pdCustomerReportPrice;

    private transient IPDContractCustomer pdContractCustomer;

    private transient IPDContractPurchaseOrder pdContractPurchaseOrder;

    private transient IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;

    private transient IPDInvoiceLineType pdInvoiceLineType;

    private transient IPDReferenceWeighing pdReferenceWeighing;

    private transient IPDReferenceWeighingDetails pdReferenceWeighingDetails;

    private transient IPDContractCompliancy pdContractCompliancy;

    private transient IPDCompliancyTemplateLine pdCompliancyTemplateLine;

    private transient IPDContractAttribute pdContractAttribute;

    private transient IPDContractProductMiscellaneous pdContractProductMiscellaneous;

    private transient IPDContractDiscountList pdContractDiscountList;

    private transient IPDGeneralBgProtectionPrice pdGeneralBgProtectionPrice;

    private transient IPDPlantsPerRSContract pdPlantsPerRSContract;

    private transient IPDCompliancyGroupAttributes pdCompliancyGroupAttributes;

    private transient IPDContractProductBilling pdContractProductBilling;

    private transient IPDContractProduct pdContractProduct;

    private transient IPDContractProductPLPC pdContractProductPLPC;

    private transient IPDContractComponentGrmCharges pdContractComponentGrmCharges;

    private transient IPDRouteTransaction pdRouteTransaction;
    
	
	
    public PersistentObject getDefaultTransportArticle() throws ServerArchipelException {
        return pdTransportArticle.getDefaultTransportArticle();
    }

    /**
     * Checks uniqueness of the EAN number among the weighing category rows of one customer. wcpcID
     * identifies the row being edited.
     */
    public boolean isEANWNumberUnique(long customerID, long wcpcID, long eanNumber) throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.isEANNumberUnique(customerID, wcpcID, eanNumber);
    }

    /**
     * Same uniqueness check for product list rows. plpcID identifies the row being edited.
     */
    public boolean isEANPNumberUnique(long customerID, long plpcID, long eanNumber) throws ServerArchipelException {
        return pdProductListPerCustomer.isEANNumberUnique(customerID, plpcID, eanNumber);
    }

    /**
     * Checks uniqueness of the EAN number among the miscellaneous product rows of one contract.
     * contractProductID identifies the row being edited.
     */
    public boolean isEANNumberUnique(long contractID, long contractProductID, long eanNumber) throws ServerArchipelException {
        return pdContractProductMiscellaneous.isEANNumberUnique(contractID, contractProductID, eanNumber);
    }

    /**
     * Checks uniqueness of the NAN number, and unlike the EAN check it also takes the product ID.
     */
    public boolean isNANNumberUnique(long contractID, long productID, long contractProductID, long nanNumber) throws ServerArchipelException {
        return pdContractProductMiscellaneous.isNANNumberUnique(contractID, productID, contractProductID, nanNumber);
    }

    /**
     * The delivery date arrives as a long and is converted with ABSUtil.fromLongToDate before the
     * lookup, in the same way as the other date parameters in this class.
     */
    public WeighingCategory getResidentialWeighingCategory(long customerID, long deliveryDate) throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getResidentialWeighingCategory(customerID, ABSUtil.fromLongToDate(deliveryDate));
    }

    /**
     * The invoice business unit is used only together with checkInvoiceBU.
     * callFromWeighingTicketTS selects the behaviour needed by the weighing ticket screen. The
     * shorter overloads below leave out these filters.
     */
    public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id, long invoiceBU_id, boolean callFromWeighingTicketTS, boolean checkInvoiceBU) throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id, invoiceBU_id, callFromWeighingTicketTS, checkInvoiceBU);
    }

    public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id, boolean callFromWeighingTicketTS, boolean checkInvoiceBU) throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id, callFromWeighingTicketTS, checkInvoiceBU);
    }

    public ArrayList<WeighingCategoryPerCustomer> getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id, long invoiceBU_id) throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id, invoiceBU_id);
    }

    public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id) throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id);
    }

    /**
     * Checks whether the given start and end dates overlap another weighing category row for the
     * same customer. Passing id excludes the row being edited. The two lists add extra equality
     * filters, and each field is paired with the value at the same index.
     */
    public boolean checkLifeSpanWeighingCategoryPerCustomer(long id, long lstartDate, long lendDate, ArrayList additionalWhereFields, ArrayList additionalWhereValues) throws ServerArchipelException {
        Date startDate = ABSUtil.fromLongToDate(lstartDate);
        Date endDate = ABSUtil.fromLongToDate(lendDate);

        return pdWeighingCategoryPerCustomer.checkLifeSpan(id, startDate, endDate, additionalWhereFields, additionalWhereValues);
    }

    /**
     * Returns the customer's weighing category row valid on the given day, with its type-5 price
     * and discount for that day filled in. When the customer has no row for that category on that
     * date, an unsaved row is built from the two IDs instead, so callers always receive an object
     * to price and never null.
     */
    public WeighingCategoryPerCustomer getWeighingCategoryPerCustomerAndActivePrice(long customerID, long weighingCategoryID, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        WeighingCategoryPerCustomer weighingCategoryPerCustomer = null;

        weighingCategoryPerCustomer = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomer(customerID, weighingCategoryID, date);
        if (null == weighingCategoryPerCustomer) {
            weighingCategoryPerCustomer = new WeighingCategoryPerCustomer();
            weighingCategoryPerCustomer.setCustomer(new Customer(customerID));
            weighingCategoryPerCustomer.setWeighingCategory(new WeighingCategory(weighingCategoryID));
            weighingCategoryPerCustomer.setInvoiceMethod(3);
        }
        // Price and discount are both resolved for the same date that selected the row, so a row
        // valid on one day is never priced with another day's figures. The first argument 5 is the
        // same in the setter and the lookup, so the value is stored under the code it was looked
        // up with.
        weighingCategoryPerCustomer.setCurrentPrice(5,
                Main.getBean(PricesPDHelper.class).findPrice(5, weighingCategoryPerCustomer,
                        date));

        weighingCategoryPerCustomer.setCurrentDiscount(5,
                Main.getBean(PricesPDHelper.class).findDiscount(5, weighingCategoryPerCustomer,
                        date));

        return weighingCategoryPerCustomer;
    }

    /* *************Product Group Per Customer***************** */
    public ArrayList getAllProductGroupPerCustomers(SelectionCriteria sc) throws ServerArchipelException {
        // Caching is started on the current transaction before the read, so objects loaded while
        // building this collection can be reused within the same transaction.
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdProductGroupPerCustomer.getCollection(sc);
    }

    /**
     * The last argument, true, restricts the result to active product groups only. The result is
     * localized for languageID.
     */
    public ArrayList getAllActiveProductGroupsPerCustomer(long customerID, long languageID) throws ServerArchipelException {
        return pdProductGroupPerCustomer.getAllProductGroupsPerCustomer(customerID, languageID, true);
    }

    /**
     * Loads the link by its compound key, customer plus product group, rather than by its own ID.
     * The object is filled in place by load and then returned.
     */
    public PersistentObject getProductGroupPerCustomer(long customer_id, long productgroup_id) throws ServerArchipelException {
        ProductGroupPerCustomer productGroupPerCustomer = new ProductGroupPerCustomer();
        productGroupPerCustomer.setCustomer(new Customer(customer_id));
        productGroupPerCustomer.setProductGroup(new ProductGroup(productgroup_id));
        pdProductGroupPerCustomer.load(productGroupPerCustomer);
        return productGroupPerCustomer;
    }

    @AbsTransactional(doCommit = true)
    public long addProductGroupPerCustomer(ProductGroupPerCustomer obj) throws ServerArchipelException {
        return pdProductGroupPerCustomer.create(obj);
    }

    @AbsTransactional(doCommit = true)
    public void updateProductGroupPerCustomer(ProductGroupPerCustomer obj) throws ServerArchipelException {
        pdProductGroupPerCustomer.store(obj);
    }

    /**
     * Deletes a product group link for a customer only when no active product list lines still
     * refer to it. The check and the removal run in one committing transaction, so a failed check
     * removes nothing.
     */
    @AbsTransactional(doCommit = true)
    public void deleteProductGroupPerCustomer(long customer_id, long productgroup_id) throws ServerArchipelException {
        long noOfPLPCRecords = pdProductGroupPerCustomer.checkForActiveLines("PRODUCTLISTPERCUSTOMER", customer_id,
                productgroup_id);
        // Any count above zero blocks the delete. The warning starts with a newline, then the
        // count, then the localized text, for example "\n3 " followed by the "record(s) found in"
        // message. WarningException is thrown before the removal, so the row is left in place.
        if (noOfPLPCRecords > 0) {
            String strWarningT = "\n" + String.valueOf(noOfPLPCRecords) + " " + this.getResourceBundle().getString("msgrecord_s_found_in");
            throw new WarningException(strWarningT, "");
        }
        pdProductGroupPerCustomer.removeProductGroupPerCustomer(customer_id, productgroup_id);
    }

    public List<StandardDelivery> getAllStandardDeliverysPerCustomer(long customerID, boolean onlyActive)
            throws ServerArchipelException {
        return pdStandardDelivery.getCollection(customerID, onlyActive);
    }

    /**
     * Overload used for web access. The web user acts as a filter only when that user has at least
     * one department for this customer; otherwise -1 is passed on, and -1 means no web user
     * filter.
     */
    public List<StandardDelivery> getAllStandardDeliverysPerCustomer(long customerID, boolean onlyActive,
            boolean activeDeps, long webUserID, int fromWeb)
            throws ServerArchipelException {

        // a web user without departments for this customer is not used as a filter
        if (webUserID != -1) {
            ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);

            // A null list is treated the same as an empty one. Both reset the filter to -1 rather
            // than filtering down to no deliveries at all.
            if (result == null || result.isEmpty()) {
                webUserID = -1;
            }
        }

        return pdStandardDelivery.getCollection(customerID, onlyActive, activeDeps, webUserID, fromWeb);
    }

    /**
     * Loads the customer's standard deliveries into a paged container on the server and returns
     * only the descriptor the client uses to fetch rows. The rows are formatted in the session's
     * current language.
     */
    public DTORemoteDataContainerInfo getStandardDeliveryDataContainer(long customerID, boolean onlyActive,
            SelectionCriteria sc) throws ServerArchipelException {
        IPOTableRowHelper tableRowHelper = new StandardDeliveryTableRowHelper(AppServer.getInstance(),
                getSession().getCurrentLanguage());

        PORemoteDataContainer standardDeliveryDataContainer = new PORemoteDataContainer(
                pdStandardDelivery.getCollection(customerID, onlyActive, false, -1L, -1, sc), tableRowHelper);

        // The registration name must be the same string that is passed to
        // getDTORemoteDataContainerInfo below. Rows are later fetched by this name, so registering
        // a second container under the same name from another call may replace this one.
        AppServer.registerRemoteDataContainer("standardDeliveryDataContainer", standardDeliveryDataContainer);

        return standardDeliveryDataContainer.getDTORemoteDataContainerInfo("standardDeliveryDataContainer");
    }

}
