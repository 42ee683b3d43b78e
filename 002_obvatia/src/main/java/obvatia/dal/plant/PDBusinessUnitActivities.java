package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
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
public class PDBusinessUnitActivities extends PersistenceDelegate<BusinessUnitActivities> implements IPDBusinessUnitActivities {

	private static final String SELECT = "select BUSINESSUNITACTIVITIES_ID, ACTIVITY_ID, BUSINESSUNIT_ID, INVOICEDBYBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP from BUSINESSUNITACTIVITIES";

	public PDBusinessUnitActivities() {
		CREATE = "insert into BUSINESSUNITACTIVITIES (BUSINESSUNITACTIVITIES_ID, ACTIVITY_ID, BUSINESSUNIT_ID, INVOICEDBYBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update BUSINESSUNITACTIVITIES set ACTIVITY_ID = ?, BUSINESSUNIT_ID = ?, INVOICEDBYBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUSINESSUNITACTIVITIES_ID = ?";
		REMOVE = "delete from BUSINESSUNITACTIVITIES where BUSINESSUNITACTIVITIES_ID = ?";
		LOAD = SELECT + " where BUSINESSUNITACTIVITIES_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BUSINESSUNITACTIVITIES where BUSINESSUNITACTIVITIES_ID = ? for update";
	}

	private static void read(ResultSet rs, BusinessUnitActivities po) throws SQLException {
		int index = 2;
		po.setActivityID(rs.getLong(index++));
		long businessUnitID = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long invoicedbyBussinesUnitID = rs.getLong(index++);
		po.setInvoicedbyBussinesUnit(rs.wasNull() ? null : new BusinessUnit(invoicedbyBussinesUnitID));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BusinessUnitActivities po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, BusinessUnitActivities po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "BUSINESSUNITACTIVITIES");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, po.getActivityID());
		if (po.getBusinessUnit() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getBusinessUnit().getID());
		}
		if (po.getInvoicedbyBussinesUnit() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getInvoicedbyBussinesUnit().getID());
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
	public long create(PreparedStatement stmt, BusinessUnitActivities po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, BusinessUnitActivities po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<BusinessUnitActivities> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BusinessUnitActivities> al = new ArrayList<BusinessUnitActivities>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by BUSINESSUNITACTIVITIES_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnitActivities po = new BusinessUnitActivities(rs.getLong(1));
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
	 * The entry of the activity for the business unit, or null.
	 */
	public BusinessUnitActivities loadBUA(long activityID, long businessUnitID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("ACTIVITY_ID", SelectionCriteria.EQUAL, Long.valueOf(activityID), SelectionCriteria.AND);
		sc.addCondition("BUSINESSUNIT_ID", SelectionCriteria.EQUAL, Long.valueOf(businessUnitID), SelectionCriteria.AND);
		ArrayList<BusinessUnitActivities> found = getCollection(sc);
		return found.isEmpty() ? null : found.get(0);
	}
}
