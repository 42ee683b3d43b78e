/*
 * Runs the invoice job process end to end. The test points the job's log folder setting at a
 * temporary path and seeds a job for business unit 1 with a due schedule and a far-future one. It
 * also seeds the process rows and a monthly customer with one delivery note not yet invoiced.
 * Plant process 7505 then runs through ApplicationAccessService in a transaction. Finally the test
 * checks the schedule rows, the invoiced amount, and the summary and run log files the job wrote.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
 * The invoice job (process 75) runs each invoice job schedule that is due: the periodical invoices of the job's
 * business units, invoicing the wash of a delivery note, their log files in the invoice job folder, the summary of the run and the
 * schedule's status.
 */
class InvoiceJobTest {

	@BeforeAll
	static void startServer() throws Exception {
		TestServer.openSession("invoicejob");
	}

	@AfterAll
	static void stopServer() {
		TestServer.endSession();
	}

	@Test
	void aDueTestRunRunsForTheJobsBusinessUnitAndEndsDoneWithItsSummary() throws Exception {
		// the job's log folder, which the job creates
		File logFolder = new File(Files.createTempDirectory("invoicejob").toFile(), "log/invoicejobs");
		// The log folder is only named, not created, so files found in it later show the job made
		// it. Backslashes become forward slashes so the setting holds the same form on every
		// platform. Schedule 7503 is due on 2024-01-31 and 7504 on 2999-01-31, and both start at
		// STATUS 1. Customer 7510's cut-off of 2023-12-31 puts the 2024-01-10 delivery inside the
		// run.
		TestServer.execute("update SYSTEMSETTING set VALUE = '" + logFolder.getPath().replace('\\', '/') + "' where NAME = 'INVOICEJOBLOGDIR'",
				"update BUSINESSUNIT set INVOICEFREQUENCY_ID = 110 where BUSINESSUNIT_ID = 1",
				"insert into INVOICEJOB (INVOICEJOB_ID, CODE, INVOICETYPE) values (7501, 'MONTHLY', 1)",
				"insert into INVOICEJOBBUSINESSUNIT (INVOICEJOBBUSINESSUNIT_ID, INVOICEJOB_ID, BUSINESSUNIT_ID) values (7502, 7501, 1)",
				"insert into INVOICEJOBSCHEDULE (INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, SCHEDULEDATE, TYPERUN, CUTOFFDATE, STATUS) values (7503, 7501, DATE '2024-01-31', 1, DATE '2024-01-31', 1)",
				"insert into INVOICEJOBSCHEDULE (INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, SCHEDULEDATE, TYPERUN, STATUS) values (7504, 7501, DATE '2999-01-31', 1, 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (75, 'Invoice job', 'InvoiceJob')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (7505, 1, 75, 0, 0, 1, 1)",
				// a monthly customer invoiced till December, whose January delivery note of 20 aprons is washed at 0.50
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (7510, 75100, 'Bakery', 1, 110)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (7510, 7510)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (7510, 7510, 1, 1, 1, DATE '2023-12-31')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (7510, 7510, 'MAIN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (7510, 1, 2, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (7510, 'APRON', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (7510, 'M')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (7510, 7510, 7510, 7510, 1, DATE '2023-01-01', 4)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (7510, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (7510, 7510, 7510, DATE '2023-01-01', 0.5)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (7510, 7510, 7510, 1, 1, DATE '2023-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (7510, 7510, 1, 7510)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (7510, 7510, 1, 7510)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (7510, 1, 7510, 7510, 1, DATE '2024-01-10')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (7510, 7510, 7510, 7510, 1, 20)");

		// loadPlantProcess reads plant process 7505, which ties process 75 to plant 1 and user 1.
		TestServer.inTransaction("InvoiceJobTest",
				() -> Main.getBean(ApplicationAccessService.class).runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(7505), false, null, null));

		// Ordering by STATUS puts the waiting schedule (1) before the finished one (4), so each
		// next() reads the expected schedule.
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select STATUS, LASTRUN from INVOICEJOBSCHEDULE where INVOICEJOBSCHEDULE_ID in (7503, 7504) order by 1")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1), "the schedule of a later date waits");
			assertTrue(rs.next());
			assertEquals(4, rs.getInt(1), "the due test run is done");
			assertTrue(rs.getTimestamp(2) != null);
		}
		// 20 aprons at 0.50
		assertEquals("10.0", TestServer.value("select sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 7510"));
		// listFiles returns null when the folder was never created, so the length check fails by
		// exception in that case.
		File[] summaries = logFolder.listFiles((folder, name) -> name.startsWith("InvoiceJobSummary"));
		assertEquals(1, summaries.length);
		// The expected line starts with the job code and schedule id 7503, followed by 1;1.
		assertTrue(new String(Files.readAllBytes(summaries[0].toPath()), StandardCharsets.UTF_8).contains("MONTHLY;7503;1;1"), "the summary counts the one invoice");
		// Exactly one run log is expected, named after the job code and business unit 1; it
		// records frequency 110, which the setup put on business unit 1.
		File[] runLogs = logFolder.listFiles((folder, name) -> name.startsWith("InvoiceJob_MONTHLY_BU1_"));
		assertEquals(1, runLogs.length, "the log of the business unit's run");
		assertTrue(new String(Files.readAllBytes(runLogs[0].toPath()), StandardCharsets.UTF_8).contains("Frequency 110 Monthly"), "the business unit's frequency");
	}
}
