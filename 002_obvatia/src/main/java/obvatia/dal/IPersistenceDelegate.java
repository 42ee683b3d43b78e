/*
 * Lists the operations a delegate offers for one class T. The create, store and load pairs
 * separate work on the object's own row from work that also covers its details. The lock methods
 * support an optimistic check against the row's SYSTEMUSER_ID and TIMESTAMP.
 */
package obvatia.dal;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * What every persistence delegate offers for its class of objects T.
 */
public interface IPersistenceDelegate<T extends PersistentObject> {

	/** Inserts the object (its own row and details); returns its new id. */
	long create(T po) throws ServerArchipelException;

	/** Inserts the object's own row; returns its new id. */
	long createInfo(T po) throws ServerArchipelException;

	/**
	 * Updates the object's row; in PersistenceDelegate the after-store hook follows.
	 */
	void store(T po) throws ServerArchipelException;

	/**
	 * Updates only the object's own row.
	 */
	void storeInfo(T po) throws ServerArchipelException;

	/** Reads the object's row (by its id) and its details. */
	void load(T po) throws ServerArchipelException;

	/** Reads the object's own row (by its id). */
	void loadInfo(T po) throws ServerArchipelException;

	/**
	 * Reads what belongs to the object beyond its own row.
	 */
	void loadDetails(T po) throws ServerArchipelException;

	/**
	 * Deletes the row with the id.
	 */
	void remove(long id) throws ServerArchipelException;

	/**
	 * Deletes the object's row; PersistenceDelegate also drops the object from the transaction's
	 * object cache.
	 */
	void remove(T po) throws ServerArchipelException;

	/**
	 * The objects that the criteria select; null criteria add no condition.
	 */
	ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;

	/** Locks the object's row; RecordChangedException when someone stored it after it was read. */
	void lockAndGetUpdateInfo(T po) throws ServerArchipelException;

	/** As lockAndGetUpdateInfo(po), with an option (e.g. "NOWAIT") added to the lock. */
	void lockAndGetUpdateInfo(T po, String lockOption) throws ServerArchipelException;

	/** Sets one column of the row id of table (its key column is TABLE_ID). */
	void updateColumn(String table, String column, long id, Object value) throws ServerArchipelException;

	/** As updateColumn, binding the value as the given java.sql.Types type. */
	void updateColumn(String table, String column, long id, Object value, int sqlType) throws ServerArchipelException;
}
