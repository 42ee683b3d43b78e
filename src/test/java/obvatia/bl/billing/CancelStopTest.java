package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;

/**
 * Cancelling a stop from the billing manager: the stop is cancelled, and its packing notes, delivery scans and work
 * orders leave it to wait for the customer's next stop; the route control is to be packed again.
 */
class CancelStopTest {

	@BeforeAll
	static void start() throws Exception {
		BillingServer.start("cancelstop");
	}

	@AfterAll
	static void end() {
		BillingServer.end();
	}

	@Test
	void aCancelledStopLetsGoOfItsNotesScansAndWorkOrders() throws Exception {
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'PWBSCANBYROUTE', 'N', null)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'DELIVERYDETERMINATION', '0', null)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, PACKINGSTATUS) values (930, 5, 1, DATE '2024-06-05', 1)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (930, 930, 21, 4, 0)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, ROUTE_ID, ROUTECONTROL_ID, STOPNUMBER) values (930, 930, 21, 5, 930, 4)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, ROUTE_ID, ROUTECONTROL_ID, STOPNUMBER) values (931, 931, 22, 5, 930, 5)",
				"insert into DELIVERYSCAN (DELIVERYSCAN_ID, PACKINGNOTE_ID, ROUTECONTROL_ID, STOP_ID, STOPNUMBER) values (930, 930, 930, 930, 4)",
				"insert into WORKORDER (WORKORDER_ID, CUSTOMER_ID, ROUTE_ID, STOP_ID) values (930, 21, 5, 930)");

		ProxyAppServer.getInstance().getBillingMgr().cancelStop(930L, false);

		assertEquals("1", BillingServer.value("select STATUS from STOP where STOP_ID = 930"));
		assertEquals("0", BillingServer.value("select PACKINGSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 930"));
		assertEquals("1", BillingServer.value("select count(*) from PACKINGNOTE where ROUTECONTROL_ID = 930"));
		assertEquals(null, BillingServer.value("select STOPNUMBER from PACKINGNOTE where PACKINGNOTE_ID = 930"));
		assertEquals(null, BillingServer.value("select STOP_ID from DELIVERYSCAN where DELIVERYSCAN_ID = 930"));
		assertEquals(null, BillingServer.value("select STOP_ID from WORKORDER where WORKORDER_ID = 930"));
	}
}
