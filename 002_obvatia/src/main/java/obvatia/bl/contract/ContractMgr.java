/*
 * Routes contract, product-list, standard-delivery, price, compliancy, reference-weighing and
 * purchase-order requests to the data-access objects and services held in its transient fields;
 * most methods are a single delegating call. Dates arrive as long values and go through
 * ABSUtil.fromLongToDate before any lookup, and dates sent back are turned into long with
 * fromDateToLong. Grid data lives in remote data containers registered on AppServer under fixed
 * names, and the matching create, update and delete methods write to the same named container so
 * an open grid follows the change. The batch jobs drive a ProxyCallbackProgressListener and an
 * optional log file, and end both in finally blocks.
 */
package obvatia.bl.contract;

import obvatia.bl.billing.BillingService;
import obvatia.bl.customer.CustomerService;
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
import obvatia.dal.contract.IPDContractPOCustomer;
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
import obvatia.bl.AmountPerDay;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomerTableRowHelper;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.ProductListPerCustomerPDHelper;
import obvatia.util.ITableRowHelper;
import obvatia.util.RemoteDataContainer;
import java.util.Iterator;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.product.Activity;
import obvatia.callback.CallbackObject;
import obvatia.bl.HelperService;
import obvatia.bl.IPOChild;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GeneralPriceListTableRowHelper;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.bl.customer.ProductsInServiceTableRowHelper;
import obvatia.bl.customer.SeasonType;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.product.ProductInServiceTableHelper;
import obvatia.util.SessionCache;
import java.util.Hashtable;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import java.io.File;
import java.util.Collection;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.InheritPriceListFromMAInterface;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.dto.DTODeliveryDateWithRouteStop;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.garment.DTOWearerProduct;
import java.util.Calendar;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.customer.ContractTablePDHelper;
import obvatia.exceptions.NoDataFoundException;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.PriceListCodeChangedException;
import obvatia.bl.customer.ProductListPerCustomerAdditional;
import java.sql.Timestamp;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.DTOEmail;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.garment.IPOPrice;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSEmailUtil;
import obvatia.bl.customer.CustomerSalesPriceTableRowHelper;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.dto.customer.DTOPriceRatification;
import java.util.HashMap;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;

