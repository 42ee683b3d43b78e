package obvatia.forms;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Statement;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.dal.TransactionManager;
import obvatia.util.ABSProperties;

/**
 * Test fixture of the screen tests: one application server for all of them, as Main builds it (an in-memory H2
 * loaded from schema.sql, its remote bridge on 127.0.0.1), and the client logged in to it as ADMIN through
 * MainFrame.login, as the client's start does. The server starts once; where another test has since built a
 * context of its own, the server's context is built again on the same database, and the client logs in again.
 */
public final class ScreenServer {

	private static final String URL = "jdbc:h2:mem:screens;MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE";
	private static ABSProperties prop;
	/** A bean of the server's context: another one under the same type means that another context is current. */
	private static IApplicationAccessMgr serverBean;

	private ScreenServer() {
	}

	/** Starts the server (once) and logs the client in as ADMIN; returns the client's settings (its port). */
	public static synchronized ABSProperties start() throws Exception {
		if (prop == null) {
			int port;
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
			System.setProperty("java.rmi.server.hostname", "127.0.0.1");
			Main.createContext(URL, "sa", "");
			Main.bindRemoteBridge(port);
			prop = new ABSProperties();
			prop.load(MainFrame.getPropertyFileName());
			prop.setProperty("ServerHost", "127.0.0.1");
			prop.setProperty("ServerPort", String.valueOf(port));
			serverBean = Main.getBean(IApplicationAccessMgr.class);
		} else if (Main.getBean(IApplicationAccessMgr.class) != serverBean) {
			Main.createContext(URL, "sa", "");
			serverBean = Main.getBean(IApplicationAccessMgr.class);
		}
		MainFrame.login(prop, "ADMIN", "admin");
		return prop;
	}

	/** Runs the SQL statements on the server's database (the rows a test works on). */
	public static void execute(String... statements) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			for (String sql : statements)
				stmt.execute(sql);
		}
	}
}
