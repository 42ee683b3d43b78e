/*
 * Creates down payment invoices (invoice type 8) for each customer, for the date taken from the
 * periodical parameters in initializeFixedData. validateParameters loads the customer's down
 * payments into a field and picks the payment terms of the first one. It rejects the customer when
 * there are none, when any is already invoiced, or when a matching type 8 invoice already exists
 * with the status stored under key "1". doGenerate reads those fields and passes them to
 * CustomerInvoiceGeneratorDownPayment, so it relies on validateParameters having run for the same
 * customer.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorDownPayment;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomerDownPayment;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGeneratorDownPayment extends AbstractInvoiceGenerator<Customer>
{ 

  protected static final String DASH = "-";
  protected static final char DASH_CH = '-';

  public InvoiceGeneratorDownPayment()
  {
    super();
  }
  
  /**
   * Set in initializeFixedData; the parameters must be an
   * InvoiceParametersForPeriodicalInvoiceDTO, or the cast throws.
   */
  Date downPaymentDate;
  IPDCustomerDownPayment pdCustomerDownPayment;

  /**
   * Replaced for each customer in validateParameters and handed to invoiceEntities in doGenerate.
   */
  ArrayList<CustomerDownPayment> customerDownPayments;
  PaymentTerms                   thePaymentTerms; 

  @Override
  protected List<?> collect(Customer po, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException
  {
    // Not needed
    return null;
  }

  @Override
  protected boolean validateParameters(Customer customer) throws ServerArchipelException
  {
    customerDownPayments  = pdCustomerDownPayment.getCustomerDownPaymentsForInvoice(customer.getID(), downPaymentDate);

    // A customer without down payments is rejected without any log entry.
    if(customerDownPayments.isEmpty())
      return false;

    // Check if an invoice/downpayment is already created for the customer/date/downpayment
    writeProcessLOG("Process customer: "+customer.getNumber()+(customer.getSplitInvoices()==2?", invoice will be splitted on cost center":""));

    boolean existFinalizedInvoice = false;
    thePaymentTerms = null;

    // The loop stops at the first invoiced down payment, so the flag ends true only if any of them
    // is invoiced. The payment terms are still set from the first entry.
    for (CustomerDownPayment cdp : customerDownPayments)
    {
      existFinalizedInvoice = cdp.isAlreadyInvoiced();

      // thePaymentTerms is cleared for each customer and set from that customer's first down
      // payment.
      if (thePaymentTerms==null)
        thePaymentTerms = cdp.getPaymentTerms(); // set the header PT to the first found DP's header

      if (existFinalizedInvoice)
        break;
    }

    if (existFinalizedInvoice)
    {
      writeErrorLOG(res.getString("Customer1")+" "+customer.getNumber()+" "+res.getString("msgDownPaymentsAlready1")+ " "+ downPaymentDate +" "+res.getString("msgDownPaymentsAlready2"));
      return false;
    }

    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("customer",SelectionCriteria.EQUAL,Long.valueOf(customer.getID()),SelectionCriteria.AND);
    // The status is the entry under key "1" in the invoice status map, which the log message
    // treats as not finalized.
    sc.addCondition("status",SelectionCriteria.EQUAL,Long.valueOf(invoiceEntities.getStatusInvoice().get("1").getID()),SelectionCriteria.AND);
    // Type 8 is the same invoice type that doGenerate sets for the new invoice.
    sc.addCondition("invoiceType",SelectionCriteria.EQUAL,Long.valueOf(8L),SelectionCriteria.AND);
    sc.addCondition("enddate",SelectionCriteria.EQUAL,downPaymentDate,SelectionCriteria.AND);

    boolean existNotFinalizedInvoice = pdInvoiceHeader.existsInvoice(sc);

    if (existNotFinalizedInvoice)
    {
      writeErrorLOG(res.getString("msgNotFinalizedInvoices")+ " " + res.getString("msgNoCorrectionInvoice"));
      return false;
    }
    return true;
  }

  @Override
  protected void initializeFixedData(List<Customer> inputParams, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException
  {
    downPaymentDate = ((InvoiceParametersForPeriodicalInvoiceDTO) param).getDownPaymentsDate();
  }

  @Override
  protected void initializeFixedDataPersistentObjectDependent(Customer obj) throws ServerArchipelException
  {

  }

  @Override
  public void doUpdateStatusOfPersistentObject(Customer obj) throws ServerArchipelException
  {

  }

  @Override
  @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
  public ArrayList doGenerate(Customer po) throws ServerArchipelException
  { 
    CustomerInvoiceGeneratorDownPayment cig = Main.getBean(CustomerInvoiceGeneratorDownPayment.class);
    // The down payments are stored on invoiceEntities before the customer generator runs.
    invoiceEntities.setCustomerDownPayments(customerDownPayments);                                                                        // for the next steps
    cig.setParentAbstractInvoiceGenerator(this);
    InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
    custParams.setCustomer(po);
    custParams.setInvoiceType(8); 
    custParams.setPaymentTerms(thePaymentTerms); 
    cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
    cig.doGenerate(po, invoiceEntities, custParams);
    return null;
  }

  /**
   * General initializations to call before the process.
   * 
   * @param invoiceParameters
   * @return
   * @throws ServerArchipelException 
   */
  @Override
  public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException
  {
    // This generator has no general data to prepare, so it always returns true.
    return true;
  }

}
