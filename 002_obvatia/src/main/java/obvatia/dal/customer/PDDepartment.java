/*
 * Reads and writes DEPARTMENT rows through the PDTable base, whose constructor column list fixes
 * the order in which bindColumns writes and readColumns reads. Every path that returns departments
 * ends in getCollection, which loads each row and then calls loadDetails, so each department comes
 * back with its delivery days and a loaded cost centre. The finders first select matching
 * DEPARTMENT_IDs with their own SQL and then reload them through departments(...) as an IN
 * condition. Delivery days are the customer's CUSTOMERDELIVERYDAY days minus the department's
 * DEPARTMENTNODELIVERYDAY rows, which storeDeliveryDays replaces as a whole. Finders limited to a
 * web user append PDWEBUserCustomer.OF_WEBUSER_DEPARTMENTS and bind the web user id twice.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * The DEPARTMENT rows: a department of a customer, by number, with its cost centre and occupancy; it is loaded with
 * its delivery days (those of its customer that DEPARTMENTNODELIVERYDAY does not keep it from) and its cost centre's row.
 */
@Repository
public class PDDepartment extends PDTable<Department> implements IPDDepartment {

	/**
	 * Fills in each department's cost centre row in loadDetails.
	 */
	private IPDCostCenter pdCostCenter;

	public PDDepartment() {
		// The six data columns after the ordering list are bound and read in exactly this order,
		// so a change here must be made in bindColumns and readColumns as well.
		super("DEPARTMENT", "CUSTOMER_ID, DEPARTMENTNUMBER", "CUSTOMER_ID", "DEPARTMENTNUMBER", "DESCRIPTION", "COSTCENTER_ID", "ACTIVE", "OCCUPANCY");
	}

	@Override
	protected Department newRow(long id) {
		return new Department(id);
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Department po) throws SQLException {
		setStoredID(stmt, index++, po.getCustomer());
		stmt.setLong(index++, po.getNumber());
		stmt.setString(index++, po.getDescription());
		setStoredID(stmt, index++, po.getCostCenter());
		// ACTIVE is stored as 1 or 0, and readColumns treats only exactly 1 as active.
		stmt.setInt(index++, po.isActive() ? 1 : 0);
		stmt.setInt(index++, po.getOccupancy());
		return index;
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Department po) throws SQLException {
		// Customer and cost centre come back as objects holding only their ids; loadDetails later
		// fills the cost centre.
		po.setCustomer(new Customer(rs.getLong(index++)));
		po.setNumber(rs.getLong(index++));
		po.setDescription(rs.getString(index++));
		// wasNull must be asked right after the getLong of this same column, because getLong gives
		// 0 for NULL; a NULL COSTCENTER_ID becomes a null cost centre rather than one with id 0.
		long costCenterID = rs.getLong(index++);
		po.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		po.setActive(rs.getInt(index++) == 1);
		// Read as a short, so an occupancy kept here must lie within -32768..32767;
		// updateOccupancy likewise takes a short.
		po.setOccupancy(rs.getShort(index++));
		return index;
	}

