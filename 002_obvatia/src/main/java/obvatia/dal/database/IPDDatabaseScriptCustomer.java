package obvatia.dal.database;

import java.util.List;

import obvatia.bl.database.DatabaseScript;
import obvatia.exceptions.ServerArchipelException;

/**
 * The database scripts linked to customers (table DATABASESCRIPTCUSTOMER).
 */
public interface IPDDatabaseScriptCustomer {

	/**
	 * The active scripts to run after an invoice of the customer is made, ordered by code.
	 */
	List<DatabaseScript> getDatabaseScriptsForInvoice(long customerID) throws ServerArchipelException;
}
