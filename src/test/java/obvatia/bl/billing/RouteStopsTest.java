/*
 * Tests route stops and the upload of route controls from a device. The helpers routeControl and
 * stop create rows through HelperMgr.genericCreate and return their IDs. Other rows are inserted
 * with plain SQL. The tests call BillingMgr, BillingService, CustomerMgr or the stop DAL, and
 * check results in returned lists or by SQL. uploadImported sends one route control with one stop
 * through the proxy's billing manager. It asserts that one route control comes back and is stored
 * with pocket-PC status 2. One session, opened before all tests, is shared by all of them, so each
 * test uses its own customer IDs and dates.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import obvatia.dal.billing.IPDStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.SelectionCriteria;

/**
 * The stops of a route day as the check-in screen lists them, and a customer whose contract ends
 * losing its stops from the day it is inactive; a customer on a route gets its stops from its service start; a route
 * control that a pocket PC uploads is imported, with the cash and check of its stops' invoices.
 */
class RouteStopsTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	private static long routeControl(HelperMgr mgr, String drivingDate) throws Exception {
		// Every route control made here is on route 5 and plant 1; only the driving date varies.
		RouteControl routeControl = new RouteControl(-1);
		routeControl.setRoute(new Route(5L));
		routeControl.setPlant(new Plant(1L));
		routeControl.setDrivingDate(Date.valueOf(drivingDate));
		// genericCreate returns the new row's ID, which the tests pass on to stop and to queries.
		return mgr.genericCreate(routeControl);
	}

	private static long stop(HelperMgr mgr, long routeControlID, long customerID, int stopNumber) throws Exception {
		// A stop of one customer on one route control at a given stop number; the new stop's ID is
		// returned.
		Stop stop = new Stop();
		stop.setRouteControl(new RouteControl(routeControlID));
		stop.setCustomer(new Customer(customerID));
		stop.setStopNumber(stopNumber);
		return mgr.genericCreate(stop);
	}

	/** The status column of a stop's row in the check-in screen's list. */
	private static int status(Object row) {
		return ((Integer) ((ArrayList) row).get(7)).intValue();
	}

	@Test
	void theCheckInScreenListsARoutesStopsAndAnEndingCustomerLosesItsLaterStops() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		// Monday has customer 21 at stop 2 and customer 22 at stop 1; Tuesday has customer 21
		// only.
		long monday = routeControl(mgr, "2024-03-04");
		long tuesday = routeControl(mgr, "2024-03-05");
		stop(mgr, monday, 21L, 2);
		long firstStopOfMonday = stop(mgr, monday, 22L, 1);
		stop(mgr, tuesday, 21L, 1);

		TestServer.inTransaction("EndOfContract", () -> {
			// Customer 21 becomes inactive from Tuesday's driving date, so only its Tuesday stop
			// should change.
			Main.getBean(IPDStop.class).setStopsInactive(null, new Customer(21L), Date.valueOf("2024-03-05"));
			return null;
		});

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("routeControl", SelectionCriteria.EQUAL, Long.valueOf(monday), SelectionCriteria.AND);
		ArrayList mondayStops = Main.getBean(BillingMgr.class).getStopsPerRouteForCheckInScreen(sc);
		assertEquals(2, mondayStops.size());
		// The first row is stop number 1 of customer 22, although that stop was created after
		// customer 21's, so the list is ordered by stop number.
		assertEquals(Long.valueOf(firstStopOfMonday), ((ArrayList) mondayStops.get(0)).get(0));
		// Customer 21's Monday stop lies before the inactive date and keeps status 0.
		assertEquals(0, status(mondayStops.get(1)));

		sc = new SelectionCriteria();
		sc.addCondition("routeControl", SelectionCriteria.EQUAL, Long.valueOf(tuesday), SelectionCriteria.AND);
		ArrayList tuesdayStops = Main.getBean(BillingMgr.class).getStopsPerRouteForCheckInScreen(sc);
		// The same customer's Tuesday stop, on the inactive date, has status 1.
		assertEquals(1, status(tuesdayStops.get(0)));
	}

	@Test
	void aCustomersStopOnARouteControlIsTheOneOfTheRouteStopAsked() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		long routeControlID = routeControl(mgr, "2024-05-06");
		// Two stops of customer 24 on the same route control. Only the second is tied to route
		// stop 2401, so the lookup must choose by route stop and not by customer alone.
		stop(mgr, routeControlID, 24L, 1);
		long stopID = stop(mgr, routeControlID, 24L, 5);
		TestServer.execute("update STOP set ROUTESTOP_ID = 2401 where STOP_ID = " + stopID);
		RouteControl routeControl = new RouteControl(routeControlID);
		routeControl.setRoute(new Route(5L));

		Stop stop = TestServer.inTransaction("BOSPackingNote", () -> Main.getBean(BillingService.class)
				.getStopForRouteControlAndCustomer(new Customer(24L), routeControl, new RouteStop(2401L)));
		assertEquals(stopID, stop.getID());
	}

	@Test
	void aStopMadeForACustomerWithoutOneTakesItsRouteStopsTypeAndDeliveryFee() throws Exception {
		// Route 96201 has a route stop for customer 96201 with stop number 4, STOPTYPE 2 and
		// DELIVERYFEE 7.5, but the route control has no STOP row for that customer.
		TestServer.execute("insert into ROUTE (ROUTE_ID, ROUTENUMBER, BUSINESSUNIT_ID, DAYOFWEEK) values (96201, 962, 1, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (96201, 96201, 1, DATE '2024-05-13')",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE, STOPTYPE, DELIVERYFEE) values (96201, 96201, 96201, 4, DATE '2024-01-01', 2, 7.5)");
		RouteControl routeControl = new RouteControl(96201L);
		routeControl.setRoute(new Route(96201L));

		Stop stop = TestServer.inTransaction("RouteStop", () -> Main.getBean(BillingService.class)
				.getStopForRouteControlAndCustomer(new Customer(96201L), routeControl, null, Date.valueOf("2024-05-13")));
		assertEquals(Arrays.asList("96201 4 2 7.5"), TestServer.rows("select ROUTESTOP_ID, STOPNUMBER, STOPTYPE, DELIVERYFEE from STOP where STOP_ID = " + stop.getID()));
	}

	@Test
	void aCustomerOnARouteGetsItsStopsFromItsServiceStartAndLosesThemFromADate() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		// Route stop 2301 puts customer 23 on route 5 at stop number 7. The route controls that
		// follow are one week apart.
		TestServer.execute("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (2301, 5, 23, 7, DATE '2024-01-01')");
		routeControl(mgr, "2024-03-25");
		long first = routeControl(mgr, "2024-04-01");
		routeControl(mgr, "2024-04-08");
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);

		// Creating stops from the second route control's date gives 2 stops, on that control and
		// the next one. None is made on the earlier control.
		customerMgr.createStopForCustomer(null, 23L, Date.valueOf("2024-04-01").getTime(), 2300, false, true);
		assertEquals("2", TestServer.value("select count(*) from STOP where CUSTOMER_ID = 23 and ROUTESTOP_ID = 2301 and STOPNUMBER = 7"));
		assertEquals("1", TestServer.value("select count(*) from STOP where CUSTOMER_ID = 23 and ROUTECONTROL_ID = " + first));

		// Deleting from a date between the second and third route controls removes the later stop
		// and leaves 1.
		customerMgr.deleteStopsForCustomer(Date.valueOf("2024-04-05").getTime(), 23L, new ArrayList<Long>(Arrays.asList(5L)));
		assertEquals("1", TestServer.value("select count(*) from STOP where CUSTOMER_ID = 23"));
	}

	@Test
	void anUploadedRouteControlIsStoredAsImportedWithTheCashAndCheckOfItsStopsInvoice() throws Exception {
		long routeControlID = routeControl(Main.getBean(HelperMgr.class), "2024-03-18");
		long stopID = stop(Main.getBean(HelperMgr.class), routeControlID, 2602L, 1);
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, PAYMENTMETHOD) values (2602, 26020, 'Paying cash', 1, 1)",
				"insert into TRUCK (TRUCK_ID, CODE, PLANT_ID) values (2602, 'T2', 1)", "insert into ROUTE (ROUTE_ID, ROUTENUMBER) values (2602, 26)",
				"update ROUTECONTROL set TRUCK_ID = 2602, ROUTE_ID = 2602 where ROUTECONTROL_ID = " + routeControlID,
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE, BUSINESSUNIT_ID, "
				+ "BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, STATUS_ID, CURRENCY_ID, ROUTECONTROL_ID, PREBILLAMOUNT, PAYTHISAMOUNT) "
				+ "values (2601, 8601, DATE '2024-03-18', 1, 1, 1, 2602, 2602, 2, 1, " + routeControlID + ", 35, 35)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT) values (2601, 2601, 2, 35)",
				"insert into CONTACT (CONTACT_ID, CALLNUMBER, CUSTOMER_ID, STATUS) values (2602, 2602, 2602, 1)");
		InvoiceLineXML line = new InvoiceLineXML(2601L);
		line.setAdjustmentBilledQty(3);
		InvoiceHeaderXML invoice = new InvoiceHeaderXML(2601L, new ArrayList<InvoiceLineXML>(Arrays.asList(line)));
		invoice.setPayThisAmount(35.0);
		invoice.setCashCollected(20.0);
		invoice.setCheckNumber("CHK42");
		StopXML stop = new StopXML(stopID, new ArrayList<InvoiceHeaderXML>(Arrays.asList(invoice)));
		stop.setArrivalTime(Date.valueOf("2024-03-18"));
		CallXML call = new CallXML("2602");
		call.setStatus(3);
		call.setNotes("Wants more towels");
		stop.setAllCalls(new ArrayList<CallXML>(Arrays.asList(call)));

		ArrayList imported = uploadImported(routeControlID, stop);
		// The imported route control reports 35 as its total COD pay-this amount. It also carries
		// route number 26, from ROUTE 2602 set on the row.
		assertEquals(35.0, ((RouteControl) imported.get(0)).getTotalCodPayThisAmnt(), 0.001);
		assertEquals(26, ((RouteControl) imported.get(0)).getRoute().getRouteNumber());
		// Cash and check from the upload are written onto the invoice header.
		assertEquals("20.0 CHK42", TestServer.value("select CASHCOLLECTED || ' ' || CHECKNUMBER from INVOICEHEADER where INVOICEHEADER_ID = 2601"));
		// The upload stamps the stop's TIMESTAMP.
		assertEquals("1", TestServer.value("select count(*) from STOP where STOP_ID = " + stopID + " and TIMESTAMP is not null"));
		// The uploaded call updates the existing contact's notes and status instead of adding a
		// contact.
		assertEquals("Wants more towels 3", TestServer.value("select CONTACTNOTES || ' ' || STATUS from CONTACT where CONTACT_ID = 2602"));
		// The line's adjustment quantity from the upload is stored as 3.0.
		assertEquals("3.0", TestServer.value("select ADJUSTMENTBILLEDQTY from INVOICELINE where INVOICELINE_ID = 2601"));
	}

	@Test
	void aCallMadeOnTheDeviceIsStoredAsANewCallCreatedByTheRouteControlsDriver() throws Exception {
		long routeControlID = routeControl(Main.getBean(HelperMgr.class), "2024-03-19");
		long stopID = stop(Main.getBean(HelperMgr.class), routeControlID, 2603L, 1);
		// The route control gets a truck and a driver employee. The contact category code TOWELS
		// maps to ID 2603.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (2603, 26030, 'Calling', 1)",
				"insert into TRUCK (TRUCK_ID, CODE, PLANT_ID) values (2603, 'T3', 1)", "insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME) values (2603, 2603, 'Dan Driver')",
				"update ROUTECONTROL set TRUCK_ID = 2603, DRIVER_ID = 2603 where ROUTECONTROL_ID = " + routeControlID,
				"insert into CONTACTCATEGORY (CONTACTCATEGORY_ID, CODE) values (2603, 'TOWELS')");
		// No CONTACT row has this call number, so the upload must create a new contact.
		CallXML call = new CallXML("20240319080000000001");
		call.setStatus(3);
		call.setContactCategory("TOWELS");
		StopXML stop = new StopXML(stopID, new ArrayList<InvoiceHeaderXML>());
		stop.setAllCalls(new ArrayList<CallXML>(Arrays.asList(call)));

		uploadImported(routeControlID, stop);
		// The new contact has the uploaded status 3 and the driver's name as its creator. Its
		// category is resolved from the code TOWELS to ID 2603.
		assertEquals("3 Dan Driver 2603", TestServer.value("select STATUS || ' ' || CREATEDBYUSERNAME || ' ' || CONTACTCATEGORY_ID from CONTACT where CALLNUMBER is not null and STOP_ID = " + stopID));
	}

	/** Uploads the route control with its one stop as the pocket PC does: it comes back imported (pocket-PC status 2). */
	private static ArrayList uploadImported(long routeControlID, StopXML stop) throws Exception {
		// One route control holding the one stop, as the device sends it.
		ArrayList<RouteControlXML> upload = new ArrayList<RouteControlXML>(Arrays.asList(new RouteControlXML(routeControlID, new ArrayList<StopXML>(Arrays.asList(stop)))));
		ArrayList imported = ProxyAppServer.getInstance().getBillingMgr().uploadRouteControlsFromPocketPC(null, null, upload, null, null, "12.0", null, null,
				null, null, null, null, null);
		// Exactly one route control comes back from the upload.
		assertEquals(1, imported.size());
		assertEquals("2", TestServer.value("select POCKETPCSTATUS from ROUTECONTROL where ROUTECONTROL_ID = " + routeControlID));
		return imported;
	}
}
