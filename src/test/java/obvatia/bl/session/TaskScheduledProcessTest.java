/*
 * Runs the scheduler end to end on one server: the setup makes server 11 the only member of
 * cluster 1 and makes plant process 500 due. It then starts Main's scheduled processes and waits
 * until the slave has run 500 once. The tests read what that run left, start processes by hand
 * through ApplicationAccessMgr, and poll with awaitCount until their history rows end. count and
 * awaitCount are package-visible so AppServerRegistrationTest can reuse them. The nested session
 * opened during setup stays open through all tests and is ended with the slave afterwards.
 */
package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.PDPlantProcess;
import obvatia.util.ABSFolders;
import obvatia.util.SelectionCriteria;

/**
 * This server, alone in its cluster, is started as Main starts it; its slave becomes master, picks up the
 * plant process that is due (82, clean up logs) and runs it; the run is logged and moves the schedule. Then the
 * same process is started now, from the application-access manager, with a reference for its log. A process
 * runs its database scripts before and after it; a process that fails ends with the error status, in its history too,
 * a failing scheduled script (90) with its own status and its execution recorded; one whose
 * code the dispatcher does not know runs nothing and ends as done.
 */
class TaskScheduledProcessTest {

	@BeforeAll
	static void startServer() throws Exception {
		// Set before the server starts, so the balancer's short interval lets the slave become
		// master and pick up due work well inside the polling timeout.
		System.setProperty("loadbalancer.interval", "200");
		TestServer.startOn("scheduledprocess");
		new File(ABSFolders.getInstance().getLogFolder()).mkdirs();
		// Seeds server 11 in cluster 1 with actual status 0, the new scheduling mechanism, a log
		// destination and a log clean-up setting of 30 for plant 1. It also adds process 82 and
		// plant process 500, scheduled a minute in the past so it is due at once, and an old log
		// job 7 for the clean-up to remove.
		TestServer.execute("insert into APPLICATIONSERVER (APPLICATIONSERVER_ID, SERVERNAME, SERVERPORT) values (11, 'SCHEDULERHOST', 4711)",
				"insert into APPSERVERCLUSTERCONTENT (APPSERVERCLUSTERCONTENT_ID, APPSERVERCLUSTER_ID, SERVERNAME, SERVERPORT, ACTUALSTATUS) values (11, 1, 'SCHEDULERHOST', 4711, 0)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (11, 'NEWSCHEDULINGMECHANISM', 'Y')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (12, 'LOGDESTINATION', '0')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (13, 'CLEANUPLOGS', '30', 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (82, 'Clean up logs', 'CleanUpLogs')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, APPSERVERCLUSTER_ID, SYSTEMUSER_ID) "
						+ "values (500, 1, 82, 19, CURRENT_TIMESTAMP - INTERVAL '1' MINUTE, 0, 1, 1, 1)",
				"insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, STARTTIMESTAMP) values (7, 1, TIMESTAMP '2000-01-01 00:00:00')");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		// Host and port match server 11's rows, so this server is the one already listed in
		// cluster 1.
		Main.startScheduledProcesses("SCHEDULERHOST", 4711);
		// the due process runs before any test starts another one that cleans up the same old log
		awaitCount("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = 500 and ENDTIMESTAMP is not null", 1);
	}

	@AfterAll
	static void stopServer() {
		AppServer.getInstance().getLoadBalancerSlave().stopService();
		AppServer.endNestedSession();
	}

	@Test
	void aDueProcessIsRunByTheSlaveAndLoggedAndCanBeStartedNow() throws Exception {
		// After its run, 500 is at status 2, rescheduled into the future and no longer held by a
		// server.
		assertEquals(1, count("select count(*) from PLANTPROCESS where PLANTPROCESS_ID = 500 and STATUS = 2 "
				+ "and SCHEDULEDDATETIME > CURRENT_TIMESTAMP and PROCESSEDBYAPPSRV_ID is null"));
		assertEquals(0, count("select count(*) from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = 7"), "the old log is cleaned up");
		// The run's log is reached through job, part and line; one line must report process logs
		// removed.
		assertEquals(1, count("select count(*) from ABSLOGPROCESSJOB j join ABSLOGPROCESSJOBPART p on p.ABSLOGPROCESSJOB_ID = j.ABSLOGPROCESSJOB_ID "
				+ "join ABSLOGPROCESSJOBLINE l on l.ABSLOGPROCESSJOBPART_ID = p.ABSLOGPROCESSJOBPART_ID "
				+ "where j.PLANTPROCESS_ID = 500 and l.MESSAGE like '%1 process logs%removed%'"));
		// Server 11 became the cluster's master.
		assertEquals(1, count("select count(*) from APPSERVERCLUSTER where MASTERAPPLICATIONSERVER_ID = 11"));

		// Started by hand with reference REF-NOW: the history of 500 then reaches two ended rows,
		// and the reference is written as a log line.
		Main.getBean(ApplicationAccessMgr.class).startNowProcess(new PlantProcess(500), "REF-NOW", "started by hand", 1, false);
		awaitCount("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = 500 and ENDTIMESTAMP is not null", 2);
		assertEquals(1, count("select count(*) from ABSLOGPROCESSJOBLINE where MESSAGE = 'REF-NOW'"));
	}

