/*
 * The single shared client-side gateway to the application server. connect looks up the remote
 * bridge and opens a session. getManager then builds, once per interface, a dynamic proxy that
 * forwards every call to the bridge with the session id, interface name, method name and parameter
 * types. login stores the SysUserProfile; the plant of its business unit is the plant all setting
 * lookups ask about. connect must run before any manager call, and login before
 * getCurrentSysUserID and the plant-based settings.
 */
package obvatia.proxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

import obvatia.bl.IHelperMgr;
import obvatia.bl.IServerMgr;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.IApplicationAccessHelperMgr;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.applicationaccess.IConfigurationMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.IBillingMgr;
import obvatia.bl.contract.IContractMgr;
import obvatia.bl.customer.ICustomerMgr;
import obvatia.bl.delivery.IDeliveryMgr;
import obvatia.bl.garment.IGarmentMgr;
import obvatia.bl.garment.IStockRoomMgr;
import obvatia.bl.ors.IOrsMgr;
import obvatia.bl.plant.IPlantMgr;
import obvatia.bl.product.IProductMgr;
import obvatia.bl.pwb.IPWBMgr;
import obvatia.bl.scan.IScanMgr;
import obvatia.bl.session.IAppServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The client's link to the application server: the proxies of the server's managers, each call
 * sent through the remote bridge under this client's session, and what the server answers about
 * settings, modules and the logged-in user.
 */
public class ProxyAppServer {

  private static ProxyAppServer instance;

  /**
   * The bridge, the session id, the proxy cache and the user profile are written only under the
   * instance lock: connect replaces the first three and login replaces the profile.
   */
  private IRemoteBridge remoteBridge;
  private Long sessionID;
  /**
   * Cache of manager proxies keyed by interface; connect empties it.
   */
  private final Map<Class<?>, Object> managers = new HashMap<Class<?>, Object>();
  private SysUserProfile sysUserProfile;

  protected ProxyAppServer() {
  }

  public static synchronized ProxyAppServer getInstance() {
    if (instance == null)
      instance = new ProxyAppServer();
    return instance;
  }

  /** Looks up the remote bridge on host:port and opens this client's session on that server. */
  public synchronized void connect(boolean secure, String host, int port) throws NamingException, RemoteException {
    remoteBridge = ProxyAppServerCommon.retreiveRemoteBridge(secure, host, port);
    // The session id returned here is sent with every manager call made afterwards.
    sessionID = remoteBridge.openSession();
    managers.clear();
  }

  /**
   * Logs in as a system user of the server; from then on getSysUserProfile and
   * getCurrentSysUserID answer for that user, and the settings for the plant of its business unit.
   * @throws obvatia.exceptions.InvalidSysUserException for an unknown user or a wrong password
   */
  public SysUserProfile login(String userName, String password) throws ServerArchipelException {
    // The remote login call runs outside the lock; only storing its result is locked, so other
    // synchronized methods are not held up while the server answers.
    SysUserProfile user = getApplicationAccessMgr().login(userName, password);
    synchronized (this) {
      sysUserProfile = user;
    }
    return user;
  }

  public synchronized SysUserProfile getSysUserProfile() {
    return sysUserProfile;
  }

  public synchronized long getCurrentSysUserID() {
    // Needs a prior successful login, because sysUserProfile is null until then.
    return sysUserProfile.getID();
  }

  public IAppServer getAppServerMgr() {
    return getManager(IAppServer.class);
  }

  // ............................ answers of the application server ............................

  /** The value of a system setting for the plant of the user's business unit. */
  public String getStringSettingValue(String name) throws ServerArchipelException {
    // currentPlant is null before login, and the server is then asked with a null plant.
    return getAppServerMgr().getStringSettingValue(currentPlant(), name);
  }

