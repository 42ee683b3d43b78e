/*
 * Keeps CONTAINER rows keyed by CONTAINER_ID, finds one by its PRIMARYID, and lists the
 * CONTAINERTYPE codes. The constructor sets the SQL that the generic delegate runs. create and
 * store share createOrStore, which binds in the parameter order of CREATE or of STORE.
 * getCollection is not supported, so lookups go through getContainer or the generic load by ID.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.Container;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The registered containers (CONTAINER) and the container types they may have (CONTAINERTYPE). */
@Repository
public class PDContainer extends PersistenceDelegate<Container> {

	/**
	 * Column 1 is the ID, and read fills columns 2 to 5.
	 */
	private static final String SELECT = "select CONTAINER_ID, PRIMARYID, CONTAINERTYPE, SYSTEMUSER_ID, TIMESTAMP from CONTAINER";

	public PDContainer() {
		// The ID comes first here but last in STORE, and createOrStore relies on that difference.
		CREATE = "insert into CONTAINER (CONTAINER_ID, PRIMARYID, CONTAINERTYPE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update CONTAINER set PRIMARYID = ?, CONTAINERTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINER_ID = ?";
		REMOVE = "delete from CONTAINER where CONTAINER_ID = ?";
		LOAD = SELECT + " where CONTAINER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTAINER where CONTAINER_ID = ? for update";
	}

	/**
	 * Fills columns 2 to 5 only. The ID must already be on the object: set from column 1 in
	 * getContainer, or the one loadInfo looked up.
	 */
	private static void read(ResultSet rs, Container po) throws SQLException {
		po.setPrimaryID(rs.getString(2));
		po.setContainerType(rs.getString(3));
		po.setSystemUserID(rs.getLong(4));
		po.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Container po) throws Exception {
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

	/**
	 * For create the ID is parameter 1 and the fields are 2 to 5. For store the fields are 1 to 4
	 * and the ID is 5, matching the where of STORE.
	 */
	private long createOrStore(PreparedStatement stmt, Container po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// An ID already set on the object is kept, so a caller may insert under its own ID. An
			// ID of 0 or less draws the next one for CONTAINER.
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "CONTAINER");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getPrimaryID());
		stmt.setString(index++, po.getContainerType());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// Only an update of zero rows is an error. create returns the ID, while store discards the
		// 0 that id still holds.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Container po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Container po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContainer.getCollection");
	}

	/** The container with this ID code, or null when none is registered. */
	public Container getContainer(String primaryID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the first row of the result is read.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where PRIMARYID = ?");
			stmt.setString(1, primaryID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			Container po = new Container(rs.getLong(1));
			read(rs, po);
			return po;
		} catch (Exception e) {
			// Any exception, not only an SQL one, goes to the handler. If the handler returns, the
			// result is null, the same as when nothing matches.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The codes of the container types, in code order. */
	public ArrayList<String> getAllContainerTypes() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> types = new ArrayList<String>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select CODE from CONTAINERTYPE order by CODE");
			rs = stmt.executeQuery();
			while (rs.next()) {
				types.add(rs.getString(1));
			}
		} catch (Exception e) {
			// If the handler returns after a failure, the codes read so far are returned, possibly
			// an empty list.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return types;
	}
}
