package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.contract.IContractMgr;
import obvatia.bl.session.AppServer;

/**
 * Whether a direct invoice run visits a customer on a date (ContractMgr.isCustomerVisitedOrHasMovedInStop): when its
 * delivery scheme delivers it that day (with the week check, some day of that week), or when a stop of a route driven
 * that day was moved in for it.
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

	private static boolean visited(String date, boolean weekCheck) throws Exception {
		return Main.getBean(IContractMgr.class).isCustomerVisitedOrHasMovedInStop(Date.valueOf(date).getTime(), 4101, false, weekCheck);
	}

	@Test
	void aCustomerIsVisitedOnItsDeliveryDayInItsWeekAndWhereAStopMovedInForIt() throws Exception {
		long plantID = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID();
		// delivered weekly on Tuesday; on Thursday 8 January 2026 another stop was moved in to its stop
		TestServer.execute("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4101, 1, 2, " + plantID + ")",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, DRIVINGDATE) values (7000, DATE '2026-01-08')",
				"insert into STOP (STOP_ID, CUSTOMER_ID, ROUTECONTROL_ID) values (7001, 4101, 7000)",
				"insert into STOP (STOP_ID, CUSTOMER_ID, ROUTECONTROL_ID, MOVETOSTOP_ID) values (7002, 4102, 7000, 7001)");

		assertEquals(true, visited("2026-01-13", false));
		assertEquals(false, visited("2026-01-15", false));
		assertEquals(true, visited("2026-01-15", true));
		assertEquals(true, visited("2026-01-08", false));
	}
}
