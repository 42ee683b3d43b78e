/*
 * Calls BillingMgr.cancelStop through ProxyAppServer on stops built with fixed ids, then reads
 * back each table the cancel touches. The second argument is false for a plain stop and true for a
 * stop whose original is reactivated. Each test builds its own route controls, so their rows do
 * not overlap.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;

/**
 * Cancelling a stop from the billing manager: the stop is cancelled, and its packing notes, delivery scans and work
 * orders leave it to wait for the customer's next stop; the route control is to be packed again. A stop moved to
 * another route control, cancelled with its original reactivated, moves its notes, scans, work orders and delivery
 * variations back to the original stop.
 */
class CancelStopTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("cancelstop");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void aCancelledStopLetsGoOfItsNotesScansAndWorkOrders() throws Exception {
		// Stop 930 of customer 21 is number 4 on route control 930. Note 931 of customer 22 sits
		// on the same route control and must be left in place.
		TestServer.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, PACKINGSTATUS) values (930, 5, 1, DATE '2024-06-05', 1)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (930, 930, 21, 4, 0)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, ROUTE_ID, ROUTECONTROL_ID, STOPNUMBER) values (930, 930, 21, 5, 930, 4)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, ROUTE_ID, ROUTECONTROL_ID, STOPNUMBER) values (931, 931, 22, 5, 930, 5)",
				"insert into DELIVERYSCAN (DELIVERYSCAN_ID, PACKINGNOTE_ID, ROUTECONTROL_ID, STOP_ID, STOPNUMBER) values (930, 930, 930, 930, 4)",
				"insert into WORKORDER (WORKORDER_ID, CUSTOMER_ID, ROUTE_ID, STOP_ID) values (930, 21, 5, 930)");

		ProxyAppServer.getInstance().getBillingMgr().cancelStop(930L, false);

		// Expected results: stop status 1, packing status of the route control back to 0, note 930
		// off the route control with no stop number, and the scan and work order with no stop.
		// Note 931 stays, which gives the count of 1.
		assertEquals("1", TestServer.value("select STATUS from STOP where STOP_ID = 930"));
		assertEquals("0", TestServer.value("select PACKINGSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 930"));
		assertEquals("1", TestServer.value("select count(*) from PACKINGNOTE where ROUTECONTROL_ID = 930"));
		assertEquals(null, TestServer.value("select STOPNUMBER from PACKINGNOTE where PACKINGNOTE_ID = 930"));
		assertEquals(null, TestServer.value("select STOP_ID from DELIVERYSCAN where DELIVERYSCAN_ID = 930"));
		assertEquals(null, TestServer.value("select STOP_ID from WORKORDER where WORKORDER_ID = 930"));
	}

	@Test
	void aMovedStopCancelledWithItsOriginalReactivatedGivesItsDataBack() throws Exception {
		// Stop 940 on route control 940 (route 5) has status 2 and MOVETOSTOP_ID 941. Stop 941 on
		// route control 941 (route 6, a later date) has status 3, and the note, scan and work
		// order sit on it. Of the two variations at distribution point 940, one is processed and
		// tied to the note and one is not.
		TestServer.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, PACKINGSTATUS) values (940, 5, 1, DATE '2024-06-10', 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, PACKINGSTATUS) values (941, 6, 1, DATE '2024-06-12', 1)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS, MOVETOSTOP_ID) values (940, 940, 21, 2, 2, 941)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (941, 941, 21, 7, 3)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, ROUTE_ID, ROUTECONTROL_ID, STOPNUMBER, DELIVERYDATE) values (940, 940, 21, 6, 941, 7, DATE '2024-06-12')",
				"insert into DELIVERYSCAN (DELIVERYSCAN_ID, PACKINGNOTE_ID, ROUTECONTROL_ID, STOP_ID, STOPNUMBER) values (940, 940, 941, 941, 7)",
				"insert into WORKORDER (WORKORDER_ID, CUSTOMER_ID, ROUTE_ID, STOP_ID) values (940, 21, 6, 941)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (940, 21)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (940, 940)",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, DELIVERYDATE, PROCESSED) values (940, 940, 940, 1, DATE '2024-06-12', 'Y')",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, DELIVERYDATE, PROCESSED) values (941, 940, 1, DATE '2024-06-12', 'N')");

		// Cancels the stop the data was moved to, passing true.
		ProxyAppServer.getInstance().getBillingMgr().cancelStop(941L, true);

		// Stop 941 must be deleted and 940 back at status 0 with no move target. Note, scan and
		// work order return to route 5, route control 940 and stop number 2, with the note taking
		// that route control's driving date. Both variations, processed or not, take that date,
		// and route control 940 gets packing status 2.
		assertEquals("0", TestServer.value("select count(*) from STOP where STOP_ID = 941"));
		assertEquals("0", TestServer.value("select STATUS from STOP where STOP_ID = 940"));
		assertEquals(null, TestServer.value("select MOVETOSTOP_ID from STOP where STOP_ID = 940"));
		assertEquals("5 940 2 2024-06-10 00:00:00", TestServer.value("select ROUTE_ID || ' ' || ROUTECONTROL_ID || ' ' || STOPNUMBER || ' ' || DELIVERYDATE from PACKINGNOTE where PACKINGNOTE_ID = 940"));
		assertEquals("940 940 2", TestServer.value("select ROUTECONTROL_ID || ' ' || STOP_ID || ' ' || STOPNUMBER from DELIVERYSCAN where DELIVERYSCAN_ID = 940"));
		assertEquals("5 940", TestServer.value("select ROUTE_ID || ' ' || STOP_ID from WORKORDER where WORKORDER_ID = 940"));
		assertEquals("2", TestServer.value("select count(*) from DELIVERYVARIATIONS where DELIVERYDATE = DATE '2024-06-10'"));
		assertEquals("2", TestServer.value("select PACKINGSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 940"));
	}
}
