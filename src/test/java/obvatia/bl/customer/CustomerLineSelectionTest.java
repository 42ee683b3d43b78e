/*
 * Tests two selections over customer product lines, using rows inserted through TestServer. The
 * first runs a price update for one market segment and product, then reads every customer's prices
 * back as text. The second ties two products, through their groups, to two activities of one
 * customer, and expects the billing service to return a single button.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.BillingService;
import obvatia.bl.product.Product;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

/**
 * What the callers of the customer's lines and prices ask to select: a customer price update run of a range of
 * market segments raises the prices of the customers of those segments only; the soil-count buttons of a distribution
 * point are the products whose activity the session's business unit serves for the customer.
 */
class CustomerLineSelectionTest {

	@Test
	void aPriceUpdateRunOfAMarketSegmentRaisesThePricesOfItsCustomersOnly() throws Exception {
		TestServer.start("insert into MARKETSEGMENT (MARKETSEGMENT_ID, CODE) values (94501, 'HOTEL94501')",
				"insert into MARKETSEGMENT (MARKETSEGMENT_ID, CODE) values (94502, 'CARE94502')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (94501, 'GOWN94501', 1)");
		// The two customers differ only in their segment, which reuses the customer's ID. Customer
		// 94501 is in HOTEL94501 and 94502 in CARE94502, so any difference in the result comes
		// from the segment range alone.
		for (long customerID : new long[] { 94501, 94502 }) {
			TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID, MARKETSEGMENT_ID) values (" + customerID
					+ ", " + customerID + ", 'Guest house', 1, 1, " + customerID + ")",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (" + customerID + ", " + customerID
							+ ", 94501, DATE '2025-01-01')",
					"insert into CUSTOMERSALESPRICE (CUSTOMERSALESPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (" + customerID + ", " + customerID
							+ ", 94501, DATE '2025-01-01', 20)");
		}

		// The segment range HOTEL94501 to HOTEL94501 and the product range GOWN94501 to GOWN94501
		// only cover customer 94501 and its gown.
		ProxyAppServer.getInstance().getCustomerMgr().updatePrices(new CallbackObject("segmentupdate"), 1L, false, 7, true, "", "", true, "", "", false,
				"HOTEL94501", "HOTEL94501", true, "", "", true, 0L, 0L, true, false, true, true, true, true, true, true, true, "", "", "GOWN94501", "GOWN94501",
				"", "", "", "", "", "", 0L, 0L, 0L, 0L, "", "", "", "", "", "", true, false, true, 10.0, false, 0.0, false, -1L,
				ABSUtil.fromDateToLong(Date.valueOf("2026-03-01")), false, false, false, true, "PRICEUPDATE", true, 0, 0);

		// Customer 94501 keeps its 2025 row and gains a row from 2026-03-01 at 22.00, which is ten
		// percent above 20.00. Customer 94502 keeps only its own row.
		assertEquals(List.of("94501 2025-01-01 20.00", "94501 2026-03-01 22.00", "94502 2025-01-01 20.00"),
				TestServer.rows("select CUSTOMER_ID, STARTDATE, TO_CHAR(PRICE, 'FM990.00') from CUSTOMERSALESPRICE where CUSTOMER_ID in (94501, 94502) order by 1, 2"));
	}

	@Test
	void theSoilCountButtonsAreTheProductsThatTheBusinessUnitServesForTheCustomer() throws Exception {
		TestServer.openSession();
		// Ending the session in finally keeps a failed assertion from leaving the session open.
		try {
			// Activity 94511 is invoiced and processed by business unit 1, and activity 94512 by
			// unit 94512.
			TestServer.execute("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (94511, 'FLAT94511', 94511)",
					"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (94512, 'MATS94512', 94512)",
					"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE) values (94511, 'SHEET94511', 94511, 1)",
					"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE) values (94512, 'MAT94512', 94512, 1)",
					"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID)"
							+ " values (94511, 94511, 94511, 1, 1)",
					"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID)"
							+ " values (94512, 94511, 94512, 94512, 94512)");
			// Both products are on the customer's list and on distribution point 94511, so only
			// the business unit of their activity tells them apart.
			for (long id : new long[] { 94511, 94512 }) {
				TestServer.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (" + id + ", 94511, " + id
						+ ", DATE '2020-01-01')", "insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID)"
								+ " values (" + id + ", " + id + ", 94511, " + id + ")");
			}

			List<?> buttons = TestServer.inTransaction("CustomerLineSelectionTest", () -> Main.getBean(BillingService.class).loadCGPCountButtonsBase(94511, 94511, false));

			assertEquals(1, buttons.size());
			// The product is read by field name, and it must be the sheet, not the mat.
			assertEquals(94511L, ((Product) TestServer.field(buttons.get(0), "product")).getID());
		} finally {
			TestServer.endSession();
		}
	}
}
