package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.PriceListCodeChangedException;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomerAdditional;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDCompetitor;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAmendment;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractType;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDGainLostReason;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPlantsPerRSContract;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements
IContractMgr {

  //DAL-objects
	
  private transient IPDCompetitor            pdCompetitor;
  private transient IPDProductListPerCustomer pdProductListPerCustomer;
  private transient IPDGainLostReason        pdGainLostReason;
  private transient IPDDeliveryScheme        pdDeliveryScheme;
  private transient IPDGeneralPriceList      pdGeneralPriceList;
  private transient IPDPriceListPerCustomer      pdPriceListPerCustomer;
  private transient IPDWorkOrderLine      pdWorkOrderLine;

  private transient IPDStop                  pdStop;

  private transient IPDContractType          pdContractType;
  private transient IPDContractAmendment     pdContractAmendment;
  private transient IPDContractCustomer      pdCustomerContracts;
  private transient IPDContract              pdContract;
  private transient IPDAddress               pdAddress;
  private transient IPDContractPriceList     pdContractPriceList;
  private transient IPDStatus                pdStatus;
  private transient IPDContractPurchaseOrder pdContractPurchaseOrder;
  private transient IPDPlantsPerRSContract pdPlantsPerRSContract;

  /**
   * Saves a new contract together with its address, general and contract price lists, amendments,
   * purchase orders, customer link and plant or group data, then commits. Returns the ID of the
   * last general price list created in the loop, or the contract ID if none was created or the
   * contract insert returned 0 or less.
   */
  public long addContractAndBothPricelists(PersistentObject obj) throws ServerArchipelException  {

    ABSResourceBundle resContract = ABSResourceBundle.getBundle("Contract_Res");
	Contract contract = (Contract)obj;
    long id = 0;
    // An address with ID -1 is new and has to be inserted first, so that the contract row can
    // refer to its ID.
    if (contract.getAddress() != null && contract.getAddress().getID() == -1)
    {
      pdAddress.create(contract.getAddress());
    }
    
    // A status without a database ID is looked up by its unique index before the contract is
    // inserted.
    if(((Contract)obj).getStatus() != null && ((Contract)obj).getStatus().getID() <= 0)
    	pdStatus.loadByUniqueIndex(((Contract)obj).getStatus());
    
    //creates the contract with addressID
    id = pdContract.create((Contract)obj);
    String                  message   = "";
    StringBuilder             sb          = new StringBuilder("");
    
    if (id > 0) {

      //creates the general pricelist
      for (java.util.Iterator it = ((Contract)obj).getContractGeneralPricelist().iterator(); it.hasNext(); )
      {
        boolean saved = false;
        GeneralPriceList gpl = (GeneralPriceList) it.next();
        ContractPriceList cpl = gpl.getContractPriceList();
        //if the database version of contractPriceList is not valid -> save the General PriceList.
        //otherwise only the childs must be saved (General PriceList is already saved )
        if ( cpl.getDbFlag() != 'V' )
        {
          String oldCode = gpl.getCode(); 
          // This retries without limit. Each unique-key conflict replaces the code with the
          // highest numeric code for the price type, and the loop ends only when an insert
          // succeeds. Any other exception leaves the loop and the method.
          while (!saved)
          {
            try
            {
              // id is reused here, so from this point the method's return value is the last
              // general price list ID and no longer the contract ID.
              id = pdGeneralPriceList.create(gpl);
              gpl.setID(id);
              createSpecialSizePrices(gpl);
              saved = true;
            } catch (UniqueConstrainedException ex)  // repeat the insert if primary key already exists
            { 
              //set new code for gpl
              gpl.setCode(pdGeneralPriceList.getMaxNumericCodeForType(gpl.getPriceType()));              
            }
            
          }//while not saved

          // A changed code is collected as "old savedAs new" on its own line, so the user can
          // learn every renamed price list in one message after the commit.
          if(!oldCode.equals(gpl.getCode()))
          {
            sb = sb.append(oldCode+" "+resContract.getString("txtSavedAs")+" "+gpl.getCode()+"\n");
          }
        }//end if general price list is valid (not in db)
        else
        {
          pdGeneralPriceList.store(gpl);
        }
        cpl.setGeneralPriceList(gpl);
        cpl.setContract((Contract)obj);
        pdContractPriceList.create(cpl);
        // Each processed entry is removed from the contract's collection, so calling the method
        // again on the same object does not insert the children twice.
        it.remove();
      }//for (java.util.Iterator it = ((Contract)obj).getContractGeneralPricelist().iterator(); it.hasNext(); )

      //creates the contract amendment
      for (java.util.Iterator it = ((Contract)obj).getContractAmendments().iterator(); it.hasNext();)
      {
        ContractAmendment ca = (ContractAmendment) it.next();
        ca.setContract((Contract)obj);
        pdContractAmendment.create(ca);
        it.remove();

      }//for iterator contract amendments

      //creates the contract purchase order
      for (java.util.Iterator it = ((Contract)obj).getContractPurchaseOrderList().iterator(); it.hasNext();)
      {
    	  ContractPurchaseOrder cpo = (ContractPurchaseOrder) it.next();
    	  cpo.setContract((Contract)obj);
    	  pdContractPurchaseOrder.create(cpo);
          it.remove();
      }//for iterator contract purchaseorder

    }//end if id > 0;  

    if(contract.getCustomer() != null)
    {
      //save the customer if still not exists
      SelectionCriteria sc = new SelectionCriteria();
      // Looks for an existing contract and customer link so that the same customer is not linked
      // twice. A null or empty result means no link exists yet.
      sc.addCondition("contract", 1, contract.getID(), 9);
      sc.addCondition("customer", 1, contract.getCustomer().getID(), 9);
      ArrayList list = pdCustomerContracts.getCollection(sc);
      if(list == null || list.size() <= 0)
      {
        // The link takes the code, description and dates from the contract itself.
        ContractCustomer cc = new ContractCustomer(contract.getID());
        cc.setContractID(contract.getID());
        cc.setCustomerID(contract.getCustomer().getID());
        cc.setCustomer(contract.getCustomer());
        cc.setCode(contract.getCode());
        cc.setDescription(contract.getDescription());
        cc.setStartDateCustomerContract(contract.getStartDate());
        cc.setEndDateCustomerContract(contract.getEndDate());
        cc.setDbFlag('I');
        pdCustomerContracts.create(cc);
      }
    }    
    
    //contracts of category 4 store their plants per RS contract
    if(contract.getCategory() == 4)
    {
    	// Only category 4 stores the plants per RS contract list. All other categories get the
    	// group attributes instead.
    	pdPlantsPerRSContract.storeAll(contract.getID(), contract.getPlantsPerRSContractList());
    }
    else //for other contracts it adds all group attributes to the contract
    {
    	contractService.addAllGroupAttributesToContract(contract.getID());
    }

    message = String.valueOf(sb);
    // The commit happens before the exception is thrown, so the contract is stored even when the
    // caller gets a PriceListCodeChangedException. That exception only reports that some price
    // list codes were replaced because of a unique-key conflict.
    Transaction.commit();
    if(!message.equals(""))
    {
      throw new PriceListCodeChangedException(message);
    }
    return id;
  }


  public PersistentObject getContractAmendment(long id) throws ServerArchipelException {
   ContractAmendment obj = new ContractAmendment(id);
   pdContractAmendment.load(obj);
   return obj;

  }//getContractAmendment

  @AbsTransactional(doCommit=true)
  public void updateContractAmendment(ContractAmendment obj) throws ServerArchipelException {
    pdContractAmendment.store(obj);
  }//updateContractAmendment

  @AbsTransactional(doCommit=true)
  public long addContractAmendment(ContractAmendment obj) throws ServerArchipelException {
    return pdContractAmendment.create(obj);
  }//insert_amendment

  @AbsTransactional(doCommit=true)
  public void deleteContractAmendment(long id) throws ServerArchipelException {
    pdContractAmendment.remove(id);
  }//delete_amendment

  public void updatePLPCContainer(PersistentObject obj)
  {
    AppServer.updateObjectInRemoteDataContainer("productListPerCustDataContainer", obj);
  }

  public ArrayList getAllGeneralPriceListsForContractPriceListCombo(int priceType, long contractID) throws ServerArchipelException
  {
    return pdGeneralPriceList.getAllGeneralPriceListsForContractPriceListCombo(priceType, contractID);
  }

  public String getMaxNumericCodeForType(int priceType) throws ServerArchipelException
  {
    return pdGeneralPriceList.getMaxNumericCodeForType(priceType);
  }

  @AbsTransactional(doCommit=true)
  public void inactivateContractPriceList(ContractPriceList cpl, boolean putEndDateOnCustomerPriceList) throws ServerArchipelException
  {
    pdGeneralPriceList.inactivateContractPriceList(cpl.getID(), cpl.getContract().getID(), cpl.getGeneralPriceList().getID(), cpl.getEndDate(), putEndDateOnCustomerPriceList);
  }

  @AbsTransactional(doCommit=true)
  public long connectGeneralPriceList(ContractPriceList cpl, long gplID) throws ServerArchipelException
  {
    GeneralPriceList gpl = new GeneralPriceList(gplID);
    pdGeneralPriceList.loadInfo(gpl);
    if (gpl.getUsage() != 0)
    {
      gpl.setUsage(0);
      pdGeneralPriceList.store(gpl);
    }
    return pdContractPriceList.create(cpl);
  }

  @AbsTransactional(doCommit=true)
  public void updateGeneralAndContractPriceList(PersistentObject obj) throws ServerArchipelException
  {
    GeneralPriceList gpl = (GeneralPriceList)obj;
    ContractPriceList cpl = gpl.getContractPriceList();
	  pdGeneralPriceList.store(gpl);
    if ( cpl != null )
    {
      cpl.setGeneralPriceList(gpl);
      ContractPriceList oldCpl = new ContractPriceList(cpl.getID());
      pdContractPriceList.loadContractPriceList(oldCpl, false);
      pdContractPriceList.store(cpl);
      // The customer price lists are adjusted only when the start date really changed. That is why
      // the old row is loaded before the new values are stored.
      if (ABSUtil.compareSQLDates(oldCpl.getStartDate(), cpl.getStartDate()) != 0)
      {
        pdPriceListPerCustomer.updatePriceListPerCustomerForContractPriceListStartDate(gpl.getID(), cpl.getStartDate());
      }
    }
  }

  @AbsTransactional(doCommit=true)
  public long addGeneralAndContractPriceList(PersistentObject obj) throws ServerArchipelException
  {
    int currentSaveNr = 0;
    boolean saved = false;
    long id = 0;
    boolean hasMasterAccountManagementModule = false;
    try
    {
      hasMasterAccountManagementModule = AppServer.getInstance().hasModule("MASTERACCOUNTMANAGEMENT");
    }catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    // Allows 10 insert attempts with the master account management module and 1 without it. A
    // failed module lookup counts as the module being absent.
    int saveMaxNR = hasMasterAccountManagementModule ? 10 : 1;
    GeneralPriceList gpl = (GeneralPriceList)obj;
    while (!saved && currentSaveNr != saveMaxNR)
    {
      try
      {
        id = pdGeneralPriceList.create(gpl);
        gpl.setID(id);
        createSpecialSizePrices(gpl);
        saved = true;
      }
      catch (UniqueConstrainedException ex)  // repeat the insert if primary key already exists
      {
        currentSaveNr++;
        // Each failed attempt is rolled back before a new code is taken and the insert is tried
        // again.
        Transaction.rollback();
        // After the last attempt the code is left as it is and the conflict goes to the exception
        // handler. The loop then ends because the counter has reached the maximum.
        if (currentSaveNr != saveMaxNR)
        {
          gpl.setCode(getMaxNumericCodeForType(gpl.getPriceType()));
        }
        else
        {
          ExceptionHandlerServer.handle(ex);
        }
      }
      catch (Exception e)
      {
        Transaction.rollback();
        ExceptionHandlerServer.handle(e);
        break;
      }
    }//while not saved
    if (!saved)
    {
      return id;
    }

    gpl.setID(id);
    ContractPriceList cpl = gpl.getContractPriceList();
    if ( cpl != null )
    {
      cpl.setGeneralPriceList(gpl);
      pdContractPriceList.create(cpl);
      // Unlike the update path, this always brings the customer price lists in line with the new
      // start date.
      pdPriceListPerCustomer.updatePriceListPerCustomerForContractPriceListStartDate(gpl.getID(), cpl.getStartDate());
    }
    return gpl.getID();
  }

  /**
   * Forwards the comparison of the two delivery schemes to the data layer.
   */
  public boolean matchDeliveryScheme(DeliveryScheme dScheme1, DeliveryScheme dScheme2) throws ServerArchipelException
  {
    return pdDeliveryScheme.matchDeliveryScheme(dScheme1, dScheme2);
  }

  public ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, 
		  int year, long processingBusinessUnitID) throws ServerArchipelException{
    return pdStop.getStatusFromStopsForDateField(distributionPointID,customerIDOfDistribPoint, year, processingBusinessUnitID);
  }

  public ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, int year, 
		  							boolean checkStopsWihtoutDistributionPoint, long processingBusinessUnitID) throws ServerArchipelException{
    return pdStop.getStatusFromStopsForDateField(distributionPointID, customerIDOfDistribPoint, year,
    		checkStopsWihtoutDistributionPoint, processingBusinessUnitID);
  }

  /**
   * Converts the driving date from a long to a date and returns true only when a stop exists on
   * that date.
   */
  public boolean getStopForCustomerForDate(long customerID, long drivingDate, boolean checkRouteStop) throws ServerArchipelException{
    Stop stopOnDate = pdStop.getStopForCustomerForDate(customerID, ABSUtil.fromLongToDate(drivingDate), checkRouteStop);
    if(stopOnDate != null)
    {
      return true;
    }
    return false;
  }

  public ArrayList getPriceListsPerContractCustomer(SelectionCriteria sc) throws ServerArchipelException{
    return pdPriceListPerCustomer.getPriceListsPerContractCustomer(sc);
  }

