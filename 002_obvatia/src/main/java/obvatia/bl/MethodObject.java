package obvatia.bl;

/**
 * Marks a class that carries one operation of the server (a method object): a prototype bean that a
 * manager or a process gets from Main.getBean, runs, and drops.
 */
public interface MethodObject {

	/** The session of the caller that this operation runs for. */
	default obvatia.bl.session.Session getSession() {
		return obvatia.bl.session.AppServer.getCurrentSession();
	}
}
