package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The UHF readers of the workstations, each naming its reader configuration (table WORKSTATIONUHFREADER), the children of a workstation.
 */
@Repository
public class PDWorkstationUHFReader extends PDPOChild<WorkstationUHFReader> {

	private static final String SELECT = "select WORKSTATIONUHFREADER_ID, WORKSTATION_ID, UHFREADERCONFIGURATION_ID, SYSTEMUSER_ID, TIMESTAMP from WORKSTATIONUHFREADER";

	public PDWorkstationUHFReader() {
		super("insert into WORKSTATIONUHFREADER (WORKSTATIONUHFREADER_ID, WORKSTATION_ID, UHFREADERCONFIGURATION_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
				"update WORKSTATIONUHFREADER set WORKSTATION_ID = ?, UHFREADERCONFIGURATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATIONUHFREADER_ID = ?",
				"delete from WORKSTATIONUHFREADER where WORKSTATIONUHFREADER_ID = ?");
		LOAD = SELECT + " where WORKSTATIONUHFREADER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKSTATIONUHFREADER where WORKSTATIONUHFREADER_ID = ? for update";
	}

	/** Fills the object from the row, after its id and workstation. */
	private static void read(ResultSet rs, WorkstationUHFReader po) throws SQLException {
		int index = 3;
		long configurationID = rs.getLong(index++);
		po.setUhfReaderConfiguration(rs.wasNull() ? null : new UhfReaderConfiguration(configurationID));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkstationUHFReader po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, long parentID, WorkstationUHFReader po, long sysUserID, boolean createOperation)
			throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "WORKSTATIONUHFREADER");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, parentID);
		if (po.getUhfReaderConfiguration() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getUhfReaderConfiguration().getID());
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
	protected long create(PreparedStatement stmt, long parentID, WorkstationUHFReader po, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WorkstationUHFReader po, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	/** Deletes the object's row (it needs no workstation id). */
	@Override
	public void remove(WorkstationUHFReader po) throws ServerArchipelException {
		remove(po.getID());
	}

	/** The object does not hold its workstation: it is saved through storeAll, which is handed the workstation's id. */
	@Override
	protected long getParentID(PersistentObject po) {
		throw new UnsupportedOperationException("WorkstationUHFReader is saved through storeAll(workstationID, ...)");
	}

	/** The UHF readers of the workstation. */
	@Override
	public ArrayList<WorkstationUHFReader> loadAll(long workstationID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WORKSTATION_ID", SelectionCriteria.EQUAL, Long.valueOf(workstationID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	public ArrayList<WorkstationUHFReader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkstationUHFReader> al = new ArrayList<WorkstationUHFReader>();
		try {
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by WORKSTATIONUHFREADER_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkstationUHFReader po = new WorkstationUHFReader(rs.getLong(1));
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
