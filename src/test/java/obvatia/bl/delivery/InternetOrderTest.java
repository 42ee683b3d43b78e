/*
 * Turns stock counts and orders of distribution points into delivery variations through several
 * paths and checks the amounts, dates and order statuses left behind. The paths are the stock
 * counting service, the plant process that reads a hand-held terminal's file, and the delivery
 * manager's web order processing. Further tests cover the finishing-method change on order lines
 * and the web portal's count days and departments. All tests share one session and the rows
 * inserted once before them. Each works on its own distribution points or customer, so their
 * results do not mix whatever order they run in.
 */
package obvatia.bl.delivery;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.WebPortalMgr;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.product.WebOrder;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.proxy.ProxyAppServer;

/**
 * A distribution point's internet order becomes delivery variations on the delivery day its stock count schedule
 * sets: a stock count line the norm stock of the day less the count, an order line its quantity; the order is then
 * processed and each line names its variation. A finishing method change leaves the lines of processed orders. The
 * counts of a hand-held terminal's file become such an order, processed by the import process. The web portal
 * tells the customer's count days by the count days of its distribution points. A stock count well above the
 * standard delivery of a customer delivered on more than one day is spread over its next two deliveries. A web order
 * onto an open variation of the same line increases that variation by its quantity.
 */
class InternetOrderTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("internetorder");
		// Each point with a product list has a norm stock of 20 on day 1 and a stock count
		// schedule on day 1 with delivery-day determination 1 and delivery day 3. Points 9402,
		// 9420 and 9440 belong to customer 9400, and point 9453 belongs to customer 9451, the only
		// customer here with a delivery scheme, on days 3 and 5. SPREADLARGESTOCKCOUNTDV is set to
		// 150 for the spread test.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (9400, 9400, 'Care home', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9401, 9400, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (9402, 9401, 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (9406, 9400, 9403, 9404, 9405)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (9407, 9406, 9402)",
				"insert into PLPDAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, NORMSTOCK) values (9407, 1, 20)",
				"insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, DISTRIBUTIONPOINT_ID, DAY_ID, DELIVERYDAYDETERMINATION, DELIVERYDAY_ID) values (9411, 9402, 1, 1, 3)",
				"insert into INTERNETORDER (INTERNETORDER_ID, DISTRIBUTIONPOINT_ID, ORDERDATE, STATUS) values (9410, 9402, DATE '2026-03-02', 0)",
				"insert into INTERNETORDERLINE (INTERNETORDERLINE_ID, INTERNETORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, TYPE, QUANTITY) values (9412, 9410, 9403, 9404, 9405, 1, 14)",
				"insert into INTERNETORDERLINE (INTERNETORDERLINE_ID, INTERNETORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, TYPE, QUANTITY) values (9413, 9410, 9403, 9404, 9405, 0, 5)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (9420, 9401, 2)",
				"insert into INTERNETORDER (INTERNETORDER_ID, DISTRIBUTIONPOINT_ID, ORDERDATE, STATUS) values (9421, 9420, DATE '2026-03-02', 3)",
				"insert into INTERNETORDER (INTERNETORDER_ID, DISTRIBUTIONPOINT_ID, ORDERDATE, STATUS) values (9422, 9420, DATE '2026-03-03', 0)",
				"insert into INTERNETORDERLINE (INTERNETORDERLINE_ID, INTERNETORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (9423, 9421, 9403, 9404, 9405)",
				"insert into INTERNETORDERLINE (INTERNETORDERLINE_ID, INTERNETORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (9424, 9422, 9403, 9404, 9405)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (9403, 'GOWN94')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9404, 'L94')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9405, 'FOLD94')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (9440, 9401, 9440)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (9441, 9406, 9440)",
				"insert into PLPDAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, NORMSTOCK) values (9441, 1, 20)",
				"insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, DISTRIBUTIONPOINT_ID, DAY_ID, DELIVERYDAYDETERMINATION, DELIVERYDAY_ID) values (9442, 9440, 1, 1, 3)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (14, 'HHT counts', 'Process14')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (9443, 1, 14, 0, 0, 1, 1)",
				"update SYSTEMSETTING set VALUE = '150' where NAME = 'SPREADLARGESTOCKCOUNTDV'",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (9451, 9451, 'Hospital', 1)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (9451, 1, 3, 1)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (9451, 1, 5, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9452, 9451, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (9453, 9452, 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (9454, 9451, 9403, 9404, 9405)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (9455, 9454, 9453)",
				"insert into PLPDAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, NORMSTOCK) values (9455, 1, 20)",
				"insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, DISTRIBUTIONPOINT_ID, DAY_ID, DELIVERYDAYDETERMINATION, DELIVERYDAY_ID) values (9456, 9453, 1, 1, 3)",
				"insert into INTERNETORDER (INTERNETORDER_ID, DISTRIBUTIONPOINT_ID, ORDERDATE, STATUS) values (9457, 9453, DATE '2026-03-02', 0)",
				"insert into INTERNETORDERLINE (INTERNETORDERLINE_ID, INTERNETORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, TYPE, QUANTITY) values (9458, 9457, 9403, 9404, 9405, 1, 4)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aStockCountAndAnOrderLineBecomeDeliveryVariationsOnTheScheduledDay() throws Exception {
		// Order 9410, still at status 0, has a line of type 1 with quantity 14 and a line of type
		// 0 with quantity 5.
		TestServer.inTransaction("InternetOrderTest", () -> Main.getBean(StockCountingService.class)
				.processInternetOrdersWithTrans(null, 9400, "WEB", -1, false, "DLG", null));

		// The variation of origin 2 is the norm stock less the count, 20 - 14 = 6, dated two days
		// after the order date and not yet processed.
		assertEquals("6 2026-03-04 N", value("select AMOUNT || ' ' || TO_CHAR(DELIVERYDATE, 'YYYY-MM-DD') || ' ' || PROCESSED from DELIVERYVARIATIONS"
				+ " where DISTRIBUTIONPOINT_ID = 9402 and ORIGIN = 2"));
		// The type 0 line passes through as its own quantity, 5, with origin 6.
		assertEquals("5", value("select AMOUNT from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 9402 and ORIGIN = 6"));
		assertEquals("3", value("select STATUS from INTERNETORDER where INTERNETORDER_ID = 9410"));
		assertEquals(value("select DELIVERYVARIATIONS_ID from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 9402 and ORIGIN = 6"),
				value("select DELIVERYVARIATIONS_ID from INTERNETORDERLINE where INTERNETORDERLINE_ID = 9413"));
	}

	@Test
	void aLargeStockCountOfACustomerDeliveredOnTwoDaysIsSpreadOverItsNextTwoDeliveries() throws Exception {
		// Customer 9451's order counts 4 against a norm stock of 20, so 16 is to be delivered.
		TestServer.inTransaction("InternetOrderTest", () -> Main.getBean(StockCountingService.class)
				.processInternetOrdersWithTrans(null, 9451, "WEB", -1, false, "DLG", null));

		// The 16 comes back as two variations of 8, ordered by date, on the deliveries of the
		// scheme's days 3 and 5.
		assertEquals("8 2026-03-04, 8 2026-03-06", value("select listagg(AMOUNT || ' ' || TO_CHAR(DELIVERYDATE, 'YYYY-MM-DD'), ', ')"
				+ " within group (order by DELIVERYDATE) from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 9453"));
	}

	@Test
	void aFinishingMethodChangeMovesOnlyTheLinesOfOrdersNotProcessed() throws Exception {
		List<?> counts = TestServer.inTransaction("InternetOrderTest",
				() -> Main.getBean(IPDInternetOrder.class).changeFinishingMethod(9420, 9403, 9404, 9405, 9430, 0));

		// List.of(1, 1) only equals a list of Integer, so the counts must come back boxed as
		// Integer, not Long.
		assertEquals(List.of(1, 1), counts);
		// Only the line of the order still at status 0 moves to 9430; the line on the status 3
		// order keeps 9405.
		assertEquals("9430", value("select FINISHINGMETHOD_ID from INTERNETORDERLINE where INTERNETORDERLINE_ID = 9424"));
		assertEquals("9405", value("select FINISHINGMETHOD_ID from INTERNETORDERLINE where INTERNETORDERLINE_ID = 9423"));
	}

	@Test
	void theCountsOfAHandHeldTerminalBecomeAProcessedOrderAndItsDeliveryVariation() throws Exception {
		// The file goes into the folder named by the hht.folder property (an empty path if it is
		// unset), which the process run below reads.
		File counts = new File(ServerMgr.getInstance().getProperty("hht.folder", ""), "HHT_test.txt");
		counts.getParentFile().mkdirs();
		// Two lines for point number 9440: one counts 12 of a known product, the other names
		// UNKNOWN and is skipped.
		Files.write(counts.toPath(), Arrays.asList("9440;2026-03-02;GOWN94;L94;FOLD94;12", "9440;2026-03-02;UNKNOWN;L94;FOLD94;3"), StandardCharsets.UTF_8);
		TestServer.inTransaction("InternetOrderTest", () -> Main.getBean(ApplicationAccessService.class)
				.runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(9443), false, null, null));
		new File(counts.getPath() + ".done").delete();

		// 20 - 12 = 8, on the same delivery date as the other points with this schedule.
		assertEquals("8 2026-03-04", value("select AMOUNT || ' ' || TO_CHAR(DELIVERYDATE, 'YYYY-MM-DD') from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 9440"));
		// Grouping by status gives one row only if every order line of the point shares that
		// status: status 3, one line, quantity 12. So the skipped file line made no order line.
		assertEquals("3 1 12", value("select o.STATUS || ' ' || count(*) || ' ' || sum(l.QUANTITY) from INTERNETORDER o join INTERNETORDERLINE l"
				+ " on l.INTERNETORDER_ID = o.INTERNETORDER_ID where o.DISTRIBUTIONPOINT_ID = 9440 group by o.STATUS"));
	}

	@Test
	void aWebOrderOntoAnOpenVariationOfTheSameLineIncreasesIt() throws Exception {
		TestServer.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (94601, 9401, 94601)",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVERYDATE, AMOUNT,"
						+ " PROCESSED, ORIGIN, REFERENCE) values (94602, 94601, 9403, 9404, 9405, DATE '2099-06-01', 6, 'N', 2, 'HHT')",
				"insert into WEBUSER (WEBUSER_ID, LOGINNAME, PLANT_ID) values (94603, 'ward.web', 1)",
				"insert into WEBORDER (WEBORDER_ID, WEBORDERNUMBER, CUSTOMERREFERENCE, DELIVERYDATE, OVERRULEDELSTD, STATUS) values (94604, 'W94604', 'G4WO1',"
						+ " DATE '2099-06-01', 'N', 0)",
				"insert into WEBORDERLINE (WEBORDERLINE_ID, WEBORDER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITYORDERED, STATUS)"
						+ " values (94605, 94604, 94601, 9403, 9404, 9405, 2, 0)");
		ArrayList<WebOrder> orders = new ArrayList<WebOrder>(List.of(new WebOrder(94604)));
		ProxyAppServer.getInstance().getDeliveryMgr().processWebOrders(9400, 94603, orders);
		// 6 + 2 = 8 on the same variation, with its origin 2 and reference HHT kept; listagg would
		// show a second variation if one had been made.
		assertEquals("94602 8 2 HHT", value("select listagg(DELIVERYVARIATIONS_ID || ' ' || AMOUNT || ' ' || ORIGIN || ' ' || REFERENCE, ', ') from DELIVERYVARIATIONS"
				+ " where DISTRIBUTIONPOINT_ID = 94601"));
		// Processing the same order list again adds the line's 2 once more, giving 10.
		ProxyAppServer.getInstance().getDeliveryMgr().processWebOrders(9400, 94603, orders);
		assertEquals("94602 10 2 HHT", value("select listagg(DELIVERYVARIATIONS_ID || ' ' || AMOUNT || ' ' || ORIGIN || ' ' || REFERENCE, ', ') from DELIVERYVARIATIONS"
				+ " where DISTRIBUTIONPOINT_ID = 94601"));
	}

	@Test
	void theCountDaysAndDepartmentsOfACustomerAreThoseOfItsDistributionPoints() throws Exception {
		// Points 9402 and 9440 both count on day 1, yet only one Day comes back; department 9401
		// likewise comes back once for its several points.
		assertEquals(List.of(new Day(1)), Main.getBean(WebPortalMgr.class).getAllCountDaysForCustomer(9400));
		assertEquals(List.of(new Department(9401)), TestServer.inTransaction("InternetOrderTest",
				() -> Main.getBean(IPDStockCountSchedule.class).getAllDeptForCustomer(9400)));
		// Customer 9499 has no rows, so an empty list comes back rather than null.
		assertEquals(List.of(), Main.getBean(WebPortalMgr.class).getAllCountDaysForCustomer(9499));
	}
}
