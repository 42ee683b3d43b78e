/*
 * Seeds a customer and its lines, opens a server session only around the call to the contract
 * manager bean, and reads the end dates and flags back with SQL after the session ends. Dates go
 * into the call as longs made by ABSUtil from java.sql.Date, with the application's maximum date
 * as the last argument. Both tests pass the same arguments apart from the customer.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.util.ABSUtil;

/**
 * Lost business recorded for a customer through the contract manager, in a server session: the customer's
 * product list lines and standard delivery lines that run past the date end on it, a standard delivery line that
 * starts after it is deleted, and the customer's product groups become inactive; a customer lost completely is
 * itself inactive from the date.
 */
class RecordLostBusinessTest {

	@Test
	void lostBusinessEndsTheCustomerAndItsProductListAndStandardDeliveriesOnTheDate() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (8101, 8101, 'Lost hotel', 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (8101, 8101, 8101, DATE '2026-01-01')",
				"insert into PRODUCTGROUPPERCUSTOMER (CUSTOMER_ID, PRODUCTGROUP_ID) values (8101, 8101)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE) values (8101, 8101, 8101, DATE '2026-01-01')",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE) values (8102, 8101, 8101, DATE '2026-09-01')");
		// The session opens only after the seeding and ends in finally, so a failing call still
		// closes it.
		TestServer.openSession();
		try {
			Main.getBean(ContractMgr.class).recordLostBusiness(new CallbackObject("lostbusiness"), new Customer(8101), true, null,
					ABSUtil.fromDateToLong(Date.valueOf("2026-06-30")), null, null, false, ABSUtil.fromDateToLong(ABSUtil.getABSMaxDate()));
		} finally {
			TestServer.endSession();
		}

		assertEquals(List.of("2026-06-30"), TestServer.rows("select TO_CHAR(DATEINACTIVE, 'YYYY-MM-DD') from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = 8101"));
		assertEquals(List.of("8101 2026-06-30"), TestServer.rows("select STANDARDDELIVERYLINE_ID || ' ' || TO_CHAR(DATEINACTIVE, 'YYYY-MM-DD') from STANDARDDELIVERYLINE where STANDARDDELIVERY_ID = 8101"));
		// The product group row, inserted without an ACTIVE value, now reads N.
		assertEquals(List.of("N"), TestServer.rows("select ACTIVE from PRODUCTGROUPPERCUSTOMER where CUSTOMER_ID = 8101"));
		// The customer row itself ends on the same date as its lines.
		assertEquals(List.of("2026-06-30"), TestServer.rows("select TO_CHAR(DATEINACTIVE, 'YYYY-MM-DD') from CUSTOMER where CUSTOMER_ID = 8101"));
	}

	@Test
	void aWeighingCategoryThatEndedBeforeTheLostDateKeepsItsEnd() throws Exception {
		// Both rows are for the same weighing category: row 8111 already ended before the lost
		// date, and row 8112 is open.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (8111, 8111, 'Lost laundry', 1)",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE, DATEINACTIVE) values (8111, 8111, 8111, DATE '2025-01-01', DATE '2025-12-31')",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE) values (8112, 8111, 8111, DATE '2026-01-01')");
		TestServer.openSession();
		try {
			Main.getBean(ContractMgr.class).recordLostBusiness(new CallbackObject("lostbusiness"), new Customer(8111), true, null,
					ABSUtil.fromDateToLong(Date.valueOf("2026-06-30")), null, null, false, ABSUtil.fromDateToLong(ABSUtil.getABSMaxDate()));
		} finally {
			TestServer.endSession();
		}

		// Ordered by ID, the earlier end date stays as it was instead of moving to the lost date,
		// while the open row takes the lost date.
		assertEquals(List.of("8111 2025-12-31", "8112 2026-06-30"), TestServer.rows("select WEIGHINGCATEGPERCUSTOMER_ID || ' ' || TO_CHAR(DATEINACTIVE, 'YYYY-MM-DD')"
				+ " from WEIGHINGCATEGPERCUSTOMER where CUSTOMER_ID = 8111 order by 1"));
	}
}