// used for copy_product_list_per_customer
  public void copyProductListPerCustomer(CallbackObject pl, long fromCustomerID, long fromProductGroupID,
      boolean allProductGroups, boolean allProducts, String fromProductCode,
      String toProductCode, boolean nonGarments, boolean garments, boolean sales, boolean emblems,
      boolean residential, long minCustomerNo, long maxCustomerNo, boolean onlyChain, long chainID,
      boolean onlyMarketSegment, long marketSegmentID, boolean onlyBU, long businessUnitID,
      int createOrCopy, boolean customerSpecificPrices, boolean canCommit) throws ServerArchipelException
  {
    final String LOG_DIRECTORY_CONNECTTMP = "Processes";
    java.io.FileWriter  logProcessing  = null;
    ABSResourceBundle   resCopyPLPC    = ABSResourceBundle.getBundle("CopyProductListPerCustomer_Res");

    ProxyCallbackProgressListener proxyPL = null;
    if (pl != null)
      proxyPL = new ProxyCallbackProgressListener(pl);
    try
    {
      if (proxyPL != null)
        proxyPL.startProcess();

      logProcessing = new java.io.FileWriter(ContractService.createLogFile("CopyProductListPerCustomer", LOG_DIRECTORY_CONNECTTMP));
      //start logging information
      contractService.showMessage(proxyPL, logProcessing, resCopyPLPC.getString("titleCopyProductListPerCustomer"));
      contractService.showMessage(proxyPL, logProcessing, resCopyPLPC.getString("msgDateTime") + ": " + new Timestamp(System.currentTimeMillis()));
      contractService.showMessage(proxyPL, logProcessing, resCopyPLPC.getString("msgSystemuser") + ": " + getSession().getSysUserProfile().getName());
      ((ProductListPerCustomerAdditional)Main.getBean(ProductListPerCustomerAdditional.class)).copyProductListPerCustomer(proxyPL,
        logProcessing,
        fromCustomerID, fromProductGroupID, allProductGroups, allProducts, fromProductCode, toProductCode, nonGarments, garments, sales, emblems,
        residential, minCustomerNo, maxCustomerNo, onlyChain, chainID, onlyMarketSegment, marketSegmentID, onlyBU, businessUnitID,
        createOrCopy, customerSpecificPrices, canCommit);
    }
    catch (Exception e)
    {
      if (proxyPL != null)
      {
        String errStr = "Error: ";
        if (e instanceof ServerArchipelException)
        {
          try
          {
            // Shows only the first line of the exception's original message. If reading that line
            // fails, the plain "Error: " prefix stays.
            errStr = new java.io.BufferedReader(new java.io.StringReader(((ServerArchipelException)e).getOriginalMessage())).readLine();
          }
          catch (java.io.IOException e1)
          {
          }
        }
        else
        {
          errStr = e.getMessage();
        }
        proxyPL.setErrorMessage("Error: "+errStr);
      }
      ExceptionHandlerServer.handleWithLogOnly(e, "Copy ProductListPerCustomer");
    }
    finally
    {
      try
      {
        if (logProcessing  != null)
          logProcessing.close();
      }
      catch (Exception ex)
      {
        ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Error_closing_log"));
      }
      // The progress listener is ended even after a failure, so the client's progress display is
      // closed.
      if (proxyPL != null)
        proxyPL.endProcess(getSession());
    }
  }


  @AbsTransactional(doCommit=true)
  public long createReportParamsForCustomerPrices(CallbackObject progressBar, long forDateLongValue, long minCustomerNumber, long maxCustomerNumber, long buID) throws ServerArchipelException
  {
    ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progressBar);
    try
    {
      java.sql.Date forDate = ABSUtil.fromLongToDate(forDateLongValue);

      proxyPL.startProcess();

      long reportParamID = pdProductListPerCustomer.createReportParamsForCustomerPrices(proxyPL, forDate, minCustomerNumber, maxCustomerNumber, buID);
      return reportParamID;
    }
    finally
    {
      if (proxyPL != null)
        proxyPL.endProcess(getSession());
    }
  }
  public boolean existsWOsForPurchaseOrderHeaders(
    ArrayList purchaseOrderHeaders) throws ServerArchipelException
{
    return pdWorkOrderLine.existsWOsForPurchaseOrderHeaders(purchaseOrderHeaders);

}

  public boolean hasCustomerDefinedAnyContract(long customerID) throws ServerArchipelException
  {
    return pdCustomerContracts.hasCustomerDefinedAnyContract(customerID);
  }

