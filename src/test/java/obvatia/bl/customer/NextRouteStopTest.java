/*
 * Checks how the delivery-scheme procedures and the delivery service find the day of a customer's
 * next delivery from its weekly scheme and the routes that serve it. Each test inserts its own
 * scheme, route and route-stop rows under distinct IDs. It then runs every lookup inside a named
 * transaction of the test server. One session is opened before both tests and closed after them,
 * so the rows of the two tests sit side by side and their IDs must not collide.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.RouteStop;

/**
 * The route stop of a customer's next delivery, through the server's context on an in-memory H2 loaded from
 * schema.sql: the customer's scheme delivers on Tuesday and Friday, but only a Friday route stops at it, so
 * the next route stop from a Monday is the Friday's, and a Tuesday has none; a wearer's work order is needed on
 * the first such day on which a route stops at the wearer's delivery point.
 */
class NextRouteStopTest {

	/**
	 * The session is opened once for the whole class rather than once per test.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	/**
	 * Closes the shared session after the last test has run.
	 */
	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theNextRouteStopIsOnTheFirstDeliveryDayThatARouteDrives() throws Exception {
		// Scheme days 2 and 5 belong to customer 4201, but the one route has DAYOFWEEK 5. Its
		// route stop serves delivery point 7 with stop number 3 and is active long before any date
		// queried here.
		TestServer.execute("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4201, 1, 2, 1)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4201, 1, 5, 1)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, BUSINESSUNIT_ID, DAYOFWEEK) values (4201, 42, 1, 5)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, STOPNUMBER, ACTIVEDATE) values (4201, 4201, 4201, 7, 3, DATE '2025-01-01')");
		// Fetched once and reused in each transaction below.
		DeliverySchemeProcedures procedures = Main.getBean(DeliverySchemeProcedures.class);

		// From the Monday given, the first scheme day is the Tuesday, but no route drives on it.
		// The lookup moves on to the Friday and returns route stop 4201. The other arguments stay
		// the same in every call, so only the rows inserted in between change the answer.
		RouteStop next = TestServer.inTransaction("routestop", () -> procedures.getNextRouteStopForCustomer(Date.valueOf("2026-01-05"), 4201, -1L, 2, true, -2L));
		assertEquals(4201, next.getID());
		assertEquals(4201, next.getRoute().getID());
		// No route control exists yet for that Friday, so the route stop carries no planned stop
		// and its stop ID reads 0.
		assertEquals(0, next.getStopID());
		// a route control drives the route on that Friday: the route stop's stop on it is planned
		TestServer.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (4201, 4201, 1, DATE '2026-01-09')",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER) values (4201, 4201, 4201, 4201, 3)");
		// This is the same call as before, now with the route control and stop in place, so the
		// stop ID comes from the STOP row tied to route stop 4201.
		assertEquals(4201, TestServer.inTransaction("routestop", () -> procedures.getNextRouteStopForCustomer(Date.valueOf("2026-01-05"), 4201, -1L, 2, true, -2L)).getStopID());
		// A lookup on the Tuesday finds nothing, since the only route at delivery point 7 runs on
		// Fridays.
		assertNull(TestServer.inTransaction("routestop", () -> procedures.getRouteStopForCustomer(Date.valueOf("2026-01-06"), 4201, 7)));
		// On the Friday the lookup finds the route stop at delivery point 7 and reports stop
		// number 3 from its ROUTESTOP row.
		assertEquals(3, TestServer.inTransaction("routestop", () -> procedures.getRouteStopForCustomer(Date.valueOf("2026-01-09"), 4201, 7)).getStopNumber());
	}

	@Test
	void aWearersWorkOrderIsNeededOnTheFirstDeliveryDayThatARouteStopsAtTheWearersDeliveryPoint() throws Exception {
		// weekly on Tuesday and Friday; only a Friday route stops at delivery point 7, where wearer 4311 is employed
		TestServer.execute("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4301, 1, 2, 1)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4301, 1, 5, 1)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, BUSINESSUNIT_ID, DAYOFWEEK) values (4301, 43, 1, 5)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, STOPNUMBER, ACTIVEDATE) values (4301, 4301, 4301, 7, 1, DATE '2025-01-01')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DELIVERYPOINT_ID) values (4311, 4311, 1, 7)");
		// The delivery service takes the start as epoch milliseconds, unlike the java.sql.Date
		// that the procedures in the first test take.
		DeliveryService deliveryService = Main.getBean(DeliveryService.class);
		long monday = Date.valueOf("2031-01-06").getTime();

		// With no wearer (-1) the needed date is the first scheme day after the Monday, the
		// Tuesday, even though no route stops at the customer then.
		assertEquals(Date.valueOf("2031-01-07"), TestServer.inTransaction("neededdate", () -> deliveryService.getNeededDateForWOrkOrderGeneration(monday, 4301, -1L, 2, true, -1L, -1L, 0)));
		// With wearer 4311, whose employment is at delivery point 7, the Tuesday is skipped
		// because no route stops at that point on it. The Friday, four days after the Monday, is
		// returned.
		assertEquals(Date.valueOf("2031-01-10"), TestServer.inTransaction("neededdate", () -> deliveryService.getNeededDateForWOrkOrderGeneration(monday, 4301, -1L, 2, true, 4311, -1L, 0)));
	}
}
