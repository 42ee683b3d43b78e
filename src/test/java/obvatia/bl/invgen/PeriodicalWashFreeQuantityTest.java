/*
 * Tests that a weekly periodical run charges washes, sales and repairs per customer. The run takes
 * off the free quantities of the product-list line, of the packing note line or, for customers
 * split on cost centre, of the cost centre's standard delivery line. It also splits the invoices
 * per cost centre or cost-centre group when the customer asks for that. Each test seeds its own
 * customer, uses billedTowelWashes for payment terms, activity, towel and wash price, and
 * optionally wardAndKitchen for two cost centres with their deliveries. It then calls runTheWeek
 * for that customer number and checks the invoice rows by SQL. All tests share one session and the
 * invoice line types seeded before all, so every test uses its own id range, spaced so that the id
 * + 1 of wardAndKitchen never hits another test's ids.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.session.AppServer;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;

/**
 * A periodical run, as the customer manager starts it, charges the washes of a product-list line less the quantity
 * that the line gives free of charge each week (QTYFREEOFCHARGE, FREEQTYFREQUENCY 0); for a customer whose invoices
 * are split on cost centre (CUSTOMER.SPLITINVOICES 2), the quantity that each cost centre's standard delivery lines
 * give free instead, and an invoice per cost centre of the distribution points delivered to.
 */
class PeriodicalWashFreeQuantityTest {

