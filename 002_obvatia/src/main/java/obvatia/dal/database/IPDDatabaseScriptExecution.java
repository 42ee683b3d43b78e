package obvatia.dal.database;

import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link DatabaseScriptExecution}.
 */
public interface IPDDatabaseScriptExecution extends IPersistenceDelegate<DatabaseScriptExecution> {
}
