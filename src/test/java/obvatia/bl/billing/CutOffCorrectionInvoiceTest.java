/*
 * Drives the cut-off correction of a customer billed in advance and checks the cut-off date the
 * customer manager computes. The correction is reached four ways: through the customer manager's
 * update on the old mechanism and on the new one, through the credit correction call itself, and
 * through the correction generator. Setup and checks go through the helpers here, which take their
 * own connections from the transaction manager's data source rather than the test session. The old
 * mechanism is chosen by writing the server's properties file only for the length of the calls, so
 * the other tests run without it.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ICustomerMgr;
import obvatia.dal.TransactionManager;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

/**
 * When a customer billed in advance has its cut-off date moved back, the correction invoice credits the rent that was
 * billed for the days after the new cut-off date.
 */
class CutOffCorrectionInvoiceTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("cutoffcorrection");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	/**
	 * Runs the statements in the given order on one Statement. The connection and statement close
	 * when the loop ends or a statement throws.
	 */
	private static void execute(String... statements) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			for (String sql : statements)
				stmt.execute(sql);
		}
	}

	/**
	 * Returns the first column of the first row as a double. A sum over no rows is SQL null, which
	 * getDouble returns as 0, so a missing correction fails the assertion as 0 rather than
	 * throwing.
	 */
	private static double number(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getDouble(1);
		}
	}

	/** A customer billed monthly in advance whose February rent (24) stands invoiced, with its cut-off date at the end of February. */
	private static void rentedInAdvance(long customerID) throws Exception {
		// Every row is keyed by the customer id, so each test needs its own id. The original
		// invoice header and its line reuse that id, which is why the checks leave out
		// INVOICEHEADER_ID equal to the customer id and see only the correction. The line type,
		// plant line type and product are shared by all callers, so they are merged by key and a
		// second call does not fail on a duplicate. The line is 12 x 2 = 24.
		execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (" + customerID + ", " + customerID * 10 + ", 'Rented in advance', 1, 110, DATE '2026-01-01')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (" + customerID + ", " + customerID + ")",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE)"
						+ " values (" + customerID + ", " + customerID + ", 1, 1, 1, DATE '2026-02-28')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + customerID + ", " + customerID + ", 'MAIN')",
				"merge into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) key (INVOICELINETYPE_ID) values (1, 1, 0)",
				"merge into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) key (PLANTINVOICELINETYPE_ID) values (991, 1, 1, 1)",
				"merge into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) key (PRODUCT_ID) values (991, 'COAT', 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (" + customerID + ", 1, " + customerID + ", DATE '2026-02-01', DATE '2026-02-28')",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, BILLEDQTY, PRICE, AMOUNT) values (" + customerID + ", " + customerID + ", 'P', 1, 991, 12, 2, 24)");
	}

	@Test
	void theRentBilledAfterTheNewCutOffDateIsCredited() throws Exception {
		rentedInAdvance(991);
		correctOnTheOldMechanism(991, "2026-02-14");

		// 14 of February's 28 days are credited
		assertEquals(-12, number("select sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 991 and H.INVOICEHEADER_ID <> 991"), 0.001);
		// The correction header's PREBILLAMOUNT carries the same credit as its lines: 24 x 14 / 28
		// = 12, stored as -12.
		assertEquals(-12, number("select PREBILLAMOUNT from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 991 and INVOICEHEADER_ID <> 991"), 0.001);
	}

	@Test
	void aSecondCorrectionOnTheOldMechanismIsRefusedWhileTheFirstIsNotFinalized() throws Exception {
		rentedInAdvance(994);
		// the first correction stands not finalized: the second is refused with its message
		correctOnTheOldMechanism(994, "2026-02-14", "2026-02-07");

		// Only one correction exists for 994, at -12 from the first date; the second date adds
		// none. The cast makes the row read -12.0.
		assertEquals(Arrays.asList("-12.0"), TestServer.rows("select cast(PREBILLAMOUNT as double) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 994 and INVOICEHEADER_ID <> 994"));
		// The refusal is read from the job log. The filter also takes any line containing ERROR,
		// so an error logged by either store would change the list.
		assertEquals(Arrays.asList("There are invoices that are not finalized. No invoice generated per customer"),
				TestServer.rows("select MESSAGE from ABSLOGPROCESSJOBLINE where MESSAGE like '%not finalized%' or MESSAGE like '%ERROR%'"));
	}

	/** The customer, loaded as the customer dialog loads it, is stored with each new cut-off date in turn on a plant of the old invoice mechanism. */
	private static void correctOnTheOldMechanism(long customerID, String... cutOffDates) throws Exception {
		// a plant on the old invoice mechanism says so in the server's settings
		Path settings = Paths.get(ServerMgr.PROPERTIES_FILE);
		// Files.copy refuses a target that already exists. The finally deletes the written file
		// even when a store throws, so later tests run without the old-mechanism setting.
		try (InputStream given = Main.class.getResourceAsStream("/" + ServerMgr.PROPERTIES_FILE)) {
			Files.copy(given, settings);
			// The leading newline keeps the setting on its own line even when the copied file does
			// not end with one.
			Files.write(settings, "\nREDESIGN_EU=NO\n".getBytes(), StandardOpenOption.APPEND);
			// Each date is stored with a fresh load of the customer, in the order given, so the
			// second store starts from what the first one saved.
			for (String cutOffDate : cutOffDates) {
				storeNewCutOffDate(customerID, cutOffDate);
			}
		} finally {
			Files.delete(settings);
		}
	}

	/** The customer, loaded as the customer dialog loads it, is stored on the monthly frequency (110) with the new cut-off date. */
	private static void storeNewCutOffDate(long customerID, String cutOffDate) throws Exception {
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customerID, Customer.class);
		customer.setInvoiceFrequency((InvoiceFrequency) ProxyAppServer.getInstance().getBillingMgr().genericLoad(110, InvoiceFrequency.class));
		customer.setNewCutOffDate(Date.valueOf(cutOffDate));
		// The correction is started inside this update; the tests see it only through the invoice
		// rows it leaves.
		ProxyAppServer.getInstance().getCustomerMgr().updateCustomer(customer, false, false, false, false, "75", false, false);
	}

	@Test
	void theNewMechanismCreditsTheRentBilledAfterTheNewCutOffDate() throws Exception {
		rentedInAdvance(993);
		// No properties file is written here, so the new mechanism runs. It gives the same credit
		// of 24 x 14 / 28 = 12.
		storeNewCutOffDate(993, "2026-02-14");

		assertEquals(-12, number("select sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 993 and H.INVOICEHEADER_ID <> 993"), 0.001);
	}

	@Test
	void theInvoicesInAdvanceSplitUpPerActivityAreCreditedOnce() throws Exception {
		// the February invoice billed March in advance, split up per activity in two invoices
		rentedInAdvance(98001);
		// The original invoice becomes a numbered invoice with split-up code 1 and a next period.
		// 98002 copies its header with code 2 and gets one line of 6 x 2 = 12. The lines of both
		// invoices get subtype 7.
		execute("update INVOICEHEADER set INVOICENUMBER = 98001, INVOICEDATE = DATE '2026-02-01', INVOICETYPE = 4, BUSINESSUNIT_ID = 1, BILLTOCUSTOMER_LINK_ID = 98001,"
				+ " INVOICEFREQUENCY_ID = 110, NEXTPERIODSTARTDATE = DATE '2026-03-01', NEXTPERIODENDDATE = DATE '2026-03-31', SPLITUPCODE = '1' where INVOICEHEADER_ID = 98001",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID,"
						+ " INVOICEFREQUENCY_ID, STARTDATE, ENDDATE, NEXTPERIODSTARTDATE, NEXTPERIODENDDATE, SPLITUPCODE) select 98002, 98002, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE,"
						+ " BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, INVOICEFREQUENCY_ID, STARTDATE, ENDDATE, NEXTPERIODSTARTDATE, NEXTPERIODENDDATE, '2'"
						+ " from INVOICEHEADER where INVOICEHEADER_ID = 98001",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, BILLEDQTY, PRICE, AMOUNT) values (98002, 98002, 'P', 1, 991, 6, 2, 12)",
				"update INVOICELINE set INVOICELINESUBTYPE = 7 where INVOICEHEADER_ID in (98001, 98002)");

		// two cut-off changes, each crediting the invoices in advance as updateCustomer does behind its module check
		for (int change = 0; change < 2; change++) {
			// Each pass runs in its own TestServer.inTransaction call on a Customer built from the
			// id alone. After two passes the assertion expects exactly one credit per invoice for
			// its full amount, -24 and -12, read as one text row per credit header sorted as text.
			TestServer.inTransaction("CustomerMgr", () -> {
				Main.getBean(ICustomerMgr.class).createCreditCorrectionInvoicesHTS_New(new Customer(98001L), "75");
				return null;
			});
		}

		// each invoice is credited once
		assertEquals(Arrays.asList("Credit 98001 -24.0", "Credit 98002 -12.0"), TestServer.rows("select H.INVOICECOMMENTS || ' ' || cast(sum(L.AMOUNT) as double)"
				+ " from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 98001 and H.INVOICEHEADER_ID not in (98001, 98002)"
				+ " group by H.INVOICEHEADER_ID, H.INVOICECOMMENTS order by 1"));
	}

	@Test
	void aCustomerWithoutActivitiesIsCutOffBeforeThePeriodOfItsFrequency() throws Exception {
		// Neither customer has activity rows: 995 has frequency 10 and 996 has frequency 110.
		execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (995, 9950, 'Weekly', 1, 10, DATE '2026-01-01')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (996, 9960, 'Monthly', 1, 110, DATE '2026-01-01')");
		// The expected dates come from the clock, so the rule is checked on whatever day the test
		// runs. Both sides go through java.sql.Date.toString, which prints only the date, so the
		// milliseconds returned by getCutOffDate are compared by day.
		Date today = new Date(System.currentTimeMillis());

		// invoiced per activity: the day before this week for the weekly customer, before this month for the monthly one
		assertEquals(ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(today), -1).toString(),
				new Date(ProxyAppServer.getInstance().getCustomerMgr().getCutOffDate(995, 1, null, null, true)).toString());
		assertEquals(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusMonths(today, -1)).toString(),
				new Date(ProxyAppServer.getInstance().getCustomerMgr().getCutOffDate(996, 1, null, null, true)).toString());
	}

	@Test
	void aCustomerThatTheRunDoesNotFindIsRefused() throws Exception {
		// billed weekly, asked for with the monthly frequency: the run finds no such customer to invoice
		execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (992, 9920, 'Weekly', 1, 10, DATE '2026-01-01')");
		// The Customer is built, not loaded, and given frequency 110 against its stored frequency
		// 10. createCorrectionInvoice returns false for it.
		Customer customer = new Customer(992L);
		customer.setInvoiceFrequency(new InvoiceFrequency(110L));
		customer.setNewCutOffDate(Date.valueOf("2026-02-14"));

		assertFalse(TestServer.inTransaction("InvoiceGenerator", () -> Main.getBean(InvoiceGenerator.class).createCorrectionInvoice(customer, "75", true)));
	}
}
