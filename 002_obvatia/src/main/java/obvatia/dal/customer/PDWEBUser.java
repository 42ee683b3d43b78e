/*
 * Persists web portal users in WEBUSER through PersistenceDelegate, which gets the four SQL
 * statements from the constructor and the create, store and loadInfo callbacks that bind and read
 * in that SQL's column order. Criteria queries and loadInfo share one reader, so the select lists
 * and read must change together. Passwords, the login flag and the e-mail address are written by
 * single-column updates outside the row. The lookups of a user's customers, departments, delivery
 * points and distribution points build IN criteria from id queries and pass them to the other
 * delegates, skipping the call when the list is empty.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The WEBUSER rows: a user of the web portal, by login name, with the plant it belongs to, its e-mail
 * address and its password (written and checked apart from the rest of the row).
 */
@Repository
public class PDWEBUser extends PersistenceDelegate<WEBUser> implements IPDWEBUser {

	/**
	 * The insert, the selects, bindColumns and read all follow this order: LOGINNAME,
	 * EMAILADDRESS, PLANT_ID.
	 */
	private static final String COLUMNS = "LOGINNAME, EMAILADDRESS, PLANT_ID";
	/** The scheme of the stored password (none: the current one) and a password converted from an earlier system, read with the row. */
	private static final String PASSWORD_STATE = "PASSWORDENCRYPTION, CONVERTEDPASSWORD";

	/**
	 * These are the delegates that the customer, delivery point, department and distribution point
	 * lookups hand their ids or criteria to.
	 */
	private IPDCustomer pdCustomer;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;

