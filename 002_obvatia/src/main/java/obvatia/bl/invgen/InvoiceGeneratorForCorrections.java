/*
 * Generates correction invoices one customer at a time. initializeGeneralData writes the run
 * parameters to the dialog, loads the customers to invoice and stores them in
 * inputPersistentObjects, or returns false to stop the run. initializeFixedData opens the
 * missing-price and not-processed-notes logs. doGenerate builds per-customer parameters, fills the
 * customer activities into the shared invoiceEntities and hands off to a per-customer generator.
 * endOperations reports the counts of missing prices and unprocessed notes and names the log
 * files, so those loggers must already exist when it runs. All steps read the inherited
 * invoiceParametersForGlobalUseDTO field, which must hold an
 * InvoiceParametersForPeriodicalInvoiceDTO.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorForCorrections;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGeneratorForCorrections extends AbstractInvoiceGenerator<Customer> {

    @Override
    protected List<?> collect(Customer po, GlobalCollection name, InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
        return null;
    }

    @Override
    public void doUpdateStatusOfPersistentObject(Customer obj) throws ServerArchipelException {
        //TODO:not implemented

    }

    @Override
    protected void initializeFixedData(List<Customer> inputParams, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
        // The dialog code comes from the inherited global parameter field, not from the param
        // argument. The two loggers share the dialog code, debug level and job ID and differ only
        // in file name.
        String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
        int debugLevel = this.getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
        logMissingPrices = initializeInvoiceLogger(param.getCallbackobject(), MISSING_PRICE_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
        logNotProcessedNotes = initializeInvoiceLogger(param.getCallbackobject(), NOT_PROCESSED_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
        try {
            logMissingPrices.initLogMissingPrices();
            logNotProcessedNotes.initLogNotProcessedNotes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Write to log important variables.
        logSystemSettingsAndModules(true);
    }

    @Override
    public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
        // This cast throws ClassCastException unless the global parameters are the
        // periodical-invoice kind.
        InvoiceParametersForPeriodicalInvoiceDTO globalParam = (InvoiceParametersForPeriodicalInvoiceDTO) invoiceParametersForGlobalUseDTO;

        this.writeInitialMessages(globalParam);

        // Load customers
        ArrayList customers = getCustomersToInvoice(globalParam);
        // Verify Customers
        if (customers == null || customers.size() == 0) {
            // A null or empty customer list ends the run with false and leaves
            // inputPersistentObjects unchanged.
            this.writeErrorLOG(res.getString("tproxyPL_ErrorMessage"));
            return false;
        }
        this.writeMessage(customers.size() + " " + res.getString("msgNoCust"));
        // Debug runs are limited to 100 customers: at debug level 1, 100 customers pass but 101
        // stop the run.
        if (getInvoiceSettingAndModulesReader().getDEBUG_LEVEL() > 0 && customers.size() > 100) {
            this.writeErrorLOG(res.getString("msgDebugInvoice"));
            return false; // Routine will be ended
        }

        // The loaded list is stored only once both checks have passed.
        inputPersistentObjects = customers;

        return true;
    }

    @Override
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public ArrayList doGenerate(Customer customer) throws ServerArchipelException {
        // A per-customer generator is fetched from the application context on every call, with
        // this generator set as its parent.
        CustomerInvoiceGeneratorForCorrections cig = Main.getBean(CustomerInvoiceGeneratorForCorrections.class);
        cig.setParentAbstractInvoiceGenerator(this);
        InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();

        custParams.setCustomer(customer);
        // Minimum-invoice-amount lines are turned off for correction invoices.
        custParams.setCreateMinInvAmountLines(false);

        InvoiceParametersForPeriodicalInvoiceDTO globalParam = (InvoiceParametersForPeriodicalInvoiceDTO) invoiceParametersForGlobalUseDTO;
        cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
        custParams.setInvoiceBU(globalParam.getInvoiceBU());
        // The invoice type is 1 when a cut-off date is set and 4 otherwise.
        custParams.setInvoiceType(globalParam.getCutOffDate() != null ? 1 :
                                  4);

        // This must run before cig.doGenerate, because it sets the activity list on the shared
        // invoiceEntities that the call receives.
        determineCustomerActivities(customer, custParams, globalParam);
        cig.doGenerate(customer, invoiceEntities, custParams);

        // The result list is always null.
        return null;
    }

    private void determineCustomerActivities(Customer customer, InvoiceParametersForCustomerDTO custParams, InvoiceParametersForPeriodicalInvoiceDTO globalParam)
                                                                                                     throws ServerArchipelException {
        // The module has two effects: it filters the query by invoice frequency, and it decides
        // whether any activity list is set at all.
        boolean isInvoicedPerActivity = getInvoiceSettingAndModulesReader().hasModule("INVOICEPERACTIVITY");

        Date cutOffDateCA = null;
        ArrayList custActivities = new ArrayList();
        // Without the per-activity module, -1L is passed in place of a frequency ID.
        ArrayList customerActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(), globalParam.getInvoiceBU().getID(), null, -1L, isInvoicedPerActivity ? globalParam.getInvoiceFrequency().getID() : -1L);
        if (customerActivities != null) {
            custActivities = new ArrayList();

            // The result is a two-element list: a flag, then all activities. For activities A
            // (excludes), B (includes) and C (includes), the loop stops at B and yields [true, [A,
            // B, C]]. cutOffDateCA keeps the first activity's cut-off date.
            Iterator it = customerActivities.iterator();
            while (it.hasNext()) {
                CustomerActivities custActivity = (CustomerActivities) it.next();
                if (cutOffDateCA == null)
                    cutOffDateCA = custActivity.getCutOffDate();
                if (custActivity.isIncludeNotActivityRelCharges()) {
                    custActivities.add(custActivity.isIncludeNotActivityRelCharges());
                    break;
                }
            }
            // False is added when no activity includes non-activity-related charges, so the full
            // list always lands at index 1.
            if (custActivities.isEmpty())
                custActivities.add(false);
            custActivities.add(customerActivities);
        }

        // get(1) relies on the list having been filled above; if the activities query returned
        // null and the module is on, an empty activity list is set instead.
        invoiceEntities.setCustomerActivities(isInvoicedPerActivity ? (customerActivities != null ? (ArrayList) custActivities.get(1) : new ArrayList()) :
                                              null);

    }

    @Override
    protected void initializeFixedDataPersistentObjectDependent(Customer obj) throws ServerArchipelException {
        //TODO: not implemented

    }

    /**
     * Write the initial messages in the Dialog and in the LOG
     * @param globalParam
     * @throws ServerArchipelException
     */
    private void writeInitialMessages(InvoiceParametersForPeriodicalInvoiceDTO globalParam) throws ServerArchipelException {
        writeMessage(res.getString("Invoice_Business_Unit") + " " +
                     globalParam.getInvoiceBU().getCode() + " " +
                     globalParam.getInvoiceBU().getDescription());
        // A cluster, when set, replaces the frequency and customer-range lines. The range is shown
        // only when not all customers are selected.
        if (globalParam.getCluster() != null) {

            writeMessage(res.getString("Cluster") + " " +
                         globalParam.getCluster().getCode() + " " +
                         globalParam.getCluster().getDescription());
        } else {
            writeMessage(res.getString("Frequency") + " " +
                         globalParam.getInvoiceFrequency().getInvoiceFrequencyNumber() + " " +
                         globalParam.getInvoiceFrequency().getDescription(session.getCurrentLanguage()));
            if (!globalParam.isAllCustomers())
                writeMessage(res.getString("From_Customer") + " " + globalParam.getMinCustomerNo() + " " +
                             res.getString("to") + " " + globalParam.getMaxCustomerNo());
        }
        // Without a cut-off date and outside correction-only mode, the run is reported as
        // additional invoices over the from/to date range. Otherwise, the correction-only or
        // not-yet-invoiced/in-advance wording is followed by the cut-off date.
        if (globalParam.getCutOffDate() == null && !globalParam.isOnlyGenerateCorectionInv()) {
            writeMessage(res.getString("Additional_invoices"));
            writeMessage("\t" + res.getString("From_Date") + " " +
                         ABSUtil.getDefaultDateFormat().format(globalParam.getFromDate()) + " " +
                         res.getString("to") + " " +
                         ABSUtil.getDefaultDateFormat().format(globalParam.getToDate()));
        } else {
            if (globalParam.isOnlyGenerateCorectionInv()) {
                writeMessage(res.getString("msgOnlyGenInvForCorr"));
                if (globalParam.isGenerateCreditInvoice()) {
                    writeMessage("\t" + res.getString("msgGenerateCreditInvoices"));
                }
            } else {
                if (globalParam.getFromDateInAdvance() == null) {
                    writeMessage(res.getString("Not_yet_invoiced"));
                } else {
                    writeMessage(res.getString("InvoicedInAdv"));
                }
            }
            // The "(…)" note appears only when an in-advance from-date is set and the
            // CORRECTIONSINVOICESINADVANCE module is active. A missing cut-off date prints as the
            // text "null".
            writeMessage("\t" + res.getString("Cut_Off_Date") + " " +
                         ((globalParam.getFromDateInAdvance() != null &&
                           getInvoiceSettingAndModulesReader().hasModule("CORRECTIONSINVOICESINADVANCE")) ? "(" + res.getString("msgInvServUntDate") + ")" +
                          " " :
                          "") +
                         ": " +
                         (globalParam.getCutOffDate() != null ?
                          ABSUtil.getDefaultDateFormat().format(globalParam.getCutOffDate()) :
                          "null"));
        }
        writeMessage(res.getString("Invoice_Date") + " " +
                     ABSUtil.getDefaultDateFormat().format(globalParam.getInvoiceDate()));
        // The in-advance range uses both in-advance dates, so a non-null from-date requires a
        // non-null to-date.
        if (globalParam.getFromDateInAdvance() != null) {
            writeMessage(res.getString("InvoicedInAdv1") + " " +
                         ABSUtil.getDefaultDateFormat().format(globalParam.getFromDateInAdvance()) + " " +
                         res.getString("to") + " " +
                         ABSUtil.getDefaultDateFormat().format(globalParam.getToDateInAdvance()));
        }

    }

    @Override
    protected void endOperations(List<Customer> inputParams) throws ServerArchipelException {
        // Write information to the Dialog.
        if (noOfMissingPrices > 0) {
            // Each count is reported only when positive. The file names come from the loggers
            // created in initializeFixedData.
            writeMessage(res.getString(" proxyPL_ErrorMessage2") + " " +
                         noOfMissingPrices + " " +
                         res.getString("missing_prices_see_") +
                         logMissingPrices.getLogProcessing().getLogFileName() + ">");
        }
        if (noOfNotProcessedNotes > 0) {
            writeMessage(res.getString(" proxyPL_ErrorMessage2") + " " +
                         noOfNotProcessedNotes + " " +
                         res.getString("not_processed_notes") +
                         logNotProcessedNotes.getLogProcessing().getLogFileName() + ">");
        }
    }

}