	/**
	 * Opens the shared session and seeds the invoice line types 2, 5 and 6 once, because every
	 * test's invoices need them and a second insert of the same ids would collide.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("washfreequantity");
		// Each line type also gets a row for plant 1 with sequence numbers 1, 2 and 3, in that
		// order. By the assertions below, type 5 carries the sales and type 6 the repairs.
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (956, 1, 2, 1)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (5, 5, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (957, 1, 5, 2)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (6, 6, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (958, 1, 6, 3)");
	}

	@AfterAll
	static void endSession() {
		// Runs once after all tests, whatever their outcome.
		TestServer.endSession();
	}

	/**
	 * A customer with no invoice split, whose single product-list line gives a weekly free
	 * quantity.
	 */
	@Test
	void aWeeklyCustomersFreeQuantityIsTakenOffTheChargedWashes() throws Exception {
		// The customer's INVOICEFREQUENCY_ID 10 matches the frequency runTheWeek passes, so the
		// weekly run selects it. The product-list, packing-note and note-line rows refer to
		// product and size 956, which billedTowelWashes creates just below.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (956, 9560, 'Cafe', 1, 10)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (956, 956, 'MAIN')",
				// 5 towels a week free of charge
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD, QTYFREEOFCHARGE, FREEQTYFREQUENCY)"
						+ " values (956, 956, 956, 956, 1, DATE '2024-01-01', 4, 5, 0)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (956, 956, 1, 956)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (956, 956, 1, 956)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (956, 1, 956, 956, 1, DATE '2024-06-05')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (956, 956, 956, 956, 1, 30)");
		// Uses the same id as the customer, so the towel, its size and the wash price of 0.8 are
		// the ones the rows above refer to.
		billedTowelWashes(956);

		// Runs the week for customer number 9560, the CUSTOMERNUMBER of customer 956.
		runTheWeek(9560);

		// of the 30 towels washed in the week 5 are free, 25 are charged at 0.80
		assertEquals(Arrays.asList("25.0 20.0"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 956"));
	}

	/**
	 * Free quantities recorded on the packing note line itself, with no free quantity on the
	 * product-list line.
	 */
	@Test
	void theNoChargeQuantitiesOfANoteLineAreNotCharged() throws Exception {
		// Three separate no-charge columns on one note line are each taken off the delivered
		// amount: 30 − 4 − 1 − 2 = 23.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (96101, 961010, 'Hotel', 1, 10)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (96101, 96101, 96101, 96101, 1, DATE '2024-01-01', 4)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (96101, 96101, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (96101, 96101, 1, 96101)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (96101, 96101, 1, 96101)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (96101, 1, 96101, 96101, 1, DATE '2024-06-05')",
				// 30 towels of which 4 free as first issue, 1 as a previous shortage and 2 as clean load
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT, NOCHARGEFIRSTISSUE, NOCHARGEPREVSHORTAGE, CLEANLOADQTY)"
						+ " values (96101, 96101, 96101, 96101, 1, 30, 4, 1, 2)");
		// Creates product and size 96101 with the wash price of 0.8, so 23 × 0.8 gives the
		// expected 18.4.
		billedTowelWashes(96101);

		runTheWeek(961010);

		// 23 towels charged at 0.80
		assertEquals(Arrays.asList("23.0 18.4"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 96101"));
	}

	/**
	 * SPLITINVOICES 2 with a free quantity on both the product-list line and the ward's standard
	 * delivery line; only the delivery line's quantity is expected to count.
	 */
	@Test
	void aCustomerSplitOnCostCentreGetsTheFreeQuantityOfItsCostCentresDeliveryLines() throws Exception {
		// The standard delivery line belongs to distribution point 957, the ward that
		// wardAndKitchen creates, through PRODUCTLISTPERDISTRIBPOINT 957. The kitchen (958) has no
		// delivery line, so none of its 10 towels are free.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, SPLITINVOICES) values (957, 9570, 'Clinic', 1, 10, 2)",
				// the product-list line gives 5 towels a week free of charge, the ward's standard delivery line 3
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD, QTYFREEOFCHARGE, FREEQTYFREQUENCY)"
						+ " values (957, 957, 957, 957, 1, DATE '2024-01-01', 4, 5, 0)",
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY) values (957, 'WEEK957', 1)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
						+ " values (957, 957, 957, 957, 957, 1)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (957, 957)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DELIVERYSCHEME_ID, DATEACTIVE, QTYFREEOFCHARGE, FREEQTYFREQUENCY)"
						+ " values (957, 957, 957, 957, 957, DATE '2024-01-01', 3, 0)");
		// Called before wardAndKitchen only by convention; both fill rows for the same id, and the
		// run comes after both.
		billedTowelWashes(957);
		// Adds ward 957 with 20 towels and kitchen 958 with 10, so the week holds 30 washes in
		// all.
		wardAndKitchen(957);

		// Expected: 30 − 3 = 27 towels charged, at 27 × 0.8 = 21.6. Taking off the product-list
		// line's 5 instead would give 25 × 0.8 = 20.0.
		runTheWeek(9570);

		// of the 30 towels washed in the week (20 for the ward, 10 for the kitchen) the ward's delivery line gives 3 free;
		// the product-list line's 5 a week are not taken off: 27 are charged at 0.80
		assertEquals(Arrays.asList("27.0 21.6"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 957"));
	}

	/**
	 * A split on cost centre with no free quantities, to check that each cost centre gets its own
	 * invoice header.
	 */
	@Test
	void aCustomerSplitOnCostCentreGetsTheWashOfEachCostCentreOnAnInvoiceOfItsOwn() throws Exception {
		// No cost centre is inserted here; wardAndKitchen creates WARD as 960 and KITCHEN as 961.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, SPLITINVOICES) values (960, 9600, 'Care home', 1, 10, 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (960, 960, 960, 960, 1, DATE '2024-01-01', 4)");
		billedTowelWashes(960);
		// The ward's notes and the kitchen's notes lie on distribution points of different cost
		// centres, which is what the split keys on.
		wardAndKitchen(960);

		runTheWeek(9600);

		// One row per invoice line, ordered by the header's SPLITUPCODE, which carries the cost
		// centre's code: kitchen 10 × 0.8 = 8.0 and ward 20 × 0.8 = 16.0. The left join keeps a
		// line that has no COSTCENTERINVOICELINE row, so the last column would then differ instead
		// of the row being lost. The last column must equal the line amount.
		assertEquals(Arrays.asList("KITCHEN 10.0 8.0 8.0", "WARD 20.0 16.0 16.0"), TestServer.rows("select H.SPLITUPCODE, L.BILLEDQTY, L.AMOUNT, C.AMOUNT"
				+ " from INVOICEHEADER H join INVOICELINE L on L.INVOICEHEADER_ID = H.INVOICEHEADER_ID left join COSTCENTERINVOICELINE C on C.INVOICELINE_ID = L.INVOICELINE_ID"
				+ " where H.DELTOCUSTOMER_LINK_ID = 960 order by H.SPLITUPCODE"));
	}

	/**
	 * SPLITINVOICES 4 splits on cost-centre group instead, so wards of the same group share one
	 * invoice.
	 */
	@Test
	void aCustomerSplitOnCostCentreGroupGetsTheWashOfEachGroupOnAnInvoiceOfItsOwn() throws Exception {
		// Three distribution points under one department, each with its own cost centre. Two of
		// those cost centres are in group CARE and the third in SERVICES, so the split follows the
		// distribution point's cost centre rather than the department.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, SPLITINVOICES) values (963, 9630, 'Hospital', 1, 10, 4)",
				"insert into COSTCENTERGROUP (COSTCENTERGROUP_ID, CUSTOMER_ID, CODE) values (963, 963, 'CARE')",
				"insert into COSTCENTERGROUP (COSTCENTERGROUP_ID, CUSTOMER_ID, CODE) values (964, 963, 'SERVICES')",
				// two wards in the care group, the kitchen in the services group
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, COSTCENTERGROUP_ID) values (963, 963, 'WARD1', 963)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, COSTCENTERGROUP_ID) values (964, 963, 'WARD2', 963)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, COSTCENTERGROUP_ID) values (965, 963, 'KITCHEN', 964)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (963, 963, 963, 963, 1, DATE '2024-01-01', 4)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (963, 963, 1, 963)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (963, 963, 1, 963)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (964, 963, 2, 964)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (965, 963, 3, 965)",
				// 20 towels washed for the first ward, 5 for the second, 10 for the kitchen
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (963, 1, 963, 963, 1, DATE '2024-06-05')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (963, 963, 963, 963, 1, 20)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (964, 2, 963, 964, 1, DATE '2024-06-05')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (964, 964, 963, 963, 1, 5)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (965, 3, 963, 965, 1, DATE '2024-06-06')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (965, 965, 963, 963, 1, 10)");
		// Creates product and size 963 with the wash price, which the three note lines above refer
		// to.
		billedTowelWashes(963);

		runTheWeek(9630);

		// Grouping by header gives one row per invoice: CARE (20 + 5) × 0.8 = 20.0 and SERVICES 10
		// × 0.8 = 8.0. Two rows therefore mean exactly two invoices.
		assertEquals(Arrays.asList("CARE 25.0 20.0", "SERVICES 10.0 8.0"), TestServer.rows("select H.SPLITUPCODE, sum(L.BILLEDQTY), sum(L.AMOUNT)"
				+ " from INVOICEHEADER H join INVOICELINE L on L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " where H.DELTOCUSTOMER_LINK_ID = 963 group by H.INVOICEHEADER_ID, H.SPLITUPCODE order by H.SPLITUPCODE"));
	}

	/**
	 * Sales and repairs of a customer split on cost centre must follow their distribution point's
	 * cost centre, just as washes do.
	 */
	@Test
	void aCustomerSplitOnCostCentreGetsItsSaleAndItsRepairOnTheInvoiceOfTheirCostCentre() throws Exception {
		// The shirt gets product id 967, which only coincides with the kitchen's cost-centre and
		// distribution-point ids; those are separate tables, so the ids do not collide.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, SPLITINVOICES) values (966, 9660, 'Nursing home', 1, 10, 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (966, 966, 966, 966, 1, DATE '2024-01-01', 4)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (966, 'WORKWEAR', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (967, 'SHIRT', 3, 966)");
		billedTowelWashes(966);
		// Creates ward 966 and kitchen 967. The sale below points at distribution point 967 (the
		// kitchen) and the repair at 966 (the ward).
		wardAndKitchen(966);
		// two shirts sold to the kitchen at 12.50, a repair of the ward at 8.00
		TestServer.execute("insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, PROCESSBUSINESSUNIT_ID, SALESDATE, QUANTITY, SALESPRICE, AMOUNT)"
						+ " values (966, 966, 967, 967, 966, 1, DATE '2024-06-04', 2, 12.5, 25)",
				"insert into REPAIRHISTORY (REPAIRHISTORY_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, BUSINESSUNIT_ID, REPAIRDATE, QUANTITY, UNITPRICE, AMOUNT) values (966, 966, 966, 1, DATE '2024-06-04', 1, 8, 8)");

		// The sale is 2 × 12.5 = 25, stored with its amount, and the repair is 1 × 8 = 8.
		runTheWeek(9660);

		// Only line types 5 and 6 are read, so the wash lines of both invoices are left out. The
		// sale must be on the kitchen's invoice and the repair on the ward's, each with a matching
		// cost-centre line amount.
		assertEquals(Arrays.asList("KITCHEN 5 25.0 25.0", "WARD 6 8.0 8.0"), TestServer.rows("select H.SPLITUPCODE, L.INVOICELINETYPE_ID, L.AMOUNT, C.AMOUNT"
				+ " from INVOICEHEADER H join INVOICELINE L on L.INVOICEHEADER_ID = H.INVOICEHEADER_ID left join COSTCENTERINVOICELINE C on C.INVOICELINE_ID = L.INVOICELINE_ID"
				+ " where H.DELTOCUSTOMER_LINK_ID = 966 and L.INVOICELINETYPE_ID in (5, 6) order by H.SPLITUPCODE"));
	}

	/**
	 * The towel product from billedTowelWashes is inserted without PRODUCTGROUP_ID, so the sale
	 * checks that a sale is still invoiced without one.
	 */
	@Test
	void aSaleOfAProductWithoutAProductGroupIsInvoiced() throws Exception {
		// No split, so one cost centre, department and distribution point 969 are enough.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (969, 9690, 'Garage', 1, 10)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (969, 969, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (969, 969, 1, 969)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (969, 969, 1, 969)");
		billedTowelWashes(969);
		// three towels (a product of no product group) sold at 4.00
		TestServer.execute("insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, PROCESSBUSINESSUNIT_ID, SALESDATE, QUANTITY, SALESPRICE, AMOUNT)"
				+ " values (969, 969, 969, 969, 969, 1, DATE '2024-06-04', 3, 4, 12)");

		// Expected: one sale line of type 5 with 3 towels at 4, that is 12.0.
		runTheWeek(9690);

		assertEquals(Arrays.asList("3.0 12.0"), TestServer.rows("select L.BILLEDQTY, L.AMOUNT from INVOICEHEADER H join INVOICELINE L on L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " where H.DELTOCUSTOMER_LINK_ID = 969 and L.INVOICELINETYPE_ID = 5"));
	}

	/**
	 * Sales without a price of their own over two weeks, priced from a sales price list whose
	 * price changes between the two sales.
	 */
	@Test
	void salesOfTwoWeeksArePricedAtThePriceOfTheirOwnWeekWhenPricesAreDeterminedPerDate() throws Exception {
		// Ids 950 and 951 lie below the other tests' ids, so nothing else in the shared session
		// uses them.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (950, 9500, 'Garage', 1, 10)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (950, 950, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (950, 950, 1, 950)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (950, 950, 1, 950)");
		// Takes price list id 950 for the wash list, which is why the sales price list below uses
		// 951.
		billedTowelWashes(950);
		// a sales price of 4.00 that becomes 5.00 on 10 June; two towels sold without a price of their own in the week of 3 June
		// and two in the week of 10 June
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (951, 'SALES', 4)",
				"insert into GENERALSALESPRICE (GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (950, 951, 950, DATE '2024-01-01', 4)",
				"insert into GENERALSALESPRICE (GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (951, 951, 950, DATE '2024-06-10', 5)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (951, 950, 951, 4, 1, DATE '2024-01-01')",
				"insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, PROCESSBUSINESSUNIT_ID, SALESDATE, QUANTITY, SALESPRICE, AMOUNT)"
						+ " values (950, 950, 950, 950, 950, 1, DATE '2024-06-04', 2, -999, 0)",
				"insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, PROCESSBUSINESSUNIT_ID, SALESDATE, QUANTITY, SALESPRICE, AMOUNT)"
						+ " values (951, 950, 950, 950, 950, 1, DATE '2024-06-11', 2, -999, 0)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'INVOICEPRICEDETERMINATION', '2', 1)");
		// Builds its own parameters rather than using runTheWeek, because the period must span two
		// weeks so that both sales fall into it.
		InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		// Matches the customer's INVOICEFREQUENCY_ID 10, as in runTheWeek.
		param.setInvoiceFrequency(new InvoiceFrequency(10L));
		param.setMinCustomerNo(9500);
		param.setMaxCustomerNo(9500);
		// Both sale dates lie inside this period, one on each side of the date the price changes.
		param.setFromDate(Date.valueOf("2024-06-03"));
		param.setToDate(Date.valueOf("2024-06-16"));
		param.setInvoiceDate(Date.valueOf("2024-06-16"));
		param.setCutOffDate(Date.valueOf("2024-06-16"));
		param.setPwbCustomers(true);
		param.setProcessingFileName("PeriodicalRun");
		// The setting inserted above affects the pricing of every later run in the shared session,
		// so it is removed in finally even when the run throws.
		try {
			// Runs in a transaction just as runTheWeek does; only the period differs.
			TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));
		} finally {
			// Deletes by name rather than by id, since its id came from SYSTEMSETTING_SEQ.
			TestServer.execute("delete from SYSTEMSETTING where NAME = 'INVOICEPRICEDETERMINATION'");
		}

		// 2 at 4.00 and 2 at 5.00
		assertEquals(Arrays.asList("4.0 18.0"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICEHEADER H join INVOICELINE L on L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " where H.DELTOCUSTOMER_LINK_ID = 950 and L.INVOICELINETYPE_ID = 5"));
	}

	/**
	 * The customer's payment terms, billing info and activity cut off on 2 June 2024, and a towel of size L on its wash price
	 * list at 0.80 (each of the customer's id).
	 */
	private static void billedTowelWashes(long id) throws Exception {
		// Every row uses the one id for its own key and for its links, so the caller's customer,
		// product-list and note rows must use the same id for product and size. The activity is
		// cut off on the day before runTheWeek's from date, and the wash price of 0.8 reaches the
		// customer through price type 1, the same type as its list.
		TestServer.execute("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (" + id + ", 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (" + id + ", " + id + ", " + id + ")",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE)"
						+ " values (" + id + ", " + id + ", 1, 1, 1, DATE '2024-06-02')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (" + id + ", 'TOWEL', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (" + id + ", 'L')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (" + id + ", 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (" + id + ", " + id + ", " + id + ", DATE '2024-01-01', 0.8)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (" + id + ", " + id + ", " + id + ", 1, 1, DATE '2024-01-01')");
	}

	/**
	 * The customer's ward (cost centre, department and distribution point of the customer's id) washed 20 of its towels on
	 * 5 June 2024, its kitchen (the id + 1) 10 on 6 June.
	 */
	private static void wardAndKitchen(long id) throws Exception {
		// The kitchen takes the next id, so callers must leave id + 1 free in every table touched
		// here. The tests space their customer ids for this reason.
		long kitchen = id + 1;
		// Both note lines refer to the product and size of the customer's id, so billedTowelWashes
		// must also be called with that id. The kitchen's distribution point also has number 1,
		// but in its own department.
		TestServer.execute("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + id + ", " + id + ", 'WARD')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + kitchen + ", " + id + ", 'KITCHEN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (" + kitchen + ", " + id + ", 2, " + kitchen + ")",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (" + kitchen + ", " + kitchen + ", 1, " + kitchen + ")",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (" + id + ", 1, " + id + ", " + id + ", 1, DATE '2024-06-05')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (" + id + ", " + id + ", " + id + ", " + id + ", 1, 20)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (" + kitchen + ", 2, " + id + ", " + kitchen + ", 1, DATE '2024-06-06')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (" + kitchen + ", " + kitchen + ", " + id + ", " + id + ", 1, 10)");
	}

	/** The weekly run of the week of 3 June 2024 for the one customer number. */
	private static void runTheWeek(long customerNumber) throws Exception {
		// Passes the one number as both bounds, so only that customer is invoiced.
		runTheWeek(customerNumber, customerNumber);
	}

	/** The weekly run of the week of 3 June 2024 for the customer numbers from to. */
	static void runTheWeek(long fromCustomerNumber, long toCustomerNumber) throws Exception {
		// Package-visible and static, so the range form can be called outside this class as well.
		InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		// Matches the INVOICEFREQUENCY_ID 10 given to every customer in this class.
		param.setInvoiceFrequency(new InvoiceFrequency(10L));
		param.setMinCustomerNo(fromCustomerNumber);
		param.setMaxCustomerNo(toCustomerNumber);
		// A seven-day period, from and to inclusive, that contains every delivery, sale and repair
		// date the weekly tests seed.
		param.setFromDate(Date.valueOf("2024-06-03"));
		param.setToDate(Date.valueOf("2024-06-09"));
		param.setInvoiceDate(Date.valueOf("2024-06-09"));
		param.setCutOffDate(Date.valueOf("2024-06-09"));
		// Set on every run in these tests, like the invoice and cut-off dates at the end of the
		// week.
		param.setPwbCustomers(true);
		param.setProcessingFileName("PeriodicalRun");
		// The invoice generation runs in a transaction under the name "CustomerMgr"; the tests
		// read its rows back only after it has returned.
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));
	}
}
