/*
 * Exercises the billing manager's direct invoice runs on rows inserted per test. The runs cover
 * the client delivery notes of a batch, a route control's delivery note through the EU, sample and
 * US runs, and a sales note. Each run is started through the proxy billing manager and checked by
 * SQL read back through TestServer.value and compared as text, such as 7.5. The wash price list,
 * the blouse and the base line types come from the class setup and are shared by all tests. Rows a
 * test adds stay for the later tests unless that test removes them.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.pwb.Batch;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.proxy.ProxyAppServer;

/**
 * The direct invoices of the old mechanism as the client's billing manager starts them: the clients of a batch are
 * invoiced the washes that their client delivery notes of the batch delivered, at the customer's wash price. A route
 * control's customers are invoiced the washes of their delivery notes by the direct EU run (those that choose direct
 * invoices of their deliveries, the accept giro referring to the invoice number) and by the direct US run; a sample invoice run gives the same invoice as a sample, which
 * does not count as the route control's invoice.
 */
class DirectInvoicesTest {

	/**
	 * Runs once; the terms, prices and line types inserted here serve every test in the class. The
	 * wash price of 1.25 starts before every delivery date used below.
	 */
	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("olddirect");
		// the wash price of a blouse, and the invoice line types of the plant
		TestServer.execute("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (970, 'N14', 14)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (26, 26, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (970, 1, 2, 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (971, 1, 26, 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (970, 'BLOUSE', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (970, '*')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (970, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (970, 970, 970, DATE '2024-01-01', 1.25)");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void eachClientOfABatchGetsADirectInvoiceOfItsWashes() throws Exception {
		// Customer 970 prices the blouse through the class's wash price list. Client 971 belongs
		// to it under invoice category 970, and its delivery note of batch 970 counted out 4
		// blouses.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (970, 9700, 'Care home', 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (970, 970, 970)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
						+ " values (970, 970, 970, 970, 1, DATE '2024-01-01')",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (970, 970, 970, 1, 1, DATE '2024-01-01')",
				"insert into CLIENTINVOICECATEGORY (CLIENTINVOICECATEGORY_ID, CODE, PAYMENTTERMS_ID) values (970, 'PRIVATE', 970)",
				"insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, NAME) values (971, 970, 1, 'Resident one')",
				"insert into CLIENTBILLINGINFO (CLIENT_ID, CLIENTINVOICECATEGORY_ID) values (971, 970)",
				"insert into BATCH (BATCH_ID, BATCHNUMBER, BATCHDATE) values (970, 70, DATE '2024-06-03')",
				"insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, NOTENUMBER, CUSTOMER_ID, CLIENT_ID, DELIVERYDATE, INVOICEBU_ID, BATCH_ID) values (971, 1, 970, 971, DATE '2024-06-03', 1, 970)",
				"insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERYNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QTYCOUNTEDOUT) values (971, 971, 970, 970, 1, 4)");

		// The batch goes in as a list of one. The date is passed as its millisecond value, one day
		// after the batch date.
		ProxyAppServer.getInstance().getBillingMgr().generateDirectClientInvoicesForBatches(new CallbackObject("batches"), new BusinessUnit(1L),
				new ArrayList<Batch>(Arrays.asList(new Batch(970L))), Date.valueOf("2024-06-04").getTime(), null);