	public PDWEBUser() {
		// The insert takes six parameters: id, the three COLUMNS, system user and timestamp. The
		// update ends with WEBUSER_ID, so store binds the id last.
		super("INSERT INTO WEBUSER (WEBUSER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(6) + ")",
				"UPDATE WEBUSER SET LOGINNAME = ?, EMAILADDRESS = ?, PLANT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE WEBUSER_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, " + PASSWORD_STATE + " FROM WEBUSER WHERE WEBUSER_ID = ?",
				"DELETE FROM WEBUSER WHERE WEBUSER_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, WEBUser webUser, long sysUserID) throws Exception {
		// The id is drawn from getTableNextID on the transaction's connection before the insert
		// and is returned to the caller.
		long id = getTableNextID(Transaction.getConnection(), "WEBUSER");
		stmt.setLong(1, id);
		// bindColumns fills parameters 2 to 4 and returns 5, which is where the system user goes.
		int index = bindColumns(stmt, 2, webUser);
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server clock at write time, not a value taken from the object.
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WEBUser webUser, long sysUserID) throws Exception {
		// The parameters run 1 to 3 for the columns, 4 for the system user, 5 for the timestamp
		// and 6 for the WEBUSER_ID of the where clause.
		int index = bindColumns(stmt, 1, webUser);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, webUser.getID());
		stmt.executeUpdate();
	}

	private int bindColumns(PreparedStatement stmt, int index, WEBUser webUser) throws SQLException {
		stmt.setString(index++, webUser.getLoginName());
		stmt.setString(index++, webUser.getEmailAddress());
		// A plant with an id of 0 or less is stored as NULL, the same as no plant, so read gives
		// it back as null.
		if (webUser.getPlant() == null || webUser.getPlant().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, webUser.getPlant().getID());
		}
		return index;
	}

	/** Reads COLUMNS, SYSTEMUSER_ID, TIMESTAMP and PASSWORD_STATE from index on. */
	private void read(ResultSet rs, int index, WEBUser webUser) throws SQLException {
		webUser.setLoginName(rs.getString(index++));
		webUser.setEmailAddress(rs.getString(index++));
		// getLong returns 0 for NULL, so wasNull must be checked right after it to tell no plant
		// apart from a stored value.
		long plantID = rs.getLong(index++);
		webUser.setPlant(rs.wasNull() ? null : new Plant(plantID));
		webUser.setSystemUserID(rs.getLong(index++));
		webUser.setTimestamp(rs.getTimestamp(index++));
		// The two password-state columns are read here but never bound by bindColumns, so create
		// and store leave them as they are.
		webUser.setPasswordEncryption(rs.getString(index++));
		webUser.setConvertedPassword(rs.getString(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WEBUser webUser) throws Exception {
		stmt.setLong(1, webUser.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// A missing row is reported as an SQLException that carries
			// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, webUser);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The web users that the criteria select (LOGINNAME, PLANT_ID ...), by login name. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WEBUser> al = new ArrayList<WEBUser>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null where means there are no conditions, so the statement gets no WHERE clause
			// and no variables are bound.
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("SELECT WEBUSER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, " + PASSWORD_STATE + " FROM WEBUSER"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY LOGINNAME");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// WEBUSER_ID is column 1 here, so read starts at column 2, whereas loadInfo starts
				// it at 1.
				WEBUser webUser = new WEBUser(rs.getLong(1));
				read(rs, 2, webUser);
				al.add(webUser);
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, the users read so far are still
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Whether the criteria's list for the field (IN) holds any value. */
	private static boolean inList(SelectionCriteria sc, String field) {
		// The cast requires that the field's condition value is a List, as it is after an IN
		// condition is added. The callers test this so that an empty IN list never reaches
		// getCollection.
		return !((List<?>) sc.getConditionForField(field).getValue()).isEmpty();
	}

	/** The web user with the login name, null when there is none. */
	@Override
	public WEBUser getWEBUserByLoginName(String loginName) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// If more than one row has the login name, the first row returned is the one that wins.
		sc.addCondition("LOGINNAME", SelectionCriteria.EQUAL, loginName, SelectionCriteria.AND);
		ArrayList al = getCollection(sc);
		return al.isEmpty() ? null : (WEBUser) al.get(0);
	}

	@Override
	public void changeEmailAddress(long webUserID, String emailAddress) throws ServerArchipelException {
		updateColumn("WEBUSER", "EMAILADDRESS", webUserID, emailAddress);
	}

	@Override
	public void changePassword(long webUserID, String password) throws ServerArchipelException {
		// The password is stored as given, and PASSWORDENCRYPTION is cleared so the row counts as
		// being on the current scheme.
		update("UPDATE WEBUSER SET PASSWORD = ?, PASSWORDENCRYPTION = NULL WHERE WEBUSER_ID = ?", password, webUserID);
	}

	@Override
	public void updatePassword(long webUserID, String password) throws ServerArchipelException {
		// This method does the same as changePassword.
		changePassword(webUserID, password);
	}

	/** Whether the password is the web user's current one. */
	@Override
	public boolean checkOldPassword(long webUserID, String password) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT PASSWORD FROM WEBUSER WHERE WEBUSER_ID = ?");
			stmt.setLong(1, webUserID);
			rs = stmt.executeQuery();
			// The password is compared with the stored value by plain string equality. No row, or
			// a null password, gives false.
			return rs.next() && password != null && password.equals(rs.getString(1));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean checkForConvertedPassword(String loginName, String password) throws ServerArchipelException {
		// The user's password is switched only when the login name and the converted password both
		// match. The converted value then becomes PASSWORD and is cleared, so a second call with
		// the same password returns false.
		if (selectValue("SELECT 1 FROM WEBUSER WHERE LOGINNAME = ? AND CONVERTEDPASSWORD = ?", loginName, password) == null) {
			return false;
		}
		update("UPDATE WEBUSER SET PASSWORD = CONVERTEDPASSWORD, CONVERTEDPASSWORD = NULL, PASSWORDENCRYPTION = NULL WHERE LOGINNAME = ?", loginName);
		return true;
	}

	@Override
	public void cleanUpWEBSession(String sessionID, boolean newWebApp) throws ServerArchipelException {
		// The new-app flag is matched as Y or N.
		update("DELETE FROM WEBUSERSESSION WHERE SESSIONID = ? AND NEWWEBAPP = ?", sessionID, newWebApp ? "Y" : "N");
	}

	@Override
	public void cleanUpWEBSessions(boolean newWebApp) throws ServerArchipelException {
		update("DELETE FROM WEBUSERSESSION WHERE NEWWEBAPP = ?", newWebApp ? "Y" : "N");
		// LOGGEDIN is reset for every web user, whichever app flag was passed.
		update("UPDATE WEBUSER SET LOGGEDIN = ?", "N");
	}

	@Override
	public ArrayList<Customer> getAllCustomersForWEBPortalUser(long webUserID, boolean onlyActive) throws ServerArchipelException {
		ArrayList<Customer> customers = new ArrayList<Customer>();
		// With onlyActive set, a customer counts while DATEINACTIVE is null or still in the
		// future. Each id is then loaded by pdCustomer, one at a time.
		for (Object row : selectColumn("SELECT C.CUSTOMER_ID FROM CUSTOMER C, WEBUSERCUSTOMER WUC WHERE WUC.CUSTOMER_ID = C.CUSTOMER_ID AND WUC.WEBUSER_ID = ?"
				+ (onlyActive ? " AND (C.DATEINACTIVE IS NULL OR C.DATEINACTIVE > CURRENT_DATE)" : "") + " ORDER BY C.CUSTOMERNUMBER", webUserID)) {
			Customer customer = new Customer(((Number) row).longValue());
			pdCustomer.loadInfo(customer);
			customers.add(customer);
		}
		return customers;
	}

	@Override
	public ArrayList<DeliveryPoint> getAllDeliveryPointsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// These are the delivery points of the distribution points in the customer's departments
		// that the user may see. OF_WEBUSER_DEPARTMENTS needs the DEPARTMENT alias X and the web
		// user id twice, hence the arguments customerID, webUserID, webUserID.
		sc.addCondition("DELIVERYPOINT_ID", SelectionCriteria.IN, selectColumn("SELECT DISTINCT DP.DELIVERYPOINT_ID FROM DISTRIBUTIONPOINT DP, DEPARTMENT X"
				+ " WHERE X.DEPARTMENT_ID = DP.DEPARTMENT_ID AND X.CUSTOMER_ID = ?" + PDWEBUserCustomer.OF_WEBUSER_DEPARTMENTS, customerID, webUserID, webUserID),
				SelectionCriteria.AND);
		return inList(sc, "DELIVERYPOINT_ID") ? pdDeliveryPoint.getCollection(sc) : new ArrayList<DeliveryPoint>();
	}

	@Override
	public ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Only the departments linked explicitly are taken here, so a user limited to no
		// department gets an empty list, unlike the delivery point lookup, which treats that case
		// as all departments.
		sc.addCondition("DEPARTMENT_ID", SelectionCriteria.IN, selectColumn("SELECT WUD.DEPARTMENT_ID FROM WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD"
				+ " WHERE WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID AND WUC.WEBUSER_ID = ? AND WUC.CUSTOMER_ID = ?", webUserID, customerID),
				SelectionCriteria.AND);
		return inList(sc, "DEPARTMENT_ID") ? pdDepartment.getCollection(sc) : new ArrayList<Department>();
	}

	@Override
	public List<DistributionPoint> getAllDistributionPointsForWebUser(List<Long> departmentIDs, List<Long> customerIDs) throws ServerArchipelException {
		// The department ids are copied so the caller's list is not changed, and every department
		// of each customer is added. An id can appear more than once.
		ArrayList<Object> departments = new ArrayList<Object>(departmentIDs);
		for (Long customerID : customerIDs) {
			departments.addAll(selectColumn("SELECT DEPARTMENT_ID FROM DEPARTMENT WHERE CUSTOMER_ID = ?", customerID));
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DEPARTMENT_ID", SelectionCriteria.IN, departments, SelectionCriteria.AND);
		return inList(sc, "DEPARTMENT_ID") ? pdDistributionPoint.getCollection(sc) : new ArrayList<DistributionPoint>();
	}

	/** The web user of the login name and password; NoDataFoundException when none matches, as a load of no row. */
	@Override
	public WEBUser getWEBUserByLoginInfo(String loginName, String password) throws ServerArchipelException {
		// An unknown login name and a wrong password give the same exception.
		WEBUser webUser = getWEBUserByLoginName(loginName);
		if (webUser == null || !checkOldPassword(webUser.getID(), password)) {
			throw new NoDataFoundException("No web user " + loginName + " with this password");
		}
		return webUser;
	}

	@Override
	public WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException {
		return getWEBUserByLoginName("ABSWEBTEST");
	}

	@Override
	public long getWEBUserPlantID(long webUserID) throws ServerArchipelException {
		// 0 is passed as the value returned when the query yields nothing, for example when there
		// is no such user.
		return selectLong("SELECT PLANT_ID FROM WEBUSER WHERE WEBUSER_ID = ?", 0, webUserID);
	}

	@Override
	public WEBUser getWebUserCustomerLinked(long customerID, long webUserID) throws ServerArchipelException {
		// The user is loaded only when a WEBUSERCUSTOMER row links the user to the customer.
		if (selectValue("SELECT 1 FROM WEBUSERCUSTOMER WHERE CUSTOMER_ID = ? AND WEBUSER_ID = ?", customerID, webUserID) == null) {
			return null;
		}
		WEBUser webUser = new WEBUser(webUserID);
		load(webUser);
		return webUser;
	}

	@Override
	public List<WEBUser> getWebUsersThatUseItemDispense(long plantID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The users are those of the plant that are linked to any customer that has a garment
		// dispenser.
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plantID), SelectionCriteria.AND);
		sc.addCondition("WEBUSER_ID", SelectionCriteria.IN, selectColumn("SELECT DISTINCT WUC.WEBUSER_ID FROM WEBUSERCUSTOMER WUC, GARMENTDISPENSER GD"
				+ " WHERE GD.CUSTOMER_ID = WUC.CUSTOMER_ID"), SelectionCriteria.AND);
		return inList(sc, "WEBUSER_ID") ? getCollection(sc) : new ArrayList<WEBUser>();
	}

	@Override
	public Object loadLanguagePerWebUser(WEBUser webUser) throws ServerArchipelException {
		long languageID = selectLong("SELECT LANGUAGE_ID FROM WEBUSER WHERE WEBUSER_ID = ?", 0, webUser.getID());
		// A LANGUAGE_ID of 0 or less is set as no language, and the method returns whatever it
		// set.
		webUser.setLanguage(languageID > 0 ? new Language(languageID) : null);
		return webUser.getLanguage();
	}

	@Override
	public void updatePasswordForConvertedWebUser(long webUserID, Object convertedPassword) throws ServerArchipelException {
		updateColumn("WEBUSER", "CONVERTEDPASSWORD", webUserID, convertedPassword);
	}

	@Override
	public void updateWebUserForLogInLogOff(long webUserID, boolean loggedIn) throws ServerArchipelException {
		// The login state is stored as Y or N.
		updateColumn("WEBUSER", "LOGGEDIN", webUserID, loggedIn ? "Y" : "N");
	}

	@Override
	public void webUserCustomerSelected(long webUserSessionID, long customerID) throws ServerArchipelException {
		// The selected customer is recorded on the session row given by its id.
		update("UPDATE WEBUSERSESSION SET CUSTOMER_ID = ? WHERE WEBUSERSESSION_ID = ?", customerID, webUserSessionID);
	}

}
