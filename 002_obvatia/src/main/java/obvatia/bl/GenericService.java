/*
 * Supplies the server's services with the current call's session, texts in that session's
 * language, and reflective helpers that build and load persistent objects through
 * PersistenceDelegate. genericLoad first creates an empty object of the requested class with the
 * id, then has the delegate fill it. Subclasses reach beans through self so that their calls pass
 * through the aspects.
 */
package obvatia.bl;

import java.util.ArrayList;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The base of the server's services: the session of the current call and its texts.
 */
public class GenericService {

	/** The session that the current call runs under. */
	public Session getSession() {
		return AppServer.getCurrentSession();
	}

	/** The server's messages in the language of the current session. */
	public ABSResourceBundle getResourceBundle() {
		return getResourceBundle("ServerMessages_Res");
	}

	/** The named texts in the language of the current session. */
	public ABSResourceBundle getResourceBundle(String baseName) {
		Session session = getSession();
		// With no current session, a null locale is passed to the bundle look-up.
		return ABSResourceBundle.getBundle(baseName, session != null ? session.getLocale() : null);
	}

	public long genericCreate(PersistentObject po) throws ServerArchipelException {
		return PersistenceDelegate.genericCreate(po);
	}

	@SuppressWarnings("rawtypes")
	public ArrayList genericLoadAll(long parentID, Class c) throws ServerArchipelException {
		return PersistenceDelegate.genericLoadAll(parentID, c);
	}

	@SuppressWarnings("rawtypes")
	public ArrayList genericGetAll(SelectionCriteria sc, Class c) throws ServerArchipelException {
		return PersistenceDelegate.getDelegate(c).getCollection(sc);
	}

	/** The object of class c with the id, loaded with its details. */
	@SuppressWarnings("rawtypes")
	public PersistentObject genericLoad(long id, Class c) throws ServerArchipelException {
		// The object exists before loading, so the delegate only fills fields of an instance that
		// already carries the id.
		PersistentObject po = newObject(id, c);
		PersistenceDelegate.genericLoad(po);
		return po;
	}

	/** A new object of class c with the id (its constructor of a long). */
	protected static PersistentObject newObject(long id, Class c) throws ServerArchipelException {
		try {
			// getConstructor finds only public constructors, so the class needs a public
			// constructor taking one long.
			return (PersistentObject) c.getConstructor(long.class).newInstance(id);
		} catch (ReflectiveOperationException e) {
			// Any reflective failure, such as a missing constructor or an abstract class, becomes
			// a ServerArchipelException naming the class.
			throw new ServerArchipelException("Cannot make a " + c.getName(), e.toString());
		}
	}

	/** The bean as the context holds it (wrapped by its aspects), so that calls on it go through them. */
	protected static Object self(Object bean) {
		// Looks the bean up by the object's runtime class, so that class must resolve to exactly
		// one bean, or to one named after it.
		return Main.getBean(bean.getClass());
	}
}
