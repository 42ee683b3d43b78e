/*
 * Records one SCAN row per scan of a unique item and deletes old scan rows plant by plant. The
 * constructor sets the CREATE insert, and create fills its nine placeholders in column order on
 * the statement it is handed, taking the next SCAN id itself. cleanUpScans is independent of that
 * path: it prepares its own delete on the current Transaction's connection, binds a cut-off date
 * and the plant, and closes the statement whatever happens. Neither method commits, so both take
 * part in whatever unit of work the caller has open.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.Scan;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The scans of the unique items (table SCAN): the item, its transaction type, reason code and route, and when. */
@Repository
public class PDScan extends PersistenceDelegate<Scan> implements IPDScan {

	public PDScan() {
		// The column order here is the order of parameter indexes 1 to 9 that create sets, so a
		// new column needs a new parameter at the same position there.
		CREATE = "insert into SCAN (SCAN_ID, UNIQUEITEM_ID, TRANSACTIONTYPE_ID, REASONCODE_ID, ROUTE_ID, SCANTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP, SCANSTATION) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}

	/** The scan is made by the user of its session, else by the user of this one, at the workstation (scan station) of its session. */
	@Override
	public long create(PreparedStatement stmt, Scan scan, long sysUserID) throws Exception {
		// The id is taken before anything is bound and is returned at the end, so the caller
		// learns the key of the row it just inserted.
		long id = getTableNextID("SCAN");
		stmt.setLong(1, id);
		stmt.setLong(2, scan.getUniqueItem().getID());
		// A transaction type id of 0 or below stands for none and is stored as SQL NULL, as are a
		// missing reason code and a missing route below.
		if (scan.getTransactionTypeID() > 0) {
			stmt.setLong(3, scan.getTransactionTypeID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (scan.getReasonCode() != null) {
			stmt.setLong(4, scan.getReasonCode().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		if (scan.getRoute() != null) {
			stmt.setLong(5, scan.getRoute().getID());
		} else {
			stmt.setNull(5, Types.NUMERIC);
		}
		stmt.setTimestamp(6, scan.getScanTimestamp());
		// Without a user session the caller's sysUserID is recorded, and the scan station is then
		// NULL too, since it is read from that same session.
		stmt.setLong(7, scan.getUserSession() != null ? scan.getUserSession().getSysUserID() : sysUserID);
		// TIMESTAMP is the moment of writing, separate from SCANTIMESTAMP, which comes from the
		// scan and can lie earlier.
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.setString(9, scan.getUserSession() != null && scan.getUserSession().getWorkstation() != null ? scan.getUserSession().getWorkstation().getCode() : null);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Scan scan, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDScan.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Scan scan) throws Exception {
		throw new UnsupportedOperationException("PDScan.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDScan.getCollection");
	}

	/**
	 * Removes the scans of the plant's items (of its business units) made more days ago than the plant's setting
	 * CLEANUPSCANS keeps them; with keepLastScanOfItem the last scan of each item stays. Gives the number removed.
	 */
	public Object cleanUpScans(PlantProcess plantProcess, boolean keepLastScanOfItem) throws ServerArchipelException {
		// With CLEANUPSCANS at 30, the cut-off bound below is midnight at the start of today minus
		// 30 days, so every scan taken on that day or later stays.
		int daysToKeep = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "CLEANUPSCANS");
		PreparedStatement stmt = null;
		try {
			// The item's business unit decides the plant, so scans of other plants' items are
			// never touched. With keepLastScanOfItem, every scan at its item's latest timestamp
			// survives even when that timestamp is before the cut-off; several scans sharing it
			// all stay.
			stmt = Transaction.getConnection().prepareStatement("delete from SCAN S where S.SCANTIMESTAMP < ? and S.UNIQUEITEM_ID in (select UI.UNIQUEITEM_ID"
					+ " from UNIQUEITEM UI join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID where BU.PLANT_ID = ?)"
					+ (keepLastScanOfItem ? " and S.SCANTIMESTAMP < (select max(S2.SCANTIMESTAMP) from SCAN S2 where S2.UNIQUEITEM_ID = S.UNIQUEITEM_ID)" : ""));
			stmt.setTimestamp(1, new Timestamp(ABSUtil.getDatePlusDays(ABSUtil.getTruncSysdate(), -daysToKeep).getTime()));
			stmt.setLong(2, plantProcess.getPlant().getID());
			return Integer.valueOf(stmt.executeUpdate());
		} catch (SQLException e) {
			// When the handler returns, 0 is reported as removed, so a caller cannot tell a failed
			// run from one with nothing to delete.
			ExceptionHandlerServer.handle(e);
			return Integer.valueOf(0);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