		// 4 washes of the resident at 1.25, and the batch is marked invoiced
		assertEquals("5.0", TestServer.value("select sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 970 and L.BILLEDQTY = 4"));
		// Counting one row with a timestamp checks that the run stamped this batch.
		assertEquals("1", TestServer.value("select count(*) from BATCH where BATCH_ID = 970 and DIRECTINVOICETIMESTAMP is not null"));
	}

	@Test
	void aRouteControlsDirectEURunInvoicesTheWashesOfTheDeliveryNote() throws Exception {
		visitedCustomer(975, "2024-06-04");
		// DIRECTINVDELIVERIES marks this customer for direct invoices of its deliveries. The
		// accept giro setting is changed for the whole session and never set back, so later runs
		// see it too.
		TestServer.execute("update CUSTOMER set DIRECTINVDELIVERIES = 'Y' where CUSTOMER_ID = 975",
				"update SYSTEMSETTING set VALUE = '2' where NAME = 'ACCEPTGIROFORMAT'");

		ProxyAppServer.getInstance().getBillingMgr().generateDirectEUInvoices(new CallbackObject("directEU"), new BusinessUnit(1L),
				new ArrayList<RouteControl>(Arrays.asList(new RouteControl(975L))), 0, false, null);

		// 6 blouses washed at 1.25, and the delivery note is invoiced
		assertEquals("7.5", TestServer.value("select sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 975"));
		// The invoiced delivery note is linked to an invoice header.
		assertEquals("1", TestServer.value("select count(*) from PACKINGNOTE where PACKINGNOTE_ID = 975 and INVOICEHEADER_ID is not null"));
		// its accept giro carries the invoice number as the predefined payment reference
		assertEquals("1", TestServer.value("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 975 and REMITIDENTIFICATION = CAST(INVOICENUMBER AS VARCHAR)"));
	}

	/** A customer delivered on Tuesdays and visited by a route control on the date, with a delivered note of 6 blouses. */
	private static void visitedCustomer(long id, String drivingDate) throws Exception {
		// Every row takes the given id as its key, so each caller must pass an id no other test
		// uses. The customer number is id x 10, which is the number the sample run selects by. The
		// route and the delivery scheme both use day 2, and the route control and the delivered
		// note carry the driving date. The note's 6 blouses use the product, size and wash price
		// list of the class setup.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (" + id + ", " + id * 10 + ", 'Hotel', 1, 0)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (" + id + ", " + id + ", 970)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (" + id + ", " + id + ", 1, 1, 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (" + id + ", " + id + ", 970, 970, 1, DATE '2024-01-01', 4)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (" + id + ", " + id + ", 970, 1, 1, DATE '2024-01-01')",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (" + id + ", 1, 2, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + id + ", " + id + ", 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, BUSINESSUNIT_ID, DAYOFWEEK) values (" + id + ", " + id + ", 'North', 1, 2)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (" + id + ", " + id + ", " + id + ", 1, DATE '2024-01-01')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE) values (" + id + ", " + id + ", 1, DATE '" + drivingDate + "', DATE '" + drivingDate + "')",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER) values (" + id + ", " + id + ", " + id + ", " + id + ", 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE, ROUTECONTROL_ID, STATUS_ID)"
						+ " values (" + id + ", " + id + ", " + id + ", " + id + ", 1, DATE '" + drivingDate + "', " + id + ", 7)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (" + id + ", " + id + ", 970, 970, 1, 6)");
	}

	@Test
	void aSampleInvoiceRunInvoicesTheVisitedCustomerWithoutARealInvoice() throws Exception {
		visitedCustomer(980, "2024-07-02");

		// Both bounds are 9800, the customer number of 980 (980 x 10). The date is passed in
		// milliseconds, the same day as the driving date.
		ProxyAppServer.getInstance().getBillingMgr().generateSampleInvoices(new CallbackObject("samples"), 9800, 9800, 0, 0, Date.valueOf("2024-07-02").getTime());

		// 6 blouses washed at 1.25, on a sample invoice (document type 8) that is not the route control's invoice
		assertEquals("7.5", TestServer.value("select sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 980 and H.DOCUMENTTYPE = 8"));
		// existsGeneratedInvoice runs inside TestServer.inTransaction, and its boolean is compared
		// with false.
		assertEquals(false, TestServer.inTransaction("sample", () -> Main.getBean(IPDInvoiceHeader.class).existsGeneratedInvoice(980, 1, 980)));
	}

	@Test
	void aRouteControlsDirectUSRunInvoicesTheVisitedCustomerAndCompletesTheRouteControl() throws Exception {
		visitedCustomer(985, "2024-07-09");
		// paid cash on delivery (payment method 1)
		TestServer.execute("update CUSTOMER set PAYMENTMETHOD = 1 where CUSTOMER_ID = 985");
		// and billed 12 kg soiled weight of a weighing ticket at 0.5 (a weighing category without special charges)
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (3, 3, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (985, 1, 3, 3)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (985, 'FLAT', 1)",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE, DATEINACTIVE, WEIGHTSOILED, INVOICEMETHOD)"
						+ " values (985, 985, 985, DATE '2024-01-01', DATE '2099-12-31', 'Y', 2)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (985, 'WEIGHT', 5)",
				"insert into GENERALWEIGHTPRICE (GENERALWEIGHTPRICE_ID, GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, STARTDATE, PRICE) values (985, 985, 985, DATE '2024-01-01', 0.5)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (986, 985, 985, 5, 1, DATE '2024-01-01')",
				"insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, TICKETNUMBER, CUSTOMER_ID, STATUS_ID, SOIL, PROCESSBU_ID, WEIGHINGDATE) values (985, 1, 985, 13, 'Y', 1, DATE '2024-07-08')",
				"insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT) values (985, 985, 985, 14, 2)");

		// The ticket weighs 14 gross minus 2 tare, which is 12 kg, so at 0.5 the amount is 6.0.
		// Line type 3 is added for the plant here and stays for later tests. The run returns the
		// invoice headers it made.
		ArrayList<InvoiceHeader> invoices = ProxyAppServer.getInstance().getBillingMgr().generateRCInvoices(new CallbackObject("directUS"), 1,
				new ArrayList<RouteControl>(Arrays.asList(new RouteControl(985L))), true, false, false, false, null);

		// 6 blouses washed at 1.25 and 12 kg at 0.5 on the one invoice returned, whose header totals its lines; the route
		// control's invoices are complete
		assertEquals(1, invoices.size());
		// Only line type 2 is summed, which leaves out the weight line.
		assertEquals("7.5", TestServer.value("select sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 985 and L.INVOICELINETYPE_ID = 2"));
		// The quantity and amount are joined into one text, so 12 kg prints as 12.0 and the amount
		// as 6.0.
		assertEquals("12.0 6.0", TestServer.value("select L.BILLEDQTY || ' ' || L.AMOUNT from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 985 and L.INVOICELINETYPE_ID = 3"));
		// The header total is 7.5 + 6.0 = 13.5, the sum of both lines.
		assertEquals("13.5", TestServer.value("select PREBILLAMOUNT from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 985"));
		assertEquals("3", TestServer.value("select INVOICESGENSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 985"));
	}

	@Test
	void aRouteControlsDirectUSRunInvoicesWhenThePlantAlsoUsesThePoolLossLineTypes() throws Exception {
		// Line types 37 and 38 are added to the plant after visitedCustomer, so only the plant's
		// line types differ from the plain US run.
		visitedCustomer(938, "2024-07-23");
		// the plant also uses the line types of pool losses (37) and of pool garments found again (38)
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (37, 37, 0)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (38, 38, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (938, 1, 37, 37)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (939, 1, 38, 38)");
		// The finally removes the two plant line type rows even when the run or the assertion
		// fails, so other tests see the plant without them. The INVOICELINETYPE rows 37 and 38
		// stay.
		try {
			ProxyAppServer.getInstance().getBillingMgr().generateRCInvoices(new CallbackObject("directUS"), 1,
					new ArrayList<RouteControl>(Arrays.asList(new RouteControl(938L))), true, false, false, false, null);

			// the 6 blouses washed at 1.25 are invoiced
			assertEquals("7.5", TestServer.value("select sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID"
					+ " and H.DELTOCUSTOMER_LINK_ID = 938"));
		} finally {
			TestServer.execute("delete from PLANTINVOICELINETYPE where PLANTINVOICELINETYPE_ID in (938, 939)");
		}
	}

	@Test
	void aRouteControlsDirectUSRunChargesTheNetWeightOfTheDeliveredContainersOfACleanWeighedCategory() throws Exception {
		// The containers net 45 - 5 = 40 kg and 15.5 - 5 = 10.5 kg, 50.5 kg together. At 0.40 that
		// gives 50.5 x 0.4 = 20.2 on line type 4, which is added for the plant here.
		visitedCustomer(96401, "2024-07-16");
		// table linen invoiced on its clean weight at 0.40; two containers of it on the delivered note, 40 and 10.5 kg net
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (4, 4, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96401, 1, 4, 4)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (96401, 'TABLE', 1)",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE, DATEINACTIVE, INVOICEMETHOD)"
						+ " values (96401, 96401, 96401, DATE '2024-01-01', DATE '2099-12-31', 3)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (96401, 'WEIGHT', 5)",
				"insert into GENERALWEIGHTPRICE (GENERALWEIGHTPRICE_ID, GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, STARTDATE, PRICE) values (96401, 96401, 96401, DATE '2024-01-01', 0.4)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (96402, 96401, 96401, 5, 1, DATE '2024-01-01')",
				"insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT) values (96401, 96401, 96401, 45, 5)",
				"insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT) values (96402, 96401, 96401, 15.5, 5)");

		ProxyAppServer.getInstance().getBillingMgr().generateRCInvoices(new CallbackObject("directUS"), 1,
				new ArrayList<RouteControl>(Arrays.asList(new RouteControl(96401L))), true, false, false, false, null);

		// The quantity and amount are checked in one text, so both must print as shown.
		assertEquals("50.5 20.2", TestServer.value("select L.BILLEDQTY || ' ' || L.AMOUNT from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 96401 and L.INVOICELINETYPE_ID = 4"));
	}

	@Test
	void aSalesNoteIsInvoicedDirectlyAtItsSalesPrices() throws Exception {
		// The sales note is a work order for customer 990, with line type 5 placed at sequence 3
		// for the plant. Its jacket line has 3 ordered and 3 filled at a sales price of 12.5,
		// using the size from the class setup.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (990, 9900, 'Garage', 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (990, 990, 970)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (990, 990, 'MAIN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (5, 5, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (990, 1, 5, 3)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (990, 'JACKET', 2)",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID, ORIGIN) values (990, 9901, 990, 1, 6)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITYORDERED, QUANTITYFILLED, SALESPRICE)"
						+ " values (990, 990, 990, 970, 1, 3, 3, 12.5)");
		// The work order is loaded through genericLoad rather than built from its id, as the batch
		// and route controls are.
		WorkOrder salesNote = (WorkOrder) ProxyAppServer.getInstance().getBillingMgr().genericLoad(990, WorkOrder.class);

		// The sales note goes in as a list of one, with the date passed in milliseconds.
		ProxyAppServer.getInstance().getBillingMgr().generateSalesNotesDirectEUInvoices(new CallbackObject("salesNotes"),
				new ArrayList<WorkOrder>(Arrays.asList(salesNote)), Date.valueOf("2024-06-10").getTime(), null);

		// 3 jackets at 12.50, and the sales note is invoiced
		assertEquals("37.5", TestServer.value("select sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 990"));
		// The work order has one line, so a count of 1 means that line now holds an invoice header
		// id.
		assertEquals("1", TestServer.value("select count(*) from WORKORDERLINE where WORKORDER_ID = 990 and INVOICEHEADER_ID is not null"));
	}
}
