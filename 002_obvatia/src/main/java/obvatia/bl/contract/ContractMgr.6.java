package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerRentDiscount;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDCustomerWashDiscount;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionFM;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager class for dealing with contract.
 */

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {
    
    transient private IPDProductListPerCustomer pdProductListPerCustomer;
    transient private IPDProductConversion pdProductConversion;
    transient private  IPDProductConversionLine pdProductConversionLine;
    transient private IPDProductConversionFM pdProductConversionFM;
    transient private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    transient private IPDDistributionPoint pdDistributionPoint;
    transient private IPDCustomer pdCustomer;
    transient private IPDInternetOrder pdInternetOrder;
    transient private IPDFinishingMethod pdFinishingMethod;
    transient private IPDSizeDefinition pdSizeDefinition;
    transient private IPDCustomerWashPrice pdCustomerWashPrice;
    transient private IPDCustomerRentPrice pdCustomerRentPrice;
    transient private IPDCustomerWashDiscount pdCustomerWashDiscount;
    transient private IPDCustomerRentDiscount pdCustomerRentDiscount;
    transient private IPDDeliveryVariations pdDeliveryVariations;
    transient private IPDSoilTicketLine pdSoilTicketLine;
    transient private IPDWorkOrderLine pdWorkOrderLine;
    transient private IPDUniqueItem pdUniqueItem;
    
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
        int countUpdated = 0;
        int countNotUpdated = 0;
        int countUpdatedUI = 0;

        long sizeStarID;
        // The function filter is only shown for merchandise type 2

        boolean showFunction = (plpcOld.getProduct().getTypeOfMerchandise() == 2);
        FinishingMethod destinationFinMeth;
        long absLogProcessJobID = -1;
        ProxyCallbackProgressListener proxyPL=null;

        try {
            settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
            AbsLogProcessJob absLogProcessJob = null;
            // A job record is only created for log destination settings above -1 other than 1.
            // Otherwise, or when creation returns null, the log file gets job ID -1.
            if (settingLogDestination > -1 && settingLogDestination != 1) {
                LogProcessJob logProcessJob= (LogProcessJob) Main.getBean(LogProcessJob.class);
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
            String folder = LOG_DIRECTORY;
            // Without a configured log folder, the log goes to a folder named after LOG_DIRECTORY
            // alone. With one, it goes to that subfolder.
            if( ABSFolders.getInstance().getLogFolder().length() > 0)
                folder = ABSFolders.getInstance().getLogFolder() +  File.separatorChar + LOG_DIRECTORY;
            processingLog = new ScheduledProcessLogFile(LOG_DIRECTORY, logMask, absLogProcessJobID, settingLogDestination, folder);
            proxyPL.startProcess(); //Start process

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


            // The size star ID is read once and reused by every per-point update below.
            sizeStarID = pdSizeDefinition.getSizeStarID();

            //1. Create plpc record with new finishing method
            if (val == 0){
                destinationFinMeth = plpcNew.getFinishingMethod();
                // The old record is loaded into plpcNew so that the new record inherits every
                // field of the old one. The ID is borrowed only to drive that load. The new
                // finishing method was saved in destinationFinMeth beforehand because the load
                // overwrites it, and line 192 puts it back.
                plpcNew.setID(plpcOld.getID());
                pdProductListPerCustomer.load(plpcNew);

                // Resetting the ID to -1 makes the create below insert a new row instead of
                // overwriting the old one. After the create, plpcNew.getID() is the ID that the
                // conversion lines, price copies and distribution-point updates further down point
                // to.
                plpcNew.setID(-1);
                // The new record is active from now until the maximum date. The old record, when
                // it is closed at line 227, gets the same moment as its inactive date.
                plpcNew.setDateActive(new java.sql.Date(System.currentTimeMillis()));
                plpcNew.setDateInactive(ABSUtil.getABSMaxDate());
                plpcNew.setFinishingMethod(destinationFinMeth);//Set finishing in output
                // Do not use chipping cart information, if the finishing method is not chipped
                if (!plpcNew.getFinishingMethod().isChipped()) {
                    // The chipping rate flags are cleared for a non-chipped finishing method,
                    // whatever the old record held.
                    plpcNew.setUseChippingRateDEE(0);
                    plpcNew.setUseChippingRateExchangeCart(0);
                }
                // Clone the collection and change the PLPC
                if (plpcOld.getBudgetUsage() == 2 &&
                    plpcOld.getAllPLPCDistribPointNoBudget() != null &&
                    plpcOld.getAllPLPCDistribPointNoBudget().size() > 0) {
                    // Only budget usage 2 carries the no-budget distribution point list over. With
                    // a null or empty list, plpcNew keeps whatever the load gave it.
                    plpcNew.setAllPLPCDistribPointNoBudget(new ArrayList<>(plpcOld.getAllPLPCDistribPointNoBudget().size()));
                    Iterator it2 = plpcOld.getAllPLPCDistribPointNoBudget().iterator();
                    while(it2.hasNext()){
                        PLPCDistribPointNoBudget noBudget=(PLPCDistribPointNoBudget)it2.next();
                        // The 'I' flag makes the create persist these entries as inserts under the
                        // new record. The same objects from the old record's collection are added,
                        // so their flag changes on the old record's list as well.
                        noBudget.setDbFlag('I');
                        plpcNew.getAllPLPCDistribPointNoBudget().add(noBudget);
                    }
                }
                pdProductListPerCustomer.create(plpcNew);
                contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgChangeFinishingMethod_5"));
            }
            // A val other than 0 or 1 neither creates nor updates a record. The later steps still
            // run, using plpcNew's ID as passed in.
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
                // The old record is only closed when no department, distribution point or function
                // filter is set. With any filter, some distribution points still use the old
                // record, so it must stay active.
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
                            // With a filter active, the old conversion line must keep serving the
                            // unfiltered distribution points. The ID -1 makes create insert a copy
                            // that points at the new record, and the original line stays as it is.
                            pdProductConversionLine.create(pcl);
                        } else{
                            // Without a filter, every user moves to the new record, so the
                            // existing line is updated in place.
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
                    // old source finishing method. The pass at line 271 covers conversions where
                    // the product is the destination. The counts of both passes are added so the
                    // message at line 274 appears if either pass changed anything.
                    pcfmRecordCount += pdProductConversionFM.updateFinishingMethodID(pc.getID(), plpcOld.getFinishingMethod().getID(), -1, plpcNew.getFinishingMethod().getID());
                }
                // Get all product conversion records
                productConversionList = pdProductConversion.getProductConversion(plpcOld.getCustomer().getID(), -1,  plpcOld.getProduct().getID());
                for (ProductConversion pc : productConversionList) {
                    pcfmRecordCount += pdProductConversionFM.updateFinishingMethodID(pc.getID(), -1, plpcOld.getFinishingMethod().getID(), plpcNew.getFinishingMethod().getID());
                }

                // The message is also shown when conversion lines were redirected but no FM rows
                // changed. The check still sees the list left by the second lookup when the first
                // one was empty.
                if (!pclList.isEmpty() || pcfmRecordCount > 0)
                    contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgChangeFinishingMethod_ProductConversion"));
            }
            //3. Copy the customer rent price entries
            contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgCopyCustomerRentPrice"));
            // The price and discount copies run for both val 0 and val 1, always from the old ID
            // to plpcNew's ID. With val 1, plpcNew keeps the ID it came in with.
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

            ArrayList dips = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(plpcOld.getCustomer().getID(), minDepID, maxDepID, minDepCode, maxDepCode, minDipID, maxDipID, minDipCode, maxDipCode);
            if (dips == null || dips.size() == 0){
                // Reaching this point with no matching active distribution point raises an
                // exception after the record, conversion and price steps above have already run.
                // The finally block still closes the log and ends the progress.
                throw new ServerArchipelException(resPLPC.getString("msgChangeFinishingMethod_19")+" "+plpcOld.getCustomer().getNumber());
            }
            // Each distribution point advances the bar six times, at lines 306, 314, 322, 332, 340
            // and 366. For example, 4 distribution points give 24 units. Adding or removing an
            // incrementBar call needs this factor changed too.
            proxyPL.setNoOfUnitsBar(dips.size() * 6);
            Iterator it = dips.iterator();
            while (it.hasNext()) {
                DistributionPoint dip = (DistributionPoint) it.next();
                contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgChangeFinishingMethod_20")+" "+ dip.getDistributionPointNumber() + " "+resPLPC.getString("msgChangeFinishingMethod_200")+" "+dip.getDepartment().getNumber());

                //7. Update plpdp list per distribution point with new plpc
                ArrayList r = pdProductListPerDistributionPoint.changeFinishingMethod(dip.getID(), plpcOld.getProduct().getID(), plpcOld.getSizeDefinition().getID(), plpcOld.getFinishingMethod().getID(), plpcNew.getFinishingMethod().getID(), plpcNew.getFinishingMethod().getCode(), sizeStarID, plpcOld.getID(),plpcNew.getID(),reasonCodeID );
                // Each changeFinishingMethod result holds the updated count at index 0 and the
                // not-updated count at index 1. The counters are overwritten on every step, so
                // each message reports only that step for this distribution point.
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
                // The unique item result has a third entry that the other results lack, which is
                // reported separately below.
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
                // distribution point without a message. The bar still advances at line 366.
                if (cust != null){
                    //Get customer related id to define the unique item pool records that needs to be updated
                    long customerRelated_id = cust.getID();
                    // customerRelated picks whose ID scopes the unique item pool: 1 is the
                    // customer itself, and 2 to 5 are the debtor, master account, common customer
                    // or other customer. Any other value falls back to the customer's own ID set
                    // just above.
                    if(cust.getCustomerRelated() == 1) customerRelated_id = cust.getID();
                    else if (cust.getCustomerRelated() == 2) customerRelated_id = cust.getDebtor().getID();
                    else if (cust.getCustomerRelated() == 3) customerRelated_id = cust.getMasterAccount().getID();
                    else if (cust.getCustomerRelated() == 4) customerRelated_id = cust.getCommonCustomer().getID();
                    else if (cust.getCustomerRelated() == 5) customerRelated_id = cust.getOtherCustomer().getID();

                    int countUpdatedUIPool  = pdUniqueItem.updateFinishingMethodFoUniqueItemPool(dip.getID(), plpcOld.getProduct().getID(), plpcOld.getSizeDefinition().getID(), sizeStarID, plpcNew.getFinishingMethod().getID(), customerRelated_id);
                    // The pool count is reported only when it is above zero. Pool updates have no
                    // not-updated count.
                    if(countUpdatedUIPool > 0) contractService.showMessage(proxyPL, processingLog, "\t"+ countUpdatedUIPool + " "+  resPLPC.getString("msgChangeFinishingMethod_32")+ " "+ resPLPC.getString("msgChangeFinishingMethod_21"));
                }
                // 13. Update finishing method soil ticket line with new plpc
                //Only the filter on org unit and customer are considered
                if(minDepID == -1 && maxDepID == -1 && minDipID == -1 && maxDipID == -1){
                    // The soil ticket lines are selected by customer, not by distribution point.
                    // The update is limited to runs without a department or distribution point
                    // filter, and the function filter is not checked here.
                    r = pdSoilTicketLine.changeFinishingMethod(plpcOld.getCustomer().getID(), plpcOld.getProduct().getID(), plpcOld.getSizeDefinition().getID(), plpcOld.getFinishingMethod().getID(), plpcNew.getFinishingMethod().getID(), sizeStarID);
                    countUpdated = (Integer) r.get(0);
                    countNotUpdated = (Integer) r.get(1);
                    contractService.showMessage(proxyPL, processingLog, "\t"+ countUpdated +" "+resPLPC.getString("msgChangeFinishingMethod_26")+ " "+ resPLPC.getString("msgChangeFinishingMethod_21"));
                    if(countNotUpdated > 0) contractService.showMessage(proxyPL, processingLog, "\t"+ countNotUpdated +" "+resPLPC.getString("msgChangeFinishingMethod_26")+ " "+resPLPC.getString("msgChangeFinishingMethod_22")+" "+resPLPC.getString("msgChangeFinishingMethod_23"));
                }
                // This increment sits outside the soil ticket condition so the six-per-point count
                // at line 294 holds whether or not that step ran.
                proxyPL.incrementBar();
            } // while ...

        } finally {
            // Each cleanup has its own try, so a failure while closing the log neither skips
            // endProcess nor replaces an exception thrown in the body.
            try{
                if (processingLog != null)
                    processingLog.end();
            } catch(Exception ex){
                ExceptionHandlerServer.handleWithLogOnly(ex, (getResourceBundle()).getString("Error_closing_log"));
            }
            // proxyPL is null if the body failed before line 151, and processingLog is null before
            // line 156. Both checks cover that early exit.
            try{
                if (proxyPL != null)
                    proxyPL.endProcess(getSession());
            } catch(Exception ex){
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }

        }
    }
}
