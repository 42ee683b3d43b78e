/*
 * Seeds two route controls in plant 1 for customer 77, each with one stop and one item route: stop
 * 911 on route 91 on the 2nd with status 1, and stop 912 on route 92 on the 4th with status 0. The
 * test first asks for the next clean delivery from two base dates. It then cancels 911 and moves
 * 912 back onto 911 in one transaction, and reads the outcome over a separate connection from the
 * data source.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.TransactionManager;

/**
 * When the delivery date is determined per item, the next clean delivery is the customer's first open stop after
 * the date in the plant; a cancelled stop takes itself off its items, a stop moved back hands them to the original.
 */
class PDUniqueItemRouteTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("uniqueitemroute");
		TestServer.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (901, 91, 1, DATE '2026-03-02')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (902, 92, 1, DATE '2026-03-04')",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (911, 901, 77, 5, 1)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (912, 902, 77, 7, 0)",
				"insert into UNIQUEITEMROUTE (UNIQUEITEMROUTE_ID, UNIQUEITEM_ID, LASTOUTSTOP_ID) values (1, 1, 911)",
				"insert into UNIQUEITEMROUTE (UNIQUEITEMROUTE_ID, UNIQUEITEM_ID, LASTOUTSTOP_ID) values (2, 2, 912)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theNextCleanDeliveryIsTheFirstOpenStopAndStopsHandTheirItemsOn() throws Exception {
		IPDUniqueItemRoute pd = Main.getBean(IPDUniqueItemRoute.class);
		// From the 1st, stop 911 comes first in time but its status 1 passes it over, so stop 912
		// is chosen: the 4th, route 92, stop number 7.
		UniqueItemRoute route = TestServer.inTransaction("test", () -> pd.determineDeliveryDateRouteClean(1, 77, -2, -1, 0,
				Date.valueOf("2026-03-01"), -1, -1, "N", false));
		assertEquals(Date.valueOf("2026-03-04"), route.getPlannedOutDate());
		assertEquals(92, route.getPlannedOutRoute().getID());
		assertEquals(912, route.getLastOutStop().getID());
		assertEquals(7, route.getLastOutStop().getStopNumber());
		// From the 4th itself no later stop exists, so no planned date is set: the stop must fall
		// after the base date, not on it.
		assertNull(TestServer.inTransaction("test", () -> pd.determineDeliveryDateRouteClean(1, 77, -2, -1, 0,
				Date.valueOf("2026-03-04"), -1, -1, "N", false)).getPlannedOutDate());

		TestServer.inTransaction("test", () -> {
			pd.updateUniqueItemsForCancelOrMoveStop(911, false, -1, -1, null, false);
			pd.updateUniqueItemsForCancelOrMoveStop(912, true, 91, 911, Date.valueOf("2026-03-02"), true);
			return null;
		});
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select LASTOUTSTOP_ID, PLANNEDOUTROUTE_ID from UNIQUEITEMROUTE order by UNIQUEITEMROUTE_ID")) {
			rs.next();
			// getLong reads SQL NULL as 0, so this passes whether the cancel cleared the stop or
			// set it to 0.
			assertEquals(0, rs.getLong(1));
			rs.next();
			assertEquals(911, rs.getLong(1));
			assertEquals(91, rs.getLong(2));
		}
	}
}
