/*
 * Lets a remote caller open a session and then run a method of a bean, chosen by interface name,
 * under that session. invoke resolves the interface, then the session, then the bean through
 * Main.getBean. It runs the method between AppServer.startNestedSession and endNestedSession, and
 * the finally block always reaches endNestedSession.
 */
package obvatia.bl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IRemoteBridge;

/**
 * The server's side of the remote bridge: runs a call of a client (or of another server) on the bean
 * that implements the named interface, under the caller's session.
 */
public class RemoteBridge extends UnicastRemoteObject implements IRemoteBridge {

	private static final long serialVersionUID = 1L;

	public RemoteBridge(int port) throws RemoteException {
		super(port);
	}

	@Override
	public long openSession() {
		return AppServer.getInstance().openSession().getObjectID();
	}

	@Override
	public Object invoke(Long sessionID, String interfaceName, String methodName, Class<?>[] parameterTypes, Object[] args)
			throws Exception {
		Class<?> iface = Class.forName(interfaceName);
		// Accepts only interfaces whose name starts with obvatia.; an unknown name has already
		// failed in Class.forName with ClassNotFoundException.
		if (!iface.isInterface() || !interfaceName.startsWith("obvatia.")) {
			throw new ServerArchipelException("Not a remote interface: " + interfaceName);
		}
		Session session;
		if (sessionID == null) {
			// A null ID runs the call in a new Session made here, not in one opened through
			// AppServer.
			session = new Session();
		} else {
			session = AppServer.getInstance().getSession(sessionID);
			if (session == null) {
				throw new ServerArchipelException("The session " + sessionID + " is not open");
			}
		}
		Object bean = Main.getBean(iface);
		Method method = iface.getMethod(methodName, parameterTypes);
		AppServer.startNestedSession(session);
		try {
			return method.invoke(bean, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw (Error) cause;
		} finally {
			AppServer.endNestedSession();
		}
	}
}
