package obvatia.comm;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Statement;

import obvatia.bl.Main;
import obvatia.dal.TransactionManager;
import obvatia.forms.MainFrame;
import obvatia.util.ABSProperties;

/**
 * Test fixture: the application server as Main builds it (an in-memory H2 loaded from schema.sql), its remote
 * bridge on 127.0.0.1, and the client logged in to it as the client's start does (user ADMIN, on the workstation of
 * client.properties, WS1), as the device code finds it at run time.
 */
public class DeviceServer {

	/** Starts a server on the named database, runs the SQL statements on it and logs the client in. */
	public static void start(String database, String... statements) throws Exception {
		Main.startLog(System.getProperty("java.io.tmpdir") + "/obvatia-test-logs");
		Main.createContext("jdbc:h2:mem:" + database + ";MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			for (String sql : statements) {
				stmt.execute(sql);
			}
		}
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		Main.bindRemoteBridge(port);
		ABSProperties prop = new ABSProperties();
		prop.load(MainFrame.getPropertyFileName());
		prop.setProperty("ServerHost", "127.0.0.1");
		prop.setProperty("ServerPort", String.valueOf(port));
		MainFrame.login(prop, "ADMIN", "admin");
	}

	/** The SQL that puts a serial device of the type and brand (9600 8N1, CR LF) on COM1 of workstation WS1. */
	public static String[] deviceOnWS1(String deviceType, String brand, int sortRows, int sortBoxesPerRow) {
		return new String[] {
				"insert into SERIALDEVICE (SERIALDEVICE_ID, DEVICETYPE, BRANDTYPE, BAUDRATE, DATABITS, PARITY, STOPBITS, ENDCHAR1, ENDCHAR2) "
						+ "values (500, '" + deviceType + "', " + (brand == null ? "null" : "'" + brand + "'") + ", 9600, 8, 'N', 1, 13, 10)",
				"insert into COMPORTCONFIGURATION (COMPORTCONFIGURATION_ID, WORKSTATION_ID, COMPORT, SERIALDEVICE_ID, SORTDEVICENUMBER, "
						+ "SORTROWS, SORTBOXESPERROW) values (500, 1, 1, 500, 1, " + sortRows + ", " + sortBoxesPerRow + ")" };
	}
}
