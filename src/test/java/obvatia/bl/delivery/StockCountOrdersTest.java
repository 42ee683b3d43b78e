/*
 * A session is opened once for the class, and two customers under business unit 1 are inserted for
 * it to share, each with one counted product and a stock count schedule. The two tests never touch
 * the same rows: the nursing home's point 97402 is counted on day 3 with norm stock 15 and its
 * other point 97403 on day 4, while the hotel's point 97432 is counted on day 5 with norm stock 9.
 * The first test asks the stock counting service for internet orders twice for the same day and
 * then per schedule. The second sends a device request twice, changing the norm stock in between,
 * and reads the resulting rows with SQL.
 */
package obvatia.bl.delivery;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;

/**
 * Asking for a customer's internet orders of a date makes the stock count orders of its distribution points counted on
 * that day of the week, once, each with a stock count line per product of the point at its norm stock of the day; a
 * point counted on another day gets none. Asked per stock count schedule, only the orders of its distribution point
 * come back. A mobile device's request makes the plant's orders of the day and refreshes their norm stock.
 */
class StockCountOrdersTest {

	/**
	 * The session stays open across both tests and is ended once after them, so the inserted rows
	 * are seen by each test whatever order they run in.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("stockcountorders");
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (97400, 97400, 'Nursing home', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (97401, 97400, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (97402, 97401, 1), (97403, 97401, 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (97404, 97400, 97405, 97406, 97407)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (97408, 97404, 97402)",
				"insert into PLPDAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, NORMSTOCK) values (97408, 3, 15)",
				"insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, DISTRIBUTIONPOINT_ID, DAY_ID) values (97409, 97402, 3), (97410, 97403, 4)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (97430, 97430, 'Hotel', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (97431, 97430, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (97432, 97431, 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (97433, 97430, 97405, 97406, 97407)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (97434, 97433, 97432)",
				"insert into PLPDAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, NORMSTOCK) values (97434, 5, 9)",
				"insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, DISTRIBUTIONPOINT_ID, DAY_ID) values (97435, 97432, 5)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theCountDaysOrdersAreMadeOnceWithTheNormStock() throws Exception {
		StockCountingService service = Main.getBean(StockCountingService.class);
		// The service takes the day as epoch milliseconds; this one falls on day 3, the count day
		// of point 97402.
		long wednesday = Date.valueOf("2026-06-03").getTime();
		// In this call the third argument, the stock count schedule, is -1, and the service
		// answers for every point of customer 97400.
		ArrayList<?> orders = TestServer.inTransaction("StockCountOrdersTest", () -> service.getAllInternetOrders(wednesday, 97400, -1, 1, 1, -1));
		// The second, identical call is there to show that asking again makes no new order; its
		// answer is discarded.
		TestServer.inTransaction("StockCountOrdersTest", () -> service.getAllInternetOrders(wednesday, 97400, -1, 1, 1, -1));

		// Only point 97402 is counted on this day; point 97403 is counted on day 4, so it gets no
		// order.
		assertEquals(1, orders.size());
		// Exactly one INTERNETORDER row for the day after two calls: a duplicate would show as
		// "97402,97402", and an order for point 97403 would add its ID.
		assertEquals("97402", value("select listagg(DISTRIBUTIONPOINT_ID, ',') from INTERNETORDER where DISTRIBUTIONPOINT_ID in (97402, 97403) and ORDERDATE = DATE '2026-06-03'"));
		// The single line carries type 1, product 97405 from the customer's product list, and norm
		// stock 15, the PLPDAMOUNT value of day 3.
		assertEquals("1:97405:15", value("select TYPE || ':' || PRODUCT_ID || ':' || NORMSTOCKAMOUNT from INTERNETORDERLINE where INTERNETORDER_ID ="
				+ " (select INTERNETORDER_ID from INTERNETORDER where DISTRIBUTIONPOINT_ID = 97402 and ORDERDATE = DATE '2026-06-03')"));
		// Asked for schedule 97410, which belongs to point 97403 and its day 4, the service
		// returns no orders on this day.
		assertEquals(0, TestServer.inTransaction("StockCountOrdersTest", () -> service.getAllInternetOrders(wednesday, 97400, 97410, 1, 1, -1)).size());
	}

	@Test
	void aMobileDevicesRequestMakesThePlantsOrdersOfTheDayAndRefreshesTheirNormStock() throws Exception {
		StockCountingService service = Main.getBean(StockCountingService.class);
		// Day 5, the count day of the hotel's point 97432. The nursing home's points are counted
		// on days 3 and 4, so they are left out.
		Date friday = Date.valueOf("2026-06-12");
		TestServer.inTransaction("StockCountOrdersTest", () -> {
			// Plant 1 and device "HHT1"; the first request makes the day's order with norm stock
			// 9.
			service.updateOrdersPendingRequest(1, "HHT1", friday);
			return null;
		});
		// The norm stock is changed between the two requests so that the second request shows
		// whether it refreshes an existing line.
		TestServer.execute("update PLPDAMOUNT set NORMSTOCK = 18 where PRODUCTLISTPERDISTRIBPOINT_ID = 97434");
		TestServer.inTransaction("StockCountOrdersTest", () -> {
			service.updateOrdersPendingRequest(1, "HHT1", friday);
			return null;
		});

		// A single value "18" shows that the second request updated the one line in place: neither
		// the old 9 nor a second line remains.
		assertEquals("18", value("select listagg(L.NORMSTOCKAMOUNT, ',') from INTERNETORDERLINE L, INTERNETORDER IO where IO.INTERNETORDER_ID = L.INTERNETORDER_ID"
				+ " and IO.DISTRIBUTIONPOINT_ID = 97432 and IO.ORDERDATE = DATE '2026-06-12'"));
	}
}
