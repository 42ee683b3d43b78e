/*
 * Sets up a customer whose route control of 16 July 2024 both delivers four blouses under a wash
 * price and has a soiled weighing ticket under a weight price. It then runs the route control
 * invoicing with soil tickets but without export. The invoice line check shows that both line
 * types land on a single invoice, and the soil ticket check shows that the blouse is the only
 * product counted. All rows use keys around 91500, so they refer only to one another. The weighing
 * category link is active from 2024 to 2099, a range that covers the driving date.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;

/**
 * The direct US run of a route control with soil tickets, as the client's billing manager starts it, for a customer
 * billed a wash line and a weight line: the soil ticket counts the washed product, and the weight line, which carries
 * no product, is no line of it.
 */
class DirectUSSoilTicketsWeightLineTest {

	@BeforeAll
	static void start() throws Exception {
		// Opened once for the class and paired with endSession in end, which JUnit runs even if
		// the test fails.
		TestServer.openSession("soilticketsweight");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void aCustomerWithAWashAndAWeightLineGetsItsInvoiceAndSoilTicket() throws Exception {
		// Line types 2 and 3 are registered for plant 1 with sequence numbers 1 and 2, one for the
		// wash line and one for the weight line. The weight line's 12 kg is the weighing ticket
		// line's gross 14 minus its tare 2. Its price of 0.5 reaches the customer through the
		// second customer price list, 91501, with price type 5. The weighing ticket is dated 15
		// July, the day before the driving date, and is still billed on this run.
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (3, 3, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (91500, 1, 2, 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (91501, 1, 3, 2)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (91500, 'N14', 14)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (91500, 'BLOUSE', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (91500, 'M')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (91500, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (91500, 91500, 91500, DATE '2024-01-01', 1.25)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, PAYMENTMETHOD) values (91500, 915000, 'Spa', 1, 0, 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (91500, 91500, 91500)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (91500, 91500, 1, 1, 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (91500, 91500, 91500, 91500, 1, DATE '2024-01-01', 4)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (91500, 91500, 91500, 1, 1, DATE '2024-01-01')",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (91500, 1, 2, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (91500, 91500, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (91500, 91500, 1, 91500)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (91500, 91500, 1, 91500)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, BUSINESSUNIT_ID, DAYOFWEEK) values (91500, 91500, 'West', 1, 2)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (91500, 91500, 91500, 1, DATE '2024-01-01')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE) values (91500, 91500, 1, DATE '2024-07-16', DATE '2024-07-16')",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER) values (91500, 91500, 91500, 91500, 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE, ROUTECONTROL_ID, STATUS_ID)"
						+ " values (91500, 91500, 91500, 91500, 1, DATE '2024-07-16', 91500, 7)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (91500, 91500, 91500, 91500, 1, 4)",
				// 12 kg soiled weight of a weighing ticket at 0.5
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (91500, 'FLAT', 1)",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE, DATEINACTIVE, WEIGHTSOILED, INVOICEMETHOD)"
						+ " values (91500, 91500, 91500, DATE '2024-01-01', DATE '2099-12-31', 'Y', 2)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (91501, 'WEIGHT', 5)",
				"insert into GENERALWEIGHTPRICE (GENERALWEIGHTPRICE_ID, GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, STARTDATE, PRICE) values (91500, 91501, 91500, DATE '2024-01-01', 0.5)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (91501, 91500, 91501, 5, 1, DATE '2024-01-01')",
				"insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, TICKETNUMBER, CUSTOMER_ID, STATUS_ID, SOIL, PROCESSBU_ID, WEIGHINGDATE) values (91500, 1, 91500, 13, 'Y', 1, DATE '2024-07-15')",
				"insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT) values (91500, 91500, 91500, 14, 2)");

		// invoices and soil tickets, no route list, no export
		ArrayList<InvoiceHeader> invoices = ProxyAppServer.getInstance().getBillingMgr().generateRCInvoices(new CallbackObject("soilWeight"), 1,
				new ArrayList<RouteControl>(Arrays.asList(new RouteControl(91500L))), true, true, false, false, null);

		// Both the wash and the weight billing go onto this one invoice rather than onto two.
		assertEquals(1, invoices.size());
		// the invoice keeps its wash line (4 blouses at 1.25) and its weight line (12 kg at 0.5)
		assertEquals("[2 4.0 5.0, 3 12.0 6.0]", TestServer.rows("select L.INVOICELINETYPE_ID || ' ' || L.BILLEDQTY || ' ' || L.AMOUNT from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 91500 order by L.INVOICELINETYPE_ID").toString());
		// and its soil ticket counts the blouse
		assertEquals("[91500]", TestServer.rows("select L.PRODUCT_ID from SOILTICKETLINE L, SOILTICKET T where L.SOILTICKET_ID = T.SOILTICKET_ID"
				+ " and T.ROUTECONTROL_ID = 91500").toString());
	}
}
