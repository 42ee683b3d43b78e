/*
 * Spring service for customer-related business operations. It sends password e-mails through the
 * plant's mail settings and works out invoice frequencies and cut-off dates. It also creates
 * distribution points together with a first standard delivery, lists distribution points for a
 * delivery date, finds a customer's next delivery date, and reads and writes target usages per
 * budget unit. Persistence goes through the IPD data-access fields, and global switches come from
 * AppServer modules and settings. Methods that need the current plant take it from getSession()'s
 * current business unit.
 */
package obvatia.bl.customer;

import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.Stop;
import obvatia.bl.erp.ErpUtils;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.customer.IPDCluster;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBudgetProtection;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDTargetUsagePerBudgetUnit;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class CustomerService extends GenericService {

  private IPDCustomer pdCustomer;
  private DeliveryService deliveryService;
  private IPDDistributionPoint pdDistributionPoint;
  private IPDDepartment pdDepartment;
  private IPDCustomerActivities pdCustomerActivities;
  private IPDStandardDelivery pdStandardDelivery;
  private IPDCluster pdCluster;
  private IPDEmailSetting pdEmailSetting;
  private IPDPlant pdPlant;
  private IPDPlantInvoiceFrequency pdPlantInvoiceFrequency;
  private IPDNonBusinessDay pdNonBusinessDay;
  private IPDTargetUsagePerBudgetUnit pdTargetUsagePerBudgetUnit;
  private IPDWEBUser pdWebUser;
  private IPDCountry pdCountry;
  private IPDProductListPerCustomer pdProductListPerCustomer;
  IPDCustomerBudgetProtection pdCustomerBudgetProtection;

  /**
   * Returns 0 when the mail was handed to the sender and 2 when sending raised SendEmailException.
   * It throws instead when the mail API version check fails or when the plant has no single
   * matching e-mail setting, so nothing is sent in those cases.
   */
  public int sendEmail(String emailAddress, String password, WEBUser wu) throws ServerArchipelException {

    int result = 0;
    MailSender mailSender = new MailSender();
    try {
      // Any failure of the version check is turned into a ServerArchipelException carrying the
      // expected mail API version and the server version, stopping the method before any setting
      // is read.
      AppServer.getInstance().checkMailApiVersion(ServerMgr.isNoRevision());
    } catch(Exception e) {
      throw new ServerArchipelException(
          getResourceBundle().getString("msgEmail3") + " " + AppServer.getInstance().getMailApiVersion() + " " + getResourceBundle().getString("msgEmail4") + " " + AppServer.getInstance().getServerVersion());
    }
    // Debug output of the sender is switched on whenever the plant's DEBUG_LEVEL setting is
    // non-zero.
    mailSender.setDebug(AppServer.getInstance().getIntSettingValue(wu.getPlant(), "DEBUG_LEVEL") != 0);

    //load first the email setting
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, wu.getPlant().getID(), SelectionCriteria.AND);
    sc.addCondition("documentType", SelectionCriteria.EQUAL, 4L, SelectionCriteria.AND);

    ArrayList alEmailSettings = pdEmailSetting.getCollection(sc);
    // Zero matches and more than one match are both rejected, because the code below uses exactly
    // the first element as the template.
    if(alEmailSettings == null || alEmailSettings.size() != 1) {
      // The plant is loaded here so that its code is available for the error message.
      pdPlant.loadInfo(wu.getPlant());
      throw new ServerArchipelException(getResourceBundle().getString("msgEmail1") + " " + wu.getPlant().getCode() + " " + getResourceBundle().getString("msgEmail2"));
    }

    // These defaults stay in effect when a setting lookup fails, because each failure is only
    // logged. A missing port therefore reaches the sender as 0.
    String smtpServerName = "";
    String mailUserName = "";
    String mailUserPass = "";
    try {
      smtpServerName = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "SMTPSERVERNAME");
    } catch(Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting SMTPSERVERNAME");
    }
    try {
      mailUserName = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "MAILUSERNAME");
    } catch(Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting MAILUSERNAME");
    }
    try {
      mailUserPass = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "MAILUSERPASSWORD");
    } catch(Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting MAILUSERPASSWORD");
    }
    int mailPort = 0;
    try {
      mailPort = AppServer.getInstance().getIntSettingValue(wu.getPlant(), "MAILPORT");
    } catch(Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting MAILPORT");
    }

    EmailSetting emailSetting = (EmailSetting) alEmailSettings.get(0);
    mailSender.setSmtpServer(smtpServerName);
    mailSender.setMailPort(mailPort);
    mailSender.setUserName(mailUserName);
    mailSender.setPassword(mailUserPass);

    try {
      // The body is produced from the stored setting with the given password filled in; the sender
      // address and subject also come from that setting.
      String bodyMessage = emailSetting.getBodyForPassword(password);
      mailSender.sendEmail(emailAddress, emailSetting.getFromAccount(), emailSetting.getSubject(), bodyMessage);
    } catch(SendEmailException see) {
      // A send failure is reported through the return code and the log rather than as an exception
      // to the caller.
      result = 2;

      ExceptionHandlerServer.handleWithLogOnly(see, "Error sending mail to " + emailAddress);
    }

    return result;
  }

  /**
   * An invoice frequency ID of 0 or 200 is replaced by the smallest invoice frequency defined for
   * the current business unit's plant. If that plant has none, the ID becomes -1 and the
   * customer's activities are left unchanged.
   */
  public void updateInvoiceFrequencyInCustomerActivities(Customer customer) throws ServerArchipelException {
    long invFreqID = customer.getInvoiceFrequency().getID();
    if(invFreqID == 0 || invFreqID == 200) {
      //search for the smallest invoice frequency number
      invFreqID = -1;
      InvoiceFrequency invFreq = pdPlantInvoiceFrequency.getSmallestInvoiceFrequencyForPlant(getSession().getCurrentBusinessUnit().getPlant().getID());
      if(invFreq != null) {
        invFreqID = invFreq.getID();
      }
    }
    if(invFreqID != -1)
      pdCustomerActivities.updateInvoiceFrequencyForCustomer(customer.getID(), invFreqID);
  }

  public boolean isCustomerDeliveredOnDate(long customerID, long ldate) throws ServerArchipelException {
    // The date arrives as a long and is converted to java.sql.Date before it is passed to the data
    // layer.
    Date date = ABSUtil.fromLongToDate(ldate);
    return pdCustomer.isCustomerDeliveredOnDate(customerID, date);
  }

  public long getCutOffDate(long customerID, long invBusinessUnitID, Boolean separateInvoice, InvoiceFrequency frequency, boolean hasInvoicePerActivity, boolean orderByCutOffDate) throws ServerArchipelException {
    // An explicit frequency wins; only when it is null is the customer's default frequency loaded.
    // Without either, frequencyID becomes -1, which also disables cut-off generation below.
    InvoiceFrequency frequencyCust = frequency == null ? pdCustomer.getCustomerDefaultFrequency(customerID) : null;
    long frequencyID = frequency == null ? (frequencyCust == null ? -1 : frequencyCust.getID()) : frequency.getID();

    //take the cut off date of the first activity invoiced by the business unit
    ArrayList al = pdCustomerActivities.getAllActivitiesInvoicedByBU(customerID, invBusinessUnitID, separateInvoice, -1, frequencyID, orderByCutOffDate);
    // When no activity is invoiced by the business unit, a cut-off date is generated instead of
    // read.
    if(al == null || al.size() == 0) {//try to generate the cut off date
      try {
        // Generation requires the invoice-per-activity flag plus a known frequency and customer.
        // Otherwise the null-date long is returned.
        if(hasInvoicePerActivity && frequencyID != -1 && customerID != -1) {
          int clusterFinacialYearStart = pdCluster.getClusterFinancialYearStart(customerID, frequencyID);
          // The cluster's financial year counts as a separate financial calendar only when it does
          // not start at 1.
          boolean clusterFinancial = clusterFinacialYearStart != 1;
          // The default cut-off is computed from today's date and the frequency number, then moved
          // back one day. For example, a computed default of the 1st of a month yields the last
          // day of the previous month.
          return ABSUtil.fromDateToLong(ABSUtil.getDatePlusDays(
              InvoiceFrequency.getDefaultCutOffDateForInvoicePerActivity(new java.sql.Date(System.currentTimeMillis()), frequency != null ? frequency.getInvoiceFrequencyNumber() : frequencyCust.getInvoiceFrequencyNumber(),
                  clusterFinancial, clusterFinacialYearStart), -1));
        } else
          return ABSUtil.fromDateToLong(null);
      } catch(Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    // Only the first activity in the list is used. The orderByCutOffDate flag was passed to the
    // query, so it controls which activity comes first.
    Iterator<CustomerActivities> it = al.iterator();
    if(it.hasNext()) {
      CustomerActivities ca = it.next();
      return ABSUtil.fromDateToLong(ca.getCutOffDate());
    }
    return ABSUtil.fromDateToLong(null);
  }

  /**
   * obj must be a DistributionPoint, as it is cast without a check. The return value is the new
   * distribution point's ID, not that of the standard delivery created with it.
   */
  public long addDistributionPoint(PersistentObject obj, boolean correctShortages, boolean correctOverDeliveries, PlantDepartment plantDepartment, TransportArticle transportArticle, int linenReduction)
      throws ServerArchipelException {

    DistributionPoint dip = (DistributionPoint) obj;
    //if the budget protection module is used, add the dist point to the budget protection of the customer
    if(AppServer.getInstance().hasModule("BUDGETPROTECTION")) {
      // An already present budget protection is kept; one is derived from the customer only when
      // the module is active and none is set.
      if(dip.getDistribPointBgProtection() == null) {
        dip.setDistributionPointBgProtection(
            Main.getBean(BudgetProtectionHelper.class).getDistribPointBGProtectionFromCustomer(dip));
      }
    }
    //create the distribution point
    long id = pdDistributionPoint.create(dip);
    //create the stddelivery with one entry
    StandardDelivery sd = new StandardDelivery();
    // Each new distribution point receives exactly one standard delivery line. It has sequence
    // number 1, one transport article and no plant department, and its sterile and clean-return
    // flags are taken from the global defaults.
    sd.setDistributionPoint(dip);
    sd.setPlantDepartment(null);
    sd.setTransportArticle(transportArticle);
    sd.setSequenceNumber((byte) 1);
    sd.setDeliverSterile(AppServer.getBooleanSettingValue("DEFAULTDELIVERSTERILE"));
    sd.setCleanReturn(AppServer.getBooleanSettingValue("DEFAULTCLEANRETURN"));
    sd.setGeneratingZeroLines(false);
    sd.setNumberOfTransportArticles((byte) 1);
    sd.setLastPackingDate(null);
    sd.setCorrectShortages(correctShortages);
    sd.setCorrectOverDeliveries(correctOverDeliveries);
    sd.setTruckLoadPosition("");
    sd.setLinenReduction(linenReduction);
    pdStandardDelivery.create(sd);

    // A positive transfer ID marks the distribution point as received through an ERP transfer, so
    // that transfer record is updated after both creates have succeeded.
    if(dip.getTransferId() > 0) {
      ErpUtils erpUtils = Main.getBean(ErpUtils.class);
      erpUtils.updateSuccessfullyTransferredObject(dip.getTransferId(), 1);
    }

    return id;
  }

  public ArrayList<DistributionPoint> getAllDistributionPointsPerCustomer(long customerID, boolean onlyActive, long deliveryDateLong) throws ServerArchipelException {
    Date deliveryDate = ABSUtil.fromLongToDate(deliveryDateLong);
    ArrayList<DistributionPoint> dPoints = new ArrayList<DistributionPoint>();
    // Departments are restricted to active ones only when a delivery date was given. The
    // onlyActive flag applies only to the distribution points loaded per department.
    boolean onlyActiveDep = deliveryDate != null;
    ArrayList<Department> departments = pdDepartment.getInfoCollection(customerID, onlyActiveDep);
    Iterator<Department> it = departments.iterator();
    ArrayList<Stop> movedInStops = new ArrayList<>();
    if(onlyActiveDep) {
      // Moved-in stops are fetched only when there is a date, so without a date the list stays
      // empty and no department is skipped.
      movedInStops = deliveryService.getMovedInStopsForCustomerAndDate(customerID, deliveryDate);
    }
    while(it.hasNext()) {
      Department dep = it.next();
      // A department is skipped when its weekly schedule has no delivery on the date's weekday and
      // none of the moved-in stops originally fell on a day it is delivered. Example: date is
      // Wednesday and the department is delivered only on Mondays; a stop moved from Monday to
      // Wednesday keeps the department in the result.
      if(onlyActiveDep && !dep.isDeliveredOn(ABSUtil.getABSDayOfWeek(deliveryDate)) && (
          movedInStops.isEmpty() || !isDepartmentDeliveredOnAnyStop(dep, movedInStops)))
        continue;
      ArrayList<DistributionPoint> dPointsPerDep = pdDistributionPoint.loadAll(dep.getID(), onlyActive);
      if(dPointsPerDep != null) {
        Iterator<DistributionPoint> it1 = dPointsPerDep.iterator();
        while(it1.hasNext()) {
          // Each distribution point gets its department object attached here, so callers need not
          // load it separately.
          DistributionPoint dp = it1.next();
          dp.setDepartment(dep);
        }
        dPoints.addAll(dPointsPerDep);
      }
    }
    // The combined result is sorted ascending by combined transportation number across all
    // departments.
    Collections.sort(dPoints, new MyDistributionPointComparator());
    return dPoints;
  }


  /**
   * Raw Comparator that orders DistributionPoint objects by ascending combined transportation
   * number; any other argument type causes a ClassCastException.
   */
  protected static class MyDistributionPointComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      DistributionPoint dp1 = (DistributionPoint) o1;
      DistributionPoint dp2 = (DistributionPoint) o2;
      return compare(dp1.getCombinedTransportationNr(), dp2.getCombinedTransportationNr());
    }

    /**
     * Gives the same -1/0/1 ordering as Integer.compare for the two int values.
     */
    public int compare(int v1, int v2) {
      if(v1 == v2)
        return 0;
      else if(v1 < v2)
        return -1;
      else if(v1 > v2)
        return 1;
      return 0;
    }
  }

  /**
   * Days 1 to 7 after startingDate are tried for garment delivery, then days 1 to 7 for linen,
   * then days 1 to 30 for an accepted close status. If nothing matches, startingDate plus 30 days
   * is returned. Example: starting on a Monday, garments on Thursday and linen on Tuesday give
   * Thursday, because garments are checked first.
   */
  public Date getNextDeliveryDateForCustomer(long customerID, Date startingDate) throws ServerArchipelException {
    Date deliveryDate = null;
    Customer customer = (Customer) genericLoad(customerID, Customer.class);
    //first, search in the standard delivery (the garments first)
    for(int i = 0; i < 7; i++) {
      deliveryDate = ABSUtil.getDatePlusDays(startingDate, i + 1);
      if(customer.isDeliveredGarmOnDate(deliveryDate))
        return deliveryDate;
    }
    //second, the linen
    for(int i = 0; i < 7; i++) {
      deliveryDate = ABSUtil.getDatePlusDays(startingDate, i + 1);
      if(customer.isDeliveredLinenOnDate(deliveryDate))
        return deliveryDate;
    }
    //third, check the close status of the customer for the next days
    for(int i = 0; i < 30; i++) {
      deliveryDate = ABSUtil.getDatePlusDays(startingDate, i + 1);
      int status = pdNonBusinessDay.getCloseStatusForCustomer(customerID, deliveryDate);
      // Only close statuses 0 and 3 end the third search; every other status moves on to the next
      // day.
      if(status == 0 || status == 3)
        return deliveryDate;
    }
    return deliveryDate;
  }


  /**
   * Criteria are built in layers: web user departments, then either one department or the product,
   * size and finishing combination, then the validity date and budget unit. With a validity date,
   * active standard delivery lines are appended as well. startDate is used only for that second
   * lookup.
   */
  public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(Date startDate, Date validAtDate, long departmentID, long budgetUnitID, long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID, long webUser, long customer)
      throws ServerArchipelException {


    SelectionCriteria sc = new SelectionCriteria();
    List<TargetUsagePerBudgetUnit> list = null;
    List<Department> depList = null;
    List<Long> depIDs = new ArrayList<Long>();
    // Results are limited to the web user's departments for that customer only when both IDs are
    // positive and the user has at least one such department. An empty department list adds no
    // restriction.
    if(webUser > 0 && customer > 0) {
      depList = pdWebUser.getAllDepartmentsForWEBUserAndCustomer(webUser, customer);
      depIDs = depList.stream().map(dep -> dep.getID()).collect(Collectors.toList());
      if(!depIDs.isEmpty()) {
        sc.addCondition("tubu.department_link_id", SelectionCriteria.IN, depIDs, SelectionCriteria.AND);
      }
    }
    // A positive department ID replaces the product, size and finishing filter; without one, those
    // three IDs must all match.
    if(departmentID > 0) {
      sc.addCondition("tubu.department_link_id", SelectionCriteria.EQUAL, departmentID, SelectionCriteria.AND);
    }else{
      sc.addCondition("tubu.product_id", SelectionCriteria.EQUAL, productID, SelectionCriteria.AND);
      sc.addCondition("tubu.sizedefinition_id", SelectionCriteria.EQUAL, sizeDefID, SelectionCriteria.AND);
      sc.addCondition("tubu.finishongmethod_id", SelectionCriteria.EQUAL, finishingMethodID, SelectionCriteria.AND);
    }
    // The validity check is inclusive at both ends: a record is kept when startdate <= validAtDate
    // <= enddate.
    if(validAtDate != null) {
      sc.addCondition("tubu.startdate", SelectionCriteria.LESS_OR_EQUAL, validAtDate, SelectionCriteria.AND);
      sc.addCondition("tubu.enddate", SelectionCriteria.GREATER_OR_EQUAL, validAtDate, SelectionCriteria.AND);
    }
    sc.addCondition("tubu.budgetunit_id", SelectionCriteria.EQUAL, budgetUnitID, SelectionCriteria.AND);
    list = pdTargetUsagePerBudgetUnit.getCollectionInfo(sc, webUserLanguageId, plantLanguageId);
    if(validAtDate != null) {
      ArrayList<TargetUsagePerBudgetUnit> list2 = pdTargetUsagePerBudgetUnit.getActiveStandardDeliveryLinesForInsert(startDate, validAtDate, departmentID, budgetUnitID, webUserLanguageId, plantLanguageId, productID, sizeDefID, finishingMethodID, customer);

      if(list2 != null) {
        // The appended lines are filtered to the web user's departments in the same way as the
        // main query. When that department list is empty, all lines are appended.
        if(!depIDs.isEmpty()) {
          for(TargetUsagePerBudgetUnit iter : list2) {
            if(depIDs.contains(iter.getDepartment().getID()))
              list.add(iter);
          }
        } else
          list.addAll(list2);
      }
    }

    return list;
  }

  /**
   * Existing records (ID above 0) are stored, or removed when their target usage is null. New
   * records are created only with a target usage, so a new record with a null value is silently
   * ignored.
   */
  public void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnit> list) throws ServerArchipelException {
    for(TargetUsagePerBudgetUnit tubu : list) {
      if(tubu.getID() > 0) {
        if(tubu.getTargetUsage() != null)
          pdTargetUsagePerBudgetUnit.store(tubu);
        else {
          pdTargetUsagePerBudgetUnit.remove(tubu.getID());
        }
      } else {
        if(tubu.getTargetUsage() != null)
          pdTargetUsagePerBudgetUnit.create(tubu);
      }
    }
  }

  /**
   * For every user whose converted password is set and who belongs to the current business unit's
   * plant, the converted password is written to the database. Users from other plants are returned
   * without this update.
   */
  public ArrayList<WEBUser> getWebUsersAndUpdateConvertedPassword(SelectionCriteria sc) throws ServerArchipelException {
    ArrayList<WEBUser> webUsersList = pdWebUser.getCollection(sc);
    for(WEBUser w : webUsersList) {
      if(w.getConvertedPassword() != null && getSession().getCurrentBusinessUnit().getPlant().getID() == w.getPlant().getID()) {
        pdWebUser.updatePasswordForConvertedWebUser(w.getID(), w.getConvertedPassword());
      }
    }
    return webUsersList;
  }

  public Country getTaxableCountry(long countryID) throws ServerArchipelException {
    return pdCountry.getTaxableCountry(countryID);
  }

  /**
   * Returns true only when the BUDGETCONTROL module is active and its value is not REALLOCATE,
   * compared case-insensitively; a null module value also gives true. Any error is logged and
   * gives false.
   */
  public boolean hasBudgetControlModuleNoReallocate() {
    try {
      boolean useBudgetControl = AppServer.getInstance().hasModule("BUDGETCONTROL");
      if(!useBudgetControl)
        return false;
      String moduleValue = AppServer.getInstance().getModuleValue("BUDGETCONTROL");
      return !"REALLOCATE".equalsIgnoreCase(moduleValue);
    } catch(Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "");
      return false;
    }
  }

  /**
   * Errors while reading the module are logged and treated as the module being absent.
   */
  public boolean hasInvoicePerActivity() {
    boolean hasInvoicePerActivity = false;
    try {
      hasInvoicePerActivity = AppServer.getInstance().hasModule("INVOICEPERACTIVITY");
    } catch(Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
    }
    return hasInvoicePerActivity;
  }


  /**
   * determines the customer to whom the WOs should be related,
   * based on the customer related setting of the given customer
   *
   * @param cust
   * @param productID
   * @param sizeDefinitionID
   * @param finishingMethodID
   * @return the id of the customer to which the WO should be related
   * @throws ServerArchipelException
   */
  public long getWOCustomerRelatedID(Customer cust, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
    // The result stays -1 when there is no active product list entry, when the entry is not
    // customer related, or when no related customer info exists. As a side effect, the customer's
    // related level is overwritten with the value loaded from the data layer.
    boolean custRelated = false;
    long relatedCustomerID = -1;
    // -1 is passed for the argument between the product and the size definition, so it does not
    // narrow the lookup.
    ProductListPerCustomer plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(), productID, -1, sizeDefinitionID, finishingMethodID);
    if(plpc != null) {
      custRelated = plpc.isCustomerRelated();
    }
    // The level decides the result. Level 2 picks the related customer when it differs from this
    // one, and level 3 always picks it. Level 4 picks the common customer, and level 5 picks the
    // other customer when one is set. Any other level keeps this customer's own ID.
    if(custRelated) {//if the product list entry is customer related
      //search the customer related info
      Customer cc = pdCustomer.getCustomerRelatedInfo(cust.getID(), false);
      if(cc != null) {
        cust.setCustomerRelated(cc.getCustomerRelated());
        relatedCustomerID = cust.getID();
        //if related with a customer with a higher level, set the one with the higher level
        if(cust.getCustomerRelated() == 2 && cc.getID() != cust.getID())
          relatedCustomerID = cc.getID();
        if(cust.getCustomerRelated() == 3)
          relatedCustomerID = cc.getID();
        if(cust.getCustomerRelated() == 4) {
          // A common customer is allowed only with the BDE or BUSINESSINTELLIGENCE module, or when
          // the database code equals the AMM customer code.
          boolean allowCommonCustomer = AppServer.getInstance().hasModule("BDE") || AppServer.getInstance().hasModule("BUSINESSINTELLIGENCE") ||
              CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getDatabaseCode());
          if(allowCommonCustomer && cust.getCommonCustomer() != null)
            relatedCustomerID = cust.getCommonCustomer().getID();
        }
        if(cust.getCustomerRelated() == 5) {
          if(cust.getOtherCustomer() != null)
            relatedCustomerID = cust.getOtherCustomer().getID();
        }
      }
    }
    return relatedCustomerID;
  }

  /**
   * A null stop list gives false. For each stop, the original route control date is looked up and
   * its weekday is matched against the department's delivery days; the first match returns true.
   */
  public boolean isDepartmentDeliveredOnAnyStop(Department dep, ArrayList<Stop> movedInStops) throws ServerArchipelException{
    if (movedInStops == null)
      return false;
    for (Stop s : movedInStops){
      java.util.Date originalStopDeliveryDate = deliveryService.getRouteControlDateFromMovedStop(s);
      if (dep.isDeliveredOn(ABSUtil.getABSDayOfWeek(originalStopDeliveryDate)))
        return true;

    }
    return false;
  }

}
