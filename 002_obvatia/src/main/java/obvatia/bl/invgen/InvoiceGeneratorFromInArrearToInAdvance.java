/*
 * Generates invoices for an invoice header and its split-up companions, each in a new transaction,
 * and then marks the input headers as credited. doGenerate gathers the companion headers plus the
 * original and runs a fresh per-customer generator on each. Errors are logged and passed to the
 * exception handler, and the invoice count and amounts are written in every case. endOperations
 * sets the credited flag on every input header and stores it.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorFromAdvanceInArrear;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGeneratorFromInArrearToInAdvance
    extends AbstractInvoiceGenerator<InvoiceHeader> {

    /**
     * Every exception is caught here and the method returns null, so failures reach the caller
     * only through the handler and the log.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    @Override
    public ArrayList doGenerate(InvoiceHeader ih) throws ServerArchipelException {
        try {
            // Determine the invoices which needs also to be generated.
            ArrayList<InvoiceHeader> addInvoices = getSplitUpInvoices(ih);

            // Start generating for each invoice header
            Iterator<InvoiceHeader> it = addInvoices.iterator();
            while (it.hasNext()) {
                InvoiceHeader iheader = it.next();
                // A fresh generator is created for each header. Every header receives the customer
                // of the original header ih, not of iheader.
                CustomerInvoiceGeneratorFromAdvanceInArrear cig =
                    Main.getBean(CustomerInvoiceGeneratorFromAdvanceInArrear.class);
                InvoiceParametersForCustomerDTO custParams =
                    new InvoiceParametersForCustomerDTO();
                custParams.setCustomer(ih.getCustomer());
                cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
                cig.setParentAbstractInvoiceGenerator(this);
                cig.doGenerate(iheader, invoiceEntities, custParams);

            }
        } catch (SeqNextValFailure snvfe) {
            // Sequence failures are logged with their own message and handled separately from
            // other exceptions.
            this.writeProcessLOG(snvfe.getMessage());
            ExceptionHandlerServer.handle(snvfe);
        } catch (Exception ex) {
            this.writeProcessLOG("tproxyPL_ErrorMessage1" + ex.getMessage());
            ExceptionHandlerServer.handle(ex, res.getString("Generate_Invoices"), session);
        } finally {
            try {
                // The totals are written whether generation succeeded or failed. The amounts are
                // rounded to 7 decimals, and any error here is only logged.
                this.writeMessage(res.getString("Number_of_invoices") + " " +
                                  noOfInvoicesGenerated);
                this.writeMessage(res.getString("Total_invoice_amount") + " " +
                                  ABSUtil.round(generatedAmount, 7) + ", " +
                                  res.getString("last_gen_invoice") + " " +
                                  ABSUtil.round(lastGeneratedAmount, 7));
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
        }
        return null;
    }

    private ArrayList<InvoiceHeader> getSplitUpInvoices(InvoiceHeader ih) throws ServerArchipelException {
        // First determine the InvoiceHeader object(s)
        InvoiceHeader originalInvoiceHeader = ih;

        // The header is loaded first, so its split-up code, customer, date, frequency and business
        // unit are current before the query.
        pdInvoiceHeader.load(originalInvoiceHeader);

        ArrayList<InvoiceHeader> addInvoices = new ArrayList<InvoiceHeader>();
        InvoiceHeader creditInvoiceHeader = null;

        // Companions are looked up only when both a split-up code and a customer are present. The
        // literal arguments are passed as they stand.
        if (originalInvoiceHeader.getSplitUpCode() != null &&
            originalInvoiceHeader.getCustomer() != null) {
            addInvoices =
                    pdInvoiceHeader.getAddSplitUpInvoices(originalInvoiceHeader.getID(), originalInvoiceHeader.getCustomer().getID(),
                                                          originalInvoiceHeader.getInvoiceDate(),
                                                          originalInvoiceHeader.getInvoiceFrequency().getID(), originalInvoiceHeader.getInvoiceBusinessUnit().getID(),
                                                          0, "2");

        }
        // A null query result is treated as no companions.
        if (addInvoices == null)
            addInvoices = new ArrayList<InvoiceHeader>();
        // The original header is always appended last, so the list is never empty. With two
        // companions A and B, the generation order is A, B, then the original.
        addInvoices.add(originalInvoiceHeader);

        return addInvoices;
    }

    @Override
    protected void endOperations(List<InvoiceHeader> inputParams) throws ServerArchipelException {
        // This cast requires the input list to be an ArrayList.
        ArrayList<InvoiceHeader> invoiceHeaders = (ArrayList<InvoiceHeader>)inputParams;
        for (InvoiceHeader ih : invoiceHeaders) {
            // Every input header is set to credited 1 and stored, whatever the outcome of its
            // generation.
            ih.setCredited(1);
            pdInvoiceHeader.store(ih);
        }


    }

    @Override
    protected List<?> collect(InvoiceHeader po, GlobalCollection name, InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
        return null;
    }

    @Override
    public void doUpdateStatusOfPersistentObject(InvoiceHeader obj) throws ServerArchipelException {

    }

    @Override
    protected void initializeFixedDataPersistentObjectDependent(InvoiceHeader obj) throws ServerArchipelException {

    }

    @Override
    protected void initializeFixedData(List<InvoiceHeader> inputParams, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {

    }
}
