/*
 * Tests BillingMgr's cancel and delete paths. Each test writes an invoice and the rows pointing at
 * it with TestServer.execute, then calls getInvoiceHeader and cancelInvoiceHeader or
 * deleteOneInvoice. It then checks the tables through count, which reads one value with a query on
 * its own data source connection. Every test uses its own row ids, so all of them can share the
 * single session opened for the class.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.TransactionManager;

/**
 * An invoice that the billing manager loads with its customer and then cancels gets the cancelled status, and the finance charges it
 * took in are open again; an invoice
 * that it deletes goes with its lines, and what it had taken in can be invoiced again.
 */
class InvoiceCancelTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aLoadedInvoiceIsCancelled() throws Exception {
		// Invoice 960 starts at STATUS_ID 2 and finance charge 960 already has a DATEPROCESSED, so
		// the checks after the cancel can show both values changing. The customer is its own
		// debtor, with payment terms of 30 net days.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (960, 9600, 'Cancelled invoice', 1)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (960, 'NET30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (960, 960, 960)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE, BUSINESSUNIT_ID, "
						+ "BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, STATUS_ID, PREBILLAMOUNT) values (960, 7960, DATE '2026-02-28', 1, 1, 1, 960, 960, 2, 125)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (113, 13, 0)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT) values (9601, 960, 113, 5)",
				"insert into FINANCECHARGE (FINANCECHARGE_ID, CUSTOMER_LINK_ID, CUTOFFDATE, AMOUNTDUE, DATEPROCESSED) values (960, 960, DATE '2026-01-31', 100, DATE '2026-02-28')");
		BillingMgr billingMgr = Main.getBean(BillingMgr.class);
		// The assertions below show that loading fills the whole chain of customer, debtor,
		// billing info and payment terms, down to the 30 net days.
		InvoiceHeader invoice = (InvoiceHeader) billingMgr.getInvoiceHeader(960L);
		assertEquals(7960L, invoice.getInvoiceNumber());
		assertEquals("Cancelled invoice", invoice.getCustomer().getName());
		assertEquals(30, invoice.getCustomer().getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays());

		billingMgr.cancelInvoiceHeader(invoice);

		// Cancelling is expected to leave STATUS_ID 4 on the header and to clear DATEPROCESSED on
		// the charge.
		assertEquals(4L, count("select STATUS_ID from INVOICEHEADER where INVOICEHEADER_ID = 960"));
		assertEquals(1, count("select count(*) from FINANCECHARGE where FINANCECHARGE_ID = 960 and DATEPROCESSED is null"));
	}

	/**
	 * Returns the first column of the first row, so it serves count(*) queries as well as single
	 * values such as STATUS_ID. Under JDBC getLong, a NULL reads as 0, and a query with no row
	 * makes getLong throw.
	 */
	private static long count(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	void aDeletedInvoiceGoesWithItsLinesAndFreesWhatItInvoiced() throws Exception {
		TestServer.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, STATUS_ID) values (961, 7961, 1, 2)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, AMOUNT) values (9611, 961, 40)",
				"insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, INVOICEHEADER_ID) values (9612, 961)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, INVOICEHEADER_ID) values (9613, 9613, 961)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, INVOICEHEADER_ID) values (9614, 9614, 961)",
				"insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERYNOTE_ID, PRODUCT_ID, INVOICELINE_ID) values (9615, 9615, 1, 9611)");

		Main.getBean(BillingMgr.class).deleteOneInvoice(1, 961L, false);

		assertEquals(0, count("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 961"));
		assertEquals(0, count("select count(*) from INVOICELINE where INVOICEHEADER_ID = 961"));
		// The linked rows survive with their link set to null, which frees them to be invoiced
		// again.
		assertEquals(1, count("select count(*) from ROUTETRANSACTION where ROUTETRANSACTION_ID = 9612 and INVOICEHEADER_ID is null"));
		assertEquals(1, count("select count(*) from PACKINGNOTE where PACKINGNOTE_ID = 9613 and INVOICEHEADER_ID is null"));
		assertEquals(1, count("select count(*) from WORKORDERLINE where WORKORDERLINE_ID = 9614 and INVOICEHEADER_ID is null"));
		assertEquals(1, count("select count(*) from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTELINE_ID = 9615 and INVOICELINE_ID is null"));
	}

	@Test
	void aDeletedFinalCreditInvoiceTakesItsReceivableAlongAndTheInvoiceItCreditedIsNoLongerCredited() throws Exception {
		// invoice 963 was credited by 962: the credit's receivable hangs under the invoice's
		TestServer.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, CREDITED) values (963, 7963, 1, 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICETYPE) values (962, 7962, 1, 2)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, INVOICEHEADER_ID, PARENTARTRANSACTION_ID, DEBITCREDIT, AMOUNT) values (9631, 963, 9631, 'D', 40)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, INVOICEHEADER_ID, PARENTARTRANSACTION_ID, DEBITCREDIT, AMOUNT) values (9621, 962, 9631, 'C', 40)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, INVOICEHEADER_ID) values (9622, 9622, 962)");

		// Deleting credit 962 must remove its receivable 9621, whose parent is 963's receivable
		// 9631, and must also free its packing note and reset 963's CREDITED.
		Main.getBean(BillingMgr.class).deleteOneInvoice(2, 962L, true);

		assertEquals(0, count("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 962"));
		assertEquals(0, count("select count(*) from ARTRANSACTION where INVOICEHEADER_ID = 962"));
		assertEquals(1, count("select count(*) from PACKINGNOTE where PACKINGNOTE_ID = 9622 and INVOICEHEADER_ID is null"));
		// Because count reads NULL as 0, this passes whether CREDITED is set back to 0 or cleared.
		assertEquals(0, count("select CREDITED from INVOICEHEADER where INVOICEHEADER_ID = 963"));
	}
}
