/*
 * Declares the data-access contract for distribution points. It maps customer, department, route,
 * cost center, delivery point, barcode and web user filters to DistributionPoint lists, single
 * points, DTO lists or bare long ids. A few void loaders instead take an existing
 * DistributionPoint or DistributionPointLink. All methods declare ServerArchipelException, so
 * callers must handle or propagate it. Many lookups are overload families that grow by one or two
 * parameters, and same-typed parameters sit side by side, so argument order is only checked by the
 * reader.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPDPOChild;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.la.LAConsumptionPointDTO;
import obvatia.dto.ra.ConsumpPointProdDTO;
import obvatia.dto.ra.ConsumpPointProdDelDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds the parent interface's type parameter to DistributionPoint, so members inherited from it
 * work on the same type as the lookups declared here.
 */
public interface IPDDistributionPoint extends IPDPOChild<DistributionPoint> {

	/**
	 * There are three loadAll forms; each later form keeps departmentID and onlyActive and appends
	 * one boolean, first loadExtraInfo and then fromSalesOrder.
	 */
	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Returns only a long id, unlike getFirstDistributionPointOfCustomer, which returns a whole
	 * DistributionPoint.
	 */
	public long getFirstDistributionPointOfDepartment(long departmentID, boolean onlyActive) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * The date is a java.sql.Date, so a java.util.Date must be converted before the call; the four
	 * trailing long filters share one type, so their order is not checked by the compiler.
	 */
	public ArrayList<DistributionPoint> buildDistributionPointsList(long customerID, Date date, boolean onlyActive,
																		long nationalRegionID, long regimeID, long paymentMethodID, long discountID) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * There are three forms of this lookup: the two-argument one, this one adding withRelated, and
	 * one that also adds a sales rep id and a route id.
	 */
	public ArrayList<DistributionPoint> getAllActiveDistrPointsInSCS(long scsID, long customerID, boolean withRelated) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> getAllActiveDistrPointsInSCS(long scsID, long customerID) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> getAllActiveDistrPointsInSCS(long scsID, long customerID, boolean withRelated, long saleRepInChargeID, long routeID) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Takes customer and department numbers rather than the ids most neighbours take; both are
	 * long, so passing an id here still compiles.
	 */
	public ArrayList<DistributionPoint> getAllLinkDistributionPointsForDepartment(long customerNumber, long departmentNumber) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * This name has five overloads, and the second long is a department id in some and a web user
	 * id in others.
	 */
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long departmentID) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long departmentID, boolean withRelated) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * The boolean flags are positional and of the same type, so swapping withRelated, sortOnDescription or
	 * stockRelevant still compiles but changes the result.
	 */
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean withRelated, boolean sortOnDescription) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean withRelated, boolean sortOnDescription, boolean stockRelevant) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * In this overload the second argument is a department id (a web user id in the four and five
	 * argument forms), forWeb comes before the two long filters and forAll comes last; check argument
	 * order when switching between overloads.
	 */
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long departmentID, boolean withRelated, boolean forWeb, long adminOnlyId, long deliveryMethodID, boolean forAll) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * The name is spelled Ponts; the four-argument overload further down adds costCenterID and
	 * onlyActive, while the ForWeb variant adds webUserID and costCenterID.
	 */
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartment(long customerID, long departmentID) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long customerID, long departmentID, long webUserID, long costCenterID) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * These three loaders return void, so whatever they load can only reach the caller through the
	 * object passed in.
	 */
	public void loadDepartmentInfo(DistributionPoint distrPoint) throws obvatia.exceptions.ServerArchipelException ;
	public void loadRelatedInfo(DistributionPoint distrPoint) throws obvatia.exceptions.ServerArchipelException ;
	public void loadRelatedInfoLink(DistributionPointLink distributionPointLink) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Returns an int count; the later two-argument overload adds onlyActive.
	 */
	public int getNoDistrPointsPerCustomer(long customerID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * There are four forms of this method, each adding one parameter in turn: invoicePO, then
	 * departmentID, then inOrder.
	 */
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID) throws obvatia.exceptions.ServerArchipelException ;
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID, boolean invoicePO) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Like getDepartmentOfDistributionPoint and getDeliveryPointForDistributionPoint, this maps a
	 * distribution point id to a single related long id.
	 */
	public long getCustomerOfDistributionPoint(long distributionPointID) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Takes nine positional longs: customerID, then min and max pairs for department id,
	 * department number, distribution point id and distribution point number, so mixing ids with
	 * numbers still compiles.
	 */
	public ArrayList<DistributionPoint> getAllActiveDistrbutionPointsForSelection(long customerID, long minDepartmentID, long maxDepartmentID, long minDepartmentNumber, long maxDepartmentNumber, long minDistributionPointID, long maxDistributionPointID, long minDistributionPointNumber, long maxDistributionPointNumber) throws obvatia.exceptions.ServerArchipelException ;
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID, boolean invoicePO, long departmentID) throws obvatia.exceptions.ServerArchipelException ;
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID, boolean invoicePO, long departmentID, boolean inOrder) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForRouteControl(long departmentID, long adminOnlyId) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive, boolean loadExtraInfo) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive, boolean loadExtraInfo, boolean fromSalesOrder) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Department ids come as ArrayList<Long>, so each id is boxed; activePrsonly comes before
	 * forFrame.
	 */
	public ArrayList<DistributionPoint> getDistributionPointsforMultipleDepartments(ArrayList<Long> departmentIdList, boolean activePrsonly, boolean forFrame) throws obvatia.exceptions.ServerArchipelException ;
	public long getDistributionPointForPDA(long customerID, long departmentID, long scsID) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Takes the proof-of-visit barcode as a String and returns a single point rather than a list.
	 */
	public DistributionPoint getDistributionPointForProofOfVisitBarcode(String barcodeProofOfVisit, boolean onlyActive) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> getDistributionPointForCustomerDelivPoint(long customerId, long customerDeliveryPointId, boolean onlyActive, boolean loadMore) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Takes the whole ProductListPerCustomer object rather than an id.
	 */
	public ArrayList<DistributionPoint> getAllDistrPointsForPLPC(ProductListPerCustomer saleProduct) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> getAllDistributionPointPerCostCenter(long costCenterId, boolean onlyActive) throws obvatia.exceptions.ServerArchipelException ;
	public int getNoDistrPointsPerCustomer(long customerID, boolean onlyActive) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartment(long customerID, long departmentID, long costCenterID, boolean onlyActive) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Returns a long number scoped to one department id.
	 */
	public long getNextAvailableDistributionPointNumber(long departmentID) throws obvatia.exceptions.ServerArchipelException ;
	public DistributionPoint getFirstActiveDistrbutionPoints(long customerID) throws obvatia.exceptions.ServerArchipelException ;
	public long getDepartmentOfDistributionPoint(long distributionPointID) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> getDistributionPointForDeliveryScan(long searchCustomerID, long searchDeliveryPointID, Date scanDate, long routeControlID, long processBusinessUnitID) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> getAllDistributionPointsForDeliveryPoint(long deliveryPointID) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerId) throws ServerArchipelException;
	/**
	 * The final modifier on an interface parameter has no effect on implementations.
	 */
	public ArrayList<LAConsumptionPointDTO> getDepartmentsForLA(final long relationId) throws ServerArchipelException;
	public DistributionPoint getDistributionPointForUniqueItemCRBL(long distributionPointID) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList<DistributionPoint> getDistributionPointAndCustomerForDeliveryPoint(long deliveryPointID) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList<DepartmentStockForWeb> getDistribPointsForWebStockCount(long customerID, long departmentID, long routeID, Date requiredDeliveryDate) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList<DepartmentStockForWeb> getAllActiveDistrPointsForCustWithAllocationStatus(long customerID, long stockCountScheduleId, Date allocationDate) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerId, String departmentDescription) throws ServerArchipelException;
	/**
	 * Its flag is showInactive, the opposite sense of the onlyActive flags elsewhere in this
	 * interface.
	 */
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerId, String stationNo, boolean showInactive) throws ServerArchipelException;
	/**
	 * It has no public modifier, but interface methods are public anyway; the result is a
	 * List<Long> of ids built from the passed DTO.
	 */
	List<Long> getAllActiveDistrPointIdsAndUpdateWebUser(ItemDispenseWebUserDTO webUserDTO) throws ServerArchipelException;
	List<DistributionPoint> getCollectionForSearchField(SelectionCriteria criteria) throws ServerArchipelException;
	long getDeliveryPointForDistributionPoint(long distributionPointID) throws obvatia.exceptions.ServerArchipelException ;
    /**
     * Takes the id as a String, unlike the long ids used everywhere else here.
     */
    public DistributionPoint getDistributionPointForPrimaryOrSecondaryID (String customerId) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Station ids arrive as a List<Long> together with a java.sql.Date lower bound.
	 */
	List<ConsumpPointProdDTO> getAllConsumptionPointProductsForRA(List<Long> stationIds, Date validFrom) throws ServerArchipelException;
	List<ConsumpPointProdDelDTO> getAllConsumptionPointProdDelsForRA(long plpdId, Date fromDate) throws ServerArchipelException;
}
