/*
 * Sets up a cluster whose recorded master cannot be reached, starts this server's scheduled
 * processes, and checks the tables once the slave has taken over. The @BeforeAll seeds every row
 * and sets the load-balancer interval before the server starts. The test then polls the database,
 * because the slave and its heartbeat run on their own threads. @AfterAll stops the slave so its
 * thread does not run on after the class. count and awaitCount are the only reads, and each takes
 * a fresh connection from the data source.
 */
package obvatia.loadbalancer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.dal.TransactionManager;
import obvatia.util.ABSFolders;

/**
 * The master of the cluster (server 12, on a loopback port where nothing answers) stopped refreshing its
 * failover record long ago and left a process running. When this server (11) starts as Main starts it, its
 * slave takes over as master, the heartbeat finds server 12 not connectable, and the stale process is killed there
 * (its run's history closed) and started again here, and ends.
 */
class LoadBalancerSlaveTest {

	@BeforeAll
	static void startServer() throws Exception {
		// Set as a system property before TestServer.startOn, so it is already in place when the
		// server comes up; a short interval keeps the heartbeat cycles well inside the 20-second
		// waits below.
		System.setProperty("loadbalancer.interval", "200");
		TestServer.startOn("loadbalancer");
		// mkdirs leaves an existing folder as it is, so the rerun process always has a log folder
		// to write into.
		new File(ABSFolders.getInstance().getLogFolder()).mkdirs();
		int deadPort;
		// Binding port 0 and closing the socket at once yields a free loopback port where nothing
		// listens, so server 12 at that port cannot be connected to.
		try (ServerSocket socket = new ServerSocket(0)) {
			deadPort = socket.getLocalPort();
		}
		// Server 11 is FAILOVERHOST:4712, the pair passed to Main below, with cluster status 0.
		// Server 12 is the master on the dead port, with status 3, and its failover timestamp lies
		// far in the past. Plant process 600 is due far in the future and marked as processed by
		// 12. It has a failover row and an open history row on 12's host and port: that is the run
		// that gets killed.
		TestServer.execute("insert into APPLICATIONSERVER (APPLICATIONSERVER_ID, SERVERNAME, SERVERPORT) values (11, 'FAILOVERHOST', 4712)",
				"insert into APPLICATIONSERVER (APPLICATIONSERVER_ID, SERVERNAME, SERVERPORT) values (12, '127.0.0.1', " + deadPort + ")",
				"update APPSERVERCLUSTER set MASTERAPPLICATIONSERVER_ID = 12 where APPSERVERCLUSTER_ID = 1",
				"insert into APPSERVERCLUSTERCONTENT (APPSERVERCLUSTERCONTENT_ID, APPSERVERCLUSTER_ID, SERVERNAME, SERVERPORT, ACTUALSTATUS) values (11, 1, 'FAILOVERHOST', 4712, 0)",
				"insert into APPSERVERCLUSTERCONTENT (APPSERVERCLUSTERCONTENT_ID, APPSERVERCLUSTER_ID, SERVERNAME, SERVERPORT, ACTUALSTATUS) values (12, 1, '127.0.0.1', " + deadPort + ", 3)",
				"insert into FAILOVERMASTER (FAILOVERMASTER_ID, APPSERVERCLUSTER_ID, TIMESTAMP) values (12, 1, TIMESTAMP '2000-01-01 00:00:00')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (11, 'NEWSCHEDULINGMECHANISM', 'Y')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (12, 'LOGDESTINATION', '0')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (82, 'Clean up logs', 'CleanUpLogs')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, APPSERVERCLUSTER_ID, PROCESSEDBYAPPSRV_ID, SYSTEMUSER_ID) "
						+ "values (600, 1, 82, 1, TIMESTAMP '2100-01-01 00:00:00', 1, 1, 1, 12, 1)",
				"insert into FAILOVERPROCESS (FAILOVERPROCESS_ID, APPLICATIONSERVER_ID, PROCESS_ID, TIMESTAMP) values (600, 12, 82, TIMESTAMP '2000-01-01 00:00:00')",
				"insert into PLANTPROCESSHISTORY (PLANTPROCESSHISTORY_ID, PLANTPROCESS_ID, HOST, PORT, STARTTIMESTAMP, STATUS) "
						+ "values (600, 600, '127.0.0.1', " + deadPort + ", TIMESTAMP '2000-01-01 00:00:00', 1)");
	}

	@AfterAll
	static void stopServer() {
		AppServer.getInstance().getLoadBalancerSlave().stopService();
	}

	@Test
	void aStaleMasterIsReplacedAndItsStaleProcessRunsAgainHere() throws Exception {
		// The name and port match the rows seeded for server 11, so this process takes part in the
		// cluster as that server.
		Main.startScheduledProcesses("FAILOVERHOST", 4712);

		// Waits for the rerun's own history row, on this host, to be closed, which happens only at
		// the end of the takeover chain, so the plain assertions after it read settled values.
		awaitCount("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = 600 and HOST = 'FAILOVERHOST' and ENDTIMESTAMP is not null", 1);
		assertEquals(1, count("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESSHISTORY_ID = 600 and ENDTIMESTAMP is not null and STATUS = 3"),
				"the killed run's history is closed");
		// The master moves to 11, whose failover record has been refreshed within the last minute,
		// and the stale master's record is removed.
		assertEquals(1, count("select count(*) from APPSERVERCLUSTER where MASTERAPPLICATIONSERVER_ID = 11"));
		assertEquals(1, count("select count(*) from FAILOVERMASTER where FAILOVERMASTER_ID = 11 and TIMESTAMP > CURRENT_TIMESTAMP - INTERVAL '1' MINUTE"));
		assertEquals(0, count("select count(*) from FAILOVERMASTER where FAILOVERMASTER_ID = 12"));
		// After the rerun ends, the plant process is back in status 2 and no longer tied to any
		// server.
		assertEquals(1, count("select count(*) from PLANTPROCESS where PLANTPROCESS_ID = 600 and STATUS = 2 and PROCESSEDBYAPPSRV_ID is null"));
		// Polled rather than read once, because this status comes from the heartbeat, which runs
		// on its own schedule apart from the rerun.
		awaitCount("select count(*) from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTERCONTENT_ID = 12 and ACTUALSTATUS = 2", 1);
		// This server's own content row now carries status 3, the status the stale master had at
		// the start.
		assertEquals(1, count("select count(*) from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTERCONTENT_ID = 11 and ACTUALSTATUS = 3"));
	}

	/**
	 * Expects a one-row, one-column result: with no row, rs.next() returns false and getLong
	 * throws an SQLException, which fails the test.
	 */
	private static long count(String query) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(query)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private static void awaitCount(String query, long expected) throws Exception {
		// Polls every 100 ms for up to 20 s. The final assertTrue queries once more, so a count
		// reached right at the deadline still passes, and the query text serves as the failure
		// message.
		long end = System.currentTimeMillis() + 20000;
		while (count(query) < expected && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(count(query) >= expected, query);
	}
}
