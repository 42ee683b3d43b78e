/*
 * Runs two delivery manager operations through the proxy app server against a session named for
 * these tests, holding one customer with a department and a distribution point. A customer
 * inventory count line that carries an adjustment must come out as a delivery variation of that
 * amount on the distribution point, and the count row must be marked as handled. A web order must
 * come out as one delivery variation per line and be marked as processed by the web user who sent
 * it. Each result is read back as one concatenated string, so a single assertion checks several
 * columns at once.
 */
package obvatia.bl.garment;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WebOrder;
import obvatia.proxy.ProxyAppServer;

/**
 * The stock counting service's runs that the delivery manager opens over the client's link: a customer inventory count
 * that adjusts the real inventory upwards becomes a delivery variation of its difference on the next delivery; a web user's web order becomes a
 * delivery variation of each line and is marked processed.
 */
class StockCountingOpenersTest {

	/**
	 * The distribution point 702 sits under department 703 of customer 701; both tests use this
	 * chain, and the customer number 701 is what they pass to the delivery manager.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("stockcountopeners");
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (701, 7010, 'Counted client')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (703, 701, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (702, 703, 1)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aRealInventoryCountBecomesADeliveryVariation() throws Exception {
		// The row exists in the database with ACTION 3 so that the manager can update it; the
		// object built next carries the same action, both as its value and as its combo choice.
		TestServer.execute("insert into CUSTOMERINVENTORYCOUNT (CUSTOMERINVENTORYCOUNT_ID, ACTION) values (711, 3)");
		CustomerInventoryCount line = new CustomerInventoryCount(711);
		DistributionPoint distributionPoint = new DistributionPoint(702);
		distributionPoint.setDepartment(new Department(703));
		line.setAction(3);
		line.setActionInCombo(3);
		line.setCountDate(Date.valueOf("2026-03-02"));
		line.setDistributionPoint(distributionPoint);
		line.setProduct(new Product(704));
		line.setSizeDefinition(new SizeDefinition(705));
		// An adjustment of 5 is the difference that must reappear as the variation's AMOUNT below.
		line.setAdjustmentDV(5);
		ArrayList<CustomerInventoryCount> lines = new ArrayList<CustomerInventoryCount>();
		lines.add(line);
		// The count is handed over as a one-line list for customer 701, with reason code 706 in
		// both reason places and "COUNT7" as the reference by which the variation is found
		// afterwards.
		ProxyAppServer.getInstance().getDeliveryMgr().processCustomerInventoryCountTrans(null, 701, lines, false, true, new ReasonCode(706), new ReasonCode(706),
				"COUNT7", "DLG", null);
		// AMOUNT 5 equals the adjustment set on the line, and DISTRIBUTIONPOINT_ID 702 is the
		// line's distribution point; the delivery date in the expected string is the one the
		// manager writes.
		assertEquals("5 9999-12-31 702", value("select AMOUNT || ' ' || TO_CHAR(DELIVERYDATE, 'YYYY-MM-DD') || ' ' || DISTRIBUTIONPOINT_ID from DELIVERYVARIATIONS"
				+ " where REFERENCE = 'COUNT7' and PRODUCT_ID = 704"));
		// After processing, the row's ACTION has gone from 3 to 6 and PROCESSED is 'Y'.
		assertEquals("6 Y", value("select ACTION || ' ' || PROCESSED from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = 711"));
	}

	@Test
	void aWebOrderBecomesADeliveryVariationOfEachLineAndIsProcessed() throws Exception {
		// The web order has a status of 0 and one line of quantity 4 on distribution point 702;
		// web user 721 is the user passed to processWebOrders.
		TestServer.execute("insert into WEBUSER (WEBUSER_ID, LOGINNAME, PLANT_ID) values (721, 'WEB721', 1)",
				"insert into WEBORDER (WEBORDER_ID, WEBORDERNUMBER, CUSTOMERREFERENCE, DELIVERYDATE, OVERRULEDELSTD, STATUS) values (722, 'W722', 'REF722', DATE '2099-06-01', 'N', 0)",
				"insert into WEBORDERLINE (WEBORDERLINE_ID, WEBORDER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITYORDERED, STATUS)"
						+ " values (723, 722, 702, 704, 705, 707, 4, 0)");
		ArrayList<WebOrder> orders = new ArrayList<WebOrder>();
		orders.add(new WebOrder(722));
		ProxyAppServer.getInstance().getDeliveryMgr().processWebOrders(701, 721, orders);
		// The variation is found by the web order's CUSTOMERREFERENCE; its AMOUNT is the line's
		// QUANTITYORDERED of 4, its ORIGIN is 6, and its delivery date is taken from the web
		// order.
		assertEquals("4 6 2099-06-01", value("select AMOUNT || ' ' || ORIGIN || ' ' || TO_CHAR(DELIVERYDATE, 'YYYY-MM-DD')"
				+ " from DELIVERYVARIATIONS where REFERENCE = 'REF722' and DISTRIBUTIONPOINT_ID = 702"));
		// The order's STATUS goes from 0 to 1, and WEBUSER_ID, empty in the insert, now holds the
		// user who processed it.
		assertEquals("1 721", value("select STATUS || ' ' || WEBUSER_ID from WEBORDER where WEBORDER_ID = 722"));
	}
}
