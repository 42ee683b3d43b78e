/*
 * Asks the contract service for customer 4151's next delivery date around three route controls of
 * route 4152, whose stops for the customer carry different statuses. It also asks the billing
 * service for the customer's stop on a fourth control, which has none yet. Both tests read the
 * rows inserted once in openSession, and neither writes rows that the other reads.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.contract.ContractService;
import obvatia.bl.session.AppServer;

/**
 * The next delivery date of a customer delivered on Tuesdays, with the stops that were moved on the route controls: a
 * stop moved in before the scheme's next day brings the delivery forward to its driving date; when the stop of the
 * date itself was moved out, a stop moved in up to the scheme's following day takes its place. A new stop of the
 * customer on a route control takes the number of its route stop on the route.
 */
class MovedStopDeliveryDateTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
		// Read from the session, so the delivery scheme row names the plant of the current
		// business unit.
		long plantID = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID();
		// Controls 4153 and 4155 fall on Thursdays and hold stops of status 3; control 4154 falls
		// on a Tuesday and holds a stop of status 2. Control 4160 holds no stop, and route stop
		// 4159 carries number 7.
		TestServer.execute("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4151, 1, 2, " + plantID + ")",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, BUSINESSUNIT_ID, DAYOFWEEK) values (4152, 41, 1, 4)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (4153, 4152, 1, DATE '2026-01-08')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (4154, 4152, 1, DATE '2026-01-13')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (4155, 4152, 1, DATE '2026-01-15')",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (4156, 4153, 4151, 1, 3)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (4157, 4154, 4151, 1, 2)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (4158, 4155, 4151, 1, 3)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (4160, 4152, 1, DATE '2026-01-22')",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (4159, 4152, 4151, 7, DATE '2026-01-01')");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Only the start date and addNrDays vary between calls; customer 4151 and the other arguments
	 * stay fixed.
	 */
	private static Date next(String date, long addNrDays) throws Exception {
		return TestServer.inTransaction("MovedStopDeliveryDateTest", () -> Main.getBean(ContractService.class)
				.getNextDeliveryDateWithinTrans(Date.valueOf(date), 4151, -1L, 1, false, true, addNrDays, -1L));
	}

	@Test
	void aMovedInStopBringsTheDeliveryForwardAndTakesThePlaceOfAMovedOutOne() throws Exception {
		// From the Wednesday before control 4153, that control's Thursday comes before the
		// scheme's next Tuesday and is returned.
		assertEquals(Date.valueOf("2026-01-08"), next("2026-01-07", 0));
		// From the Tuesday of control 4154 with no extra days, that same Tuesday is returned.
		assertEquals(Date.valueOf("2026-01-13"), next("2026-01-13", 0));
		// With addNrDays 1 from that Tuesday, control 4155's Thursday two days later is returned.
		assertEquals(Date.valueOf("2026-01-15"), next("2026-01-13", 1));
	}

	@Test
	void aNewStopOnARouteControlTakesTheNumberOfTheCustomersRouteStop() throws Exception {
		RouteControl routeControl = new RouteControl(4160);
		routeControl.setRoute(new Route(4152));
		// Control 4160 has no stop for the customer, so the stop that comes back is a new one.
		Stop stop = TestServer.inTransaction("MovedStopDeliveryDateTest", () -> Main.getBean(BillingService.class)
				.getStopForRouteControlAndCustomer(new Customer(4151), routeControl, null, Date.valueOf("2026-01-22")));
		// The new stop links route stop 4159 and takes its number, 7.
		assertEquals(4159, stop.getRouteStop().getID());
		assertEquals(7, stop.getStopNumber());
	}
}
