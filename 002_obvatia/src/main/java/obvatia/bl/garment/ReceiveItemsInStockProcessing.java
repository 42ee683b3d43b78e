/*
 * Receives goods into stock, either against a purchase order or directly, and books the matching
 * stock quantities, stock transactions and valuation records. receiveItemIntoStockPO loads the
 * order header and line and picks a transaction type. It then runs three steps in order:
 * updatePODetailsForReceiveItemIntoStockPO adjusts line and reservation quantities,
 * receiveItemIntoStock books the goods for each location, and updatePOForReceiveItemIntoStockPO
 * sets the header's dates and status. Per location, receiveItemIntoStock writes history rows or
 * creates unique items, and calls createStockRoomRecords when passive stock is recorded.
 * createStockRoomRecords stores quantities and a transaction, then runs FIFO valuation and, when
 * enabled, average purchase price valuation through recalculateAVGPP and computeAVGPP.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.garment.IPDStockTransferUniqueItem;
import obvatia.dal.garment.IPDStockValueAvgpp;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every bean lookup a fresh instance, so the captured session and the two
 * module flags belong to that one instance.
 */
@Service
@Scope(value = "prototype")
public class ReceiveItemsInStockProcessing implements MethodObject{
    /**
     * The session is captured once, when the instance is created. Every business unit, plant,
     * locale, workstation and user lookup in this class goes through it via getSession.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * Services and data access objects used to load, create and store the purchase order, stock,
     * transfer and valuation rows this class changes.
     */
    private StockRoomService stockRoomService;
    private ScanService scanService;

    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    private IPDPurchaseOrderLine pdPurchaseOrderLine;
    private IPDQualityGrade pdQualityGrade;
    private IPDStockReservationPerGrade pdStockReservationPerGrade;
    private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
    private IPDStockTransferHeader pdStockTransferHeader;
    private IPDSupplier pdSupplier;
    private IPDProduct pdProduct;
    private IPDStockRoomLocation pdStockRoomLocation;
    private IPDReceiveInStockHistory pdReceiveInStockHistory;
    private IPDStockTransferUniqueItem pdStockTransferUniqueItem;
    private IPDStockTransferLine pdStockTransferLine;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDStockQuantity pdStockQuantity;
    private IPDStockTransaction pdStockTransaction;
    private IPDStockRoom pdStockRoom;
    private IPDStockValueAvgpp pdStockValueAvgpp;
    private IPDSupplierProduct pdSupplierProduct;
    private IPDCurrency pdCurrency;

    /**
     * Module switches read in initialize. If the module lookup throws, the flag keeps its default
     * of false, because the exception is only logged, and the matching valuation step is then
     * skipped.
     */
    private boolean hasModuleAvgPPValuation;
    private boolean hasModuleFifoValuation;

