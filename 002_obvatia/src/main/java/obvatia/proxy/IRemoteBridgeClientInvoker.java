/*
 * Receives what a dynamic proxy's handler gets, plus the interface, and returns the remote result
 * or throws.
 */
package obvatia.proxy;

import java.lang.reflect.Method;

/**
 * Sends one call of a client-side proxy of a manager interface through an IRemoteBridge.
 */
public interface IRemoteBridgeClientInvoker {

  Object invoke(Class<?> iface, Method method, Object[] args) throws Throwable;
}
