/*
 * Generates client excess amount invoices one customer at a time. initializeFixedData asks the
 * customer data layer for a map from customer to that customer's invoices, makes the map's keys
 * the objects to process, and writes a log header. doGenerate then runs once per customer and
 * passes that customer's entry in the map to a CustomerInvoiceGeneratorClientExcess bean. The map
 * is kept in invoicesPerCustomer, so initializeFixedData has to run before any doGenerate call.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorClientExcess;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGeneratorClientExcessAmounts extends AbstractInvoiceGenerator<Customer> {

  protected static final String DASH = "-";
  protected static final char DASH_CH = '-';
  /**
   * Filled by initializeFixedData and read by doGenerate; the keys are the customers to process
   * and the values are the invoice lists handed on for each customer.
   */
  protected HashMap invoicesPerCustomer;


  @Override
  protected List<?> collect(Customer po, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
    return null;
  }

  @Override
  public void doUpdateStatusOfPersistentObject(Customer obj) throws ServerArchipelException {

  }

  @Override
  protected void initializeFixedData(List<Customer> inputParams, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
    invoicesPerCustomer = pdCustomer.getInvoicesPerCustomerForClientExcessAmount((ArrayList) inputParams);
    // When the map is null or empty, the progress bar and inputPersistentObjects keep their
    // previous values; the log header is written either way.
    if (invoicesPerCustomer != null && invoicesPerCustomer.size() > 0) {
      setNoOfUnitsBar(invoicesPerCustomer.values().size());
      inputPersistentObjects = new ArrayList(invoicesPerCustomer.keySet());
    }

    initialLogMessages();
  }

  private void initialLogMessages() {
    writeProcessLOG(res.getString("logClientExcessAmountInvoices"));
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    String dateTime = sdf.format(Calendar.getInstance().getTime());
    writeProcessLOG(res.getString("logDateTime") + dateTime);
    writeProcessLOG(res.getString("logUser") + session.getSysUserProfile().getName());
    writeProcessLOG(ABSUtil.RightPad("", 60, ' '));

    // Column header row: the customer label padded to 10 characters, padded gaps of 5, 16 and 5
    // spaces, the invoice date label padded to 12, another 5-space gap, and the amount label
    // padded to 8.
    writeProcessLOG(ABSUtil.RightPad(res.getString("logCustomer"), 10, ' ') + ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad("", 16, ' ') + ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad(res.getString("logInvoiceDate"), 12, ' ') + ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad(res.getString("logAmount"), 8, ' '));
    writeProcessLOG(ABSUtil.RightPad(DASH, 60, DASH_CH));


  }

  @Override
  protected void initializeFixedDataPersistentObjectDependent(Customer obj) throws ServerArchipelException {

  }

  @Override
  @SuppressWarnings("unchecked")
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public ArrayList doGenerate(Customer po) throws ServerArchipelException {
    // A helper bean is fetched for each customer and given this generator as its parent and the
    // global parameters before it generates; the customer's invoices reach it through the shared
    // invoiceEntities.
    CustomerInvoiceGeneratorClientExcess cigCE = Main.getBean(CustomerInvoiceGeneratorClientExcess.class);


    invoiceEntities.setInvoicesForClientExcessAmounts((ArrayList) invoicesPerCustomer.get(po));
    cigCE.setParentAbstractInvoiceGenerator(this);

    InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
    custParams.setCustomer(po);
    custParams.setInvoiceType(7);

    cigCE.setGlobalParam(invoiceParametersForGlobalUseDTO);
    cigCE.doGenerate(po, invoiceEntities, custParams);


    return null;
  }

  @Override
  public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
    return true;
  }


  @Override
  protected boolean validateParameters(Customer obj) throws ServerArchipelException {
    return true;
  }


}
