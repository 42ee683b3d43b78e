/*
 * Builds and saves one invoice for a single client. processClient stores the entities and
 * parameters, then loads the client's billing data and uninvoiced delivery notes through collect.
 * It then creates the header, runs the line generator beans in a fixed order, persists the result
 * and marks the source records invoiced. The mode depends on whether the parameters carry a list
 * of delivery notes per client: direct-from-batch or periodical. That mode changes the queries,
 * the invoice frequency, the status and whether the invoice is finalized at once. The methods
 * share per-client state in fields, so setCustomerInvoiceGenerator must be called before
 * processClient.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.invgen.line.InvoiceLineCappedExcessAmounts;
import obvatia.bl.invgen.line.InvoiceLineMinimum;
import obvatia.bl.invgen.line.InvoiceLineResidentialLabels;
import obvatia.bl.invgen.line.InvoiceLineResidentialRent;
import obvatia.bl.invgen.line.InvoiceLineResidentialWash;
import obvatia.bl.invgen.line.InvoiceLineSoilClean_Weighing;
import obvatia.bl.invgen.line.InvoiceLineSpecialCharge;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientBillingInfo;
import obvatia.dal.pwb.IPDClientContactPerson;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientDeliveryNoteSpecCharge;
import obvatia.dal.pwb.IPDClientInvoiceCategory;
import obvatia.dal.pwb.IPDClientInvoiceCategoryCharge;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SessionCache;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection its own instance, so the per-client fields below are not
 * shared between generators obtained from the container.
 */
@Service
@Scope("prototype")
public class ClientInvoiceGenerator  {

