/*
 * Two tests drive the delivery code through its beans against rows inserted straight into the test
 * server's database by fixed IDs, which each assertion then reads back. The first test builds one
 * customer with a single distribution point, two standard delivery lines with amounts on days 1
 * and 2, and a delivery scheme on day 1. It then questions, in turn and within one session, the
 * BOS web service, the contract manager and the delivery scheme data access, and inserts more rows
 * partway through to narrow the scheme. The second test starts the server with a product list line
 * that carries two standard delivery lines on different schemes, and reads the scheme box through
 * the proxy's delivery manager.
 */
package obvatia.bl.delivery;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.contract.ContractMgr;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.proxy.ProxyAppServer;

/**
 * The standard delivery of a distribution point asked for by the BOS web service: the lines in force on the date that
 * deliver a standard amount on its day of the week; a standard delivery stored through the contract manager resets the
 * recalculation marks of its lines; a customer is delivered on a day of its delivery scheme only (and, for a type of
 * merchandise that it keeps delivery days of, on one of those); the delivery scheme box
 * of a distribution point's product offers the schemes of its standard delivery lines.
 */
class StandardDeliveryProductsTest {

	@Test
	void theLinesOfTheDayAreAnsweredAndTheSchemeDeliversOnItsDays() throws Exception {
		// The session opened here is ended in the finally block, so a failing assertion still ends
		// it before the next test runs.
		TestServer.openSession();
		try {
			TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID) values (8311, 8311, 'Clinic', 1)",
					"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (8311, 8311, 1)",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (8311, 8311, 1)",
					"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (8311, 8311, 1)",
					"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (8311, 8311, 8311)",
					"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (8312, 8312, 8311)",
					"insert into PLPDAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, STANDARDAMOUNT) values (8311, 1, 5)",
					"insert into PLPDAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, STANDARDAMOUNT) values (8312, 2, 5)",
					"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID,"
							+ " DATEACTIVE, RECALCULATEMINSTOCKQTY) values (8311, 8311, 8311, 8311, DATE '2026-01-01', 'Y')",
					"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID,"
							+ " DATEACTIVE) values (8312, 8311, 8312, 8312, DATE '2026-01-01')",
					"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID) values (8311, 1, 1)");

			// Monday 2 March 2026
			String answer = Main.getBean(InterfaceBOSWebSrv.class).getStandardDeliveryProducts(8311, 1, 1, Timestamp.valueOf("2026-03-02 08:00:00"),
					"8311", "StandardDeliveries", "BOS", "8311", "web");
			assertTrue(answer.contains(">8311<"), answer);
			assertFalse(answer.contains(">8312<"), answer);

			// The arguments match the point and the sequence number of the inserted
			// STANDARDDELIVERY row. The manager returns a more general type, which is cast here.
			StandardDelivery standardDelivery = (StandardDelivery) Main.getBean(ContractMgr.class).getStandardDelivery(8311, (byte) 1);
			Main.getBean(ContractMgr.class).updateStandardDelivery(standardDelivery, false, true, false);
			assertEquals("N", value("select RECALCULATEMINSTOCKQTY from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = 8311"));
			IPDCustomerDeliveryScheme pdCustomerDeliveryScheme = Main.getBean(IPDCustomerDeliveryScheme.class);
			// The arguments are customer, scheme, type of merchandise and day, as the later calls
			// bear out. With only the scheme's day-1 row, day 1 answers true and day 2 false. Each
			// query runs in a transaction of its own.
			assertTrue(TestServer.inTransaction("test", () -> pdCustomerDeliveryScheme.isCustomerDeliveredOnDay(8311, 1, 1, 1)));
			assertFalse(TestServer.inTransaction("test", () -> pdCustomerDeliveryScheme.isCustomerDeliveredOnDay(8311, 1, 1, 2)));
			// the customer's own delivery days of a type of merchandise narrow the scheme's days for that type
			TestServer.execute("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID) values (8311, 1, 3)",
					"insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (8311, 2, 3)");
			// Type 2 now keeps its own delivery day, day 3, so the scheme's day 1 no longer counts
			// for that type, even though the scheme still has it.
			assertFalse(TestServer.inTransaction("test", () -> pdCustomerDeliveryScheme.isCustomerDeliveredOnDay(8311, 1, 2, 1)));
			assertTrue(TestServer.inTransaction("test", () -> pdCustomerDeliveryScheme.isCustomerDeliveredOnDay(8311, 1, 2, 3)));
			// Type 1 keeps no delivery days of its own, so the scheme alone still decides, and day
			// 1 stays true.
			assertTrue(TestServer.inTransaction("test", () -> pdCustomerDeliveryScheme.isCustomerDeliveredOnDay(8311, 1, 1, 1)));
		} finally {
			TestServer.endSession();
		}
	}

	@Test
	void theDeliverySchemeBoxOffersTheSchemesOfTheDistributionPointsLinesOfTheProduct() throws Exception {
		TestServer.start("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY) values (84921, 'BIWEEKLY84921', 2)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
						+ " FINISHINGMETHOD_ID) values (84922, 84922, 84923, 84924, 84925, 84926)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DELIVERYSCHEME_ID) values (84927, 84928, 84922, 84921)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DELIVERYSCHEME_ID) values (84929, 84928, 84922, 1)");
		// The arguments are distribution point, product, size and finishing method, the same four
		// values as the PRODUCTLISTPERDISTRIBPOINT row.
		List<?> schemes = ProxyAppServer.getInstance().getDeliveryMgr().getDeliverySchemesThroughPLPDP(84923, 84924, 84925, 84926);
		// Scheme 1 is expected under code WEEKLY, ahead of the inserted scheme. Each of the two
		// lines contributes its own scheme.
		assertEquals(List.of("WEEKLY", "BIWEEKLY84921"), schemes.stream().map(scheme -> ((CustomerDeliverySchemePerWeek) scheme).getCode()).collect(Collectors.toList()));
		// Finishing method 1 matches no product list line of the point, so no scheme is offered.
		assertTrue(ProxyAppServer.getInstance().getDeliveryMgr().getDeliverySchemesThroughPLPDP(84923, 84924, 84925, 1).isEmpty());
	}
}