	@Test
	void theMastersActiveOnlyCriterionHoldsWhenTheStatementIsPreparedAgain() throws Exception {
		// getAllServerProcesses asks for the active processes with a boolean; ACTIVE holds 1 or 0
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("active", 1, Boolean.TRUE, 9);
		try (Connection con = TransactionManager.getDataSource().getConnection();
				PreparedStatement stmt = con.prepareStatement("select count(*) from PLANTPROCESS where PLANTPROCESS_ID = 500 and ACTIVE = ?")) {
			// the table's structure changes before the statement runs, so the database prepares it again with the value bound
			TestServer.execute("create index PLANTPROCESS_ACTIVE on PLANTPROCESS (ACTIVE)");
			// A count of 1 shows the bound boolean still matched ACTIVE = 1 after the index forced
			// the statement to be prepared again.
			Main.getBean(PDPlantProcess.class).doBindVariables(stmt, sc);
			ResultSet rs = stmt.executeQuery();
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void aProcessRunsItsScriptsBeforeAndAfterAndAFailingOneEndsWithTheErrorStatus() throws Exception {
		// Scripts 1 and 2 append ' pre' and ' post' to setting 14, so its value records their
		// order around process 82 in plant process 501. Plant process 502 runs process 95, 503
		// runs process 999, which the dispatcher does not know, and 504 runs script 3 on a missing
		// table. All are scheduled far in the future, so only startNowProcess runs them.
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (14, 'SCRIPTMARK', 'none')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (15, 'CLEANUPHISTINVDATA', 'many', 1)",
				"insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, DESCRIPTION, SCRIPT, ACTIVE) values (1, 'PRE', 'before', "
						+ "'update SYSTEMSETTING set VALUE = VALUE || '' pre'' where SYSTEMSETTING_ID = 14', 1)",
				"insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, DESCRIPTION, SCRIPT, ACTIVE) values (2, 'POST', 'after', "
						+ "'update SYSTEMSETTING set VALUE = VALUE || '' post'' where SYSTEMSETTING_ID = 14', 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (95, 'Clean up invoice history', 'CleanUpHistInvData')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, APPSERVERCLUSTER_ID, "
						+ "PRESCRIPT_ID, POSTSCRIPT_ID, SYSTEMUSER_ID) values (501, 1, 82, 1, TIMESTAMP '2100-01-01 00:00:00', 0, 1, 1, 1, 2, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, APPSERVERCLUSTER_ID, "
						+ "SYSTEMUSER_ID) values (502, 1, 95, 1, TIMESTAMP '2100-01-01 00:00:00', 0, 1, 1, 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (999, 'Unknown', 'Unknown')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, APPSERVERCLUSTER_ID, "
						+ "SYSTEMUSER_ID) values (503, 1, 999, 1, TIMESTAMP '2100-01-01 00:00:00', 0, 1, 1, 1)",
				"insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, DESCRIPTION, SCRIPT, ACTIVE) values (3, 'BROKEN', 'fails', 'update NOSUCHTABLE set X = 1', 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (90, 'Database script', 'DatabaseScript')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, APPSERVERCLUSTER_ID, "
						+ "SCHEDULEDSCRIPT_ID, SYSTEMUSER_ID) values (504, 1, 90, 1, TIMESTAMP '2100-01-01 00:00:00', 0, 1, 1, 3, 1)");
		ApplicationAccessMgr mgr = Main.getBean(ApplicationAccessMgr.class);

		mgr.startNowProcess(new PlantProcess(501), null, null, 1, false);
		// 'none pre post' shows each script ran once, pre before post, and both executions are
		// recorded with result 0.
		awaitCount("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = 501 and ENDTIMESTAMP is not null and STATUS = 2", 1);
		assertEquals(1, count("select count(*) from SYSTEMSETTING where SYSTEMSETTING_ID = 14 and VALUE = 'none pre post'"));
		assertEquals(2, count("select count(*) from DATABASESCRIPTEXECUTION where DATABASESCRIPT_ID in (1, 2) and RESULT = 0"));
		assertEquals(1, count("select count(*) from PLANTPROCESS where PLANTPROCESS_ID = 501 and STATUS = 2"));

		mgr.startNowProcess(new PlantProcess(502), null, null, 1, false);
		// Process 502 must end at status 3 in its history and in PLANTPROCESS, released by the
		// server; the second row is polled as well, not read once.
		awaitCount("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = 502 and ENDTIMESTAMP is not null and STATUS = 3", 1);
		awaitCount("select count(*) from PLANTPROCESS where PLANTPROCESS_ID = 502 and STATUS = 3 and PROCESSEDBYAPPSRV_ID is null", 1);

		mgr.startNowProcess(new PlantProcess(503), null, null, 1, false);
		// Code 999 does no work yet ends at status 2, the same as the successful run of 501.
		awaitCount("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = 503 and ENDTIMESTAMP is not null", 1);
		assertEquals(1, count("select count(*) from PLANTPROCESS where PLANTPROCESS_ID = 503 and STATUS = 2"));

		mgr.startNowProcess(new PlantProcess(504), null, null, 1, false);
		awaitCount("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = 504 and ENDTIMESTAMP is not null", 1);
		// The failing scheduled script is recorded with result 1, and its plant process ends at
		// status 5 rather than 3.
		assertEquals(1, count("select count(*) from DATABASESCRIPTEXECUTION where DATABASESCRIPT_ID = 3 and RESULT = 1"));
		assertEquals(1, count("select count(*) from PLANTPROCESS where PLANTPROCESS_ID = 504 and STATUS = 5"));
	}

	/**
	 * Opens a new connection per call and returns the first column of the first row; the query
	 * must yield a row, as count(*) always does.
	 */
	static long count(String query) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(query)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Polls every 100 ms for up to 20 s until the count is at least expected, so a larger count
	 * also passes. For example, expecting 2 while one history row has ended keeps it sleeping
	 * until a second one ends. On timeout the assertion fails with the query as its message.
	 */
	static void awaitCount(String query, long expected) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (count(query) < expected && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(count(query) >= expected, query);
	}
}
