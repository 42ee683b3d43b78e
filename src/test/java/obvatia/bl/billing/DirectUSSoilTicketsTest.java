/*
 * Sets up one customer on a route control dated 16 July 2024, with six aprons delivered from its
 * product list and mats lent outside that list. It then runs the billing manager's route control
 * invoicing with soil tickets and their export, and checks both the database and the exported
 * file. Every inserted row uses the key 1190, so each foreign key points only at rows of this
 * test, and the route control passed to the run has that same id. The checks go from the invoice
 * count to the soil ticket rows, and then to the single exported file and its two
 * semicolon-separated lines.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.ServerMgr;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;

/**
 * The direct US run of a route control with soil tickets to export, as the client's billing manager starts it: the
 * visited customer's invoice gets a soil ticket of its soil products and of the merchandise lent to it outside its
 * product list (UNRELATEDLOAN), and the ticket lines go into a file in the folder soiltickets.folder.
 */
class DirectUSSoilTicketsTest {

	@BeforeAll
	static void start() throws Exception {
		// Opened once before the test and paired with endSession in end, which JUnit runs even
		// when the test fails.
		TestServer.openSession("soiltickets");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void theDirectUSRunWritesTheSoilTicketsOfTheRouteControlAndItsLoansIntoTheFolder() throws Exception {
		// The route control to invoice; the same value keys every row inserted below and appears
		// in the prefix the export file is searched by.
		long id = 1190;
		// MAT is not in the customer's product list, so it can reach the ticket only through the
		// loans; the FOLD expected on its exported line is tied to MAT only by the
		// PRODUCTFINISHINGMETHOD row, while APRON gets FOLD from its product list row.
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (1190, 1, 2, 1)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (1190, 'N14B3', 14)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (1190, 'APRON', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (1191, 'MAT', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (1190, 'L')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (1190, 'FOLD')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (1191, 1190)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (1190, 'WASHB3', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (1190, 1190, 1190, DATE '2024-01-01', 2)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, PAYMENTMETHOD) values (1190, 11900, 'Inn', 1, 0, 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (1190, 1190, 1190)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (1190, 1190, 1, 1, 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (1190, 1190, 1190, 1190, 1190, DATE '2024-01-01', 4)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (1190, 1190, 1190, 1, 1, DATE '2024-01-01')",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (1190, 1, 2, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (1190, 1190, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (1190, 1190, 1, 1190)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (1190, 1190, 1, 1190)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, BUSINESSUNIT_ID, DAYOFWEEK) values (1190, 1190, 'South', 1, 2)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (1190, 1190, 1190, 1, DATE '2024-01-01')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE) values (1190, 1190, 1, DATE '2024-07-16', DATE '2024-07-16')",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER) values (1190, 1190, 1190, 1190, 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE, ROUTECONTROL_ID, STATUS_ID)"
						+ " values (1190, 1190, 1190, 1190, 1, DATE '2024-07-16', 1190, 7)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (1190, 1190, 1190, 1190, 1190, 6)",
				// 3 mats lent on July 1st and still out; 2 more lent and returned before the run
				"insert into UNRELATEDLOAN (UNRELATEDLOAN_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, DELIVEREDQTY, REFERENCENUMBER) values (1190, 1190, 1191, 1190, DATE '2024-07-01', 3, 'L1')",
				"insert into UNRELATEDLOAN (UNRELATEDLOAN_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, DELIVEREDQTY, REFERENCENUMBER, RETURNDATE) values (1191, 1190, 1191, 1190, DATE '2024-07-01', 2, 'L2', DATE '2024-07-08')");
		// Falls back to export/soiltickets when the server has no soiltickets.folder property; the
		// listing below only works if this is the folder the run writes the ticket file to.
		File folder = new File(ServerMgr.getInstance().getProperty("soiltickets.folder", "export/soiltickets"));

		// invoices, soil tickets, no route list, export of the soil tickets
		ArrayList<InvoiceHeader> invoices = ProxyAppServer.getInstance().getBillingMgr().generateRCInvoices(new CallbackObject("soilUS"), 1,
				new ArrayList<RouteControl>(Arrays.asList(new RouteControl(id))), true, true, false, true, null);

		// One visited customer on the route control yields exactly one invoice.
		assertEquals(1, invoices.size());
		// one soil ticket of the invoice, whose loan line carries the 3 mats still out
		assertEquals("1", TestServer.value("select count(*) from SOILTICKET where ROUTECONTROL_ID = 1190"));
		// Only the open loan counts: the second loan of 2 mats was returned on 8 July, before the
		// driving date of 16 July, so the inventory is 3 and not 3 + 2 = 5.
		assertEquals("3", TestServer.value("select L.INVENTORY from SOILTICKETLINE L, SOILTICKET T where L.SOILTICKET_ID = T.SOILTICKET_ID"
				+ " and T.ROUTECONTROL_ID = 1190 and L.UNRELATEDLOAN = 'Y'"));
		// Filtering by name prefix ignores any other files already in the folder.
		File[] files = folder.listFiles((dir, name) -> name.startsWith("SOILTICKETS_1190_"));
		assertEquals(1, files.length);
		// a line for the apron of its product list and one for the lent mats (counted quantities not yet entered)
		// (ticket number;customer number;route stop number;product;size;finishing method;counted)
		List<String> lines = Files.readAllLines(files[0].toPath());
		// Two lines, one per product: the two MAT loan rows do not give two MAT lines.
		assertEquals(2, lines.size());
		// the ticket takes its number from SEQ_SOILTICKET_BU1, the route stop's number from the route stop of the visit
		String ticket = TestServer.value("select SOILTICKETNUMBER from SOILTICKET where ROUTECONTROL_ID = 1190");
		// The ticket number is read back rather than predicted because it is drawn from a
		// sequence; 11900 is the customer number, 1 is the route stop's STOPNUMBER, and counted is
		// 0 on both lines.
		assertEquals(ticket + ";11900;1;APRON;L;FOLD;0", lines.get(0));
		assertEquals(ticket + ";11900;1;MAT;L;FOLD;0", lines.get(1));
		// Without this check, an unassigned number of 0 would still let both line checks pass.
		assertNotEquals("0", ticket);
		// Removing the file keeps the exactly-one-file check valid when the test is run again
		// against the same folder.
		Files.delete(files[0].toPath());
	}
}
