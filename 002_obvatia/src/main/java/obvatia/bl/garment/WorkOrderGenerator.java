/*
 * Generates work orders for wearer employments, turning the gap between each wearer inventory
 * line's maximum and what circulates or is already on order into work order lines, then storing
 * them with optional budget records and stock and emblem reservations. Public entry points settle
 * the business unit and the inventories, split the inventories into groups that share an
 * employment and processing stock room, and pass each group to generateWorkOrdersOnTransProcess.
 * That method holds the SEQ_WORKORDER lock and calls generateFillAndProcessWorkOrder per
 * employment. Results travel up as a list of an error message (null when none) followed by the
 * work order list, which the wrapper overloads unpack.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.ImportPDAGarmentOrdering;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantService;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.garment.BackOrderProcessing;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.IPDWorkOrderReferenceCustomer;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope hands every lookup a fresh instance, so the session captured in the constructor
 * and the module flags read by initialize belong to whichever caller obtained the bean; dialogID
 * and doLogFor are likewise per-instance state.
 */
@Service
@Scope("prototype")
public class WorkOrderGenerator implements MethodObject {

    /**
     * Message bundle picked in initialize from the session language and the JVM default country;
     * every progress text and returned error message is looked up here, so it must exist before
     * any catch block that calls res.getString.
     */
    private transient ABSResourceBundle res;
    /**
     * Captured from AppServer when the object is constructed; plant, business unit, workstation
     * and default plant department for the whole generation are read from it, so a bean obtained
     * under one session keeps using that session.
     */
    private Session session;
    private DeliveryService deliveryService;
    private StockRoomService stockRoomService;
    private IPDCustomer pdCustomer;
    private IPDWorkOrder pdWorkOrder;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDWearerInventory pdWearerInventory;
    private IPDWearer pdWearer;
    private IPDReasonCode pdReasonCode;
    private IPDEmblemTemplate pdEmblemTemplate;
    private IPDProductListPerCustomer pdPLPC;
    private IPDQualityGrade pdQualityGrade;
    private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
    private IPDDialogs pdDialogs;
    private IPDOrderPriority pdOrderPriority;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDPlant pdPlant;

    private IPDStockRoom pdStockRoom;

    private IPDBusinessUnit pdBusinessUnit;
    private IPDPlantProductSettings pdPlantProductSettings;
    private IPDCustomerInternetOptions pdCustomerInternetOptions;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private IPDWorkOrderReferenceCustomer pdWorkOrderReferenceCustomer;
    private IPDWEBUserCustomer pdWEBUserCustomer;
    private IPDDepartment pdDepartment;
    /**
     * True when the current plant has the WEARERGARMENTSBUDGET module; generation only checks and
     * reserves wearer budget when this and the customer's own wearer-garments-budget flag are both
     * set.
     */
    private boolean hasWearerGarmentBudgetModule = false;

    /**
     * Set to the ID of the dialog with code "Wearer" whenever an order without web user and with
     * an origin other than 3 or 4 is built; the last looked-up value stays on the instance.
     */
    long dialogID;
    /**
     * When null, progress goes through a plain ProxyCallbackProgressListener; any other value
     * makes generation wrap the callback in the logging variant under the name
     * "GenerateWorkOrder".
     */
    private String doLogFor;
    /**
     * Plant setting DEFAULTSTARTRENT, used as the start-rent code in the web path whenever
     * deliverFrom is above zero; codes 4 and 5 also stamp today's date as the start-rent date
     * there.
     */
    int defaultStartRentSysSetting;
    /**
     * Plant setting WORKORDERRESERVATION; when a reservation is requested, values 1 and 3 let a
     * new order start as statusNewWO, while any other value leaves it waiting for approval.
     */
    int workOrderReservation;
    /**
     * Plant setting DEFAULTWORKORDERDELFROM, 0 when it cannot be read; it replaces deliverFrom on
     * web and route-assistant orders that arrive with deliverFrom 0.
     */
    int defaultWOdelFrom;
    /**
     * Plant module CENTRALSTOCK; when set, inventories are grouped by processing stock room and
     * fixed flag, web orders take the group's stock room, and web auto-approval and the minimum
     * approval quantity check are bypassed.
     */
    boolean hasCentralStock;
    /**
     * Plant module BATCHJOB; for orders without a web user it makes the plant department come from
     * the customer instead of the session default.
     */
    boolean hasBatchJob;
    /**
     * Plant module EXTENDEDCUSTOMERSERVICE; it enables per-line expected and internal shipping
     * dates while the order's status is statusNewWO, and the update of the reference's expected
     * complete date.
     */
    boolean hasEXTENDEDCUSTOMERSERVICE;
    /**
     * Plant module ADVANCEDPURCHASING; with it, when a reservation is made, lines of orders whose
     * deliverFrom is 1 are passed to back-order processing, while deliverFrom 2 reserves stock.
     */
    boolean hasADVANCEDPURCHASING;
    /**
     * Plant module FIXEDWOREFERENCE; together with EXTENDEDCUSTOMERSERVICE it pushes each created
     * order's expected complete date onto the customer's work order reference.
     */
    boolean hasFIXEDWOREFERENCE;
	/**
	 * Plant boolean setting CREATEWORKORDERPERINVENT; only the web path reads it, to ask for one
	 * work order per inventory line.
	 */
	boolean settingWoPerInventory;

    public WorkOrderGenerator() {
        session = AppServer.getCurrentSession();
    }

    @PostConstruct
    private void initialize() {
        System.out.println("\t\t\tWorkOrderGenerator\tWorkOrderGenerator");
        String languageCode = session.getCurrentLanguage().getCode();
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        // The language code is lowercased before the locale is built, so a session language "NL"
        // with JVM country "BE" selects the bundle for locale nl_BE.
        languageCode = languageCode.toLowerCase();
        res = ABSResourceBundle.getBundle("ServerMessages_Res",
                new Locale(languageCode, country));

        hasWearerGarmentBudgetModule = false;
        try {
            // Module flags are looked up by the code of the session business unit's plant, not by
            // the unit later passed to a generation call.
            hasWearerGarmentBudgetModule = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "WEARERGARMENTSBUDGET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error initializing work order generator !");
        }

        try {
            defaultStartRentSysSetting = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFAULTSTARTRENT");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "DEFAULTSTARTRENT" + ".");
        }

