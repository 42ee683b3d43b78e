package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDBudget;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerCoverPageInfo;
import obvatia.dal.customer.IPDCustomerEDIInfo;
import obvatia.dal.customer.IPDCustomerInvoiceBudget;
import obvatia.dal.customer.IPDCustomerLockerManagement;
import obvatia.dal.customer.IPDCustomerMonth;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDPatientDay;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.garment.IPDWearer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

  private transient IPDAddress pdAddress;
  private transient IPDBudget pdBudget;
  private transient IPDCustomer pdCustomer;
  private transient IPDCostCenter pdCostCenter;
  private transient IPDDepartment pdDepartment;
  private transient IPDCustomerActivities pdCustomerActivities;
  private transient IPDPatientDay pdPatientDay;
  private transient IPDWEBUser pdWEBUser;
  private transient IPDWEBUserCustomer pdWEBUserCustomer;
  private transient IPDCustomerCoverPageInfo pdCustomerCoverPageInfo;
  private transient IPDCustomerEDIInfo pdCustomerEDIInfo;
  private transient IPDCustomerLockerManagement pdCustomerLockerManagement;
  private transient IPDCustomerMonth pdCustomerMonth;
  private transient IPDWearer pdWearer;
  private transient IPDCustomerInvoiceBudget pdCustomerInvoiceBudget;

  @AbsTransactional(doCommit = true)
  public void updateDepartments(ArrayList<Department> departments) throws ServerArchipelException {
    Iterator it2 = departments.iterator();
    while (it2.hasNext()) {
      Department dep = (Department) it2.next();
      pdDepartment.updateOccupancy(dep.getID(), dep.getOccupancy());
      // the customer's delivery days that the department does not have, without duplicates
      ArrayList resultDeliveryDays = pdCustomer.getAllDeliveryDays(dep.getCustomer().getID(), 1);
      resultDeliveryDays.addAll(pdCustomer.getAllDeliveryDays(dep.getCustomer().getID(), 2));
      if (resultDeliveryDays != null && dep.getAllDeliveryDays() != null) {
        Iterator it = resultDeliveryDays.iterator();
        while (it.hasNext()) {
          Day day = (Day) it.next();
          if (dep.getAllDeliveryDays().contains(day)) {
            it.remove();
          }
        }
      }
      if (resultDeliveryDays != null) {
        Iterator it = resultDeliveryDays.iterator();
        ArrayList depDD = new ArrayList();
        while (it.hasNext()) {
          Day day = (Day) it.next();
          if (!depDD.contains(day)) {
            depDD.add(day);
          }
        }
        resultDeliveryDays = depDD;
      }
      pdDepartment.storeDeliveryDays(dep.getID(), resultDeliveryDays);
    }
  }

  public ArrayList getCustomersToPrintOrderForm(RouteControl rc) throws ServerArchipelException {
    return pdCustomer.getCustomersToPrintOrderForm(rc);
  }

  public boolean isCustomerCommMethodOrder(ArrayList customerIDs) throws ServerArchipelException {
    return pdCustomer.isCustomerCommMethodOrder(customerIDs);
  }

  public ArrayList getCustomersToPrintOrderForm(long ldeliveryDate, int selectionType, String minDepotCode, String maxDepotCode, long minRouteNr,
      long maxRouteNr, long minCustomerNr, long maxCustomerNr, String minCommMeth, String maxCommMeth, long languageID, long plantID)
      throws ServerArchipelException {
    Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
    return pdCustomer.getCustomersToPrintOrderForm(deliveryDate, selectionType, minDepotCode, maxDepotCode, minRouteNr, maxRouteNr, minCustomerNr,
        maxCustomerNr, minCommMeth, maxCommMeth, languageID, plantID);
  }

  public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
    return pdCustomer.getCollectionForCombo(sc);
  }

  @AbsTransactional(doCommit = true)
  public void updateCostCenterDeleteOldAddress(CostCenter obj, long prevAddressID) throws ServerArchipelException {
    pdCostCenter.store(obj);
    if (!pdCostCenter.existsCostCenterWithAddress(prevAddressID) && !pdCustomer.existsCustomerWithAddress(prevAddressID)
        && !pdCostCenter.existsCostCenterWithAddress(prevAddressID)) {
      pdAddress.remove(prevAddressID);
    }
  }

  public PersistentObject getCustomerMinimalInfo(long id) throws ServerArchipelException {
    return pdCustomer.getCustomerMinimalInfo(id);
  }

  public ArrayList getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID, long webUserID, boolean adjust) throws ServerArchipelException {
    boolean hasBudgetControlNoReallocate = customerService.hasBudgetControlModuleNoReallocate();
    return pdPatientDay.getAllMonthlyPatientDaysPerYearCustomer(year, customerID, webUserID, hasBudgetControlNoReallocate, adjust);
  }

  public ArrayList getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID, boolean adjust)
      throws ServerArchipelException {
    boolean hasBudgetControlNoReallocate = customerService.hasBudgetControlModuleNoReallocate();
    return pdPatientDay.getAllWeeklyPatientDaysPerYearCustomer(year, customerID, fromWeek, toWeek, webUserID, hasBudgetControlNoReallocate, adjust);
  }

  @AbsTransactional(doCommit = true)
  public void updatePatientDays(ArrayList lines, long customerID, int year) throws ServerArchipelException {
    try {
      pdPatientDay.updatePatientDays(lines);
    } catch (RecordChangedException ex) {
      throw new RecordChangedException(ex.getPOUpdateInfo());
    }
    if (customerID != -1) {
      pdPatientDay.updateBudgetNotRelevantPatientInfoForCustomer(customerID, year);
    }
  }

  @AbsTransactional(doCommit = true)
  public void updatePatientDaysWeb(ArrayList lines) throws ServerArchipelException {
    updatePatientDaysWeb(lines, -1, 0);
  }

  @AbsTransactional(doCommit = true)
  public void updatePatientDaysWeb(ArrayList lines, long customerID, int year) throws ServerArchipelException {
    try {
      pdPatientDay.updatePatientDaysWeb(lines);
    } catch (RecordChangedException ex) {
      throw new RecordChangedException(ex.getPOUpdateInfo());
    }
    if (customerID != -1) {
      pdPatientDay.updateBudgetNotRelevantPatientInfoForCustomer(customerID, year);
    }
  }

  public int getNoOfPatientDays(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long fromDepNo, long toDepNo,
      boolean adjusted, long[] departmentsList) throws ServerArchipelException {
    return pdPatientDay.getNoOfPatientDays(webUserID, customerID, minYear, maxYear, fromMonth, toMonth, fromDepNo, toDepNo, adjusted, departmentsList);
  }

  public ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID, int year, int fromMonth, int toMonth, long fromDepNo, long toDepNo,
      boolean adjusted, boolean allProducts, String minPrCode, String maxPrCode, boolean allSizes, String minSzCode, String maxSzCode,
      boolean allFinMeths, String minFmCode, String maxFmCode, boolean allProductGroupss, String minPrGrCode, String maxPrGrCode, boolean allActivities,
      String minAcCode, String maxAcCode, long startDate, long endDate) throws ServerArchipelException {
    return pdPatientDay.getNoOfPatientDaysPerCostCentre(webUserID, customerID, year, fromMonth, toMonth, fromDepNo, toDepNo, adjusted, allProducts,
        minPrCode, maxPrCode, allSizes, minSzCode, maxSzCode, allFinMeths, minFmCode, maxFmCode, allProductGroupss, minPrGrCode, maxPrGrCode,
        allActivities, minAcCode, maxAcCode, ABSUtil.fromLongToDate(startDate), ABSUtil.fromLongToDate(endDate));
  }

  public ArrayList getNoOfPatientDaysPerCostCentreNewWeb(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth,
                                                         long[] departmentsList) throws ServerArchipelException {
    return pdPatientDay.getNoOfPatientDaysPerCostCentreNewWeb(webUserID, customerID, minYear, maxYear, fromMonth, toMonth, departmentsList);
  }

  public PersistentObject getCustomerCoverPageInfo(long id) throws ServerArchipelException {
    CustomerCoverPageInfo obj = new CustomerCoverPageInfo();
    obj.setCustomerID(id);
    if (pdCustomerCoverPageInfo.existsCustomerCoverPageInfo(id)) {
      pdCustomerCoverPageInfo.load(obj);
    } else {
      obj.setDBFlag('I');
    }
    return obj;
  }

  @AbsTransactional(doCommit = true)
  public void deleteCustomerCoverPageInfo(long id) throws ServerArchipelException {
    if (pdCustomerCoverPageInfo.existsCustomerCoverPageInfo(id)) {
      pdCustomerCoverPageInfo.remove(id);
    }
  }

  public PersistentObject getCustomerEDIInfo(long id) throws ServerArchipelException {
    CustomerEDIInfo obj = new CustomerEDIInfo();
    obj.setCustomerID(id);
    if (pdCustomerEDIInfo.existsCustomerEDIInfo(id)) {
      pdCustomerEDIInfo.load(obj);
    } else {
      obj.setDBFlag('I');
    }
    return obj;
  }

  public ArrayList getAllWEBUserCustomers(long webUserID) throws ServerArchipelException {
    return pdWEBUserCustomer.loadAll(webUserID);
  }

  @AbsTransactional(doCommit = true)
  public void deleteWEBUserDepartment(long webUserCustomerID, long departmentID) throws ServerArchipelException {
    pdWEBUserCustomer.removeDepartment(webUserCustomerID, departmentID);
  }

  @AbsTransactional(doCommit = true)
  public void deleteAllWEBUserDepartments(long webUserCustomerID) throws ServerArchipelException {
    pdWEBUserCustomer.removeAllDepartments(webUserCustomerID);
  }

  public boolean hasWEBUserDepartments(long webUserID, long customerID) throws ServerArchipelException {
    return pdWEBUserCustomer.hasWEBUserDepartments(webUserID, customerID);
  }

  public int wearerForgotPassword(String emailAddress) throws ServerArchipelException {
    int ret = -7;
    Wearer wearer = getWearerByEmail(emailAddress);
    if (wearer != null) {
      WEBUser wu = new WEBUser(pdWearer.getWebUserByWearer(wearer.getID()));
      pdWEBUser.loadInfo(wu);
      if (wu != null && emailAddress != null) {
        ret = 2;
        String password = wearer.getPassword();
        ret = customerService.sendEmail(emailAddress, password, wu);
      } else {
        ret = 1;
      }
    } else {
      ret = 1;
    }

    return ret;
  }

  public Wearer getWearerByEmail(String email) throws ServerArchipelException {
    Wearer wearer = null;
    try {
      wearer = pdWearer.getWearerByEmail(email);
    } catch (NoDataFoundException e) {
      return null;
    }
    return wearer;
  }

  public void sendEmail(String emailAddress, String password, WEBUser wu) throws ServerArchipelException {
    customerService.sendEmail(emailAddress, password, wu);
  }

  @AbsTransactional(doCommit = true)
  public int changeEmailAddress(long webUserID, String oldEmail, String newEmail, long wearerID) throws ServerArchipelException {
    int ret = -7;
    WEBUser wu = new WEBUser(webUserID);
    pdWEBUser.loadInfo(wu);
    Wearer wearer = new Wearer(wearerID);
    if (wearerID > 0) {
      try {
        pdWearer.loadInfo(wearer);
      } catch (NoDataFoundException ndfe) {
        ExceptionHandlerServer.handle(ndfe);
      }
    }
    if (wearerID == -1) {
      ret = wu.validateEmail(oldEmail, newEmail);
    } else {
      ret = wearer.validateEmail(oldEmail, newEmail);
    }
    if (ret == 0) {
      ret = -8;
      if (wearerID == -1) {
        pdWEBUser.changeEmailAddress(webUserID, newEmail);
      } else {
        pdWearer.changeWearerEmail(wearerID, newEmail);
      }
      ret = 0;
    }
    return ret;
  }

  @AbsTransactional(doCommit = true)
  public void changeWearerPassword(long wearerId, String newPassword) throws ServerArchipelException {
    pdWearer.changeWearerPassword(wearerId, newPassword);
  }

  public boolean existsInvoiceCoverPageInfo(long invoiceID) throws ServerArchipelException {
    return pdCustomerCoverPageInfo.existsInvoiceCoverPageInfo(invoiceID);
  }

  public PersistentObject getCustomerLockerManagement(long id) throws ServerArchipelException {
    try {
      CustomerLockerManagement obj = new CustomerLockerManagement();
      obj.setID(id);
      pdCustomerLockerManagement.loadInfo(obj, false);
      return obj;
    } catch (NoDataFoundException e) {
      return null;
    }
  }

  public long getBulkDeliveryDepartment(long customerID) throws ServerArchipelException {
    return pdCustomer.getBulkDeliveryDepartment(customerID);
  }

  public ArrayList getAllActiveActivitiesPerCustomer(long customerID, long languageID) throws ServerArchipelException {
    return pdCustomerActivities.getAllActiveActivitiesPerCustomer(customerID, languageID);
  }

  public ArrayList getAllCustomerActivitiesExtraInfo(long customerID) throws ServerArchipelException {
    return pdCustomerActivities.getAllCustomerActivitiesExtraInfo(customerID);
  }

  public ArrayList getAllCustomerActivitiesExtraInfo(long customerID, long activityID, boolean checkDefaultBU) throws ServerArchipelException {
    return pdCustomerActivities.getAllCustomerActivitiesExtraInfo(customerID, activityID, checkDefaultBU);
  }

  @AbsTransactional(doCommit = true)
  public void updateMonthsPerYear(long customerID, ArrayList months) throws ServerArchipelException {
    pdCustomerMonth.updateMonthsPerYear(customerID, months);
  }

  @AbsTransactional(doCommit = true)
  public ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException {
    ArrayList result = pdCustomerMonth.getMonthsPerYear(customerID, year);
    if (result == null || result.size() < 12) {
      pdCustomerMonth.createMonthsPerYear(customerID, year);
    }
    return pdCustomerMonth.getMonthsPerYear(customerID, year);
  }

  public boolean areCustomerMonthsDefined(long customerID, int year) throws ServerArchipelException {
    ArrayList result = pdCustomerMonth.getMonthsPerYear(customerID, year);
    if (result == null || result.size() < 12) {
      return false;
    }
    return true;
  }

  public boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException {
    return pdCustomerMonth.areMonthsDefinedforCustomer(customerID);
  }

  public ArrayList<BudgetPerYearCustomer> getAllWeeklyBudgetsPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID)
      throws ServerArchipelException {
    return pdBudget.getAllWeeklyBudgetsPerYearCustomer(year, customerID, fromWeek, toWeek, webUserID);
  }

  public ArrayList<BudgetPerYearCustomer> getAllMonthlyBudgetsPerYearCustomer(int year, long customerID, long webUserID, boolean isPeriod)
      throws ServerArchipelException {
    if (isPeriod) {
      return pdBudget.getAllBudgetsPerPeriodCustomer(year, customerID, webUserID);
    }
    return pdBudget.getAllMonthlyBudgetsPerYearCustomer(year, customerID, webUserID);
  }

  public ArrayList<CustomerBudgetDefinition> getAllCustomerInvoiceBudgetsPerYear(SelectionCriteria sc) throws ServerArchipelException {
    return pdCustomerInvoiceBudget.loadAllCustomerInvoiceBudgets(sc);
  }

  @AbsTransactional(doCommit = true)
  public void saveCustomerInvoiceBudgets(ArrayList<CustomerBudgetDefinition> definitions) throws ServerArchipelException {
    if (definitions == null || definitions.isEmpty()) {
      return;
    }
    for (CustomerBudgetDefinition definition : definitions) {
      if (definition.getAllCustomerInvoiceBudgets() != null && !definition.getAllCustomerInvoiceBudgets().isEmpty()) {
        pdCustomerInvoiceBudget.storeAll(definition.getID(), definition.getAllCustomerInvoiceBudgets());
      }
    }
  }

  @AbsTransactional(doCommit = true)
  public void updateBudgets(ArrayList lines, long webUserId) throws ServerArchipelException {
    pdBudget.updateBudgets(lines, webUserId);
  }

  @AbsTransactional(doCommit = true)
  public void cleanUpWEBSessions(boolean newWebApp) throws ServerArchipelException {
    pdWEBUser.cleanUpWEBSessions(newWebApp);
  }

  @AbsTransactional(doCommit = true)
  public void cleanUpWEBSession(String sessionID, boolean newWebApp) throws ServerArchipelException {
    pdWEBUser.cleanUpWEBSession(sessionID, newWebApp);
  }

  @AbsTransactional(doCommit = true)
  public void webUserLoggedOff(long webUserId) throws ServerArchipelException {
    pdWEBUser.updateWebUserForLogInLogOff(webUserId, false);
  }

  @AbsTransactional(doCommit = true)
  public void webUserCustomerSelected(long webUserSessionId, long customerId) throws ServerArchipelException {
    pdWEBUser.webUserCustomerSelected(webUserSessionId, customerId);
  }

  public long getFirstFreeCustomerNumber() throws ServerArchipelException {
    return pdCustomer.getFirstFreeCustomerNumber();
  }

  public long getFirstFreeCustomerNumber(long custMin, long custMax) throws ServerArchipelException {
    return pdCustomer.getFirstFreeCustomerNumber(custMin, custMax);
  }

  public long getMaxCustomerNumber() throws ServerArchipelException {
    return pdCustomer.getMaxCustomerNumber();
  }

  public ArrayList existsCustomersForMasterAccount(long masterAccountID) throws ServerArchipelException {
    return pdCustomer.existsCustomersForMasterAccount(masterAccountID);
  }

  public boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU, PlantDepartment plantDep,
      boolean isProcessBU, boolean testRun) throws ServerArchipelException {
    TransferCustomerProcedures transferCustomerProcedures = (TransferCustomerProcedures) Main.getBean(TransferCustomerProcedures.class);
    transferCustomerProcedures.initialize(false);
    boolean transferSuccesfull = transferCustomerProcedures.transferCustomer(pl, customer, fromBU, toBU, plantDep, isProcessBU, testRun);
    if (transferSuccesfull) {
      Transaction.commit();
    }
    return transferSuccesfull;
  }

  public boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun, boolean isProcessBU)
      throws ServerArchipelException {
    TransferCustomerProcedures transferCustomerProcedures = (TransferCustomerProcedures) Main.getBean(TransferCustomerProcedures.class);
    transferCustomerProcedures.initialize(false);
    boolean transferSuccesfull = transferCustomerProcedures.transferRoute(pl, route, fromBU, toBU, testRun, isProcessBU);
    if (transferSuccesfull && !testRun) {
      Transaction.commit();
    }
    return transferSuccesfull;
  }

  public void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc, boolean testRun) throws ServerArchipelException {
    try {
      TransferCustomerProcedures transferCustomerProcedures = (TransferCustomerProcedures) Main.getBean(TransferCustomerProcedures.class);
      transferCustomerProcedures.initialize(true);
      transferCustomerProcedures.inactivateCustomers(pl, minCustomer, maxCustomer, sc, testRun);
    } catch (Exception e) {
    }
  }
}
