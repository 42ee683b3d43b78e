/*
 * Checks the shuttle export of a purchase order: given the order number, the stock room manager
 * writes a text file named after the number into the configured folder, one line per order line,
 * and returns how many lines it wrote. The test reads the file back and deletes it.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.ServerMgr;
import obvatia.proxy.ProxyAppServer;

/** A purchase order exported to the Kardex shuttle: its lines go into the shuttle's file, one line an order line. */
class KardexShuttleExportTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("kardex");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void theOrderLinesGoIntoTheShuttlesFile() throws Exception {
		// Both order lines share one product and one size and differ only in id and quantity. This
		// makes the two output lines easy to tell apart.
		TestServer.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (9890, 'COAT')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9890, 'XL')",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER) values (9890, 98900)",
				"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITYORDERED) values (9891, 9890, 9890, 9890, 12)",
				"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITYORDERED) values (9892, 9890, 9890, 9890, 3)");

		// The return value is the number of order lines exported, 2 here.
		assertEquals(2, ProxyAppServer.getInstance().getStockRoomMgr().exportKardexShuttle(98900));

		// The folder comes from the kardex.folder property, falling back to export/kardex. The
		// file name is PO_ followed by the order number and .txt.
		File file = new File(ServerMgr.getInstance().getProperty("kardex.folder", "export/kardex"), "PO_98900.txt");
		// Each line holds order number;order line id;product code;size code;quantity, in
		// order-line id order.
		assertEquals(Arrays.asList("98900;9891;COAT;XL;12", "98900;9892;COAT;XL;3"), Files.readAllLines(file.toPath()));
		// The file is deleted so that a later run does not find it already present.
		Files.delete(file.toPath());
	}
}
