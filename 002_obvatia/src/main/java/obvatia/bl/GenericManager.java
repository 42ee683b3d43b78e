package obvatia.bl;

import java.util.ArrayList;

import obvatia.dal.AbsTransactional;
import obvatia.dal.IPDPOChild;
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
		return PersistenceDelegate.getDelegate(po.getClass()).create(po);
	}

	@AbsTransactional(doCommit = true)
	public void genericUpdate(PersistentObject po) throws ServerArchipelException {
		PersistenceDelegate.getDelegate(po.getClass()).store(po);
	}

	@AbsTransactional(doCommit = true)
	public void genericStore(PersistentObject po) throws ServerArchipelException {
		PersistenceDelegate.getDelegate(po.getClass()).store(po);
	}

	@AbsTransactional(doCommit = true)
	public void genericDelete(long id, Class c) throws ServerArchipelException {
		PersistenceDelegate.getDelegate(c).remove(id);
	}

	@AbsTransactional
	public ArrayList genericGetAll(SelectionCriteria sc, Class c) throws ServerArchipelException {
		return PersistenceDelegate.getDelegate(c).getCollection(sc);
	}

	/** The object of class c with the id, loaded with its details. */
	@AbsTransactional
	public PersistentObject genericLoad(long id, Class c) throws ServerArchipelException {
		PersistentObject po = newObject(id, c);
		PersistenceDelegate.getDelegate(c).load(po);
		return po;
	}

	@AbsTransactional
	public void genericLoadInfo(PersistentObject po) throws ServerArchipelException {
		PersistenceDelegate.getDelegate(po.getClass()).loadInfo(po);
	}

	@AbsTransactional
	public void genericLoadDetails(PersistentObject po) throws ServerArchipelException {
		PersistenceDelegate.getDelegate(po.getClass()).loadDetails(po);
	}

	/** The objects of class c that belong to the parent. */
	@AbsTransactional
	public ArrayList genericLoadAll(long parentID, Class c) throws ServerArchipelException {
		return ((IPDPOChild) PersistenceDelegate.getDelegate(c)).loadAll(parentID);
	}

	/** Saves the children of the parent by their db flag. */
	@AbsTransactional(doCommit = true)
	public void genericStoreAll(long parentID, ArrayList children) throws ServerArchipelException {
		if (children == null || children.isEmpty()) {
			return;
		}
		((IPDPOChild) PersistenceDelegate.getDelegate(children.get(0).getClass())).storeAll(parentID, children);
	}

	static PersistentObject newObject(long id, Class c) throws ServerArchipelException {
		try {
			return (PersistentObject) c.getConstructor(long.class).newInstance(id);
		} catch (ReflectiveOperationException e) {
			throw new ServerArchipelException("Cannot make a " + c.getName(), e.toString());
		}
	}
}
