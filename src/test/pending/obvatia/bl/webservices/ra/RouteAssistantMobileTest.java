package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.TransactionManager;
import obvatia.dto.ra.ConfigurationDTO;
import obvatia.dto.ra.TransactionDTO;

/**
 * G6: the route-assistant mobile services on Main's context: the configuration a device downloads,
 * the contract transactions it sends back, and its statement transactions.
 */
class RouteAssistantMobileTest {

	/** Runs each service call in one transaction, as a request from the device does. */
	@Service
	@AbsTransactional(doCommit = true)
	public static class Device {

		public List<ConfigurationDTO> exportConfiguration(Plant plant, double raVersion, long mobileDeviceID) throws Exception {
			RAMobileExportConfiguration ws = Main.getBean(RAMobileExportConfiguration.class);
			ws.initLogFilePlantAndSettings(plant, null);
			return ws.exportConfigurationInfoForMobileUser(raVersion, mobileDeviceID);
		}

		public void importContractTransactions(Plant plant, RALogFile log, List<TransactionDTO> transactions) throws Exception {
			RAMobileContractManagement ws = Main.getBean(RAMobileContractManagement.class);
			ws.initLogFilePlantAndSettings(plant, log);
			ws.setMobileDevice(new MobileDevice(3L));
			ws.processAllContractTrans(transactions);
		}

		public List<InvoiceHeader> importStatementTransactions(Plant plant, List<TransactionDTO> transactions) throws Exception {
			RAMobileInvoicing ws = Main.getBean(RAMobileInvoicing.class);
			ws.initLogFilePlantAndSettings(plant, null);
			return ws.processAllStatementsTransactions(transactions);
		}
	}

