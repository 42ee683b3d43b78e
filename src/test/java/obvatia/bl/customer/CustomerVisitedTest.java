/*
 * Tests the contract manager's visit checks and the delivery-scheme procedures against scheme rows
 * inserted for customers 4101, 7391 and 4121 under the current session's plant. Every test reads
 * that plant ID from the session, so the session opened before all tests must exist before any
 * insert. The helpers visited and next fix everything except what a test varies: the date and
 * week-check flag, or the product-list line and type of merchandise.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.contract.IContractMgr;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSUtil;

/**
 * Whether a direct invoice run visits a customer on a date (ContractMgr.isCustomerVisitedOrHasMovedInStop): when its
 * delivery scheme delivers it that day (with the week check, some day of that week), or when a stop of a route driven
 * that day was moved in for it; its visits of a year per week (calculateVisitScheme) and its next delivery date, by one
 * delivery scheme on the days of its product-list line and of the line's type of merchandise.
 */
class CustomerVisitedTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Turns the ISO date into epoch milliseconds through java.sql.Date, the long form the manager
	 * takes, and always asks about customer 4101 with the third argument false.
	 */
	private static boolean visited(String date, boolean weekCheck) throws Exception {
		return Main.getBean(IContractMgr.class).isCustomerVisitedOrHasMovedInStop(Date.valueOf(date).getTime(), 4101, false, weekCheck);
	}

	@Test
	void aCustomerIsVisitedOnItsDeliveryDayInItsWeekAndWhereAStopMovedInForIt() throws Exception {
		// The scheme rows carry the session's plant ID, so they match the plant the calls below
		// run under.
		long plantID = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID();
		// delivered weekly on Tuesday; on Thursday 8 January 2026 another stop was moved in to its stop
		TestServer.execute("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4101, 1, 2, " + plantID + ")",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, DRIVINGDATE) values (7000, DATE '2026-01-08')",
				"insert into STOP (STOP_ID, CUSTOMER_ID, ROUTECONTROL_ID) values (7001, 4101, 7000)",
				"insert into STOP (STOP_ID, CUSTOMER_ID, ROUTECONTROL_ID, MOVETOSTOP_ID) values (7002, 4102, 7000, 7001)");

		// 2026-01-13 is a Tuesday, the scheme's delivery day, so it counts as visited without the
		// week check.
		assertEquals(true, visited("2026-01-13", false));
		// The Thursday of that week is no scheme day and has no moved stop, so without the week
		// check it is not visited.
		assertEquals(false, visited("2026-01-15", false));
		// With the week check the same Thursday counts, because the Tuesday of its week is
		// delivered.
		assertEquals(true, visited("2026-01-15", true));
		// The route date is a Thursday and no scheme day, yet it counts because stop 7002 of
		// customer 4102 was moved into 4101's stop 7001 on the route driven that day.
		assertEquals(true, visited("2026-01-08", false));
	}

	@Test
	void theVisitSchemeOfAYearHoldsTheDeliveryDaysOnWhichTheCustomerIsOpen() throws Exception {
		long plantID = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID();
		// delivered weekly on Friday, closed on Friday 9 January 2026
		TestServer.execute("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (7391, 1, 5, " + plantID + ")",
				"insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, PARENTOBJTYPE, PARENT_ID, NONBUSINESSDATE, CLOSESTATUS) values (7392, 2, 7391, DATE '2026-01-09', 1)");
		IContractMgr contractMgr = Main.getBean(IContractMgr.class);

		HashMap visits = contractMgr.calculateVisitScheme(7391, -1L, 2026, null, 1);
		// 2026 has 52 Fridays; dropping the closed one leaves 51 dates, summed over the per-week
		// lists.
		assertEquals(51, visits.values().stream().mapToInt(dates -> ((ArrayList) dates).size()).sum());
		// The closed Friday's week has no key at all, since that Friday was its only delivery
		// date.
		assertEquals(false, visits.containsKey(ABSUtil.getWeekNumber(Date.valueOf("2026-01-09"))));
		// The map is keyed by week number, with a list of that week's delivery dates as each
		// value; the following week holds just its Friday.
		assertEquals(Arrays.asList(Date.valueOf("2026-01-16")), visits.get(ABSUtil.getWeekNumber(Date.valueOf("2026-01-16"))));

		// The next delivery date comes back as a long and is converted to a date before its
		// weekday is checked; 5, Friday, is the only scheme day.
		long next = contractMgr.getNextDeliveryDatePerSDL(7391, -1L, 0, true, true, 1, 1, 1, false);
		assertEquals(5, ABSUtil.getABSDayOfWeek(ABSUtil.fromLongToDate(next)));
	}

	@Test
	void theNextDeliveryByADeliverySchemeFallsOnTheDaysOfTheLineAndOfItsTypeOfMerchandise() throws Exception {
		long plantID = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID();
		// weekly on Tuesday and Friday; merchandise of type 3 on Friday only
		TestServer.execute("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4121, 1, 2, " + plantID + ")",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4121, 1, 5, " + plantID + ")",
				"insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (4121, 3, 5)");
		DeliverySchemeProcedures procedures = Main.getBean(DeliverySchemeProcedures.class);
		ProductListPerCustomer fridayLine = new ProductListPerCustomer();
		// This line's delivery days hold only day 5, Friday; wrapping in a new ArrayList gives the
		// setter a mutable list.
		fridayLine.setDeliveryDays(new ArrayList(Arrays.asList(new DeliveryDay(new Day(5)))));

		// Starting from Monday 2026-01-05, a line without delivery days and merchandise type 0
		// gets the first scheme day, Tuesday the 6th.
		assertEquals(Date.valueOf("2026-01-06"), next(procedures, new ProductListPerCustomer(), 0));
		// The Friday-only line skips Tuesday and lands on Friday the 9th.
		assertEquals(Date.valueOf("2026-01-09"), next(procedures, fridayLine, 0));
		// The CUSTOMERDELIVERYDAY row limits merchandise type 3 to Friday, so even a line without
		// its own days moves to the 9th.
		assertEquals(Date.valueOf("2026-01-09"), next(procedures, new ProductListPerCustomer(), 3));
	}

	private static Date next(DeliverySchemeProcedures procedures, ProductListPerCustomer plpc, int typeOfMerchandise) throws Exception {
		// Fixes delivery scheme 1, the session's plant, customer 4121 and the Monday start date,
		// so only the line and type of merchandise vary between calls.
		return TestServer.inTransaction("CustomerVisitedTest", () -> procedures.getNextDeliveryDateAccordingToDeliveryScheme(new DeliveryScheme(1),
				AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), 4121, plpc, typeOfMerchandise, Date.valueOf("2026-01-05")));
	}
}
