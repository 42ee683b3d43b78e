/*
 * Client-side invoker that forwards an interface method call over the bridge given to it. It sends
 * the interface and method names, the parameter types and the arguments with a null session, and
 * returns the bridge's result. Anything the bridge throws passes to the caller unchanged. The
 * debug line is built only when the slave's debug logging is on.
 */
package obvatia.loadbalancer;

import java.lang.reflect.Method;

import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.IRemoteBridgeClientInvoker;

/**
 * Sends a call of the slave to another application server through that server's bridge, in an
 * anonymous session (no session id).
 */
class AnonymousBridgeInvoker implements IRemoteBridgeClientInvoker {

	private final LoadBalancerSlave loadBalancerSlave;
	private final IRemoteBridge remoteBridge;

	AnonymousBridgeInvoker(LoadBalancerSlave loadBalancerSlave, IRemoteBridge remoteBridge) {
		this.loadBalancerSlave = loadBalancerSlave;
		this.remoteBridge = remoteBridge;
	}

	public Object invoke(Class<?> iface, Method method, Object[] args) throws Throwable {
		if (loadBalancerSlave.isDebugEnabled()) {
			loadBalancerSlave.debug("remote call " + iface.getName() + "." + method.getName());
		}
		return remoteBridge.invoke(null, iface.getName(), method.getName(), method.getParameterTypes(), args);
	}
}
