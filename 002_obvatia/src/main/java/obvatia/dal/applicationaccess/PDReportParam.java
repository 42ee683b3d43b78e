package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportParam;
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
public class PDReportParam extends PersistenceDelegate<ReportParam> implements IPDReportParam {

	private static final String SELECT = "select REPORTPARAM_ID, REPORTRUN_ID, KEYVALUE, SEQUENCE, NUMBER1VALUE, NUMBER4VALUE, STRINGVALUE2, SYSTEMUSER_ID, TIMESTAMP from REPORTPARAM";

	public PDReportParam() {
		CREATE = "insert into REPORTPARAM (REPORTPARAM_ID, REPORTRUN_ID, KEYVALUE, SEQUENCE, NUMBER1VALUE, NUMBER4VALUE, STRINGVALUE2, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update REPORTPARAM set REPORTRUN_ID = ?, KEYVALUE = ?, SEQUENCE = ?, NUMBER1VALUE = ?, NUMBER4VALUE = ?, STRINGVALUE2 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where REPORTPARAM_ID = ?";
		REMOVE = "delete from REPORTPARAM where REPORTPARAM_ID = ?";
		LOAD = SELECT + " where REPORTPARAM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from REPORTPARAM where REPORTPARAM_ID = ? for update";
	}

	private static void read(ResultSet rs, ReportParam po) throws SQLException {
		int index = 2;
		po.setReportRunID(rs.getLong(index++));
		po.setKeyValue(rs.getLong(index++));
		po.setSequence(rs.getInt(index++));
		po.setNumber1Value(rs.getLong(index++));
		po.setNumber4Value(rs.getLong(index++));
		po.setStringValue2(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ReportParam po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, ReportParam po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "REPORTPARAM");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, po.getReportRunID());
		stmt.setLong(index++, po.getKeyValue());
		stmt.setInt(index++, po.getSequence());
		stmt.setLong(index++, po.getNumber1Value());
		stmt.setLong(index++, po.getNumber4Value());
		stmt.setString(index++, po.getStringValue2());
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
	public long create(PreparedStatement stmt, ReportParam po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ReportParam po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<ReportParam> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ReportParam> al = new ArrayList<ReportParam>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by REPORTPARAM_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ReportParam po = new ReportParam(rs.getLong(1));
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
	 * Stores the parameters under one new report run id, which it returns.
	 */
	public long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException {
		long reportRunID = -1;
		try {
			reportRunID = getTableNextID(Transaction.getConnection(), "REPORTRUN");
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		for (ReportParam reportParam : reportParams) {
			reportParam.setReportRunID(reportRunID);
			create(reportParam);
		}
		return reportRunID;
	}
}
