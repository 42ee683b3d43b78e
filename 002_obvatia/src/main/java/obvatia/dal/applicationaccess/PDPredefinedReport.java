package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PredefinedReport;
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
public class PDPredefinedReport extends PersistenceDelegate<PredefinedReport> implements IPDPredefinedReport {

	private static final String SELECT = "select PREDEFINEDREPORT_ID, DIALOG_ID, RPTFILENAME, NLDESCRIPTION, ENDESCRIPTION, GEDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from PREDEFINEDREPORT";

	public PDPredefinedReport() {
		CREATE = "insert into PREDEFINEDREPORT (PREDEFINEDREPORT_ID, DIALOG_ID, RPTFILENAME, NLDESCRIPTION, ENDESCRIPTION, GEDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update PREDEFINEDREPORT set DIALOG_ID = ?, RPTFILENAME = ?, NLDESCRIPTION = ?, ENDESCRIPTION = ?, GEDESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PREDEFINEDREPORT_ID = ?";
		REMOVE = "delete from PREDEFINEDREPORT where PREDEFINEDREPORT_ID = ?";
		LOAD = SELECT + " where PREDEFINEDREPORT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PREDEFINEDREPORT where PREDEFINEDREPORT_ID = ? for update";
	}

	private static void read(ResultSet rs, PredefinedReport po) throws SQLException {
		int index = 2;
		long dialogsID = rs.getLong(index++);
		po.setDialogs(rs.wasNull() ? null : new Dialogs(dialogsID));
		po.setRptFileName(rs.getString(index++));
		po.setNlDescription(rs.getString(index++));
		po.setEnDescription(rs.getString(index++));
		po.setGeDescription(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PredefinedReport po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, PredefinedReport po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PREDEFINEDREPORT");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getDialogs() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getDialogs().getID());
		}
		stmt.setString(index++, po.getRptFileName());
		stmt.setString(index++, po.getNlDescription());
		stmt.setString(index++, po.getEnDescription());
		stmt.setString(index++, po.getGeDescription());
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
	public long create(PreparedStatement stmt, PredefinedReport po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PredefinedReport po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<PredefinedReport> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PredefinedReport> al = new ArrayList<PredefinedReport>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by PREDEFINEDREPORT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PredefinedReport po = new PredefinedReport(rs.getLong(1));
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

	@Override
	public String getDBColumnByProperty(String property) {
		return "dialogs".equals(property) ? "DIALOG_ID" : property.toUpperCase();
	}
}
