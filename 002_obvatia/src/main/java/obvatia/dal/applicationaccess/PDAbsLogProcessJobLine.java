package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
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
public class PDAbsLogProcessJobLine extends PersistenceDelegate<AbsLogProcessJobLine> implements IPDAbsLogProcessJobLine {

	private static final String SELECT = "select ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, MESSAGE, PRIORITY, SYSTEMUSER_ID, TIMESTAMP from ABSLOGPROCESSJOBLINE";

	public PDAbsLogProcessJobLine() {
		CREATE = "insert into ABSLOGPROCESSJOBLINE (ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, MESSAGE, PRIORITY, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update ABSLOGPROCESSJOBLINE set ABSLOGPROCESSJOBPART_ID = ?, MESSAGE = ?, PRIORITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ABSLOGPROCESSJOBLINE_ID = ?";
		REMOVE = "delete from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBLINE_ID = ?";
		LOAD = SELECT + " where ABSLOGPROCESSJOBLINE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBLINE_ID = ? for update";
	}

	private static void read(ResultSet rs, AbsLogProcessJobLine po) throws SQLException {
		int index = 2;
		long absLogProcessJobPartID = rs.getLong(index++);
		po.setAbsLogProcessJobPart(rs.wasNull() ? null : new AbsLogProcessJobPart(absLogProcessJobPartID));
		po.setMessage(rs.getString(index++));
		po.setPriority(rs.getInt(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AbsLogProcessJobLine po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, AbsLogProcessJobLine po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "ABSLOGPROCESSJOBLINE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getAbsLogProcessJobPart() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getAbsLogProcessJobPart().getID());
		}
		stmt.setString(index++, po.getMessage());
		stmt.setInt(index++, po.getPriority());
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
	public long create(PreparedStatement stmt, AbsLogProcessJobLine po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, AbsLogProcessJobLine po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<AbsLogProcessJobLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AbsLogProcessJobLine> al = new ArrayList<AbsLogProcessJobLine>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by ABSLOGPROCESSJOBLINE_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AbsLogProcessJobLine po = new AbsLogProcessJobLine(rs.getLong(1));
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
