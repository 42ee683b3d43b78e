package obvatia.bl.billing;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

/** 
 * Billing Service
 *
 */
@Service  
@SuppressWarnings("unchecked")
public class BillingService extends GenericService {


    private IPDRouteControl pdRouteControl;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDSoilCount pdSoilCount;
    private IPDStop pdStop;
    private IPDPlant pdPlant;
    private IPDStraightEvenReturn pdStraightEvenReturn;
    private IPDPackingNote pdPackingNote;
    private IPDDeliveryScan pdDeliveryScan;
    private IPDUniqueItemRoute pdUniqueItemRoute;
    private IPDBatchJobContent pdBatchJobContent;
    private IPDBatchJob pdBatchJob;
    private IPDWorkOrder pdWorkOrder;
    private IPDTruck pdTruck;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDBagTag pdBagTag;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDClientDeliveryNote pdClientDeliveryNote;


    /**
     * Process and store a Complete Soil Count, with or without the internal calc module,
     * and register it in the current batch job when requested.
     * @param soilCount
     * @param useBatchJob
     * @param fromClient
     * @throws ServerArchipelException
     */
    public void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob, boolean fromClient, long cleanroomBatchID, String customerContainer, long sterilizationDate) throws ServerArchipelException {
        Date today = new Date(System.currentTimeMillis());
        try {
            int countMode = 0;
            if (fromClient) {
                countMode = AppServer.getIntSettingValue("COUNTMODE");
            }    
            if (!hasInternalCalcModule()) {   
                // Count mode 1 only reloads the quantities and never stores the soil count; the
                // mode is read from settings only for client calls, otherwise it stays 0 and the
                // count is stored.
                if (countMode != 1) {        
                    try {
                        pdSoilCount.store(soilCount);
                    } catch (RecordChangedException rce) {
                        reloadSoilQuantities(soilCount, countMode);
                        pdSoilCount.store(soilCount);                                            
                    }                    
                } else {
                    reloadSoilQuantities(soilCount, countMode);            
                }
            } else {               
                // lines are grouped per soil count; each group is stored as its own soil count
                ArrayList allLines = soilCount.getAllSoilLines();
                if (allLines != null && allLines.size() > 0) {                    
                    // -1 acts as a sentinel so the first line always starts a new group.
                    long soilCountID = -1;
                    ArrayList soilLinesTemp = new ArrayList();
                    SoilCount soilCountTemp = null;
                    for (int j = 0; j < allLines.size(); j++) {
                        SoilCountLine sclTemp = (SoilCountLine)allLines.get(j);
                        // Lines are grouped by consecutive soil count ID, so lines of one soil
                        // count must be adjacent in the list; if the same ID reappears later, a
                        // second group loads and stores that soil count again.
                        if (sclTemp.getSoilCount().getID() != soilCountID) {
                            soilCountID = sclTemp.getSoilCount().getID();
                            if (soilCountTemp != null) {
                                if (countMode != 1) {        
                                    try {
                                        pdSoilCount.store(soilCountTemp);
                                    } catch (RecordChangedException rce) {
                                        reloadSoilQuantities(soilCountTemp, countMode);
                                        pdSoilCount.store(soilCountTemp);                                            
                                    }
                                } else {
                                    reloadSoilQuantities(soilCountTemp, countMode);
                                }
                            }
                            soilCountTemp = new SoilCount(sclTemp.getSoilCount().getID());
                            pdSoilCount.loadInfo(soilCountTemp);                        
                            soilLinesTemp = new ArrayList();
                            soilCountTemp.setAllSoilLines(soilLinesTemp);
                            soilLinesTemp.add(sclTemp);                        
                        } else {
                            soilLinesTemp.add(sclTemp);
                        }
                    }
                    // Stores the last group, which the loop never reaches because there is no
                    // following ID change; unlike the in-loop store, a RecordChangedException here
                    // is not retried after reloading.
                    if (countMode != 1) {        
                        pdSoilCount.store(soilCountTemp);
                    } else {
                        reloadSoilQuantities(soilCountTemp, countMode);            
                    }
                }
            }
            SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = (SettlementAndSoilCountProcessing)Main.getBean(SettlementAndSoilCountProcessing.class);
            // Batch handling in the settlement step is requested only when the count both uses a
            // batch job and comes from the client.
            Date date = settlementAndSoilCountProcessing.processCompleteSoilCount(soilCount, (useBatchJob && fromClient), cleanroomBatchID, customerContainer, false, ABSUtil.fromLongToDate(sterilizationDate));
            boolean useWsp = false;
            try {
                useWsp = AppServer.getInstance().hasModule("WSP");
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            if ((useBatchJob) && (useWsp)) {
                // A free batch job of the current plant department without a workstation (-1) is
                // preferred; a workstation-bound one is looked up only when none was found and the
                // session holds no batch job yet.
                BatchJob bj = pdBatchJob.getFirstFreeBatchJob(getSession().getCurrentPlantDepartmentID(), -1);
                if (bj != null) {
                    getSession().setCurrentBatchJob(bj);
                }
                if (bj == null) {
                    if (getSession().getCurrentBatchJob() == null) {
                        bj = pdBatchJob.getFirstFreeBatchJob(getSession().getCurrentPlantDepartmentID(), getSession().getWorkstation().getID());
                        getSession().setCurrentBatchJob(bj);
                    }
                }
                // With WSP active, processing cannot continue without a batch job, so the missing
                // batch raises an error that the outer catch rolls back.
                if (getSession().getCurrentBatchJob() == null){
                    throw new ServerArchipelException(getResourceBundle().getString("msgNoBatchFound"));
                }
                // A batch job picked up without a workstation is claimed for the current
                // workstation and stored.
                if (getSession().getCurrentBatchJob().getWorkstation() == null){
                    getSession().getCurrentBatchJob().setWorkstation(getSession().getWorkstation());
                    pdBatchJob.store(getSession().getCurrentBatchJob());
                }
            }

            if (useBatchJob) {
                if (getSession().getCurrentBatchJob() != null) {
                    pdBatchJob.loadInfo(getSession().getCurrentBatchJob());
                    // Status 3 is treated as a closed batch job: nothing is added to it and only a
                    // log entry is written.
                    if (getSession().getCurrentBatchJob().getStatus() != 3)  {
                        long id = 0;
                        try {
                            // Looks for existing content of this batch job for the same
                            // department; a lookup failure is only logged and leaves id 0, so new
                            // content is created instead.
                            id = HelperService.getIDByCode("BATCHJOBCONTENT", "BATCHJOBCONTENT_ID", "BATCHJOB_ID", Long.valueOf(getSession().getCurrentBatchJob().getID()), "DEPARTMENT_LINK_ID", Long.valueOf(soilCount.getDistributionPoint().getDepartment().getID()));
                        } catch (Exception e) {
                            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                        }
                        BatchJobContent bjc = new BatchJobContent(id);
                        if (id > 0) {
                            pdBatchJobContent.load(bjc);
                            bjc.setBulk(true);
                            pdBatchJobContent.store(bjc);
                        } else {
                            bjc.setBatchJob(getSession().getCurrentBatchJob());
                            bjc.setDepartment(soilCount.getDistributionPoint().getDepartment());
                            bjc.setBulk(true);
                            // A date from the settlement step that is today or earlier is dropped
                            // for client calls, so the next delivery date from tomorrow on is
                            // calculated instead.
                            if (date != null && fromClient && ABSUtil.compareSQLDates(date, today) <= 0) {
                                date = null;
                            }
                            bjc.setPlannedDeliveryDate((date != null) ? date : contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(today, 1), soilCount.getDistributionPoint().getDepartment().getCustomer().getID(), soilCount.getDistributionPoint().getDepartment().getID(), 0, true, soilCount.getDistributionPoint().getDeliveryPoint().getID()));
                            bjc.setStatus(1);
                            pdBatchJobContent.create(bjc);
                        }
                    } else {
                        ExceptionHandlerServer.addToLog("current batch job " + getSession().getCurrentBatchJob().getBatchnumber() + " has status closed, please check it ! ");
                    }
                }
            }

        } catch (ServerArchipelException ex) {
            Transaction.rollback();
            ExceptionHandlerServer.handle(ex);
        }
    }

    
    /**
     * Process and store a Complete Soil Count Bag Tag used between PWA and Client and the internal calc module     
     * @param soilCount
     * @param customerID
     * @throws ServerArchipelException
     */
    public void processCompleteSoilCountBagTag(SoilCount soilCount, long customerID) throws ServerArchipelException {        
        try {
            try {
                pdSoilCount.store(soilCount);
            } catch (RecordChangedException rce) {
                // On a concurrent change quantities are reloaded and the store retried once; any
                // failure in the whole method rolls back the transaction.
                reloadSoilQuantities(soilCount, 0, true);            
                pdSoilCount.store(soilCount);                                            
            }               
            pdBagTag.updateSortedBagTag(soilCount.getBagTag().getID());
            pdStop.processScanBagTag(soilCount.getBagTag().getID());               
            RouteControl rc = pdBagTag.getBagTagRouteControl(soilCount.getBagTag().getID());
            if (rc != null) {
                // Soil count status 2 is set on the route control of the bag tag, when the bag tag
                // has one.
                pdRouteControl.updateColumn("ROUTECONTROL","SOILCOUNTSTATUS",rc.getID(), Integer.valueOf(2));
            }                
            boolean recordOnSiteInventory = false;
            try {                    
                recordOnSiteInventory = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY");
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }                        
            SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = (SettlementAndSoilCountProcessing)Main.getBean(SettlementAndSoilCountProcessing.class);
            // -999 is passed as the first argument as it stands.
            settlementAndSoilCountProcessing.processCompleteSoilHeaderBagTag(-999, soilCount, recordOnSiteInventory, customerID);
        } catch (Exception ex) {
            Transaction.rollback();
            ExceptionHandlerServer.handle(ex);
        }
    }


    /**
     * Check if a soilcount should be processed using internal calculation.
     * @return true if the plant of the current business unit has the internal calc module
     */
    public boolean hasInternalCalcModule() throws ServerArchipelException {
        boolean hasInternalCalcModule = false;
        try {
            String plantCode = getSession().getCurrentBusinessUnit().getPlant().getCode();
            // The plant code is looked up through the business unit when the session's plant
            // carries none; any failure counts as having no internal calc module.
            if (plantCode == null){
                plantCode = pdPlant.getPlantCodeForBusinessUnit(getSession().getCurrentBusinessUnit().getID());
            }
            hasInternalCalcModule = AppServer.getInstance().hasModule(plantCode, "INTERNALCALC");
        } catch (Exception ex) {
            hasInternalCalcModule = false;
            ExceptionHandlerServer.handle(ex);
        }
        return hasInternalCalcModule;
    }

    /** 
     * Delete one invoice after cleaning its additional info according to the action type
     * @param actionType 	
     * @param invoiceID
    */
    public void deleteOneInvoice(int actionType, long invoiceID, boolean restore) throws ServerArchipelException {
        // The action type selects which additional info is cleaned first; any other value skips
        // cleaning and the invoice is still removed.
        switch (actionType) {
            case 1:
                pdInvoiceHeader.cleanAdditionalInfo(invoiceID);
                break;
            case 2:
                pdInvoiceHeader.cleanAdditionalInfoFinal(invoiceID, restore);
                break;
            case 3:
                pdInvoiceHeader.cleanAdditionalInfoOldFinal(invoiceID);
                break;
            default:
                break;
        }
        pdInvoiceHeader.remove(invoiceID);
    }
    
    

    /**
     * Cancel a stop and put back related data like packing notes, scans.
     * because can be Stop or moved stop there are different paths while cancelling
     * @param stopID
     * @param reactivateStop
     */
    public void cancelStop(long stopID, boolean reactivateStop) throws ServerArchipelException {        
        Stop stop = new Stop(stopID);
        pdStop.loadInfo(stop);
        int sysSettingDeliveryDateDetermination = AppServer.getIntSettingValue("DELIVERYDETERMINATION");
        boolean hasPWBBasis = AppServer.getInstance().hasModule("PWBBASIS");
        boolean ssPWBScanByRoute = AppServer.getBooleanSettingValue("PWBSCANBYROUTE");
        // Status 0 or 4 is cancelled in place by setting status 1; any other status is handled as
        // a moved stop through its move-out origin.
        if (stop.getStatus() == 0 || stop.getStatus() == 4) {
            stop.setStatus(1);
            pdStop.store(stop);
            pdStraightEvenReturn.updateRecordsForCancelStop(stopID);
            pdPackingNote.updatePackingNotesForCancelStop(stopID);
            pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopID, -1);
            if (hasPWBBasis && ssPWBScanByRoute) {
                pdClientDeliveryNote.updateClientDeliveryNotesForCancelStop(stopID);
            }
            if (sysSettingDeliveryDateDetermination == 1) {
                pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopID, false, -1,-1,null, false);
            }
            pdWorkOrder.updateWorkOrdersForCancelStop(stopID);
            stop.getRouteControl().setPackingstatus(0);
            pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(stop.getRouteControl(),false);
        } else {
            stop.setMoveOutStop(pdStop.getMoveOutStop(stopID));
            Stop originalStop = stop.getMoveOutStop();
            // When no original stop is found, nothing besides the packing status reset and the bag
            // tag handling is done for a moved stop.
            if (originalStop != null) {
                // Without reactivation the original stays cancelled (status 1), the data of this
                // stop is rolled back as for a plain cancel, and this stop is deleted.
                if (!reactivateStop) {
                    originalStop.setMoveToStop(null);
                    originalStop.setStatus(1);
                    pdStop.store(originalStop);
                    pdStraightEvenReturn.updateRecordsForCancelStop(stopID);
                    pdPackingNote.updatePackingNotesForCancelStop(stopID);
                    pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopID, -1);
                    if (hasPWBBasis && ssPWBScanByRoute) {
                        pdClientDeliveryNote.updateClientDeliveryNotesForCancelStop(stopID);
                    }
                    if (sysSettingDeliveryDateDetermination == 1) {
                        pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopID, false, -1,-1,null, false);
                    }
                    pdWorkOrder.updateWorkOrdersForCancelStop(stopID);
                    pdStop.remove(stopID);
                } else {
                    Stop movedOutOriginal = pdStop.getMoveOutStop(originalStop.getID());
                    // The original gets status 3 when it was itself moved out of another stop,
                    // otherwise it is reactivated with status 0.
                    if (movedOutOriginal != null) {
                        originalStop.setStatus(3);
                        originalStop.setMoveOutStop(movedOutOriginal);
                    } else {
                        originalStop.setStatus(0);
                    }
                    originalStop.setMoveToStop(null);
                    pdStop.store(originalStop);

                    // The route control is loaded first because the following updates read its
                    // route, driving date and truck.
                    pdRouteControl.loadInfo(originalStop.getRouteControl());

                    pdStraightEvenReturn.updateRecordsForMoveStop(stopID, originalStop.getID());
                    pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopID, originalStop.getRouteControl().getID());
                    if (sysSettingDeliveryDateDetermination == 1) {
                        pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopID, true, originalStop.getRouteControl().getRoute().getID(), originalStop.getID(), originalStop.getRouteControl().getDrivingDate(), true);
                        pdUniqueItemRoute.updateUniqueItemsForMoveStop(stopID, -1, originalStop.getRouteControl().getRoute().getID(), originalStop.getID(), originalStop.getRouteControl().getDrivingDate());
                    }
                    pdDeliveryVariations.updateProcessedDeliveryVariationsForMoveStop(stopID, originalStop.getRouteControl().getDrivingDate());
                    pdPackingNote.updatePackingNotesForMoveStop(stopID, originalStop.getID(), originalStop.getRouteControl(), originalStop.getStopNumber(), originalStop.getRouteControl().getDrivingDate());
                    if (hasPWBBasis && ssPWBScanByRoute) {
                        pdClientDeliveryNote.updateClientDeliveryNotesForMoveStop(stopID, originalStop.getID(), originalStop.getRouteControl(), originalStop.getStopNumber(), originalStop.getRouteControl().getDrivingDate());
                    }
                    boolean hasWashRoom = false;
                    try {
                        hasWashRoom = AppServer.getInstance().hasModule("WASHROOM");
                    } catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                    }
                    if (hasWashRoom) {
                        pdRouteControl.loadDetails(originalStop.getRouteControl());
                        pdRouteControl.load(stop.getRouteControl());

                        ArrayList pnIDs = pdPackingNote.getPackingNotesToMove(originalStop.getID());
                        ArrayList woIDs = pdWorkOrder.updateMountingAndSalesOrdersToMove(stop.getRouteControl().getID(), stop.getID(), originalStop.getRouteControl(), originalStop.getID());
                        pdTruck.loadInfo(stop.getRouteControl().getTruck());
                        pdTruck.loadInfo(originalStop.getRouteControl().getTruck());

                        // Each moved work order and packing note is committed on its own, so
                        // earlier moves stay saved if a later one fails.
                        if ((woIDs.size() > 0 || pnIDs.size() > 0)) {
                            Iterator itWo = woIDs.iterator();
                            while (itWo.hasNext()) {
                                ArrayList woData = (ArrayList) itWo.next();
                                long woID = (Long) woData.get(0);
                                int origin = (Integer) woData.get(1);
                                processWorkOrderToMove(woID, origin, stop.getRouteControl().getTruck().getStockRoomLocation().getID(), originalStop.getRouteControl().getTruck().getStockRoomLocation().getID(), false, originalStop.getRouteControl().getDrivingDate());
                                Transaction.commit();
                            }
                            Iterator itPn = pnIDs.iterator();
                            while (itPn.hasNext()) {
                                long woID = (Long) itPn.next();
                                // Packing notes are processed as origin 90.
                                processWorkOrderToMove(woID, 90, stop.getRouteControl().getTruck().getStockRoomLocation().getID(), originalStop.getRouteControl().getTruck().getStockRoomLocation().getID(), true, originalStop.getRouteControl().getDrivingDate());
                                Transaction.commit();
                            }
                        }
                    } else {
                        pdWorkOrder.updateWorkOrdersForMoveStop(stopID, originalStop.getID(), originalStop.getRouteControl(), originalStop.getStopNumber(), originalStop.getRouteStop() == null ? -1 : originalStop.getRouteStop().getID());
                    }
                    // The driving date is read directly and may come back as a Timestamp or a
                    // Date, so both are converted to a Date.
                    Object drivingDateObject = pdRouteControl.selectOneColumnGeneric("select drivingDate from routeControl where routeControl_id = " + stop.getRouteControl().getID());
                    stop.getRouteControl().setDrivingDate((drivingDateObject instanceof Timestamp) ? ABSUtil.fromTimestampToDate((Timestamp) drivingDateObject) : (Date) drivingDateObject);
                    // Unprocessed delivery variations are shifted only when the two driving dates
                    // differ.
                    if (ABSUtil.compareSQLDates(originalStop.getRouteControl().getDrivingDate(), stop.getRouteControl().getDrivingDate()) != 0) {
                        pdDeliveryVariations.updateNotProcessedDeliveryVariationsForMoveStop(stop.getID(), originalStop.getRouteControl().getDrivingDate(), stop.getRouteControl().getDrivingDate());
                    }
                    pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(originalStop.getRouteControl(),true);
                    pdStop.remove(stopID);
                }
                // Both branches of a moved stop reset the packing status of this stop's route
                // control.
                stop.getRouteControl().setPackingstatus(0);
                pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(stop.getRouteControl(),false);
            }
        }
        // Bag tags still linked to the stop are moved to the customer's next available stop on or
        // after its driving date for the bag tag's delivery point; an ID of 0 means none was
        // found, and then route, stop and planned date are cleared.
        if (AppServer.getInstance().hasModule("BAGTAGS")) {
            // move the bag tags of this stop to the next available stop of the customer
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("STOP", 1, Long.valueOf(stop.getID()), 9);
            ArrayList bagTags = pdBagTag.getCollection(sc);
            Iterator it = bagTags.iterator();
            while (it.hasNext()) {
                BagTag bt = (BagTag)it.next();
                pdDistributionPoint.loadRelatedInfo(bt.getDistributionPoint());
                pdRouteControl.loadInfo(stop.getRouteControl());
                Stop nextStop = pdStop.getNextAvailableStopForCustomerForDate(stop.getCustomer().getID(), stop.getRouteControl().getDrivingDate(), bt.getDistributionPoint().getDeliveryPoint().getID());
                if (nextStop.getID() == 0) {
                    bt.setRoute(null);
                    bt.setStop(null);
                    bt.setPlannedDeliveryDate(null);
                    pdBagTag.store(bt);
                } else {
                    bt.setRoute(nextStop.getRouteControl().getRoute());
                    bt.setStop(nextStop);
                    bt.setPlannedDeliveryDate(nextStop.getRouteControl().getDrivingDate());
                    pdBagTag.store(bt);
                }
            }
        }                
    }
    
}
