/*
 * Tests the minimum invoice line when invoicing from a route control. One customer is invoiced for
 * both wash and soiled weight: the wash line type is included in the minimum calculation and the
 * weight line type is not. The generated lines are compared as "type amount" strings. Setup goes
 * straight to the database, and generation goes through ProxyAppServer's billing manager for route
 * control 96010 alone.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;

/**
 * The lines of an invoice line type included in the minimum calculation (INVOICELINETYPE.INCLUDEINMINIMUMCALC) count
 * toward the customer's minimum invoice amount (CUSTOMER.MINIMUMINVOICEAMOUNT); those of another type do not: the
 * minimum line tops up only what the included lines fall short of it.
 */
class InvoiceLineTypeMinimumTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("linetypeminimum");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void theWashLinesOfATypeIncludedInTheMinimumCountTowardIt() throws Exception {
		// washes (type 2) count toward the minimum of 20 of a customer whose lines are extended (payment method 1), soiled
		// weight (type 3) does not
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE, INCLUDEINMINIMUMCALC) values (2, 2, 0, 'Y')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE, INCLUDEINMINIMUMCALC) values (3, 3, 0, 'N')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (17, 17, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96010, 1, 2, 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96011, 1, 3, 2)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96012, 1, 17, 3)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (96010, 'N14', 14)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (96010, 'BLOUSE', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96010, '*')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (96010, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (96010, 96010, 96010, DATE '2024-01-01', 1.25)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, PAYMENTMETHOD, MINIMUMINVOICEAMOUNT) values (96010, 96010, 'Hotel', 1, 0, 1, 20)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (96010, 96010, 96010)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (96010, 96010, 1, 1, 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (96010, 96010, 96010, 96010, 1, DATE '2024-01-01', 4)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (96010, 96010, 96010, 1, 1, DATE '2024-01-01')",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (96010, 1, 2, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (96010, 96010, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (96010, 96010, 1, 96010)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (96010, 96010, 1, 96010)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, BUSINESSUNIT_ID, DAYOFWEEK) values (96010, 96010, 'North', 1, 2)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (96010, 96010, 96010, 1, DATE '2024-01-01')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE) values (96010, 96010, 1, DATE '2024-07-09', DATE '2024-07-09')",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER) values (96010, 96010, 96010, 96010, 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE, ROUTECONTROL_ID, STATUS_ID)"
						+ " values (96010, 96010, 96010, 96010, 1, DATE '2024-07-09', 96010, 7)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (96010, 96010, 96010, 96010, 1, 6)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (96010, 'FLAT', 1)",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE, DATEINACTIVE, WEIGHTSOILED, INVOICEMETHOD)"
						+ " values (96010, 96010, 96010, DATE '2024-01-01', DATE '2099-12-31', 'Y', 2)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (96011, 'WEIGHT', 5)",
				"insert into GENERALWEIGHTPRICE (GENERALWEIGHTPRICE_ID, GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, STARTDATE, PRICE) values (96010, 96011, 96010, DATE '2024-01-01', 0.5)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (96011, 96010, 96011, 5, 1, DATE '2024-01-01')",
				"insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, TICKETNUMBER, CUSTOMER_ID, STATUS_ID, SOIL, PROCESSBU_ID, WEIGHINGDATE) values (96010, 1, 96010, 13, 'Y', 1, DATE '2024-07-08')",
				"insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT) values (96010, 96010, 96010, 14, 2)");

		// Only route control 96010 is passed in, and the test reads just the first invoice
		// returned.
		ArrayList<InvoiceHeader> invoices = ProxyAppServer.getInstance().getBillingMgr().generateRCInvoices(new CallbackObject("lineTypeMinimum"), 1,
				new ArrayList<RouteControl>(Arrays.asList(new RouteControl(96010L))), true, false, false, false, null);

		// Had the weight line counted, the included lines would total 13.5 and the minimum line
		// would be 6.5; the expected 12.5 shows only the type 2 line was summed.
		List<String> lines = new ArrayList<String>();
		// Each line becomes its type and amount, so the expected list checks both the order and
		// the values.
		for (InvoiceLine line : invoices.get(0).getInvoiceLines())
			lines.add(line.getInvoiceLineType().getType() + " " + line.getAmount());
		// 6 washes at 1.25 and 12 kg at 0.5: the minimum line adds 20 - 7.50
		assertEquals(Arrays.asList("2 7.5", "3 6.0", "17 12.5"), lines);
	}
}
