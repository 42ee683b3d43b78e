package obvatia.dal.database;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDDatabaseScriptExecution extends PersistenceDelegate<DatabaseScriptExecution> implements IPDDatabaseScriptExecution {

	private static final String SELECT = "select DATABASESCRIPTEXECUTION_ID, DATABASESCRIPT_ID, SCRIPT, RESULT, REFERENCE, COMMENTS, STATUSMESSAGE, CUSTOMER_ID, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP from DATABASESCRIPTEXECUTION";

	public PDDatabaseScriptExecution() {
		CREATE = "insert into DATABASESCRIPTEXECUTION (DATABASESCRIPTEXECUTION_ID, DATABASESCRIPT_ID, SCRIPT, RESULT, REFERENCE, COMMENTS, STATUSMESSAGE, CUSTOMER_ID, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
		STORE = "update DATABASESCRIPTEXECUTION set DATABASESCRIPT_ID = ?, SCRIPT = ?, RESULT = ?, REFERENCE = ?, COMMENTS = ?, STATUSMESSAGE = ?, CUSTOMER_ID = ?, INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DATABASESCRIPTEXECUTION_ID = ?";
		REMOVE = "delete from DATABASESCRIPTEXECUTION where DATABASESCRIPTEXECUTION_ID = ?";
		LOAD = SELECT + " where DATABASESCRIPTEXECUTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DATABASESCRIPTEXECUTION where DATABASESCRIPTEXECUTION_ID = ? for update";
	}

	private static void read(ResultSet rs, DatabaseScriptExecution po) throws SQLException {
		int index = 2;
		long databaseScriptID = rs.getLong(index++);
		po.setDatabaseScript(rs.wasNull() ? null : new DatabaseScript(databaseScriptID));
		po.setScript(rs.getString(index++));
		po.setResult(rs.getInt(index++));
		po.setReference(rs.getString(index++));
		po.setComment(rs.getString(index++));
		po.setStatusMessage(rs.getString(index++));
		long customerID = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long invoiceHeaderID = rs.getLong(index++);
		po.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(invoiceHeaderID));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DatabaseScriptExecution po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, DatabaseScriptExecution po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "DATABASESCRIPTEXECUTION");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getDatabaseScript() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getDatabaseScript().getID());
		}
		stmt.setString(index++, po.getScript());
		stmt.setInt(index++, po.getResult());
		stmt.setString(index++, po.getReference());
		stmt.setString(index++, po.getComment());
		stmt.setString(index++, po.getStatusMessage());
		if (po.getCustomer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getCustomer().getID());
		}
		if (po.getInvoiceHeader() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getInvoiceHeader().getID());
		}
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
	public long create(PreparedStatement stmt, DatabaseScriptExecution po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, DatabaseScriptExecution po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<DatabaseScriptExecution> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DatabaseScriptExecution> al = new ArrayList<DatabaseScriptExecution>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by DATABASESCRIPTEXECUTION_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DatabaseScriptExecution po = new DatabaseScriptExecution(rs.getLong(1));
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
