/*
 * Reads and updates HFREADERCONFIGURATION rows through the Transaction's connection. One query
 * finds a workstation's row, one update stamps that row with the current user and time, and
 * loadInfo fills an object whose id is already known. Create, store and getCollection throw
 * UnsupportedOperationException, so rows are never inserted or listed through this class.
 */
package obvatia.dal.uhf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.HFReaderConfiguration;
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

/**
 * The HF reader configuration of a workstation (table HFREADERCONFIGURATION, one row a workstation).
 */
@Repository
public class PDHFReaderConfiguration extends PersistenceDelegate<HFReaderConfiguration> implements IPDHFReaderConfiguration {

	public PDHFReaderConfiguration() {
		// Used by loadInfo, which binds the id and reads only columns 2 and 3, since the object
		// already carries its id.
		LOAD = "select HFREADERCONFIGURATION_ID, SYSTEMUSER_ID, TIMESTAMP from HFREADERCONFIGURATION where HFREADERCONFIGURATION_ID = ?";
		REMOVE = "delete from HFREADERCONFIGURATION where HFREADERCONFIGURATION_ID = ?";
	}

	/** The workstation's configuration; null when it has none. */
	@Override
	public HFReaderConfiguration findHFConfigurationForWorkstation(Workstation workstation) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		HFReaderConfiguration configuration = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select HFREADERCONFIGURATION_ID, SYSTEMUSER_ID, TIMESTAMP from HFREADERCONFIGURATION where WORKSTATION_ID = ?");
			stmt.setLong(1, workstation.getID());
			rs = stmt.executeQuery();
			// Only the first matching row is read; when there is no row, configuration stays null.
			if (rs.next()) {
				configuration = new HFReaderConfiguration(rs.getLong(1));
				configuration.setSystemUserID(rs.getLong(2));
				configuration.setTimestamp(rs.getTimestamp(3));
			}
		} catch (Exception e) {
			// If handle returns, the method returns whatever was built so far, which is null when
			// the query failed before a row was read.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return configuration;
	}

	/** Records who stored the workstation's configuration, and when. */
	@Override
	public void updateHFConfigurationForWorkstation(Workstation workstation) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Both ids must match: if the workstation's configuration names a row that belongs to
			// another workstation, nothing is updated.
			stmt = Transaction.getConnection().prepareStatement(
					"update HFREADERCONFIGURATION set SYSTEMUSER_ID = ?, TIMESTAMP = ? where HFREADERCONFIGURATION_ID = ? and WORKSTATION_ID = ?");
			// The user comes from getSysUserID and the time from the server's current clock, not
			// from values carried by the configuration object.
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			// The workstation must already hold its configuration, since that configuration's id
			// is read here.
			stmt.setLong(3, workstation.getHfReaderConfiguration().getID());
			stmt.setLong(4, workstation.getID());
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, HFReaderConfiguration po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing row becomes an SQLException whose vendor code is
			// ExceptionHandlerServer.NO_DATA_FOUND, the same code every loadInfo in this package
			// uses.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setSystemUserID(rs.getLong(2));
			po.setTimestamp(rs.getTimestamp(3));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** A configuration names no workstation of its own, so it is not inserted on its own. */
	@Override
	public long create(PreparedStatement stmt, HFReaderConfiguration po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDHFReaderConfiguration.create");
	}

	@Override
	public void store(PreparedStatement stmt, HFReaderConfiguration po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDHFReaderConfiguration.store");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection HFReaderConfiguration");
	}
}
