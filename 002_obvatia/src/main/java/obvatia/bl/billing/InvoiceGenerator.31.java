package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.delivery.Status;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent
{
  /**
   * Builds one new invoice per delivery-to customer from the headers returned for the given
   * customers. Each invoice gets one negative line per run of headers that share client number,
   * EDI method and accounting string. Each header is compared only with the one before it, so
   * equal keys join one line only when they are adjacent in the list.
   */
  public void generateClientExcessAmountInvoices(ProxyCallbackProgressListener proxyPL, ArrayList customers, Date invoiceDate) throws ServerArchipelException
  {
    ScheduledProcessLogFile logProcessing = null;
    try
    {
      int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
      // This stays -1 when no log process job is created.
      long absLogProcessJobID = -1L;
      if (settingLogDestination > -1 &&
          settingLogDestination != 1) // no log process job when no destination is set or when logging to the console
      {          
        LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
        ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("ClientExcessAmount");
        AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
        if (absLogProcessJob != null)
        {
          absLogProcessJobID = absLogProcessJob.getID();
        }          
      }
      String name = "ClientExcessAmountInvoices";
      // The log file is opened before the null check on customers, so the finally block always
      // ends both the log and the progress bar, even on an early return.
      logProcessing = new ScheduledProcessLogFile(name, sdf.format(Calendar.getInstance().getTime()), absLogProcessJobID, settingLogDestination);
     
      if (customers == null)
      {
        return;
      }
      if (retrievePlantInvoiceLineTypes(proxyPL))
      {
        // The status is loaded once and kept in the field for later calls.
        if (statusInvoice == null)
        {
          statusInvoice = new Status();
          statusInvoice.setStatusType("IN");
          statusInvoice.setCode("1");
          pdStatus.loadByUniqueIndex(statusInvoice);
        }
        showMessage(proxyPL, logProcessing, res.getString("logClientExcessAmountInvoices"));
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
        //print header to the screen
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // This local sdf hides the field sdf that formats the log file name above.
        String hlp = sdf.format(Calendar.getInstance().getTime());
        showMessage(proxyPL, logProcessing, res.getString("logDateTime") + hlp);
        showMessage(proxyPL, logProcessing, res.getString("logUser") + session.getSysUserProfile().getName());
        showMessage(proxyPL, logProcessing, ABSUtil.RightPad("", 60, ' '));
        showMessage(proxyPL, logProcessing, ABSUtil.RightPad(res.getString("logCustomer"), 10, ' ') +
                    ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad("", 16, ' ') + ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad(res.getString("logInvoiceDate"), 12, ' ') + ABSUtil.RightPad("", 5, ' ') +
                    ABSUtil.RightPad(res.getString("logAmount"), 8, ' '));
        showMessage(proxyPL, logProcessing, ABSUtil.RightPad("-", 60, '-'));
        // nf0 prints whole numbers without grouping, e.g. 12345 as "12345". nf1 always prints two
        // decimals, e.g. 12.5 as "12.50".
        NumberFormat nf0 = NumberFormat.getInstance();
        NumberFormat nf1 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);
        nf1.setMinimumFractionDigits(2);
        nf1.setMaximumFractionDigits(2);
        nf1.setParseIntegerOnly(true);
        nf1.setGroupingUsed(false);
        ArrayList customersList = pdCustomer.getCustomersForClientExcessAmountInvoice(customers);
        if ( customersList != null && customersList.size() > 0)
        {
          // The bar has one unit per header and is advanced once per loop pass.
          proxyPL.setNoOfUnitsBar(customersList.size());
          Iterator it = customersList.iterator();
          long delToCustomerID = -1, prevDelToCustomerID = -1;
          boolean delToCustomerChanged = false;
          long clientNumber = -1, prevClientNumber = -1;
          boolean clientNumberChanged = false;
          InvoiceHeader ih, invoiceHeader = null;
          int invoiceLineSubType = -1, prevInvoiceLineSubType = -1;              
          InvoiceLineVarious invoiceLine = null;
          InvoiceLineType ilt = new InvoiceLineType(29L);
          ArrayList invoiceLines = new ArrayList();
          ArrayList invoiceLinesExcessAmountToBeUpdated = new ArrayList();
          String taxGroupCode = "", prevTaxGroupCode = "";
          boolean taxGroupCodeChanged = false;
          double amount = 0.0;              
          TaxGroup taxGroup = null;
          boolean firstTime = true;
          InvoiceHeader prevIh = null;
          Date startDate = null, endDate = null;

          try
          {
            while (it.hasNext())
            {
              ih = (InvoiceHeader) it.next();
              delToCustomerID = ih.getCustomer().getID();
              // The first header of a customer sets the period in the customer-change block; only
              // later headers of that customer widen it here.
              if (delToCustomerID == prevDelToCustomerID)
              { // invoice headers belonging to the same delivery-to customer widen the period
                startDate =  (startDate == null) ? ih.getStartDate() : ABSUtil.getMinDate(startDate, ih.getStartDate());
                endDate   =  (endDate == null) ? ih.getEndDate() : ABSUtil.getMaxDate(endDate, ih.getEndDate());                   
              }
              clientNumber = ih.getInvoiceHeaderClient().getClient().getClientNumber();
              invoiceLineSubType = ih.getEDIMethod();
              taxGroupCode = ih.getAccountingString(); // the accounting string is used as tax group code; a change starts another invoice line
              delToCustomerChanged = delToCustomerID != prevDelToCustomerID;
              clientNumberChanged = clientNumber != prevClientNumber;
              boolean invoiceLineSubTypeChanged = invoiceLineSubType != prevInvoiceLineSubType;
              // A null accounting string leaves taxGroupCodeChanged as the previous header set it.
              if (taxGroupCode != null)
              {
                taxGroupCodeChanged = !taxGroupCode.equals(prevTaxGroupCode);
              }
              // Skipped for the first header because no group is open yet.
              if (firstTime == false &&
                   (clientNumberChanged || invoiceLineSubTypeChanged || taxGroupCodeChanged || delToCustomerChanged))
              { // A new invoiceLine starts
                // This closes the previous group, so it reads prevIh; ih already belongs to the
                // next group. It must run before a customer change replaces invoiceHeader, so the
                // line lands on the previous customer's invoice. The amount is negated: headers of
                // 100.00 and 50.00 give a line of -150.00.
                invoiceLine = createVariousInvoiceLine(null, null, ilt, invoiceHeader, String.valueOf(prevIh.getInvoiceHeaderClient().getClient().getClientNumber()), prevIh.getInvoiceHeaderClient().getClient().getName(), 0.0, 0.0, 0.0, -1.0 * amount, 0.0, session.getCurrentBusinessUnit().getID(), "");
                // EDI method 0 gives line subtype 2, any other value subtype 3.
                if (prevIh.getEDIMethod() == 0)
                {
                  invoiceLine.setInvoiceLineSubType(2L);
                }
                else
                {
                  invoiceLine.setInvoiceLineSubType(3L);
                }
                // The lookup uses the previous group's code and that customer's country. The code
                // is copied onto the result only when a tax group is found; otherwise the line
                // gets null.
                taxGroup = pdTaxGroup.getTaxGroupForCode(prevTaxGroupCode, prevIh.getCustomer().getCountry().getID());
                if (taxGroup != null)
                {
                  taxGroup.setCode(prevTaxGroupCode);
                }
                invoiceLine.setTaxGroup(taxGroup);
                invoiceLine.setAllAdjustments(invoiceLinesExcessAmountToBeUpdated);
                invoiceLines.add(invoiceLine);
                // init
                amount = 0.0;
                invoiceLinesExcessAmountToBeUpdated = new ArrayList();
              }

              if (delToCustomerChanged)
              { // a new invoiceHeader to be created
                // This finishes the previous customer's invoice. Lines are set before tax lines
                // are created, and the widened period overrides the dates given at creation.
                if (invoiceHeader != null)
                {
                  invoiceHeader.setInvoiceLines(invoiceLines);
                  createTAXInvoiceLines(null, null, invoiceHeader);
                  invoiceHeader.setStartDate(startDate);
                  invoiceHeader.setEndDate(endDate);
                  invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
                  invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
                  invoiceHeader.setStartYear(ABSUtil.getYearNumberOfWeek(startDate));
                  invoiceHeader.setEndYear(ABSUtil.getYearNumberOfWeek(endDate));
                  saveInvoiceHeader(null, null, null, invoiceHeader, "", false, false, false, false, true, false);
                  //print invoiceheader to the screen
                  //"Customer"     10 positions
                  //"     "         5 positions
                  //"Name"         16 positions
                  //"     "         5 positions
                  //"Invoice date" 10 positions
                  //"     "         5 positions
                  //"Amount"        8 positions left aligned  with 2 digits behind the comma
                  showMessage(proxyPL, logProcessing, ABSUtil.RightPad(nf0.format(invoiceHeader.getCustomer().getNumber()), 10, ' ') +
                              ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad(invoiceHeader.getCustomer().getName(), 16, ' ', true) +
                              ABSUtil.RightPad("", 5, ' ') + sdf2.format(invoiceHeader.getInvoiceDate()) + ABSUtil.RightPad("", 5, ' ') +
                              ABSUtil.RightPad(nf1.format(invoiceHeader.getPreBilledAmount()), 8, ' '));
                  // The list is renewed only after the saved invoice has taken its lines.
                  invoiceLines = new ArrayList();
                }
                // The new invoice starts with this header's period; later headers of the same
                // customer widen it.
                invoiceHeader = createInvoiceHeader(ih.getCustomer(), ih.getCustomer().getDebtor().getInvoiceAddress(), new InvoiceFrequency(200L), null, null, null, session.getCurrentBusinessUnit(), 7, ih.getStartDate(), ih.getEndDate(), invoiceDate, null, null, null, false);
                startDate = null;
                endDate   = null;
                if (startDate == null)
                {
                  startDate = ih.getStartDate();
                }
                if (endDate == null)
                {
                  endDate = ih.getEndDate();
                }
              } // new invoiceheader to be created

              // set some prev values
              prevDelToCustomerID = delToCustomerID;
              prevClientNumber = ih.getInvoiceHeaderClient().getClient().getClientNumber();
              prevInvoiceLineSubType = ih.getEDIMethod();
              prevTaxGroupCode = taxGroupCode;
              prevIh = ih;
              // These add the current header to the group that is now open, after any closing
              // above, so it counts toward the new line.
              invoiceLinesExcessAmountToBeUpdated.add(ih.getSystemUserID());
              amount = amount + ih.getSumInvoiceLineAmounts();
              proxyPL.incrementBar();
              firstTime = false;
            } // while
            // close last invoiceLine and invoiceHeader
            if (invoiceHeader != null)
            {
              // A group is closed only when a key changes, so the last group and invoice are
              // closed here after the loop.
              invoiceLine = createVariousInvoiceLine(null, null, ilt, invoiceHeader, String.valueOf(prevIh.getInvoiceHeaderClient().getClient().getClientNumber()), prevIh.getInvoiceHeaderClient().getClient().getName(), 0.0, 0.0, 0.0, -1.0 * amount, 0.0, session.getCurrentBusinessUnit().getID(), "");
              if (prevIh.getEDIMethod() == 0)
              {
                invoiceLine.setInvoiceLineSubType(2L);
              }
              else
              {
                invoiceLine.setInvoiceLineSubType(3L);
              }
              taxGroup = pdTaxGroup.getTaxGroupForCode(prevTaxGroupCode, prevIh.getCustomer().getCountry().getID());
              if (taxGroup != null)
              {
                taxGroup.setCode(prevTaxGroupCode);
              }
              invoiceLine.setTaxGroup(taxGroup);
              invoiceLine.setAllAdjustments(invoiceLinesExcessAmountToBeUpdated);
              invoiceLines.add(invoiceLine);
              invoiceHeader.setInvoiceLines(invoiceLines);
              createTAXInvoiceLines(null, null, invoiceHeader);
              invoiceHeader.setStartDate(startDate);
              invoiceHeader.setEndDate(endDate);
              invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
              invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
              invoiceHeader.setStartYear(ABSUtil.getYearNumberOfWeek(startDate));
              invoiceHeader.setEndYear(ABSUtil.getYearNumberOfWeek(endDate));
              saveInvoiceHeader(null, null, null, invoiceHeader, "", false, false, false, false, true, false);
              //print invoiceheader to the screen
              //"Customer"     10 positions
              //"     "         5 positions
              //"Name"         16 positions
              //"     "         5 positions
              //"Invoice date" 10 positions
              //"     "         5 positions
              //"Amount"        8 positions left aligned  with 2 digits behind the comma
              showMessage(proxyPL, logProcessing, ABSUtil.RightPad(nf0.format(invoiceHeader.getCustomer().getNumber()), 10, ' ') +
                          ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad(invoiceHeader.getCustomer().getName(), 16, ' ', true) +
                          ABSUtil.RightPad("", 5, ' ') + sdf2.format(invoiceHeader.getInvoiceDate()) + ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad(nf1.format(invoiceHeader.getPreBilledAmount()), 8, ' '));
            }
            // A single commit covers every invoice saved in this run. Any exception rolls all of
            // them back and is handled here rather than rethrown.
            Transaction.commit();
          }
          catch (Exception ex)
          {
            ExceptionHandlerServer.handle(ex);
            Transaction.rollback();
          }
        }
      }
    }
    finally
    {
      // A failure while ending is handled here, so it does not replace an exception thrown by the
      // body.
      try
      {
        if (proxyPL != null)
        {
          proxyPL.endProcess(session);
        }
        if (logProcessing != null)
        {
          logProcessing.end();
        }
      }
      catch (Exception ex)
      {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

}
