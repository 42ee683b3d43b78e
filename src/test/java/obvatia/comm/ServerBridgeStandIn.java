package obvatia.comm;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.ProxyAppServer;

/**
 * Test fixture: the application server's remote bridge on 127.0.0.1, answering the named server
 * methods with fixed values, so that device code that asks the server for a setting can run.
 */
public class ServerBridgeStandIn implements IRemoteBridge {
	private static Registry registry;
	/** Held, so that the exported bridge is not collected while the client uses it. */
	private static ServerBridgeStandIn bridge;
	private final Map<String, Object> answers;

	private ServerBridgeStandIn(Map<String, Object> answers) {
		this.answers = answers;
	}

	public long openSession() {
		return 1L;
	}

	public Object invoke(Long sessionID, String interfaceName, String methodName, Class<?>[] parameterTypes, Object[] args) {
		if (!answers.containsKey(methodName)) {
			throw new UnsupportedOperationException(methodName);
		}
		return answers.get(methodName);
	}

	/** Binds a bridge with these answers and connects the client's ProxyAppServer to it. */
	public static synchronized void connectClient(Map<String, Object> answers) throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		registry = LocateRegistry.createRegistry(port);
		IRemoteBridge stub = (IRemoteBridge) UnicastRemoteObject.exportObject(bridge = new ServerBridgeStandIn(answers), 0);
		registry.rebind(IRemoteBridge.BINDING_NAME, stub);
		ProxyAppServer.getInstance().connect(false, "127.0.0.1", port);
	}
}