/**
 * Manager which handles contracts.
 *
 * Manager serving contract, price list, delivery and contact related
 * queries and operations.
 *
 * Business facade for contracts, purchase orders, reference weighings, price ratification and
 * compliancy. Methods marked doCommit=true commit their work, while the others only read, apart
 * from updates a data-access call may make on its own.
 *
 * Service facade over the contract, product list per customer and standard delivery data access
 * objects. Methods marked with doCommit commit their work; the rest only read.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {

    //DAL-objects
    private transient IPDCompetitor pdCompetitor;
    /**
     * Service that carries the logic behind several operations here, such as adding standard
     * delivery lines and product lists, updating and deleting product lists, recording lost
     * business, next-delivery-date searches, price lookups and the showMessage log output. The
     * manager methods that use it pass their arguments through unchanged. Like every field here it
     * is transient, so Java serialization of the manager skips it.
     */
    private transient ContractService contractService;
    /**
     * Read in only two places: getNextDeliveryDateForRouteStop, where it decides whether a
     * customer with a positive ID is delivered on a candidate date, and the contract-screen combo
     * loader, where it supplies the price index list.
     */
    private transient CustomerService customerService;
    /**
     * Used through its instance only for the user-group list of the contract-screen combos;
     * copyFromProductListPerCustomer calls getIDByCode on the HelperService type itself.
     */
    private transient HelperService helperService;
    /**
     * Used only at the end of createPLPC, where it creates the soil count contact when the contact
     * manager module is on and the business unit asks for it.
     */
    private transient BillingService billingService;

    private transient IPDTransportArticle pdTransportArticle;

    // PLPC Declaration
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

    /**
     * Holds the same IPDContractCustomer type as pdContractCustomer further down. The
     * contract-customer link methods (loading, storing, end dates, the active link, the
     * master-account check and link creation in the contract save methods) go through this field,
     * while the compliancy queries use the other one.
     */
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

   /**
    * Read only by getActualPriceForPLPC, which asks it for the price of a product list on a date.
    */
   private transient IPDCustomerCostReportPrice pdCustomerReportPrice;

    /**
     * Second field of the IPDContractCustomer type; only the compliancy DTO queries and
     * getContractInUseByCustomers read it.
     */
    private transient IPDContractCustomer pdContractCustomer;

    private transient IPDContractPurchaseOrder pdContractPurchaseOrder;
    private transient IPDContractPOCustomer pdContractPOCustomer;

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
    
	
	
    /**
     * Returns whatever transport article the data layer marks as default; no caching or conversion
     * happens here.
     */
    public PersistentObject getDefaultTransportArticle() throws ServerArchipelException {
        return pdTransportArticle.getDefaultTransportArticle();
    }

    /**
     * The three EAN checks share one shape and differ only in the table that answers: weighing
     * categories per customer here, product lists per customer next, and contract product
     * miscellaneous rows after that. Each passes the customer or contract ID and the ID of a row
     * of its own table beside the number; the boolean comes straight from the data layer.
     */
    public boolean isEANWNumberUnique(long customerID, long wcpcID, long eanNumber) throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.isEANNumberUnique(customerID, wcpcID, eanNumber);
    }

    public boolean isEANPNumberUnique(long customerID, long plpcID, long eanNumber) throws ServerArchipelException {
        return pdProductListPerCustomer.isEANNumberUnique(customerID, plpcID, eanNumber);
    }

    public boolean isEANNumberUnique(long contractID, long contractProductID, long eanNumber) throws ServerArchipelException {
        return pdContractProductMiscellaneous.isEANNumberUnique(contractID, contractProductID, eanNumber);
    }

    /**
     * Unlike the EAN check on the same table just above, the NAN check also hands the product ID
     * to the data layer.
     */
    public boolean isNANNumberUnique(long contractID, long productID, long contractProductID, long nanNumber) throws ServerArchipelException {
        return pdContractProductMiscellaneous.isNANNumberUnique(contractID, productID, contractProductID, nanNumber);
    }

    /**
     * The long delivery date is converted to java.sql.Date before the lookup, the same conversion
     * used by every date-taking method of this class.
     */
    public WeighingCategory getResidentialWeighingCategory(long customerID, long deliveryDate) throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getResidentialWeighingCategory(customerID, ABSUtil.fromLongToDate(deliveryDate));
    }

    /**
     * Four overloads share this name and all call getCollectionByBU with the same customer and
     * process business unit; they differ only in whether an invoice business unit and the two
     * boolean flags go along. A seven-argument form further down adds an internal processing
     * business unit and a third flag.
     */
    public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id, long invoiceBU_id, boolean callFromWeighingTicketTS, boolean checkInvoiceBU) throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id, invoiceBU_id, callFromWeighingTicketTS, checkInvoiceBU);
    }

    public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id, boolean callFromWeighingTicketTS, boolean checkInvoiceBU) throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id, callFromWeighingTicketTS, checkInvoiceBU);
    }

    /**
     * This is the only one of the four overloads typed as ArrayList of
     * WeighingCategoryPerCustomer; the others return a raw ArrayList.
     */
    public ArrayList<WeighingCategoryPerCustomer> getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id, long invoiceBU_id) throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id, invoiceBU_id);
    }

    public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id) throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id);
    }

    /**
     * Both bounds are converted separately; the extra where-field and where-value lists go to the
     * data layer unchanged and in the order the caller built them.
     */
    public boolean checkLifeSpanWeighingCategoryPerCustomer(long id, long lstartDate, long lendDate, ArrayList additionalWhereFields, ArrayList additionalWhereValues) throws ServerArchipelException {
        Date startDate = ABSUtil.fromLongToDate(lstartDate);
        Date endDate = ABSUtil.fromLongToDate(lendDate);

        return pdWeighingCategoryPerCustomer.checkLifeSpan(id, startDate, endDate, additionalWhereFields, additionalWhereValues);
    }

    /**
     * Never returns null: when the customer has no row for this category on the date, an unsaved
     * object is built that carries only the customer, the category and invoice method 3, so the
     * price and discount lookups below still get an object to attach results to.
     */
    public WeighingCategoryPerCustomer getWeighingCategoryPerCustomerAndActivePrice(long customerID, long weighingCategoryID, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        WeighingCategoryPerCustomer weighingCategoryPerCustomer = null;

        // The lookup is bound to the converted date, and the same date is reused for the price and
        // discount searches, so all three answers refer to one day.
        weighingCategoryPerCustomer = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomer(customerID, weighingCategoryID, date);
        if (null == weighingCategoryPerCustomer) {
            weighingCategoryPerCustomer = new WeighingCategoryPerCustomer();
            weighingCategoryPerCustomer.setCustomer(new Customer(customerID));
            weighingCategoryPerCustomer.setWeighingCategory(new WeighingCategory(weighingCategoryID));
            weighingCategoryPerCustomer.setInvoiceMethod(3);
        }
        // Price type 5 is searched through the PricesPDHelper bean and stored on the object under
        // the same type; the discount below uses type 5 too, so both slots of one type are filled
        // before the object is returned.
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
        // Object caching is switched on for the transaction before the read, as
        // getAllReferenceWeighingPerCustomers also does.
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdProductGroupPerCustomer.getCollection(sc);
    }

    public ArrayList getAllActiveProductGroupsPerCustomer(long customerID, long languageID) throws ServerArchipelException {
        // The fixed true argument selects active rows, which is what separates this call from the
        // general collection lookup above.
        return pdProductGroupPerCustomer.getAllProductGroupsPerCustomer(customerID, languageID, true);
    }

    public PersistentObject getProductGroupPerCustomer(long customer_id, long productgroup_id) throws ServerArchipelException {
        // Builds a key object from the two IDs and lets load fill it in place; the same object is
        // returned, so what it carries is whatever load set on it.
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

    @AbsTransactional(doCommit = true)
    public void deleteProductGroupPerCustomer(long customer_id, long productgroup_id) throws ServerArchipelException {
        // Counts rows of PRODUCTLISTPERCUSTOMER that still use this product group for this
        // customer. Any count above zero stops the delete with a WarningException whose text
        // starts with a new line and the count, for example three rows give a line beginning with
        // 3 and a space before the bundle text. Only a zero count reaches the remove call.
        long noOfPLPCRecords = pdProductGroupPerCustomer.checkForActiveLines("PRODUCTLISTPERCUSTOMER", customer_id,
                productgroup_id);
        if (noOfPLPCRecords > 0) {
            String strWarningT = "\n" + String.valueOf(noOfPLPCRecords) + " " + this.getResourceBundle().getString("msgrecord_s_found_in");
            throw new WarningException(strWarningT, "");
        }
        pdProductGroupPerCustomer.removeProductGroupPerCustomer(customer_id, productgroup_id);
    }

    public List<StandardDelivery> getAllStandardDeliverysPerCustomer(long customerID, boolean onlyActive)
            throws ServerArchipelException {
        // The two-argument form applies no web-user, department or web-origin filter.
        return pdStandardDelivery.getCollection(customerID, onlyActive);
    }

    public List<StandardDelivery> getAllStandardDeliverysPerCustomer(long customerID, boolean onlyActive,
            boolean activeDeps, long webUserID, int fromWeb)
            throws ServerArchipelException {

        // a web user without departments for this customer is not used as a filter
        if (webUserID != -1) {
            ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);

            if (result == null || result.isEmpty()) {
                webUserID = -1;
            }
        }

        // A webUserID of -1 reaches the data layer as no web-user filter, either because the
        // caller passed it or because the check above found no departments for this user and
        // customer.
        return pdStandardDelivery.getCollection(customerID, onlyActive, activeDeps, webUserID, fromWeb);
    }

    public DTORemoteDataContainerInfo getStandardDeliveryDataContainer(long customerID, boolean onlyActive,
            SelectionCriteria sc) throws ServerArchipelException {
        // The row helper formats rows in the session's current language. The collection is loaded
        // with activeDeps false and -1 for both web user and web origin, then registered under
        // standardDeliveryDataContainer, the same name that addStandardDelivery,
        // updateStandardDelivery and deleteStandardDelivery write to.
        IPOTableRowHelper tableRowHelper = new StandardDeliveryTableRowHelper(AppServer.getInstance(),
                getSession().getCurrentLanguage());

        PORemoteDataContainer standardDeliveryDataContainer = new PORemoteDataContainer(
                pdStandardDelivery.getCollection(customerID, onlyActive, false, -1L, -1, sc), tableRowHelper);

        // Registering under this name is what lets the add, update and delete methods reach this
        // container later; a second call registers a new container under the same name.
        AppServer.registerRemoteDataContainer("standardDeliveryDataContainer", standardDeliveryDataContainer);

        return standardDeliveryDataContainer.getDTORemoteDataContainerInfo("standardDeliveryDataContainer");
    }
        

    /** 
     * Gets a DataContainer of StandardDelivery (dto).
     * @param customerID
     * @param onlyActive
     * @return DTORemoteDataContainerInfo
     * @throws ServerArchipelException
     */
    public DTORemoteDataContainerInfo getStandardDeliveryDataContainer(final long customerID, final boolean onlyActive)
            throws ServerArchipelException {
        // Same as the overload above but without selection criteria or the extra filters, loading
        // through the two-argument getCollection.
        IPOTableRowHelper tableRowHelper = new StandardDeliveryTableRowHelper(AppServer.getInstance(), getSession().getCurrentLanguage());
        final PORemoteDataContainer standardDeliveryDataContainer = new PORemoteDataContainer(pdStandardDelivery.getCollection(customerID,
                onlyActive), tableRowHelper);
        AppServer.registerRemoteDataContainer("standardDeliveryDataContainer", standardDeliveryDataContainer);
        return standardDeliveryDataContainer.getDTORemoteDataContainerInfo("standardDeliveryDataContainer");
    }

    /** 
     * Gets detailed info on StandardDelivery.
     * @param id
     * @param customerID
     * @return PersistentObject
     * @throws ServerArchipelException
     */
    public PersistentObject getStandardDeliveryForConsumptionPoint(final long id, final long customerID)
            throws ServerArchipelException {
        // Only the ID is set before loadDetailsForConsumptionPoint fills the object in place; the
        // customer ID goes to the loader beside it.
        final StandardDelivery standardDelivery = new StandardDelivery();
        standardDelivery.setID(id);
        pdStandardDelivery.loadDetailsForConsumptionPoint(standardDelivery, customerID);
        return standardDelivery;
    }

    /** 
     * Inserts a StandardDelivery.
     * @param obj
     * @return long
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public long addStandardDelivery(final StandardDelivery obj) throws ServerArchipelException {
        // The grid container is told about the new object only after the insert returns, so a
        // failed insert leaves the grid unchanged; the ID from create is what the caller gets
        // back.
        long id = pdStandardDelivery.create(obj);
        AppServer.addObjectInRemoteDataContainer("standardDeliveryDataContainer", obj);
        return id;
    }

    /** 
     * Updates a StandardDelivery.
     * @param obj
     * @param updatePLPDforPlannedData
     * @param updateSDLforRecalcMinStockQty
     * @param updateSDLforRecalcStdDelQty
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void updateStandardDelivery(final StandardDelivery obj, final boolean updatePLPDforPlannedData,
            final boolean updateSDLforRecalcMinStockQty, final boolean updateSDLforRecalcStdDelQty) throws ServerArchipelException {
        // The row is stored and the grid container updated first; the three flags then trigger
        // follow-up bulk updates inside the same committed call, so a failure in any of them fails
        // the whole update.
        pdStandardDelivery.store(obj);
        AppServer.updateObjectInRemoteDataContainer("standardDeliveryDataContainer", obj);
        if (updatePLPDforPlannedData) {
            // Recomputes the planned data of the distribution-point product lists tied to this
            // standard delivery, using only its ID.
            pdProductListPerDistributionPoint.updatePLPDForPlannedData(obj.getID());
        }
        if (updateSDLforRecalcMinStockQty) {
            // Sets RECALCULATEMINSTOCKQTY to N on every STANDARDDELIVERYLINE row whose
            // STANDARDDELIVERY_ID equals this delivery's ID; the standard-delivery-quantity
            // recalculation flag below is reset the same way, as a VARCHAR column.
            pdStandardDeliveryLine.updateColumn("STANDARDDELIVERYLINE", "STANDARDDELIVERY_ID", Long.valueOf(obj.getID()),
                    "RECALCULATEMINSTOCKQTY", "N", java.sql.Types.VARCHAR);
        }
        if (updateSDLforRecalcStdDelQty) {
            pdStandardDeliveryLine.updateColumn("STANDARDDELIVERYLINE", "STANDARDDELIVERY_ID", Long.valueOf(obj.getID()),
                    "RECALCULATESTDDELIVERYQTY", "N", java.sql.Types.VARCHAR);
        }
    }

    /**
     * Deletes a StandardDelivery.
     * @param id
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void deleteStandardDelivery(final long id) throws ServerArchipelException {
        // Removes the row and then the object with the same ID from the grid container; lines and
        // product lists under it are not touched by this method.
        pdStandardDelivery.remove(id);
        AppServer.deleteObjectInRemoteDataContainer("standardDeliveryDataContainer", id);
    }

    /**
	 * Gets a collection holding all sequences of the StandardDeliveries for the 
	 * given distributionpoint.
	 * @param distributionpoint_id
	 * @return collection
	 * @throws ServerArchipelException
	 */
    public ArrayList getAllSequencesStandardDelivery(long distributionpoint_id) throws ServerArchipelException {
		// Sequences come straight from the data layer for the distribution point;
		// getStandardDelivery below takes one of them back as a byte.
		return pdStandardDelivery.getAllSequences(distributionpoint_id);
    }
    
    /**
	 * Gets the standard delivery with the given distributionpointID and the
	 * given sequence.
	 * @param distributionpoint_id
	 * @param sequence
	 * @return PersistentObject
	 * @throws ServerArchipelException
	 */    
    public PersistentObject getStandardDelivery(final long distributionpoint_id, final byte sequence) throws ServerArchipelException {
		return pdStandardDelivery.getDeliveryStandard(distributionpoint_id, sequence);
    }

    /** 
     * Gets detailed data from StandardDeliveryLine.
     * @param id
     * @return PersistentObject
     * @throws ServerArchipelException
     */
    public PersistentObject getStandardDeliveryLine(final long id) throws ServerArchipelException {
        // Loads the line and then walks its references outward: standard delivery, its
        // distribution point, that point's department, and the delivery scheme only when one is
        // set. Each loadInfo call reads a reference that the call before it filled, so the order
        // cannot be changed.
        final StandardDeliveryLine standardDeliveryLine = new StandardDeliveryLine();
        standardDeliveryLine.setID(id);

        pdStandardDeliveryLine.load(standardDeliveryLine);
        pdStandardDelivery.loadInfo(standardDeliveryLine.getStandardDelivery());
        pdDistributionPoint.loadInfo(standardDeliveryLine.getStandardDelivery().getDistributionPoint());
        pdDepartment.loadInfo(standardDeliveryLine.getStandardDelivery().getDistributionPoint().getDepartment());
        if (standardDeliveryLine.getDeliveryScheme() != null) {
            pdDeliveryScheme.loadInfo(standardDeliveryLine.getDeliveryScheme());
        }
        // The product list per distribution point is pointed at the distribution point object
        // loaded above, so both paths from the line reach the same filled object instead of a bare
        // reference.
        standardDeliveryLine.getProductListPerDistrPoint().setDistributionPoint(standardDeliveryLine.getStandardDelivery().getDistributionPoint());
        return standardDeliveryLine;
    }

    /** 
     * Inserts a StandardDeliveryLine.
     * @param obj
     * @param logUniqueConstrainedException
     * @param routeAssistantTransaction_ID
     * @return long
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public long addStandardDeliveryLine(final StandardDeliveryLine obj, final boolean logUniqueConstrainedException,
            long routeAssistantTransaction_ID) throws ServerArchipelException {
        // Adding lines goes through contractService with the flag for logging unique-constraint
        // failures and the route assistant transaction ID.
        return contractService.addStandardDeliveryLine(obj, logUniqueConstrainedException, routeAssistantTransaction_ID);
    }

    /**
     * Updates a StandardDeliveryLine.
     * @param sdl
     * @param updateStraightEvenReturnRecords
     * @param oldDeliverySchemeID
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void updateStandardDeliveryLine(final StandardDeliveryLine sdl, final boolean updateStraightEvenReturnRecords, final long oldDeliverySchemeID) throws ServerArchipelException {
        // Reads the FIXEDDELIVERYADJUSTCIRC module; any failure while checking counts as the
        // module being absent.
        boolean hasFixedDeliveryAdjustCirc = false;
        try {
            hasFixedDeliveryAdjustCirc = AppServer.getInstance().hasModule("FIXEDDELIVERYADJUSTCIRC");
        } catch (Exception e) {
            hasFixedDeliveryAdjustCirc = false;
        }
        
        // The product list per distribution point is stored first when bit 1 of the change flags
        // is set or the module is active. For example flags 5 (binary 101) store it, while flags 4
        // (binary 100) store it only with the module on.
        if ((sdl.getChangeFlags() & 1) != 0 || hasFixedDeliveryAdjustCirc) {
            pdProductListPerDistributionPoint.store(sdl.getProductListPerDistrPoint());  
        }
        pdStandardDeliveryLine.store(sdl);

        // The next delivery date is computed from today with the line's delivery scheme and
        // customer, and the outstanding straight even returns for this business unit, point,
        // product, size and finishing method are updated with it, passing both the line's current
        // scheme ID and the old scheme ID.
        if (updateStraightEvenReturnRecords) {
            Date pickUpDate = null;
            DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
            pickUpDate = deliverySchemesProcedures.getNextDeliveryDate(new Date(System.currentTimeMillis()), sdl.getDeliveryScheme(), sdl, true, sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getCustomer().getID(), false);
            pdStraightEvenReturn.updateOutstandingStraightEvenReturns(getSession().getCurrentBusinessUnit().getID(), sdl.getProductListPerDistrPoint().getDistributionPoint().getID(),
                    sdl.getProductListPerDistrPoint().getProduct().getID(), sdl.getProductListPerDistrPoint().getSizeDefinition().getID(),
                    sdl.getProductListPerDistrPoint().getFinishingMethod().getID(), sdl.getDeliveryScheme().getID(),
                    oldDeliverySchemeID, pickUpDate);
        }

        // After the save, the unprocessed internet orders of the line's distribution point are
        // revisited so their lines are saved again with amounts worked out from the saved line.
        ArrayList<InternetOrder> internetOrders = pdInternetOrder.getNotProcessedForDistrPoint(sdl.getProductListPerDistrPoint().getDistributionPoint().getID());
        if (internetOrders != null && !internetOrders.isEmpty()) {
            Iterator<InternetOrder> it = internetOrders.iterator();
            long languageID = -1;
            InternetOrder io;
            while (it.hasNext()) {
                io = it.next();
                // Only orders dated inside the line's active period and on a date the point's
                // product list is counted are touched; other orders are left as they are.
                if (sdl.isActive(io.getDate()) && sdl.getProductListPerDistrPoint().isCounted(io.getDate())) {
                    // The product list per customer is reloaded for each matching order; the
                    // customer is loaded only on the first matching order, because languageID
                    // stays -1 until then.
                    ProductListPerCustomer plpc = new ProductListPerCustomer(sdl.getProductListPerCustomerID());
                    pdProductListPerCustomer.loadInfo(plpc);
                    if (languageID == -1) {
                        pdCustomer.loadInfo(plpc.getCustomer());
                        languageID = plpc.getCustomer().getLanguage().getID();
                    }
                    pdInternetOrder.load(io);
                    // Lines are read after the order is loaded; an order without lines gives a
                    // null iterator and the inner loop is skipped.
                    Iterator<InternetOrderLine> itIOL = io.getInternetOrderLines() != null ? io.getInternetOrderLines().iterator() : null;
                    InternetOrderLine iol;
                    while (itIOL != null && itIOL.hasNext()) {
                        iol = itIOL.next();
                        // A line matches when product, size, finishing method and ordering method
                        // all equal those of the saved line and the line has amounts. The amount
                        // whose day number equals the order date's weekday is then copied; if
                        // several amounts share that day, the last one wins.
                        if (iol.getProduct().getID() == sdl.getProductListPerDistrPoint().getProduct().getID() &&
                                iol.getSizeDefinition().getID() == sdl.getProductListPerDistrPoint().getSizeDefinition().getID() &&
                                iol.getFinishingMethod().getID() == sdl.getProductListPerDistrPoint().getFinishingMethod().getID() &&
                                iol.getType() == sdl.getProductListPerDistrPoint().getOrderingMethod() && sdl.getAllAmounts() != null) {
                            Iterator<AmountPerDay> itAmt = sdl.getAllAmounts().iterator();
                            AmountPerDay amount;
                            while (itAmt.hasNext()) {
                                amount = itAmt.next();
                                if (amount.getDayNumber() == ABSUtil.getABSDayOfWeek(io.getDate())) {
                                    iol.setStandardDeliveryAmount(amount.getAmount());
                                }
                            }
                        }
                        // The department is loaded only when missing, since returnStdAmount below
                        // needs its ID; once loaded it stays on the point for the following lines.
                        if (sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment() == null) {
                            pdDistributionPoint.loadDepartmentInfo(sdl.getProductListPerDistrPoint().getDistributionPoint());
                        }
                        // This part runs for every line of the order, matching or not. A positive
                        // amount is passed to returnStdAmount and only a zero result is written
                        // back, so a nonzero result leaves the line's current amount in place; a
                        // line without a positive amount is set to zero.
                        int stdAmount = 0;
                        if (iol.getStandardDeliveryAmount() != null && iol.getStandardDeliveryAmount().intValue() > 0) {
                            stdAmount = pdInternetOrder.returnStdAmount(sdl.getID(), io.getDate(), plpc.getCustomer().getID(), sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getID(), iol.getStandardDeliveryAmount());
                        }
                        if (stdAmount == 0) {
                            iol.setStandardDeliveryAmount(stdAmount);
                        }
                        // Each line is saved on its own and an exception on one line is swallowed,
                        // so the remaining lines and orders are still processed.
                        try {
                            pdInternetOrder.createOrStoreLine(io.getID(), iol, false);
                        } catch (Exception e) {
                            // nothing to do here.
                        }
                    }
                }
            }
        }
    }

    /** 
     * Deletes a StandardDeliveryLine.
     * @param id
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void deleteStandardDeliveryLine(final long id) throws ServerArchipelException {
        // The line is loaded before removal because its distribution-point product list, its
        // product keys and its inactive date are all needed after the row is gone.
        StandardDeliveryLine sdl = new StandardDeliveryLine(id);
        pdStandardDeliveryLine.load(sdl);
        pdStandardDeliveryLine.remove(sdl.getID());
        // The product list per distribution point is removed only when no standard delivery line
        // depends on it any more.
        if (pdProductListPerDistributionPoint.getNoOfDependentSDL(sdl.getProductListPerDistrPoint().getID()) == 0) {
            pdProductListPerDistributionPoint.remove(sdl.getProductListPerDistrPoint().getID());
        }
        // Unprocessed internet orders for the point, product, size and finishing method are
        // deleted when the line's inactive date is today or later; an inactive date of tomorrow
        // deletes them, one of yesterday keeps them.
        if (ABSUtil.compareSQLDates(sdl.getDateInactive(), new Date(System.currentTimeMillis())) >= 0) {
            pdInternetOrder.deleteNotProcessedForDistrPoint(sdl.getProductListPerDistrPoint().getDistributionPoint().getID(),
                    sdl.getProductListPerDistrPoint().getProduct().getID(), sdl.getProductListPerDistrPoint().getSizeDefinition().getID(),
                    sdl.getProductListPerDistrPoint().getFinishingMethod().getID());
        }
    }

    /** 
     * Gets all StandardDeliveryLines from ProductListPerCustomer.
     * @param plpcID
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getAllStandardDeliveryLinesForPLPC(final long plpcID) throws ServerArchipelException {
        return pdStandardDeliveryLine.loadAllForPLPC(plpcID);
    }

    /** 
     * Gets all StandardDeliveryLines from ProductListPerCustomer.
     * @param plpcID
     * @param customerID
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getAllStandardDeliveryLinesForPLPCEndDate(final long plpcID, long customerID) throws ServerArchipelException {
        // The flags go to loadAll by position; getAllStandardDeliveryLinesForSD below uses a
        // shorter overload with its own ID in the same first slot and false in the second.
        return pdStandardDeliveryLine.loadAll(plpcID, true, null, -1, customerID, true, false, false, true);
    }

    /**
     * Gets detailed info from all StandardDeliveryLines of StandardDelivery.
     * @param sdID
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getAllStandardDeliveryLinesForSD(final long sdID) throws ServerArchipelException {
        return pdStandardDeliveryLine.loadAll(sdID, false, null, -1, true);
    }

    /** 
     * Saves a collection of StandardDeliveryLines.
     * @param lines
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void saveAllStandardDeliveryLines(final ArrayList<StandardDeliveryLine> lines) throws ServerArchipelException {
        // A null or empty list is a no-op. All lines are stored under the standard delivery ID of
        // the first line, so the list passed in must hold lines of one standard delivery only.
        if (lines == null || lines.size() == 0) {
            return;
        }
        StandardDeliveryLine sdl = lines.get(0);        
        pdStandardDeliveryLine.storeAll(sdl.getStandardDelivery().getID(), lines);
    }

    /**
     * Fills the basic fields of the {@link obvatia.bl.customer.StandardDeliveryLine}
     * that is used by Java BDE.
     * @param sdl {@link obvatia.bl.customer.StandardDeliveryLine} The standard delivery line.
     * @return {@link obvatia.bl.customer.StandardDeliveryLine} Filled standard delivery line.
     * @throws ServerArchipelException if loading fails.
     */
    public StandardDeliveryLine loadInfoBDE(final StandardDeliveryLine sdl) throws ServerArchipelException {
        // Filling is left to the standard delivery data layer, which returns the filled line.
        return pdStandardDelivery.loadInfoBDE(sdl);
    }

    /** 
     * Gets the sum of the standard delivery amounts for this product, on this day.
     * @param customerID
     * @param productID
     * @param sizeID
     * @param finishingMethodID
     * @param dayID
     * @return int
     * @throws ServerArchipelException
     */
    public int getSumOfStandardDelAmountForAutoSoil(final long customerID, final long productID, final long sizeID, final long finishingMethodID, final long dayID)
            throws ServerArchipelException {
        return pdStandardDeliveryLine.getSumOfStandardDelAmountForAutoSoil(customerID, productID, sizeID, finishingMethodID, dayID);
    }

    /** 
     * Gets the sum of the standard delivery amounts for this product, on this day.
     * @param customerID
     * @param productID
     * @param sizeID
     * @param finishingMethodID
     * @param dayID
     * @param isPercentageOption
     * @param percentage
     * @return int
     * @throws ServerArchipelException
     */
    public int getSumOfStandardDelAmountForAutoSoil(final long customerID, final long productID, final long sizeID, final long finishingMethodID, final long dayID,
            final boolean isPercentageOption, final double percentage) throws ServerArchipelException {
        return pdStandardDeliveryLine.getSumOfStandardDelAmountForAutoSoil(customerID, productID, sizeID, finishingMethodID, dayID, isPercentageOption,
                percentage);
    }

    /**
     * Gets all active products per customer.
     * @param customerID
     * @param languageID
     * @param budgetRelevant
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getAllActiveProductsPerCustomer(final long customerID, final long languageID, final boolean budgetRelevant) throws ServerArchipelException {
        // Passes true for the active-only slot beside the caller's budget flag.
        return pdProductListPerCustomer.getAllProductsPerCustomer(customerID, languageID, true, budgetRelevant);
    }

    /**
     * Exists converted ProductListPerCustomer?
     * @param plpcId
     * @return ProductListPerCustomer
     * @throws ServerArchipelException
     */
    public ProductListPerCustomer existsConvertedPlpc(long plpcId) throws ServerArchipelException {
        // The found ProductListPerCustomer comes back as returned by the data layer, without extra
        // loading here.
        return pdProductListPerCustomer.existsConvertedPlpc(plpcId);
    }

    /**
     * Gets all the product contract sizes, for today's date.
     * @param customerID
     * @param productID
     * @param takeSizesFromProductWhenSizeStar
     * @param distributionPointID
     * @param excludeConvertedPlpc
     * @param fmID
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getAllProductContractSizes(final long customerID, final long productID, final boolean takeSizesFromProductWhenSizeStar,
            final long distributionPointID, final boolean excludeConvertedPlpc, final long fmID) throws ServerArchipelException {
        // Uses today, turned into its long form, as the delivery date, and otherwise matches the
        // overload below.
        return contractService.getAllProductContractSizes(customerID, productID, takeSizesFromProductWhenSizeStar, distributionPointID, excludeConvertedPlpc,
                fmID, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
    }

    /**
     * Gets all the product contract sizes.
     * @param customerID
     * @param productID
     * @param takeSizesFromProductWhenSizeStar
     * @param distributionPointID
     * @param excludeConvertedPlpc
     * @param fmID
     * @param deliveryDate
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getAllProductContractSizes(final long customerID, final long productID, final boolean takeSizesFromProductWhenSizeStar,
            final long distributionPointID, final boolean excludeConvertedPlpc, final long fmID, final long deliveryDate) throws ServerArchipelException {
        return contractService.getAllProductContractSizes(customerID, productID, takeSizesFromProductWhenSizeStar, distributionPointID, excludeConvertedPlpc,
                fmID, deliveryDate);
    }

    /**
     * Gets the product contract sizes in the given price list per customer.
     * @param customerID
     * @param productID
     * @param filterForPriceListPerCustomer_CustomerID
     * @param filterForPriceListPerCustomer_FinMethodID
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getProdContractSizeDefInPriceListPerCustomer(final long customerID, final long productID,
            final long filterForPriceListPerCustomer_CustomerID, final long filterForPriceListPerCustomer_FinMethodID)
            throws ServerArchipelException {
        // Both filter IDs go to the data layer unchanged, next to the customer and product.
        return pdProductListPerCustomer.getProdContractSizesInPriceListPerCustomer(customerID, productID,
                filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_FinMethodID);
    }

    /** 
     * Fetches in one call all the details the collection must hold.
     */
    public ArrayList getDetailsAllProductListsPerCustomer(final SelectionCriteria sc, final long customerID,
                                                          final boolean onlyActive, final boolean loadPrices, final boolean loadRentalQuantity,
                                                          final boolean loadFixedQuantity, final String visibleColumn)
            throws ServerArchipelException {
        // Passes a null row helper, which the next overload forwards only on its visible-column
        // path.
        return getDetailsAllProductListsPerCustomer(sc, customerID, onlyActive, loadPrices, loadRentalQuantity,
                loadFixedQuantity, visibleColumn, null);
    }

    /** 
     * Fetches in one call all the details the collection must hold.
     */
    public ArrayList getDetailsAllProductListsPerCustomer(final SelectionCriteria sc, final long customerID,
                                                          final boolean onlyActive, final boolean loadPrices, final boolean loadRentalQuantity,
                                                          final boolean loadFixedQuantity, final String visibleColumn, ITableRowHelper tableRowHelper)
            throws ServerArchipelException {
        // A non-empty visibleColumn routes the load through ProductListPerCustomerPDHelper, which
        // receives the session, the row helper and the data-access object cast to
        // PDProductListPerCustomer, so that path needs the concrete class behind the field.
        // Otherwise the plain getCollection is used. Both paths use the current time as the date
        // and pass loadFixedQuantity in two positions.
        if (visibleColumn != null && !visibleColumn.equals("")) {
            // A visible column is given: load through the helper.
            ProductListPerCustomerPDHelper pdProductListPerCustomerHelper = Main.getBean(ProductListPerCustomerPDHelper.class);
            return pdProductListPerCustomerHelper.getCollection(getSession(), sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, new Date(System.currentTimeMillis()), loadFixedQuantity, visibleColumn, (PDProductListPerCustomer) pdProductListPerCustomer, tableRowHelper);
        } else {
            return pdProductListPerCustomer.getCollection(sc, customerID, onlyActive, loadPrices, loadRentalQuantity,
                    loadFixedQuantity, new Date(System.currentTimeMillis()), loadFixedQuantity);
        }
    }

    /** 
     * Gets and registers the datacontainer productListPerCustDataContainer.
     * Fetches in one call all the details the collection must hold.
     */
    public DTORemoteDataContainerInfo getProductListPerCustDataContainer(final SelectionCriteria sc, final long customerID,
                                                                         final boolean onlyActive, final boolean loadPrices,
                                                                         final String visibleColumns)
            throws ServerArchipelException {
        // UNDERUSEMETHOD defaults to 0 when the setting cannot be read.
        int underusemethod = 0;
        try {
            underusemethod = AppServer.getIntSettingValue("UNDERUSEMETHOD");
        } catch (Exception e) {
            underusemethod = 0;
        }
        // Wash COG charging per week counts as enabled only when the boolean setting is on and
        // CHANGESWEEKRELATEDTOMAX is exactly 2; here a failure reading either setting is not
        // caught, unlike in getProductsInServiceDataContainer.
        boolean ssCOGEnabled = AppServer.getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK") &&
               AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX") == 2;

        // The row helper gets one flag per module, the underuse method, the COG flag and this
        // manager; the module flags are read once here, when the container is built.
        ITableRowHelper tableRowHelper = new ProductListPerCustomerTableRowHelper(AppServer.getInstance(),
                getSession().getCurrentLanguage(), AppServer.getInstance().hasModule("UNDERUSE"),
                AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET"), AppServer.getInstance().hasModule("CENTRALSTOCK"),
                AppServer.getInstance().hasModule("BUDGETCONTROL"), underusemethod,
                AppServer.getInstance().hasModule("RELATEDLOANBILLING"), AppServer.getInstance().hasModule("TEXTILECONTROLLING"),
                AppServer.getInstance().hasModule("SELFPAYINGCLIENTS"), AppServer.getInstance().hasModule("COMMISSION"), this,
                AppServer.getInstance().hasModule("BUDGETMGMTINVOICING"), AppServer.getInstance().hasModule("WEBPORTALBI"),
                ssCOGEnabled, AppServer.getInstance().hasModule("MINRESIDUALVALUEAMOUNT"),
                AppServer.getInstance().hasModule("CHARGESPECIALSIZE"),AppServer.getInstance().hasModule("CONTRACTMANAGEMENT"));
        // Any container left under this name by an earlier call is destroyed before the new one is
        // built and registered.
        AppServer.destroyRemoteDataContainer("productListPerCustDataContainer");
        // Rental and fixed quantities are always loaded for this grid, whatever the caller asks;
        // the anonymous subclass only overrides isPLPCRemoteContainer to return true, and the same
        // row helper goes to the loader and to the container.
        final RemoteDataContainer productListPerCustDataContainer = new RemoteDataContainer(getDetailsAllProductListsPerCustomer(sc,
                customerID, onlyActive, loadPrices, true, true, visibleColumns, tableRowHelper), tableRowHelper, true, false) {
            protected boolean isPLPCRemoteContainer() {
                return true;
            }
        };
        AppServer.registerRemoteDataContainer("productListPerCustDataContainer", productListPerCustDataContainer);
        return productListPerCustDataContainer.getDTORemoteDataContainerInfo("productListPerCustDataContainer");
    }

    /** 
     * Destroys the datacontainer productListPerCustDataContainer.
     */
    public void destroyProductListPerCustDataContainer() {
        // Lets the client drop the product list grid container under its fixed name when it no
        // longer needs it.
        AppServer.destroyRemoteDataContainer("productListPerCustDataContainer");
    }

    /**
     * Add a ProductListPerCustomer and corresponding StandardDeliveryLines.
     * @param plpc
     * @param sdlLines
     * @param matInfo
     * @param routeAssistantTransaction_ID
     * @return long
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public long addProductListPerCustomerAndSDL(ProductListPerCustomer plpc,
            ArrayList sdlLines, MatOrderingInfo matInfo,
            long routeAssistantTransaction_ID) throws ServerArchipelException {
        // Product list and standard delivery lines are added together through contractService,
        // with the mat ordering info and the route assistant transaction ID passed along.
        return contractService.addProductListPerCustomerAndSDL(plpc, sdlLines, matInfo, routeAssistantTransaction_ID);
    }
	
	/**
	 * Function that inserts a new 'ProductListPerCustomer' service. When
	 * 'createPgpcAndCustomerActivities' is set, the 'ProductGroupForProductComposition' and
	 * the customer 'Activities' are also created. If the new instance is flagged as the
	 * standard product, the standard flag is removed from the existing standard product.
	 * @param productListPerCustomer
	 * @param createPgpcAndCustomerActivities
	 * @return the newly created 'ProductListPerCustomer' ID
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public long addProductListPerCustomer(ProductListPerCustomer productListPerCustomer, 
			boolean createPgpcAndCustomerActivities) throws ServerArchipelException {
		// When requested, the customer is loaded before createPgpcAndCustomerActivities receives
		// it together with the product.
		long ID = 0;
		if (createPgpcAndCustomerActivities) {
			pdCustomer.loadInfo(productListPerCustomer.getCustomer());
			pdProduct.createPgpcAndCustomerActivities(productListPerCustomer.getProduct(), productListPerCustomer.getCustomer());
		}
		// A value of 1 in getClientFilterStandardProductFm marks the new row as the standard one;
		// an existing standard row for the same customer and product (ID above 0) loses that mark
		// before the insert.
		if (productListPerCustomer.getClientFilterStandardProductFm()==1) {
			long standardPLPCID = pdProductListPerCustomer.getExistingStandardProduct(productListPerCustomer.getCustomer().getID(),productListPerCustomer.getProduct().getID());
			if (standardPLPCID>0) pdProductListPerCustomer.removeStandardFromProduct(standardPLPCID); 
		}
		ID = pdProductListPerCustomer.create(productListPerCustomer);
        // The new row goes into the product list grid container only after create returns.
        AppServer.addObjectInRemoteDataContainer("productListPerCustDataContainer", productListPerCustomer);
		return ID;
	}

	
	/**
	 * Function that updates a 'ProductListPerCustomer' instance
	 * @param obj
	 * @param updateUnderlyingSDLEndDate
	 * @param quitMat
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void updateProductListPerCustomer(ProductListPerCustomer obj, 
			boolean updateUnderlyingSDLEndDate, boolean quitMat) throws ServerArchipelException {
		// The end-date and quit-mat flags go to contractService, which does the update.
		contractService.updateProductListPerCustomer(obj, updateUnderlyingSDLEndDate, quitMat);
	}
	
	/**
	 * Functionality that retrieves the fixed rent quantity of the 'ProductListPerCustomer'
	 * contract matching the given customer, product, size and finishing method.
	 * @param ldate
	 * @param customerID
	 * @param productID
	 * @param sizeID
	 * @param finMethodID
	 * @param checkAlsoForDate
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getFixedRentQuantity(long ldate, long customerID, long productID, long sizeID, 
			long finMethodID, boolean checkAlsoForDate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		// The converted date and the checkAlsoForDate flag go to the data layer, which returns the
		// fixed rent quantity as an int.
		return pdProductListPerCustomer.getFixedRentQuantity(date, customerID, productID, sizeID, finMethodID, checkAlsoForDate);
	}
	
	/**
	 * Functionality that deletes a 'ProductListPerCustomer' instance.
	 * @param id
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void deleteProductListPerCustomer(long id) throws ServerArchipelException {
		// Deletion goes through contractService, which receives only the ID.
		contractService.deleteProductListPerCustomer(id);
	}
	
	/**
	 * Function that retrieves a 'ProductListPerCustomer' instance based on all its main features,
	 * along with its active prices.
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param ldate
	 * @param getDummy
	 * @return
	 * @throws ServerArchipelException
	 */
	public ProductListPerCustomer getProductListPerCustomerAndActivePrices(
			long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, long ldate, boolean getDummy) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		// Converts the date and lets contractService find the row and its prices; getDummy goes
		// along unchanged.
		return contractService.getProductListPerCustomerAndActivePrices(customerID, productID, sizeDefinitionID, finishingMethodID, date, getDummy);
	}
	
	/**
	 * Function that retrieves a 'ProductListPerCustomer' instance for replacement or renewal,
	 * loading its 'ResidualValueScheme' (when present) and its 'Size' data.
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param ldate
	 * @return
	 * @throws ServerArchipelException
	 */
	public ProductListPerCustomer getProductListPerCustomerForReplacementRenewal(
			long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		ProductListPerCustomer plpc = null;
		// The positional flags -1, true, true, false, false select this lookup's variant in the
		// data layer; the sibling lookups below pass other sets. A null result is returned as is.
		plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, 
				sizeDefinitionID, finishingMethodID, -1, true, true, false, false);
		if (plpc!=null) {
			// The residual value scheme is loaded only when the row has one; the size definition
			// is loaded for every found row.
			if (plpc.getResidualValueScheme()!=null) pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
			pdSizeDefinition.loadInfo(plpc.getSizeDefinition());
		}
		return plpc;
	}
	
	/**
	 * Functionality that retrieves a basic 'ProductListPerCustomer' instance.
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param ldate
	 * @return
	 * @throws ServerArchipelException
	 */
	public ProductListPerCustomer getProductListPerCustomerSmallInfo(long customerID, long productID, 
			long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		// The small-info variant passes -1, false and true, and returns the row without further
		// loading.
		return pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, 
				sizeDefinitionID, finishingMethodID, -1, false, true);
	}
	
	/**
	 * Functionality that retrieves a 'ProductListPerCustomer' instance and sets its
	 * associated 'ProductSize' row as its size definition.
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param ldate
	 * @return
	 * @throws ServerArchipelException
	 */
	public ProductListPerCustomer getProductListPerCustomerAndProductSize(
			long customerID, long productID, long sizeDefinitionID, long finishingMethodID, 
			long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		ProductListPerCustomer plpc = null;
		// The plain five-argument lookup is used, and then the size definition slot is replaced by
		// the ProductSize row for this product and size, so the caller reads product-size data
		// through getSizeDefinition.
		plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID);
		if (plpc!=null) {
			plpc.setSizeDefinition(pdProductSize.getProductSize(productID, sizeDefinitionID));
		}
		return plpc;
	}
	
	/**
	 * Functionality that retrieves a 'ProductListPerCustomer' instance for residual value use.
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param ldate
	 * @return
	 * @throws ServerArchipelException
	 */
	public ProductListPerCustomer getProductListPerCustomerForResValue(
			long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		ProductListPerCustomer plpc = null;
		// The residual-value variant has its own data-layer method and gets no further loading
		// here.
		plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(date, customerID, productID, sizeDefinitionID, finishingMethodID);
		return plpc;
	}
	
	/**
	 * Functionality that retrieves a 'ProductListPerCustomer' instance for product issues,
	 * loading its 'ResidualValueScheme' info when present.
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param ldate
	 * @return
	 * @throws ServerArchipelException
	 */
	public ProductListPerCustomer getProductListPerCustomerForIssue(
			long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForIssue(date, customerID, productID, sizeDefinitionID, finishingMethodID);
		// A missing row, or a row without residual value scheme, returns without extra loading.
		if (plpc!=null && plpc.getResidualValueScheme()!=null) {
			pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
		}
		return plpc;
	}
	
	/**
	 * Function that indicates if a certain 'ProductListPerCustomer' contract is for 
	 * a Charged Product for a specified season or not. 
	 * @param ldate
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param weekNo
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean isProductInActiveSeasonChargedWashings(long ldate, long customerID, long productID, 
			long sizeDefinitionID, long finishingMethodID, int weekNo) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		// The week number goes to the data layer beside the converted date and the four keys.
		return pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(date, customerID, productID, 
				sizeDefinitionID, finishingMethodID, weekNo);
	}
	
	/**
	 * Returns a customer's next delivery date, starting from the given date.
	 * @param date
	 * @param customerID
	 * @param departmentID
	 * @param typeOfMerchandise
	 * @param checkNonBusinessDays
	 * @param lookForStopMovedin
	 * @param addNrDays
	 * @param deliveryPointID
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getNextDeliveryDate(long date, long customerID,  long departmentID,  
				int  typeOfMerchandise, boolean checkNonBusinessDays, 
				boolean  lookForStopMovedin, long addNrDays, long deliveryPointID) throws ServerArchipelException {
		// Converts in both directions around contractService's search, so the caller sends and
		// receives dates as longs.
		Date nextDeliveryDate = contractService.getNextDeliveryDateWithinTrans(
				ABSUtil.fromLongToDate(date), customerID, departmentID, typeOfMerchandise, 
				checkNonBusinessDays, lookForStopMovedin, addNrDays, deliveryPointID);
		return ABSUtil.fromDateToLong(nextDeliveryDate);
	}
	
	/**
	  	Returns the RouteStop of the next delivery for the given customer
	  	
	  	@param checkNonBusinessDays flag whether to check non business days
	  		of the delivery point
	  */
	public RouteStop getNextRouteStopForCustomer(long date, long customerID,
			long departmentID, int typeOfMerchandise,
			boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException{
		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
		// Unlike getNextDeliveryDate above, this goes directly to the DeliverySchemeProcedures
		// bean rather than through contractService, and it returns the route stop object itself.
		return deliverySchemesProcedures.getNextRouteStopForCustomer(
				ABSUtil.fromLongToDate(date), customerID, departmentID,
				typeOfMerchandise, checkNonBusinessDays, deliveryPointID);
	}
	
	/**
	 * Functionality that retrieves a 'RentalQuantityAdjustment' based on its ID
	 * parameter. If needed it also retrieves the associated 'MountingOrder'
	 * @param id
	 * @return
	 * @throws ServerArchipelException
	 */
	public PersistentObject getRentalQuantityAdjustment(long id) throws ServerArchipelException {
		// The adjustment is loaded by ID; when it refers to a mounting order, that work order and
		// then its status are loaded, in that order because the status reference comes from the
		// loaded work order.
		RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
		rqa.setID(id);
		pdRentalQuantityAdjustment.load(rqa);
		if (rqa.getMountingOrder()!=null) {
			pdWorkOrder.load(rqa.getMountingOrder());
			pdStatus.load(rqa.getMountingOrder().getStatus());
		}
		return rqa;
	}
	
	/**
	 * Functionality that inserts a new 'RentalQuantityAdjustment'.
	 * @param obj
	 * @param routeAssistantTransaction_ID
	 * @return the newly inserted row ID
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public long addRentalQuantityAdjustment(PersistentObject obj, long routeAssistantTransaction_ID) throws ServerArchipelException {
		// Adding goes through contractService with the route assistant transaction ID.
		return contractService.addRentalQuantityAdjustment(obj, routeAssistantTransaction_ID);
	}
	
	/**
	 * Functionality that retrieves a 'FreeOfChargeAdjustment' row from the DB based on
	 * its ID parameter.
	 * @param id
	 * @return
	 * @throws ServerArchipelException
	 */
	public PersistentObject getFreeOfChargeAdjustment(long id) throws ServerArchipelException {
		FreeOfChargeAdjustment fca = new FreeOfChargeAdjustment();
		fca.setID(id);
		// The adjustment is filled in place by ID, with no related objects loaded.
		pdFreeOfChargeAdjustment.load(fca);
		return fca;
	}
	
	/**
	 * Functionality that retrieves arraylist of all 'ProductListPerDistributionPoint' rows for a
	 * provided 'ProductListPerCustomer'
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllPLPDPForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// The four keys pick the rows across all distribution points of the customer.
		return pdProductListPerDistributionPoint.getAllPLPDP(customerID, productID, sizeDefinitionID, finishingMethodID);
	}
	
	/**
	 * Functionality that swaps the count sequences of two
	 * 'ProductListPerDistributionPoint' rows
	 * @param plpdpID1
	 * @param plpdpID2
	 * @return
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public POUpdateInfo swapPLPDPCountSequences(long plpdpID1, long plpdpID2) throws ServerArchipelException {
		// The data layer swaps the two rows and returns update info for the caller.
		return pdProductListPerDistributionPoint.swapRows(plpdpID1, plpdpID2);
	}
	
	/**
	 * Functionality that brings the 'ProductListPerDistributionPoint' rows from their
	 * original order into the new order by swapping rows one pair at a time.
	 * @param originalPlpdpIdOrder
	 * @param newPlpdpIdOrder
	 * @param webUserId
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void swapPLPDPCountSequencesForWeb(long[] originalPlpdpIdOrder, long[] newPlpdpIdOrder,
			long webUserId)	throws ServerArchipelException {
		// Turns the original order into the new order one swap at a time and mirrors each database
		// swap in originalPlpdpIdOrder, so later positions compare against the current order.
		// Example: original A,B,C and new C,A,B. At 0, A and C differ: swap, array becomes C,B,A.
		// At 1, B and A differ: swap, array C,A,B. At 2 both hold B. The caller's original array
		// is changed in place, and newPlpdpIdOrder must be at least as long.
		if (originalPlpdpIdOrder!=null && originalPlpdpIdOrder.length>0) {
			for (int i=0; i<originalPlpdpIdOrder.length; i++) {
				long plpdpId1 = originalPlpdpIdOrder[i];
				long plpdpId2 = newPlpdpIdOrder[i];
				if (plpdpId1!=plpdpId2) {
					pdProductListPerDistributionPoint.swapRows(plpdpId1, plpdpId2, webUserId);
					//find where plpdpId2 is in the original ID order and put plpdpId1 there
					int idx = -1;
					// The search must run before the array is written at i, because plpdpId2 can
					// only be found while it still sits at its old index. If plpdpId2 is absent
					// from the original order, idx stays -1 and the write at idx below throws.
					for (int j=0; j<originalPlpdpIdOrder.length; j++) {
						if (originalPlpdpIdOrder[j] == plpdpId2) {
							idx = j;
							break;
						}
					}
					originalPlpdpIdOrder[i] = plpdpId2;
					originalPlpdpIdOrder[idx] = plpdpId1;
				}
			}
		}
	}
	
	/**
	 * Function that retrieves all contracts for a given customer
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllContractsPerCustomers(long customerID) throws ServerArchipelException {
		// All contracts of the customer come back without a date filter.
		return pdContractsPerCustomer.loadAll(customerID);
	}
	
	/**
	 * Function that retrieves the active contract for a given customer on a 
	 * specified date.
	 * @param customerID
	 * @param lDate
	 * @return
	 * @throws ServerArchipelException
	 */
	public PersistentObject getActiveContract(long customerID, long lDate) throws ServerArchipelException {
		Date dDate = ABSUtil.fromLongToDate(lDate);
		// The converted date picks the contract active for the customer on that day.
		return pdContractsPerCustomer.getActiveContract(customerID, dDate);
	}
	
	/**
	 * Function that records lost business for a customer
	 * @param pl
	 * @param customer
	 * @param lostCompleteCustomer
	 * @param activity
	 * @param linactiveDate
	 * @param lostReason
	 * @param competitor
	 * @param markAllWearersAsInactive
	 * @param flagStartDate
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void recordLostBusiness(CallbackObject pl, Customer customer, boolean lostCompleteCustomer, 
			Activity activity, long linactiveDate, GainLostReason lostReason, Competitor competitor,
			boolean markAllWearersAsInactive, long flagStartDate) throws ServerArchipelException {
		// All arguments, including the progress callback, go to contractService unchanged.
		contractService.recordLostBusiness(pl, customer, lostCompleteCustomer, activity, 
				linactiveDate, lostReason, competitor, markAllWearersAsInactive, flagStartDate);
	}

	/**
	 * Copies the standard delivery lines active today from one consumption point to another and
	 * creates the distribution-point product list rows at the destination; the flags decide
	 * whether per-day amounts, norm stock amounts, rental adjustments and temporary stops go
	 * along. Lines whose product, size and finishing method already exist at the destination are
	 * reported and skipped.
	 */
	@AbsTransactional(doCommit = true)
	public void copyProductListPerDistributionPoint(final CallbackObject pl,
			final long fromConsumptionPointID,
			final long toConsumptionPointID, final boolean copyDeliveryStandards,
			final boolean copyNormStockLevels, final boolean copyRentalQuantities, boolean copyTemporaryStops)
					throws ServerArchipelException {

		ProxyCallbackProgressListener proxyPL = null;

		// The callback is wrapped in a logging proxy under fixed process names and started; the
		// finally block at the end calls endProcess on every path out of the try.
		proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, "Consumption Point Logistics", "Copy consumption point logistics", getSession());
		proxyPL.startProcess();
		
		try {

			// Both points are loaded, then their departments, then the source department's
			// customer, because each step reads a reference the step before it filled.
			DistributionPoint fromDip = new DistributionPoint(
					fromConsumptionPointID);
			DistributionPoint toDip = new DistributionPoint(
					toConsumptionPointID);
			// ---
			// Load Data
			// ---
			pdDistributionPoint.loadInfo(fromDip);
			pdDistributionPoint.loadInfo(toDip);
			pdDepartment.loadInfo(fromDip.getDepartment());
			pdDepartment.loadInfo(toDip.getDepartment());
			// When both points share a department, or the customer's standard quantity definition
			// is 2, the per-day amounts are later copied without filtering by delivery day.
			boolean sameDepartment = fromDip.getDepartment().getID() == toDip
					.getDepartment().getID();
			pdCustomer.loadInfo(fromDip.getDepartment().getCustomer());
			Customer customer = fromDip.getDepartment().getCustomer();
			boolean usageStandards = customer.getStandardQtyDefinition() == 2;

			// Only the standard delivery with sequence 1 of each point takes part in the copy.
			StandardDelivery fromSD = (StandardDelivery) pdStandardDelivery
					.getDeliveryStandard(fromDip.getID(), (byte) 1);
			StandardDelivery toSD = (StandardDelivery) pdStandardDelivery
					.getDeliveryStandard(toDip.getID(), (byte) 1);

			// ---
			// Load the information for all possible SDL's
			// ---
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			// Source lines are sorted by count sequence, so the copies, which each get the next
			// free count sequence at the destination, keep the source order.
			ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine
					.loadAll(fromSD.getID());
			contractService.sortbyPlpdCountSequence(standardDeliveryLines);

			// Destination lines are loaded once, before any copy is made, and serve only for the
			// duplicate check on product, size and finishing method.
			ArrayList<StandardDeliveryLine> standardDeliveryLinesTo = pdStandardDeliveryLine
					.loadAll(toSD.getID());

			// With nothing to copy, the message is shown and the return still passes through the
			// finally block, which ends the process.
			if (standardDeliveryLines == null || standardDeliveryLines.size() == 0) {
				proxyPL.setMessage("No lines found !");
				return;
			}

			// ---
			// Copy all product which are active today.
			// ---

			proxyPL.setNoOfUnitsBar(standardDeliveryLines.size());
			// The bar has one unit per source line and advances at the top of each pass, whether
			// the line is copied or not.
			Iterator<StandardDeliveryLine> it = standardDeliveryLines
					.iterator();
			while (it.hasNext()) {

				proxyPL.incrementBar();
				StandardDeliveryLine sdl = it.next();

				// The original product list reference is kept because the line's reference may be
				// swapped for an ID-only object when the destination already has such a row; the
				// success and failure messages read the product code from this saved reference.
				ProductListPerDistributionPoint oldPLPDP = sdl
						.getProductListPerDistrPoint();

				// allow to copy if product is still active
				if (ABSUtil.compareSQLDates(sdl.getDateActive(), today) <= 0
						&& (sdl.getDateInactive() == null || ABSUtil.compareSQLDates(sdl.getDateInactive(), today) >= 0)) {

					// Check if the product, sizenr and finishing method exist.
					Iterator<StandardDeliveryLine> itx = standardDeliveryLinesTo
							.iterator();
					// Reached only for lines active today: a start on or before today and no end
					// date or one on or after today. A line starting tomorrow or ended yesterday
					// is skipped without a message. Found marks a destination line with the same
					// product, size and finishing method.
					boolean Found = false;

					while (itx.hasNext()) {
						StandardDeliveryLine sdlTo = itx.next();
						long productID1 = sdl.getProductListPerDistrPoint()
								.getProduct().getID();
						long productID2 = sdlTo.getProductListPerDistrPoint()
								.getProduct().getID();
						long sizeID1 = sdl.getProductListPerDistrPoint()
								.getSizeDefinition().getID();
						long sizeID2 = sdlTo.getProductListPerDistrPoint()
								.getSizeDefinition().getID();
						long fmID1 = sdl.getProductListPerDistrPoint()
								.getFinishingMethod().getID();
						long fmID2 = sdlTo.getProductListPerDistrPoint()
								.getFinishingMethod().getID();
						if (productID1 == productID2 && sizeID1 == sizeID2
								&& fmID1 == fmID2) {
							Found = true;
							proxyPL.setMessage(getResourceBundle().getString("msgNotCopiedDuplicateFound") + " "
									+ sdl.getProductListPerDistrPoint()
											.getProduct().getCode() + " / "
									+ sdl.getProductListPerDistrPoint()
											.getSizeDefinition().getCode() + " / "
									+ sdl.getProductListPerDistrPoint()
											.getFinishingMethod().getCode() + ".");
							break;
						}
					}
					if (!Found) {
						try {
							// The loaded source line object itself becomes the new line: it is
							// pointed at the destination standard delivery and starts today;
							// nothing is copied into a fresh object.
							sdl.setStandardDelivery(toSD);
							sdl.setDateActive(today);
							// ---
							// Copy normal delivery amounts (only the ones on
							// the days that the destination cp is served)
							// ---
							if (!copyDeliveryStandards) {
								// Without copyDeliveryStandards the per-day amounts are dropped
								// completely.
								sdl.setAllAmounts(null);
							} else {
								if (sameDepartment || usageStandards) {
									// do nothing

								} else {
									// remove the amount per day which are not
									// used by the delivery department. New list
									// for this sdl
									ArrayList<AmountPerDay> amounts = sdl
											.getAllAmounts();
									if (amounts != null) {
										ArrayList<AmountPerDay> newAmounts = new ArrayList<AmountPerDay>();
										Iterator<AmountPerDay> it1 = amounts
												.iterator();
										while (it1.hasNext()) {
											AmountPerDay am = it1
													.next();

											// Keeps only amounts for days on which the destination
											// department is delivered; for example amounts for
											// days 1, 3 and 5 with a department delivered on days
											// 1 and 5 leave two amounts.
											if (toDip.getDepartment()
													.isDeliveredOn(
															am.getDayNumber()))
												newAmounts.add(am);

										}
										sdl.setAllAmounts(newAmounts);
									}
								}
							}

							// ---
							// Set PLPD
							// ---
							sdl.getProductListPerDistrPoint().setDistributionPoint(toDip);
							// The yearly delivery figures of the moved product list start at zero
							// at the destination.
							sdl.getProductListPerDistrPoint().setDelQtyPrevYear(0);
							sdl.getProductListPerDistrPoint().setPrevYear(0);
							sdl.getProductListPerDistrPoint().setPlannedDelQtyCurrentYear(0);
							// The count sequence is queried per line, so successive copies number
							// on from the destination maximum: with a maximum of 7 the first copy
							// gets 8 and the next 9. The value is cast to short.
							sdl.getProductListPerDistrPoint().setCountSequence((short) (pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(toDip.getID()) + 1));
							if (!copyNormStockLevels) {
								// Without copyNormStockLevels the product list's own per-day
								// amounts are cleared.
								sdl.getProductListPerDistrPoint().setAllAmounts(null);
							}

							// Saved now because the create below replaces the ID on this object
							// with the destination row's ID.
							long sourcePLPDPID = sdl.getProductListPerDistrPoint().getID();
							try {
								sdl.getProductListPerDistrPoint()
										.setID(pdProductListPerDistributionPoint.create(sdl
														.getProductListPerDistrPoint()));
							} catch (obvatia.exceptions.UniqueConstrainedException ex) {
								// A unique-constraint failure means the destination already has
								// this product, size and finishing method; the line is then
								// attached to that existing row through an object that carries
								// only its ID.
								sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(pdProductListPerDistributionPoint
														.getPLPDPID(toDip
																.getID(), sdl
																.getProductListPerDistrPoint()
																.getProduct()
																.getID(),
																sdl.getProductListPerDistrPoint()
																		.getSizeDefinition()
																		.getID(),
																sdl.getProductListPerDistrPoint()
																		.getFinishingMethod()
																		.getID())));
							}
							// ---
							// Copy Rental Quantities
							// ---
							if (copyRentalQuantities) {
								// Rental adjustments are loaded by the ID of the source
								// product-list record, saved before the create above. One summed
								// adjustment is written for the destination record only when the
								// source record carries adjustments.
								ArrayList rentalQuantities = pdRentalQuantityAdjustment.loadAll(sourcePLPDPID);
								if (rentalQuantities != null && rentalQuantities.size() > 0) {
									RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
									rqa.setProductListPerDistributionPoint(sdl.getProductListPerDistrPoint());
									rqa.setAdjustmentDate(new java.sql.Date(System.currentTimeMillis()));
									rqa.setRemark(getResourceBundle().getString("msgCopyfrom_another"));
									
									
									// The source adjustments are summed into one: quantities 3, -1
									// and 5 give 7. The reason code comes from the first
									// adjustment that has one, since it is only set while still
									// null.
									int amount = 0;
									Iterator it1 = rentalQuantities.iterator();
									while (it1.hasNext()) {
										RentalQuantityAdjustment po = (RentalQuantityAdjustment) it1.next();

										if (rqa.getReasonCode() == null)
											rqa.setReasonCode(po.getReasonCode());
												
										amount += po.getQuantity();
									}
									rqa.setQuantity(amount);
									pdRentalQuantityAdjustment.create(rqa);
									
								}
							}
							// ---
							// Copy Temporary delivery
							// ---
							if (copyTemporaryStops) {
								ArrayList temporaryDeliveryStops = sdl.getTemporaryDeliveryStops();
								ArrayList tempDeliveryStops = new ArrayList();
								if (temporaryDeliveryStops != null) {
									Iterator it2 = temporaryDeliveryStops.iterator();
									while (it2.hasNext()) {
										IPOChild tds = (IPOChild) it2.next();
										tds.setDbFlag('I');

										tempDeliveryStops.add(tds);

									}
								}

								sdl.setTemporaryDeliveryStops(tempDeliveryStops);
							}

							// ---
							// Create the record.
							// ---
							pdStandardDeliveryLine.create(sdl);
							proxyPL.setMessage("Create Product " + oldPLPDP.getProduct().getCode());

						} catch (Exception ex) {
							// A failure on one line is shown and logged, and the loop continues
							// with the next line.
							proxyPL.setMessage("Fail to add Product " + oldPLPDP.getProduct().getCode()+ " " + ex.getMessage());
							ExceptionHandlerServer.handleWithLogOnly(ex, "Copy Standard Deliveries");

						}
					}
				}

			}

		} catch (ServerArchipelException | ProcessCancelledException ex) {			
			// Failures outside the per-line try, such as while loading, end the copy here after
			// the message is shown; the finally block still ends the process.
			proxyPL.setMessage(ex.getMessage());
			ExceptionHandlerServer.handle(ex);
			return;

		} finally {
			proxyPL.endProcess(getSession());
		}

	}

	/**
	 * If the destination cp already has standard delivery lines (swap or rental), 
	 * the method won't copy the lines. It means that if we want to use the method, the destination cp
	 * must not have any standard delivery lines (ex. if we create a new sdl) 
	 * 
	 * @param pl
	 * @param destinationConsumptionPointID
	 * @param customerID
	 * @param includeDEEProducts
	 * @throws ServerArchipelException
	 */
	public void copyFromProductListPerCustomer(CallbackObject pl,
			long destinationConsumptionPointID, long customerID,
			boolean includeDEEProducts) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = null;
		// errorMessage is set to the text of each phase before that phase runs, so the catch at
		// the end reports the phase that failed rather than the exception's own text.
		String errorMessage = "";

		String msg_prod = "";
		String msg_OK = "OK";
		String msg_NotOK = "Not OK";
		// createrecord is set when a row is written for a product and cleared when a line is
		// refused; a product still flagged at the end of its pass adds one to noCopiedProducts.
		boolean createrecord = false;
		int noCopiedProducts = 0;

		try {
			proxyPL = new ProxyCallbackProgressListener(pl);
			proxyPL.startProcess();

			// ---
			// Obtain the data
			// ---
			errorMessage = getResourceBundle().getString("msgFailed_to_find_source");
			// The destination department is read as the DEPARTMENT_ID column of the
			// DISTRIBUTIONPOINT row with this ID.
			long toDepartmentID = HelperService.getIDByCode(
					"DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID",
					Long.valueOf(destinationConsumptionPointID));
			errorMessage = getResourceBundle().getString("msgFailed_to_find5");
			// if this consumption point department belongs to customers
			// with stock count schedule
			ArrayList<Department> stockCountScheduleDep = pdStockCountSchedule
					.getAllDeptForCustomer(customerID);
			boolean isDepartmentStockSchedule = false;
			// Membership is tested against a Department built from the ID alone; when the
			// department is in the stock count schedule, new rows use ordering method 1, otherwise
			// 2.
			if (stockCountScheduleDep.contains(new Department(toDepartmentID))) {
				isDepartmentStockSchedule = true;
			}
			errorMessage = getResourceBundle().getString("msgFailed_to_find6");			
			// Only active products should be copied.
			// Get the plpc
			ArrayList<ProductListPerCustomer> products = pdProductListPerCustomer
					.getCollection(null, customerID, true, false, false, false);
			// An empty product list throws a RuntimeException, which the catch at the end does not
			// take, so it leaves the method after the finally block has printed the total.
			if (products == null || products.isEmpty()) {
				throw new RuntimeException(getResourceBundle().getString("msgNoPLPC"));
			}
			// Sort by product code
			products = contractService.sortByProductCodes(products);

			// Get delivery scheme
			ArrayList<CustomerDeliverySchemePerWeek> delSchemes = pdCustomerDeliveryScheme
					.loadAllInfo(customerID);
			// Only the first delivery scheme of the customer is used for every new line; with
			// none, a message is shown and lines are made without a scheme.
			CustomerDeliverySchemePerWeek cds = null;
			if (delSchemes == null || delSchemes.size() == 0) {
				proxyPL.setMessage(getResourceBundle().getString("msgNoDelScheme"));
			} else {
				cds = delSchemes.get(0);
			}

			errorMessage = getResourceBundle().getString("msgFailed_to_find7");
			// Standard delivery of the destination point, under which every new line is created.
			long toCPStdDelivID = pdStandardDelivery
					.getDeliveryStandardForDistributionPoint(
							destinationConsumptionPointID);

			// ---
			// For each product that is active (= no enddate).
			// Create a standard lines for the new
			// ---
			proxyPL.setNoOfUnitsBar(products.size());
			// The header pads each column to a fixed width (12, 9, 10, 9 and 10) so the
			// per-product lines below line up under it; the dashed rule under it is 75 characters.
			String msg = ABSUtil.rightPad(getResourceBundle().getString("msgProductCode"), 12, ' ') + " " +
						 ABSUtil.rightPad(getResourceBundle().getString("msgSizeCode"), 9, ' ') + " "  +
						 ABSUtil.rightPad(getResourceBundle().getString("msgFinMethod"), 10, ' ') + " " +
						 ABSUtil.rightPad(getResourceBundle().getString("msgCopy"), 9, ' ') + " " +
						 ABSUtil.rightPad(getResourceBundle().getString("msgRemark"), 10, ' ') + " ";
						

			proxyPL.setMessage(msg);
			proxyPL.setMessage(ABSUtil.rightPad("", 75, '-'));
			for (ProductListPerCustomer plpc : products) {
				proxyPL.incrementBar();
				
				// The product part of each result line uses the same widths as the first three
				// header columns.
				msg_prod = ABSUtil.rightPad(plpc.getProduct().getCode(), 12, ' ') + " " +
						   ABSUtil.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " " + 
						   ABSUtil.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " ";				
				
				// do not copy "*" size
				if (plpc.getSizeDefinition().getCode().equals("*")) {
					// A product list row with the size code * is reported as not copied and
					// skipped.
					msg = msg_prod; 
					msg += ABSUtil.rightPad(msg_NotOK, 9, ' ') + " " + ABSUtil.rightPad(getResourceBundle().getString("msgSize*"), 10, ' ');
					proxyPL.setMessage(msg);
					continue;
				}
				try {

					ProductListPerDistributionPoint newPlpd = new ProductListPerDistributionPoint();
					newPlpd.setDistributionPoint(new DistributionPoint(
							destinationConsumptionPointID));
					// The count sequence is queried fresh per product, one above the current
					// maximum at the destination.
					newPlpd.setCountSequence((short) (pdProductListPerDistributionPoint
							.getMaxSequenceForDistributionPoint(destinationConsumptionPointID) + 1));
					newPlpd.setProduct(plpc.getProduct());
					newPlpd.setSizeDefinition(plpc.getSizeDefinition());
					newPlpd.setFinishingMethod(plpc.getFinishingMethod());
					newPlpd.setOrderingMethod((byte) (isDepartmentStockSchedule ? 1
							: 2));
					// A new distribution-point row starts with a holiday usage factor of 100 and
					// zeroed yearly figures.
					newPlpd.setHolydayUsageFactor(100);
					newPlpd.setDelQtyPrevYear(0);
					newPlpd.setPrevYear(0);
					newPlpd.setPlannedDelQtyCurrentYear(0);
					errorMessage = getResourceBundle().getString("msgFailed_to_create");

					// if is delayed even exchanged and the parameter
					// includeDEEProducts is false, not create
					if (!includeDEEProducts && plpc.getDelayedEvenExchange() != 0) {
						// This check runs before the row is created, so a product with delayed
						// even exchange, excluded by the caller, leaves nothing behind at the
						// destination.
						msg = msg_prod; 
						msg += ABSUtil.rightPad(msg_NotOK, 9, ' ') + " " + ABSUtil.rightPad(getResourceBundle().getString("msgNoFixedDelivery"), 10, ' ');
						proxyPL.setMessage(msg);
						continue;
					}

					try {
						// On a unique-constraint failure the existing row's ID is used instead, so
						// the standard delivery lines below attach to it.
						newPlpd.setID(pdProductListPerDistributionPoint
								.create(newPlpd));
						createrecord = true;
					} catch (obvatia.exceptions.UniqueConstrainedException ex) {
						msg = msg_prod; 
						newPlpd.setID(pdProductListPerDistributionPoint
								.getPLPDPID(destinationConsumptionPointID,
										newPlpd.getProduct().getID(), newPlpd
												.getSizeDefinition().getID(),
										newPlpd.getFinishingMethod().getID()));
					}

					// Get the season, if exists a line for every season
					if (plpc.getSeasonType() != null) {
						// A product with a season type gets one line per season of that type, all
						// sharing the same distribution-point row; the existence check runs
						// against that row for each season.
						ArrayList<Season> seasons = pdSeason.loadAll(plpc
								.getSeasonType().getID());

						if(seasons!=null){
							// The per-product message is built in sb across the seasons and copied
							// into msg after the loop.
							StringBuilder sb = new StringBuilder(msg);
							for (Season season : seasons) {
								StandardDeliveryLine sdh = new StandardDeliveryLine();
								sdh.setStandardDelivery(new StandardDelivery(
										toCPStdDelivID));
								sdh.setProductListPerDistrPoint(newPlpd);
								sdh.setDateActive(new java.sql.Date(System
										.currentTimeMillis()));
								sdh.setDateInactive(plpc.getDateInactive());
								sdh.setProductListPerCustomerID(plpc.getID());
								// Make a line for every season.
								sdh.setSeason(season);

								// Fixed delivery = delivery scheme must exist
								if (includeDEEProducts
										|| plpc.getDelayedEvenExchange() == 0) {
									sdh.setDeliveryScheme(cds);
								}

								// Check if delivery scheme exists
								errorMessage = getResourceBundle().getString("msgFailed_to_create4");
								if (includeDEEProducts
										|| plpc.getDelayedEvenExchange() == 0
										|| sdh.getDeliveryScheme() != null) {
									// check if the line already exists!
									// if true, do not create
									boolean sdlExists = pdStandardDeliveryLine
											.existsLinesForProductListDistributionPoint(newPlpd
													.getID());
									// A row that already has standard delivery lines gets no new
									// line; the message is shown and the next season is tried.
									if (sdlExists) {
										sb.append(ABSUtil.rightPad(msg_NotOK, 9, ' ') +
												" "	+ ABSUtil.rightPad(getResourceBundle().getString("msgAlreadyExist"), 10, ' '));
										proxyPL.setMessage(String.valueOf(sb));
										continue;
									}

									pdStandardDeliveryLine.create(sdh);
									createrecord = true;

								} else {
									sb = new StringBuilder(msg_prod);
									sb.append(ABSUtil.rightPad(msg_NotOK, 9, ' ') +
											  " " + ABSUtil.rightPad(getResourceBundle().getString("msgNoFixedDelivery"), 10, ' '));
									proxyPL.setMessage(String.valueOf(sb));
									createrecord = false;
									// break leaves the season loop, so no further seasons are
									// tried for this product.
									break;
								}
							}
							msg = String.valueOf(sb);
						}
						
					} else {
						// Without a season type a single line is created, under the same rules as
						// each season line.
						StandardDeliveryLine sdh = new StandardDeliveryLine();
						sdh.setStandardDelivery(new StandardDelivery(
								toCPStdDelivID));
						sdh.setProductListPerDistrPoint(newPlpd);
						sdh.setDateActive(new java.sql.Date(System
								.currentTimeMillis()));
						sdh.setDateInactive(plpc.getDateInactive());
						sdh.setProductListPerCustomerID(plpc.getID());

						// Fixed delivery = delivery scheme must exist
						if (includeDEEProducts
								|| plpc.getDelayedEvenExchange() == 0) {
							sdh.setDeliveryScheme(cds);
						}

						// Check if delivery scheme exists
						errorMessage = getResourceBundle().getString("msgFailed_to_create4");
						if (!includeDEEProducts
								&& plpc.getDelayedEvenExchange() != 0
								&& sdh.getDeliveryScheme() == null) {
							msg = msg_prod; 
							msg += ABSUtil.rightPad(msg_NotOK, 9, ' ') + " " + ABSUtil.rightPad(getResourceBundle().getString("msgNoFixedDelivery"), 10, ' ');
							proxyPL.setMessage(msg);
							createrecord = false;
							
						} else {
							// check if the line already exists!
							// if true, do not create
							boolean sdlExists = pdStandardDeliveryLine
									.existsLinesForProductListDistributionPoint(newPlpd
											.getID());
							if (sdlExists) {
								msg += ABSUtil.rightPad(msg_NotOK, 9, ' ') +
									   " " + ABSUtil.rightPad(getResourceBundle().getString("msgAlreadyExist"), 10, ' ');
								proxyPL.setMessage(msg);
								// continue moves to the next product without touching the OK
								// counter.
								continue;
							}
							
							pdStandardDeliveryLine.create(sdh);
							createrecord = true;
							
						}
					}
					// A product with a written row is reported OK and counted, and the flag is
					// cleared for the next product.
					if (createrecord) {
						proxyPL.setMessage(msg_prod + " " + ABSUtil.rightPad(msg_OK, 9, ' '));
						createrecord = false;
						noCopiedProducts++;
					}

				} catch (Exception ex) {					
					// A failure on one product is shown and logged, and the loop moves on to the
					// next product.
					proxyPL.setMessage(getResourceBundle().getString("msgFailProduct") + plpc.getProduct().getCode() + " " + ex.getMessage());
					ExceptionHandlerServer.handleWithLogOnly(ex, "Copy Standard Deliveries");
				}
			}

			// This method carries no doCommit annotation, so it commits once by itself after all
			// products; a failure that leaves through the catch below skips this commit.
			Transaction.commit();

		} catch (ServerArchipelException | ProcessCancelledException ex) {			
			// Shows the phase message set last; the finally block then prints the number of
			// products copied and ends the process.
			proxyPL.setMessage(errorMessage);
			return;

		} finally {
			proxyPL.setMessage(getResourceBundle().getString("msgTotalProductsCopied") + " " + noCopiedProducts);
			proxyPL.endProcess(getSession());
		}

	}
	
	@Override
	public long getPLPCFinishingMethod(long customerID, long productID, long sizeID) throws ServerArchipelException {
		// Returns the finishing method ID the data layer finds for the customer, product and size.
		return pdProductListPerCustomer.getPLPCFinishingMethod(customerID, productID,
				sizeID);
	}

	@Override
	public long getFinishingMethodForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		return pdProductListPerCustomer.getFinishingMethodForProductSizeFM(customerID, productID, sizeID, finishingMethodID);
	}

	public DTORemoteDataContainerInfo getAllGeneralPriceLists(String visibleColumn, SelectionCriteria sc)
			throws ServerArchipelException {

		// Registers the general price list grid data under generalPriceListsRemoteDataContainer
		// and returns its DTO description.
		IPOTableRowHelper tableRowHelper = new GeneralPriceListTableRowHelper();

		PORemoteDataContainer generalPriceListsRemoteDataContainer = new PORemoteDataContainer(pdGeneralPriceList
				.getCollectionForGrid(visibleColumn, sc), tableRowHelper);

		AppServer.registerRemoteDataContainer("generalPriceListsRemoteDataContainer",
				generalPriceListsRemoteDataContainer);

		return generalPriceListsRemoteDataContainer.getDTORemoteDataContainerInfo("generalPriceListsRemoteDataContainer");
	}

	public ArrayList getAllPriceListPerCustomers(SelectionCriteria sc, boolean onlyActive)
			throws ServerArchipelException {
		// onlyActive goes to the data layer beside the criteria.
		return pdPriceListPerCustomer.getCollection(sc, onlyActive);
	}

	public boolean checkLifeSpanPriceListPerCustomer(long id, long lstartDate, long lendDate,
			ArrayList additionalWhereFields, ArrayList additionalWhereValues) throws ServerArchipelException {
		Date startDate = ABSUtil.fromLongToDate(lstartDate);
		Date endDate = ABSUtil.fromLongToDate(lendDate);
		// Both bounds are converted before the overlap check, as in the weighing-category
		// life-span check.
		return pdPriceListPerCustomer.checkLifeSpan(id, startDate, endDate, additionalWhereFields, additionalWhereValues);
	}

	public ArrayList getAllDiscountListPerCustomers(SelectionCriteria sc, boolean onlyActive)
			throws ServerArchipelException {
		return pdDiscountListPerCustomer.getCollection(sc, onlyActive);
	}

	public boolean existsCustomerSpecificPrice(long customerId, int priceListType) throws ServerArchipelException {
		// The price list type goes to the data layer beside the customer ID.
		return pdPriceListPerCustomer.existsCustomerSpecificPrice(customerId, priceListType);
	}

	@AbsTransactional(doCommit = true)
	public void saveAllCustomerDiscounts(int priceType, ArrayList lines) throws ServerArchipelException {
		// Price type 1 stores wash discounts, 2 rent discounts and 5 weight discounts; any other
		// type falls to the empty default and stores nothing, without error.
		switch (priceType) {
		case 1:
			pdCustomerWashDiscount.storeAllCustomerWashDiscounts(lines);
			break;
		case 2:
			pdCustomerRentDiscount.storeAllCustomerRentDiscounts(lines);
			break;
		case 5:
			pdCustomerWeightDiscount.storeAllCustomerWeightDiscounts(lines);
			break;
		default:
		}
	}

	public void saveAllCustomerPrices(int priceType, PersistentObject parentPO, ArrayList prices)
			throws ServerArchipelException {
		// No doCommit here: the helper saves, and the transaction is committed before the grid
		// refresh, so a failure while refreshing does not undo the saved prices.
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		pricesPDHelper.saveAllCustomerPrices(priceType, parentPO, prices);
		Transaction.commit();
		// The grid is refreshed only for a product list parent and only when SessionCache holds a
		// value for the product list container name under ContractMgr; the parent is reloaded
		// first so the grid gets the stored values.
		if (parentPO instanceof ProductListPerCustomer) {
			// owner of the PLPC remote data container
			if (SessionCache.getSessionVariable(ContractMgr.class,
					"productListPerCustDataContainer") != null) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) parentPO;
				pdProductListPerCustomer.load(plpc);
				AppServer.updateObjectInRemoteDataContainer("productListPerCustDataContainer", plpc);
			}
		}
	}

	public void saveAllCustomerDiscounts(int priceType, PersistentObject parentPO, ArrayList discounts)
			throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		// Same order as saveAllCustomerPrices: save, commit, then refresh the product list grid
		// when the parent is a product list and the container entry exists.
		pricesPDHelper.saveAllCustomerDiscounts(priceType, parentPO, discounts);
		Transaction.commit();
		if (parentPO instanceof ProductListPerCustomer) {
			// owner of the PLPC remote data container
			if (SessionCache.getSessionVariable(ContractMgr.class,
					"productListPerCustDataContainer") != null) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) parentPO;
				pdProductListPerCustomer.load(plpc);
				AppServer.updateObjectInRemoteDataContainer("productListPerCustDataContainer", plpc);
			}
		}
	}

	public ArrayList getAllCustomerPrices(int priceType, PersistentObject parentPO) throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		// Reads the prices of the given type for the parent object through the PricesPDHelper
		// bean.
		return pricesPDHelper.getAllCustomerPrices(priceType, parentPO);
	}

	public ArrayList getAllCustomerDiscounts(int priceType, PersistentObject parentPO) throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		return pricesPDHelper.getAllCustomerDiscounts(priceType, parentPO);
	}

	public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject parentPO, int priceComponent)
			throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		// The price component goes to the helper beside the parent object.
		return pricesPDHelper.getAllBudgetProtectionCustomerPrices(parentPO, priceComponent);
	}

	public GenericPrice findPrice(int priceType, PersistentObject po, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		// This price search goes through contractService, unlike the volume and discount searches
		// next to it, which call PricesPDHelper directly.
		return contractService.findPrice(priceType, po, date);
	}

	public GenericPrice findPriceWithVolume(int priceType, PersistentObject po, long ldate, int qty)
			throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		// The wash COG separation flag is set on the helper before the volume price search.
		Main.getBean(PricesPDHelper.class).setWashCOGPriceSeparate(true);
		return Main.getBean(PricesPDHelper.class).findPriceWithVolume(priceType, po, date, qty);
	}

	public CustomerWashPrice findCustomerWashPrice(ProductListPerCustomer plpc, long ldate, int washPriceType)
			throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		// The three true flags and washPriceType are passed by position, and the result is cast to
		// CustomerWashPrice.
		return (CustomerWashPrice) Main.getBean(PricesPDHelper.class).findCustomerWashPriceDiscount(plpc, date, true,
				true, true, washPriceType);
	}

	public GenericDiscount findDiscount(int priceType, PersistentObject po, long ldate)
			throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		// Discount search uses the converted date and the PricesPDHelper bean directly.
		return Main.getBean(PricesPDHelper.class).findDiscount(priceType, po, date);
	}

	@AbsTransactional(doCommit = true)
	public void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException {
		Main.getBean(PricesPDHelper.class).deleteCustomerPrice(priceType, price);
	}

	@AbsTransactional(doCommit = true)
	public void deleteCustomerDiscount(int priceType, GenericDiscount discount) throws ServerArchipelException {
		Main.getBean(PricesPDHelper.class).deleteCustomerDiscount(priceType, discount);
	}

	public Hashtable getSpecificPriceListPriorities(long customerID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		// Returns the helper's table of price list priorities for the customer on the converted
		// date.
		return Main.getBean(PricesPDHelper.class).getSpecificPriceListPriorities(customerID, date);
	}

	public Hashtable getSpecificDiscountListPriorities(long customerID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		return Main.getBean(PricesPDHelper.class).getSpecificDiscountListPriorities(customerID, date);
	}

	public ArrayList getCurrentCWRentPrices(ProductListPerCustomer plpc, boolean matchExactCustomerFrequency)
			throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		// Searches change-per-week prices as of today, with the fixed true flag and the caller's
		// frequency-matching choice.
		return pricesPDHelper.findChangesPerWeekPrices(plpc, new Date(System.currentTimeMillis()), true,
				matchExactCustomerFrequency);
	}

	public ArrayList getCurrentWashPrices(ProductListPerCustomer plpc) throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		// Wash prices are searched as of today, without a date argument from the caller.
		return pricesPDHelper.findWashPrices(plpc, new Date(System.currentTimeMillis()));
	}

	public Hashtable<Integer, GenericPrice> getAllProductListPerCustomerPrices(ProductListPerCustomer plpc)
			throws ServerArchipelException {
		// Collects the prices current today into a table keyed by price type; a type without a
		// price is absent, so callers have to test for the key. The initial size 4 is only a
		// capacity hint.
		Hashtable<Integer, GenericPrice> allPrices = new Hashtable<Integer, GenericPrice>(4);
		Date currDate = new Date(System.currentTimeMillis());
		GenericPrice gp = null;
		IPricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);

		// find rent price
		gp = pricesPDHelper.findPrice(2, plpc, currDate, true);
		if (gp != null) {
			allPrices.put(2, gp);
		}

		// find wash price
		pricesPDHelper.setWashCOGPriceSeparate(true);
		// With getChargeWashesOnlyForCOG equal to 3, price type 100 is searched, but the result is
		// stored under key 1 all the same, so the caller finds it under one key either way.
		if (plpc.getChargeWashesOnlyForCOG() == 3) {
			gp = pricesPDHelper.findPrice(100, plpc, currDate, true);
		} else {
			gp = pricesPDHelper.findPrice(1, plpc, currDate, true);
		}
		if (gp != null) {
			allPrices.put(1, gp);
		}

		// Types 3, 4, 9, 104 and 105 use the three-argument search, without the extra true flag
		// passed for rent and wash.
		gp = pricesPDHelper.findPrice(3, plpc, currDate);
		if (gp != null) {
			allPrices.put(3, gp);
		}

		gp = pricesPDHelper.findPrice(4, plpc, currDate);
		if (gp != null) {
			allPrices.put(4, gp);
		}

		gp = pricesPDHelper.findPrice(9, plpc, currDate);
		if (gp != null) {
			allPrices.put(9, gp);
		}

		gp = pricesPDHelper.findPrice(104, plpc, currDate);
		if (gp != null) {
			allPrices.put(104, gp);
		}

		gp = pricesPDHelper.findPrice(105, plpc, currDate);
		if (gp != null) {
			allPrices.put(105, gp);
		}
		return allPrices;
	}

	public Hashtable getAllProductListPerCustomerDiscounts(ProductListPerCustomer plpc)
			throws ServerArchipelException {
		// Only discount types 2 and 1 are looked up, as of today; a missing one is absent from the
		// table.
		Hashtable allDiscounts = new Hashtable<Integer, GenericDiscount>(2); // number of discount types
		Date currDate = new Date(System.currentTimeMillis());
		GenericDiscount gd = null;

		// find rent discount
		gd = Main.getBean(PricesPDHelper.class).findDiscount(2, plpc, currDate);
		if (gd != null) {
			allDiscounts.put(2, gd);
		}

		// find wash discount
		gd = Main.getBean(PricesPDHelper.class).findDiscount(1, plpc, currDate);
		if (gd != null) {
			allDiscounts.put(1, gd);
		}

		return allDiscounts;
	}

	public GenericRentPrice getDefaultWearerInventoryPrice(int noOfChanges, long customerID, long productID,
			long sizeDefinitionID, long finishingMethodID, long ldate, boolean useSysSettingSetPricePerChange,
			boolean fromWearerInv) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		try {
			// The caller's flag holds only when the SETPRICEPERCHANGE setting is also on; any
			// failure reading the setting turns it off.
			useSysSettingSetPricePerChange = useSysSettingSetPricePerChange
					&& AppServer.getBooleanSettingValue("SETPRICEPERCHANGE");
		} catch (Exception e) {
			useSysSettingSetPricePerChange = false;
		}
		// Rent type 2 is searched with the fixed false flag in the best-fit position, passing the
		// wearer-inventory origin flag on.
		return Main.getBean(PricesPDHelper.class).findChangesPerWeekPrice(2, noOfChanges,
				customerID, productID, sizeDefinitionID, finishingMethodID, date,
				false,
				useSysSettingSetPricePerChange, fromWearerInv);
	}

	public PersistentObject getPriceListPerMarketSegment(long id) throws ServerArchipelException {
		PriceListPerMarketSegment obj = new PriceListPerMarketSegment(id);
		// The segment row is filled in place by ID.
		pdPriceListPerMarketSegment.load(obj);
		return obj;
	}

	@AbsTransactional(doCommit = true)
	public long addPriceListPerMarketSegment(PriceListPerMarketSegment obj) throws ServerArchipelException {
		return pdPriceListPerMarketSegment.create(obj);
	}

	@AbsTransactional(doCommit = true)
	public void updatePriceListPerMarketSegment(PriceListPerMarketSegment obj) throws ServerArchipelException {
		pdPriceListPerMarketSegment.store(obj);
	}

	@AbsTransactional(doCommit = true)
	public void deletePriceListPerMarketSegment(long id) throws ServerArchipelException {
		pdPriceListPerMarketSegment.remove(id);
	}

	public int getSpecificPriceListPriority(long customerID, int priceType, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		// The priority for one price type on the converted date comes back as an int.
		return Main.getBean(PricesPDHelper.class).getSpecificPriceListPriority(customerID, priceType, date);

	}

	public ArrayList getAllSeasonsForSeasonType(long seasonTypeID) throws ServerArchipelException {
		// The season type is loaded once and the same object is attached to every season returned.
		SeasonType st = new SeasonType(seasonTypeID);
		pdSeasonType.loadInfo(st);
		ArrayList seasons = pdSeason.loadAll(seasonTypeID);
		Iterator it = seasons.iterator();
		Season s;
		while (it.hasNext()) {
			s = (Season) it.next();
			s.setSeasonType(st);
		}
		return seasons;
	}

	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException {
		// The three overloads add, in turn, a date filter flag and a size check flag to the same
		// data-layer call.
		return pdSeason.getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID);
	}

	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID,
			boolean filterDate) throws ServerArchipelException {
		return pdSeason.getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID, filterDate);
	}

	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID,
			boolean filterDate, boolean checkSize) throws ServerArchipelException {
		return pdSeason.getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID, filterDate,
				checkSize);
	}

	public boolean existsPLPCForSeasonType(long seasonTypeID) throws ServerArchipelException {
		return pdSeasonType.existsPLPCForSeasonType(seasonTypeID);
	}

	public ArrayList getAllPLPCSeasons(long plpcID) throws ServerArchipelException {
		// A season type ID of 0 or below means the product list has none, and null is returned,
		// not an empty list.
		long seasonTypeID = pdProductListPerCustomer.getSeasonTypeID(plpcID);
		if (seasonTypeID <= 0) {
			return null;
		} else {
			SeasonType st = new SeasonType(seasonTypeID);
			pdSeasonType.loadInfo(st);
			ArrayList seasons = pdSeason.loadAll(seasonTypeID);
			Iterator it = seasons.iterator();
			Season s;
			while (it.hasNext()) {
				s = (Season) it.next();
				s.setSeasonType(st);
			}
			return seasons;
		}
	}

	public boolean isCustomerVisited(long lvisitDate, long customerID, boolean checkNonBusinessDays)
			throws ServerArchipelException {
		Date visitDate = ABSUtil.fromLongToDate(lvisitDate);
		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
		// Visit checks go to the DeliverySchemeProcedures bean with the converted date.
		return deliverySchemesProcedures.isCustomerVisited(visitDate, customerID, checkNonBusinessDays);
	}

	public boolean isCustomerVisitedOrHasMovedInStop(long lvisitDate, long customerID, boolean checkNonBusinessDays,
			boolean weekCheck) throws ServerArchipelException {
		Date visitDate = ABSUtil.fromLongToDate(lvisitDate);
		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
		return deliverySchemesProcedures.isCustomerVisitedOrHasMovedInStop(visitDate, customerID, checkNonBusinessDays,
				weekCheck);
	}

	public ArrayList getProductsInServiceDataContainer(SelectionCriteria sc, boolean loadPrices, boolean loadRentalQuantity)
			throws ServerArchipelException {
		// Setting reads are guarded here: a failure leaves the default, so COG stays off and
		// access keeps its previous value.
		boolean ssCOGEnabled = false;
		try {
			ssCOGEnabled = AppServer.getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK")
					&& AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX") == 2;
		} catch (Exception e) {
		}// don't care.

		int access = 0;
		try {
			access = AppServer.getIntSettingValue("PRICEACCESS");
		} catch (Exception ex) {
		}// don't care.
		// Prices are shown when PRICEACCESS is above 1 and discounts only when DISCOUNTACCESS is 2
		// or 3; for example PRICEACCESS 2 shows prices and DISCOUNTACCESS 1 hides discounts.
		boolean displayPrices = access > 1;

		try {
			access = AppServer.getIntSettingValue("DISCOUNTACCESS");
		} catch (Exception ex) {
		}// don't care.
		boolean displayDiscounts = access == 2 || access == 3;

		// RECORDONSITEINVENTORY is read without a guard, and the same value goes to the row helper
		// and to the table helper.
		boolean recordOnSite = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY");
		ProductsInServiceTableRowHelper tableRowHelper = new ProductsInServiceTableRowHelper(AppServer.getInstance(),
				getSession().getCurrentLanguage(), AppServer.getInstance().hasModule("UNDERUSE"), recordOnSite,
				ssCOGEnabled, displayPrices, displayDiscounts);

		ProductInServiceTableHelper helper = Main.getBean(ProductInServiceTableHelper.class);
		// initialize hands the row helper and flags to the table helper before
		// dynamicGetCollection runs on the same instance.
		helper.initialize(tableRowHelper, loadPrices, loadRentalQuantity, recordOnSite);

		return helper.dynamicGetCollection(sc);
	}

	public ArrayList getPriceIndexCodes(SelectionCriteria sc) throws ServerArchipelException {
		// Price index codes are read through the general price list data layer with the given
		// criteria.
		return pdGeneralPriceList.getPriceIndexCodes(sc);
	}

	public double getRentProductPricePerCustomer(long customerID, long productID) throws ServerArchipelException {
		// Searches the customer's rent product price as of today.
		return Main.getBean(PricesPDHelper.class).findCustomerProductPrice(customerID, productID, new Date(System.currentTimeMillis()));
	}

	public ArrayList existsProductListPerCustomer(ProductListPerCustomer plpc) throws ServerArchipelException {
		ArrayList al = null;
		// Returns a two-element list: index 0 is the Integer result from the data layer, index 1
		// the same plpc object that was passed in.
		int val = pdProductListPerCustomer.existsProductListPerCustomer(plpc);
		al = new ArrayList(2);
		al.add(Integer.valueOf(val));
		al.add(plpc);
		return al;
	}

	public int existsPLPC(ProductListPerCustomer plpc) throws ServerArchipelException {
		// Passes false in the second position; the next overload adds the size-star flag after it.
		return pdProductListPerCustomer.existsProductListPerCustomer(plpc, false);
	}

	public int existsPLPC(ProductListPerCustomer plpc, boolean sizeStar) throws ServerArchipelException {
		return pdProductListPerCustomer.existsProductListPerCustomer(plpc, false, sizeStar);
	}
    
    /**
     * Change the finishing method in product list per customer.
     *
     * The procedure is as follows:
     * <ol>
     * <li> Change all article finishing information.
     * <li> Change all internet orders finishing information
     * <li> Change all consumptionpoint finishing information
     * <li> Change finishing information in all the deliveries
     * <li> Change all uniqueitem information
     * <li> Change all product conversion lines (if required)
     * <li> Copy all finishing method related eng acc price information
     * </ol>
     *
     * @param pl The progress listener object
     * @param dialogCode The unique dataflow id (for logging)
     * @param plpcOld Product list per customer record to be changed
     * @param plpcNew Product list per customer new record
     * @param val  0 to create a new record, 1 to update the new record
     * @param minDepID Filter on departmentID
     * @param maxDepID
     * @param minDepCode
     * @param maxDepCode
     * @param minDipID Filter on dipID
     * @param maxDipID
     * @param minDipCode
     * @param maxDipCode
     * @param minFunctionID Filter on function
     * @param maxFunctionID
     * @param minFunctionCode
     * @param maxFunctionCode
     * @param reasonCodeID  id of the reason code
     * @param reasonCode  the reason code (for output on the log)
     * @throws ServerArchipelException
     */
    @Override
    @AbsTransactional(doCommit=true)
    public void changeFinishingMethod(CallbackObject pl, String dialogCode, ProductListPerCustomer plpcOld, ProductListPerCustomer plpcNew, int val, long minDepID, long maxDepID, long minDepCode, long maxDepCode, long minDipID, long maxDipID, long minDipCode, long maxDipCode, long minFunctionID, long maxFunctionID, String minFunctionCode, String maxFunctionCode, long reasonCodeID, String reasonCode) throws ServerArchipelException{
        int settingLogDestination;
        final String LOG_DIRECTORY = "ChangeFinishingMethod";
        ScheduledProcessLogFile processingLog = null;
        // The counters are overwritten by each per-point step from the result list of its
        // data-layer call, so they hold only the latest step's figures.
        int countUpdated = 0;
        int countNotUpdated = 0;
        int countUpdatedUI = 0;

        long sizeStarID;
        // The function filter is only shown for merchandise type 2

        boolean showFunction = (plpcOld.getProduct().getTypeOfMerchandise() == 2);
        FinishingMethod destinationFinMeth;
        // Stays -1 unless a log job is created below; the log file receives this value either way.
        long absLogProcessJobID = -1;
        ProxyCallbackProgressListener proxyPL=null;

        try {
            settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
            AbsLogProcessJob absLogProcessJob = null;
            // A log job is created only when the destination setting is above -1 and not 1: 0 or 2
            // create one, while -1 or 1 leave the job ID at -1.
            if (settingLogDestination > -1 && settingLogDestination != 1) {
                LogProcessJob logProcessJob= Main.getBean(LogProcessJob.class);
                ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode);
                absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
                if (absLogProcessJob != null) {
                    absLogProcessJobID = absLogProcessJob.getID();
                }
            }
            ABSResourceBundle resPLPC = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

            // Load the new finishing method when its code is missing
            if(plpcNew.getFinishingMethod().getCode() == null || plpcNew.getFinishingMethod().getCode().equals("")) {
                pdFinishingMethod.loadInfo(plpcNew.getFinishingMethod());
            }

            proxyPL = new ProxyCallbackProgressListener(pl);
            String logMask = ABSUtil.getUniqueMaskForLogFile();
            // The log goes to a ChangeFinishingMethod folder under the configured log folder, or
            // to that name alone when no log folder is set.
            String folder = LOG_DIRECTORY;
            if( ABSFolders.getInstance().getLogFolder().length() > 0)
                folder = ABSFolders.getInstance().getLogFolder() +  File.separatorChar + LOG_DIRECTORY;
            processingLog = new ScheduledProcessLogFile(LOG_DIRECTORY, logMask, absLogProcessJobID, settingLogDestination, folder);
            proxyPL.startProcess(); //Start process

            // The header gives customer, product and size, then old and new finishing methods, the
            // department and point ranges, the function range for merchandise type 2, and the
            // reason code, each label padded to 32 characters.
            contractService.showMessage(proxyPL, processingLog, ABSUtil.rightPad( resPLPC.getString("lblCustomer_Text"), 32, ' ') +": " + ABSUtil.rightPad(String.valueOf(plpcOld.getCustomer().getNumber()), 12, ' ')    +" "+ plpcOld.getCustomer().getName());
            contractService.showMessage(proxyPL, processingLog, ABSUtil.rightPad( resPLPC.getString("lblProduct_Text2"), 32, ' ') +": " + ABSUtil.rightPad(plpcOld.getProduct().getCode(), 12, ' ')+" "+ plpcOld.getProduct().getDescription(getSession().getCurrentLanguage()));
            contractService.showMessage(proxyPL, processingLog, ABSUtil.rightPad( resPLPC.getString("lblSizeDefinition_Text"), 32, ' ') +": " + ABSUtil.rightPad(plpcOld.getSizeDefinition().getCode(), 12, ' ')+" "+ plpcOld.getSizeDefinition().getDescription(getSession().getCurrentLanguage()));
            contractService.showMessage(proxyPL, processingLog,"");

            contractService.showMessage(proxyPL, processingLog, ABSUtil.rightPad( resPLPC.getString("msgChangeFinishingMethod_17")+" "+resPLPC.getString("lblFinishingMethod_Text"), 32, ' ') +": " + ABSUtil.rightPad(plpcOld.getFinishingMethod().getCode(), 12, ' ')+" "+ plpcOld.getFinishingMethod().getDescription(getSession().getCurrentLanguage()));
            contractService.showMessage(proxyPL, processingLog, ABSUtil.rightPad( resPLPC.getString("msgChangeFinishingMethod_18")+" "+resPLPC.getString("lblFinishingMethod_Text"), 32, ' ') +": " + ABSUtil.rightPad(plpcNew.getFinishingMethod().getCode(), 12, ' ')+" "+ plpcNew.getFinishingMethod().getDescription(getSession().getCurrentLanguage()));
            contractService.showMessage(proxyPL, processingLog,"");

            contractService.showMessage(proxyPL, processingLog, ABSUtil.rightPad( resPLPC.getString("lblFromDepartment_Text"), 32, ' ') +": "  + minDepCode);
            contractService.showMessage(proxyPL, processingLog, ABSUtil.rightPad( resPLPC.getString("lblToDepartment_Text"), 32, ' ') +": "  + maxDepCode);
            contractService.showMessage(proxyPL, processingLog, ABSUtil.rightPad( resPLPC.getString("lblFromDistributionPoint_Text"), 32, ' ') +": "  + minDipCode);
            contractService.showMessage(proxyPL, processingLog, ABSUtil.rightPad( resPLPC.getString("lblToDistributionPoint_Text"), 32, ' ') +": "  + maxDipCode);
            if(showFunction){
                contractService.showMessage(proxyPL, processingLog, ABSUtil.rightPad( resPLPC.getString("lblFromWearerFunction_Text"), 32, ' ') +": "  + minFunctionCode);
                contractService.showMessage(proxyPL, processingLog, ABSUtil.rightPad( resPLPC.getString("lblToWearerFunction_Text"), 32, ' ') +": "  + maxFunctionCode);
            }
            contractService.showMessage(proxyPL, processingLog,"");
            contractService.showMessage(proxyPL, processingLog, ABSUtil.rightPad( resPLPC.getString("lblReasonCode_Text"), 32, ' ') +": "  + reasonCode);
            contractService.showMessage(proxyPL, processingLog,"");


            // The size-star ID is looked up once and passed to every per-point update.
            sizeStarID = pdSizeDefinition.getSizeStarID();

            //1. Create plpc record with new finishing method
            if (val == 0){
                destinationFinMeth = plpcNew.getFinishingMethod();
                // The old record is loaded into plpcNew so that the new record inherits every
                // field of the old one. The ID is borrowed only to drive that load. The new
                // finishing method was saved in destinationFinMeth beforehand because the load
                // overwrites it, and setFinishingMethod below puts it back.
                plpcNew.setID(plpcOld.getID());
                pdProductListPerCustomer.load(plpcNew);

                plpcNew.setID(-1);
                // The new record is active from now until the maximum date. The old record, when
                // it is closed further down, gets the same moment as its inactive date.
                plpcNew.setDateActive(new java.sql.Date(System.currentTimeMillis()));
                plpcNew.setDateInactive(ABSUtil.getABSMaxDate());
                plpcNew.setFinishingMethod(destinationFinMeth);//Set finishing in output
                // Do not use chipping cart information, if the finishing method is not chipped
                if (!plpcNew.getFinishingMethod().isChipped()) {
                    // Both chipping-rate flags are cleared when the new finishing method is not
                    // chipped.
                    plpcNew.setUseChippingRateDEE(0);
                    plpcNew.setUseChippingRateExchangeCart(0);
                }
                // Clone the collection and change the PLPC
                if (plpcOld.getBudgetUsage() == 2 &&
                    plpcOld.getAllPLPCDistribPointNoBudget() != null &&
                    plpcOld.getAllPLPCDistribPointNoBudget().size() > 0) {
                    plpcNew.setAllPLPCDistribPointNoBudget(new ArrayList<>(plpcOld.getAllPLPCDistribPointNoBudget().size()));
                    Iterator it2 = plpcOld.getAllPLPCDistribPointNoBudget().iterator();
                    while(it2.hasNext()){
                        PLPCDistribPointNoBudget noBudget=(PLPCDistribPointNoBudget)it2.next();
                        noBudget.setDbFlag('I');
                        plpcNew.getAllPLPCDistribPointNoBudget().add(noBudget);
                    }
                }
                // Inserts the new record with the old record's fields, today as start, the maximum
                // date as end, and the new finishing method.
                pdProductListPerCustomer.create(plpcNew);
                contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgChangeFinishingMethod_5"));
            }
            if (val == 1){
                // Update plpc record with new finishing method
                plpcNew.setDateActive(new java.sql.Date(System.currentTimeMillis()));
                plpcNew.setDateInactive(ABSUtil.getABSMaxDate());
                pdProductListPerCustomer.storeInfo(plpcNew);
                contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgChangeFinishingMethod_6"));
            }

            // Distribution points are filtered, so the plpc record can not be inactivated
            if(minDepID != -1 || maxDepID != -1 || minDipID != -1 || maxDipID != -1 || minFunctionID != -1 || maxFunctionID != -1){
                //do nothing
            }else{
                //2. Update plpc record - change date inactive
                plpcOld.setDateInactive(new java.sql.Date(System.currentTimeMillis()));
                pdProductListPerCustomer.storeInfo(plpcOld);
                contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgDateInactiveOldPLPC") +" "+ plpcOld.getDateInactive().toString());

            }

            if(val == 0) {
                // Update, create, delete ProductConversionLine records
                List<ProductConversionLine> pclList = pdProductConversionLine.getProductLineToConvertTo(plpcOld.getID(), -1, -1, -1);
                if (!pclList .isEmpty()){
                    for (ProductConversionLine pcl : pclList) {
                        // Change the SourcePLPC
                        pcl.setSourcePLPC(new ProductListPerCustomer(plpcNew.getID()));
                    }
                }else{
                    pclList = pdProductConversionLine.getProductLineToConvertTo(-1, plpcOld.getID(), -1, -1);
                    for (ProductConversionLine pcl : pclList) {
                        // Change the DestinationPLPC
                        pcl.setDestinationPLPC(new ProductListPerCustomer(plpcNew.getID()));
                    }
                }

                if (!pclList.isEmpty()) {
                    for (ProductConversionLine pcl : pclList) {
                        // Distribution points are filtered, so the plpc record can not be changed
                        if(minDepID != -1 || maxDepID != -1 || minDipID != -1 || maxDipID != -1 || minFunctionID != -1 || maxFunctionID != -1){
                            // Force a clone
                            pcl.setID(-1);
                            pdProductConversionLine.create(pcl);
                        } else{
                            pdProductConversionLine.store(pcl);
                        }
                    }
                }

                int pcfmRecordCount = 0;
                //update product conversion FM
                // Get all product conversion records
                Collection<ProductConversion> productConversionList = pdProductConversion.getProductConversion(plpcOld.getCustomer().getID(), plpcOld.getProduct().getID(), -1);
                for (ProductConversion pc : productConversionList) {
                    // This pass covers conversions where the product is the source, matched on the
                    // old source finishing method. The pass below covers conversions where
                    // the product is the destination. The counts of both passes are added so the
                    // message after them appears if either pass changed anything.
                    pcfmRecordCount += pdProductConversionFM.updateFinishingMethodID(pc.getID(), plpcOld.getFinishingMethod().getID(), -1, plpcNew.getFinishingMethod().getID());
                }
                // Get all product conversion records
                productConversionList = pdProductConversion.getProductConversion(plpcOld.getCustomer().getID(), -1,  plpcOld.getProduct().getID());
                for (ProductConversion pc : productConversionList) {
                    pcfmRecordCount += pdProductConversionFM.updateFinishingMethodID(pc.getID(), -1, plpcOld.getFinishingMethod().getID(), plpcNew.getFinishingMethod().getID());
                }

                if (!pclList.isEmpty() || pcfmRecordCount > 0)
                    contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgChangeFinishingMethod_ProductConversion"));
            }
            //3. Copy the customer rent price entries
            contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgCopyCustomerRentPrice"));
            // The four copy steps move customer rent and wash prices and discounts from the old
            // record's ID to the new one, and run for both values of val.
            pdCustomerRentPrice.copyCustomerRentPrice(plpcOld.getID(), plpcNew.getID());
            //4. Copy the customer wash price entries
            contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgCopyCustomerWashPrice"));
            pdCustomerWashPrice.copyCustomerWashPrice(plpcOld.getID(), plpcNew.getID());
            //5. Copy the customer rent discount entries
            contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgCopyCustomerRentDiscount"));
            pdCustomerRentDiscount.copyCustomerRentDiscount(plpcOld.getID(), plpcNew.getID());
            //6. Copy the customer wash discount entries
            contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgCopyCustomerWashDiscount"));
            pdCustomerWashDiscount.copyCustomerWashDiscount(plpcOld.getID(), plpcNew.getID());

            // The points come from the customer's active distribution points inside the department
            // and point ranges; none at all stops the job with an exception naming the customer
            // number.
            ArrayList dips = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(plpcOld.getCustomer().getID(), minDepID, maxDepID, minDepCode, maxDepCode, minDipID, maxDipID, minDipCode, maxDipCode);
            if (dips == null || dips.size() == 0){
                throw new ServerArchipelException(resPLPC.getString("msgChangeFinishingMethod_19")+" "+plpcOld.getCustomer().getNumber());
            }
            // Each distribution point advances the bar six times, once at each incrementBar call in
            // the loop below. For example, 4 distribution points give 24 units. Adding or removing an
            // incrementBar call needs this factor changed too.
            proxyPL.setNoOfUnitsBar(dips.size() * 6);
            Iterator it = dips.iterator();
            while (it.hasNext()) {
                DistributionPoint dip = (DistributionPoint) it.next();
                contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgChangeFinishingMethod_20")+" "+ dip.getDistributionPointNumber() + " "+resPLPC.getString("msgChangeFinishingMethod_200")+" "+dip.getDepartment().getNumber());

                //7. Update plpdp list per distribution point with new plpc
                ArrayList r = pdProductListPerDistributionPoint.changeFinishingMethod(dip.getID(), plpcOld.getProduct().getID(), plpcOld.getSizeDefinition().getID(), plpcOld.getFinishingMethod().getID(), plpcNew.getFinishingMethod().getID(), plpcNew.getFinishingMethod().getCode(), sizeStarID, plpcOld.getID(),plpcNew.getID(),reasonCodeID );
                countUpdated = (Integer) r.get(0);
                countNotUpdated = (Integer) r.get(1);
                contractService.showMessage(proxyPL, processingLog, "\t"+ countUpdated +" "+resPLPC.getString("lblConsumptionPoint_Text2")+ " "+ resPLPC.getString("msgChangeFinishingMethod_21"));
                if(countNotUpdated > 0) contractService.showMessage(proxyPL, processingLog, "\t"+ countNotUpdated +" "+resPLPC.getString("lblConsumptionPoint_Text2")+ " "+ resPLPC.getString("msgChangeFinishingMethod_22")+" "+resPLPC.getString("msgChangeFinishingMethod_23"));
                proxyPL.incrementBar();

                //8. Update deliveries with new plpc
                r = pdDeliveryVariations.changeFinishingMethod(dip.getID(), plpcOld.getProduct().getID(), plpcOld.getSizeDefinition().getID(), plpcOld.getFinishingMethod().getID(), plpcNew.getFinishingMethod().getID(), sizeStarID);
                countUpdated = (Integer) r.get(0);
                countNotUpdated = (Integer) r.get(1);
                contractService.showMessage(proxyPL, processingLog, "\t"+ countUpdated +" "+resPLPC.getString("msgChangeFinishingMethod_24")+ " "+ resPLPC.getString("msgChangeFinishingMethod_21"));
                if(countNotUpdated > 0) contractService.showMessage(proxyPL, processingLog, "\t"+ countNotUpdated +" "+resPLPC.getString("msgChangeFinishingMethod_24")+ " "+resPLPC.getString("msgChangeFinishingMethod_22")+" "+resPLPC.getString("msgChangeFinishingMethod_23"));
                proxyPL.incrementBar();

                //9. Update internet orders with new plpc
                r = pdInternetOrder.changeFinishingMethod(dip.getID(), plpcOld.getProduct().getID(), plpcOld.getSizeDefinition().getID(), plpcOld.getFinishingMethod().getID(), plpcNew.getFinishingMethod().getID(), sizeStarID);
                countUpdated = (Integer) r.get(0);
                countNotUpdated = (Integer) r.get(1);
                contractService.showMessage(proxyPL, processingLog, "\t"+ countUpdated +" "+resPLPC.getString("msgChangeFinishingMethod_25")+ " "+ resPLPC.getString("msgChangeFinishingMethod_21"));
                if(countNotUpdated > 0) contractService.showMessage(proxyPL, processingLog, "\t"+ countNotUpdated +" "+resPLPC.getString("msgChangeFinishingMethod_25")+ " "+resPLPC.getString("msgChangeFinishingMethod_22")+" "+resPLPC.getString("msgChangeFinishingMethod_23"));
                proxyPL.incrementBar();

                //10. Update uniqueitems with new plpc
                r = pdUniqueItem.changeFinishingMethod(dip.getID(), plpcOld.getProduct().getID(), plpcOld.getSizeDefinition().getID(), plpcOld.getFinishingMethod().getID(), plpcNew.getFinishingMethod().getID(), sizeStarID, minFunctionID, maxFunctionID, minFunctionCode, maxFunctionCode, plpcNew.getDateActive());
                countUpdated = (Integer) r.get(0);
                countNotUpdated = (Integer) r.get(1);
                countUpdatedUI = (Integer) r.get(2);
                contractService.showMessage(proxyPL, processingLog, "\t"+ countUpdated + " "+  resPLPC.getString("msgChangeFinishingMethod_28")+ " "+ resPLPC.getString("msgChangeFinishingMethod_21"));
                if(countNotUpdated > 0) contractService.showMessage(proxyPL, processingLog, "\t"+ countNotUpdated +" "+resPLPC.getString("msgChangeFinishingMethod_28")+ " "+ resPLPC.getString("msgChangeFinishingMethod_22")+" "+resPLPC.getString("msgChangeFinishingMethod_23"));
                contractService.showMessage(proxyPL, processingLog, "\t"+ countUpdatedUI +" "+resPLPC.getString("msgChangeFinishingMethod_29")+ " "+ resPLPC.getString("msgChangeFinishingMethod_21"));
                proxyPL.incrementBar();

                //11. Update workOrders with new plpc
                r = pdWorkOrderLine.changeFinishingMethod(dip.getID(), plpcOld.getCustomer().getID(), plpcOld.getProduct().getID(), plpcOld.getSizeDefinition().getID(), plpcOld.getFinishingMethod().getID(), plpcNew.getFinishingMethod().getID(), sizeStarID);
                countUpdated = (Integer) r.get(0);
                countNotUpdated = (Integer) r.get(1);
                contractService.showMessage(proxyPL, processingLog, "\t"+ countUpdated +" "+resPLPC.getString("msgChangeFinishingMethod_27")+ " "+ resPLPC.getString("msgChangeFinishingMethod_21"));
                if(countNotUpdated > 0) contractService.showMessage(proxyPL, processingLog, "\t"+ countNotUpdated +" "+resPLPC.getString("msgChangeFinishingMethod_27")+ " "+resPLPC.getString("msgChangeFinishingMethod_22")+" "+resPLPC.getString("msgChangeFinishingMethod_23"));
                proxyPL.incrementBar();

                //12. Update unique item pool records
                //Find cust ID
                Customer cust = pdCustomer.getCustomerRelatedInfo(plpcOld.getCustomer().getID());
                // When no related customer info is found, the pool update is skipped for this
                // distribution point without a message. The bar still advances at the end of the loop.
                if (cust != null){
                    //Get customer related id to define the unique item pool records that needs to be updated
                    long customerRelated_id = cust.getID();
                    if(cust.getCustomerRelated() == 1) customerRelated_id = cust.getID();
                    else if (cust.getCustomerRelated() == 2) customerRelated_id = cust.getDebtor().getID();
                    else if (cust.getCustomerRelated() == 3) customerRelated_id = cust.getMasterAccount().getID();
                    else if (cust.getCustomerRelated() == 4) customerRelated_id = cust.getCommonCustomer().getID();
                    else if (cust.getCustomerRelated() == 5) customerRelated_id = cust.getOtherCustomer().getID();

                    int countUpdatedUIPool  = pdUniqueItem.updateFinishingMethodFoUniqueItemPool(dip.getID(), plpcOld.getProduct().getID(), plpcOld.getSizeDefinition().getID(), sizeStarID, plpcNew.getFinishingMethod().getID(), customerRelated_id);
                    // The pool update is reported only when it changed at least one record.
                    if(countUpdatedUIPool > 0) contractService.showMessage(proxyPL, processingLog, "\t"+ countUpdatedUIPool + " "+  resPLPC.getString("msgChangeFinishingMethod_32")+ " "+ resPLPC.getString("msgChangeFinishingMethod_21"));
                }
                // 13. Update finishing method soil ticket line with new plpc
                //Only the filter on org unit and customer are considered
                if(minDepID == -1 && maxDepID == -1 && minDipID == -1 && maxDipID == -1){
                    r = pdSoilTicketLine.changeFinishingMethod(plpcOld.getCustomer().getID(), plpcOld.getProduct().getID(), plpcOld.getSizeDefinition().getID(), plpcOld.getFinishingMethod().getID(), plpcNew.getFinishingMethod().getID(), sizeStarID);
                    countUpdated = (Integer) r.get(0);
                    countNotUpdated = (Integer) r.get(1);
                    contractService.showMessage(proxyPL, processingLog, "\t"+ countUpdated +" "+resPLPC.getString("msgChangeFinishingMethod_26")+ " "+ resPLPC.getString("msgChangeFinishingMethod_21"));
                    if(countNotUpdated > 0) contractService.showMessage(proxyPL, processingLog, "\t"+ countNotUpdated +" "+resPLPC.getString("msgChangeFinishingMethod_26")+ " "+resPLPC.getString("msgChangeFinishingMethod_22")+" "+resPLPC.getString("msgChangeFinishingMethod_23"));
                }
                // This increment sits outside the soil ticket condition so the six-per-point count
                // set before the loop holds whether or not that step ran.
                proxyPL.incrementBar();
            } // while ...

        } finally {
            // Closing the log and ending the listener sit in separate try blocks, so a failure in
            // the first is logged and the second still runs; exceptions from the body still leave
            // the method.
            try{
                if (processingLog != null)
                    processingLog.end();
            } catch(Exception ex){
                ExceptionHandlerServer.handleWithLogOnly(ex, (getResourceBundle()).getString("Error_closing_log"));
            }
            // proxyPL is null if the body failed before it was made, and processingLog is null before
            // the log was opened. Both checks cover that early exit.
            try{
                if (proxyPL != null)
                    proxyPL.endProcess(getSession());
            } catch(Exception ex){
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }

        }
    }

    /**
     * Connects or disconnects template for all wearers
     *
     * @param dialogCode
     *                       -  wordt gebruikt om de log-file te genereren en/of naar
     *                       het log-paneel te schrijven
     */
    @AbsTransactional(doCommit = true)
    public void connectTemplateMethod(CallbackObject pl, String dialogCode,
                                      ProductListPerCustomer plpc, WearerFunction wf,
                                      boolean bOverwriteExisting, boolean bAddFlagForMisingEmblem, boolean bRemoveFlagForMisingEmblem,
                                      Department min_Dep, Department max_Dep,
                                      boolean connectYN) throws ServerArchipelException {
        // Log files for this job go to a Processes folder under the configured log folder, or to
        // that name alone.
        String LOG_DIRECTORY_CONNECTTMP = "Processes";
        ScheduledProcessLogFile processingLog = null;
        ProxyCallbackProgressListener proxyPL = null;

        try {

            // resources for the log messages
            ABSResourceBundle resPLPC = ABSResourceBundle
                    .getBundle("ProductListPerCustomer_Res");

            // wrap the progress listener in a proxy
            proxyPL = new ProxyCallbackProgressListener(pl);

            // Create LogJobProcess for activity monitor
            int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession()
                                                                                                 .getCurrentBusinessUnit()
                                                                                                 .getPlant());

            // 1) assign new id to LogJobProcess and create applicationaccess log depending on
            // settingLogDestination value
            long absLogProcessJobID = -1;
            AbsLogProcessJob absLogProcessJob = null;
            // Same rule as changeFinishingMethod: a log job exists only for a destination setting
            // above -1 other than 1, and a null job leaves the ID at -1.
            if ((settingLogDestination > -1) && (settingLogDestination != 1)) {
                LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
                ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(
                        dialogCode);
                absLogProcessJob = logProcessJob
                        .createAbsLogProcessJobObject(contextAbsLogprocess);
                absLogProcessJobID = absLogProcessJob != null ? absLogProcessJob.getID() : -1;
            }

            // create unique ID for logfile
            String logMask = ABSUtil.getUniqueMaskForLogFile();
            String folder = LOG_DIRECTORY_CONNECTTMP;
            if (ABSFolders.getInstance().getLogFolder().length() > 0) {
                folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar
                        + LOG_DIRECTORY_CONNECTTMP;
            }
            // The log file name tells connect runs from disconnect runs.
            if (connectYN) {
                processingLog = new ScheduledProcessLogFile("ConnectTemplateToWearer",
                        logMask, absLogProcessJobID, settingLogDestination, folder);
            } else {
                processingLog = new ScheduledProcessLogFile("DisconnectTemplateFromWearer",
                        logMask, absLogProcessJobID, settingLogDestination, folder);
            }

            proxyPL.startProcess();

            // writing header info to log file
            contractService.showMessage(proxyPL, processingLog,
                                ABSUtil.rightPad(resPLPC.getString("lblCustomer_Text"), 35, ' ')
                                        + ": "
                                        + ABSUtil.rightPad(String.valueOf(plpc.getCustomer()
                                                                                    .getNumber()),
                                                           12,
                                                           ' ')
                                        + " "
                                        + plpc.getCustomer()
                                              .getName());
            contractService.showMessage(proxyPL, processingLog,
                                ABSUtil.rightPad(resPLPC.getString("lblProduct_Text2"), 35, ' ')
                                        + ": "
                                        + ABSUtil.rightPad(plpc.getProduct()
                                                                     .getCode(),
                                                           12,
                                                           ' ')
                                        + " "
                                        + plpc.getProduct()
                                              .getDescription(getSession()
                                                                      .getCurrentLanguage()));
            contractService.showMessage(proxyPL, processingLog,
                                ABSUtil.rightPad(resPLPC.getString("lblSizeDefinition_Text"), 35, ' ')
                                        + ": "
                                        + ABSUtil.rightPad(plpc.getSizeDefinition()
                                                                     .getCode(),
                                                           12,
                                                           ' ')
                                        + " "
                                        + plpc.getSizeDefinition()
                                              .getDescription(getSession()
                                                                      .getCurrentLanguage()));
            contractService.showMessage(proxyPL, processingLog,
                        ABSUtil.rightPad(resPLPC.getString("lblFinishingMethod_Text"), 35, ' ')
                                + ": "
                                + ABSUtil.rightPad(plpc.getFinishingMethod()
                                                                     .getCode(),
                                                   12,
                                                   ' ')
                                + " "
                                + plpc.getFinishingMethod()
                                      .getDescription(getSession()
                                                              .getCurrentLanguage()));

            contractService.showMessage(proxyPL, processingLog,"");
            contractService.showMessage(proxyPL, processingLog,
                                ABSUtil.rightPad(resPLPC.getString("lblFromDepartment_Text"), 35, ' ')
                                        + ": "
                                        + ABSUtil.rightPad(String.valueOf(min_Dep.getNumber()), 12,
                                                           ' ')
                                        + " "
                                        + min_Dep.getDescription());
            contractService.showMessage(proxyPL, processingLog,
                                ABSUtil.rightPad(resPLPC.getString("lblToDepartment_Text"), 35, ' ')
                                        + ": "
                                        + ABSUtil.rightPad(String.valueOf(max_Dep.getNumber()), 12,
                                                           ' ')
                                        + " "
                                        + max_Dep.getDescription());
            String swearerfunction = ABSUtil.rightPad(resPLPC.getString("msgWearerFunction"), 35,
                                                              ' ') + ": ";
            // Without a wearer function the log shows the all-functions text.
            if (wf == null) {
                swearerfunction = swearerfunction + resPLPC.getString("rbAllWearerFunction");
            } else {
                swearerfunction = swearerfunction + " "
                        + ABSUtil.rightPad(wf.getCode(), 12, ' ') + " "
                        + wf.getDescription();
            }
            contractService.showMessage(proxyPL, processingLog, swearerfunction);

            // Connect runs log the overwrite and add-flag options; disconnect runs log only the
            // remove-flag option.
            if (connectYN) {
                if (bOverwriteExisting) {
                    contractService.showMessage(proxyPL, processingLog,
                                        ABSUtil.rightPad(resPLPC.getString("cbOverwriteExistingEmblem"),
                                                         35,
                                                         ' ')
                                                + ": "
                                                + resPLPC.getString("msgYes"));
                } else {
                    contractService.showMessage(proxyPL, processingLog,
                                        ABSUtil.rightPad(resPLPC.getString("cbOverwriteExistingEmblem"),
                                                         35,
                                                         ' ')
                                                + ": "
                                                + resPLPC.getString("msgNo"));
                }

                if (bAddFlagForMisingEmblem) {
                    contractService.showMessage(proxyPL, processingLog,
                                        ABSUtil.rightPad(resPLPC.getString("cbAddFlagforMissingEmblems"), 35, ' ')
                                                + ": "
                                                + resPLPC.getString("msgYes"));
                } else {
                    contractService.showMessage(proxyPL, processingLog,
                                        ABSUtil.rightPad(resPLPC.getString("cbAddFlagforMissingEmblems"), 35, ' ')
                                                + ": "
                                                + resPLPC.getString("msgNo"));
                }
            } else {
                if (bRemoveFlagForMisingEmblem) {
                    contractService.showMessage(proxyPL, processingLog,
                                        ABSUtil.rightPad(resPLPC.getString("cbRemoveFlagforMissingEmblems"), 35, ' ')
                                                + ": "
                                                + resPLPC.getString("msgYes"));
                } else {
                    contractService.showMessage(proxyPL, processingLog,
                                        ABSUtil.rightPad(resPLPC.getString("cbRemoveFlagforMissingEmblems"), 35, ' ')
                                                + ": "
                                                + resPLPC.getString("msgNo"));
                }
            }

            contractService.showMessage(proxyPL, processingLog, "   ");
            contractService.showMessage(proxyPL, processingLog, "   ");

            Flag flagMissingEmblem = null;
            if (bAddFlagForMisingEmblem || bRemoveFlagForMisingEmblem) {
                // auto flag 11: missing emblem
                flagMissingEmblem = AppServer.getInstance().getAutoFlag(
                        11,
                        getSession() == null
                                || getSession().getCurrentBusinessUnit() == null
                                || getSession().getCurrentBusinessUnit()
                                               .getPlant() == null ? -1 : getSession()
                                                       .getCurrentBusinessUnit()
                                                       .getPlant()
                                                       .getID());
                // When flags are to be changed and the auto flag is not configured for the plant,
                // the error is logged and the job stops before any inventory is touched.
                if (flagMissingEmblem == null) {
                    contractService.showErrorMessage(null, processingLog,
                                                     resPLPC.getString("msgMissingFlagEmblem"));
                    throw new ServerArchipelException(resPLPC
                                                              .getString("msgMissingFlagEmblem"));
                }
            }

            //  Wearer functie:
            long wfID = -1;
            // A null wearer function goes to the selection as -1, and a size of * goes as -1 for
            // the size ID.
            if (wf != null) {
                wfID = wf.getID();
            }

            // Size:
            long sizeID = -1;
            if (!plpc.getSizeDefinition()
                     .getCode()
                     .equals("*")) {
                sizeID = plpc.getSizeDefinition()
                             .getID();
            }

            //Retrieve the wearerInventory
            ArrayList winvForEmblem = pdWearerInventory
                    .getAllWearerInventoriesForUpdateEmblem(plpc.getCustomer()
                                                                        .getID(), plpc.getProduct()
                                                                                               .getID(), sizeID,
                                                                    plpc.getFinishingMethod()
                                                                                .getID(), wfID,
                                                                    bOverwriteExisting, min_Dep.getNumber(),
                                                                    max_Dep.getNumber(), connectYN);
            // No inventory found for the customer, product, size, finishing method, function and
            // department range stops the job with an error naming the customer number.
            if (winvForEmblem == null || winvForEmblem.size() == 0) {
                String msg = resPLPC.getString("msgNoWearerInvForEmployee") + " "
                        + plpc.getCustomer()
                              .getNumber();
                contractService.showErrorMessage(null, processingLog, msg);
                throw new ServerArchipelException(msg);
            }

            // One bar unit per wearer inventory, advanced at the top of each pass.
            proxyPL.setNoOfUnitsBar(winvForEmblem.size());

            Iterator it = winvForEmblem.iterator();
            long lastWearerID = -1;
            while (it.hasNext()) {
                proxyPL.incrementBar();

                WearerInventory winv = (WearerInventory) it.next();

                // Write the wearer line only when the wearer differs from the last one processed
                if (lastWearerID != winv.getWearerEmployment()
                                        .getWearer()
                                        .getID()) {
                    contractService.showMessage(proxyPL, processingLog,
                                        resPLPC.getString("msgWearer")
                                                + " "
                                                + winv.getWearerEmployment()
                                                      .getWearer()
                                                      .getWearerNumber()
                                                + " "
                                                + winv.getWearerEmployment()
                                                      .getWearer()
                                                      .getFullName());
                    // lastWearerID changes only here, so inventories of one wearer that are not
                    // next to each other each get their own wearer heading.
                    lastWearerID = winv.getWearerEmployment()
                                       .getWearer()
                                       .getID();
                }

                long emblemTemplateID;
                // Connect sets the product list's emblem template; disconnect passes the fixed
                // value -999 in place of a template ID.
                if (connectYN) {
                    emblemTemplateID = plpc.getEmblemTemplate()
                                           .getID();
                } else {
                    emblemTemplateID = -999;
                }

                String sizeCode = plpc.getSizeDefinition()
                                      .getCode();
                // For a product list with size * the message shows the inventory's own size code.
                if (plpc.getSizeDefinition()
                        .getCode()
                        .equals("*")) {
                    sizeCode = winv.getSizeDefinition()
                                   .getCode();
                }

                String productSizeFm = resPLPC.getString("lblProduct_Text2")
                        + ": "
                        + plpc.getProduct()
                              .getCode()
                        + ", "
                        + resPLPC.getString("lblSizeDefinition_Text")
                        + ": "
                        + sizeCode
                        + ", "
                        + resPLPC.getString("lblFinishingMethod_Text")
                        + ": "
                        + plpc.getFinishingMethod()
                              .getCode();

                //Change emblem-template
                if (pdWearerInventory.updateEmblem(winv.getID(), emblemTemplateID)) {
                    // updateEmblem reports its outcome as a boolean: true writes an update line,
                    // false an error line, and the loop continues either way.
                    contractService.showMessage(proxyPL, processingLog,
                                        "   "
                                                + resPLPC.getString("msgWearerInvForEmployee")
                                                + " "
                                                + winv.getWearerEmployment()
                                                      .getSequenceNumber()
                                                + " "
                                                + productSizeFm
                                                + " "
                                                + resPLPC.getString("msgUpdated"));
                } else {
                    contractService.showErrorMessage(proxyPL, processingLog,
                                        resPLPC.getString("msgWearerInvForEmployee")
                                                + " "
                                                + winv.getWearerEmployment()
                                                      .getSequenceNumber()
                                                + " "
                                                + productSizeFm
                                                + " "
                                                + resPLPC.getString("msgErrorUpdate"));
                }

                //get the work orders
                ArrayList wolist = pdWorkOrder.existsNotCompletedWorkOrders(winv.getWearerEmployment()
                                                                                         .getID(), plpc.getProduct()
                                                                                                                 .getID(), plpc.getSizeDefinition()
                                                                                                                                        .getID(), plpc.getFinishingMethod()
                                                                                                                                                                .getID());
                // Open work orders are listed, each followed by a semicolon and space, so IDs 101
                // and 102 give 101; 102; with the trailing separator; a null or empty result
                // writes nothing.
                String workorder = "";
                StringBuilder sb = new StringBuilder(workorder);
                if (wolist != null) {
                    Iterator it1 = wolist.iterator();
                    while (it1.hasNext()) {
                        sb = sb.append(it1.next() + "; ");
                    }

                    workorder = String.valueOf(sb);

                    if (!workorder.equals("")) {
                        contractService.showMessage(proxyPL, processingLog,
                                            "   "
                                                    + resPLPC.getString("msgWorkOrders")
                                                    + " " + workorder);
                    }
                }

                if (bAddFlagForMisingEmblem || bRemoveFlagForMisingEmblem) {
                    // flagMissingEmblem is non-null here, because the check before the loop throws
                    // when either flag option is set and the auto flag is missing.
                    String uniqueitems = pdWearerInventory
                            .getUniqueItemForUpdateEmblem(winv.getID(), flagMissingEmblem.getID(),
                                                          connectYN);
                    if (!uniqueitems.equals("")) {
                        contractService.showMessage(proxyPL, processingLog,
                                            "   "
                                                    + resPLPC.getString("msgUniqueItems")
                                                    + " " + uniqueitems);
                    }
                    String nonuniqueitems = pdWearerInventory
                            .getNonUniqueItemForUpdateEmblem(winv.getID(), flagMissingEmblem.getID(),
                                                             connectYN);
                    if (!nonuniqueitems.equals("")) {
                        contractService.showMessage(proxyPL, processingLog,
                                            "   "
                                                    + resPLPC.getString("msgNonUniqueItems")
                                                    + " "
                                                    + nonuniqueitems);
                    }
                }
            }

            contractService.showMessage(proxyPL, processingLog, "  ");
            contractService.showMessage(proxyPL, processingLog, "  ");

        } finally {
            // Here the listener is ended before the log is closed, the reverse of
            // changeFinishingMethod; each step has its own try.
            try {
                if (proxyPL != null) {
                    proxyPL.endProcess(getSession());
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }

            try {
                if (processingLog != null) {
                    processingLog.end();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex,
                                                         getResourceBundle().getString("Error_closing_log"));
            }
        }
    }


    /**
     * Checks whether any of the given wearer products has work orders that are not completed.
     */
    public boolean existsNotCompletedWorkOrders(ArrayList wearerInvetories) {
        // A null or empty list gives false without touching the data layer.
        if (wearerInvetories == null || wearerInvetories.size() == 0)
            return false;

        boolean b = false;
        try {
            DTOWearerProduct wi = null;
            ArrayList data = null;
            Iterator it = wearerInvetories.iterator();

            // Stops at the first wearer product with open work orders. Any exception, including a
            // cast failure for an element that is not a DTOWearerProduct, is logged, and the
            // result so far, false, is returned.
            while (!b && it.hasNext()) {
                wi = (DTOWearerProduct) it.next();
                data = pdWorkOrder
                        .existsNotCompletedWorkOrders(wi.getID(), wi.getProductId(), wi.getSizeId(),
                                                      wi.getFinshingMethodId());
                b = (data != null && data.size() > 0);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return b;
    }

    /**
     * Returns the next delivery date (long) on the given day of week after the given date,
     * using the delivery schemes of the route stop; there can be more than one delivery
     * scheme per route stop.
     */
    public long getNextDeliveryDateForRouteStop(long ldate, long routeStopID,
                                                int dayOfWeek, long customerId) throws ServerArchipelException {

        // convert to java.sql.Date from field value
        Date date = ABSUtil.fromLongToDate(ldate);

        // send query to DB
        DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
        // The delivery schemes of the route stop decide the date; without any, the computed start
        // date is returned directly, with no check against today.
        ArrayList deliverySchemes = pdDeliveryScheme.getDeliverySchemesPerRouteStop(routeStopID);

        // get the next day after the day passed
        Date startDate = ABSUtil.getNextDayAfterDate(date, dayOfWeek);



        if (deliverySchemes != null && deliverySchemes.size() > 0) {
            // only a date of today or in the future may be returned;
            // we use sql date, check the date portion of the date.

            Date currentDate = new Date(System.currentTimeMillis());

            // The schemes repeat every frequency weeks: when no week up to the longest frequency
            // after today (or after the start date) gives a date, none ever will, and 0 is returned.
            int maxFrequency = 1;
            for (Object scheme : deliverySchemes) {
                maxFrequency = Math.max(maxFrequency, ((DeliveryScheme) scheme).getFrequency());
            }
            // With schemes of frequency 2 and 4 the search runs week by week from startDate up to
            // four weeks after the later of startDate and today, both ends included.
            Date lastDate = ABSUtil.getDatePlusWeeks(startDate.after(currentDate) ? startDate : currentDate, maxFrequency);

            while (ABSUtil.compareSQLDates(startDate, lastDate) <= 0) {
                Iterator it = deliverySchemes.iterator();
                while (it.hasNext()) {
                    DeliveryScheme ds = (DeliveryScheme) it.next();

                    // Week-year and week number are taken from the current startDate for each
                    // scheme; isWeekDeliveryWeek then checks them against the scheme's frequency
                    // and offset week.
                    int year = ABSUtil.getYearNumberOfWeek(startDate);
                    int week = ABSUtil.getWeekNumber(startDate);

                    if (DeliverySchemeProcedures.isWeekDeliveryWeek(year,
                                                                    week,
                                                                    ds.getFrequency(),
                                                                    ds.getOffsetWeek())) {
                        // check if the resulting date must be returned, you should not return a date < today.
                        // calculate the date and compare the date ...
                        Calendar cal = Calendar.getInstance();
                        // The calendar starts from now and has year, week and weekday overwritten,
                        // so it lands on dayOfWeek of that week; a result before today is passed
                        // over.
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.WEEK_OF_YEAR, week);
                        cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);

                        if (ABSUtil.compareSQLDates(cal.getTime(), currentDate) >= 0) {
                            long deliveryDate = ABSUtil.fromDateToLong(new Date(cal.getTime()
                                                                                                               .getTime()));
                            // A customerId of -1 accepts the first date found; a positive id also
                            // needs the customer to be delivered on that date, and any other value
                            // (0 or below -1) finds no date.
                            if(customerId == -1) {
                                return deliveryDate;
                            } else if(customerId > 0
                                    && customerService.isCustomerDeliveredOnDate(customerId, deliveryDate)) {
                                return deliveryDate;
                            }
                        }
                    }
                }
                // After every scheme has been tried for one week, the search moves on by exactly
                // one week.
                startDate = ABSUtil.getDatePlusWeeks(startDate, 1);
            }
            // No scheme gave a usable date within the window: the null date is converted and
            // returned.
            return ABSUtil.fromDateToLong(null);
        }

        return ABSUtil.fromDateToLong(startDate);
    }

    public long getNextDeliveryDateWithRouteStop(long ldate,
                                                 long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID)
            throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        // The date goes to contractService converted and comes back converted to long.
        return ABSUtil
                .fromDateToLong(contractService
                        .getNextDeliveryDateWithRouteStop(date, customerID,
                                                          departmentID, typeOfMerchandise,
                                                          checkNonBusinessDays, deliveryPointID));
    }




    public DTODeliveryDateWithRouteStop getNextDeliveryDateWithRouteStopFromWearer(long ldate,
                                                                                      long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays,
                                                                                      long wearerID, long plpcID, boolean useCustomerPlantWhenNoPlpc)
            throws ServerArchipelException {
        // Passes the long date straight through, since contractService takes it in long form here.
        return contractService
                .getNextDeliveryDateWithRouteStopFromWearer(ldate, customerID, departmentID,
                                                            typeOfMerchandise, checkNonBusinessDays,
                                                            wearerID, plpcID, useCustomerPlantWhenNoPlpc);
    }



    public DTORouteDeliveryDateInfo getNextDeliveryDateAndRouteStop(long startDateL,
                                                                    long processingPlantID, long customerID, int typeOfMerchandise,
                                                                    boolean checkNonBusinessDays,
                                                                    long deliveryPointID)
            throws ServerArchipelException {
        // convert to java.sql.Date from long value
        Date startDate = ABSUtil.fromLongToDate(startDateL);

        DTORouteDeliveryDateInfo dto = null;
        // The start date is converted before contractService builds the date and route stop DTO.
        dto = contractService.getNextDeliveryDateAndRouteStop(startDate, processingPlantID,
                                                              customerID, typeOfMerchandise, checkNonBusinessDays, deliveryPointID);

        return dto;
    }

    /**
     * Copies the product list per customer from the given general price list.
     */
    @AbsTransactional(doCommit = true)
    public void copyPLPCFromPriceList(long customerID, long generalPriceListID, long startDate)
            throws ServerArchipelException {
        // The start date is converted; copying is left to the data layer.
        pdProductListPerCustomer.copyPLPCFromPriceList(customerID,
                                                       generalPriceListID,
                                                       ABSUtil.fromLongToDate(startDate));
    }

    /**
     * Loads the price lines of the price list, depending on its price type;
     * null for an unknown price type.
     */
    public ArrayList loadAllPriceLines(GeneralPriceList generalpricelist,
                                       SelectionCriteria sc) throws ServerArchipelException {

        ArrayList al = null;

        // Each price type maps to the data-access object of its price table; a type with no case,
        // such as 8, leaves the result null.
        switch (generalpricelist.getPriceType()) {
            case 1:
                al = pdGeneralWashPrice.loadAll(generalpricelist.getID(), sc);
                break;
            case 2:
                al = pdGeneralRentPrice.loadAll(generalpricelist.getID(), sc);
                break;
            case 3:
                al = pdGeneralReplacementPrice.loadAll(generalpricelist.getID(), sc);
                break;
            case 4:
                al = pdGeneralSalesPrice.loadAll(generalpricelist.getID(), sc);
                break;
            case 5:
                al = pdGeneralWeightPrice.loadAll(generalpricelist.getID(), sc);
                break;
            case 6:
                al = pdGeneralRepairPrice.loadAll(generalpricelist.getID(), sc);
                break;
            case 7:
                al = pdGeneralEmblemPrice.loadAll(generalpricelist.getID(), sc);
                break;
            case 9:
                al = pdGeneralInsurancePrice.loadAll(generalpricelist.getID(), sc);
                break;
            case 10:
                al = pdGeneralSpecialChargePrice.loadAll(generalpricelist.getID(), sc);
                break;
        }
        return al;
    }


    public void inheritPriceListMA(CallbackObject pl, boolean add, boolean update,
                                       boolean delete, PriceListPerCustomer plpcOld,
                                       PriceListPerCustomer plpc) throws ServerArchipelException {
        // Inheritance is delegated to the InheritPriceListFromMAInterface bean; note the progress
        // callback moves from first place here to fourth place there.
        Main.getBean(InheritPriceListFromMAInterface.class)
                .inheritPriceListMA(add, update, delete, pl, plpcOld, plpc);
    }
    @AbsTransactional(doCommit = true)
    public long addResValSchemePerPLPCReasonCode(ResValSchemePerPLPCReasonCode obj) throws ServerArchipelException {
        return pdResValSchemePerPLPCReasonCode.create(obj);
    }

    @AbsTransactional(doCommit = true)
    public void updateResValSchemePerPLPCReasonCode(ResValSchemePerPLPCReasonCode obj) throws ServerArchipelException {
        pdResValSchemePerPLPCReasonCode.store(obj);
    }

    public PersistentObject getResValSchemePerPLPCReasonCode(long id) throws ServerArchipelException {
        // The row is filled in place by ID and returned.
        ResValSchemePerPLPCReasonCode obj = new ResValSchemePerPLPCReasonCode();
        obj.setID(id);
        pdResValSchemePerPLPCReasonCode.load(obj);
        return obj;
    }

    public ArrayList loadAllResValSchemePerPLPCReasonCode(long plpcID) throws ServerArchipelException {
        return pdResValSchemePerPLPCReasonCode.loadAllResValSchemePerPLPCReasonCodes(plpcID);
    }

    @AbsTransactional(doCommit = true)
    public void deleteResValSchemePerPLPCReasonCode(long id) throws ServerArchipelException {
        pdResValSchemePerPLPCReasonCode.remove(id);
    }

    public ResidualValueScheme getResidualValSchemeForPLPCReasonCode(long plpcID, long reasonCodeID) throws ServerArchipelException {
        return pdResValSchemePerPLPCReasonCode.getResidualValSchemeForPLPCReasonCode(plpcID, reasonCodeID);
    }

    public boolean isWashCOGPriceDefined() throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).isWashCOGPriceDefined();
    }

    public ArrayList getAllProductsWithCOGPrice() throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).getAllProductsWithCOGPrice();
    }

    public ArrayList getAllSizesWithCOGPrice(long productID) throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).getAllSizesWithCOGPrice(productID);
    }

    public ArrayList getAllFinMethodsWithCOGPrice(long productID, long sizeDefID) throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).getAllFinMethodsWithCOGPrice(productID, sizeDefID);
    }

    public ArrayList getAllProductListPerCustomer(long customerID,
                                                  long businessUnitID,
                                                  long invoiceBusinessUnitID,
                                                  long internalProcessingBUID,
                                                  Boolean onlyActive,
                                                  ArrayList allowedMerchandizeTypes,
                                                  ArrayList allowedBillingMethods,
                                                  String uniquePoolProducts,
                                                  boolean replaceSizeStartWithRealSizes,
                                                  boolean loadProcessingBU,
                                                  boolean useCogAllowedOnlyPLPCExt) throws ServerArchipelException {
        return pdProductListPerCustomer.getAllProductListPerCustomer(customerID,
                                                                     businessUnitID,
                                                                     invoiceBusinessUnitID,
                                                                     internalProcessingBUID,
                                                                     onlyActive,
                                                                     allowedMerchandizeTypes,
                                                                     allowedBillingMethods,
                                                                     uniquePoolProducts,
                                                                     replaceSizeStartWithRealSizes,
                                                                     loadProcessingBU,
                                                                     useCogAllowedOnlyPLPCExt);
    }

    @AbsTransactional(doCommit = true)
    public ProductListPerCustomer createPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
        // Customer, product and its product group are loaded first because the defaults below read
        // the customer's return-garment, related and market segment values and the group's
        // activity.
        Customer customer = new Customer(customerID);
        pdCustomer.loadInfo(customer);
        Product product = new Product(productID);
        pdProduct.loadInfo(product);
        pdProductGroup.loadInfo(product.getProductGroup());
        ProductListPerCustomer plpc = new ProductListPerCustomer();
        plpc.setCustomer(customer);
        plpc.setProduct(product);
        SizeDefinition sizeDefinition = new SizeDefinition(sizeDefinitionID);
        pdSizeDefinition.loadInfo(sizeDefinition);
        plpc.setSizeDefinition(sizeDefinition);
        FinishingMethod finishingMethod = new FinishingMethod(finishingMethodID);
        pdFinishingMethod.loadInfo(finishingMethod);
        plpc.setFinishingMethod(finishingMethod);
        // The new row runs from today to the maximum date with fixed defaults, among them billing
        // method 4, inventory billing type 1 and COG charging 3; delayed even exchange copies the
        // customer's return-garments value.
        plpc.setDateActive(date);
        plpc.setDateInactive(ABSUtil.getABSMaxDate());
        plpc.setCodeUniquely(true);
        plpc.setBillingMethod(4);
        plpc.setDelayedEvenExchange(customer.getReturnGarments());
        // Any nonzero customerRelated on the customer marks the product list as customer related.
        plpc.setCustomerRelated(customer.getCustomerRelated() != 0);
        // A default residual value scheme is looked up for the customer's market segment and the
        // product's group, and set only when its ID is above 0.
        long rvsID = pdDefResidualValueScheme.getDefaultResidualValueID(customer.getMarketSegment().getID(), product.getProductGroup().getID());
        if (rvsID > 0) {
            plpc.setResidualValueScheme(new ResidualValueScheme(rvsID));
        }
        plpc.setOnSiteInventoryCount(false);
        plpc.setPercentageAfterDepreciation(0);
        plpc.setSoilCountMethod(0);
        plpc.setInventoryBillingType(1);
        plpc.setReturnStockAllowed(false);
        plpc.setChargeWashesOnlyForCOG(3);
        pdProductListPerCustomer.create(plpc);
        ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
        pgpc.setCustomer(customer);
        pgpc.setProductGroup(product.getProductGroup());
        try {
            // The product group per customer is looked up; when none exists, the
            // NoDataFoundException leads to creating it as active.
            pdProductGroupPerCustomer.loadInfo(pgpc, false);
        } catch (NoDataFoundException ndfe) {
            pgpc.setActive(true);
            pdProductGroupPerCustomer.create(pgpc);
        }
        CustomerActivities ca = new CustomerActivities();
        ca.setCustomer(customer);
        ca.setActivity(product.getProductGroup().getActivity());
        ca.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
        try {
            // A missing customer activity for the group's activity in the current business unit is
            // created from the business unit activity's invoicing business unit; if that is
            // missing too, an exception stops the method after the product list row was already
            // created in this call.
            pdCustomerActivities.loadInfo(ca);
        } catch (NoDataFoundException ndfe) {
            // Not found.
            BusinessUnitActivities bua = pdBusinessUnitActivities.loadBUA(
                    product.getProductGroup().getActivity().getID(),
                    getSession().getCurrentBusinessUnit().getID()
            );
            if (bua == null) {
                throw new ServerArchipelException("Plpc not created, business unit activity not defined for activity ID " + product.getProductGroup().getActivity().getID());
            }
            ca.setInvoiceBusinessUnit(bua.getInvoicedbyBussinesUnit());
            ca.setCutOffDate(null);
            ca.setFinalInvoiceCreated(false);
            pdCustomerActivities.create(ca);
        }
        // The new row is reloaded so the returned object carries what the data layer stored.
        pdProductListPerCustomer.load(plpc);
        // With the contact manager module and a business unit whose COG contact setting is 2 or 3,
        // a soil count contact is created for today with the new row's codes.
        if (contractService.hasModuleContactManager()) {
            BusinessUnit businessUnit = new BusinessUnit(getSession().getCurrentBusinessUnit().getID());
            pdBusinessUnit.loadInfo(businessUnit);
            if (businessUnit.getCreateContactCOG() == 2 ||
                businessUnit.getCreateContactCOG() == 3) {
                // Create contact for soil count.
                billingService.createContactForSoilCount(businessUnit,
                                                         plpc.getCustomer(),
                                                         date,
                                                         plpc.getProduct().getCode(),
                                                         plpc.getSizeDefinition().getCode(),
                                                         plpc.getFinishingMethod().getCode(),
                                                         1,
                                                         1);
            }
        }
        return plpc;
    }

    /**
     * Loads the standard delivery with its lines, using the customer's custom codes
     * and descriptions in the given language.
     */
    public PersistentObject getStandardDeliveryMinInfoForWeb(long id, long languageID, boolean onlyForNormStock) throws ServerArchipelException {
        java.sql.Date cDate = new java.sql.Date(System.currentTimeMillis());
        StandardDelivery standardDelivery = (StandardDelivery)pdStandardDelivery.getStandardDeliveryMinInfoForWeb(id);
        // Lines are loaded as of today in the given language; each line's product code and
        // description may then be replaced in place by the customer's own.
        standardDelivery.setAllStandardDeliveryHistories(pdStandardDeliveryLine.loadAll(id, false, cDate, languageID, -1, false, false, true));
        if (standardDelivery.getAllStandardDeliveryHistories() != null) {
            Iterator it = standardDelivery.getAllStandardDeliveryHistories().iterator();
            StandardDeliveryLine sdl = null;
            ProductListPerCustomer plpc = null;
            while (it.hasNext()) {
                sdl = (StandardDeliveryLine)it.next();
                // Keep only the normal stock lines.
                if (onlyForNormStock && sdl.getProductListPerDistrPoint().getOrderingMethod() != 1) {
                    it.remove();
                    continue;
                }
                // A line with a stored product list ID loads that row; otherwise the row is
                // searched by today's date, the customer and the line's product, size and
                // finishing method.
                if (sdl.getProductListPerCustomerID() > 0) {
                    plpc = new ProductListPerCustomer(sdl.getProductListPerCustomerID());
                    pdProductListPerCustomer.loadInfo(plpc);
                }
                else {
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(cDate,
                                                                              standardDelivery.getDistributionPoint().getDepartment().getCustomer().getID(),
                                                                              sdl.getProductListPerDistrPoint().getProduct().getID(),
                                                                              sdl.getProductListPerDistrPoint().getSizeDefinition().getID(),
                                                                              sdl.getProductListPerDistrPoint().getFinishingMethod().getID());
                }
                if (plpc != null) {
                    // A custom code replaces the product code; a custom description replaces all
                    // product descriptions with a single one of type X in the requested language.
                    // These changes are made on the line's own product objects.
                    if (plpc.getCustomCode() != null)
                        sdl.getProductListPerDistrPoint().getProduct().setCode(plpc.getCustomCode());
                    if (plpc.getCustomDescription() != null) {
                        sdl.getProductListPerDistrPoint().getProduct().removeAllDescriptions();
                        sdl.getProductListPerDistrPoint().getProduct().addDescription(new DescriptionObject('X', new Language(languageID), plpc.getCustomDescription()));
                    }
                }
            }
            // Keep only one line per product list per distribution point.
            if (onlyForNormStock) {
                // For norm stock only the first line per distribution-point product list ID is
                // kept; IDs are tracked in newLines as boxed values. An empty result is stored as
                // null.
                ArrayList allLines = standardDelivery.getAllStandardDeliveryHistories();
                if (allLines == null) {
                    allLines = new ArrayList();
                }
                ArrayList newLines = new ArrayList();
                it = allLines.iterator();
                while (it.hasNext()) {
                    sdl = (StandardDeliveryLine)it.next();
                    if (newLines.contains(sdl.getProductListPerDistrPoint().getID())) {
                        it.remove();
                    }
                    else {
                        newLines.add(sdl.getProductListPerDistrPoint().getID());
                    }
                }
                if (allLines.size() == 0) {
                    allLines = null;
                }
                standardDelivery.setAllStandardDeliveryHistories(allLines);
            }
        }
        return standardDelivery;
    }

    public boolean isPLPCUniqueCoded(long custID) throws ServerArchipelException {
        return pdProductListPerCustomer.isPLPCUniqueCoded(custID);
    }

    public PersistentObject getDeliveryStandard(long distrPoint_ID, byte sequence) throws ServerArchipelException {
        return pdStandardDelivery.getDeliveryStandard(distrPoint_ID, sequence);

    }

    public ArrayList loadAllContractCustomers(long customerID, boolean onlyShowActive) throws ServerArchipelException {
        // Links of the customer come back with the active-only choice passed along.
        return pdCustomerContracts.loadAll(customerID, onlyShowActive);
    }

    public ArrayList loadAllAvailableContracts(SelectionCriteria sc, int select, String containsValue, long custID, long linkedToCustID) throws ServerArchipelException {
        return pdCustomerContracts.loadAllAvailableContracts(sc, select, containsValue, custID, linkedToCustID);
    }

    @AbsTransactional(doCommit = true)
    public void storeAllContractCustomer(long customerID, ArrayList contracts) throws ServerArchipelException {
        // All links in the list are stored for the customer in one data-layer call.
        pdCustomerContracts.storeContractCustomer(customerID, contracts);
    }

    @AbsTransactional(doCommit = true)
    public void putEndDateOnCustPriceLists(ContractCustomer contractCust, boolean putEndDate) throws ServerArchipelException {
        pdCustomerContracts.putEndDateOnCustPriceLists(contractCust, putEndDate);
    }

    public ArrayList getAllContractsForSearchField(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
        return pdContract.getCollectionForSearchField(pl, sc);
    }

    public ArrayList getAllContractsForSearchFieldTable(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
        ContractTablePDHelper pdContractTableHelper = Main.getBean(ContractTablePDHelper.class);
        // The table variant uses ContractTablePDHelper instead of the contract data-access object.
        return pdContractTableHelper.dynamicGetCollectionForSearchField(pl, sc);
    }

    public PersistentObject getContract(long id) throws ServerArchipelException {
        // A fresh Contract with only its ID set is filled in place by load.
        obvatia.bl.contract.Contract contract = new obvatia.bl.contract.Contract();
        contract.setID(id);
        pdContract.load(contract);
        return contract;
    }

    public ArrayList getAllGeneralPriceListsForCombo_MA(SelectionCriteria sc) throws ServerArchipelException {
        return pdGeneralPriceList.getCollectionForCombo_MAManagement(sc);
    }

    public ArrayList getAllContractPriceLists(long generalPriceListID) throws ServerArchipelException {
        return pdContractPriceList.getAllContractPriceLists(generalPriceListID);
    }

    public boolean isProductDefinedInCustomerContract(long productID, long customerID) throws ServerArchipelException {
        return pdContractPriceList.isProductDefinedInCustomerContract(productID, customerID);
    }

    public boolean isProductDefinedInPriceListPerCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
        return pdPriceListPerCustomer.isProductDefinedInPriceListPerCustomer(customerID, productID, sizeDefinitionID, finishingMethodID);
    }

    public ArrayList getContractPriceLists(SelectionCriteria sc, long contractID) throws ServerArchipelException {
         return contractService.getContractPriceLists(sc, contractID);
    }

    public PersistentObject getContractAndBothPricelists(long contractCustID, long contractID) throws ServerArchipelException {
        obvatia.bl.contract.Contract contract = new obvatia.bl.contract.Contract();
        ContractCustomer contractC = null;
        // A positive contractCustID loads the contract-customer link and takes its contract ID,
        // replacing the contractID argument; any failure there is handled and null returned.
        if (contractCustID > 0) {
            contractC = new ContractCustomer();
            contractC.setID(contractCustID);
            try {
                pdCustomerContracts.loadInfo(contractC);
                contractID = contractC.getContractID();
            }catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                return null;
            }
        }
        contract.setID(contractID);
        pdContract.loadInfo(contract);
        // Loads the contract, its details, both price lists with empty criteria, the address when
        // set, employee data, amendments and purchase orders, the last two selected by
        // CONTRACT_ID.
        pdContract.loadDetails(contract);
        SelectionCriteria sc = new SelectionCriteria();
        contract.setContractGeneralPricelist(pdGeneralPriceList.loadBothPricelists(sc, contract.getID()));
        if (contract.getAddress() != null) {
            pdAddress.load(contract.getAddress());
        }
        pdContract.loadEmployeeData(contract);
        sc = new SelectionCriteria();
        sc.addCondition("CONTRACT_ID", SelectionCriteria.EQUAL, Long.valueOf(contract.getID()), SelectionCriteria.AND);
        contract.setContractAmendments(pdContractAmendment.getCollection(sc));
        sc = new SelectionCriteria();
        sc.addCondition("code", SelectionCriteria.EQUAL, contract.getCode(), SelectionCriteria.AND);
        // The loaded link is cached on the contract only when one was loaded.
        if (contractC != null) {
            contract.setCustomerContractCache(contractC);
        }
        sc = new SelectionCriteria();
        sc.addCondition("CONTRACT_ID", SelectionCriteria.EQUAL, Long.valueOf(contract.getID()), SelectionCriteria.AND);
        contract.setContractPurchaseOrderList(pdContractPurchaseOrder.getCollection(sc));
        return contract;
    }

    public ContractCustomer getActiveCustomerContract(long customerID, long lDate) throws ServerArchipelException {
        java.sql.Date dDate = ABSUtil.fromLongToDate(lDate);
        return pdCustomerContracts.getActiveContractCustomer(customerID, dDate);
    }

    @AbsTransactional(doCommit = true)
    public void updateContractAndBothPricelists(Contract contract) throws ServerArchipelException {
        // An address with ID -1 is inserted and any other is updated, before the contract itself
        // is stored.
        if (contract.getAddress() != null) {
            if (contract.getAddress().getID() == -1) {
                pdAddress.create(contract.getAddress());
            }
            else {
                pdAddress.store(contract.getAddress());
            }
        }
        // A status without a positive ID is resolved through its unique index.
        if (contract.getStatus() != null && contract.getStatus().getID() <= 0) {
            pdStatus.loadByUniqueIndex(contract.getStatus());
        }
        pdContract.store(contract);
        // The stored amendments that are no longer in the contract's list were taken out on the screen and are removed.
        SelectionCriteria amendmentCriteria = new SelectionCriteria();
        amendmentCriteria.addCondition("CONTRACT_ID", SelectionCriteria.EQUAL, Long.valueOf(contract.getID()), SelectionCriteria.AND);
        // Membership in the screen list is tested with contains, so it depends on
        // ContractAmendment equality.
        for (Object stored : pdContractAmendment.getCollection(amendmentCriteria)) {
            if (!contract.getContractAmendments().contains(stored)) {
                pdContractAmendment.remove(((ContractAmendment) stored).getID());
            }
        }
        // The amendments not stored yet are created for the contract, as when the contract is added.
        for (Object amendment : contract.getContractAmendments()) {
            if (((ContractAmendment) amendment).getID() <= 0) {
                ((ContractAmendment) amendment).setContract(contract);
                pdContractAmendment.create((ContractAmendment) amendment);
            }
        }
        // A termination date other than the maximum date ends the references to the contract.
        if (ABSUtil.compareSQLDates(contract.getTerminationDate(), ABSUtil.getABSMaxDate()) != 0) {
            // Terminate the references to the contract.
            pdContract.terminateContractReferences(contract);
        }
        if (contract.getCustomer() != null) {
            // Create the contract customer link if it does not exist yet.
            try {
                // When no link for this contract and customer exists, one is created from the
                // contract's code, description, start date and termination date; a
                // unique-constraint failure is ignored.
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("contract", SelectionCriteria.EQUAL, Long.valueOf(contract.getID()), SelectionCriteria.AND);
                sc.addCondition("customerID", SelectionCriteria.EQUAL, Long.valueOf(contract.getCustomer().getID()), SelectionCriteria.AND);
                ArrayList list = pdCustomerContracts.getCollection(sc);
                if (list == null || list.size() <= 0) {
                    ContractCustomer cc = new ContractCustomer(contract.getID());
                    cc.setContractID(contract.getID());
                    cc.setCustomerID(contract.getCustomer().getID());
                    cc.setCustomer(contract.getCustomer());
                    cc.setCode(contract.getCode());
                    cc.setDescription(contract.getDescription());
                    cc.setStartDateCustomerContract(contract.getStartDate());
                    cc.setEndDateCustomerContract(contract.getTerminationDate());
                    cc.setDbFlag('I');
                    pdCustomerContracts.create(cc);
                }
            }
            catch (UniqueConstrainedException e) {
            }
        }

        // Category 4 contracts store their plants per contract list.
        if (contract.getCategory() == 4) {
            pdPlantsPerRSContract.storeAll(contract.getID(), contract.getPlantsPerRSContractList());
        }
    }

  /**
   * Not annotated to commit: it commits just before returning, and only then throws
   * PriceListCodeChangedException when a price list code was changed, so the data is saved even
   * though the caller receives that exception.
   */
  public long addContractAndBothPricelists(PersistentObject obj) throws ServerArchipelException  {

    ABSResourceBundle resContract = ABSResourceBundle.getBundle("Contract_Res");
	Contract contract = (Contract)obj;
    long id = 0;
    if (contract.getAddress() != null && contract.getAddress().getID() == -1)
    {
      pdAddress.create(contract.getAddress());
    }
    
    // As in the update, a status without a positive ID is resolved by unique index before the
    // contract is inserted.
    if(((Contract)obj).getStatus() != null && ((Contract)obj).getStatus().getID() <= 0)
    	pdStatus.loadByUniqueIndex(((Contract)obj).getStatus());
    
    //creates the contract with addressID
    id = pdContract.create((Contract)obj);
    String                  message   = "";
    StringBuilder             sb          = new StringBuilder("");
    
    // Child rows are created only when the contract insert gave an ID above 0.
    if (id > 0) {

      //creates the general pricelist
      for (java.util.Iterator it = ((Contract)obj).getContractGeneralPricelist().iterator(); it.hasNext(); )
      {
        boolean saved = false;
        GeneralPriceList gpl = (GeneralPriceList) it.next();
        ContractPriceList cpl = gpl.getContractPriceList();
        //if the database version of contractPriceList is not valid -> save the General PriceList.
        //otherwise only the childs must be saved (General PriceList is already saved )
        if ( cpl.getDbFlag() != 'V' )
        {
          // A price list not flagged V is inserted, retrying with the highest numeric code for its
          // price type after each unique-constraint failure and with no limit on attempts; a
          // changed code is noted as the old code, the bundle text and the new code on one line.
          String oldCode = gpl.getCode(); 
          while (!saved)
          {
            try
            {
              id = pdGeneralPriceList.create(gpl);
              gpl.setID(id);
              createSpecialSizePrices(gpl);
              saved = true;
            } catch (UniqueConstrainedException ex)  // repeat the insert if primary key already exists
            { 
              //set new code for gpl
              gpl.setCode(pdGeneralPriceList.getMaxNumericCodeForType(gpl.getPriceType()));              
            }
            
          }//while not saved

          if(!oldCode.equals(gpl.getCode()))
          {
            sb = sb.append(oldCode+" "+resContract.getString("txtSavedAs")+" "+gpl.getCode()+"\n");
          }
        }//end if general price list is valid (not in db)
        else
        {
          // A price list flagged V is only stored.
          pdGeneralPriceList.store(gpl);
        }
        // Each price list is linked to the contract through a contract price list row and removed
        // from the in-memory list, so the list is empty afterwards; amendments and purchase orders
        // below are handled the same way.
        cpl.setGeneralPriceList(gpl);
        cpl.setContract((Contract)obj);
        pdContractPriceList.create(cpl);
        it.remove();
      }//for (java.util.Iterator it = ((Contract)obj).getContractGeneralPricelist().iterator(); it.hasNext(); )

      //creates the contract amendment
      for (java.util.Iterator it = ((Contract)obj).getContractAmendments().iterator(); it.hasNext();)
      {
        ContractAmendment ca = (ContractAmendment) it.next();
        ca.setContract((Contract)obj);
        pdContractAmendment.create(ca);
        it.remove();

      }//for iterator contract amendments

      //creates the contract purchase order
      for (java.util.Iterator it = ((Contract)obj).getContractPurchaseOrderList().iterator(); it.hasNext();)
      {
    	  ContractPurchaseOrder cpo = (ContractPurchaseOrder) it.next();
    	  cpo.setContract((Contract)obj);
    	  pdContractPurchaseOrder.create(cpo);
          it.remove();
      }//for iterator contract purchaseorder

    }//end if id > 0;  

    // Creates the contract-customer link when none exists, using the contract's end date.
    if(contract.getCustomer() != null)
    {
      //save the customer if still not exists
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("contract", SelectionCriteria.EQUAL, contract.getID(), SelectionCriteria.AND);
      sc.addCondition("customer", SelectionCriteria.EQUAL, contract.getCustomer().getID(), SelectionCriteria.AND);
      ArrayList list = pdCustomerContracts.getCollection(sc);
      if(list == null || list.size() <= 0)
      {
        ContractCustomer cc = new ContractCustomer(contract.getID());
        cc.setContractID(contract.getID());
        cc.setCustomerID(contract.getCustomer().getID());
        cc.setCustomer(contract.getCustomer());
        cc.setCode(contract.getCode());
        cc.setDescription(contract.getDescription());
        cc.setStartDateCustomerContract(contract.getStartDate());
        cc.setEndDateCustomerContract(contract.getEndDate());
        cc.setDbFlag('I');
        pdCustomerContracts.create(cc);
      }
    }    
    
    //contracts of category 4 store their plants per RS contract
    if(contract.getCategory() == 4)
    {
    	// Category 4 stores plants per contract; any other category gets all group attributes
    	// added.
    	pdPlantsPerRSContract.storeAll(contract.getID(), contract.getPlantsPerRSContractList());
    }
    else //for other contracts it adds all group attributes to the contract
    {
    	contractService.addAllGroupAttributesToContract(contract.getID());
    }

    message = String.valueOf(sb);
    Transaction.commit();
    if(!message.equals(""))
    {
      throw new PriceListCodeChangedException(message);
    }
    return id;
  }


  public PersistentObject getContractAmendment(long id) throws ServerArchipelException {
   ContractAmendment obj = new ContractAmendment(id);
   // The amendment built from the ID is filled in place by load.
   pdContractAmendment.load(obj);
   return obj;

  }//getContractAmendment

  @AbsTransactional(doCommit=true)
  public void updateContractAmendment(ContractAmendment obj) throws ServerArchipelException {
    pdContractAmendment.store(obj);
  }//updateContractAmendment

  @AbsTransactional(doCommit=true)
  public long addContractAmendment(ContractAmendment obj) throws ServerArchipelException {
    return pdContractAmendment.create(obj);
  }//insert_amendment

  @AbsTransactional(doCommit=true)
  public void deleteContractAmendment(long id) throws ServerArchipelException {
    pdContractAmendment.remove(id);
  }//delete_amendment

  public void updatePLPCContainer(PersistentObject obj)
  {
    // Replaces the object in the product list grid container, for callers that changed it
    // elsewhere.
    AppServer.updateObjectInRemoteDataContainer("productListPerCustDataContainer", obj);
  }

  public ArrayList getAllGeneralPriceListsForContractPriceListCombo(int priceType, long contractID) throws ServerArchipelException
  {
    return pdGeneralPriceList.getAllGeneralPriceListsForContractPriceListCombo(priceType, contractID);
  }

  public String getMaxNumericCodeForType(int priceType) throws ServerArchipelException
  {
    // Gives the code the price list data layer reports as the highest numeric one for the price
    // type; both contract save methods fall back on it after a code clash.
    return pdGeneralPriceList.getMaxNumericCodeForType(priceType);
  }

  @AbsTransactional(doCommit=true)
  public void inactivateContractPriceList(ContractPriceList cpl, boolean putEndDateOnCustomerPriceList) throws ServerArchipelException
  {
    // Passes the link ID, the contract ID, the general price list ID and the link's end date, with
    // the flag for customer price lists.
    pdGeneralPriceList.inactivateContractPriceList(cpl.getID(), cpl.getContract().getID(), cpl.getGeneralPriceList().getID(), cpl.getEndDate(), putEndDateOnCustomerPriceList);
  }

  @AbsTransactional(doCommit=true)
  public long connectGeneralPriceList(ContractPriceList cpl, long gplID) throws ServerArchipelException
  {
    GeneralPriceList gpl = new GeneralPriceList(gplID);
    pdGeneralPriceList.loadInfo(gpl);
    // A price list with usage other than 0 is set to 0 before the contract link is created.
    if (gpl.getUsage() != 0)
    {
      gpl.setUsage(0);
      pdGeneralPriceList.store(gpl);
    }
    return pdContractPriceList.create(cpl);
  }

  @AbsTransactional(doCommit=true)
  public void updateGeneralAndContractPriceList(PersistentObject obj) throws ServerArchipelException
  {
    GeneralPriceList gpl = (GeneralPriceList)obj;
    ContractPriceList cpl = gpl.getContractPriceList();
	  pdGeneralPriceList.store(gpl);
    if ( cpl != null )
    {
      cpl.setGeneralPriceList(gpl);
      ContractPriceList oldCpl = new ContractPriceList(cpl.getID());
      // The old link is loaded before the new one is stored so its start date can be compared; a
      // changed start date is copied to the customer price lists of this general price list.
      pdContractPriceList.loadContractPriceList(oldCpl, false);
      pdContractPriceList.store(cpl);
      if (ABSUtil.compareSQLDates(oldCpl.getStartDate(), cpl.getStartDate()) != 0)
      {
        pdPriceListPerCustomer.updatePriceListPerCustomerForContractPriceListStartDate(gpl.getID(), cpl.getStartDate());
      }
    }
  }

  @AbsTransactional(doCommit=true)
  public long addGeneralAndContractPriceList(PersistentObject obj) throws ServerArchipelException
  {
    int currentSaveNr = 0;
    boolean saved = false;
    long id = 0;
    boolean hasMasterAccountManagementModule = false;
    try
    {
      // A failure reading the MASTERACCOUNTMANAGEMENT module is handled and counts as the module
      // being absent.
      hasMasterAccountManagementModule = AppServer.getInstance().hasModule("MASTERACCOUNTMANAGEMENT");
    }catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    // With the module up to 10 inserts are tried, changing the code after each unique-constraint
    // failure; without it only one. Without the module the first failure makes currentSaveNr 1,
    // equal to the limit, so it is handled and the loop ends unsaved.
    int saveMaxNR = hasMasterAccountManagementModule ? 10 : 1;
    GeneralPriceList gpl = (GeneralPriceList)obj;
    while (!saved && currentSaveNr != saveMaxNR)
    {
      try
      {
        id = pdGeneralPriceList.create(gpl);
        gpl.setID(id);
        createSpecialSizePrices(gpl);
        saved = true;
      }
      catch (UniqueConstrainedException ex)  // repeat the insert if primary key already exists
      {
        currentSaveNr++;
        // Each failure rolls back before the next try.
        Transaction.rollback();
        if (currentSaveNr != saveMaxNR)
        {
          gpl.setCode(getMaxNumericCodeForType(gpl.getPriceType()));
        }
        else
        {
          ExceptionHandlerServer.handle(ex);
        }
      }
      catch (Exception e)
      {
        // Any other failure rolls back, is handled, and ends the retries.
        Transaction.rollback();
        ExceptionHandlerServer.handle(e);
        break;
      }
    }//while not saved
    // An unsaved price list returns without creating a contract link.
    if (!saved)
    {
      return id;
    }

    gpl.setID(id);
    ContractPriceList cpl = gpl.getContractPriceList();
    if ( cpl != null )
    {
      cpl.setGeneralPriceList(gpl);
      // The link is created and its start date copied to the customer price lists of this general
      // price list.
      pdContractPriceList.create(cpl);
      pdPriceListPerCustomer.updatePriceListPerCustomerForContractPriceListStartDate(gpl.getID(), cpl.getStartDate());
    }
    return gpl.getID();
  }

  public boolean matchDeliveryScheme(DeliveryScheme dScheme1, DeliveryScheme dScheme2) throws ServerArchipelException
  {
    return pdDeliveryScheme.matchDeliveryScheme(dScheme1, dScheme2);
  }

  public ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, 
		  int year, long processingBusinessUnitID) throws ServerArchipelException{
    return pdStop.getStatusFromStopsForDateField(distributionPointID,customerIDOfDistribPoint, year, processingBusinessUnitID);
  }

  public ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, int year, 
		  							boolean checkStopsWihtoutDistributionPoint, long processingBusinessUnitID) throws ServerArchipelException{
    return pdStop.getStatusFromStopsForDateField(distributionPointID, customerIDOfDistribPoint, year,
    		checkStopsWihtoutDistributionPoint, processingBusinessUnitID);
  }

  public boolean getStopForCustomerForDate(long customerID, long drivingDate, boolean checkRouteStop) throws ServerArchipelException{
    Stop stopOnDate = pdStop.getStopForCustomerForDate(customerID, ABSUtil.fromLongToDate(drivingDate), checkRouteStop);
    // True when any stop exists for the customer on the driving date.
    if(stopOnDate != null)
    {
      return true;
    }
    return false;
  }

  public ArrayList getPriceListsPerContractCustomer(SelectionCriteria sc) throws ServerArchipelException{
    return pdPriceListPerCustomer.getPriceListsPerContractCustomer(sc);
  }

