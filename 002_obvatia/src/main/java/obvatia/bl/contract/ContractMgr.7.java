package obvatia.bl.contract;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.InheritPriceListFromMAInterface;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDGeneralEmblemPrice;
import obvatia.dal.customer.IPDGeneralInsurancePrice;
import obvatia.dal.customer.IPDGeneralRentPrice;
import obvatia.dal.customer.IPDGeneralRepairPrice;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPDGeneralSpecialChargePrice;
import obvatia.dal.customer.IPDGeneralWashPrice;
import obvatia.dal.customer.IPDGeneralWeightPrice;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dto.DTODeliveryDateWithRouteStop;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.garment.DTOWearerProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {


    private transient IPDProductListPerCustomer pdProductListPerCustomer;

    private transient IPDDeliveryScheme pdDeliveryScheme;

    private transient IPDGeneralWashPrice pdGeneralWashPrice;

    private transient IPDGeneralRentPrice pdGeneralRentPrice;

    private transient IPDGeneralReplacementPrice pdGeneralReplacementPrice;

    private transient IPDGeneralSalesPrice pdGeneralSalesPrice;

    private transient IPDGeneralEmblemPrice pdGeneralEmblemPrice;

    private transient IPDGeneralWeightPrice pdGeneralWeightPrice;

    private transient IPDGeneralRepairPrice pdGeneralRepairPrice;

    private transient IPDGeneralInsurancePrice pdGeneralInsurancePrice;

    private transient IPDWearerInventory pdWearerInventory;

    private transient IPDWorkOrder pdWorkOrder;

    private transient IPDGeneralSpecialChargePrice pdGeneralSpecialChargePrice;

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
            // An applicationaccess log job is only created when the log destination is set (not
            // -1) and is not 1; otherwise the log file gets job id -1.
            if ((settingLogDestination > -1) && (settingLogDestination != 1)) {
                LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
                ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(
                        dialogCode);
                absLogProcessJob = logProcessJob
                        .createAbsLogProcessJobObject(contextAbsLogprocess);
                // If job creation returns null the log falls back to job id -1 rather than
                // failing.
                absLogProcessJobID = absLogProcessJob != null ? absLogProcessJob.getID() : -1;
            }

            // create unique ID for logfile
            String logMask = ABSUtil.getUniqueMaskForLogFile();
            String folder = LOG_DIRECTORY_CONNECTTMP;
            // With no configured log folder, the relative "Processes" folder is used as it stands.
            if (ABSFolders.getInstance().getLogFolder().length() > 0) {
                folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar
                        + LOG_DIRECTORY_CONNECTTMP;
            }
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
            // A null wearer function means all wearer functions; it is then not used as a filter
            // (id -1 below).
            if (wf == null) {
                swearerfunction = swearerfunction + resPLPC.getString("rbAllWearerFunction");
            } else {
                swearerfunction = swearerfunction + " "
                        + ABSUtil.rightPad(wf.getCode(), 12, ' ') + " "
                        + wf.getDescription();
            }
            contractService.showMessage(proxyPL, processingLog, swearerfunction);

            // The overwrite and add-flag options are only logged when connecting, and the
            // remove-flag option only when disconnecting.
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
            // The missing-emblem flag is only fetched when a flag is to be added or removed; the
            // loop below reads its id only under the same condition, so flagMissingEmblem is never
            // dereferenced while null.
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
                // Without the auto flag the whole run stops before any inventory is touched, after
                // the message has also been written to the log.
                if (flagMissingEmblem == null) {
                    contractService.showErrorMessage(null, processingLog,
                                                     resPLPC.getString("msgMissingFlagEmblem"));
                    throw new ServerArchipelException(resPLPC
                                                              .getString("msgMissingFlagEmblem"));
                }
            }

            //  Wearer functie:
            long wfID = -1;
            if (wf != null) {
                wfID = wf.getID();
            }

            // Size:
            long sizeID = -1;
            // A size code of "*" means all sizes: the query is then not restricted by size (-1),
            // and each log line shows the size of the wearer inventory instead of "*".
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
            // An empty selection is treated as an error and ends the run via the exception; the
            // finally block still closes the progress listener and the log.
            if (winvForEmblem == null || winvForEmblem.size() == 0) {
                String msg = resPLPC.getString("msgNoWearerInvForEmployee") + " "
                        + plpc.getCustomer()
                              .getNumber();
                contractService.showErrorMessage(null, processingLog, msg);
                throw new ServerArchipelException(msg);
            }

            // The bar gets one unit per inventory line, matching the single increment at the top
            // of each loop pass.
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
                    lastWearerID = winv.getWearerEmployment()
                                       .getWearer()
                                       .getID();
                }

                long emblemTemplateID;
                if (connectYN) {
                    emblemTemplateID = plpc.getEmblemTemplate()
                                           .getID();
                } else {
                    // Disconnecting writes -999 as the template id instead of a real template.
                    emblemTemplateID = -999;
                }

                String sizeCode = plpc.getSizeDefinition()
                                      .getCode();
                // For the "*" size the logged size comes from the inventory line itself, so each
                // line names the concrete size that was changed.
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
                String workorder = "";
                StringBuilder sb = new StringBuilder(workorder);
                if (wolist != null) {
                    Iterator it1 = wolist.iterator();
                    while (it1.hasNext()) {
                        sb = sb.append(it1.next() + "; ");
                    }

                    workorder = String.valueOf(sb);

                    // Nothing is written when there are no open work orders, since the joined text
                    // is then empty.
                    if (!workorder.equals("")) {
                        contractService.showMessage(proxyPL, processingLog,
                                            "   "
                                                    + resPLPC.getString("msgWorkOrders")
                                                    + " " + workorder);
                    }
                }

                // Unique and non-unique items are reported for each line when either flag option
                // is chosen; connectYN tells the inventory layer whether flags are being added or
                // removed.
                if (bAddFlagForMisingEmblem || bRemoveFlagForMisingEmblem) {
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
            // Each cleanup step has its own try so that a failure closing the progress listener
            // does not prevent the log file from being ended, and neither hides the original
            // exception.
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
        // Null or empty input gives false without touching the database.
        if (wearerInvetories == null || wearerInvetories.size() == 0)
            return false;

        boolean b = false;
        try {
            DTOWearerProduct wi = null;
            ArrayList data = null;
            Iterator it = wearerInvetories.iterator();

            // The loop stops at the first product that has open work orders.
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
        DeliverySchemeProcedures deliverySchemesProcedures = (DeliverySchemeProcedures) Main.getBean(DeliverySchemeProcedures.class);
        ArrayList deliverySchemes = pdDeliveryScheme.getDeliverySchemesPerRouteStop(routeStopID);

        // get the next day after the day passed
        Date startDate = ABSUtil.getNextDayAfterDate(date, dayOfWeek);



        if (deliverySchemes != null && deliverySchemes.size() > 0) {
            // only a date of today or in the future may be returned;
            // we use sql date, check the date portion of the date.

            Date currentDate = new Date(System.currentTimeMillis());

            // CHECK:
            // if no delivery date is ever found, this loop does not end

            while (true) {
                Iterator it = deliverySchemes.iterator();
                while (it.hasNext()) {
                    DeliveryScheme ds = (DeliveryScheme) it.next();

                    // Year and week are recomputed per scheme because startDate only changes after
                    // all schemes for the current week have been tried.
                    int year = ABSUtil.getYearNumberOfWeek(startDate);
                    int week = ABSUtil.getWeekNumber(startDate);

                    if (DeliverySchemeProcedures.isWeekDeliveryWeek(year,
                                                                    week,
                                                                    ds.getFrequency(),
                                                                    ds.getOffsetWeek())) {
                        // check if the resulting date must be returned, you should not return a date < today.
                        // calculate the date and compare the date ...
                        Calendar cal = Calendar.getInstance();
                        // Year, week and weekday are set on a fresh Calendar, so the day of month
                        // comes from week-of-year rules of the default locale; the year used is
                        // the week-based year so that weeks spanning New Year resolve to the right
                        // calendar week.
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.WEEK_OF_YEAR, week);
                        cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);

                        // Only dates of today or later are returned; a delivery week whose weekday
                        // already lies in the past is skipped and the search moves on to the next
                        // candidate scheme or week.
                        if (ABSUtil.compareSQLDates(cal.getTime(), currentDate) >= 0) {
                            long deliveryDate = ABSUtil.fromDateToLong(new Date(cal.getTime()
                                                                                                               .getTime()));
                            // A customerId of -1 accepts the first date found; a positive id also
                            // needs the customer to be delivered on that date, and any other value
                            // (0 or below -1) never returns from inside the loop.
                            if(customerId == -1) {
                                return deliveryDate;
                            } else if(customerId > 0
                                    && customerService.isCustomerDeliveredOnDate(customerId, deliveryDate)) {
                                return deliveryDate;
                            }
                        }
                    }
                }
                startDate = ABSUtil.getDatePlusWeeks(startDate, 1);
            }
        }

        // Reached only when the route stop has no delivery schemes; then the first matching
        // weekday after the given date is returned unchanged.
        return ABSUtil.fromDateToLong(startDate);
    }

    /**
     * Converts the long date to a date and back around the contract service call of the same name.
     */
    public long getNextDeliveryDateWithRouteStop(long ldate,
                                                 long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID)
            throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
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
        return contractService
                .getNextDeliveryDateWithRouteStopFromWearer(ldate, customerID, departmentID,
                                                            typeOfMerchandise, checkNonBusinessDays,
                                                            wearerID, plpcID, useCustomerPlantWhenNoPlpc);
    }



    /**
     * Converts the start date from its long form and passes everything on to the contract service.
     */
    public DTORouteDeliveryDateInfo getNextDeliveryDateAndRouteStop(long startDateL,
                                                                    long processingPlantID, long customerID, int typeOfMerchandise,
                                                                    boolean checkNonBusinessDays,
                                                                    long deliveryPointID)
            throws ServerArchipelException {
        // convert to java.sql.Date from long value
        Date startDate = ABSUtil.fromLongToDate(startDateL);

        DTORouteDeliveryDateInfo dto = null;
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

        // Price type 8 and any other unlisted type fall through with no case and return null.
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


    /**
     * Passes the call on to the bean for inheriting price lists, with the callback moved after the
     * three flags in the argument order.
     */
    public void inheritPriceListMA(CallbackObject pl, boolean add, boolean update,
                                       boolean delete, PriceListPerCustomer plpcOld,
                                       PriceListPerCustomer plpc) throws ServerArchipelException {
        ((InheritPriceListFromMAInterface) Main.getBean(InheritPriceListFromMAInterface.class))
                .inheritPriceListMA(add, update, delete, pl, plpcOld, plpc);
    }

}
