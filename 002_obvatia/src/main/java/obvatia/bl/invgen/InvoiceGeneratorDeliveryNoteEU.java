/*
 * Generates direct invoices from a list of delivery notes (packing notes) under the customer of
 * the first note. initializeFixedData takes the invoice business unit from the parameters, makes
 * that customer the only object to process, sizes the progress bar by the number of notes, and
 * opens two logs, one for missing prices and one for notes that were not processed. doGenerate
 * loads the customer's data and hands the notes to a CustomerInvoiceGeneratorDeliveryNoteEU bean,
 * either all together or one note per call. endOperations then reports the counts gathered during
 * generation and the names of the log files.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorDeliveryNoteEU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGeneratorDeliveryNoteEU extends AbstractInvoiceGenerator<PersistentObject> {

    private BusinessUnit invoiceBU;

    @Override
    protected List<?> collect(PersistentObject po, GlobalCollection name, InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
        return null;
    }


    @Override
    public void doUpdateStatusOfPersistentObject(PersistentObject obj) throws ServerArchipelException {

    }

    @Override
    protected void initializeFixedData(List<PersistentObject> deliveryNotes, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
        invoiceBU = ((InvoiceParametersForDirectInvoiceEUDTO) param).getInvoiceBU();
        inputPersistentObjects = new ArrayList<>();
        // Only the first note's customer is queued, so doGenerate runs once for the whole list;
        // the list must not be empty, and its first element must be a PackingNote.
        Customer cust = ((PackingNote) deliveryNotes.get(0)).getCustomer();
        inputPersistentObjects.add(cust);
        getProxyPL().setNoOfUnitsBar(deliveryNotes.size());
        try {
            initialLogMessages();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initialLogMessages() throws IOException {
        BusinessUnit bu = ((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceBU();
        writeProcessLOG(res.getString("Invoice_Business_Unit") + " " + bu.getCode() + " " + bu.getDescription());


        String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
        int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
        // endOperations quotes the file names of these two loggers when prices are missing or
        // notes were not processed; both loggers use the same dialog code, debug level and process
        // job id.
        logMissingPrices = initializeInvoiceLogger(invoiceParametersForGlobalUseDTO.getCallbackobject(), DIRECT_MISSING_PRICE_FILE_NAME, dialogCode, debugLevel,
                invoiceLog.getAbsLogProcessJobID());

        logNotProcessedNotes = initializeInvoiceLogger(invoiceParametersForGlobalUseDTO.getCallbackobject(), DIRECT_NOT_PROCESSED_FILE_NAME, dialogCode, debugLevel,
                invoiceLog.getAbsLogProcessJobID());

    }

    @Override
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public ArrayList doGenerate(PersistentObject po) throws ServerArchipelException {
        Customer customer = (Customer) po;
        loadCustomerInformation(customer);
        CustomerInvoiceGeneratorDeliveryNoteEU cig = Main.getBean(CustomerInvoiceGeneratorDeliveryNoteEU.class);

        cig.setParentAbstractInvoiceGenerator(this);

        InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
        custParams.setFromDeliveryNote(true);
        custParams.setDirect(true);
        custParams.setCheckFreeOfCharge(false);

        boolean forAllSales = ((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).isForSalesOrder();
        ArrayList<PackingNote> deliveryNotes = ((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getDeliveryNotes();

        cig.setGlobalParam(invoiceParametersForGlobalUseDTO);


        // With isForSalesOrder set, all notes go into one generation call under the batch's
        // invoice business unit. Otherwise each note is generated separately under its own invoice
        // business unit.
        if (forAllSales) {
            custParams.setInvoiceBU(invoiceBU);
            custParams.setDeliveryNotes(deliveryNotes);

            setParameters(customer, invoiceBU, custParams);
            cig.doGenerate(customer, invoiceEntities, custParams);
            getProxyPL().incrementBar();
        } else {

            Iterator<PackingNote> it = deliveryNotes.iterator();

            while (it.hasNext()) {
                // setParameters resets the customer, address, extra names and business unit on the
                // reused parameter object. It has to run before the note's own business unit is
                // set, or it would overwrite that value.
                setParameters(customer, invoiceBU, custParams);
                PackingNote pn = it.next();
                custParams.setInvoiceBU(pn.getInvoiceBU());
                ArrayList<PackingNote> oneDeliveryNote = new ArrayList<>();
                oneDeliveryNote.add(pn);
                custParams.setDeliveryNotes(oneDeliveryNote);

                cig.doGenerate(customer, invoiceEntities, custParams);
                getProxyPL().incrementBar();
            }
        }
        // One more increment follows either branch, in addition to the one made after each
        // generation call.
        getProxyPL().incrementBar();

        return null;
    }

    private void loadCustomerInformation(Customer customer) throws ServerArchipelException {
        pdCustomer.loadInfo(customer);
        pdCustomer.loadCustomerInfoForInvoice(customer);
        // Payment terms are loaded only when the debtor has billing info.
        if (customer.getDebtor().getCustomerBillingInfo() != null)
            pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
        customer.setAllCustomerActivities(pdCustomerActivities.getAllCustomerActivities(customer.getID()));
    }

    @Override
    protected void initializeFixedDataPersistentObjectDependent(PersistentObject obj) throws ServerArchipelException {

    }

    private void setParameters(Customer customer, BusinessUnit invoiceBU, InvoiceParametersForCustomerDTO custParams) {
        custParams.setCustomer(customer);

        // The customer's own invoice address is used when it is set; when it is null the debtor's
        // address is used, and both extra names follow the same choice.
        custParams.setAddress(customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress());

        custParams.setExtraName1((customer.getInvoiceAddress() != null) ? customer.getExtraname1() : customer.getDebtor().getExtraname1());
        custParams.setExtraName2((customer.getInvoiceAddress() != null) ? customer.getExtraname2() : customer.getDebtor().getExtraname2());
        custParams.setInvoiceBU(invoiceBU);

        // The boolean parameter is true only when the emblems-on-sales-note setting equals 1.
        custParams.setParam1Boolean(getInvoiceSettingAndModulesReader().getSettingEmblemsOnSalesNote() == 1);
    }

    @Override
    protected void endOperations(List<PersistentObject> inputParams) throws ServerArchipelException {
        // Error lines are written only for non-zero counters, and each one ends with the name of
        // the matching log file.
        if (noOfMissingPrices > 0) {
            writeErrorLOG(res.getString(" proxyPL_ErrorMessage2") + " " + noOfMissingPrices + " " + res.getString("missing_prices_see_") + logMissingPrices.getLogProcessing().getLogFileName() + ">");
        }
        if (noOfNotProcessedNotes > 0) {
            writeErrorLOG(res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotProcessedNotes + " " + res.getString("not_processed_notes") + logNotProcessedNotes.getLogProcessing().getLogFileName() + ">");
        }

        writeMessage(res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);
        writeMessage(res.getString("Total_invoice_amount") + " " + ABSUtil.round(generatedAmount, 7));

    }


}