// used for copy_product_list_per_customer
  public void copyProductListPerCustomer(CallbackObject pl, long fromCustomerID, long fromProductGroupID,
      boolean allProductGroups, boolean allProducts, String fromProductCode,
      String toProductCode, boolean nonGarments, boolean garments, boolean sales, boolean emblems,
      boolean residential, long minCustomerNo, long maxCustomerNo, boolean onlyChain, long chainID,
      boolean onlyMarketSegment, long marketSegmentID, boolean onlyBU, long businessUnitID,
      int createOrCopy, boolean customerSpecificPrices, boolean canCommit) throws ServerArchipelException
  {
    final String LOG_DIRECTORY_CONNECTTMP = "Processes";
    java.io.FileWriter  logProcessing  = null;
    ABSResourceBundle   resCopyPLPC    = ABSResourceBundle.getBundle("CopyProductListPerCustomer_Res");

    ProxyCallbackProgressListener proxyPL = null;
    // A null callback means no progress listener; every listener use below checks for null.
    if (pl != null)
      proxyPL = new ProxyCallbackProgressListener(pl);
    try
    {
      if (proxyPL != null)
        proxyPL.startProcess();

      // The log file comes from ContractService.createLogFile under the Processes name; the header
      // lines give title, current time and user before the copy is handed to
      // ProductListPerCustomerAdditional.
      logProcessing = new java.io.FileWriter(ContractService.createLogFile("CopyProductListPerCustomer", LOG_DIRECTORY_CONNECTTMP));
      //start logging information
      contractService.showMessage(proxyPL, logProcessing, resCopyPLPC.getString("titleCopyProductListPerCustomer"));
      contractService.showMessage(proxyPL, logProcessing, resCopyPLPC.getString("msgDateTime") + ": " + new Timestamp(System.currentTimeMillis()));
      contractService.showMessage(proxyPL, logProcessing, resCopyPLPC.getString("msgSystemuser") + ": " + getSession().getSysUserProfile().getName());
      Main.getBean(ProductListPerCustomerAdditional.class).copyProductListPerCustomer(proxyPL,
        logProcessing,
        fromCustomerID, fromProductGroupID, allProductGroups, allProducts, fromProductCode, toProductCode, nonGarments, garments, sales, emblems,
        residential, minCustomerNo, maxCustomerNo, onlyChain, chainID, onlyMarketSegment, marketSegmentID, onlyBU, businessUnitID,
        createOrCopy, customerSpecificPrices, canCommit);
    }
    catch (Exception e)
    {
      if (proxyPL != null)
      {
        String errStr = "Error: ";
        // For a ServerArchipelException only the first line of the original message is shown;
        // other exceptions show their message. The exception is logged and not thrown on.
        if (e instanceof ServerArchipelException)
        {
          try
          {
            errStr = new java.io.BufferedReader(new java.io.StringReader(((ServerArchipelException)e).getOriginalMessage())).readLine();
          }
          catch (java.io.IOException e1)
          {
          }
        }
        else
        {
          errStr = e.getMessage();
        }
        proxyPL.setErrorMessage("Error: "+errStr);
      }
      ExceptionHandlerServer.handleWithLogOnly(e, "Copy ProductListPerCustomer");
    }
    finally
    {
      // The log file is closed and the listener ended on every path; a close failure is only
      // logged.
      try
      {
        if (logProcessing  != null)
          logProcessing.close();
      }
      catch (Exception ex)
      {
        ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Error_closing_log"));
      }
      if (proxyPL != null)
        proxyPL.endProcess(getSession());
    }
  }


  @AbsTransactional(doCommit=true)
  public long createReportParamsForCustomerPrices(CallbackObject progressBar, long forDateLongValue, long minCustomerNumber, long maxCustomerNumber, long buID) throws ServerArchipelException
  {
    ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progressBar);
    try
    {
      java.sql.Date forDate = ABSUtil.fromLongToDate(forDateLongValue);

      proxyPL.startProcess();

      // The started listener is passed to the data layer, and the finally block ends it even when
      // that call throws.
      long reportParamID = pdProductListPerCustomer.createReportParamsForCustomerPrices(proxyPL, forDate, minCustomerNumber, maxCustomerNumber, buID);
      return reportParamID;
    }
    finally
    {
      if (proxyPL != null)
        proxyPL.endProcess(getSession());
    }
  }
  public boolean existsWOsForPurchaseOrderHeaders(
    ArrayList purchaseOrderHeaders) throws ServerArchipelException
{
    return pdWorkOrderLine.existsWOsForPurchaseOrderHeaders(purchaseOrderHeaders);

}

  public boolean hasCustomerDefinedAnyContract(long customerID) throws ServerArchipelException
  {
    return pdCustomerContracts.hasCustomerDefinedAnyContract(customerID);
  }

