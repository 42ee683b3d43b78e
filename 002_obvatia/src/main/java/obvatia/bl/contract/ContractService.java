/*
 * Service operations for customer product lists, standard delivery lines, next-delivery-date
 * lookup, lost business, average-based standard amounts, size-surcharge prices and contract
 * pricing and billing compliancy. They all run on data-access handles held in fields. Adding a
 * product list per customer creates the list and then, in order, its flattened delivery lines,
 * garment dispenser transactions, mat info and a contract product link. Each delivery line in turn
 * reuses or creates the product list per distribution point and can add lines to pending internet
 * orders. The route-aware delivery-date searches start from the delivery-scheme date and step
 * forward one day at a time for at most 199 days until a route stop turns up. Module and setting
 * checks on AppServer pick many branches, and failures in optional steps are mostly logged or
 * swallowed rather than thrown.
 */
package obvatia.bl.contract;

import obvatia.bl.AmountPerDay;
import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductService;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeBillGroupPerProdGroup;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RecalculateEndDateForRentProcedures;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDRouteAssistantTransaction;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDCompliancyGroupAttributes;
import obvatia.dal.contract.IPDContractAttribute;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractDiscountList;
import obvatia.dal.contract.IPDContractPOCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductAddBilling;
import obvatia.dal.contract.IPDContractProductBilling;
import obvatia.dal.contract.IPDContractProductPLPC;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDGeneralRentPrice;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPDMatOrderingInfo;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeBillGroupPerProdGroup;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSizeType;
import obvatia.dal.pwb.IPDClientProdFinishingMethod;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.dto.DTODeliveryDateWithRouteStop;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomers;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductAttributeCompliancyStatus;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ContractService extends GenericService {

    /**
     * Data-access handles read by the methods below. None of the methods of this class reassigns
     * them, so each must hold a usable instance before the first call that uses it.
     */
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDInternetOrder pdInternetOrder;
    private IPDCustomer pdCustomer;
    private IPDProduct pdProduct;
    private IPDPlant pdPlant;
    private IPDSizeType pdSizeType;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;

    /**
     * Shared by several methods: creating lines, changing list lifespans and locations, recording
     * lost business and writing averaged standard amounts.
     */
    private IPDStandardDeliveryLine pdStandardDeliveryLine;

    private IPDRouteAssistantTransaction pdRouteAssistantTransaction;
    private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
    private IPDGarmentDispenser pdGarmentDispenser;
    private IPDGDTransaction pdGDTransaction;
    private IPDMatOrderingInfo pdMatOrderingInfo;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDProductSize pdProductSize;
    private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    private IPDProductGroupPerCustomer pdProductGroupPerCustomer;
    private IPDContractsPerCustomer pdContractsPerCustomer;
    private IPDWearer pdWearer;
    private IPDUniqueItem pdUniqueItem;
    private IPDWearerInventory pdWearerInventory;
    private IPDStop pdStop;
    /**
     * Same type as pdContractCustomer. This handle is used only when recording lost business for a
     * customer with contract usage other than 0; the other one is used only for billing compliancy
     * of a contract product.
     */
    private IPDContractCustomer pdCustomerContracts;
    private IPDRouteStop pdRouteStop;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDRoute pdRoute;
    private IPDUniqueItemFlag pdUniqueItemFlag;
    private IPDUniqueItemRoute pdUniqueItemRoute;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDSizeBillGroupPerProdGroup pdSizeBillGroupPerProdGroup;
    private IPDProductGroup pdProductGroup;
    private IPDGeneralRentPrice pdGeneralRentPrice;
    private IPDGeneralSalesPrice pdGeneralSalesPrice;
    private IPDGeneralReplacementPrice pdGeneralReplacementPrice;
    private IPDProductConversion pdProductConversion;
    private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
    private IPDClientProdFinishingMethod pdClientProdFinishingMethod;
    private IPDContractPriceList pdContractPriceList;
    private IPDGeneralPriceList pdGeneralPriceList;
    private IPDSizeBillingGroup pdSizeBillingGroup;
    /**
     * The only field that is a service rather than a data-access handle. It supplies default size
     * billing groups and the product sizes without '*'.
     */
    private ProductService productService;
    private IPDContractAttribute pdContractAttribute;
    private IPDContractProduct pdContractProduct;
    private IPDContractDiscountList pdContractDiscountList;
    private IPDContractProductAddBilling pdContractProductAddBilling;
    private IPDContractProductBilling pdContractProductBilling;
    private IPDContractCompliancy pdContractCompliancy;
    private IPDContractCustomer pdContractCustomer;
    private IPDContractProductPLPC pdContractProductPLPC;
    private IPDCompliancyGroupAttributes pdCompliancyGroupAttributes;
    private IPDContractPOCustomer pdContractPOCustomer;
    private IPDContractPurchaseOrder pdContractPurchaseOrder;

    /**
     * Defaults for the short form: unique-constraint violations on create are swallowed, and -1
     * means no route assistant transaction is updated.
     */
    public long addStandardDeliveryLine(StandardDeliveryLine obj) throws ServerArchipelException {
        return addStandardDeliveryLine(obj, true, -1L);
    }


    /**
     * Passes -1 as transaction id, so only the duplicate-handling choice differs from the
     * one-argument form.
     */
    public long addStandardDeliveryLine(StandardDeliveryLine obj, boolean logUniqueConstrainedException)
            throws ServerArchipelException {
        return addStandardDeliveryLine(obj, logUniqueConstrainedException, -1L);
    }

    /**
     * Creates a StandardDeliveryLine together with its product list per distribution point when that one does not
     * exist yet, its related lines and, where needed, lines on the not processed internet orders of the
     * distribution point.
     * <p>
     * If the plpdp already exists it is stored again, keeping its count sequence.
     * <p>
     * If this is done from a route assistant, the route assistant transaction is updated.
     *
     * @param sdl                           standard delivery line
     * @param logUniqueConstrainedException when true, unique constraint violations on create are ignored
     * @param routeAssistantTransaction_ID  route assistant transaction to update, or -1
     * @return long standard delivery line id
     * @throws ServerArchipelException when saving goes wrong
     */


    public long addStandardDeliveryLine(StandardDeliveryLine sdl, boolean logUniqueConstrainedException, long
            routeAssistantTransaction_ID)

            throws ServerArchipelException {

        // Check if we already have a list for this DP + product/size/finishing method
        long plpdpID = pdProductListPerDistributionPoint.getPLPDPID(sdl.getProductListPerDistrPoint().getDistributionPoint().getID(),
                sdl.getProductListPerDistrPoint().getProduct().getID(), sdl.getProductListPerDistrPoint().getSizeDefinition().getID(),
                sdl.getProductListPerDistrPoint().getFinishingMethod().getID());

        // A positive id means a list already exists for this distribution point, product, size
        // definition and finishing method. The incoming object takes over that id, so store writes
        // to the existing row instead of making a second list with the same key.
        if (plpdpID > 0L) { // we have a product list for this dp
            sdl.getProductListPerDistrPoint().setID(plpdpID);

            // Load old plpdp
            ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(plpdpID);
            // The stored row is loaded so its count sequence can be copied onto the incoming
            // object. This keeps an existing list at its place in the counting order when a new
            // delivery line is added for it.
            pdProductListPerDistributionPoint.loadInfo(plpdp);
            sdl.getProductListPerDistrPoint().setAdjustCircInventory(sdl.getProductListPerDistrPoint().getAdjustCircInventory());
            // Keep the old sequence
            sdl.getProductListPerDistrPoint().setCountSequence(plpdp.getCountSequence());
            pdProductListPerDistributionPoint.store(sdl.getProductListPerDistrPoint());

        } else {
            // Set the sequence
            int seq = pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(sdl.getProductListPerDistrPoint()
                    .getDistributionPoint().getID()) + 1;
            // A new list goes to the end of the distribution point's counting order: with a
            // current highest sequence of 7 it gets 8. The value is cast to short and must stay in
            // that range. After create, rental quantity adjustments and on-site inventories are
            // stored under the id the new list received; for an existing list they are not
            // touched.
            sdl.getProductListPerDistrPoint().setCountSequence((short) seq);

            // create plpdp
            pdProductListPerDistributionPoint.create(sdl.getProductListPerDistrPoint());

            // Create all adjustments
            pdRentalQuantityAdjustment.storeAllForProductListPerDistribPoint(sdl.getProductListPerDistrPoint()
                    .getAllRentalQuantitiesAdjustment(), sdl.getProductListPerDistrPoint().getID());


            // Create on site inventories
            pdOnSiteInventoryAdjustment.storeAllForProductListPerDistribPoint(sdl.getProductListPerDistrPoint()
                    .getAllOnSiteInventories(), sdl.getProductListPerDistrPoint().getID());

        }


        // The PLPDP is stored, so the line can be created
        if (logUniqueConstrainedException) {
            // The flag name reads the other way round. With true, a UniqueConstrainedException
            // from create is caught and dropped, so adding the same line twice is not an error.
            // With false, the exception reaches the caller; addProductListPerCustomerAndSDL passes
            // false.
            try {
                pdStandardDeliveryLine.create(sdl, logUniqueConstrainedException);
            } catch (UniqueConstrainedException e) {
                // log nothing
            }
        } else
            pdStandardDeliveryLine.create(sdl, logUniqueConstrainedException);

        // if there are related lines
        if (sdl.getAllRelatedLines() != null) {
            // Related lines inherit the main line's product list per distribution point, customer
            // list id, standard delivery and active and inactive dates. Only the fields they
            // brought themselves, such as amounts, stay their own.
            Iterator<StandardDeliveryLine> it = sdl.getAllRelatedLines().iterator();

            while (it.hasNext()) {
                StandardDeliveryLine sdl1 = it.next();
                sdl1.setProductListPerDistrPoint(sdl.getProductListPerDistrPoint());
                sdl1.setProductListPerCustomerID(sdl.getProductListPerCustomerID());
                sdl1.setStandardDelivery(sdl.getStandardDelivery());
                sdl1.setDateActive(sdl.getDateActive());
                sdl1.setDateInactive(sdl.getDateInactive());

                // Related lines follow the same duplicate rule as the main line, chosen by the
                // same flag.
                if (logUniqueConstrainedException) {
                    try {
                        pdStandardDeliveryLine.create(sdl1, logUniqueConstrainedException);
                    } catch (UniqueConstrainedException e) {
                        // log nothing
                    }
                } else
                    pdStandardDeliveryLine.create(sdl1, logUniqueConstrainedException);

            }
        }


        // do we have to create internet order lines
        sdl.setSeason(null);

        // the internet orders are loaded after the plpdp and sdl are created in the database
        ArrayList<InternetOrder> internetOrders = pdInternetOrder.getNotProcessedForDistrPoint(sdl.getProductListPerDistrPoint()
                .getDistributionPoint().getID());

        // now we have to create lines for all these internet orders
        if ((internetOrders != null) && !internetOrders.isEmpty()) {
            // Pending internet orders of the distribution point are read only after the list and
            // lines are stored. Each order that falls inside the line's active and counted period
            // gets a new line built from this delivery line.
            Iterator<InternetOrder> it = internetOrders.iterator();
            // The customer's language is looked up lazily, once, on the first qualifying order; -1
            // marks it as not loaded yet. The plant language below is the fallback for
            // descriptions.
            long languageID1 = -1L;
            // The plant of the session's current business unit is loaded once, before the loop,
            // only to get its language.
            Plant plant = new Plant(this.getSession().getCurrentBusinessUnit().getPlant().getID());
            pdPlant.loadInfo(plant);
            long languageID2 = plant.getLanguage().getID();
            while (it.hasNext()) {
                InternetOrder io = it.next();

                // The line is added when it is active and counted at the io date
                if (sdl.isActive(io.getDate()) && sdl.getProductListPerDistrPoint().isCounted(io.getDate())) {
                    // get customer custom code + custom description
                    ProductListPerCustomer plpc = new ProductListPerCustomer(sdl.getProductListPerCustomerID());
                    // The customer product list is reloaded for every qualifying order. Its custom
                    // code and custom description take precedence over the product's own on the
                    // order line.
                    pdProductListPerCustomer.loadInfo(plpc);
                    if (languageID1 == -1L) {
                        pdCustomer.loadInfo(plpc.getCustomer());
                        languageID1 = plpc.getCustomer().getLanguage().getID();
                    }

                    // The order line copies product, size definition, finishing method and
                    // ordering method from the product list per distribution point, so it matches
                    // the delivery line's key.
                    InternetOrderLine iol = new InternetOrderLine();

                    iol.setProduct(sdl.getProductListPerDistrPoint().getProduct());
                    iol.setSizeDefinition(sdl.getProductListPerDistrPoint().getSizeDefinition());
                    iol.setFinishingMethod(sdl.getProductListPerDistrPoint().getFinishingMethod());
                    iol.setType(sdl.getProductListPerDistrPoint().getOrderingMethod());

                    // do we have an amount for the day of the order
                    if (sdl.getAllAmounts() != null) {
                        // Amounts are matched on the ABS day of week of the order date. When
                        // several entries share that day the last one wins; with no match the
                        // standard amount stays unset and 0 is used below.
                        Iterator<AmountPerDay> itAmt = sdl.getAllAmounts().iterator();
                        while (itAmt.hasNext()) {
                            AmountPerDay amount = itAmt.next();
                            if (amount.getDayNumber() == ABSUtil.getABSDayOfWeek(io.getDate())) {
                                iol.setStandardDeliveryAmount(amount.getAmount());
                            }
                        }
                    }

                    // if the customer has a custom code for the product we use it as product code,
                    // and the custom description as description
                    if (plpc.getCustomCode() != null) {
                        // The custom code replaces the product code on the product object the
                        // order line carries.
                        iol.getProduct().setCode(plpc.getCustomCode());
                    }
                    if (plpc.getCustomDescription() != null) {
                        // The description is added with type 'X' and no language. It is the custom
                        // description when set; otherwise the product description in the
                        // customer's language, or in the plant language when the customer's is
                        // null.
                        iol.getProduct().addDescription(new DescriptionObject('X', null,
                                plpc.getCustomDescription()));
                    } else {
                        String description = pdProduct.getDescription(iol.getProduct().getID(), languageID1);
                        if (description == null)
                            description = pdProduct.getDescription(iol.getProduct().getID(), languageID2);
                        iol.getProduct()
                                .addDescription(new DescriptionObject('X', null, description));
                    }

                    // The department is loaded only when it is not on the distribution point yet,
                    // because its id is needed for returnStdAmount.
                    if (sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment() == null) {
                        pdDistributionPoint
                                .loadDepartmentInfo(sdl.getProductListPerDistrPoint().getDistributionPoint());
                    }

                    // returnStdAmount receives the day amount found above, or 0 when the line has
                    // no amount for the order's weekday, together with the line id, order date,
                    // customer and department.
                    int stdAmount = 0;

                    if (iol.getStandardDeliveryAmount() != null) // we have a standard amount for the io date

                        stdAmount = pdInternetOrder.returnStdAmount(sdl.getID(), io.getDate(), plpc.getCustomer()
                                .getID(), sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment()
                                .getID(), iol.getStandardDeliveryAmount());
                    else
                        stdAmount = pdInternetOrder.returnStdAmount(sdl.getID(), io.getDate(), plpc.getCustomer()
                                .getID(), sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment()
                                .getID(), 0);

                    // now set the right amount
                    if (stdAmount == 0)
                        iol.setStandardDeliveryAmount(stdAmount);

                    // A failure to add the line to one order is swallowed. The remaining orders
                    // still get their lines, and the method still ends normally.
                    try {
                        // Add the line to this internet order
                        pdInternetOrder.createLine(io.getID(), iol);
                    } catch (Exception e) {
                        // the line is not created, nothing else to do
                    }

                }
            }
        }

        // Only a positive transaction id ties this change to a route assistant transaction; both
        // shorter overloads pass -1.
        if (routeAssistantTransaction_ID > 0L) {
            pdRouteAssistantTransaction.updateRouteAssistantTransaction(routeAssistantTransaction_ID, sdl);
        }
        return sdl.getID();
    }

    /**
     * This will create a ProductListPerCustomer with the needed SDL lines, garment dispenser transactions,
     * mat ordering info and contract product link where needed.
     *
     * @param plpc                         product list per customer
     * @param sdlLines                     standard delivery lines
     * @param matInfo                      the info about ordering mats
     * @param routeAssistantTransaction_ID long
     * @return long id of the created product list per customer
     * @throws ServerArchipelException exception
     */
    public long addProductListPerCustomerAndSDL(ProductListPerCustomer plpc,
                                                ArrayList sdlLines,
                                                MatOrderingInfo matInfo,
                                                long routeAssistantTransaction_ID) throws ServerArchipelException {

        // check if we already have the productlistpercustomer for this customer and product
        boolean bExists = pdProductListPerCustomer.extstsProductListPerCustomer(plpc.getCustomer()
                .getID(), plpc.getProduct().getID());
        // The existence check just above runs before the create below. It tells whether the
        // customer had any list for this product before this call, which later decides whether a
        // product-level garment dispenser transaction is sent. The customer is loaded for its
        // garment dispenser and contract usage flags.
        pdCustomer.loadInfo(plpc.getCustomer());

        // Create the customer activities if they don't exist
        pdProduct.createPgpcAndCustomerActivities(plpc.getProduct(), plpc.getCustomer());

        // we can create the new one
        long id = pdProductListPerCustomer.create(plpc);

        // The route assistant transaction is updated with the list right after it exists and
        // before its delivery lines are created.
        if (routeAssistantTransaction_ID > 0L) {
            pdRouteAssistantTransaction.updateRouteAssistantTransaction(routeAssistantTransaction_ID, plpc);
        }

        // The new list is published under the same container key that updateProductListPerCustomer
        // and deleteProductListPerCustomer use.
        AppServer.addObjectInRemoteDataContainer("productListPerCustDataContainer", plpc);

        // now create the sdls if needed; related sdls are flattened into one list
        ArrayList<StandardDeliveryLine> sdlLinesNew = reorganiseSDL(sdlLines);

        // reorganiseSDL returns copies with cleared related-line lists. Each related line is
        // therefore created once here as a normal line, not again through the related-line loop of
        // addStandardDeliveryLine.
        if ((sdlLinesNew != null) && (sdlLinesNew.size() != 0)) {
            Iterator it = sdlLinesNew.iterator();
            while (it.hasNext()) {
                StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();

                // only create the SDL when it does not exist yet
                if (sdl.getID() == -1L) {
                    // Only lines with id -1 are created, and each is attached to the id of the
                    // list just created. Lines that already carry an id are skipped.
                    sdl.setProductListPerCustomerID(id);
                    // Location rule: a list with a unique location forces its location onto every
                    // new line. Otherwise the list's location only fills a line whose location is
                    // null or blank, and a line's own location wins.
                    if (plpc.isUniqueLocation() && plpc.getLocation() != null) {
                        sdl.setLocation(plpc.getLocation());
                    } else if ((sdl.getLocation() == null || "".equalsIgnoreCase(sdl.getLocation().trim()))
                            && plpc.getLocation() != null) {
                        sdl.setLocation(plpc.getLocation());
                    }
                    // Passing false makes a duplicate delivery line throw out of this method
                    // instead of being skipped.
                    addStandardDeliveryLine(sdl, false);
                }
            }
        }

        // do we have to create the extra garmentdispenser transaction(s)
        if (plpc.getCustomer().isUsesGarmentDispenser()) {

            //Load product for typeOfMerchandise
            pdProduct.loadInfo(plpc.getProduct());
            // Garment dispenser transactions are made only for merchandise type 2 and only for
            // customers flagged as using a garment dispenser.
            if (plpc.getProduct().getTypeOfMerchandise() == 2) {

                // load the sizedefinition to know if it is * or not
                pdSizeDefinition.loadInfo(plpc.getSizeDefinition());

                // The product-level transaction 30 is sent only for the customer's first list of
                // this product. Later lists of the same product for other sizes only add size
                // transactions.
                if (!bExists) {
                    // we didn't have a plpc before so we have to add the product
                    //Load CGD to determine interface
                    CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(plpc.getCustomer().getID());
                    pdCustomerGarmentDispenser.loadInfo(cgd);
                    String sizeType = null;
                    // Interfaces 5 and 6 get the size type code of the product. For every other
                    // interface sizeType stays null.
                    if (cgd.getInterfaceI() == 6 || cgd.getInterfaceI() == 5)
                        sizeType = pdSizeType.getSizeTypeCodeForProduct(plpc.getProduct().getID());
                    // Example of the size argument: interface 2 with size 'M' sends 'M'; interface
                    // 2 with '*' sends null; interface 5 sends the product's size type code
                    // whatever the size.
                    createGDTransaction(30, plpc.getCustomer(), plpc
                            .getProduct().getCode(),
                            // interface 2 with a real size sends the size code, otherwise the size type
                            ((cgd.getInterfaceI() == 2
                                    && plpc.getSizeDefinition() != null
                                    && !"*".equals(plpc.getSizeDefinition().getCode())) ?
                                    plpc.getSizeDefinition().getCode() : sizeType),
                            // description in current language instead of custom description
                            "" + plpc.getProduct().getDescription(getSession().getCurrentLanguage()),
                            plpc.getDateActive(),
                            plpc.getProduct().getID());
                }

                // check now if we have to add a specific size or all sizes of the product
                if (plpc.getSizeDefinition().getCode().equals("*"))
                // size * : add all possible sizes
                {
                    // Size '*' expands to one transaction 33 per product size, leaving out the '*'
                    // size itself. A null size list sends none.
                    ArrayList sizes = pdProductSize.loadAll(plpc.getProduct().getID());
                    if (sizes != null) {
                        Iterator it = sizes.iterator();
                        while (it.hasNext()) {
                            ProductSize productSize = (ProductSize) it.next();
                            if (!productSize.getCode().equals("*")) {
                                //Load CGD to determine interface
                                CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(plpc.getCustomer().getID());
                                pdCustomerGarmentDispenser.loadInfo(cgd);
                                // The legacy size code is sent when present, otherwise the size
                                // code; the same rule applies to the single-size branch below.
                                createGDTransaction(33,
                                        plpc.getCustomer(), plpc.getProduct().getCode(),
                                        ((productSize.getLegacySizeCode() != null) ? productSize.getLegacySizeCode()
                                                : productSize.getCode()),
                                        "" + plpc.getProduct().getDescription(getSession().getCurrentLanguage()),
                                        plpc.getDateActive(),
                                        plpc.getProduct().getID());
                            }
                        }
                    }
                } else {
                    // add the specific size
                    createGDTransaction(33, plpc.getCustomer(), plpc
                                    .getProduct().getCode(),
                            ((plpc.getSizeDefinition().getLegacySizeCode() != null) ? plpc.getSizeDefinition()
                                    .getLegacySizeCode() : plpc.getSizeDefinition().getCode()),
                            "" + plpc.getProduct().getDescription(getSession().getCurrentLanguage()),
                            plpc.getDateActive(),
                            plpc.getProduct().getID());
                }
            }
        }


        // Mat ordering info is stored only after the product list and delivery lines exist; a null
        // info skips it.
        if (matInfo != null) {
            // We have now the product lists but also the mat information
            // so we can create this one also
            pdMatOrderingInfo.createInfo(matInfo);
        }

        // Any failure of the module check counts as no contract management.
        boolean hasContractManagement = false;
        try {
            hasContractManagement = AppServer.getInstance().hasModule("CONTRACTMANAGEMENT");
        } catch (Exception ex) {
            hasContractManagement = false;
        }
        // A contract product link needs the module and contract usage 1 on the customer.
        // getContractProductForPLPC gives a contract product id for the customer, product, size
        // and finishing method, and only a positive id is linked to the new list.
        if (hasContractManagement && plpc.getCustomer().getContractUsage() == 1) {
            ContractProductPLPC contractProductPLPC = new ContractProductPLPC();
            contractProductPLPC
                    .setID(pdContractProduct.getContractProductForPLPC(plpc.getCustomer().getID(), plpc.getProduct()
                            .getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID()));
            if (contractProductPLPC.getID() > 0L) {
                contractProductPLPC.setPlpc(new ProductListPerCustomer(id));
                this.pdContractProductPLPC.create(contractProductPLPC);
            }

        }
        return id;
    }

    /**
     * Flattens main lines and their related lines into one list of copies whose related-line lists
     * are cleared. Main lines are all kept, even when two of them match on the unique index. A
     * related line is added only when no line already in the result matches it by
     * equalsOnUniqueIndex. Example: A with related B and C, plus D with related B, gives A, D, B,
     * C. Null or empty input returns null.
     */
    private ArrayList<StandardDeliveryLine> reorganiseSDL(ArrayList sdlLines) {
        if ((sdlLines == null) || (sdlLines.size() == 0))
            return null;
        ArrayList<StandardDeliveryLine> sdlLinesNew = new ArrayList<>();
        // first add all main sdls
        Iterator it = sdlLines.iterator();
        while (it.hasNext()) {
            StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
            StandardDeliveryLine sdlNew = (StandardDeliveryLine) sdl.makeCopy();
            sdlNew.setAllRelatedLines(null);
            sdlLinesNew.add(sdlNew);
        }

        // now add all related sdls if not existing
        it = sdlLines.iterator();
        while (it.hasNext()) {
            StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
            if (sdl.getAllRelatedLines() != null) {
                Iterator it1 = sdl.getAllRelatedLines().iterator();
                while (it1.hasNext()) {

                    StandardDeliveryLine sdl1 = (StandardDeliveryLine) it1.next();
                    boolean notFound = true;
                    // look for it in the list built so far
                    Iterator itx = sdlLinesNew.iterator();
                    while (itx.hasNext()) {
                        StandardDeliveryLine sdlx = (StandardDeliveryLine) itx.next();
                        if (sdl1.equalsOnUniqueIndex(sdlx)) {
                            notFound = false;
                            break;
                        }
                    }
                    if (notFound) {
                        StandardDeliveryLine sdlNew = (StandardDeliveryLine) sdl1.makeCopy();
                        sdlNew.setAllRelatedLines(null);
                        sdlLinesNew.add(sdlNew);
                    }
                }
            }
        }
        return sdlLinesNew;
    }


    /**
     * Builds a transaction for the session's current business unit (id -1) and does not store it.
     * It throws when the customer has no garment dispenser.
     */
    public GDTransaction createGDTransaction(int type, Customer customer, String productCode, String sizeCode,
                                             String productDescription, Date productTransactionDate) throws ServerArchipelException {
        return createGDTransaction(-1L, type, customer, productCode, sizeCode, productDescription, productTransactionDate);
    }


    /**
     * Builds and stores a transaction for the business unit that processes this product for the
     * customer. It throws before any other lookup when the customer has no garment dispenser.
     */
    public void createGDTransaction(int type, Customer customer, String productCode, String sizeCode,
                                    String productDescription, Date productTransactionDate, long productID)
            throws ServerArchipelException {
        String gdCode = pdGarmentDispenser.getFirstGarmentDispenserCode(customer.getID(), false);
        if (gdCode == null)
            throw new ServerArchipelException(getResourceBundle().getString("msgNoGarmDisenser"),
                    getResourceBundle().getString("msgNoGarmDisenser"));

        // the plpc can have a different process unit than the current one
        long buID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), productID);
        // A business unit id of 0 or less from getProcessBUForProduct makes the builder fall back
        // to the session's current business unit.
        GDTransaction gdTransaction = createGDTransaction(buID, type, customer, productCode, sizeCode,
                productDescription, productTransactionDate);

        // set code
        gdTransaction.setGarmentDispenserCode(gdCode);

        // Only this overload stores the transaction; the others return it unsaved.
        pdGDTransaction.create(gdTransaction);
    }

    /**
     * Fills every transaction field with neutral defaults: zero numbers, null wearer and card
     * data, no export or accept date, and status "10" of group "GD" in the session locale. Product
     * code, size code, description and transaction date come from the arguments. It throws when
     * the customer has no garment dispenser and stores nothing.
     */
    public GDTransaction createGDTransaction(long buID, int type, Customer customer, String productCode, String sizeCode,
                                             String productDescription, Date productTransactionDate) throws ServerArchipelException {
        GDTransaction gdTransaction = new GDTransaction();
        // without a business unit id the current one is used
        gdTransaction.setBusinessUnit((buID > 0L) ? new BusinessUnit(buID) : this.getSession().getCurrentBusinessUnit());
        gdTransaction.setCustomer(customer);
        gdTransaction.setGdTransactionType(type);
        // The creation time is the server clock at build time, not the product transaction date
        // passed in.
        gdTransaction.setCreationDate(new Timestamp(System.currentTimeMillis()));
        gdTransaction.setExportDate(null);
        gdTransaction.setAcceptDate(null);
        gdTransaction.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "10", this.getSession()
                .getLocale())));
        gdTransaction.setWearerNumber(0L);
        gdTransaction.setWearerName(null);
        gdTransaction.setWearerDateActive(null);
        gdTransaction.setWearerDateInactive(null);
        gdTransaction.setDepartmentNumber(0L);
        gdTransaction.setCardNumber(null);
        gdTransaction.setSex(null);
        gdTransaction.setFunctionCode(null);
        gdTransaction.setPrimaryID(null);
        gdTransaction.setLastIssueDate(null);
        gdTransaction.setProductCode(productCode);
        gdTransaction.setSizeCode(sizeCode);
        gdTransaction.setGradeCode(null);
        gdTransaction.setNumberOfWashings(0L);
        gdTransaction.setCredit(0);
        gdTransaction.setChangesPerWeek(0);
        gdTransaction.setPersonalizedItem(false);
        gdTransaction.setWearerFirstName(null);
        gdTransaction.setProductDescription(productDescription);
        gdTransaction.setProductTransactionDate(productTransactionDate);
        // the customer's first garment dispenser; without one nothing is built
        gdTransaction.setGarmentDispenserCode(pdGarmentDispenser.getFirstGarmentDispenserCode(customer.getID(), false));
        if (gdTransaction.getGarmentDispenserCode() == null) {
            throw new ServerArchipelException(getResourceBundle().getString("msgNoGarmDisenser"),
                    getResourceBundle().getString("msgNoGarmDisenser"));

        }
        return gdTransaction;
    }


    /**
     * Stores the product list per customer and updates the related standard delivery lines, garment dispenser
     * transactions, quit mat flags, wearer inventories, locations and rent end dates.
     *
     * @param productListPerCustomer     The product list per customer object to be stored
     * @param updateUnderlyingSDLEndDate also update the end date of the standard delivery lines
     * @param quitMat                    put the quit mat flag
     * @throws ServerArchipelException cannot save the product list per customer
     */

    public void updateProductListPerCustomer(ProductListPerCustomer productListPerCustomer, boolean updateUnderlyingSDLEndDate, boolean quitMat)
            throws ServerArchipelException {

        // Any failure of the module check counts as BDE absent, which skips the location update on
        // the delivery lines.
        boolean hasBDE = false;
        try {
            hasBDE = AppServer.getInstance().hasModule("BDE");
        } catch (Exception ex) {
            hasBDE = false;
        }
        // Counted before anything is stored. Exactly one distribution point makes the delivery
        // lines follow both new dates below.
        int noCP = pdDistributionPoint.getNoDistrPointsPerCustomer(productListPerCustomer.getCustomerID());

        // The stored version is loaded before the store so old and new values can be compared:
        // standard flag, active dates, custom description, location and residual value scheme.
        ProductListPerCustomer oldPLPC = new ProductListPerCustomer(productListPerCustomer.getID());
        this.pdProductListPerCustomer.loadInfo(oldPLPC);

        // the product/finishing method becomes the standard one
        if (((oldPLPC.getClientFilterStandardProductFm() == 0) && (productListPerCustomer.getClientFilterStandardProductFm() == 1))) {
            // Only one list per customer and product may be the standard one. When this one
            // becomes standard, the current standard loses the flag and the client filters for the
            // old finishing method are removed.
            long standardPLPCID = pdProductListPerCustomer.getExistingStandardProduct(oldPLPC.getCustomer().getID(), oldPLPC.getProduct().getID());
            // if a standard is found set it as non standard
            if (standardPLPCID > 0L)
                pdProductListPerCustomer.removeStandardFromProduct(standardPLPCID);
            // remove client filter
            pdClientProdFinishingMethod.removeAllForPLPC(oldPLPC.getCustomer().getID(), oldPLPC.getProduct().getID(), oldPLPC.getFinishingMethod().getID());

        }
        // Entered when the lifespan shrinks, meaning the start moves later or the end moves
        // earlier. Example: 1 Jan–31 Dec changed to 1 Mar–31 Dec enters this block, while only
        // moving the start earlier does not.
        if (ABSUtil.compareSQLDates(oldPLPC.getDateActive(), productListPerCustomer.getDateActive()) < 0 ||
                ABSUtil.compareSQLDates(oldPLPC.getDateInactive(), productListPerCustomer.getDateInactive()) > 0) {

            // If the new lifespan no longer covers today, the residential standard handling used
            // on delete runs with delete false. It can throw when this list is the standard one
            // and no single non-standard list can take over.
            Date today = Date.valueOf(LocalDate.now());
            if (ABSUtil.compareSQLDates(today, productListPerCustomer.getDateActive()) < 0 ||
                    ABSUtil.compareSQLDates(productListPerCustomer.getDateInactive(), today) < 0) {
                // The PLPC is not active today anymore
                processDeletingOrInactivatingResidentialPLPC(oldPLPC, false);
            }

            // check for prices outside of the validity of the PLPC
            int noRent = Main.getBean(PricesPDHelper.class).getNoOfPricesOutsidePLPCLifespan(productListPerCustomer,true);
            // Rent prices are always checked, wash prices only when the merchandise type is not 3.
            int noWash = 0;
            if (productListPerCustomer.getProduct().getTypeOfMerchandise() != 3) {
                noWash = Main.getBean(PricesPDHelper.class).getNoOfPricesOutsidePLPCLifespan(productListPerCustomer,false);
            }
            // Prices outside the new lifespan block the store unless the billing method is 4. The
            // message shows the combined count: 2 rent prices plus 1 wash price gives 3.
            if ((noRent + noWash) > 0 && productListPerCustomer.getBillingMethod() != 4) {
                throw new ServerArchipelException(getResourceBundle().getString("msgThere_are") + " " + (noRent + noWash) + " " + getResourceBundle().getString("msgRWOutside"));
            }
        }
        // Stored only after all lifespan checks have passed; later steps work on the stored
        // version.
        this.pdProductListPerCustomer.store(productListPerCustomer);

        // With exactly one distribution point the delivery lines take both new dates. Otherwise
        // only the end date changes, and only when the caller asks for it.
        if (noCP == 1) {
            this.pdStandardDeliveryLine.updateSDLLifespan(productListPerCustomer.getID(), productListPerCustomer
                    .getDateActive(), productListPerCustomer.getDateInactive());
        } else if (updateUnderlyingSDLEndDate) {
            this.pdStandardDeliveryLine.updateSDLLifespan(productListPerCustomer.getID(), null, productListPerCustomer
                    .getDateInactive());
        }

        //Check if the customer is using a garment dispenser
        pdCustomer.loadInfo(productListPerCustomer.getCustomer());
        // The customer is loaded just before so the garment dispenser flag is current.
        if (productListPerCustomer.getCustomer().isUsesGarmentDispenser()) {

            //Load product for typeOfMerchandise
            pdProduct.loadInfo(productListPerCustomer.getProduct());
            if (productListPerCustomer.getProduct().getTypeOfMerchandise() == 2) {

                // was the custom description changed
                if (((oldPLPC.getCustomDescription() == null) && (productListPerCustomer.getCustomDescription() != null))
                        || ((oldPLPC.getCustomDescription() != null) && (productListPerCustomer.getCustomDescription() == null))
                        || ((oldPLPC.getCustomDescription() != null) && (!oldPLPC.getCustomDescription().equals(
                        productListPerCustomer.getCustomDescription())))) {
                    // Transaction 31 is sent when the custom description is added, removed or
                    // changed. The size is null, and the description sent is the product's own in
                    // the session language.
                    createGDTransaction(31,
                            productListPerCustomer.getCustomer(), productListPerCustomer.getProduct().getCode(), null,
                            // description in current language instead of custom description
                            "" + productListPerCustomer.getProduct().getDescription(getSession().getCurrentLanguage()),
                            productListPerCustomer.getDateActive(),
                            productListPerCustomer.getProduct().getID());
                }

            }
        }

        //set flag for mat and item causing the quit mat
        if (quitMat)
            pdUniqueItem.putFlagForQuitMat(productListPerCustomer.getCustomer().getID(),
                    productListPerCustomer.getDateInactive(), productListPerCustomer.getProduct().getID(),
                    productListPerCustomer.getSizeDefinition().getID(), productListPerCustomer.getFinishingMethod().getID());

        // reactivated plpc: reactivate the wearer inventories
        if (productListPerCustomer.isReactivate()) {
            // A list with size '*' passes -1 as the first size argument while the real size id
            // still goes as the second.
            long sizeStarID = this.pdProductListPerCustomer.getSpecialSizeID();
            this.pdWearerInventory.updateWearerInventoryReturnedQty(productListPerCustomer.getCustomer().getID(),
                    productListPerCustomer.getProduct().getID(), (
                            productListPerCustomer.getSizeDefinition().getID() == sizeStarID) ? -1L : productListPerCustomer
                            .getSizeDefinition().getID(),
                    productListPerCustomer.getSizeDefinition().getID(), productListPerCustomer.getFinishingMethod()
                            .getID());
        }

        // BDE: the location changed, update it on the standard delivery lines
        if (hasBDE) {
            // Any location change, including from or to null, updates the delivery lines. Both the
            // new and the old location are passed.
            if (((productListPerCustomer.getLocation() != null) && !productListPerCustomer.getLocation()
                    .equals(oldPLPC.getLocation())) || ((oldPLPC.getLocation() != null) && !oldPLPC.getLocation()
                    .equals(productListPerCustomer.getLocation()))) {
                this.pdStandardDeliveryLine.updateStandardDeliveryLineLocation(productListPerCustomer.getID(),
                        productListPerCustomer.getLocation(), oldPLPC.getLocation());
            }
        }

        // We have to check if we have to recalculate end date for rentals
        if (CustomerCode.VEN.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName())) {
            // Runs only for the company whose short name matches CustomerCode.VEN, and only when
            // the residual value scheme changed, including from or to null.
            if (((productListPerCustomer.getResidualValueScheme() != null) && !productListPerCustomer
                    .getResidualValueScheme().equals(oldPLPC.getResidualValueScheme()))
                    || ((oldPLPC.getResidualValueScheme() != null) && !oldPLPC.getResidualValueScheme().equals(
                    productListPerCustomer.getResidualValueScheme()))) {

                // Size '*' stands for all sizes and is passed as null; a real size becomes a range
                // from and to itself.
                String sizeDef = ("*".equals(productListPerCustomer.getSizeDefinition().getCode()) ? null
                        : productListPerCustomer.getSizeDefinition().getCode());
                long residualValueSchemeId = (productListPerCustomer.getResidualValueScheme() == null) ? -1L
                        : productListPerCustomer.getResidualValueScheme().getID();
                RecalculateEndDateForRentProcedures r = Main
                        .getBean(RecalculateEndDateForRentProcedures.class);
                // Limits the recalculation to this customer, product and size by passing each as
                // both lower and upper bound. -1 is passed when the scheme was removed.
                r.doRecalculate(null, productListPerCustomer.getCustomer().getNumber(), productListPerCustomer
                                .getCustomer().getNumber(), productListPerCustomer.getProduct().getCode(), productListPerCustomer
                                .getProduct().getCode(), sizeDef, sizeDef, null, null, false, residualValueSchemeId);

            }
        }

        // The container copy is replaced after all dependent updates have run.
        AppServer.updateObjectInRemoteDataContainer("productListPerCustDataContainer", productListPerCustomer);
    }


    /**
     * @param date                 next delivery date of this date is found
     * @param customerID           customer's ID
     * @param departmentID         department's ID
     * @param typeOfMerchandise    type of merchandise
     * @param checkNonBusinessDays if true then the function goes on to the next delivery date if the current is a day when the customer is not
     *                             open
     * @return next delivery date
     * @throws ServerArchipelException exception
     */
    public Date getNextDeliveryDate(Date date, // next delivery date of this
                                    // date is found
                                    long customerID, // customer id
                                    long departmentID, // department id
                                    int typeOfMerchandise, // type of merchandise
                                    boolean checkNonBusinessDays // if true then
                                    // the function goes on to the next
                                    // delivery date if the current is a
                                    // day when the customer is not open
    ) throws ServerArchipelException {

        // Delegates directly; the procedures bean is fetched from Main on each call.
        DeliverySchemeProcedures deliverySchemesProcedures = Main
                .getBean(DeliverySchemeProcedures.class);
        return deliverySchemesProcedures.getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise,
                checkNonBusinessDays);
    }

    /**
     * @param date                 next delivery date of this date is found
     * @param customerID           customer's ID
     * @param departmentID         department's ID
     * @param typeOfMerchandise    type of merchandise
     * @param checkNonBusinessDays if true then the function goes on to the next delivery date if the current is a day when the customer is not
     *                             open
     * @param deliveryPointID      delivery point used to look for route stops
     * @return list with the first delivery date and the route of the first route stop found (or null)
     * @throws ServerArchipelException exception
     */
    public ArrayList getNextDeliveryDateAndRouteWithRouteStop(
            Date date, // next delivery date of this

            long customerID, // customer id

            long departmentID, // department id

            int typeOfMerchandise, // type of merchandise

            boolean checkNonBusinessDays, // if true then the function goes on

            long deliveryPointID

    ) throws ServerArchipelException {

        // The list always ends with two entries: index 0 is the first scheme date, and index 1 is
        // a route or null.
        ArrayList list = new ArrayList(2);

        DeliverySchemeProcedures deliverySchemesProcedures =
                Main.getBean(DeliverySchemeProcedures.class);

        // we calculate first one with the normal schemes
        Date firstDeliveryDate = deliverySchemesProcedures.getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise,
                checkNonBusinessDays);

        // if no route stop for this customer then return first option
        if (pdRouteStop.getNoOfRouteStopsForCustomer(customerID, deliveryPointID, getSession().getCurrentBusinessUnit()
                .getPlant().getID()) <= 0) {
            // Without any route stop for the customer, delivery point and session plant, the
            // scheme date is returned with no route.
            list.add(firstDeliveryDate);
            list.add(null);
            return list;
        } else {
            // we have route stops for the customer

            // see if there is a routestop for that date
            RouteStop rs = deliverySchemesProcedures.getRouteStopForCustomer(firstDeliveryDate, customerID,
                    deliveryPointID);
            // A route stop on the scheme date gives its route at once.
            if (rs != null) {
                list.add(firstDeliveryDate);
                list.add(rs.getRoute());
                return list;
            } else {

                // go one day at a time so nothing can be missed
                date = firstDeliveryDate;
                // Walks at most 199 days past the first date. Each step moves the search start one
                // day on from the previous start, not from the date found. Example: first date
                // Monday without stop; a Tuesday start gives Thursday, no stop; a Wednesday start
                // gives Thursday again; a Thursday start gives Friday, which has a stop.
                for (int contor = 1; contor < 200; contor++) {
                    date = ABSUtil.getDatePlusDays(date, 1);
                    // get next delivery date for this date
                    Date deliveryDate = deliverySchemesProcedures.getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise,
                            checkNonBusinessDays);
                    // see if there is a routestop for that date
                    rs = deliverySchemesProcedures.getRouteStopForCustomer(deliveryDate, customerID, deliveryPointID);
                    if (rs != null) {
                        // Even when the route is found on a later date, index 0 keeps the first
                        // scheme date, not the date that has the route stop.
                        list.add(firstDeliveryDate);
                        list.add(rs.getRoute());
                        return list;
                    }
                }

                // did not find any routestop for this customer
                list.add(firstDeliveryDate);
                // After 199 days without a route stop the scheme date is kept and the route is
                // null.
                list.add(null);
            }
        }
        return list;
    }

    /**
     * Same search as getNextDeliveryDateAndRouteWithRouteStop, but it returns a date. That is the
     * first scheme date when it has a route stop or the customer has none, otherwise the later
     * scheme date where the day walk finds one. When 199 days find nothing, it falls back to the
     * first scheme date.
     */
    public Date getNextDeliveryDateWithRouteStop(
            Date date, // next delivery date of this

            long customerID, // customer id

            long departmentID, // department id

            int typeOfMerchandise, // type of merchandise

            boolean checkNonBusinessDays, // if true then the function goes on

            long deliveryPointID

    ) throws ServerArchipelException {

        DeliverySchemeProcedures deliverySchemesProcedures =
                Main.getBean(DeliverySchemeProcedures.class);

        // we calculate first one with the normal schemes
        Date firstDeliveryDate = deliverySchemesProcedures.getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise,
                checkNonBusinessDays);

        // if no route stop for this customer then return first option
        if (pdRouteStop.getNoOfRouteStopsForCustomer(customerID, deliveryPointID, getSession().getCurrentBusinessUnit()
                .getPlant().getID()) <= 0) {
            return firstDeliveryDate;
        } else {
            // we have route stops for the customer:
            // the first delivery date with a route stop is returned

            // see if there is a routestop for that date
            RouteStop rs = deliverySchemesProcedures.getRouteStopForCustomer(firstDeliveryDate, customerID,
                    deliveryPointID);
            if (rs != null) {
                return firstDeliveryDate;
            } else {

                // go one day at a time so nothing can be missed
                date = firstDeliveryDate;
                // Each step starts one day after the previous start, so the same scheme date can
                // be checked more than once.
                for (int contor = 1; contor < 200; contor++) {
                    date = ABSUtil.getDatePlusDays(date, 1);
                    // get next delivery date for this date
                    Date deliveryDate = deliverySchemesProcedures.getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise,
                            checkNonBusinessDays);
                    // see if there is a routestop for that date
                    rs = deliverySchemesProcedures.getRouteStopForCustomer(deliveryDate, customerID, deliveryPointID);
                    if (rs != null) {
                        // Unlike the list variant, the date of the found route stop is returned,
                        // not the first scheme date.
                        return deliveryDate;
                    }
                }

            }
        }
        return firstDeliveryDate;
    }

    /**
     * Returns the next delivery date and its route, taking moved stops into account.
     *
     * @param startDate            next delivery date of this date is found
     * @param processingPlantID    processing plant
     * @param customerID           customer's ID
     * @param typeOfMerchandise    type of merchandise
     * @param checkNonBusinessDays skip days when the customer is not open
     * @param deliveryPointID      delivery point
     * @return route and delivery date info
     * @throws ServerArchipelException exception
     */
    public DTORouteDeliveryDateInfo getNextDeliveryDateAndRouteStop(Date startDate, long processingPlantID,
                                                                    long customerID, int typeOfMerchandise,
                                                                    boolean checkNonBusinessDays, long deliveryPointID)
            throws ServerArchipelException {

        DeliverySchemeProcedures deliverySchemesProcedures =
                Main.getBean(DeliverySchemeProcedures.class);
        // The processing plant limits both the route stop count and the route stop lookups,
        // instead of the session plant used by the other methods.
        Plant processingPlant = new Plant(processingPlantID);
        // The first date comes from the moved-in aware lookup with department -1, non-business
        // days always checked and one extra day for a moved-out stop. The caller's
        // checkNonBusinessDays only applies in the day walk below.
        Date firstDeliveryDate = getNextDeliveryDateWithinTrans(startDate, customerID, -1L, typeOfMerchandise, true,
                true, 1L, deliveryPointID);
        // A moved stop between the start date and that date wins: its driving date replaces the
        // first date.
        Stop s = pdRoute.getNextDateFromMovedStops(startDate, firstDeliveryDate, customerID, 3, deliveryPointID);
        if (s != null) {
            firstDeliveryDate = s.getRouteControl().getDrivingDate();
        }
        DTORouteDeliveryDateInfo dto = null;

        // if no route stop for this customer then return first option
        int noOfRouteStops = pdRouteStop.getNoOfRouteStopsForCustomer(customerID, deliveryPointID, processingPlantID);
        // Without route stops for the customer at this plant, the date is returned without a
        // route.
        if (noOfRouteStops <= 0) {
            dto = new DTORouteDeliveryDateInfo(null, firstDeliveryDate);
            return dto;
        }

        RouteStop routeStop = null;
        // A moved stop brings its own route stop; otherwise the scheme route stop for the date and
        // processing plant is looked up.
        if (s != null) {
            routeStop = s.getRouteStop();
        } else {
            routeStop = deliverySchemesProcedures.getRouteStopForCustomer(firstDeliveryDate, customerID,
                    deliveryPointID, processingPlant, 0L);
        }
        if (routeStop != null) {
            // Without a moved stop, the date is returned without a route when the stop has no
            // route or the route is not visited for the customer on that date.
            if (s == null && (routeStop.getRoute() == null
                    || !pdRoute.isRouteStopVisited(firstDeliveryDate, customerID, routeStop.getRoute().getID()))) {
                dto = new DTORouteDeliveryDateInfo(null, firstDeliveryDate);
                return dto;
            }
            // For a moved stop the route comes from its route control, not from the stop.
            dto = new DTORouteDeliveryDateInfo(s == null ? routeStop.getRoute() : s.getRouteControl().getRoute(),
                    firstDeliveryDate);
            return dto;
        }

        // go one day at a time so nothing can be missed
        Date deliveryDate = null;
        startDate = firstDeliveryDate;
        // Same day walk as the methods above, with department -1, the caller's non-business-day
        // flag and a moved-stop check on each step. If 199 steps find no route stop, the method
        // returns null.
        for (int contor = 1; contor < 200; contor++) {
            startDate = ABSUtil.getDatePlusDays(startDate, 1);
            deliveryDate = deliverySchemesProcedures.getNextDeliveryDate(startDate, customerID, -1L, typeOfMerchandise,
                    checkNonBusinessDays, -1L);
            s = pdRoute.getNextDateFromMovedStops(startDate, deliveryDate, customerID, 3, deliveryPointID);
            if (s != null) {
                deliveryDate = s.getRouteControl().getDrivingDate();
                routeStop = s.getRouteStop();
            } else {
                routeStop = deliverySchemesProcedures.getRouteStopForCustomer(deliveryDate, customerID, deliveryPointID,
                        processingPlant, 0L);
            }
            if (routeStop != null) {
                dto = new DTORouteDeliveryDateInfo(s == null ? routeStop.getRoute() : s.getRouteControl().getRoute(),
                        deliveryDate);
                return dto;
            }
        }
        return dto;
    }


    /**
     * Returns the next delivery date with its route stop for a wearer.
     *
     * @param ldate                      next delivery date of this date is found
     * @param customerID                 customer's ID
     * @param departmentID               department's ID
     * @param typeOfMerchandise          type of merchandise
     * @param checkNonBusinessDays       if true then the function goes on to the next delivery date if the current is a day when the customer is not
     *                                   open
     * @param wearerID                   wearer's ID
     * @param plpcID                     product list per customer used to find the processing plant
     * @param useCustomerPlantWhenNoPlpc use the customer's plant when there is no plpc
     * @return DTODeliveryDateWithRouteStop instance
     * @throws ServerArchipelException exception
     */
    public DTODeliveryDateWithRouteStop getNextDeliveryDateWithRouteStopFromWearer(
            long ldate, // next delivery date of this
            long customerID, // customer id

            long departmentID, // department id

            int typeOfMerchandise, // type of merchandise

            boolean checkNonBusinessDays, // if true then the function goes on
            long wearerID,
            /*
             * used to find the plant of the processing unit of the plpc
             */
            long plpcID,

            /*
             * if true and there is no plpc, the customer's plant is used
             */
            boolean useCustomerPlantWhenNoPlpc

    ) throws ServerArchipelException {

        Date date = ABSUtil.fromLongToDate(ldate);
        // The wearer's delivery point of employment drives every route stop lookup in both
        // branches.
        long deliveryPointID = pdWearer.getDeliveryPointOfEmployment(wearerID, 1);

        // we first get the scanprocedures to know how the delivery is determined
        ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
        // initialize must run before getDeliveryDetermination is read. A value of 0 takes the
        // delivery-scheme path; any other value takes the unique item route path.
        scanProcedures.initialize(null);
        int deliveryDetermination = scanProcedures.getDeliveryDetermination();

        DTODeliveryDateWithRouteStop dtoDeliveryDateWithRouteStop = new DTODeliveryDateWithRouteStop();
        // The scheme path sets the planned date from the route-stop aware search and then looks
        // for the next route stop on its own.
        if (deliveryDetermination == 0) {

            // we calculate first one with the normal schemes
            dtoDeliveryDateWithRouteStop.setLplannedOutDate(ABSUtil.fromDateToLong(this.getNextDeliveryDateWithRouteStop(
                    date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays, deliveryPointID)));


            // now also try to see if we can find a route stop from the date
            DeliverySchemeProcedures deliverySchemesProcedures =
                    Main.getBean(DeliverySchemeProcedures.class);
            // Looks on the wearer's delivery point first and retries with -2 as delivery point
            // when nothing is found.
            RouteStop rs = deliverySchemesProcedures.getNextRouteStopForCustomer(date, customerID, departmentID,
                    2,
                    true, deliveryPointID);
            if (rs == null) {
                rs = deliverySchemesProcedures.getNextRouteStopForCustomer(date, customerID, departmentID,
                        2,
                        true, -2L);
            }
            if (rs != null) {
                // The stop number comes from the route stop first. When a stop id exists, it is
                // replaced by the STOPNUMBER looked up in STOP.
                dtoDeliveryDateWithRouteStop.setPlannedOutStopNumber(rs.getStopNumber());
                if (rs.getRoute() != null && rs.getRoute().getID() > 0L) {
                    dtoDeliveryDateWithRouteStop.setPlannedOutRouteID(rs.getRoute().getID());
                    // The route number is read from ROUTE by the route id, and only when the route
                    // id is positive.
                    long plannedOutRouteNumber =
                            HelperService.getIDByCode("ROUTE", "ROUTE_ID", "ROUTENUMBER", Long.valueOf(rs.getRoute().getID()));
                    dtoDeliveryDateWithRouteStop.setPlannedOutRouteNumber(plannedOutRouteNumber);
                }
                if (rs.getStopID() > 0L) {
                    dtoDeliveryDateWithRouteStop.setPlannedOutStopID(rs.getStopID());
                    long plannedOutRouteStop =
                            HelperService.getIDByCode("STOP", "STOP_ID", "STOPNUMBER", Long.valueOf(rs.getStopID()));
                    dtoDeliveryDateWithRouteStop.setPlannedOutStopNumber(plannedOutRouteStop);
                }
            }

            // store the id for later use
            dtoDeliveryDateWithRouteStop.setRouteStopID((rs != null) ? rs.getID() : -1L);

        } else {

            // plant of the customer, of the plpc or the current plant
            long plantID = -1L;

            // Plant choice: with the flag set and no plpc (-1), the plant of the customer's
            // processing unit is used; otherwise the plant of the plpc's processing unit is used.
            if (useCustomerPlantWhenNoPlpc && plpcID == -1L)
                // No plpcID found we use the customers plant
                plantID = pdCustomerActivities.getPlantIDForProcessingBUForCustomer(customerID);
            else
                // use the plant id from the plpc
                plantID = pdCustomerActivities.getPlantIDForProcessingBUForPLPC(plpcID);

            // A lookup result of -1 falls back to the plant of the session's current business
            // unit.
            if (plantID == -1L)
                plantID = this.getSession().getCurrentBusinessUnit().getPlant().getID();


            // One call gives planned date, route, last out stop and planned route stop for the
            // chosen plant.
            UniqueItemRoute uniqueitemroute =
                    pdUniqueItemRoute.determineDeliveryDateRouteClean(
                            plantID, customerID, deliveryPointID, departmentID, typeOfMerchandise, date,
                            -1L, -1L, "N", false);


            // Each DTO field is set only when the route result has a value for it, otherwise it
            // keeps its default.
            if (uniqueitemroute.getPlannedOutDate() != null) {
                dtoDeliveryDateWithRouteStop.setLplannedOutDate(ABSUtil.fromDateToLong(uniqueitemroute.getPlannedOutDate()));
            }
            if (uniqueitemroute.getPlannedOutRoute() != null && uniqueitemroute.getPlannedOutRoute().getID() > 0L) {
                dtoDeliveryDateWithRouteStop.setPlannedOutRouteID(uniqueitemroute.getPlannedOutRoute().getID());
                long plannedOutRouteNumber =
                        HelperService.getIDByCode("ROUTE", "ROUTE_ID", "ROUTENUMBER", Long.valueOf(uniqueitemroute.getPlannedOutRoute().getID()));
                dtoDeliveryDateWithRouteStop.setPlannedOutRouteNumber(plannedOutRouteNumber);
            }
            // As in the scheme path, the stop number is replaced by the STOPNUMBER lookup when the
            // stop id is positive.
            if (uniqueitemroute.getLastOutStop() != null) {
                dtoDeliveryDateWithRouteStop.setPlannedOutStopNumber(uniqueitemroute.getLastOutStop().getStopNumber());
                if (uniqueitemroute.getLastOutStop().getID() > 0L) {
                    dtoDeliveryDateWithRouteStop.setPlannedOutStopID(uniqueitemroute.getLastOutStop().getID());
                    long plannedOutRouteStop = HelperService.getIDByCode("STOP", "STOP_ID", "STOPNUMBER", Long.valueOf(uniqueitemroute.getLastOutStop().getID()));
                    dtoDeliveryDateWithRouteStop.setPlannedOutStopNumber(plannedOutRouteStop);
                }
            }

            // store the id for later use
            dtoDeliveryDateWithRouteStop.setRouteStopID((uniqueitemroute.getPlannedOutRS() != null) ? uniqueitemroute
                    .getPlannedOutRS().getID() : -1L);

        }

        return dtoDeliveryDateWithRouteStop;

    }

    /**
     * Returns the next delivery date, with a route stop when a wearer is given.
     *
     * @param deliverySchemesProcedures delivery scheme procedures
     * @param wearerID                  wearer's ID
     * @param date                      next delivery date of this date is found
     * @param customerID                customer's ID
     * @param departmentID              department's ID
     * @param typeOfMerchandise         type of merchandise
     * @param checkNonBusinessDays      if true then the function goes on to the next delivery date if the current is a day when the customer is not
     *                                  open
     * @return next delivery date
     * @throws ServerArchipelException exception
     */
    public Date getNextDeliveryDate(DeliverySchemeProcedures deliverySchemesProcedures,
                                    long wearerID, Date date, long customerID, long departmentID,
                                    int typeOfMerchandise, boolean checkNonBusinessDays) throws ServerArchipelException {
        // Without a wearer (id 0 or less), the given scheme procedures return the plain scheme
        // date. With a wearer, the route-stop aware search runs on the wearer's delivery point and
        // fetches its own procedures.
        long deliveryPointID = -1L;

        if (wearerID > 0L)
            deliveryPointID = pdWearer.getDeliveryPointOfEmployment(wearerID, 1);

        Date nextDeliveryDate = null;
        if (wearerID > 0L)
            nextDeliveryDate = this.getNextDeliveryDateWithRouteStop(date, customerID, departmentID, typeOfMerchandise,
                    checkNonBusinessDays, deliveryPointID);
        else
            nextDeliveryDate = deliverySchemesProcedures.getNextDeliveryDate(date, customerID, departmentID,
                    typeOfMerchandise, checkNonBusinessDays);

        return nextDeliveryDate;
    }


    /**
     * This is used to take into consideration the stops moved in.
     *
     * @param date                 next delivery date of this date is found
     * @param customerID           customer's ID
     * @param departmentID         department's ID
     * @param typeOfMerchandise    type of merchandise
     * @param checkNonBusinessDays if true then the function goes on to the next delivery date if the current is a day
     *                             when the customer is not open
     * @param lookForStopMovedin   will search for the next moved in stop
     * @param addNrDays            days added when the stop of the date is moved out
     * @param deliveryPointID      delivery point
     * @return next delivery date
     * @throws ServerArchipelException exception
     */
    public Date getNextDeliveryDateWithinTrans(Date date, long customerID, long departmentID,
                                               int typeOfMerchandise, boolean checkNonBusinessDays,
                                               boolean lookForStopMovedin, long addNrDays, long deliveryPointID) throws ServerArchipelException {
        Date nextDeliveryDate = null;
        // Callers such as getNextDeliveryDateAndRouteStop receive null instead of an exception, so
        // they must treat a null date as "none found".
        try {
            nextDeliveryDate = getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays);

            // Without lookForStopMovedin, the plain scheme date is returned.
            if (lookForStopMovedin) {
                Stop s = null;
                Stop sMovedOutForDate = null;
                boolean existsMovedOutStopForDate = false;
                // Moved-out stops on the date itself are checked only when extra days are asked
                // for.
                if (addNrDays > 0L) {
                    sMovedOutForDate = this.pdRoute.getNextDateFromMovedStops(date, null, customerID, 2, deliveryPointID);
                    existsMovedOutStopForDate = (sMovedOutForDate != null);
                }
                // if the stop of the date is moved out, look for moved in stops up to a later delivery date
                if (addNrDays > 0L && existsMovedOutStopForDate && ABSUtil.getDaysBetween(date, nextDeliveryDate) == 0) {
                    // When the date has a moved-out stop and the scheme date is that same day, the
                    // moved-in search window is widened to the scheme date of date plus addNrDays.
                    // Example: Monday with a moved-out stop, scheme date Monday, addNrDays 1: the
                    // window runs from Monday to the scheme date of Tuesday.
                    Date nextDeliveryDatePlusNr = getNextDeliveryDate(ABSUtil.getDatePlusDays(date, (int) addNrDays), customerID, departmentID, typeOfMerchandise,
                            checkNonBusinessDays);
                    s = this.pdRoute.getNextDateFromMovedInStops(date, nextDeliveryDatePlusNr, customerID, deliveryPointID);
                } else
                    s = this.pdRoute.getNextDateFromMovedInStops(date, nextDeliveryDate, customerID, deliveryPointID);

                // A moved-in stop found in the window replaces the date with its driving date.
                if (s != null)
                    nextDeliveryDate = s.getRouteControl().getDrivingDate();
            }
        } catch (Exception ex) {
            // in case of exception no delivery date can be established and null is returned
            nextDeliveryDate = null;
            // We log the exception but not throw it
            ExceptionHandlerServer.handle(ex);
        }

        return nextDeliveryDate;
    }


    /**
     * Stores a rental quantity adjustment. When it comes from a route assistant transaction with a
     * product list per distribution point that has no id yet, that list is first matched to an
     * existing one or created, together with its missing delivery lines. Returns the new
     * adjustment id.
     */
    public long addRentalQuantityAdjustment(PersistentObject obj, long routeAssistantTransaction_ID)
            throws ServerArchipelException {
        RentalQuantityAdjustment rqa = (RentalQuantityAdjustment) obj;

        // do we have a plpdp
        if ((routeAssistantTransaction_ID > 0L) && (rqa.getProductListPerDistributionPoint() != null)
                && (rqa.getProductListPerDistributionPoint().getID() < 0L)) {
            long plpdpID = pdProductListPerDistributionPoint.getPLPDPID(rqa.getProductListPerDistributionPoint().getDistributionPoint()
                    .getID(), rqa.getProductListPerDistributionPoint().getProduct().getID(), rqa
                    .getProductListPerDistributionPoint().getSizeDefinition().getID(), rqa
                    .getProductListPerDistributionPoint().getFinishingMethod().getID());

            // An existing list gets the found id and keeps its stored count sequence when it is
            // stored again.
            if (plpdpID > 0L) {
                rqa.getProductListPerDistributionPoint().setID(plpdpID);
                // Load old plpdp
                ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(plpdpID);
                pdProductListPerDistributionPoint.loadInfo(plpdp);
                rqa.getProductListPerDistributionPoint().setCountSequence(plpdp.getCountSequence());//leave sequence as is
                pdProductListPerDistributionPoint.store(rqa.getProductListPerDistributionPoint());
            } else {

                // Set the sequence
                int seq = 1 + pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(rqa
                        .getProductListPerDistributionPoint().getDistributionPoint().getID());

                // A new list gets the highest sequence plus one, for example 4 when the highest is
                // 3.
                rqa.getProductListPerDistributionPoint().setCountSequence((short) seq);

                // create plpdp
                plpdpID = pdProductListPerDistributionPoint.create(rqa.getProductListPerDistributionPoint());
                rqa.getProductListPerDistributionPoint().setID(plpdpID);

                // A new list also gets the standard delivery lines that do not exist yet for its
                // product, size and finishing method.
                pdStandardDeliveryLine.createNotExistingSDL(plpdpID, rqa.getProductListPerDistributionPoint().getProduct().getID(), rqa
                        .getProductListPerDistributionPoint().getSizeDefinition().getID(), rqa
                        .getProductListPerDistributionPoint().getFinishingMethod().getID());
            }
        }

        // Without a route assistant id, or with a list that already has an id, the adjustment is
        // created against the list as given.
        pdRentalQuantityAdjustment.create(rqa);

        if (routeAssistantTransaction_ID > 0L) {
            pdRouteAssistantTransaction.updateRouteAssistantTransaction(routeAssistantTransaction_ID, rqa);
        }
        return rqa.getID();
    }


    /**
     * Inactivates the product lists, product groups, standard delivery lines and, optionally, the wearers of the
     * customer. When the complete customer is lost, also the customer, weighing categories, contracts and stops are
     * inactivated and a unique item flag is set with the flag start date if provided.
     *
     * @param pl                       callback object for the progress
     * @param customer                 customer's object
     * @param lostCompleteCustomer     the complete customer is lost
     * @param activity                 activity
     * @param linactiveDate            inactive date
     * @param lostReason               lost reason
     * @param competitor               competitor
     * @param markAllWearersAsInactive also inactivate all wearers
     * @param lflagStartDate           flag start date
     * @throws ServerArchipelException exception
     */
    public void recordLostBusiness(
            CallbackObject pl,
            Customer customer,
            boolean lostCompleteCustomer,
            Activity activity,
            long linactiveDate,
            GainLostReason lostReason,
            Competitor competitor,
            boolean markAllWearersAsInactive,
            long lflagStartDate
    ) throws ServerArchipelException {

        Date inactiveDate = ABSUtil.fromLongToDate(linactiveDate);
        // The ABS max date passed as flag start means no flag. It becomes null, and no unique item
        // flag is written.
        Date flagStartDate = (lflagStartDate == ABSUtil.fromDateToLong(ABSUtil.getABSMaxDate())) ? null : ABSUtil
                .fromLongToDate(lflagStartDate);

        try {

            // Progress goes through a proxy around the callback. endProcess is reached only when
            // no exception occurs.
            ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
            proxyPL.startProcess();


            // Product List per Customer and Product Group per Customer lines are inactivated
            this.pdProductListPerCustomer.setProductListPerCustomerInactive(proxyPL, customer, activity, inactiveDate, lostReason, competitor);
            // An inactive date equal to the ABS max date leaves the product groups per customer
            // active.
            if (ABSUtil.compareSQLDates(inactiveDate, ABSUtil.getABSMaxDate()) != 0) {
                this.pdProductGroupPerCustomer.setProductGroupPerCustomerInactive(proxyPL, customer, activity);
            }
            // Wearers are inactivated and all their inventories closed only when asked.
            if (markAllWearersAsInactive) {
                this.pdWearer.setWearerInactive(customer, inactiveDate);
                this.pdWearerInventory.updateWearerInventoriesIssuedQuitAndEndDateForAllWearers(customer.getID());
            }
            // Delivery lines of the activity get the inactive date as end date, and the customer's
            // lines for the activity after that date are deleted.
            this.pdStandardDeliveryLine.updateStandardDeliveryLineEndDate(customer.getID(), inactiveDate, activity);
            this.pdStandardDeliveryLine.deleteFutureSDLofCustomer(customer.getID(), inactiveDate, activity);
            // Everything from here on runs only when the whole customer is lost.
            if (lostCompleteCustomer) {
                this.pdCustomer.setCustomerInactive(customer, inactiveDate);

                // The unique item flag is written only when a real flag start date was given.
                if (flagStartDate != null)
                    pdUniqueItemFlag.createOrUpdateUniqueItemFlag(customer.getID(), flagStartDate);

                this.pdWeighingCategoryPerCustomer.setWeighingCategoryPerCustomerInactive(proxyPL, customer, inactiveDate);


                // Contract usage 0 inactivates contracts per customer with reason and competitor.
                // Any other value goes through the contract customer handle and writes each
                // returned contract to a log.
                if (customer.getContractUsage() == 0)
                    this.pdContractsPerCustomer.setContractsPerCustomerInactive(proxyPL, customer, inactiveDate, lostReason, competitor);

                else {
                    ArrayList arrayCust = this.pdCustomerContracts.setContractsCustomerMasterAcc(proxyPL, customer, inactiveDate);
                    if (arrayCust != null && arrayCust.size() > 0) {
                        Iterator it = arrayCust.iterator();
                        ScheduledProcessLogFile logOk = null;

                        // The log is named RecordLostBusiness with a timestamp and the _Ok suffix.
                        // It is ended only when contracts were returned.
                        logOk = new ScheduledProcessLogFile("RecordLostBusiness", ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())),
                                "_Ok", ScheduledProcessLogFile.STYLE_SQ);

                        // Columns are padded to 30, 15 and 15 characters under a 70-character dash
                        // line, and each contract row uses the same widths.
                        logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgContract"), 30, ' ') +
                                ABSUtil.rightPad(getResourceBundle().getString("msgSignDate"), 15, ' ') +
                                ABSUtil.rightPad(getResourceBundle().getString("msgStartDate"), 15, ' '));
                        logOk.addMessageLine(ABSUtil.rightPad("-", 70, '-'));
                        // With no locale given, SimpleDateFormat takes the month abbreviation from
                        // the default locale.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                        while (it.hasNext()) {
                            Contract contract = (Contract) it.next();
                            logOk.addMessageLine(ABSUtil.rightPad(contract.getCode() + " " + contract.getDescription(), 30, ' ') +
                                    ABSUtil.rightPad(dateFormat.format(contract.getSignDate()), 15, ' ') +
                                    ABSUtil.rightPad(dateFormat.format(contract.getStartDate()), 15, ' '));
                            ABSUtil.rightPad(getResourceBundle().getString("msgStartDate"), 12, ' ');

                        }
                        if (logOk != null) {
                            logOk.end();
                        }

                    }
                }


                // flag the mats for quit when the plant has the mat storage module and an auto flag is defined
                if (AppServer.getInstance().hasModule(this.getSession().getCurrentBusinessUnit().getPlant().getCode(), "MATSTORAGE") &&
                        AppServer.getInstance().
                                getAutoFlag(13, (this.getSession() != null && this.getSession().getCurrentBusinessUnit() != null &&
                                        this.getSession().getCurrentBusinessUnit().getPlant() != null) ?
                                        this.getSession().getCurrentBusinessUnit().getPlant().getID() : -1L) != null)
                    this.pdUniqueItem.putFlagForQuitMat(customer.getID(), inactiveDate);

                // Stops are inactivated last, after the mat flag step. The mat step needs the
                // MATSTORAGE module for the session plant and a configured auto flag 13.
                this.pdStop.setStopsInactive(proxyPL, customer, inactiveDate);
            }
            proxyPL.endProcess(getSession());
        } catch (ServerArchipelException | SQLException ex) {
            // Only these two exception types are logged and not rethrown; other exceptions still
            // reach the caller.
            ExceptionHandlerServer.handle(ex);
        }
    }


    /**
     * Calculates the standard delivery amounts as average of the delivered amounts of the last weeks.
     * <p>
     * Is used in a schedule run
     *
     * @param plantprocess PlantProcess (has all parameters )
     * @throws Exception exception
     */
    public void averageCalculationStandardDeliveries(PlantProcess plantprocess) throws Exception {
        ScheduledProcessLogFile logOK = null;
        ScheduledProcessLogFile logFAILED = null;
        long absLogProcessJobID = -1L;
        int settingLogDestination = -1;
        try {
            // When the destination setting is above -1, not 1, and a process job exists, the OK
            // log is tied to that job id. The failure log always uses -1 and destination 1.
            settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
            if (settingLogDestination > (-1) && settingLogDestination != 1 &&
                    plantprocess.getAbsLogProcessJob() != null) {
                absLogProcessJobID = plantprocess.getAbsLogProcessJob().getID();
            }
            // write a log file
            logOK = new ScheduledProcessLogFile(
                    plantprocess.getProcess().getLogFileName(),
                    ABSUtil.getTimestampToString(plantprocess.getLastRun()),
                    null,
                    ScheduledProcessLogFile.NO_STYLE,
                    absLogProcessJobID,
                    settingLogDestination
            );
            logOK.addMessageLinePlusNewLine("");


            // for each customer the packing note lines of the last weeks are read, ordered by
            // distribution point/product/size/finishing method; on each change the average is
            // calculated and the standard delivery line is updated

            logFAILED = new ScheduledProcessLogFile(
                    plantprocess.getProcess().getLogFileName(),
                    ABSUtil.getTimestampToString(plantprocess.getLastRun()),
                    "_Failed",
                    ScheduledProcessLogFile.NO_STYLE,
                    -1L,
                    1
            );

            // see if this customer is allowed to use this behavior
            boolean hasModule = AppServer.getInstance().hasModule(
                    plantprocess.getPlant().getCode(),
                    "AVERAGEBASEDSTANDARDS");
            // Without the AVERAGEBASEDSTANDARDS module for the plant, both logs get the message at
            // level 3 and nothing is calculated.
            if (!hasModule) {
                logOK.addMessageLinePlusNewLine(getResourceBundle().getString("msgModule")
                        + " AVERAGEBASEDSTANDARDS " +
                        getResourceBundle().getString("msgNot_in_license"), 3);
                logFAILED.addMessageLinePlusNewLine(getResourceBundle().getString("msgModule")
                        + " AVERAGEBASEDSTANDARDS " +
                        getResourceBundle().getString("msgNot_in_license"), 3);
            } else {
                // no of weeks for avg cal stds
                int noWeeks = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "WEEKSAVGCALCDELSTD");
                // AVERAGEBASEDCALC 1 averages delivered amounts; any other value averages the
                // to-be-delivered amounts, both for the query and the sums.
                int settingAvgBasedCalc = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "AVERAGEBASEDCALC");
                // At least 2 weeks are needed; otherwise both logs report the configured value and
                // nothing is calculated.
                if (noWeeks > 1) {

                    ArrayList customers = this.pdCustomer.getAllCustomersForAverageCalcDelStd(plantprocess.getPlant().getID());
                    if (customers == null || customers.size() == 0) {
                        logOK.addMessageLinePlusNewLine(getResourceBundle().getString("msgNo_customers_found"));
                    } else {
                        Iterator it = customers.iterator();
                        Customer cust = null;
                        int noRec = 0;
                        while (it.hasNext()) {
                            cust = (Customer) it.next();
                            noRec = 0;
                            logOK.addMessageLinePlusNewLine(getResourceBundle().getString("Customer") + " " +
                                    cust.getNumber() + " " + cust.getName());

                            // get all prod information for last x weeks
                            Date toDate = new Date(System.currentTimeMillis());
                            // The window runs from today minus noWeeks weeks up to today. The same
                            // today is passed to every update as the change date.
                            Date fromDate = ABSUtil.getDatePlusWeeks(toDate, -noWeeks);
                            ArrayList products = this.pdPackingNoteLine.getAllLinesForAverageCalcDelStd(
                                    cust.getID(),
                                    fromDate,
                                    toDate,
                                    cust.getStandardsBasedOn(),
                                    settingAvgBasedCalc
                            );
                            if (products == null || products.size() == 0) {
                                logOK.addMessageLinePlusNewLine("\t" + getResourceBundle().getString("msgNo_products_found"));
                            } else {
                                // The prev fields hold the key and day and week of the last line
                                // read. -1 in prevDipID means no line has been read yet for this
                                // customer, so there is nothing to close.
                                long prevDipID = -1L;
                                long prevProdID = -1L;
                                long prevSizeID = -1L;
                                long prevFmID = -1L;
                                int prevWeek = 0;
                                int prevYear = 0;
                                int prevDaynr = 0;
								/*
								if based on days: normal calculation
								if based on weeks: first calculate average weekly amount
								   average weekly amount = total amount / nr of days
								   average is total of weekly averages / number of weeks
								*/
                                int noDelDays = 0;
                                // delAmnt and noDelDays sum the current day (standards based on
                                // 2), the current week (based on 1) or the whole product (any
                                // other value). nrWeeks counts the weeks seen for the product,
                                // starting at 1.
                                int delAmnt = 0;
                                int nrWeeks = 1;
                                int avg = 0;
                                int weekAvg = 0;
                                int totAvg = 0;
                                Iterator itprod = products.iterator();
                                PackingNoteLine pnl = null;
                                while (itprod.hasNext()) {
                                    pnl = (PackingNoteLine) itprod.next();
                                    // only update if we have another product
                                    if ((prevDipID != pnl.getPackingNote().getDistributionPoint().getID()) ||
                                            (prevProdID != pnl.getProduct().getID()) ||
                                            (prevSizeID != pnl.getSizeDefinition().getID()) ||
                                            (prevFmID != pnl.getFinishingMethod().getID())) {
                                        // is not the first
                                        if (prevDipID != -1L) {
                                            // A key change closes the previous product. Based on
                                            // weeks, the last week's average (integer division) is
                                            // added to the total, which is divided by the weeks.
                                            // Example: week 1 delivers 10 and 13, giving 23/2 =
                                            // 11; week 2 delivers 9, giving 9; the total of 20
                                            // over 2 weeks gives 10.0 before ABSUtil.roundUp.
                                            if (cust.getStandardsBasedOn() == 1) {
                                                weekAvg = delAmnt / noDelDays;
                                                totAvg = totAvg + weekAvg;
                                                avg = (int) ABSUtil.roundUp((double) totAvg / nrWeeks);
                                                logOK.addMessageLinePlusNewLine("    TotAvg: " + totAvg + " nrWeeks: " + nrWeeks + " AVG: " + avg);
                                                // reset counters
                                                nrWeeks = 1;
                                                weekAvg = 0;
                                                delAmnt = 0;
                                                totAvg = 0;
                                                noDelDays = 0;
                                            } else {
                                                // Other bases divide the open sum by the lines
                                                // counted; 25 over 3 lines gives 8.33 before
                                                // ABSUtil.roundUp. The update passes the day number
                                                // only for standards based on 2, -1 otherwise, and
                                                // adds the number of lines it changed to noRec.
                                                avg = (int) ABSUtil.roundUp((double) delAmnt / noDelDays);
                                                logOK.addMessageLinePlusNewLine("    delAmnt: " + delAmnt + " noDelDays: " + noDelDays + " AVG: " + avg);
                                                delAmnt = 0;
                                                noDelDays = 0;
                                            }

                                            // update the sdl of the previous product with the avg
                                            noRec = noRec + this.pdStandardDeliveryLine.updateStdDelAmntForAvgCalculation(
                                                    prevDipID,
                                                    prevProdID,
                                                    prevSizeID,
                                                    prevFmID,
                                                    cust.getStandardsBasedOn() == 2 ? prevDaynr : -1,
                                                    avg,
                                                    toDate);
                                            // the new product starts in its own day and week
                                            prevYear = pnl.getPackingNote().getYear();
                                            // The new line's year, week and day are copied before
                                            // the checks below. This way a product's first line
                                            // never counts as a day or week change against the
                                            // previous product.
                                            prevWeek = pnl.getPackingNote().getWeek();
                                            prevDaynr = pnl.getPackingNote().getDayNumber();
                                        }
                                        logOK.addMessageLinePlusNewLine("  " + getResourceBundle().getString("Product") + " " +
                                                pnl.getProduct().getCode() + " (dpID: " + pnl.getPackingNote().getDistributionPoint().getID() + ")");
                                    }
                                    // based on day: when the day changes, calculate and update
                                    // based on week: when the week changes, add the weekly average to the total
                                    if ((cust.getStandardsBasedOn() == 2) &&
                                            (prevDipID != -1L) && (prevDaynr != pnl.getPackingNote().getDayNumber())) {
                                        // Based on days: each change of day number within one
                                        // product closes that day and updates the delivery line
                                        // for it. Example: two Monday notes of 12 and 14 give 13
                                        // for Monday.
                                        avg = (int) ABSUtil.roundUp((double) delAmnt / noDelDays);
                                        logOK.addMessageLinePlusNewLine("    delAmnt: " + delAmnt + " noDelDays: " + noDelDays + " AVG: " + avg);
                                        noRec = noRec + this.pdStandardDeliveryLine.updateStdDelAmntForAvgCalculation(
                                                prevDipID,
                                                prevProdID,
                                                prevSizeID,
                                                prevFmID,
                                                prevDaynr,
                                                avg,
                                                toDate);
                                        delAmnt    = 0;
                                        noDelDays  = 0;
                                    } else if ((cust.getStandardsBasedOn() == 1) &&
                                            (prevDipID != -1L) && ((prevYear != pnl.getPackingNote().getYear()) ||
                                            (prevWeek != pnl.getPackingNote().getWeek()))) {
                                        // Based on weeks: a change of year or week closes the week
                                        // with an integer average and counts one more week; 7 over
                                        // 2 days gives 3, not 3.5.
                                        weekAvg = delAmnt / noDelDays;
                                        logOK.addMessageLinePlusNewLine("    delAmnt: " + delAmnt + " noDelDays: " + noDelDays + " WeekAvg: " + weekAvg);
                                        totAvg = totAvg + weekAvg;
                                        nrWeeks++;

                                        noDelDays  = 0;
                                        delAmnt    = 0;
                                    }

                                    // Each packing note line counts as one delivery day, whatever
                                    // its amount, including 0.
                                    delAmnt = delAmnt + (settingAvgBasedCalc == 1 ? pnl.getDeliveredAmount() :
                                            pnl.getToBeDeliveredAmount());
                                    noDelDays++;

                                    prevDipID = pnl.getPackingNote().getDistributionPoint().getID();
                                    prevProdID = pnl.getProduct().getID();
                                    prevSizeID = pnl.getSizeDefinition().getID();
                                    prevFmID = pnl.getFinishingMethod().getID();
                                    prevYear = pnl.getPackingNote().getYear();
                                    prevWeek = pnl.getPackingNote().getWeek();
                                    prevDaynr = pnl.getPackingNote().getDayNumber();
                                }
                                // calculate last product
                                if (pnl != null) {
                                    // The last product never meets a key change, so it is closed
                                    // here with the same formulas. pnl is set because the list was
                                    // not empty.
                                    if (cust.getStandardsBasedOn() == 1) {
                                        weekAvg = delAmnt / noDelDays;
                                        totAvg = totAvg + weekAvg;
                                        avg = (int) ABSUtil.roundUp((double) totAvg / nrWeeks);
                                        logOK.addMessageLinePlusNewLine("    TotAvg: " + totAvg + " nrWeeks: " + nrWeeks + " AVG: " + avg);
                                    } else {
                                        avg = (int) ABSUtil.roundUp((double) delAmnt / noDelDays);
                                        logOK.addMessageLinePlusNewLine("    delAmnt: " + delAmnt + " noDelDays: " + noDelDays + " AVG: " + avg);
                                    }
                                    noRec = noRec + this.pdStandardDeliveryLine.updateStdDelAmntForAvgCalculation(
                                            pnl.getPackingNote().getDistributionPoint().getID(),
                                            pnl.getProduct().getID(),
                                            pnl.getSizeDefinition().getID(),
                                            pnl.getFinishingMethod().getID(),
                                            cust.getStandardsBasedOn() == 2 ? prevDaynr : -1,
                                            avg,
                                            toDate);
                                }
                            }
                            // Each customer's block ends with the number of delivery lines the
                            // updates reported.
                            logOK.addMessageLinePlusNewLine("================== + ");
                            logOK.addMessageLinePlusNewLine("\t" + noRec + " " + getResourceBundle().getString("msgStandard_delivery_lines"));
                        }
                    }
                } else {
                    logOK.addMessageLinePlusNewLine(getResourceBundle().getString(" proxyPL_Message6") +
                            " WEEKSAVGCALCDELSTD = " + noWeeks + " . " +
                            getResourceBundle().getString("msgNo_Average_can"), 3);
                    logFAILED.addMessageLinePlusNewLine(getResourceBundle().getString(" proxyPL_Message6") +
                            " WEEKSAVGCALCDELSTD = " + noWeeks + " . " +
                            getResourceBundle().getString("msgNo_Average_can"), 3);
                }
            }
        } catch (Exception e) {
            // Errors are only logged; the finally block still ends both log files.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (logOK != null)
                    logOK.end();
                if (logFAILED != null)
                    logFAILED.end();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * The replacement price type of the residual value scheme picks the source. Type 1 uses the
     * list's current price of type 3. Types 2 and 3 use the item's historic replacement price at
     * first or last use. Any other type, a null list or scheme, a missing item or no price gives
     * 0.0.
     */
    public double calculateActualReplacementPrice(ProductListPerCustomer plpc, UniqueItemFixedInfo uif)
            throws ServerArchipelException {
        double replacementPrice = 0.0;
        if (plpc != null) {
            ResidualValueScheme rvs = plpc.getResidualValueScheme();
            //Replacement price table
            if (rvs != null) {
                if (rvs.getReplacementPriceType() == 1) {
                    GenericPrice price = null;
                    price = Main.getBean(PricesPDHelper.class).findPrice(
                            3, plpc,
                            new Date(System.currentTimeMillis()));
                    if (price != null)
                        replacementPrice = price.getPrice();
                } else if (rvs.getReplacementPriceType() == 2) {
                    if (uif != null)
                        replacementPrice = uif.getHistReplacementPriceFirstUse();
                } else if (rvs.getReplacementPriceType() == 3) {
                    if (uif != null)
                        replacementPrice = uif.getHistReplacementPriceLastUse();
                }
            }
        }
        return replacementPrice;
    }

    public void setTemporaryRentStopEndDate(UniqueItem uniqueItem, Date currentDate) throws ServerArchipelException {
        int tempRentStopGracePeriod = 0;
        try {
            // A missing setting is only logged and leaves the grace period at 0, which turns the
            // update below off.
            tempRentStopGracePeriod = AppServer.getIntSettingValue("TEMPRENTSTOPGRACEPERIOD");
        } catch (Exception ex) {
            ExceptionHandlerServer.addToLogOnly("System setting TEMPRENTSTOPGRACEPERIOD not found !");
        }
        // Set the end date for a temporary stop
        SelectionCriteria sc = new SelectionCriteria();
        // The item is read again by id to get its stored pool flag, which the passed object may
        // not carry.
        sc.addCondition("UNIQUEITEM_ID", SelectionCriteria.EQUAL,
                Long.valueOf(uniqueItem.getID()), SelectionCriteria.AND);
        ArrayList<UniqueItem> list = pdUniqueItem.getCollection(sc);
        // update tempRentStopEndDate if it is allowed
        if (list.size() > 0) {
            // Applies only with a positive grace period, no lease weeks on the item and pool flag
            // 2 on the stored item.
            UniqueItem uiTemp = list.get(0);
            // only for non-pool items
            if (tempRentStopGracePeriod > 0 &&
                    uniqueItem.getLeaseWeeks() == null &&
                    uiTemp.getPoolItem() == 2) {
                // Only non-pool items carry a wearer inventory; other item types, or a null
                // inventory, change nothing.
                WearerInventory wi = (uniqueItem instanceof UniqueItemNonPool)
                        ? ((UniqueItemNonPool) uniqueItem).getWearerInventory() : null;
                if (uniqueItem instanceof UniqueItemNonPool && wi != null) {
                    this.pdWearerInventory.loadInfo(wi);
                    // only update if we are in the temporary rent stop period, its end date is max
                    // and the grace period after its start date is over
                    if (ABSUtil.compareSQLDates(wi.getTemporaryRentStopStartDate(), currentDate) != 1 &&
                            ABSUtil.compareSQLDates(wi.getTemporaryRentStopEndDate(), ABSUtil.getABSMaxDate()) == 0 &&
                            ABSUtil.compareSQLDates(currentDate,
                                    ABSUtil.getDatePlusDays(wi.getTemporaryRentStopStartDate(), tempRentStopGracePeriod)) == 1) {
                        // Example: grace period 7, stop started 1 March and still open-ended. On 9
                        // March, which is later than 8 March, the end date becomes 9 March; on 8
                        // March nothing changes.
                        wi.setTemporaryRentStopEndDate(currentDate);
                        // The item whose scan ended the stop is kept on the inventory with the new
                        // end date.
                        wi.setRentStopDeactivatedByItem_ID(uniqueItem.getID());
                        this.pdWearerInventory.storeInfo(wi);
                    }
                }
            }
        }
    }


    public ProductListPerCustomer getProductListPerCustomerAndActivePrices(long customerID, long productID,
                                                                           long sizeDefinitionID, long finishingMethodID, Date date, boolean getDummy)
            throws ServerArchipelException {
        PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
        ProductListPerCustomer productListPerCustomer =
                pdProductListPerCustomer.getProductListPerCustomer(
                        date, customerID, productID, sizeDefinitionID, finishingMethodID);
        // With getDummy and no list on the date, a dummy list with billing method 3 and the given
        // ids is priced. Without getDummy, null is returned unpriced.
        if (productListPerCustomer == null && getDummy) {
            productListPerCustomer = new ProductListPerCustomer();
            productListPerCustomer.setCustomerID(customerID);
            productListPerCustomer.setProduct(new Product(productID));
            productListPerCustomer.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
            productListPerCustomer.setFinishingMethod(new FinishingMethod(finishingMethodID));
            productListPerCustomer.setBillingMethod(3);
        }


        if (productListPerCustomer != null) {
            // Prices already on the list are kept; only missing ones are looked up for the date.
            if (productListPerCustomer.getCurrentPrice(1) == null) {
                // The wash/COG separate mode is on only for the type 1 lookup and is switched off
                // right after.
                pdPrices.setWashCOGPriceSeparate(true);
                productListPerCustomer.setCurrentPrice(1, pdPrices.findPrice(1, productListPerCustomer, date));

                productListPerCustomer.setCurrentDiscount(1, pdPrices.findDiscount(1, productListPerCustomer, date));
                pdPrices.setWashCOGPriceSeparate(false);
            }

            // When the helper reports special-size charging for the customer's rent, the rent
            // price of type 2 is always looked up again. The lookup uses a copy that carries the
            // requested size id instead of the found list's size, and no rent discount is set.
            boolean shouldChargeSpecialRentPrice = (pdPrices.hasChargeSpecialSize() &&
                    pdPrices.shouldChargeSpecialRentPrice(customerID));
            if (shouldChargeSpecialRentPrice) {
                ProductListPerCustomer plpcCopy = (ProductListPerCustomer) productListPerCustomer.makeCopy();
                plpcCopy.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
                productListPerCustomer.setCurrentPrice(2, pdPrices.findPrice(2, plpcCopy, date));
            } else if (productListPerCustomer.getCurrentPrice(2) == null) {
                productListPerCustomer.setCurrentPrice(2, pdPrices.findPrice(2, productListPerCustomer, date));
                productListPerCustomer.setCurrentDiscount(2, pdPrices.findDiscount(2, productListPerCustomer, date));
            }

            boolean shouldChargeSpecialReplacementPrice = (
                    pdPrices.hasChargeSpecialSize() && pdPrices.shouldChargeSpecialReplacementPrice(customerID));
            // Same rule for the replacement price of type 3.
            if (shouldChargeSpecialReplacementPrice) {
                ProductListPerCustomer plpcCopy = (ProductListPerCustomer) productListPerCustomer.makeCopy();
                plpcCopy.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
                productListPerCustomer.setCurrentPrice(3, pdPrices.findPrice(3, plpcCopy, date));
            } else if (productListPerCustomer.getCurrentPrice(3) == null) {
                productListPerCustomer.setCurrentPrice(3, pdPrices.findPrice(3, productListPerCustomer, date));
                productListPerCustomer.setCurrentDiscount(3, pdPrices.findDiscount(3, productListPerCustomer, date));
            }

            // Same rule for the sales price of type 4.
            boolean shouldChargeSpecialSalesPrice = (pdPrices.hasChargeSpecialSize() && pdPrices.shouldChargeSpecialSalesPrice(customerID));
            if (shouldChargeSpecialSalesPrice) {
                ProductListPerCustomer plpcCopy = (ProductListPerCustomer) productListPerCustomer.makeCopy();
                plpcCopy.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
                productListPerCustomer.setCurrentPrice(4, pdPrices.findPrice(4, plpcCopy, date));
            } else if (productListPerCustomer.getCurrentPrice(4) == null) {
                productListPerCustomer.setCurrentPrice(4, pdPrices.findPrice(4, productListPerCustomer, date));
                productListPerCustomer.setCurrentDiscount(4, pdPrices.findDiscount(4, productListPerCustomer, date));
            }
            // Type 9 gets only a price, no discount.
            if (productListPerCustomer.getCurrentPrice(9) == null) {
                productListPerCustomer.setCurrentPrice(9, pdPrices.findPrice(9, productListPerCustomer, date));
            }
        }

        return productListPerCustomer;
    }

    /**
     * Switches the helper's wash/COG separate mode on and leaves it on before delegating.
     */
    public GenericPrice findPrice(int priceType,
                                    PersistentObject po, Date date)
            throws ServerArchipelException {

        PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
        pdPrices.setWashCOGPriceSeparate(true);
        return pdPrices.findPrice(priceType, po
                , date);
    }

    /**
     * Builds name_mask.log under the log folder plus directoryName, or under directoryName alone
     * when the log folder is empty, and makes that folder. new File only names the path and does
     * not create the file. The class-level lock runs folder creation one caller at a time.
     */
    public static synchronized File createLogFile(String fileName, String directoryName) {
        // Create log mask
        String logMask = ABSUtil.getUniqueMaskForLogFile();

        // Set Name
        fileName += "_" + logMask + ".log";

        // Make folder(s).
        String folder = null;
        if (ABSFolders.getInstance().getLogFolder().length() > 0) {
            folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + directoryName;
        } else {
            folder = directoryName;
        }
        HelperTools.makeFolder(folder);

        return new File(folder, fileName);
    }
    // sort the product by code
    public ArrayList<ProductListPerCustomer> sortByProductCodes(ArrayList<ProductListPerCustomer> products) {
        // Returns a new list sorted by product code; the caller's list keeps its order.
        products = products.stream().sorted((p1, p2) -> p1.getProduct().getCode().compareTo(p2.getProduct().getCode()))
                .collect(Collectors.toCollection(ArrayList::new));
        return products;
    }

    // sort by plpd countSequence
    public void sortbyPlpdCountSequence(ArrayList<StandardDeliveryLine> standardDeliveryLines) {
        // Sorts the caller's list in place by ascending count sequence of each line's product list
        // per distribution point.
        standardDeliveryLines
                .sort((p1, p2) -> Integer.valueOf(p1.getProductListPerDistrPoint().getCountSequence())
                        .compareTo(Integer.valueOf(p2.getProductListPerDistrPoint().getCountSequence())));
    }

    /**
     * A failing module check is logged and treated as absent.
     */
    public boolean hasModuleContactManager() {
        boolean useModuleContactManager = false;
        try {
            useModuleContactManager = AppServer.getInstance().hasModule("CONTACTMANAGER");
            return useModuleContactManager;
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return false;
        }
    }
    /**
     * Sends the message to the listener and, when a writer is given, appends it with a CRLF. Write
     * errors are only logged.
     */
    public void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
        proxyPL.setMessage(message);
        if (fw != null)
            try {
                fw.write(message + "\r\n");
            } catch (IOException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Cannot_write_to"));
            }
    }
    /**
     * Same for a log file, at level 1; the listener must not be null here.
     */
    public void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logFile, String message) {
        proxyPL.setMessage(message);
        if (logFile != null)
            try {
                logFile.addMessageLinePlusNewLine(message, 1);
            } catch (ServerArchipelException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Cannot_write_to"));
            }
    }
    /**
     * Error variant: the listener may be null and the message goes to the log at level 3.
     */
    public void showErrorMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logFile, String message) {
        if (proxyPL != null)
            proxyPL.setErrorMessage(message);
        if (logFile != null)
            try {
                logFile.addMessageLinePlusNewLine(message, 3);
            } catch (ServerArchipelException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Cannot_write_to"));

            }
    }


    /**
     * For each size billing group of the product's group, stores a copy of the price with that
     * group and the price raised by the group's surcharge percentage. Example: 20.00 with 15 %
     * gives 20.00 × 115 / 100 = 23.00; a negative percentage lowers it.
     */
    public void createSpecialGeneralRentPrices(GeneralRentPrice generalRentPrice) throws ServerArchipelException {
        ProductGroup productGroup = pdProductGroup.getProductGroupForProduct(generalRentPrice.getProduct().getID());
        ArrayList<SizeBillGroupPerProdGroup> sizeBillGroupPerPGList = pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID());

        for (SizeBillGroupPerProdGroup sizeBillGroupPerPG : sizeBillGroupPerPGList) {
            GeneralRentPrice generalRentPriceSpecial = (GeneralRentPrice) generalRentPrice.makeCopy();
            generalRentPriceSpecial.setSizeBillingGroup(sizeBillGroupPerPG.getSizeBillingGroup());
            double price = generalRentPriceSpecial.getPrice();
            generalRentPriceSpecial.setPrice(price * (100 + sizeBillGroupPerPG.getSurchargePercentage()) / 100.0);
            pdGeneralRentPrice.create(generalRentPriceSpecial);
        }
    }

    /**
     * Same derivation for sales prices, stored through the sales price handle.
     */
    public void createSpecialGeneralSalesPrices(GeneralSalesPrice generalSalesPrice) throws ServerArchipelException {
        ProductGroup productGroup = pdProductGroup.getProductGroupForProduct(generalSalesPrice.getProduct().getID());
        ArrayList<SizeBillGroupPerProdGroup> sizeBillGroupPerPGList = pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID());

        for (SizeBillGroupPerProdGroup sizeBillGroupPerPG : sizeBillGroupPerPGList) {
            GeneralSalesPrice generalSalesPriceSpecial = (GeneralSalesPrice) generalSalesPrice.makeCopy();
            generalSalesPriceSpecial.setSizeBillingGroup(sizeBillGroupPerPG.getSizeBillingGroup());
            double price = generalSalesPriceSpecial.getPrice();
            generalSalesPriceSpecial.setPrice(price * (100 + sizeBillGroupPerPG.getSurchargePercentage()) / 100.0);
            pdGeneralSalesPrice.create(generalSalesPriceSpecial);
        }
    }

    /**
     * Same derivation for replacement prices, stored through the replacement price handle.
     */
    public void createSpecialGeneralReplacementPrices(GeneralReplacementPrice generalReplacementPrice) throws ServerArchipelException {
        ProductGroup productGroup = pdProductGroup.getProductGroupForProduct(generalReplacementPrice.getProduct().getID());
        ArrayList<SizeBillGroupPerProdGroup> sizeBillGroupPerPGList = pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID());

        for (SizeBillGroupPerProdGroup sizeBillGroupPerPG : sizeBillGroupPerPGList) {
            GeneralReplacementPrice generalReplacementPriceSpecial = (GeneralReplacementPrice) generalReplacementPrice.makeCopy();
            generalReplacementPriceSpecial.setSizeBillingGroup(sizeBillGroupPerPG.getSizeBillingGroup());
            double price = generalReplacementPriceSpecial.getPrice();
            generalReplacementPriceSpecial.setPrice(price * (100 + sizeBillGroupPerPG.getSurchargePercentage()) / 100.0);
            pdGeneralReplacementPrice.create(generalReplacementPriceSpecial);
        }
    }

    public void createSpecialSizePrices(GeneralPriceList gpl) throws ServerArchipelException {
        boolean hasChargeSpecialSize = false;
        try {
            // A failing module check is logged and counts as no special-size charging.
            hasChargeSpecialSize = AppServer.getInstance().hasModule("CHARGESPECIALSIZE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            hasChargeSpecialSize = false;
        }

        int ssSizeSpecialChargeOptions = 0;
        try {
            // Reads the global setting, while getSSSizeSpecialChargeOptions reads it for the
            // session plant; a failure gives 0.
            ssSizeSpecialChargeOptions = AppServer.getIntSettingValue("SIZESPECIALCHARGEOPTIONS");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            ssSizeSpecialChargeOptions = 0;
        }

        // Only price lists linked to a contract that uses product size surcharge pricing qualify.
        boolean contractUsesProdSizeSurchargePricing = (gpl.getContractPriceList() != null) ?
                gpl.getContractPriceList().getContract().isUseProdSizeSurchargePricing() : false;

        // price types: 2 = rent, 3 = replacement, 4 = sales
        if (hasChargeSpecialSize && contractUsesProdSizeSurchargePricing) {

            // Any other price type creates no special prices.
            switch (gpl.getPriceType()) {
                case 2:
                    createSpecialSizeRentPrice(gpl, ssSizeSpecialChargeOptions);
                    break;
                case 3:
                    createSpecialSizeReplacementPrice(gpl, ssSizeSpecialChargeOptions);
                    break;
                case 4:
                    createSpecialSizeSalesPrice(gpl, ssSizeSpecialChargeOptions);
                    break;
                default:
                    break;
            }
        }
    }

    private void createSpecialSizeRentPrice(GeneralPriceList gpl, int ssSizeSpecialChargeOptions) throws ServerArchipelException {
        // The charge options decide per price kind whether special prices are made. The list's
        // size '*' lines are then expanded and stored one group at a time.
        if (PriceTypeBySSChargeSpecialSize.isForRentPrice(ssSizeSpecialChargeOptions)) {
            ArrayList<GeneralRentPrice> priceStarRentList = getStarGeneralRentPrices(gpl, gpl.getPriceLines());
            if (priceStarRentList != null) {
                if (!priceStarRentList.isEmpty()) {
                    for (GeneralRentPrice priceStar : priceStarRentList) {
                        createSpecialGeneralRentPrices(priceStar);
                    }
                }
            }
        }
    }

    private void createSpecialSizeReplacementPrice(GeneralPriceList gpl, int ssSizeSpecialChargeOptions) throws ServerArchipelException {
        if (PriceTypeBySSChargeSpecialSize.isForReplacementPrice(ssSizeSpecialChargeOptions)) {
            ArrayList<GeneralReplacementPrice> priceStarReplList = getStarGeneralReplacementPrices(gpl, gpl.getPriceLines());
            if (priceStarReplList != null)
                if (!priceStarReplList.isEmpty()) {
                    for (GeneralReplacementPrice priceStar : priceStarReplList) {
                        createSpecialGeneralReplacementPrices(priceStar);
                    }
                }
        }
    }

    private void createSpecialSizeSalesPrice(GeneralPriceList gpl, int ssSizeSpecialChargeOptions) throws ServerArchipelException {
        if (PriceTypeBySSChargeSpecialSize.isForSalesPrice(ssSizeSpecialChargeOptions)) {
            ArrayList<GeneralSalesPrice> priceStarSalesList = getStarGeneralSalesPrices(gpl, gpl.getPriceLines());
            if (priceStarSalesList != null)
                if (!priceStarSalesList.isEmpty()) {
                    for (GeneralSalesPrice priceStar : priceStarSalesList) {
                        createSpecialGeneralSalesPrices(priceStar);
                    }
                }
        }
    }

    /**
     * Picks the size '*' lines and points each at the given price list. The returned list holds
     * the same objects, so the caller's lines carry the price list too.
     */
    private ArrayList<GeneralRentPrice> getStarGeneralRentPrices(GeneralPriceList generalPriceList, ArrayList<GeneralRentPrice> generalRentPrices) {
        ArrayList<GeneralRentPrice> priceStarList = new ArrayList<>();

        for (GeneralRentPrice price : generalRentPrices) {
            if ("*".equals(price.getSizeDefinition().getCode())) {
                GeneralRentPrice grpStar = price;
                grpStar.setGeneralPriceList(generalPriceList);
                priceStarList.add(grpStar);
            }
        }
        return priceStarList;
    }

    /**
     * Same selection for sales lines.
     */
    private ArrayList<GeneralSalesPrice> getStarGeneralSalesPrices(GeneralPriceList generalPriceList, ArrayList<GeneralSalesPrice> generalSalesPrices) {
        ArrayList<GeneralSalesPrice> priceStarList = new ArrayList<>();

        for (GeneralSalesPrice price : generalSalesPrices) {
            if ("*".equals(price.getSizeDefinition().getCode())) {
                GeneralSalesPrice gspStar = price;
                gspStar.setGeneralPriceList(generalPriceList);
                priceStarList.add(gspStar);
            }
        }
        return priceStarList;
    }

    /**
     * Same selection for replacement lines.
     */
    private ArrayList<GeneralReplacementPrice> getStarGeneralReplacementPrices(GeneralPriceList generalPriceList, ArrayList<GeneralReplacementPrice> generalReplacementPrices) {
        ArrayList<GeneralReplacementPrice> priceStarList = new ArrayList<>();
        for (GeneralReplacementPrice price : generalReplacementPrices) {
            if ("*".equals(price.getSizeDefinition().getCode())) {
                GeneralReplacementPrice grpStar = price;
                grpStar.setGeneralPriceList(generalPriceList);
                priceStarList.add(grpStar);
            }
        }
        return priceStarList;
    }

    public void deleteProductListPerCustomer(long id) throws ServerArchipelException {
        ProductListPerCustomer productListPerCustomer = new ProductListPerCustomer(id);
        pdProductListPerCustomer.loadInfo(productListPerCustomer);

        // Deletion is refused with a counted message when product conversions, wearer inventories
        // (1) or delivery variations (2) depend on the list.
        int noOfDependentRec = pdProductConversion.getNumberOfDependentRecords(productListPerCustomer);


        if (noOfDependentRec > 0) {
            throw new ServerArchipelException(getResourceBundle().getString("msgThere_are")
                    + " " + noOfDependentRec
                    + " " + getResourceBundle().getString("msgCancelProdConv"),
                    getResourceBundle().getString("msgCannot_delete_"));
        }

        // wearer inventories
        noOfDependentRec = pdProductListPerCustomer.getNumberOfDependentRecords(productListPerCustomer
                , 1);
        if (noOfDependentRec > 0) {
            throw new ServerArchipelException(getResourceBundle().getString("msgThere_are") + " " + noOfDependentRec + " " +
                    getResourceBundle().getString("msgwearer_inventories"),
                    getResourceBundle().getString("msgCannot_delete_"));
        }

        // delivery variations
        noOfDependentRec = pdProductListPerCustomer.getNumberOfDependentRecords(productListPerCustomer
                , 2);

        if (noOfDependentRec > 0) {
            throw new ServerArchipelException(
                    getResourceBundle().getString("msgThere_are")
                            + " " + noOfDependentRec
                            + " " + getResourceBundle().getString("msgdelivery_variations"),
                    getResourceBundle().getString("msgCannot_delete_"));
        }

        // standard delivery lines: only 1 is allowed
        noOfDependentRec = pdProductListPerCustomer.getNumberOfDependentRecords(productListPerCustomer
                , 3);
        // One standard delivery line may remain and is not counted as a block; two or more stop
        // the delete.
        if (noOfDependentRec > 1) {
            throw new ServerArchipelException(getResourceBundle().getString("msgThere_are")
                    + " " + noOfDependentRec + " " + getResourceBundle().getString("msgstandard_delivery"),
                    getResourceBundle().getString("msgCannot_delete_"));
        }

        // Residential standard handling runs before the remove and can still abort the delete.
        processDeletingOrInactivatingResidentialPLPC(productListPerCustomer, true);

        pdProductListPerCustomer.remove(id);

        // check if we still have a productlistpercustomer for this customer and product
        boolean bExists = pdProductListPerCustomer.extstsProductListPerCustomer(productListPerCustomer.getCustomer()
                .getID(), productListPerCustomer.getProduct().getID());
        // The existence check above runs after the remove, so it tells whether any other list of
        // this product remains for the customer. The customer is loaded for its garment dispenser
        // flag.
        boolean sizeStar = false;
        pdCustomer.loadInfo(productListPerCustomer.getCustomer());
        processRemovingPLPCForGarmentDispenser(productListPerCustomer, bExists, sizeStar);
        // The container entry is removed by id as the last step.
        AppServer.deleteObjectInRemoteDataContainer("productListPerCustDataContainer", id);
    }

    /**
     * Sends removal transactions that match those sent when adding. Type 34 goes out for each size
     * that no list of the customer still covers: all product sizes except '*' when the removed
     * list had size '*', else its own size. Type 32 goes out when no list of the product remains.
     * The sizeStar argument is overwritten for size '*', and the customer must already be loaded.
     */
    protected void processRemovingPLPCForGarmentDispenser(ProductListPerCustomer productListPerCustomer,
                                                          boolean bExists, boolean sizeStar)
            throws ServerArchipelException {
        if (productListPerCustomer.getCustomer().isUsesGarmentDispenser()) {
            //Load product
            pdProduct.loadInfo(productListPerCustomer.getProduct());
            if (productListPerCustomer.getProduct().getTypeOfMerchandise() == 2) {
                // load the sizedefinition to know if it is * or not
                boolean bExistsSize = false;
                pdSizeDefinition.loadInfo(productListPerCustomer.getSizeDefinition());
                // The size definition is loaded so its code can be compared with '*'.
                if (productListPerCustomer.getSizeDefinition().getCode().equals("*")) {
                    sizeStar = true;
                    ArrayList sizes = pdProductSize.loadAll(productListPerCustomer.getProduct().getID());

                    if (sizes != null) {
                        Iterator it = sizes.iterator();
                        while (it.hasNext()) {
                            ProductSize productSize = (ProductSize) it.next();
                            if (!productSize.getCode().equals("*")) {
                                // check if this size still exists
                                bExistsSize =
                                        pdProductListPerCustomer.extstsProductListPerCustomer(productListPerCustomer.
                                                getCustomer().getID(), productListPerCustomer.getProduct().getID()
                                                , productSize.getID());
                                if (!bExistsSize)
                                    // remove size
                                    createGDTransaction(34,
                                            productListPerCustomer.getCustomer(),
                                            productListPerCustomer.getProduct().getCode(),
                                            ((productSize.getLegacySizeCode() != null)
                                                    ? productSize.getLegacySizeCode()
                                                    : productSize.getCode()),
                                            null,
                                            null,
                                            productListPerCustomer.getProduct().getID()
                                    );
                            }
                        }
                    }

                }

                if (!sizeStar) {
                    // check if this size still exists
                    bExistsSize =
                            pdProductListPerCustomer.extstsProductListPerCustomer(productListPerCustomer.
                                    getCustomer().getID(), productListPerCustomer.getProduct().getID()
                                    , productListPerCustomer.getSizeDefinition().getID());
                    if (!bExistsSize)
                        // remove size
                        createGDTransaction(34,


                                productListPerCustomer.getCustomer(),
                                productListPerCustomer.getProduct().getCode(),
                                ((productListPerCustomer.getSizeDefinition().getLegacySizeCode() != null)
                                        ? productListPerCustomer.getSizeDefinition().getLegacySizeCode()
                                        : productListPerCustomer.getSizeDefinition().getCode()),
                                null,
                                null,
                                productListPerCustomer.getProduct().getID()
                        );
                }

                // The product-level removal is sent after any size removals.
                if (!bExists)
                    createGDTransaction(32, productListPerCustomer.getCustomer(), productListPerCustomer.getProduct().getCode(),
                            null,
                            null,
                            null,
                            productListPerCustomer.getProduct().getID()
                    );
            }
        }
    }

    /**
     * Only customers whose residential client filter setting is 2 are affected. Removing or
     * inactivating a non-standard finishing method only drops its client filters. Removing the
     * standard one needs a single non-standard one to promote.
     */
    protected void processDeletingOrInactivatingResidentialPLPC(ProductListPerCustomer productListPerCustomer, boolean delete)
            throws ServerArchipelException {
        Customer customer = productListPerCustomer.getCustomer();

        int clientFilter = pdCustomerResidentialSettings.getClientFilterAssignProductForCustomer(customer.getID());
        if (clientFilter == 2) {
            long customerID = customer.getID();
            Product product = productListPerCustomer.getProduct();
            long productID = product.getID();
            if (productListPerCustomer.getClientFilterStandardProductFm() == 1) {
                // check if there is more than one non standard
                ABSResourceBundle resPLPC = getResourceBundle("ProductListPerCustomer_Res");
                long nonStandardFMID = pdProductListPerCustomer.getSingleNotStandardProductFinishingMethod(
                        customerID, productID);
                // A result of 0 aborts with a message that depends on delete versus inactivate.
                if (nonStandardFMID == 0L) {
                    throw new ServerArchipelException(resPLPC.getString("msgThere_areMultipleNotStandardPLPC")
                            + "\r\n" + ((delete) ? resPLPC.getString("msgStandardFMDelete_NotAllowed") :
                            resPLPC.getString("msgStandardFMInactive_NotAllowed")));
                }
                // A positive id becomes the new standard and takes over the client filters; a
                // negative result does nothing.
                if (nonStandardFMID > 0L) {
                    // we have to set this non standard to standard
                    pdProductListPerCustomer.updateStandardForProduct(nonStandardFMID);
                    removeAllClientProductFMFilter(customerID, productID, nonStandardFMID);
                }

            } else {
                // we can remove the filter, as the finishingmethod that is removed is not standard
                removeAllClientProductFMFilter(
                        customerID, productID, productListPerCustomer.getFinishingMethod().getID());
            }
        }
    }

    /**
     * Each client filter of the given finishing method first has its URI moved to the customer's
     * standard finishing method, read at call time. After that, all filters for the given method
     * are removed.
     */
    protected void removeAllClientProductFMFilter(long customerID, long productID, long nonStandardFMID) throws ServerArchipelException {
        long finishingMethodID = pdProductListPerCustomer
                .getStandardFinishingMethodForCustomer(customerID, productID);
        ArrayList<Long> clientIDs = this.pdClientProdFinishingMethod.getALLClientProductFinishingMethodFilter(customerID, productID, nonStandardFMID);
        for (Long l : clientIDs) {
            long clinetID = l.longValue();
            pdClientProdFinishingMethod.updateURIBeforeRemove(clinetID, productID, nonStandardFMID, finishingMethodID);
        }
        pdClientProdFinishingMethod.removeAllForPLPC(customerID, productID, nonStandardFMID);
    }


    /**
     * Maps rent types 1 to 8 to their resource labels; any other value gives an empty string.
     */
    public String getTypeOfRentDesc(ABSResourceBundle res, int type) {
        switch (type) {
            case 1:
                return res.getString("Circulating_Inventory");
            case 2:
                return res.getString("Changes_per_week");
            case 3:
                return res.getString("Overuse");
            case 4:
                return res.getString("Frequency");
            case 5:
                return res.getString("Underuse");
            case 6:
                return res.getString("lblLease");
            case 7:
                return res.getString("lblCirculating_InventorySplit");
            case 8:
                return res.getString("Invoice_Frequency");
            default:
                return "";
        }

    }

    /**
     * Only 10, 40 and 110 have labels; other numbers give an empty string.
     */
    public String getInvoiceFrequencyDesc(ABSResourceBundle res, int frequencyNumber) {
        switch (frequencyNumber) {
            case 10:
                return res.getString("Weekly");
            case 40:
                return res.getString("4Weekly");
            case 110:
                return res.getString("Monthly");
            default:
                return "";
        }
    }

    /**
     * Types 1, 2, 4 and 5 have labels; 3 and any other value give an empty string.
     */
    public String getPriceTypeWashDesc(ABSResourceBundle res, int type) {
        switch (type) {
            case 1:
                return res.getString("lblAll");
            case 2:
                return res.getString("lblCOGonly");
            case 4:
                return res.getString("lblSplitPrice");
            case 5:
                return res.getString("lblHeavySoil");
            default:
                return "";
        }
    }


    /**
     * this method will create the general price list of the contract and the
     * linked contract price list or load it if the price list is already created for the priceType.
     *
     * @param priceType int
     * @param contract  Contract
     * @param prices    price lines
     * @return ContractPriceList
     */
    public ContractPriceList saveAllGeneralContractPrices(int priceType, Contract contract,
                                                          ArrayList prices) throws ServerArchipelException {

        // A null result means the contract has no general price list of this type yet and one is
        // created below.
        ContractPriceList cpl = pdContractPriceList.getGeneralPriceListForContract(priceType, contract);
        // With special-size charging and a contract that uses surcharge pricing, lines get a size
        // billing group where they lack one. The derived group prices are then appended to the
        // caller's list before saving.
        if (hasChargeSpecialSize() && contract.isUseProdSizeSurchargePricing()) {
            setSizeBillingGroup(prices);
            List<GenericPrice> specialPrices = buildSpecialGeneralPrices(prices);
            prices.addAll(specialPrices);
        }
        if (cpl != null) {
            // For an existing list, its price lines become the given list, which is handed to the
            // handle's after-store actions.
            cpl.getGeneralPriceList().setPriceLines(prices);
            pdGeneralPriceList.actionsAfterStorePO(cpl.getGeneralPriceList());
        } else {
            //create a new generalPricelist
            GeneralPriceList generalpricelist = new GeneralPriceList();
            // A new price list takes code, description, currency and user group from the contract.
            // It is active, default and auto-updated, with usage 1, no price index and the session
            // user as author.
            generalpricelist.setPriceType(priceType);
            generalpricelist.setCode(contract.getCode());
            generalpricelist.setDescription(contract.getDescription());
            generalpricelist.setActive(true);
            generalpricelist.setAutoPriceUpdate(true);
            generalpricelist.setPriceIndexCode(null);
            generalpricelist.setCurrency(contract.getCurrency());
            generalpricelist.setSystemUserID(getSession().getSysUserProfile().getID());
            generalpricelist.setTimestamp(new Timestamp(System.currentTimeMillis()));
            generalpricelist.setUsage(1);
            generalpricelist.setUserGroup(contract.getUserGroup());
            generalpricelist.setDefaultPriceList(true);
            generalpricelist.setPriceLines(prices);
            pdGeneralPriceList.create(generalpricelist);
            //create the ContractPriceList
            cpl = new ContractPriceList();
            // The contract link covers the contract's start and end dates and is marked agreed. It
            // is created after the general list so it can refer to it.
            cpl.setContract(contract);
            cpl.setGeneralPriceList(generalpricelist);
            cpl.setStartDate(contract.getStartDate());
            cpl.setEndDate(contract.getEndDate());
            cpl.setAgreed(true);
            cpl.setSystemUserID(getSession().getSysUserProfile().getID());
            cpl.setTimestamp(new Timestamp(System.currentTimeMillis()));
            cpl.setPriceType((short) priceType);
            pdContractPriceList.create(cpl);
        }

        return cpl;
    }

    // set Size Billing group to price lines from request
    private void setSizeBillingGroup(ArrayList prices) throws ServerArchipelException {
        // The first line that is not a general rent, sales or replacement price ends the whole
        // pass, and later lines are not changed.
        for (GenericPrice price : (ArrayList<GenericPrice>) prices) {
            if (!(price instanceof GeneralRentPrice) && !(price instanceof GeneralSalesPrice) && !(price instanceof GeneralReplacementPrice)) {
                return;
            }
            // Size '*' gets the standard size billing group, and any other size gets the default
            // group of the product size. A line that already has a group keeps it.
            long sizeStarID = pdSizeDefinition.getSizeStarID();
            SizeBillingGroup standardSizeBillingGroup = this.pdSizeBillingGroup.getStandardSizeBillingGroup();
            if (price instanceof GeneralRentPrice) {
                GeneralRentPrice rentPrice = (GeneralRentPrice) price;

                if (rentPrice.getSizeBillingGroup() != null) {
                    continue;
                }
                if (rentPrice.getSizeDefinition().getID() == sizeStarID) {
                    rentPrice.setSizeBillingGroup(standardSizeBillingGroup);
                } else {
                    rentPrice.setSizeBillingGroup(this.productService.getDefaultSizeBillingGroupForProductSize(rentPrice.getProduct().getID(), rentPrice.getSizeDefinition().getID()));
                }
            }
            if (price instanceof GeneralSalesPrice) {
                GeneralSalesPrice salesPrice = (GeneralSalesPrice) price;

                if (salesPrice.getSizeBillingGroup() != null) {
                    continue;
                }
                if (salesPrice.getSizeDefinition().getID() == sizeStarID) {
                    salesPrice.setSizeBillingGroup(standardSizeBillingGroup);
                } else {
                    salesPrice.setSizeBillingGroup(this.productService.getDefaultSizeBillingGroupForProductSize(salesPrice.getProduct().getID(), salesPrice.getSizeDefinition().getID()));
                }
            }
            if (price instanceof GeneralReplacementPrice) {
                GeneralReplacementPrice replacementPrice = (GeneralReplacementPrice) price;

                if (replacementPrice.getSizeBillingGroup() != null) {
                    continue;
                }
                if (replacementPrice.getSizeDefinition().getID() == sizeStarID) {
                    replacementPrice.setSizeBillingGroup(standardSizeBillingGroup);
                } else {
                    replacementPrice.setSizeBillingGroup(this.productService.getDefaultSizeBillingGroupForProductSize(replacementPrice.getProduct().getID(), replacementPrice.getSizeDefinition().getID()));
                }
            }
        }
    }

    // build special price lines from request
    private List<GenericPrice> buildSpecialGeneralPrices(ArrayList prices) throws ServerArchipelException {
        // Collects derived prices for every rent, sales and replacement line; lines of other types
        // add nothing.
        List<GenericPrice> specialPrices = new ArrayList<>();
        for (GenericPrice price : (ArrayList<GenericPrice>) prices) {
            if (price instanceof GeneralRentPrice) {
                GeneralRentPrice rentPrice = (GeneralRentPrice) price;

                specialPrices.addAll(buildSpecialGeneralRentPrices(rentPrice.getProduct().getID(), rentPrice.getSizeDefinition().getCode(), rentPrice));
            } else if (price instanceof GeneralSalesPrice) {
                GeneralSalesPrice salesPrice = (GeneralSalesPrice) price;

                specialPrices.addAll(buildSpecialGeneralSalesPrices(salesPrice.getProduct().getID(), salesPrice.getSizeDefinition().getCode(), salesPrice));
            } else if (price instanceof GeneralReplacementPrice) {
                GeneralReplacementPrice replacementPrice = (GeneralReplacementPrice) price;

                specialPrices.addAll(buildSpecialGeneralReplacementPrices(replacementPrice.getProduct().getID(), replacementPrice.getSizeDefinition().getCode(), replacementPrice));
            }
        }
        return specialPrices;
    }

    // build special general rent prices
    public List<GenericPrice> buildSpecialGeneralRentPrices(long productID, String sizeCode, GeneralRentPrice generalRentPrice) throws ServerArchipelException {
        // Returns the copies without storing them, unlike createSpecialGeneralRentPrices. Only
        // size '*' qualifies, and only when the plant options allow rent. Example: 10.00 with
        // groups at 10 % and 25 % gives 11.00 and 12.50.
        List<GenericPrice> specialRentPrices = new ArrayList<>();
        if ("*".equals(sizeCode)) {
            if (PriceTypeBySSChargeSpecialSize.isForRentPrice(getSSSizeSpecialChargeOptions())) {
                ProductGroup productGroup = pdProductGroup.getProductGroupForProduct(productID);
                ArrayList<SizeBillGroupPerProdGroup> sizeBillGroupPerPGList = pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID());
                for (SizeBillGroupPerProdGroup sizeBillGroupPerPG : sizeBillGroupPerPGList) {
                    GeneralRentPrice generalRentPriceCopy = (GeneralRentPrice) generalRentPrice.makeCopy();
                    generalRentPriceCopy.setSizeBillingGroup(sizeBillGroupPerPG.getSizeBillingGroup());
                    double price = generalRentPriceCopy.getPrice();
                    generalRentPriceCopy.setPrice(price * (100 + sizeBillGroupPerPG.getSurchargePercentage()) / 100.0);
                    specialRentPrices.add(generalRentPriceCopy);
                }
            }
        }
        return specialRentPrices;
    }


    // build special general sales prices
    public List<GenericPrice> buildSpecialGeneralSalesPrices(long productID, String sizeCode, GeneralSalesPrice generalSalesPrice) throws ServerArchipelException {
        // Same for sales prices, gated by the sales option.
        List<GenericPrice> specialSalesPrices = new ArrayList<>();
        if ("*".equals(sizeCode)) {
            if (PriceTypeBySSChargeSpecialSize.isForSalesPrice(getSSSizeSpecialChargeOptions())) {
                ProductGroup productGroup = pdProductGroup.getProductGroupForProduct(productID);
                ArrayList<SizeBillGroupPerProdGroup> sizeBillGroupPerPGList = pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID());
                for (SizeBillGroupPerProdGroup sizeBillGroupPerPG : sizeBillGroupPerPGList) {
                    GeneralSalesPrice generalSalesPriceCopy = (GeneralSalesPrice) generalSalesPrice.makeCopy();
                    generalSalesPriceCopy.setSizeBillingGroup(sizeBillGroupPerPG.getSizeBillingGroup());
                    double price = generalSalesPriceCopy.getPrice();
                    generalSalesPriceCopy.setPrice(price * (100 + sizeBillGroupPerPG.getSurchargePercentage()) / 100.0);
                    specialSalesPrices.add(generalSalesPriceCopy);
                }
            }
        }
        return specialSalesPrices;
    }

    // build special general replacement prices
    public List<GenericPrice> buildSpecialGeneralReplacementPrices(long productID, String sizeCode, GeneralReplacementPrice generalReplacementPrice) throws ServerArchipelException {
        // Same for replacement prices, gated by the replacement option.
        List<GenericPrice> specialReplacementPrices = new ArrayList<>();
        if ("*".equals(sizeCode)) {
            if (PriceTypeBySSChargeSpecialSize.isForReplacementPrice(getSSSizeSpecialChargeOptions())) {
                ProductGroup productGroup = pdProductGroup.getProductGroupForProduct(productID);
                ArrayList<SizeBillGroupPerProdGroup> sizeBillGroupPerPGList = pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID());
                for (SizeBillGroupPerProdGroup sizeBillGroupPerPG : sizeBillGroupPerPGList) {
                    GeneralReplacementPrice generalReplacementPriceCopy = (GeneralReplacementPrice) generalReplacementPrice.makeCopy();
                    generalReplacementPriceCopy.setSizeBillingGroup(sizeBillGroupPerPG.getSizeBillingGroup());
                    double price = generalReplacementPriceCopy.getPrice();
                    generalReplacementPriceCopy.setPrice(price * (100 + sizeBillGroupPerPG.getSurchargePercentage()) / 100.0);
                    specialReplacementPrices.add(generalReplacementPriceCopy);
                }
            }
        }
        return specialReplacementPrices;
    }

    private boolean hasChargeSpecialSize() {
        try {
            return AppServer.getInstance().hasModule("CHARGESPECIALSIZE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
        }
        return false;
    }

    /**
     * Reads the setting for the plant of the session's business unit; any failure is logged and
     * gives 0.
     */
    private int getSSSizeSpecialChargeOptions() {
        BusinessUnit businessUnit = this.getSession().getCurrentBusinessUnit();
        Plant plant = businessUnit.getPlant();
        try {
            return AppServer.getInstance().getIntSettingValue(plant, "SIZESPECIALCHARGEOPTIONS");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            return 0;
        }
    }
    /**
     * Returns null after logging when loading fails.
     */
    public ArrayList getContractPriceLists(SelectionCriteria sc, long contractID) throws ServerArchipelException {
        ArrayList priceLists = null;
        try {
            priceLists = pdGeneralPriceList.loadBothPricelists(sc, contractID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
        }
        return priceLists;
    }


    /**
     * Takes the first of the contract's price lists with type 9, or null when there is none.
     * Prices are looked up from today to the ABS max date.
     */
    public ArrayList<GenericPrice> getAllGeneralImageCarePricesForContractProduct(ProductListPerCustomer plpc, long contractID) throws ServerArchipelException {
        ArrayList<GeneralPriceList> contractPriceLists = getContractPriceLists(new SelectionCriteria(), contractID);
        GeneralPriceList gpl = contractPriceLists.stream().filter((GeneralPriceList generalPriceList) -> generalPriceList.getPriceType() == 9)
                .findFirst()
                .orElse(null);
        Date date = new Date(System.currentTimeMillis());

        return Main.getBean(PricesPDHelper.class).findGeneralPrice(
                9,
                gpl,
                plpc,
                date,
                ABSUtil.getABSMaxDate(),
                true, true);
    }


    /**
     * Same type 9 list choice, looked up for today only.
     */
    public GenericPrice findGenericInsurancePriceForContractProduct(ProductListPerCustomer plpc, long contractID) throws ServerArchipelException {
        ArrayList<GeneralPriceList> contractPriceLists = getContractPriceLists(new SelectionCriteria(), contractID);
        GeneralPriceList gpl = contractPriceLists.stream().filter((GeneralPriceList generalPriceList) -> generalPriceList.getPriceType() == 9)
                .findFirst()
                .orElse(null);
        Date date = new Date(System.currentTimeMillis());
        return Main.getBean(PricesPDHelper.class).findGeneralPrice(
                9,
                gpl,
                plpc,
                date,
                true, false);


    }

    public List<DTOCustomerContractCompliancy> getCommonProductsPricingCompliancy(long contractID) throws ServerArchipelException {
        List<String> priceAttributesForContract = pdContractAttribute.getContractAttributesForPricing(contractID);
        List<Integer> priceTypeContractAttributes = new ArrayList<>();
        List<Integer> discountTypeContractAttributes = new ArrayList<>();
        // Attribute names become numeric types. Rent 2, wash 1, sales 4 and replacement 3 go to
        // the price list; rent 2 and wash 1 go to the discount list.
        getPriceTypesFromAttributes(priceAttributesForContract, priceTypeContractAttributes, discountTypeContractAttributes);
        List<DTOCustomerContractCompliancy> commonPricingCompliancy = pdContractProduct.getAllCustomersWithContractProducts(contractID);
        for (DTOCustomerContractCompliancy customer : commonPricingCompliancy) {

            // First check: whether the customer holds all the contract's price lists, then all its
            // discount lists. A customer that fails is returned as is, without the per-type
            // checks.
            checkIfCustomerHasContractPriceListsAttached(contractID, customer, priceTypeContractAttributes,
                    discountTypeContractAttributes);

            if (customer.isPricingGroupCompliant()) {
                List<Integer> priceTypeForCPL = new ArrayList<Integer>();
                List<Integer> priceTypeForDPL = new ArrayList<Integer>();
                // Only the types whose lists the customer has attached are checked in detail; a
                // customer with none is skipped.
                if (!priceTypeContractAttributes.isEmpty())
                    priceTypeForCPL = pdContractPriceList.getPriceTypeForCustomerPriceListAttached(
                            priceTypeContractAttributes, customer.getID());
                if (!discountTypeContractAttributes.isEmpty())
                    priceTypeForDPL = pdContractPriceList.getPriceTypeForCustomerDiscountListAttached(
                            discountTypeContractAttributes, customer.getID());
                // if there are no attached price lists for this customer go to next one
                if (priceTypeForCPL.isEmpty() && priceTypeForDPL.isEmpty()) {
                    continue;
                }
                // Each detail check overwrites the pricing group flag, so the flag ends with the
                // result of the last type checked, discounts after prices.
                checkCustomerPriceLists(customer, priceTypeForCPL, contractID);
                checkDiscountPriceLists(customer, priceTypeForDPL, contractID);

            }

        }
        return commonPricingCompliancy;
    }


    /**
     * Type 2 checks rent discounts and type 1 wash discounts; other types are ignored.
     */
    private void checkDiscountPriceLists(DTOCustomerContractCompliancy customer, List<Integer> priceTypeForDPL,
                                         long contractID) throws ServerArchipelException {
	/*
	 * we check only the discount types attached to the customer
	 */
        for (Integer discountType : priceTypeForDPL) {
            if (discountType.equals(2)) {
                customer.setPricingGroup(pdContractDiscountList.hasCustomerDiscountForRent(contractID, customer.getID()));
                if (!customer.isPricingGroupCompliant()) {

                }

                continue;
            }
            if (discountType.equals(1)) {
                customer.setPricingGroup(pdContractDiscountList.hasCustomerDiscountForWash(contractID, customer.getID()));
                if (!customer.isPricingGroupCompliant()) {

                }

                continue;
            }

        }
    }

    /**
     * Types 2, 1, 4 and 3 check the contract's rent, wash, sales and replacement prices for the
     * customer.
     */
    private void checkCustomerPriceLists(DTOCustomerContractCompliancy customer, List<Integer> priceTypeForCPL,
                                         long contractID) throws ServerArchipelException {

        // we check per price type if the customer has the contract prices

        for (Integer priceType : priceTypeForCPL) {
            if (priceType.equals(2)) {
                customer.setPricingGroup(pdContractPriceList.hasCustomerPriceForRent(contractID, customer.getID()));
                if (!customer.isPricingGroupCompliant()) {

                }

                continue;
            }
            if (priceType.equals(1)) {
                customer.setPricingGroup(pdContractPriceList.hasCustomerPriceForWash(contractID, customer.getID()));
                if (!customer.isPricingGroupCompliant()) {

                }

                continue;
            }
            if (priceType.equals(4)) {
                customer.setPricingGroup(pdContractPriceList.hasCustomerPriceForSales(contractID, customer.getID()));
                if (!customer.isPricingGroupCompliant()) {

                }

                continue;
            }
            if (priceType.equals(3)) {
                customer.setPricingGroup(pdContractPriceList.hasCustomerPriceForReplacement(contractID, customer.getID()));
                if (!customer.isPricingGroupCompliant()) {

                }

            }
        }
    }


    /**
     * The discount check runs only while the customer is still compliant after the price check, so
     * it cannot make a failed customer compliant again.
     */
    private void checkIfCustomerHasContractPriceListsAttached(long contractID, DTOCustomerContractCompliancy customer,
                                                              List<Integer> priceTypeContractAttributes, List<Integer> discountTypeContractAttributes) throws ServerArchipelException {
        if (!priceTypeContractAttributes.isEmpty()) {
            customer.setPricingGroup(pdContractPriceList.hasCustomerAllPriceListsFromContract(priceTypeContractAttributes, contractID,
                    customer.getID()));
        }
        if (!discountTypeContractAttributes.isEmpty() && customer.isPricingGroupCompliant()) {
            customer.setPricingGroup(pdContractPriceList.hasCustomerAllDiscountListsFromContract(discountTypeContractAttributes,
                    contractID, customer.getID()));
        }
    }

    /**
     * Unknown names are ignored, and a name listed twice adds its type twice.
     */
    private void getPriceTypesFromAttributes(List<String> priceAttributesForContract,
                                             List<Integer> priceTypeContractAttributes, List<Integer> discountTypeContractAttributes) {
        for (String priceAttribute : priceAttributesForContract) {
            if ("RentPrice".equals(priceAttribute)) {
                priceTypeContractAttributes.add(2);
                continue;
            }
            if ("WashPrice".equals(priceAttribute)) {
                priceTypeContractAttributes.add(1);

                continue;
            }
            if ("SalesPrice".equals(priceAttribute)) {
                priceTypeContractAttributes.add(4);

                continue;
            }
            if ("ReplacementPrice".equals(priceAttribute)) {
                priceTypeContractAttributes.add(3);
                continue;
            }
            if ("RentDiscount".equals(priceAttribute)) {
                discountTypeContractAttributes.add(2);
                continue;
            }
            if ("WashDiscount".equals(priceAttribute)) {
                discountTypeContractAttributes.add(1);

            }
        }
    }

    /**
     * A failed load keeps the new object's defaults, so an object with the id and a compliancy
     * rule is always returned.
     */
    public ContractProductAddBilling loadContractProductAddBilling(long contractProductID, boolean logNoDataFound) throws ServerArchipelException {
        long contractID = pdContractProduct.getContractIDForContractProduct(contractProductID);
        ContractProductAddBilling product = new ContractProductAddBilling(contractProductID);
        try {
            pdContractProductAddBilling.load(product, logNoDataFound);
        } catch (Exception e) {
            // not found: keep the defaults
        }

        // without a billing compliancy rule for the product, the contract's rule for the billing group is used
        int compliancyRule = pdContractProductBilling.getBillingCompliancyRuleForContractProduct(contractProductID);
        // A negative rule on the contract product means none is set. In that case the contract's
        // rule for the billing group attribute applies.
        if (compliancyRule < 0) {
            compliancyRule =
                    pdContractCompliancy.getContractCompliancyForContractAttributeName(contractID, IContractFields.FIELDS.billingGroup.getName());
        }
        product.setCompliancyRule(compliancyRule);
        return product;
    }


    /**
     * Store first, and create when no row exists. The compliancy rule is then copied onto the
     * contract product billing.
     */
    public void storeContractProductAddBilling(ContractProductAddBilling contractProductAddBilling) throws ServerArchipelException {
        try {
            pdContractProductAddBilling.storeInfo(contractProductAddBilling);
        } catch (NoDataFoundException e) {
            pdContractProductAddBilling.create(contractProductAddBilling);
        }
        pdContractProductBilling.updateCompliancyRuleFromAddBilling(contractProductAddBilling.getID(), contractProductAddBilling.getCompliancyRule());
    }


    /**
     * Inverse of the name-to-type mapping for price types 1 to 4; other types give an empty label.
     */
    private String getPriceDescriptionFromAttributes(int priceType) {
        switch (priceType) {
            case 1:
                return IContractPricingGroupFields.getFieldLabel("WashPrice");

            case 2:
                return IContractPricingGroupFields.getFieldLabel("RentPrice");

            case 3:
                return IContractPricingGroupFields.getFieldLabel("ReplacementPrice");


            case 4:
                return IContractPricingGroupFields.getFieldLabel("SalesPrice");


        }
        return "";

    }

    public List<DTOProductCompliancyStatus> getProductPricingCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        //This method gives the status of all pricing attributes for each product
        List<String> priceAttributesForContract = pdContractAttribute.getContractAttributesForPricing(contractID);
        List<Integer> priceTypeContractAttributes = new ArrayList<>();
        List<Integer> discountTypeContractAttributes = new ArrayList<>();
        getPriceTypesFromAttributes(priceAttributesForContract, priceTypeContractAttributes, discountTypeContractAttributes);
        List<DTOProductCompliancyStatus> contractProductsStatusList = pdContractProduct
                .getAllContractProductsForCompliancyStatus(contractID, customerID);
        //Now for each attribute, we need to know which ones are not compliant
        //and we generate the DTOProductAttributeCompliancyStatus
        for (Integer priceType : priceTypeContractAttributes) {
            // Each contract price type adds one attribute status per product. Discount types are
            // read but not part of this status.
            switch (priceType) {
                case 1:
                    Map<Long, Boolean> washStatuses = pdContractPriceList.getContractProductWashPriceCompliancyStatus(contractID,
                            customerID);
                    processProductPricingCompliancyStatus(contractProductsStatusList, washStatuses, contractID, customerID, 1);
                    break;
                case 2:
                    Map<Long, Boolean> rentStatuses = pdContractPriceList.getContractProductRentPriceCompliancyStatus(contractID, customerID);
                    processProductPricingCompliancyStatus(contractProductsStatusList, rentStatuses, contractID, customerID, 2);
                    break;
                case 3:
                    Map<Long, Boolean> replacementStatuses = pdContractPriceList.getContractProductReplacementPriceCompliancyStatus(
                            contractID, customerID);
                    processProductPricingCompliancyStatus(contractProductsStatusList, replacementStatuses, contractID, customerID,
                            3);
                    break;
                case 4:
                    Map<Long, Boolean> salesStatuses = pdContractPriceList.getContractProductSalesPriceCompliancyStatus(contractID, customerID);
                    processProductPricingCompliancyStatus(contractProductsStatusList, salesStatuses, contractID, customerID,
                            4);
                    break;
                default:
                    break;
            }
        }
        return contractProductsStatusList;
    }


    /**
     * Statuses map contract product ids to compliant or not. Products absent from the map keep
     * their compliance and get no label, but still receive an attribute row.
     */
    private void processProductPricingCompliancyStatus(List<DTOProductCompliancyStatus> contractProductsStatusList,
                                                       Map<Long, Boolean> statuses, long contractID, long customerID, int priceType) throws ServerArchipelException {
        String attributeDescription = getPriceDescriptionFromAttributes(priceType);
        for (DTOProductCompliancyStatus dtoContractProduct : contractProductsStatusList) {
            StringBuilder nonCompliantAttributes = new StringBuilder(dtoContractProduct.getNonCompliantAttributes());
            if (statuses.containsKey(dtoContractProduct.getContractProductID())) {
                if (!statuses.get(dtoContractProduct.getContractProductID())) {
                    nonCompliantAttributes.append("," + attributeDescription);
                    if (dtoContractProduct.isCompliant()) {
                        dtoContractProduct.setCompliant(false);
                    }
                }
            }
            // A leading comma is dropped. Adding label R to empty text gives R; adding it to
            // existing text W gives W,R.
            dtoContractProduct
                    .setNonCompliantAttributes(nonCompliantAttributes.indexOf(",") == 0 ? nonCompliantAttributes.substring(1) : nonCompliantAttributes.toString());
            // Every product gets the attribute row, compliant or not, so each product ends with
            // one row per checked price type.
            DTOProductAttributeCompliancyStatus attributeCompliancyStatus = calculateProductAttributeCompliancyStatus(contractID, customerID,
                    priceType, attributeDescription, dtoContractProduct);

            dtoContractProduct.getAttributes().add(attributeCompliancyStatus);
        }

    }

    /**
     * A non-empty code list is read as the contract list code at index 0 and the product list code
     * at index 1. An empty list leaves both values unset.
     */
    private DTOProductAttributeCompliancyStatus calculateProductAttributeCompliancyStatus(
            long contractID, long customerID, int priceType, String attributeDescription,
            DTOProductCompliancyStatus dtoContractProduct) throws ServerArchipelException {
        DTOProductAttributeCompliancyStatus attributeCompliancyStatus = new DTOProductAttributeCompliancyStatus();
        attributeCompliancyStatus.setAttributeDescription(attributeDescription);
        List<String> priceListsCodes = Collections.emptyList();
        switch (priceType) {
            case 1:
                priceListsCodes = pdContractPriceList.getContractProductWashPriceLists(contractID, customerID,
                        dtoContractProduct.getContractProductID());
                break;
            case 2:
                priceListsCodes = pdContractPriceList.getContractProductRentPriceLists(contractID, customerID,
                        dtoContractProduct.getContractProductID());
                break;
            case 3:
                priceListsCodes = pdContractPriceList.getContractProductReplacementPriceLists(contractID,
                        customerID, dtoContractProduct.getContractProductID());
                break;
            case 4:
                priceListsCodes = pdContractPriceList.getContractProductSalesPriceLists(contractID, customerID,
                        dtoContractProduct.getContractProductID());
                break;
            default:
                break;
        }
        if (!priceListsCodes.isEmpty()) {
            attributeCompliancyStatus.setContractValue(priceListsCodes.get(0));
            attributeCompliancyStatus.setPlpcValue(priceListsCodes.get(1));
        }
        return attributeCompliancyStatus;
    }


    public List<DTOCustomerContractCompliancy> getContractProductPricingCompliancy(long contractID, long contractProductID)
            throws ServerArchipelException {
        List<String> priceAttributesForContract = pdContractAttribute.getContractAttributesForPricing(contractID);
        List<Integer> priceTypeContractAttributes = new ArrayList<>();
        List<Integer> discountTypeContractAttributes = new ArrayList<>();
        ContractProduct contractProduct = new ContractProduct(contractProductID);
        pdContractProduct.loadInfo(contractProduct);
        getPriceTypesFromAttributes(priceAttributesForContract, priceTypeContractAttributes, discountTypeContractAttributes);
        List<DTOCustomerContractCompliancy> commonPricingCompliancy = pdContractProduct.getCustomersUsingContractProduct(contractProductID);
        for (DTOCustomerContractCompliancy customer : commonPricingCompliancy) {
            // Checks all contract price lists for this product and size only. Discount lists are
            // not checked on this path, so priceTypeForDPL stays empty.
            checkIfCustomerHasContractPriceListsForProduct(contractID, customer, contractProduct.getProduct().getID(), contractProduct
                    .getSizeDefinition().getID(), priceTypeContractAttributes);

            if (customer.isPricingGroupCompliant()) {
                List<Integer> priceTypeForCPL = new ArrayList<Integer>();
                List<Integer> priceTypeForDPL = new ArrayList<Integer>();
                if (!priceTypeContractAttributes.isEmpty()) {
                    priceTypeForCPL = pdContractPriceList.getPriceTypeForCustomerPriceListAttached(priceTypeContractAttributes,
                            customer.getID());
                }

                // Customers with no attached price list of a checked type keep the flag from the
                // first check.
                if (priceTypeForCPL.isEmpty() && priceTypeForDPL.isEmpty())
                    continue;
                checkCustomerPriceListsForContractProduct(customer, priceTypeForCPL, contractID, contractProductID);

            } // if customer price is compliant

        } // for
        return commonPricingCompliancy;
    }

    private void checkCustomerPriceListsForContractProduct(DTOCustomerContractCompliancy customer,
                                                           List<Integer> priceTypeForCPL, long contractID, long contractProductID) throws ServerArchipelException {


        for (Integer priceType : priceTypeForCPL) {
            if (priceType.equals(2)) {
                customer.setPricingGroup(pdContractPriceList.hasCustomerPriceForRentForContractProduct(contractID, customer.getID(),
                        contractProductID));
                if (!customer.isPricingGroupCompliant()) {
                }
                continue;
            }
            if (priceType.equals(1)) {
                customer.setPricingGroup(pdContractPriceList.hasCustomerPriceForWashForContractProduct(contractID, customer.getID(),
                        contractProductID));
                if (!customer.isPricingGroupCompliant()) {

                }
                continue;
            }
            if (priceType.equals(4)) {
                customer.setPricingGroup(pdContractPriceList.hasCustomerPriceForSalesForContractProduct(contractID, customer.getID(),
                        contractProductID));
                if (!customer.isPricingGroupCompliant()) {

                }
                continue;
            }
            if (priceType.equals(3)) {
                customer.setPricingGroup(pdContractPriceList.hasCustomerPriceForReplacementForContractProduct(contractID, customer.getID(),
                        contractProductID));
                if (!customer.isPricingGroupCompliant()) {

                }
            }
        }
    }

    public List<DTOCustomerContractCompliancy> getCustomerBillingCompliancyForContractProduct(long contractID, long contractProductID)
            throws ServerArchipelException {

        List<DTOCustomerContractCompliancy> productBillingCompliancy =
                pdContractCustomer.getCustomerBillingCompliancyForContractProduct(contractProductID);
        List<DTOCustomerContractCompliancy> productPricingCompliancy = getContractProductPricingCompliancy(contractID, contractProductID);

        // Customers are matched with indexOf, which relies on the DTO's equals. A customer without
        // a pricing row keeps its billing flag.
        for (DTOCustomerContractCompliancy customer : productBillingCompliancy) {
            int index = productPricingCompliancy.indexOf(customer);
            if (index >= 0)
                customer.setPricingGroup(productPricingCompliancy.get(index).isPricingGroupCompliant());
        }
        return productBillingCompliancy;
    }


    private void checkIfCustomerHasContractPriceListsForProduct(long contractID, DTOCustomerContractCompliancy customer,
                                                                long productID, long sizeDefinitionID, List<Integer> priceTypeContractAttributes) throws ServerArchipelException {
        if (!priceTypeContractAttributes.isEmpty()) {
            customer.setPricingGroup(pdContractPriceList.hasCustomerAllPriceListsFromContractForProduct(priceTypeContractAttributes
                    , contractID, customer.getID(), productID, sizeDefinitionID));
        }
    }

    public List<DTOProductCompliancyStatus> getProductBgProtectionCompliancyStatus(long contractID, long customerID)
            throws ServerArchipelException {
        //first the bg protection compliancy status is checked, then
        //the price lists for the price components of the compliant products

        //get the contractProduct with the attributes
        List<DTOProductCompliancyStatus> bgProtectionComponentCompliancy = pdContractProduct
                .getProductBgProtectionComponentCompliancyStatus(contractID, customerID);
        //types of components:
        //		GLP = 3
        //		GMP = 1
        //		GRP = 4
        //		GSP = 2
        for (DTOProductCompliancyStatus dto : bgProtectionComponentCompliancy) {
            // Only products already compliant on the protection components are checked on pricing.
            if (!dto.isCompliant())
                continue;
            // Attributes with contract value "Y" give the components to check; unknown names map
            // to -1.
            List<Integer> priceComponents = dto.getAttributes().stream()
                    .filter(attribute -> "Y".equals(attribute.getContractValue()))
                    .map(attribute -> getPriceComponentForBgProtection(attribute.getAttribute())).collect(Collectors.toList());

            if (priceComponents.isEmpty())
                continue;
            Map<Long, Map<Integer, Boolean>> bgProtectionPricingCompliancy = pdContractPriceList
                    .getProductBgProtectionPricingCompliancyStatus(contractID, customerID, priceComponents);

            // Products without pricing data keep their component status unchanged.
            if (!bgProtectionPricingCompliancy.containsKey(dto.getContractProductID()))
                continue;
            Map<Integer, Boolean> priceComponentCompliancy = bgProtectionPricingCompliancy.get(dto.getContractProductID());

            StringBuilder nonCompliantAttributes = new StringBuilder(dto.getNonCompliantAttributes());
            // Any failing component makes the product non-compliant and adds its label. Labels are
            // joined with commas as in the pricing status.
            for (Integer priceComponent : priceComponentCompliancy.keySet()) {
                String priceComponentDescription = getPriceComponentDescriptionForBgProtection(priceComponent);
                if (!priceComponentCompliancy.get(priceComponent)) {
                    dto.setCompliant(false);
                    nonCompliantAttributes.append("," + priceComponentDescription);
                }
            }

            dto.setNonCompliantAttributes(nonCompliantAttributes.indexOf(",") == 0 ? nonCompliantAttributes.substring(1) : nonCompliantAttributes.toString());
        }

        return bgProtectionComponentCompliancy;
    }

    /**
     * Inverse of getPriceComponentForBgProtection; other numbers give an empty label.
     */
    private String getPriceComponentDescriptionForBgProtection(int priceComponent) {
        switch (priceComponent) {
            case 1:
                return IContractBgProtectionGroupFields.getFieldLabel("GMP");
            case 2:
                return IContractBgProtectionGroupFields.getFieldLabel("GSP");
            case 3:
                return IContractBgProtectionGroupFields.getFieldLabel("GLP");
            case 4:
                return IContractBgProtectionGroupFields.getFieldLabel("GRP");
        }
        return "";
    }

    /**
     * GMP 1, GSP 2, GLP 3, GRP 4; any other text gives -1.
     */
    private int getPriceComponentForBgProtection(String priceComponentDescription) {
        switch (priceComponentDescription) {
            case "GMP":
                return 1;
            case "GSP":
                return 2;
            case "GLP":
                return 3;
            case "GRP":
                return 4;
        }
        return -1;
    }


    /**
     * Returns the sizes of the product for the customer.
     *
     * @param customerID                       long
     * @param productID                        long
     * @param takeSizesFromProductWhenSizeStar boolean
     * @param distributionPointID              long
     * @param excludeConvertedPlpc             boolean
     * @param fmID                             long
     * @param deliveryDate                     long
     * @return ArrayList
     * @throws ServerArchipelException exception
     */
    public ArrayList getAllProductContractSizes(long customerID, long productID, boolean takeSizesFromProductWhenSizeStar,
                                                long distributionPointID, boolean excludeConvertedPlpc, long fmID, long deliveryDate)
            throws ServerArchipelException {
        ArrayList pcSizeDefs = null;
        // Starts from the sizes of the customer's lists for the product on the delivery date. The
        // finishing method argument narrows them, and converted lists can be left out.
        pcSizeDefs = this.pdProductListPerCustomer.getProdContractSizeCollection(customerID, productID,
                excludeConvertedPlpc, fmID, ABSUtil.fromLongToDate(deliveryDate));

        //now determine if there is a size *
        boolean foundStar = false;

        // A size '*' on any list stands for all sizes of the product.
        if (takeSizesFromProductWhenSizeStar) {
            Iterator it = pcSizeDefs.iterator();
            while (it.hasNext()) {
                SizeDefinition sd = (SizeDefinition) it.next();
                if (sd.getCode().equals("*"))
                    foundStar = true;

            }
        }

        if (takeSizesFromProductWhenSizeStar && foundStar) {
            // The star replaces the whole result with every product size except '*'. With
            // excludeConvertedPlpc, sizes without a non-converted list are dropped. Example: lists
            // only for '*' and product sizes S, M, L give S, M, L.
            pcSizeDefs = productService.getAllSizeDefinitionsForProductWithoutStar(productID);
            if (excludeConvertedPlpc) {
                Iterator it = pcSizeDefs.iterator();
                while (it.hasNext()) {
                    SizeDefinition sd = (SizeDefinition) it.next();
                    if (!pdProductListPerCustomer.existsNotConvertedPlpc(customerID, productID, sd.getID(), -1L))
                        it.remove();
                }
            }
        }

        // only sizes of the distribution point when one is given
        if (distributionPointID > 0L) {
            // A distribution point id above 0 keeps only the sizes that have a list on that point.
            Iterator it = pcSizeDefs.iterator();
            while (it.hasNext()) {
                SizeDefinition sd = (SizeDefinition) it.next();
                if (!pdProductListPerDistributionPoint.existsProductListPerDistributionPoint(
                        productID, sd.getID(), distributionPointID))
                    it.remove();
            }
        }

        // load the product size definition for each size
        Iterator it = pcSizeDefs.iterator();
        // Each remaining size gets its product-size data for the customer and product loaded into
        // it.
        while (it.hasNext()) {
            SizeDefinition sd = (SizeDefinition) it.next();
            pdSizeDefinition.loadProductSizeDefined(sd, customerID, productID);
        }

        return pcSizeDefs;
    }


    // add all the active group attribute values to the compliancy group attributes of the contract
    public void addAllGroupAttributesToContract(long contractID) throws ServerArchipelException {
        // Attributes of groups 10 to 13 with a sequence number above 0 are selected.
        List<Integer> groupNumbers = new ArrayList<>();
        groupNumbers.add(10);
        groupNumbers.add(11);
        groupNumbers.add(12);
        groupNumbers.add(13);

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("groupNumber",
                SelectionCriteria.IN, groupNumbers,
                SelectionCriteria.AND);
        sc.addCondition("sequenceNumber",
                SelectionCriteria.GREATER, Integer.valueOf(0),
                SelectionCriteria.AND);

        ArrayList<ContractAttribute> contractAttributes = new ArrayList<>();
        // A load error is handled and leaves the list empty, so nothing is stored.
        try {
            contractAttributes = genericGetAll(sc, ContractAttribute.class);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
        if (contractAttributes != null && !contractAttributes.isEmpty()) {
            ArrayList<CompliancyGroupAttributes> groupAttributes = new ArrayList<>();
            for (ContractAttribute contractAttribute : contractAttributes) {
                // Each row takes the attribute's id and the contract and is flagged 'I', the flag
                // also used below for new PO customer links.
                CompliancyGroupAttributes compliancyAttribute = new CompliancyGroupAttributes(contractAttribute.getID());
                compliancyAttribute.setContract(new Contract(contractID));
                compliancyAttribute.setDbFlag('I');
                groupAttributes.add(compliancyAttribute);
            }
            // create them in the database
            pdCompliancyGroupAttributes.storeAll(contractID, groupAttributes);
        }
    }

    /**
     * Creates a new contract purchase order and, for a single customer PO, its link to the first customer.
     *
     * @param cpo contract purchase order
     * @return id of the contract purchase order
     * @throws ServerArchipelException exception
     */
    public long addContractPurchaseOrder(ContractPurchaseOrder cpo)
            throws ServerArchipelException {
        // For a single-customer PO, only the first customer of the list is linked, and the others
        // are ignored. Other POs get no links here.
        long contractPurchaseOrderID = this.pdContractPurchaseOrder.create(cpo);
        if (cpo.isSingleCustomerPO() && !ABSUtil.isEmpty(cpo.getContractPOCustomers())) {
            DTOContractPurchaseOrderCustomers dto = cpo.getContractPOCustomers().get(0);

            createContractPOCustomer(cpo, dto);
        }
        return contractPurchaseOrderID;
    }

    /**
     * Stores the contract purchase order and, for a single customer PO, removes or creates
     * the customer links according to their db flag.
     *
     * @param cpo contract purchase order
     * @throws ServerArchipelException exception
     */
    public void updateContractPurchaseOrder(ContractPurchaseOrder cpo)
            throws ServerArchipelException {

        this.pdContractPurchaseOrder.store(cpo);
        if (cpo.isSingleCustomerPO() && !ABSUtil.isEmpty(cpo.getContractPOCustomers())) {

            // 'D' removes the link and 'I' creates it; any other flag leaves the link as it is.
            for (DTOContractPurchaseOrderCustomers dto : cpo.getContractPOCustomers()) {
                if (dto.getDbFlag() == 'D') {
                    pdContractPOCustomer.removeContractPOCustomer(cpo.getID(), dto.getID());
                } else if (dto.getDbFlag() == 'I') {
                    createContractPOCustomer(cpo, dto);
                }
            }
        }
    }

    /**
     * Links the PO, by its id, to the contract customer given by the DTO id, with the DTO's start
     * and end dates.
     */
    private void createContractPOCustomer(ContractPurchaseOrder cpo, DTOContractPurchaseOrderCustomers dto) throws ServerArchipelException {
        ContractPOCustomer cpoc = new ContractPOCustomer(cpo.getID());
        cpoc.setContractCustomer(new ContractCustomer(dto.getID()));
        cpoc.setStartDateContractPOCustomer(dto.getStartDate());
        cpoc.setEndDateContractPOCustomer(dto.getEndDate());
        pdContractPOCustomer.create(cpoc);
    }


}
