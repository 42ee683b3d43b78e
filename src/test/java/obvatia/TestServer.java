/*
 * Keeps one server per JVM and moves it between named in-memory databases. startOn chooses one of
 * three paths using shared static state. On the first call it builds everything. If a foreign
 * context has become current, it rebuilds the context. If only the database name changed, it swaps
 * the data source. execute, value and rows always use whatever data source TransactionManager
 * holds at that moment. openSession and endSession bracket a nested server session, and
 * inTransaction runs inside that session.
 */
package obvatia;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.tools.RunScript;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.forms.MainFrame;
import obvatia.util.ABSProperties;

/**
 * The one server of the tests: the server's context as Main builds it on an in-memory H2 loaded from schema.sql,
 * its remote bridge on 127.0.0.1, and the client logged in to it as ADMIN through MainFrame.login, as the client's
 * start does (on the workstation of client.properties, WS1). The server starts once; where another test has since
 * built a context of its own, the server's context is built again. A group of tests that puts rows of its own on the
 * workstation or the settings names a database of its own (each loaded from schema.sql once), on which the one
 * server then runs. Server-side tests work in a session of their own (openSession), as the managers' calls run.
 */
public final class TestServer {

	private static final String SHARED = "obvatia";
	/**
	 * Data sources by database name. Each database is opened, and schema.sql loaded into it, once
	 * per JVM, and reused when a group of tests comes back to it.
	 */
	private static final Map<String, DataSource> databases = new HashMap<String, DataSource>();
	/**
	 * The name of the database now in use. startOn compares against it so the data source is
	 * swapped only when the name changes.
	 */
	private static String database;
	/**
	 * Null until the first startOn. Once set, the log, the context and the remote bridge are
	 * already running and are not started again.
	 */
	private static ABSProperties clientProperties;
	/** A bean of the server's context: another one under the same type means that another context is current. */
	private static IApplicationAccessMgr serverBean;

	private TestServer() {
	}

	private static String url(String name) {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so rows persist between tests. NON_KEYWORDS=VALUE allows VALUE as a column name, which
		// SYSTEMSETTING uses.
		return "jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE";
	}

	/**
	 * Starts the server (once) on the tests' shared database, runs the SQL statements on it (the rows a test works
	 * on, which the client may read as it logs in) and logs the client in as ADMIN; returns the client's settings.
	 */
	public static ABSProperties start(String... statements) throws Exception {
		return startOn(SHARED, statements);
	}

	/** As start, on the named database of a group of tests. */
	public static synchronized ABSProperties startOn(String name, String... statements) throws Exception {
		if (clientProperties == null) {
			// the log and the search dialogs' layouts (java.util.prefs) stay in this build's folder: another run of the
			// tests beside this one writes its own
			Main.startLog("target/obvatia-test-logs");
			System.setProperty("java.util.prefs.userRoot", new File("target/prefs").getAbsolutePath());
			Main.createContext(url(name), "sa", "");
			int port;
			// Port 0 asks the OS for a free port. The socket is closed again at once so the bridge
			// can bind that number.
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
			// RMI stubs carry this host name, so the client connects back over the loopback
			// address.
			System.setProperty("java.rmi.server.hostname", "127.0.0.1");
			Main.bindRemoteBridge(port);
			clientProperties = new ABSProperties();
			clientProperties.load(MainFrame.getPropertyFileName());
			clientProperties.setProperty("ServerHost", "127.0.0.1");
			clientProperties.setProperty("ServerPort", String.valueOf(port));
			// The context created its own data source. Registering it under the name means a later
			// switch back to this database reuses it instead of opening a new pool.
			databases.put(name, TransactionManager.getDataSource());
		} else if (Main.getBean(IApplicationAccessMgr.class) != serverBean) {
			Main.createContext(url(name), "sa", "");
			databases.put(name, TransactionManager.getDataSource());
		} else if (!name.equals(database)) {
			TransactionManager.setDataSource(open(name));
		}
		database = name;
		// Recording the current bean lets the next call detect a context that was built elsewhere.
		serverBean = Main.getBean(IApplicationAccessMgr.class);
		execute(statements);
		// The login runs on every call, so the client always ends up logged in on the database
		// just chosen.
		MainFrame.login(clientProperties, "ADMIN", "admin");
		return clientProperties;
	}

	/** The named database, loaded from schema.sql when it is opened first. */
	private static DataSource open(String name) throws Exception {
		DataSource ds = databases.get(name);
		if (ds == null) {
			JdbcConnectionPool pool = JdbcConnectionPool.create(url(name), "sa", "");
			pool.setMaxConnections(100);
			try (Connection con = pool.getConnection(); Statement stmt = con.createStatement();
					ResultSet rs = stmt.executeQuery("select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = SCHEMA()")) {
				rs.next();
				// Only a database with no tables in its schema gets schema.sql. A database that is
				// already loaded is never reloaded.
				if (rs.getInt(1) == 0) {
					try (Reader schema = new InputStreamReader(Main.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8)) {
						RunScript.execute(con, schema);
					}
				}
			}
			ds = pool;
			databases.put(name, ds);
		}
		return ds;
	}

	/** Runs the SQL statements on the server's database. */
	public static void execute(String... statements) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			for (String sql : statements)
				stmt.execute(sql);
		}
	}

	/** The first column of the query's first row on the server's database, as text. */
	public static String value(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			// The query must return a row. With none, getString fails with an SQLException.
			rs.next();
			return rs.getString(1);
		}
	}

	/** The rows of the query on the server's database, each its columns as text split by a space (a day without its time). */
	public static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					String value = rs.getString(i);
					// For example, '2024-03-01 00:00:00' becomes '2024-03-01'. A null column
					// appends the text null, so a row of 7 and null reads '7 null'.
					row.append(i > 1 ? " " : "").append(value != null ? value.replace(" 00:00:00", "") : null);
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** A local SMTP server (GreenMail) started on a free port, for the tests that point the server's mail settings at it. */
	public static GreenMail startMail() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The server is bound to the loopback address. The caller owns it and must stop it.
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		smtp.start();
		return smtp;
	}

	/** The value of a field of an object that the server gave, read as the client's copy holds it. */
	public static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField finds only fields declared on the object's own class. An inherited
		// field raises NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Starts the server on the shared database and opens a server session on this thread, logged in as ADMIN. */
	public static void openSession() throws Exception {
		openSession(SHARED);
	}

	/** As openSession, on the named database of a group of tests. */
	public static void openSession(String name) throws Exception {
		startOn(name);
		// The new session becomes the current session of this thread until endSession. That is why
		// the test classes pair them in @BeforeAll and @AfterAll.
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		// The login goes straight to the bean rather than through the client, so server-side calls
		// in this session run as ADMIN.
		Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
	}

	public static void endSession() {
		AppServer.endNestedSession();
	}

	/** Runs the call in a transaction of the session, committed when the call returns. */
	public static <T> T inTransaction(String caller, Callable<T> call) throws Exception {
		Transaction trans = TransactionManager.getInstance().getTransaction(AppServer.getCurrentSession(), caller, "call");
		try {
			AppServer.startNestedTransaction(trans);
			T result = call.call();
			// Commit runs only when the call returns normally. After an exception, finally still
			// ends the nested transaction and releases it, without a commit.
			Transaction.commit();
			return result;
		} finally {
			AppServer.endNestedTransaction();
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
}
