/*
 * Seeds settings, two scheduled plant processes, items with scans and delivery scans once for the
 * class. Each test runs one plant process in a transaction through the application access service
 * and then counts the remaining rows on a separate connection from the data source. Process 33
 * cleans scans and process 74 cleans delivery scans, each with a 30 day limit for plant 1.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.dal.TransactionManager;

/**
 * A scheduled run of the scan clean-up (process 33) removes the scans of the plant's items older than the plant's
 * CLEANUPSCANS days, but keeps the last scan of each item; the delivery scan clean-up (process 74) removes those
 * older than CLEANUPDELIVERYSCANS days.
 */
class CleanUpScansTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("cleanupscans");
		// Items 9501 and 9505 are in business unit 1. Item 9501 has scans from 2020-01, 2020-02
		// and now; item 9505 has scans from 2020-01 and 2020-03. Delivery scan 9511 is from 2020
		// and 9512 is from now.
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (9500, 'CLEANUPSCANS', '30', 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (33, 'Clean up scans', 'CleanUpScans')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (9500, 1, 33, 0, 0, 1, 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID) values (9501, 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID) values (9505, 1)",
				"insert into SCAN (SCAN_ID, UNIQUEITEM_ID, SCANTIMESTAMP) values (9502, 9501, TIMESTAMP '2020-01-01 10:00:00')",
				"insert into SCAN (SCAN_ID, UNIQUEITEM_ID, SCANTIMESTAMP) values (9503, 9501, TIMESTAMP '2020-02-01 10:00:00')",
				"insert into SCAN (SCAN_ID, UNIQUEITEM_ID, SCANTIMESTAMP) values (9504, 9501, CURRENT_TIMESTAMP)",
				"insert into SCAN (SCAN_ID, UNIQUEITEM_ID, SCANTIMESTAMP) values (9506, 9505, TIMESTAMP '2020-01-01 10:00:00')",
				"insert into SCAN (SCAN_ID, UNIQUEITEM_ID, SCANTIMESTAMP) values (9507, 9505, TIMESTAMP '2020-03-01 10:00:00')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (9510, 'CLEANUPDELIVERYSCANS', '30', 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (74, 'Clean up delivery scans', 'CleanUpDeliveryScans')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (9510, 1, 74, 0, 0, 1, 1)",
				"insert into DELIVERYSCAN (DELIVERYSCAN_ID, UNIQUEITEM_ID, TIMESTAMP) values (9511, 9501, TIMESTAMP '2020-01-01 10:00:00'), (9512, 9505, CURRENT_TIMESTAMP)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void oldScansAreRemovedButEachItemKeepsItsLastScan() throws Exception {
		// loadPlantProcess reads plant process 9500, which runs process 33; runProcessWithinTrans
		// then executes it.
		TestServer.inTransaction("CleanUpScansTest", () -> Main.getBean(ApplicationAccessService.class)
				.runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(9500), false, null, null));

		// The check uses its own connection and lists the remaining ids in ascending order, comma
		// separated. It is limited to ids 9500 to 9599 so scans of other data do not enter.
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select listagg(SCAN_ID, ',') within group (order by SCAN_ID) from SCAN where SCAN_ID between 9500 and 9599")) {
			rs.next();
			// Scans 9502 and 9503 are older than 30 days and go, while 9504 is current. Both of
			// item 9505's scans are old, but 9507 is its last and stays while 9506 goes, which
			// gives "9504,9507".
			assertEquals("9504,9507", rs.getString(1));
		}
	}

	@Test
	void oldDeliveryScansAreRemoved() throws Exception {
		TestServer.inTransaction("CleanUpScansTest", () -> Main.getBean(ApplicationAccessService.class)
				.runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(9510), false, null, null));

		// Unlike the scan check, this query takes every DELIVERYSCAN row, so "9512" holds only if
		// the database has no other delivery scans.
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select listagg(DELIVERYSCAN_ID, ',') within group (order by DELIVERYSCAN_ID) from DELIVERYSCAN")) {
			rs.next();
			// 9511 from 2020 is past the 30 days and goes; the current 9512 stays.
			assertEquals("9512", rs.getString(1));
		}
	}
}