	/** The rows that the criteria select, by customer_id, departmentnumber, each with its details. */
	@Override
	public ArrayList<Department> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Department> al = super.getCollection(sc);
		// Each row costs two further loads in loadDetails, one for its delivery days and one for
		// its cost centre, on top of the main query.
		for (Department po : al) {
			loadDetails(po);
		}
		return al;
	}

	@Override
	public int countDepartmentsForWebMoveEmployment(long webUserID, long customerID) throws ServerArchipelException {
		// Counts by loading in full, details included, the customer's active departments that the
		// web user sees, and taking the size of that list.
		return getInfoCollection(customerID, true, webUserID).size();
	}

	/** The departments that match the criteria (on the columns of DEPARTMENT). */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public boolean existsDepartmentOverview(long customerNumber, int overviewType) throws ServerArchipelException {
		// True when the customer with that number has at least one department, active or not.
		return !getDepartmentOverview(customerNumber, overviewType).isEmpty();
	}

	@Override
	/** The login names, comma separated, of the customer's web users that are limited to the department; null when none is. */
	public String existsDepartmentsForWebUsers(long customerID, long departmentID) throws ServerArchipelException {
		StringBuilder names = new StringBuilder();
		// DISTINCT keeps a login that reaches the department through more than one link to a
		// single name. The ORDER BY makes the joined string alphabetical, so logins b and a give
		// "a, b".
		for (Object name : selectColumn("SELECT DISTINCT U.LOGINNAME FROM WEBUSER U, WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD WHERE WUC.WEBUSER_ID = U.WEBUSER_ID"
				+ " AND WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID AND WUC.CUSTOMER_ID = ? AND WUD.DEPARTMENT_ID = ? ORDER BY U.LOGINNAME", customerID, departmentID)) {
			names.append(names.length() > 0 ? ", " : "").append(name);
		}
		// An empty builder means no web user matched, and that case is reported as null rather
		// than as an empty string.
		return names.length() > 0 ? names.toString() : null;
	}

	@Override
	/** The customer's active departments with rooms (its residents' departments) that the web user sees, by number. */
	public ArrayList<Department> getAllDepartmentsForPwbWeb(long customerID, long webUserID) throws ServerArchipelException {
		// Binds customerID and 1 for the department's own conditions, then webUserID twice for the
		// two placeholders in OF_WEBUSER_DEPARTMENTS; the values must stay in the order of the
		// placeholders in the joined SQL.
		return departments("SELECT X.DEPARTMENT_ID FROM DEPARTMENT X WHERE X.CUSTOMER_ID = ? AND X.ACTIVE = ? AND EXISTS (SELECT 1 FROM DEPARTMENTROOM R"
				+ " WHERE R.DEPARTMENT_ID = X.DEPARTMENT_ID)" + PDWEBUserCustomer.OF_WEBUSER_DEPARTMENTS, customerID, 1, webUserID, webUserID);
	}

	@Override
	public ArrayList<Department> getCollectionPerPlantDep(long customerID, boolean onlyActive, long plantDepartmentID) throws ServerArchipelException {
		// onlyActive is applied when the ids are reloaded in departments(...), not in this SQL;
		// plantDepartmentID fills the placeholder inside FROM_PLANT_DEPARTMENT, which comes after
		// the customer's.
		return departments(onlyActive, "SELECT D.DEPARTMENT_ID FROM DEPARTMENT D WHERE D.CUSTOMER_ID = ?" + FROM_PLANT_DEPARTMENT, customerID, plantDepartmentID);
	}

	/** The condition on a department D that a standard delivery of one of its distribution points comes from the plant department (bound). */
	private static final String FROM_PLANT_DEPARTMENT = " AND EXISTS (SELECT 1 FROM DISTRIBUTIONPOINT DP, STANDARDDELIVERY SD"
			+ " WHERE SD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID AND SD.PLANTDEPARTMENT_ID = ?)";

	@Override
	public long getDepartmentIDForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		// The department is reached through the employment's distribution point; 0 comes back when
		// no such row is found.
		return selectLong("SELECT DP.DEPARTMENT_ID FROM WEAREREMPLOYMENT WE, DISTRIBUTIONPOINT DP WHERE DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID"
				+ " AND WE.WEAREREMPLOYMENT_ID = ?", 0, wearerEmploymentID);
	}

	@Override
	/** The departments of the customer with the number, by number. */
	public ArrayList getDepartmentOverview(long customerNumber, int overviewType) throws ServerArchipelException {
		return departments("SELECT D.DEPARTMENT_ID FROM DEPARTMENT D, CUSTOMER C WHERE C.CUSTOMER_ID = D.CUSTOMER_ID AND C.CUSTOMERNUMBER = ?", customerNumber);
	}

	@Override
	public ArrayList<Department> getDepartmentsByCostCenter(long customerID, long costCenterID, long webUserID) throws ServerArchipelException {
		// customerID and costCenterID fill the department's conditions and webUserID the two
		// placeholders of OF_WEBUSER_DEPARTMENTS; inactive departments are included.
		return departments("SELECT X.DEPARTMENT_ID FROM DEPARTMENT X WHERE X.CUSTOMER_ID = ? AND X.COSTCENTER_ID = ?" + PDWEBUserCustomer.OF_WEBUSER_DEPARTMENTS, customerID, costCenterID,
				webUserID, webUserID);
	}

	@Override
	public ArrayList<Department> getDepartmentsByCostCenterForWeb(long customerID, long webUserID, long costCenterID) throws ServerArchipelException {
		// Takes webUserID before costCenterID, the reverse of getDepartmentsByCostCenter, so the
		// arguments are swapped back here.
		return getDepartmentsByCostCenter(customerID, costCenterID, webUserID);
	}

	/** The customer's departments that have rooms (DEPARTMENTROOM); onlyActive: its active ones only. */
	@Override
	public ArrayList<Department> getDepartmentsWithActiveRooms(long customerID, boolean onlyActive) throws ServerArchipelException {
		return departments(onlyActive, "SELECT D.DEPARTMENT_ID FROM DEPARTMENT D WHERE D.CUSTOMER_ID = ?"
				+ " AND EXISTS (SELECT 1 FROM DEPARTMENTROOM R WHERE R.DEPARTMENT_ID = D.DEPARTMENT_ID)", customerID);
	}

	@Override
	public ArrayList getDepartmentsWithRooms(long customerID) throws ServerArchipelException {
		// Uses the same rooms condition with no activity filter, so inactive departments with
		// rooms are included.
		return getDepartmentsWithActiveRooms(customerID, false);
	}

	@Override
	public long getFirstDepartmentIdForCustomer(long customerID) throws ServerArchipelException {
		// The inner query finds the customer's lowest department number and the outer one the
		// lowest id carrying that number, so duplicate numbers still give one id; customerID is
		// bound once for each placeholder. Example: number 2 with id 40, number 2 with id 35 and
		// number 5 with id 12 give 35.
		return selectLong("SELECT MIN(DEPARTMENT_ID) FROM DEPARTMENT WHERE CUSTOMER_ID = ? AND DEPARTMENTNUMBER = (SELECT MIN(DEPARTMENTNUMBER)"
				+ " FROM DEPARTMENT WHERE CUSTOMER_ID = ?)", 0, customerID, customerID);
	}

	@Override
	public long getFirstDistribPointIdForDepartment(long departmentID) throws ServerArchipelException {
		// Uses the same two-step minimum as getFirstDepartmentIdForCustomer, over the department's
		// distribution points, and returns 0 when the department has none.
		return selectLong("SELECT MIN(DISTRIBUTIONPOINT_ID) FROM DISTRIBUTIONPOINT WHERE DEPARTMENT_ID = ? AND DISTRIBUTIONPOINTNUMBER = (SELECT"
				+ " MIN(DISTRIBUTIONPOINTNUMBER) FROM DISTRIBUTIONPOINT WHERE DEPARTMENT_ID = ?)", 0, departmentID, departmentID);
	}

	@Override
	/** The departments of the customer with their delivery days, by number; only the active ones when asked. */
	public ArrayList getInfoCollection(long customerID, boolean onlyActive) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Conditions apply to DEPARTMENT's own columns; ACTIVE is compared with 1, the value
		// bindColumns stores for an active department.
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		if (onlyActive) {
			sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
		}
		return getCollection(sc);
	}

	@Override
	public ArrayList<Department> getInfoCollection(long customerID, boolean onlyActive, long webUserID) throws ServerArchipelException {
		// Binds customerID, then webUserID twice for the placeholders of OF_WEBUSER_DEPARTMENTS.
		return departments(onlyActive, "SELECT X.DEPARTMENT_ID FROM DEPARTMENT X WHERE X.CUSTOMER_ID = ?" + PDWEBUserCustomer.OF_WEBUSER_DEPARTMENTS, customerID, webUserID,
				webUserID);
	}

	@Override
	/**
	 * The customer's departments (only the active ones when asked), by number: those delivered from the plant
	 * department where one is given (above 0), with checkPWB only those with rooms, with loadDeliveryDays each with its
	 * delivery days. No department holds an allocation method, so the allocation arguments select the same departments.
	 */
	public ArrayList getInfoCollectionConsiderAllocationMethod(long customerID, boolean onlyActive, long plantDepartmentID, boolean considerAllocationMethod, int allowNonBulkDepDelVar, boolean checkPWB,
			boolean loadDeliveryDays) throws ServerArchipelException {
		// The rooms condition is added only with checkPWB; the plant condition is appended after
		// it, so plantDepartmentID binds after customerID in either case.
		String sql = "SELECT D.DEPARTMENT_ID FROM DEPARTMENT D WHERE D.CUSTOMER_ID = ?"
				+ (checkPWB ? " AND EXISTS (SELECT 1 FROM DEPARTMENTROOM R WHERE R.DEPARTMENT_ID = D.DEPARTMENT_ID)" : "");
		// A plantDepartmentID of 0 or less drops the plant condition, so departments delivered
		// from any plant are selected.
		ArrayList<Department> departments = plantDepartmentID > 0 ? departments(onlyActive, sql + FROM_PLANT_DEPARTMENT, customerID, plantDepartmentID)
				: departments(onlyActive, sql, customerID);
		if (loadDeliveryDays) {
			for (Department department : departments) {
				loadDetails(department);
			}
		}
		return departments;
	}

	@Override
	/** The day of the last delivery to the distribution point and its packing note; null when it has none. */
	public String getLastVisitInformation(long distributionPointID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Sorts by newest delivery date first and, among notes of the same day, by the highest
			// PACKINGNOTE_ID, so only the first row is read; notes without a delivery date are
			// left out.
			stmt = prepare("SELECT DELIVERYDATE, NOTENUMBER FROM PACKINGNOTE WHERE DISTRIBUTIONPOINT_ID = ? AND DELIVERYDATE IS NOT NULL"
					+ " ORDER BY DELIVERYDATE DESC, PACKINGNOTE_ID DESC", distributionPointID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// The date is formatted in the session's locale, or the JVM default when there is no
			// session, and placed with the note number into the msgLastVisit text of the resource
			// bundle.
			Session session = getSession();
			return MessageFormat.format(getResourceBundle().getString("msgLastVisit"),
					ABSUtil.getABSDateFormatted(session != null ? session.getLocale() : Locale.getDefault(), rs.getDate(1)), rs.getLong(2));
		} catch (SQLException e) {
			// If the handler returns, null comes back, which callers cannot tell apart from a
			// point without deliveries.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	/** Whether no other distribution point of the customer has the proof-of-visit barcode. */
	public boolean isBarcodeUniquePerCustomer(long customerID, String barcode, long distributionPointID) throws ServerArchipelException {
		// The point itself is excluded by its id, so a point that keeps its own barcode on update
		// still counts as unique. The count covers all departments of the customer only, so the
		// same barcode under another customer does not count.
		return selectLong("SELECT COUNT(*) FROM DISTRIBUTIONPOINT DP JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " WHERE D.CUSTOMER_ID = ? AND DP.PROOFOFVISITBARCODE = ? AND DP.DISTRIBUTIONPOINT_ID <> ?", 0L, customerID, barcode, distributionPointID) == 0;
	}

	/** The department's row with its details. */
	@Override
	public void loadInfo(PreparedStatement stmt, Department department) throws Exception {
		// The row is read first, so the department has its id and cost centre before loadDetails
		// uses them.
		super.loadInfo(stmt, department);
		loadDetails(department);
	}

	/** The department with its details, which its row's load reads already. */
	@Override
	public void load(Department department) throws ServerArchipelException {
		loadInfo(department);
	}

	/**
	 * The department's delivery days: those of its customer (of either type) on which it is not kept from deliveries;
	 * and its cost centre's code and description.
	 */
	@Override
	public void loadDetails(Department department) throws ServerArchipelException {
		// Delivery days are looked up by the department's id and the cost centre is loaded from
		// the id readColumns set, so both need the row to be read first.
		department.setAllDeliveryDays(loadDeliveryDays(department.getID()));
		pdCostCenter.loadInfo(department.getCostCenter());
	}

	/** The days of the week, as Day objects, on which the department's customer is delivered and the department is not kept from it. */
	@Override
	public ArrayList loadDeliveryDays(long departmentID) throws ServerArchipelException {
		// DISTINCT folds a day that the customer has under more than one delivery type into one
		// row, and NOT IN removes the department's no-delivery days. Example: customer days 1, 3,
		// 3 and 5 with department exclusion 3 give days 1 and 5, ascending by DAY_ID.
		return queryObjects("SELECT DISTINCT CDD.DAY_ID FROM CUSTOMERDELIVERYDAY CDD"
				+ " JOIN DEPARTMENT D ON D.CUSTOMER_ID = CDD.CUSTOMER_ID WHERE D.DEPARTMENT_ID = ? AND CDD.DAY_ID NOT IN"
				+ " (SELECT DAY_ID FROM DEPARTMENTNODELIVERYDAY WHERE DEPARTMENT_ID = D.DEPARTMENT_ID) ORDER BY CDD.DAY_ID", rs -> new Day(rs.getLong(1)),
				departmentID);
	}

	@Override
	/** The days of the week on which the department's customer is delivered with the type of merchandise (TYPEOFDELIVERYDAY) and the department is not kept from it. */
	public ArrayList loadDeliveryDaysWithMerchandise(long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		ArrayList<Day> days = new ArrayList<Day>();
		// Uses the same selection as loadDeliveryDays, limited to one TYPEOFDELIVERYDAY.
		for (Object id : selectColumn("SELECT DISTINCT CDD.DAY_ID FROM CUSTOMERDELIVERYDAY CDD JOIN DEPARTMENT D ON D.CUSTOMER_ID = CDD.CUSTOMER_ID WHERE D.DEPARTMENT_ID = ?"
				+ " AND CDD.TYPEOFDELIVERYDAY = ? AND CDD.DAY_ID NOT IN (SELECT DAY_ID FROM DEPARTMENTNODELIVERYDAY WHERE DEPARTMENT_ID = D.DEPARTMENT_ID) ORDER BY CDD.DAY_ID",
				departmentID, typeOfMerchandise)) {
			// selectColumn returns raw column values, so each id is taken as a Number and turned
			// into a Day.
			days.add(new Day(((Number) id).longValue()));
		}
		return days;
	}

	/** Replaces the days of its customer's on which the department gets no deliveries by the days given. */
	@Override
	public void storeDeliveryDays(long departmentID, ArrayList noDeliveryDays) throws ServerArchipelException {
		PreparedStatement delete = null;
		PreparedStatement insert = null;
		try {
			// Every existing exclusion is deleted before the given ones are inserted, so the list
			// is the full new set; an empty list leaves the department delivered on all of its
			// customer's days.
			delete = Transaction.getConnection().prepareStatement("DELETE FROM DEPARTMENTNODELIVERYDAY WHERE DEPARTMENT_ID = ?");
			delete.setLong(1, departmentID);
			delete.executeUpdate();
			// The insert is prepared once and reused for each day.
			insert = Transaction.getConnection().prepareStatement("INSERT INTO DEPARTMENTNODELIVERYDAY (DEPARTMENT_ID, DAY_ID, SYSTEMUSER_ID, TIMESTAMP)"
					+ " VALUES (?, ?, ?, ?)");
			for (Object day : noDeliveryDays) {
				insert.setLong(1, departmentID);
				// Each element must be a Day, because anything else fails the cast; each row
				// records the current system user and the current time.
				insert.setLong(2, ((Day) day).getID());
				insert.setLong(3, getSysUserID());
				insert.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				insert.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(delete, insert);
		}
	}

	@Override
	public void updateOccupancy(long departmentID, short occupancy) throws ServerArchipelException {
		// Writes only OCCUPANCY for that DEPARTMENT_ID through updateColumn and leaves the other
		// columns alone.
		updateColumn("DEPARTMENT", "OCCUPANCY", departmentID, Short.valueOf(occupancy));
	}

	/** The departments whose ids the query gives, by customer and number. */
	private ArrayList<Department> departments(String sql, Object... values) throws ServerArchipelException {
		// Returns every department the query names, active or not.
		return departments(false, sql, values);
	}

	/** As departments(sql, values), only the active ones where onlyActive. */
	private ArrayList<Department> departments(boolean onlyActive, String sql, Object... values) throws ServerArchipelException {
		ArrayList<Object> ids = selectColumn(sql, values);
		// An empty id list returns at once, so an IN condition is never built with no values.
		if (ids.isEmpty()) {
			return new ArrayList<Department>();
		}
		SelectionCriteria sc = new SelectionCriteria();
		// The ids are reloaded through getCollection, so the result follows its ordering rather
		// than that of the finder's SQL, and each department gets its details. Example: ids 7 and
		// 3 from the finder come back in customer and number order.
		sc.addCondition("DEPARTMENT_ID", SelectionCriteria.IN, ids, SelectionCriteria.AND);
		if (onlyActive) {
			sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
		}
		return getCollection(sc);
	}
}
