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
		// a customer without a visit address
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (980, 9800, 'Credited', 1)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (980, 'NET30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (980, 980, 980)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE, BUSINESSUNIT_ID, "
						+ "BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, STATUS_ID, CURRENCY_ID, PREBILLAMOUNT) values (980, 7980, DATE '2026-02-28', 1, 1, 1, 980, 980, 2, 1, 42.5)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (981, 1, 0)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT) values (9801, 980, 981, 30)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT) values (9802, 980, 981, 12.5)");
		long creditID = ProxyAppServer.getInstance().getBillingMgr().addManualCreditInvoiceHeaderAndAddInvoices(new InvoiceHeader(980L),
				false, true, new ArrayList<String>(Arrays.asList("credit for 7980", "wrong quantities")));

		assertEquals(2, (int) number("select INVOICETYPE from INVOICEHEADER where INVOICEHEADER_ID = " + creditID));
		assertEquals(-42.5, number("select sum(AMOUNT) from INVOICELINE where INVOICEHEADER_ID = " + creditID), 0.001);
		assertEquals(-42.5, number("select PREBILLAMOUNT from INVOICEHEADER where INVOICEHEADER_ID = " + creditID), 0.001);
		assertEquals(1, (int) number("select CREDITED from INVOICEHEADER where INVOICEHEADER_ID = 980"));
	}

	@Test
	void theCreditOfAOneLineInvoiceHoldsTheLineOnceUnderAHeaderOfItsAmount() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (983, 9830, 'Credited once', 1)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (983, 'NET14', 14)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (983, 983, 983)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE, BUSINESSUNIT_ID, "
						+ "BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, STATUS_ID, CURRENCY_ID, PREBILLAMOUNT) values (983, 7983, DATE '2026-03-31', 1, 1, 1, 983, 983, 2, 1, 8.75)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (984, 1, 0)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, LINENUMBER, AMOUNT) values (9831, 983, 984, 1, 8.75)");
		long creditID = ProxyAppServer.getInstance().getBillingMgr().addManualCreditInvoiceHeaderAndAddInvoices(new InvoiceHeader(983L),
				false, true, new ArrayList<String>(Arrays.asList("credit for 7983", "")));

		assertEquals(1, (int) number("select count(*) from INVOICELINE where INVOICEHEADER_ID = " + creditID));
		assertEquals(-8.75, number("select AMOUNT from INVOICELINE where INVOICEHEADER_ID = " + creditID), 0.001);
		assertEquals(-8.75, number("select PREBILLAMOUNT from INVOICEHEADER where INVOICEHEADER_ID = " + creditID), 0.001);
	}

	private static double number(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getDouble(1);
		}
	}
}
