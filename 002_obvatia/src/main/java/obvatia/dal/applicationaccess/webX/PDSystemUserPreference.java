package obvatia.dal.applicationaccess.webX;

import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

@Repository
public class PDSystemUserPreference extends PersistenceDelegate<SystemUserPreference> implements IPDSystemUserPreference {

	private static final String SELECT = "select SYSTEMUSERPREFERENCE_ID, PREFERENCEKEY, SETTINGVALUE, SYSTEMUSER_ID, TIMESTAMP from SYSTEMUSERPREFERENCE";

	public PDSystemUserPreference() {
		CREATE = "insert into SYSTEMUSERPREFERENCE (SYSTEMUSERPREFERENCE_ID, PREFERENCEKEY, SETTINGVALUE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update SYSTEMUSERPREFERENCE set PREFERENCEKEY = ?, SETTINGVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SYSTEMUSERPREFERENCE_ID = ?";
		REMOVE = "delete from SYSTEMUSERPREFERENCE where SYSTEMUSERPREFERENCE_ID = ?";
		LOAD = SELECT + " where SYSTEMUSERPREFERENCE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SYSTEMUSERPREFERENCE where SYSTEMUSERPREFERENCE_ID = ? for update";
	}

	private static void read(ResultSet rs, SystemUserPreference po) throws SQLException {
		int index = 2;
		po.setPreferenceKey(rs.getString(index++));
		po.setValue(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SystemUserPreference po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, SystemUserPreference po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "SYSTEMUSERPREFERENCE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getPreferenceKey());
		stmt.setString(index++, po.getValue());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, SystemUserPreference po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SystemUserPreference po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<SystemUserPreference> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SystemUserPreference> al = new ArrayList<SystemUserPreference>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by PREFERENCEKEY");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SystemUserPreference po = new SystemUserPreference(rs.getLong(1));
				read(rs, po);
				po.setDbFlag('X');
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The preferences of the system user, by key.
	 */
	public HashMap<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("SYSTEMUSER_ID", SelectionCriteria.EQUAL, Long.valueOf(sysUserID), SelectionCriteria.AND);
		HashMap<String, SystemUserPreference> preferences = new HashMap<String, SystemUserPreference>();
		for (SystemUserPreference preference : getCollection(sc)) {
			preferences.put(preference.getPreferenceKey(), preference);
		}
		return preferences;
	}
}
