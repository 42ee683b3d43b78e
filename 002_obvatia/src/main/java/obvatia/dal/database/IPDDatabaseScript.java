package obvatia.dal.database;

import java.util.ArrayList;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link DatabaseScript}.
 */
public interface IPDDatabaseScript extends IPersistenceDelegate<DatabaseScript> {

	/**
	 * Whether the script with the given id is active.
	 */
	boolean getActiveScript(long databaseScriptID) throws ServerArchipelException;

	/**
	 * Runs the script's SQL in the current transaction.
	 */
	void executeScript(DatabaseScript databaseScript) throws ServerArchipelException;

	/**
	 * Runs an invoice script for one invoice: a query whose bind variables take the invoice id and
	 * the language code. The result holds the first column of its first row (the export file) at 0 and the
	 * result at 1 (0 when it gave a row, 1 otherwise).
	 */
	ArrayList executeInvoiceScript(DatabaseScript databaseScript, long invoiceHeaderID, String languageCode) throws ServerArchipelException;
}
