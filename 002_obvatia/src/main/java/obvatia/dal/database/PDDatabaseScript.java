package obvatia.dal.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDDatabaseScript extends PersistenceDelegate<DatabaseScript> implements IPDDatabaseScript {

	private static final String SELECT = "select DATABASESCRIPT_ID, CODE, DESCRIPTION, SCRIPT, ACTIVE, FILENAMEPREFIX, FILENAMEEXTENSION, STORELOCATION, SPECIFICLOCATION, SYSTEMUSER_ID, TIMESTAMP from DATABASESCRIPT";

	public PDDatabaseScript() {
		CREATE = "insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, DESCRIPTION, SCRIPT, ACTIVE, FILENAMEPREFIX, FILENAMEEXTENSION, STORELOCATION, SPECIFICLOCATION, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
		STORE = "update DATABASESCRIPT set CODE = ?, DESCRIPTION = ?, SCRIPT = ?, ACTIVE = ?, FILENAMEPREFIX = ?, FILENAMEEXTENSION = ?, STORELOCATION = ?, SPECIFICLOCATION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DATABASESCRIPT_ID = ?";
		REMOVE = "delete from DATABASESCRIPT where DATABASESCRIPT_ID = ?";
		LOAD = SELECT + " where DATABASESCRIPT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DATABASESCRIPT where DATABASESCRIPT_ID = ? for update";
	}

	private static void read(ResultSet rs, DatabaseScript po) throws SQLException {
		int index = 2;
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		po.setScript(rs.getString(index++));
		po.setActive(rs.getInt(index++) == 1);
		po.setFileNamePrefix(rs.getString(index++));
		po.setFileNameExtension(rs.getString(index++));
		po.setStoreLocation(rs.getInt(index++));
		po.setSpecificLocation(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DatabaseScript po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, DatabaseScript po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "DATABASESCRIPT");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		stmt.setString(index++, po.getScript());
		stmt.setInt(index++, po.isActive() ? 1 : 0);
		stmt.setString(index++, po.getFileNamePrefix());
		stmt.setString(index++, po.getFileNameExtension());
		stmt.setInt(index++, po.getStoreLocation());
		stmt.setString(index++, po.getSpecificLocation());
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
	public long create(PreparedStatement stmt, DatabaseScript po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, DatabaseScript po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<DatabaseScript> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DatabaseScript> al = new ArrayList<DatabaseScript>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DatabaseScript po = new DatabaseScript(rs.getLong(1));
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

	public boolean getActiveScript(long databaseScriptID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select ACTIVE from DATABASESCRIPT where DATABASESCRIPT_ID = ?");
			stmt.setLong(1, databaseScriptID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			return rs.getInt(1) == 1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Runs the script's SQL (one statement or block) in the current transaction.
	 */
	public void executeScript(DatabaseScript databaseScript) throws ServerArchipelException {
		Statement stmt = null;
		try {
			stmt = Transaction.getConnection().createStatement();
			stmt.execute(databaseScript.getScript());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, databaseScript.getCode(), getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Runs an invoice script: a query whose first bind variable is the invoice and second, when it has one, the
	 * language code. The result holds the first column of its first row (the export file, a CLOB) at 0 and the
	 * result at 1: 0 when it gave a row, 1 otherwise, and at 2 the status message (empty, or why nothing came).
	 */
	public ArrayList executeInvoiceScript(DatabaseScript databaseScript, long invoiceHeaderID, String languageCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try {
			stmt = Transaction.getConnection().prepareStatement(databaseScript.getScript());
			stmt.setLong(1, invoiceHeaderID);
			if (stmt.getParameterMetaData().getParameterCount() > 1) {
				stmt.setString(2, languageCode);
			}
			rs = stmt.executeQuery();
			boolean found = rs.next();
			result.add(found ? rs.getClob(1) : null);
			result.add(Integer.valueOf(found ? 0 : 1));
			result.add(found ? "" : "No data found for invoice " + invoiceHeaderID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, databaseScript.getCode(), getSession());
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
