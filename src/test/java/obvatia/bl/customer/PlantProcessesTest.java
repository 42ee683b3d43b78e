/*
 * Runs plant processes end to end in one server session and checks what they leave behind: files
 * in the configured export folders, rows in the database, and the renaming of imported files. The
 * data for all tests is seeded once, and each process number is given a process row and a plant
 * process row. Each plant process is then loaded and started through the application access
 * service inside a transaction. Exported files are read back and deleted, and files to import are
 * written before the run and their done copies removed after it, so each check sees only its own
 * output.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.product.IProductMgr;
import obvatia.dal.Transaction;

/**
 * The scheduled processes of the customers and their deliveries: the export of the customers to Cobra (54), of the
 * delivery notes (68) and of the items to the garment dispensers (19), the import of the soil scans (79) into soil
 * counts and of the TVNO orders (66) into delivery variations, the suspension of the delivery days of inactive
 * customers (102), the settlement of a subcontractor's routes (137) and of the web catalog routes (85); the export of the products to the storage
 * lift and the order forms of a route control.
 */
class PlantProcessesTest {

	/**
	 * All three tests share the rows seeded here. A test that changes them, such as by suspending
	 * a delivery day or settling a route control, changes what later reads of those rows return.
	 */
	@BeforeAll
	static void startServer() throws Exception {
		TestServer.openSession("plantprocesses");
		// Customer 7201 has an inactive date and 7202 has none, and both get a scheme day, which
		// the suspension run later tells apart. Route controls 7212 and 7216 lie in the past and
		// 7217 far in the future, for the web catalog settlement check.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DATEINACTIVE, DEFAULTBUSINESSUNIT_ID, TIMESTAMP) "
						+ "values (7201, 72001, 'Closed hospital', DATE '2020-01-01', 1, CURRENT_TIMESTAMP)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, TIMESTAMP) values (7202, 72002, 'Hotel', 1, CURRENT_TIMESTAMP)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (7201, 1, 1, 1)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (7202, 1, 1, 1)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, BUSINESSUNIT_ID) values (7203, 72, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, WEIGHT) values (7205, 'SHIRT72', 0.35)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (7206, 'XL')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE, ROUTE_ID, TIMESTAMP) "
						+ "values (7204, 72004, 7202, DATE '2024-05-06', 7203, CURRENT_TIMESTAMP)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) "
						+ "values (7207, 7204, 7205, 7206, 10, 9)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (7208, 1, 72008)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, PRODUCT_ID, CUSTOMER_ID, TIMESTAMP) values (7209, 'E72001', 7205, 7202, CURRENT_TIMESTAMP)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMER_ID, TIMESTAMP) values (7210, 'E72002', 7205, 7206, 7202, CURRENT_TIMESTAMP)",
				"insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CUSTOMER_ID, CODE) values (7211, 7202, 'GD72')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (7212, 7203, 1, DATE '2024-05-10')",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER) values (7213, 7203, 7202, 3)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (7214, 7202, 7205, 7206)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (7216, 7203, 1, DATE '2024-05-17')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (7217, 7203, 1, DATE '2099-05-17')");
		// Each plant process ID is the digit 7 followed by the process number, so process 54
		// becomes 754 and 102 becomes 7102. The tests pass these IDs to run().
		for (int process : new int[] { 19, 54, 66, 68, 79, 85, 102, 137 }) {
			TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (" + process + ", 'Process " + process + "', 'Process" + process + "')",
					"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (7" + process + ", 1, " + process + ", 0, 0, 1, 1)");
		}
	}

	@AfterAll
	static void stopServer() {
		TestServer.endSession();
	}

	/**
	 * Loads the plant process by its ID and runs it inside a test-server transaction. The boolean
	 * and the two nulls are the same for every run.
	 */
	private static void run(long plantProcessID) throws Exception {
		TestServer.inTransaction("PlantProcessesTest",
				() -> Main.getBean(ApplicationAccessService.class).runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(plantProcessID), false, null, null));
	}

	/**
	 * The query must return at least one row. Only the first column of the first row is read, and
	 * since it is read with getLong, an SQL null comes back as 0.
	 */
	private static long value(String sql) throws Exception {
		return TestServer.inTransaction("PlantProcessesTest", () -> {
			try (ResultSet rs = Transaction.getConnection().createStatement().executeQuery(sql)) {
				rs.next();
				return rs.getLong(1);
			}
		});
	}

	/**
	 * Expects exactly one file in the folder named by the server property whose name starts with
	 * the prefix followed by _1_. It reads that file as UTF-8 lines and deletes it, so a later
	 * call for the same prefix sees only the newer export.
	 */
	private static List<String> exported(String folderSetting, String prefix) throws Exception {
		File[] files = new File(ServerMgr.getInstance().getProperty(folderSetting, "")).listFiles((folder, name) -> name.startsWith(prefix + "_1_"));
		assertEquals(1, files.length);
		List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
		files[0].delete();
		return lines;
	}

	@Test
	void customersAndDeliveryNotesAreExportedAndSoilScansImported() throws Exception {
		// Both customers are exported: the inactive one with its inactive date in the last field,
		// and the active one with that field empty.
		run(754);
		assertEquals(Arrays.asList("72001;Closed hospital;;2020-01-01", "72002;Hotel;;"), exported("cobra.folder", "COBRA"));

		// The single packing note line is exported with its amount to be delivered, 10, and its
		// delivered amount, 9.
		run(768);
		assertEquals(Arrays.asList("72004;2024-05-06;72002;SHIRT72;XL;10;9"), exported("deliverynotes.folder", "DELIVERYNOTES"));

		// The scan file is placed in the soil-scan folder before the run. Two of its lines name
		// seeded items and one names a code that matches no item.
		File folder = new File(ServerMgr.getInstance().getProperty("soilscan.folder", ""));
		folder.mkdirs();
		File scans = new File(folder, "SOILSCAN_test.txt");
		Files.write(scans.toPath(), Arrays.asList("72008;2024-05-07;E72001", "72008;2024-05-07;E72002", "72008;2024-05-07;UNKNOWN"), StandardCharsets.UTF_8);
		run(779);
		// Both known items count for distribution point 7208 on the scan date, giving 2, and the
		// unknown line adds nothing.
		assertEquals(2, value("select l.COUNTED from SOILCOUNT c join SOILCOUNTLINE l on l.SOILCOUNT_ID = c.SOILCOUNT_ID "
				+ "where c.DISTRIBUTIONPOINT_ID = 7208 and c.COUNTDATE = DATE '2024-05-07' and l.PRODUCT_ID = 7205"));
		// The import leaves its input under a .done name, which is removed here so that no stale
		// file remains in the folder.
		new File(scans.getPath() + ".done").delete();

		File orders = new File(ServerMgr.getInstance().getProperty("tvno.folder", ""), "ORDERS_test.txt");
		orders.getParentFile().mkdirs();
		// One order line gives the distribution point, date, product code, size code and an amount
		// of 14.
		Files.write(orders.toPath(), Arrays.asList("72008;2024-05-09;SHIRT72;XL;14"), StandardCharsets.UTF_8);
		run(766);
		// The order becomes an unprocessed delivery variation of origin 6 carrying that amount.
		assertEquals(14, value("select AMOUNT from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 7208 and PRODUCT_ID = 7205 "
				+ "and SIZEDEFINITION_ID = 7206 and DELIVERYDATE = DATE '2024-05-09' and ORIGIN = 6 and PROCESSED = 'N'"));
		new File(orders.getPath() + ".done").delete();

		// Both items of customer 7202 go to its dispenser GD72, and the item stored without a size
		// gets an empty size field.
		run(719);
		assertEquals(Arrays.asList("GD72;E72001;SHIRT72;;", "GD72;E72002;SHIRT72;XL;"), exported("garmentdispenser.folder", "GARMENTDISPENSER"));

		// The product export to the lift is called directly rather than as a plant process, but
		// still inside a transaction, and its file holds the product code with its weight.
		TestServer.inTransaction("PlantProcessesTest", () -> {
			Main.getBean(IProductMgr.class).exportProductsToLeanLift(true);
			return null;
		});
		assertTrue(exported("leanlift.folder", "KARDEXSHUTTLE").contains("SHIRT72;0.35"));
	}

	@Test
	void inactiveCustomersLoseTheirDeliveryDaysAndTheRoutesOfASubcontractorAndTheWebCatalogRoutesAreSettled() throws Exception {
		// Only the scheme day of the inactive customer is suspended, while the active one keeps 0.
		run(7102);
		assertEquals(1, value("select SUSPENDED from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = 7201"));
		assertEquals(0, value("select SUSPENDED from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = 7202"));

		// With plant 1 not marked as a subcontractor, the run leaves route control 7212 at
		// settlement status 0.
		run(7137);
		assertEquals(0, value("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 7212"));
		// The flag is set only around this second run and reset in the finally block, so a failing
		// run cannot leave plant 1 marked for later tests.
		TestServer.execute("update PLANT set SUBCONTRACTOR = 1 where PLANT_ID = 1");
		try {
			run(7137);
		} finally {
			TestServer.execute("update PLANT set SUBCONTRACTOR = 0 where PLANT_ID = 1");
		}
		// With the flag set, the same process settles route control 7212 to status 3.
		assertEquals(3, value("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 7212"));

		// The web catalog settlement reaches route control 7216 in the past but leaves 7217 in the
		// future at 0.
		run(785);
		assertEquals(3, value("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 7216"));
		assertEquals(0, value("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 7217"));
	}

	@Test
	void theOrderFormsOfARouteControlArePrintedAndExportedAsXML() throws Exception {
		// The company short name setting exists only for this test and is deleted in the finally
		// block even if an assertion fails.
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (7215, 'COMPANYSHORTNAME', 'NAF')");
		try {
			// The XML forms go to an xml subfolder of the order-form folder. Its name does not
			// start with ORDERFORM_1_, so exported() ignores it there.
			File folder = new File(ServerMgr.getInstance().getProperty("orderforms.folder", ""), "xml");
			boolean exported = TestServer.inTransaction("PlantProcessesTest", () -> {
				CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);
				// The ASCII form for route control 7212 is written first. The XML form is then
				// limited to route stop 7213, and whether it was exported is returned to the test.
				customerMgr.printASCIIOrderForm(new ArrayList<Object>(Arrays.asList(new RouteControl(7212))));
				return customerMgr.printXMLOrderForm(new RouteControl(7212), folder.getPath(), new ArrayList<Object>(Arrays.asList(7213L)));
			});
			// The ASCII line gives the route number, driving date, stop number, customer number
			// and name, product and size.
			assertEquals(Arrays.asList("72;2024-05-10;3;72002;Hotel;SHIRT72;XL"), exported("orderforms.folder", "ORDERFORM"));
			assertTrue(exported);
			// Only the first file in the xml folder is read and then deleted, so the folder is
			// expected to hold just this run's file.
			File[] xml = folder.listFiles();
			assertTrue(new String(Files.readAllBytes(xml[0].toPath()), StandardCharsets.UTF_8).contains("<Line product=\"SHIRT72\" size=\"XL\"/>"));
			xml[0].delete();
		} finally {
			TestServer.execute("delete from SYSTEMSETTING where SYSTEMSETTING_ID = 7215");
		}
	}
}
