package obvatia.bl.billing;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactWav;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDContactWav;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineAdjust;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSafetyCheckHistory;
import obvatia.dal.billing.IPDSafetyCheckPerTruck;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {

    private IPDStates pdStates;
    private IPDCityCounty pdCityCounty;
    private IPDRouteControl pdRouteControl;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDInvoiceLine pdInvoiceLine;
    private IPDInvoiceLineAdjust pdInvoiceLineAdjust;
    private IPDCustomer pdCustomer;
    private IPDStop pdStop;
    private IPDPlant pdPlant;
    private IPDStraightEvenReturn pdStraightEvenReturn;
    private IPDSafetyCheckPerTruck pdSafetyCheckPerTruck;
    private IPDContactWav pdContactWav;
    private IPDContact pdContact;
    private IPDSafetyCheckHistory pdSafetyCheckHistory;
    private IPDReasonCode pdReasonCode;
    private IPDContactPerson pdContactPerson;
    private IPDBusinessUnit pdBusinessUnit;

    public RouteControl importRouteControl(ProxyCallbackProgressListener proxyPL, RouteControlXML routeControlXML, ArrayList safety, String configVersion, ArrayList garmentFlagsPerCust, ArrayList garmToReplacePerCust, ArrayList invTransPerCust, ArrayList invTransContractPerCust, String directory, RALogFile log, String plantCode, String pdaCode) throws Exception {
        Timestamp today = new Timestamp(System.currentTimeMillis());
        double vers;
        DecimalFormat floatFormat = new DecimalFormat("###0.00#");
        floatFormat.setRoundingMode(RoundingMode.HALF_UP);
        String msgError = "";
        RouteControl routeControl = new RouteControl(routeControlXML.getID());
        InvoiceManualMaintenance invoiceManualMaintenance = (InvoiceManualMaintenance) Main.getBean(InvoiceManualMaintenance.class);
        invoiceManualMaintenance.refreshDBInfoForManualIH();
        pdRouteControl.load(routeControl);
        //debug
        int debugLevel = 0;
        Plant plant = getSession().getCurrentBusinessUnit().getPlant();
        // When a plant code is given, that plant replaces the session plant. If no plant matches,
        // get(0) throws and the route control is returned without importing.
        if (plantCode != null && !plantCode.equals("")) {
            // get right plant
            SelectionCriteria sc = new SelectionCriteria();
            ArrayList plants = null;
            try {
                sc.resetConditions();
                sc.addCondition("code", 1, plantCode, 9);
                plants = pdPlant.getCollection(sc);
                plant = (Plant) plants.get(0);
                pdPlant.load(plant);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                return routeControl;
            }
            try {
                // A missing DEBUG_LEVEL setting leaves the level at 0, so only level-1 log lines
                // are written.
                debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
            } catch (Exception e) {
                ExceptionHandlerServer.addToLogOnly("Could not get debug Level");
            }
        }
        AppServer appServer = AppServer.getInstance();
        SimpleDateFormat sdftLog = new SimpleDateFormat( "MM-dd-yyyy" );
        writeInLog(log,"Start Import Route  "+routeControl.getRoute().getRouteNumber()+" "+sdftLog.format(today),1);
        long statusSettledInvoiceID = appServer.getStatusID("IN","2", getSession().getLocale());
        Status statusSettledInvoice = new Status(statusSettledInvoiceID);
        // A route whose settlement has started (2) or finished (above 2) is never re-imported, so
        // settled amounts are not overwritten. Both cases return the route control unchanged.
        if (routeControl.getSettlementstatus() > 1) {
            if (routeControl.getSettlementstatus() == 2) {
                writeInLog(log, "Route " + routeControl.getRoute().getRouteNumber() + " not imported. Settlement is in progress!", 1);
                if (proxyPL != null)
                    proxyPL.setWarningMessage("Route " + routeControl.getRoute().getRouteNumber() + " not imported. Settlement is in progress!");
                return routeControl;
            } else {
                writeInLog(log, "Route " + routeControl.getRoute().getRouteNumber() + " not imported.Settlement in complete!", 1);
                if (proxyPL != null)
                    proxyPL.setWarningMessage("Route " + routeControl.getRoute().getRouteNumber() + " not imported. Settlement is completed!");
                return routeControl;
            }
        } else if (routeControl.getSettlementstatus() == 3) {
            if (proxyPL != null)
                proxyPL.setMessage("Route " + routeControl.getRoute().getRouteNumber() + " it is already completed!");
            writeInLog(log, "Route " + routeControl.getRoute().getRouteNumber() + " it is already completed!", 1);
            return routeControl;
        } else if (routeControl.getPocketPCStatus() == 2) {
            if (proxyPL != null)
                proxyPL.setMessage("Route " + routeControl.getRoute().getRouteNumber() + " it is already imported!");
            writeInLog(log, "Route " + routeControl.getRoute().getRouteNumber() + " it is already imported!", 1);
            return routeControl;
        }
        // The status is set only in memory here and is persisted by the storeInfo at the end. If
        // any later step throws, the route stays importable.
        routeControl.setPocketPCStatus(2);
        if (proxyPL != null)
            proxyPL.setMessage("Import Route " + routeControl.getRoute().getRouteNumber());
        routeControl.setVoucherAmount(routeControlXML.getVoucherAmount());
        routeControl.setStartTime(routeControlXML.getStartTime());
        routeControl.setReturnTime(routeControlXML.getEndTime());
        routeControl.setStartMileage(routeControlXML.getStartMileage());
        routeControl.setEndMileage(routeControlXML.getEndMileage());
        if (routeControlXML.getSafetyRemarks() != null) {
            routeControl.setSafetyRemarks(routeControlXML.getSafetyRemarks());
        }
        // BKL import garment stuff
        if (debugLevel >= 1) {
            writeInLog(log, "Import separate garment ordering part!", 5);
        }
        ImportPDAGarmentOrdering importPDAGarmentOrdering = null;
        boolean BKLModuleActive = false;
        try {
            BKLModuleActive = AppServer.getInstance().hasModule(plant.getCode(), "BKLBASIS");
        } catch (Exception ex) {
            BKLModuleActive = false;
        }
        // configVersion must be numeric, or the parse throws and ends the import. Version 6 or
        // higher with the BKLBASIS module enables garment ordering, 4 or higher enables the
        // product, size and finishing lookups, and 7 or higher enables the straight even return
        // update.
        vers = Double.parseDouble(configVersion);
        if (vers >= 6d && BKLModuleActive) //only if we have BKLBasisModule
        {
            // instantiate ImportPDAGarmentOrdering
            importPDAGarmentOrdering = (ImportPDAGarmentOrdering) Main.getBean(ImportPDAGarmentOrdering.class);
            importPDAGarmentOrdering.initialize(routeControl.getDrivingDate());
            importPDAGarmentOrdering.setPlantLogFile(plant, pdaCode, log, debugLevel);
            if (garmentFlagsPerCust != null && garmentFlagsPerCust.size() > 0) {
                // Any failed garment ordering step throws and aborts the whole route import before
                // any stop is processed.
                if (!importPDAGarmentOrdering.importGarmFlags(proxyPL, garmentFlagsPerCust, directory)) {
                    writeInLog(log, "Import Garment Flags aborted !", 3);
                    throw new Exception("Import Garment Flags aborted!") ;
                }
            }
            if (garmToReplacePerCust != null && garmToReplacePerCust.size() > 0) {
                if (!importPDAGarmentOrdering.importGarmToReplace(proxyPL, garmToReplacePerCust, routeControl.getDrivingDate(), directory)) {
                    writeInLog(log, "Import Garments To Replace aborted!", 3);
                    throw new Exception("Import Garments To Replace aborted!");
                }
            }
            if (invTransPerCust != null && invTransPerCust.size() > 0) {
                if (!importPDAGarmentOrdering.importInvTrans(proxyPL, invTransPerCust, routeControl.getDrivingDate(), directory)) {
                    writeInLog(log, "Import Inventory Transaction aborted!", 3);
                    throw new Exception("Import Inventory Transaction aborted!");
                }
            }
            if (invTransContractPerCust != null && invTransContractPerCust.size() > 0) {
                if (!importPDAGarmentOrdering.importInvContractTrans(proxyPL, invTransContractPerCust, directory)) {
                    writeInLog(log, "Import Inventory Transaction aborted!", 3);
                    throw new Exception("Import Inventory Transaction aborted!");
                }
            }
        }

        boolean updateSTRAIGHTEVENRETURNSTATUS = false;

        Iterator itStop = routeControlXML.getAllStops().iterator();

        if (proxyPL != null) {
            proxyPL.setNoOfSubunitsBar(routeControlXML.getAllStops().size());
        }
        Customer cust;
        while (itStop.hasNext()) {
            StopXML stopXML = (StopXML) itStop.next();
            Stop stop = new Stop(stopXML.getID());
            pdStop.loadInfo(stop);
            // The session business unit is switched to the customer's default only when there is
            // no progress listener. Later call numbers use the current unit's sequence, so they
            // follow this switch.
            if (proxyPL == null && stop.getCustomer() != null) {
                try {
                    cust = pdCustomer.getCustomerMinimalInfo(stop.getCustomer().getID());
                    if (cust != null && cust.getDefaultBU() != null && !getSession().getCurrentBusinessUnit().equals(cust.getDefaultBU())) {
                        pdBusinessUnit.loadInfo(cust.getDefaultBU());
                        pdPlant.loadInfo(cust.getDefaultBU().getPlant());
                        getSession().setBusinessUnit(cust.getDefaultBU());
                    }
                } catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error BusinessUnit can not be set !");
                }
            }
            if (proxyPL != null) {
                proxyPL.setMessage("\tImport Stop " + stop.getStopNumber());
            }
            if (debugLevel >= 1) {
                writeInLog(log, "Start import stop " + stop.getStopNumber(), 5);
            }
            stop.setArrivalTime(stopXML.getArrivalTime());
            stop.setDepartureTime(stopXML.getDepartureTime());
            stop.setTravelMinutes(stopXML.getTravelMinutes());
            stop.setVisitMinutes(stopXML.getVisitMinutes());
            stop.setReasonCode(getAdjustmentReasonForStop(stopXML.getAllInvoices()));
            pdStop.storeInfo(stop);
            Iterator itInvoice = stopXML.getAllInvoices().iterator();
            while (itInvoice.hasNext()) {
                InvoiceHeaderXML invoiceXML = (InvoiceHeaderXML) itInvoice.next();
                InvoiceHeader invoice = new InvoiceHeader(invoiceXML.getID());
                try {
                    // A load failure is only logged, and processing continues with whatever state
                    // the invoice has.
                    pdInvoiceHeader.loadInfo(invoice);
                    pdInvoiceHeader.loadDetails(invoice);
                }catch (Exception ex){
                    ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
                }
                // Already settled invoices are skipped entirely, including their lines, calls are
                // unaffected.
                if (invoice.getStatus().equals(statusSettledInvoice)) {
                    if (proxyPL != null) {
                        proxyPL.setMessage("Invoice header is already settled, import is not done for it !! " + invoice.getInvoiceNumber());
                    }
                    writeInLog(log, "Invoice header is already settled, import is not done for it !! " + invoice.getInvoiceNumber(), 1);
                    continue;
                }
                invoice.setTotalPlusAdjustment(invoiceXML.getTotalPlusAdjustment());
                invoice.setTotalMinusAdjustment(invoiceXML.getTotalMinusAdjustment());
                // An invoice-level reason code means nothing was collected, so pay and cash are
                // forced to 0 and the line sums below are not built.
                boolean notadjreasoncode = (invoiceXML.getAdjustmentReasonCode() == null || "".equals(invoiceXML.getAdjustmentReasonCode())) ? true : false;
                if (notadjreasoncode) {
                    invoice.setPayThisAmount(invoiceXML.getPayThisAmount());
                    invoice.setCashCollected(invoiceXML.getCashCollected());
                } else {
                    // an invoice with an adjustment reason is not paid
                    invoice.setPayThisAmount(0);
                    invoice.setCashCollected(0);
                }
                invoice.setAdjustmentReason(getAdjustmentReason(invoiceXML.getAdjustmentReasonCode()));
                invoice.setCheckNumber(invoiceXML.getCheckNumber());
                Iterator itInvoiceLine = invoiceXML.getAllInvoiceLines().iterator();
                double sumPayThisAmount = 0;
                double sumTotalPlusAdjustments = 0;
                double sumTotalMinusAdjustments = 0;
                // last adjustment reason found on the lines, used for lines adjusted without a reason
                String invoicereasonCode = "B";
                while (itInvoiceLine.hasNext()) {
                    InvoiceLineXML invoiceLineXML = (InvoiceLineXML) itInvoiceLine.next();
                    if (invoiceLineXML.getAdjustmentReasonCode() != null && !"".equals(invoiceLineXML.getAdjustmentReasonCode().trim()))
                    {
                        invoicereasonCode = invoiceLineXML.getAdjustmentReasonCode();
                    }
                }
                itInvoiceLine = invoiceXML.getAllInvoiceLines().iterator();
                while (itInvoiceLine.hasNext()) {
                    long prodID = -1, finID = -1, sizeID = -1;
                    InvoiceLineXML invoiceLineXML = (InvoiceLineXML) itInvoiceLine.next();
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("invoiceLine_id", 1, invoiceLineXML.getID(), 9);
                    ArrayList result = pdInvoiceLine.getCollection(sc, false);
                    // A line that is not found aborts the whole import. Lines and invoices handled
                    // before it have already been stored.
                    if (result.size() == 0) {
                        writeInLog(log, "Invoice Line " + invoiceLineXML.getID() + " " + "not found. Import interrupted", 1);
                        if (proxyPL != null)
                        {
                            proxyPL.setMessage("Invoice Line " + invoiceLineXML.getID() + " " + "not found. Import interrupted");
                        }
                        throw new Exception("Invoice Line " + invoiceLineXML.getID() + " " + "not found.");
                    }
                    InvoiceLine invoiceLine = (InvoiceLine) result.get(0);
                    invoiceLine.setAdjustmentBilledQty(invoiceLineXML.getAdjustmentBilledQty());

                    if (invoiceLine instanceof InvoiceLineProduct)
                    {
                        ((InvoiceLineProduct) invoiceLine).setAdjustmentDeliveredQty(invoiceLineXML.getAdjustmentDeliveredQty());
                    }

                    // A line adjusted without a reason takes the invoice-wide fallback. Writing it
                    // back into the XML line makes the next check see a non-null reason, so the
                    // adjustment amounts below are kept instead of being zeroed.
                    if (invoiceLineXML.getAdjustmentAmount() != 0 && (invoiceLineXML.getAdjustmentReasonCode() == null || "".equals(invoiceLineXML.getAdjustmentReasonCode().trim()))) {
                      invoiceLine.setAdjustmentReason(getAdjustmentReason(invoicereasonCode));
                      invoiceLineXML.setAdjustmentReasonCode(invoicereasonCode);
                    }
                    else
                    {
                        invoiceLine.setAdjustmentReason(getAdjustmentReason(invoiceLineXML.getAdjustmentReasonCode()));
                    }

                    // Without any reason code, both adjustment fields are reset to 0, so a
                    // leftover device amount is discarded.
                    if (invoiceLineXML.getAdjustmentReasonCode() != null)
                    {
                        invoiceLine.setAdjustmentPDAAmount(ABSUtil.round(invoiceLineXML.getAdjustmentAmount(), 2));
                        // The stored adjustment amount is the line amount plus the device delta.
                        // For example, amount 12.50 with a device adjustment of -2.50 stores
                        // 10.00, while the PDA amount keeps the -2.50.
                        invoiceLine.setAdjustmentAmount(invoiceLine.getAmount() + invoiceLineXML.getAdjustmentAmount());
                        invoiceLine.setAdjustmentAmount(ABSUtil.round(invoiceLine.getAdjustmentAmount(), 2));
                    }
                    else
                    {
                        invoiceLine.setAdjustmentAmount(0);
                        invoiceLine.setAdjustmentPDAAmount(0);
                    }

                    if (invoiceLine instanceof InvoiceLineVarious) {
                        ((InvoiceLineVarious)invoiceLine).setOverAmount(invoiceLineXML.getOverAmount());
                    }
                    // sum up the extended lines to check them against the invoice totals below
                    if (invoiceLine.isExtend() && notadjreasoncode) {
                        if (invoiceLineXML.getAdjustmentAmount() == 0) {
                            sumPayThisAmount += invoiceLine.getAmount();
                        } else {
                            sumPayThisAmount +=  invoiceLine.getAdjustmentAmount();
                            if (invoiceLineXML.getAdjustmentAmount() >= 0) {
                                sumTotalPlusAdjustments += invoiceLineXML.getAdjustmentAmount();
                            } else {
                                // Minus adjustments are accumulated as a positive total. A line
                                // delta of -2.50 adds 2.50, matching how the header keeps
                                // totalMinusAdjustment.
                                sumTotalMinusAdjustments -= invoiceLineXML.getAdjustmentAmount();
                            }
                        }
                    }
                    pdInvoiceLine.storeInfo(invoiceLine);
                    vers = Double.parseDouble(configVersion);
                    if (vers >= 4d && invoiceLine instanceof InvoiceLineProduct) {
                        // look up product, size definition and finishing method ids by their codes
                        prodID = -1;
                        if (invoiceLineXML.getCode() != null && !invoiceLineXML.getCode().equals("")) {
                            try {
                                prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", invoiceLineXML.getCode());
                            } catch (Exception e) {
                                if (debugLevel >= 6) {
                                    writeInLog(log, "Error when determine product " + invoiceLineXML.getCode() + " for invoice " + invoice.getInvoiceNumber(), 3);
                                }
                            }
                        }
                        sizeID = -1;
                        try {
                            if (invoiceLineXML.getSizeCode() != null && !invoiceLineXML.getSizeCode().equals("")) {
                                sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", invoiceLineXML.getSizeCode());
                            }
                        } catch (Exception e) {
                            writeInLog(log, "Error when determine sizedefinition " + invoiceLineXML.getSizeCode() + " for invoice " + invoice.getInvoiceNumber(), 3);
                        }
                        finID = -1;
                        try {
                            if (invoiceLineXML.getFinCode() != null && !invoiceLineXML.getFinCode().equals("")) {
                                finID = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", invoiceLineXML.getFinCode());
                            }
                        } catch (Exception e) {
                            writeInLog(log, "Error when determine finishing method " + invoiceLineXML.getFinCode() + " for invoice " + invoice.getInvoiceNumber(), 3);
                        }
                    }

                    // An adjustment record is made only for a non-blank ordering reason and a
                    // non-zero order quantity.
                    if (invoiceLineXML.getOrderingReasonCode() != null && !"".equals(invoiceLineXML.getOrderingReasonCode().trim()) && invoiceLineXML.getOrderQty() != 0) {
                        if (debugLevel >= 1) {
                            if (proxyPL != null) {
                                proxyPL.setMessage("Create invoiceline adjustment for " + invoiceLine.getInvoiceHeader().getInvoiceNumber() + " " + invoiceLine.getLineNumber());
                            }
                            writeInLog(log, "Create invoiceline adjustment for " + invoiceLine.getInvoiceHeader().getInvoiceNumber() + " " + invoiceLine.getLineNumber(), 5);
                        }
                        InvoiceLineAdjust invoiceLineAdjust = new InvoiceLineAdjust(invoiceLineXML.getID());
                        invoiceLineAdjust.setID(invoiceLineXML.getID());
                        invoiceLineAdjust.setQuantity(invoiceLineXML.getOrderQty());
                        ReasonCode reasoncode = null;
                        try {
                            long id = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", invoiceLineXML.getOrderingReasonCode());
                            reasoncode = new ReasonCode(id);
                            pdReasonCode.loadInfo(reasoncode);
                            invoiceLineAdjust.setReasonCode(reasoncode);
                            try {
                                invoiceLineAdjust.setStartDate(getDefaultStartDateForInvoiceLineAdjust(invoiceLineAdjust.getID()));
                                // For reason codes with inventory trigger 3, the adjustment ends 7
                                // days after its start date.
                                if (reasoncode.getInventoryTrigger() == 3) {
                                    invoiceLineAdjust.setEndDate(ABSUtil.getDatePlusDays(invoiceLineAdjust.getStartDate(), 7));
                                }
                            } catch (ServerArchipelException ex) {
                                if (log != null) {
                                    writeInLog(log, "Error customer has no visit days or " + "No delivery scheme found for customer!", 1);
                                } else {
                                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error customer has no visit days or " + "No delivery scheme found for customer!");
                                }
                            }
                            try {
                                // If no default start date could be found, the invoice date plus 7
                                // days is used. For example, an invoice on the 3rd starts on the
                                // 10th.
                                if (invoiceLineAdjust.getStartDate() == null) {
                                    // default start date is one week after the invoice date
                                    Date nextSQLWeek = ABSUtil.getDatePlusDays(invoice.getInvoiceDate(), 7);
                                    invoiceLineAdjust.setStartDate(nextSQLWeek);
                                }
                                // When creating the adjustment fails, typically because it already
                                // exists for this line id, the existing record is updated instead.
                                pdInvoiceLineAdjust.create(invoiceLineAdjust, false);
                            } catch (Exception e1) {
                                try {
                                    pdInvoiceLineAdjust.store(invoiceLineAdjust);
                                } catch (Exception e2) {
                                    writeInLog(log,e2.getMessage(),3);
                                    ExceptionHandlerServer.handleWithLogOnly(e2, e2.getMessage());
                                }
                            }
                        } catch (Exception e1) {
                            writeInLog(log,e1.getMessage(),3);
                            ExceptionHandlerServer.handleWithLogOnly(e1, e1.getMessage());
                        }

                    }

                    if (debugLevel >= 1) {
                        writeInLog(log, " import from PDA invoice line number " + invoiceLine.getLineNumber(), 5);
                    }

                    vers = Double.parseDouble(configVersion);
                    if (vers >= 7d) {
                        // errors here must not stop the import of the invoice lines
                        try {
                            // Only pick-ups on lines with SER 1 or 2 are matched to deliveries.
                            // The product, size and finishing ids are -1 when unresolved.
                            if (invoiceLineXML.getPickUpQty() != 0 && (invoiceLineXML.getSER() == 1L || invoiceLineXML.getSER() == 2L)) {
                                ArrayList asr = pdStraightEvenReturn.getAllDeliveriesAndPickUpsForRAImport(stop.getCustomer().getID(), stop.getID(), prodID, sizeID, finID, invoice.getInvoiceDate(), invoiceLineXML.getPickUpQty());
                                if (asr != null && asr.size() > 0) {
                                    // update the found deliveries and pick ups with the imported values
                                    pdStraightEvenReturn.updateAllDeliveriesAndPickUps(routeControl, asr);
                                    // The flag is set once for the whole route, as soon as any
                                    // line updates deliveries.
                                    updateSTRAIGHTEVENRETURNSTATUS = true;
                                }
                            }
                        } catch (Exception e) {
                            writeInLog(log,e.getMessage(),3);
                            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                        }
                    }

                    // copy the imported values onto the matching line of the loaded invoice
                    Iterator it = invoice.getInvoiceLines().iterator();
                    while(it.hasNext())
                    {
                        InvoiceLine il = (InvoiceLine)it.next();
                        if(il.getID()== invoiceLine.getID())
                        {
                          il.setAdjustmentPDAAmount(invoiceLine.getAdjustmentPDAAmount());
                          il.setTaxType(invoiceLine.getTaxType());
                          il.setTaxGroup(invoiceLine.getTaxGroup());
                          il.setAmount(invoiceLine.getAmount());
                          il.setAdjustmentReason(invoiceLine.getAdjustmentReason());
                          il.setExtend(invoiceLine.isExtend());
                          il.setInvoiceLineType(invoiceLine.getInvoiceLineType());
                          il.setAdjustmentAmount(invoiceLine.getAdjustmentAmount());
                        }
                    }
                }//end while invoicelinexml

                pdCustomer.loadInfo(invoice.getCustomer());
                double minInvoiceAmountPerCustomer = invoice.getCustomer().getMinimumInvoiceAmount(invoice);
                // a minimum invoice amount line is only created when the plant defines one
                // and the paid sum stays below the customer's minimum
                boolean createMinInvAmount = invoiceManualMaintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant();
                // The minimum amount line is needed only when something is paid, the customer has
                // a minimum, and the paid sum is below it. For example, a sum of 30.00 with a
                // minimum of 50.00 creates the line, while 0, 50.00 or 60.00 do not.
                if(sumPayThisAmount <= 0 || minInvoiceAmountPerCustomer <= 0
                        || sumPayThisAmount >= minInvoiceAmountPerCustomer){
                    createMinInvAmount = false;
                }
                if (createMinInvAmount)
                {
                    // Tax data for the customer's state, city and county is loaded before the
                    // minimum line is added, because the taxes are recalculated right after.
                    invoiceManualMaintenance.refreshDBInfoForManualIH(invoice.getCustomer().getID());
                    if (invoice.getCustomer().getStates() != null)
                    {
                        pdStates.load(invoice.getCustomer().getStates());
                        invoiceManualMaintenance.loadStatesTaxGroup(invoice.getCustomer().getStates());
                    }

                    if (invoice.getCustomer().getCityTaxAuthority() != null) {
                        pdCityCounty.load(invoice.getCustomer().getCityTaxAuthority());
                    }
                    if (invoice.getCustomer().getCountyTaxAuthority() != null) {
                        pdCityCounty.load(invoice.getCustomer().getCountyTaxAuthority());
                    }
                    invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoice, createMinInvAmount,true,true);
                    RouteAssistantMergeWS ra = (RouteAssistantMergeWS) Main.getBean(RouteAssistantMergeWS.class);
                    ra.initPD();
                    ra.updateTaxes(invoice,invoiceManualMaintenance);
                    double invoicePayThisAmount = 0;
                    double amounts = 0;
                    double adjAmounts = 0;
                    Iterator it = invoice.getInvoiceLines().iterator();
                    // when lines carry an adjustment reason, the minimum invoice amount becomes an adjustment
                    ReasonCode lastReasonCodeFromList = null;
                    while(it.hasNext())
                    {
                        InvoiceLine il = (InvoiceLine)it.next();
                        if(il.getAdjustmentReason()!=null)
                        {
                          lastReasonCodeFromList = il.getAdjustmentReason();
                        }
                        // The line of type 17 is turned into an adjustment when an adjustment
                        // reason appeared on this or an earlier line. Its amount moves to the
                        // adjustment amount and its amount becomes 0, so it is counted once, under
                        // adjustments.
                        if(il.getInvoiceLineType().getType()==17
                                && lastReasonCodeFromList!=null)
                        {
                            double minAmount = il.getAmount();
                            il.setAdjustmentAmount(minAmount);
                            il.setAdjustmentReason(lastReasonCodeFromList);
                            il.setAmount(0d);
                            pdInvoiceLine.storeInfo(il);
                        }
                        if(il.getAdjustmentReason()!=null)
                        {
                            adjAmounts+= il.getAdjustmentAmount();
                        }
                        else
                        {
                            amounts+= il.getAmount();
                        }
                    }
                    // The recomputed pay amount replaces the line sum, so the check against
                    // payThisAmount below compares two equal values for this invoice.
                    invoicePayThisAmount = amounts + adjAmounts;
                    invoice.setPayThisAmount(invoicePayThisAmount);
                    sumPayThisAmount = invoicePayThisAmount;
                    pdInvoiceHeader.storeInfo(invoice);
                }

                // Sums are rounded to 2 decimals before the exact != comparisons below. Otherwise
                // floating-point remainders would log false mismatches.
                sumPayThisAmount = ABSUtil.round(sumPayThisAmount,2);
                sumTotalPlusAdjustments = ABSUtil.round(sumTotalPlusAdjustments, 2);
                sumTotalMinusAdjustments = ABSUtil.round(sumTotalMinusAdjustments,2);

                if (debugLevel >= 6) {
                    writeInLog(log, "invoice  " + invoice.getInvoiceNumber() + " payThisAmount = " + " " + invoice.getPayThisAmount(), 5);
                    writeInLog(log, "sumPAyThisAmount=" + floatFormat.format(sumPayThisAmount), 5);
                }
                // Mismatches are only logged and never stop the import. They are left to be
                // resolved in the settlement form.
                if (notadjreasoncode) {
                    if (invoice.getPayThisAmount() != sumPayThisAmount) {
                        writeInLog(log, "Sum of invoicelines (=" + sumPayThisAmount + ") does not match payThisAmount invoice " + invoice.getPayThisAmount() + " for invoice " + invoice.getInvoiceNumber() + ", please solve this problem in settlement form.", 3);
                    }
                    if (invoice.getTotalPlusAdjustment() != sumTotalPlusAdjustments) {
                        writeInLog(log, "Sum of invoiceline plus adjustments (=" + sumTotalPlusAdjustments + ") does not match total invoice plus adjustment " + invoice.getTotalPlusAdjustment() + "for invoice " + invoice.getInvoiceNumber(), 3);
                    }
                    if (invoice.getTotalMinusAdjustment() != sumTotalMinusAdjustments) {
                        writeInLog(log, "Sum of invoiceline minus adjustments (=" + sumTotalMinusAdjustments + ") does not match total invoice minus adjustment " + invoice.getTotalMinusAdjustment() + " for invoice " + invoice.getInvoiceNumber(), 3);
                    }
                    // The invariant is prebilled = pay - plus + minus, with both sides rounded to
                    // 2 decimals. For example, pay 40.00, plus 5.00 and minus 3.00 expects a
                    // prebilled amount of 38.00.
                    if (ABSUtil.round(invoice.getPreBilledAmount(), 2) != ABSUtil.round(invoice.getPayThisAmount() - invoice.getTotalPlusAdjustment() + invoice.getTotalMinusAdjustment(), 2)) {
                        writeInLog(log, "Invoice " + invoice.getInvoiceNumber() + " " + "pay this amount != prebilled + plus - minus invoice.getPayThisAmount()=" + invoice.getPayThisAmount() + " invoice.getTotalPlusAdjustment() =" + invoice.getTotalPlusAdjustment() + " invoice.getTotalMinusAdjustment() =" + invoice.getTotalMinusAdjustment() + " invoice.getPreBilledAmount() = " + invoice.getPreBilledAmount(), 3);
                        writeInLog(log, "Please solve this problem in settlement form!", 3);
                    }
                }
                // fill InvoiceHeader.totalAmountExclVat
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("invoiceHeader", 1, invoice.getID(), 9);
                sc.addCondition("invoiceLineType_id", 2, 18L, 9);
                sc.addCondition("extend", 1, "Y", 9);
                sc.addCondition("invoiceLineType_id", 2, 14, 9);
                // The filtered line sum is rounded to 2 decimals and stored on the header before
                // the check number and adjustment totals are updated separately.
                double totalAmtExclVAT = pdInvoiceLine.getSumOfAmountsOrAdjustments(sc);
                totalAmtExclVAT = ABSUtil.round(totalAmtExclVAT, 2);
                invoice.setTotalAmountExclVAT(totalAmtExclVAT);
                pdInvoiceHeader.storeInfo(invoice);
                // update check number on invoice header
                pdInvoiceHeader.updateInvoiceCheckNumber(invoice.getID(), invoice.getCheckNumber());
                // The totals are captured before updateTotalPlusTotalMinusAdj may recalculate
                // them, so the log can show old and new values side by side.
                String oldValues = "| old values plusAdj = " + invoice.getTotalPlusAdjustment() + ", minAdj = " + invoice.getTotalMinusAdjustment();
                if (pdInvoiceHeader.updateTotalPlusTotalMinusAdj(invoice)){
                    if (debugLevel >= 1 )
                        writeInLog(log, "invoiceHeader totalMinusAdjustment/ totalPlusAdjustment has been recalculated " + invoice.getInvoiceNumber() + oldValues + " | new values plusAdj = " + invoice.getTotalPlusAdjustment() + ", minAdj = " + invoice.getTotalMinusAdjustment(), 5);
                }

                if (debugLevel >= 1) {
                    writeInLog(log, "import invoice number " + invoice.getInvoiceNumber(), 5);
                }

                if (invoiceXML.getSignature() != null) {
                    // person identification is stored with at most 6 characters
                    String personIdentification = invoiceXML.getPersonIdentification();
                    // Longer identifications are cut to their first 6 characters. A null
                    // identification is passed through as it is.
                    if (personIdentification != null && personIdentification.length() > 6) {
                        personIdentification = invoiceXML.getPersonIdentification().substring(0, 6);
                    }
                    pdInvoiceHeader.createInvoiceSignature(invoice.getID(), personIdentification, invoiceXML.getSignature());
                    if (debugLevel >= 1) {
                        writeInLog(log, "create signature for invoice " + invoice.getInvoiceNumber(), 5);
                    }
                }
            }

            if (stopXML.getAllCalls() != null)
            {
                if (debugLevel >= 1)
                {
                    writeInLog(log,"start process cals",5);
                }
                Iterator itCall = stopXML.getAllCalls().iterator();
                while (itCall.hasNext()) {
                    CallXML callXML = (CallXML) itCall.next();
                    // A null entry ends the processing of the remaining calls for this stop.
                    if (callXML == null)
                    {
                        break;
                    }
                    int status = callXML.getStatus();
                    String contactCategory = callXML.getContactCategory();
                    int cp = callXML.getContactPerson();
                    ContactCategory ccateg = null;
                    try {
                        long id = HelperService.getIDByCode("CONTACTCATEGORY", "CODE", "CONTACTCATEGORY_ID", contactCategory);
                        ccateg = new ContactCategory(id);
                    } catch (Exception e) {
                        writeInLog(log, "Contact Category with code " + contactCategory + " " + "not found !", 5);
                    }
                    ContactPerson cpers = null;
                    try {
                        msgError = "Fail to find contact person number = " + cp;
                        // A contact person that is not found leaves cpers null. The call is still
                        // created or updated, just without a contact person.
                        long contactPersonID = HelperService.getIDByCode("CONTACTPERSON", "CONTACTPERSON_ID", "CUSTOMER_ID", stop.getCustomer().getID(), "CONTACTPERSONNUMBER", cp);
                        msgError = "Fail to load contact personID = " + contactPersonID;
                        cpers = new ContactPerson(contactPersonID);
                        pdContactPerson.loadInfo(cpers);
                    } catch (Exception e) {
                        writeInLog(log, msgError, 5);
                    }
                    // call numbers of 20 or more characters are new calls from the device
                    if (callXML.getCallNumber().length() >= 20) {
                        Contact call = new Contact();
                        long callNumber = pdContact.getSequenceNextVal("SEQ_CONTACTMGR_" + getSession().getCurrentBusinessUnit().getCode());
                        call.setCallNumber(callNumber);
                        call.setCustomerLink(new CustomerLink(stop.getCustomer().getID()));
                        call.setNewDate(routeControl.getDrivingDate());
                        call.setFollowUpdate(ABSUtil.getABSMaxTimestamp());
                        // In-progress and close dates are the driving date only for status 3 and 4
                        // respectively. Otherwise they get the maximum date.
                        call.setInprogressDate(status == 3 ? routeControl.getDrivingDate() : ABSUtil.getABSMaxDate());
                        call.setCloseDate(status == 4 ? routeControl.getDrivingDate() : ABSUtil.getABSMaxDate());
                        call.setStatus(status);
                        call.setContactCategory(ccateg);
                        if (cpers != null)
                        {
                            call.setContactPerson(cpers);
                            call.setContactPersonName(cpers.getName());
                        }
                        call.setCreatedByUser(getSession().getSysUserProfile());
                        // the created-by name is the route's driver
                        call.setCreatedByUserName(routeControl.getDriver().getName());
                        call.setBusinessUnit(getSession().getCurrentBusinessUnit());
                        String notes = callXML.getNotes();
                        // Notes and follow-up notes are cut to their first 500 characters.
                        if (notes != null && notes.length() > 500)
                            notes = notes.substring(0, 500);
                        String followupNotes = callXML.getFollowUpNotes();
                        if (followupNotes != null && followupNotes.length() > 500)
                            followupNotes = followupNotes.substring(0, 500);
                        call.setContactNotes(notes);
                        call.setFollowUpNotes(followupNotes);
                        call.setShowOnRouteList(true);
                        call.setStop(new Stop(stop.getID()));
                        long id = pdContact.create(call);
                        if (callXML.getVoiceMessage() != null) {
                            ContactWav wav = new ContactWav(id);
                            wav.setContactWav(callXML.getVoiceMessage());
                            pdContactWav.create(wav);
                            if (debugLevel >= 1) {
                                writeInLog(log, "create wav contact for  contact wav ID " + id, 5);
                            }
                        }
                        if (debugLevel >= 1) {
                            writeInLog(log, "create call " + callNumber, 5);
                        }
                    } else {
                        long id = 0;
                        try {
                            id = HelperService.getIDByCode("CONTACT", "CALLNUMBER", "CONTACT_ID", Long.valueOf(callXML.getCallNumber()));
                        } catch (Exception e) {
                            writeInLog(log, "Contact with call number " + callXML.getCallNumber() + " " + "not found !", 5);
                            writeInLog(log, "Import Contact not finished!", 5);
                            if (proxyPL != null) {
                                // show a warning to the user to resolve this
                                proxyPL.setWarningMessage("Contact with call number " +
                                callXML.getCallNumber() + " " + "not found, please check it can not be imported!");
                            }
                        }
                        // An unknown call number leaves id at 0, and that call is skipped with a
                        // warning.
                        if (id > 0) {
                            Contact call = new Contact(id);
                            pdContact.load(call);
                            // Status dates are set only when the status actually changes, so dates
                            // from earlier imports are kept.
                            if (status == 2 && call.getStatus() != 2) {
                                call.setFollowUpdate(ABSUtil.getSQLTimestamp(routeControl.getDrivingDate(), ABSUtil.fromLongToTime(0)));
                                call.setFollowUpByUser(getSession().getSysUserProfile());
                                call.setFollowUpByUserName(getSession().getSysUserProfile().getName());
                            }
                            if (status == 3 && call.getStatus() != 3) {
                                call.setInprogressDate(routeControl.getDrivingDate());
                            }
                            if (status == 4 && call.getStatus() != 4) {
                                call.setCloseDate(routeControl.getDrivingDate());
                            }
                            call.setStatus(status);
                            call.setContactCategory(ccateg);
                            if (cpers != null) {
                                call.setContactPerson(cpers);
                                call.setContactPersonName(cpers.getName());
                            }
                            String notes = callXML.getNotes();
                            if (notes != null && notes.length() > 500)
                                notes = notes.substring(0, 500);
                            String followupNotes = callXML.getFollowUpNotes();
                            if (followupNotes != null && followupNotes.length() > 500)
                                followupNotes = followupNotes.substring(0, 500);
                            call.setContactNotes(notes);
                            call.setFollowUpNotes(followupNotes);
                            if (call.getStop() == null)
                            {
                                call.setStop(new Stop(stop.getID()));
                            }
                            pdContact.store(call);
                            if (callXML.getVoiceMessage() != null) {

                                ContactWav wav = call.getContactWav();
                                // no WAV stored yet, create a new one for the call
                                if (wav == null) {
                                    wav = new ContactWav(call.getID());
                                }
                                wav.setContactWav(callXML.getVoiceMessage());
                                // A call without a stored WAV gets a new one, and an existing one
                                // is overwritten.
                                if (call.getContactWav() == null)
                                    pdContactWav.create(wav);
                                else
                                    pdContactWav.store(wav);
                                if (debugLevel >= 1) {
                                    writeInLog(log, "create/store wav contact for  contact wav ID " + call.getID(), 5);
                                }
                            }
                        }
                        if (debugLevel >= 1) {
                            writeInLog(log, "store call " + callXML.getCallNumber(), 5);
                        }
                    }
                }
                if (debugLevel >= 1)
                {
                    writeInLog(log, "end start process cals", 5);
                }
            }
            if (proxyPL != null) {
                proxyPL.incrementSubUnitsBar();
            }
        }


        // Safety checks are imported only when the truck has a code and a safety list was passed.
        if (routeControl.getTruck().getCode() != null && !routeControl.getTruck().getCode().equals("") && safety != null) {
            if (debugLevel >= 1) {
                writeInLog(log, "  import safety ", 5);
            }
            Iterator it = safety.iterator();
            while (it.hasNext()) {
                SafetyXML safetyXML = (SafetyXML) it.next();
                // Items that are neither OK nor in need of maintenance are not recorded, so their
                // last check date stays unchanged.
                if (safetyXML.isOk() || safetyXML.isNeedsMaintenance()) {
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("safetycheck_code", 1, safetyXML.getCode(), 9);
                    sc.addCondition("plant", 1, routeControl.getPlant().getID(), 9);
                    sc.addCondition("code", 1, routeControl.getTruck().getCode(), 9);
                    ArrayList safetyChecks = pdSafetyCheckPerTruck.getCollection(sc);
                    if (safetyChecks != null && safetyChecks.size() > 0) {
                        Iterator it2 = safetyChecks.iterator();
                        while (it2.hasNext()) {
                            SafetyCheckPerTruck sct = (SafetyCheckPerTruck) it2.next();
                            sct.setLastCheckDate(routeControl.getDrivingDate());
                            // Each matching per-truck check gets the driving date and also a
                            // history row with the maintenance flag.
                            pdSafetyCheckPerTruck.storeSafetyCheckPerTruck(sct.getTruck().getID(), sct);
                            // write also safetycheck history
                            SafetyCheckHistory sch = new SafetyCheckHistory();
                            sch.setCheckDate(routeControl.getDrivingDate());
                            sch.setTruck(sct.getTruck());
                            sch.setSafetyCheck(sct.getSafetyCheck());
                            sch.setNeedsMaintenance(safetyXML.isNeedsMaintenance());
                            pdSafetyCheckHistory.create(sch);
                        }
                    }
                }
            }
        }

        if (updateSTRAIGHTEVENRETURNSTATUS)
            routeControl.setStraightEvenReturnStatus(1);
        // Route totals are filled from the invoice headers after all invoices have been stored, so
        // they include this import.
        pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(routeControl);

        // Storing here also persists pocket PC status 2, which marks the route as imported.
        pdRouteControl.storeInfo(routeControl);
        today = new Timestamp(System.currentTimeMillis());
        writeInLog(log,"Route "+routeControl.getRoute().getRouteNumber()+" for "+sdftLog.format(today)+" is successfully imported!",1);
        return routeControl;
    }

}