    /**
     * Runs after construction and before first use. Each module lookup has its own try block, so a
     * failure reading one module does not stop the other from being read.
     */
    @PostConstruct
    private void initialize() {
        try {
            hasModuleAvgPPValuation =  AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "AVGPPVALUATION");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error reading module AVGPPVALUATION");
        }
        try {
            hasModuleFifoValuation =  AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "FIFOVALUATION");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error reading module FIFOVALUATION");
        }
    }

    @Override
    public Session getSession() {
        return session;
    }


    /**
     * Receives items into stock for a purchase order line.
     */
    public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID,
                                            long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID,
                                            long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities,
                                            boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID,
                                            boolean isUpdatingTransferStock, String lotNumber, String supplierDelNoteNumber, boolean commitTransaction)
            throws ServerArchipelException {

        // Stays 0 when the DEBUG_LEVEL setting cannot be read. Only the value 5 turns on the
        // detailed database logging throughout this class.
        int debugLevel = 0;

        Plant plant = getSession().getCurrentBusinessUnit().getPlant();
        try {
            debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
        }catch (Exception e){
            ExceptionHandlerServer.addToLogOnly("Could not get debug Level");
        }

        // The header and line are created from their ids and filled by loadInfo. Everything read
        // below comes from these loaded objects: order type, order number, currency, purchase
        // price, product and size.
        PurchaseOrderHeader po = new PurchaseOrderHeader(purchaseOrderID);
        PurchaseOrderLine line = new PurchaseOrderLine(lineID);
        pdPurchaseOrderHeader.loadInfo(po);
        pdPurchaseOrderLine.loadInfo(line);

        // For a type 1 order, a caller's false flag is replaced by whether the TRANSFERSTOCK
        // module is present. A caller that passes true keeps true whatever the order type.
        if (!isUpdatingTransferStock && po.getPurchaseorderType() == 1) {
            boolean hasTransferStock = AppServer.getInstance().hasModule("TRANSFERSTOCK");
            isUpdatingTransferStock = hasTransferStock;
        }

        // Filled only at debug level 5. Its text is handed to
        // updatePODetailsForReceiveItemIntoStockPO, which replaces the string before writing
        // rather than appending to it.
        StringBuilder msgLogging = new StringBuilder("");

        if(debugLevel==5){
            msgLogging.append("receiveItemIntoStockPO | PO:" + po.getPurchaseOrderNumber() + " prod:" + line.getProduct().getCode() + " size:" + line.getSizeDefinition().getCode() + " qty:");
            // Quantities are appended one after another with no separator, so quantities 2 and 3
            // log as "23".
            for (Iterator it = quantities.iterator(); it.hasNext();) {
                msgLogging.append(it.next().toString());
            }
            if(forUnique){
                msgLogging.append(" Unique");
            }else{
                msgLogging.append(" NonUnique");
            }
            if(recordPasiveStock){
                msgLogging.append(" recordPasiveStock");
            }else{
                msgLogging.append(" NO recordPasiveStock");
            }
            ExceptionHandlerServer.writeMessageToDatabase(2, getSession(), getSession().getSysUserProfile().getName(), msgLogging.toString(),null, null, null);
        }

        // Default type is 12. A type 1 order uses 411, and any other order uses 400 when the
        // received grade is not a new garment. For example, a type 0 order received in a used
        // grade books 400. createStockRoomRecords handles all three codes in one branch.
        long transactionType = 12;
        if (po.getPurchaseorderType() == 1) {
            transactionType = 411;//Stock transfer In
        } else {
            QualityGrade qg = new QualityGrade(qualityGradeID);
            pdQualityGrade.loadInfo(qg);
            if (!qg.isNewGarment()) {
                transactionType = 400;//Return Stock
            }
        }

        if(debugLevel==5){
            msgLogging.append("receiveItemIntoStock | PO:" + po.getPurchaseOrderNumber() + " prod:" + line.getProduct().getCode() + " size:" + line.getSizeDefinition().getCode());
            ExceptionHandlerServer.writeMessageToDatabase(2, getSession(), getSession().getSysUserProfile().getName(), msgLogging.toString(),null, null, null);
        }
        // The line quantities are stored before stock is booked, and the header status is checked
        // last. The completion check in updatePOForReceiveItemIntoStockPO therefore runs after
        // this receipt's line update has been stored.
        updatePODetailsForReceiveItemIntoStockPO(quantities, forUnique, isGenerate, recordPasiveStock, debugLevel, msgLogging.toString(), po, line, stockRoomID, productID, sizeDefinitionID, qualityGradeID, customerOwned, customerID, supplierID);
        // Age, washes and stock transfer header are passed as 0, modifications and fabric charges
        // as null, and the stock transfer line as -1. The currency comes from the order and the
        // price from the line. The returned list holds one print queue entry per unique item
        // created.
        ArrayList posToPrint = receiveItemIntoStock(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID, productID, sizeDefinitionID, qualityGradeID,
                0, 0, reasonCodeID, customerOwned, customerID, stockRoomLocations, quantities, isTemporaryID,
                null, null, null, labelLayout, 0, isUpdatingTransferStock,
                new Supplier(supplierID), recordPasiveStock, po.getPurchaseOrderNumber(),
                po.getCurrency().getID(), line.getPurchasePrice(), transactionType, lineID, true, lotNumber, -1,
                null, supplierDelNoteNumber, commitTransaction, null);

        // The completed flag this returns is not used here; only the print entries go back to the
        // caller.
        updatePOForReceiveItemIntoStockPO(po, debugLevel);
        return posToPrint;

    }

    /**
     * Updates the received quantities of the purchase order line and, when passive stock is recorded,
     * the ordered quantities of the stock reservation per grade.
     *
     * @param quantities
     * @param forUnique
     * @param recordPasiveStock
     * @throws ServerArchipelException
     */
    public void updatePODetailsForReceiveItemIntoStockPO(ArrayList quantities, boolean forUnique, boolean isGenerate, boolean recordPasiveStock,
                                                         int debugLevel, String msgLogging, PurchaseOrderHeader po, PurchaseOrderLine line, long stockRoomID,
                                                         long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long customerID, long supplierID)
            throws ServerArchipelException {

        /*
         * Sum the received quantities
         */
        int qty = 0;
        // Each element is cast to Integer, so the list must hold only Integer values. An empty
        // list sums to 0.
        for (Iterator it = quantities.iterator(); it.hasNext();) {
            qty += ((Integer) it.next()).intValue();
        }

        // Any error from the database log write is swallowed, so detailed logging cannot abort the
        // receipt.
        if(debugLevel==5){
            msgLogging = "001. updatePODetailsForReceiveItemIntoStockPO==> ArrayList quantities,=" + quantities + " \n "
                    + "boolean forUnique, =" + forUnique + " \n "
                    + "boolean isGenerate,=" +  isGenerate + " \n "
                    + "boolean recordPasiveStock,=" + recordPasiveStock + " \n "
                    + "int debugLevel, =" + debugLevel + " \n "
                    + "PurchaseOrderHeaderNo po, =" + po.getPurchaseOrderNumber()+ " \n "
                    + "PurchaseOrderLine line, =" + line.getID() + " \n "
                    + "long stockRoomID, =" + stockRoomID + " \n "
                    + "long productID, =" + productID  + " \n "
                    + "long sizeDefinitionID, =" + sizeDefinitionID + " \n "
                    + "long qualityGradeID,  =" + qualityGradeID + " \n "
                    + "boolean customerOwned, =" + customerOwned + " \n "
                    + "long customerID, =" + customerID + " \n "
                    + "long supplierID, =" + supplierID + " \n "

                    + "qty = " + qty + " pol.getID()=" + line.getID();
            try {
                ExceptionHandlerServer.writeMessageToDatabase(2, getSession(), getSession().getSysUserProfile().getName(), msgLogging,null, null, null);
            }catch (Exception e){
            }
        }

        // A zero total is always logged, whatever the debug level. In scan mode (unique, not
        // generating ids) an empty quantity list counts as one item. For example, forUnique true
        // with isGenerate false turns qty 0 into 1.
        if (qty == 0) {
            msgLogging = "002. Store pdStockReservationPerGrade| qty = 0, pol.getID()=" + line.getID();
            /*
             * In Stock mode we assume that qty = 1
             */
            if (forUnique && !isGenerate) {
                qty = 1;
                msgLogging = msgLogging + ", made qty = 1 ";
            }

            ExceptionHandlerServer.writeMessageToDatabase(2, getSession(), getSession().getSysUserProfile().getName(),
                    msgLogging, null, null, null);
        }

        // Stays 0 unless passive stock is recorded, so the line's received direct issue quantity
        // only grows in that case.
        int qtyReceivedDirectIssue = 0;

        /*
         * The stock reservation per grade is only updated when passive stock is recorded
         */
        if (recordPasiveStock) {
            // Open regular quantity on the line: ordered minus ordered direct issue, minus
            // received plus received direct issue, minus cancelled. For example, ordered 10,
            // direct issue ordered 2, received 3, direct issue received 0 and cancelled 1 give
            // 10-2-3+0-1 = 4.
            int qtyOrdered = line.getQuantityOrdered() -
                    line.getQuantityOrderedDirrectIssue() -
                    line.getQuantityReceived() +
                    line.getQuantityReceivedDirectIssue() -
                    line.getQuantityCancelled();

            // Clamped at 0 so that over-receipts or cancellations cannot produce a negative open
            // quantity.
            if (qtyOrdered < 0) {
                qtyOrdered = 0;
            }
            // Whatever exceeds the open regular quantity counts as direct issue, capped by the
            // direct issue quantity still open. With qty 6, open 4, direct issue ordered 2 and
            // direct issue received 0, this gives min(6-4, 2-0) = 2. If qty is at most the open
            // quantity, the result is negative and clamped to 0.
            qtyReceivedDirectIssue = Math.min(qty - qtyOrdered, line.getQuantityOrderedDirrectIssue() - line.getQuantityReceivedDirectIssue());
            if (qtyReceivedDirectIssue < 0) {
                qtyReceivedDirectIssue = 0;
            }

            // Finds the stock definition for this room, product, size, ownership and supplier. Its
            // id keys the reservation per grade lookup below.
            long stockDefPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(
                    stockRoomID, productID, sizeDefinitionID, customerID, customerOwned, true, supplierID);

            long stockResPerGradeID = -1;

            // Type 0 orders reserve against the grade being received. Other order types use the
            // grade requested on the order line, read by SQL, and default to 0 when no value comes
            // back.
            if (po.getPurchaseorderType() == 0) {
                stockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(stockDefPerItemID,
                        qualityGradeID, true);

            } else {
                //Get the grade from the PO line and use this grade for internal transfers
                long gradeIDForPOL = ABSUtil.toLong(
                        pdQualityGrade.selectOneColumnGeneric(
                                "select pol.requestedgrade_id from purchaseorderline pol where pol.purchaseorderline_id = " + line.getID()),0L);
                stockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(
                        stockDefPerItemID, gradeIDForPOL, true);
            }

            // Loaded fresh from storage so the ordered counters below are adjusted from their
            // stored values.
            StockReservationPerGrade stockReservationPerGrade = new StockReservationPerGrade(stockResPerGradeID);

            pdStockReservationPerGrade.loadInfo(stockReservationPerGrade);

            if(debugLevel==5) {
                msgLogging = "Store pdStockReservationPerGrade | qtyOrdered:" + qtyOrdered + " qtyReceivedDirectIssue:" + qtyReceivedDirectIssue +
                        " line.qtyOrdered:" + line.getQuantityOrdered() + " line.getQuantityOrderedDirrectIssue:" + line.getQuantityOrderedDirrectIssue() +
                        " line.getQuantityReceived" + line.getQuantityReceived() + " line.getQuantityReceivedDirectIssue:" + line.getQuantityReceivedDirectIssue() +
                        " line.getQuantityCancelled:" + line.getQuantityCancelled() + "###pol.getID()=" + line.getID();

                ExceptionHandlerServer.writeMessageToDatabase(2, getSession(), getSession().getSysUserProfile().getName(),
                        msgLogging, null, null, null);
            }
            /**
             * The qty to be subtracted from the ordered quantity of the
             * <b>StockReservationPerGrade</b><br>
             * is the min between the received qty and the qty still ordered on the
             * <b>PurchaseOrderLine</b>, plus the direct issue qty received<br>
             */
            if (!(line.isUniqueitem())) {

                // Chosen by the line's unique flag, not by the forUnique argument. The ordered
                // counter drops by the regular part min(qty, qtyOrdered) plus the direct issue
                // part. For example, a counter of 8 with qty 6, open 4 and direct issue 2 becomes
                // 8-4-2 = 2. The result is clamped at 0.
                stockReservationPerGrade.setQtyNonUniqueOrdered(stockReservationPerGrade.getQtyNonUniqueOrdered() -
                        Math.min(qty, qtyOrdered) -
                        qtyReceivedDirectIssue);

                if (stockReservationPerGrade.getQtyNonUniqueOrdered() < 0) {
                    stockReservationPerGrade.setQtyNonUniqueOrdered(0);
                }

                // The direct issue ordered counter drops only by the direct issue part; with 2
                // open and 2 received it becomes 0, clamped at 0 if it would go negative.
                stockReservationPerGrade.setQtyNonUniqueOrderedDirectIssue(stockReservationPerGrade.getQtyNonUniqueOrderedDirectIssue() - qtyReceivedDirectIssue);
                if (stockReservationPerGrade.getQtyNonUniqueOrderedDirectIssue() < 0) {
                    stockReservationPerGrade.setQtyNonUniqueOrderedDirectIssue(0);
                }

                if(debugLevel==5){
                    msgLogging = "Store pdStockReservationPerGrade | setQtyNonUniqueOrdered:" + stockReservationPerGrade.getQtyNonUniqueOrdered() +
                            " setQtyNonUniqueOrderedDirectIssue:" + stockReservationPerGrade.getQtyNonUniqueOrderedDirectIssue() ;
                    ExceptionHandlerServer.writeMessageToDatabase(2, getSession(), getSession().getSysUserProfile().getName(),
                            msgLogging, null, null, null);
                }
            } else {
                // Same arithmetic as the non-unique branch, applied to the unique ordered
                // counters.
                stockReservationPerGrade.setQtyUniqueOrdered(stockReservationPerGrade.getQtyUniqueOrdered() -
                        Math.min(qty, qtyOrdered) -
                        qtyReceivedDirectIssue);

                if (stockReservationPerGrade.getQtyUniqueOrdered() < 0) {
                    stockReservationPerGrade.setQtyUniqueOrdered(0);
                }
                stockReservationPerGrade.setQtyUniqueOrderedDirectIssue(stockReservationPerGrade.getQtyUniqueOrderedDirectIssue() - qtyReceivedDirectIssue);
                if (stockReservationPerGrade.getQtyUniqueOrderedDirectIssue() < 0) {
                    stockReservationPerGrade.setQtyUniqueOrderedDirectIssue(0);
                }
                if(debugLevel==5){
                    msgLogging = "Store pdStockReservationPerGrade | setQtyUniqueOrdered" + stockReservationPerGrade.getQtyUniqueOrdered() +
                            " setQtyUniqueOrderedDirectIssue" + stockReservationPerGrade.getQtyUniqueOrderedDirectIssue();
                    ExceptionHandlerServer.writeMessageToDatabase(2, getSession(), getSession().getSysUserProfile().getName(),
                            msgLogging, null, null, null);
                }
            }


            // The reservation is stored only on the passive stock path; otherwise it is not read
            // or written at all.
            pdStockReservationPerGrade.store(stockReservationPerGrade);
        }

        // The full received quantity, direct issue part included, is added whether or not passive
        // stock is recorded. For example, 3 received plus 6 gives 9.
        line.setQuantityReceived(line.getQuantityReceived() + qty);

        // The direct issue part is also tracked separately, so in the example above the received
        // direct issue quantity goes from 0 to 2.
        if (qtyReceivedDirectIssue > 0) {
            line.setQuantityReceivedDirectIssue(line.getQuantityReceivedDirectIssue() + qtyReceivedDirectIssue);
        }

        if(debugLevel==5){
            msgLogging = "Store pdPurchaseOrderLine||| ###pol.getID()=" + line.getID() + " setQuantityReceived:" + line.getQuantityReceived() +
                    " setQuantityReceivedDirectIssue: " + line.getQuantityReceivedDirectIssue() + " qty = " + qty + "... " + line.toString();
            ExceptionHandlerServer.writeMessageToDatabase(2, getSession(), getSession().getSysUserProfile().getName(), msgLogging,null, null, null);
        }
        // The line is stored after the reservation, completing the quantity update before any
        // stock is booked.
        pdPurchaseOrderLine.store(line);

    }

    /**
     * Brings the order header's receiving dates and status up to date and stores the header only
     * when one of them changed. Returns true when no order lines remain uncompleted. The statuses
     * are looked up by the PO codes "30" and "40" in the session locale.
     */
    public boolean updatePOForReceiveItemIntoStockPO(PurchaseOrderHeader po, int debugLevel) throws ServerArchipelException {
        boolean needPOUpdate = false;

        Date currentDate = new Date(System.currentTimeMillis());
        Status statusReceived = new Status(AppServer.getInstance().getStatusID("PO", "30", getSession().getLocale()));
        Status statusCompleted = new Status(AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale()));

        // Checked before the header is reloaded, so it reflects the line stored earlier. The
        // header is reloaded so that the fields below are compared with their stored values.
        boolean completed = !pdPurchaseOrderLine.existsLinesNotCompleted(po.getID());
        String msgLog;
        pdPurchaseOrderHeader.loadInfo(po);

        // The last receiving date is set to today whenever it is a different day, compared as SQL
        // dates.
        if (ABSUtil.compareSQLDates(currentDate, po.getLastReceivingDate()) != 0) {
            po.setLastReceivingDate(currentDate);
            needPOUpdate = true;
        }

        // A first receiving date equal to the application's maximum date is treated as unset. On a
        // first receipt it takes the last receiving date, which the previous step has just set to
        // today.
        if (ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), po.getFirstReceivingDate()) == 0) {
            po.setFirstReceivingDate(po.getLastReceivingDate());
            needPOUpdate = true;
        }

        // Completion wins over the received status. An incomplete order is moved to received only
        // if it is not already in that status, so repeated partial receipts do not force a store.
        if (completed) {
            po.setStatus(statusCompleted);
            needPOUpdate = true;
        } else if (!po.getStatus().equals(statusReceived)) {
            po.setStatus(statusReceived);
            needPOUpdate = true;
        }

        // The detailed log after the store has its own try block, so a logging failure is recorded
        // and cannot undo the header update.
        if (needPOUpdate) {
            pdPurchaseOrderHeader.store(po);
            if (debugLevel == 5) {
                msgLog = "Store pdPurchaseOrderHeader||| ###poh.getID()=" + po.getID() + "... " + po.toString();
                try {
                    ExceptionHandlerServer.writeMessageToDatabase(2, getSession(), getSession().getSysUserProfile().getName(), msgLog, null, null, null);
                } catch (Exception e) {
                    ExceptionHandlerServer.addToLogOnly("Store pdPurchaseOrderHeader|||.err" + e.getMessage());
                }
            }
        }

        return completed;

    }

    /**
     * Books the given quantities into stock, one location at a time, and returns the print queue
     * entries created for unique items. It fills in a missing supplier and currency first.
     * Non-unique stock gets one history row per location. Unique stock gets one item per piece.
     * Transfer handling runs per location when isUpdatingTransferStock is set, and the database
     * transaction is committed only when commitTransaction is true.
     */
    public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID,
                                                      long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, int ageInWeeks, int noOfWashes,
                                                      long reasonCodeID, boolean customerOwned, long customerRelatedID, ArrayList stockRoomLocations,
                                                      ArrayList quantities, boolean isTemporaryID, Modification modification1, Modification modification2,
                                                      Modification modification3, LabelLayout labelLayout, long stockTransferHeaderID, boolean isUpdatingTransferStock, Supplier supplier,
                                                      boolean recordPasiveStock, long poNumber, long currencyID, double purchasePrice, long transactionType,
                                                      long purchaseOrderLineID, boolean isReceiveItemIntoStockPO, String lotNumber, long stockTransferLineID,
                                                      ArrayList uiList, String supplierDelNoteNumber, boolean commitTransaction, long[] fabricCharges)
            throws ServerArchipelException {


        ArrayList<PrintQueue> arrayListToReturn = new ArrayList<PrintQueue>();

        // A null supplier is resolved as follows: with a stock room given, the stock definition's
        // default supplier is used if there is one; otherwise, or with no stock room, the
        // product's supplier info is used.
        if (supplier == null) {
            if (stockRoomID > 0) {
                StockDefinitionPerItem sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(
                        stockRoomID, productID, sizeDefinitionID, customerOwned, customerRelatedID);
                if (sdi != null && sdi.getDefaultSupplier() != null) {
                    supplier = sdi.getDefaultSupplier();
                    pdSupplier.loadInfo(supplier);
                } else {
                    supplier = pdProduct.getSupplierInfo(productID);
                }
            } else {
                supplier = pdProduct.getSupplierInfo(productID);
            }
        }

        // A currency id of 0 or below falls back to the default currency of the plant's country.
        if (currencyID <= 0) {
            //take from plant
            currencyID = HelperService.getIDByCode(
                    "COUNTRY", "COUNTRY_ID", "DEFAULTCURRENCY_ID", getSession().getCurrentBusinessUnit().getPlant().getCountry().getID());
        }

        Status statusInStock = null;
        Stay stayInStock = null;

        // The in-stock status (UI code "10") and stay are resolved once before the loop. Only the
        // unique item branch uses them.
        statusInStock = new Status(AppServer.getInstance().getStatusID("UI", "10", getSession().getLocale()));
        stayInStock = new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale()));

        long stockRoomLocationID = -1;

        // Quantities and stock room locations are parallel lists walked together, and the
        // quantities list drives the loop. The location list must hold at least as many Long
        // elements as the quantities list holds Integer elements. For example, quantities [5, 3]
        // with locations [7, -1] book 5 at location 7 and 3 with no location.
        for (Iterator it = quantities.iterator(), its = stockRoomLocations.iterator();
             it.hasNext();) {

            int quantityPerStockRoomLocation = ((Integer) it.next()).intValue();
            stockRoomLocationID = ((Long) its.next()).longValue();
            StockRoomLocation stockRoomLocation = null;
            // A location id of -1 means no location. In that case the history row gets no row,
            // location or area codes, and unique items receive a null location.
            if (stockRoomLocationID != -1) {
                stockRoomLocation = new StockRoomLocation(stockRoomLocationID);
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("stockRoomLocation", SelectionCriteria.EQUAL, stockRoomLocationID, SelectionCriteria.AND);
                sc.addCondition("product", SelectionCriteria.EQUAL, productID, SelectionCriteria.AND);
                pdStockRoomLocation.loadStockRoomLocation(stockRoomLocation,sc);
            }
            long stockTransactionID = -1;
            PrintQueue pq = null;
            // Non-unique goods are booked with one stock transaction for the whole location
            // quantity, and only when passive stock is recorded. The history row below is written
            // either way.
            if (forUnique == false) {
                if (recordPasiveStock) {
                    // will return stockTransactionID
                    stockTransactionID = createStockRoomRecords(forUnique, productID, stockRoomID, sizeDefinitionID, qualityGradeID, reasonCodeID,
                            customerOwned, customerRelatedID, stockRoomLocationID, quantityPerStockRoomLocation, false, supplier, poNumber, purchasePrice,
                            currencyID, transactionType, purchaseOrderLineID, stockTransferHeaderID, isReceiveItemIntoStockPO, -1, supplierDelNoteNumber, isUpdatingTransferStock);
                }

                // A customer id of -1 is stored as no customer. Age, washes, grade and PO number
                // are copied as passed.
                ReceiveInStockHistory receiveInStockHistory = new ReceiveInStockHistory(getSession().getCurrentBusinessUnit(),
                        new StockRoom(stockRoomID), new ReasonCode(reasonCodeID),
                        customerRelatedID == -1 ? null : new Customer(customerRelatedID), new Product(productID),
                        new SizeDefinition(sizeDefinitionID), new QualityGrade(qualityGradeID), customerOwned, ageInWeeks,
                        noOfWashes, quantityPerStockRoomLocation, poNumber);
                receiveInStockHistory.setWorkstationCode(getSession().getWorkstationCode());
                receiveInStockHistory.setLotNumber(lotNumber);
                receiveInStockHistory.setSupplierDelNoteNumber(supplierDelNoteNumber);
                if (stockRoomLocation != null) {
                    receiveInStockHistory.setRowCode(stockRoomLocation.getRowCode());
                    receiveInStockHistory.setLocationCode(stockRoomLocation.getLocationCode());
                    receiveInStockHistory.setAreaCode(stockRoomLocation.getAreaCode());
                }
                pdReceiveInStockHistory.create(receiveInStockHistory);
            } else {
                // Unique goods create one item per piece. A quantity of 0 creates nothing. For
                // example, quantity 3 creates three items, three print entries and, with passive
                // stock, three transactions of quantity 1.
                int qty = quantityPerStockRoomLocation;
                for (int i = 1; i <= qty; i++) {
                    // In generate mode each piece gets a newly generated unique item code.
                    // Otherwise the same primaryID is passed on every iteration.
                    if (isGenerate) {
                        primaryID = scanService.generateIdCode(1);//1 - unique item
                    }
                    // will return the print queue entry
                    pq = stockRoomService.createOrStoreUniqueItem(primaryID, uniqueItemID, productID, sizeDefinitionID, qualityGradeID,
                            ageInWeeks, noOfWashes, reasonCodeID, customerOwned, customerRelatedID,
                            stockRoomLocation, statusInStock, stayInStock, supplier, currencyID, isTemporaryID,
                            modification1, modification2, modification3, stockRoomID, labelLayout, poNumber, purchasePrice,
                            transactionType, uiList, !isUpdatingTransferStock, purchaseOrderLineID, supplierDelNoteNumber, fabricCharges);

                    /*
                    store the print Entities into a list
                     */
                    arrayListToReturn.add(pq);

                    // True when every modification present allows stocking with the standard size.
                    // Three null modifications give true.
                    boolean storeWithStandardSize =
                            (modification1 == null || modification1.isStockWithStandardSize())
                                    && (modification2 == null || modification2.isStockWithStandardSize())
                                    && (modification3 == null || modification3.isStockWithStandardSize());
                    // will return stockTransactionID
                    if (recordPasiveStock) {
                        // Each unique piece is booked with quantity 1 and linked to its unique
                        // item id, or -1 when the print entry has none. stockTransactionID is
                        // overwritten on every piece, so after the loop it holds the last piece's
                        // transaction.
                        stockTransactionID = createStockRoomRecords(forUnique, productID, stockRoomID, sizeDefinitionID, qualityGradeID, reasonCodeID,
                                customerOwned, customerRelatedID, stockRoomLocationID, 1, storeWithStandardSize, supplier, poNumber, purchasePrice,
                                currencyID, transactionType, purchaseOrderLineID, stockTransferHeaderID, isReceiveItemIntoStockPO, pq.getUniqueItem() != null ? pq.getUniqueItem().getID() : -1, supplierDelNoteNumber, isUpdatingTransferStock);
                    }
                }
            }

            if (isUpdatingTransferStock) {
                StockTransferHelper sth = Main.getBean(StockTransferHelper.class);

                PurchaseOrderLine pol = null;
                // Outside purchase order receipts, the work order comes from the transfer header
                // and its stock delivery line must match product, size and grade. If there is no
                // such line, a localized exception stops the receipt before commit.
                if (!isReceiveItemIntoStockPO) {
                    String sqlWO = " select StockDeliveryWorkOrder_ID     " +
                                   "from STOCKTRANSFERHEADER STH    Where STH.StockTransferHeader_ID = " + stockTransferHeaderID;
                    int woID = ABSUtil.toInt(pdStockTransferHeader.selectOneColumnGeneric(sqlWO), 0);
                    sqlWO = " SELECT BILLTOCUSTOMERRELATED from workorder WHERE WORKORDER_ID = " + woID;
                    // selected product belongs only to a certain WO, check by grade also
                    WorkOrderLine wol = pdWorkOrderLine.getStockDeliveryLine(woID, productID, sizeDefinitionID, qualityGradeID);

                    if (wol == null) {
                        ABSResourceBundle res2 = null;
                        res2 = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res", getSession().getLocale());
                        throw new ServerArchipelException(res2.getString("msgSelectedProductBelongsWO"));
                    }
                    // The work order is linked only when a stock transaction was created, which
                    // means passive stock was recorded. The location's whole quantity is used for
                    // the link.
                    if (stockTransactionID > 0) {
                        stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID, wol.getID(), quantityPerStockRoomLocation);
                    }
                } else {
                    // For purchase order receipts, the transfer header is replaced by the
                    // unaccepted transfer header belonging to this line's order header.
                    pol = new PurchaseOrderLine(purchaseOrderLineID);
                    pdPurchaseOrderLine.load(pol);

                    stockTransferHeaderID = retrieveStockTransferHeaderID(pol);
                }
                // A transfer line id above -1 means a specific transfer line is being received.
                // Its quantities and those of its header are updated, and a unique item is marked
                // accepted. receiveItemIntoStockPO passes -1, so it always takes the other branch.
                if (stockTransferLineID > -1) {
                    pdStockTransferLine.updateQuantityReceivedForSDOPush(stockTransferLineID, quantityPerStockRoomLocation);
                    pdStockTransferHeader.updateQuantityReceivedForSDOPush(stockTransferHeaderID);
                    if (forUnique && pq != null && pq.getUniqueItem() != null) {
                        pdStockTransferUniqueItem.updateStockTransferUniqueItemAccepted(stockTransferHeaderID, stockTransferLineID, pq.getUniqueItem().getID());
                    }
                } else {
                    // check if quantity received is possible -- may have more quantity on the PO received in the receiving stock room
                    boolean result = sth.updateTransferStock(quantityPerStockRoomLocation, customerRelatedID, productID, sizeDefinitionID,
                            qualityGradeID, stockTransferHeaderID, primaryID, forUnique, isReceiveItemIntoStockPO, false, isGenerate, pol != null ? pol.isUniqueitem() : true);

                    if (!result) {
                        QualityGrade qq = new QualityGrade(qualityGradeID);
                        pdQualityGrade.loadInfo(qq);
                        handleFailureForStockTransfer(stockTransferHeaderID, qq);
                    }
                }
            }
        }
        // Without commitTransaction the caller owns the commit. Any exception thrown earlier in
        // this method leaves this commit unreached.
        if (commitTransaction) {
            Transaction.commit();
        }
        // Holds one entry per unique item created; non-unique receipts return an empty list.
        return arrayListToReturn;
    }

    /**
     * Looks up the transfer header that has ACCEPTED = 'N' and is linked as the internal purchase
     * order of the line's header. Returns 0 when the query yields no value.
     */
    public long retrieveStockTransferHeaderID(PurchaseOrderLine pol) throws ServerArchipelException {
        String sqlSTH =
                " select STOCKTRANSFERHEADER_ID  " +
                        "from STOCKTRANSFERHEADER STH where STH.ACCEPTED = 'N' " +
                        "AND STH.INTERNALPURCHASEORDERHEADER_ID = " + pol.getPurchaseOrderHeader().getID();
        return ABSUtil.toInt(pdStockTransferHeader.selectOneColumnGeneric(sqlSTH),0);
    }

    /**
     * Always throws. The message is made of two resource strings with the grade code between them,
     * followed by the work order number of the transfer header when that number is above 0. With
     * no number found (0), nothing is appended.
     */
    public void handleFailureForStockTransfer(long stockTransferHeaderID, QualityGrade qq) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        String sqlWONumber = "SELECT WO.WORKORDERNUMBER FROM STOCKTRANSFERHEADER STH, WORKORDER WO WHERE WO.WORKORDER_ID = STH.STOCKDELIVERYWORKORDER_ID";
        // The header id is applied as a SelectionCriteria condition on the join query, which links
        // the transfer header to its stock delivery work order.
        sc.addCondition("STH.STOCKTRANSFERHEADER_ID", SelectionCriteria.EQUAL, stockTransferHeaderID, SelectionCriteria.AND);

        long woNr = ABSUtil.toLong(pdStockTransferHeader.selectOneColumnGeneric(sqlWONumber, sc),0);

        ABSResourceBundle res2 = null;
        res2 = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res", getSession().getLocale());
        throw new ServerArchipelException(res2.getString("msgSelectedGradeBelongsWO1") + qq.getCode() + res2.getString("msgSelectedGradeBelongsWO2") + (woNr > 0 ? woNr : ""));
    }

    /**
     * Books one receipt line into stock and returns the new stock transaction id. It stores
     * quantities and a transaction, links the transaction to the PO line when there is one, then
     * runs FIFO and average price valuation. A ServerArchipelException raised inside goes to
     * ExceptionHandlerServer.handle, and the method then returns whatever id was set, -1 if none.
     */
    protected long createStockRoomRecords(boolean forUnique, long productID, long stockRoomID,
                                          long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean isCustomerOwned, long customerID,
                                          long stockRoomLocationID, int quantityPerStockRoomLocation, boolean storeWithStandardSize,
                                          Supplier supplier, long poNumber, double purchasePrice,
                                          long currencyID, long transactionType, long purchaseOrderLine, long stockTransferHeaderID,
                                          boolean isReceiveItemIntoStockPO, long uniqueItemLinkID, String supplierDelNoteNumber, boolean isUpdatingTransferStock)
            throws ServerArchipelException {
        long stockTransactionID = -1;
        // One clock reading supplies both the transaction date and the timestamp, so the two
        // always agree.
        long time = System.currentTimeMillis();
        try {
            long stockDefPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(
                    stockRoomID, productID, sizeDefinitionID, customerID, isCustomerOwned, true,
                    supplier == null ? -1 : supplier.getID());
            long stockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(
                    stockDefPerItemID, qualityGradeID, true);
            StockReservationPerGrade stockReservationPerGrade = new StockReservationPerGrade(stockResPerGradeID);
            // Only unique receipts pass their quantity here. Non-unique receipts pass 0, and their
            // quantity is added below either per grade or per location.
            stockRoomService.createOrStoreStockQuantity(stockResPerGradeID, stockRoomLocationID, forUnique ? quantityPerStockRoomLocation : 0, storeWithStandardSize);

            if (!forUnique) {
                // Depending on the service setting, non-unique quantity is kept on the reservation
                // per grade or on the stock quantity row for the location.
                if (!stockRoomService.isStoreNonUniquePerLocation()) {
                    //get StockReservationPerGrade again the stockResPerGradeID is correct
                    pdStockReservationPerGrade.loadInfo(stockReservationPerGrade);
                    stockReservationPerGrade.setQtyNonUnique(stockReservationPerGrade.getQtyNonUnique() + quantityPerStockRoomLocation);
                    pdStockReservationPerGrade.store(stockReservationPerGrade);
                } else {
                    // The row is looked up by reservation and location. A failed lookup yields 0,
                    // and the quantity is then added only when an existing row was found.
                    long stockQuantityID = 0;
                    try {
                        stockQuantityID = HelperService.getIDByCode(
                                "STOCKQUANTITY", "STOCKQUANTITY_ID",
                                "STOCKRESERVATIONPERGRADE_ID", stockResPerGradeID,
                                "STOCKROOMLOCATION_ID", stockRoomLocationID);
                    } catch (Exception ex) {
                        //no stock quantity row found
                        stockQuantityID = 0;
                    }
                    StockQuantity sq = new StockQuantity(stockQuantityID);
                    sq.setStockReservationPerGrade(new StockReservationPerGrade(stockResPerGradeID));
                    sq.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
                    if (stockQuantityID > 0) {
                        pdStockQuantity.load(sq);
                        sq.setQtyNonUnique(sq.getQtyNonUnique() + quantityPerStockRoomLocation);
                        pdStockQuantity.store(sq);
                    }
                }
            }
            // The stock transaction records the reservation, reason, quantity, type, location and
            // unique item link, and its id is what this method returns.
            stockTransactionID = stockRoomService.createOrStoreStockTransaction(
                    stockResPerGradeID, reasonCodeID, quantityPerStockRoomLocation,
                    forUnique, transactionType, false, new Date(time), new Timestamp(time),
                    -1, stockRoomLocationID, 0, 0, null, 0, 0, uniqueItemLinkID, -1, "");
            // For the purchase order types 12, 400 and 411, the transaction is updated with the PO
            // number. The last argument is 2 when the order header type is 0, and 1 otherwise.
            if (transactionType == 12
                    || transactionType == 400
                    || transactionType == 411) {

                int pohType = pdPurchaseOrderHeader.getPOHType(poNumber);
                pdStockTransaction.updateStockTransaction(stockTransactionID, transactionType,
                        stockResPerGradeID, poNumber, pohType == 0 ? 2 : 1);

            } else if (transactionType == 10
                    || transactionType ==  401
                    || transactionType == 402) {

                // For types 10, 401 and 402 with a transfer header, a fixed code, the header's
                // work order number and 3 are passed. Without a header, the original type and -999
                // placeholders are passed.
                pdStockTransaction.updateStockTransaction(
                        stockTransactionID
                        , stockTransferHeaderID > 0 ? ABSUtil.toLong(100010L, -1) : transactionType
                        , stockResPerGradeID
                        , stockTransferHeaderID > 0 ? pdStockTransferHeader.getWONumberFromStockTransferHeader(stockTransferHeaderID) : -999L
                        , stockTransferHeaderID > 0 ? 3 : -999);
            }

            // A purchase order link is created only for a positive line id, using the same
            // quantity and supplier delivery note number.
            if (purchaseOrderLine > 0) {
                stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransactionID, purchaseOrderLine, quantityPerStockRoomLocation, supplierDelNoteNumber);
            }

            QualityGrade qualityGrade = new QualityGrade(qualityGradeID);
            pdQualityGrade.loadInfo(qualityGrade);

            // Always called; processingForFIFOValuation checks its own module and grade conditions
            // before writing anything.
            processingForFIFOValuation(isCustomerOwned, quantityPerStockRoomLocation, supplier,
                    poNumber, purchasePrice, currencyID, stockDefPerItemID, stockReservationPerGrade, qualityGrade);

            // Average price valuation needs both the module and a grade whose valuation method is
            // 2. For purchase order receipts with no transfer header yet (0), the header is looked
            // up from the order line.
            if (hasModuleAvgPPValuation && qualityGrade.getStockValuationMethod() == 2) {
                if (isReceiveItemIntoStockPO) {
                    if (stockTransferHeaderID == 0) {
                        PurchaseOrderLine pol = new PurchaseOrderLine(purchaseOrderLine);
                        pdPurchaseOrderLine.load(pol);
                        stockTransferHeaderID = retrieveStockTransferHeaderID(pol);
                    }
                }

                // A null supplier is passed as -1, which makes recalculateAVGPP fall back to the
                // plant currency outside purchase order receipts.
                recalculateAVGPP(productID, sizeDefinitionID, qualityGradeID, stockRoomID, customerID,
                        supplier == null ? -1 : supplier.getID(), stockResPerGradeID,
                        reasonCodeID, stockTransactionID, quantityPerStockRoomLocation,
                        purchaseOrderLine, qualityGrade.getStockValuationMethod(), isReceiveItemIntoStockPO, qualityGrade.isNewGarment(),
                        stockTransferHeaderID, isUpdatingTransferStock);
            }
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        }
        return stockTransactionID;
    }

    /**
     * Adds a FIFO valuation layer only when the module is present, the stock is not customer
     * owned, the grade uses valuation method 1 and the grade is a new garment. Without a PO number
     * (0), the layer has origin 2, and its piece value comes from the stock definition converted
     * from the supplier's currency. Otherwise the layer has origin 1, and the purchase price is
     * converted from the given currency.
     */
    public void processingForFIFOValuation(boolean isCustomerOwned, int quantityPerStockRoomLocation, Supplier supplier,
                                           long poNumber, double purchasePrice, long currencyID, long stockDefPerItemID,
                                           StockReservationPerGrade stockReservationPerGrade, QualityGrade qualityGrade)
            throws ServerArchipelException {
        if (hasModuleFifoValuation
                && !isCustomerOwned
                && qualityGrade.getStockValuationMethod() == 1
                && qualityGrade.isNewGarment()) {

            StockDefinitionPerItem sdpi = new StockDefinitionPerItem(stockDefPerItemID);
            pdStockDefinitionPerItem.loadInfo(sdpi);
            double pieceValue = purchasePrice;
            int origin = 0;

            Long poNumberW = null;
            if (poNumber == 0) {
                origin = 2;
                pieceValue = stockRoomService.getPieceValue(sdpi);
                pieceValue = stockRoomService.convertToPlantCurrency(pieceValue, supplier.getCurrency());
            } else {
                origin = 1;
                pieceValue = stockRoomService.convertToPlantCurrency(pieceValue, new Currency(currencyID));
                // The PO number is stored only for origin 1 layers; origin 2 layers keep null.
                poNumberW = poNumber;
            }

            // The received quantity is passed in both quantity positions of the new layer.
            StockValueFifo stockValueFifo = new StockValueFifo(stockReservationPerGrade,
                    1, origin, pieceValue, quantityPerStockRoomLocation,
                    quantityPerStockRoomLocation, poNumberW, null, null);
            stockRoomService.createOrStoreStockValueFifo(stockValueFifo);
        }
    }

    /**
     * Gathers the inputs for computeAVGPP: the loaded stock room, the currency the price is quoted
     * in and the transport cost percentage. For purchase order receipts, product, size, grade and
     * customer are taken from the order line and header instead of the arguments. SQL and
     * application exceptions are passed to ExceptionHandlerServer.handle.
     */
    public void recalculateAVGPP(long productID, long sizeDefinitionID, long qualityGradeID,
                                 long stockRoomID, long customerID, long supplierID, long srpgId, long reasonCodeID, long stockTransactionId,
                                 int m_quantity, long purchaseOrderLine, int stockValuationMethod, boolean isReceiveItemIntoStockPO, boolean isNewGarment,
                                 long stockTransferHeaderID, boolean isUpdatingTransferStock) throws ServerArchipelException {
        try {
            PurchaseOrderLine poLine = new PurchaseOrderLine(purchaseOrderLine);
            PurchaseOrderHeader poHeader = null;
            // A placeholder that every branch below replaces before pdCurrency.loadInfo runs.
            Currency comparedCurrency = new Currency(-1);

            StockRoom sr = new StockRoom(stockRoomID);
            pdStockRoom.loadInfo(sr);

            if (isReceiveItemIntoStockPO) {
                poLine = new PurchaseOrderLine(purchaseOrderLine);
                pdPurchaseOrderLine.load(poLine);

                poHeader = new PurchaseOrderHeader(poLine.getPurchaseOrderHeader().getID());
                pdPurchaseOrderHeader.load(poHeader);
                productID = poLine.getProduct().getID();
                sizeDefinitionID = poLine.getSizeDefinition().getID();
                stockRoomID = poHeader.getStockRoom().getID();
                qualityGradeID = poLine.getQualityGrade().getID();
                // Stock not owned by a customer is marked with -1, which computeAVGPP uses to pick
                // the ownership filter.
                customerID = poHeader.getCustomer() != null ? poHeader.getCustomer().getID() : -1;
                comparedCurrency = poHeader.getCurrency();
            } else {
                // Outside purchase order receipts, the price is taken to be in the supplier's
                // currency. Without a supplier (-1), it is taken to be in the plant country's
                // default currency.
                if (supplierID != -1) {
                    Supplier supplier = new Supplier(supplierID);
                    pdSupplier.load(supplier);
                    comparedCurrency = supplier.getCurrency();
                } else {
                    // The plant country's default currency is used here.
                    comparedCurrency = new Currency(HelperService.getIDByCode(
                            "COUNTRY", "COUNTRY_ID", "DEFAULTCURRENCY_ID", getSession().getCurrentBusinessUnit().getPlant().getCountry().getID()));
                }
            }

            pdCurrency.loadInfo(comparedCurrency);

            // Transport cost only applies to purchase order receipts; the supplier id is used as
            // passed, not the order's supplier.
            int transportCostPerc = getTransportCostPerc(productID, sizeDefinitionID, supplierID, isReceiveItemIntoStockPO);
            computeAVGPP(productID, sizeDefinitionID, qualityGradeID, customerID, srpgId, reasonCodeID, stockTransactionId, m_quantity,
                    isReceiveItemIntoStockPO, stockTransferHeaderID, isUpdatingTransferStock, poLine, poHeader, comparedCurrency, sr, transportCostPerc, isNewGarment);

        } catch (ServerArchipelException | SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Computes the new average purchase price as a weighted mean of the stock already held and
     * this receipt, then writes a StockValueAvgpp record. The same price is also stored as the
     * stock transaction's calculation price.
     */
    public void computeAVGPP(long productID, long sizeDefinitionID, long qualityGradeID,
                             long customerID, long srpgId, long reasonCodeID, long stockTransactionId, int m_quantity,
                             boolean isReceiveItemIntoStockPO, long stockTransferHeaderID, boolean isUpdatingTransferStock,
                             PurchaseOrderLine poLine, PurchaseOrderHeader poHeader, Currency comparedCurrency,
                             StockRoom sr, int transportCostPerc, boolean isNewGarment) throws SQLException, ServerArchipelException {
        double m_prevAvgPrice = 0;
        long m_totalQtyStock = 0;
        double m_exchangeRate = 0;
        double m_pieceValue = 0;
        long m_prevQtyStock = 0;
        double m_stockValue = 0;
        double m_newAvgPrice = 0;
        double m_purchasePrice = 0;

        // The previous average price of the receiving reservation per grade is the weight for the
        // existing stock.
        m_prevAvgPrice = pdStockRoom.determineCurrentAveragePurchasePrice(srpgId);
        // Choosing the price of the receipt: a transfer with a header uses the source room's
        // current average, and a plain receipt without a header reuses the previous average. For
        // example, a previous average of 10 gives a piece value of 10 and keeps the average at 10
        // when no currency conversion applies. Any other combination leaves the price at 0.
        if (!isReceiveItemIntoStockPO) {
            if (isUpdatingTransferStock && stockTransferHeaderID > 0) {
                long sourceSRPGId = getSourceStockResPerGradeID(stockTransferHeaderID, productID, sizeDefinitionID, qualityGradeID);
                if (sourceSRPGId > 0) {
                    m_purchasePrice = pdStockRoom.determineCurrentAveragePurchasePrice(sourceSRPGId);
                }
            } else if (!isUpdatingTransferStock && stockTransferHeaderID <= 0) {
                m_purchasePrice = m_prevAvgPrice;
            }
        } else {
            // For purchase order receipts in transfer mode, a positive line price is used first,
            // and the source room's average only when the line has no price. Outside transfer
            // mode, the line price is always used.
            if (isUpdatingTransferStock) {
                if (poLine.getPurchasePrice() > 0) {
                    m_purchasePrice = poLine.getPurchasePrice();
                } else if (stockTransferHeaderID > 0) {
                    long sourceSRPGId = getSourceStockResPerGradeID(stockTransferHeaderID, productID, sizeDefinitionID, qualityGradeID);
                    if (sourceSRPGId > 0) {
                        m_purchasePrice = pdStockRoom.determineCurrentAveragePurchasePrice(sourceSRPGId);
                    }
                }
            } else {
                m_purchasePrice = poLine.getPurchasePrice();
            }
        }

        // Totals non-unique reservation quantities plus all stock quantity rows, unique, unique
        // with modifications and non-unique, for this product, size and grade. The total spans
        // every stock room managed by the same business unit as the receiving room.
        String sql =
                "select  sum(srg.qtynonunique) +  sum(coalesce((select sum(sq.qtyunique + sq.qtyuniquewithmodifications + sq.qtynonunique )  " +
                        "              from stockquantity sq               where sq.stockreservationpergrade_id = srg.stockreservationpergrade_id),0)) total " +
                        " from stockreservationpergrade srg, stockdefinitionperitem sdi, stockroom s " +
                        " where sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id " +
                        " and sdi.product_id = " + productID + " and sdi.sizedefinition_id = " + sizeDefinitionID + " and sdi.stockroom_id = s.stockroom_id ";

        // Customer-owned stock is filtered to that customer. A customer id of -1 selects stock not
        // owned by a customer.
        if (customerID != -1) {
            sql += " and sdi.customerowned = 'Y'  and sdi.customer_id = " + customerID;

        } else {
            sql += " and sdi.customerowned = 'N' ";
        }
        sql += " and srg.qualitygrade_id = " + qualityGradeID + " and s.managedbybu_id =  " + sr.getManagedByBU().getID();

        // Defaults to 0 when the query yields no value.
        m_totalQtyStock = ABSUtil.toInt(pdStockTransferHeader.selectOneColumnGeneric(sql), 0);

        // get TRANSIT stock from this stock room
        long m_totalQtyUniqueTransitOut = pdStockRoom.getTransitInOut(sr.getID(), customerID, productID, sizeDefinitionID, qualityGradeID, isNewGarment, false, 2, false);
        // Stock in transit out of this room and stock already picked, both unique and non-unique,
        // is added to the total so that it still counts as held stock.
        long m_totalQtyNonUniqueTransitOut = pdStockRoom.getTransitInOut(sr.getID(), customerID, productID, sizeDefinitionID, qualityGradeID, isNewGarment, false, 0, false);
        // get pick stock from this stock room
        long m_totalQtyUniquePicked = pdStockRoom.getPicked(sr.getID(), customerID, productID, sizeDefinitionID, qualityGradeID, isNewGarment, 2, false);
        long m_totalQtyNonUniquePicked = pdStockRoom.getPicked(sr.getID(), customerID, productID, sizeDefinitionID, qualityGradeID, isNewGarment, 0, false);
        // SUM of transit
        m_totalQtyStock +=
                + m_totalQtyUniqueTransitOut
                + m_totalQtyNonUniqueTransitOut
                + m_totalQtyUniquePicked
                + m_totalQtyNonUniquePicked;

        // When the business unit's plant currency differs from the price currency, the price
        // currency's exchange rate converts the price. Otherwise the rate is 1.
        Currency receivingStockRoomCurrency = pdCurrency.getPlantCurrencyByBU(sr.getManagedByBU().getID());
        if (receivingStockRoomCurrency != null && (receivingStockRoomCurrency.getID() != comparedCurrency.getID())) {
            m_exchangeRate = comparedCurrency.getExchangeRate();
            m_pieceValue = m_exchangeRate * m_purchasePrice;
        } else {
            m_exchangeRate = 1;
            m_pieceValue = m_purchasePrice;
        }
        // The total is treated as already including this receipt, so subtracting the received
        // quantity gives the previous stock. For example: total 20, received 5, piece value 12,
        // transport 5% and previous average 10 give a previous stock of 15, a value of
        // 5*12*105/100 + 15*10 = 213, and a new average of 213/20 = 10.65.
        m_prevQtyStock = m_totalQtyStock - m_quantity;
        m_stockValue =
                m_quantity * m_pieceValue * (100 + transportCostPerc) / 100 + m_prevQtyStock * m_prevAvgPrice;
        // A total of 0 divides by 1 instead, so the new average is then just the computed stock
        // value.
        m_newAvgPrice = m_stockValue / (m_totalQtyStock == 0 ? 1 : m_totalQtyStock);


        StockValueAvgpp svAVGPP = new StockValueAvgpp();
        svAVGPP.setProductLink(new ProductLink(productID));
        svAVGPP.setSizeDefinitionLink(new SizeDefinitionLink(sizeDefinitionID));
        svAVGPP.setQualityGrade(new QualityGrade(qualityGradeID));
        if (customerID != -1) {
            svAVGPP.setCustomerLink(new CustomerLink(customerID));
            svAVGPP.setCustomerOwned(true);
        } else {
            svAVGPP.setCustomerOwned(false);
        }
        svAVGPP.setTransactionDate(new Timestamp(System.currentTimeMillis()));
        // Transaction type 1 is written for every record here. The origin is 1 for purchase order
        // receipts and 2 otherwise.
        svAVGPP.setTransactionType(1);
        svAVGPP.setOrigin(isReceiveItemIntoStockPO ? 1 : 2);
        svAVGPP.setStockRoom(new StockRoom(sr.getID()));
        svAVGPP.setQuantity(m_quantity);
        svAVGPP.setPurchasePrice(m_purchasePrice);
        svAVGPP.setPurchaseCurrency(comparedCurrency);
        svAVGPP.setExchangeRate(m_exchangeRate);
        svAVGPP.setPieceValue(m_pieceValue);
        svAVGPP.setPrevStockQty(m_prevQtyStock);
        svAVGPP.setPrevAvgPurchasePrice(m_prevAvgPrice);
        svAVGPP.setActualStockQuantity(m_totalQtyStock);
        svAVGPP.setAvgPurchasePrice(m_newAvgPrice);
        // The stock value is always expressed in the plant country's default currency, whatever
        // the purchase currency.
        long currencyCountryID = HelperService.getIDByCode(
                "COUNTRY", "COUNTRY_ID", "DEFAULTCURRENCY_ID", getSession().getCurrentBusinessUnit().getPlant().getCountry().getID());
        svAVGPP.setStockValueCurrency(new Currency(currencyCountryID));//plant country default currency
        svAVGPP.setRemark(null);
        svAVGPP.setReasonCode(new ReasonCode(reasonCodeID));
        svAVGPP.setStockTransaction(new StockTransaction(stockTransactionId));
        // Only purchase order receipts load a header, so the order number is set only then.
        if (isReceiveItemIntoStockPO) {
            svAVGPP.setPurchaseOrderNumber(poHeader.getPurchaseOrderNumber());
        }
        pdStockValueAvgpp.create(svAVGPP);
        // The transaction is reloaded and stored with the new average as its calculation price.
        StockTransaction st = new StockTransaction(stockTransactionId);
        pdStockTransaction.load(st);
        st.setCalculationPrice(m_newAvgPrice);
        pdStockTransaction.store(st);
    }

    /**
     * Reads the supplier product's transport cost percentage for purchase order receipts; every
     * other receipt returns 0.
     */
    public int getTransportCostPerc(long productID, long sizeDefinitionID, long supplierID, boolean isReceiveItemIntoStockPO) throws ServerArchipelException {
        int transportCostPerc = 0;
        if (isReceiveItemIntoStockPO) {
            transportCostPerc = pdSupplierProduct.getTransportCostPercentage(supplierID, productID, sizeDefinitionID);
        }
        return transportCostPerc;
    }

    /**
     * Finds the reservation per grade of the transfer's source stock room for this product, size
     * and grade, stock not owned by a customer. A failed source room lookup becomes -1. The method
     * returns -1 when no stock definition id above 0 is returned.
     */
    public long getSourceStockResPerGradeID(long stockTransferHeaderID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {

        long sourceStockroomID = -1;
        long sourceStockResPerGradeID = -1;
        try {
            sourceStockroomID = HelperService.getIDByCode(
                    "STOCKTRANSFERHEADER", "STOCKTRANSFERHEADER_ID", "SOURCESTOCKROOM_ID", stockTransferHeaderID);
        } catch (Exception ex) {
            sourceStockroomID = -1;
        }
        long sourceStockDefinitionPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(sourceStockroomID,
                productID, sizeDefinitionID, -1, false, false);
        if (sourceStockDefinitionPerItemID > 0) {
            sourceStockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(sourceStockDefinitionPerItemID, qualityGradeID, false);
        }
        return sourceStockResPerGradeID;
    }

    /**
     * Returns the actual price of the first matching supplier product for this room, supplier,
     * product and size, filtered to supplier type "Ext". Returns 0.0 when the collection is null
     * or empty.
     */
    public double determineSupplierPurchasePrice(long productID, long sizeDefinitionID, long stockRoomID, long supplierID) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("filterOnSupplierType", SelectionCriteria.EQUAL, "Ext", SelectionCriteria.AND);
        sc.addCondition("selectForStockRoomID", SelectionCriteria.EQUAL, stockRoomID, SelectionCriteria.AND);
        sc.addCondition("selectForSupplierID", SelectionCriteria.EQUAL, supplierID, SelectionCriteria.AND);
        sc.addCondition("selectForProductID", SelectionCriteria.EQUAL, productID, SelectionCriteria.AND);
        sc.addCondition("selectForSizeDefinitionID", SelectionCriteria.EQUAL, sizeDefinitionID, SelectionCriteria.AND);
        ArrayList allSupplierProducts = pdSupplierProduct.getCollectionForSupplierType(sc);

        if (allSupplierProducts != null && allSupplierProducts.size() > 0) {
            return ((SupplierProduct) allSupplierProducts.get(0)).getActualPrice().getPrice();
        }
        return 0.0;
    }
}
