/*
 * Maps rows of DATABASESCRIPTEXECUTION to DatabaseScriptExecution objects for the generic table
 * handling of PDTable, which calls newRow, readColumns and bindColumns. The script, customer and
 * invoice header are held as references built from their ids alone.
 */
package obvatia.dal.database;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.dal.PDTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

@Repository
public class PDDatabaseScriptExecution extends PDTable<DatabaseScriptExecution> implements IPDDatabaseScriptExecution {

	public PDDatabaseScriptExecution() {
		super("DATABASESCRIPTEXECUTION", "DATABASESCRIPTEXECUTION_ID", "DATABASESCRIPT_ID", "SCRIPT", "RESULT", "REFERENCE",
				"COMMENTS", "STATUSMESSAGE", "CUSTOMER_ID", "INVOICEHEADER_ID");
	}

	@Override
	protected DatabaseScriptExecution newRow(long id) {
		return new DatabaseScriptExecution(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, DatabaseScriptExecution po) throws SQLException {
		// getLong gives 0 for SQL NULL, so wasNull must be checked right after each read to tell a
		// missing reference, which becomes null, from id 0. The same holds for the customer and
		// invoice header below.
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
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, DatabaseScriptExecution po) throws SQLException {
		// The references are bound through setID in the same positions readColumns reads them, so
		// the column list, reader and binder must keep one order.
		setID(stmt, index++, po.getDatabaseScript());
		stmt.setString(index++, po.getScript());
		stmt.setInt(index++, po.getResult());
		stmt.setString(index++, po.getReference());
		stmt.setString(index++, po.getComment());
		stmt.setString(index++, po.getStatusMessage());
		setID(stmt, index++, po.getCustomer());
		setID(stmt, index++, po.getInvoiceHeader());
		return index;
	}
}
