/*
 * Checks the manual credit invoice: it inserts an invoice with its customer, payment terms and
 * lines, asks the billing manager for a credit of that invoice, and then reads the database
 * through separate pooled connections. It verifies the credit header's type, its line count and
 * sum, the credit header's total and the credited flag on the original.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.dal.TransactionManager;
import obvatia.proxy.ProxyAppServer;

/**
 * A manual credit invoice credits every line of the original invoice once, under a header of their sum; the
 * original is marked as credited.
 */
class ManualCreditInvoiceTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theCreditInvoiceHoldsTheNegatedLines() throws Exception {
		// Invoice 980 gets lines of 30 and 12.5, so its pre-bill amount is 42.5 and the credit is
		// expected to total -42.5.
		invoiceToCredit(980, 30, 12.5);
		// Only the id is set on the header passed in, and the billing manager loads the rest from
		// the database. The string list holds free texts for the credit.
		long creditID = ProxyAppServer.getInstance().getBillingMgr().addManualCreditInvoiceHeaderAndAddInvoices(new InvoiceHeader(980L),
				false, true, new ArrayList<String>(Arrays.asList("credit for 7980", "wrong quantities")));

		// The original is stored with INVOICETYPE 1, and the credit is expected to carry type 2.
		assertEquals(2, (int) number("select INVOICETYPE from INVOICEHEADER where INVOICEHEADER_ID = " + creditID));
		assertEquals(2, (int) number("select count(*) from INVOICELINE where INVOICEHEADER_ID = " + creditID));
		assertEquals(-42.5, number("select sum(AMOUNT) from INVOICELINE where INVOICEHEADER_ID = " + creditID), 0.001);
		assertEquals(-42.5, number("select PREBILLAMOUNT from INVOICEHEADER where INVOICEHEADER_ID = " + creditID), 0.001);
		// CREDITED on the original becomes 1 once the credit exists.
		assertEquals(1, (int) number("select CREDITED from INVOICEHEADER where INVOICEHEADER_ID = 980"));
	}

	/**
	 * Invoice id (number id + 7000) of 28 February 2026 to customer id (without a visit address, with its own payment
	 * terms), pre-billed at the sum of its lines: a line (id * 10 + 1, id * 10 + 2, ...; numbered 1, 2, ...) of line
	 * type id + 1 for each amount.
	 */
	private static void invoiceToCredit(long id, double... amounts) throws Exception {
		// Every line shares one line type, numbered id + 1 so it does not collide with other
		// tests' types, and its TAXTYPE is 0.
		long lineType = id + 1;
		double total = 0;
		String[] lines = new String[amounts.length];
		for (int i = 0; i < amounts.length; i++) {
			total += amounts[i];
			lines[i] = "insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, LINENUMBER, AMOUNT) values (" + (id * 10 + i + 1) + ", " + id + ", "
					+ lineType + ", " + (i + 1) + ", " + amounts[i] + ")";
		}
		// The header, customer, billing info and line type are inserted before the lines, which
		// refer to them. The pre-bill amount is the running total of the amounts, 42.5 for 30 and
		// 12.5.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (" + id + ", " + id * 10 + ", 'Credited', 1)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (" + id + ", 'NET30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (" + id + ", " + id + ", " + id + ")",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE, BUSINESSUNIT_ID, "
						+ "BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, STATUS_ID, CURRENCY_ID, PREBILLAMOUNT) values (" + id + ", " + (id + 7000) + ", DATE '2026-02-28', 1, 1, 1, "
						+ id + ", " + id + ", 2, 1, " + total + ")",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (" + lineType + ", 1, 0)");
		TestServer.execute(lines);
	}

	/**
	 * Reads the first column of the first row as a double on its own pooled connection. It is used
	 * for counts, types and sums alike.
	 */
	private static double number(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getDouble(1);
		}
	}
}
