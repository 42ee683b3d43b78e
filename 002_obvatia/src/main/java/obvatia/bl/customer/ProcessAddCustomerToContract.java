/*
 * Links one customer to a contract and copies the contract's purchase orders, price lists and
 * products down to that customer. initialize must run first: it stores every parameter and reads
 * the delivery-days setting, and doProcess then runs four steps in a fixed order. Step one creates
 * or finds the contract-customer row, and that object's ID and date range feed every later insert.
 * Each copied record gets the overlap of its own dates and the contract-customer dates. Three
 * selection codes decide whether each later step copies everything available, only a given list,
 * or nothing, and progress goes to an optional callback.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductAddBilling;
import obvatia.bl.contract.ContractProductBgProtection;
import obvatia.bl.contract.ContractProductBilling;
import obvatia.bl.contract.ContractProductMiscellaneous;
import obvatia.bl.contract.ContractProductOrderDelivery;
import obvatia.bl.contract.ContractProductPLPC;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractPOCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductPLPC;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Proses di balik Contract Customer dan POCustomer dan PL-PC dan CProduct
 * 
 */
@Service
@Scope("prototype")
public class ProcessAddCustomerToContract implements MethodObject {

    // Semua Dal di proses ini
    IPDContractCustomer pdContractCustomer;
    IPDContractPurchaseOrder pdContractPurchaseOrder;
    IPDContractPOCustomer pdContractPOCustomer;
    IPDContractPriceList pdContractPriceList;
    IPDPriceListPerCustomer pdPriceListPerCustomer;
    IPDContractProduct pdContractProduct;
    IPDProductListPerCustomer pdProductListPerCustomer;
    IPDContractProductPLPC pdContractProductPLPC;
    
    /**
     * Used to load customer data before the product step, and to store and read delivery days per
     * merchandise type.
     */
    private IPDCustomer pdCustomer;
    private IPDProduct pdProduct;
    
    // Properties di dalam proses
    private Contract contract = null;
    /**
     * Optional progress callback; when it is null, doProcess reports no progress but still does
     * all the work.
     */
    private CallbackObject pl = null;

    private Customer customer = null;
    /**
     * Both bounds stay -1 until initialize sets them; ABSUtil.fromLongToDate turns them into the
     * contract-customer dates.
     */
    private long startDateLong = -1;
    private long endDateLong = -1;

    /**
     * Each selection code is acted on only when it is 0 (copy everything the data layer reports as
     * available) or 2 (copy only the matching selected list); any other value skips that step.
     */
    private int rbCopyPOSelected = -1;
    /**
     * Read only when rbCopyPOSelected is 2; a null or empty list inserts nothing.
     */
    private ArrayList<ContractPurchaseOrder> selectedContractPurchaseOrders = null;

    private int rbCopyPriceListSelected = -1;
    private ArrayList<ContractPriceList> selectedContractPriceLists = null;

    private int rbCopyProductSelected = -1;
    /**
     * Contract product IDs that are passed as a filter to getContractProductsForCopyPLPC when
     * rbCopyProductSelected is 2.
     */
    private ArrayList<Long> selectedContractProductIDs = null;
    
    /**
     * False by default and stays false if reading the setting fails, so customer delivery days are
     * then never attached to product records.
     */
    private boolean deliveryDaysUS;

