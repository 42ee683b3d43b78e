/*
 * Tests the billing manager's direct EU and US runs, one route control at a time, in a session the
 * class shares. The BeforeAll step writes the common payment terms, wash line type, apron product
 * and 0.60 wash price. For a single id, visitedCustomer writes a customer with its route, route
 * control, stop and a packing note of 25 aprons, with every key equal to that id. Each test takes
 * its own id from 940 up, runs the matching RouteControl, and reads the result with row filtered
 * by that id, so invoices of other tests never enter its sums.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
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
 * A direct EU run of a route control invoices each customer visited on the route with the washes
 * that its delivery note of the route control delivered, at the customer's wash price; the direct US run bills the same.
 */
class DirectEURunTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("directeu");
		// Rows every test needs, written once. The 0.6 price starts on 2024-01-01, before every
		// route control's 2024-06-05 driving date, so it applies in all tests.
		TestServer.execute("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (940, 'N10', 10)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (940, 1, 2, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (940, 'APRON', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (940, 'M')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (940, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (940, 940, 940, DATE '2024-01-01', 0.6)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Joins the first row's first two columns with a space, or returns null when there is no row.
	 * An aggregate over no lines still yields one row, whose null columns read as "null null".
	 */
	private static String row(String sql) throws Exception {
		// Each call opens a fresh connection from the data source, and the try block closes the
		// connection, statement and result set.
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) + " " + rs.getString(2) : null;
		}
	}

	/** A customer invoiced directly (frequency 0), on wash price list 940, whose 25 aprons a route control delivered on Wednesday 2024-06-05. */
	private static void visitedCustomer(long id) throws Exception {
		// The customer number is id × 10, for example 9420 for 942, and invoice frequency 0 makes
		// the customer a direct one. The route runs on day 3 and its control drives on 2024-06-05.
		// The packing note belongs to the distribution point, department and cost center of the
		// same id, and it delivers 25 aprons of product 940 in size 940 under product-list billing
		// method 4.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (" + id + ", " + id * 10 + ", 'Restaurant', 1, 0)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (" + id + ", " + id + ", 940)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (" + id + ", " + id + ", 1, 1, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + id + ", " + id + ", 'MAIN')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (" + id + ", " + id + ", 940, 940, 1, DATE '2024-01-01', 4)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (" + id + ", " + id + ", 940, 1, 1, DATE '2024-01-01')",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, BUSINESSUNIT_ID, DAYOFWEEK) values (" + id + ", " + id + ", 'Centre', 1, 3)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (" + id + ", " + id + ", " + id + ", 1, DATE '2024-01-01')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE) values (" + id + ", " + id + ", 1, DATE '2024-06-05', DATE '2024-06-05')",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER) values (" + id + ", " + id + ", " + id + ", " + id + ", 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE, ROUTECONTROL_ID) values (" + id + ", " + id + ", " + id + ", " + id + ", 1, DATE '2024-06-05', " + id + ")",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (" + id + ", " + id + ", 940, 940, 1, 25)");
	}

	/** Runs the direct EU invoices of the customer's route control. */
	private static void invoice(long id) throws Exception {
		// Without an explicit choice, the run makes no soil tickets.
		invoice(id, false);
	}

	/** Runs the direct EU invoices of the customer's route control, with or without its soil tickets. */
	private static void invoice(long id, boolean soilTickets) throws Exception {
		InvoiceParametersForDirectDTO param = new InvoiceParametersForDirectDTO();
		// The invoice date equals the route control's driving date.
		param.setInvoiceDate(Date.valueOf("2024-06-05"));
		param.setProcessingFileName("DirectEU");
		param.setSoiltickets(soilTickets);
		// Only the id of the route control is set; the run reads its stop and packing note from
		// the rows visitedCustomer wrote.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoicesDirectEU(new ArrayList<RouteControl>(Arrays.asList(new RouteControl(id))), param);
	}

	/** A direct run asked for soil tickets makes the route control's soil ticket; one not asked makes none. */
	@Test
	void aRunAskedForSoilTicketsMakesThem() throws Exception {
		// Two separate route controls, so the soil tickets of each run can be counted apart.
		visitedCustomer(942);
		visitedCustomer(943);
		invoice(942, false);
		invoice(943, true);

		// DUAL yields one row, so both counts come back as the two columns row reads: 0 for 942,
		// run without tickets, and 1 for 943, run with them.
		assertEquals("0 1", row("select (select count(*) from SOILTICKET where ROUTECONTROL_ID = 942), (select count(*) from SOILTICKET where ROUTECONTROL_ID = 943) from DUAL"));
	}

	@Test
	void aVisitedCustomerIsInvoicedTheWashesOfItsDeliveryNote() throws Exception {
		visitedCustomer(940);
		invoice(940);

		// 25 aprons washed at 0.60, and the route control's invoices are complete (status 3)
		assertEquals("25.0 15.0", row("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 940"));
		// The route control's own status is updated as well, besides its invoice lines being
		// written.
		assertEquals("3 940", row("select INVOICESGENSTATUS, ROUTECONTROL_ID from ROUTECONTROL where ROUTECONTROL_ID = 940"));
	}

	/**
	 * Where prices go by the delivery date (price determination 2), a direct invoice (frequency id 0) still takes its wash
	 * price at the end of the delivery week: from the price list that the customer has from Friday 2024-06-07 on, before
	 * the one it had on Wednesday's delivery.
	 */
	@Test
	void aDirectInvoiceTakesTheWashPriceOfTheEndOfTheDeliveryWeek() throws Exception {
		visitedCustomer(941);
		// Adds list 941 at 0.80 with priority 0, active from Friday 2024-06-07, next to list 940
		// at 0.60 with priority 1. It also sets price determination 2 for plant 1.
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (941, 'WASH2', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (941, 941, 940, DATE '2024-01-01', 0.8)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (9410, 941, 941, 1, 0, DATE '2024-06-07')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'INVOICEPRICEDETERMINATION', '2', 1)");
		// The setting is removed in finally, even when the run throws, because the session is
		// shared and the other tests expect default pricing.
		try {
			invoice(941);
		} finally {
			TestServer.execute("delete from SYSTEMSETTING where NAME = 'INVOICEPRICEDETERMINATION'");
		}

		// 25 × 0.80 = 20.0, where the price list active on Wednesday would have given 15.0.
		assertEquals("25.0 20.0", row("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 941"));
	}

	/** The direct US run bills a visited customer the same washes: its rent step before the washes leaves them the delivered lines. */
	@Test
	void theUSRunBillsTheSameWashes() throws Exception {
		visitedCustomer(944);
		InvoiceParametersForDirectDTO param = new InvoiceParametersForDirectDTO();
		// The US run gets no invoice date, only the processing file name and a callback object.
		param.setProcessingFileName("DirectUS");
		param.setCallbackobject(new CallbackObject("directUS"));
		ProxyAppServer.getInstance().getBillingMgr().generateInvoicesDirectUS(new ArrayList<RouteControl>(Arrays.asList(new RouteControl(944))), param);

		// The same 25 × 0.60 = 15.0 that the EU run bills for this customer setup.
		assertEquals("25.0 15.0", row("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 944"));
	}
}
