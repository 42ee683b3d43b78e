/*
 * Stores one status row per UHF reader configuration, keyed by that configuration's id, with full
 * insert, update, load and delete statements. Create and store bind their parameters in the order
 * of CREATE and STORE. getCollection lists the rows that match the selection criteria, and the
 * buffer lookup reduces the statuses of all readers feeding a buffer to one number.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The last known status of each UHF reader configuration (UHFREADERSTATUS, one row a configuration, keyed by its id). */
@Repository
public class PDUHFReaderStatus extends PersistenceDelegate<UHFReaderStatus> implements IPDUHFReaderStatus {

	private static final String SELECT = "select UHFREADERCONFIGURATION_ID, STATUS, TIMESTAMPLASTSEEN, SYSTEMUSER_ID, TIMESTAMP from UHFREADERSTATUS";

	public PDUHFReaderStatus() {
		// getParams(5) fills in the value list for the five columns, which create binds in this
		// order.
		CREATE = "insert into UHFREADERSTATUS (UHFREADERCONFIGURATION_ID, STATUS, TIMESTAMPLASTSEEN, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update UHFREADERSTATUS set STATUS = ?, TIMESTAMPLASTSEEN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UHFREADERCONFIGURATION_ID = ?";
		LOAD = SELECT + " where UHFREADERCONFIGURATION_ID = ?";
		REMOVE = "delete from UHFREADERSTATUS where UHFREADERCONFIGURATION_ID = ?";
	}

	private static UHFReaderStatus read(ResultSet rs, UHFReaderStatus po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setStatus(rs.getInt(2));
		po.setTimeStampLastSeen(rs.getTimestamp(3));
		po.setSystemUserID(rs.getLong(4));
		po.setTimestamp(rs.getTimestamp(5));
		return po;
	}

	@Override
	public long create(PreparedStatement stmt, UHFReaderStatus po, long sysUserID) throws Exception {
		// The key is the configuration id already set on po, so no id is generated and create
		// returns that same id.
		stmt.setLong(1, po.getID());
		stmt.setInt(2, po.getStatus());
		stmt.setTimestamp(3, po.getTimeStampLastSeen());
		// The user id comes from the sysUserID argument, while TIMESTAMP is taken from po as it
		// stands.
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, po.getTimestamp());
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, UHFReaderStatus po, long sysUserID) throws Exception {
		stmt.setInt(1, po.getStatus());
		stmt.setTimestamp(2, po.getTimeStampLastSeen());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, po.getTimestamp());
		// The key is bound last to match the where clause of STORE.
		stmt.setLong(5, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UHFReaderStatus po) throws Exception {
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

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UHFReaderStatus> al = new ArrayList<UHFReaderStatus>();
		try {
			String where = getSQLWhere(sc);
			// A null where from getSQLWhere selects every row, and bind variables are applied only
			// when there is a where clause.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where));
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(read(rs, new UHFReaderStatus()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If handle returns after a failure, the list holds the rows read so far, possibly none.
		return al;
	}

	/** The status of the reader at the workstation that scans into the buffer; -1 when no reader reported one. */
	public int findUhfReaderStatusForProductionProcessBuffer(long iD) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Takes the lowest status over all readers of all workstations on the buffer; for
			// example, statuses 2 and 0 give 0.
			stmt = Transaction.getConnection().prepareStatement("select min(S.STATUS) from UHFREADERSTATUS S, WORKSTATIONUHFREADER WU, WORKSTATION W "
					+ "where W.PRODUCTIONPROCESSBUFFER_ID = ? and WU.WORKSTATION_ID = W.WORKSTATION_ID "
					+ "and S.UHFREADERCONFIGURATION_ID = WU.UHFREADERCONFIGURATION_ID");
			stmt.setLong(1, iD);
			rs = stmt.executeQuery();
			if (rs.next()) {
				int status = rs.getInt(1);
				// An aggregate without group by always returns one row. With no matching readers
				// its value is NULL, which getInt reads as 0, so wasNull turns that case into -1.
				return rs.wasNull() ? -1 : status;
			}
			return -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
