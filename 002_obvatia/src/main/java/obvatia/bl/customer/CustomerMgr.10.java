package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.erp.ErpUtils;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.pwb.DepartmentRoomWeb;
import obvatia.bl.scan.ScanAndCount;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.dal.customer.IPDCustomerInterface;
import obvatia.dal.customer.IPDCustomerTransportArticle;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDMarketSegment;
import obvatia.dal.customer.IPDNoBudgetDepartment;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.InvoiceClusterTablePDHelper;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PayByCustomerTablePDHelper;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.dto.delivery.DTOGenerateDeliveryNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

	private transient IPDDay pdDay;
	private transient IPDMarketSegment pdMarketSegment;
	private transient IPDCustomer pdCustomer;
	private transient IPDCostCenter pdCostCenter;
	private transient IPDContactPerson pdContactPerson;
	private transient IPDDeliveryPoint pdDeliveryPoint;
	private transient IPDDistributionPoint pdDistributionPoint;
	private transient IPDDepartment pdDepartment;
	private transient IPDNonBusinessDay pdNonBusinessDay;
	private transient IPDCustomerActivities pdCustomerActivities;
	private transient IPDStandardDeliveryLine pdStandardDeliveryLine;
	private transient IPDDepartmentRoom pdDepartmentRoom;
	private transient IPDCustomerInterface pdCustomerInterface;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	private transient IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	private transient IPDCustomerTransportArticle pdCustomerTransportArticle;
	private transient IPDNoBudgetDepartment pdNoBudgetDepartment;
	private transient IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;
	
	/**
	 * Stores the distribution point and, on request, inactivates its standard delivery lines in
	 * the same committed transaction. The -1 department argument is passed as is alongside the
	 * distribution point id.
	 */
	@AbsTransactional(doCommit = true)
	public void updateDistributionPointInactivateSDL(DistributionPoint dip, boolean inactivateSDL)throws ServerArchipelException {
		pdDistributionPoint.store(dip);
		if (inactivateSDL){
			pdStandardDeliveryLine.inactivateSDLForDepartmentDistributionPoint(-1, dip.getID());
		}
		
	}

	public long getHighstCustNoForInternalBU(long internalBUID, long exceptCustNo)throws ServerArchipelException {
		return pdCustomer.getHighstCustNoForInternalBU(internalBUID, exceptCustNo);
	}

	public ArrayList getAllActivitiesInvoicedByBU(long customerID, long invoiceBusinessUnitID)throws ServerArchipelException {
		return pdCustomerActivities.getAllActivitiesInvoicedByBU(customerID, invoiceBusinessUnitID);
	}

	/**
	 * Reads the ALLOWNONBULKDEPDELVAR setting and passes it on to the department query. A missing
	 * setting or any failure while reading it falls back to 0; the failure is logged only and
	 * never aborts the call.
	 */
	public ArrayList getInfoCollectionConsiderAllocationMethod(long customerID, boolean onlyActive, long plantDepartmentID, 
									boolean considerAllocationMethod, boolean checkPWB, boolean loadDeliveryDays) throws ServerArchipelException {
		int allowNonBulkDepDelVar = 0;
		try{
			Integer settingVal = AppServer.getIntSettingValue("ALLOWNONBULKDEPDELVAR");
			allowNonBulkDepDelVar = (settingVal != null) ? settingVal.intValue() : 0;
		} catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			allowNonBulkDepDelVar = 0;
		}
		return pdDepartment.getInfoCollectionConsiderAllocationMethod(customerID, onlyActive, plantDepartmentID, considerAllocationMethod, allowNonBulkDepDelVar, checkPWB, loadDeliveryDays);
	}

	public String existsDepartmentsForWebUsers(long customerID, long departmentID) throws ServerArchipelException{
		return pdDepartment.existsDepartmentsForWebUsers(customerID, departmentID);
	}

	public PersistentObject getCustomerInfoForCostCenter(long id)throws ServerArchipelException {
		return pdCustomer.getCustomerInfoForCostCenter(id);
	}

	public ProductListPerCustomer getPLPCWithSameShortCountCode(long customerID, String shortCountCode, long productID, long sizeID, long fmID)throws ServerArchipelException {
		return pdProductListPerCustomer.getPLPCWithSameShortCountCode(customerID, shortCountCode, productID, sizeID, fmID);
	}

	public boolean existCOGItemsInCirculation(long customerID, long debtorID, long masterAccountID,long commonCustomerID,long otherCustomerID) throws ServerArchipelException {
		return pdCustomer.existCOGItemsInCirculation(customerID,debtorID,masterAccountID,commonCustomerID,otherCustomerID);
	}


	@AbsTransactional(doCommit = true)
	public void updateCustomerRelated(long customerID) throws ServerArchipelException {
		pdProductListPerCustomer.updateCustomerRelated(customerID);
		
	}
	
	@AbsTransactional(doCommit = true)
	public ArrayList storeAllCustomerSpecialCharges(long customerID, ArrayList specialCharges) throws ServerArchipelException {
		return pdCustomerSpecialCharge.storeCustomerSpecialCharge(customerID, specialCharges);
	}


	public ArrayList getDepartmentsWithRooms(long customerID)throws ServerArchipelException {
		return pdDepartment.getDepartmentsWithRooms(customerID);
	}
	
	/**
	 * Same as the four-argument form with activeOnly false.
	 */
	public ArrayList<DepartmentRoomWeb> getDepartmentRoomsForWeb(long customerID, long departmentID, int status)throws ServerArchipelException {
		return getDepartmentRoomsForWeb(customerID, departmentID, status, false);
	}
	public ArrayList<DepartmentRoomWeb> getDepartmentRoomsForWeb(long customerID, long departmentID, int status, boolean activeOnly)throws ServerArchipelException {
		return pdDepartmentRoom.getDepartmentRoomsForWeb(customerID,departmentID,status,activeOnly);
	}
	public boolean existsClientResident(long roomID)throws ServerArchipelException{
		return pdDepartmentRoom.existsClientResident(roomID);
	}

	public ArrayList<Department> getDepartmentsWithActiveRooms(long customerID,boolean active)throws ServerArchipelException {
		return pdDepartment.getDepartmentsWithActiveRooms(customerID,active);
	}

	public boolean isInvoicedByDifferentBU(long custId, long invBUID)throws ServerArchipelException {
		return pdCustomerActivities.isInvoicedByDifferentBU(custId,invBUID);
	}

	public ArrayList<Department> getAllDepartmentsForPwbWeb(long customerID, long webUserID)throws ServerArchipelException {
		return pdDepartment.getAllDepartmentsForPwbWeb(customerID, webUserID);
	}

	public ArrayList<Department> getDepartmentsByCostCenter(long customerID, long costcenterID, long webUserID)throws ServerArchipelException {
		return pdDepartment.getDepartmentsByCostCenter(customerID,costcenterID,webUserID);
	}
	
	public int countDepartmentsForWebMoveEmployment(long webUserId, long customerID)throws ServerArchipelException {
		return pdDepartment.countDepartmentsForWebMoveEmployment(webUserId,customerID);
	}
	
	public ArrayList<Department> getDepartmentsByCostCenterForWeb(long customerID, long webUserID, long costcenterID)throws ServerArchipelException {
		return pdDepartment.getDepartmentsByCostCenterForWeb(customerID,webUserID,costcenterID);
	}
	
	public ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(long customerID, long webUserID)throws ServerArchipelException {
		return pdCostCenter.getAllCostCentersForCustomerForWeb(customerID,webUserID);
	}

	public ArrayList<DepartmentRoom> getDepartmentRoomsByDepartment(long departmentID) throws ServerArchipelException {
		return pdDepartmentRoom.getDepartmentRoomsByDepartment(departmentID);
	}
	@SuppressWarnings("unchecked")
	public ArrayList<FinishingMethod> getPLPCFinishingMethods(long customerID, long productID, long sizeID, boolean checkClean, long deliveryDate) throws ServerArchipelException{
		// The delivery date arrives as a long and is converted to a SQL date before the query.
		return pdProductListPerCustomer.getPLPCFinishingMethods(customerID, productID, sizeID, checkClean, ABSUtil.fromLongToDate(deliveryDate));
	}

	@Override
	public boolean isNANNumberUnique(ProductListPerCustomer plpc, long nanNumber)throws ServerArchipelException {
		return  pdProductListPerCustomer.isNANNumberUnique(plpc,nanNumber);
	}

	/**
	 * Customer info and grades are loaded into cu before the garment dispenser and locker data, in
	 * this order, on the same object.
	 */
	public Customer loadCustomerGarmentDispenserAndLockerManagement(Customer cu)throws ServerArchipelException {
		pdCustomer.loadInfo(cu);
		pdCustomer.loadCustomerGrades(cu);
		return pdCustomer.loadCustomerGarmentDispenserAndLockerManagement(cu);
	}

	public boolean canInactivateContactPerson(long contactPersonID)throws ServerArchipelException{
		return pdContactPerson.canInactivateContactPerson(contactPersonID);
	}
	public ArrayList getAllCustomersForPayBySearchFieldTable(SelectionCriteria sc) throws ServerArchipelException {
		// The helper is fetched from the bean context on each call rather than injected as a
		// field.
		PayByCustomerTablePDHelper pdPayByCustomerTableHelper = Main.getBean(PayByCustomerTablePDHelper.class);
		return pdPayByCustomerTableHelper.dynamicGetCollectionForSearchField(sc);
	}
	
	/** Gets the ABS object for a passed ERP object */
	public PersistentObject getAbsObjectForErpObject(long erpObjectId,int erpObjectType) throws ServerArchipelException{
		PersistentObject outObj = null;
		ErpUtils erpUtils = Main.getBean(ErpUtils.class);
		outObj = erpUtils.getAbsObjectForErpObject(erpObjectId, erpObjectType);
		return outObj;
	}
	
	public ArrayList getCustomersForInvoiceCluster(SelectionCriteria sc) throws ServerArchipelException {
		InvoiceClusterTablePDHelper helper = Main.getBean(InvoiceClusterTablePDHelper.class);
		// The customer persistence bean is cast to PDCustomer, so this call only works when
		// pdCustomer is that concrete type.
		return helper.getDynamicCollection(sc, (PDCustomer)pdCustomer);
		
	}

	public ArrayList getMarketSegmentCollectionForCombo(SelectionCriteria sc)throws ServerArchipelException {
		return pdMarketSegment.getCollectionForCombo(sc);
	}
	
	/** Verifies if all the activities for customer having provided id have the same cutoffdate and returns a boolean */
	public boolean sameCutOffDate(long customerID) throws ServerArchipelException{
		return pdCustomerActivities.sameCutOffDate(customerID); 
	}
	
	/**
	 * A positive merchandise type selects delivery days filtered by that type; zero or negative
	 * loads all delivery days of the department.
	 */
	public ArrayList loadDepartmentDeliveryDays(long departmentID,int typeOfMerchandise) throws ServerArchipelException{
		ArrayList deliveryDaysList = null;
		if(typeOfMerchandise > 0){
			deliveryDaysList = pdDepartment.loadDeliveryDaysWithMerchandise(departmentID, typeOfMerchandise);
		}else{
			deliveryDaysList = pdDepartment.loadDeliveryDays(departmentID);
		}
		return deliveryDaysList;
	}
	/** Store all non business day and create automatically temporary stops */
	@AbsTransactional(doCommit = true)
	public void storeNonBusinessDaysAndTempStops(ArrayList list, boolean createTempStops) throws ServerArchipelException{
		pdNonBusinessDay.storeAllNonBusinessDays(list);
		if(createTempStops){
			Iterator it = list.iterator();
			while(it.hasNext()) {
				NonBusinessDay bd = (NonBusinessDay) it.next();
				if (bd.getDbFlag()!= 'X'){
					if (bd.getCloseStatus() == 3)
						bd.setDbFlag('D');
					pdTemporaryDeliveryStop.createAutomaticTemporaryStopForCustomer(bd.getCustomer().getID(),bd.getNonBusinessDay(),bd.getDbFlag() == 'D');
				}
			}
		}
	}

	public ArrayList getAllCustomerTransportArticles(long custID)throws ServerArchipelException {
		return pdCustomerTransportArticle.loadAll(custID);
	}
	public boolean existsTransportArticleForConsumptionPoint(long customerID, ArrayList articles) throws ServerArchipelException{
		return pdCustomerTransportArticle.existsTransportArticleForConsumptionPoint(customerID, articles);
	}
	public TransportArticle getDefaultCustomerTransportArticle(long customerID)	throws ServerArchipelException {
		// The default transport article id comes from the table default for TRANSPORTARTICLE in
		// the session locale.
		return pdCustomerTransportArticle.getDefaultCustomerTransportArticle(customerID,new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE",getSession().getLocale())).getID());
	}

	public List<Day> getDeliveryDaysForOrderDeadLine(long plantID) throws ServerArchipelException {
		return pdDay.getDeliveryDaysForOrderDeadLine(plantID);
	}
	
	public ContactPerson loadContactPersonByNumber(int contactNumber, long customerID) throws ServerArchipelException{
		return pdContactPerson.loadContactPersonByNumber(contactNumber, customerID);
	}
	public Customer getDebtorForCustomer(long custID)throws ServerArchipelException {
		return pdCustomer.getDebtorForCustomer(custID);
	}
	
	
	public Customer getCustomerMinimalInfoForWO(long id) throws ServerArchipelException {
		return pdCustomer.getCustomerMinimalInfoForWO(id);
	}

	@AbsTransactional(doCommit = true)
	public void updateStatusForCRMI(long delToCustomer, String plantNumber,	long recnum, int status) throws ServerArchipelException {
		pdCustomerInterface.updateStatusForCRMI(delToCustomer, plantNumber, recnum, status);
	}
	public Customer getMinMaxCustomer(boolean min, boolean processedbusinessunit, boolean invoicedbusinessunit, long businessunit_id, boolean onlyDebtors, boolean defaultBU, boolean onlyActive, long invoiceFrequencyID, boolean onlyConsolidatedInvoice, boolean filterForNullCluster,boolean defaultOrInvoicedBU,SelectionCriteria sc, boolean filterInvBUOrNotCA) throws ServerArchipelException {
		return pdCustomer.getMinMaxCustomer(min, processedbusinessunit, invoicedbusinessunit, businessunit_id, onlyDebtors, defaultBU, onlyActive, invoiceFrequencyID, onlyConsolidatedInvoice,filterForNullCluster, defaultOrInvoicedBU,sc, filterInvBUOrNotCA);
	}
	
	public BusinessUnit getProcessingBUFOrWebLabelPrinter(long plantID, long customerID) throws ServerArchipelException {
		return pdCustomerActivities.getProcessingBUFOrWebLabelPrinter(plantID,customerID);
	}
	public ArrayList getCustomersPerSicCode(long sicCodeID)throws ServerArchipelException {
		return pdCustomer.getCustomersPerSicCode(sicCodeID);
	}
	public boolean hasCustomerActivitiesProcessedAndInternal(long customerID,long processbusinessunitID,long internalprocessingbuID) throws ServerArchipelException{
		return pdCustomerActivities.hasCustomerActivitiesProcessedAndInternal(customerID,processbusinessunitID,internalprocessingbuID);
	}
	/** Collects the distribution points, departments and delivery points per customer for the scanned stops */
	public DTOGenerateDeliveryNote getDistributionPointForCustomerDelPointDelivScan(ArrayList<ScanAndCount> scanAndCountList, long procBuId, long drivingDateL) throws ServerArchipelException{
		DTOGenerateDeliveryNote dtoGenerateDeliveryNote = new DTOGenerateDeliveryNote();
		for (ScanAndCount scanAndCount:scanAndCountList) {
			if(scanAndCount == null) continue;
			ArrayList deliveryPointList = new ArrayList<DeliveryPoint>();
			// A delivery point already set on the route stop restricts processing to that single
			// point.
			if(scanAndCount.getStop()!= null && scanAndCount.getStop().getRouteStop()!=null && scanAndCount.getStop().getRouteStop().getDeliveryPoint()!=null){
				deliveryPointList.add(scanAndCount.getStop().getRouteStop().getDeliveryPoint());
			}else{
				deliveryPointList = pdDeliveryPoint.getInfoCollection(scanAndCount.getStop().getCustomer().getID(), "Y");
			}
				for (DeliveryPoint crtDeliveryPoint : (ArrayList<DeliveryPoint>) deliveryPointList) {
					// The route stop is looked up once by stop id and attached to the stop, so
					// later iterations of this loop see it and skip the lookup.
					if(scanAndCount.getStop().getRouteStop()==null){
						long rsID = -1;
						try {
							// A failed lookup leaves rsID at -1, meaning no route stop; the stop
							// is then left without one and produces no entries in the DTO.
							rsID = HelperService.getIDByCode("STOP", "STOP_ID", "ROUTESTOP_ID", Long.valueOf(scanAndCount.getStop().getID()));
						} catch (ServerArchipelException e) {
							// no route stop
						}
						if(rsID != -1){
							scanAndCount.getStop().setRouteStop(new RouteStop(rsID));
						}
					}
					
					// Stops that still have no route stop contribute nothing, neither distribution
					// points nor delivery points.
					if (scanAndCount.getStop().getRouteStop() != null) {
						ArrayList dips = pdDistributionPoint.getDistributionPointForCustomerDelivPoint(scanAndCount.getStop().getCustomer().getID(),crtDeliveryPoint.getID(),true, false);
						Date drivingDate = ABSUtil.fromLongToDate(drivingDateL);
						// search distribution point by plan/ DS
						ArrayList dipsPerDs = pdDistributionPoint.getDistributionPointForDeliveryScan(scanAndCount.getStop().getCustomer().getID(),crtDeliveryPoint.getID(),drivingDate,scanAndCount.getStop().getRouteControl().getID(),procBuId);
						// Plan/delivery-scan points are merged in only when the
						// customer/delivery-point query found at least one point; if that first
						// list is empty, dipsPerDs is ignored even when it has entries.
						if (dips != null && dips.size() > 0){
							if(dipsPerDs != null && dipsPerDs.size() > 0) dips.addAll(dipsPerDs);
							for (DistributionPoint dp : (ArrayList<DistributionPoint>) dips) {
								DistributionPointLink newDip = new DistributionPointLink(dp.getID());
								// Membership is tested with contains on a fresh link holding only
								// the id, so duplicates are detected through DistributionPointLink
								// equality; a duplicate id across stops or across both queries is
								// added once. The department list is only appended when the point
								// is new, but the same department can still be added twice via two
								// different points.
								if(!dtoGenerateDeliveryNote.getDistributionPoints().contains(newDip)){
									DepartmentLink newDep = dp.getDepartment()
											.makeDepartmentLink();
									newDip.setDistributionPointNumber(dp.getDistributionPointNumber());
									newDip.setDescription(dp.getDescription());
									newDip.setDepartmentLink(newDep);
									newDip.setDeliveryPoint(dp.getDeliveryPoint());
									dtoGenerateDeliveryNote.getDistributionPoints().add(newDip);
									dtoGenerateDeliveryNote.getDepartments().add(newDep);
								}
							}
						}
						DeliveryPoint delPoint = new DeliveryPoint(crtDeliveryPoint.getID());
						delPoint.setCode(crtDeliveryPoint.getCode());
						delPoint.setCustomer(new Customer(scanAndCount.getStop().getCustomer().getID()));
						Long key = scanAndCount.getStop().getCustomer().getID(); 
						ArrayList<DeliveryPoint> list = dtoGenerateDeliveryNote.getCustomerDeliverypointsToBeProcessed().get(key);
						// A list holding exactly one delivery point with id -1 marks that all
						// delivery points of this customer are taken, so nothing more is appended
						// for it.
						if(list != null && list.size() == 1 && list.get(0).getID() == -1) continue; // we take into account all delivery points for this customer
						if(list == null) list = new ArrayList<DeliveryPoint>();
						list.add(delPoint);
						// Re-putting the same list is needed only when it was newly created; for
						// an existing list the add already changed the stored entry.
						dtoGenerateDeliveryNote.getCustomerDeliverypointsToBeProcessed().put(key, list);
					}
				}
		}
		return dtoGenerateDeliveryNote;
	}
	
	public ProductListPerCustomer loadPLPForWeb(long productID, long sizeID, long fmID,long customerID)	throws ServerArchipelException {
		return pdProductListPerCustomer.loadPLPForWeb(productID,sizeID,fmID,customerID);
	}
	public ArrayList getCustomersWithSpecialScan(long batchID)throws ServerArchipelException {
		return pdCustomer.getCustomersWithSpecialScan(batchID);
	}
	public ArrayList<NoBudgetDepartment> getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc)throws ServerArchipelException {
		return pdNoBudgetDepartment.getAllBudgetsOrNoBudgetsDepartment(sc);
	}
	/**
	 * Both bounds arrive as longs and are converted to SQL dates before the existence check.
	 */
	public boolean existsCustomerBudgetDefForCust(long customerID,long lstartDate, long lendDate) throws ServerArchipelException{
		Date startDate = ABSUtil.fromLongToDate(lstartDate); 
		Date endDate =ABSUtil.fromLongToDate(lendDate); 
		return pdCustomerBudgetDefinition.existsCustomerBudgetDefForCust(customerID,startDate,endDate);
	}
	public ArrayList getAllCustomerBudgetDefinition(SelectionCriteria sc)throws ServerArchipelException {
		return pdCustomerBudgetDefinition.getCollection(sc);
	}
}
