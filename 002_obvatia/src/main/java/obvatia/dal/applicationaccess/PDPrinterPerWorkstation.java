package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The printers of the workstations (table PRINTERPERWORKSTATION), the children of a workstation.
 */
@Repository
public class PDPrinterPerWorkstation extends PDPOChild<PrinterPerWorkstation> {

	private static final String SELECT = "select PRINTERPERWORKSTATION_ID, WORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP from PRINTERPERWORKSTATION";

	public PDPrinterPerWorkstation() {
		super("insert into PRINTERPERWORKSTATION (PRINTERPERWORKSTATION_ID, WORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")",
				"update PRINTERPERWORKSTATION set WORKSTATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRINTERPERWORKSTATION_ID = ?",
				"delete from PRINTERPERWORKSTATION where PRINTERPERWORKSTATION_ID = ?");
		LOAD = SELECT + " where PRINTERPERWORKSTATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRINTERPERWORKSTATION where PRINTERPERWORKSTATION_ID = ? for update";
	}

	/** Fills the object from the row, after its id and workstation. */
	private static void read(ResultSet rs, PrinterPerWorkstation po) throws SQLException {
		int index = 3;
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PrinterPerWorkstation po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, long parentID, PrinterPerWorkstation po, long sysUserID, boolean createOperation)
			throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PRINTERPERWORKSTATION");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, parentID);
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
	protected long create(PreparedStatement stmt, long parentID, PrinterPerWorkstation po, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PrinterPerWorkstation po, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	/** Deletes the object's row (it needs no workstation id). */
	@Override
	public void remove(PrinterPerWorkstation po) throws ServerArchipelException {
		remove(po.getID());
	}

	/** The object does not hold its workstation: it is saved through storeAll, which is handed the workstation's id. */
	@Override
	protected long getParentID(PersistentObject po) {
		throw new UnsupportedOperationException("PrinterPerWorkstation is saved through storeAll(workstationID, ...)");
	}

	/** The printers of the workstation. */
	@Override
	public ArrayList<PrinterPerWorkstation> loadAll(long workstationID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WORKSTATION_ID", SelectionCriteria.EQUAL, Long.valueOf(workstationID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	public ArrayList<PrinterPerWorkstation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PrinterPerWorkstation> al = new ArrayList<PrinterPerWorkstation>();
		try {
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by PRINTERPERWORKSTATION_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PrinterPerWorkstation po = new PrinterPerWorkstation(rs.getLong(1));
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
