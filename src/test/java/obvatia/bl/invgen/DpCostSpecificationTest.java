/*
 * Seeds a route control with invoices and lines, has the proxy app server's billing manager
 * generate its cost specification, and reads back the stored DPCOSTSPECIFICATION rows. The test's
 * inserts, the generation and the query all share the session opened once before the test.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.billing.RouteControl;
import obvatia.proxy.ProxyAppServer;

/** The cost specification of a route control's US direct invoices sums each invoice's charged lines per cost centre. */
class DpCostSpecificationTest {

	@BeforeAll
	static void openSession() throws Exception {
		// Every later TestServer call runs against the session named here, so it must be open
		// before the test's inserts.
		TestServer.openSession("dpcostspecification");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void eachInvoiceOfTheRouteControlIsSpecifiedPerCostCentre() throws Exception {
		// Worked through: invoice 995 has 10 and 5.5 on cost centre 1, which gives 15.5, and 7 on
		// cost centre 2. Invoice 996 has 3 and 4 on cost centre 2, and only the 4 counts. Invoice
		// 997 belongs to route control 994.
		TestServer.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE) values (995, 1, DATE '2024-06-03')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, ROUTECONTROL_ID) values (995, 1, 1, 995)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, ROUTECONTROL_ID) values (996, 2, 1, 995)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, ROUTECONTROL_ID) values (997, 3, 1, 994)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, COSTCENTER_ID, AMOUNT) values (995, 995, 1, 10)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, COSTCENTER_ID, AMOUNT) values (996, 995, 1, 5.5)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, COSTCENTER_ID, AMOUNT) values (997, 995, 2, 7)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, COSTCENTER_ID, AMOUNT, EXTEND_YN) values (998, 996, 2, 3, 'N')",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, COSTCENTER_ID, AMOUNT) values (999, 996, 2, 4)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, COSTCENTER_ID, AMOUNT) values (1000, 997, 1, 9)");

		// The RouteControl carries only the id 995, which is the ROUTECONTROL_ID of invoices 995
		// and 996.
		ProxyAppServer.getInstance().getBillingMgr().generateDpCostSpecification(new RouteControl(995L));

		// the line that is not charged (EXTEND_YN N) and the invoice of another route control stay out
		assertEquals(Arrays.asList("995 1 15.5", "995 2 7.0", "996 2 4.0"),
				TestServer.rows("select INVOICEHEADER_ID, COSTCENTER_ID, cast(AMOUNT as double) from DPCOSTSPECIFICATION where ROUTECONTROL_ID = 995 order by 1, 2"));
	}
}
