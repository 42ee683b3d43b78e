/*
 * Maps rows of DATABASESCRIPT to DatabaseScript objects and runs their SQL on the connection of
 * the current Transaction. PDCodeTable drives newRow, readColumns and bindColumns for the generic
 * row handling. The other methods issue their own statements and close statement and result set in
 * finally through DbUtils, leaving the connection to the transaction. executeScript runs a
 * script's text as is, while executeInvoiceScript prepares it as a query with bind variables and
 * packs its answer into a three-element list.
 */
package obvatia.dal.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.DbUtils;
import obvatia.dal.PDCodeTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDDatabaseScript extends PDCodeTable<DatabaseScript> implements IPDDatabaseScript {

	/**
	 * Both readColumns and bindColumns handle the code first and then these seven columns in
	 * exactly this sequence, so adding or moving a column means changing all three together.
	 */
	public PDDatabaseScript() {
		super("DATABASESCRIPT", "DESCRIPTION", "SCRIPT", "ACTIVE", "FILENAMEPREFIX", "FILENAMEEXTENSION", "STORELOCATION", "SPECIFICLOCATION");
	}

	@Override
	protected DatabaseScript newRow(long id) {
		return new DatabaseScript(id);
	}

	/**
	 * Reads from the given index on and returns the next unread index. ACTIVE is true only for 1,
	 * so a stored 0, 2 or NULL all read as inactive, because getInt gives 0 for NULL.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, DatabaseScript po) throws SQLException {
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		po.setScript(rs.getString(index++));
		po.setActive(rs.getInt(index++) == 1);
		po.setFileNamePrefix(rs.getString(index++));
		po.setFileNameExtension(rs.getString(index++));
		po.setStoreLocation(rs.getInt(index++));
		po.setSpecificLocation(rs.getString(index++));
		return index;
	}

	/**
	 * Binds in the same order as readColumns and returns the next free index; ACTIVE is written as
	 * 1 or 0.
	 */
	@Override
	protected int bindColumns(PreparedStatement stmt, int index, DatabaseScript po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		stmt.setString(index++, po.getScript());
		stmt.setInt(index++, po.isActive() ? 1 : 0);
		stmt.setString(index++, po.getFileNamePrefix());
		stmt.setString(index++, po.getFileNameExtension());
		stmt.setInt(index++, po.getStoreLocation());
		stmt.setString(index++, po.getSpecificLocation());
		return index;
	}

	public boolean getActiveScript(long databaseScriptID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select ACTIVE from DATABASESCRIPT where DATABASESCRIPT_ID = ?");
			stmt.setLong(1, databaseScriptID);
			rs = stmt.executeQuery();
			// An unknown id is turned into an SQLException carrying NO_DATA_FOUND, so it goes
			// through the same ExceptionHandlerServer.handle path as a database error.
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
			// The parameter metadata decides whether the language code is bound. A script with one
			// ? gets only the invoice id, and one with two or more also gets the language in the
			// second. A script with no ? is rejected already by the setLong above.
			if (stmt.getParameterMetaData().getParameterCount() > 1) {
				stmt.setString(2, languageCode);
			}
			rs = stmt.executeQuery();
			// Rows after the first are ignored. The three adds below run together, so on success
			// the list has exactly three elements.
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
