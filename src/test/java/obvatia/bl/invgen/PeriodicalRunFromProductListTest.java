/*
 * Starts periodical runs for one customer each through the customer manager, then reads back the
 * invoice lines and log files they leave. It also calls the invoice-header data layer directly to
 * see which earlier invoice counts for which activity. runJune builds the parameters and runs them
 * in one transaction. The tests share the session opened before them and keep apart by their own
 * customer ids, which every query filters on.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.product.Activity;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;

/**
 * A periodical run of the new mechanism, as the customer manager starts it, invoices the washes
 * that the delivery notes of the period delivered of a product on the customer's product list, at
 * the customer's wash price. A charge of no amount makes no line.
 */
class PeriodicalRunFromProductListTest {

	@BeforeAll
	static void openSession() throws Exception {
		// Opened first, because runJune takes the business unit of the current session.
		TestServer.openSession("periodicalrun");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theWashesDeliveredOfAProductListLineAreInvoicedAtItsPrice() throws Exception {
		// Line type 2 is put on plant 1 in this test itself, with sequence 1. The product-list
		// line has billing method 4 and a type 1 wash price list at 0.8, and both packing notes
		// fall inside the run period.
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'DEBUG_LEVEL', '5', 1)", "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (950, 9500, 'Hotel', 1, 110)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (950, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (950, 950, 950)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (950, 950, 1, 1, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (950, 950, 'MAIN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (950, 1, 2, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (950, 'TOWEL', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (950, 'L')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (950, 950, 950, 950, 1, DATE '2024-01-01', 4)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (950, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (950, 950, 950, DATE '2024-01-01', 0.8)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (950, 950, 950, 1, 1, DATE '2024-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (950, 950, 1, 950)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (950, 950, 1, 950)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (950, 1, 950, 950, 1, DATE '2024-06-05')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (951, 2, 950, 950, 1, DATE '2024-06-12')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (950, 950, 950, 950, 1, 30)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (951, 951, 950, 950, 1, 20)");

		// The check sums every line of customer 950 with no line type filter, so any other line
		// would change the totals. Worked: 30 + 20 gives 50 pieces, and 50 × 0.8 gives 40.0.
		runJune(9500);

		// 30 and 20 towels washed at 0.80
		assertEquals(Arrays.asList("50.0 40.0"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 950"));
	}

	@Test
	void aChargeOfNothingIsLeftOffTheInvoiceOfTheCustomersOtherCharges() throws Exception {
		// Customer 956 has no product list and no deliveries; its only charges are the two
		// miscellaneous ones inserted below.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (956, 9560, 'Lodge', 1, 110)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (956, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (956, 956, 956)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (956, 956, 1, 1, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (956, 956, 'MAIN')",
				// the plant's soil weight (without one of types 1 to 4 a run has none) and miscellaneous line types
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (956, 15, 0), (957, 3, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (956, 1, 956, 2), (957, 1, 957, 3)",
				// an extra of 5.00 and a sample given free, both in June
				"insert into MISCELLANEOUSCHARGE (MISCELLANEOUSCHARGE_ID, CUSTOMER_ID, CREATIONDATE, DESCRIPTION, QUANTITY, PRICE, AMOUNT)"
						+ " values (956, 956, DATE '2024-06-10', 'Extra', 1, 5, 5), (957, 956, DATE '2024-06-20', 'Sample', 1, 0, 0)");

		// The check reads every line of the customer, so the single expected row also rules out
		// any line besides the extra.
		runJune(9560);

		// the extra alone: without the setting for lines of no amount, the free sample makes no line
		assertEquals(Arrays.asList("Extra 5.0"), TestServer.rows("select L.DESCRIPTION, L.AMOUNT from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 956"));
	}

	@Test
	void aCustomerWhosePeriodWasAlreadyInvoicedIsSkippedAndListedAsNotInvoiced() throws Exception {
		// The existing invoice 77 has the same business unit and customer and covers exactly the
		// run's from and to dates.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (952, 9520, 'Inn', 1, 110)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (952, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (952, 952, 952)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (952, 952, 'MAIN')",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (952, 952, 1, 1, 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICETYPE, BUSINESSUNIT_ID, DELTOCUSTOMER_LINK_ID, STARTDATE, ENDDATE)"
						+ " values (952, 77, 1, 1, 1, 952, DATE '2024-06-01', DATE '2024-06-30')");

		// One second back, so a log stamped in the same second as the run still passes the
		// lastModified check.
		long start = System.currentTimeMillis() - 1000;
		runJune(9520);

		// Still one invoice, and it is 77, so the run added none for this customer.
		assertEquals(Arrays.asList("1 77"), TestServer.rows("select count(*), max(INVOICENUMBER) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 952"));
		String notInvoiced = "";
		// Only NotInvoicedCustomers files written since the start are read, so older lists don't
		// count.
		for (File log : new File("logs", "INVOICE").listFiles((folder, name) -> name.startsWith("NotInvoicedCustomers")))
			if (log.lastModified() >= start)
				notInvoiced += new String(Files.readAllBytes(log.toPath()));
		// The entry has the customer number and the name separated by semicolons. The collected
		// text is the failure message, so a miss shows what was listed.
		assertTrue(notInvoiced.contains("9520;Inn;"), notInvoiced);
	}

	@Test
	void onAnInvoicePerActivityOnlyTheInvoicesOfItsActivitiesCount() throws Exception {
		// Only the header and its activity row exist, because the data layer is called directly.
		// Invoice 78 covers the month for activity 1 and records the next month as its next
		// period.
		TestServer.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICETYPE, BUSINESSUNIT_ID, DELTOCUSTOMER_LINK_ID, STARTDATE, ENDDATE,"
						+ " NEXTPERIODSTARTDATE, NEXTPERIODENDDATE) values (954, 78, 1, 1, 1, 954, DATE '2024-06-01', DATE '2024-06-30', DATE '2024-07-01', DATE '2024-07-31')",
				"insert into ACTIVITYPERINVOICE (ACTIVITYPERINVOICE_ID, INVOICEHEADER_ID, ACTIVITY_ID) values (954, 954, 1)");
		// The two activity lists differ only in the activity: 1 is named by the invoice, and 954
		// has no ACTIVITYPERINVOICE row.
		CustomerActivities washing = new CustomerActivities();
		washing.setActivity(new Activity(1));
		CustomerActivities mats = new CustomerActivities();
		mats.setActivity(new Activity(954));
		// existsGeneratedInvoice answers with the invoice number, or -1 when none counts, as the
		// expected 78, 78 and -1 show.
		IPDInvoiceHeader pdInvoiceHeader = Main.getBean(IPDInvoiceHeader.class);

		// the June invoice closed the washing: it stands for the washing, for all activities, not for the mats
		assertEquals(Arrays.asList(78L, 78L, -1L), TestServer.inTransaction("InvoiceGenerator", () -> Arrays.asList(
				pdInvoiceHeader.existsGeneratedInvoice(954, -1, Date.valueOf("2024-06-01"), Date.valueOf("2024-06-30"), new ArrayList<>(Arrays.asList(washing))),
				pdInvoiceHeader.existsGeneratedInvoice(954, -1, Date.valueOf("2024-06-01"), Date.valueOf("2024-06-30"), null),
				pdInvoiceHeader.existsGeneratedInvoice(954, -1, Date.valueOf("2024-06-01"), Date.valueOf("2024-06-30"), new ArrayList<>(Arrays.asList(mats))))));
		// The previous invoice is found for the washing and not for the mats. The invoice in
		// advance, looked up for the next period the header records, is likewise found for the
		// washing only.
		assertEquals(Arrays.asList(true, false, true, false), TestServer.inTransaction("InvoiceGenerator", () -> Arrays.asList(
				pdInvoiceHeader.getPreviousGeneratedInvoice(954, -1, null, false, -1, new ArrayList<>(Arrays.asList(washing))) != null,
				pdInvoiceHeader.getPreviousGeneratedInvoice(954, -1, null, false, -1, new ArrayList<>(Arrays.asList(mats))) != null,
				pdInvoiceHeader.getGeneratedInvoiceInAdvance(954, -1, Date.valueOf("2024-07-01"), Date.valueOf("2024-07-31"), new ArrayList<>(Arrays.asList(washing))) != null,
				pdInvoiceHeader.getGeneratedInvoiceInAdvance(954, -1, Date.valueOf("2024-07-01"), Date.valueOf("2024-07-31"), new ArrayList<>(Arrays.asList(mats))) != null)));
	}

	private static void runJune(long customerNumber) throws Exception {
		// The same parameters as juneRun in PeriodicalRentTest, except that no cut-off date is set
		// and every run logs under the one name PeriodicalRun.
		InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		param.setInvoiceFrequency(new InvoiceFrequency(110L));
		// Equal min and max narrow the run to the one customer.
		param.setMinCustomerNo(customerNumber);
		param.setMaxCustomerNo(customerNumber);
		param.setFromDate(Date.valueOf("2024-06-01"));
		param.setToDate(Date.valueOf("2024-06-30"));
		param.setInvoiceDate(Date.valueOf("2024-06-30"));
		param.setPwbCustomers(true);
		param.setProcessingFileName("PeriodicalRun");
		// The run happens in a transaction named for the customer manager, and the caller's
		// queries read its lines after it returns.
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));
	}
}
