/*
 * Starts a server context on a fresh database and drives the app server's registration, first
 * through the scheduled-process start and then directly. The tests check the APPLICATIONSERVER,
 * cluster content, cluster and failover master rows that registration leaves. The load balancer
 * slave started with the server is stopped once all tests are done.
 */
package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.util.ABSFolders;

/**
 * A server started on a fresh database registers itself, joins the default cluster under its own id (a server
 * row of another host, in no cluster, already stands) and becomes the cluster's failover master, which finds its own
 * entry and marks it as master; a second start finds its row again instead of making another.
 */
class AppServerRegistrationTest {

	@BeforeAll
	static void startServer() throws Exception {
		// The 200 ms load balancer interval is set before the server starts, so the started server
		// sees it.
		System.setProperty("loadbalancer.interval", "200");
		TestServer.startOn("registration");
		new File(ABSFolders.getInstance().getLogFolder()).mkdirs();
	}

	@AfterAll
	static void stopServer() {
		AppServer.getInstance().getLoadBalancerSlave().stopService();
	}

	@Test
	void aNewServerIsRegisteredInTheDefaultClusterAndBecomesItsMaster() throws Exception {
		// A row for another host, in no cluster, exists first, so registration has to make a new
		// row for NEWHOST instead of reusing this one.
		TestServer.execute("insert into APPLICATIONSERVER (APPLICATIONSERVER_ID, SERVERNAME, SERVERPORT) values (APPLICATIONSERVER_SEQ.nextval, 'REPORTHOST', 4714)");
		Main.startScheduledProcesses("NEWHOST", 4713);

		AppServer appServer = AppServer.getInstance();
		long id = appServer.getRegisteredDBObject().getID();
		assertEquals(1L, appServer.getAppServerClusterID());
		assertEquals(1, TaskScheduledProcessTest.count("select count(*) from APPLICATIONSERVER where SERVERNAME = 'NEWHOST' and SERVERPORT = 4713"));
		assertEquals(1, TaskScheduledProcessTest.count("select count(*) from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTER_ID = 1 "
				+ "and SERVERNAME = 'NEWHOST' and SERVERPORT = 4713 and APPSERVERCLUSTERCONTENT_ID = " + id));
		// The cluster master and ACTUALSTATUS 3 are awaited rather than read once, because they
		// need not be written yet when startScheduledProcesses returns.
		TaskScheduledProcessTest.awaitCount("select count(*) from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = 1 and MASTERAPPLICATIONSERVER_ID = " + id, 1);
		TaskScheduledProcessTest.awaitCount("select count(*) from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTERCONTENT_ID = " + id + " and ACTUALSTATUS = 3", 1);
		assertEquals(1, TaskScheduledProcessTest.count("select count(*) from FAILOVERMASTER where FAILOVERMASTER_ID = " + id));

		// Registering again under the lower-case name finds the same row, because the name match
		// ignores case, so only one NEWHOST row exists.
		appServer.registerServer("newhost", 4713, "DEFAULT");
		assertEquals(id, appServer.getRegisteredDBObject().getID());
		assertEquals(1, TaskScheduledProcessTest.count("select count(*) from APPLICATIONSERVER where upper(SERVERNAME) = 'NEWHOST'"));
	}

	@Test
	void theCallersServerIsRefreshedFromItsRegisteredRow() throws Exception {
		TestServer.execute("insert into APPLICATIONSERVER (APPLICATIONSERVER_ID, SERVERNAME, SERVERPORT) values (APPLICATIONSERVER_SEQ.nextval, 'KEYHOST', 4715)");
		ApplicationServer server = new ApplicationServer();

		TestServer.inTransaction("AppServerRegistrationTest", () -> {
			// The lower-case host name is matched to the KEYHOST row, and the row's id and the
			// passed key are set on the given object.
			Main.getBean(ApplicationAccessService.class).refreshAppicationServerInfo(server, "keyhost", 4715, "KEY15");
			return null;
		});
		assertEquals(TestServer.value("select APPLICATIONSERVER_ID from APPLICATIONSERVER where SERVERNAME = 'KEYHOST'"), String.valueOf(server.getID()));
		assertEquals("KEY15", server.getServerKey());
	}
}
