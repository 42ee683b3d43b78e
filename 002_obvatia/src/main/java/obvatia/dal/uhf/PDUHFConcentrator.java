/*
 * Reads UHFCONCENTRATOR rows, either by id through loadInfo or by reader configuration through a
 * join over the workstations. Both paths use the SELECT columns and the positional mapper read.
 * Writing and listing throw UnsupportedOperationException.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFConcentrator;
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

/** The UHF concentrators (UHFCONCENTRATOR) that the workstations' readers report to. */
@Repository
public class PDUHFConcentrator extends PersistenceDelegate<UHFConcentrator> implements IPDUHFConcentrator {

	/**
	 * Columns are qualified with UC and read by position 1 to 5, so a joined query can add tables
	 * after the from clause without shifting them.
	 */
	private static final String SELECT = "select UC.UHFCONCENTRATOR_ID, UC.HOSTNAME, UC.HTTPPORTNUMBER, UC.ACCESSIBLEFROMCENTRAL, UC.CONSOLEADDRESS from UHFCONCENTRATOR UC";

	public PDUHFConcentrator() {
		LOAD = SELECT + " where UC.UHFCONCENTRATOR_ID = ?";
	}

	private static UHFConcentrator read(ResultSet rs, UHFConcentrator po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setHostName(rs.getString(2));
		po.setHttpPortNumber(rs.getInt(3));
		// Only "Y" counts as accessible; "N", any other text and NULL give false.
		po.setAccessibleFromCentral("Y".equals(rs.getString(4)));
		po.setConsoleAddress(rs.getString(5));
		return po;
	}

	@Override
	public long create(PreparedStatement stmt, UHFConcentrator po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUHFConcentrator.create");
	}

	@Override
	public void store(PreparedStatement stmt, UHFConcentrator po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUHFConcentrator.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UHFConcentrator po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// When no row has the id, loadInfo raises the NO_DATA_FOUND SQLException.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUHFConcentrator.getCollection");
	}

	/** The concentrator of the workstation that the reader configuration is attached to; null when there is none. */
	public UHFConcentrator findConcentratorForUhfReaderConfiguration(long uhfReaderConfigurationId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Appends two tables to SELECT's from clause. The reader configuration leads through
			// WORKSTATIONUHFREADER to its workstation, and from there to that workstation's
			// concentrator.
			stmt = Transaction.getConnection().prepareStatement(SELECT + ", WORKSTATION W, WORKSTATIONUHFREADER WU "
					+ "where WU.UHFREADERCONFIGURATION_ID = ? and W.WORKSTATION_ID = WU.WORKSTATION_ID and UC.UHFCONCENTRATOR_ID = W.UHFCONCENTRATOR_ID");
			stmt.setLong(1, uhfReaderConfigurationId);
			rs = stmt.executeQuery();
			// The query has no order by, so when the configuration is attached to several
			// workstations, the database decides which matching row comes first and is returned.
			return rs.next() ? read(rs, new UHFConcentrator()) : null;
		} catch (Exception e) {
			// If handle returns, a failed query also yields null.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
