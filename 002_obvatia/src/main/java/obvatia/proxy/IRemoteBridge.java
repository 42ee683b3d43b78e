/*
 * A remote contract that a client uses in two steps: openSession once, then each manager call goes
 * through invoke, named by interface, method name and parameter types, which together pick one
 * overload.
 */
package obvatia.proxy;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The application server's remote entry: runs method(args) on the bean for a manager interface,
 * under the caller's session. Bound in the server's RMI registry under BINDING_NAME.
 */
public interface IRemoteBridge extends Remote {

  /**
   * Binding on the server and the lookup in ProxyAppServerCommon must use this same text.
   */
  String BINDING_NAME = "obvatia.RemoteBridge";

  /** Opens a new session on the server and returns its id; the client passes it with each call. */
  long openSession() throws RemoteException;

  /**
   * Runs methodName(parameterTypes) with args on the bean that implements interfaceName, under the
   * session sessionID (null: a new anonymous session for this call only). Returns its result, throws
   * what it throws.
   */
  Object invoke(Long sessionID, String interfaceName, String methodName, Class<?>[] parameterTypes, Object[] args)
      throws RemoteException, Exception;
}
