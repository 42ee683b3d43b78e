package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {

    /**
     * Invoices the given delivery notes and returns true on success. It returns false if setup
     * fails, line type 2 is undefined, a sequence value can't be fetched, any other exception
     * occurs, or the run is cancelled. invoiceBU, deliveryNotes and calledFromDialog must be
     * non-null.
     */
    public boolean generateDirectEUInvoicesForDeliveryNotes(CallbackObject pl, boolean oneInvoiceForAll, BusinessUnit invoiceBU, ArrayList deliveryNotes, Date invoiceDate, String calledFromDialog, int tabNr, long debtorID) throws ServerArchipelException {
        obvatia.util.ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        ScheduledProcessLogFile logProcessing = null;
        ScheduledProcessLogFile logMissingPrices = null;
        ScheduledProcessLogFile logNotProcessedNotes = null;
        // This instance accumulates these counters across calls, so they are reset here. The
        // finally block reports them.
        this.noOfMissingPrices = 0;
        this.noOfNotProcessedNotes = 0;
        this.lastGeneratedAmount = 0;
        this.generatedAmount = 0;
        this.noOfInvoicesGenerated = 0;
        long absLogProcessJobID=-1;
        try {
            proxyPL.startProcess();
            // A job record is created only for a non-negative setting other than 1. Otherwise the
            // log files get job ID -1.
            if (this.settingLogDestination>(-1) && this.settingLogDestination!=1) {
            
                LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
                ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(calledFromDialog);
                AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

                if (absLogProcessJob!=null)
                    absLogProcessJobID=absLogProcessJob.getID();
            }
            
            logProcessing = createLogFileForInvoice(DIRECT_PROCESSING_FILE_NAME, absLogProcessJobID);
            if (!initializeGeneralData(proxyPL, logProcessing, true)) {
                return false;
            }
            this.showMessage(proxyPL, logProcessing, res.getString("Invoice_Business_Unit") + " " + invoiceBU.getCode() + " " + invoiceBU.getDescription());
           
            logMissingPrices = createLogFileForInvoice(DIRECT_MISSING_PRICE_FILE_NAME, absLogProcessJobID);
            initLogMissingPrices(logMissingPrices);
            logNotProcessedNotes = this.createLogFileForInvoice(DIRECT_NOT_PROCESSED_FILE_NAME,absLogProcessJobID);
            this.initLogNotProcessedNotes(logNotProcessedNotes);
            if (!isInvoiceLineTypeDefined(2)) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgWASHNotDef"));
                return false;
            }
             
            proxyPL.setNoOfUnitsBar(deliveryNotes.size());
            if (oneInvoiceForAll) {
                // The sales-order variant is used when called from "SalesOrder" or from tab 4 of
                // "MaintainDeliveryNotes". The per-note branch below checks only "SalesOrder".
                if (calledFromDialog.equals("SalesOrder") || (calledFromDialog.equals("MaintainDeliveryNotes") && tabNr==4))
                    generateSalesOrderInvoiceForDeliveryNotes(proxyPL, deliveryNotes, invoiceBU, invoiceDate, logProcessing, logMissingPrices, logNotProcessedNotes, debtorID);
                else
                    generateInvoiceForDeliveryNotes(proxyPL, deliveryNotes, invoiceBU, invoiceDate, logProcessing, logMissingPrices, logNotProcessedNotes);
                
                // All notes go into one call, so they are committed together. The bar is then
                // advanced once per note to reach its full count.
                Transaction.commit();
                for(int i=0; i<deliveryNotes.size(); i++)
                    proxyPL.incrementBar();
            } else {
                Iterator it = deliveryNotes.iterator();
                while (it.hasNext()) {
                    PackingNote deliveryNote = (PackingNote) it.next();
                    // Each note is wrapped in its own one-element list and invoiced under its own
                    // invoice BU. The invoiceBU parameter is ignored in this branch.
                    ArrayList oneDeliveryNote = new ArrayList();
                    oneDeliveryNote.add(deliveryNote);
                    if (calledFromDialog.equals("SalesOrder"))
                        generateSalesOrderInvoiceForDeliveryNotes(proxyPL, oneDeliveryNote, deliveryNote.getInvoiceBU(), invoiceDate, logProcessing, logMissingPrices, logNotProcessedNotes, debtorID);
                    else
                        generateInvoiceForDeliveryNotes(proxyPL, oneDeliveryNote, deliveryNote.getInvoiceBU(), invoiceDate, logProcessing, logMissingPrices, logNotProcessedNotes);
                    
                    // This commits after every note, so notes invoiced before a later failure stay
                    // committed.
                    Transaction.commit();
                    proxyPL.incrementBar();
                }
            }
            return true;
        } catch (ProcessCancelledException pce) {
        } catch (SeqNextValFailure snvfe) {
            this.showErrorMessage(proxyPL, logProcessing, snvfe.getMessage());
            return false;
        } catch (Exception ex) {
            showErrorMessage(proxyPL, logProcessing, "tproxyPL_ErrorMessage1" + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Invoices"));
            return false;
        } finally {
            // This runs on every exit, including the early returns. Errors while reporting or
            // closing logs are only logged, so endProcess is always called.
            try {
                if (noOfMissingPrices > 0) {
                    showErrorMessage(proxyPL, logProcessing, res.getString(" proxyPL_ErrorMessage2") + " " + noOfMissingPrices + " " + res.getString("missing_prices_see_") + logMissingPrices.getLogFileName()+ ">");
                }
                if (noOfNotProcessedNotes > 0) {
                    showErrorMessage(proxyPL, logProcessing, res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotProcessedNotes + " " + res.getString("not_processed_notes") + logNotProcessedNotes.getLogFileName()+">");
                }
                showMessage(proxyPL, logProcessing, res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);
                // The total is rounded to 7 decimals for display only. The field itself keeps its
                // value.
                showMessage(proxyPL, logProcessing, res.getString("Total_invoice_amount") + " " + ABSUtil.round(generatedAmount, 7));

                if (logProcessing != null) {
                    logProcessing.end();
                }
                if (logMissingPrices != null) {
                    logMissingPrices.end();
                }
                if (logNotProcessedNotes != null) {
                    logNotProcessedNotes.end();
                }

            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
            proxyPL.endProcess(this.session);
        }
        // reached only when the process was cancelled
        return false;
    }

    /**
     * Groups work orders by invoice BU, then by customer, and creates one sales-note invoice per
     * pair. It returns the headers created so far even after an error or cancellation.
     */
    public ArrayList generateSalesNotesDirectEUInvoices(CallbackObject pl, ArrayList workOrders, Date myDate, String calledFromDialog) throws ServerArchipelException {
        
        obvatia.util.ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        ScheduledProcessLogFile logProcessing = null;
        long absLogProcessJobID=-1;
       
        ArrayList invoices = new ArrayList();
        try {
            proxyPL.startProcess();
            if (this.settingLogDestination>(-1) && this.settingLogDestination!=1) {
            
               LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
                ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(calledFromDialog);
                AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

                if (absLogProcessJob!=null)
                    absLogProcessJobID=absLogProcessJob.getID();
            }
            
            logProcessing = createLogFileForInvoice(PROCESSING_FILE_NAME_SALES_NOTE,absLogProcessJobID);
            initializeGeneralData(proxyPL, logProcessing, true);
           
             
            if (!isInvoiceLineTypeDefined(5)) {
                // Invoice line type SALES NOTE NOT DEFINED
                showErrorMessage(proxyPL, logProcessing, res.getString("msgSalesLineNotD"));
                return invoices;
            }

            // This maps BusinessUnit to a map of Customer to a list of WorkOrders. Grouping
            // depends on equals and hashCode of BusinessUnit and Customer.
            HashMap workOrdersPerCustomerAndBU = new HashMap();
            Iterator itWO = workOrders.iterator();

            while (itWO.hasNext()) {
                try {
                    WorkOrder workOrder = (WorkOrder) itWO.next();
                    // If the check fails, the catch below logs it and skips only this work order.
                    // The loop continues with the rest.
                    pdWorkOrder.checkTimestamp(workOrder);
                    // Work orders without an invoice BU fall back to the session's current BU.
                    BusinessUnit bu =  workOrder.getInvoiceBusinessUnit() != null ? (workOrder.getInvoiceBusinessUnit()) : session.getCurrentBusinessUnit();
                    HashMap workOrdersPerCustomer = (HashMap) workOrdersPerCustomerAndBU.get(bu);
                    if (workOrdersPerCustomer == null) {
                        workOrdersPerCustomer = new HashMap();
                    }
                    if (workOrder.getCustomer() != null) { // work orders without a customer are not invoiced
                        ArrayList custWorkOrders = (ArrayList) workOrdersPerCustomer.get(workOrder.getCustomer());
                        if (custWorkOrders == null) {
                            custWorkOrders = new ArrayList();
                        }
                        custWorkOrders.add(workOrder);
                        workOrdersPerCustomer.put(workOrder.getCustomer(), custWorkOrders);
                    }
                    // The BU entry is stored even when this work order has no customer. Such a BU
                    // can hold an empty customer map and yield no invoice.
                    workOrdersPerCustomerAndBU.put(bu, workOrdersPerCustomer);
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "Workorder timestamp already changed. Reload it again !" + e.getMessage());
                }
            }

            // The map is empty when the input list is empty or every work order failed the
            // timestamp check.
            if (workOrdersPerCustomerAndBU == null || workOrdersPerCustomerAndBU.size() == 0) {
                showErrorMessage(proxyPL, logProcessing, "No Customer selected !");
                return invoices;
            }

            proxyPL.setNoOfUnitsBar(workOrdersPerCustomerAndBU.keySet().size());
            Iterator itCustomerAndBU = workOrdersPerCustomerAndBU.keySet().iterator();
            while (itCustomerAndBU.hasNext()) {
                BusinessUnit invoiceBU = (BusinessUnit) itCustomerAndBU.next();
                HashMap workOrdersPerCustomer = (HashMap) workOrdersPerCustomerAndBU.get(invoiceBU);
                Iterator itCustomer = workOrdersPerCustomer.keySet().iterator();
                while (itCustomer.hasNext()) {
                    proxyPL.incrementBar();
                    Customer customer = (Customer) itCustomer.next();
                    pdCustomer.loadInfo(customer);
                    actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);

                    // A null header means no invoice was created for this customer. In that case
                    // nothing is added or exported, but the commit still runs.
                    InvoiceHeader ih = createSalesNoteInvoice(proxyPL, invoiceBU, customer, myDate, (ArrayList) workOrdersPerCustomer.get(customer), logProcessing);
                    if (ih != null) {
                        invoices.add(ih);
                        this.pdInvoiceHeader.export_AxaptaDK(ih);
                    }
                    // This commits per customer, so earlier invoices survive a failure on a later
                    // one.
                    Transaction.commit();
                }
            }

            return invoices;
        } catch (ProcessCancelledException pce) {
        } catch (SeqNextValFailure snvfe) {
            this.showErrorMessage(proxyPL, logProcessing, snvfe.getMessage());
        } catch (Exception ex) {
            showErrorMessage(proxyPL, logProcessing, "tproxyPL_ErrorMessage1" + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Invoices"));
        } finally {
            try {
              
                if (logProcessing != null) {
                    logProcessing.end();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
            proxyPL.endProcess(this.session);
        }
        // This is reached after a cancellation or a caught error, and returns the invoices already
        // committed.
        return invoices;
    }

}
