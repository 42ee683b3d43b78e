package obvatia.dal.x;

import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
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

import org.springframework.stereotype.Repository;

@Repository
public class PDSystemUserWebGridSettings extends PersistenceDelegate<SystemUserWebGridSettings> implements IPDSystemUserWebGridSettings {

	private static final String SELECT = "select SYSTEMUSERWEBGRIDSETTINGS_ID, COMPONENT, SETTINGVALUE, SYSTEMUSER_ID, TIMESTAMP from SYSTEMUSERWEBGRIDSETTINGS";

	public PDSystemUserWebGridSettings() {
		CREATE = "insert into SYSTEMUSERWEBGRIDSETTINGS (SYSTEMUSERWEBGRIDSETTINGS_ID, COMPONENT, SETTINGVALUE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update SYSTEMUSERWEBGRIDSETTINGS set COMPONENT = ?, SETTINGVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SYSTEMUSERWEBGRIDSETTINGS_ID = ?";
		REMOVE = "delete from SYSTEMUSERWEBGRIDSETTINGS where SYSTEMUSERWEBGRIDSETTINGS_ID = ?";
		LOAD = SELECT + " where SYSTEMUSERWEBGRIDSETTINGS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SYSTEMUSERWEBGRIDSETTINGS where SYSTEMUSERWEBGRIDSETTINGS_ID = ? for update";
	}

	private static void read(ResultSet rs, SystemUserWebGridSettings po) throws SQLException {
		int index = 2;
		po.setComponent(rs.getString(index++));
		po.setValue(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SystemUserWebGridSettings po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, SystemUserWebGridSettings po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "SYSTEMUSERWEBGRIDSETTINGS");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getComponent());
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
	public long create(PreparedStatement stmt, SystemUserWebGridSettings po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SystemUserWebGridSettings po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<SystemUserWebGridSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SystemUserWebGridSettings> al = new ArrayList<SystemUserWebGridSettings>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by SYSTEMUSERWEBGRIDSETTINGS_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SystemUserWebGridSettings po = new SystemUserWebGridSettings(rs.getLong(1));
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

	public SystemUserWebGridSettings findGridSettingsBySystemUserAndPage(long sysUserID, String component) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("SYSTEMUSER_ID", SelectionCriteria.EQUAL, Long.valueOf(sysUserID), SelectionCriteria.AND);
		sc.addCondition("COMPONENT", SelectionCriteria.EQUAL, component, SelectionCriteria.AND);
		ArrayList<SystemUserWebGridSettings> found = getCollection(sc);
		return found.isEmpty() ? null : found.get(0);
	}
}
