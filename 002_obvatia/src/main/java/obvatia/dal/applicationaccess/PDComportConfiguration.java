/*
 * Persists the serial-port settings of workstations as children of a workstation through
 * PDPOChild. It uses written-out insert, update, delete, load and lock statements rather than a
 * generated column list. read maps one row after its ID column, and create and store share
 * createOrStore, which stamps the acting user and the current time. loadAll lists a workstation's
 * ports through getCollection and then loads each port's serial device.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.bl.applicationaccess.SerialDevice;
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
 * The serial ports of the workstations (table COMPORTCONFIGURATION), each loaded with its serial device.
 */
@Repository
public class PDComportConfiguration extends PDPOChild<ComportConfiguration> implements IPDComportConfiguration {

	/**
	 * The column order here is what read relies on: column 1 is the ID, and read starts at column
	 * 2.
	 */
	private static final String SELECT = "select COMPORTCONFIGURATION_ID, WORKSTATION_ID, COMPORT, SERIALDEVICE_ID, SORTDEVICENUMBER, "
			+ "SORTROWS, SORTBOXESPERROW, SYSTEMUSER_ID, TIMESTAMP from COMPORTCONFIGURATION";

	public PDComportConfiguration() {
		super("insert into COMPORTCONFIGURATION (COMPORTCONFIGURATION_ID, WORKSTATION_ID, COMPORT, SERIALDEVICE_ID, SORTDEVICENUMBER, "
				+ "SORTROWS, SORTBOXESPERROW, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")",
				"update COMPORTCONFIGURATION set WORKSTATION_ID = ?, COMPORT = ?, SERIALDEVICE_ID = ?, SORTDEVICENUMBER = ?, SORTROWS = ?, "
				+ "SORTBOXESPERROW = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COMPORTCONFIGURATION_ID = ?",
				"delete from COMPORTCONFIGURATION where COMPORTCONFIGURATION_ID = ?");
		// These inherited statements are assigned after the super call. The lock query uses for
		// update to hold the row while it reads its last user and timestamp.
		LOAD = SELECT + " where COMPORTCONFIGURATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COMPORTCONFIGURATION where COMPORTCONFIGURATION_ID = ? for update";
	}

	private static void read(ResultSet rs, ComportConfiguration po) throws SQLException {
		// Starts at 2 because the ID in column 1 is handled by the caller; both LOAD and SELECT
		// begin with COMPORTCONFIGURATION_ID.
		int index = 2;
		po.setWorkstationID(rs.getLong(index++));
		po.setComport(rs.getInt(index++));
		long serialDeviceID = rs.getLong(index++);
		po.setSerialDevice(rs.wasNull() ? null : new SerialDevice(serialDeviceID));
		po.setSortDeviceNumber(rs.getInt(index++));
		po.setSortRows(rs.getInt(index++));
		po.setSortBoxesPerRow(rs.getInt(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ComportConfiguration po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing row is raised as an SQLException with the NO_DATA_FOUND code instead of
			// leaving the object unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			// Only the result set is closed; the statement is passed in by the caller and is the
			// caller's to close.
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the serial device of the port.
	 */
	@Override
	public void loadDetails(ComportConfiguration po) throws ServerArchipelException {
		// A port without a device keeps a null device; otherwise the bare SerialDevice built by
		// read is filled in place by genericLoadInfo.
		if (po.getSerialDevice() != null) {
			genericLoadInfo(po.getSerialDevice());
		}
	}

	private long createOrStore(PreparedStatement stmt, long parentID, ComportConfiguration po, long sysUserID, boolean createOperation)
			throws Exception {
		long id = 0;
		int index = 1;
		// On create, a fresh ID from getTableNextID is set on the object and bound to the first of
		// the insert's nine markers. On store, no ID is bound until the end, where it fills the
		// where clause, so the update binds eight values and then the ID.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "COMPORTCONFIGURATION");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		// The port is always tied to the given parent, overwriting whatever workstation ID the
		// object held.
		po.setWorkstationID(parentID);
		stmt.setLong(index++, parentID);
		stmt.setInt(index++, po.getComport());
		if (po.getSerialDevice() == null) {
			// A port without a device is written with a NUMERIC NULL in SERIALDEVICE_ID.
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getSerialDevice().getID());
		}
		stmt.setInt(index++, po.getSortDeviceNumber());
		stmt.setInt(index++, po.getSortRows());
		stmt.setInt(index++, po.getSortBoxesPerRow());
		stmt.setLong(index++, sysUserID);
		// The timestamp is the application server's time of writing, not the value held by the
		// object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// An update that changes no row means the port no longer exists and raises NO_DATA_FOUND;
		// the insert's row count is not checked. For store, the returned id stays 0.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ComportConfiguration po, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ComportConfiguration po, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((ComportConfiguration) po).getWorkstationID();
	}

	/**
	 * The ports of the workstation, ordered by port number, each with its serial device.
	 */
	@Override
	public ArrayList<ComportConfiguration> loadAll(long workstationID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WORKSTATION_ID", SelectionCriteria.EQUAL, Long.valueOf(workstationID), SelectionCriteria.AND);
		ArrayList<ComportConfiguration> ports = getCollection(sc);
		// After the list query, each port with a device costs one more query.
		for (ComportConfiguration port : ports) {
			loadDetails(port);
		}
		return ports;
	}

	public ArrayList<ComportConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// COMPORT is passed as the ordering column, and the conditions in sc narrow the shared
		// SELECT.
		return selectObjects(SELECT, sc, "COMPORT", rs -> {
			ComportConfiguration po = new ComportConfiguration(rs.getLong(1));
			read(rs, po);
			po.setDbFlag('X');
			return po;
		});
	}
}
