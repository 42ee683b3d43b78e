/*
 * Sends the single-object operations of PersistenceDelegate through parent-aware versions. create,
 * store, createInfo and storeInfo get the parent's id from getParentID and pass it to the abstract
 * binders. createInfo and storeInfo run their before and after hooks around the statement.
 * storeAll walks a list of children and chooses insert, update or delete from each child's db
 * flag. These versions, and remove, leave the transaction's object cache as it is.
 */
package obvatia.dal;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The base of the delegates of objects that belong to a parent: the subclass binds the parent's id
 * (getParentID) with the object into CREATE and STORE.
 */
public abstract class PDPOChild<T extends PersistentObject> extends PersistenceDelegate<T> implements IPDPOChild<T> {

	protected PDPOChild() {
		super();
	}

	/**
	 * Assigns only these three statements; LOAD and LOCK_AND_GET_UPD_INFO keep whatever the base
	 * constructor left.
	 */
	protected PDPOChild(String create, String store, String remove) {
		super();
		CREATE = create;
		STORE = store;
		REMOVE = remove;
	}

	/** Binds the object and its parent's id into CREATE and runs it; returns the new id. */
	protected abstract long create(PreparedStatement stmt, long parentID, T po, long sysUserID) throws Exception;

	/** Binds the object and its parent's id into STORE and runs it. */
	protected abstract void store(PreparedStatement stmt, long parentID, T po, long sysUserID) throws Exception;

	/** The id of the object's parent. */
	protected abstract long getParentID(PersistentObject po);

	@Override
	public abstract ArrayList loadAll(long parentID) throws ServerArchipelException;

	@Override
	public long create(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		// Adapts the base binder to the parent-aware one, so code that calls through
		// PersistenceDelegate still reaches the subclass's binding with the parent's id.
		return create(stmt, getParentID(po), po, sysUserID);
	}

	@Override
	public void store(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		store(stmt, getParentID(po), po, sysUserID);
	}

	/** Binds the object's id into REMOVE and runs it. */
	protected void remove(PreparedStatement stmt, long parentID, T po) throws SQLException {
		// Binds only the child's id; the parent's id is passed so that a subclass that overrides
		// this can use it too.
		stmt.setLong(1, po.getID());
		stmt.executeUpdate();
	}

	/** Runs before the object is inserted. */
	protected void actionsBeforeCreate(T po) throws ServerArchipelException {
	}

	/** Runs after the object was inserted. */
	protected void actionsAfterCreate(T po) throws ServerArchipelException {
	}

	/** Runs before the object is updated. */
	protected void actionsBeforeStore(T po) throws ServerArchipelException {
	}

	/** Runs after the object was updated (e.g. to save its children). */
	protected void actionsAfterStore(T po) throws ServerArchipelException {
	}

	@Override
	public long createInfo(T po) throws ServerArchipelException {
		// Overrides the base createInfo so that the child hooks run and the parent's id reaches
		// the binder.
		return createInfo(getParentID(po), po);
	}

	@Override
	public void storeInfo(T po) throws ServerArchipelException {
		storeInfo(getParentID(po), po);
	}

	/** Inserts the object as a child of the parent; returns its new id. */
	protected long createInfo(long parentID, T po) throws ServerArchipelException {
		actionsBeforeCreate(po);
		PreparedStatement stmt = null;
		// Stays -1 when create throws and the handler returns instead of rethrowing; the
		// after-create hook runs in either case.
		long id = -1;
		try {
			stmt = Transaction.getConnection().prepareStatement(CREATE);
			id = create(stmt, parentID, po, getSysUserID());
			// Sets the id from the binder's result, so a binder that only returns the id still
			// leaves the object holding it.
			po.setID(id);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getErrorMessage(po), getSession());
		} finally {
			DbUtils.close(stmt);
		}
		// Runs after the statement is closed, with the object already holding its new id.
		actionsAfterCreate(po);
		return id;
	}

	/** Updates the object as a child of the parent. */
	protected void storeInfo(long parentID, T po) throws ServerArchipelException {
		actionsBeforeStore(po);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(STORE);
			store(stmt, parentID, po, getSysUserID());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getErrorMessage(po), getSession());
		} finally {
			DbUtils.close(stmt);
		}
		actionsAfterStore(po);
	}

	@Override
	public void remove(T po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(REMOVE);
			// Uses REMOVE with the parent-aware binder; unlike PersistenceDelegate.remove(po),
			// this path does not remove the object from the transaction's cache.
			remove(stmt, getParentID(po), po);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getErrorMessage(po), getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void storeAll(long parentID, ArrayList children) throws ServerArchipelException {
		// A null list does nothing; an empty one simply loops zero times.
		if (children == null) {
			return;
		}
		for (Object child : children) {
			@SuppressWarnings("unchecked")
			T po = (T) child;
			// E.g. children flagged I, X and D are inserted, left alone and deleted, in list
			// order.
			switch (po.getDbFlag()) {
			case 'I':
				createInfo(parentID, po);
				break;
			case 'U':
				storeInfo(parentID, po);
				break;
			case 'D':
				// Calls the overridden remove, which binds the child's id into REMOVE.
				remove(po);
				break;
			default:
				break;
			}
		}
	}
}
