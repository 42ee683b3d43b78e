/*
 * Exposes the generic persistence operations as transactional entry points. Each method hands its
 * work to PersistenceDelegate, either directly or through GenericService, while its
 * AbsTransactional annotation sets the transaction around it. Methods marked doCommit change data
 * and commit on success, and the plain-annotated ones only read.
 */
package obvatia.bl;

import java.util.ArrayList;

import obvatia.dal.AbsTransactional;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The base of the managers that the client calls: besides their own methods, each offers the generic
 * operations on any persistent object, done by the delegate of the object's class, each in a
 * transaction (the changes committed when it succeeds).
 */
public class GenericManager extends GenericService {

	@AbsTransactional(doCommit = true)
	public long genericCreate(PersistentObject po) throws ServerArchipelException {
		return super.genericCreate(po);
	}

	@AbsTransactional(doCommit = true)
	public void genericUpdate(PersistentObject po) throws ServerArchipelException {
		// Calls genericStore directly on this object, so the update's own annotation is the one
		// that governs the transaction.
		genericStore(po);
	}

	@AbsTransactional(doCommit = true)
	public void genericStore(PersistentObject po) throws ServerArchipelException {
		// The delegate decides insert, update or delete from the object's db flag.
		PersistenceDelegate.genericStore(po);
	}

	@AbsTransactional(doCommit = true)
	public void genericDelete(long id, Class c) throws ServerArchipelException {
		// Removes by id through the delegate of the given class, so c must be a class that has a
		// delegate.
		PersistenceDelegate.getDelegate(c).remove(id);
	}

	@AbsTransactional
	public ArrayList genericGetAll(SelectionCriteria sc, Class c) throws ServerArchipelException {
		return super.genericGetAll(sc, c);
	}

	/** The object of class c with the id, loaded with its details. */
	@AbsTransactional
	public PersistentObject genericLoad(long id, Class c) throws ServerArchipelException {
		return super.genericLoad(id, c);
	}

	@AbsTransactional
	public void genericLoadInfo(PersistentObject po) throws ServerArchipelException {
		// Fills the given object in place rather than returning a new one.
		PersistenceDelegate.getDelegate(po.getClass()).loadInfo(po);
	}

	@AbsTransactional
	public void genericLoadDetails(PersistentObject po) throws ServerArchipelException {
		PersistenceDelegate.genericLoadDetails(po);
	}

	/** The objects of class c that belong to the parent. */
	@AbsTransactional
	public ArrayList genericLoadAll(long parentID, Class c) throws ServerArchipelException {
		return super.genericLoadAll(parentID, c);
	}

	/** Saves the children of the parent by their db flag. */
	@AbsTransactional(doCommit = true)
	public void genericStoreAll(long parentID, ArrayList children) throws ServerArchipelException {
		// Each child is handled by its own flag, so children marked 'X' or ' ' are expected to be
		// left as they are.
		PersistenceDelegate.genericStoreAll(parentID, children);
	}
}
