/*
 * Creates a customer with three down payments, two due on 3 June 2024 and one on 1 July, and runs
 * the billing manager's down payment invoicing twice for 3 June. The first run must produce a
 * single invoice whose lines sum the two due payments, and must flag those two as invoiced. The
 * second run must add nothing. The local helpers write the rows over a plain JDBC connection and
 * build the run's parameters with one date for both the invoice date and the due date.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.Customer;
import obvatia.dal.TransactionManager;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.proxy.ProxyAppServer;

/**
 * A down payment run invoices each down payment of a customer due on the run's date on one
 * invoice of type 8, and marks the down payments invoiced: a second run for that date makes none.
 */
class DownPaymentInvoiceTest {

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		TestServer.openSession("downpayment");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Takes its own connection from the transaction manager's data source and runs the statements
	 * in the given order; try-with-resources closes the statement and the connection even when a
	 * statement throws.
	 */
	private static void execute(String... statements) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			for (String sql : statements)
				stmt.execute(sql);
		}
	}

	/**
	 * One date serves both as the invoice date and as the date the down payments must fall on. The
	 * customer is reloaded on every call, so the second run sees it as the customer manager loads
	 * it after the first.
	 */
	private static void runDownPayments(String date) throws Exception {
		InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
		param.setInvoiceDate(Date.valueOf(date));
		param.setDownPaymentsDate(Date.valueOf(date));
		param.setProcessingFileName("DownPayments");
		// the run is given the customers as the customer manager loads them
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(950, Customer.class);
		ProxyAppServer.getInstance().getBillingMgr().generateDownPaymentInvoices(new ArrayList<Customer>(Arrays.asList(customer)), param);
	}

	@Test
	void theDownPaymentsOfTheDateAreChargedOnceOnAnInvoiceOfType8() throws Exception {
		// Payments 950 and 951 fall on 3 June and add up to 400 + 150.5 = 550.5; payment 952 falls
		// on 1 July and must stay out of a 3 June run.
		execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (950, 9500, 'Paying in advance', 1, 110)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (950, 950)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 0)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (32, 32, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (950, 1, 1, 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (951, 1, 32, 2)",
				"insert into CUSTOMERDOWNPAYMENT (CUSTOMERDOWNPAYMENT_ID, CUSTOMER_ID, DOWNPAYMENTDATE, AMOUNT) values (950, 950, DATE '2024-06-03', 400)",
				"insert into CUSTOMERDOWNPAYMENT (CUSTOMERDOWNPAYMENT_ID, CUSTOMER_ID, DOWNPAYMENTDATE, AMOUNT) values (951, 950, DATE '2024-06-03', 150.5)",
				"insert into CUSTOMERDOWNPAYMENT (CUSTOMERDOWNPAYMENT_ID, CUSTOMER_ID, DOWNPAYMENTDATE, AMOUNT) values (952, 950, DATE '2024-07-01', 99)");

		runDownPayments("2024-06-03");
		// Grouping by header gives one row per invoice with its type and the sum of its line
		// amounts, so the single row "8 550.5" means one type 8 invoice carrying both due
		// payments.
		assertEquals(Arrays.asList("8 550.5"), TestServer.rows("select H.INVOICETYPE, sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 950 group by H.INVOICEHEADER_ID, H.INVOICETYPE"));
		// Reads the whole table, so this also asserts that no other down payment rows exist.
		assertEquals(Arrays.asList("950 Y", "951 Y", "952 N"), TestServer.rows("select CUSTOMERDOWNPAYMENT_ID, ALREADYINVOICED from CUSTOMERDOWNPAYMENT order by 1"));

		runDownPayments("2024-06-03");
		// Still one invoice group after the repeat: the flags set by the first run keep payments
		// 950 and 951 from being charged again.
		assertEquals(1, TestServer.rows("select H.INVOICETYPE, sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 950 group by H.INVOICEHEADER_ID, H.INVOICETYPE").size(), "already invoiced: no second invoice");
	}
}
