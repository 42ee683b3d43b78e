/*
 * Seeds customers, wearers, items and a packing note once for the whole class. It registers each
 * process code as a plant process of plant 1 with id 97100 plus the code, and runs every process
 * through the application access service. No row is reset between tests, so each test's assertions
 * rest on rows the other processes leave as they are. Results are checked either with single-value
 * queries or by reading the newest export file a process wrote.
 */
package obvatia.dal.scan;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.loadbalancer.LoadBalancerMgr;

/**
 * The process codes of the scans and deliveries, each run through the dispatcher: issued items go in circulation (12);
 * the automatic replacement and seasonal flags go once on the garments marked for replacement and on seasonal wearer
 * inventory (13, 29); a customer's temporary garment rent stop goes on its wearers' inventory (43); a garment no wearer
 * holds goes back to its original customer (50); a garment lost before the grace period is ragged (31); the internal
 * values (37) and the chipping rates against all the wearers' garments (141) or their circulating inventory (142) are
 * written to files; the delivered quantities of packing notes are read from the PDS file (81).
 */
class ScanProcessesTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("scanprocesses");
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (97000, 97000, 'Clinic', 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID) values (97041, 97000)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (97042, 97041)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (97043, 97042)",
				"insert into ISSUEHISTORY (ISSUEHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, PROCESSBUSINESSUNIT_ID, ASSIGNDATE) values (97010, 97000, 31, 1, DATE '2026-01-05')",
				"insert into ISSUEHISTORY (ISSUEHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, PROCESSBUSINESSUNIT_ID, ASSIGNDATE) values (97011, 97000, 31, 1, DATE '2099-01-05')",
				"insert into FLAG (FLAG_ID, CODE, AUTOFLAGTYPE, PLANT_ID) values (97020, 'REPLACE', 14, 1)",
				"insert into FLAG (FLAG_ID, CODE, AUTOFLAGTYPE, PLANT_ID) values (97030, 'SEASON', 15, 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (97021, 'IV97021', 1, 97000, 31, 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, CUSTOMER_ID) values (97022, 'IV97022', 1, 97000)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, MARKEDFORREPLACEMENT) values (97021, 97021, 1), (97022, 97022, 0)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, SEASON_ID) values (97031, 97042, 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, CUSTOMER_ID) values (97033, 1, 97000)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID) values (97033, 97033, 97031)",
				"insert into TEMPORARYGARMENTRENTSTOP (TEMPORARYGARMENTRENTSTOP_ID, CUSTOMER_ID, STARTYEAR, STARTWEEK, ENDYEAR, ENDWEEK) values (97040, 97000, 2099, 10, 2099, 12)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (97051, 97051, 'Borrower', 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, CUSTOMER_ID, RELATEDCUSTOMER_ID) values (97050, 1, 97051, 97000), (97052, 1, 97051, 97000)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID) values (97052, 97052, 97043)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (97060, 1, 97000, 31, 1)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, LOSSDATE) values (97060, 97060, 97043, DATE '2020-01-01')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (97070, 97070, 'Factory', 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID) values (97071, 97070)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (97072, 97071)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, CIRCINVENTORY) values (97073, 97072, 4)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, CUSTOMER_ID) values (97074, 1, 97070)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID) values (97074, 97074, 97073)",
				"insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID) values (97075, 97073)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (97081, 'PDS97')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (97082, 'PDSL')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID) values (97080, 97080, 97000)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT) values (97083, 97080, 97081, 97082, 9)");
		// The ids 97100 plus the code let run() load a plant process from the code alone, e.g.
		// 97112 for process 12; frequency, status and active are the same for all of them.
		for (int process : new int[] { 12, 13, 29, 31, 37, 43, 50, 81, 141, 142 }) {
			TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (" + process + ", 'Process " + process + "', 'Process" + process + "')",
					"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (" + (97100 + process) + ", 1, "
							+ process + ", 0, 0, 1, 1)");
		}
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	private static void run(int process) throws Exception {
		// Each run goes through its own inTransaction call, so a process run twice (13) meets what
		// its first run wrote.
		TestServer.inTransaction("ScanProcessesTest", () -> Main.getBean(ApplicationAccessService.class)
				.runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(97100 + process), false, null, null));
	}

	/** The lines of the newest file of the folder setting whose name begins with the prefix. */
	private static List<String> newestFile(String folderSetting, String prefix) throws Exception {
		// The folder comes from the server setting, with export as the default, and only names
		// starting with the prefix are kept.
		File[] files = new File(ServerMgr.getInstance().getProperty(folderSetting, "export")).listFiles((folder, name) -> name.startsWith(prefix));
		// Arrays.sort orders the files by path name, so the last one is the newest only as long as
		// names sort in the order the files were written. With no match the index is -1 and the
		// lookup throws.
		Arrays.sort(files);
		return Files.readAllLines(files[files.length - 1].toPath(), StandardCharsets.UTF_8);
	}

	@Test
	void issuedItemsGoInCirculationOnceTheirAssignDateHasCome() throws Exception {
		run(12);

		// History 97010, assigned in the past, gets today as its in-circulation date, while 97011,
		// assigned in 2099, keeps none.
		assertEquals("1", value("select count(*) from ISSUEHISTORY where ISSUEHISTORY_ID = 97010 and INCIRCDATE = current_date"));
		assertEquals(null, value("select INCIRCDATE from ISSUEHISTORY where ISSUEHISTORY_ID = 97011"));
	}

	@Test
	void theAutomaticFlagsGoOnceOnTheGarmentsTheyAreFor() throws Exception {
		// Running 13 twice checks that the flag is not added a second time; listagg would show a
		// duplicate as 97021,97021.
		run(13);
		run(13);
		run(29);

		// Only 97021 is marked for replacement; 97022, marked 0, stays unflagged.
		assertEquals("97021", value("select listagg(UNIQUEITEM_ID, ',') within group (order by UNIQUEITEM_ID) from UNIQUEITEMFLAG where FLAG_ID = 97020"));
		// 97033 sits on wearer inventory 97031, the one with a season, and is the only item
		// flagged.
		assertEquals("97033", value("select listagg(UNIQUEITEM_ID, ',') within group (order by UNIQUEITEM_ID) from UNIQUEITEMFLAG where FLAG_ID = 97030"));
	}

	@Test
	void aTemporaryGarmentRentStopGoesOnTheWearersInventory() throws Exception {
		run(43);

		// The customer's stop runs from week 10 to week 12 of 2099. The expected dates are the
		// Monday of week 10 and the Sunday of week 12, the 2nd and the 22nd of March.
		assertEquals("2099-03-02 2099-03-22", value("select to_char(TEMPORARYRENTSTOPSTARTDATE, 'YYYY-MM-DD') || ' ' || to_char(TEMPORARYRENTSTOPENDDATE, 'YYYY-MM-DD') from WEARERINVENTORY where WEARERINVENTORY_ID = 97043"));
	}

	@Test
	void aGarmentNoWearerHoldsGoesBackToItsOriginalCustomer() throws Exception {
		run(50);

		// Item 97050 has no wearer inventory, so it passes from 97051 to its related customer
		// 97000; 97052, held on inventory 97043, stays with 97051.
		assertEquals("97000", value("select CUSTOMER_ID from UNIQUEITEM where UNIQUEITEM_ID = 97050"));
		assertEquals("97051", value("select CUSTOMER_ID from UNIQUEITEM where UNIQUEITEM_ID = 97052"));
	}

	@Test
	void aGarmentLostBeforeTheGracePeriodIsRagged() throws Exception {
		run(31);

		// Item 97060, lost long ago, leaves wearer inventory 97043, while 97052 on the same
		// inventory, with no loss date, keeps it. The ragging is logged once for customer 97000
		// and employment 97042.
		assertEquals(null, value("select WEARERINVENTORY_ID from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = 97060"));
		assertEquals("97043", value("select WEARERINVENTORY_ID from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = 97052"));
		assertEquals("1", value("select count(*) from OUTOFCIRCULATIONHISTORY where CUSTOMER_ID = 97000 and WEAREREMPLOYMENT_ID = 97042 and OUTOFCIRCDATE = current_date"));
	}

	@Test
	void theInternalValuesAndTheChippingRatesAreWrittenToFiles() throws Exception {
		// The average purchase price 12.5 for product 31, size 1, is what the line of item
		// IV97021, of that product and size, must end with.
		TestServer.execute("insert into STOCKVALUEAVGPP (STOCKVALUEAVGPP_ID, PRODUCT_ID, SIZEDEFINITION_ID, AVGPURCHASEPRICE) values (97090, 31, 1, 12.5)");
		run(37);
		run(141);

		assertTrue(newestFile("reportexport.folder", "INTERNALVALUE_1_").stream().anyMatch(line -> line.startsWith("IV97021;") && line.endsWith(";0;12.5")));
		// Customer 97070's one wearer holds one unique item and one non-unique item: 1 of 2
		// garments gives 50.0.
		assertTrue(newestFile("reportexport.folder", "CHIPPINGRATE_1_").contains("97070;1;2;50.0"));
		// The pause moves time on between the two runs, so that 142's file, which shares 141's
		// prefix, is the one that sorts last.
		Thread.sleep(5);
		run(142);
		// Process 142 measures the same unique item against the circulating inventory of 4: 1 of 4
		// gives 25.0.
		assertTrue(newestFile("reportexport.folder", "CHIPPINGRATE_1_").contains("97070;1;4;25.0"));
	}

	@Test
	void theDeliveredQuantitiesOfThePdsFileGoOnThePackingNoteLines() throws Exception {
		File folder = new File(ServerMgr.getInstance().getProperty("pds.folder", "import"));
		folder.mkdirs();
		File pds = new File(folder, "PDS_97080.txt");
		Files.write(pds.toPath(), Arrays.asList("97080;PDS97;PDSL;7"), StandardCharsets.UTF_8);
		try {
			run(81);
		} finally {
			// Both the file and a .done file of the same name are deleted, whichever exists, so no
			// input is left for a later run; File.delete returns false when there is none.
			new File(pds.getPath() + ".done").delete();
			pds.delete();
		}

		assertEquals("7", value("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTELINE_ID = 97083"));
	}
}
