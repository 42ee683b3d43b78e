package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.Stop;
import obvatia.bl.erp.ErpUtils;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterGroup;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerTransportArticle;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.garment.IPDWearer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The Customer Manager is the service
 * of the customer related functions.
 * It will control the interaction of the
 * persistency / bl windows.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

	private transient IPDCustomer pdCustomer;
	private transient IPDCostCenter pdCostCenter;
	private transient IPDCostCenterGroup pdCostCenterGroup;
	private transient IPDContactPerson pdContactPerson; 
	private transient IPDDeliveryPoint pdDeliveryPoint; 
	private transient IPDDistributionPoint pdDistributionPoint;
	private transient IPDDepartment pdDepartment;
	private transient IPDNonBusinessDay pdNonBusinessDay;
	private transient IPDCustomerActivities pdCustomerActivities;
	private transient IPDWEBUser pdWEBUser;
	private transient IPDWearer pdWearer;
	private transient IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
	private transient IPDProductGroupPerCustomer pdProductGroupPerCustomer;
	private transient IPDCustomerTransportArticle pdCustomerTransportArticle;

	/*
	 * Implementation of ICustomerMgr interface
	 * ----------------------------------------
	 */
	public Wearer getWearerByLoginInfo(String email,String password)
	throws ServerArchipelException {
		return pdWearer.getWearerByLoginInfo(email,password);
	}
	
	public ArrayList<Activity> getAllCustomerActivitiesForWEB(ArrayList<Long> customerIds)
	throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivitiesForWeb(customerIds);
	}
	public ArrayList getAllCustomersForSearchField(CallbackObject pl,SelectionCriteria sc,boolean justDebtors,boolean alsoNotExisting)
	throws ServerArchipelException {
		// An empty string is passed for the visible columns.
		return getAllCustomersForSearchField(pl,sc,justDebtors,alsoNotExisting,"");
	}

	public ArrayList getAllCustomersForSearchField(CallbackObject pl,SelectionCriteria sc,boolean justDebtors,boolean alsoNotExisting, String visibleColumns)
		throws ServerArchipelException {
		return pdCustomer.getCollectionForSearchField(pl,sc,justDebtors,alsoNotExisting,visibleColumns);
	}

	public ArrayList getAllCustomersForSearchField(CallbackObject pl,SelectionCriteria sc,boolean justDebtors,boolean alsoNotExisting, String visibleColumns, ArrayList allowedGarmentInsurances)
	throws ServerArchipelException {
		return pdCustomer.getCollectionForSearchField(pl,sc,justDebtors,alsoNotExisting,visibleColumns,allowedGarmentInsurances);
	}

	public ArrayList getCustomerSRCData(CallbackObject pl,SelectionCriteria sc,boolean justDebtors,boolean alsoNotExisting, Customer extraCustomer, ArrayList allowedGarmentInsurances) 
	throws ServerArchipelException {
		ArrayList foundCustomers = getAllCustomersForSearchField(pl,sc,justDebtors,alsoNotExisting,"",allowedGarmentInsurances);
		// The extra customer is added only for debtor searches and is put at the front, so index 0
		// always holds it; with justDebtors false it is ignored.
		if (justDebtors && extraCustomer != null) {
			foundCustomers.add(0,extraCustomer);
		}

		return foundCustomers; 		
	}

	public ArrayList getAllPayByCustomersForSearchField (CallbackObject pl, SelectionCriteria sc) 
	throws ServerArchipelException {
		return pdCustomer.getAllPayByCustomersForSearchField(pl,sc);
	}
	
	public ArrayList getDeliveryDaysPerCustomer(long customerID, int typeOfDelDay)  
		throws ServerArchipelException { 
		return pdCustomer.getAllDeliveryDays(customerID,typeOfDelDay);
	}

	public ArrayList getSchemeDeliveryDaysOnCustomer(long customerID) throws ServerArchipelException { 
		return pdCustomer.getSchemeDeliveryDaysOnCustomer(customerID);
	}
	
	public boolean isCustomerDeliveredOnDate(long customerID,long date) throws ServerArchipelException { 
		return customerService.isCustomerDeliveredOnDate(customerID,date);
	}

	public long getNoCustomersUsingGarmentDispenser() throws ServerArchipelException { 
		return pdCustomer.getNoCustomersUsingGarmentDispenser();
	}

	public long getProcessBUForProduct (long customerID, long productID) throws ServerArchipelException { 
   	return pdCustomerActivities.getProcessBUForProduct(customerID,productID);
	}
	
	/**
	 * A positive pwbProductID is treated as a normal product id. Zero or a negative value falls
	 * back to the business unit lookup for the PWB product of the customer.
	 */
	public long getProcessBUForPWBProduct (long customerID, long pwbProductID) throws ServerArchipelException { 
	   // -1 is the starting value, but both branches overwrite it.
	   long buID = -1l;
	   if (pwbProductID > 0) {
		   buID = pdCustomerActivities.getProcessBUForProduct(customerID,pwbProductID);
	   } else {
		   buID = pdCustomerActivities.getProcessBUForPWBProduct(customerID);
	   }
	   return buID;
	}
	
	public boolean canChangeCutOffDate(long customerID,long invoiceBU) throws ServerArchipelException { 
		ArrayList al = pdCustomerActivities.getAllActivitiesInvoicedByBU(customerID,invoiceBU);
		// A null or empty activity list means nothing has been invoiced by this business unit, so
		// the cut-off date may change.
		if ((al == null) || (al.size() == 0)) return true;
		Iterator it = al.iterator();
		CustomerActivities ca;
		while (it.hasNext()) {
			ca = (CustomerActivities)it.next();
			// One activity with a final invoice is enough to forbid changing the cut-off date.
			if (ca.isFinalInvoiceCreated()) return false;
		}
		return true;
	}
	
	public long getCutOffDate(long customerID,long invoiceBU,Boolean separateInvoice,
			InvoiceFrequency invoiceFrequency,boolean invoicePerActivity) throws ServerArchipelException {
		return getCutOffDate(customerID, invoiceBU, separateInvoice, invoiceFrequency,invoicePerActivity, false);
	}

	public long getCutOffDate(long customerID,long invoiceBU,Boolean separateInvoice,
			InvoiceFrequency invoiceFrequency,boolean invoicePerActivity, boolean orderByCutOffDate) 
	throws ServerArchipelException {
		return customerService.getCutOffDate(customerID, invoiceBU, separateInvoice, 
				invoiceFrequency,invoicePerActivity, orderByCutOffDate);  
	}

	/**
	 * Builds a key-only object from customer, activity and processing business unit ids and lets
	 * the persistence layer fill the rest in place; the same object is returned.
	 */
	public PersistentObject getCustomerActivities(long id, long activity_id, long prBU_id) 
		throws ServerArchipelException {
		CustomerActivities ob = new CustomerActivities();
		ob.setCustomer(new Customer(id));
		ob.setActivity(new Activity(activity_id));
		ob.setProcessBusinessUnit(new BusinessUnit(prBU_id));
		
		pdCustomerActivities.load(ob);
		return ob;
	}

	@AbsTransactional(doCommit=true)
	public long addCustomerActivities(CustomerActivities obj) throws ServerArchipelException {
		return pdCustomerActivities.create(obj);
	}

	@AbsTransactional(doCommit=true)
	public void updateCustomerActivities(CustomerActivities obj) throws ServerArchipelException {
		pdCustomerActivities.store(obj);
	}
	
	public boolean isAnyWeighingCategoryDefinedForCustomer(long customerId, long processingBuID,long internalBuID) throws ServerArchipelException {
		return pdWeighingCategoryPerCustomer.isAnyWeighingCategoryDefinedForCustomer(customerId,processingBuID,internalBuID);
	}
	
	@AbsTransactional(doCommit=true)
	public void deleteCustomerActivities(long id, long activity_id,long invoiceBU_id,boolean checkPGandWC) throws ServerArchipelException {
		// The related-record check runs only when the customer has exactly one activity matching
		// this customer and activity id. With more than one row, the other rows still carry the
		// product groups and weighing categories, so removal goes ahead without checking.
		if (checkPGandWC) {
			Transaction.startCaching(CacheManager.OBJECTS);
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer_id",1,Long.valueOf(id),9);
			sc.addCondition("activity_id",1,Long.valueOf(activity_id),9);
			
			ArrayList customerActivities = pdCustomerActivities.getCollection(sc);
			if (customerActivities.size() == 1) {
				ArrayList relatedRecords = pdProductGroupPerCustomer.getCollection(sc);
				if ((relatedRecords != null) && (relatedRecords.size() > 0)) {
					// Product groups are checked before weighing categories, so when both exist
					// only the product group message is reported.
					throw new ServerArchipelException(getResourceBundle().getString("msgRelatedProductGroups"));
				} else {
					relatedRecords = pdWeighingCategoryPerCustomer.getCollection(sc);
					if ((relatedRecords != null) && (relatedRecords.size() > 0)) {
						throw new ServerArchipelException(getResourceBundle().getString("msgRelatedWeighingCategories"));	
					}
				}
			}	
		} 
		
		// Removal is reached when checkPGandWC is false, or when no blocking related records were
		// found.
		pdCustomerActivities.removeCustomerActivities(id, activity_id, invoiceBU_id);
	}

	public ArrayList getAllCustomerActivitiess(SelectionCriteria sc) throws ServerArchipelException {
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdCustomerActivities.getCollection(sc);
	}
	
	public ArrayList getAllCustomerActivitiess(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivities(customerID);
	}

	public ArrayList getAllCustomerActivities(long customerID, long currentBUID) throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivities(customerID, currentBUID);
	}
	
	public CustomerActivities getFirstCustomerActivities(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.getFirstCustomerActivities(customerID);
	}
	
	@AbsTransactional(doCommit=true)
	public long addCostCenter(PersistentObject obj) throws ServerArchipelException {
		
		long id = -1;
		CostCenter cc = (CostCenter)obj;
		id = pdCostCenter.create(cc);
		cc.setID(id);
		// A positive transfer id means the object came in through an ERP transfer, so that
		// transfer is marked as successfully processed after the row exists. The value 2 is the
		// object type passed for cost centers.
		if (cc.getTransferId() > 0) {
			ErpUtils erpUtils = (ErpUtils)Main.getBean(ErpUtils.class);
			erpUtils.updateSuccessfullyTransferredObject(cc.getTransferId(), 2);			
		}
		
		
		return id;
	}
	
	
	@AbsTransactional(doCommit=true)
	public long addDeliveryPoint(PersistentObject obj) throws ServerArchipelException {
		long id = -1;
		DeliveryPoint deliveryPoint = (DeliveryPoint)obj;
		id = pdDeliveryPoint.create(deliveryPoint);
		deliveryPoint.setID(id);
		// Same as for cost centers, with object type 4 for delivery points; the id is set on the
		// object before the transfer is marked.
		if (deliveryPoint.getTransferId() > 0) {
			ErpUtils erpUtils = (ErpUtils)Main.getBean(ErpUtils.class);
			erpUtils.updateSuccessfullyTransferredObject(deliveryPoint.getTransferId(), 4);			
		}
		return id;
	}

	public ArrayList<CostCenter> getAllCostCentersPerCustomer(long customerID) throws ServerArchipelException
	{
		ArrayList<CostCenter> res = pdCostCenter.getInfoCollection(customerID);
		// The list returned by the persistence layer is reversed in place, so callers get the
		// opposite of its order.
		Collections.reverse(res);
		return res;
	}

	public ArrayList<CostCenter> getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID) throws ServerArchipelException
	{
		return pdCostCenter.getAllCostCentersPerCustomerAndCostCenterGroup(customerID,costCenterGroupID);
	}

	public ArrayList<CostCenterGroup> getAllCostCenterGroupsPerCustomer(long customerID) throws ServerArchipelException
	{
		return pdCostCenterGroup.getInfoCollection(customerID);
	}
	
	
	public ArrayList getAllCostCentersPerCustomer(long customerID, boolean additionalInfo) throws ServerArchipelException
	{
		ArrayList<CostCenter> res = pdCostCenter.getInfoCollection(customerID, additionalInfo,-1L);
		// Reversed in place for the same ordering as the single-argument variant.
		Collections.reverse(res);
		return res;
	}

	public ArrayList getAllContactPersonsPerCustomer(long customerID, boolean showActiveOnly) throws ServerArchipelException
	{
		return pdContactPerson.getInfoCollection(customerID, -1L, showActiveOnly);
	}

	public ContactPerson getInvoiceContactPerson(long customerID) throws ServerArchipelException
	{
		return pdContactPerson.getInvoiceContactPerson(customerID);
	}
	
	public ArrayList getAllDeliveryPointsPerCustomer(long customerID, String activeYN) throws ServerArchipelException
	{
		return getAllDeliveryPointsPerCustomer(customerID,activeYN,false);
	}
	public ArrayList<DeliveryPoint> getAllDeliveryPointsPerCustomer(long customerID, String activeYN,boolean withoutRouteStops) throws ServerArchipelException
	{
		return pdDeliveryPoint.getInfoCollection(customerID, activeYN,withoutRouteStops);
	}
	
	public ArrayList<DeliveryPoint>  getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(long customerId,SelectionCriteria sc) throws ServerArchipelException
	{
		return getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(customerId,sc,false);
	}
	/**
	 * withoutRouteStops is accepted but not passed on, so both overloads return the same result.
	 */
	public ArrayList<DeliveryPoint>  getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(long customerId,SelectionCriteria sc,boolean withoutRouteStops) throws ServerArchipelException
	{
		return pdDeliveryPoint.getCollectionForMainCustomerDeliveryPoints(customerId,sc);
	}
	
	/**
	 * Loads the delivery point first and then adds its main customer data to the same object.
	 */
	public DeliveryPoint loadDeliveryPointInfoInclMainCustomer(long deliveryPointId) throws ServerArchipelException {
		DeliveryPoint ret = null;
		ret = new DeliveryPoint(deliveryPointId);
		pdDeliveryPoint.load(ret);
		pdDeliveryPoint.loadMainCustomerInfo(ret);
		return ret;
	}
	
	public int getNoDistrPointsPerCustomer(long customerID) throws ServerArchipelException
	{
		return pdDistributionPoint.getNoDistrPointsPerCustomer(customerID);
	}
	
	public int getNoDistrPointsPerCustomer(long customerID,boolean isDistrPointsActive) throws ServerArchipelException
	{
		return pdDistributionPoint.getNoDistrPointsPerCustomer(customerID,isDistrPointsActive);
	}

	public ArrayList getAllDistributionPointsPerCustomer(long customerID) throws ServerArchipelException
	{
		return getAllDistributionPointsPerCustomer(customerID,false);
	}
	
	public ArrayList getAllDistributionPointsPerCustomer(long customerID, boolean onlyActive) 
	throws ServerArchipelException
	{
		// -999 is passed as the delivery date when none is given.
		return customerService.getAllDistributionPointsPerCustomer(customerID,onlyActive,-999L);
	}
	
	public ArrayList<DistributionPoint> getAllDistributionPointsPerCustomer(long customerID, boolean onlyActive,long deliveryDate) 
	throws ServerArchipelException
	{
		return customerService.getAllDistributionPointsPerCustomer(customerID,onlyActive,deliveryDate);
	}

	public ArrayList<DistributionPoint> getAllLinkDistributionPointsPerDepartment(long customerNumber,long departmentNumber) 
			throws ServerArchipelException
	{
		return pdDistributionPoint.getAllLinkDistributionPointsForDepartment(customerNumber,departmentNumber);
	}
	
	public ArrayList<DistributionPoint> getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive) 
	throws ServerArchipelException
	{
		// Extra info is loaded by default.
		return getAllDistributionPointsPerDepartment(departmentID,onlyActive,true);
	}

	public ArrayList<DistributionPoint> getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive, boolean loadExtraInfo) 
	throws ServerArchipelException
	{
		// The call is treated as not coming from a sales order.
		return getAllDistributionPointsPerDepartment(departmentID,onlyActive,loadExtraInfo,false);
	}
	
	public ArrayList<DistributionPoint> getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive, boolean loadExtraInfo, boolean fromSalesOrder) 
	throws ServerArchipelException
	{
		return pdDistributionPoint.loadAll(departmentID, onlyActive, loadExtraInfo,fromSalesOrder);
	}

	public ArrayList<DistributionPoint> getDistributionPointsForMultipleDepartments(ArrayList<Long> departmentIDs,boolean onlyActive)
	throws ServerArchipelException
	{
		// Extra info is always requested for multiple departments.
		return pdDistributionPoint.getDistributionPointsforMultipleDepartments(departmentIDs, onlyActive,true);
	}
	
	@AbsTransactional(doCommit=true)
	public long addDistributionPoint(PersistentObject obj) throws ServerArchipelException {
		// The department and its customer are loaded first because the customer's shortage,
		// over-delivery and linen reduce settings are read below; without these loads the
		// distribution point would be created with whatever the passed object already held.
		DistributionPoint dip = (DistributionPoint)obj;
		pdDepartment.loadInfo(dip.getDepartment());
		pdCustomer.loadInfo(dip.getDepartment().getCustomer());
		// The default transport article of the customer is looked up using the table default for
		// TRANSPORTARTICLE in the session locale as the fallback candidate.
		TransportArticle defaultTransportArticle = pdCustomerTransportArticle.getDefaultCustomerTransportArticle(dip.getDepartment().getCustomer().getID(),
				new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE",getSession().getLocale())).getID());
		// A linen reduce factor above zero becomes 2 when it is 4 or 6 and 1 for any other
		// positive value; zero or a negative value is passed on unchanged. For example, a factor
		// of 6 gives 2, a factor of 3 gives 1.
		int linenReduction = dip.getDepartment().getCustomer().getLinenReduceFactor();
		if (linenReduction > 0)
			linenReduction = (dip.getDepartment().getCustomer().getLinenReduceFactor() == 4 || dip.getDepartment().getCustomer().getLinenReduceFactor() == 6) ? 2 : 1;
			
		// The default plant department comes from the plant of the session's current business
		// unit, so the result depends on the caller's session and not on the customer's own plant.
		long id = customerService.addDistributionPoint(obj,dip.getDepartment().getCustomer().isCorrectShortages(),dip.getDepartment().getCustomer().isCorrectOverDeliveries(),
				new PlantDepartment((helperService.getDefaultPlantDepartmentID(getSession().getCurrentBusinessUnit().getPlant(),getSession().getLocale()))),defaultTransportArticle,linenReduction);
		return id;
	} 
	
	public long getNextAvailableDistributionPointNumber(long departmentID) throws ServerArchipelException
	{
		return pdDistributionPoint.getNextAvailableDistributionPointNumber(departmentID);
	}
	
	public boolean hasDeliveriesForNonBusinessDays(int parentObjType, long parentId,long startDateL,long endDateL) throws ServerArchipelException {
		Date startDate = ABSUtil.fromLongToDate(startDateL);
		Date endDate = ABSUtil.fromLongToDate(endDateL);
		return pdNonBusinessDay.hasDeliveriesForNonBusinessDays(parentObjType, parentId, startDate, endDate);
	}
	public boolean isNonBusinessDayForPlant(long plantId,long dateL) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(dateL);
		// level 1: plant
		return pdNonBusinessDay.isNonBusinessDay(1, plantId, date);
	}
	public long getCustomerWithNonBusinessDay(ArrayList stops,long dateL) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(dateL);
		long ret = -1;
		Iterator it = stops.iterator();
		// The loop stops at the first stop whose customer has a non-business day on the date. The
		// result is that stop's id, not a customer id, despite the method name; -1 when none match
		// or the list is empty.
		while (it.hasNext() && ret <= 0) {
			Stop s = (Stop)it.next();
			// level 2: customer
			boolean b = pdNonBusinessDay.isNonBusinessDay(2, s.getCustomer().getID(), date);
			if (b) ret = s.getID();//return the stop.
		}
		return ret;
	}
	
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID)
	throws ServerArchipelException {
		return getAllActiveDistrPointsForCust(customerID,webUserID,false);
	}
	
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean sortOnDescription)
	throws ServerArchipelException {
		
 		// without departments linked to the web user, do not filter on the web user
 		ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
 		
 		// With no departments linked, -1 is passed so the distribution points of the whole
 		// customer are returned instead of none.
 		if ((result == null) || (result.size() == 0)) webUserID = -1;
 		return pdDistributionPoint.getAllActiveDistrPointsForCust(customerID, webUserID,false,sortOnDescription);
	}

	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean sortOnDescription, boolean stockRelevant)
			throws ServerArchipelException {
				
		 		// without departments linked to the web user, do not filter on the web user
		 		ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
		 		
		 		// Same rule as above: no linked departments means no filtering on the web user.
		 		if ((result == null) || (result.size() == 0)) webUserID = -1;
		 		return pdDistributionPoint.getAllActiveDistrPointsForCust(customerID, webUserID,false,sortOnDescription, stockRelevant);
			}
	

	@AbsTransactional(doCommit=true)
	public void updateOccupancy(long depID, short occupancy) throws ServerArchipelException {
		pdDepartment.updateOccupancy(depID,occupancy);
	}
}