        try {
            workOrderReservation = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "WORKORDERRESERVATION");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "WORKORDERRESERVATION" + ".");
        }
        
        try {
            defaultWOdelFrom = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFAULTWORKORDERDELFROM");
		} catch (Exception ex) {
            defaultWOdelFrom = 0;
		}
        
        hasCentralStock = false;
        try {
            hasCentralStock = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception ex) {
            hasCentralStock = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        hasBatchJob = false;
        try {
            hasBatchJob = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
        } catch (Exception ex) {
            hasBatchJob = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        try {
            hasEXTENDEDCUSTOMERSERVICE = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCUSTOMERSERVICE");
        } catch (Exception ex) {
            hasEXTENDEDCUSTOMERSERVICE = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        try {
            hasADVANCEDPURCHASING = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
        } catch (Exception ex) {
            hasADVANCEDPURCHASING = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        
        try {
        	hasFIXEDWOREFERENCE = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "FIXEDWOREFERENCE");
        } catch (Exception ex) {
        	hasFIXEDWOREFERENCE = false;
        	ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        try{
        	settingWoPerInventory = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CREATEWORKORDERPERINVENT");
        }catch (Exception ex) {
        	settingWoPerInventory = false;
        	ExceptionHandler.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Entry point for generating and committing orders for one wearer or for chosen wearer
     * inventories. A positive businessUnitID selects and loads that unit; zero or below uses the
     * session's current unit. Generation runs with bTransCommit true, so each group is committed
     * by the inner calls, and the returned list is never null once the call returns normally.
     */
    public ArrayList generateWorkOrders(CallbackObject pl, Wearer wearer, String customerReference,
            Date orderedByCustomerDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom,
            boolean fromCustomerOwnedStock, boolean fromCustomerRelatedStock, boolean allowPhasedDelivery,
            ReasonCode reasonCodeFreeOfCharge, boolean makeReservation, long onlyProductID,
            int onlyMaxInv, String remark, int startRent, Date startRentDate, ArrayList wearerInventories,
            long processingStockRoomID, boolean workOrderExpress, long priorityID,
            long workOrderReferenceNumberID, long businessUnitID, String opportunity, long lexpectedDate,
            boolean createWoPerInventoryLine, ImportPDAGarmentOrdering importPDAGarmentOrdering) throws ServerArchipelException {

        ArrayList<WorkOrder> result = new ArrayList();
        // A unit built from the ID alone is filled by loadInfo before use, so the inner code can
        // read its plant.
        BusinessUnit businessUnit = businessUnitID > 0 ? new BusinessUnit(businessUnitID) : null;
        if (businessUnit != null) {
            pdBusinessUnit.loadInfo(businessUnit);
        }
        result = generateWorkOrdersOnTrans(pl, true, wearer, customerReference,
                orderedByCustomerDate, requestedDate, reasonCode, deliverFrom,fromCustomerOwnedStock, fromCustomerRelatedStock,
                allowPhasedDelivery, reasonCodeFreeOfCharge, makeReservation, onlyProductID, onlyMaxInv, remark,
                businessUnit != null ? businessUnit : session.getCurrentBusinessUnit(), startRent, startRentDate, wearerInventories, processingStockRoomID, workOrderExpress,
                priorityID, workOrderReferenceNumberID, lexpectedDate, createWoPerInventoryLine, importPDAGarmentOrdering);
        // Runs after the inner calls have committed, passing the whole result list and the
        // opportunity text to the work order store in one call.
        pdWorkOrder.upadateOpportunity(result, opportunity);

        return result;
    }

    /**
     * Wraps the caller's callback into a progress proxy and splits explicit inventories into
     * groups before generation. Inventories are sorted by wearer number and employment ID, then
     * walked in order; a group closes when the employment ID changes or, with central stock, when
     * the processing stock room, its fixed flag or the express flag differs from the previous
     * inventory's. Each group goes to the overload taking the proxy, with origin 1, no web user
     * and detCustForStock false. Without inventories one call covers the whole wearer.
     */
    private ArrayList generateWorkOrdersOnTrans(CallbackObject pl, boolean bTransCommit,
            Wearer wearer, String customerReference, Date orderedByCustomerDate, Date requestedDate,
            ReasonCode reasonCode, int deliverFrom, boolean fromCustomerOwnedStock, boolean fromCustomerRelatedStock,
            boolean allowPhasedDelivery, ReasonCode reasonCodeFreeOfCharge, boolean makeReservation,
            long onlyProductID, int onlyMaxInv, String remark, BusinessUnit businessUnit, int startRent,
            Date startRentDate, ArrayList wearerInventories, long processingStockRoomID,
            boolean workOrderExpress, long priorityID, long workOrderReferenceNumberID, long lexpectedDate,
            boolean createWoPerInventoryLine, ImportPDAGarmentOrdering importPDAGarmentOrdering) throws ServerArchipelException {

        ProxyCallbackProgressListener proxyPL = null;
        // These three hold the stock room, fixed flag and express flag of the group currently
        // being filled; they start from the caller's values and are passed on with the group when
        // it is closed.
        long processingStockRoomWiID = processingStockRoomID;
        boolean fixedStockRoom = false;
        boolean expressOrder = workOrderExpress;
        try {
            if (pl != null) {
                // A non-null doLogFor selects the logging proxy, which also receives the session
                // for its log entries.
                proxyPL = getDoLogFor() == null ? new ProxyCallbackProgressListener(pl) : new ProxyCallbackProgressListenerWithLogger(pl, getDoLogFor(), "GenerateWorkOrder", session);
            }

            if (proxyPL != null) {
                proxyPL.startProcess();
            }

            if (wearerInventories != null && wearerInventories.size() > 0) {
                // inventories are grouped per employment, processing stock room and express flag
                Collections.sort(wearerInventories, new MyWearerInventoriesComparator());
                Iterator it = wearerInventories.iterator();
                ArrayList wearerInvSameEmployment = null;
                WearerInventory wi = null;
                long wempID = -1;
                ArrayList results = new ArrayList();
                boolean newStock = false;
                while (it.hasNext()) {
                    wi = (WearerInventory) it.next();
                    // Example with central stock: A and B on stock room 5, then C on stock room 7,
                    // all for employment 1, and D for employment 2; A and B form one group, C is
                    // cut off because its stock room differs and D because its employment differs,
                    // giving three inner calls.
                    if (hasCentralStock && wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom() != null) {
                        if (wempID != -1
                                && (processingStockRoomWiID != wi.getWorkOrder().getProcessingStockRoom().getID()
                                || fixedStockRoom != wi.getWorkOrder().getProcessingStockRoom().isFixedStockroom()
                                || expressOrder != wi.getWorkOrder().isExpressOrder())) {
                            newStock = true;
                        } else {
                            newStock = false;
                        }
                    }
                    if (wempID != -1 && (wempID != wi.getWearerEmployment().getID() || newStock)) {
                        // The closed group is generated with the stock room, fixed and express
                        // values of its own members, which is why this call comes before those
                        // variables are overwritten with the current inventory's values.
                        ArrayList list = generateWorkOrdersOnTrans(proxyPL, bTransCommit, wearer, customerReference,
                                orderedByCustomerDate, requestedDate, reasonCode, deliverFrom, fromCustomerOwnedStock,
                                fromCustomerRelatedStock, allowPhasedDelivery, reasonCodeFreeOfCharge, makeReservation,
                                onlyProductID, onlyMaxInv, remark, businessUnit, startRent, startRentDate, null,
                                wearerInvSameEmployment, 1, false, processingStockRoomWiID, expressOrder, priorityID,
                                workOrderReferenceNumberID, lexpectedDate, createWoPerInventoryLine, importPDAGarmentOrdering);
                        if (list != null) {
                            results.addAll(list);
                        }
                        wempID = wi.getWearerEmployment().getID();
                        processingStockRoomWiID = (wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom() != null)
                                ? wi.getWorkOrder().getProcessingStockRoom().getID() : processingStockRoomID;
                        fixedStockRoom = (wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom() != null)
                                ? wi.getWorkOrder().getProcessingStockRoom().isFixedStockroom() : false;
                        expressOrder = wi.getWorkOrder() != null ? wi.getWorkOrder().isExpressOrder() : false;
                        // The same list object is cleared and restarted with the current inventory
                        // once the previous group's call has returned.
                        wearerInvSameEmployment.clear();
                        wearerInvSameEmployment.add(wi);
                        continue;
                    }
                    wempID = wi.getWearerEmployment().getID();
                    if (wearerInvSameEmployment == null) {
                        wearerInvSameEmployment = new ArrayList();
                    }
                    wearerInvSameEmployment.add(wi);
                    processingStockRoomWiID = (wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom() != null)
                            ? wi.getWorkOrder().getProcessingStockRoom().getID() : processingStockRoomID;
                    fixedStockRoom = (wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom() != null)
                            ? wi.getWorkOrder().getProcessingStockRoom().isFixedStockroom() : false;
                    expressOrder = wi.getWorkOrder() != null ? wi.getWorkOrder().isExpressOrder() : false;
                }
                // The last open group is not closed inside the loop, so it is generated here.
                if (wearerInvSameEmployment != null && wearerInvSameEmployment.size() > 0) {
                    ArrayList list = generateWorkOrdersOnTrans(proxyPL, bTransCommit, wearer, customerReference,
                            orderedByCustomerDate, requestedDate, reasonCode, deliverFrom, fromCustomerOwnedStock,
                            fromCustomerRelatedStock, allowPhasedDelivery, reasonCodeFreeOfCharge, makeReservation,
                            onlyProductID, onlyMaxInv, remark, businessUnit, startRent, startRentDate, null,
                            wearerInvSameEmployment, 1, false, processingStockRoomWiID, expressOrder, priorityID,
                            workOrderReferenceNumberID, lexpectedDate, createWoPerInventoryLine, importPDAGarmentOrdering);
                    if (list != null) {
                        results.addAll(list);
                    }
                }
                if (results != null && proxyPL != null) {
                    // The count is the number of entries the group calls returned.
                    proxyPL.setMessage(res.getString("msgThere_are") + " " + results.size() + " " + res.getString("msgwork_orders_generated"));
                }
                return results;
            }

            ArrayList result = new ArrayList();
            // Without explicit inventories the null or empty list is passed on, and the inner
            // method works from the wearer's own employments instead.
            ArrayList list = generateWorkOrdersOnTrans(proxyPL, bTransCommit, wearer, customerReference,
                    orderedByCustomerDate, requestedDate, reasonCode, deliverFrom, fromCustomerOwnedStock,
                    fromCustomerRelatedStock, allowPhasedDelivery, reasonCodeFreeOfCharge, makeReservation,
                    onlyProductID, onlyMaxInv, remark, businessUnit, startRent, startRentDate, null, wearerInventories,
                    1, false, processingStockRoomWiID, expressOrder, priorityID, workOrderReferenceNumberID,
                    lexpectedDate, createWoPerInventoryLine, importPDAGarmentOrdering);
            if (list != null) {
                result.addAll(list);
            }
            if (result != null && proxyPL != null) {
                proxyPL.setMessage(res.getString("msgThere_are") + " " + result.size() + " " + res.getString("msgwork_orders_generated"));
            }
            return result;
        } finally {
            if (proxyPL != null) {
                // Closing the proxy in finally reports the end of the process even when generation
                // throws.
                proxyPL.endProcess(session);
            }
        }
    }

    /**
     * Unpacks the list built by generateWorkOrdersOnTransProcess, passing no wearer-web module, no
     * portal start and web user -1. A null or empty list is returned as it is; one element,
     * meaning only the error message, gives null; two elements give the work order list; longer
     * lists, as produced in per-inventory-line mode with several employments, come back unchanged.
     */
    private ArrayList generateWorkOrdersOnTrans(ProxyCallbackProgressListener proxyPL, boolean bTransCommit,
            Wearer wearer, String customerReference, Date orderedByCustomerDate, Date requestedDate,
            ReasonCode reasonCode, int deliverFrom, boolean fromCustomerOwnedStock, boolean fromCustomerRelatedStock,
            boolean allowPhasedDelivery, ReasonCode reasonCodeFreeOfCharge, boolean makeReservation,
            long onlyProductID, int onlyMaxInv, String remark, BusinessUnit businessUnit, int startRent,
            Date startRentDate, String webUserLoginName, ArrayList wearerInventories, int origin,
            boolean detCustForStock, long processingStockRoomID, boolean workOrderExpress, long priorityID,
            long workOrderReferenceNumberID, long lexpectedDate,
            boolean createWoPerInventoryLine, ImportPDAGarmentOrdering importPDAGarmentOrdering) throws ServerArchipelException {

        ArrayList wos = generateWorkOrdersOnTransProcess(proxyPL, bTransCommit, wearer, customerReference,
                orderedByCustomerDate, requestedDate, reasonCode, deliverFrom ,fromCustomerOwnedStock, fromCustomerRelatedStock, allowPhasedDelivery,
                reasonCodeFreeOfCharge, makeReservation, onlyProductID, onlyMaxInv, remark, businessUnit,
                startRent, startRentDate, webUserLoginName, wearerInventories, origin, detCustForStock, processingStockRoomID, workOrderExpress,
                priorityID, workOrderReferenceNumberID, lexpectedDate, createWoPerInventoryLine,false, false, -1L,importPDAGarmentOrdering);

        if (wos == null || wos.size() <= 0) {
            return wos;
        }

        if (wos.size() == 1) {
            return null;
        }

        if (wos.size() == 2) {
            return (ArrayList) wos.get(1);
        }
        return wos;
    }

    /**
     * Generates the work orders of one wearer or one group of inventories under a single sequence
     * lock. It reads the main-order flags, takes the SEQ_WORKORDER lock of the business unit,
     * looks up the "*" size definition and the swing-suit method, loads wearer, employment and
     * customer, and then calls generateFillAndProcessWorkOrder for each employment, per inventory
     * line or for all lines at once. The result starts with an error message string, null when
     * none was recorded, followed by a work order list for each appended pair.
     */
    private ArrayList generateWorkOrdersOnTransProcess(ProxyCallbackProgressListener proxyPL, boolean bTransCommit,
            Wearer wearer, String customerReference, Date orderedByCustomerDate, Date requestedDate,
            ReasonCode reasonCode, int deliverFrom, boolean fromCustomerOwnedStock, boolean fromCustomerRelatedStock,
            boolean allowPhasedDelivery, ReasonCode reasonCodeFreeOfCharge, boolean makeReservation,
            long onlyProductID, int onlyMaxInv, String remark, BusinessUnit businessUnit, int startRent,
            Date startRentDate, String webUserLoginName, ArrayList wearerInventories, int origin,
            boolean detCustForStock, long processingStockRoomID, boolean workOrderExpress,
            long priorityID, long workOrderReferenceNumberID, long lexpectedDate,
            boolean createWoPerInventoryLine, boolean hasModuleWearerWeb,boolean isStartedFromWearerPortal,long webUserId,
            ImportPDAGarmentOrdering importPDAGarmentOrdering) throws ServerArchipelException {

        // Only the first problem is reported: every later error is recorded only while this is
        // still null.
        String errorMessage = null;
        ArrayList result = new ArrayList();
        boolean hasBKLINTERNETMAINORDERS = false;
        try {
            // The module is read with the session business unit's plant, while ACTIVATEMAINORDER
            // below uses the plant of the unit passed in; both must hold before main-order
            // expected dates apply.
            hasBKLINTERNETMAINORDERS = AppServer.getInstance().hasModule(
                    session.getCurrentBusinessUnit().getPlant().getCode(), "BKLINTERNETMAINORDERS");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        int ssACTIVATEMAINORDER = 0;
        try {
            ssACTIVATEMAINORDER = AppServer.getInstance().
                    getIntSettingValue(businessUnit.getPlant(), "ACTIVATEMAINORDER");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        try {
            // generateFillAndProcessWorkOrder releases this lock in its finally block, so it is
            // taken again after each of those calls; the finally of this method releases it at the
            // end.
            PlantService.lockBUSequence(businessUnit, "SEQ_WORKORDER");
            long sizestar_id = 0l;
            int sysSettingSwingSwitMethod;
            try {
                // ID of the size definition with code "*", used as the fallback size when no
                // product list entry exists for the inventory's own size. If it cannot be found
                // only an error message is returned; that early return still passes through the
                // finally that commits and unlocks.
                sizestar_id = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", "*");
                sysSettingSwingSwitMethod = 0;
            } catch (Exception e) {
                if (proxyPL != null) {
                    proxyPL.setMessage(res.getString(" proxyPL_Message52"));
                }
                ExceptionHandlerServer.handleWithLogOnly(e, "Generate Work Order ");
                writeInLogPDA(" Generate Work order : error when read size def star! ", importPDAGarmentOrdering);
                result.add(res.getString("msg_web_generatewo4") + " " + res.getString("msg_web_generatewo3"));
                return result;
            }
            try {
                // A unit without a plant is first filled from the store, since the plant setting
                // lookup needs it.
                if (businessUnit.getPlant() == null) {
                    pdBusinessUnit.loadInfo(businessUnit);
                    pdPlant.loadInfo(businessUnit.getPlant());
                }
                // A value of 1 turns off splitting a first issue into two swing-suit work orders;
                // failures fall back to 0.
                sysSettingSwingSwitMethod = AppServer.getInstance().
                        getIntSettingValue(businessUnit.getPlant(), "SWINGSUITMETHOD");
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "Generate Work Order");
                writeInLogPDA("Generate Work order : error when read System Setting SwingSwitMethod! " + e.getMessage(), importPDAGarmentOrdering);
                sysSettingSwingSwitMethod = 0;
            }

            Customer customer = null;

            boolean multipleWO = false;

            boolean useWearerGarmentsBudget = hasWearerGarmentBudgetModule;
            boolean fixedStockRoom = false;
            long processingStockRoom = -1L;
            // Callers group explicit inventories by employment, so the first one supplies the
            // employment and, with central stock, the processing stock room and fixed flag used
            // for web and route-assistant orders.
            if (wearerInventories != null && wearerInventories.size() > 0) {
                writeInLogPDA("Generate Work order : load info needed for generation", importPDAGarmentOrdering);
                multipleWO = true;
                WearerInventory wi = (WearerInventory) wearerInventories.get(0);
                if (hasCentralStock && wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom() != null) {
                    fixedStockRoom = wi.getWorkOrder().getProcessingStockRoom().isFixedStockroom();
                    processingStockRoom = wi.getWorkOrder().getProcessingStockRoom().getID();
                }
                WearerEmployment we = wi.getWearerEmployment();
                // An employment with a negative ID is matched by sequence number among the
                // wearer's employments and the matching one is loaded instead; when none matches,
                // the given object stays in use.
                if (we.getID() < 0) {
                    ArrayList wempl = we.getWearer().getWearerEmployments();
                    if (wempl != null) {
                        for (int j = 0; j < wempl.size(); j++) {
                            if (((WearerEmployment) wempl.get(j)).getSequenceNumber() == we.getSequenceNumber()) {
                                pdWearerEmployment.load((WearerEmployment) wempl.get(j));
                                we = (WearerEmployment) wempl.get(j);
                                break;
                            }
                        }
                    }
                } else {
                    pdWearerEmployment.load(we);
                }

                // From here on the wearer of that employment replaces the wearer passed in.
                pdWearer.load(we.getWearer());
				// keep the caller's setting for inactive modifications on the freshly loaded wearer
				short allowInactiveModifications = wearer != null ? wearer.getAllowInactiveModifications() : 1;
				wearer = we.getWearer();
				wearer.setAllowInactiveModifications(allowInactiveModifications);
                customer = we.getWearer().getCustomer();
                pdCustomer.loadInfo(customer);

                //to avoid load of all inventories for wearer
                WearerInventory wi2 = null;
                // The employment keeps only the inventories that appear in the requested list:
                // each of its inventories is searched there by ID, a requested entry with a
                // negative ID matches any inventory, matched entries are removed from the
                // requested list so each matches once, and unmatched inventories are removed from
                // the employment. Example: inventories 10, 11 and 12 with requested [11] leave
                // only 11 on the employment and an empty requested list.
                boolean found = false;
                if (we.getWearerInventories() != null && we.getWearerInventories().size() > 0) {
                    Iterator itwe = we.getWearerInventories().iterator();
                    while (itwe.hasNext()) {
                        wi = (WearerInventory) itwe.next();
                        Iterator itwi = wearerInventories.iterator();
                        found = false;
                        while (itwi.hasNext() & !found) {
                            wi2 = (WearerInventory) itwi.next();
                            if (wi2.getID() == wi.getID() || wi2.getID() < 0) {
                                found = true;
                                itwi.remove();
                                writeInLogPDA("Generate Work order : delete wearer inventory which wo should not be generated", importPDAGarmentOrdering);
                            }
                        }
                        if (!found) {
                            itwe.remove();
                            writeInLogPDA("Generate Work order : delete wearer inventory which wo should not be generated", importPDAGarmentOrdering);
                        }
                    }
                    // The wearer is left with this single employment, so the employment loop below
                    // runs once.
                    ArrayList empl = new ArrayList();
                    empl.add(we);
                    wearer.setWearerEmployments(empl);
                }

            } else {
                // Without explicit inventories the wearer passed in is loaded and its own
                // employments are processed.
                pdWearer.load(wearer);
                customer = wearer.getCustomer();
                pdCustomer.loadInfo(customer);
            }

            // Only calls with a web user load internet options, and only for internet-ordering
            // customers; when no stored row exists the options object keeps just the customer ID.
            // Later approval and auto-approve checks test these options for null, so without a web
            // user they depend on whatever options the loaded customer holds.
            if (webUserLoginName != null && !webUserLoginName.isEmpty()) {
                if (customer.isInternetOrdering()) {
                    CustomerInternetOptions cio = new CustomerInternetOptions();
                    cio.setID(customer.getID());
                    customer.setCustomerInternetOptions(cio);
                    try {
                        pdCustomerInternetOptions.loadInfo(customer.getCustomerInternetOptions(), false);
                    } catch (NoDataFoundException ndfe) {
                    }
                }
            }

            // Budget checks need both the plant module and the customer's own flag.
            useWearerGarmentsBudget = useWearerGarmentsBudget && customer.isWearerGarmentsBudget();

            if (customer.getFirstDaysGrade() != null) {
                pdQualityGrade.loadInfo(customer.getFirstDaysGrade());
            }
            if (customer.getFirstIssueGrade() != null) {
                pdQualityGrade.loadInfo(customer.getFirstIssueGrade());
            }
            if (customer.getQualityGrade() != null) {
                pdQualityGrade.loadInfo(customer.getQualityGrade());
            }

            if (proxyPL != null) {
                proxyPL.setMessage(res.getString(" proxyPL_Message53") + " " + customer.getNumber() + " " + res.getString(" proxyPL_Message54") + " " + wearer.getWearerNumber());
            }

            if (proxyPL != null) {
                // Two header rows for the quantity table; their column widths match the rows
                // written per work order line in generateFillAndProcessWorkOrder, so values line
                // up under the headings.
                proxyPL.setMessage(
                        ABSUtil.rightPadAndTrim(res.getString("Product"), 12, ' ') + " "
                        + ABSUtil.rightPadAndTrim(res.getString("Size"), 12, ' ') + " "
                        + ABSUtil.rightPadAndTrim(res.getString("Fin"), 6, ' ') + " "
                        + ABSUtil.rightPadAndTrim(res.getString("Max"), 6, ' ') + "-"
                        + ABSUtil.rightPadAndTrim(res.getString("Circ"), 6, ' ') + "+"
                        + ABSUtil.rightPadAndTrim(res.getString("Substitute"), 11, ' ') + "-"
                        + ABSUtil.rightPadAndTrim(res.getString("Outstanding"), 11, ' ') + "+"
                        + ABSUtil.rightPadAndTrim(res.getString("Marked"), 8, ' ') + "="
                        + ABSUtil.rightPadAndTrim(res.getString("Tobe"), 7, ' '));

                proxyPL.setMessage(
                        ABSUtil.rightPadAndTrim("", 12, ' ') + " "
                        + ABSUtil.rightPadAndTrim("", 12, ' ') + " "
                        + ABSUtil.rightPadAndTrim(res.getString("Method"), 6, ' ') + " "
                        + ABSUtil.rightPadAndTrim(res.getString("Invent"), 6, ' ') + " "
                        + ABSUtil.rightPadAndTrim(res.getString("Invent"), 6, ' ') + " "
                        + ABSUtil.rightPadAndTrim(res.getString("Workorders"), 11, ' ') + " "
                        + ABSUtil.rightPadAndTrim(res.getString("ForRepl"), 8, ' ') + " "
                        + ABSUtil.rightPadAndTrim(res.getString("Ordered"), 7, ' '));
            }

            ArrayList wearerEmployments = wearer.getWearerEmployments();
            Iterator it = wearerEmployments.iterator();
            while (it.hasNext()) {
                
                WearerEmployment we = (WearerEmployment) it.next();
                // In the explicit-inventory path the employment was already loaded, so it is
                // loaded here only for whole-wearer generation.
                if (!multipleWO) {
                    pdWearerEmployment.load(we);
                }

                ArrayList inventoriesForEmployment = new ArrayList();
                ArrayList<WearerInventory> inventories = new ArrayList<>();
                int numberOfSubstitutes = 0;
                for (WearerInventory nextWi : we.getWearerInventories()) {
                    // Substitutes are counted per inventory and stored on it, since the quantity
                    // formula subtracts them from the circulating count.
                    numberOfSubstitutes = pdWearerInventory.getNumberOfSubstitutesForWearerInventory(nextWi.getID());
                    nextWi.setNumberOfSubstitutes(numberOfSubstitutes);
                    inventoriesForEmployment.add(nextWi);
                    inventories.add(nextWi);
                }
                // An employment without inventories is skipped and reported, but only when no
                // earlier error was recorded.
                if (inventories == null || inventories.size() == 0) {
                    if (errorMessage == null) {
                        errorMessage = res.getString("msg_web_generatewo5") + " " + wearer.getWearerNumber() + " "
                                + res.getString("msg_web_generatewo6") + " " + we.getSequenceNumber();
                    }
                    continue;
                }
                
                // Per-inventory-line mode gives each inventory of the employment its own work
                // order. Each call gets a one-element list; its error message is kept if none was
                // recorded yet and its work orders are collected. One [error, work orders] pair is
                // appended per employment, so two employments give four elements.
                if(createWoPerInventoryLine){
                	
                	Iterator itInv = inventoriesForEmployment.iterator();
                	ArrayList workOrders = new ArrayList();
                	while(itInv.hasNext()){
                		inventories = new ArrayList<WearerInventory>(1);
                    	inventories.add((WearerInventory)itInv.next());
                    	
                    	ArrayList resultForWinv = new ArrayList();
                    	resultForWinv = generateFillAndProcessWorkOrder(proxyPL, bTransCommit, customerReference,
			                orderedByCustomerDate, requestedDate, reasonCode, deliverFrom, fromCustomerOwnedStock,
			                fromCustomerRelatedStock, allowPhasedDelivery, reasonCodeFreeOfCharge, makeReservation,
			                onlyProductID, onlyMaxInv, remark, businessUnit, startRent, startRentDate, origin, 
			                detCustForStock, processingStockRoomID, workOrderExpress, priorityID, workOrderReferenceNumberID,
			                lexpectedDate, we, inventories, customer, wearer, ssACTIVATEMAINORDER,
			                hasBKLINTERNETMAINORDERS, sysSettingSwingSwitMethod, webUserLoginName, fixedStockRoom,
			                useWearerGarmentsBudget, processingStockRoom, errorMessage, sizestar_id,hasModuleWearerWeb,isStartedFromWearerPortal,webUserId,importPDAGarmentOrdering);
                    	PlantService.lockBUSequence(businessUnit, "SEQ_WORKORDER");
            			if(errorMessage == null){
			                errorMessage = (String) resultForWinv.get(0);
            			}
            			if (resultForWinv.size() > 1) {
            				workOrders.addAll((ArrayList)resultForWinv.get(1));
            			}
                	}
                	result.add(errorMessage);
                	result.add(workOrders);
                	
                }else{
                	// Outside per-line mode the result is replaced by the call's own list, so
                	// after the loop it holds the pair, or the lone error message, from the last
                	// employment handled.
                	result = generateFillAndProcessWorkOrder(proxyPL, bTransCommit, customerReference,
			            orderedByCustomerDate, requestedDate, reasonCode, deliverFrom, fromCustomerOwnedStock,
			            fromCustomerRelatedStock, allowPhasedDelivery, reasonCodeFreeOfCharge, makeReservation,
			            onlyProductID, onlyMaxInv, remark, businessUnit, startRent, startRentDate, origin, 
			            detCustForStock, processingStockRoomID, workOrderExpress, priorityID, workOrderReferenceNumberID,
			            lexpectedDate, we, inventories, customer, wearer, ssACTIVATEMAINORDER,
			            hasBKLINTERNETMAINORDERS, sysSettingSwingSwitMethod, webUserLoginName, fixedStockRoom,
			            useWearerGarmentsBudget, processingStockRoom, errorMessage, sizestar_id,hasModuleWearerWeb, isStartedFromWearerPortal,webUserId,importPDAGarmentOrdering);
                	PlantService.lockBUSequence(businessUnit, "SEQ_WORKORDER");
                }
            }
        } catch (ProcessCancelledException pce) {
            // A cancelled process is rolled back even when this call does not own the transaction,
            // and no error message is added.
            Transaction.rollback();
        } catch (SeqNextValFailure snvfe) {
            // Other failures roll back only when this call owns the transaction; the failure text
            // becomes the error entry unless an earlier problem was already recorded. The finally
            // block runs after either catch.
            if (bTransCommit) {
                Transaction.rollback();
            }
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString("proxyPL_Message28") + snvfe.getMessage());
            }
            ExceptionHandlerServer.handleWithLogOnly(snvfe, res.getString("Generate_work_orders"));
            writeInLogPDA(res.getString("Generate_work_orders") + " " + snvfe.getMessage(), importPDAGarmentOrdering);
            if (errorMessage == null) {
                errorMessage = res.getString("Generate_work_orders") + " " + snvfe.getMessage();
            }
        } catch (Exception ex) {
            if (bTransCommit) {
                Transaction.rollback();
            }
            String message = ex.getMessage();
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString("proxyPL_Message28") + message);
            }
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_work_orders"));
            writeInLogPDA(res.getString("Generate_work_orders") + message, importPDAGarmentOrdering);
            if (errorMessage == null) {
                errorMessage = res.getString("Generate_work_orders") + message;
            }
        } finally {
            // The owning call commits here, and the sequence lock is released in every case.
            if (bTransCommit) {
                Transaction.commit();
            }
            PlantService.unlockBUSequence(businessUnit, "SEQ_WORKORDER");
        }
        // If nothing was produced, the lone error message makes the wrapper overloads return null.
        if (result.isEmpty()) {
            result.add(errorMessage);
        }
        return result;
    }

	/**
	 * Builds one work order, and for swing-suit first issues a second one, for one employment and
	 * the given inventories, then stores and reserves them. It sets header, status and approval by
	 * origin, derives needed and expected dates, route and budget snapshot, and adds a regular and
	 * a free-of-charge line per inventory when quantities allow. Lines are stored only when the
	 * wearer budget covers them. The result is [errorMessage, work orders], reduced to
	 * [errorMessage] when a reservation threw OutOfServiceException.
	 */
	private ArrayList generateFillAndProcessWorkOrder(ProxyCallbackProgressListener proxyPL, boolean bTransCommit, 
			String customerReference, Date orderedByCustomerDate, Date requestedDate, ReasonCode reasonCode, 
			int deliverFrom, boolean fromCustomerOwnedStock, boolean fromCustomerRelatedStock, 
			boolean allowPhasedDelivery,
			ReasonCode reasonCodeFreeOfCharge, boolean makeReservation, long onlyProductID, int onlyMaxInv,
			String remark, BusinessUnit businessUnit, int startRent, Date startRentDate, int origin,
			boolean detCustForStock, long processingStockRoomID, boolean workOrderExpress, long priorityID,
			long workOrderReferenceNumberID, long lexpectedDate, WearerEmployment we,
			ArrayList<WearerInventory> inventories, Customer customer, Wearer wearer, 
			int ssACTIVATEMAINORDER, boolean hasBKLINTERNETMAINORDERS, int sysSettingSwingSwitMethod,
			String webUserLoginName, boolean fixedStockRoom, boolean useWearerGarmentsBudget,
			long processingStockRoom, String errorMessage, long sizestar_id,boolean hasModuleWearerWeb, boolean isStartedFromWearerPortal,long webUSerId,ImportPDAGarmentOrdering importPDAGarmentOrdering )
			throws ServerArchipelException {
		
		// Set when a reservation throws OutOfServiceException; the finally then rolls back whether
		// or not this call owns the transaction, and the work order list is left out of the
		// result.
		boolean WOGenFailed = false;
		ArrayList workorders = new ArrayList();
		ArrayList result = new ArrayList();
		Date today = new Date(System.currentTimeMillis());
		// Sum of quantity times budget value over all lines, compared with the wearer's free
		// budget before anything is stored.
		int neededBudget = 0;
		// Collects notices about inactive modifications of the current line; it is sent to the
		// progress error channel after that line's table row and then reset.
		String messageInactiveModification = null;
		try{
			DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
			// Both statuses are fetched once; later checks compare the order's status with
			// statusNewWO through equals.
			Status statusNewWO = deliveryService.getStatus("WO", "10");
		    Status statusWaitForApprove = deliveryService.getStatus("WO", "05");
		    Date woInternalShippingDate = null;
		    
		    writeInLogPDA("Generate Work order : start fill fields when create work order", importPDAGarmentOrdering);
		    WorkOrder wo = buildNewWorkOrder(customerReference, orderedByCustomerDate, reasonCode, deliverFrom, fromCustomerOwnedStock, fromCustomerRelatedStock,
		        allowPhasedDelivery, reasonCodeFreeOfCharge, remark, businessUnit, startRent, startRentDate,
		        origin, detCustForStock, workOrderExpress, priorityID, workOrderReferenceNumberID, we, customer, webUserLoginName);
		
		    // Orders that have no web user and an origin other than 3 or 4 take the dialog ID, a
		    // status from the reservation setting and the processing stock room passed in.
		    if (webUserLoginName == null && origin != 3 && origin != 4) {
		        try {
		            dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Wearer");
		            wo.setDialogID(dialogID);
		        } catch (Exception e) {
		            ExceptionHandlerServer.handleWithLogOnly(e, "Dialog Code Wearer was not found into database");
		        }
		
		        // Example: makeReservation true with workOrderReservation 3 gives statusNewWO;
		        // workOrderReservation 2, or makeReservation false, gives statusWaitForApprove.
		        wo.setStatus(makeReservation && 
		                (workOrderReservation == 1
		                || workOrderReservation == 3 )? statusNewWO : statusWaitForApprove);
		        // -1 means no processing stock room, and the fixed flag is only copied with
		        // central stock.
		        if (processingStockRoomID != -1) {
		            wo.setProcessingStockRoom(new StockRoom(processingStockRoomID));
		            if (hasCentralStock) {
		                wo.setFixedStockRoom(fixedStockRoom);
		            }
		        } else {
		            wo.setProcessingStockRoom(null);
		        }
		    } else {	
		        // Web and route-assistant orders choose their stock room first, then go through
		        // the status checks in order: origin 3 with internet options, then deliverFrom 0,
		        // then deliverFrom 1 without reservation, then deliverFrom 2 with reservation; any
		        // other combination leaves the status as built.
		        setWOOriginForWEBorROUTEASSISTANT(customer, processingStockRoom, wo);
		        if (wo.getOrigin() == 3 && (customer.getCustomerInternetOptions() != null)) {
		            // Auto-approval applies only without central stock; otherwise the order waits,
		            // and it is also marked not approved by the customer when the customer options
		            // or this web user require supervisor approval.
		            if (!hasCentralStock && customer.getCustomerInternetOptions().getAutoApproveWebWorkOrder() == 1) {
		                wo.setStatus(statusNewWO);
		            } else {
		                wo.setStatus(statusWaitForApprove);
		                // supervisor approval required by the customer or by the web user
		                if (customer.getCustomerInternetOptions().isWorkOrderSupApprovalReq()
		                        || this.pdWEBUserCustomer.isWorkorderApprovalRequired(customer.getID(), webUSerId)) {
		                    wo.setApprovedByCustomer(false);
		                    wo.setiApprovedByCustomer(1);
		                }
		            }
		        } else if (deliverFrom == 0) {
		            // The plant's default replaces deliverFrom 0 and the order waits for approval.
		            wo.setStatus(statusWaitForApprove);
		            wo.setDeliverFrom(this.defaultWOdelFrom);
		        } else if (!makeReservation) {
		            if (deliverFrom == 1) {
		                wo.setStatus(workOrderReservation == 1
		                        || workOrderReservation == 3
		                        ? statusNewWO : statusWaitForApprove);
		            }
		        } else if (deliverFrom == 2) {
		            wo.setStatus(workOrderReservation == 1
		                    || workOrderReservation == 3
		                    ? statusNewWO : statusWaitForApprove);
		        }
		        
		            //wearer level
		        if (wo.getOrigin() == 3 && (customer.getCustomerInternetOptions() != null)) {
		        	if (! hasModuleWearerWeb ){
		        	    wo.setApprovedByCustomer(false);
		        	} else if (!isStartedFromWearerPortal) {
		        		wo.setApprovedByCustomer(true);
		        	} else {
			        	wo.setStatus(statusWaitForApprove);
                        if (wearer.getAllowOrderingViaWeb() == 1 || wearer.getAllowOrderingViaWeb() == 0) {
                            wo.setApprovedByCustomer(true);
                        }
			            if (wearer.getAllowOrderingViaWeb() == 2) {
			                wo.setApprovedByCustomer(false);
			            }
		        	}
		        } else {
		            wo.setApprovedByCustomer(true);
		        }

		        
		        
		    }
		
		    // Returns the needed date actually used, which then drives the route lookup and the
		    // reference date for inactive modifications.
		    requestedDate = calculateAndSetWOEDDAndRDD(requestedDate, processingStockRoomID, we, inventories, customer, wearer, today, statusNewWO, wo);
		
		    // Main orders, example: a cut-off on the 10th and an expected delivery on the 20th
		    // give an expected complete date of the 20th when today is the 8th, and leave it
		    // unchanged when today is the 12th.
		    if (ssACTIVATEMAINORDER == 1 && hasBKLINTERNETMAINORDERS) {
		        if (reasonCode != null && reasonCode.isReasonForMainOrder()) {
		            if (customer.getMainOrderCutOffDate() != null
		                    && customer.getMainOrderExpectedDeliveryDate() != null) {
		                if (ABSUtil.compareSQLDates(today, customer.getMainOrderCutOffDate()) <= 0
		                        && ABSUtil.compareSQLDates(customer.getMainOrderExpectedDeliveryDate(), customer.getMainOrderCutOffDate()) >= 0) {
		                    wo.setExpectedCompleteDate(customer.getMainOrderExpectedDeliveryDate());
		                }
		
		            }
		        }
		    }
		    
		    // An expected date still equal to the ABS max date is taken from lexpectedDate, unless
		    // that is -999, the value the web paths pass.
		    if (ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), wo.getExpectedCompleteDate()) == 0
		    		&& lexpectedDate != -999) {
		       wo.setExpectedCompleteDate(ABSUtil.fromLongToDate(lexpectedDate));
		    }
		
		    // The delivery point comes from the employment itself, then its locker, then its
		    // garment dispenser, or is -1 when none is set.
		    long delPointID = claculateDeliveryPoint(we);
		
		    // A missing route is only logged; the order is still created without one.
		    RouteStop routeStop = calculateRoute(requestedDate, businessUnit, origin, customer, deliverySchemesProcedures, delPointID);
		
		    if (routeStop != null) {
		        wo.setRoute(routeStop.getRoute());
		    } else {
		        writeInLogPDA("  work order does not have assigned a route because is no Route Stop assigned to : "
		                + "custID = " + (customer != null ? (customer.getID() + " / custNr = " + customer.getNumber()) : null)
		                + " requestedDate = " + requestedDate + " deliv pointID "
		                + delPointID + " plant ID = " + session.getCurrentBusinessUnit().getPlant().getID()
		                + " delivery scheme id = " + (deliverySchemesProcedures.getDeliveryScheme() != null ? deliverySchemesProcedures.getDeliveryScheme().getID() : -1), importPDAGarmentOrdering);
		    }
		    // Index 1 is read as the actual and index 2 as the reserved budget; the original copy
		    // is taken before buildNewWearerBudgetTransaction raises index 2 line by line, so the
		    // free budget check uses the values from before this order. Example: actual 500 and
		    // reserved 120 leave 380 free.
		    long[] wearerActBudget = new long[4];
		    long[] originalWearerActBudget = new long[4];
		    if (useWearerGarmentsBudget) {
		        wearerActBudget = pdWearerEmployment.getWearerActualBudget(we.getID(), today, today);
		        neededBudget = 0;
		        originalWearerActBudget[0] = wearerActBudget[0];
		        originalWearerActBudget[1] = wearerActBudget[1];
		        originalWearerActBudget[2] = wearerActBudget[2];
		    }
		    //in this arraylist expenditures will be stored in order to persist them only when the work order is created
		    ArrayList wearerGarmentBudgetRecords = new ArrayList();
		    ArrayList workOrderLines = null;
		    ArrayList secondWorkOrderLines = null;
		    // Quantities already on order are fetched for all inventories in one call and looked
		    // up per inventory below.
		    HashMap hash = pdWearerInventory.getOrderedQtyForWearerInventory(inventories);
		    Iterator it2 = inventories.iterator();
		
		    boolean twoWorkOrders = false;
		    WorkOrderLine line;
		    ProductListPerCustomer plpc;
		    writeInLogPDA("start to create work order lines", importPDAGarmentOrdering);
		    while (it2.hasNext()) {
		        WearerInventory wi = (WearerInventory) it2.next();
		        // A positive onlyProductID or onlyMaxInv restricts generation to inventories with
		        // that product or that maximum inventory.
		        if (onlyProductID > 0 && wi.getProduct().getID() != onlyProductID) {
		        	writeInLogPDA("skip wearer inventory, reason :   onlyProductID = "+onlyProductID+"wi.getProduct().getID() = "+wi.getProduct().getID(), importPDAGarmentOrdering);
		            continue;
		        }
		
		        if (onlyMaxInv > 0 && onlyMaxInv != wi.getMaxInventory()) {
		        	writeInLogPDA("skip wearer inventory, reason :   onlyMaxInv "+onlyMaxInv+" wi.getMaxInventory() = "+wi.getMaxInventory(), importPDAGarmentOrdering);
		            continue;
		        }
		
		        //non-personalized garments are only ordered for pool dummy wearers
		        if (!wearer.isDummyForPool() && !wi.isPersonalizedGarment()) {
		            if (errorMessage == null) {
		                errorMessage = res.getString("msg_web_generatewo7") + " " + wi.getProduct().getCode() + "/"
		                        + wi.getSizeDefinition().getCode() + "/" + wi.getFinishingMethod().getCode() + " "
		                        + res.getString("msg_web_generatewo8") + " " + res.getString("msg_web_generatewo3");
		            }
		            writeInLogPDA("skip wearer inventory, reason :  wearer.isDummyForPool() = "+wearer.isDummyForPool()+"wi.isPersonalizedGarment() = "+wi.isPersonalizedGarment(), importPDAGarmentOrdering);
		            continue;
		        }
		
		        // An inventory whose inactive date is today or earlier is skipped.
		        if (!wi.getDateInActive().after(today)) {
		            writeInLogPDA("skip wearer inventory, reason :  wearer inventory is inactive ", importPDAGarmentOrdering);
		            continue;
		        }
		
		        QuantityOrderedDTO qtyToBeOrderedDTO = new QuantityOrderedDTO();
		        try {
		            // The ordered-quantity entry for this inventory; a failing lookup is handled
		            // and keeps the empty DTO created above.
		            qtyToBeOrderedDTO =  (QuantityOrderedDTO) hash.get(wi);
		        } catch (Exception e) {
		            ExceptionHandlerServer.handle(e);
		        }
		
		        // Example: two open orders without replacement, one garment marked for replacement
		        // and one open replacement order give 2 − 1 + 1 = 2.
		        final int amount = qtyToBeOrderedDTO.getQuantityWoNoReplacement() - qtyToBeOrderedDTO.getQuantityMarkedForReplacement()
		                + qtyToBeOrderedDTO.getQuantityWoReplacement();
		        final int amountFree = qtyToBeOrderedDTO.getQuantityWoNoReplacementFree() - qtyToBeOrderedDTO.getQuantityMarkedForReplacementFree()
		                + qtyToBeOrderedDTO.getQuantityWoReplacementFree();
		
		        writeInLogPDA(" create work order line if check is true :  wi.getMaxInventory() =  "+wi.getMaxInventory()+
		        		" wi.getCircInventory() = "+wi.getCircInventory()+" amount = "+amount+" reasonCode "+(reasonCode!=null?reasonCode.getCode():""), importPDAGarmentOrdering);
		        
		        // A regular line needs both an orderable quantity and a reason code.
		        if (qtyToBeOrderedDTO.canBeOrdered(false) && reasonCode != null) {
		
		            //check whether two work orders must be created
		            twoWorkOrders
		                    = customer.isSwingSuitDelivery()
		                    && reasonCode.isFirstIssue()
		                    && wi.getCircInventory() == 0
		                    && amount == 0
		                    &&  wi.getMaxInventory() > 2;
		            // The split needs a swing-suit customer, a first-issue reason, nothing in
		            // circulation, nothing on order and a maximum above 2; SWINGSUITMETHOD 1
		            // cancels it. The flag is recomputed for each inventory that reaches this
		            // branch.
		            twoWorkOrders = twoWorkOrders && sysSettingSwingSwitMethod != 1; 
		
		            if (workOrderLines == null) {
		                workOrderLines = new ArrayList<>();
		            }
		
		            writeInLogPDA(" create work order line for wearer inventory : product code "+wi.getProduct().getCode()+" size def code = "+wi.getSizeDefinition().getCode()+" finishing method code "+wi.getFinishingMethod().getCode(), importPDAGarmentOrdering);
		            
		            QualityGrade grade = QualityGrade.determineDefaultGrade(wi.getProduct().getID(),
		                    wi.getSizeDefinition().getID(), customer, we, reasonCode);
		            
		            
		            // Without a default quality grade the inventory is skipped and reported.
		            if (grade == null) {
		                if (proxyPL != null) {
		                    proxyPL.setMessage(res.getString(" proxyPL_Message55") + " " + customer.getNumber() + "/" + wi.getProduct().getCode() + "/" + wearer.getWearerNumber() + "/" + we.getSequenceNumber() + "/" + reasonCode.getCode());
		                }
		                if (errorMessage == null) {
		                    errorMessage = res.getString("msg_web_generatewo9") + " " + wi.getProduct().getCode() + "/"
		                            + wi.getSizeDefinition().getCode() + "/" + wi.getFinishingMethod().getCode() + "." + res.getString("msg_web_generatewo3");
		                }
		                writeInLogPDA(" skip wearer inventory, reason :  grade is null", importPDAGarmentOrdering);
		                continue;
		            }
		
		            // Route-assistant orders (origin 4) use the extended product list lookup and
		            // reject an entry active only after the requested date; other origins use the
		            // loading lookup. Both retry with the "*" size definition when the exact size
		            // has no entry, and a failure or missing entry skips the inventory.
		            plpc = null;
		            try {
		                if (wo.getOrigin() == 4) {
		                    plpc = this.pdPLPC.getProductListPerCustomer(new Date(System.currentTimeMillis()), wearer.getCustomer().getID(),
		                            wi.getProduct().getID(), wi.getSizeDefinition().getID(),
		                            wi.getFinishingMethod().getID(), -1, false, true, false, true, false);
		                    if (plpc == null) {
		                        plpc = this.pdPLPC.getProductListPerCustomer(new Date(System.currentTimeMillis()), wearer.getCustomer().getID(),
		                                wi.getProduct().getID(), sizestar_id, wi.getFinishingMethod().getID());
		                    }
		                    if (ABSUtil.compareSQLDates(plpc.getDateActive(), requestedDate) > 0) {
		                        plpc = null;
		                    }
		                } else {
		                    plpc = this.pdPLPC.getProductListPerCustomerLoadInfo(new Date(System.currentTimeMillis()),
		                            wearer.getCustomer().getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID());
		                    if (plpc == null) {
		                        plpc = this.pdPLPC.getProductListPerCustomerLoadInfo(new Date(System.currentTimeMillis()),
		                                wearer.getCustomer().getID(), wi.getProduct().getID(), sizestar_id, wi.getFinishingMethod().getID());
		                    }
		                }
		            } catch (Exception e) {
		                if (proxyPL != null) {
		                    proxyPL.setMessage(res.getString(" proxyPL_Message56") + " " + wearer.getCustomer().getNumber() + "/" + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode() + "/" + wi.getFinishingMethod().getCode());
		                }
		                ExceptionHandlerServer.handleWithLogOnly(e, "Generate Work Order");
		                if (errorMessage == null) {
		                    errorMessage = res.getString("msg_web_generatewo10") + " " + wi.getProduct().getCode()
		                            + "/" + wi.getSizeDefinition().getCode() + "/" + wi.getFinishingMethod().getCode() + ".";
		                }
		                writeInLogPDA("Generate Work Order skip wearer inventory, reason :  grade is null", importPDAGarmentOrdering);
		                continue;
		            }
		
		            if (plpc == null) {
		                if (proxyPL != null) {
		                    proxyPL.setMessage(res.getString(" proxyPL_Message56") + " " + wearer.getCustomer().getNumber() + "/" + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode() + "/" + wi.getFinishingMethod().getCode());
		                }
		                if (errorMessage == null) {
		                    errorMessage = res.getString("msg_web_generatewo10") + " " + wi.getProduct().getCode()
		                            + "/" + wi.getSizeDefinition().getCode() + "/" + wi.getFinishingMethod().getCode() + ".";
		                }
		                writeInLogPDA("plpc determined is null, skip wearer inventory", importPDAGarmentOrdering);
		                continue;
		            }
		            
		            line =  buildNewWorkOrderLine(reasonCode, wi, grade);
		            line.setInstructions(wi.getRemark());
		            // The start-rent date is copied to the line only when plant setting
		            // DETERMINESTARTRENT is 1 or 2; the setting is read again for each line.
		            if (startRentDate != null) {
		                int determineStartRent = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DETERMINESTARTRENT");
		                if (determineStartRent == 1 || determineStartRent == 2) {
		                    line.setStartRentDate(startRentDate);
		                }
		            }
		
		            // Per-line dates depend on the status at this moment; a later line can still
		            // move the order to statusWaitForApprove through the approval quantity check,
		            // and earlier lines keep the dates they got.
		            if (hasEXTENDEDCUSTOMERSERVICE && statusNewWO.equals(wo.getStatus())) {
		                line.setExpectedDate(calculateWOLExpectedDeliveryDateForExtendedCustomerService(wearer, wo, wi));
		            } else {
		                line.setExpectedDate(ABSUtil.getABSMaxDate());
		            }
		
		            // Prewash needs the expected date and the internal shipping date needs the
		            // prewash, so these three steps keep this order.
		            line.setPrewash(calculateWOLPrewash(wo.getOrigin(), line.getExpectedDate(),
		                    wo.getCustomer() != null ? wo.getCustomer().getID() : -1, line.getProduct().getID(),
		                    line.getSizeDefinition().getID(), line.getFinishingMethod().getID()));
		
		            if (hasEXTENDEDCUSTOMERSERVICE && statusNewWO.equals(wo.getStatus())) {
		                line.setInternalShippingDate(calculateWOLInternalShippingDate(wo.getOrigin(),
		                        wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1,
		                        wo.getCustomer() != null ? wo.getCustomer().getID() : -1,
		                        wo.getBusinessUnit().getID(), wo.getEntryDate(), line.getProduct().getID(), line.getPrewash()));
		
		                // The order's internal shipping date becomes the latest line date, and a
		                // line returning the ABS max date is ignored; e.g. line dates on the 3rd
		                // and 5th give the 5th.
		                if (ABSUtil.compareSQLDates(line.getInternalShippingDate(), ABSUtil.getABSMaxDate()) != 0) {
		                    woInternalShippingDate = ABSUtil.getMaxDateAcceptNull(woInternalShippingDate, line.getInternalShippingDate());
		                }
		            }
		
		            line.setCodeUniquely(plpc.isCodeUniquely());
		            if (!twoWorkOrders) {
		                //normal calculation of quantity to be ordered
		                line.setQuantityOrdered(wi.getMaxInventory() - (wi.getCircInventory() - wi.getNumberOfSubstitutes()) - amount);
		            } else {
		                //when swing suits generation is in place
		                if (wi.getMaxInventory() % 2 == 0) {
		                    line.setQuantityOrdered(wi.getMaxInventory() / 2 + 1);
		                } else {
		                    line.setQuantityOrdered((wi.getMaxInventory() - 1) / 2 + 1);
		                }
		            }
		
		            // Without central stock, for customers that auto-approve web orders, a line
		            // above the minimum approval quantity sends the whole order back to approval.
		            // The plant-product value decides when above 0; when it is 0, the product's
		            // own minimum does. Example: plant minimum 10 and quantity 12 makes the order
		            // wait. A missing settings row leaves the values of the new object.
		            if (!hasCentralStock) {
		                if (customer.getCustomerInternetOptions() != null && customer.getCustomerInternetOptions().getAutoApproveWebWorkOrder() == 1) {
		                    PlantProductSettings pps = new PlantProductSettings();
		                    pps.setProduct(line.getProduct());
		                    pps.setPlant(session.getCurrentBusinessUnit().getPlant());
		                    try {
		                        pdPlantProductSettings.load(pps);
		                    } catch (NoDataFoundException ndfe) {
		                    }
		                    if ((pps.getMinApprovalQty() > 0 && line.getQuantityOrdered() > pps.getMinApprovalQty())
		                            || (pps.getMinApprovalQty() == 0 && line.getProduct().getMinApprovalQty() > 0 && line.getQuantityOrdered() > line.getProduct().getMinApprovalQty())) {
		                        wo.setStatus(statusWaitForApprove);
		                    }
		                }
		            }
		
		            // The inventory's emblem template wins over the product list's.
		            if (wi.getEmblemTemplate() != null) {
		                line.setEmblemTemplate(wi.getEmblemTemplate());
		            } else {
		                line.setEmblemTemplate(plpc.getEmblemTemplate());
		            }
		            if (useWearerGarmentsBudget) {
		                line.setWearerGarmentBudgetValue(plpc.getWearerGarmentsBudgetValue());
		            }
		            line.setDbFlag('I');
		            if (useWearerGarmentsBudget) {
		                // One budget record per line is prepared now and stored only after the
		                // work order exists.
		                WearerBudgetTransaction wbt = buildNewWearerBudgetTransaction(we, today, wo, wearerActBudget, line, plpc);
		                wearerGarmentBudgetRecords.add(wbt);
		            }
		
		            if (useWearerGarmentsBudget) {
		                // For a swing-suit split only the first line's quantity counts here; the
		                // second line gets no budget record.
		                neededBudget += line.getQuantityOrdered() * plpc.getWearerGarmentsBudgetValue();
		            }
		
		            //created to be used in case two work orders need to be created
		            WorkOrderLine secondLine = null;
		            if (twoWorkOrders) {
		                // For swing suits the second line starts from the first and carries the
		                // rest of the maximum.
		                secondLine = (WorkOrderLine) line.makeCopy();
		                secondLine.setQuantityOrdered(wi.getMaxInventory() - line.getQuantityOrdered());
		            }
		
		            ArrayList modifications = wi.getAllModifications();
		            WorkOrderLineModification wolm;
		            if (modifications != null && modifications.size() > 0) {
		                ArrayList wolModif = new ArrayList();
		                Iterator it3 = modifications.iterator();
		                Date currentDate = new Date(System.currentTimeMillis());
		                // Modifications are checked against the earlier of today and the requested
		                // date. With allowInactiveModifications 0 or above, a modification
		                // inactive before that date is dropped unless the value is 1, in which
		                // case it is kept and reported; a negative value keeps every modification
		                // without a notice.
		                Date referenceDate = ABSUtil.compareSQLDates(currentDate, requestedDate) == 1 ? requestedDate : currentDate;
		                WearerInventoryModification wim;
		                short allowInactiveModifications = wearer.getAllowInactiveModifications();
		                while (it3.hasNext()) {
		                    wim = (WearerInventoryModification) it3.next();
		                    if (allowInactiveModifications >= 0 && ABSUtil.compareSQLDates(wim.getDateInactive(), referenceDate) < 0) {
		                        if (allowInactiveModifications != 1) {
		                            continue;
		                        }
		                        messageInactiveModification = (messageInactiveModification != null ? (messageInactiveModification + "\n") : "")
		                                + res.getString("msgModification") + " " + wim.getCode() + " " + res.getString("msgInactive");
		                    }
		                    wolm = new WorkOrderLineModification(wim, wim.getSequenceNumber());
		                    wolm.setStockWithStandardSize(wim.isStockWithStandardSize());
		                    wolModif.add(wolm);
		                }
		                line.setAllWorkOrderLineModification(wolModif);
		                if (twoWorkOrders) {
		                    // The second line is given the same list object as the first.
		                    secondLine.setAllWorkOrderLineModification(wolModif);
		                }
		            }
		
		            // Emblem rows are built per line from the loaded template, separately for the
		            // second line because requested quantities depend on each line's quantity.
		            if (wi.getEmblemTemplate() != null) {
		                this.pdEmblemTemplate.load(wi.getEmblemTemplate());
		                ArrayList emblems = wi.getEmblemTemplate().getAllEmblems();
		                if (emblems != null) {
		                    ArrayList workorderlinesemblems = new ArrayList();
		                    Iterator it4 = emblems.iterator();
		                    while (it4.hasNext()) {
		                        EmblemTemplateLine embl = (EmblemTemplateLine) it4.next();
		                        WorkOrderLineEmblem wole = buildNewWorkOrderLineEmblem(we, line, embl);
		                        workorderlinesemblems.add(wole);
		                    }
		                    line.setAllEmblems(workorderlinesemblems);
		                    if (twoWorkOrders) {
		                        ArrayList workorderlinesemblems2 = new ArrayList();
		                        it4 = emblems.iterator();
		                        while (it4.hasNext()) {
		                            EmblemTemplateLine embl = (EmblemTemplateLine) it4.next();
		                            WorkOrderLineEmblem wole = buildNewWorkOrderLineEmblem(we, secondLine, embl);
		                            workorderlinesemblems2.add(wole);
		                        }
		                        secondLine.setAllEmblems(workorderlinesemblems2);
		                    }
		                }
		            }

		            // The default supplier is read from the product list entry by its ID; zero or
		            // below leaves the line without one.
		            long defaultSupplierId = HelperService.getIDByCode("PRODUCTLISTPERCUSTOMER", "PRODUCTLISTPERCUSTOMER_ID", "DEFAULTSUPPLIER_ID", plpc.getID());
		            if (defaultSupplierId > 0) {
		                line.setDefaultSupplier(new Supplier(defaultSupplierId));
		            }
					
		            workOrderLines.add(line);

		            if (proxyPL != null) {
		                // The last column recomputes the quantity as maximum − circulating +
		                // substitutes − open without replacement + marked − open replacement; e.g.
		                // 5 − 3 + 1 − 1 + 1 − 1 = 2.
		                proxyPL.setMessage(
		                        ABSUtil.rightPadAndTrim(line.getProduct() != null ? line.getProduct().getCode() : "", 12, ' ') + " "
		                        + ABSUtil.rightPadAndTrim(line.getSizeDefinition() != null ? line.getSizeDefinition().getCode() : "", 12, ' ') + " "
		                        + ABSUtil.rightPadAndTrim(line.getFinishingMethod() != null ? line.getFinishingMethod().getCode() : "", 6, ' ') + " "
		                        + ABSUtil.rightPadAndTrim(qtyToBeOrderedDTO.getQuantityMax() + "", 6, ' ') + "-"
		                        + ABSUtil.rightPadAndTrim(qtyToBeOrderedDTO.getQuantityCirc() + "", 6, ' ') + "+"
		                        + ABSUtil.rightPadAndTrim(qtyToBeOrderedDTO.getQuantitySubstitute() + "", 11, ' ') + "-"
		                        + ABSUtil.rightPadAndTrim((qtyToBeOrderedDTO.getQuantityWoNoReplacement() + qtyToBeOrderedDTO.getQuantityWoReplacement()) + "", 11, ' ') + "+"
		                        + ABSUtil.rightPadAndTrim(qtyToBeOrderedDTO.getQuantityMarkedForReplacement() + "", 8, ' ') + "="
		                        + ABSUtil.rightPadAndTrim((qtyToBeOrderedDTO.getQuantityMax() - qtyToBeOrderedDTO.getQuantityCirc()
		                        + qtyToBeOrderedDTO.getQuantitySubstitute() - qtyToBeOrderedDTO.getQuantityWoNoReplacement()
		                        + qtyToBeOrderedDTO.getQuantityMarkedForReplacement() - qtyToBeOrderedDTO.getQuantityWoReplacement()) + "", 7, ' '));
		                // Any inactive-modification notice of this line goes out after its row and
		                // is reset so the next line starts empty.
		                if (messageInactiveModification != null) {
		                    proxyPL.setErrorMessage(messageInactiveModification);
		                    messageInactiveModification = null;
		                }
		            }
		
		            if (twoWorkOrders) {
		                // swing suit delivery: the second line goes to a separate work order
		                if (secondWorkOrderLines == null) {
		                    secondWorkOrderLines = new ArrayList<>();
		                }
		                secondWorkOrderLines.add(secondLine);
		            }
		        }

		        //create workorderline for free of charge
		        writeInLogPDA(" Create work order line if : wi.getMaxFreeOfCharge() =  "+wi.getMaxFreeOfCharge()+
		        		" wi.getFreeOfChargerQty() = "+wi.getFreeOfChargerQty()+" reasonCodeFreeOfCharge = "+(reasonCodeFreeOfCharge!=null?reasonCodeFreeOfCharge.getCode():""), importPDAGarmentOrdering);

		        // Free-of-charge line, built like the regular one but with its own reason code, no
		        // swing-suit split, no instructions and no start-rent date, and flagged free of
		        // charge.
		        if (qtyToBeOrderedDTO.canBeOrdered(true) && reasonCodeFreeOfCharge != null) {
		            if (workOrderLines == null) {
		                workOrderLines = new ArrayList();
		            }
		            writeInLogPDA(" New added work order line for product =  "+wi.getProduct().getCode()+" sizeDef code = "+wi.getSizeDefinition().getCode()+" finishing method code = "+wi.getFinishingMethod().getCode(), importPDAGarmentOrdering);
		            		
		            QualityGrade grade = QualityGrade.determineDefaultGrade(wi.getProduct().getID(), wi.getSizeDefinition().getID(), customer, we, reasonCodeFreeOfCharge);
		            if (grade == null) {
		                if (proxyPL != null) {
		                    proxyPL.setMessage(res.getString(" proxyPL_Message55") + " " + customer.getNumber() + "/" + wi.getProduct().getCode() + "/" + wearer.getWearerNumber() + "/" + we.getSequenceNumber() + "/" + reasonCodeFreeOfCharge.getCode());
		                }
		                if (errorMessage == null) {
		                    errorMessage = res.getString("msg_web_generatewo9") + " " + wi.getProduct().getCode() + "/"
		                            + wi.getSizeDefinition().getCode() + "/" + wi.getFinishingMethod().getCode() + "." + res.getString("msg_web_generatewo3");
		                }
		                writeInLogPDA("grade is null, skip wearer inventory", importPDAGarmentOrdering);
		                continue;
		            }
		
		            plpc = null;
		            try {
		                if (wo.getOrigin() == 4) {
		                    plpc = this.pdPLPC.getProductListPerCustomer(new Date(System.currentTimeMillis()), wearer.getCustomer().getID(),
		                            wi.getProduct().getID(), wi.getSizeDefinition().getID(),
		                            wi.getFinishingMethod().getID(), -1, false, true, false, true, false);
		                    if (plpc == null) {
		                        plpc = this.pdPLPC.getProductListPerCustomer(new Date(System.currentTimeMillis()), wearer.getCustomer().getID(),
		                                wi.getProduct().getID(), sizestar_id, wi.getFinishingMethod().getID());
		                    }
		                    if (ABSUtil.compareSQLDates(plpc.getDateActive(), requestedDate) > 0) {
		                        plpc = null;
		                    }
		                } else {
		                    plpc = this.pdPLPC.getProductListPerCustomerLoadInfo(new Date(System.currentTimeMillis()),
		                            wearer.getCustomer().getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID());
		                    if (plpc == null) {
		                        plpc = this.pdPLPC.getProductListPerCustomerLoadInfo(new Date(System.currentTimeMillis()),
		                                wearer.getCustomer().getID(), wi.getProduct().getID(), sizestar_id, wi.getFinishingMethod().getID());
		                    }
		                }
		            } catch (Exception e) {
		                if (proxyPL != null) {
		                    proxyPL.setMessage(res.getString(" proxyPL_Message56") + " " + wearer.getCustomer().getNumber() + "/" + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode() + "/" + wi.getFinishingMethod().getCode());
		                }
		                ExceptionHandlerServer.handleWithLogOnly(e, "Generate Work Order");
		                if (errorMessage == null) {
		                    errorMessage = res.getString("msg_web_generatewo10") + " " + wi.getProduct().getCode()
		                            + "/" + wi.getSizeDefinition().getCode() + "/" + wi.getFinishingMethod().getCode() + ".";
		                }
		                writeInLogPDA("skip create work order line exception when determine plpc ", importPDAGarmentOrdering);
		                continue;
		            }
		
		            if (plpc == null) {
		                if (proxyPL != null) {
		                    proxyPL.setMessage(res.getString(" proxyPL_Message56") + " " + wearer.getCustomer().getNumber() + "/" + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode() + "/" + wi.getFinishingMethod().getCode());
		                }
		                writeInLogPDA("skip create work order line plpc is null", importPDAGarmentOrdering);
		                if (errorMessage == null) {
		                    errorMessage = res.getString("msg_web_generatewo10") + " " + wi.getProduct().getCode()
		                            + "/" + wi.getSizeDefinition().getCode() + "/" + wi.getFinishingMethod().getCode() + ".";
		                }
		                continue;
		            }
		
		            line = buildNewWorkOrderLine(reasonCodeFreeOfCharge, wi, grade);
		            line.setFreeOfCharge(true);
		            if (hasEXTENDEDCUSTOMERSERVICE && statusNewWO.equals(wo.getStatus())) {
		                line.setExpectedDate(calculateWOLExpectedDeliveryDateForExtendedCustomerService(wearer, wo, wi));
		            } else {
		                line.setExpectedDate(ABSUtil.getABSMaxDate());
		            }
		           
		            line.setPrewash(calculateWOLPrewash(wo.getOrigin(), line.getExpectedDate(),
		                    wo.getCustomer() != null ? wo.getCustomer().getID() : -1, line.getProduct().getID(),
		                    line.getSizeDefinition().getID(), line.getFinishingMethod().getID()));
		
		            if (hasEXTENDEDCUSTOMERSERVICE && statusNewWO.equals(wo.getStatus())) {
		                line.setInternalShippingDate(calculateWOLInternalShippingDate(wo.getOrigin(),
		                        wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1,
		                        wo.getCustomer() != null ? wo.getCustomer().getID() : -1,
		                        wo.getBusinessUnit().getID(), wo.getEntryDate(), line.getProduct().getID(), line.getPrewash()));
		
		                if (ABSUtil.compareSQLDates(line.getInternalShippingDate(), ABSUtil.getABSMaxDate()) != 0) {
		                    woInternalShippingDate = ABSUtil.getMaxDateAcceptNull(woInternalShippingDate, line.getInternalShippingDate());
		                }
		            }
		
		            line.setCodeUniquely(plpc.isCodeUniquely());
		            // Example: a free maximum of 2, one already issued free and none on order give
		            // 2 − 1 − 0 = 1.
		            line.setQuantityOrdered(wi.getMaxFreeOfCharge() - wi.getFreeOfChargerQty() - amountFree);
		            if (wi.getEmblemTemplate() != null) {
		                line.setEmblemTemplate(wi.getEmblemTemplate());
		            } else {
		                line.setEmblemTemplate(plpc.getEmblemTemplate());
		            }
		            if (useWearerGarmentsBudget) {
		                line.setWearerGarmentBudgetValue(plpc.getWearerGarmentsBudgetValue());
		            }
		            line.setDbFlag('I');
		            if (useWearerGarmentsBudget) {
		                WearerBudgetTransaction wbt = buildNewWearerBudgetTransaction(we, today, wo, wearerActBudget, line, plpc);
		                wearerGarmentBudgetRecords.add(wbt);
		            }
		            if (useWearerGarmentsBudget) {
		                neededBudget += line.getQuantityOrdered() * plpc.getWearerGarmentsBudgetValue();
		            }
		            ArrayList modifications = wi.getAllModifications();
		            WorkOrderLineModification wolm;
		            if (modifications != null && modifications.size() > 0) {
		                ArrayList wolModif = new ArrayList();
		                Iterator it3 = modifications.iterator();
		                Date currentDate = new Date(System.currentTimeMillis());
		                Date referenceDate = ABSUtil.compareSQLDates(currentDate, requestedDate) == 1 ? requestedDate : currentDate;
		                WearerInventoryModification wim;
		                short allowInactiveModifications = wearer.getAllowInactiveModifications();
		                while (it3.hasNext()) {
		                    wim = (WearerInventoryModification) it3.next();
		                    if (allowInactiveModifications >= 0 && ABSUtil.compareSQLDates(wim.getDateInactive(), referenceDate) < 0) {
		                        if (allowInactiveModifications != 1) {
		                            continue;
		                        }
		                        messageInactiveModification = (messageInactiveModification != null ? (messageInactiveModification + "\n") : "")
		                                + res.getString("msgModification") + " " + wim.getCode() + " " + res.getString("msgInactive");
		                    }
		                    wolm = new WorkOrderLineModification(wim, wim.getSequenceNumber());
		                    wolm.setStockWithStandardSize(wim.isStockWithStandardSize());
		                    wolModif.add(wolm);
		                }
		                line.setAllWorkOrderLineModification(wolModif);
		            }
		            if (wi.getEmblemTemplate() != null) {
		                this.pdEmblemTemplate.load(wi.getEmblemTemplate());
		                ArrayList emblems = wi.getEmblemTemplate().getAllEmblems();
		                if (emblems != null) {
		                    ArrayList workorderlinesemblems = new ArrayList();
		                    Iterator it4 = emblems.iterator();
		                    while (it4.hasNext()) {
		                        EmblemTemplateLine embl = (EmblemTemplateLine) it4.next();
		                        WorkOrderLineEmblem wole = buildNewWorkOrderLineEmblem(we, line, embl);
		                        workorderlinesemblems.add(wole);
		                    }
		                    line.setAllEmblems(workorderlinesemblems);
		                }
		            }
		            long defaultSupplierId = HelperService.getIDByCode("PRODUCTLISTPERCUSTOMER", "PRODUCTLISTPERCUSTOMER_ID", "DEFAULTSUPPLIER_ID", plpc.getID());
		            if (defaultSupplierId > 0) {
		                line.setDefaultSupplier(new Supplier(defaultSupplierId));
		            }
		            workOrderLines.add(line);
		
		            if (proxyPL != null) {
		                // Free rows have no substitute column, matching the eight columns of the
		                // second header row.
		                proxyPL.setMessage(
		                        ABSUtil.rightPadAndTrim(line.getProduct() != null ? line.getProduct().getCode() : "", 12, ' ') + " "
		                        + ABSUtil.rightPadAndTrim(line.getSizeDefinition() != null ? line.getSizeDefinition().getCode() : "", 12, ' ') + " "
		                        + ABSUtil.rightPadAndTrim(line.getFinishingMethod() != null ? line.getFinishingMethod().getCode() : "", 6, ' ') + " "
		                        + ABSUtil.rightPadAndTrim(qtyToBeOrderedDTO.getQuantityMaxFree() + "", 6, ' ') + "-"
		                        + ABSUtil.rightPadAndTrim(qtyToBeOrderedDTO.getQuantityCircFree() + "", 6, ' ') + "-"
		                        + ABSUtil.rightPadAndTrim((qtyToBeOrderedDTO.getQuantityWoNoReplacementFree() + qtyToBeOrderedDTO.getQuantityWoReplacementFree()) + "", 11, ' ') + "+"
		                        + ABSUtil.rightPadAndTrim(qtyToBeOrderedDTO.getQuantityMarkedForReplacementFree() + "", 8, ' ') + "="
		                        + ABSUtil.rightPadAndTrim((qtyToBeOrderedDTO.getQuantityMaxFree() - qtyToBeOrderedDTO.getQuantityCircFree()
		                        - qtyToBeOrderedDTO.getQuantityWoNoReplacementFree() + qtyToBeOrderedDTO.getQuantityMarkedForReplacementFree()
		                        - qtyToBeOrderedDTO.getQuantityWoReplacementFree()) + "", 7, ' '));
		                if (messageInactiveModification != null) {
		                    proxyPL.setErrorMessage(messageInactiveModification);
		                    messageInactiveModification = null;
		                }
		            }
		        }//end if create workorder line for free products
		
		    }// end for wearerinventories
		
		    // For web orders with internet options, a reservation is made exactly when the order
		    // ended in statusNewWO, and such orders deliver from 2 so the reservation loop below
		    // reserves stock for them.
		    if (wo.getOrigin() == 3 && (customer.getCustomerInternetOptions() != null)) {
		        makeReservation = wo.getStatus().equals(statusNewWO);
		        if (wo.getStatus().equals(statusNewWO)) {
		        	// if the WO has been approved in the system, it will be reserved from stock
		            wo.setDeliverFrom(2L);
		        }
		    }
		    
		    // Without any line no order is stored and, unless an earlier problem was recorded, a
		    // generic message explains why.
		    if (workOrderLines == null || workOrderLines.size() <= 0) {
		       writeInLogPDA("workOrderLines are not created, no work order will be created   ", importPDAGarmentOrdering);
		       if (errorMessage == null) {
		            errorMessage = res.getString("msg_web_generatewo11");
		        }
		    }
		
		    boolean hasPSPOOS = hasModulePSPOOS();
		    WorkOrderLine wol;
		    if (workOrderLines != null && workOrderLines.size() > 0 ) {
		        // The reservation helper is initialized for the session plant before the budget
		        // check, whether or not an order is then created.
		        ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
		        reserve.initialize(session.getCurrentBusinessUnit().getPlant());
		        // Lines are attached before the budget check, so a refused web order still carries
		        // them.
		        wo.setAllWorkOrderLines(workOrderLines);
		        writeInLogPDA(" create work because are assigned work order lines ", importPDAGarmentOrdering);
		        
		
		        boolean createWO = true;
		        // Example: 380 free with lines of 3 × 40 and 2 × 100 needs 320 and passes; needing
		        // 400 fails with a shortfall of 20, listed per product on the progress listener.
		        if (useWearerGarmentsBudget && neededBudget > ((int) originalWearerActBudget[1] - (int) originalWearerActBudget[2])) {
		
		            createWO = false;
		            if (proxyPL != null) {
		               
		                proxyPL.setErrorMessage(res.getString("msg_repl_Failed_to_create_wo"));
		                proxyPL.setWarningMessage(res.getString("msgActualBudget") + " " + (int) originalWearerActBudget[1]);
		                proxyPL.setWarningMessage(res.getString("msgReservedBudget") + " " + (int) originalWearerActBudget[2]);
		                proxyPL.setWarningMessage(res.getString("msgAvailableBudget") + " " + ((int) originalWearerActBudget[1] - (int) originalWearerActBudget[2]));
		
		                Iterator itwol = workOrderLines.iterator();
		                while (itwol.hasNext()) {
		                    wol = (WorkOrderLine) itwol.next();
		                    proxyPL.setWarningMessage(res.getString("msgSPProduct") + " [" + wol.getProduct().getCode() + "] " + res.getString("msgQuantity") + " " + wol.getQuantityOrdered() + " " + res.getString("msgNeededbudget") + " " + (wol.getQuantityOrdered() * wol.getWearerGarmentBudgetValue()));
		                }
		                proxyPL.setWarningMessage(res.getString("msgTotalneededbudget") + " " + neededBudget);
		                proxyPL.setErrorMessage(res.getString("msgShortbudget") + " " + (neededBudget - ((int) originalWearerActBudget[1] - (int) originalWearerActBudget[2])));
		            }
		            if (errorMessage == null) {
		                errorMessage = res.getString("msg_web_generatewo12") + res.getString("msgTotalneededbudget") + " " + neededBudget + " " + res.getString("msgShortbudget") + " " + (neededBudget - ((int) originalWearerActBudget[1] - (int) originalWearerActBudget[2])) + ".";
		            }
		            // A web order refused for budget is still returned, flagged and not stored;
		            // orders of other origins return nothing.
		            if (wo.getOrigin() == 3) {
		                wo.setNotCreatedBecauseOfGarmentBudget(true);
		                workorders.add(wo);
		            }else
		                writeInLogPDA(" no create work wo.getOrigin() is different then  3", importPDAGarmentOrdering);
		        }
		        
		        writeInLogPDA(" create work  "+createWO, importPDAGarmentOrdering);
		        
		        
		        if (createWO) {
		            // The plant department comes from the order's business unit and the session
		            // workstation for web users, otherwise from the customer with the batch-job
		            // module or from the session default.
		            if (webUserLoginName != null) {
		                wo.setPlantDepartment(pdWorkOrder.getPlantDepartmentIDForWebWorkOrder(
		                        wo.getBusinessUnit().getID(), session.getWorkstation().getID()));
		                wo.setWebUserName(webUserLoginName);
		            } else {
		                if (hasBatchJob){
		                    wo.setPlantDepartment(customer.getPlantDepartment());
		                } else {
		                    wo.setPlantDepartment(session.getDefaultPlantDepartmentForSession());
		                }
		                wo.setWebUserName(null);
		            }

		            wo.setCreationUserID(AppServer.getCurrentSysUserID());
		            wo.setReplacement(wo.getReasonCode().getInventoryTrigger() == 6);
		            wo.setWorkOrderPrinted(false);
		
		            // The internal processing business unit is chosen by the first line's product
		            // and falls back to the session's unit.
		            WorkOrderLine wol1 = wo.getAllWorkOrderLines().get(0);
		            wo.setInternalProcessingBU(
		                    this.pdCustomerActivities.getInternalBUForProduct(
		                    customer.getID(),
		                    wol1.getProduct().getID(),
		                    wo.getBusinessUnit().getID()));
		            if (wo.getInternalProcessingBU() == null) {
		                wo.setInternalProcessingBU(session.getCurrentBusinessUnit());
		            }
		            if (hasEXTENDEDCUSTOMERSERVICE && woInternalShippingDate != null) { 
		                wo.setInternalShippingDate(woInternalShippingDate);
		            }
		
		            if (hasEXTENDEDCUSTOMERSERVICE && wo.getExpectedCompleteDate() != null) {
		            	if (hasFIXEDWOREFERENCE) {
			                this.pdWorkOrderReferenceCustomer.updateExpectedCompleteDateForReference(
			                        wo.getExpectedCompleteDate(), workOrderReferenceNumberID, customer.getID());
		            	}
		            }
		
		            // The budget records were built while the order number was still -999, so each
		            // is given wo.getWorkOrderNumber() after create before it is stored.
		            wo.setID(this.pdWorkOrder.create(wo));
		            workorders.add(wo);
		            if (useWearerGarmentsBudget && wearerGarmentBudgetRecords != null && wearerGarmentBudgetRecords.size() > 0) {
		                Iterator itwgbr = wearerGarmentBudgetRecords.iterator();
		                WearerBudgetTransaction wbt = null;
		                while (itwgbr.hasNext()) {
		                    wbt = (WearerBudgetTransaction) itwgbr.next();
		                    wbt.setWorkWorderNumber(wo.getWorkOrderNumber());
		
		                    pdWearerBudgetTransaction.create(wbt);
		                }
		            }
		            // Reservations run only when requested: deliverFrom 2 reserves stock per line,
		            // and deliverFrom 1 with advanced purchasing goes to back-order processing. An
		            // OutOfServiceException marks the generation failed and skips that line's
		            // emblem reservations; other lines still get theirs.
		            if (wo.getAllWorkOrderLines() != null && makeReservation) {
		                Iterator it3 = wo.getAllWorkOrderLines().iterator();
		                while (it3.hasNext()) {
		                    wol = (WorkOrderLine) it3.next();
		                    if (wo.getDeliverFrom() == 2L) {
		                        try {
		                            reserve.makeWorkOrderLineReservation(wol, wo, hasPSPOOS);
		                        } catch (OutOfServiceException ex) {
		                            if (proxyPL != null) {
		                                proxyPL.setErrorMessage(res.getString("proxyPL_Message28") + ex.getMessage());
		                            }
		                            WOGenFailed = true;
		                            continue;
		                        }
		                    } else if (hasADVANCEDPURCHASING && wo.getDeliverFrom() == 1L) {
		                        processBackOrderWOlForDirectPO(wo, wol, reserve);
		                    }
		                    
                            // load all work order line emblems for work order line and call emblem reservation
                            ArrayList<WorkOrderLineEmblem> workOrderLineEmblems = pdWorkOrderLineEmblem.loadAll(wol.getID());
                            for (WorkOrderLineEmblem workOrderLineEmblem : workOrderLineEmblems) {
                                reserve.makeWorkOrderLineEmblemReservation(workOrderLineEmblem);
                            }
                        }
		            }
		            // The success notice goes out only while no reservation has failed.
		            if (proxyPL != null && !WOGenFailed) {
		                proxyPL.setCancelledMessage(
		                        res.getString(" proxyPL_CancelledMessage") + " " + wo.getWorkOrderNumber()
		                        + " " + res.getString("msgfor_employment") + " " + we.getSequenceNumber());
		            }
		
		            //in case the two work orders were grouped
		            if (secondWorkOrderLines != null && secondWorkOrderLines.size() > 0) {
		                // workorders already holds wo itself from the first create, so that entry
		                // shows every change made to wo below, while the makeCopy result is added
		                // as a separate entry.
		                workorders.add(wo.makeCopy());
		                // The same object is reused for the second order: its number is reset, its
		                // lines are swapped for the second lines and create stores it under a new
		                // ID.
		                wo.setWorkOrderNumber(-999);
		                // Both dates move 7 days later; ordered on the 1st and needed on the 4th,
		                // the second order is requested for the 8th and needed on the 11th.
		                wo.setRequestDate(ABSUtil.getDatePlusDays(orderedByCustomerDate, 7));
		                wo.setNeededDate(ABSUtil.getDatePlusDays(requestedDate, 7));
		
		                if (hasEXTENDEDCUSTOMERSERVICE && woInternalShippingDate != null) {
		                    wo.setInternalShippingDate(woInternalShippingDate);
		                }
		
		                if (hasEXTENDEDCUSTOMERSERVICE && wo.getExpectedCompleteDate() != null) {
		                	if (hasFIXEDWOREFERENCE) {
		                		this.pdWorkOrderReferenceCustomer.updateExpectedCompleteDateForReference(
		                				wo.getExpectedCompleteDate(), workOrderReferenceNumberID, customer.getID());
		                    }
		                }
		
		                wo.setAllWorkOrderLines(secondWorkOrderLines);
		                wo.setID(this.pdWorkOrder.create(wo));
		                // The second order reserves stock only for deliverFrom 2; emblem
		                // reservations follow the same rules as for the first.
		                if (wo.getAllWorkOrderLines() != null && makeReservation) {
		                    Iterator it3 = wo.getAllWorkOrderLines().iterator();
		                    while (it3.hasNext()) {
		                        wol = (WorkOrderLine) it3.next();
		                        if (wo.getDeliverFrom() == 2L) {
		                            try {
		                                reserve.makeWorkOrderLineReservation(wol, wo, hasPSPOOS);
		                            } catch (OutOfServiceException ex) {
		                                if (proxyPL != null) {
		                                    proxyPL.setErrorMessage(res.getString("proxyPL_Message28") + ex.getMessage());
		                                }
		                                WOGenFailed = true;
		                                continue;
		                            }
		                        }
		                        
		                        // load all work order line emblems for work order line and call emblem reservation
		                        ArrayList<WorkOrderLineEmblem> workOrderLineEmblems = pdWorkOrderLineEmblem.loadAll(wol.getID());
		                        for (WorkOrderLineEmblem workOrderLineEmblem : workOrderLineEmblems) {
		                            reserve.makeWorkOrderLineEmblemReservation(workOrderLineEmblem);
		                        }
		                    }
		                }
		                if (proxyPL != null && !WOGenFailed) {
		                    proxyPL.setCancelledMessage(
		                            res.getString(" proxyPL_CancelledMessage") + " " + wo.getWorkOrderNumber());
		                }
		            }
		        }
		    }
		} catch (ProcessCancelledException pce) {
			Transaction.rollback();
		} catch (SeqNextValFailure snvfe) {
			if (bTransCommit){
				Transaction.rollback();
			}
			if (proxyPL != null) {
				proxyPL.setMessage(res.getString("proxyPL_Message28") + snvfe.getMessage());
			}
			ExceptionHandlerServer.handleWithLogOnly(snvfe, res.getString("Generate_work_orders"));
			writeInLogPDA(res.getString("Generate_work_orders") + " " + snvfe.getMessage(), importPDAGarmentOrdering);
			if (errorMessage == null) {
				errorMessage = res.getString("Generate_work_orders") + " " + snvfe.getMessage();
			}
		} catch (Exception ex) {
			if (bTransCommit){
				Transaction.rollback();
			}
			String message = ex.getMessage();
            if (proxyPL != null && message!=null) {
                proxyPL.setMessage(res.getString("proxyPL_Message28") + message);
            }
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_work_orders"));
            writeInLogPDA(res.getString("Generate_work_orders") + message, importPDAGarmentOrdering);
			if (errorMessage == null) {
				errorMessage = res.getString("Generate_work_orders") + message;
			}
		} finally{
			// A failed reservation rolls back even when this call owns the transaction; otherwise
			// the owning call commits. The sequence lock is released in both cases.
			if (WOGenFailed){
				Transaction.rollback();
			}else if (bTransCommit){
				Transaction.commit();
			}
			PlantService.unlockBUSequence(businessUnit, "SEQ_WORKORDER");
		}
		
		// The error message goes first even when null; work orders are added only when no
		// reservation failed.
		result.add(errorMessage);
		if(!WOGenFailed)
			result.add(workorders);

		return result;
	}

	/**
	 * Finds the route stop for the order. Web orders (origin 3) use the plant of the customer's
	 * default business unit, others the plant of the order's unit. It tries the next route stop
	 * for the delivery point (-2 when there is none), then the stop for that delivery point on the
	 * requested date, then the stop on the customer's next delivery date, and returns null when
	 * all fail.
	 */
	protected RouteStop calculateRoute(
			Date requestedDate,
			BusinessUnit businessUnit,
			int origin,
			Customer customer,
			DeliverySchemeProcedures deliverySchemesProcedures,
			long delPointID) throws ServerArchipelException {
		
		long customerPlantID = -1;
		if (origin == 3) {
		    customerPlantID = this.pdPlant.getPlantForBusinessUnit(customer.getDefaultBU().getID());
		}
		RouteStop routeStop = deliverySchemesProcedures.getNextRouteStopForCustomer(
		        requestedDate, customer.getID(), -1, 2, true,
		        delPointID == -1L
		        ? -2L
		        : delPointID, customerPlantID != -1 ? customerPlantID : businessUnit.getPlant().getID());
		if (routeStop == null && delPointID > -1L) {
		    routeStop = deliverySchemesProcedures.getRouteStopForCustomer(requestedDate, customer.getID(),
		            delPointID, customerPlantID != -1 ? new Plant(customerPlantID) : businessUnit.getPlant(), 0);
		}

		if (routeStop == null) {
		    Date nextDeliveryDate = deliverySchemesProcedures.getNextDeliveryDate(
		            requestedDate, customer.getID(), -1, 2, true);
		    routeStop = deliverySchemesProcedures.getRouteStopForCustomer(
		    		nextDeliveryDate, customer.getID(), delPointID,
		            customerPlantID != -1 ? new Plant(customerPlantID) : businessUnit.getPlant(), 0);
		}
		return routeStop;
	}

	/**
	 * Returns -1 when neither the employment nor its locker or dispenser gives a delivery point.
	 */
	protected long claculateDeliveryPoint(WearerEmployment we) {
		long delPointID = -1L;
		if (we.getDeliveryPoint() != null) {
		    delPointID = we.getDeliveryPoint().getID();
		} else if (we.getLocker() != null) {
		    delPointID = we.getLocker().getDeliveryPoint().getID();
		} else if (we.getGarmentDispenser() != null) {
		    delPointID = we.getGarmentDispenser().getDeliveryPoint().getID();
		}
		return delPointID;
	}

	/**
	 * Only a requested date equal to the ABS max date is derived; any other date is used as given.
	 * With extended customer service and a new order, the latest expected date over the
	 * inventories becomes both expected complete and requested date. Otherwise the delivery
	 * service computes it from the earliest future active date of the inventories, the
	 * distribution point's department, the wearer, stock room and default requested delivery days.
	 * The result is also stored as the needed date.
	 */
	protected Date calculateAndSetWOEDDAndRDD(Date requestedDate, long processingStockRoomID, WearerEmployment we,
			ArrayList<WearerInventory> inventories, Customer customer, Wearer wearer, Date today, Status statusNewWO,
			WorkOrder wo) throws Exception, ServerArchipelException {
		if (ABSUtil.compareSQLDates(requestedDate, ABSUtil.getABSMaxDate()) == 0) {
			if (hasEXTENDEDCUSTOMERSERVICE && statusNewWO.equals(wo.getStatus())) 
			{
				// Starting from the ABS min date lets any line date win; an empty inventory list
				// leaves the min date.
				Date expectedDeliveryDate = ABSUtil.getABSMinDate();
				for (WearerInventory wi: inventories)
				{
					expectedDeliveryDate = ABSUtil.getMaxDate(expectedDeliveryDate, calculateWOLExpectedDeliveryDateForExtendedCustomerService(wearer, wo, wi));
				}
				wo.setExpectedCompleteDate(expectedDeliveryDate);
				requestedDate = expectedDeliveryDate;
			} else 
			{
			    Date minFutureDate = calculateMinWearerInventoryFutureDate(inventories, today);

			    requestedDate = deliveryService.getNeededDateForWOrkOrderGeneration(
			            ABSUtil.fromDateToLong(minFutureDate), customer.getID(),
			            we.getDistributionPoint().getDepartment().getID(),
			            2, true, wearer.getID(), processingStockRoomID, getSystemSettingDefaultRequestedDeliveryDays());
			}
		}
		wo.setNeededDate(requestedDate);
		return requestedDate;
	}

	/**
	 * Only origins 3 and 4 are touched: with central stock the given ID is used as is, including
	 * -1; otherwise the customer's ordering stock room, or failing that the business unit's
	 * highest-priority stock room.
	 */
	protected void setWOOriginForWEBorROUTEASSISTANT(Customer customer, long processingStockRoom, WorkOrder wo)
			throws ServerArchipelException {
		if (wo.getOrigin() == 3 || wo.getOrigin() == 4) {
		    if(hasCentralStock){
		          wo.setProcessingStockRoom(new StockRoom(processingStockRoom));
		    }else if (customer.getOrderingStockRoom() != null) {
		       wo.setProcessingStockRoom(customer.getOrderingStockRoom());
		    }else{
		       StockRoom stockRoom = stockRoomService.getStockRoomHighestPriorityForBU(wo.getBusinessUnit().getID());
		       wo.setProcessingStockRoom(stockRoom);
		    }
		}
	}

	/**
	 * Header fields for a new order before status, dates and lines are set. The number is -999
	 * until create; with detCustForStock the customer becomes the related customer when billing to
	 * it, else null; a null reason code falls back to the free-of-charge one; any web user forces
	 * origin 3; priority and reference are set only for positive IDs.
	 */
	protected WorkOrder buildNewWorkOrder(String customerReference, Date orderedByCustomerDate, ReasonCode reasonCode,
			int deliverFrom, boolean fromCustomerOwnedStock, boolean fromCustomerRelatedStock,
			boolean allowPhasedDelivery, ReasonCode reasonCodeFreeOfCharge, String remark, BusinessUnit businessUnit,
			int startRent, Date startRentDate, int origin, boolean detCustForStock,
			boolean workOrderExpress, long priorityID, long workOrderReferenceNumberID,
			WearerEmployment we, Customer customer, String webUserLoginName) throws ServerArchipelException {
		WorkOrder wo = new WorkOrder();
		wo.setWorkOrderNumber(-999);
		wo.setWearerEmployment(we);

		wo.setCustomer(customer);
		if (detCustForStock) {
		    if (fromCustomerRelatedStock) {
		        wo.setCustomer(pdCustomer.getCustomerRelatedInfo(customer.getID()));
		    } else {
		        wo.setCustomer(null);
		    }
		}

		wo.setRemark(remark);
		wo.setEntryDate(new Date(System.currentTimeMillis()));
		wo.setRequestDate(orderedByCustomerDate);
		wo.setCompletionDate(ABSUtil.getABSMaxDate());
		wo.setReferenceNumber(customerReference);
		wo.setBusinessUnit(businessUnit);
		wo.setDeliverFrom(deliverFrom);
		wo.setCustomerOwned(fromCustomerOwnedStock);
		wo.setBillToCustomerRelated(fromCustomerRelatedStock);
		wo.setAllowPhasedDelivery(allowPhasedDelivery);
		wo.setExpressOrder(workOrderExpress);

		if (reasonCode != null) {
		    wo.setReasonCode(reasonCode);
		} else {
		    wo.setReasonCode(reasonCodeFreeOfCharge);
		}
		if (webUserLoginName == null) {
		    wo.setOrigin(origin);
		} else {
		    wo.setOrigin(3);
		}
		wo.setStartRentFrom(startRent);
		wo.setStartRentDate(startRentDate);
		if (priorityID > 0) {
		    wo.setOrderPriority(new OrderPriority(priorityID));
		}
		if (workOrderReferenceNumberID > 0) {
			wo.setWorkOrderReferenceNumber(new WorkOrderReferenceNumber(workOrderReferenceNumberID));
		}

		return wo;
	}

	/**
	 * Earliest inventory active date strictly after today, or null when none; e.g. with today the
	 * 1st and active dates on the 5th, the 3rd and last month, the result is the 3rd.
	 */
	protected Date calculateMinWearerInventoryFutureDate(ArrayList<WearerInventory> inventories, Date today) {
		Date minFutureDate = null;
		if (inventories != null && inventories.size() > 0) {
		    for (WearerInventory wi : inventories) {
		        if (ABSUtil.compareSQLDates(today, wi.getDateActive()) < 0 && (minFutureDate == null || ABSUtil.compareSQLDates(minFutureDate, wi.getDateActive()) > 0)) {
		            minFutureDate = wi.getDateActive();
		        }
		    }
		}
		return minFutureDate;
	}

	/**
	 * The completion date starts at the ABS max date; quantities and dates are set by the caller.
	 */
	protected WorkOrderLine buildNewWorkOrderLine(ReasonCode reasonCode, WearerInventory wi, QualityGrade grade) {
		WorkOrderLine line = new WorkOrderLine();
		line.setProduct(wi.getProduct());
		line.setSizeDefinition(wi.getSizeDefinition());
		line.setFinishingMethod(wi.getFinishingMethod());
		line.setRequestedGrade(grade);
		line.setReasonCode(reasonCode);
		line.setCompletionDate(ABSUtil.getABSMaxDate());
		return line;
	}

	/**
	 * Falls back to false when the module cannot be read; the error goes through the full handler,
	 * not the log-only one.
	 */
	protected boolean hasModulePSPOOS() throws ServerArchipelException {
		boolean hasPSPOOS = false;
		try {
		    hasPSPOOS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
		} catch (Exception ex) {
		    ExceptionHandlerServer.handle(ex);
		}
		return hasPSPOOS;
	}

	/**
	 * The reserved amount grows with every line: the adjustment is quantity times budget value,
	 * the record's reserved total adds it to the running value in wearerActBudget[2], which is
	 * then raised too. Example: reserved 120 and a line of 3 × 40 give adjustment 120 and total
	 * 240; a next line of 2 × 100 gives 440. The work order number copied here is replaced after
	 * create.
	 */
	protected WearerBudgetTransaction buildNewWearerBudgetTransaction(WearerEmployment we, Date today, 
			WorkOrder wo, long[] wearerActBudget, WorkOrderLine line, ProductListPerCustomer plpc) {
		WearerBudgetTransaction wbt = new WearerBudgetTransaction();
		wbt.setWearerEmployment(we);
		wbt.setTransactionDate(today);
		wbt.setActualBudget((int) wearerActBudget[1]);
		wbt.setReservedAdjustment(line.getQuantityOrdered() * plpc.getWearerGarmentsBudgetValue());
		wbt.setActualReserved((int) wearerActBudget[2] + wbt.getReservedAdjustment());
		wearerActBudget[2] += (long) wbt.getReservedAdjustment();
		wbt.setOrigin((byte) 5);
		wbt.setWorkWorderNumber(wo.getWorkOrderNumber());
		wbt.setProduct(line.getProduct());
		return wbt;
	}

	/**
	 * Requested emblem quantity is quantity per garment times the line quantity, e.g. 2 × 3 = 6.
	 * With embroidery lettering, emblem type 2 takes the lettering from the employment and other
	 * types from the template line.
	 */
	protected WorkOrderLineEmblem buildNewWorkOrderLineEmblem(WearerEmployment we, WorkOrderLine line, EmblemTemplateLine embl) {
		WorkOrderLineEmblem wole = new WorkOrderLineEmblem();
		wole.setEmblemTemplateLine(embl);
		wole.setProduct(null);
		wole.setSizeDefinition(null);
		wole.setAttachmentBy(embl.getAttachmentBy());
		wole.setQtyRequested(embl.getQtyPerGarment() * line.getQuantityOrdered());
		wole.setQtyIssued(0);
		wole.setPlacement(embl.getPlacement());
		wole.setDbFlag('I');
		wole.setEmbroideryLettering(embl.isEmbroideryLettering());
		if (embl.isEmbroideryLettering()) {
		    if (embl.getEmblemType() == 2) {
		        wole.setEmbroideryLetteringLine1(we.getEmbroideryLetteringLine1());
		        wole.setEmbroideryLetteringLine2(we.getEmbroideryLetteringLine2());
		        wole.setEmbroideryLetteringLine3(we.getEmbroideryLetteringLine3());
		    } else {
		        wole.setEmbroideryLetteringLine1(embl.getEmbroideryLetteringLine1());
		        wole.setEmbroideryLetteringLine2(embl.getEmbroideryLetteringLine2());
		        wole.setEmbroideryLetteringLine3(embl.getEmbroideryLetteringLine3());
		    }
		}
		return wole;
	}

	/**
	 * Web service entry: generates as origin 3 without committing, uses customerOwned for both
	 * owned stock and billing to the related customer, and returns the first work order or null.
	 */
	public WorkOrder generateWorkOrderFromWEBService(long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark, boolean allowPhasedDelivery, boolean garmentFunctionObligated, String webUserLoginName, boolean customerOwned, int deliverFrom, long priorityID) throws ServerArchipelException {
		ArrayList workOrders = generateWorkOrderFromWEBOnTrans(false, wearerEmpID, reasonCodeID, requestedDate, reference, remark, allowPhasedDelivery, garmentFunctionObligated, webUserLoginName, customerOwned, customerOwned, 3, false, deliverFrom, -1, priorityID, null, null);
		if (workOrders == null || workOrders.size() == 0) {
			return null;
		}
		return (WorkOrder) workOrders.get(0);
	}
        
        /**
         * Calls the process method directly and returns its raw [error, work orders] list, with
         * origin 1, deliverFrom -1 and no customer-owned stock; when the web user name is not
         * null, buildNewWorkOrder still gives the orders origin 3.
         */
        public ArrayList generateWorkOrderFromWEBSiteOnlyOnTrans (boolean bTransCommit, long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark, boolean allowPhasedDelivery, boolean garmentFunctionObligated, String webUserLoginName, long productIDOnly, long priorityID,boolean hasModuleWearerWeb,boolean isStartedFromWearerPortal,long webUserId) throws ServerArchipelException{
            return generateWorkOrderFromWEBOnTransProcess(bTransCommit, wearerEmpID, reasonCodeID, requestedDate, reference, remark, allowPhasedDelivery, garmentFunctionObligated, webUserLoginName, false, false, 1, false, -1, productIDOnly, priorityID,hasModuleWearerWeb,isStartedFromWearerPortal,null, webUserId,null);
        }

	/**
	 * Overload that passes deliverFrom and productIDOnly as -1.
	 */
	public ArrayList generateWorkOrderFromWEBOnTrans(boolean bTransCommit, long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark, boolean allowPhasedDelivery, boolean garmentFunctionObligated, String webUserLoginName, boolean customerOwned, boolean billToCustomerRelated, int origin, boolean detCustForStock, long priorityID, ArrayList wearerInventories, ImportPDAGarmentOrdering importPDAGarmentOrdering) throws ServerArchipelException {
		return generateWorkOrderFromWEBOnTrans(bTransCommit, wearerEmpID, reasonCodeID, requestedDate, reference, remark, allowPhasedDelivery, garmentFunctionObligated, webUserLoginName, customerOwned, billToCustomerRelated, origin, detCustForStock, -1, -1, priorityID, wearerInventories, importPDAGarmentOrdering);
	}
	
	/**
	 * Log lines are written only during a PDA garment ordering import, at level 5.
	 */
	private void writeInLogPDA(String str, ImportPDAGarmentOrdering importPDAGarmentOrdering) {
		if(importPDAGarmentOrdering != null && str != null){
			importPDAGarmentOrdering.writeInLog(str, 5);
		}
	}

	/**
	 * Same unpacking as the listener overload: one element, only an error, gives null; two give
	 * the work order list; longer lists come back unchanged.
	 */
	public ArrayList generateWorkOrderFromWEBOnTrans(boolean bTransCommit, long wearerEmpID, long reasonCodeID,
			Date requestedDate, String reference, String remark, boolean allowPhasedDelivery,
			boolean garmentFunctionObligated, String webUserLoginName, boolean customerOwned,
			boolean billToCustomerRelated, int origin, boolean detCustForStock, int deliverFrom,
			long productIDOnly, long priorityID, ArrayList wearerInventories,ImportPDAGarmentOrdering importPDAGarmentOrdering) throws ServerArchipelException {

		ArrayList wos = generateWorkOrderFromWEBOnTransProcess(bTransCommit, wearerEmpID, reasonCodeID, requestedDate, reference, remark, allowPhasedDelivery, garmentFunctionObligated, webUserLoginName, customerOwned, billToCustomerRelated, origin, detCustForStock, deliverFrom, productIDOnly, priorityID,false,false, wearerInventories, -1L,importPDAGarmentOrdering);

		if (wos == null || wos.size() <= 0) {
			return wos;
		}

		if (wos.size() == 1) {
			return null;
		}

		if (wos.size() == 2) {
			return (ArrayList) wos.get(1);
		}
		return wos;
	}
	
	/**
	 * Web-side generation for one employment. It loads the employment and its inventories, checks
	 * function completeness, reason code and business unit, derives start rent and, with central
	 * stock, attaches to each inventory a temporary work order carrying its default stock room.
	 * Inventories are then cut into groups wherever stock room or fixed flag changes, and each
	 * group goes to generateWorkOrdersOnTransProcess without listener. The answer is [first
	 * group's error message, all work orders].
	 */
	public ArrayList generateWorkOrderFromWEBOnTransProcess(boolean bTransCommit, long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark, boolean allowPhasedDelivery, boolean garmentFunctionObligated, String webUserLoginName, boolean customerOwned, boolean billToCustomerRelated, int origin, boolean detCustForStock,  int deliverFrom, long productIDOnly, long priorityID,boolean hasModuleWearerWeb,boolean isStartedFromWearerPortal,ArrayList wearerInventories, long webUserId, ImportPDAGarmentOrdering importPDAGarmentOrdering) throws ServerArchipelException {

		writeInLogPDA("Work order start !", importPDAGarmentOrdering);
		
		ArrayList workOrders = null;
		ArrayList resultToSend = new ArrayList();

		WearerEmployment wEmp = new WearerEmployment(wearerEmpID);
		pdWearerEmployment.loadRelatedInfo(wEmp);
		// Caller-supplied inventories are used only for route-assistant calls (origin 4); every
		// other call reloads the employment's inventories.
		if (wearerInventories != null && wearerInventories.size() > 0 && origin == 4) {
			wEmp.setWearerInventories(wearerInventories);
		} else {
			wEmp.setWearerInventories(this.pdWearerInventory.getInfoCollection2(wEmp.getID(), wEmp.getWearer().getCustomer().getID(), false));
		}

		// With garmentFunctionObligated, an employment whose inventory does not complete its
		// wearer function throws WorkOrderNotCompleteException before anything is generated.
		if (garmentFunctionObligated && !pdWearerInventory.isWearerInventoryWFComplete(wearerEmpID, (wEmp.getWearerFunction() == null ? -1 : wEmp.getWearerFunction().getID()))) {
			writeInLogPDA("Work order is not created because : garmentFunctionObligated is "+garmentFunctionObligated+" and all products from standard inventory should be found in wearer inventory ", importPDAGarmentOrdering);
			throw new WorkOrderNotCompleteException();
		}
		ReasonCode reasonCode = new ReasonCode(reasonCodeID);
		pdReasonCode.loadInfo(reasonCode);

		// The business unit of the wearer's first inventory line is used; null stops with an
		// error-only list, and ID -1 falls back to the customer's default business unit.
		BusinessUnit bu = this.pdWearerInventory.getBUOfFirstInventoryLine(wEmp.getWearer().getID());
		if (bu == null) {
			
			writeInLogPDA("No BU found for first inventory line.", importPDAGarmentOrdering);
			workOrders = new ArrayList();
			workOrders.add(res.getString("msg_web_generatewo2") + res.getString("msg_web_generatewo3"));
			return workOrders;
		}

		if (bu.getID() == -1) {
			bu = wEmp.getWearer().getCustomer().getDefaultBU();
		}
		pdBusinessUnit.loadInfo(bu);

		pdPlant.loadInfo(bu.getPlant());

		// Example: deliverFrom 0 or -1 gives start rent 0; deliverFrom 2 with DEFAULTSTARTRENT 4
		// gives 4 and today as start-rent date.
		int startRent = 0;
		if(deliverFrom <= 0){
			startRent = 0;
		}else{
			startRent = defaultStartRentSysSetting;
		}
		Date startRentDate = null;
		Date currentDate = new Date(System.currentTimeMillis());
		if ( deliverFrom != -1 && 
				(startRent == 4 
				|| startRent == 5)) {
			startRentDate = currentDate;
		}



		wearerInventories = wEmp.getWearerInventories();
		Iterator itwi = wearerInventories.iterator();
		StockRoom stockRoom = null;
		// With central stock each inventory gets a work order with ID -1, one line with ID -1, its
		// default stock room for customer, product, size, finishing method and reason, and the
		// express flag off; the grouping below reads these. A failed stock room lookup keeps the
		// stock room of the previous inventory, or null for the first.
		if (hasCentralStock) {
			while (itwi.hasNext()) {
				WearerInventory wi = (WearerInventory) itwi.next();
				try {
					stockRoom = pdStockRoom.getDefaultStockroomForPLPC(wEmp.getWearer().getCustomer().getID(), 
									wi.getProduct().getID(),
									wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(),
					reasonCode.getID(), true, bu != null ? bu.getID() : -1);
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "Error getting StockRoom!");
				}
				wi.setWorkOrder(new WorkOrder(-1));
				WorkOrderLine wol = new WorkOrderLine(-1);
				ArrayList wolList = new ArrayList(1);
				wolList.add(wol);
				wi.getWorkOrder().setAllWorkOrderLines(wolList);
				wi.getWorkOrder().setProcessingStockRoom(stockRoom);
				wi.getWorkOrder().setFixedStockRoom(stockRoom != null ? stockRoom.isFixedStockroom() : false);
				wi.getWorkOrder().setExpressOrder(false);
			}
		}

		boolean createWoPerInventoryLine = false;
		if(this.settingWoPerInventory) {
			createWoPerInventoryLine = true;
		}

		// Without central stock, or without inventories, everything goes to the single call in the
		// else branch.
		if (wearerInventories != null && wearerInventories.size() > 0 && hasCentralStock) {
			
			Iterator it = wearerInventories.iterator();
			ArrayList wearerInvSameWO = null;
			WearerInventory wi = null;
			long wempID = -1;
			ArrayList results = new ArrayList();
			boolean newStock = false;
			long processingStockRoomWiID = -1;
			boolean fixedStockRoom = false;
			boolean firstTime = true;
			while (it.hasNext()) {
				wi = (WearerInventory) it.next();

				if (hasCentralStock && wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom() != null) {
					// Groups are cut only between neighbours and the list is not sorted here, so
					// inventories on the same stock room that are not adjacent end in separate
					// work orders; stock rooms 5, 7, 5 give three groups.
					if ( !firstTime &&  
						  ( (processingStockRoomWiID != wi.getWorkOrder().getProcessingStockRoom().getID())
							|| (fixedStockRoom!=wi.getWorkOrder().getProcessingStockRoom().isFixedStockroom())
						  )
					   )
					{
						newStock = true;
					} else {
						newStock = false;
					}
					firstTime = false;
				}
				if (!newStock) {
					wempID = wi.getWearerEmployment().getID();
						if (wearerInvSameWO == null) {
							wearerInvSameWO = new ArrayList();
						}
						wearerInvSameWO.add(wi);
				} else {
					// Each group call gets no listener, the current date as order date,
					// deliverFrom -1 turned into 0, a reservation only for deliverFrom 2, no
					// free-of-charge reason, no reference and -999 as expected date; the stock
					// room is still the group's, since it is overwritten only after this call.
					results.addAll(generateWorkOrdersOnTransProcess(null, bTransCommit, wEmp.getWearer(), reference,
																	new Date(System.currentTimeMillis()),
																	requestedDate, reasonCode,
																	deliverFrom == -1 ? 0: deliverFrom, 
																	customerOwned,
																	billToCustomerRelated, allowPhasedDelivery,
																	null, deliverFrom == 2,
																	productIDOnly, -1, remark, bu, startRent,
																	startRentDate, webUserLoginName, wearerInvSameWO,
																	origin, detCustForStock,
																	processingStockRoomWiID,
																	false, priorityID,
																	-1L, -999L,createWoPerInventoryLine,hasModuleWearerWeb,isStartedFromWearerPortal,webUserId,importPDAGarmentOrdering));
					wearerInvSameWO.clear();
					wearerInvSameWO.add(wi);
				}
				processingStockRoomWiID = (wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom() != null )? wi.getWorkOrder().getProcessingStockRoom().getID(): -1;
				fixedStockRoom = (wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom() != null )? wi.getWorkOrder().getProcessingStockRoom().isFixedStockroom(): false;
			
			}
			if (wearerInvSameWO != null && wearerInvSameWO.size() > 0) {		
				results.addAll(generateWorkOrdersOnTransProcess(null, bTransCommit, wEmp.getWearer(), reference,
																new Date(System.currentTimeMillis()),
																requestedDate, reasonCode,
																deliverFrom == -1 ? 0 : deliverFrom , customerOwned,
																billToCustomerRelated, allowPhasedDelivery,
																null, deliverFrom == 2,
																productIDOnly, -1, remark, bu, startRent, 
																startRentDate, webUserLoginName, wearerInvSameWO,
																origin, detCustForStock,
																processingStockRoomWiID,
																false, priorityID,
																-1L, -999L,createWoPerInventoryLine, hasModuleWearerWeb, isStartedFromWearerPortal, webUserId, importPDAGarmentOrdering));
			}
			ArrayList wOrders = new ArrayList();
			// The flattened results hold pairs, so odd indexes are work order lists: two groups
			// give [error1, orders1, error2, orders2], orders1 and orders2 are merged, and only
			// error1 is passed on.
			for (int i = 0; i < results.size(); i++) {
				if (i % 2 != 0) {
					workOrders = (ArrayList) results.get(i);
					if (workOrders != null && workOrders.size() > 0) {
						wOrders.addAll(workOrders);
					}
				}
			}
			resultToSend.add(results.get(0));
			resultToSend.add(wOrders);
			return resultToSend;

		} else {
			
			ArrayList result = new ArrayList();

			// The whole employment is generated in one call with no given processing stock room.
			result.addAll(generateWorkOrdersOnTransProcess(null, bTransCommit, wEmp.getWearer(), reference,
					new Date(System.currentTimeMillis()),
					requestedDate, reasonCode,
					deliverFrom == -1 ? 0: deliverFrom, customerOwned,
					billToCustomerRelated, allowPhasedDelivery,
					null, deliverFrom == 2,
					productIDOnly, -1, remark, bu, startRent,
					startRentDate, webUserLoginName, wEmp.getWearerInventories(),
					origin, detCustForStock, -1L, false, priorityID, -1L, -999L,createWoPerInventoryLine, hasModuleWearerWeb, isStartedFromWearerPortal,webUserId,importPDAGarmentOrdering));
			ArrayList wOrders = new ArrayList();
			for (int i = 0; i < result.size(); i++) {
				if (i % 2 != 0) {
					workOrders = (ArrayList) result.get(i);
					if (workOrders != null && workOrders.size() > 0) {
						wOrders.addAll(workOrders);
					}
				}
			}
			resultToSend.add(result.get(0));
			resultToSend.add(wOrders);
			return resultToSend;
		}
	}


	/**
	 * Gets the doLogFor.
	 * @return Returns a String
	 */
	public String getDoLogFor() {
		return doLogFor;
	}
	/**
	 * Sets the doLogFor.
	 * @param doLogFor The doLogFor to set
	 */
	public void setDoLogFor(String doLogFor) {
		this.doLogFor = doLogFor;
	}
        
        /**
         * Returns 0 when the line store fails; the error is only logged.
         */
        private int calculateWOLPrewash(long woOrigin, Date wolExpectedDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) {
            int wolPrewash = 0;
            try {
                wolPrewash = pdWorkOrderLine.calculateWOLPrewash(woOrigin, wolExpectedDate, customerID, productID, sizeDefinitionID, finishingMethodID);
            } catch (ServerArchipelException e) {
                ExceptionHandler.handleWithLogOnly(e, "");
            }
            return wolPrewash;
        }

        /**
         * A date is computed only with a positive processing stock room and customer, from the
         * processing business unit of product and customer, the order's entry date and the
         * prewash; otherwise, or on failure, the ABS max date comes back, which the caller
         * ignores.
         */
        private Date calculateWOLInternalShippingDate(int woOrigin, long processingStockRoomID, long customerID,
            long businessUnitID, Date woEntryDate, long productID, int wolPreWashForGarments) {

            long processingBusinessUnitID = -1L;
            if (processingStockRoomID > 0 && customerID > 0) {
                try {
                    processingBusinessUnitID = pdWearerInventory.getProcessingBUForWI(productID, customerID);
                    DTOWorkOrderDelivery dtoWODelivery = Main.getBean(ExpectedDeliveryDateHelper.class)
                            .calculateInternalShippingDateForExtendedCustomerService(
                            processingStockRoomID,
                            customerID, businessUnitID, ABSUtil.fromDateToLong(woEntryDate), wolPreWashForGarments, processingBusinessUnitID);
                    return dtoWODelivery.getDefaultDeliveryDate();
                } catch (ServerArchipelException e) {
                    ExceptionHandler.handleWithLogOnly(e, "");
                }
            }

            return ABSUtil.getABSMaxDate();
        }

        /**
         * The department comes from the inventory's employment and the business unit from the
         * order, -1 when absent; the date is computed from now. Unlike the other date helpers,
         * errors propagate to the caller.
         */
        private Date calculateWOLExpectedDeliveryDateForExtendedCustomerService(Wearer wearer, WorkOrder wo,
            WearerInventory wi) throws ServerArchipelException {

            long departmentID = -1;
            if (wi.getWearerEmployment() != null) {
                departmentID = this.pdDepartment.getDepartmentIDForWearerEmployment(wi.getWearerEmployment().getID());
            }
            long businessUnitID = -1;
            if (wo.getBusinessUnit() != null) {
                businessUnitID = wo.getBusinessUnit().getID();
            }
            DTOWorkOrderDelivery dto = Main.getBean(ExpectedDeliveryDateHelper.class)
                    .calculateExpectedDeliveryDateForExtendedCustomerServiceForWI(
                    (wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1),
                    (wo.getCustomer() != null ? wo.getCustomer().getID() : -1),
                    wearer.getID(),
                    businessUnitID, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())),
                    false, wi.getID(), departmentID);
            return dto.getDefaultDeliveryDate();
        }

        /**
         * Sends one work order line to back-order processing. The business unit comes from the
         * order, or the session's when absent; stock room priority comes from the plant setting
         * and is turned off for origins 8 and 9. It picks the purchase stock room among the
         * reservation stock rooms, finds the stock reservation for product, size and requested
         * grade there, and back-orders the open quantity, ordered minus cancelled, e.g. 5 − 1 = 4.
         * Errors are handled here and do not stop generation.
         */
        public void processBackOrderWOlForDirectPO(WorkOrder wo, WorkOrderLine wol,
                ReserveProductSizeGradeOnStock reserve) throws ServerArchipelException {
            try {
                long buID = -1;
                if (wo != null && wo.getBusinessUnit() != null) {
                    buID = wo.getBusinessUnit().getID();
                } else {
                    buID = this.session.getCurrentBusinessUnit().getID();
                }
                boolean useStockRoomPriority = AppServer.getInstance().getBooleanSettingValue(this.session.getCurrentBusinessUnit().getPlant(), "USESTOCKROOMPRIORITY");
                if (wo != null && (wo.getOrigin() == 8
                        || wo.getOrigin() == 9)) {
                    useStockRoomPriority = false;
                }

                ArrayList<StockRoom> stockrooms = reserve.getStockroomsForReservations(wo, wol);
                StockRoom purchaseStockroom = reserve.getPurchaseStockroomForReservation(
                        stockrooms, false, ((wo.getProcessingStockRoom() != null) ? wo.getProcessingStockRoom().getID() : -1),
                        useStockRoomPriority, buID);

                StockReservationPerGrade srg = reserve.getSRGForReservation(purchaseStockroom.getID(),
                        wol.getProduct().getID(), wol.getSizeDefinition().getID(), false, -1, wol.getRequestedGrade().getID());
                BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
                backOrderProcessing.processBackOrderWOL(
                        wol.isCodeUniquely(), wol.getID(), srg,
                        wol.getQuantityOrdered() - wol.getQuantityCancelled(),
                        wol.getRequestedGrade());
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        /**
         * Global setting DEFAULTREQUESTEDDELDAYS, read without a plant; 0 when it cannot be read.
         */
        protected int getSystemSettingDefaultRequestedDeliveryDays() {
            int defaultRequestedDeliveryDays = 0;

            try {
                AppServer appServer = AppServer.getInstance();
                int defaultRequestedDeliveryDaysValue = appServer.getIntSettingValue("DEFAULTREQUESTEDDELDAYS");
                defaultRequestedDeliveryDays = defaultRequestedDeliveryDaysValue;
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                defaultRequestedDeliveryDays = 0;
            }
            return defaultRequestedDeliveryDays;
        }
        
        // orders wearer inventories by wearer number, then by employment
        private static class MyWearerInventoriesComparator implements Comparator {

		/**
		 * Wearer numbers are compared only when both inventories have an employment with a wearer;
		 * otherwise, or on equal numbers, employment IDs decide, which then needs both
		 * employments.
		 */
		public int compare(Object o1, Object o2) {
	
			WearerInventory wi1 = (WearerInventory)o1;
			WearerInventory wi2 = (WearerInventory)o2;
		
			int i = 0;
			if (wi1.getWearerEmployment() != null && wi2.getWearerEmployment() != null) {
				if (wi1.getWearerEmployment().getWearer() != null && wi2.getWearerEmployment().getWearer() != null) {
					i = compareNumbers(wi1.getWearerEmployment().getWearer().getWearerNumber(), 
													wi2.getWearerEmployment().getWearer().getWearerNumber());
				}
			}
			if (i != 0) {
				return i;										
			}													
			
            return compareNumbers(wi1.getWearerEmployment().getID(), wi2.getWearerEmployment().getID());
		}
	
		/**
		 * Compares the longs directly instead of subtracting, so a difference beyond the int range
		 * cannot flip the sign; e.g. 5 and 3 give 1.
		 */
		private int compareNumbers(long n1, long n2) {
			if (n1 == n2) {
				return 0;
			}
			if (n1 < n2) {
				return -1;
			} else
				return 1;
		}
    }

}