public boolean getAllActivePriceLists(Customer customer, int priceType,
    long date, boolean price) throws ServerArchipelException
{
  ArrayList ar = ((PricesPDHelper)Main.getBean(PricesPDHelper.class)).getAllActivePriceLists(customer, priceType, ABSUtil.fromLongToDate(date), price);
  boolean rez = (ar != null && ar.size() > 0);
  return rez;

}

public CustomerRentPrice findCustomerChangesPerWeekFrequency(
    ProductListPerCustomer plpc, long date) throws ServerArchipelException
{
  return ((PricesPDHelper)Main.getBean(PricesPDHelper.class)).findCustomerChangesPerWeekFrequency(plpc, ABSUtil.fromLongToDate(date));

}

public CustomerRentPrice findCustomerChangesPerWeekFrequencyBySizeBillingGroup(
    ProductListPerCustomer plpc, long date) throws ServerArchipelException
{
  return ((PricesPDHelper)Main.getBean(PricesPDHelper.class)).findCustomerChangesPerWeekFrequencyBySizeBillingGroup(plpc, ABSUtil.fromLongToDate(date));

}

public GenericRentPrice findPricePerPLPCAndFrequency(
    ProductListPerCustomer plpc, long date, int changesPerWeek,
    Boolean findBestFitPriceForGivenNoOfChanges) throws
    ServerArchipelException
{
  GenericRentPrice gPrice = null;
  boolean useSysSettingSetPricePerChange = false;
  try
  {
    useSysSettingSetPricePerChange = AppServer.getBooleanSettingValue("SETPRICEPERCHANGE");
  }
  catch (Exception e)
  {
    useSysSettingSetPricePerChange = false;
  }

  // A null argument means the best-fit search is used exactly when the SETPRICEPERCHANGE setting
  // is off. A failed setting lookup is treated as off.
  boolean findBestFitPriceForGivenNoOfChangesPerWeek = findBestFitPriceForGivenNoOfChanges == null?!useSysSettingSetPricePerChange:findBestFitPriceForGivenNoOfChanges.booleanValue();

  gPrice = ((PricesPDHelper)Main.getBean(PricesPDHelper.class)).findChangesPerWeekPrice(
    plpc.getRentType(false),
    changesPerWeek,
    plpc.getCustomer().getID(), plpc.getProduct().getID(),
    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
    ABSUtil.fromLongToDate(date), findBestFitPriceForGivenNoOfChangesPerWeek,
    useSysSettingSetPricePerChange);

  return gPrice;
}

