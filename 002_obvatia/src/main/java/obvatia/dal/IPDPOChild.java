package obvatia.dal;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * The delegate of objects that belong to a parent object (e.g. the stops of a customer).
 */
public interface IPDPOChild<T extends PersistentObject> extends IPersistenceDelegate<T> {

	/** The children of the parent. */
	ArrayList loadAll(long parentID) throws ServerArchipelException;

	/** Saves the children of the parent by their db flag: 'I' inserted, 'U' updated, 'D' removed. */
	void storeAll(long parentID, ArrayList children) throws ServerArchipelException;
}