public boolean getAllActivePriceLists(Customer customer, int priceType,
    long date, boolean price) throws ServerArchipelException
{
  ArrayList ar = Main.getBean(PricesPDHelper.class).getAllActivePriceLists(customer, priceType, ABSUtil.fromLongToDate(date), price);
  // True when at least one active price list exists for the customer, price type and date.
  return (ar != null && ar.size() > 0);

}

public CustomerRentPrice findCustomerChangesPerWeekFrequency(
    ProductListPerCustomer plpc, long date) throws ServerArchipelException
{
  return Main.getBean(PricesPDHelper.class).findCustomerChangesPerWeekFrequency(plpc, ABSUtil.fromLongToDate(date));

}

public CustomerRentPrice findCustomerChangesPerWeekFrequencyBySizeBillingGroup(
    ProductListPerCustomer plpc, long date) throws ServerArchipelException
{
  return Main.getBean(PricesPDHelper.class).findCustomerChangesPerWeekFrequencyBySizeBillingGroup(plpc, ABSUtil.fromLongToDate(date));

}

public GenericRentPrice findPricePerPLPCAndFrequency(
    ProductListPerCustomer plpc, long date, int changesPerWeek,
    Boolean findBestFitPriceForGivenNoOfChanges) throws
    ServerArchipelException
{
  GenericRentPrice gPrice = null;
  boolean useSysSettingSetPricePerChange = false;
  try
  {
    useSysSettingSetPricePerChange = AppServer.getBooleanSettingValue("SETPRICEPERCHANGE");
  }
  catch (Exception e)
  {
    useSysSettingSetPricePerChange = false;
  }

  // A null findBestFit argument takes the opposite of SETPRICEPERCHANGE, and a given value is used
  // as is; for example null with the setting on gives false.
  boolean findBestFitPriceForGivenNoOfChangesPerWeek = findBestFitPriceForGivenNoOfChanges == null?!useSysSettingSetPricePerChange:findBestFitPriceForGivenNoOfChanges.booleanValue();

  // The rent type comes from the product list with getRentType(false), next to the list's
  // customer, product, size and finishing method.
  gPrice = Main.getBean(PricesPDHelper.class).findChangesPerWeekPrice(
    plpc.getRentType(false),
    changesPerWeek,
    plpc.getCustomer().getID(), plpc.getProduct().getID(),
    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
    ABSUtil.fromLongToDate(date), findBestFitPriceForGivenNoOfChangesPerWeek,
    useSysSettingSetPricePerChange);

  return gPrice;
}

