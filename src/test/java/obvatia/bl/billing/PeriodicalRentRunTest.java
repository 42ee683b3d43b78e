/*
 * Tests the monthly invoice run's rent charges against a test database. Each rent test seeds one
 * customer through rentOfMay, runs May for that customer's number alone and reads back the summed
 * billed quantity and amount of its rent lines (line type 1). The session and the rent price list
 * from start are shared by every test, so the tests use disjoint ids (990 to 996) and none reads
 * another's rows. Two further tests call data-access beans directly inside an InvoiceGenerator
 * transaction instead of running the whole generator.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDCostCenterHistInvData;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.SelectionCriteria;

/**
 * The monthly invoice run charges rent at the price of the customer's rent price list: for what the delivery notes of
 * the month delivered of a product-list line billed on its deliveries, for the quantity rented at the month's last
 * week end of a line billed on its rented quantities, and for the fixed rent quantity of a standard delivery of a line
 * rented per piece; a delivery below the line's minimum turnaround of its rented quantity is raised to that minimum. A
 * line under a budget used for invoicing bills under its budget code, apart from a distribution point kept out of it.
 */
class PeriodicalRentRunTest {

	/**
	 * Runs once for the class; every rentOfMay customer refers to the product, size, price list
	 * and line type inserted here, so this must finish before any test.
	 */
	@BeforeAll
	static void start() throws Exception {
		// Opens the named session that every later TestServer call in this class works in; end
		// closes it after the last test.
		TestServer.openSession("periodicalrentrun");
		// sheets on a rent price list at 0.25
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (990, 1, 1, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (990, 'LINEN', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (990, 'SHEET', 1, 990)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (990, 'L')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (990, 'RENT', 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (990, 990, 990, DATE '2026-01-01', 0.25)");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	/**
	 * A customer (id, number id * 10) rented sheets at 0.25 a week on a product-list line of the billing method, delivered at its
	 * distribution point, and the May run for it; returns the quantity and amount of its rent lines.
	 */
	private static String rentOfMay(long id, int billingMethod, String... statements) throws Exception {
		// All base rows of one customer are keyed by id. The customer number is id * 10 (for 990,
		// 9900), which is the number the run below is limited to. The product-list line takes the
		// billing method given, and the department and distribution point both sit on cost centre
		// MAIN.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (" + id + ", " + id * 10 + ", 'Clinic', 1, 110, DATE '2026-01-01')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (" + id + ", " + id + ")",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (" + id + ", " + id + ", 1, 1, 1, DATE '2026-04-30')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + id + ", " + id + ", 'MAIN')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (" + id + ", " + id + ", 990, 990, 1, DATE '2026-01-01', " + billingMethod + ")",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (" + id + ", " + id + ", 990, 2, 1, DATE '2026-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (" + id + ", 1, 3, 1)");
		// The test's own statements run after the base rows, so they can update the product-list
		// line created above, as the minimum-turnaround and budget tests do; run earlier, those
		// updates would match no row.
		TestServer.execute(statements);
		// The run takes a frequency object filled from its stored row, so row 110 is loaded inside
		// an InvoiceGenerator transaction first; the lambda returns null only because
		// inTransaction takes a value-returning lambda.
		InvoiceFrequency monthly = new InvoiceFrequency(110L);
		TestServer.inTransaction("InvoiceGenerator", () -> {
			Main.getBean(IPDInvoiceFrequency.class).loadInfo(monthly);
			return null;
		});
		// The customer-number range runs from id * 10 to id * 10, so only this test's customer is
		// invoiced; the dates pass 31 May and the period from 1 to 31 May.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoices((CallbackObject) null, AppServer.getCurrentSession().getCurrentBusinessUnit(), null, monthly, id * 10, id * 10,
					false, Date.valueOf("2026-05-31"), Date.valueOf("2026-05-01"), Date.valueOf("2026-05-31"), Date.valueOf("2026-05-31"), false, null, null, false, true, 0, false, 0, 0, false, false, false, Boolean.FALSE,
					false, "", false, false, null, null, null, false, null);
		// Sums over every type-1 line of every header for the customer, so several rent lines, as
		// in the budget test, come back as one total.
		return TestServer.value("select sum(L.BILLEDQTY) || ' ' || sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = " + id + " and L.INVOICELINETYPE_ID = 1");
	}

	/** The run per activity (behind the INVOICEPERACTIVITY module) stops at a customer's unfinalized invoice of the same frequency. */
	@Test
	void anUnfinalizedInvoiceOfTheSameFrequencyIsFound() throws Exception {
		// A header for customer link 995 at frequency 110 with no other columns given; the test
		// needs only this header and no customer row.
		TestServer.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, INVOICEFREQUENCY_ID) values (995, 1, 995, 110)");
		SelectionCriteria sc = new SelectionCriteria();
		// The two conditions are joined with AND, so a header must match the customer and the
		// frequency together.
		sc.addCondition("customer", SelectionCriteria.EQUAL, 995L, SelectionCriteria.AND);
		sc.addCondition("invoiceFrequency", SelectionCriteria.EQUAL, 110L, SelectionCriteria.AND);
		// The bean is called inside an InvoiceGenerator transaction, and its boolean result is
		// passed back out through inTransaction.
		assertTrue(TestServer.inTransaction("InvoiceGenerator", () -> Main.getBean(IPDInvoiceHeader.class).existsInvoice(sc)));
	}

	/** Rent billed in advance is corrected from what the run itself recorded of it (origin 0), not from earlier corrections. */
	@Test
	void theRentInAdvanceIsCorrectedFromWhatTheRunRecorded() throws Exception {
		// Two rows on the same header and product, origin 0 (id 996) and origin 1 (id 997); only
		// the origin-0 row may come back.
		TestServer.execute("insert into COSTCENTERHISTINVDATA (COSTCENTERHISTINVDATA_ID, INVOICEHEADER_ID, PRODUCT_ID, ORIGIN) values (996, 996, 990, 0)",
				"insert into COSTCENTERHISTINVDATA (COSTCENTERHISTINVDATA_ID, INVOICEHEADER_ID, PRODUCT_ID, ORIGIN) values (997, 996, 990, 1)");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceHeader", SelectionCriteria.EQUAL, 996L, SelectionCriteria.AND);
		// The test relies on this null correction condition to leave out the origin-1 row.
		sc.addCondition("correction", SelectionCriteria.EQUAL, null, SelectionCriteria.AND);
		List<?> rows = TestServer.inTransaction("InvoiceGenerator", () -> Main.getBean(IPDCostCenterHistInvData.class).getCollection(sc));
		// Exactly one row, and it is 996, so 997 with origin 1 was filtered out.
		assertEquals(1, rows.size());
		assertEquals(996, ((CostCenterHistInvData) rows.get(0)).getID());
	}

	/**
	 * Billing method 2, with one packing note of 40 sheets on 13 May at the customer's
	 * distribution point: 40 x 0.25 gives the expected 10.0.
	 */
	@Test
	void theDeliveriesAreChargedAtTheRentPrice() throws Exception {
		// 40 sheets delivered at 0.25
		assertEquals("40.0 10.0", rentOfMay(990, 2,
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (990, 1, 990, 990, 1, DATE '2026-05-13')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (990, 990, 990, 990, 1, 40)"));
	}

	/**
	 * Billing method 3 and no packing note: the charge comes only from the rental adjustments, 10
	 * + 2 = 12 sheets, and 12 x 0.25 = 3.0; this standard delivery line has no fixed rent
	 * quantity.
	 */
	@Test
	void theQuantityRentedAtTheEndOfTheMonthIsChargedAtTheRentPrice() throws Exception {
		// 10 sheets rented from April, 2 more from 13 May: a monthly run charges the 12 rented at the month's last week end, at the month's price
		assertEquals("12.0 3.0", rentOfMay(991, 3,
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (991, 991, 991, 990, 990, 1)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE) values (991, 991, 991, 991, DATE '2026-01-01')",
				"insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY) values (991, 991, DATE '2026-04-20', 10)",
				"insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY) values (992, 991, DATE '2026-05-13', 2)"));
	}

	/**
	 * Billing method 1, with FIXEDRENTQUANTITY 10 and no delivery or adjustment: 10 x 0.25 = 2.5.
	 */
	@Test
	void theFixedRentQuantityOfAStandardDeliveryLineIsChargedAtTheRentPrice() throws Exception {
		// a standard delivery of 10 sheets rented per piece: a monthly run charges them once, at the month's price
		assertEquals("10.0 2.5", rentOfMay(992, 1,
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (992, 992, 992, 990, 990, 1)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, FIXEDRENTQUANTITY) values (992, 992, 992, 992, DATE '2026-01-01', 10)"));
	}

	/**
	 * Billing method 2 with MINIMUMTURNAROUND 80 on the line: 80 % of the 25 rented is 20, more
	 * than the 5 delivered, so 20 is billed and 20 x 0.25 = 5.0.
	 */
	@Test
	void aDeliveryBelowTheMinimumTurnAroundOfTheRentedQuantityIsRaisedToIt() throws Exception {
		// 25 sheets rented, a minimum turnaround of 80 % on each delivery: the 5 delivered on 13 May are charged as 20
		assertEquals("20.0 5.0", rentOfMay(993, 2,
				"update PRODUCTLISTPERCUSTOMER set MINIMUMTURNAROUND = 80, MINIMUMFREQUENCY = 4 where PRODUCTLISTPERCUSTOMER_ID = 993",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (993, 993, 993, 990, 990, 1)",
				"insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY) values (993, 993, DATE '2026-04-20', 25)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (993, 3, 993, 993, 1, DATE '2026-05-13')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (993, 993, 990, 990, 1, 5)"));
	}

	@Test
	void aPointKeptOutOfTheLinesBudgetIsBilledOnALineOfItsOwn() throws Exception {
		// 10 sheets a month at the line's point under budget B994, 4 at a second point kept out of the budget: two rent lines
		rentOfMay(994, 1,
				"insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CUSTOMER_ID, CODE, STARTDATE, ENDDATE, USEDFORINVOICING) values (994, 994, 'B994', DATE '2026-01-01', DATE '2026-12-31', 'Y')",
				"update PRODUCTLISTPERCUSTOMER set BUDGETUSAGE = 2, CUSTOMERBUDGETDEFINITION_ID = 994 where PRODUCTLISTPERCUSTOMER_ID = 994",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (995, 994, 2, 994)",
				"insert into PLPCDISTRIBPOINTNOBUDGET (PLPCDISTRIBPOINTNOBUDGET_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (994, 994, 995)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (994, 994, 994, 990, 990, 1)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (995, 994, 995, 990, 990, 1)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, FIXEDRENTQUANTITY) values (994, 994, 994, 994, DATE '2026-01-01', 10)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, FIXEDRENTQUANTITY) values (995, 995, 994, 995, DATE '2026-01-01', 4)");
		// The summed result of rentOfMay is ignored here. Reading the lines one by one shows the
		// 14 sheets split over two lines, ordered by quantity so 4 comes before 10.
		assertEquals(List.of("4.0", "10.0"), TestServer.rows("select L.BILLEDQTY from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 994 and L.INVOICELINETYPE_ID = 1 order by 1"));
	}
}
