package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so the counter fields reset at the start of
 * createCorrectionInvoice are never shared between concurrent runs.
 */
@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {
    
    

    /**
     * Builds a correction invoice for one customer, always with credit invoices enabled. Returns
     * false on a sequence failure, cancellation, any other exception, failed initialisation or
     * when no customer is found. Every exit still runs the finally block, which reports the
     * counters and closes the logs.
     */
    public boolean createCorrectionInvoice(Customer customer_,
            String processNumber, boolean formInAdvanceToInArrear)
            throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(
                null);
        Customer customer = null;
        ArrayList customers = null;
        BusinessUnit invoiceBU = null;
        InvoiceFrequency invoiceFrequency = null;
        Date invoiceDate = null;
        File fileLogMissingPrices = null;
        File fileLogNotProcessedNotes = null;
        ScheduledProcessLogFile logProcessing = null;
        ScheduledProcessLogFile logMissingPrices = null;
        ScheduledProcessLogFile logNotProcessedNotes = null;
        ScheduledProcessLogFile logNotClosedBatches = null;
        boolean generateCreditInvoices = false;
        
        Date cutOffDate = null;
        
        // Counters
        noOfMissingPrices = 0;
        noOfNotProcessedNotes = 0;
        lastGeneratedAmount = 0;
        generatedAmount = 0;
        noOfInvoicesGenerated = 0;

        long absLogProcessJobID = -1;
        ArrayList subTypesRegular;
        noOfNotClosedBatches = 0;
        
        try {
            
            proxyPL.startProcess();
            // only for creating correction invoice
            generateCreditInvoices = true;
            // The cut-off date is read from the incoming customer before loadInfo runs. It is set
            // again at line 170 because the customer taken from the query result need not carry
            // it.
            cutOffDate = customer_.getNewCutOffDate();
            
            pdCustomer.loadInfo(customer_);
            customer = customer_;
            invoiceBU = session.getCurrentBusinessUnit();
            invoiceFrequency = customer.getInvoiceFrequency();
            invoiceDate = new Date(System.currentTimeMillis());
            
            // A log process job is created only when a log destination is set and it is not 1.
            // Otherwise absLogProcessJobID stays -1.
            if (this.settingLogDestination > -1&& this.settingLogDestination != 1) {
                LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);

                ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(
                        processNumber);

                AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

                // A null job leaves absLogProcessJobID at -1, and the log files are created with
                // that value.
                if (absLogProcessJob != null) {
                    absLogProcessJobID = absLogProcessJob.getID();

                }
            }
            
            // set log processing
            logProcessing = createLogFileForInvoice(PROCESSING_FILE_NAME,
                    absLogProcessJobID);

            if (initializeGeneralData(proxyPL, logProcessing, false) == false) {
                return false;
            }
            
            
            
            // Sub types
            subTypesRegular = new ArrayList();
            subTypesRegular
                    .add(Integer.valueOf(0));
            subTypesRegular.add(Integer
                    .valueOf(2));
            
            // Start process
            showMessage(proxyPL, logProcessing, res
                    .getString("Invoice_Business_Unit")
                    + " "
                    + invoiceBU.getCode() + " " + invoiceBU.getDescription());
            showMessage(proxyPL, logProcessing, res.getString("Frequency")
                    + " " + invoiceFrequency.getInvoiceFrequencyNumber() + " "
                    + invoiceFrequency.getDescription(session.getCurrentLanguage()));
            
            
                // invoicing in-advance
                showMessage(proxyPL, logProcessing, res
                        .getString("InvoicedInAdv"));
                // A missing cut-off date is printed as the text "null" so the date formatter is
                // never given null.
                showMessage(proxyPL, logProcessing, "\t"
                        + res.getString("Cut_Off_Date")
                        + " "
                        + ((cutOffDate != null) ? ABSUtil.getDefaultDateFormat()
                        .format(cutOffDate)
                        : "null"));
                showMessage(proxyPL, logProcessing, res
                        .getString("Invoice_Date")
                        + " "
                        + ABSUtil.getDefaultDateFormat()
                        .format(invoiceDate));

            
            // For missing prices & notes
            logMissingPrices = createLogFileForInvoice(MISSING_PRICE_FILE_NAME,
                    absLogProcessJobID);
            initLogMissingPrices(logMissingPrices);
            logNotProcessedNotes = createLogFileForInvoice(
                    NOT_PROCESSED_FILE_NAME, absLogProcessJobID);
            initLogNotProcessedNotes(logNotProcessedNotes);
            // The not-closed-batches log exists only with hasPWBBasis, so the log may be null when
            // it is closed in the finally block.
            if (hasPWBBasis) {
                logNotClosedBatches = createLogFileForInvoice(
                        NOT_CLOSED_BATCHES_FILE_NAME, absLogProcessJobID);
                initLogNotClosedBatches(logNotClosedBatches);
            }
            
            // Only customer rent period 0 is accepted.
            ArrayList allowedCustomerRentPeriods = new ArrayList();
            allowedCustomerRentPeriods.add(Integer
                    .valueOf(0));
            // Passing the same number as both lower and upper bound restricts the query to this
            // one customer.
            customers = pdCustomer.getCustomersToInvoice(
                    invoiceFrequency.getID(), customer.getNumber(), customer
                    .getNumber(), false, false, allowedCustomerRentPeriods,
                    invoiceBU, false);
            
            if (customers == null || customers.size() == 0) {
                showErrorMessage(proxyPL, logProcessing, res
                        .getString("tproxyPL_ErrorMessage"));
                return false;
            }
            
            
            proxyPL.setNoOfUnitsBar(customers.size());
            
            // Generate invoices
            customer = (Customer) customers.get(0);
            
            // Only the first customer in the result is processed. The bar is sized to the whole
            // list but advanced once.
            actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer); 
                customer.setNewCutOffDate(cutOffDate);
                
                // get all activities that are to be invoiced or not invoiced by customer
                ArrayList custActivities = null;
                // A per-activity split needs both the feature flag and the customer setting. Only
                // then are activities filtered by the invoice frequency; otherwise -1 is passed.
                boolean isInvoicedPerActivity = hasInvoicePerActivity && 
                    customer.isSplitInvoicesPerActivity();
                ArrayList customerActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(),
                        invoiceBU.getID(), null, -1, isInvoicedPerActivity ?
                                invoiceFrequency.getID() : -1);
                // custActivities holds whether any activity includes charges not related to an activity,
                // followed by the list of the customer's activities
                if(customerActivities != null) {
                    // Layout of custActivities: index 0 is a Boolean, index 1 is the full activity
                    // list. For activities [A(false), B(true), C(true)] the loop stops at B and
                    // the result is [true, [A, B, C]].
                    custActivities = new ArrayList();
                    for(Iterator it = customerActivities.iterator(); it.hasNext(); ) {
                        CustomerActivities cact = (CustomerActivities)it.next();
                        if(cact.isIncludeNotActivityRelCharges()) {
                            custActivities.add(cact.isIncludeNotActivityRelCharges());
                            break;
                        }
                    }
                    // If no activity includes non-activity charges, false is added so the list
                    // still sits at index 1. If customerActivities is null, custActivities stays
                    // null and is passed on as null.
                    if(custActivities.isEmpty()) {
                        custActivities.add(false);
                    }
                    custActivities.add(customerActivities);
                }
                
                // checks and generates, if allowed and needed, the invoices
                boolean isCalledFromCreateCorrectionInvoice = true;
                checkInfoAndProcessCustomer(proxyPL, customer, invoiceBU, cutOffDate,
                        null, null, invoiceDate, null, null, null, null,
                        logProcessing, logMissingPrices, logNotProcessedNotes,
                        false, true, 2,
                        generateCreditInvoices, 0L, 0L, true, false, 
                        custActivities, null,
                        false, true, false, isCalledFromCreateCorrectionInvoice, false, null, logNotClosedBatches, 
                        null, null, null, null, null, formInAdvanceToInArrear, true, null);
                
                // The commit runs only after the customer was processed without an exception. Any
                // catch path returns before it.
                Transaction.commit();
                proxyPL.incrementBar();
            
            
            
        } catch (SeqNextValFailure snvfe) {
            showErrorMessage(proxyPL, logProcessing, snvfe.getMessage());
            return false;
        } catch (ProcessCancelledException pce) {
            // Cancellation returns false without writing an error message.
            return false;
        } catch (Exception ex) {
            showErrorMessage(proxyPL, logProcessing, "tproxyPL_ErrorMessage1" + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Invoices"));
            return false;
        } finally {
            // The inner try keeps a failure while reporting or closing logs from skipping
            // endProcess below.
            try {
                if (noOfMissingPrices > 0) {
                    showErrorMessage(proxyPL, logProcessing, 
                            res.getString(" proxyPL_ErrorMessage2") + " " 
                            + noOfMissingPrices + " " 
                            + res.getString("missing_prices_see_") 
                            + logMissingPrices.getLogFileName() + ">");
                }
                if (noOfNotProcessedNotes > 0) {
                    showErrorMessage(proxyPL, logProcessing, res
                            .getString(" proxyPL_ErrorMessage2")
                            + " " + noOfNotProcessedNotes + " "
                            + res.getString("not_processed_notes")
                            + logNotProcessedNotes.getLogFileName() + ">");
                }
                if (noOfNotClosedBatches > 0) {
                    showErrorMessage(proxyPL, logProcessing, res
                            .getString(" proxyPL_ErrorMessage2")
                            + " "
                            + noOfNotClosedBatches
                            + " "
                            + res.getString("not_cloased_batches")
                            + logNotClosedBatches.getLogFileName() + ">");
                }
                showMessage(proxyPL, logProcessing, res
                        .getString("Number_of_invoices")
                        + " " + noOfInvoicesGenerated);
                showMessage(proxyPL, logProcessing, res
                        .getString("Total_invoice_amount")
                        + " "
                        + ABSUtil.round(generatedAmount, 7)
                        + ", "
                        + res.getString("last_gen_invoice")
                        + " "
                        + ABSUtil.round(lastGeneratedAmount, 7));

                if (logProcessing != null) {
                    logProcessing.end();
                }
                if (logMissingPrices != null) {
                    logMissingPrices.end();
                }
                if (logNotProcessedNotes != null) {
                    logNotProcessedNotes.end();
                }
                if (logNotClosedBatches != null) {
                    logNotClosedBatches.end();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
            proxyPL.endProcess(session);
        }
        
        return true;
        
    }

    /**
     * Returns true when there is no activity or no group list, since an empty list means no
     * restriction. Otherwise it is true only if some CustomerActivities entry has an activity with
     * the same ID.
     */
    private boolean findValueInArray(Activity a, ArrayList activityGroups) {
        if(a == null || activityGroups == null || activityGroups.size() == 0) {
            return true;
        } 
        for(Iterator it = activityGroups.iterator(); it.hasNext(); ) {
            long activityID = ((CustomerActivities)it.next()).getActivity().getID();
            if(a.getID() == activityID) {
                return true;
            }
        }
        return false;
    }
    

   

}
