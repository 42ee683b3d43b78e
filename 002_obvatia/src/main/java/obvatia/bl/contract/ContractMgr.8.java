package obvatia.bl.contract;
import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAmendment;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.ContractTablePDHelper;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDefResidualValueScheme;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPlantsPerRSContract;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResValSchemePerPLPCReasonCode;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDBusinessUnitActivities;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Service facade over the contract, product list per customer and standard delivery data access
 * objects. Methods marked with doCommit commit their work; the rest only read.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {

    private transient IPDProductGroupPerCustomer pdProductGroupPerCustomer;
    private transient IPDStandardDelivery pdStandardDelivery;
    private transient IPDStandardDeliveryLine pdStandardDeliveryLine;
    private transient IPDProductListPerCustomer pdProductListPerCustomer;
    private transient IPDCustomer pdCustomer;
    private transient IPDProduct pdProduct;
    private transient IPDFinishingMethod pdFinishingMethod;
    private transient IPDSizeDefinition pdSizeDefinition;
    private transient IPDBusinessUnit pdBusinessUnit;
    private transient IPDGeneralPriceList pdGeneralPriceList;
    private transient IPDPriceListPerCustomer pdPriceListPerCustomer;
    private transient IPDResValSchemePerPLPCReasonCode pdResValSchemePerPLPCReasonCode;
    private transient IPDDefResidualValueScheme pdDefResidualValueScheme;
    private transient IPDCustomerActivities pdCustomerActivities;
    private transient IPDBusinessUnitActivities pdBusinessUnitActivities;
    private transient IPDProductGroup pdProductGroup;
    private transient IPDContractAmendment pdContractAmendment;
    private transient IPDContractCustomer pdCustomerContracts;
    private transient IPDContract pdContract;
    private transient IPDAddress pdAddress;
    private transient IPDContractPriceList pdContractPriceList;
    private transient IPDStatus pdStatus;
    private transient IPDContractPurchaseOrder pdContractPurchaseOrder;
    private transient IPDPlantsPerRSContract pdPlantsPerRSContract;
    @AbsTransactional(doCommit = true)
    public long addResValSchemePerPLPCReasonCode(ResValSchemePerPLPCReasonCode obj) throws ServerArchipelException {
        return pdResValSchemePerPLPCReasonCode.create(obj);
    }

    @AbsTransactional(doCommit = true)
    public void updateResValSchemePerPLPCReasonCode(ResValSchemePerPLPCReasonCode obj) throws ServerArchipelException {
        pdResValSchemePerPLPCReasonCode.store(obj);
    }

    public PersistentObject getResValSchemePerPLPCReasonCode(long id) throws ServerArchipelException {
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
        return ((PricesPDHelper)Main.getBean(PricesPDHelper.class)).isWashCOGPriceDefined();
    }

    public ArrayList getAllProductsWithCOGPrice() throws ServerArchipelException {
        return ((PricesPDHelper)Main.getBean(PricesPDHelper.class)).getAllProductsWithCOGPrice();
    }

    public ArrayList getAllSizesWithCOGPrice(long productID) throws ServerArchipelException {
        return ((PricesPDHelper)Main.getBean(PricesPDHelper.class)).getAllSizesWithCOGPrice(productID);
    }

    public ArrayList getAllFinMethodsWithCOGPrice(long productID, long sizeDefID) throws ServerArchipelException {
        return ((PricesPDHelper)Main.getBean(PricesPDHelper.class)).getAllFinMethodsWithCOGPrice(productID, sizeDefID);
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

    /**
     * Creates a product list per customer line for the customer, active from today until the
     * system's maximum date. It also makes sure that the customer's product group link and
     * activity for the current business unit exist. Fails with an exception when no business unit
     * activity is defined for the product group's activity.
     */
    @AbsTransactional(doCommit = true)
    public ProductListPerCustomer createPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
        Customer customer = new Customer(customerID);
        pdCustomer.loadInfo(customer);
        Product product = new Product(productID);
        pdProduct.loadInfo(product);
        // The product group must be loaded here, because its ID, its activity and the default
        // residual value scheme lookup below all read from it.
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
        plpc.setDateActive(date);
        plpc.setDateInactive(ABSUtil.getABSMaxDate());
        plpc.setCodeUniquely(true);
        plpc.setBillingMethod(4);
        plpc.setDelayedEvenExchange(customer.getReturnGarments());
        plpc.setCustomerRelated(customer.getCustomerRelated() != 0);
        // The default scheme depends on the customer's market segment and the product group. A
        // result of zero or less means there is no default, and the line is then created without a
        // residual value scheme.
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
            // The product group link per customer is created only when loading it throws
            // NoDataFoundException, so an existing link is never duplicated and an inactive one is
            // left inactive.
            pdProductGroupPerCustomer.loadInfo(pgpc, false);
        } catch (NoDataFoundException ndfe) {
            pgpc.setActive(true);
            pdProductGroupPerCustomer.create(pgpc);
        }
        CustomerActivities ca = new CustomerActivities();
        ca.setCustomer(customer);
        ca.setActivity(product.getProductGroup().getActivity());
        ca.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
        // The activity is looked up for the current business unit of the session. A customer that
        // already has this activity keeps its existing invoice business unit.
        try {
            pdCustomerActivities.loadInfo(ca);
        } catch (NoDataFoundException ndfe) {
            // Not found.
            BusinessUnitActivities bua = (BusinessUnitActivities)pdBusinessUnitActivities.loadBUA(
                    product.getProductGroup().getActivity().getID(),
                    getSession().getCurrentBusinessUnit().getID()
            );
            if (bua == null) {
                throw new ServerArchipelException("Plpc not created, business unit activity not defined for activity ID " + product.getProductGroup().getActivity().getID());
            }
            // The invoice business unit is taken from the business unit activity, not from the
            // current business unit.
            ca.setInvoiceBusinessUnit(bua.getInvoicedbyBussinesUnit());
            ca.setCutOffDate(null);
            ca.setFinalInvoiceCreated(false);
            pdCustomerActivities.create(ca);
        }
        // This reloads the stored line so that the returned object, and the codes used for the
        // contact below, reflect what was persisted.
        pdProductListPerCustomer.load(plpc);
        if (contractService.hasModuleContactManager()) {
            BusinessUnit businessUnit = new BusinessUnit(getSession().getCurrentBusinessUnit().getID());
            pdBusinessUnit.loadInfo(businessUnit);
            // A contact is created only when the module is present and the business unit's setting
            // is 2 or 3. Any other value skips it.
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
        // One date is taken for the whole call, so that the line load and every fallback product
        // list lookup use the same moment.
        java.sql.Date cDate = new java.sql.Date(System.currentTimeMillis());
        StandardDelivery standardDelivery = (StandardDelivery)pdStandardDelivery.getStandardDeliveryMinInfoForWeb(id);
        standardDelivery.setAllStandardDeliveryHistories(pdStandardDeliveryLine.loadAll(id, false, cDate, languageID, -1, false, false, true));
        // The load may return null. In that case the delivery is returned without lines and
        // neither filter runs.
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
                // A line linked directly to a product list per customer uses that record.
                // Otherwise the record active today is looked up by the customer, product, size
                // and finishing method of the line's distribution point list. This lookup may
                // return null, and the line then keeps its standard code and description.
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
                    if (plpc.getCustomCode() != null)
                        sdl.getProductListPerDistrPoint().getProduct().setCode(plpc.getCustomCode());
                    if (plpc.getCustomDescription() != null) {
                        // All descriptions are replaced by the single custom one, so the product
                        // carries a description only in the requested language.
                        sdl.getProductListPerDistrPoint().getProduct().removeAllDescriptions();
                        sdl.getProductListPerDistrPoint().getProduct().addDescription(new DescriptionObject('X', new Language(languageID), plpc.getCustomDescription()));
                    }
                }
            }
            // Keep only one line per product list per distribution point.
            if (onlyForNormStock) {
                // The normal stock filter above may already have emptied this list, but it cannot
                // be null here because the outer null check passed.
                ArrayList allLines = standardDelivery.getAllStandardDeliveryHistories();
                if (allLines == null) {
                    allLines = new ArrayList();
                }
                ArrayList newLines = new ArrayList();
                it = allLines.iterator();
                while (it.hasNext()) {
                    sdl = (StandardDeliveryLine)it.next();
                    // The first line for each distribution point product list wins, in the order
                    // the load returned them. contains compares the boxed IDs with equals, so
                    // equal IDs match.
                    if (newLines.contains(sdl.getProductListPerDistrPoint().getID())) {
                        it.remove();
                    }
                    else {
                        newLines.add(sdl.getProductListPerDistrPoint().getID());
                    }
                }
                // An empty result is stored as null, which keeps it consistent with the null check
                // callers apply to a delivery with no lines.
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
        return pdCustomerContracts.loadAll(customerID, onlyShowActive);
    }

    public ArrayList loadAllAvailableContracts(SelectionCriteria sc, int select, String containsValue, long custID, long linkedToCustID) throws ServerArchipelException {
        return pdCustomerContracts.loadAllAvailableContracts(sc, select, containsValue, custID, linkedToCustID);
    }

    @AbsTransactional(doCommit = true)
    public void storeAllContractCustomer(long customerID, ArrayList contracts) throws ServerArchipelException {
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
        ContractTablePDHelper pdContractTableHelper = (ContractTablePDHelper)Main.getBean(ContractTablePDHelper.class);
        return pdContractTableHelper.dynamicGetCollectionForSearchField(pl, sc);
    }

    public PersistentObject getContract(long id) throws ServerArchipelException {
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

    /**
     * Loads a contract with its price lists, address, employee data, amendments and purchase
     * orders. A contract customer ID greater than zero overrides contractID with that link's
     * contract. If that link fails to load, the error is handled and null is returned.
     */
    public PersistentObject getContractAndBothPricelists(long contractCustID, long contractID) throws ServerArchipelException {
        obvatia.bl.contract.Contract contract = new obvatia.bl.contract.Contract();
        ContractCustomer contractC = null;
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
        pdContract.loadDetails(contract);
        SelectionCriteria sc = new SelectionCriteria();
        // The price lists are loaded with empty selection criteria, so no extra filter is applied.
        contract.setContractGeneralPricelist(pdGeneralPriceList.loadBothPricelists(sc, contract.getID()));
        if (contract.getAddress() != null) {
            pdAddress.load(contract.getAddress());
        }
        pdContract.loadEmployeeData(contract);
        sc = new SelectionCriteria();
        sc.addCondition("CONTRACT_ID", 1, Long.valueOf(contract.getID()), 9);
        contract.setContractAmendments(pdContractAmendment.getCollection(sc));
        // This criteria object is built but is replaced before it is used.
        sc = new SelectionCriteria();
        sc.addCondition("code", 1, contract.getCode(), 9);
        if (contractC != null) {
            contract.setCustomerContractCache(contractC);
        }
        sc = new SelectionCriteria();
        sc.addCondition("CONTRACT_ID", 1, Long.valueOf(contract.getID()), 9);
        contract.setContractPurchaseOrderList(pdContractPurchaseOrder.getCollection(sc));
        return contract;
    }

    public ContractCustomer getActiveCustomerContract(long customerID, long lDate) throws ServerArchipelException {
        java.sql.Date dDate = ABSUtil.fromLongToDate(lDate);
        return pdCustomerContracts.getActiveContractCustomer(customerID, dDate);
    }

    @AbsTransactional(doCommit = true)
    public void updateContractAndBothPricelists(Contract contract) throws ServerArchipelException {
        if (contract.getAddress() != null) {
            // An address ID of -1 marks a new address. Any other ID is treated as existing and
            // updated.
            if (contract.getAddress().getID() == -1) {
                pdAddress.create(contract.getAddress());
            }
            else {
                pdAddress.store(contract.getAddress());
            }
        }
        // A status without a positive ID is resolved through its unique index before storing, so
        // that the contract references an existing status row.
        if (contract.getStatus() != null && contract.getStatus().getID() <= 0) {
            pdStatus.loadByUniqueIndex(contract.getStatus());
        }
        pdContract.store(contract);
        // Any termination date other than the system's maximum date counts as a termination, and
        // the contract's references are ended as well.
        if (ABSUtil.compareSQLDates(contract.getTerminationDate(), ABSUtil.getABSMaxDate()) != 0) {
            // Terminate the references to the contract.
            pdContract.terminateContractReferences(contract);
        }
        if (contract.getCustomer() != null) {
            // Create the contract customer link if it does not exist yet.
            try {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("contract", 1, Long.valueOf(contract.getID()), 9);
                sc.addCondition("customerID", 1, Long.valueOf(contract.getCustomer().getID()), 9);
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

        // Plants per contract are stored only for contracts of category 4. For other categories
        // the plant list is not written.
        if (contract.getCategory() == 4) {
            pdPlantsPerRSContract.storeAll(contract.getID(), contract.getPlantsPerRSContractList());
        }
    }
}