public ArrayList getFixedInfoForCombosInContractScreen() throws ServerArchipelException
{
  // Builds seven entries in fixed order: user groups with contract rights, contract types,
  // countries, gain reasons, competitors, lost reasons and price indexes. A failing entry adds
  // null in its place so positions stay the same; the capacity 13 is only a hint.
  ArrayList info = new ArrayList(13);
  SelectionCriteria sc = new SelectionCriteria();
  try
  {
    sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
    sc.addCondition("AUTHRIGHTSCONTRACT", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
    info.add(helperService.genericGetAll(sc, UserGroup.class));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }

  try
  {
    info.add(pdContractType.getCollection(null));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }

  try
  {
    info.add(contractService.genericGetAll(null, Country.class));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }

  try
  {
    // The shared criteria are cleared before each reuse, so earlier conditions do not leak into
    // the next query.
    sc.resetConditions();
    sc.addCondition("gainreason", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
    info.add(pdGainLostReason.getCollection(sc));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }

  try
  {
    info.add(pdCompetitor.getCollection(null));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }

  try
  {
    sc.resetConditions();
    sc.addCondition("lostreason", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
    info.add(pdGainLostReason.getCollection(sc));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }

  try
  {
    info.add(customerService.genericGetAll(null, PriceIndex.class));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }
  return info;
}

	/**
	 * @see obvatia.bl.contract.IContractMgr#getFixedInfoForCombosInPLPCScreen
	 */
	public ArrayList getFixedInfoForCombosInPLPCScreen()
			throws ServerArchipelException {
		// Nine entries in fixed order: residual value schemes, active season types, washing
		// processes of type 0, active finishing codes, active treatment check schemes, gain
		// reasons, competitors, lost reasons and label layouts of type 5; a failure puts null in
		// that slot.
		ArrayList info = new ArrayList(9);
		SelectionCriteria sc = new SelectionCriteria();
		try {
			info.add(pdResidualValueScheme.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			sc.addCondition("active",
				SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
			info.add(pdSeasonType.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		sc.resetConditions();
		try {
			sc.addCondition("type", SelectionCriteria.EQUAL,
					Integer.valueOf(0),
					SelectionCriteria.AND);
			info.add(pdWashingProcess.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		sc.resetConditions();
		try {
			sc.addCondition("active", SelectionCriteria.EQUAL, "Y",
					SelectionCriteria.AND);
			info.add(pdFinishingCode.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		sc.resetConditions();
		try {
			sc.addCondition("active_YN",
					SelectionCriteria.EQUAL, Boolean.valueOf(true),
					SelectionCriteria.AND);
			info.add(pdTreatmentCheckScheme.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		// gainlost reason for contractcustomer
		sc.resetConditions();
		try {
			sc.addCondition("gainreason",
					SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
			info.add(pdGainLostReason.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		// competitor
		try {
			info.add(pdCompetitor.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		// lost reason for contractcustomer
		sc.resetConditions();
		try {
			sc.addCondition("lostreason",
					SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
			info.add(pdGainLostReason.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		// label layouts of label type 5
		sc.resetConditions();
		try {
			sc.addCondition("labelType", SelectionCriteria.EQUAL,
					Integer.valueOf(5),
					SelectionCriteria.AND);
			info.add(pdLabelLayout.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		return info;
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#getDeliveryStandardForDistributionPoint(long)
	 */
	public long getDeliveryStandardForDistributionPoint(
			long distributionpointID) throws ServerArchipelException {
		return pdStandardDelivery
				.getDeliveryStandardForDistributionPoint(distributionpointID);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#existsNotCompletedWorkOrders(long,
	 *      long, long, long)
	 */
	public boolean existsNotCompletedWorkOrders(long wearerEmploymentID,
			long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		ArrayList list = pdWorkOrder.existsNotCompletedWorkOrders(
				wearerEmploymentID, productID, sizeDefinitionID,
				finishingMethodID);
		return list.size() > 0;
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#addTempDelStops(
	 *      obvatia.bl.PersistentObject, long,
	 *      long, long, long, long, long, ArrayList)
	 */
	@AbsTransactional(doCommit = true)
	public void addTempDelStops(PersistentObject obj, long customerID,
			long productID, long sizeID, long fmID, long tempDelStopStartDate,
			long tempDelStopEndDate, ArrayList overlappingTempDelStop_ids)
			throws ServerArchipelException {
		TemporaryDeliveryStop tempDelStop = (TemporaryDeliveryStop) obj;
		// The overlap list uses its first element as a Boolean that says whether overlapping stops
		// are replaced; it is removed from the caller's list, and the rest are stop IDs. A null
		// list means replace, with nothing to remove.
		boolean mustReplaceOverlappingStops = true;
		if (overlappingTempDelStop_ids != null) {
			mustReplaceOverlappingStops = ((Boolean) overlappingTempDelStop_ids
					.get(0)).booleanValue();
			overlappingTempDelStop_ids.remove(0);
			if (mustReplaceOverlappingStops)
				pdTemporaryDeliveryStop
						.removeOverlappingTempStops(overlappingTempDelStop_ids);
		}
		// When replacing, null goes to the line search as the overlap list; otherwise the
		// remaining overlap IDs go along.
		ArrayList standardDeliveryLines = pdStandardDeliveryLine
				.getStandardDeliveriesLinesWithoutOverlappingTempDelStop(
						customerID, productID, sizeID, fmID,
						ABSUtil.fromLongToDate(tempDelStopStartDate),
						ABSUtil.fromLongToDate(tempDelStopEndDate),
						(mustReplaceOverlappingStops) ? null
								: overlappingTempDelStop_ids);
		Iterator it = standardDeliveryLines.iterator();
		while (it.hasNext()) {
			StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
			tempDelStop.setStandardDeliveryLine(sdl);
			tempDelStop.setID(-1);
			tempDelStop.setDbFlag('I');
			pdTemporaryDeliveryStop.create(tempDelStop);
		}
		// When keeping, the overlapping stops get the new start and end dates.
		if (!mustReplaceOverlappingStops && overlappingTempDelStop_ids != null
				&& overlappingTempDelStop_ids.size() > 0) { // update existing
															// dates
			pdTemporaryDeliveryStop.updateOverlappingTempDelStops(
					overlappingTempDelStop_ids, ABSUtil
							.fromLongToDate(tempDelStopStartDate), ABSUtil
							.fromLongToDate(tempDelStopEndDate));
		}
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#getOverlappingTemporaryDelStops(
	 *      long, long, long, long, long, long)
	 */
	public ArrayList getOverlappingTemporaryDelStops(long customerID,
			long productID, long sizeID, long fmID, long tempDelStopStartDate,
			long tempDelStopEndDate) throws ServerArchipelException {
		return pdTemporaryDeliveryStop.getOverlappingTemporaryDelStops(
				customerID, productID, sizeID, fmID, ABSUtil
						.fromLongToDate(tempDelStopStartDate), ABSUtil
						.fromLongToDate(tempDelStopEndDate));
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#getWorkOrderIDsPerPurchaseOrderIDs(
	 *      long)
	 */
	public ArrayList getWorkOrderIDsPerPurchaseOrderIDs(long poID)
			throws ServerArchipelException {
		return pdWorkOrderLine.getWorkOrderIDsPerPurchaseOrderIDs(poID);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#
	 *      existsWorkOrderLine(WearerInventory)
	 */
	public boolean existsWorkOrderLine(WearerInventory wi)
			throws ServerArchipelException {
		return pdWorkOrder.existsWorkOrderLine(wi);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#getWorkOrderIDsForReport(long,
	 *      java.lang.String, ArrayList)
	 */
	public ArrayList getWorkOrderIDsForReport(long stockRoomID,
			String languageCode, ArrayList worders)
			throws ServerArchipelException {
		return pdWorkOrderLine.getWorkOrderIDsForReport(stockRoomID,
				languageCode, worders);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#notAllowedPriceListsDefined(
	 *      SelectionCriteria)
	 */
	public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdGeneralPriceList.notAllowedPriceListsDefined(sc);
	}

	/**
	 * 
	 * @see obvatia.bl.contract.IContractMgr#notAllowedPriceListsDefined(
	 *      SelectionCriteria, boolean)
	 */
	public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc,
			boolean isForCurrentCustomerOnly) throws ServerArchipelException {
		return pdGeneralPriceList.notAllowedPriceListsDefined(sc,
				isForCurrentCustomerOnly);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#
	 *      getCountSequencePLPDP(long, long, long, long)
	 */
	public int getCountSequencePLPDP(long distributionPointID, long productID,
			long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		return pdProductListPerDistributionPoint.getSeqPLPDP_PDA(
				distributionPointID, productID, sizeDefinitionID,
				finishingMethodID);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr# getPriceListPerCustomer(
	 *      long , int , long , long)
	 */
	public PriceListPerCustomer getPriceListPerCustomer(long cust_id,
			int priceType, long gpl_id, long dateActive)
			throws ServerArchipelException {
		return pdPriceListPerCustomer.getPriceListPerCustomer(cust_id,
				priceType, gpl_id, ABSUtil.fromLongToDate(dateActive));
	}

	public Contract loadContractForSearchField(String contractCode)
			throws ServerArchipelException {
		return pdContract.loadContractForSearchField(contractCode);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr# getAllWeighingCategoryPerCustomersByBU(
	 *      long, long, long, long, boolean, boolean, boolean)
	 */
	public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id,
			long processBU_id, long invoiceBU_id, long internalProcessingBU_ID,
			boolean callFromWeighingTicketTS, boolean checkInternalBU,
			boolean checkInvoiceBU) throws ServerArchipelException {
		return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id,
				processBU_id, invoiceBU_id, internalProcessingBU_ID,
				callFromWeighingTicketTS, checkInternalBU, checkInvoiceBU);
	}
	
	public ArrayList getCutOffDateAndInvoicingBU(long customerID)throws ServerArchipelException  {
		return pdCustomerActivities.getCutOffDateAndInvoicingBU(customerID);
	}

	public IPOPrice getActualPriceForPLPC(long plpc_ID, long date)
			throws ServerArchipelException {
		return pdCustomerReportPrice.getActualPrice(plpc_ID, ABSUtil.fromLongToDate(date));
	}

	public boolean hasDifferentMasterAccount(long contractID, long newCustomerID) throws ServerArchipelException {
		return pdCustomerContracts.hasDifferentMasterAccount(contractID,newCustomerID);
	}
	
	
	public ArrayList sendEmail(ArrayList conatctIDs) throws ServerArchipelException {
		Contact contact;
		ArrayList withoutEmail = new ArrayList();
		for (Iterator iterator = conatctIDs.iterator(); iterator.hasNext();) {
			Long contactID = (Long) iterator.next();
			// Each contact is loaded and the email settings are validated for its follow-up user,
			// or -1 when it has none.
			contact = (Contact) genericLoad(contactID, Contact.class);
			ABSEmailUtil absEmailUtil = Main
					.getBean(ABSEmailUtil.class);
			DTOEmail dtoEmail = absEmailUtil
					.emailSettingValidations(
							getSession(),
							contact.getFollowUpByUser() != null ? contact
									.getFollowUpByUser().getID() : -1L);

			SelectionCriteria sc = new SelectionCriteria();
			// Exactly one email setting must exist for the plant and document type 8; otherwise an
			// exception stops the run, after any mails already sent for earlier contacts.
			sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL,
					Long.valueOf(getSession().getCurrentBusinessUnit()
							.getPlant().getID()), SelectionCriteria.AND);

			sc.addCondition("documentType",
					SelectionCriteria.EQUAL, Long.valueOf(8L), // 8-
																// Contact
																// submission
					SelectionCriteria.AND);
			ArrayList alEmailSettings = pdEmailSetting.getCollection(sc);
			if (alEmailSettings != null && alEmailSettings.size() == 1) {
				EmailSetting emailSetting = (EmailSetting) alEmailSettings
						.get(0);

				// The mail sender is configured from the validated settings: server, port, user
				// name and password.
				MailSender mailSender = dtoEmail.getMailSender();
				mailSender.setSmtpServer(dtoEmail.getSmtpServerName());
				mailSender.setMailPort(dtoEmail.getMailPort());
				mailSender.setUserName(dtoEmail.getMailUserName());
				mailSender.setPassword(dtoEmail.getMailUserPass());

				String status = "";
				// Status 1 to 4 map to bundle texts; any other status leaves an empty text.
				switch (contact.getStatus()) {
				case (1):
					status = getResourceBundle().getString("msgContactStatus1");
					break;
				case (2):
					status = getResourceBundle().getString("msgContactStatus2");
					break;
				case (3):
					status = getResourceBundle().getString("msgContactStatus3");
					break;
				case (4):
					status = getResourceBundle().getString("msgContactStatus4");
					break;
				}

				String body = ""
						+ getResourceBundle().getString("msgCustomer")
						+ " "
						+ " - " + " "
						+ contact.getCustomerLink().getCustomerNumber() + " "
						+ contact.getCustomerLink().getName() + "\r\n"
						+ getResourceBundle().getString("msgContact")
						+ contact.getCallNumber()
						+ ((contact.getContactCategory() != null && contact
								.getContactCategory().getDescription(
										getSession().getCurrentLanguage()) != null) ? contact
								.getContactCategory()
								.getDescription(getSession().getCurrentLanguage())
								.getDescription()
								: "")
						+ "\r\n"
						+ getResourceBundle().getString("msgCause")
						+ ((contact.getContactCause() != null && contact
								.getContactCause().getDescription(
										getSession().getCurrentLanguage()) != null) ? contact
								.getContactCause()
								.getDescription(getSession().getCurrentLanguage())
								.getDescription()
								: "")
						+ "\r\n"
						+ getResourceBundle().getString("msgStatus")
						+ status
						+ "\r\n"
						+ getResourceBundle().getString("msgReportedby")
						+ contact.getContactPersonName()
						+ "\r\n"
						+ getResourceBundle().getString("msgPriority")
						+ contact.getPriority()
						+ "\r\n"
						+ getResourceBundle().getString("msgFollowUpRequiredBy")
						+ contact.getFollowUpByUserName()
						+ "\r\n"
						+ getResourceBundle().getString("msgContactNotes")
						+ contact.getContactNotes()
						+ "\r\n"
						+ getResourceBundle().getString("msgFollowUpNotes")
						+ (contact.getFollowUpNotes() != null ? contact
								.getFollowUpNotes() : "");


				try {
					String[] to = new String[1];
					to[0] = dtoEmail.getMailTo();
					// A contact whose follow-up user has no address is skipped, and the user name
					// is added once to the returned list.
					if (to[0] == null) {
						if (!withoutEmail.contains(contact
								.getFollowUpByUserName()))
							withoutEmail.add(contact.getFollowUpByUserName());
						continue;
					}

					mailSender
							.sendEmail(
									to,
									null,
									null,
									emailSetting.getFromAccount(),
									getResourceBundle().getString("msgContact")
											+ " "
											+ contact.getCallNumber()
											+ " - "
											+ contact.getCustomerLink()
													.getCustomerNumber()
											+ " "
											+ contact.getCustomerLink()
													.getName()
											+ " "
											+ ((contact.getContactCategory() != null && contact
													.getContactCategory()
													.getDescription(
															getSession()
																	.getCurrentLanguage()) != null) ? contact
													.getContactCategory()
													.getDescription(
															getSession()
																	.getCurrentLanguage())
													.getDescription()
													: ""), body,
									(java.lang.String[]) null);
				} catch (SendEmailException see) {
					// A send failure is handled and the loop continues with the next contact.
					ExceptionHandlerServer.handle(see);
				}

			} else {
				throw new ServerArchipelException(getResourceBundle()
						.getString("msgEmail1")
						+ " "
						+ getResourceBundle()
								.getString("msgGenStatementsPlant")
						+ " "
						+ getSession().getCurrentBusinessUnit().getPlant()
								.getCode()
						+ " "
						+ getResourceBundle().getString("msgTypeLog")
						+ " "
						+ getResourceBundle().getString("msgEmail2")
						+ " "
						+ getResourceBundle().getString("msgAddSettings"));
			}

		}
		// Returns the names of follow-up users without an email address, with no duplicates.
		return withoutEmail;
	}


	/**
	 * @see obvatia.bl.contract.IContractMgr#
	 * 		getHighestFreqDelSchemePerCustomerPLPC(long, long,long,long)
	 */
	public DeliveryScheme getHighestFreqDelSchemePerCustomerPLPC(
			long customerID, long prodID, long sizeID, long fmID)
			throws ServerArchipelException {
		return pdDeliveryScheme.getHighestFreqDelSchemePerCustomerPLPC(
				customerID, prodID, sizeID, fmID);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#
	 * 		updateDeeDeliveryScheme(long, long)
	 */
	@AbsTransactional(doCommit = true)
	public void updateDeeDeliveryScheme(long plpcID, long deliverySchemeID)
			throws ServerArchipelException {
		pdProductListPerCustomer.updateDeeDeliveryScheme(plpcID,
				deliverySchemeID);
	}

	/**
	 * @see IPD#getAllOtherPLPCs(long, SelectionCriteria)
	 */
	public ArrayList getAllOtherPLPCs(long plpcID, SelectionCriteria sc)
			throws ServerArchipelException {
		return pdProductListPerCustomer.getAllOtherPLPCs(plpcID, sc);
	}

	/**
	 * @see IPD#updateChargeExcess(int, ArrayList)
	 */
	@AbsTransactional(doCommit = true)
	public void updateChargeExcess(int chargeExcess, ArrayList plpcIDs)
			throws ServerArchipelException {
		pdProductListPerCustomer.updateChargeExcess(chargeExcess, plpcIDs);
	}

	/**
	 * @see IPD#getPLPCDeliveryHistory(SelectionCriteria)
	 */
	public ArrayList getPLPCDeliveryHistory(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdProductListPerCustomer.getPLPCDeliveryHistory(sc);
	}

	/**
	 * @see IPD#getCollectionForRelatedLoanBilling(SelectionCriteria)
	 */
	public ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdRentalQuantityAdjustment
				.getCollectionForRelatedLoanBilling(sc);
	}

	/**
	 * @see IPD#getCollectionForReportResidualPoolItems(
	 *      SelectionCriteria, long)
	 */
	public ArrayList getCollectionForReportResidualPoolItems(
			SelectionCriteria sc, long customer_ID)
			throws ServerArchipelException {
		return pdResidualValueScheme.getCollectionForReportResidualPoolItems(
				sc, customer_ID);
	}

	/**
	 * @see IPD#updateEndDateOnCustContract(ContractCustomer)
	 */
	@AbsTransactional(doCommit = true)
	public void updateEndDateOnCustContract(ContractCustomer contractCust)
			throws ServerArchipelException {
		pdCustomerContracts.updateEndDateOnCustContract(contractCust);
	}

	/**
	 * @see IPD#disconnectPriceListFromContract( long, long, int )
	 */
	@AbsTransactional(doCommit = true)
	public void disconnectPriceListFromContract(long gpl_ID, long cpl_ID,
			int pricetype) throws ServerArchipelException {

		// Marks the contract link not agreed, sets the general price list's usage to 0, then
		// disconnects the customer price lists of that price list and type.
		pdContractPriceList.updateColumn("CONTRACTPRICELIST",
				"AGREED", cpl_ID, "N");
		pdGeneralPriceList.updateColumn("GENERALPRICELIST",
				"USAGE", gpl_ID, 0);
		pdPriceListPerCustomer.disconnectPriceListFromContract(gpl_ID,
				pricetype);
	}

	/**
	 * see IPD#isPriceListInUseByCustomers(long, int)
	 */
	public boolean isPriceListInUseByCustomers(long gpl_id, int priceType)
			throws ServerArchipelException {
		return pdPriceListPerCustomer
				.isPriceListInUseByCustomers(gpl_id, priceType);
	}

	/**
	 * see IPD#deletePriceListFromContractAndGeneralPriceList(long, long)
	 */
	@AbsTransactional(doCommit = true)
	public void deletePriceListFromContractAndGeneralPriceList(long cpl_id,
			long gpl_id) throws ServerArchipelException {

		// The contract link row is removed before the general price list it points at.
		pdContractPriceList.remove(cpl_id);
		pdGeneralPriceList.remove(gpl_id);
	}

	/**
	 * see IPD#arePricesDefinedForPriceList(long,int)
	 */
	public boolean arePricesDefinedForPriceList(long generalPriceListID,
			int priceType) throws ServerArchipelException {
		boolean arePricesDefinedForPriceList = false;
		arePricesDefinedForPriceList = pdGeneralPriceList
				.arePricesDefinedForPriceList(generalPriceListID, priceType);
		return arePricesDefinedForPriceList;
	}

	/**
	 * 
	 * see IPD#getAllActivePoolProductsPerCustomer(long, long)
	 */
	public ArrayList<Product> getAllActivePoolProductsPerCustomer(
			long customerID, long languageID) throws ServerArchipelException {
		return pdProductListPerCustomer
				.getAllActivePoolProductsPerCustomer(customerID, languageID);
	}

	/*
	 * @see IPD#getDeliveryPointOfEmployment(long, int)
	 */
	public long getDeliveryPointOfEmployment(long wearerID, int seqNr)
			throws ServerArchipelException {
		return pdWearer.getDeliveryPointOfEmployment(wearerID, seqNr);
	}

	public HashMap calculateVisitScheme(long customerID, long departmentID, int year, StandardDeliveryLine stdDeliveryLine, long languageID) throws ServerArchipelException {
		DeliverySchemeProcedures dsp = Main.getBean(DeliverySchemeProcedures.class);
		return dsp.calculateVisitScheme(customerID, departmentID, year, stdDeliveryLine, languageID);
	}

	public long getCutOffDateForProduct(long customerID, long productID) throws ServerArchipelException{
		// The cut-off date is converted to long, so a null date goes back in whatever form
		// fromDateToLong gives.
		return ABSUtil.fromDateToLong(pdCustomerActivities.getCutOffDateForProduct(customerID,productID));
	}

	public ArrayList getPLPDCollectionForInventoryTab(SelectionCriteria sc, long distribPointID) throws ServerArchipelException{
		return pdProductListPerDistributionPoint.getPLPDCollectionForInventoryTab(sc, distribPointID);
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPointForInventory(long plpdID) throws ServerArchipelException{
		return pdProductListPerDistributionPoint.getProductListPerDistributionPointForInventory(plpdID);
	}

	public ArrayList getCustomerSalesPricesOptimized(SelectionCriteria sc) throws ServerArchipelException{


		ArrayList data = null;
		ArrayList results = new ArrayList();


		ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

		boolean hasMASTERACCOUNTMANAGEMENT = AppServer.getInstance().hasModule("MASTERACCOUNTMANAGEMENT");
		boolean hasPriceRatification = AppServer.getInstance().hasModule("PRICERATIFICATION");

		boolean isChargeSpecialSizeDefinedForSales = AppServer.getInstance().hasModule("CHARGESPECIALSIZE") &&
				PriceTypeBySSChargeSpecialSize.isForSalesPrice(AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX"));

		// With a begin row of 0 the raw collection is returned; otherwise each price is mapped to
		// a table row, with a fresh row helper per price built from module flags read once above.
		data = pdCustomerSalesPrice.getCollection(sc);
		if(sc.getBeginRow() == 0)
			return data;

		Iterator it = data.iterator();
		while(it.hasNext()){
			GenericPrice gp = (GenericPrice) it.next();
			CustomerSalesPriceTableRowHelper rowHelper = new CustomerSalesPriceTableRowHelper(AppServer.getInstance(),
			                                                res.getString("lblMultiple"),
			                                                getSession().getCurrentLanguage(),
			                                                hasMASTERACCOUNTMANAGEMENT,
			                                                hasPriceRatification,
			                                                isChargeSpecialSizeDefinedForSales);
			results.add(rowHelper.mapObjectToRow(gp));
		}

		return results;

	}

	public GenericPrice findInsurancePrice (long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long date, boolean hasImageCare) throws ServerArchipelException {
		return Main.getBean(PricesPDHelper.class).findInsurancePrice(customerID, productID, sizeDefinitionID, finishingMethodID, ABSUtil.fromLongToDate(date), hasImageCare);
	}

	public GenericPrice findBudgetPrice (long customerID, long productID, long sizeDefinitionID, int priceComponent, long date) throws ServerArchipelException {
		return Main.getBean(PricesPDHelper.class).findBudgetProtectionPrice(customerID, productID, sizeDefinitionID, priceComponent, ABSUtil.fromLongToDate(date));
	}

	public ArrayList getGeneralPriceLists(SelectionCriteria sc) throws ServerArchipelException{
		return pdGeneralPriceList.getCollection(sc);
	}

	public long getNextDeliveryDatePerSDL(long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, boolean perPLPC, long productID, long sizeDefinitionID, long fmID, boolean isOutscanBulk) throws ServerArchipelException {
		// Searches from today with -1 for the delivery point and the per-product filters passed
		// along.
		Date date = Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDate(new Date(System.currentTimeMillis()), customerID, departmentID, typeOfMerchandise,
		                                                                                                        checkNonBusinessDays, -1L, perPLPC, productID, sizeDefinitionID, fmID, isOutscanBulk);
		return ABSUtil.fromDateToLong(date);
	}

	public double calculateActualReplacementPrice( ProductListPerCustomer plpc, UniqueItemFixedInfo uif) throws ServerArchipelException {
		return contractService.calculateActualReplacementPrice(plpc, uif);
	}

	public ArrayList getAllContractPurchaseOrders (SelectionCriteria sc, boolean showOnlyActive) throws ServerArchipelException{
		return pdContractPurchaseOrder.getCollection(sc,showOnlyActive);
	}

	public PersistentObject getContractPurchaseOrder (long id) throws ServerArchipelException{
		// Loads the purchase order and attaches the DTOs of its linked customers.
		ContractPurchaseOrder obj = new ContractPurchaseOrder(id);
		pdContractPurchaseOrder.load(obj);
		obj.setContractPOCustomers(pdContractPOCustomer.getContractPOCustomerDTOsForContractPurchaseOrderID(id));
		return obj;
	}

	@AbsTransactional(doCommit=true)
	public long addContractPurchaseOrder (ContractPurchaseOrder cpo) throws ServerArchipelException{
		return contractService.addContractPurchaseOrder(cpo);
	}

	@AbsTransactional(doCommit=true)
	public void updateContractPurchaseOrder (ContractPurchaseOrder cpo) throws ServerArchipelException{
		contractService.updateContractPurchaseOrder(cpo);
	}


	@AbsTransactional(doCommit=true)
	public void deleteContractPurchaseOrder(long id) throws ServerArchipelException{
		pdContractPurchaseOrder.remove(id);
	}


	@AbsTransactional(doCommit=true)
	public void updateContractPOInvLineTypeCollection(ArrayList parentIDs, ArrayList contractPOInvLineType) throws ServerArchipelException{
		// Link rows are added and removed with these statements, the insert taking purchase order,
		// invoice line type, user and timestamp; only the first parent ID is used.
		String addSqlStatement = "insert into CONTRACTPOINVOICELINETYPE(CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
		String removeSqlStatement = "delete from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? and INVOICELINETYPE_ID = ? ";
		pdInvoiceLineType.updateRelatedChildren(addSqlStatement, removeSqlStatement,
		                                        (Long) parentIDs.get(0), contractPOInvLineType);

	}

	public ArrayList loadContractPOInvLineTypeCollection(ArrayList parentIDs) throws ServerArchipelException{
		// only the first element of parentIDs is used: the id of the contract purchase order
		String loadSqlStatement = "select CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? ";
		return pdInvoiceLineType.loadRelatedChildren(loadSqlStatement, (Long) parentIDs.get(0), "obvatia.bl.billing.InvoiceLineType");
	}

	public boolean existDifferentDefBUForCustLinkedToPO(long contractPurchaseOrderID) throws ServerArchipelException{
		return pdContractPurchaseOrder.existDifferentDefBUForCustLinkedToPO(contractPurchaseOrderID);

	}

	public PersistentObject getContractPurchaseOrderLine (long id) throws ServerArchipelException{
		ContractPurchaseOrderLine obj = new ContractPurchaseOrderLine(id);
		pdContractPurchaseOrderLine.load(obj);
		return obj;
	}

	@AbsTransactional(doCommit=true)
	public long addContractPurchaseOrderLine (ContractPurchaseOrderLine obj) throws ServerArchipelException{
		return pdContractPurchaseOrderLine.create(obj);
	}

	@AbsTransactional(doCommit=true)
	public void updateContractPurchaseOrderLine (ContractPurchaseOrderLine obj) throws ServerArchipelException{
		pdContractPurchaseOrderLine.store(obj);
	}

	@AbsTransactional(doCommit=true)
	public void deleteContractPurchaseOrderLine(long id) throws ServerArchipelException{
		pdContractPurchaseOrderLine.remove(id);
	}


	@AbsTransactional(doCommit=true)
	public void updatePLPDQtyCurrentYear(long plpdID, long qty) throws ServerArchipelException{
		// Writes the quantity into PLANNEDDELQTYCURRENTYEAR of the one row with this ID.
		pdProductListPerDistributionPoint.updateColumn("PRODUCTLISTPERDISTRIBPOINT", "PLANNEDDELQTYCURRENTYEAR", plpdID, Long.valueOf(qty));


	}

	public boolean isPriceForVolume1(long prod_id, long size_id, long gpl_id, long gsp_id, int mode) throws ServerArchipelException{
		return pdGeneralSalesPrice.isPriceForVolume1(prod_id, size_id, gpl_id, gsp_id, mode);
	}

	public boolean hasGeneralPriceListWithVolumePricing(long cust_id, long prod_id, long size_id) throws ServerArchipelException{
		return pdGeneralPriceList.hasGeneralPriceListWithVolumePricing(cust_id, prod_id, size_id);
	}

	public int noOfCPSameCombinedTransportationNr(long custID, int combinedTransportationNr, long standarddeliveryID) throws ServerArchipelException {
		return pdStandardDelivery.noOfCPSameCombinedTransportationNr(custID, combinedTransportationNr, standarddeliveryID);
	}

	public ArrayList getAllReferenceWeighingPerCustomers(SelectionCriteria sc) throws ServerArchipelException{
		// Caching is switched on before the read, as for product groups per customer.
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdReferenceWeighing.getCollection(sc);
	}

	public PersistentObject getReferenceWeighingPerCustomer(long id) throws ServerArchipelException {
		ReferenceWeighing obj = new ReferenceWeighing(id);
		pdReferenceWeighing.load(obj);
		return obj;
	}

	@AbsTransactional(doCommit=true)
	public long addReferenceWeighingPerCustomer (ReferenceWeighing obj) throws ServerArchipelException{
		return pdReferenceWeighing.create(obj);
	}

	@AbsTransactional(doCommit=true)
	public void updateReferenceWeighingPerCustomer (ReferenceWeighing obj) throws ServerArchipelException{
		pdReferenceWeighing.store(obj);
	}

	@AbsTransactional(doCommit=true)
	public void deleteReferenceWeighingPerCustomer (long id) throws ServerArchipelException{
		pdReferenceWeighing.remove (id);
	}

	@AbsTransactional(doCommit=true)
	public void deleteReferenceWeighingDetails (long id) throws ServerArchipelException{
		pdReferenceWeighingDetails.remove(id);
	}

	public PersistentObject getReferenceWeighingDetails (long id) throws ServerArchipelException {
		ReferenceWeighingDetails obj = new ReferenceWeighingDetails(id);
		pdReferenceWeighingDetails.load(obj);
		return obj;
	}

	@AbsTransactional(doCommit=true)
	public long addReferenceWeighingDetails (ReferenceWeighingDetails obj) throws ServerArchipelException{
		return pdReferenceWeighingDetails.create(obj);
	}

	@AbsTransactional(doCommit=true)
	public void updateReferenceWeighingDetails (ReferenceWeighingDetails obj) throws ServerArchipelException{
		pdReferenceWeighingDetails.store(obj);
	}

	public boolean existAnotherReferenceWeighingWithHigherDate(long customerID, long weighingCategoryID, long lWeighingDate, long referenceWeighingID) throws ServerArchipelException{

		Date weighingDate = ABSUtil.fromLongToDate(lWeighingDate);
		// The converted weighing date goes to the data layer with the reference weighing ID beside
		// it.
		return pdReferenceWeighing.existAnotherReferenceWeighingWithHigherDate(customerID, weighingCategoryID, weighingDate, referenceWeighingID);
	}

	public double getPieceWeight(long productID, long sizeID) throws ServerArchipelException{
		return pdReferenceWeighingDetails.getPieceWeight(productID, sizeID);
	}

	// get product size without having a customerID
	public ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		// The product size is found and then loaded in full before it is returned.
		ProductSize ps = pdProductSize.getProductSize(productID,sizeDefinitionID);
		pdProductSize.load(ps);
		return ps;
	}
	/**
	 * Gets the general prices for the ratification dialog by price type, general price list and currency.
	 * @param priceType
	 * @param generalPriceListID
	 * @param currencyID
	 * @throws ServerArchipelException
	 */
	public List<DTOPriceRatification> getGeneralPricesForRatificationDialog(int priceType,
	        long generalPriceListID, long currencyID) throws ServerArchipelException {
		return pdGeneralPriceList.getGeneralPricesForRatificationDialog(priceType, generalPriceListID, currencyID);
	}

	@AbsTransactional(doCommit = true)
	public void confirmRatificationForGeneralPrices(List<DTOPriceRatification> prices)
	                                                                                 throws ServerArchipelException {
		pdGeneralPriceList.confirmRatification(prices);
	}

	@AbsTransactional(doCommit = true)
	public void deleteGeneralPricesForRatification(List<DTOPriceRatification> prices)
	                                                                                 throws ServerArchipelException {
		pdGeneralPriceList.deleteForRatification(prices);
	}
	/*
	 *  get General Discount for ratification dialog
	 */
	public List<DTOPriceRatification> getGeneralDiscountsForRatificationDialog(int priceType,
	        long generalPriceListID) throws ServerArchipelException {
		return pdGeneralDiscountList.getGeneralDiscountsForRatificationDialog(priceType,generalPriceListID);
	}

	@AbsTransactional(doCommit = true)
	public void confirmRatificationForGeneralDiscounts(List<DTOPriceRatification> prices)
	                                                                                     throws ServerArchipelException {
		pdGeneralDiscountList.confirmRatification(prices);
	}

	@AbsTransactional(doCommit = true)
	public void deleteGeneralDiscountsForRatification(List<DTOPriceRatification> prices)
	                                                                                    throws ServerArchipelException {
		pdGeneralDiscountList.deleteForRatification(prices);
	}
	/*
	 *  get Customer Prices for ratification dialog
	 */
	public List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long customerID,
			                                                                 int priceType,
	                                                                         long currencyID) throws ServerArchipelException {

		return pdPriceListPerCustomer.getCustomerPricesForRatificationDialog(customerID, priceType, currencyID);

	}

	@AbsTransactional(doCommit = true)
	public void confirmRatificationForCustomerPrices(List<DTOPriceRatification> prices)
	                                                                                   throws ServerArchipelException {

		pdPriceListPerCustomer.confirmRatification(prices);

	}

	@AbsTransactional(doCommit = true)
	public void deleteCustomerPricesForRatification(List<DTOPriceRatification> prices)
	                                                                                  throws ServerArchipelException {

		pdPriceListPerCustomer.deleteForRatification(prices);

	}
	/*
	 *  get Customer Discounts for ratification dialog
	 */
	public List<DTOPriceRatification> getCustomerDiscountsForRatificationDialog(long customerID,
			                                                                     int priceType
	                                                                             ) throws ServerArchipelException {
		return pdDiscountListPerCustomer.getCustomerDiscountsForRatificationDialog(customerID, priceType);
	}

	@AbsTransactional(doCommit = true)
	public void confirmRatificationForCustomerDiscounts(List<DTOPriceRatification> prices)
	                                                                                      throws ServerArchipelException {
		pdDiscountListPerCustomer.confirmRatification(prices);
	}

	@AbsTransactional(doCommit = true)
	public void deleteCustomerDiscountsForRatification(List<DTOPriceRatification> prices)
	                                                                                     throws ServerArchipelException {
		pdDiscountListPerCustomer.deleteForRatification(prices);
	}

	public POUpdateInfo getPOUpdateInfo(long contractId) throws ServerArchipelException{
		return pdContract.getPOUpdateInfo(contractId);
	}

	public ArrayList<ContractCompliancy> getAllContractCompliancyForContract(long contractID) throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		// Every compliancy of the contract is read, and each gets its attribute and contract info
		// loaded.
		sc.addCondition("contract_id", SelectionCriteria.EQUAL, Long.valueOf(contractID), SelectionCriteria.AND);
		ArrayList<ContractCompliancy> list = pdContractCompliancy.getCollection(sc);

		for (ContractCompliancy cc : list) {
			pdContractAttribute.loadInfo(cc.getContractAttribute());
			pdContract.loadInfo(cc.getContract());
		}
		return list;

	}

	@AbsTransactional(doCommit = true)
	public void applyCompliancyTemplateToContract(long contractID, long compliancyTemplateID) throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("contract_id", SelectionCriteria.EQUAL, Long.valueOf(contractID), SelectionCriteria.AND);
		ArrayList<ContractCompliancy> existingCCList = pdContractCompliancy.getCollection(sc);

		ArrayList<CompliancyTemplateLine> ctlList = pdCompliancyTemplateLine.loadAll(compliancyTemplateID);

		// Each template line updates the compliancy with the same attribute ID or, when there is
		// none, creates one.
		boolean contractCompliancyUpdatedOrAdded = false;
		for (Iterator iterator = ctlList.iterator(); iterator.hasNext();) {
			boolean ccFound = false;
			CompliancyTemplateLine ctl = (CompliancyTemplateLine) iterator.next();
			for (Iterator iterator2 = existingCCList.iterator(); iterator2.hasNext();) {
				ContractCompliancy contractCompliancy = (ContractCompliancy) iterator2.next();
				if(contractCompliancy.getContractAttribute().getID() == ctl.getContractAttribute().getID()){
					contractCompliancy.setCompliancyRule(ctl.getCompliancyRule());
					pdContractCompliancy.store(contractCompliancy);
					ccFound = true;
					contractCompliancyUpdatedOrAdded = true;
				}
			}

			if(!ccFound) {
				ContractCompliancy cc = new ContractCompliancy();
				cc.setCompliancyRule(ctl.getCompliancyRule());
				cc.setContract(new Contract(contractID));
				cc.setContractAttribute(ctl.getContractAttribute());
				pdContractCompliancy.create(cc);
				contractCompliancyUpdatedOrAdded = true;
			}
		}

		// The flag stays false only when the template has no lines, since every line either
		// updates or creates; this pass therefore runs just for an empty template, and then
		// removes every existing compliancy of the contract.
		if (!contractCompliancyUpdatedOrAdded) {
			for (Iterator iterator = existingCCList.iterator(); iterator.hasNext();) {
				ContractCompliancy cc =(ContractCompliancy) iterator.next();
				boolean ccFound = false;
				for (Iterator iterator2 = ctlList.iterator(); iterator2.hasNext();) {
					CompliancyTemplateLine ctl = (CompliancyTemplateLine) iterator2.next();
					if(cc.getContractAttribute().getID() == ctl.getContractAttribute().getID())
						ccFound = true;

				}
				if(!ccFound) {
					pdContractCompliancy.remove(cc.getID());
				}

			}
		}


		// The template ID is recorded on the contract row in every case.
		pdContract.updateColumn("CONTRACT", "COMPLIANCYTEMPLATE_ID", contractID, Long.valueOf(compliancyTemplateID));

	}



	public ArrayList getContractInUseByCustomers (SelectionCriteria sc) throws ServerArchipelException{
		return pdContractCustomer.dynamicGetCollection(sc);
	}

	public boolean isSystemUserInMaintenanceGroup(long contractID, long systemUserID) throws ServerArchipelException {

		return pdContract.isSystemUserInMaintenanceGroup(contractID, systemUserID);
	}

    @Override
    public boolean existsCustAndPriceType(long customerID, int priceType) throws ServerArchipelException {
        return pdPriceListPerCustomer.existsCustAndPriceType(customerID, priceType);

    }

    @Override
    @AbsTransactional(doCommit = true)
    public ContractPriceList saveAllGeneralContractPrices(int priceType, final Contract contract, final ArrayList prices) throws ServerArchipelException {
        return contractService.saveAllGeneralContractPrices(priceType, contract, prices);
    }

    @Override
    public GenericPrice findGeneralContractPrice(final int priceType, final GeneralPriceList priceList, final PersistentObject po, final long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        // The general contract price is searched with the two trailing flags true and false.
        return Main.getBean(PricesPDHelper.class).findGeneralPrice(priceType, priceList, po, date, true, false);
    }

    @Override
    public ArrayList findGeneralPrice(final int priceType, final GeneralPriceList priceList, final PersistentObject parentPO, final long ldate) throws ServerArchipelException {
        final Date date = ABSUtil.fromLongToDate(ldate);
        // Returns all general prices from the date up to the maximum date; the discount search
        // below uses the same helper method with false in the first flag.
        return Main.getBean(PricesPDHelper.class).findGeneralPrice(priceType, priceList, parentPO, date, ABSUtil.getABSMaxDate(), true, true);
    }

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
        return Main.getBean(PricesPDHelper.class).findGeneralPrice(priceType, priceList, parentPO, date, ABSUtil.getABSMaxDate(), false, true);
    }

    @Override
    public ArrayList getContractDiscountLists(SelectionCriteria selectionCriteria, long contractID) throws ServerArchipelException {
        ArrayList discountLists = null;
        // Any failure is logged and null returned.
        try {
            discountLists = pdGeneralDiscountList.loadBothDiscountlists(selectionCriteria, contractID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return discountLists;
    }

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

    @Override
    @AbsTransactional(doCommit = true)
    public void updateCompliancyRuleForAllContractProducts(long contractID, int compliancyRule, String groupAttributeTableName) throws ServerArchipelException {
        pdContractCompliancy.updateCompliancyRuleForAllContractProducts(contractID, compliancyRule, groupAttributeTableName);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void saveAllCompliancyContractAttributes(ArrayList<CompliancyGroupAttributes> lines, long contractID) throws ServerArchipelException {
        // A null or empty list stores nothing.
        if (lines == null || lines.size() == 0) {
            return;
        }
        pdCompliancyGroupAttributes.storeAll(contractID, lines);
    }

    @Override
    public ArrayList<CompliancyGroupAttributes> loadAllForAttributeGroup(long parentID, int groupNumber) throws ServerArchipelException {
        return pdCompliancyGroupAttributes.loadAllForAttributeGroup(parentID, groupNumber);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateCompliancyRulePricingForAllContractProducts(long contractID, int compliancyRule) throws ServerArchipelException {
        pdContractProductBilling.updateCompliancyRulePricingForAllContractProducts(contractID, compliancyRule);

    }

    @Override
    public ArrayList<GenericPrice> findContractChangesPerWeekPrices(long contractID, long contractEndDate, ProductListPerCustomer po, boolean checkFreq, boolean matchExactCustomerFrequency, String contractCode) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        // Price lists are picked by contract code, ignoring case, and the contract end date is
        // used as the search date.
        sc.addCondition("code", SelectionCriteria.EQUAL_IGNORE_CASE, contractCode, SelectionCriteria.AND);
        ArrayList contractPriceLists = pdGeneralPriceList.loadBothPricelists(sc, contractID);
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

    @Override
    @AbsTransactional(doCommit = true)
    public void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction routetransaction) throws ServerArchipelException {
        pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen(routetransaction);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateContractAdjustmentsTransactionsForCheckInDeliveryScreen(RouteTransaction routetransaction) throws ServerArchipelException {
        // The delivery screen variant runs the check-in update and then the one for the same
        // department.
        pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen(routetransaction);
        pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment(routetransaction);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateAllContractAdjustmentsTransactionsForCheckInScreen(ArrayList<RouteTransaction> routeTransactionList) throws ServerArchipelException {

        // Each transaction is updated in turn with the check-in screen update.
        for (RouteTransaction rt : routeTransactionList) {
            pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen(rt);
        }
    }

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
        // Sets the end date of the contract product through updateEndDate.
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