/**
 * Returns the combo data in a fixed order: user groups, contract types, countries, gain reasons,
 * competitors, lost reasons, price indexes. A failed lookup leaves null in its slot, so the
 * positions of the other entries do not shift.
 */
public ArrayList getFixedInfoForCombosInContractScreen() throws ServerArchipelException
{
  ArrayList info = new ArrayList(13);
  SelectionCriteria sc = new SelectionCriteria();
  try
  {
    // Only active user groups that have contract rights are included.
    sc.addCondition("ACTIVE", 1, "Y", 9);
    sc.addCondition("AUTHRIGHTSCONTRACT", 1, "Y", 9);
    info.add(helperService.genericGetAll(sc, UserGroup.class));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }

  try
  {
    info.add(pdContractType.getCollection(null));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }

  try
  {
    info.add(contractService.genericGetAll(null, Country.class));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }

  try
  {
    // The criteria object is shared between the lookups, so it is cleared before each new filter.
    sc.resetConditions();
    sc.addCondition("gainreason", 1, "Y", 9);
    info.add(pdGainLostReason.getCollection(sc));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }

  try
  {
    info.add(pdCompetitor.getCollection(null));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }

  try
  {
    sc.resetConditions();
    sc.addCondition("lostreason", 1, "Y", 9);
    info.add(pdGainLostReason.getCollection(sc));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }

  try
  {
    info.add(customerService.genericGetAll(null, PriceIndex.class));
  }
  catch (ServerArchipelException ex)
  {
    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
    info.add(null);
  }
  return info;
}

}
