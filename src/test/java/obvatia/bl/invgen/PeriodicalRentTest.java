/*
 * Runs the periodical invoicing for one customer at a time and checks the rent, replacement and
 * price-list-priority lines it writes. It also calls the price helper directly for rent discounts
 * and round-trips a plant invoice frequency through the billing manager. All tests share one
 * session and the plant line types seeded when it opens. Each test inserts its own customer under
 * distinct ids, and every query filters on that customer, so tests don't read each other's lines.
 * juneRun builds the run parameters, and runLog gathers the log files a run wrote.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.BillingMgr;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;

/**
 * A periodical run of the new mechanism charges rent for what the delivery notes of the period delivered of a
 * product-list line billed on its deliveries, at the customer's rent price; a cut-off run leaves out the customers
 * invoiced in advance. The rent from rental quantity adjustments reads the correction date of the plant's invoice
 * frequency.
 */
class PeriodicalRentTest {

	@BeforeAll
	static void openSession() throws Exception {
		// Opened first, because the inserts that follow need it, and so does the business unit
		// that juneRun takes from the current session.
		TestServer.openSession("periodicalrent");
		// Line type 1, which every rent assertion filters on, and type 9 are put on plant 1 once
		// for all tests of the class.
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 0)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (9, 9, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (990, 1, 1, 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (991, 1, 9, 2)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theDeliveriesOfTheProductListLineAreChargedAtItsRentPrice() throws Exception {
		// Customer 990 starts with RENTPERIOD 1 and has a CUTOFFDATE on its activity. The packing
		// note falls inside the run period, and its line carries the same product, size and
		// finishing method as the product-list line.
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'DEBUG_LEVEL', '6', 1)", "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, RENTPERIOD) values (990, 9900, 'Clinic', 1, 110, 1)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (990, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (990, 990, 990)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (990, 990, 1, 1, 1, DATE '2024-05-31')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (990, 990, 'MAIN')",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (990, 'LINEN', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (990, 'SHEET', 1, 990)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (990, 'L')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (990, 990, 990, 990, 1, DATE '2024-01-01', 2)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (990, 'RENT', 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (990, 990, 990, DATE '2024-01-01', 0.25)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (990, 990, 990, 2, 1, DATE '2024-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (990, 990, 1, 990)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (990, 990, 1, 990)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (990, 1, 990, 990, 1, DATE '2024-06-05')",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (990, 1, 3, 1)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (990, 990, 990, 990, 1, 40)");

		// The run is narrowed to customer number 9900. Its own file name keeps its log apart from
		// the other runs' logs.
		InvoiceParametersForPeriodicalInvoiceDTO param = juneRun(9900, "PeriodicalRent");
		// Joining through INVOICEHEADER restricts the sums to invoices delivered to customer 990,
		// and the line type filter keeps only type 1.
		String rentLines = "select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 990 and L.INVOICELINETYPE_ID = 1";
		// a customer invoiced in advance (rent period 1) is not one of a cut-off run's
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));
		// With no matching line both sums are SQL null, and rows renders them as the text null, so
		// this row means the first run wrote no rent line.
		assertEquals(Arrays.asList("null null"), TestServer.rows(rentLines));
		// Clearing the advance rent period is the only change between the two runs.
		TestServer.execute("update CUSTOMER set RENTPERIOD = 0 where CUSTOMER_ID = 990");
		// The same parameters run again. Because the first run wrote no type 1 line, nothing from
		// it adds to the sums below.
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));

		// Worked: 40 delivered at 0.25 gives a billed quantity of 40 and an amount of 10.0.
		assertEquals(Arrays.asList("40.0 10.0"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 990 and L.INVOICELINETYPE_ID = 1"));
	}

	/** A delivered note line's replaced pieces are charged at the customer's replacement price on a replacement line (type 7). */
	@Test
	void aNoteLinesReplacedPiecesAreChargedAtTheReplacementPrice() throws Exception {
		// Line type 7 is put on plant 1 here with sequence 3, because the class setup registers
		// only types 1 and 9. The ids in the 96601 range keep clear of the other tests' customers.
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (7, 7, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96601, 1, 7, 3)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, RENTPERIOD) values (96601, 966010, 'Hotel', 1, 110, 0)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (96601, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (96601, 96601, 96601)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (96601, 96601, 1, 1, 1, DATE '2024-05-31')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (96601, 96601, 'MAIN')",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (96601, 'LINEN', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (96601, 'PILLOW', 1, 96601)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96601, 'M')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (96601, 96601, 96601, 96601, 1, DATE '2024-01-01', 1)",
				// rent 0.25, replacement 12.00
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (96601, 'RENT', 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (96601, 96601, 96601, DATE '2024-01-01', 0.25)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (96601, 96601, 96601, 2, 1, DATE '2024-01-01')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (96602, 'REPLACE', 3)",
				"insert into GENERALREPLACEMENTPRICE (GENERALREPLACEMENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (96602, 96602, 96601, DATE '2024-01-01', 12)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (96602, 96601, 96602, 3, 1, DATE '2024-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (96601, 96601, 1, 96601)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (96601, 96601, 1, 96601)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (96601, 3, 96601, 96601, 1, DATE '2024-06-05')",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (96601, 1, 3, 1)",
				// 40 pillows delivered, 3 of them replacing lost ones
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT, REPLACEMENTQTY)"
						+ " values (96601, 96601, 96601, 96601, 1, 40, 3)");

		InvoiceParametersForPeriodicalInvoiceDTO param = juneRun(966010, "PeriodicalRentReplacement");
		// Only the type 7 line is asserted below; the lines of other types for this customer are
		// not checked.
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));

		// 3 replaced at 12.00
		assertEquals(Arrays.asList("3.0 36.0"), TestServer.rows("select L.BILLEDQTY, L.AMOUNT from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 96601 and L.INVOICELINETYPE_ID = 7"));
	}

	/**
	 * Where prices go by the delivery date (price determination 2), a periodical run prices the line from the
	 * customer's rent price lists by their priority: the list of priority 1 before the one of priority 2.
	 */
	@Test
	void withPriceDeterminationByDateTheRentComesFromThePriceListOfTheBestPriority() throws Exception {
		// RENT-B (priority 2, 0.25) is inserted before RENT-A (priority 1, 0.3), so taking the
		// first list found and taking the best priority give different amounts. The
		// INVOICEPRICEDETERMINATION setting of 2 for plant 1 comes last, just before the run.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, RENTPERIOD) values (992, 9920, 'Hotel', 1, 110, 0)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (992, 'N14', 14)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (992, 992, 992)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (992, 992, 1, 1, 1, DATE '2024-05-31')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (992, 992, 'MAIN')",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (992, 'TOWELS', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (992, 'TOWEL', 1, 992)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (992, 'XL')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (992, 992, 992, 992, 1, DATE '2024-01-01', 2)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (992, 'RENT-B', 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (992, 992, 992, DATE '2024-01-01', 0.25)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (992, 992, 992, 2, 2, DATE '2024-01-01')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (993, 'RENT-A', 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (993, 993, 992, DATE '2024-01-01', 0.3)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (993, 992, 993, 2, 1, DATE '2024-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (992, 992, 1, 992)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (992, 992, 1, 992)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (992, 2, 992, 992, 1, DATE '2024-06-05')",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (992, 1, 3, 1)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (992, 992, 992, 992, 1, 40)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'INVOICEPRICEDETERMINATION', '2', 1)");
		// The run has to read the setting inserted above, so it happens before the finally block
		// removes it.
		InvoiceParametersForPeriodicalInvoiceDTO param = juneRun(9920, "PeriodicalRentByDate");
		try {
			TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));
		} finally {
			// Deleting in finally, even when the run throws, keeps price determination 2 out of
			// the other tests' runs in the same session.
			TestServer.execute("delete from SYSTEMSETTING where NAME = 'INVOICEPRICEDETERMINATION'");
		}

		// 40 towels at 0.30 of RENT-A (priority 1), not at 0.25 of RENT-B (priority 2)
		assertEquals(Arrays.asList("40.0 12.0"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 992 and L.INVOICELINETYPE_ID = 1"));
	}

	/**
	 * The rent from rental quantity adjustments (behind the INVOICEPERACTIVITY licence module) takes the rent
	 * discounts of the customer's discount lists in force between the dates and keeps, of two that start on the same
	 * day, the later one: those of the list of priority 2 come before those of priority 1, so that priority 1 wins.
	 */
	@Test
	void theRentFromQuantityAdjustmentsFindsTheDiscountsOfTheCustomersDiscountLists() throws Exception {
		// List 996 (priority 2) holds a discount of 5. List 997 (priority 1) holds 10 from the
		// same start day and 15 from a day inside the asked range. No run takes place, so the
		// customer needs no billing data and the product no group.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (996, 9960, 'Care home', 1, 110)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (996, 'GOWN', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (996, 'M')",
				"insert into GENERALDISCOUNTLIST (GENERALDISCOUNTLIST_ID, CODE, DISCOUNTTYPE) values (996, 'RENT-LOW', 2), (997, 'RENT-HIGH', 2)",
				"insert into DISCOUNTLISTPERCUSTOMER (DISCOUNTLISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALDISCOUNTLIST_ID, DISCOUNTTYPE, PRIORITY, DATEACTIVE)"
						+ " values (996, 996, 996, 2, 2, DATE '2024-01-01'), (997, 996, 997, 2, 1, DATE '2024-01-01')",
				"insert into GENERALRENTDISCOUNT (GENERALRENTDISCOUNT_ID, GENERALDISCOUNTLIST_ID, PRODUCT_ID, STARTDATE, DISCOUNT)"
						+ " values (996, 996, 996, DATE '2024-01-01', 5), (997, 997, 996, DATE '2024-01-01', 10), (998, 997, 996, DATE '2024-06-20', 15)");
		// The product-list line is built in memory and never inserted. Only its own id and the ids
		// of its customer, product, size and finishing method are set.
		ProductListPerCustomer plpc = new ProductListPerCustomer(996);
		plpc.setCustomer(new Customer(996));
		plpc.setProduct(new Product(996));
		plpc.setSizeDefinition(new SizeDefinition(996));
		plpc.setFinishingMethod(new FinishingMethod(1));
		// The asked range begins after the 5 and the 10 took effect and before the 15 starts, so
		// all three are in force during it.
		Date fromDate = Date.valueOf("2024-06-10");
		Date toDate = Date.valueOf("2024-06-30");
		IPricesPDHelper pdPrices = Main.getBean(IPricesPDHelper.class);

		// The list is filled inside the lambda. The reference stays effectively final while the
		// list carries the results out of the transaction.
		List<String> discounts = new ArrayList<String>();
		TestServer.inTransaction("InvoiceGenerator", () -> {
			// Type 2 matches the DISCOUNTTYPE of both customer lists, and the expected result
			// holds discounts from both.
			ArrayList discountLists = pdPrices.getAllActivePriceLists(plpc.getCustomer(), 2, fromDate, false);
			// 110 is the same invoice frequency id that the customer row carries.
			for (Object discount : pdPrices.findInvFreqRelatedPrice(discountLists, plpc, fromDate, toDate, 110, true, false, false, false, Date.valueOf("2024-06-01")))
				discounts.add(((GenericDiscount) discount).getDiscount() + " " + ((GenericDiscount) discount).getStartDate());
			// The return null compiles only because inTransaction's body yields a value.
			return null;
		});
		// Worked: 5 and 10 share a start day and come in that order, priority 2 first, so 10 of
		// priority 1 is the later one and is kept. 15 follows with its later start.
		assertEquals(Arrays.asList("5.0 2024-01-01", "10.0 2024-01-01", "15.0 2024-06-20"), discounts);
	}

	/** A run of the residential services only (PWB selection 1) takes only the customers with residential settings. */
	@Test
	void aResidentialRunTakesOnlyTheCustomersWithResidentialSettings() throws Exception {
		// Customer 79951 has no payment terms and no deliveries, because the test checks only
		// whether the run processes the customer, and it checks that through the log.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, RENTPERIOD) values (79951, 79951, 'Residence', 1, 110, 0)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (79951, 79951)", "insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (79951, 79951, 'MAIN')",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (79951, 79951, 1, 1, 1, DATE '2024-05-31')");
		// The one second of margin lets a log written just after this point still pass runLog's
		// lastModified check where file times are coarse.
		long start = System.currentTimeMillis() - 1000;
		InvoiceParametersForPeriodicalInvoiceDTO withoutSettings = juneRun(79951, "ResidentialRunWithoutSettings");
		// PWB selection 1 is set on both runs, so the residential settings row is the only
		// difference between them.
		withoutSettings.setPwbSelection(1);
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(withoutSettings));
		// Inserted between the runs: the first run sees the customer without residential settings,
		// the second with them.
		TestServer.execute("insert into CUSTOMERRESIDENTIALSETTINGS (CUSTOMERRESIDENTIALSETTINGS_ID, CUSTOMER_ID) values (79951, 79951)");
		// A second file name lets runLog tell the two runs' logs apart by prefix.
		InvoiceParametersForPeriodicalInvoiceDTO withSettings = juneRun(79951, "ResidentialRunWithSettings");
		withSettings.setPwbSelection(1);
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(withSettings));

		assertEquals(Arrays.asList(false, true), Arrays.asList(runLog("ResidentialRunWithoutSettings", start).contains("Process customer: 79951"),
				runLog("ResidentialRunWithSettings", start).contains("Process customer: 79951")));
	}

	@Test
	void aPlantsInvoiceFrequencyKeepsItsCorrectionDate() throws Exception {
		BillingMgr mgr = Main.getBean(BillingMgr.class);
		PlantInvoiceFrequency plantInvoiceFrequency = new PlantInvoiceFrequency();
		plantInvoiceFrequency.setPlant(new Plant(99001));
		plantInvoiceFrequency.setInvoiceFrequency(new InvoiceFrequency(110L));
		// The frequency is created without a correction date and the date is saved through the
		// update, so the update path is what the load below checks.
		TestServer.inTransaction("BillingMgr", () -> mgr.genericCreate(plantInvoiceFrequency));
		plantInvoiceFrequency.setCorrectionDate(Date.valueOf("2024-06-15"));
		TestServer.inTransaction("BillingMgr", () -> { mgr.genericUpdate(plantInvoiceFrequency); return null; });

		// A fresh object keyed by the same plant and invoice frequency, so its correction date can
		// only come from what the load reads.
		PlantInvoiceFrequency loaded = new PlantInvoiceFrequency();
		loaded.setPlant(new Plant(99001));
		loaded.setInvoiceFrequency(new InvoiceFrequency(110L));
		TestServer.inTransaction("BillingMgr", () -> { mgr.genericLoadInfo(loaded); return null; });
		assertEquals(Date.valueOf("2024-06-15"), loaded.getCorrectionDate());
	}

	/** The run logs (logs/INVOICE) of the file name written since the time. */
	private static String runLog(String processingFileName, long since) throws IOException {
		String text = "";
		// The underscore stops a name from matching a longer one, so PeriodicalRent_ doesn't match
		// a PeriodicalRentByDate file. The lastModified check drops files of the same name from
		// earlier runs.
		for (File log : new File("logs", "INVOICE").listFiles((folder, name) -> name.startsWith(processingFileName + "_")))
			if (log.lastModified() >= since)
				text += new String(Files.readAllBytes(log.toPath()));
		return text;
	}

	/** The monthly run of June 2024 for the one customer number, logged under the file name. */
	private static InvoiceParametersForPeriodicalInvoiceDTO juneRun(long customerNumber, String processingFileName) {
		InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
		// Takes the business unit from the current session, so this works only after openSession.
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		// 110 matches the INVOICEFREQUENCY_ID of every customer the tests insert.
		param.setInvoiceFrequency(new InvoiceFrequency(110L));
		param.setMinCustomerNo(customerNumber);
		param.setMaxCustomerNo(customerNumber);
		param.setFromDate(Date.valueOf("2024-06-01"));
		param.setToDate(Date.valueOf("2024-06-30"));
		param.setInvoiceDate(Date.valueOf("2024-06-30"));
		// The cut-off date is what makes this a cut-off run, which the first test relies on to
		// leave out a customer invoiced in advance. runJune in PeriodicalRunFromProductListTest
		// sets none.
		param.setCutOffDate(Date.valueOf("2024-06-30"));
		param.setPwbCustomers(true);
		param.setProcessingFileName(processingFileName);
		return param;
	}
}
