package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.stereotype.Service;

import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDStop;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The stops of a route day as the check-in screen lists them, and a customer whose contract ends
 * losing its stops from the day it is inactive.
 */
class RouteStopsTest {

	@Service
	@AbsTransactional(doCommit = true)
	public static class EndOfContract {
		IPDStop pdStop;

		public void stopsInactive(long customerID, Date inactiveDate) throws ServerArchipelException {
			pdStop.setStopsInactive(null, new Customer(customerID), inactiveDate);
		}
	}

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		Main.startLog(System.getProperty("java.io.tmpdir") + "/obvatia-test-logs");
		Main.createContext("jdbc:h2:mem:routestops;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
	}

	@AfterAll
	static void endSession() {
		AppServer.endNestedSession();
	}

	private static long routeControl(HelperMgr mgr, String drivingDate) throws Exception {
		RouteControl routeControl = new RouteControl(-1);
		routeControl.setRoute(new Route(5L));
		routeControl.setPlant(new Plant(1L));
		routeControl.setDrivingDate(Date.valueOf(drivingDate));
		return mgr.genericCreate(routeControl);
	}

	private static void stop(HelperMgr mgr, long routeControlID, long customerID, int stopNumber) throws Exception {
		Stop stop = new Stop();
		stop.setRouteControl(new RouteControl(routeControlID));
		stop.setCustomer(new Customer(customerID));
		stop.setStopNumber(stopNumber);
		mgr.genericCreate(stop);
	}

	@Test
	void theCheckInScreenListsARoutesStopsAndAnEndingCustomerLosesItsLaterStops() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		long monday = routeControl(mgr, "2024-03-04");
		long tuesday = routeControl(mgr, "2024-03-05");
		stop(mgr, monday, 21L, 2);
		stop(mgr, monday, 22L, 1);
		stop(mgr, tuesday, 21L, 1);

		Main.getBean(EndOfContract.class).stopsInactive(21L, Date.valueOf("2024-03-05"));

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("routeControl", SelectionCriteria.EQUAL, Long.valueOf(monday), SelectionCriteria.AND);
		ArrayList mondayStops = Main.getBean(BillingMgr.class).getStopsPerRouteForCheckInScreen(sc);
		assertEquals(2, mondayStops.size());
		// a row: the stop's id, number, customer number and name, invoices, type, services, status ...
		assertEquals(1, ((ArrayList) mondayStops.get(0)).get(1));
		assertEquals(0, ((ArrayList) mondayStops.get(1)).get(7));

		sc = new SelectionCriteria();
		sc.addCondition("routeControl", SelectionCriteria.EQUAL, Long.valueOf(tuesday), SelectionCriteria.AND);
		ArrayList tuesdayStops = Main.getBean(BillingMgr.class).getStopsPerRouteForCheckInScreen(sc);
		assertEquals(1, ((ArrayList) tuesdayStops.get(0)).get(7));
	}
}