  /** As the other setting getters, but its callers read it without a try: a failure comes back unchecked. */
  public int getIntegerSettingValue(String name) {
    try {
      return getAppServerMgr().getIntSettingValue(currentPlant(), name);
    } catch (ServerArchipelException e) {
      // Wraps the checked exception in an IllegalStateException that keeps its message and cause,
      // so callers need no throws clause.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /** The setting of the current plant as a yes or no (a screen reads it while it builds its fields). */
  public boolean getBooleanSettingValue(String name) {
    try {
      return getAppServerMgr().getBooleanSettingValue(currentPlant(), name);
    } catch (ServerArchipelException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /** The value of the setting for the plant: an Integer when it is a whole number, else the text. */
  public Object getSettingValue(PersistentObject plant, String name) throws ServerArchipelException {
    String value = getAppServerMgr().getStringSettingValue(plant, name);
    try {
      // trim lets padded numbers parse: " 42 " gives Integer 42, while "4.5" stays a String.
      return Integer.valueOf(value.trim());
    } catch (NumberFormatException e) {
      return value;
    }
  }

  /** As getSettingValue for the plant of the user's business unit; null when it is not defined. */
  public Object getSettingValueNoMsg(String name) {
    try {
      return getSettingValue(currentPlant(), name);
    } catch (ServerArchipelException e) {
      // Any server failure, an undefined setting included, turns into null.
      return null;
    }
  }

  /** Whether the setting only gives a default that the user may change (rather than a fixed value). */
  public boolean isSettingUsedAsDefault(String name) {
    try {
      return getAppServerMgr().isSettingUsedAsDefault(currentPlant(), name);
    } catch (ServerArchipelException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /** As isSettingUsedAsDefault; false when the server cannot say. */
  public boolean isSettingUsedAsDefaultNoMsg(String name) {
    try {
      // Catches the unchecked wrapper thrown by isSettingUsedAsDefault, so any server failure
      // reads as false.
      return isSettingUsedAsDefault(name);
    } catch (IllegalStateException e) {
      return false;
    }
  }

  /** Whether the licence of the plant holds the module. */
  public boolean hasModule(String plantCode, String module) throws ServerArchipelException {
    return getAppServerMgr().hasModule(plantCode, module);
  }

  /** The name of the system user (the screens show it in a cell or a message, where nothing can be thrown). */
  public String getSysUserName(long sysUserID) {
    try {
      return getAppServerMgr().getSysUserName(sysUserID);
    } catch (ServerArchipelException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  public String getCompanyShortName() throws ServerArchipelException {
    return getAppServerMgr().getCompanyShortName();
  }

  public String getDatabaseCode() throws ServerArchipelException {
    return getAppServerMgr().getDatabaseCode();
  }

  /** The next rows (at most chunkSize) of a data container that the server keeps for this client. */
  public ArrayList getRows(String uuid, String visibleColumns, String sortedColumns, int chunkSize)
      throws ServerArchipelException {
    return getAppServerMgr().getRows(uuid, visibleColumns, sortedColumns, chunkSize);
  }

  public boolean isFetchAllDone(String uuid) throws ServerArchipelException {
    return getAppServerMgr().isFetchAllDone(uuid);
  }

  private synchronized PersistentObject currentPlant() {
    // Null when nobody is logged in or the user has no business unit; otherwise the plant of the
    // user's business unit.
    return sysUserProfile != null && sysUserProfile.getBusinessUnit() != null ? sysUserProfile.getBusinessUnit().getPlant()
        : null;
  }

  public IApplicationAccessMgr getApplicationAccessMgr() {
    return getManager(IApplicationAccessMgr.class);
  }

  public IContractMgr getContractMgr() {
    return getManager(IContractMgr.class);
  }

  public ICustomerMgr getCustomerMgr() {
    return getManager(ICustomerMgr.class);
  }

  public IDeliveryMgr getDeliveryMgr() {
    return getManager(IDeliveryMgr.class);
  }

  public IGarmentMgr getGarmentMgr() {
    return getManager(IGarmentMgr.class);
  }

  public IPlantMgr getPlantMgr() {
    return getManager(IPlantMgr.class);
  }

  public IProductMgr getProductMgr() {
    return getManager(IProductMgr.class);
  }

  public IPWBMgr getPWBMgr() {
    return getManager(IPWBMgr.class);
  }

  public IScanMgr getScanMgr() {
    return getManager(IScanMgr.class);
  }

  public IHelperMgr getHelperMgr() {
    return getManager(IHelperMgr.class);
  }

  public IServerMgr getServerMgr() {
    return getManager(IServerMgr.class);
  }

  /**
   * A proxy of the interface iface whose every call goes through the invoker.
   * @param classLoader the loader of the proxy class; null for the interface's own
   */
  public static Object createProxy(final Class<?> iface, final IRemoteBridgeClientInvoker invoker, ClassLoader classLoader) {
    // The handler answers the Object methods itself (equals as identity, hashCode as the identity
    // hash, and toString as a fixed name), so only interface methods reach the invoker.
    return Proxy.newProxyInstance(classLoader != null ? classLoader : iface.getClassLoader(), new Class<?>[] { iface },
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
              case "equals":
                // args[0] is the other object, so two proxies are equal only when they are the
                // same instance.
                return proxy == args[0];
              case "hashCode":
                return System.identityHashCode(proxy);
              default:
                return iface.getName() + " proxy";
            }
          }
          return invoker.invoke(iface, method, args);
        });
  }

  /**
   * True when the exception (or one of its causes) says that the server could not be reached, so
   * that the caller may connect again; false for every fault that the server itself raised.
   */
  public static boolean reconnectable(Exception exc) {
    // Walks the cause chain through nextCause, which also unwraps proxy and reflection wrappers. A
    // ConnectException thrown by bridge() and wrapped in an UndeclaredThrowableException by the
    // proxy is therefore still found.
    for (Throwable t = exc; t != null; t = nextCause(t)) {
      if (t instanceof ConnectException || t instanceof ConnectIOException
          || t instanceof NoSuchObjectException || t instanceof UnknownHostException)
        return true;
    }
    return false;
  }

  private static Throwable nextCause(Throwable t) {
    if (t instanceof UndeclaredThrowableException)
      return ((UndeclaredThrowableException) t).getUndeclaredThrowable();
    if (t instanceof InvocationTargetException)
      return ((InvocationTargetException) t).getTargetException();
    // Stops on a cause that is the throwable itself, which would otherwise keep the loop in
    // reconnectable running.
    return t.getCause() != t ? t.getCause() : null;
  }

  /** The proxy of a manager interface; its calls run on the server under this client's session. */
  @SuppressWarnings("unchecked")
  protected synchronized <T> T getManager(Class<T> iface) {
    // The lookup runs under the instance lock, so two first calls at the same time still build
    // only one proxy per interface.
    Object mgr = managers.get(iface);
    if (mgr == null) {
      mgr = createProxy(iface, new IRemoteBridgeClientInvoker() {
        @Override
        public Object invoke(Class<?> i, Method method, Object[] args) throws Throwable {
          // bridge() and sessionID are read when the call is made, not when the proxy is built, so
          // a cached proxy uses the current connection; before connect, bridge() throws
          // ConnectException.
          return bridge().invoke(sessionID, i.getName(), method.getName(), method.getParameterTypes(), args);
        }
      }, null);
      managers.put(iface, mgr);
    }
    return (T) mgr;
  }

  private synchronized IRemoteBridge bridge() throws RemoteException {
    if (remoteBridge == null)
      throw new ConnectException("Not connected to an application server");
    return remoteBridge;
  }

  public IApplicationAccessHelperMgr getApplicationAccessHelperMgr() {
    return getManager(IApplicationAccessHelperMgr.class);
  }

  public IConfigurationMgr getConfigurationMgr() {
    return getManager(IConfigurationMgr.class);
  }

  public ConfigurationMgrHelper getConfigurationMgrHelper() {
    // A new helper on every call; it holds only this object, so helpers share no state of their
    // own.
    return new ConfigurationMgrHelper(this);
  }

  public IBillingMgr getBillingMgr() {
    return getManager(IBillingMgr.class);
  }

  public IOrsMgr getOrsMgr() {
    return getManager(IOrsMgr.class);
  }

  public IStockRoomMgr getStockRoomMgr() {
    return getManager(IStockRoomMgr.class);
  }
}
