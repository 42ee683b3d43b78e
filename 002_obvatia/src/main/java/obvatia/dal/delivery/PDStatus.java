package obvatia.dal.delivery;

import obvatia.bl.delivery.Status;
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

/**
 * The statuses of the documents (table STATUS), each known by its type and code.
 */
@Repository
public class PDStatus extends PersistenceDelegate<Status> implements IPDStatus {

	private static final String SELECT = "select STATUS_ID, STATUSTYPE, CODE, SYSTEMUSER_ID, TIMESTAMP from STATUS";

	public PDStatus() {
		LOAD = SELECT + " where STATUS_ID = ?";
	}

	private static void read(ResultSet rs, Status status) throws SQLException {
		status.setID(rs.getLong(1));
		status.setStatusType(rs.getString(2));
		status.setCode(rs.getString(3));
		status.setSystemUserID(rs.getLong(4));
		status.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public long create(PreparedStatement stmt, Status status, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStatus.create");
	}

	@Override
	public void store(PreparedStatement stmt, Status status, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStatus.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Status status) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, status.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, status);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStatus.getCollection");
	}

	public void loadByUniqueIndex(Object status) throws ServerArchipelException {
		loadByUniqueIndex((Status) status);
	}

	/** Loads the status with the type and code that it holds; fails with NO_DATA_FOUND when there is none. */
	public void loadByUniqueIndex(Status status) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where STATUSTYPE = ? and CODE = ?");
			stmt.setString(1, status.getStatusType());
			stmt.setString(2, status.getCode());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, status);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
