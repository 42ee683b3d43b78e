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
 * business units, their log files in the invoice job folder, the summary of the run and the schedule's status.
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
		TestServer.execute("update SYSTEMSETTING set VALUE = '" + logFolder.getPath().replace('\\', '/') + "' where NAME = 'INVOICEJOBLOGDIR'",
				"update BUSINESSUNIT set INVOICEFREQUENCY_ID = 3 where BUSINESSUNIT_ID = 1",
				"insert into INVOICEJOB (INVOICEJOB_ID, CODE, INVOICETYPE) values (7501, 'MONTHLY', 1)",
				"insert into INVOICEJOBBUSINESSUNIT (INVOICEJOBBUSINESSUNIT_ID, INVOICEJOB_ID, BUSINESSUNIT_ID) values (7502, 7501, 1)",
				"insert into INVOICEJOBSCHEDULE (INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, SCHEDULEDATE, TYPERUN, CUTOFFDATE, STATUS) values (7503, 7501, DATE '2024-01-31', 1, DATE '2024-01-31', 1)",
				"insert into INVOICEJOBSCHEDULE (INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, SCHEDULEDATE, TYPERUN, STATUS) values (7504, 7501, DATE '2999-01-31', 1, 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (75, 'Invoice job', 'InvoiceJob')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (7505, 1, 75, 0, 0, 1, 1)");

		TestServer.inTransaction("InvoiceJobTest",
				() -> Main.getBean(ApplicationAccessService.class).runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(7505), false, null, null));

		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select STATUS, LASTRUN from INVOICEJOBSCHEDULE where INVOICEJOBSCHEDULE_ID in (7503, 7504) order by 1")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1), "the schedule of a later date waits");
			assertTrue(rs.next());
			assertEquals(4, rs.getInt(1), "the due test run is done");
			assertTrue(rs.getTimestamp(2) != null);
		}
		File[] summaries = logFolder.listFiles((folder, name) -> name.startsWith("InvoiceJobSummary"));
		assertEquals(1, summaries.length);
		assertTrue(new String(Files.readAllBytes(summaries[0].toPath()), StandardCharsets.UTF_8).contains("MONTHLY;7503;1;0"));
		File[] runLogs = logFolder.listFiles((folder, name) -> name.startsWith("InvoiceJob_MONTHLY_BU1_"));
		assertEquals(1, runLogs.length, "the log of the business unit's run");
		assertTrue(new String(Files.readAllBytes(runLogs[0].toPath()), StandardCharsets.UTF_8).contains("Frequency 4 Monthly"), "the business unit's frequency");
	}
}
