/*
 * Department persistence delegate for a customer's departments and their distribution points. It
 * answers overview and existence checks, lists departments by customer, plant department, cost
 * center, web user or rooms, and finds first ids and a wearer employment's department. It also
 * checks barcode uniqueness per customer, reads the last visit of a distribution point, keeps
 * delivery days per department and updates occupancy.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Department;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDDepartment extends IPersistenceDelegate<Department> {

	int countDepartmentsForWebMoveEmployment(long webUserID, long customerID) throws ServerArchipelException;
	ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;
	boolean existsDepartmentOverview(long customerNumber, int overviewType) throws ServerArchipelException;
	String existsDepartmentsForWebUsers(long customerID, long departmentID) throws ServerArchipelException;
	/**
	 * This method and the other web variants take the web user's id alongside the customer, so
	 * their lists depend on that user as well as the customer.
	 */
	ArrayList<Department> getAllDepartmentsForPwbWeb(long customerID, long webUserID) throws ServerArchipelException;
	ArrayList<Department> getCollectionPerPlantDep(long customerID, boolean onlyActive, long plantDepartmentID) throws ServerArchipelException;
	long getDepartmentIDForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException;
	ArrayList getDepartmentOverview(long customerNumber, int overviewType) throws ServerArchipelException;
	ArrayList<Department> getDepartmentsByCostCenter(long customerID, long costCenterID, long webUserID) throws ServerArchipelException;
	ArrayList<Department> getDepartmentsByCostCenterForWeb(long customerID, long webUserID, long costCenterID) throws ServerArchipelException;
	ArrayList<Department> getDepartmentsWithActiveRooms(long customerID, boolean onlyActive) throws ServerArchipelException;
	ArrayList getDepartmentsWithRooms(long customerID) throws ServerArchipelException;
	long getFirstDepartmentIdForCustomer(long customerID) throws ServerArchipelException;
	long getFirstDistribPointIdForDepartment(long departmentID) throws ServerArchipelException;
	ArrayList getInfoCollection(long customerID, boolean onlyActive) throws ServerArchipelException;
	ArrayList<Department> getInfoCollection(long customerID, boolean onlyActive, long webUserID) throws ServerArchipelException;
	/**
	 * Takes the most options of the list methods: active only, plant department, whether to
	 * consider the allocation method, an int for non-bulk department delivery variants, a PWB
	 * check and whether to load delivery days.
	 */
	ArrayList getInfoCollectionConsiderAllocationMethod(long customerID, boolean onlyActive, long plantDepartmentID, boolean considerAllocationMethod, int allowNonBulkDepDelVar, boolean checkPWB, boolean loadDeliveryDays) throws ServerArchipelException;
	String getLastVisitInformation(long distributionPointID) throws ServerArchipelException;
	boolean isBarcodeUniquePerCustomer(long customerID, String barcode, long distributionPointID) throws ServerArchipelException;
	/**
	 * Delivery days are read plain or filtered by an int type of merchandise, and are written back
	 * as a whole list per department.
	 */
	ArrayList loadDeliveryDays(long departmentID) throws ServerArchipelException;
	ArrayList loadDeliveryDaysWithMerchandise(long departmentID, int typeOfMerchandise) throws ServerArchipelException;
	void storeDeliveryDays(long departmentID, ArrayList noDeliveryDays) throws ServerArchipelException;
	/**
	 * Occupancy is passed as a short, so values outside the short range cannot be given.
	 */
	void updateOccupancy(long departmentID, short occupancy) throws ServerArchipelException;
}
