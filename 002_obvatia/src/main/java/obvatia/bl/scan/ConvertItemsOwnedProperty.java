package obvatia.bl.scan;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ConvertItemsOwnedProperty implements MethodObject {

  protected static final String TAB = "\t";
  protected static final String SPACE = " ";
  protected static final String NEWLINE = "\r\n";
  private ScanService scanService;

  
  /**
   * The session is read when the bean is built, so each instance is tied to the session that
   * created it. The prototype scope gives each request its own instance and with it its own
   * formats, which are not thread-safe.
   */
  private Session session = AppServer.getCurrentSession();
  ABSResourceBundle res;
  
  private IPDCustomer pdCustomer;
  private IPDReasonCode pdReasonCode;
  private IPDCurrency pdCurrency;
  private IPDUniqueItem pdUniqueItem;
  private IPDScan pdScan;
  private IPDOutOfCirculationHistory pdOutOfCirculationHistory;
  private IPricesPDHelper pdPrices;  
  
  private static final String dateFormatStr = "MM-dd-yyyy";
  private static final String dateTimeFormatStr = "MM:dd:yyyy hh:mm:ss";
  private SimpleDateFormat dateFormat = null;
  private SimpleDateFormat dateTimeFormat = null;
  private Date today = null;
  private NumberFormat numberFormatPrice, numberFormatAmount, nf0;

  public ConvertItemsOwnedProperty() {
    res = ABSResourceBundle.getBundle("ConvertItemsOwnedProperty_Res", 
        ABSUtil.getLocale(session.getCurrentLanguage().getCode())); 
    pdPrices = (IPricesPDHelper) Main.getBean(PricesPDHelper.class);
        
    dateFormat = new SimpleDateFormat(dateFormatStr);
    dateTimeFormat = new SimpleDateFormat(dateTimeFormatStr);
    today = new Date(System.currentTimeMillis());
    
    // nf0 is set to format whole numbers without grouping.
    nf0 = NumberFormat.getInstance();
    nf0.setMinimumFractionDigits(0);
    nf0.setMaximumFractionDigits(0);
    nf0.setParseIntegerOnly(true);
    nf0.setGroupingUsed(false);
    
    // The fraction digits of these formats are set from the customer's currency once the customer
    // is loaded.
    numberFormatPrice = NumberFormat.getInstance();
    numberFormatAmount = NumberFormat.getInstance();
  }
  
  
  private void showMessage (ProxyCallbackProgressListener proxyPL, MyLogFile lg, String message) {
    showMessage (proxyPL, lg, message, false);
  }
  
  private void showMessage (ProxyCallbackProgressListener proxyPL, MyLogFile lg, 
      String message, boolean errorMsg) {
    if (proxyPL != null) {
      if (errorMsg) proxyPL.setErrorMessage(message);
      else proxyPL.setMessage(message);
    }    
    if (lg != null) {
      try {
        lg.write(message);
      } 
      catch (IOException ex) {
        ExceptionHandlerServer.handleWithLogOnly (ex, res.getString("msgCannotWriteToLog"));
      } 
    }
  }
  
  public void convertItems (CallbackObject pl,
                            int convertFrom, int action, int convertItems,
                            int customerRelated, long customerID, long minWearerNr,
                            long maxWearerNr, String minFunction, String maxFunction,
                            String minProduct, String maxProduct,
                            String minSize, String maxSize,
                            String minFinMeth, String maxFinMeth,
                            boolean convertInactiveWearers,
                            boolean putFlag, long reasonCodeID, long flagID)
      throws ServerArchipelException {

    ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

    MyLogFile log = null;
    String msg = "";
    String hlp = "";
    String idCode = null;
    try {
      proxyPL.startProcess();
      
      // One log file per run; the name carries the start timestamp so runs never overwrite each
      // other, and the file is opened in truncate mode.
      log = new MyLogFile("ConvertItemsOwnedProperty_" + 
          ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())));
      
      //First show heading
      msg = res.getString("titleConvertItemsOwnedProperty");
      showMessage(proxyPL, log, msg);
      
      //Show system time
      msg = res.getString("msgProcessingTime") + " " + dateTimeFormat.format(today);
      showMessage(proxyPL, log, msg);
      
      //Log in user
      msg = res.getString("msgSystemUser") + " " + session.getSysUserProfile().getFullName();
      showMessage(proxyPL, log, msg);
        
      
      //Print what conversion has to be taken
      showMessage(proxyPL, log, SPACE);
      
      //Convert from laundry to customer or the other way around
      if (convertFrom == 1) 
        msg = res.getString("rbLaundryToCustomer");
      else 
        msg = res.getString("rbCustomerToLaundry");  
      msg = res.getString("msgConvert") + " " + msg;
      showMessage(proxyPL, log, msg);
      
      //Test or final run
      if (action == 1) msg = res.getString("rbTestRun");
      else msg = res.getString("rbFinalRun");
      msg = res.getString("msgAction") + " " + msg;
      showMessage(proxyPL, log, msg);

      //Personalized or customer related
      if (convertItems == 1) msg = res.getString("rbPersonalized"); 
      else msg = res.getString("rbCustomerRelated");
      msg = res.getString("msgConvertItems") + " " + msg;
      showMessage(proxyPL, log, msg);
      
      showMessage(proxyPL, log, SPACE);
      
      Customer customer = new Customer(customerID);
      pdCustomer.loadInfo(customer);
      pdCurrency.loadInfo (customer.getCurrency());
      numberFormatPrice.setMinimumFractionDigits (customer.getCurrency().getDecimals());
      numberFormatPrice.setMaximumFractionDigits (customer.getCurrency().getDecimals());
      numberFormatAmount.setMinimumFractionDigits (customer.getCurrency().getInvoiceAmountDecimals());
      numberFormatAmount.setMaximumFractionDigits (customer.getCurrency().getInvoiceAmountDecimals());
      
      msg = res.getString("msgCustomerText") + " " + customer.getNumber() + " " + customer.getName();
      showMessage(proxyPL, log, msg);
      
      ReasonCode reasonCode = new ReasonCode(reasonCodeID);
      pdReasonCode.loadInfo(reasonCode);
      if (reasonCode.getDescription(session.getCurrentLanguage()) == null) msg = "";
      else msg = " " + reasonCode.getDescription(session.getCurrentLanguage()).getDescription();
      msg = res.getString("msgReasonCodeText") + " " + reasonCode.getCode() + msg;
      showMessage(proxyPL, log, msg);
      showMessage(proxyPL, log, SPACE);
      
      //Column headers
      
      ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
      scanProcedures.initialize (null);
      
      writeColumnHeaders(proxyPL, log, convertItems);      
      
      // A range counts as "all" only for these exact bounds: a single space up to 12 Z's for
      // product and size, 6 Z's for finishing method and function, and 0 to 999999999999 for
      // wearers. If either bound is null the range also counts as "all".
      boolean allProducts = true;
      if (minProduct != null && maxProduct != null) 
        allProducts = minProduct.equals(" ") && 
                                                        maxProduct.equals("ZZZZZZZZZZZZ");
      boolean allSizes = true;
      if (minSize != null && maxSize != null) 
        allSizes = minSize.equals(" ") && 
                                                        maxSize.equals("ZZZZZZZZZZZZ");
      boolean allFinMethods = true;
      if (minFinMeth != null && maxFinMeth != null) 
        allFinMethods = minFinMeth.equals(" ") && 
                                                        maxFinMeth.equals("ZZZZZZ");
      
      boolean allWearers = minWearerNr == 0L && 
                                                        maxWearerNr == 999999999999L;
      boolean allWearerFunctions = true;
      if (minFunction != null && maxFunction != null)
        allWearerFunctions = minFunction.equals(" ") && 
                                                     maxFunction.equals("ZZZZZZ");
      UniqueItemFlag uif = null;
      // A flagID of 0 or less means no flag is added. 'I' is set as the DB flag on the new link.
      if (flagID > 0) {
        uif = new UniqueItemFlag(new Flag(flagID), today, null);
        uif.setDbFlag('I');
      }
             
      //////////////////////////////////////////////////////////////////////////////////
      //                                 Process                                      //
      //////////////////////////////////////////////////////////////////////////////////
      
      ArrayList allUniqueItems = null;
      long transID = -1;
      if (convertFrom == 1) transID = 85L;
      else transID = 86L;
      

      
      // The "N"/"Y" argument follows the direction: laundry-to-customer (convertFrom 1) passes
      // "N", customer-to-laundry passes "Y". Passing the ranges together with the all-flags lets
      // the query skip a filter when the full range was chosen.
      allUniqueItems = pdUniqueItem.getAllUniqueItemsForConversionItemsOwned (
          customerID, session.getCurrentBusinessUnit().getID(), convertItems, 
          convertFrom == 1 ? "N" : "Y",
          minProduct, maxProduct, allProducts,
          minSize, maxSize, allSizes,
          minFinMeth, maxFinMeth, allFinMethods,
          minWearerNr, maxWearerNr, allWearers,
          minFunction, maxFunction, allWearerFunctions, 
          !convertInactiveWearers);
      
      //All found items are now in allUniqueItems
      int noOfConvertedUniqueItems = 0;
      double totalCustomerAmount = 0;
      
      // Out-of-circulation history, and with it the price, percentage and amount columns and the
      // total, is produced only for personalized items converted from laundry to customer.
      boolean createHistory = 
        convertFrom == 1 &&
        convertItems == 1;
      if (allUniqueItems != null && allUniqueItems.size() > 0) {
        long lastWearer = -1;
        ArrayList<UniqueItemFlag> allFlags = null;
        UniqueItem ui = null;
        UniqueItemFixedInfo uifx = null;
        ResidualValueScheme rvs = null;
        // today is refreshed here, so the dates set on items and histories can differ from the
        // processing time shown in the heading, which used the value from construction.
        today = new Date(System.currentTimeMillis());
        Date endDateFullRent = today;
        ProductListPerCustomer dummyPlpc = null;
        GenericPrice price = null;
        ArrayList prices = null;
        ArrayList normValueAndResValue = null;
        ArrayList resSchemeAndEndDate = null;
        Scan scan = null;
        OutOfCirculationHistory history = null;
        
        int normLifeTime = 0;
        //initialize residual value percentage field
        double calculatedPercentage = 0.0;
        
        //Format strings
        String percStr = "";
        String priceStr = "";
        String amtStr = "";
        
        //One progress unit per item plus one for the final step
        proxyPL.setNoOfUnitsBar(allUniqueItems.size()+1);

        for (Iterator it = allUniqueItems.iterator(); it.hasNext(); ) {
          ui = (UniqueItem) it.next();
          idCode = ui.getPrimaryID();
          
          //Personalized items only
          if (convertItems == 1) {
            // The per-wearer header line relies on the items arriving grouped by wearer number;
            // lastWearer starts at -1 so the first item always writes a wearer line. The cast to
            // UniqueItemNonPool is only made when convertItems is 1.
            if (lastWearer != ((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getWearerNumber()) {
              //New wearer found
              //Write wearer line 
              writeWearerLine(proxyPL, log, (UniqueItemNonPool) ui);
              //last wearer nr is new wearer nr
              lastWearer = ((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getWearerNumber();
            }
          }
          //Create scan object
          scan = ui.makeScan(session.toUserSession(), transID);
          ui.setCustomerOwned (convertFrom == 1);
          
          if (convertFrom == 1) {
            // The related customer depends on the customer's own setting: 1 is the customer
            // itself, 2 its debtor, any other value its master account.
            switch (customer.getCustomerRelated()) {
              case 1 :
                ui.setRelatedCustomer(customer);
                break;
              case 2 :
                ui.setRelatedCustomer(customer.getDebtor());
                break;
              default :
                ui.setRelatedCustomer(customer.getMasterAccount());
            }
          } else {
            // When going back to the laundry the related customer is cleared only when
            // customerRelated is 1; otherwise it is left as it was.
            if (customerRelated == 1) {
              ui.setRelatedCustomer(null);
            }
          }
          //UniqueItemFixedInfo
          uifx = ui.getUniqueItemFixedInfo();
          //Get residual value scheme, to calculate residual value.
          resSchemeAndEndDate = 
            scanService.getEndDateFullRent (customer.getID(), ui.getUniqueItemFixedInfo().
                getFirstIssueDate(), ui);
          // The service result is used only when it holds exactly two entries, end date then
          // scheme. A null end date is replaced by the maximum date below; any other shape falls
          // back to the maximum date with no scheme.
          if (resSchemeAndEndDate!= null && resSchemeAndEndDate.size() == 2) {
            endDateFullRent = (Date) resSchemeAndEndDate.get(0);
            rvs = (ResidualValueScheme) resSchemeAndEndDate.get(1);
          } else {
            endDateFullRent = ABSUtil.getABSMaxDate();
            rvs = null;
          }
          
          // Items becoming customer owned stop full rent today; items returning to the laundry get
          // the computed end date, with null replaced by the maximum date.
          if (convertFrom == 1) 
            uifx.setEndDateFullRent (today);
          else {
            if (endDateFullRent == null) endDateFullRent = ABSUtil.getABSMaxDate(); 
            uifx.setEndDateFullRent (endDateFullRent);
          }
          uifx.setReasonCode(new ReasonCode(reasonCodeID));          
          
          //Set unique item flags
          allFlags = ui.getAllUniqueItemFlags();
          // The same UniqueItemFlag instance is added to every item; addUniqueItemFlag adds it at
          // most once per item.
          if (uif != null) allFlags = addUniqueItemFlag(uif, allFlags);
          scan.setReasonCode (reasonCode);
          scan.setRoute (null);

          ui.setAllUniqueItemFlags(allFlags);
          // The item is stored before the scan is created. Nothing is committed here: a test run
          // or any exception rolls back everything done in the loop.
          pdUniqueItem.store (ui);
          //Create scan
          pdScan.create (scan);
          
          
          if (createHistory) {
            //Find price
            normLifeTime = 0;
            //initialize residual value percentage field
            calculatedPercentage = 0.0;

            if (rvs != null) {
              // The scheme returns the norm lifetime as an Integer at index 0 and the residual
              // percentage as a Double at index 1. Without a scheme both stay 0.
              normValueAndResValue = rvs.determineResidualValue (today, 
                  ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue(), 
                  ui.getUniqueItemFixedInfo().getLastIssueDate(), 
                  ui.getWashesTotal());
              //Use calculated residual value percentage
              normLifeTime = ((Integer) normValueAndResValue.get(0)).intValue();
              calculatedPercentage = ((Double) normValueAndResValue.get(1)).doubleValue();
            } else {
              normValueAndResValue = null;
            }
            prices = pdPrices.getAllActivePriceLists (ui.getCustomer(), 
                3, today, true);
            
            dummyPlpc = new ProductListPerCustomer ();
            dummyPlpc.setCustomerID(ui.getCustomer().getID());
            dummyPlpc.setProduct(ui.getProduct());
            dummyPlpc.setSizeDefinition(ui.getSizeDefinition());
            
            price = pdPrices.findPrice (3, prices, dummyPlpc, today);
            
            //Set currency of customer in price
            ui.getCustomer().setCurrency(customer.getCurrency());
            
            //Create out of circulation history
            history = scanProcedures.makeOutOfCirculationHistory (session, ui, null, 
                calculatedPercentage, calculatedPercentage, normLifeTime, price, 
                ui.getSizeDefinition(), false,
                ui.getPoolItem() == 1, 0, null, null);
            history.setCustomerOwned (false);
            history.setReasonCode (reasonCode);
            
            // Status 0 when the reason code charges residual value, otherwise 1. The amount is
            // still added to the total either way.
            history.setStatus(reasonCode.isChargeResidualValue() ? 0 : 1);
                
            //Increment amount
            totalCustomerAmount += history.getAmount();
            // The total is built from every created history. It is formatted once after the loop
            // with the customer currency's invoice decimals.
            pdOutOfCirculationHistory.create (history);
            
            //Show amount
            amtStr = formatAmount (history.getAmount(), 6, customer.getCurrency());
            //Show price
            if (history.getResidualValue() != -999.0)
              priceStr = formatPrice (history.getResidualValue(), 6, customer.getCurrency());
            else
              priceStr = formatPrice (0.0, 6, customer.getCurrency());
            //Residual value percentage
            percStr = formatNumber(Double.valueOf(history.getToBeChargePercentage()).longValue(), 
                4, false, false);  

          } else {
            amtStr = formatString(SPACE, 6);
            priceStr = formatString(SPACE, 6);
            // A null percentage makes writeProductLine leave the percent sign out as well.
            percStr = null;            
          }
            
          
          //Print line
          writeProductLine (proxyPL, log, ui, percStr, priceStr, amtStr);
          
          proxyPL.incrementBar();
          noOfConvertedUniqueItems++;
        }   
      
      } else {
        // With no items only the final step is left, so the bar still reaches its end.
        proxyPL.setNoOfUnitsBar(1);
      }
      
      //Show final message + amount
      //First show amount
      hlp = formatAmount (totalCustomerAmount, 6, customer.getCurrency());
      //And finally show total
      writeReportFooter(proxyPL, log, convertItems, customer.getCurrency().getCode(), 
          noOfConvertedUniqueItems, hlp, createHistory);

      // A test run does the full processing, writes the report and then reports as an error
      // message; its changes are only undone if the caller rolls back. A final run commits only
      // when at least one item was converted.
      if (action == 1) {
        msg = res.getString ("msgTestRun");
        showMessage(proxyPL, log, msg, true);
      } else {
        if (noOfConvertedUniqueItems > 0) Transaction.commit();
      }
      proxyPL.incrementBar();
    } catch (ProcessCancelledException pce) {
      msg = res.getString("msgProcessCancelled");
      // Only the log gets the cancellation message, not the progress listener.
      showMessage(null, log, msg);
      Transaction.rollback();
    } catch (Exception ex) {
      // The message names the ID code of the item being processed when the failure happened, if
      // the loop had reached one.
      if (idCode != null) hlp = res.getString("colIDCode") + ":" + SPACE + idCode + SPACE;
      else hlp = "";
      proxyPL.setErrorMessage(hlp + ex.getMessage());
      ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("titleConvertItemsOwnedProperty"));
      Transaction.rollback();
    } finally {
      // The log is closed and the process ended even after a failure; errors while closing are
      // only logged.
      try {
        if (log != null) log.close();
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
      }
      proxyPL.endProcess(session);
    }
  }

  /**
   * If a unique item flag is not already linked to a unique item, then add the flag to 
   * the list of flags. The unique item flag can only occur once per unique item.
   * @param uif
   * @param allFlags
   * @return the (possibly new) list of flags
   */
  private ArrayList<UniqueItemFlag> addUniqueItemFlag(UniqueItemFlag uif, ArrayList<UniqueItemFlag> allFlags) {
    // A null or empty list is replaced by a new list holding only uif, so the caller must use the
    // returned list.
    if (allFlags != null && allFlags.size() > 0) {
      if (!flagAlreadyAssigned(uif, allFlags)) allFlags.add(uif);
    }  else {
      allFlags = new ArrayList<UniqueItemFlag>();
      allFlags.add(uif);
    }
    return allFlags;
  }

  /**
   * Search in the list of flags for an occurence of 'uif'
   * @param uif
   * @param allFlags: List of unique item flags
   * @return 'true' if 'uif' is in the list
   */
  private boolean flagAlreadyAssigned(UniqueItemFlag uif, ArrayList<UniqueItemFlag> allFlags) {
    //Iterate over a copy of the list
    List<UniqueItemFlag> allFlagsCopy = new ArrayList<UniqueItemFlag>(allFlags);
    // Equality goes through UniqueItemFlag.equals, so what counts as a duplicate is up to that
    // class.
    for (UniqueItemFlag uniqueItemFlag : allFlagsCopy) {
      if (uif.equals(uniqueItemFlag)) return true;
    }
    return false;
  }

  /**
   * Formats a number for output in the report.
   * @param nr the number to be formatted; negative numbers give an empty (padded) string.
   * @param strLen stringlength of numberformat. If the number is longer, it is truncated 
   *   to 'strLen' characters.
   * @param leadZero if 'true', start with leading zeroes.
   * @param truncLeft if 'true', truncate the number on the left side.
   * @return the formatted number
   */
  private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {
    String hlp = String.valueOf(nr);
    // Negative numbers give an empty field, which is then padded to strLen.
    if (nr < 0) hlp = "";
    hlp = hlp.trim();
    if (hlp.length() > strLen) {
      // Example: 12345 with strLen 4 gives "2345" when truncating left and "1234" otherwise.
      if (truncLeft) hlp = hlp.substring(hlp.length()-strLen, hlp.length());
      else hlp = hlp.substring(0, strLen);
    }
    if (leadZero) hlp = ABSUtil.LeftPad(hlp, strLen, '0');
    else hlp = ABSUtil.LeftPad(hlp, strLen, ' ');
    return hlp;
  }
 
  /**
   * Formats prices
   * @param price value to be formatted.
   * @param noOfChars width of the result
   */
  private String formatPrice (double price, int noOfChars, Currency c) {
      return formatAmount (price, noOfChars, false, c, true);
  }

  /**
   * Formats amounts
   * @param amount value to be formatted.
   * @param noOfChars width of the result
   */
  private String formatAmount (double amount, int noOfChars, Currency c) {
      return formatAmount (amount, noOfChars, false, c, false);
  }

  /**
   * Formats amounts
   * @param amount value to be formatted.
   * @param noOfChars width of the result
   * @param ifZeroReturnSpaces if amount equals 0.0, then return spaces
   * @param c if 'null', use default decimals
   * @param isPrice if 'true', use decimals of price
   */
  private String formatAmount (double amount, int noOfChars, boolean ifZeroReturnSpaces, Currency c, 
                               boolean isPrice) {
    String hlp = "";

    if (isPrice) {
      // The formats are already built and set in the constructor and in convertItems, so this lazy
      // setup only runs if they are null; it then uses the currency's decimals, or 0 without a
      // currency.
      if (numberFormatPrice == null) {
        numberFormatPrice = NumberFormat.getInstance();
        if (c != null) {
          numberFormatPrice.setMinimumFractionDigits (c.getDecimals());
          numberFormatPrice.setMaximumFractionDigits (c.getDecimals());
        } else {
          numberFormatPrice.setMinimumFractionDigits(0);
          numberFormatPrice.setMaximumFractionDigits(0);
        }
      }
    } else {
      if (numberFormatAmount == null) {
        numberFormatAmount = NumberFormat.getInstance();
        if (c != null) {
          numberFormatAmount.setMinimumFractionDigits (c.getInvoiceAmountDecimals());
          numberFormatAmount.setMaximumFractionDigits (c.getInvoiceAmountDecimals());
        } else {
          numberFormatAmount.setMinimumFractionDigits(0);
          numberFormatAmount.setMaximumFractionDigits(0);
        }
      }
    }

    if (amount == 0.0 && ifZeroReturnSpaces) hlp = "";
    else if (isPrice) hlp = numberFormatPrice.format(amount);
    else hlp = numberFormatAmount.format(amount);
    
    // Padding is applied to the trimmed text, but the cut-off below is done on the untrimmed text.
    // Example: width 6 and "12,345.67" gives "12,345"; digits are cut off, not rounded.
    if (hlp.trim().length() < noOfChars) {
      hlp = ABSUtil.LeftPad(hlp.trim(), noOfChars, ' ');
    } 
    if (hlp.length() > noOfChars) hlp = hlp.substring(0, noOfChars);
    return hlp;
  }

  /**
   * Writes the wearer line to the report
   * @param proxyPL callbackobject to be updated
   * @param log log file the line is also written to
   */
  private void writeWearerLine (ProxyCallbackProgressListener proxyPL, MyLogFile log, UniqueItemNonPool uinp) {
    
    String hlp = "";
    long wearerNr = uinp.getWearerEmployment().getWearer().getWearerNumber();
    String wearerName = uinp.getWearerEmployment().getWearer().getFullName();
    Date dateActive = uinp.getWearerEmployment().getWearer().getDateActive();
    Date dateInActive = uinp.getWearerEmployment().getWearer().getDateInactive();
    
    hlp = formatString("" + wearerNr, 12) + SPACE + SPACE + 
          formatString(wearerName, 39) + SPACE + SPACE + 
          formatDate(dateActive) + SPACE + SPACE + 
          formatDate(dateInActive);
    showMessage(proxyPL, log, hlp);
  }
  
  /**
   * Writes the product info line to the report
   * @param proxyPL callbackobject to be updated
   * @param log log file the line is also written to
   * @param po an UniqueItemPool or an UniqueItemNonPool
   * @param residValuePercStr residual value percentage, which may be 'null'. In that case, 
   * a line with product infom without a percentage value will be printed
   */
  private void writeProductLine (ProxyCallbackProgressListener proxyPL, MyLogFile log, 
                                 PersistentObject po, String residValuePercStr, 
                                 String residValuePriceStr, String residValueAmountStr) {
    String hlp = "";
    String productCode = "";
    String sizeCode = "";
    String finMethCode = "";
    String idCode = "";
    
    if (po instanceof UniqueItemNonPool) {
      // Personalized lines start with a 7-space indent that matches the 7 spaces in the headers
      // and footer.
      hlp = formatString(" ", 7);
      productCode = ((UniqueItemNonPool)po).getProduct().getCode();
      sizeCode = ((UniqueItemNonPool)po).getSizeDefinition().getCode();
      if (((UniqueItemNonPool)po).getFinishingMethod() != null)
        finMethCode = ((UniqueItemNonPool)po).getFinishingMethod().getCode();
      idCode = ((UniqueItemNonPool)po).getPrimaryID();
    } else {
      productCode = ((UniqueItemPool)po).getProduct().getCode();
      sizeCode = ((UniqueItemPool)po).getSizeDefinition().getCode();
      if (((UniqueItemPool)po).getFinishingMethod() != null)
        finMethCode = ((UniqueItemPool)po).getFinishingMethod().getCode();
      idCode = ((UniqueItemPool)po).getPrimaryID();
    }

    hlp = hlp + formatString(productCode,12) + SPACE + SPACE +
          formatString(sizeCode, 12) + SPACE + SPACE + 
          formatString(finMethCode, 6) + SPACE + SPACE +
          formatString(idCode, 24) + SPACE + 
          (residValuePercStr != null ? (
            formatString(residValuePercStr, false, 4) + SPACE + "%") :
              (formatString(SPACE, false, 4) + SPACE + SPACE)
          ) + SPACE + SPACE +
          formatString(residValuePriceStr, false, 7) + SPACE +
          formatString(residValueAmountStr, false, 7);
    showMessage(proxyPL, log, hlp);
  }
  
  
  private void writeReportFooter(ProxyCallbackProgressListener proxyPL, MyLogFile log,
                               int convertItems, String currencyCode, 
                               int numberOfItems, String totalAmountFormatted,
                               boolean createHistory) {
    String hlp = "";
    
    // The widths here line up with the product line: 75 spaces and "+ -------" put the dashes
    // under the amount column, or 84 spaces when no amounts are printed.
    hlp = (convertItems == 1 ? 
        formatString(" ", 7) : "") + 
        (createHistory ? formatString(SPACE, 75) + "+ -------" : formatString(SPACE, 84));
    showMessage(proxyPL, log, hlp);
    
    hlp = res.getString("msgTotalItemsFound") + " " + numberOfItems; 
    hlp = formatString(hlp, 60) +  
          (convertItems == 1 ? 
              formatString(SPACE, 7) : "") + 
          (createHistory ?  
          formatString(currencyCode + " " + totalAmountFormatted, false, 24) : formatString(SPACE, 24));
    showMessage(proxyPL, log, hlp);
  }
  
  private void writeColumnHeaders(ProxyCallbackProgressListener proxyPL, MyLogFile log, 
                                  int convertItems) {
    String hlp = "";
    if (convertItems == 1) {
      hlp = formatString(res.getString("colWearer"), 12) + SPACE + SPACE +
            formatString(res.getString("colWearerName"), 39) + SPACE + SPACE +
            formatString(res.getString("colDateActiveInactive"), 36);
      showMessage(proxyPL, log, hlp);
    }
    hlp = (convertItems == 1 ? 
        formatString(SPACE, 7) : "") +
        formatString(res.getString("colProduct"), 12) + SPACE + SPACE +
        formatString(res.getString("colSize"), 12) + SPACE + SPACE +
        formatString(res.getString("colFin1"), 6) + SPACE + SPACE +
        formatString(res.getString("colIDCode"), 24) + SPACE +
        formatString(res.getString("colResidValue"), 23);
    showMessage(proxyPL, log, hlp);

    hlp = (convertItems == 1 ?
        formatString(SPACE, 7) : "") +
        formatString(SPACE, 28) +
        formatString(res.getString("colFin2"), 6) +
        formatString(SPACE, 27) +
        formatString(res.getString("colResidPerc"), 7) + SPACE +
        formatString(res.getString("colResidPrice"), 7) + SPACE +
        formatString(res.getString("colResidAmt"), 7);
    showMessage(proxyPL, log, hlp);
    
    //Always a line of '-'
    hlp = ABSUtil.rightPad("", 91, '-');
    showMessage(proxyPL, log, hlp);
  }
  
  /**
   * Formats the date for the report (MM-dd-yyyy); an empty or maximum date gives spaces.
   */
  private String formatDate(Date date) {
    // Null and the maximum date both mean "no date" and print as 10 spaces, the width of
    // MM-dd-yyyy.
    if (date == null || ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), date) == 0) { 
      return formatString(SPACE, 10);
    } else {
      if (dateFormat == null) dateFormat = new SimpleDateFormat(dateFormatStr);
      return dateFormat.format(date);
    }
  }
  
  /**
   * Returns a left adjusted string with a certain length for reporting.
   * @param hlp the string to be changed
   * @param positions the length of string. If field '{@link String hlp}' was too long, then the 
   *  first positions are taken.
   * @return the formatted string
   */
  private String formatString(String hlp, int positions) {
    return formatString(hlp, true, positions);
  }
  
  /**
   * Returns a left or right adjusted string with a certain length for reporting.
   * @param hlp the string to be changed
   * @param leftAlign if 'true' left adjusted, else right adjusted
   * @param positions the length of string. If field '{@link String hlp}' was too long, then the 
   *  first positions are taken.
   * @return the formatted string
   */
  private String formatString(String hlp, boolean leftAlign, int positions) {
    return formatString(hlp, leftAlign, positions, false);
  }
    
  /**
   * Returns a left or rightadjusted string with a certain length for reporting.
   * @param hlp the string to be changed
   * @param leftAlign if 'true' left adjusted, else right adjusted
   * @param positions the length of string. If field '{@link String hlp}' was too long, then the 
   *  first positions are taken, unless 'trimRight' is set.
   * @param trimRight if 'true', the last positions are taken when the string is too long.
   * @return the formatted string
   */
  private String formatString(String hlp, boolean leftAlign, int positions, boolean trimRight) {
    String hlpStr = "";
    // Null is treated as an empty string and the input is trimmed before it is cut to length or
    // padded.
    if (hlp != null) hlpStr = hlp.trim();
    if (hlpStr.length() > positions) {
      // Example: "ABCDEFGH" with 4 positions gives "EFGH" with trimRight and "ABCD" without it.
      if (trimRight) hlpStr = hlpStr.substring(hlpStr.length()-positions, hlpStr.length());
      else hlpStr = hlpStr.substring(0, positions);
    }
    
    if (leftAlign) hlpStr = ABSUtil.rightPad(hlpStr, positions, ' ');
    else hlpStr = ABSUtil.LeftPad(hlpStr, positions, ' ');
    return hlpStr;
  }
  
  //----------------------------------------------------------------------------------------
  //----------------------------------------  Inner classes --------------------------------
  //----------------------------------------------------------------------------------------
  private static class MyLogFile {
    OutputStreamWriter log;
    
    public MyLogFile (String fileName) throws Exception {
      String path = ABSFolders.getInstance().getLogFolder();
      File dir = new File(path);
      // Only one directory level is created; a missing parent folder makes mkdir fail and the
      // FileOutputStream throw.
      if (!dir.isDirectory()) {
        dir.mkdir();
      }
      path = dir.getPath();
      log = new OutputStreamWriter(new FileOutputStream(path + File.separatorChar + fileName + ".log", false));
      log.flush();
    }
    
    /**
     * Each line ends with CRLF and is flushed right away, so the log stays complete even if the
     * run fails.
     */
    public void write(String s) throws IOException {
      log.write(s);
      log.write(NEWLINE);
      log.flush();
    }
    
    public void close() throws IOException {
      log.close();
    }
    
    public OutputStreamWriter getLogFile() {
      return log;
    }
  }
}
