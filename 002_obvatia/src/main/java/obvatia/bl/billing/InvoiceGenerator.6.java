package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so per-run state such as previousIH is not
 * shared between concurrent generation runs.
 */
@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {



    // Checks whether a correction invoice may be generated for the customer and, if so, processes it.
    public void checkInfoAndProcessCustomerForCorrectionInvoice(ProxyCallbackProgressListener proxyPL, Customer customer, BusinessUnit invoiceBU, Date invoiceDate, Cluster cluster, ScheduledProcessLogFile logProcessing
            , ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes, boolean onlySales, boolean pwbCustomers, int pwbSelection, boolean pwbClients, long minClientNo, long maxClientNo
            , boolean allClients, boolean generateCreditInvoice, boolean simulationJob, ArrayList custActivities, boolean corectionsOnly) throws ServerArchipelException, ProcessCancelledException
    {

        try {

            // The invoice sequence, the session and the customer are locked before any check, so
            // the checks and the generation see the same state; the finally block releases the
            // first two on every exit, including the early returns.
            PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
            session.lock();
            pdCustomer.lockAndGetUpdateInfo(customer);


            // The per-activity lookup applies only when both the module flag and the customer
            // setting are on; only then is the previous invoice search limited to custActivities.
            boolean isInvoicedPerActivity = hasInvoicePerActivity && customer.isSplitInvoicesPerActivity();

            int invoiceType = 6;
            showMessage(proxyPL, logProcessing, "Process customer: " + customer.getNumber() + ((customer.getSplitInvoices() == 2 && pwbCustomers) ? ", invoice will be splitted on cost center" : ""));

            try {
                if (runGarbageCollector)
                    ABSUtil.runGC();
            } catch (Exception e) {
                // A garbage collection failure is only logged and never stops the customer.
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            }

            // when process for BU, get previous invoice from current BU only
            previousIH = pdInvoiceHeader.getPreviousGeneratedInvoice(customer.getID(), -1L, null, false, checkInvoicedBU ? invoiceBU.getID() : -1L, isInvoicedPerActivity ? custActivities : null);
            if (previousIH != null) {
                showDebugMessage(proxyPL, logProcessing, 3, "Previous invoice found : ID = " + previousIH.getID());
            } else {
                showDebugMessage(proxyPL, logProcessing, 3, "NO Previous invoice found!");
            }

            // test if a previous invoice exists, if not, don't create correction invoice
            if (previousIH == null) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgNoInvGenPerCust") + " " + customer.getNumber() + "!" + " " + res.getString("msgNoCorrectionInvoiceEither"));
                return;
            }
            // The correction covers the previous invoice's next period, so it cannot be built
            // without that period's end date.
            if (previousIH.getNextPeriodEndDate() == null) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgNoInvAdvGenPerCust") + "!" + " " + res.getString("msgNoCorrectionInvoice"));
                return;
            }

            //need to check if there is a non finalized correction invoice, because if yes we can't add another one
            SelectionCriteria sc = new SelectionCriteria();
            // An invoice already in statusInvoice for the same customer and the same period blocks
            // a second correction.
            sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
            sc.addCondition("status", 1, Long.valueOf(statusInvoice.getID()), 9);
            sc.addCondition("startdate", 1, previousIH.getNextPeriodStartDate(), 9);
            sc.addCondition("enddate", 1, previousIH.getNextPeriodEndDate(), 9);
            boolean existNotFinalizedCorrectionInvoice = pdInvoiceHeader.existsInvoice(sc);
            if (existNotFinalizedCorrectionInvoice) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgNotFinalizedCorrectionInvoices") + " " + res.getString("msgNoCorrectionInvoice"));
                return;
            }

            //need to check if there is a non finalized invoice, because if yes we can't add another one
            sc = new SelectionCriteria();
            sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
            sc.addCondition("status", 1, Long.valueOf(statusInvoice.getID()), 9);
            // This check does not look at the period, so any matching invoice of this customer
            // blocks the correction.
            sc.addCondition("invoiceType", 2, Long.valueOf(2L), 9);
            boolean existNotFinalizedInvoice = pdInvoiceHeader.existsInvoice(sc);
            if (existNotFinalizedInvoice) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgNotFinalizedInvoices") + " " + res.getString("msgNoCorrectionInvoice"));
                return;
            }

            //This is to check if the rent invoice line type was defined in the Billing Module Settings.
            if (!isInvoiceLineTypeDefined(1)) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgRENTNotBilled") + " " + res.getString("msgNoCorrectionInvoice"));
                return;
            }

            // The period dates come from the previous invoice, never from invoiceDate.
            processCustomerForCorrectionInvoice(proxyPL, customer, invoiceBU, invoiceDate, cluster, previousIH.getNextPeriodStartDate(), previousIH.getNextPeriodEndDate(), invoiceType, logProcessing, logMissingPrices, logNotProcessedNotes, pwbCustomers, pwbSelection, pwbClients, minClientNo, maxClientNo, allClients, generateCreditInvoice, simulationJob, corectionsOnly, custActivities);

        } catch (ProcessCancelledException pce) {
            // Cancellation is rolled back and rethrown so the caller stops the whole run; any
            // other error is rolled back, logged and swallowed so the caller can go on with the
            // next customer.
            Transaction.rollback();
            throw pce;
        } catch (ServerArchipelException ex) {
            Transaction.rollback();
            showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("ERROR_") + ex.getOriginalMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
            return;
        } catch (Exception ex) {
            Transaction.rollback();
            showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("ERROR_") + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
            return;
        } finally {
            // Unlock the same sequence key for the same business unit that was locked above, or
            // the sequence stays held.
            PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
            session.unlock();
        }

    }


}
