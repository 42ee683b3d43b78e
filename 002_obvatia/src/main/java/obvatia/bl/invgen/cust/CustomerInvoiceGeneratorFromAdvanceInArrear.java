/*
 * Builds a credit invoice from an existing invoice header rather than from a customer's open
 * items. validateCustomerAndLogInfo stores the header it is given, and createInvoiceHeaderObject
 * reads that stored header, so it fails unless validateCustomerAndLogInfo ran first.
 * createInvoiceHeaderObject reloads the header, makes a credit copy and fills in its customer,
 * debtor and addresses. doGenerateInvoiceLines turns the product lines of subtype 7 or 8 into
 * credit lines on that copy, and saveInvoiceHeaderAndLines passes the copy to
 * InvoiceHeaderAndLinesCreator without splitting. The remaining hooks are empty or return null.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.rent.InvoiceLineRentRqa;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDLanguage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorFromAdvanceInArrear extends AbstractCustomerInvoiceGenerator<InvoiceHeader> {

    // utilities
    private IPDAddress pdAddress;
    private IPDLanguage pdLanguage;
    /**
     * The invoice being credited, set only in validateCustomerAndLogInfo and read by
     * createInvoiceHeaderObject, loadInvoiceHeaderInfo and getComment.
     */
    private InvoiceHeader originalInvoiceHeader;

    /**
     * Left empty, so this generator updates no processed-entity collection after saving.
     */
    @Override
    protected void updateProcessedCustomerCollection(InvoiceHeader po, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException
    {
    }

    @Override
    protected void resetInvoiceEntities()
    {
    }

    @Override
    protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException
    {
    }
    
    /**
     * Returns null without creating anything when doGenerateInvoiceLines put no lines on the
     * credit header, for example when the original had no product line of subtype 7 or 8.
     */
    @Override
    protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException
    {
        InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
        if( invoiceHeader.getInvoiceLines()!=null && !invoiceHeader.getInvoiceLines().isEmpty())
        {
            invoiceEntities.setFromInAdvToInArrear(true);
            return ihc.createInvoiceNoSplit(this, parameters,invoiceHeader, false);
        }
        return null;
    }

    @Override
    protected boolean validateCustomerAndLogInfo(InvoiceHeader po, Customer customer, Date invoiceDate) throws ServerArchipelException
    {
        // Accepts every input; its only effect is remembering the invoice to credit.
        this.originalInvoiceHeader = po;
        return true;
    }

    @Override
    protected void doGenerateInvoiceLines(InvoiceHeader po) throws ServerArchipelException
    {
        // This local hides the field of the same name but refers to the same header when the base
        // flow passes the stored invoice again.
        InvoiceHeader originalInvoiceHeader = po;
        ArrayList invoiceLines = originalInvoiceHeader.getInvoiceLines();
        if (invoiceLines != null)
        {
            InvoiceLine crtIl;
            boolean otherBM=false;
            ArrayList invoiceLinesOtherBM = new ArrayList();
            for (Iterator it=invoiceLines.iterator();it.hasNext();)
            {
            	crtIl = (InvoiceLine) it.next();
                // Only product lines with subtype 7 or 8 are credited; every other line of the
                // original is skipped.
                if (crtIl instanceof InvoiceLineProduct && ( ((InvoiceLineProduct)crtIl).getInvoiceLineSubType()==7 || ((InvoiceLineProduct)crtIl).getInvoiceLineSubType()==8) )
                {
                    // we will create the lines by product
                    ArrayList oldInvoiceLineDetails = crtIl.getAllInvoiceLineDetails();
                    // The original line object is pointed at the new header here; lines with
                    // details are not added themselves, only the lines built from their details.
                    crtIl.setInvoiceHeader(invoiceHeader);
                    if (oldInvoiceLineDetails != null && oldInvoiceLineDetails.size()>0)
                    {
                        // Each detail is turned into a credit detail tied to the new header, and
                        // InvoiceLineRentRqa builds lines from those details and a product entry
                        // rebuilt from the original line.
                        ArrayList allInvoiceLineDetails = InvoiceHeader.makeCreditInvoiceLineDetails(crtIl.getAllInvoiceLineDetails(),invoiceHeader);
                        ProductListPerCustomer plpc = addPLPCInfo(crtIl);
                        InvoiceLineRentRqa ilrentRQA =Main.getBean(InvoiceLineRentRqa.class);
                        ilrentRQA.createInvoiceLines(invoiceHeader, plpc, allInvoiceLineDetails, null, false);
                    }
                    else
                    {
                        // Matching lines without details are collected and credited together after
                        // the loop.
                        otherBM = true;
                        invoiceLinesOtherBM.add(crtIl);
                    }
                }
            }
            if (otherBM)
            {
                getInvoiceEntities().setFromInAdvToInArrear(true);
                // These are added after the detail-based lines that the loop put on the header.
                if (invoiceHeader.getInvoiceLines() == null)
                    invoiceHeader.setInvoiceLines(new ArrayList<InvoiceLine>());
                invoiceHeader.getInvoiceLines().addAll(InvoiceHeader.makeCreditInvoiceLines(invoiceLinesOtherBM,true));// all lines will be made negative
            } 
        }
    }

    /**
     * Rebuilds a per-customer product entry from the line's product, size, finishing, billing and
     * soil-count method, with the line's code and description as the custom ones; callers must
     * pass an InvoiceLineProduct or the casts fail.
     */
    private ProductListPerCustomer addPLPCInfo(InvoiceLine crtIl)
    {
        ProductListPerCustomer plpc = new ProductListPerCustomer();
        plpc.setProduct(((InvoiceLineProduct) crtIl).getProduct());
        plpc.setSizeDefinition(((InvoiceLineProduct) crtIl).getSizeDefinition());
        plpc.setFinishingMethod(((InvoiceLineProduct) crtIl).getFinishingMethod());
        plpc.setCustomCode(crtIl.getCode());
        plpc.setCustomDescription(crtIl.getDescription());
        plpc.setBillingMethod(((InvoiceLineProduct) crtIl).getBillingMethod());
        plpc.setSoilCountMethod(((InvoiceLineProduct) crtIl).getSoilCountMethod());
        return plpc;
    }

    @Override
    protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer cu, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException
    {
        // Reloading first makes the credit copy reflect the stored invoice, not whatever was in
        // memory.
        pdInvoiceHeader.load(originalInvoiceHeader);
        invoiceHeader = originalInvoiceHeader.makeCreditCopy(false);
        invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("1"));
        loadInvoiceHeaderInfo();
        return invoiceHeader;
    }
    
    private void loadInvoiceHeaderInfo() throws ServerArchipelException
    {
        // This must run before the invoice number is overwritten below, so the comment carries the
        // copy's number and not -999.
        invoiceHeader.setInvoiceComments(getComment() + " " + invoiceHeader.getInvoiceNumber());
        // Customer and debtor are reloaded by ID; the original's debtor becomes the customer on
        // the credit invoice.
        Customer customer=new Customer(originalInvoiceHeader.getCustomer().getID());
        pdCustomer.loadInfo(customer);
        
        pdAddress.loadInfo(customer.getVisitAddress());
        
        Customer cust=new Customer(originalInvoiceHeader.getDebtor().getID());
        pdCustomer.loadCustomerInfoForInvoice(cust);
        invoiceHeader.setCustomer(cust);
        
        // Uses the customer's invoice address, falling back to the debtor's; both may be absent,
        // leaving the header address null.
        Address invAddress=customer.getInvoiceAddress();
        if(invAddress==null)
            invAddress=cust.getInvoiceAddress();
        if(invAddress!=null)
            pdAddress.loadInfo(invAddress);
        
        invoiceHeader.setAddress(invAddress);
        invoiceHeader.setDeliveryAddress(customer.getVisitAddress());
        invoiceHeader.setDebtor(cust.getDebtor());
        invoiceHeader.setInvoiceNumber(-999L);
        // Clearing the lines lets doGenerateInvoiceLines fill the header from scratch.
        invoiceHeader.setInvoiceLines(null);
    }

    /**
     * No collection is gathered for this kind of run; every name yields null.
     */
    @Override
    protected Collection<?> collect(CustomerCollection name) throws ServerArchipelException
    {
        return null;
    }
    
    /**
     * Reads the credit text from the bundle for the customer's language and falls back to the
     * default bundle when there is no language, no bundle or a blank text; the language code needs
     * at least five characters, e.g. "nl_BE" gives locale "nl", "BE", and a shorter code throws.
     */
    private String getComment() throws ServerArchipelException
    {
        String commInCustLang = null;
        Language lang = (originalInvoiceHeader.getCustomer()==null || originalInvoiceHeader.getCustomer().getLanguage()==null) ? null : new Language(originalInvoiceHeader.getCustomer().getLanguage().getID());
        if(lang != null)
        {
            pdLanguage.loadInfo(lang);
            String langCode = lang.getCode().substring(0,2).toLowerCase();
            String country = lang.getCode().substring(3,5).toUpperCase();        
    
            ABSResourceBundle myResources = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(langCode, country));
            if (myResources != null)
                commInCustLang = myResources.getString("txtCreditComment");
        }
        if ((commInCustLang == null) || (commInCustLang.trim().equals("")))
                commInCustLang = res.getString("txtCreditComment");
        
        return commInCustLang;
    }
}
