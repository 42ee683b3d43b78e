package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Utility class to create invoices.
 */
@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {

    /**
     * Invoice for customer down payments
     *
     * @param proxyPL
     * @param customer
     * @param invoiceBU
     * @param invoiceDate
     * @param cluster
     * @param logProcessing
     * @param downPaymentDate date used to select the down payments to invoice
     * @throws ServerArchipelException
     * @throws ProcessCancelledException
     */
    public void checkInfoAndProcessCustomerForDownPaymentInvoice(ProxyCallbackProgressListener proxyPL, Customer customer, BusinessUnit invoiceBU,
            Date invoiceDate, Cluster cluster, ScheduledProcessLogFile logProcessing, Date downPaymentDate)
            throws ServerArchipelException, ProcessCancelledException {
        
        try {
            // These locks are held for the whole run. The finally block releases the BU sequence
            // and session locks on every exit path, including the early returns.
            PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
            session.lock();
            pdCustomer.lockAndGetUpdateInfo(customer);
            
            ArrayList<CustomerDownPayment> customerDownPayments = pdCustomerDownPayment.getCustomerDownPaymentsForInvoice(customer.getID(), downPaymentDate);
            ArrayList<CustomerDownPaymentInvLine> customerDownPaymentInvLines  = new ArrayList<>();
            // If the customer has no down payments up to downPaymentDate, the method returns
            // silently with no message.
            if(customerDownPayments.isEmpty()) return;
            
            showMessage(proxyPL, logProcessing, "Process customer: " + customer.getNumber() + (customer.getSplitInvoices() == 2 ? ", invoice will be splitted on cost center" : ""));
            boolean existFinalizedInvoice = false;
            PaymentTerms thePaymentTerms = null;
            // Payment terms come from the first down payment. The loop breaks at the first down
            // payment that is already invoiced, so the flag is true if any of them is invoiced.
            for(CustomerDownPayment cdp : customerDownPayments) {
                existFinalizedInvoice = cdp.isAlreadyInvoiced();
                if(thePaymentTerms == null) thePaymentTerms = cdp.getPaymentTerms();
                if(existFinalizedInvoice) break;
            }
            // A single already-invoiced down payment rejects the whole customer, so no partial
            // invoice is produced.
            if(existFinalizedInvoice) {
                showErrorMessage(proxyPL, logProcessing, res.getString("Customer1")+" "+customer.getNumber()+" "+res.getString("msgDownPaymentsAlready1")+ " " +downPaymentDate+" "+res.getString("msgDownPaymentsAlready2"));
                return;
            }

            // This checks for an existing invoice for this customer with the same type 8 used
            // below, in statusInvoice, up to downPaymentDate. If one exists, no new invoice is
            // created.
            SelectionCriteria sc =  new SelectionCriteria();
            sc.addCondition("customer", 1, customer.getID(), 9);
            sc.addCondition("status", 1, statusInvoice.getID(), 9);
            sc.addCondition("invoiceType", 1, 8L, 9);
            sc.addCondition("enddate", 1, downPaymentDate, 9);
            boolean existNotFinalizedInvoice = pdInvoiceHeader.existsInvoice(sc);
            if((!existNotFinalizedInvoice)) {
                // The invoice address and both extra names come from the customer when it has its
                // own invoice address, and from the debtor otherwise.
                InvoiceHeader invoiceHeader = createInvoiceHeader(customer,customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress(),
                                                                customer.getInvoiceFrequency(), null, null, null, invoiceBU, 8, downPaymentDate,
                                                                downPaymentDate,  invoiceDate, null, customer.getInvoiceAddress() != null ? 
                                                                customer.getExtraname1() : customer.getDebtor().getExtraname1(), customer.getInvoiceAddress() != null ? 
                                                                customer.getExtraname2() : customer.getDebtor().getExtraname2());

                // The header records the original split level before a customer value of 4 is
                // replaced by 2, so these two steps must stay in this order.
                invoiceHeader.setSplitLevel(customer.getSplitInvoices());
                if (customer.getSplitInvoices() == 4) {
                  customer.setSplitInvoices(2);
                }

                // This overwrites the debtor's payment terms with the down payments' terms. Every
                // payment field set on the header below reads them back from here.
                customer.getDebtor().getCustomerBillingInfo().setPaymentTerms(thePaymentTerms);

                invoiceHeader.setPaymentDiscountDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays());
                invoiceHeader.setNetPaymentDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays());

                // A missing description for the session language becomes an empty string.
                if(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(session.getCurrentLanguage()) != null){
                    invoiceHeader.setPaymentTermsDescription(changePaymentTermsDescValues(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(session.getCurrentLanguage()).toString(), invoiceHeader));
                }else{
                    invoiceHeader.setPaymentTermsDescription("");
                }    

                invoiceHeader.setPaymentDiscount(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
                invoiceHeader.setDiscountdays2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays2());
                invoiceHeader.setPaymentDiscount2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount2());
                invoiceHeader.setSendInvoiceBy(customer.getDebtor().getCustomerBillingInfo().getSendInvoiceBy());

                // 32: down payment invoice line type
                if(isInvoiceLineTypeDefined(32)){
                    showDebugMessage(proxyPL, logProcessing, 1, "Create DOWN_PAYMENT Debit Invoice Lines");
                    createDownPaymentInvoiceLine(proxyPL, logProcessing, invoiceHeader, customerDownPayments, customerDownPaymentInvLines);
                }

                ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
                CostCenter defaultCostCenter = null;
                if( costCenters!= null && !costCenters.isEmpty() ){
                    // The last cost center in the list serves as the default.
                    defaultCostCenter = (CostCenter) costCenters.get(costCenters.size()-1);
                }

                // An invoice without lines is not kept. The transaction is rolled back, and the
                // customer is reported as having no invoice.
                if(invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0){
                    Transaction.rollback();
                    showMessage(proxyPL, logProcessing, res.getString("Customer")+" "+customer.getNumber()+", " + res.getString("no_invoice_created") +", "+res.getString("nothing_found_to"));
                    return; 
                }
                //Down payment  start
                createInvoices(proxyPL, logProcessing, null, 8, invoiceHeader, costCenters, defaultCostCenter, 
                        null, null, null, null, null, null, null, null, null, null, null, null, null, 
                         0, false, null, null, null, false, false, true, null, null, null, null, null, null,
                        null, null, null, null, null, null, false, null, false, null, null, null, false, true, false, null, null, null, null, null, null, customerDownPaymentInvLines);
            }else {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgNotFinalizedInvoices") + " " + res.getString("msgNoCorrectionInvoice"));
                return; 
            }
        }
        catch(ProcessCancelledException pce){
            // A cancellation is rolled back and rethrown so the caller stops. Other exceptions are
            // rolled back, reported and logged but not rethrown.
            Transaction.rollback();
            throw(pce);
        }
        catch(ServerArchipelException ex){
            Transaction.rollback();
            showMessage(proxyPL, logProcessing, res.getString("Customer")+" "+customer.getNumber()+", " + res.getString("ERROR_") + ex.getOriginalMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
        }
        catch (Exception ex) {
            Transaction.rollback();
            showMessage(proxyPL, logProcessing, res.getString("Customer")+" "+customer.getNumber()+", " + res.getString("ERROR_") + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
        }
        finally {
            PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
            session.unlock();
        }
    }
}
