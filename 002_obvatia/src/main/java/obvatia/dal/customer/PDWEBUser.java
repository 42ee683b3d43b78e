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
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The WEBUSER rows: a user of the web portal, by login name, with the plant it belongs to, its e-mail
 * address and its password (written and checked apart from the rest of the row).
 */
@Repository
public class PDWEBUser extends PersistenceDelegate<WEBUser> implements IPDWEBUser {

	private static final String COLUMNS = "LOGINNAME, EMAILADDRESS, PLANT_ID";

	public PDWEBUser() {
		super("INSERT INTO WEBUSER (WEBUSER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(6) + ")",
				"UPDATE WEBUSER SET LOGINNAME = ?, EMAILADDRESS = ?, PLANT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE WEBUSER_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM WEBUSER WHERE WEBUSER_ID = ?",
				"DELETE FROM WEBUSER WHERE WEBUSER_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, WEBUser webUser, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WEBUSER");
		stmt.setLong(1, id);
		int index = bindColumns(stmt, 2, webUser);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WEBUser webUser, long sysUserID) throws Exception {
		int index = bindColumns(stmt, 1, webUser);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, webUser.getID());
		stmt.executeUpdate();
	}

	private int bindColumns(PreparedStatement stmt, int index, WEBUser webUser) throws SQLException {
		stmt.setString(index++, webUser.getLoginName());
		stmt.setString(index++, webUser.getEmailAddress());
		if (webUser.getPlant() == null || webUser.getPlant().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, webUser.getPlant().getID());
		}
		return index;
	}

	/** Reads COLUMNS, SYSTEMUSER_ID and TIMESTAMP from index on. */
	private void read(ResultSet rs, int index, WEBUser webUser) throws SQLException {
		webUser.setLoginName(rs.getString(index++));
		webUser.setEmailAddress(rs.getString(index++));
		long plantID = rs.getLong(index++);
		webUser.setPlant(rs.wasNull() ? null : new Plant(plantID));
		webUser.setSystemUserID(rs.getLong(index++));
		webUser.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WEBUser webUser) throws Exception {
		stmt.setLong(1, webUser.getID());
		ResultSet rs = stmt.executeQuery();
		try {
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
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("SELECT WEBUSER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM WEBUSER"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY LOGINNAME");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WEBUser webUser = new WEBUser(rs.getLong(1));
				read(rs, 2, webUser);
				al.add(webUser);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The web user with the login name, null when there is none. */
	@Override
	public WEBUser getWEBUserByLoginName(String loginName) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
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
		updateColumn("WEBUSER", "PASSWORD", webUserID, password);
	}

	@Override
	public void updatePassword(long webUserID, String password) throws ServerArchipelException {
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
		throw new UnsupportedOperationException("PDWEBUser.checkForConvertedPassword");
	}

	@Override
	public void cleanUpWEBSession(String sessionID, boolean newWebApp) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.cleanUpWEBSession");
	}

	@Override
	public void cleanUpWEBSessions(boolean newWebApp) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.cleanUpWEBSessions");
	}

	@Override
	public ArrayList<Customer> getAllCustomersForWEBPortalUser(long webUserID, boolean onlyActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.getAllCustomersForWEBPortalUser");
	}

	@Override
	public ArrayList<DeliveryPoint> getAllDeliveryPointsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.getAllDeliveryPointsForWEBUserAndCustomer");
	}

	@Override
	public ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.getAllDepartmentsForWEBUserAndCustomer");
	}

	@Override
	public List<DistributionPoint> getAllDistributionPointsForWebUser(List<Long> customerIDs, List<Long> departmentIDs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.getAllDistributionPointsForWebUser");
	}

	@Override
	public WEBUser getWEBUserByLoginInfo(String loginName, String password) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.getWEBUserByLoginInfo");
	}

	@Override
	public WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.getWEBUserForABSWEBTEST");
	}

	@Override
	public long getWEBUserPlantID(long webUserID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.getWEBUserPlantID");
	}

	@Override
	public WEBUser getWebUserCustomerLinked(long customerID, long webUserID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.getWebUserCustomerLinked");
	}

	@Override
	public List<WEBUser> getWebUsersThatUseItemDispense(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.getWebUsersThatUseItemDispense");
	}

	@Override
	public Object loadLanguagePerWebUser(WEBUser webUser) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.loadLanguagePerWebUser");
	}

	@Override
	public void updatePasswordForConvertedWebUser(long webUserID, Object convertedPassword) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.updatePasswordForConvertedWebUser");
	}

	@Override
	public void updateWebUserForLogInLogOff(long webUserID, boolean loggedIn) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.updateWebUserForLogInLogOff");
	}

	@Override
	public void webUserCustomerSelected(long webUserSessionID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWEBUser.webUserCustomerSelected");
	}

}
