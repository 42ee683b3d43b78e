/*
 * One session is opened for the class, with the LCT and dispenser processes, their plant
 * processes, and a customer with one wearer, product, size and dispenser already inserted. The run
 * helper writes a file into the folder named by a server setting, runs the plant process the way
 * the dispatcher does, and reports whether a ".done" file was left. viewLog reads what the log
 * screen would show. Each test adds the rows it needs and judges the run by table rows, the plant
 * process STATUS, the log, or the files left behind.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

/**
 * The garment processes of the dispatcher that read an outside system's file: the LCT garment issuing system's
 * transactions (96) count on the wearer's inventory line, made for the first garment, and a line of an unknown wearer
 * fails the run, which its log names, and leaves the file to be read again; the garment dispensers'
 * transactions (20) become rows of the dispenser's customer, and a line of an unknown dispenser stops the run, which
 * its log (View log) says; the sort batch preparation (32) stays behind the sorting system's licence, and makes one
 * batch a customer of the day's scans, once; the counts of Indaut (78) go into the product list lines they name, a
 * line without size or finishing method too.
 */
class GarmentProcessesTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("garmentprocesses");
		// Wearer 9601 has wearer number 71. The file lines give the wearer by that number and the
		// product and size by code (JACKET96, L96).
		TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (96, 'LCT transactions', 'LctTransactions')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (20, 'Garment dispenser import', 'GarmentDispenserImport')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (9601, 1, 96, 0, 0, 1, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (9602, 1, 20, 0, 0, 1, 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (9601, 9601, 'Airline', 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (9601, 9601, 'P. Pilot', 71)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9601, 9601, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (9601, 'JACKET96')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9601, 'L96')",
				"insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CUSTOMER_ID, CODE) values (9601, 9601, 'GD96')");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/** Runs the plant process on a file of the lines and answers whether the file was marked done; a run that fails leaves the file. */
	private static boolean run(long plantProcessID, String folderSetting, String fileName, String... lines) throws Exception {
		// The folder comes from the server property named by folderSetting and is created when
		// missing, so the process finds the file where it looks.
		File folder = new File(ServerMgr.getInstance().getProperty(folderSetting, ""));
		folder.mkdirs();
		File file = new File(folder, fileName);
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		// If the run throws, the lines after it never execute, which leaves the input file in
		// place; the LCT test relies on this.
		TestServer.inTransaction("GarmentProcessesTest",
				() -> Main.getBean(ApplicationAccessService.class).runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(plantProcessID), false, null, null));
		// File.delete returns true only when the file existed, so deleting the ".done" file both
		// tests that it was there and cleans it up.
		boolean done = new File(file.getPath() + ".done").delete();
		file.delete();
		return done;
	}

	private static String viewLog(long plantProcessID) throws Exception {
		IApplicationAccessMgr mgr = ProxyAppServer.getInstance().getApplicationAccessMgr();
		return String.join("\n", Files.readAllLines(mgr.writeAbsLogProcessJob(null, mgr.getAbsProcessLogForPlantProcess(plantProcessID), -1).toPath()));
	}

	@Test
	void lctTransactionsCountOnTheWearersInventoryLineUntilAnUnknownWearerFailsTheRun() throws Exception {
		// the dispatcher's run fails, as a failing process does, and its caller rolls it back
		assertThrows(ServerArchipelException.class, () -> run(9601, "lct.folder", "LCTTRANSACTION_test.txt", "9601;71;JACKET96;L96;pilot;2026-05-01",
				"9601;72;JACKET96;L96;pilot;2026-05-01", "9601;71;JACKET96;L96;pilot;2026-05-02"));
		// The check is only that STATUS is not "2", the value that a clean run sets below.
		assertNotEquals("2", TestServer.value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 9601"));
		String log = viewLog(9601);
		// The log quotes the failing line whole.
		assertTrue(log.contains("LCT transaction 9601;72;JACKET96;L96;pilot;2026-05-01"), log);
		// Because the helper stopped at the exception, the input file is still in place and no
		// ".done" file was made.
		File file = new File(ServerMgr.getInstance().getProperty("lct.folder", ""), "LCTTRANSACTION_test.txt");
		assertTrue(file.exists(), "the file is left to be read again");
		assertFalse(new File(file.getPath() + ".done").exists());

		// The helper writes the same file name again, replacing the file left behind, this time
		// with only the two lines of the known wearer.
		assertTrue(run(9601, "lct.folder", "LCTTRANSACTION_test.txt", "9601;71;JACKET96;L96;pilot;2026-05-01", "9601;71;JACKET96;L96;pilot;2026-05-02"));
		assertEquals("2", TestServer.value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 9601"));
		// Two transactions give CIRCINVENTORY 2 on the single line made for the first transaction;
		// nothing from the failed run remains to add to it.
		assertEquals("2", TestServer.value("select CIRCINVENTORY from WEARERINVENTORY where WEAREREMPLOYMENT_ID = 9601 and PRODUCT_ID = 9601 and SIZEDEFINITION_ID = 9601"));
	}

	@Test
	void garmentDispenserTransactionsBelongToTheDispensersCustomerUntilAnUnknownDispenser() throws Exception {
		// The answer of run is ignored. GD99 is unknown, and the line after it is never stored.
		run(9602, "garmentdispenser.folder", "GDTRANSACTION_test.txt", "GD96;1;5;71;JACKET96;L96;2026-05-01", "GD99;1;5;71;JACKET96;L96;2026-05-01",
				"GD96;2;5;71;JACKET96;L96;2026-05-02");
		// Only the first line, of dispenser GD96, became a row of customer 9601.
		assertEquals("1", TestServer.value("select count(*) from GDTRANSACTION where CUSTOMER_ID = 9601 and PRODUCTCODE = 'JACKET96'"));
		// STATUS "6" is the value the dispenser process leaves after this run.
		assertEquals("6", TestServer.value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 9602"));
		// View log of the run gives its reason
		String log = viewLog(9602);
		assertTrue(log.contains("Unknown garment dispenser GD99"), log);
	}

	@Test
	void sortBatchesArePreparedPerCustomerOfTheDaysScansOnlyBehindTheSortingSystemsLicence() throws Exception {
		TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (32, 'Sort batch preparation', 'SortBatchPreparation')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (9603, 1, 32, 0, 0, 1, 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, CUSTOMER_ID) values (9603, 'E9603', 1, 9601)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, CUSTOMER_ID) values (9604, 'E9604', 1, 9601)",
				"insert into SCAN (SCAN_ID, UNIQUEITEM_ID, SCANTIMESTAMP) values (9603, 9603, CURRENT_TIMESTAMP)",
				"insert into SCAN (SCAN_ID, UNIQUEITEM_ID, SCANTIMESTAMP) values (9604, 9604, CURRENT_TIMESTAMP)",
				"insert into SCAN (SCAN_ID, UNIQUEITEM_ID, SCANTIMESTAMP) values (9605, 9604, TIMESTAMP '2020-01-01 10:00:00')");
		// Run as a plant process, the preparation makes no batch at all, which the count below
		// shows.
		TestServer.inTransaction("GarmentProcessesTest",
				() -> Main.getBean(ApplicationAccessService.class).runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(9603), false, null, null));
		// The count covers the whole SORTBATCH table, not only plant 1.
		assertEquals("0", TestServer.value("select count(*) from SORTBATCH"));

		// Calling the preparation directly twice shows that a second run adds neither a batch nor
		// items.
		for (int run = 0; run < 2; run++) {
			TestServer.inTransaction("GarmentProcessesTest", () -> {
				Main.getBean(IPDSortBatch.class).runSortBatchPreparation(1);
				return null;
			});
		}
		// One batch for customer 9601 with 2 items: E9603 and E9604 were scanned now, while the
		// older scan 9605 of item E9604 does not count again.
		assertEquals("[9601 2]", TestServer.rows("select CUSTOMER_ID, NUMBEROFITEMS from SORTBATCH where PLANT_ID = 1").toString());
	}

	@Test
	void indautCountsGoIntoTheProductListLinesTheyNameALineWithoutSizeOrFinishingMethodToo() throws Exception {
		TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (78, 'Indaut import', 'IndautImport')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (9604, 1, 78, 0, 0, 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (9602, 'TOWEL96')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE) values (9601, 9601, 9601, 9601, DATE '2020-01-01')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (9602, 9601, 9602, DATE '2020-01-01')");
		assertTrue(run(9604, "indaut.folder", "INDAUTCOUNT_test.txt", "9601;JACKET96;L96;;4", "9601;TOWEL96;;;7"));
		assertEquals("[9601 4, 9602 7]", TestServer.rows("select PRODUCTLISTPERCUSTOMER_ID, INVENTORYINCIRC from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = 9601 order by 1").toString());
	}
}
