/*
 * Checks that the old invoice run, given a down payment date, turns a customer's down payments of
 * that date into one invoice. It inserts the customer, line types, plant order, payment terms and
 * two down payments over its own connection. It then loads the monthly frequency inside a server
 * transaction, calls the billing manager's generation for the single customer number, and reads
 * the invoices back grouped by header.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.TransactionManager;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.proxy.ProxyAppServer;

/**
 * The periodical invoice run of the old mechanism, given a down payment date, invoices a customer's down payments
 * due on that date on one invoice of type 8.
 */
class OldDownPaymentRunTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("olddownpayment");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	/**
	 * Runs the statements in order on one pooled connection, which is closed afterwards. A failing
	 * statement stops the rest.
	 */
	private static void execute(String... statements) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			for (String sql : statements)
				stmt.execute(sql);
		}
	}

	/** The monthly invoice frequency of the customers (schema.sql's row 110). */
	private static InvoiceFrequency monthly() throws Exception {
		// Only the id is set, and loadInfo fills the rest from the database. It needs a server
		// transaction, which inTransaction provides.
		InvoiceFrequency monthly = new InvoiceFrequency(110L);
		return TestServer.inTransaction("InvoiceFrequency", () -> {
			Main.getBean(IPDInvoiceFrequency.class).loadInfo(monthly);
			return monthly;
		});
	}

	@Test
	void theDownPaymentsOfTheDateAreInvoicedOnAnInvoiceOfType8() throws Exception {
		// Both down payments fall on the date that the run is given, with amounts 400 and 150.5.
		// Line types 1 and 32 are ordered 1 and 2 for plant 1.
		execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (960, 9600, 'Paying in advance', 1, 110)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (960, 960)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (960, 960, 1, 1, 1)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 0)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (32, 32, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (960, 1, 1, 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (961, 1, 32, 2)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (960, 'NET14', 14)",
				"insert into CUSTOMERDOWNPAYMENT (CUSTOMERDOWNPAYMENT_ID, CUSTOMER_ID, DOWNPAYMENTDATE, AMOUNT, PAYMENTTERMS_ID) values (960, 960, DATE '2024-06-03', 400, 960)",
				"insert into CUSTOMERDOWNPAYMENT (CUSTOMERDOWNPAYMENT_ID, CUSTOMER_ID, DOWNPAYMENTDATE, AMOUNT, PAYMENTTERMS_ID) values (961, 960, DATE '2024-06-03', 150.5, 960)");

		// The customer number range runs from 9600 to 9600, so only customer 960 is invoiced. The
		// last argument is the down payment date, which is the same as the invoice date in the
		// earlier position.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoices((CallbackObject) null,
				AppServer.getCurrentSession().getCurrentBusinessUnit(), null, monthly(), 9600, 9600, false, null, null, null, Date.valueOf("2024-06-03"), false,
				null, null, false, false, 0, false, 0, 0, false, false, false, Boolean.FALSE, false, "", false, false, null, null, null, false,
				Date.valueOf("2024-06-03"));

		// Grouping by header means a single row proves there is a single invoice: type 8, with
		// lines summing to 400 + 150.5 = 550.5.
		assertEquals(Arrays.asList("8 550.5"), TestServer.rows("select H.INVOICETYPE, sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 960 group by H.INVOICEHEADER_ID, H.INVOICETYPE"));
	}
}
