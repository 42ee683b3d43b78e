package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.WebEventType;
import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;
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
public class PDWebPortalEvent extends PersistenceDelegate<WebPortalEvent> implements IPDWebPortalEvent {

	private static final String SELECT = "select WEBPORTALEVENT_ID, WEBEVENTTYPE, EVENTDATE, WEBUSER_ID, PLANT_ID, SESSIONNUMBER, CUSTOMER_ID, DETAILS, DIALOG_ID, SYSTEMUSER_ID, TIMESTAMP from WEBPORTALEVENT";

	public PDWebPortalEvent() {
		CREATE = "insert into WEBPORTALEVENT (WEBPORTALEVENT_ID, WEBEVENTTYPE, EVENTDATE, WEBUSER_ID, PLANT_ID, SESSIONNUMBER, CUSTOMER_ID, DETAILS, DIALOG_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
		STORE = "update WEBPORTALEVENT set WEBEVENTTYPE = ?, EVENTDATE = ?, WEBUSER_ID = ?, PLANT_ID = ?, SESSIONNUMBER = ?, CUSTOMER_ID = ?, DETAILS = ?, DIALOG_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBPORTALEVENT_ID = ?";
		REMOVE = "delete from WEBPORTALEVENT where WEBPORTALEVENT_ID = ?";
		LOAD = SELECT + " where WEBPORTALEVENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBPORTALEVENT where WEBPORTALEVENT_ID = ? for update";
	}

	private static void read(ResultSet rs, WebPortalEvent po) throws SQLException {
		int index = 2;
		int webEventType = rs.getInt(index++);
		po.setWebEventType(rs.wasNull() ? null : WebEventType.fromCode(webEventType));
		po.setEventDate(rs.getDate(index++));
		long webUserID = rs.getLong(index++);
		po.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		long plantID = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(plantID));
		po.setSessionNumber(rs.getLong(index++));
		long customerID = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setDetails(rs.getString(index++));
		long webMenuDialogID = rs.getLong(index++);
		po.setWebMenuDialog(rs.wasNull() ? null : new Dialogs(webMenuDialogID));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebPortalEvent po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, WebPortalEvent po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "WEBPORTALEVENT");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getWebEventType() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setInt(index++, po.getWebEventType().getCode());
		}
		stmt.setDate(index++, po.getEventDate());
		if (po.getWebUser() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getWebUser().getID());
		}
		if (po.getPlant() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getPlant().getID());
		}
		stmt.setLong(index++, po.getSessionNumber());
		if (po.getCustomer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getCustomer().getID());
		}
		stmt.setString(index++, po.getDetails());
		if (po.getWebMenuDialog() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getWebMenuDialog().getID());
		}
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
	public long create(PreparedStatement stmt, WebPortalEvent po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WebPortalEvent po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<WebPortalEvent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebPortalEvent> al = new ArrayList<WebPortalEvent>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by WEBPORTALEVENT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebPortalEvent po = new WebPortalEvent(rs.getLong(1));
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
}
