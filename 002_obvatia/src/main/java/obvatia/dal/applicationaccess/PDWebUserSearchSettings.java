package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebUserSearchSettings;
import obvatia.bl.customer.WEBUser;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDWebUserSearchSettings extends PersistenceDelegate<WebUserSearchSettings> implements IPDWebUserSearchSettings {

	private static final String SELECT = "select WEBUSERSEARCHSETTINGS_ID, WEBUSER_ID, PAGE, PROPERTY, SETTINGVALUE, SYSTEMUSER_ID, TIMESTAMP from WEBUSERSEARCHSETTINGS";

	public PDWebUserSearchSettings() {
		CREATE = "insert into WEBUSERSEARCHSETTINGS (WEBUSERSEARCHSETTINGS_ID, WEBUSER_ID, PAGE, PROPERTY, SETTINGVALUE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update WEBUSERSEARCHSETTINGS set WEBUSER_ID = ?, PAGE = ?, PROPERTY = ?, SETTINGVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSERSEARCHSETTINGS_ID = ?";
		REMOVE = "delete from WEBUSERSEARCHSETTINGS where WEBUSERSEARCHSETTINGS_ID = ?";
		LOAD = SELECT + " where WEBUSERSEARCHSETTINGS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBUSERSEARCHSETTINGS where WEBUSERSEARCHSETTINGS_ID = ? for update";
	}

	private static void read(ResultSet rs, WebUserSearchSettings po) throws SQLException {
		int index = 2;
		long webUserID = rs.getLong(index++);
		po.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		po.setPage(rs.getString(index++));
		po.setProperty(rs.getString(index++));
		po.setValue(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebUserSearchSettings po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, WebUserSearchSettings po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "WEBUSERSEARCHSETTINGS");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getWebUser() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getWebUser().getID());
		}
		stmt.setString(index++, po.getPage());
		stmt.setString(index++, po.getProperty());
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
	public long create(PreparedStatement stmt, WebUserSearchSettings po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WebUserSearchSettings po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<WebUserSearchSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebUserSearchSettings> al = new ArrayList<WebUserSearchSettings>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by WEBUSERSEARCHSETTINGS_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebUserSearchSettings po = new WebUserSearchSettings(rs.getLong(1));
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

	public WebUserSearchSettings getByWebUserIDPageAndProperty(long webUserID, String page, String property) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WEBUSER_ID", SelectionCriteria.EQUAL, Long.valueOf(webUserID), SelectionCriteria.AND);
		sc.addCondition("PAGE", SelectionCriteria.EQUAL, page, SelectionCriteria.AND);
		sc.addCondition("PROPERTY", SelectionCriteria.EQUAL, property, SelectionCriteria.AND);
		ArrayList<WebUserSearchSettings> found = getCollection(sc);
		return found.isEmpty() ? null : found.get(0);
	}
}
