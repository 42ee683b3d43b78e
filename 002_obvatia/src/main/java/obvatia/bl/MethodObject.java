/*
 * Marks a prototype bean that performs one server operation, obtained through Main.getBean, run
 * once and dropped. Its default getSession returns the session of the current call.
 */
package obvatia.bl;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;

/**
 * Marks a class that carries one operation of the server (a method object): a prototype bean that a
 * manager or a process gets from Main.getBean, runs, and drops.
 */
public interface MethodObject {

	/** The session of the caller that this operation runs for. */
	default Session getSession() {
		return AppServer.getCurrentSession();
	}
}
