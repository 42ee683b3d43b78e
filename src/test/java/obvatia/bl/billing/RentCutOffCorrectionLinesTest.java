package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceLine;

/**
 * A correction after a customer's cut-off date is moved back credits the rent that was billed for
 * the days after it: only the rent lines of that customer's invoices whose period ends after the
 * new cut-off date are read for it, each with its invoice's period.
 */
class RentCutOffCorrectionLinesTest {

	@BeforeAll
	static void start() throws Exception {
		// Opens the session once, before the test.
		TestServer.openSession("rentcutoff");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void onlyTheRentBilledAfterTheCutOffDateIsReadForTheCorrection() throws Exception {
		ArrayList lines = TestServer.inTransaction("rentcutoff", () -> {
			try (Statement stmt = Transaction.getConnection().createStatement()) {
				// Type 201 (TYPE 1) is the line type of the line expected back. Type 202 (TYPE 2)
				// is the one that must be left out even on the February invoice.
				stmt.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (201, 1, 1)");
				stmt.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (202, 2, 1)");
				// January is billed before the cut-off date, February after it; customer 8 is another one
				stmt.executeUpdate("insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (301, 1, 7, DATE '2026-01-01', DATE '2026-01-31')");
				stmt.executeUpdate("insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (302, 1, 7, DATE '2026-02-01', DATE '2026-02-28')");
				stmt.executeUpdate("insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (303, 1, 8, DATE '2026-02-01', DATE '2026-02-28')");
				stmt.executeUpdate("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, BILLEDQTY, PRICE, AMOUNT) values (401, 301, 'P', 201, 5, 10, 2, 20)");
				stmt.executeUpdate("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, BILLEDQTY, PRICE, AMOUNT) values (402, 302, 'P', 201, 5, 12, 2, 24)");
				stmt.executeUpdate("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, BILLEDQTY, PRICE, AMOUNT) values (403, 302, 'P', 202, 5, 40, 1, 40)");
				stmt.executeUpdate("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, BILLEDQTY, PRICE, AMOUNT) values (404, 303, 'P', 201, 5, 3, 2, 6)");
			}
			// The cut-off falls inside header 302's period and after header 301's end, so only
			// 302's rent line qualifies.
			return Main.getBean(IPDInvoiceLine.class).getRentLinesBilledAfterCutOff(7L, Date.valueOf("2026-02-14"));
		});

		assertEquals(1, lines.size());
		// The line comes back as an InvoiceLineProduct, with its invoice header's period filled
		// in.
		InvoiceLineProduct rentLine = (InvoiceLineProduct) lines.get(0);
		assertEquals(402L, rentLine.getID());
		assertEquals(12.0, rentLine.getBilledQty());
		// The period is the one of header 302, the invoice the line was billed on.
		assertEquals(Date.valueOf("2026-02-01"), rentLine.getInvoiceHeader().getStartDate());
		assertEquals(Date.valueOf("2026-02-28"), rentLine.getInvoiceHeader().getEndDate());
	}
}
