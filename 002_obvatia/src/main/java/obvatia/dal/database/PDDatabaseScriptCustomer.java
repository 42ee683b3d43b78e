/*
 * Finds the active scripts linked to a customer in two steps: one query collects their ids ordered
 * by the script code, then each is filled through pdDatabaseScript.loadInfo.
 */
package obvatia.dal.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The database scripts linked to customers (table DATABASESCRIPTCUSTOMER: DATABASESCRIPT_ID, CUSTOMER_ID).
 */
@Repository
public class PDDatabaseScriptCustomer implements IPDDatabaseScriptCustomer {

	private IPDDatabaseScript pdDatabaseScript;

	public List<DatabaseScript> getDatabaseScriptsForInvoice(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DatabaseScript> scripts = new ArrayList<DatabaseScript>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select dsc.DATABASESCRIPT_ID from DATABASESCRIPTCUSTOMER dsc, DATABASESCRIPT ds "
					+ "where ds.DATABASESCRIPT_ID = dsc.DATABASESCRIPT_ID and dsc.CUSTOMER_ID = ? and ds.ACTIVE = ? order by ds.CODE");
			stmt.setLong(1, customerID);
			// ACTIVE is stored as 1 for active scripts, so only those are returned.
			stmt.setInt(2, 1);
			rs = stmt.executeQuery();
			while (rs.next()) {
				scripts.add(new DatabaseScript(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Loading runs after the result set and statement are closed, so each loadInfo issues its
		// own statement with no cursor of this query still open. No linked active script gives an
		// empty list.
		for (DatabaseScript script : scripts) {
			pdDatabaseScript.loadInfo(script);
		}
		return scripts;
	}
}
