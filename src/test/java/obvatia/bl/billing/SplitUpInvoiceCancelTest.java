/*
 * Cancels one invoice of a pair that share a customer and carry different split-up codes, and
 * checks that the status of both changes.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;

/** An invoice split up (per cost centre) that the billing manager loads and cancels is cancelled with its split-up invoices. */
class SplitUpInvoiceCancelTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("splitupinvoicecancel");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theSplitUpInvoicesAreCancelledWithTheInvoice() throws Exception {
		// Both headers have status 2, the same bill-to and deliver-to customer 92200, and the same
		// date. They differ only in number and split-up code (WARD, KITCHEN).
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (92200, 922000, 'Care home', 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (92200, 92200)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE, BUSINESSUNIT_ID, INVOICEFREQUENCY_ID, BILLTOCUSTOMER_LINK_ID,"
						+ " DELTOCUSTOMER_LINK_ID, STATUS_ID, SPLITUPCODE) values (92200, 922001, DATE '2026-02-28', 1, 1, 1, 110, 92200, 92200, 2, 'WARD'),"
						+ " (92201, 922002, DATE '2026-02-28', 1, 1, 1, 110, 92200, 92200, 2, 'KITCHEN')");
		BillingMgr billingMgr = Main.getBean(BillingMgr.class);

		// Only header 92200 is loaded and cancelled. Header 92201 is reached only through the
		// cancellation.
		billingMgr.cancelInvoiceHeader((InvoiceHeader) billingMgr.getInvoiceHeader(92200L));

		// Both rows, found by their shared deliver-to customer, are expected to end at status 4.
		assertEquals(Arrays.asList("92200 4", "92201 4"), TestServer.rows("select INVOICEHEADER_ID, STATUS_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 92200 order by INVOICEHEADER_ID"));
	}
}
