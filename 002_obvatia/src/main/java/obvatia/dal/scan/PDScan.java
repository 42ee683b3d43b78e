package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.Scan;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The scans of the unique items (table SCAN): the item, its transaction type, reason code and route, and when. */
@Repository
public class PDScan extends PersistenceDelegate<Scan> implements IPDScan {

	public PDScan() {
		CREATE = "insert into SCAN (SCAN_ID, UNIQUEITEM_ID, TRANSACTIONTYPE_ID, REASONCODE_ID, ROUTE_ID, SCANTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?)";
	}

	/** The scan is made by the user of its session, else by the user of this one. */
	@Override
	public long create(PreparedStatement stmt, Scan scan, long sysUserID) throws Exception {
		long id = getTableNextID("SCAN");
		stmt.setLong(1, id);
		stmt.setLong(2, scan.getUniqueItem().getID());
		stmt.setLong(3, scan.getTransactionTypeID());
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
		stmt.setLong(7, scan.getUserSession() != null ? scan.getUserSession().getSysUserID() : sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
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

	public Object cleanUpScans(PlantProcess plantProcess, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDScan.cleanUpScans");
	}
}
