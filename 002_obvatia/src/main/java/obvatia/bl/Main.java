/*
 * Starts the application server in a fixed order. It opens the log, opens the database and loads
 * the schema if the database is empty, builds the Spring context on it, binds the remote bridge in
 * a new RMI registry, and then tries to join a cluster for scheduled processes, after which the
 * main thread blocks until shutdown. The static context built by createContext is what getBean
 * reads, so createContext must run before any getBean call. FieldFiller, registered as a bean,
 * fills unassigned bean-typed fields of this program's beans during context creation.
 */
package obvatia.bl;

import java.beans.Introspector;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.h2.api.ErrorCode;
import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.tools.RunScript;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessor;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactionAspect;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.proxy.IRemoteBridge;

/**
 * Starts the application server: opens its database, builds the Spring context of its beans (the
 * transactions of AbsTransactionAspect around them), binds the remote bridge in an RMI registry and
 * stays up until it is stopped. Settings: server.properties (see ServerMgr).
 */
@Configuration
@ComponentScan("obvatia")
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class Main {

	private static final Logger log = Logger.getLogger(Main.class);

	/**
	 * Set only by createContext and read by getBean and the shutdown hook.
	 */
	private static AnnotationConfigApplicationContext context;

	@Bean
	public AbsTransactionAspect absTransactionAspect() {
		return new AbsTransactionAspect();
	}

	@Bean
	public static FieldFiller fieldFiller() {
		return new FieldFiller();
	}

	public static void main(String[] args) throws Exception {
		ServerMgr settings = ServerMgr.getInstance();
		startLog(settings.getLogFolder());
		// The context is built before the bridge is bound, so every remote call finds its beans
		// ready.
		createContext(settings.getDBConnectionURL(), settings.getDBUser(), settings.getDBPassword());
		int port = settings.getRMIPort();
		bindRemoteBridge(port);
		ExceptionHandlerServer.addToLogOnly("Application server started; remote bridge on port " + port);
		try {
			// The server name defaults to the host name, and failing to join a cluster is only
			// logged, so the server keeps serving remote calls.
			startScheduledProcesses(settings.getProperty("server.name", InetAddress.getLocalHost().getHostName()), port);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.addToLogOnly("The scheduled processes of this server are not started: " + e.getMessage() + " "
					+ e.getOriginalMessage(), 0);
		}
		// Closes the context when the JVM shuts down.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> context.close()));
		// Joins its own thread, which never ends, so main blocks for good and the shutdown hook is
		// what ends the run.
		Thread.currentThread().join();
	}

	/**
	 * Starts the scheduled processes of this server: it finds its row in APPLICATIONSERVER and its cluster
	 * (by its name and port; a new server is registered in the cluster of the setting server.cluster), and
	 * starts a load-balancer slave for the cluster, which runs the cluster's processes with the other
	 * servers. A server in no cluster runs none.
	 */
	public static void startScheduledProcesses(String serverName, int port) throws ServerArchipelException {
		AppServer appServer = AppServer.getInstance();
		// A server that is not yet known is registered in the cluster named by server.cluster, or
		// "DEFAULT".
		appServer.registerServer(serverName, port, ServerMgr.getInstance().getProperty("server.cluster", "DEFAULT"));
		if (appServer.getRegisteredDBObject() == null || appServer.getAppServerClusterID() < 0) {
			ExceptionHandlerServer.addToLogOnly("Server " + serverName + ":" + port + " is in no cluster: it runs no scheduled processes");
			return;
		}
		// The slave is initialised with the cluster id and attached to the AppServer before
		// startService runs.
		ILoadBalancerSlave slave = getBean(ILoadBalancerSlave.class);
		slave.initialize(appServer.getAppServerClusterID());
		appServer.setLoadBalancerSlave(slave);
		slave.startService();
	}

	/** Binds the remote bridge in a new RMI registry on the port. */
	public static Registry bindRemoteBridge(int port) throws RemoteException {
		// createRegistry throws if the port is already taken, and then main ends before any
		// scheduled process starts.
		Registry registry = LocateRegistry.createRegistry(port);
		registry.rebind(IRemoteBridge.BINDING_NAME, new RemoteBridge(0));
		return registry;
	}

	/** Opens the log file of the server in the folder (once). */
	public static void startLog(String folder) {
		// Only the first call sets the log file; later calls keep the existing one.
		if (ExceptionHandlerServer.getErrorLog() == null) {
			ExceptionHandlerServer.setLogFileName(folder, "server.log");
		}
	}

	/**
	 * Opens the database at the JDBC URL (loading schema.sql into it when it holds no table yet) and builds
	 * the server's Spring context on it. On H2, VALUE (a column of the program's SQL) is made a plain name
	 * again (NON_KEYWORDS=VALUE) unless the URL says otherwise.
	 */
	public static synchronized AnnotationConfigApplicationContext createContext(String jdbcUrl, String user, String password)
			throws SQLException {
		// Matching is case-insensitive. For example, "jdbc:h2:./db" becomes
		// "jdbc:h2:./db;NON_KEYWORDS=VALUE", while a non-H2 URL, or one already naming
		// NON_KEYWORDS, is kept as given.
		String url = jdbcUrl.startsWith("jdbc:h2:") && !jdbcUrl.toUpperCase().contains("NON_KEYWORDS")
				? jdbcUrl + ";NON_KEYWORDS=VALUE" : jdbcUrl;
		JdbcConnectionPool pool = JdbcConnectionPool.create(url, user, password);
		pool.setMaxConnections(100);
		// The connection used for the schema check goes back to the pool before the context is
		// built.
		try (Connection con = pool.getConnection()) {
			// The schema runs only when the current schema has no table, so an existing database
			// is never reloaded.
			if (isEmpty(con)) {
				try (Reader schema = new InputStreamReader(Main.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8)) {
					RunScript.execute(con, schema);
				} catch (IOException e) {
					throw new SQLException("Cannot read schema.sql", e);
				}
			}
		}
		// The data source, server type and SQL error codes are all set before the context is
		// built, so they are in place before any bean is created.
		TransactionManager.setDataSource(pool);
		int serverType = ServerMgr.getInstance().getServerType();
		PersistenceDelegate.setServerType(serverType);
		ExceptionHandlerServer.initSQLExceptions(serverType);
		// the database is H2 (in Oracle mode), which reports a duplicate key under its own vendor code
		ExceptionHandlerServer.DUP_VAL_ON_INDEX = ErrorCode.DUPLICATE_KEY_1;
		context = new AnnotationConfigApplicationContext(Main.class);
		log.info("Spring context started with " + context.getBeanDefinitionCount() + " beans");
		return context;
	}

	private static boolean isEmpty(Connection con) throws SQLException {
		try (Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = SCHEMA()")) {
			rs.next();
			// A count of zero tables means the database is treated as empty.
			return rs.getInt(1) == 0;
		}
	}

	/**
	 * The bean of the type (as the context holds it, wrapped by its aspects); where subclasses are beans as well
	 * (CostCenterReportProcess and CostCenterWashUtilityBean), the one named like the type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getBean(Class<T> type) {
		try {
			return context.getBean(type);
		} catch (NoUniqueBeanDefinitionException e) {
			// Falls back to the bean named after the type. For example, CostCenterReportProcess
			// gives "costCenterReportProcess", and the look-up throws if no bean has that name.
			return context.getBean(Introspector.decapitalize(type.getSimpleName()), type);
		}
	}

	/**
	 * Fills every field of a bean of this program that nothing assigned and whose type is that of a bean (the pd*
	 * delegates, the *Service and *Mgr fields), by type; where several beans have the type, the one named
	 * like the field's type.
	 */
	static class FieldFiller implements InstantiationAwareBeanPostProcessor, BeanFactoryAware {

		private ConfigurableListableBeanFactory beanFactory;

		@Override
		public void setBeanFactory(BeanFactory beanFactory) {
			this.beanFactory = (ConfigurableListableBeanFactory) beanFactory;
		}

		@Override
		public PropertyValues postProcessProperties(PropertyValues pvs, Object bean, String beanName) throws BeansException {
			// Beans whose classes lie outside the program's packages are left as Spring built
			// them.
			if (!bean.getClass().getName().startsWith("obvatia.")) {
				return pvs;
			}
			// Walks up the superclasses, so fields inherited from GenericManager or GenericService
			// are filled as well.
			for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					Class<?> type = field.getType();
					// Static, final, primitive, array and java.* fields are never filled, because
					// they cannot, or are not meant to, hold beans.
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || type.isPrimitive() || type.isArray()
							|| type.getName().startsWith("java.")) {
						continue;
					}
					try {
						field.setAccessible(true);
						// A field already assigned is kept, so explicit wiring always wins.
						if (field.get(bean) != null) {
							continue;
						}
						String name = candidate(type);
						// With no single bean that matches, the field stays null and no error is
						// raised.
						if (name != null) {
							field.set(bean, beanFactory.getBean(name));
						}
					} catch (IllegalAccessException | RuntimeException e) {
						throw new IllegalStateException("Cannot fill " + c.getName() + "." + field.getName(), e);
					}
				}
			}
			return pvs;
		}

		private String candidate(Class<?> type) {
			// Includes prototype beans in the names, and does not eagerly initialise factory beans
			// while searching.
			String[] names = beanFactory.getBeanNamesForType(type, true, false);
			if (names.length == 1) {
				return names[0];
			}
			// For an interface, a leading "I" is dropped, so IHelperMgr looks for "helperMgr" and
			// HelperService looks for "helperService". With no matching names, the result is null.
			String wanted = Introspector.decapitalize(type.getSimpleName().startsWith("I") && type.isInterface()
					? type.getSimpleName().substring(1) : type.getSimpleName());
			for (String name : names) {
				if (name.equals(wanted)) {
					return name;
				}
			}
			return null;
		}
	}
}