    /**
     * Both values are read once, when the instance is constructed, so the resource bundle's locale
     * follows the language of the session that was current at that moment.
     */
    protected Session session = AppServer.getCurrentSession();
    protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res",
            ABSUtil.getLocale(session.getCurrentLanguage().getCode()));

    protected IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
    protected IPDClientDeliveryNote pdClientDeliveryNote;
    protected IPDClientContactPerson pdClientContactPerson;
    protected IPDClientInvoiceCategory pdClientInvoiceCategory;
    protected IPDClientBillingInfo pdClientBillingInfo;
    protected IPDPaymentTerms pdPaymentTerms;

    // main components
    protected InvoiceHeader invoiceHeader;
    protected InvoiceEntities invoiceEntities;
    /**
     * Per-client counter that loadInitialInfo resets to 1; incrementCrtTemporarDummyID hands out
     * 1, then 2, then 3 and so on.
     */
    private long crtTemporarDummyID = 1L;
    // info components

    /** Contains the latest generated Client Delivery Note */
    protected ClientDeliveryNote latestClientDeliveryNote;
    /** Contains the info about customer attached to this Client. */
    protected Customer customer;
    /** Contains the info about Client. */
    protected InvoiceParametersForClientDTO clientDTO;
    protected IPDClient pdClient;
    private IPDClientDeliveryNoteSpecCharge pdClientDeliveryNoteSpecCharge;
    private IPDClientInvoiceCategoryCharge pdClientInvoiceCategoryCharge;
    private IPDPrintQueueResidentialItem pdPrintQueueResidential;

    /**
     * Parent generator used for logging, settings, module checks, line-type checks and totals; it
     * is dereferenced throughout, so it must be set before processClient runs.
     */
    AbstractCustomerInvoiceGenerator custInvGen;
    /**
     * True when the client parameters carry their own list of delivery notes; recomputed at the
     * start of each processClient call.
     */
    boolean isInvoiceDirectFromBatch;

    /**
     * Returns null without saving when no line was generated, when persisting yields no header, or
     * when direct finalization fails; in those cases the source records are not marked invoiced
     * and the parent totals are not incremented.
     */
    protected InvoiceHeader saveInvoiceHeaderAndLines() throws ServerArchipelException {

        InvoiceHeaderCreator invoiceHeaderCreator = Main.getBean(InvoiceHeaderCreator.class);

        if (invoiceHeader.getInvoiceLines() == null
                || invoiceHeader.getInvoiceLines().isEmpty()) {
            // Invoice Lines is Empty

            custInvGen.write_processLOG(res.getString("msgClient") + " "
                            + clientDTO.getClient().getClientNumber()
                            + ", " + res.getString("no_invoice_created")
                            + ", "
                            + res.getString("nothing_found_to")
            );
            return null;
        }

        // fill invoice-header
        invoiceHeaderCreator.fillClientInvoiceHeaderInfo(invoiceHeader, latestClientDeliveryNote, clientDTO.getClient(), customer, clientDTO.getClientContactPerson());
        // In direct mode this status "2" is set here, after the lines exist; periodical invoices
        // keep the status "1" set in processClient.
        if(isInvoiceDirectFromBatch) {
            invoiceHeader.setStatus(invoiceEntities.getStatusInvoice().get("2"));
        }
        // save
        invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderAndLinesEU(invoiceHeader, invoiceEntities, custInvGen, null);
        // No header back from persisting means nothing was saved, so the steps that mark entities
        // invoiced and update totals are skipped.
        if (invoiceHeader == null) {
            return null;
        }
        if (isInvoiceDirectFromBatch) {
            try {
                FinalizeDirectInvoiceEU finalizeDirectInvoiceEU = Main.getBean(FinalizeDirectInvoiceEU.class);
                finalizeDirectInvoiceEU.finalize(custInvGen, invoiceHeader, invoiceEntities, true);
            } catch (ServerArchipelException ex) {
                // When finalization fails, the batches of this client's delivery notes are
                // recorded as not invoiced and the exception is not rethrown.
                setBatchesNotInvoices();
                return null;
            }
        }
        // Update the entities that are directly attached to each invoice line
        // (such as Client Delivery Note Lines, Client Delivery Notes, etc)
        // with info about the created invoiceHeader
        updateProcessedInvoiceEntities(invoiceHeader, invoiceEntities.getProcessedInvoiceEntities());

        // The amount logged and added to the totals is the pre-billed amount of the saved header.
        custInvGen.write_processLOG(res.getString("msgInvCreatedClient") + " " + invoiceHeader.getInvoiceHeaderClient().getClient().getClientNumber() + ", " + res.getString("invoice_amount") + " " + invoiceHeader.getPreBilledAmount() + ".");

        // write to LOG
        custInvGen.write_processLOG("\r\n");
        custInvGen.write_processLOG("\r\n");


        // increment collected elements
        custInvGen.getParentInvoiceGenerator().incrementNoOfInvoicesGenerated();
        custInvGen.getParentInvoiceGenerator().incrementGeneratedAmount(invoiceHeader.getPreBilledAmount());
        // return generated invoice header
        return invoiceHeader;
    }

    /**
     * Merges the batch of every delivery note supplied for this client into the DTO's not-invoiced
     * list, skipping batches already present. For example, notes with batches A, A, B and an
     * existing list [A] give [A, B].
     */
    private void setBatchesNotInvoices() throws ServerArchipelException {
        ArrayList batchesNotInvoiced = clientDTO.getBatchesNotInvoiced();
        if(batchesNotInvoiced == null) {
            batchesNotInvoiced = new ArrayList();
        }
        for(int i = 0; i < clientDTO.getClientDeliveryNotesPerClient().size(); i++) {
            ClientDeliveryNote cdn = clientDTO.getClientDeliveryNotesPerClient().get(i);
            if(!batchesNotInvoiced.contains(cdn.getBatch())) {
                batchesNotInvoiced.add(cdn.getBatch());
            }
        }
        clientDTO.setBatchesNotInvoiced(batchesNotInvoiced);
    }

    /**
     * The order matters. Rent lines are produced only in periodical mode. Taxes are attached after
     * all charge lines but before the capped-excess credit line and the minimum line exist, and
     * the tax lines themselves are created last. Moving a step changes which lines are present
     * when each later generator runs.
     */
    protected void doGenerateInvoiceLines() throws ServerArchipelException {
        if(!isInvoiceDirectFromBatch) {
            InvoiceLineResidentialRent residentialRent = Main.getBean(InvoiceLineResidentialRent.class);
            residentialRent.doGeneratePeriodicalLines(this, invoiceHeader);  
        }
        InvoiceLineSoilClean_Weighing soilCleanWeighing = Main.getBean(InvoiceLineSoilClean_Weighing.class);
        soilCleanWeighing.doGenerateResidentialLines(custInvGen, this, invoiceHeader, invoiceEntities);
        InvoiceLineResidentialWash residentialWash = Main.getBean(InvoiceLineResidentialWash.class);
        residentialWash.doGenerateDirectLines(this, invoiceHeader, invoiceEntities);
        InvoiceLineSales sales = Main.getBean(InvoiceLineSales.class);
        sales.doGenerateResidentialLines(custInvGen, this, invoiceHeader, invoiceEntities);
        InvoiceLineResidentialLabels residentialLabels = Main.getBean(InvoiceLineResidentialLabels.class);
        residentialLabels.doGenerateDirectLines(custInvGen, this, invoiceHeader);
        InvoiceLineSpecialCharge specialCharge = Main.getBean(InvoiceLineSpecialCharge.class);
        specialCharge.doGenerateResidentialClientInvoiceLines(custInvGen, this, invoiceHeader, invoiceEntities);
        InvoiceLineTaxes taxes = Main.getBean(InvoiceLineTaxes.class);
        taxes.attachTaxesToInvoiceLinesEU(custInvGen, invoiceHeader, invoiceEntities);
        InvoiceLineCappedExcessAmounts cappedExcessAmounts = Main.getBean(InvoiceLineCappedExcessAmounts.class);
        cappedExcessAmounts.createCreditLine(invoiceHeader);
        InvoiceLineMinimum minimum = Main.getBean(InvoiceLineMinimum.class);
        minimum.doGenerateResidentialLine(custInvGen, invoiceHeader, null, invoiceEntities);
        taxes.createTAXInvoiceLinesForClientInvoice(custInvGen, invoiceHeader);
    }

    /**
     * The period is copied from invoiceEntities into the parameters first, so the header creator
     * sees this run's start and end dates; the document type is set on the returned header as 3.
     */
    protected InvoiceHeader createInvoiceHeader(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceParametersForClientDTO parameters, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator, InvoiceFrequency invoiceFrequency) throws ServerArchipelException {

        // set the invoiceEntities info info parameters
        parameters.setStartDate(invoiceEntities.getStartDate());
        parameters.setEndDate(invoiceEntities.getEndDate());

        // prepare the invoiceHeader for being created
        invoiceHeader = invoiceHeaderCreator.createClientInvoiceHeader(custInvGen, customer, parameters, invoiceFrequency);
        invoiceHeader.setDocumentType(3);

        // return the created header
        return invoiceHeader;
    }

    /**
     * Builds each client-level collection from this run's period and settings. Delivery note lines
     * and headers come from one of three queries: the notes supplied in direct mode, a
     * capped-client query when either capping module is present, or the standard query. Any
     * collection name not handled below ends in an IllegalArgumentException.
     */
    public List<?> collect(ClientCollection name) throws ServerArchipelException {

        Client client = clientDTO.getClient();
        Date startDate = custInvGen.getInvoiceEntities().getStartDate();
        Date endDate = custInvGen.getInvoiceEntities().getEndDate();
        boolean checkInvoicedBU = custInvGen.getSettingOrModule().isCheckInvoicedBU();
        int clientInvoicedBasedOn = custInvGen.getSettingOrModule().getIntSystemSetting("CLIENTINVOICEDBASEDON");
        // When business units are not checked, -1 is passed instead of the invoice BU's ID.
        long invoiceBuId = (checkInvoicedBU ? clientDTO.getInvoiceBU().getID() : -1);
        boolean customerIsCappedClientInvoice = (custInvGen.hasModule("CAPPEDCLIENTINVOICES") || custInvGen.hasModule("CLIENTCEILINGAMOUNT"));
        boolean tgForecastGen = false;
        // The forecast flag stays false when there is no global parameter; otherwise that
        // parameter is cast to the periodical-invoice DTO to read it.
        if(custInvGen.getGlobalParam() != null) {
            tgForecastGen = ((InvoiceParametersForPeriodicalInvoiceDTO)custInvGen.getGlobalParam()).isTgForecastGen();
        }
        
        switch (name) {
            case CLIENTDELIVERYNOTELINES: {
                if(isInvoiceDirectFromBatch) {
                    return pdClientDeliveryNoteLine.getNotInvoicedLinesDirect(clientDTO.getClientDeliveryNotesPerClient(), tgForecastGen);
                }
                if(customerIsCappedClientInvoice) {
                    return pdClientDeliveryNoteLine.getNotInvoicedLinesForCappedClient(invoiceBuId, customer.getID(), client.getID(), startDate, endDate, tgForecastGen, clientInvoicedBasedOn);
                }
                return pdClientDeliveryNoteLine.getNotInvoicedLines(invoiceBuId, customer.getID(), client.getID(), startDate, endDate, tgForecastGen, clientInvoicedBasedOn);
            }
            case CLIENTDELIVERYNOTES: {
                if(isInvoiceDirectFromBatch) {
                    return pdClientDeliveryNote.getNotInvoicedClientDelNotesDirect(clientDTO.getClientDeliveryNotesPerClient(), tgForecastGen);
                }
                if(customerIsCappedClientInvoice) {
                    return pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(invoiceBuId, customer.getID(), client.getID(), startDate, endDate, tgForecastGen, false);
                }
                return pdClientDeliveryNote.getNotInvoicedClientDelNotes(invoiceBuId, customer.getID(), client.getID(), startDate, endDate, 1, tgForecastGen);
            }
            case PRINTQUEUERESIDENTIAL: {
                // The label and special-charge queries receive null as business unit when BU
                // checking is off, and work from the delivery note lists filled by
                // fillCDNForLabels.
                return pdPrintQueueResidential.getLinesToInvoice((checkInvoicedBU ? clientDTO.getInvoiceBU() : null), clientDTO.getClientDelNoteForLabels(), false);
            }
            case CLIENTDELIVERYNOTESPECIALCHARGE: {
                return pdClientDeliveryNoteSpecCharge.getLinesToInvoice((checkInvoicedBU ? clientDTO.getInvoiceBU() : null), clientDTO.getClientDelNoteForSpCharges(), false);
            }
            case SPECIALCHARGEPERINVCATEGORY: {
                // Special charges per invoice category depend only on the client's invoice
                // category, not on the period or the delivery notes.
                return pdClientInvoiceCategoryCharge.getLinesToInvoice(clientDTO.getClient().getBillingInfo().getInvoiceCategory().getID());
            }
        }
        throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + this.getClass().getName() + ".collect method");

    }

    /**
     * Main worker method to describe everything done for a Client Invoice
     *
     * @param client
     * @param invoiceEntities
     * @param parameters
     * @return
     * @throws ServerArchipelException
     */
    public InvoiceHeader processClient(Client client, InvoiceEntities invoiceEntities, InvoiceParametersForClientDTO parameters) throws ServerArchipelException {

        // The fields and the parent's invoice entities are set before loadInitialInfo, because
        // collect reads clientDTO, customer and custInvGen.getInvoiceEntities() to build its
        // queries.
        try {
            this.invoiceEntities = invoiceEntities;
            this.clientDTO = parameters;
            custInvGen.setInvoiceEntities(invoiceEntities);
            this.isInvoiceDirectFromBatch = (clientDTO.getClientDeliveryNotesPerClient() != null);
            clientDTO.setClient(client);
            loadInitialInfo(client);
            // attach the CustomerInvoiceGenerator to the current thread (through the SessionCache)
            // in order to avoid passing redundant parameters to all methods
            SessionCache.setSessionVariable(AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", custInvGen);
            // create the Invoice Header and lines to be generated
            InvoiceHeaderCreator invoiceHeaderCreator = Main.getBean(InvoiceHeaderCreator.class);
            // Direct mode takes the frequency from invoiceEntities; periodical mode casts the
            // parent's global parameter to the periodical DTO, so that parameter must be present
            // in that mode.
            invoiceHeader = createInvoiceHeader(custInvGen, parameters, customer, invoiceHeaderCreator,
                                                isInvoiceDirectFromBatch ? invoiceEntities.getDirectInvoiceFrequency() 
                                                    : ((InvoiceParametersForPeriodicalInvoiceDTO)custInvGen.getGlobalParam()).getInvoiceFrequency());
            // Set the status "1" if not invoiced directly
            if(!isInvoiceDirectFromBatch) {
                invoiceHeader.setStatus(invoiceEntities.getStatusInvoice().get("1"));
            }
            // Generate all the invoice lines of the different Types
            doGenerateInvoiceLines();
            // Save the generated Invoice Header and lines in the database
            invoiceHeader = saveInvoiceHeaderAndLines();
        } finally {
            // Remove the generated invoice generator from the session cache variables
            // in order to have everything ok for next client that will be processed
            SessionCache.setSessionVariable(AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", null);
        }

        // Return the generated Invoice Header
        return invoiceHeader;
    }

    /**
     * Resets per-client state, loads billing data, and collects delivery note lines and headers.
     * Those collections must be filled before fillCDNForLabels, which iterates them and derives
     * the label and special-charge lists.
     */
    private void loadInitialInfo(Client client) throws ServerArchipelException {
        // reset the temporar ID counter
        crtTemporarDummyID = 1;
        // clear the latestClientDeliveryNote
        latestClientDeliveryNote = null;
        // set the customer corresponding to the current client
        customer = client.getCustomer();

        // get the info about the client contact person
        ClientContactPerson clientContactPerson = pdClientContactPerson.getContactPersonForType(client.getID(), -1);

        // load client billing info
        client.setBillingInfo(new ClientBillingInfo(client.getID()));
        // A fresh billing info object is attached to the client and then filled, so any billing
        // info the client carried before is replaced.
        pdClientBillingInfo.loadInfo(client.getBillingInfo());

        // load invoice category
        pdClientInvoiceCategory.loadInfo(client.getBillingInfo().getInvoiceCategory());

        // load payment terms
        if (client.getBillingInfo() != null && client.getBillingInfo().getInvoiceCategory() != null && client.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null) {
            pdPaymentTerms.loadInfo(client.getBillingInfo().getInvoiceCategory().getPaymentTerms());
        }

        // Builds the invoice e-mail address from the client and contact person whose send-by
        // setting is 1. For example, client a@x and contact b@y with both set give "a@x;b@y". With
        // only the contact set, the result is b@y. With neither set, the contact's e-mail becomes
        // null.
        if (clientContactPerson != null) {
            String eMail = null;
            // send invoice by 1 = e-mail
            if (client.getBillingInfo().getSendInvoiceBy() == 1) {
                eMail = client.getEmail();
            }
            if (clientContactPerson.getSendInvoiceBy() == 1) {
                eMail = (eMail == null || eMail.isEmpty() ? clientContactPerson.getEmail() : eMail + ";" + clientContactPerson.getEmail());
            }
            clientContactPerson.setEmail(eMail);
        }

        clientDTO.setClientContactPerson(clientContactPerson);

        // The casts assume collect returns ArrayList instances for these two names.
        clientDTO.setCdnLines((ArrayList<ClientDeliveryNoteLine>) collect(ClientCollection.CLIENTDELIVERYNOTELINES));
        clientDTO.setCdnHeaders((ArrayList<ClientDeliveryNote>) collect(ClientCollection.CLIENTDELIVERYNOTES));
        
        // Both lists are reset so that notes from a previously processed client cannot carry over.
        clientDTO.setClientDelNoteForLabels(null);
        clientDTO.setClientDelNoteForSpCharges(null);
        // The client category ID is set only for resident clients that have a category; other
        // clients leave the DTO value untouched.
        if(client instanceof ClientResident) {
            ClientResident cr = (ClientResident)client;
            if(cr.getClientCategory() != null) {
                this.getInvoiceParametersForClientDTO().setClientCategoryID(cr.getClientCategory().getID());
            }
        }
        
        fillCDNForLabels();

    }

    /**
     * @return the current crtTemporarDummyID, which is then incremented
     */
    public long incrementCrtTemporarDummyID() {
        // Post-increment: returns the current value, then advances it.
        return crtTemporarDummyID++;
    }

    /**
     * @return the latestClientDeliveryNote
     */
    public ClientDeliveryNote getLatestClientDeliveryNote() {
        return latestClientDeliveryNote;
    }

    /**
     * @param latestClientDeliveryNote the latestClientDeliveryNote to set
     */
    public void setLatestClientDeliveryNote(ClientDeliveryNote latestClientDeliveryNote) {
        this.latestClientDeliveryNote = latestClientDeliveryNote;
    }

    /**
     * @return the customer
     */
    public Customer getCustomer() {
        return customer;
    }

    public InvoiceParametersForClientDTO getInvoiceParametersForClientDTO() {
        return clientDTO;
    }

    /**
     * Marks the entities that are directly attached to the InvoiceLines
     * (<i>Client Delivery Notes, Client Delivery Note Lines, residential
     * label lines and special charges</i>) as invoiced.
     *
     * @param invoiceHeader
     * @param processedInvoiceEntities
     * @throws ServerArchipelException
     */
    protected void updateProcessedInvoiceEntities(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
        
        // Each processed collection is marked invoiced only when present; null collections are
        // skipped.
        if(processedInvoiceEntities.getProcessedCDN() != null) {
            pdClientDeliveryNote.setNotesToInvoiced(processedInvoiceEntities.getProcessedCDN());
        } 
        if(processedInvoiceEntities.getProcessedCDNLines() != null) {
            pdClientDeliveryNoteLine.setLinesToInvoiced(processedInvoiceEntities.getProcessedCDNLines());
        }
        if(processedInvoiceEntities.getProcessedLabelResidential() != null) {
            pdPrintQueueResidential.setLinesToInvoiced(processedInvoiceEntities.getProcessedLabelResidential());
        }
        if(processedInvoiceEntities.getProcessedCDNSPCharges() != null) {
            pdClientDeliveryNoteSpecCharge.setLinesToInvoiced(processedInvoiceEntities.getProcessedCDNSPCharges());
        }
    }

    public void setCustomerInvoiceGenerator(AbstractCustomerInvoiceGenerator cig) {
        custInvGen = cig;
    }

    /**
     * Derives the delivery note lists for labels and special charges from the collected lines and
     * headers, prunes the headers, then loads the matching print queue lines and special charges.
     */
    private void fillCDNForLabels() throws ServerArchipelException {
        // Labels are invoiced when the category's flag equals 1; weight is invoiced when the
        // weight setting equals exactly 1.0.
        boolean isInvoicingLabels = clientDTO.getClient().getBillingInfo().getInvoiceCategory().getInvoiceLabels() == 1;
        boolean isInvoicingWeight = clientDTO.getClient().getBillingInfo().getInvoiceCategory().getInvoiceWeight() == 1.0;
        // Line type 27 marks residential labels and 16 special charges; the line loop runs only
        // when lines were collected and at least one of these types is defined.
        if (clientDTO.getCdnLines() != null && (custInvGen.isInvoiceLineTypeDefined(27)||//Residential Labels 
                custInvGen.isInvoiceLineTypeDefined(16))) {//Special Charges
            Iterator<ClientDeliveryNoteLine> it = clientDTO.getCdnLines().iterator();
            while (it.hasNext()) {
                ClientDeliveryNoteLine cdnl = it.next();
                // The current client, with its freshly loaded billing info, is set on each note
                // header before the invoice-to check below reads that billing info through the
                // note.
                cdnl.getClientDeliveryNote().setClient(clientDTO.getClient());
                // add the full CDN header to the list of items for printing labels
                if (!clientDTO.getClientDelNoteForLabels().contains(cdnl.getClientDeliveryNote()) && isInvoicingLabels) {
                    clientDTO.getClientDelNoteForLabels().add(cdnl.getClientDeliveryNote());
                }
                // add the full CDN header to the list of items for special charges
                if (cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() != 0 && !clientDTO.getClientDelNoteForSpCharges().contains(cdnl.getClientDeliveryNote())) {
                    clientDTO.getClientDelNoteForSpCharges().add(cdnl.getClientDeliveryNote());
                }
            }
        }
        if (clientDTO.getCdnHeaders() != null) {
            Iterator<ClientDeliveryNote> it = clientDTO.getCdnHeaders().iterator();
            while (it.hasNext()) {
                ClientDeliveryNote cdn = it.next();
                cdn.setClient(clientDTO.getClient());
                // A header is removed when it has no weighing category, when line type 3 is not
                // defined, or when weight is not invoiced. The first header removed becomes
                // latestClientDeliveryNote if none was set.
                if (cdn.getWeighingCategory() == null || !custInvGen.isInvoiceLineTypeDefined(3) || !isInvoicingWeight) {// remove cdn that does not have weight(if weighing is enabled)
                    it.remove();
                    if (latestClientDeliveryNote == null) {
                        latestClientDeliveryNote = cdn;
                    }
                }
                // add the full CDN header to the list of items for printing labels 
                if (custInvGen.isInvoiceLineTypeDefined(27) && !clientDTO.getClientDelNoteForLabels().contains(cdn) && isInvoicingLabels) {
                    clientDTO.getClientDelNoteForLabels().add(cdn);
                }
            }
        }
        // get lines for printing labels for residential clients
        if (custInvGen.isInvoiceLineTypeDefined(27)) {
            // Print queue lines depend on the label list built above, so this must run after both
            // loops.
            clientDTO.setPrintResidentialLabelLines((ArrayList) collect(ClientCollection.PRINTQUEUERESIDENTIAL));
        }

        // get special charges
        if (custInvGen.isInvoiceLineTypeDefined(16)) {
            if (clientDTO.getCdnLines() != null) {
                // Special charges from delivery notes are collected only when lines exist; the
                // per-category charges are collected whenever type 16 is defined.
                clientDTO.setClientDelNoteSpCharges((ArrayList) collect(ClientCollection.CLIENTDELIVERYNOTESPECIALCHARGE));
            }
            clientDTO.setSpChargesPerInvCategory((ArrayList) collect(ClientCollection.SPECIALCHARGEPERINVCATEGORY));
        }
    }


}
