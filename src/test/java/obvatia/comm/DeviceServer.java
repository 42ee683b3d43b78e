/*
 * Gives each device test its own database on the tests' shared server. start hands a database name
 * and SQL statements to TestServer.startOn. The two builders return statement arrays that tie a
 * serial device or a UHF reader to workstation 1, for a test to pass to start whole or picked
 * apart.
 */
package obvatia.comm;

import obvatia.TestServer;

/**
 * The device tests' server: the tests' one server (TestServer) on a database of the test's own, with the rows the
 * device code reads, and the client logged in to it as the client's start does (user ADMIN, on the workstation of
 * client.properties, WS1).
 */
public class DeviceServer {

	/** Runs the SQL statements on the named database of the tests' one server and logs the client in. */
	public static void start(String database, String... statements) throws Exception {
		// All the work is delegated to TestServer.startOn; each test in the document passes a
		// database name of its own.
		TestServer.startOn(database, statements);
	}

	/** The SQL that puts a serial device of the type and brand (9600 8N1, CR LF) on COM1 of workstation WS1. */
	public static String[] deviceOnWS1(String deviceType, String brand, int sortRows, int sortBoxesPerRow) {
		// Id 500 links the port configuration to the device row. A null brand is written as SQL
		// null, any other brand quoted. sortRows and sortBoxesPerRow go in as they are, e.g. 5 and
		// 10 give SORTROWS 5 and SORTBOXESPERROW 10.
		return new String[] {
				"insert into SERIALDEVICE (SERIALDEVICE_ID, DEVICETYPE, BRANDTYPE, BAUDRATE, DATABITS, PARITY, STOPBITS, ENDCHAR1, ENDCHAR2) "
						+ "values (500, '" + deviceType + "', " + (brand == null ? "null" : "'" + brand + "'") + ", 9600, 8, 'N', 1, 13, 10)",
				"insert into COMPORTCONFIGURATION (COMPORTCONFIGURATION_ID, WORKSTATION_ID, COMPORT, SERIALDEVICE_ID, SORTDEVICENUMBER, "
						+ "SORTROWS, SORTBOXESPERROW) values (500, 1, 1, 500, 1, " + sortRows + ", " + sortBoxesPerRow + ")" };
	}

	/**
	 * The SQL that gives workstation WS1 an Impinj UHF reader on 127.0.0.1 at the port: brand 25882 (Impinj), region 1,
	 * frequencies set automatically, antenna 1 active (transmit power index 10, receive sensitivity index 1).
	 */
	public static String[] impinjReaderOnWS1(int port) {
		// The rows are linked by id 1 in order: brand, model, region, the reader configuration
		// holding the port (plant 1), its antenna, and the workstation link. The brand and model
		// numbers match what ImpinjReaderStandIn reports as its capabilities.
		return new String[] {
				"insert into UHFREADERBRAND (UHFREADERBRAND_ID, BRANDNUMBER) values (1, 25882)",
				"insert into UHFREADERMODEL (UHFREADERMODEL_ID, MODELNUMBER, UHFREADERBRAND_ID) values (1, 2001002, 1)",
				"insert into UHFREGION (UHFREGION_ID, NAME) values (1, 'ETSI')",
				"insert into UHFREADERCONFIGURATION (UHFREADERCONFIGURATION_ID, DESCRIPTION, IPADDRESS, PORTNUMBER, PLANT_ID, UHFREADERMODEL_ID, "
						+ "UHFREGION_ID, FREQAUTOSET) values (1, 'Impinj', '127.0.0.1', " + port + ", 1, 1, 1, 1)",
				"insert into UHFANTENNACONFIGURATION (UHFANTENNACONFIGURATION_ID, UHFREADERCONFIGURATION_ID, ANTENNANUMBER, ACTIVE, TXPOWERINDEX, "
						+ "RXSENSITIVITYINDEX) values (1, 1, 1, 'Y', 10, 1)",
				"insert into WORKSTATIONUHFREADER (WORKSTATIONUHFREADER_ID, WORKSTATION_ID, UHFREADERCONFIGURATION_ID) values (1, 1, 1)" };
	}
}
