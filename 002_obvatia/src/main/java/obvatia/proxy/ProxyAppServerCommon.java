/*
 * A static lookup of the IRemoteBridge stub. It reaches the RMI registry on host:port, plain or
 * over SSL, and fetches the object bound under BINDING_NAME.
 */
package obvatia.proxy;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import javax.naming.NamingException;
import javax.rmi.ssl.SslRMIClientSocketFactory;

/**
 * What the client and the server share to reach an application server's remote bridge.
 */
public class ProxyAppServerCommon {

  /** Looks up the remote bridge in the RMI registry on host:port; NamingException when it can't. */
  public static IRemoteBridge retreiveRemoteBridge(boolean secure, String host, int port) throws NamingException {
    try {
      // getRegistry only builds a reference and does not connect, so an unreachable host first
      // fails at lookup.
      Registry registry = secure ? LocateRegistry.getRegistry(host, port, new SslRMIClientSocketFactory())
          : LocateRegistry.getRegistry(host, port);
      return (IRemoteBridge) registry.lookup(IRemoteBridge.BINDING_NAME);
    } catch (Exception e) {
      // Any failure, whether an unreachable registry, an unbound name or an object of another
      // type, becomes one NamingException naming host:port, with the cause attached.
      NamingException ne = new NamingException(host + ":" + port + " " + e.getMessage());
      ne.setRootCause(e);
      throw ne;
    }
  }
}
