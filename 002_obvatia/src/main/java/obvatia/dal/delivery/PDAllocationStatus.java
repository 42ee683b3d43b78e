/*
 * Maps rows of the ALLOCATIONSTATUS table to AllocationStatus objects and back. The constructor
 * hands the inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO fields their SQL text.
 * The prepared statements passed to loadInfo, create and store must follow those strings, because
 * values are bound and read by position. getCollection and loadInfo read the same ten-column
 * layout, and create and store share one binding routine. A separate query finds an allocation by
 * date, optional schedule and distribution point.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.AllocationStatus;
import obvatia.bl.delivery.StockCountScheduleLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDAllocationStatus extends PersistenceDelegate<AllocationStatus> implements IPDAllocationStatus {

	/**
	 * Used only by loadInfo to load the full web user record; getCollection builds bare WEBUser
	 * links by ID instead.
	 */
	IPDWEBUser pdWEBUser;
	
	public PDAllocationStatus() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	/**
	 * Returns null rather than an empty list if an exception is handled before the list is built.
	 */
	public java.util.ArrayList<AllocationStatus> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		String sqlWhere;
		AllocationStatus allocationstatus;
		long id;
		int index;
		ArrayList<AllocationStatus> al = null;

		try {
			sqlStatement = getSQLSelectAll();
			sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				// The select-all text ends in "where 0=0", so any criteria clause can always be
				// joined with " AND ".
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when criteria produced a clause, because without it the
			// statement has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is used only as the starting capacity; the list still grows with
			// every row read.
			al = new ArrayList<AllocationStatus>(rs.getFetchSize());
			while (rs.next()) {
				id = rs.getLong(1);
				index = 1;
				// Column 1 is the ID already read, so the other fields start at column 2 (index
				// becomes 2 before the first read).
				index++;
				allocationstatus = new AllocationStatus(id);
				allocationstatus.setAllocationDate(rs.getDate(index++));
				allocationstatus.setDistributionPointLink(new DistributionPointLink(rs.getLong(index++)));
				allocationstatus.setStockCountScheduleLink(new StockCountScheduleLink(rs.getLong(index++)));
				allocationstatus.setStatus(rs.getInt(index++));
				allocationstatus.setOrigin(rs.getInt(index++));
				long id2 = rs.getLong(index++);
				// The zero that getLong returns for a NULL WEBUSER_ID cannot be told apart from a
				// real ID, so wasNull decides whether a web user is attached.
				if (rs.wasNull()) {
					allocationstatus.setWebUser(null);
				} else {
					allocationstatus.setWebUser(new WEBUser(id2));
				}
				allocationstatus.setUploadTimestamp(rs.getDate(index++));
				allocationstatus.setSystemUserID(rs.getLong(index++));
				allocationstatus.setTimestamp(rs.getTimestamp(index++));
				al.add(allocationstatus);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return al;
	}
	
	@Override
	public void loadInfo(PreparedStatement stmt, AllocationStatus allocationstatus) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(1, allocationstatus.getID());
			rs = stmt.executeQuery();
			if (rs.next() == false) {
				// An ID with no row is reported as an SQLException carrying the NO_DATA_FOUND code
				// rather than leaving the object half-filled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			index = 2;
			allocationstatus.setAllocationDate(rs.getDate(index++));
			allocationstatus.setDistributionPointLink(new DistributionPointLink(rs.getLong(index++)));
			allocationstatus.setStockCountScheduleLink(new StockCountScheduleLink(rs.getLong(index++)));
			allocationstatus.setStatus(rs.getInt(index++));
			allocationstatus.setOrigin(rs.getInt(index++));
			long id4 = rs.getLong(index++);
			if (rs.wasNull()) {
				allocationstatus.setWebUser(null);
			} else {
				final WEBUser webuser = new WEBUser(id4);
				pdWEBUser.load(webuser);
				allocationstatus.setWebUser(webuser);
			}
			allocationstatus.setUploadTimestamp(rs.getDate(index++));
			allocationstatus.setSystemUserID(rs.getLong(index++));
			allocationstatus.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}
	
	@Override
	public void loadDetails(AllocationStatus allocationstatus) throws ServerArchipelException {
	}

	/**
	 * Binds parameters in the column order of the insert or update text. For a create, a new ID is
	 * taken for the table, set on the object and bound at position 1, so the other values fill
	 * positions 2 to 10. For a store, those values fill positions 1 to 9 and the ID goes last at
	 * 10 for the WHERE clause. Returns the new ID, or 0 for a store.
	 */
	public long createOrStore(PreparedStatement stmt, AllocationStatus allocationstatus,
			long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "ALLOCATIONSTATUS");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString(
						"msgFail_to_get_nextID"));
			}
			allocationstatus.setID(id);
			stmt.setLong(1, allocationstatus.getID());
			index++;
		}
		stmt.setDate(index++, allocationstatus.getAllocationDate());
		stmt.setLong(index++, allocationstatus.getDistributionPointLink().getID());
		// A missing schedule link, or one whose ID is 0 or -1, is stored as SQL NULL.
		if (allocationstatus.getStockCountScheduleLink() == null
		|| allocationstatus.getStockCountScheduleLink().getID() == 0
		|| allocationstatus.getStockCountScheduleLink().getID() == -1) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, allocationstatus.getStockCountScheduleLink().getID());
		}
		stmt.setLong(index++, allocationstatus.getStatus());
		stmt.setInt(index++, allocationstatus.getOrigin());
		if (allocationstatus.getWebUser() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, allocationstatus.getWebUser().getID());
		}
		stmt.setDate(index++, allocationstatus.getUploadTimestamp());
		stmt.setLong(index++, sysUserID);
		// The row timestamp is always the current time, not the value held on the object.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		if (createOperation == false) {
			stmt.setLong(index++, allocationstatus.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row is treated as a missing record. An insert's row count is
		// not checked.
		if ((createOperation == false) && (rows == 0)) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, AllocationStatus allocationstatus,
			long sysUserID) throws Exception {
		return createOrStore(stmt, allocationstatus, sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, AllocationStatus allocationstatus,
			long sysUserID) throws Exception {
		createOrStore(stmt, allocationstatus, sysUserID, false);
	}
	
	@Override
	public long getAllocationStatusForConsumptionPoint(java.sql.Date requestedDeliveryDate, long replenishmentScheduleID, long consumptionPointID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int index = 1;
		try {
			sqlStatement = "select als.allocationstatus_id " +
			" from allocationstatus als " +
			" where trunc(als.allocationdate) = trunc(?) " +
			(replenishmentScheduleID != -1 ? (" and nvl(als.stockcountschedule_link_id, -1) = ? ") : "") + 
			" and als.distributionpoint_link_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setDate(index++, requestedDeliveryDate);
			// Placeholder positions shift with the optional filter. With ID -1 the date binds at 1
			// and the point at 2. With any other ID they bind at 1 and 3, with the schedule at 2.
			if (replenishmentScheduleID != -1) {
				stmt.setLong(index++, replenishmentScheduleID);
			}
			stmt.setLong(index++, consumptionPointID);
			rs = stmt.executeQuery();
			if (rs.next() == false) {
				return -1;
			}
			return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}
	

	
	private static String getSQLSelectAll() {
		return
			" select ALLOCATIONSTATUS_ID, ALLOCATIONDATE, DISTRIBUTIONPOINT_LINK_ID, STOCKCOUNTSCHEDULE_LINK_ID, STATUS, ORIGIN, WEBUSER_ID, UPLOADTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP " +
			" from ALLOCATIONSTATUS " +
			" where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return
			" select ALLOCATIONSTATUS_ID, ALLOCATIONDATE, DISTRIBUTIONPOINT_LINK_ID, STOCKCOUNTSCHEDULE_LINK_ID, STATUS, ORIGIN, WEBUSER_ID, UPLOADTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP " +
			" from ALLOCATIONSTATUS " +
			" where ALLOCATIONSTATUS_ID = ? ";
	}

	private static String getSQLInsert() {
		return
			" insert into ALLOCATIONSTATUS " +
			" (ALLOCATIONSTATUS_ID, ALLOCATIONDATE, DISTRIBUTIONPOINT_LINK_ID, STOCKCOUNTSCHEDULE_LINK_ID, STATUS, ORIGIN, WEBUSER_ID, UPLOADTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP ) " +
			" values ( " + getParams(10) + " )";
	}

	private static String getSQLUpdate() {
		return
			" update ALLOCATIONSTATUS " +
			" set " +
			" ALLOCATIONDATE = ?, DISTRIBUTIONPOINT_LINK_ID = ?, STOCKCOUNTSCHEDULE_LINK_ID = ?, STATUS = ?, ORIGIN = ?, WEBUSER_ID = ?, UPLOADTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
			" where ALLOCATIONSTATUS_ID = ? ";
	}

	private static String getSQLDelete() {
		return
			" delete from ALLOCATIONSTATUS where ALLOCATIONSTATUS_ID = ? ";
	}

	/**
	 * Locks the row and returns its last-change user and timestamp, using "for update" on Oracle
	 * and locking table hints on other servers.
	 */
	private static String getLockAndGetUpdateInfo() {
		if (isOracleServer()) {
			return
				" select SYSTEMUSER_ID, TIMESTAMP from ALLOCATIONSTATUS where ALLOCATIONSTATUS_ID = ? for update ";
		} else {
			return " select SYSTEMUSER_ID, TIMESTAMP from ALLOCATIONSTATUS with (holdlock,rowlock) where ALLOCATIONSTATUS_ID = ? ";
		}
	}
	
}
