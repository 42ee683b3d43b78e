package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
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
public class PDPlantProcessHistory extends PersistenceDelegate<PlantProcessHistory> implements IPDPlantProcessHistory {

	private static final String SELECT = "select PLANTPROCESSHISTORY_ID, PLANTPROCESS_ID, HOST, PORT, STARTTIMESTAMP, ENDTIMESTAMP, STATUS, SYSTEMUSER_ID, TIMESTAMP from PLANTPROCESSHISTORY";

	public PDPlantProcessHistory() {
		CREATE = "insert into PLANTPROCESSHISTORY (PLANTPROCESSHISTORY_ID, PLANTPROCESS_ID, HOST, PORT, STARTTIMESTAMP, ENDTIMESTAMP, STATUS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update PLANTPROCESSHISTORY set PLANTPROCESS_ID = ?, HOST = ?, PORT = ?, STARTTIMESTAMP = ?, ENDTIMESTAMP = ?, STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTPROCESSHISTORY_ID = ?";
		REMOVE = "delete from PLANTPROCESSHISTORY where PLANTPROCESSHISTORY_ID = ?";
		LOAD = SELECT + " where PLANTPROCESSHISTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTPROCESSHISTORY where PLANTPROCESSHISTORY_ID = ? for update";
	}

	private static void read(ResultSet rs, PlantProcessHistory po) throws SQLException {
		int index = 2;
		long plantProcessID = rs.getLong(index++);
		po.setPlantProcess(rs.wasNull() ? null : new PlantProcess(plantProcessID));
		po.setHost(rs.getString(index++));
		po.setPort(rs.getInt(index++));
		po.setStartTimestamp(rs.getTimestamp(index++));
		po.setEndTimestamp(rs.getTimestamp(index++));
		po.setStatus(rs.getInt(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantProcessHistory po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, PlantProcessHistory po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PLANTPROCESSHISTORY");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getPlantProcess() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getPlantProcess().getID());
		}
		stmt.setString(index++, po.getHost());
		stmt.setInt(index++, po.getPort());
		stmt.setTimestamp(index++, po.getStartTimestamp());
		stmt.setTimestamp(index++, po.getEndTimestamp());
		stmt.setInt(index++, po.getStatus());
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
	public long create(PreparedStatement stmt, PlantProcessHistory po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PlantProcessHistory po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<PlantProcessHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantProcessHistory> al = new ArrayList<PlantProcessHistory>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by PLANTPROCESSHISTORY_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantProcessHistory po = new PlantProcessHistory(rs.getLong(1));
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

	public void updatePlantProcessHistoryEndTimestamp(long plantProcessHistoryID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"update PLANTPROCESSHISTORY set ENDTIMESTAMP = ?, STATUS = 2 where PLANTPROCESSHISTORY_ID = ?");
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(2, plantProcessHistoryID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void endKilledRuns(long plantProcessID) throws ServerArchipelException {
		update("update PLANTPROCESSHISTORY set ENDTIMESTAMP = CURRENT_TIMESTAMP, STATUS = 3 where PLANTPROCESS_ID = ? and ENDTIMESTAMP is null", plantProcessID);
	}
}
