package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.sql.Date;
import java.time.Duration;
import java.util.Calendar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.proxy.ProxyAppServer;

/**
 * The next delivery date of a customer (ContractMgr.getNextDeliveryDate), through the server's context on an
 * in-memory H2 loaded from schema.sql: the first day from the date on that the customer's delivery scheme delivers
 * (a suspended day is not delivered), passing over a day that the customer is closed when asked to; a type of
 * merchandise that the customer keeps delivery days of is delivered on those only, less those its department is kept from.
 * A route stop's next delivery date for a customer that is not delivered on the stop's day is none (0).
 */
class NextDeliveryDateTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	private static Date next(String date, long customerID, boolean checkNonBusinessDays) throws Exception {
		return next(date, customerID, -1L, 1, checkNonBusinessDays);
	}

	private static Date next(String date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays) throws Exception {
		return new Date(Main.getBean(IContractMgr.class).getNextDeliveryDate(Date.valueOf(date).getTime(), customerID, departmentID, typeOfMerchandise,
				checkNonBusinessDays, false, 0L, -1L));
	}

	@Test
	void theNextDeliveryDateFollowsTheDeliverySchemeAndPassesOverAClosedDay() throws Exception {
		long plantID = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID();
		// weekly on Tuesday and Friday, Wednesday suspended; closed on Friday 9 January 2026
		TestServer.execute("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4001, 1, 2, " + plantID + ")",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4001, 1, 5, " + plantID + ")",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID, SUSPENDED) values (4001, 1, 3, " + plantID + ", 1)",
				"insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, PARENTOBJTYPE, PARENT_ID, NONBUSINESSDATE, CLOSESTATUS) values (1, 2, 4001, DATE '2026-01-09', 1)");

		assertEquals(Date.valueOf("2026-01-06"), next("2026-01-06", 4001, true));
		assertEquals(Date.valueOf("2026-01-09"), next("2026-01-07", 4001, false));
		assertEquals(Date.valueOf("2026-01-13"), next("2026-01-07", 4001, true));
	}

	@Test
	void aTypeOfMerchandiseIsDeliveredOnTheCustomersDaysOfThatTypeThatTheDepartmentIsNotKeptFrom() throws Exception {
		long plantID = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID();
		// weekly on Tuesday and Friday; type 2 on Tuesday and Friday, type 3 on Friday; the department is kept from Tuesday
		TestServer.execute("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4011, 1, 2, " + plantID + ")",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (4011, 1, 5, " + plantID + ")",
				"insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (4011, 2, 2)",
				"insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (4011, 2, 5)",
				"insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (4011, 3, 5)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (4012, 4011, 1)",
				"insert into DEPARTMENTNODELIVERYDAY (DEPARTMENT_ID, DAY_ID) values (4012, 2)");

		assertEquals(Date.valueOf("2026-01-06"), next("2026-01-06", 4011, -1L, 2, false));
		assertEquals(Date.valueOf("2026-01-09"), next("2026-01-06", 4011, -1L, 3, false));
		assertEquals(Date.valueOf("2026-01-09"), next("2026-01-06", 4011, 4012, 2, false));
	}

	@Test
	void aRouteStopHasNoNextDeliveryDateForACustomerNotDeliveredOnItsDay() throws Exception {
		// the stop delivers weekly; the customer is delivered on Friday only
		TestServer.execute("insert into DELIVERYSCHEMESPERSTOP (DELIVERYSCHEMESPERSTOP_ID, ROUTESTOP_ID, DAY_ID, DELIVERYSCHEME) values (4021, 4021, 1, 'WEEKLY')",
				"insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (4021, 1, 5)");

		assertEquals(0L, (long) assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> ProxyAppServer.getInstance().getContractMgr().getNextDeliveryDateForRouteStop(System.currentTimeMillis(), 4021, Calendar.MONDAY, 4021)));
	}
}
