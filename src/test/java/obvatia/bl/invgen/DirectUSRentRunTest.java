/*
 * Tests rent charging by the direct US runs in a session the class shares. The BeforeAll step
 * writes rent line type 1, a towel product and a 0.50 rent price list. For each id,
 * visitedCustomer writes a customer delivered on Wednesdays whose product-list line has billing
 * method 3 and 30 towels in circulation, plus a 2024-06-05 route control but no packing note. Each
 * test runs one mechanism on its own route control and reads the rent with rent, which sums only
 * type-1 lines of that customer.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.billing.RouteControl;
import obvatia.callback.CallbackObject;
import obvatia.dal.TransactionManager;
import obvatia.proxy.ProxyAppServer;

/**
 * A direct US run of a route control, of the new mechanism and of the old one that the billing manager starts, charges a
 * visited customer rent for the inventory in circulation of a product-list line billed on its inventory, at the
 * customer's rent price.
 */
class DirectUSRentRunTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("directusrent");
		// Price type 2 marks this general list, and the customer's list in visitedCustomer, as
		// rent. The 0.5 price from 2024-01-01 covers the 2024-06-05 route control.
		TestServer.execute("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (950, 'N10', 10)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (950, 1, 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (950, 'TOWEL', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (950, 'S')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (950, 'RENT', 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (950, 950, 950, DATE '2024-01-01', 0.5)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/** A customer delivered on Wednesdays, with 30 towels in circulation billed on inventory, visited by a route control on 2024-06-05. */
	private static void visitedCustomer(long id) throws Exception {
		// Delivery scheme day 3 matches the route's DAYOFWEEK 3. No packing note is written, so
		// any rent line rests on INVENTORYINCIRC 30 and not on deliveries.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (" + id + ", " + id * 10 + ", 'Kitchen', 1, 0)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (" + id + ", " + id + ", 950)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (" + id + ", " + id + ", 1, 1, 1)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (" + id + ", 1, 3, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + id + ", " + id + ", 'MAIN')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD, INVENTORYINCIRC)"
						+ " values (" + id + ", " + id + ", 950, 950, 1, DATE '2024-01-01', 3, 30)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (" + id + ", " + id + ", 950, 2, 1, DATE '2024-01-01')",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, BUSINESSUNIT_ID, DAYOFWEEK) values (" + id + ", " + id + ", 'South', 1, 3)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (" + id + ", " + id + ", " + id + ", 1, DATE '2024-01-01')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE) values (" + id + ", " + id + ", 1, DATE '2024-06-05', DATE '2024-06-05')",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER) values (" + id + ", " + id + ", " + id + ", " + id + ", 1)");
	}

	/** The billed quantity and amount of the customer's rent lines. */
	private static String rent(long customerID) throws Exception {
		// Filtering on INVOICELINETYPE_ID 1 keeps other line types out of the sums. When no line
		// matches, both sums are null and the result reads "null null".
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
						+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = " + customerID + " and L.INVOICELINETYPE_ID = 1")) {
			return rs.next() ? rs.getString(1) + " " + rs.getString(2) : null;
		}
	}

	@Test
	void theNewMechanismChargesTheInventoryInCirculationAtTheRentPrice() throws Exception {
		visitedCustomer(950);
		InvoiceParametersForDirectDTO param = new InvoiceParametersForDirectDTO();
		param.setProcessingFileName("DirectUS");
		param.setCallbackobject(new CallbackObject("directUS"));
		// The run is given only the route control id, with no invoice date set.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoicesDirectUS(new ArrayList<RouteControl>(Arrays.asList(new RouteControl(950L))), param);

		// 30 towels in circulation at 0.50 rent
		assertEquals("30.0 15.0", rent(950));
	}

	@Test
	void aRouteControlThatAnotherBusinessUnitHasInvoicedIsNotInvoicedAgain() throws Exception {
		visitedCustomer(95801);
		// an invoice of business unit 2 is connected to the route control
		TestServer.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, BUSINESSUNIT_ID, ROUTECONTROL_ID) values (95801, 2, 95801)");
		InvoiceParametersForDirectDTO param = new InvoiceParametersForDirectDTO();
		param.setProcessingFileName("DirectUS");
		param.setCallbackobject(new CallbackObject("directUS"));
		// The header belongs to business unit 2 and has no customer link, so it never counts in
		// rent(95801) itself.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoicesDirectUS(new ArrayList<RouteControl>(Arrays.asList(new RouteControl(95801L))), param);

		// Both sums are null, so no rent line at all was written for this customer, not even a
		// zero one.
		assertEquals("null null", rent(95801));
	}

	@Test
	void theBillingManagersRunChargesTheInventoryInCirculationAtTheRentPrice() throws Exception {
		visitedCustomer(955);

		// Unlike the other tests, no InvoiceParametersForDirectDTO is built; the callback, the
		// route control list and the flags go straight to generateRCInvoices.
		ProxyAppServer.getInstance().getBillingMgr().generateRCInvoices(new CallbackObject("directUS"), 1,
				new ArrayList<RouteControl>(Arrays.asList(new RouteControl(955L))), true, false, false, false, null);

		// The same 30 × 0.50 = 15.0 as the new mechanism.
		assertEquals("30.0 15.0", rent(955));
	}
}