	private static Plant plant;

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		Main.startLog(System.getProperty("java.io.tmpdir") + "/obvatia-test-logs");
		Main.createContext("jdbc:h2:mem:routeassistant;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (9001, 'PDAGARMENTORDER', 'Y', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (9002, 'LAUNDRYCODE', 'LC7', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (9003, 'BILL3CIRCULATINGINV', 'Y', 1)",
				"insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, BUSINESSUNIT_ID, PACKAGETYPE, IDLENGTH) values (9001, 1, 1, 24)",
				"insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, BUSINESSUNIT_ID, PACKAGETYPE, IDLENGTH) values (9002, 1, 1, 8)",
				"insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, BUSINESSUNIT_ID, PACKAGETYPE, IDLENGTH) values (9003, 1, 1, 24)",
				"insert into MOBILEDEVICE (MOBILEDEVICE_ID, CODE, PLANT_ID, LOADOFFCYCLECUSTOMERS) values (3, 'PDA3', 1, 'Y')");
		Currency currency = new Currency(1L);
		set(currency, "decimals", 3);
		set(currency, "invoiceAmountDecimals", 2);
		Country country = new Country(1L);
		set(country, "defaultCurrency", currency);
		plant = new Plant(1L);
		plant.setCode("P1");
		plant.setCountry(country);
		plant.setLanguage(new Language(1L));
	}

	@AfterAll
	static void endSession() {
		AppServer.endNestedSession();
	}

	@Test
	void theDeviceGetsThePlantsSettingsAndIdLengths() throws Exception {
		List<ConfigurationDTO> config = Main.getBean(Device.class).exportConfiguration(plant, 600, 3L);
		Map<String, ConfigurationDTO> byName = new HashMap<>();
		for (ConfigurationDTO dto : config) {
			byName.putIfAbsent((String) get(dto, "propertyName"), dto);
		}
		assertEquals("true", get(byName.get("PDAGARMENTORDER"), "stringValue"));
		assertEquals("false", get(byName.get("PDAVOICERECORDING"), "stringValue"));
		assertEquals("LC7", get(byName.get("LAUNDRYCODE"), "stringValue"));
		assertEquals("true", get(byName.get("BILL3CIRCULATINGINV"), "stringValue"));
		assertEquals("false", get(byName.get("BILL1FLATRATEDRENT"), "stringValue"));
		assertEquals("3", get(byName.get("PRICEDECIMALS"), "stringValue"));
		assertEquals("true", get(byName.get("LOADOFFCYCLECUSTOMERS"), "stringValue"));
		// without a licence no module is on
		assertEquals("false", get(byName.get("ROUTEASSISTANTCONTRACT"), "stringValue"));
		List<?> lengths = (List<?>) get(byName.get("IDCodeLengths"), "configurationDetailList");
		assertEquals(2, lengths.size());
		assertEquals("8", get(lengths.get(0), "propertyValue"));
		assertEquals("24", get(lengths.get(1), "propertyValue"));
		// a device from version 601 on gets no id lengths
		assertFalse(Main.getBean(Device.class).exportConfiguration(plant, 601, 3L).stream()
				.anyMatch(dto -> "IDCodeLengths".equals(get(dto, "propertyName"))));
	}

	@Test
	void contractTransactionsBecomeApprovedRouteTransactions() throws Exception {
		TransactionDTO addProduct = transaction(500, 41L);
		set(addProduct, "long1", 77L);
		TransactionDTO unknown = transaction(999, 42L);
		Path logFile = Files.createTempFile("ra-contracts", ".log");
		RALogFile log = new RALogFile(logFile.toString());
		Main.getBean(Device.class).importContractTransactions(plant, log, Arrays.asList(addProduct, unknown));
		log.close();

		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select ROUTETRANSACTIONTYPE_ID, NUMBERVALUE1, APPROVALSTATUS from ROUTETRANSACTION where ROUTECONTROL_ID in (41, 42)")) {
			assertTrue(rs.next());
			assertEquals(500L, rs.getLong(1));
			assertEquals(77L, rs.getLong(2));
			assertEquals(1, rs.getInt(3));
			assertFalse(rs.next()); // the unknown type is logged and skipped
		}
		assertTrue(new String(Files.readAllBytes(logFile)).contains("Error occurred while processing Contract Transactions"));
	}

	@Test
	void statementTransactionsAreRecordedAndTheirInvoicesQueuedForEmail() throws Exception {
		TransactionDTO emailStatement = transaction(750, 51L);
		set(emailStatement, "invoiceID", 61L);
		set(emailStatement, "string5", "customer@example.org");
		TransactionDTO applyPayment = transaction(752, 51L);
		set(applyPayment, "long1", 5L);
		set(applyPayment, "double1", 12.5);
		List<InvoiceHeader> toEmail = Main.getBean(Device.class).importStatementTransactions(plant, Arrays.asList(emailStatement, applyPayment));

		assertEquals(1, toEmail.size());
		assertEquals(61L, toEmail.get(0).getID());
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select ROUTETRANSACTIONTYPE_ID, INVOICEHEADER_ID, STRINGVALUE5, NUMBERVALUE1, DOUBLEVALUE1 "
						+ "from ROUTETRANSACTION where ROUTECONTROL_ID = 51 order by ROUTETRANSACTIONTYPE_ID")) {
			assertTrue(rs.next());
			assertEquals(750L, rs.getLong(1));
			assertEquals(61L, rs.getLong(2));
			assertEquals("customer@example.org", rs.getString(3));
			assertTrue(rs.next());
			assertEquals(752L, rs.getLong(1));
			assertEquals(5L, rs.getLong(4));
			assertEquals(12.5, rs.getDouble(5));
			assertFalse(rs.next());
		}
	}

	/** A transaction as the device sends it (the web-service layer fills the fields). */
	private static TransactionDTO transaction(int type, long routeControlID) {
		TransactionDTO dto = new TransactionDTO();
		set(dto, "type", type);
		set(dto, "routeID", routeControlID);
		set(dto, "creationSystemUserID", 1L);
		set(dto, "creationTimestamp", System.currentTimeMillis());
		set(dto, "mobileUserDtoID", 3L);
		return dto;
	}

	private static void sql(String... statements) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement()) {
			for (String s : statements) {
				st.executeUpdate(s);
			}
			con.commit();
		}
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
