/*
 * Generates direct client invoices for a list of batches, working customer by customer.
 * initializeFixedData loads the client delivery notes for the batches and the invoice business
 * unit. It groups them by customer and then by client, and makes the customers the units to
 * process. For each customer, initializeFixedDataPersistentObjectDependent loads and locks the
 * customer data and selects its notes. doGenerate then runs one ClientInvoiceGenerator per client,
 * keeping the created headers and the batches reported as not invoiced. endOperations removes
 * those batches from the input list and stamps the remaining batches with the direct invoice
 * timestamp.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorDirectForBatches;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDInventoryCategoryProduct;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGeneratorDirectClientInvoicesForBatches extends AbstractInvoiceGenerator<PersistentObject> {

    @Override
    protected List<?> collect(PersistentObject po, GlobalCollection name, InvoiceParametersForGlobalUseDTO param)
            throws ServerArchipelException {
        return null;
    }

    @Override
    protected boolean validateParameters(PersistentObject obj) throws ServerArchipelException {
        return true;
    }

    protected IPDClientDeliveryNote pdClientDeliveryNote;

    protected IPDCustomerBillingComment pdCustomerBillingComment;
    protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;
    protected IPDPaymentTerms pdPaymentTerms;
    protected IPDClient pdClient;
    protected IPricesPDHelper pdPrices;
    protected IPDBatch pdBatch;
    protected IPDProductListPerCustomer pdProductListPerCustomer;
    protected IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    protected IPDInventoryCategoryProduct pdInventoryCategoryProduct;

    /**
     * Delivery notes keyed by customer object and then by client ID; lookups by customer depend on
     * Customer's equals and hashCode.
     */
    HashMap<PersistentObject, HashMap<Long, ArrayList<ClientDeliveryNote>>> allCDNPerClientPerCustomer;
    /**
     * Inner map currently being filled or processed; doGenerate reads the value left here by
     * initializeFixedDataPersistentObjectDependent.
     */
    HashMap<Long, ArrayList<ClientDeliveryNote>> allCDNPerClient;

    /**
     * Every non-null header returned by processClient, across all customers, as returned by
     * getInvoices.
     */
    ArrayList createdInvoiceHeaders;

    /**
     * Batches that the client parameters report as not invoiced, gathered over all customers for
     * endOperations.
     */
    private ArrayList batchesNotInvoiced;
    /**
     * Same list object as the input parameters, so the removals in endOperations change the
     * caller's list too.
     */
    private ArrayList batches;

    @Override
    protected void initializeFixedData(List<PersistentObject> inputParams,
            InvoiceParametersForGlobalUseDTO param)
            throws ServerArchipelException {

        // Casts the global parameters to the direct-invoice DTO; any other DTO type fails here
        // with a ClassCastException.
        ArrayList allCDNforDI = pdClientDeliveryNote.getClientDelNotesForDirectInvoice(
                ((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceBU().getID(),
                (ArrayList) inputParams);

        allCDNPerClientPerCustomer = new HashMap<PersistentObject, HashMap<Long, ArrayList<ClientDeliveryNote>>>();
        createdInvoiceHeaders = new ArrayList();
        long customerID = -1;
        ArrayList clientDeliveryNotes = null;
        long clientID = 0;
        ClientDeliveryNote cdn;
        // group the delivery notes per customer and per client
        Iterator it = allCDNforDI.iterator();
        while (it.hasNext()) {
            cdn = (ClientDeliveryNote) it.next();
            // The inner map is switched only when the customer differs from the previous note;
            // customerID starts at -1, so the first note always selects one. With notes for
            // customers A, B, A, the third note finds A's existing map through the else branch and
            // appends to it.
            if (customerID == -1 || customerID != cdn.getCustomer().getID()) {
                customerID = cdn.getCustomer().getID();
                if (allCDNPerClientPerCustomer.get(cdn.getCustomer()) == null) {
                    allCDNPerClient = new HashMap<Long, ArrayList<ClientDeliveryNote>>();
                    allCDNPerClientPerCustomer.put(cdn.getCustomer(), allCDNPerClient);
                } else {
                    allCDNPerClient = allCDNPerClientPerCustomer.get(cdn.getCustomer());
                }
            }

            clientID = cdn.getClient().getID();
            // A new client list is stored by the put below; an existing list is simply put back.
            clientDeliveryNotes = allCDNPerClient.get(clientID);
            if (clientDeliveryNotes == null) {
                clientDeliveryNotes = new ArrayList();
            }
            clientDeliveryNotes.add(cdn);

            allCDNPerClient.put(clientID, clientDeliveryNotes);
        }//while

        // The map was created above and is never null here; its value count is the number of
        // customers, which matches one progress step per customer in doGenerate.
        if (allCDNPerClientPerCustomer != null && allCDNPerClientPerCustomer.size() > 0) {
            setNoOfUnitsBar(allCDNPerClientPerCustomer.values().size());
            // The units of work become the customers, not the batches that were passed in.
            inputPersistentObjects = new ArrayList(allCDNPerClientPerCustomer.keySet());
        } else {
            inputPersistentObjects = new ArrayList();
        }

        // A logging IOException is only printed, so initialization continues without it.
        try {
            initialLogMessages();
        } catch (IOException e) {
            e.printStackTrace();
        }

        batchesNotInvoiced = new ArrayList<>();

        // doGenerate reads pdPrices through setInfoClientParams, so it must be set before any
        // customer is processed.
        pdPrices = Main.getBean(IPricesPDHelper.class);
        batches = (ArrayList) inputParams;

    }

    /**
     * writes log messages
     *
     * @throws IOException
     */
    private void initialLogMessages() throws IOException {
        // Writes the business unit to the process log and opens the logger for missing prices.
        BusinessUnit bu = ((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceBU();
        writeProcessLOG(res.getString("Invoice_Business_Unit") + " " + bu.getCode() + " " + bu.getDescription());

        String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
        int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();

        logMissingPrices = initializeInvoiceLogger(null, MISSING_PRICE_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
    }

    @Override
    protected void initializeFixedDataPersistentObjectDependent(PersistentObject obj)
            throws ServerArchipelException {
        //load Customer information
        Customer customer = (Customer) obj;

        //load all needed entities for the invoice generation
        allCDNPerClient = allCDNPerClientPerCustomer.get(customer);

        pdCustomer.loadInfo(customer);
        pdCustomer.loadCustomerInfoForInvoice(customer);

        // Payment terms are loaded only when the debtor has billing info.
        if (customer.getDebtor().getCustomerBillingInfo() != null) {
            pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
        }
        customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
        customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
        // Split invoices are turned off for direct invoicing of this customer.
        customer.setSplitInvoices(0);

        //acquire lock
        pdCustomer.lockAndGetUpdateInfo(customer);
        pdCustomer.loadCustomerResidentialSettings(customer);
    }

    @Override
    public void doUpdateStatusOfPersistentObject(PersistentObject obj)
            throws ServerArchipelException {

    }

    /**
     * The annotation asks for a new, committed transaction per customer. The method returns null;
     * its output goes to createdInvoiceHeaders and batchesNotInvoiced.
     */
    @Override
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public ArrayList doGenerate(PersistentObject obj) throws ServerArchipelException {

        Customer customer = (Customer) obj;

        invoiceEntities.setAllCDNPerClient(allCDNPerClientPerCustomer.get(customer));
        // Frequency 0 and equal start and end dates make the invoice period the single invoice
        // date.
        invoiceEntities.setInvoiceFrequency(new InvoiceFrequency(0L));
        invoiceEntities.setStartDate(((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceDate());
        invoiceEntities.setEndDate(((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceDate());

        if (allCDNPerClient != null && allCDNPerClient.size() > 0) {

            Set keys = allCDNPerClient.keySet();
            // Clients are loaded by the map's keys; each client's notes are then found by its ID,
            // which autoboxes to match the Long keys.
            ArrayList clientsPerCustomer = pdClient.getClientsByID(new ArrayList(keys));

            if (clientsPerCustomer.isEmpty() == false) {

                // One parameter object serves all clients of the customer; the per-client fields
                // are reset in the loop, and not-invoiced batches accumulate on it across clients.
                InvoiceParametersForClientDTO clientParams = setInfoClientParams(customer);

                writeProcessLOG(res.getString("msgNoClients") + " (" + customer.getNumber() + "): " + clientsPerCustomer.size());

                Iterator itClient = clientsPerCustomer.iterator();
                while (itClient.hasNext()) {
                    Client client = (Client) itClient.next();

                    ArrayList clientDeliveryNotesPerClient = (ArrayList) allCDNPerClient.get(client.getID());
                    writeProcessLOG(res.getString("msgInvClient") + ": " + client.getClientNumber() + " " + client.getName());
                    // A fresh client generator and customer generator are obtained for every
                    // client, with this object set as the parent.
                    ClientInvoiceGenerator clientInvoiceGenerator = Main.getBean(ClientInvoiceGenerator.class);
                    client.setCustomer(customer);

                    // Clears the special-charge note left by the previous client.
                    clientParams.setClientDelNoteForSpCharges(null);
                    clientParams.setClientDeliveryNotesPerClient(clientDeliveryNotesPerClient);
                    clientParams.setClient(client);

                    CustomerInvoiceGeneratorDirectForBatches cig = Main.getBean(CustomerInvoiceGeneratorDirectForBatches.class);
                    cig.setParentAbstractInvoiceGenerator(this);

                    // Inventory categories are loaded only when either module is active, and are
                    // reloaded for each client.
                    if (cig.hasModule("CAPPEDCLIENTINVOICES") || cig.hasModule("CLIENTCEILINGAMOUNT")) {
                        invoiceEntities.setAllInventoryCategory(pdInventoryCategoryProduct.getAllInventoryCategoryUseForInvoicingPerCustomer(customer.getID(), customer.getCountry().getID()));
                    }

                    clientInvoiceGenerator.setCustomerInvoiceGenerator(cig);

                    // A failure for one client is logged and passed on, so the transaction of
                    // this customer is rolled back as a whole.
                    try {
                        InvoiceHeader clientInvoiceHeader = clientInvoiceGenerator.processClient(client, invoiceEntities, clientParams);
                        if (clientInvoiceHeader != null) {
                            createdInvoiceHeaders.add(clientInvoiceHeader);
                        }
                    } catch (ServerArchipelException sae) {
                        writeProcessLOG(res.getString("msgInvClient") + ": " + client.getClientNumber() + " " + sae.getMessage());
                        throw sae;
                    }
                }

                // Reached only if every client succeeded, since a failure rethrows before this
                // point.
                if (clientParams.getBatchesNotInvoiced() != null) {
                    batchesNotInvoiced.addAll(clientParams.getBatchesNotInvoiced());
                }

            }

        }

        // Runs once per customer, after all of its clients, whether or not any invoice was
        // created.
        incrementProgressBar();
        return null;
    }

    private InvoiceParametersForClientDTO setInfoClientParams(Customer customer)
            throws ServerArchipelException {
        InvoiceParametersForClientDTO clientParams = new InvoiceParametersForClientDTO();

        // The same price list query fills wPriceLists with flag true and wDiscountLists with flag
        // false.
        clientParams.setInvoiceType(1);

        clientParams.setInvoiceDate(((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceDate());

        clientParams.setwPriceLists(pdPrices.getAllActivePriceLists(customer, 1, clientParams.getInvoiceDate(), true));
        clientParams.setwDiscountLists(pdPrices.getAllActivePriceLists(customer, 1, clientParams.getInvoiceDate(), false));
        // The product list lines use the plant language that is already set on invoiceEntities.
        clientParams.setPlpcLines(pdProductListPerCustomer.getPLPCToInvoice(customer, clientParams.getInvoiceDate(), invoiceEntities.getPlantLanguage().getID()));
        clientParams.setWcpcLines(pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, clientParams.getInvoiceDate()));
        clientParams.setStartDate(clientParams.getInvoiceDate());
        clientParams.setEndDate(clientParams.getInvoiceDate());

        // Start, end and invoice dates all equal the invoice date from the direct-invoice
        // parameters.
        clientParams.setInvoiceBU(((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceBU());

        return clientParams;
    }

    public ArrayList getInvoices() {
        return createdInvoiceHeaders;
    }

    @Override
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void endOperations(List<PersistentObject> inputParams)
            throws ServerArchipelException {

        // With no input batches, neither removals nor timestamp updates happen.
        if (inputParams.isEmpty())
            return;

        if (batchesNotInvoiced != null && !batchesNotInvoiced.isEmpty()) {
            // Each not-invoiced batch still present in batches is logged with its number and
            // removed. Removal uses Batch's equals, and remove(Object) drops only the first equal
            // entry. The index runs over batchesNotInvoiced, so removals from batches do not shift
            // it.
            for (int i = 0; i < batchesNotInvoiced.size(); i++) {
                Batch batchToBeRemoved = (Batch) batchesNotInvoiced.get(i);

                if (batches.contains(batchToBeRemoved)) {
                    writeProcessLOG(res.getString("Batch") + " " + ((Batch) batches.get(batches.indexOf(batchesNotInvoiced.get(i)))).getBatchNumber()
                            + " " + res.getString("cannot_be_invoiced"));
                    batches.remove(batchesNotInvoiced.get(i));
                }
            }
        }

        // Timestamps are written only if batches remain and at least one customer was found for
        // them.
        if (batches != null && !batches.isEmpty() && !inputPersistentObjects.isEmpty()) {
            pdBatch.updateDirectInvoiceTimestamp(batches);
        }

    }

}
