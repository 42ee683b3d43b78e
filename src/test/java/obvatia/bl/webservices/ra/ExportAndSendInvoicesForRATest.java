/*
 * A temporary folder is created and set as plant 1's PDFEXPORTPATH, and a customer with language
 * NL is inserted with three invoices for it. The invoices differ only in number, amount and
 * invoice frequency. The test initialises the export bean with the three invoice headers, plant 1
 * and a log file in the same folder, then runs exportFilesToPDF in a transaction. Finally it reads
 * the first line of every exported file. Sorting these lines fixes their order whatever order
 * listFiles returns.
 */
package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.plant.Plant;

/** A route-assistant invoice is exported into the plant's PDF export folder in its customer's language. */
class ExportAndSendInvoicesForRATest {

	private static File folder;

	@BeforeAll
	static void openSession() throws Exception {
		folder = Files.createTempDirectory("rainvoices").toFile();
		TestServer.openSession("rainvoices");
		// Customer 601 uses language 602, NL, and all three invoices bill and deliver to that
		// customer. Invoice frequencies are 10, 0 and 200.
		TestServer.execute("insert into LANGUAGE (LANGUAGE_ID, CODE, TRANSLATEDESCRIPTION) values (602, 'NL', 'N')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID) values (601, 601, 'Route customer', 1, 602)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID,"
						+ " INVOICEFREQUENCY_ID, PREBILLAMOUNT) values (601, 9601, DATE '2026-03-02', 1, 1, 601, 601, 10, 12.5)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID,"
						+ " INVOICEFREQUENCY_ID, PREBILLAMOUNT) values (602, 9602, DATE '2026-03-02', 1, 1, 601, 601, 0, 8)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID,"
						+ " INVOICEFREQUENCY_ID, PREBILLAMOUNT) values (603, 9603, DATE '2026-03-02', 1, 1, 601, 601, 200, 4)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (601, 'PDFEXPORTPATH', '" + folder.getPath() + "', 1)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * The weekly invoice (frequency 10) and the client excess amounts (frequency 200) are printed as periodical ones, the
	 * direct one (frequency 0) as a direct invoice.
	 */
	@Test
	void eachInvoiceIsExportedAsItsKindInItsCustomersLanguage() throws Exception {
		ExportAndSendInvoicesForRA export = Main.getBean(ExportAndSendInvoicesForRA.class);
		// The log file is written into the export folder, which is why the listing below skips it
		// by name.
		export.initialize(Arrays.asList(new InvoiceHeader(601), new InvoiceHeader(602), new InvoiceHeader(603)), new Plant(1), new RALogFile(new File(folder, "ra.log").getPath()));
		TestServer.inTransaction("test", () -> {
			export.exportFilesToPDF();
			return null;
		});
		List<String> headers = new ArrayList<String>();
		// Only the first line of each exported file, its header record, is kept.
		for (File file : folder.listFiles((dir, name) -> !name.equals("ra.log")))
			headers.add(Files.readAllLines(file.toPath()).get(0));
		// After sorting, the H;directInvoiceEU line comes before the two H;periodicalInvoice
		// lines, so the direct invoice 9602 is at index 0.
		Collections.sort(headers);
		// Exactly one file must exist per invoice.
		assertEquals(3, headers.size());
		assertTrue(headers.get(0).startsWith("H;directInvoiceEU;") && headers.get(0).contains(";9602;")
				&& headers.get(1).startsWith("H;periodicalInvoice;") && headers.get(1).contains(";9601;") && headers.get(1).contains(";NL;")
				&& headers.get(2).startsWith("H;periodicalInvoice;") && headers.get(2).contains(";9603;"), headers.toString());
	}
}