    /**
     * Method yang menyimpan parameter - parameter proses
     * 
     * @param pl callback progress listener
     * @param contract kontrak
     * @param customer customer
     * @param startDateLong start date dari contract customer dalam long
     * @param endDateLong end date dari contract customer dalam long
     * @param rbCopyPOSelected pilihan copy po
     * @param selectedContractPurchaseOrders list dari po yang dipilih, bisa null jika pilihan copy po bukan yang 'selected'
     * @param rbCopyPriceListSelected pilihan copy price list
     * @param selectedContractPriceLists list dari price list yang dipilih, bisa null jika pilihan copy price list bukan yang 'selected'
     * @param rbCopyProductSelected pilihan copy product
     * @param selectedContractProductIDs list dari product yang dipilih, bisa null jika pilihan copy product bukan yang 'selected'
     */
    public void initialize(CallbackObject pl, Contract contract, Customer customer, long startDateLong, long endDateLong,
            int rbCopyPOSelected, ArrayList<ContractPurchaseOrder> selectedContractPurchaseOrders, int rbCopyPriceListSelected,
            ArrayList<ContractPriceList> selectedContractPriceLists, int rbCopyProductSelected, ArrayList<Long> selectedContractProductIDs) {
        // The lists are kept as the references passed in, so the caller should not change them
        // before doProcess runs.
        this.pl = pl;
        this.contract = contract;
        this.customer = customer;
        this.startDateLong = startDateLong;
        this.endDateLong = endDateLong;
        this.rbCopyPOSelected = rbCopyPOSelected;
        this.selectedContractPurchaseOrders = selectedContractPurchaseOrders;
        this.rbCopyPriceListSelected = rbCopyPriceListSelected;
        this.selectedContractPriceLists = selectedContractPriceLists;
        this.rbCopyProductSelected = rbCopyProductSelected;
        this.selectedContractProductIDs = selectedContractProductIDs;
        
        // A failure here is only logged, so initialize never throws because of this setting.
        try {
            deliveryDaysUS = AppServer.getInstance().getBooleanSettingValue(
                    AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), "DELIVERYDAYS_US");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting DELIVERYDAYS_US System setting");
        }
    }

    /**
     * Method yang menjalankan proses
     */
    public void doProcess() throws ServerArchipelException {
        // Messages for each step come from the ContractCustomerAdd_Res bundle by key.
        ProxyCallbackProgressListener proxyPL = null;
        ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");

        // The proxy wraps the callback only when one was given; every later use checks it for
        // null.
        if (pl != null) {
            proxyPL = new ProxyCallbackProgressListener(pl);
        }
        try {
            if (proxyPL != null) {
                proxyPL.startProcess();
            }
            // proxyPL is null when pl is null, so each use below is guarded. The bar has
            // 4 units, one per step below.
            if (proxyPL != null) { proxyPL.setNoOfUnitsBar(4); }

            // (1) Insert to DB Contract Customer
            if (proxyPL != null) { proxyPL.setMessage(res.getString("createCC")); }
            // Step one always runs, whatever the selection codes are, because steps two to four
            // all need this contract customer's ID and dates.
            ContractCustomer contractCustomer = createAndInsertToDBContractCustomer();
            if (proxyPL != null) { proxyPL.incrementBar(); }

            // (2) Determine & Create Contract PO (by rbCopyPO selection 'all available')
            if (rbCopyPOSelected == 0) {
                if (proxyPL != null) { proxyPL.setMessage(res.getString("determineAndCreateCPO")); }
                // The data layer chooses the purchase orders by contract ID, the requested date
                // range and the customer's default business unit, so the customer must have a
                // default BU here.
                ArrayList<ContractPurchaseOrder> contractPurchaseOrdersList = pdContractPurchaseOrder
                        .getAvailableContractPurchaseOrders(contract.getID(), startDateLong, endDateLong, customer.getDefaultBU().getID());
                for (ContractPurchaseOrder contractPurchaseOrder : contractPurchaseOrdersList) {
                    createAndInsertToDBContractPOCustomer(contractPurchaseOrder, contractCustomer);
                }
            }
            // (2) Save selected PO (by rbCopyPO selection 'selected')
            else if (rbCopyPOSelected == 2) {
                if (proxyPL != null) { proxyPL.setMessage(res.getString("saveSelectedCPO")); }
                // A null or empty selection leaves step two with nothing to insert, but the bar
                // still advances.
                if ((selectedContractPurchaseOrders != null) && (selectedContractPurchaseOrders.size() > 0)) {
                    for (ContractPurchaseOrder contractPurchaseOrder : selectedContractPurchaseOrders) {
                        createAndInsertToDBContractPOCustomer(contractPurchaseOrder, contractCustomer);
                    }
                }
            }
            if (proxyPL != null) { proxyPL.incrementBar(); }

            // (3) Determine & Create Price List Per Customer Contract (by rbCopyPL selection 'all available')
            short minPriority;
            // minPriority is fetched again for each price list, just before that list's insert,
            // from the customer, the list's price type and the list's own priority.
            if (rbCopyPriceListSelected == 0) {
                if (proxyPL != null) { proxyPL.setMessage(res.getString("determineAndCreateCPL")); }
                ArrayList<ContractPriceList> cplList = pdContractPriceList.getAvailableContractPriceLists(contract.getID(), startDateLong, endDateLong);

                // Create and insert PriceListPerCustomer
                for (ContractPriceList cpl : cplList) {
                    // Because this call comes after the previous iteration's insert, rows created
                    // earlier in this loop are already in the data layer when the next priority is
                    // asked for.
                    minPriority = pdPriceListPerCustomer.getAvailablePriorityForCustomerAndPriceType(customer.getID(), 
                            cpl.getPriceType(), cpl.getPriority());
                    createAndInsertToDBPriceListPerCustomer(cpl, contractCustomer, minPriority);
                }
            }
            // (3) Save selected price lists (by rbCopyPL selection 'selected')
            else if (rbCopyPriceListSelected == 2) {
                if (proxyPL != null) { proxyPL.setMessage(res.getString("saveSelectedCPL")); }

                // Create and insert PriceListPerCustomer
                if ((selectedContractPriceLists != null) && (selectedContractPriceLists.size() > 0)) {
                    for (ContractPriceList cpl : selectedContractPriceLists) {
                        minPriority = pdPriceListPerCustomer.getAvailablePriorityForCustomerAndPriceType(customer.getID(),
                                cpl.getPriceType(), cpl.getPriority());
                        createAndInsertToDBPriceListPerCustomer(cpl, contractCustomer, minPriority);
                    }
                }
            }
            if (proxyPL != null) { proxyPL.incrementBar(); }

            // Loads data into the same Customer object that the product step later sets on each
            // product-per-customer record.
            pdCustomer.loadInfo(contractCustomer.getCustomer());

            // (4) Determine & Create Customer Contract Products (by rbCopyProduct selection 'all available')
            if (rbCopyProductSelected == 0) {
                if (proxyPL != null) { proxyPL.setMessage(res.getString("determineAndCreateContractProducts")); }
                // A null filter asks for every contract product in range; the map links each
                // contract product to its list of parts.
                HashMap<ContractProduct, ArrayList<ContractProduct>> contractProducts = pdContractProduct.getContractProductsForCopyPLPC(contract.getID(), 
                        startDateLong, endDateLong, null);

                // Create and insert ProductListPerCustomer
                Iterator it = contractProducts.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<ContractProduct, ArrayList<ContractProduct>> entry = (Map.Entry<ContractProduct, ArrayList<ContractProduct>>) it.next();
                    createAndInsertToDBProductListPerCustomer(entry.getKey(), entry.getValue(), contractCustomer);
                }
            }
            // (4) Save selected Products (by rbCopyProduct selection 'selected')
            else if (rbCopyProductSelected == 2) {
                if (proxyPL != null) { proxyPL.setMessage(res.getString("saveSelectedContractProducts")); }

                if ((selectedContractProductIDs != null) && (selectedContractProductIDs.size() > 0)) {
                    // The same query as the "all" branch, but filtered to the selected contract
                    // product IDs.
                    HashMap<ContractProduct, ArrayList<ContractProduct>> contractProducts = pdContractProduct.getContractProductsForCopyPLPC(contract.getID(), 
                            startDateLong, endDateLong, selectedContractProductIDs);

                    // Create and insert ProductListPerCustomer
                    Iterator it = contractProducts.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<ContractProduct, ArrayList<ContractProduct>> entry = (Map.Entry<ContractProduct, ArrayList<ContractProduct>>) it.next();
                        createAndInsertToDBProductListPerCustomer(entry.getKey(), entry.getValue(), contractCustomer);
                    }
                }
            }
            if (proxyPL != null) { proxyPL.incrementBar(); }

        } catch (ProcessCancelledException e) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(e.getMessage());
            }
            ExceptionHandlerServer.handle(e);
        } finally {
            // Runs on success, cancellation and any other exception, so a started progress display
            // is always closed.
            if (proxyPL != null) {
                proxyPL.endProcess(AppServer.getCurrentSession());
            }
        }
    }

    /**
     * Method yang membuat Contract Customer
     * 
     * @return ContractCustomer baru
     * @throws ServerArchipelException
     */
    public ContractCustomer createAndInsertToDBContractCustomer() throws ServerArchipelException {
        // The contract is set both as a new Contract holding only its ID and as a raw ID.
        ContractCustomer cc = new ContractCustomer();
        cc.setContract(new Contract(contract.getID()));
        cc.setContractID(contract.getID());
        cc.setCustomer(customer);
        cc.setCustomerID(customer.getID());
        cc.setStartDateCustomerContract(ABSUtil.fromLongToDate(startDateLong));
        cc.setEndDateCustomerContract(ABSUtil.fromLongToDate(endDateLong));
        try {
            // If the customer is already linked to this contract, the existing row's ID is looked
            // up and used. The object still keeps the newly requested dates, and later steps clip
            // against those dates.
            pdContractCustomer.create(cc);
        } catch (UniqueConstrainedException e) {
            cc.setID(pdContractCustomer.getUnique(cc));
        }
        return cc;
    }

    /**
     * Method yang membuat CPO Customer
     * 
     * @param cpo contract po
     * @param cc contract customer
     */
    public void createAndInsertToDBContractPOCustomer(ContractPurchaseOrder cpo, ContractCustomer cc) throws ServerArchipelException {
        ContractPOCustomer cpoc = new ContractPOCustomer();
        // The new row takes the purchase order's ID as its own ID, next to a reference to the
        // contract customer.
        cpoc.setID(cpo.getID());
        cpoc.setContractCustomer(new ContractCustomer(cc.getID()));
        // The start is the later of the two starts and the end the earlier of the two ends; e.g. a
        // PO from day 10 to day 90 on a customer contract from day 30 to day 120 gives day 30 to
        // day 90. On a tie the contract-customer date is used, which is the same value.
        cpoc.setStartDateContractPOCustomer(cpo.getStartDate().compareTo(cc.getStartDateCustomerContract()) > 0 ? cpo.getStartDate()
                : cc.getStartDateCustomerContract());
        cpoc.setEndDateContractPOCustomer(cpo.getExpirationDate().compareTo(cc.getEndDateCustomerContract()) < 0 ? cpo.getExpirationDate()
                : cc.getEndDateCustomerContract());
        // A duplicate is skipped without a lookup, so an existing row keeps its old dates.
        try {
            pdContractPOCustomer.create(cpoc);
        } catch (UniqueConstrainedException e) {
            /* do nothing, ignore */
        }
    }

    /**
     * Method yang membuat PLPC Customer baru
     * 
     * @param cpl contract price list
     * @param priority prioritas plpc urutan ke-x untuk suatu pricetype
     * @param contractCustomer contract customer
     */
    public void createAndInsertToDBPriceListPerCustomer(ContractPriceList cpl, ContractCustomer contractCustomer, short priority) throws ServerArchipelException {
        PriceListPerCustomer plpc = new PriceListPerCustomer();
        // The customer is referenced by ID only, through a new Customer holding just that ID.
        plpc.setCustomer(new Customer(this.customer.getID()));
        plpc.setPriceType(cpl.getPriceType());
        // The priority is the one the caller got from the data layer, not the contract price
        // list's own priority.
        plpc.setPriority(priority);
        plpc.setGeneralPriceList(cpl.getGeneralPriceList());
        // Active and inactive dates are clipped to the contract-customer period the same way as
        // for purchase orders.
        plpc.setDateActive(cpl.getStartDate().compareTo(contractCustomer.getStartDateCustomerContract()) > 0 ? cpl.getStartDate()
                : contractCustomer.getStartDateCustomerContract());
        plpc.setDateInactive(cpl.getEndDate().compareTo(contractCustomer.getEndDateCustomerContract()) < 0 ? cpl.getEndDate()
                : contractCustomer.getEndDateCustomerContract());
        try {
            // On a duplicate, the existing row's ID is set on this local object and nothing else
            // is changed.
            pdPriceListPerCustomer.create(plpc);
        } catch (UniqueConstrainedException e) {
            plpc.setID(pdPriceListPerCustomer.getUnique(plpc));
        }
    }

    /**
     * Method ini yang membuat product per customer
     * 
     * @param cp contract product
     * @param productParts list dari beberapa part-nya
     * @param cc contract customer
     * @throws ServerArchipelException
     */
    public void createAndInsertToDBProductListPerCustomer(ContractProduct cp, ArrayList<ContractProduct> productParts, ContractCustomer cc) throws ServerArchipelException {
        // productParts must hold at least five entries in this fixed order: billing, additional
        // billing, order delivery, miscellaneous, budget protection. Any entry may be null, but an
        // entry of another type at a position causes a ClassCastException, and a shorter list
        // causes an IndexOutOfBoundsException.
        ContractProductBilling cpb = (ContractProductBilling) productParts.get(0);
        ContractProductAddBilling cpab = (ContractProductAddBilling) productParts.get(1);
        ContractProductOrderDelivery cpod = (ContractProductOrderDelivery) productParts.get(2);
        ContractProductMiscellaneous cpm = (ContractProductMiscellaneous) productParts.get(3);
        ContractProductBgProtection cpbgp = (ContractProductBgProtection) productParts.get(4);

        // Hanya ProductListPerCustomer dengan cpb dan billingMethod tidak None.
        if ((cpb != null) && (cpb.getBillingMethod() != 0)) {
            ProductListPerCustomer plpc = new ProductListPerCustomer();
            // The full customer object loaded in doProcess is set here, while product, size
            // definition and finishing method are referenced by ID only.
            plpc.setCustomer(this.customer);
            plpc.setProduct(new Product(cp.getProduct().getID()));
            plpc.setSizeDefinition(new SizeDefinition(cp.getSizeDefinition().getID()));
            plpc.setFinishingMethod(new FinishingMethod(cp.getFinishingMethod().getID()));
            // The product record's dates are clipped to the contract-customer period the same way
            // as the other records, using the contract product's start and end dates.
            plpc.setDateActive(cp.getStartDate().compareTo(cc.getStartDateCustomerContract()) > 0 ? cp.getStartDate() : cc.getStartDateCustomerContract());
            plpc.setDateInactive(cp.getEndDate().compareTo(cc.getEndDateCustomerContract()) < 0 ? cp.getEndDate() : cc.getEndDateCustomerContract());

            // Billing settings are always copied, since this branch is only reached when the
            // billing part is present.
            plpc.setBillingMethod(cpb.getBillingMethod());
            plpc.setChangesPerWeek(cpb.isChangesPerWeek());
            plpc.setChargeOverUse(cpb.isChargeOverUse());
            plpc.setRentPriceFrequency(cpb.isRentPricePerFrequency());
            plpc.setChargeWashesOnlyForCOG(cpb.getChargeWashesOnlyForCOG());
            plpc.setInventoryBillingType(cpb.getInventoryBillingType());
            plpc.setMinimumTurnAround(cpb.getMinimumTurnAround());
            plpc.setMinimumQuantity(cpb.getMinimumQuantity());
            plpc.setMinFrequency(cpb.getMinimumFrequency());
            
            plpc.setChargeLossForPool(cpb.isChargeLossForPool());
            plpc.setChargeLossUniquePoolDays(cpb.getChargeLossUniquePoolDays());
            plpc.setPriceUsage(cpb.getPriceUsage());
            plpc.setChargeRentNoReturnPoolAfterWeeks(cpb.getChargeRentNoReturnPoolAfterWks());
            plpc.setChargeRentNotReturned(cpb.getChargeRentNotReturned());
            plpc.setPercentageAfterDepreciation(cpb.getPercentageAfterDepreciation());
            plpc.setInvoiceFreqRelatedRentPrice(cpb.isInvoiceFreqRelatedRentPrice());
            plpc.setInvWashBasedOnSoil(cpb.isInvWashBasedOnSoilCount());
            plpc.setChargeWashesPack(cpb.getChargeWashesPack());
            plpc.setReturnStockAllowed(cpb.isReturnStockAllowed());

            // Each optional part that is null leaves its fields at whatever a new
            // ProductListPerCustomer holds.
            if (cpab != null) {
                plpc.setSeasonType(cpab.getSeasonType());
                plpc.setSeasonalRent(cpab.getSeasonalRent());
                plpc.setChargeRentInactiveSeason(cpab.isChargeWashInactiveSeason());
                plpc.setResidualValueScheme(cpab.getResidualValueScheme());
                plpc.setSrcMethod(cpab.getSrcMethod());
                plpc.setSrcPercentageSoilCount(cpab.getSrcPercentageSoilCount());
                plpc.setSrcPercentageInventory(cpab.getSrcPercentageInventory());

                plpc.setSrcPercentageBilledQty(cpab.getSrcPercentageBilledQty());
                plpc.setSrcFrequency(cpab.getSrcFrequency());
                plpc.setSrcChargeRent(cpab.getSrcChargeRent());
                plpc.setShowFOCRentOnInvoice(cpab.isShowFOCRentOnInvoice());
                plpc.setResetRvUponReissue(cpab.getResetRVUponReissue());
                plpc.setDeliverReplaceQty(cpab.isDeliverReplacementQty());
            }
            if (cpod != null) {
                plpc.setDelayedEvenExchange(cpod.getDelayedEvenExchange());
                plpc.setDeeDeliveryFrequency(cpod.getDeeDeliveryFrequency());
                plpc.setStraightEvenExchange(cpod.isStraightEvenExchange());
                plpc.setOrderViaWeb(cpod.isOrderViaWeb());
                plpc.setSoilCountMethod(cpod.getSoilCountMethod());
                plpc.setCleanCount(cpod.isCleanCount());
                plpc.setCodeUniquely(cpod.isCodeUniquely());
                plpc.setOnSiteInventoryCount(cpod.isOnsiteInventoryCount());
                plpc.setAutomaticSales(cpod.isAutomaticSales());

                plpc.setCustomerRelated(cpod.isCustomerRelated());
                plpc.setAutoReplAfterLifeTime(cpod.isAutoReplAfterLifeTime());
                plpc.setAllowReturnToStock(cpod.getAllowReturnToStock());
                plpc.setRaggedItemAction(cpod.getRaggedItemAction());
            }
            if (cpm != null) {
                plpc.setCustomCode(cpm.getCustomCode());
                plpc.setCustomDescription(cpm.getCustomDescription());
                plpc.setEANNumber(cpm.getEanNumber());
                plpc.setNANNumber(cpm.getNanNumber());
                plpc.setSalesPerson(cpm.getSalesEmployee());
                plpc.setCommissionPayable(cpm.isCommissionPayable());
                plpc.setSalesEmployee2(cpm.getSalesEmployee2());

                plpc.setContractPurchaseOrder(cpm.getContractPurchaseOrder());
                plpc.setContractPurchaseOrderLine(cpm.getContractPurchaseOrderLine());
                plpc.setGainReason(cpm.getGainReason());
                plpc.setGainedFrom(cpm.getGainCompetitor());
                plpc.setLostReason(cpm.getLostReason());
                plpc.setLostTo(cpm.getLostCompetitor());
                plpc.setRemark(cpm.getRemark());
            }
            if (cpbgp != null) {
                // A budget protection child is built only when that part is present, and its DB
                // flag is set to 'I' before it is attached.
                PLPCBudgetProtection plpcBudgetProtection = new PLPCBudgetProtection();
                plpcBudgetProtection.setGarmentLoss(cpbgp.isGarmentLoss());
                plpcBudgetProtection.setGarmentMaintenance(cpbgp.isGarmentMaintenance());
                plpcBudgetProtection.setGarmentRepair(cpbgp.isGarmentRepair());
                plpcBudgetProtection.setGarmentSetup(cpbgp.isGarmentSetup());
                plpcBudgetProtection.setMmpSpecificPercentage(cpbgp.getMmpSpecificPercentage());
                plpcBudgetProtection.setDbFlag('I');

                plpc.setPlpcBudgetProtection(plpcBudgetProtection);
            }

            // The merchandise type is looked up from the contract product's ID and drives both
            // delivery-day calls below.
            int productTypeOfMerchandise = pdProduct.getTypeOfMerchandiseForContractProduct(cp.getID());
            // This runs before the load below, so for type 2 the linen days it just stored are
            // among the days read back when deliveryDaysUS is on.
            createCustomerDeliveryDays(productTypeOfMerchandise);
            if (deliveryDaysUS) {
                ArrayList<DeliveryDay> customerDeliveryDays = pdCustomer.loadDeliveryDays(customer.getID(), 
                        productTypeOfMerchandise);
                plpc.setDeliveryDays(customerDeliveryDays);
            }
            // This call gets the product and customer references from the record before it is
            // created.
            pdProduct.createPgpcAndCustomerActivities(plpc.getProduct(), plpc.getCustomer());
            // The ID returned by create is kept on the record because the link row below refers to
            // it.
            plpc.setID(pdProductListPerCustomer.create(plpc));
            
            // The link row ties the contract product ID to the new product-per-customer record;
            // unlike the other inserts, this method catches no exception from these two creates.
            ContractProductPLPC contractProductPLPC = new ContractProductPLPC(cp.getID());
            contractProductPLPC.setPlpc(plpc);
            pdContractProductPLPC.create(contractProductPLPC);
        }
    }
    
    /**
     * Create new customer delivery days based on existing linen delivery days,
     * but only for merchandise type Linen.
     * 
     * @param productTypeOfMerchandise product type of merchandise (2 = Linen)
     * @throws ServerArchipelException
     */
    private void createCustomerDeliveryDays(int productTypeOfMerchandise) throws ServerArchipelException {
        // Only merchandise type 2 (Linen, per the doc comment above) stores anything; other types
        // leave delivery days as they are.
        if (productTypeOfMerchandise == 2) {
            List<DeliveryDay> linenDeliveryDays = pdProduct.getLinenDeliveryDays(customer.getID());
            // An empty result stores nothing. The cast below works only if the data layer returns
            // an ArrayList, and otherwise throws a ClassCastException.
            if (!linenDeliveryDays.isEmpty()) {
                pdCustomer.storeDeliveryDays(customer.getID(), 2, (ArrayList<DeliveryDay>) linenDeliveryDays);
            }
        }
    }
}
