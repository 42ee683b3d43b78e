/*
 * Checks four customer-level settings within one shared test session. Each test inserts its own
 * rows in its own 962xx ID range, then calls the customer, contract or stock-counting service. It
 * asserts either on the returned objects or on columns read back as text through TestServer.value.
 * Because every test works in the single session opened before all of them, the separate ID ranges
 * are what keep one test's rows apart from another's.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.delivery.StockCountingService;
import obvatia.proxy.ProxyAppServer;

/**
 * What the customer's settings change: the customer manager answers its distribution points in the order of their combined
 * transportation number, whichever department they are of, and the customer that the work orders of a customer-related
 * product relate to, its other customer where the customer relates them to that one (level 5); a product-list line
 * created for it returns its garments as the customer does (delayed even exchange); its internet orders leave the earlier
 * stock count variations of their point open where it allocates by stock count (allocation method 2).
 */
class CustomerSettingsTest {

	/**
	 * Runs once before any test, so all four tests share the session it opens.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("customersettings");
	}

	/**
	 * Runs once after the last test and ends that shared session.
	 */
	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theDistributionPointsComeInTheOrderOfTheirCombinedTransportationNumber() throws Exception {
		// Department 1's point has combined transportation number 2 and department 2's point has
		// 1. Ordering by department or point number would therefore put 96201 first, while the
		// expected order puts 96202 first.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (96201, 96201, 'Two wings')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (96201, 96201, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (96202, 96201, 2)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COMBINEDTRANSPORTATIONNR) values (96201, 96201, 1, 2)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COMBINEDTRANSPORTATIONNR) values (96202, 96202, 1, 1)");
		// The list is raw-typed and holds DistributionPoint objects, hence the casts below; the
		// false flag is passed as it stands.
		ArrayList points = ProxyAppServer.getInstance().getCustomerMgr().getAllDistributionPointsPerCustomer(96201, false);
		// Both sides are lists of Long, so the expected IDs need the L suffix; a list of Integer
		// would never equal the boxed getID values.
		assertEquals(List.of(96202L, 96201L), List.of(((DistributionPoint) points.get(0)).getID(), ((DistributionPoint) points.get(1)).getID()));
	}

	@Test
	void theWorkOrdersOfACustomerRelatedProductRelateToTheOtherCustomer() throws Exception {
		// Customer 96211 has CUSTOMERRELATED 5 and OTHERCUSTOMER_ID 96212, and its product-list
		// line for product 96211 has CUSTOMERRELATED 1. Together these make its work orders relate
		// to 96212.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (96212, 96212, 'Group stock')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CUSTOMERRELATED, OTHERCUSTOMER_ID) values (96211, 96211, 'Ward', 5, 96212)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (96211, 'COAT96211')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, CUSTOMERRELATED) values (96211, 96211, 96211, DATE '2020-01-01', 1)");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();
		// The customer is fetched through the manager from the rows just inserted, rather than
		// built with new.
		Customer customer = (Customer) customerMgr.getCustomerInfo(96211, false);
		// Passes the customer and product 96211 with -1 for the last two arguments. The expected
		// 96212 is the other customer, not the customer itself.
		assertEquals(96212, customerMgr.getWOCustomerRelatedID(customer, 96211, -1, -1));
	}

	@Test
	void aNewProductListLineReturnsTheGarmentsAsTheCustomerDoes() throws Exception {
		// The customer's RETURNGARMENTS 2 is the value the new line's DELAYEDEVENEXCHANGE must
		// carry. The activity, its business-unit row for unit 1 (the customer's default unit) and
		// the product group link the product to that unit.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, RETURNGARMENTS) values (96221, 96221, 'Delayed', 1, 2)",
				"insert into ACTIVITY (ACTIVITY_ID, CODE) values (96221, 'GARMENTS')",
				"insert into BUSINESSUNITACTIVITIES (BUSINESSUNITACTIVITIES_ID, ACTIVITY_ID, BUSINESSUNIT_ID, INVOICEDBYBUSINESSUNIT_ID) values (96221, 96221, 1, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (96221, 'COATS', 96221)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE) values (96221, 'COAT96221', 96221, 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96221, 'M')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (96221, 'HANG')");
		// All four arguments are 96221, the ID shared by the customer, product, size definition
		// and finishing method inserted above.
		ProductListPerCustomer plpc = ProxyAppServer.getInstance().getContractMgr().createPLPC(96221, 96221, 96221, 96221);
		// The column comes back as text, so the setting 2 is compared as the string "2".
		assertEquals("2", TestServer.value("select DELAYEDEVENEXCHANGE from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = " + plpc.getID()));
	}

	@Test
	void anInternetOrderOfACustomerAllocatingByStockCountLeavesTheEarlierStockCountVariationsOpen() throws Exception {
		// The customer allocates by stock count (ALLOCATIONMETHOD 2). Its point has a stock count
		// schedule row and an unprocessed variation (PROCESSED 'N') dated before the internet
		// order, for the same product the order line asks 5 of.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ALLOCATIONMETHOD) values (96231, 96231, 'Counted', 1, 2)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (96231, 96231, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (96231, 96231, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (96231, 'GOWN96231')",
				"insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, DISTRIBUTIONPOINT_ID, DAY_ID, DELIVERYDAYDETERMINATION, DELIVERYDAY_ID) values (96231, 96231, 1, 1, 3)",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, DELIVERYDATE, AMOUNT, PROCESSED, ORIGIN) values (96231, 96231, 96231,"
						+ " DATE '2026-02-25', 4, 'N', 2)",
				"insert into INTERNETORDER (INTERNETORDER_ID, DISTRIBUTIONPOINT_ID, ORDERDATE, STATUS) values (96231, 96231, DATE '2026-03-02', 0)",
				"insert into INTERNETORDERLINE (INTERNETORDERLINE_ID, INTERNETORDER_ID, PRODUCT_ID, TYPE, QUANTITY) values (96231, 96231, 96231, 0, 5)");
		// The processing call runs inside a transaction named after the test; 96231 is its second
		// argument and the other values are passed as they stand.
		TestServer.inTransaction("CustomerSettingsTest", () -> Main.getBean(StockCountingService.class)
				.processInternetOrdersWithTrans(null, 96231, "WEB", -1, false, "DLG", null));
		// One joined query yields both values in a single string: the order's status after
		// processing (3) and the earlier variation's PROCESSED flag, still N.
		assertEquals("3 N", TestServer.value("select O.STATUS || ' ' || V.PROCESSED from INTERNETORDER O, DELIVERYVARIATIONS V where O.INTERNETORDER_ID = 96231"
				+ " and V.DELIVERYVARIATIONS_ID = 96231"));
	}
}
