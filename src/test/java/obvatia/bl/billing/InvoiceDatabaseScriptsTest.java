/*
 * Tests RunInvoiceDatabaseScripts.runInvoiceScript on one invoice. It inserts an invoice header
 * and two scripts linked to customer 70, then runs inside an "InvoiceGenerator" transaction.
 * Afterwards it reads the written file from a temporary folder and the rows recorded in
 * DATABASESCRIPTEXECUTION.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.dal.TransactionManager;

/**
 * The database scripts of a customer run on its invoice once the invoice is made: each script's
 * output goes to a file named after the invoice, and each run is recorded.
 */
class InvoiceDatabaseScriptsTest {

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		TestServer.openSession("invoicescripts");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aCustomersScriptWritesTheInvoiceAmountToAFileNamedAfterTheInvoice() throws Exception {
		File folder = Files.createTempDirectory("invoicescripts").toFile();
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			stmt.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DELTOCUSTOMER_LINK_ID, PREBILLAMOUNT) values (700, 4711, 70, 125.5)");
			// The script is stored as an SQL literal, so its own quotes are doubled. Its one
			// parameter is compared with INVOICEHEADER_ID, and for invoice 700 it gives "INVOICE
			// 4711 125.5". SPECIFICLOCATION sends the output to the temporary folder.
			stmt.execute("insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, DESCRIPTION, SCRIPT, ACTIVE, FILENAMEPREFIX, FILENAMEEXTENSION, "
					+ "STORELOCATION, SPECIFICLOCATION) values (700, 'AMT', 'Invoice amount', "
					+ "'select ''INVOICE '' || INVOICENUMBER || '' '' || PREBILLAMOUNT from INVOICEHEADER where INVOICEHEADER_ID = ?', "
					+ "1, 'amount', 'txt', 1, '" + folder.getAbsolutePath() + "')");
			// Linked to the same customer but with ACTIVE 0, so it must give neither a file nor an
			// execution row.
			stmt.execute("insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, DESCRIPTION, SCRIPT, ACTIVE, FILENAMEPREFIX, FILENAMEEXTENSION, "
					+ "STORELOCATION) values (701, 'OFF', 'Inactive', 'select 1 from DUAL where 1 = ?', 0, 'off', 'txt', 1)");
			stmt.execute("insert into DATABASESCRIPTCUSTOMER (DATABASESCRIPT_ID, CUSTOMER_ID) values (700, 70)");
			stmt.execute("insert into DATABASESCRIPTCUSTOMER (DATABASESCRIPT_ID, CUSTOMER_ID) values (701, 70)");
		}
		InvoiceHeader invoice = new InvoiceHeader(700L);
		invoice.setInvoiceNumber(4711);
		invoice.setCustomer(new Customer(70L));
		invoice.setDebtor(new Debtor(70L));

		boolean ranWithoutError = TestServer.inTransaction("InvoiceGenerator",
				() -> Main.getBean(RunInvoiceDatabaseScripts.class).runInvoiceScript(null, invoice, "EN", null, null, null));

		assertTrue(ranWithoutError);
		// The name is the prefix, an underscore, the invoice number and the extension, giving
		// amount_4711.txt.
		assertEquals(Arrays.asList("INVOICE 4711 125.5"), Files.readAllLines(new File(folder, "amount_4711.txt").toPath()));
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select DATABASESCRIPT_ID, RESULT, REFERENCE, CUSTOMER_ID from DATABASESCRIPTEXECUTION where INVOICEHEADER_ID = 700")) {
			assertTrue(rs.next());
			assertEquals(700L, rs.getLong(1));
			// The run the method reported as without error is recorded with RESULT 0, and
			// REFERENCE holds the invoice number as text.
			assertEquals(0, rs.getInt(2));
			assertEquals("4711", rs.getString(3));
			assertEquals(70L, rs.getLong(4));
			assertTrue(!rs.next(), "the inactive script does not run");
		}
	}
}
