/*
 * Creates two invoices for the same business unit through HelperMgr, checks that their numbers
 * follow each other, and loads the first back field by field. It then saves two lines of different
 * kinds on the first invoice, reads them by their header, and renumbers the second invoice from
 * the consignment sequence. The lines and the renumbering run inside TestServer.inTransaction,
 * while the HelperMgr create and load calls run outside it. Every test in the class shares the one
 * session opened before all of them.
 */
package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.util.SelectionCriteria;

/**
 * Invoice and consignment numbers come from the sequences of the invoice's business unit, each
 * kind counting on its own, and an invoice is read back as it was saved, with its lines.
 */
class InvoiceNumbersTest {

	@BeforeAll
	static void openSession() throws Exception {
		// The session opens once for the whole class, and every call below runs in it until
		// endSession after the last test.
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/** Saves a rent line and a fee on the invoice and reads its lines back. */
	private static ArrayList saveAndReadLines(InvoiceHeader invoiceHeader) throws Exception {
		// The header must already carry its database ID, because the criterion below selects lines
		// by that ID.
		InvoiceLineProduct rent = new InvoiceLineProduct();
		rent.setInvoiceHeader(invoiceHeader);
		rent.setLineNumber(1);
		rent.setProduct(new Product(31L));
		rent.setBilledQty(12);
		rent.setPrice(2.5);
		// The amount is set explicitly and is not derived here, although it matches 12 × 2.5 = 30.
		rent.setAmount(30);
		InvoiceLineVarious fee = new InvoiceLineVarious();
		fee.setInvoiceHeader(invoiceHeader);
		fee.setLineNumber(2);
		fee.setCode("FEE");
		fee.setAmount(4.75);
		IPDInvoiceLine pdInvoiceLine = Main.getBean(IPDInvoiceLine.class);
		SelectionCriteria sc = new SelectionCriteria();
		// The criterion matches only this header's lines. The caller expects them back in
		// line-number order: the rent line first, then the fee.
		sc.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(invoiceHeader.getID()), SelectionCriteria.AND);
		// Both inserts and the read share one transaction, so the read sees the two new lines.
		return TestServer.inTransaction("InvoiceLines", () -> {
			pdInvoiceLine.create(rent);
			pdInvoiceLine.create(fee);
			return pdInvoiceLine.getCollection(sc);
		});
	}

	/**
	 * Every invoice built here has business unit 1 and the same customer, debtor, types and dates.
	 * Only the pre-billed amount differs, so all these invoices draw on the same unit's sequence.
	 */
	private static InvoiceHeader invoice(double amount) {
		InvoiceHeader invoiceHeader = new InvoiceHeader();
		invoiceHeader.setInvoiceBusinessUnit(new BusinessUnit(1L));
		invoiceHeader.getInvoiceBusinessUnit().setCode("BU1");
		invoiceHeader.setCustomer(new Customer(12L));
		invoiceHeader.setDebtor(new Debtor(12L));
		invoiceHeader.setDocumentType(1);
		invoiceHeader.setInvoiceType(1);
		invoiceHeader.setInvoiceDate(Date.valueOf("2024-03-31"));
		invoiceHeader.setStartDate(Date.valueOf("2024-03-01"));
		invoiceHeader.setEndDate(Date.valueOf("2024-03-31"));
		invoiceHeader.setPreBilledAmount(amount);
		return invoiceHeader;
	}

	@Test
	void invoicesAreNumberedPerBusinessUnitAndSavedWithTheirLines() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		InvoiceHeader first = invoice(120.5);
		InvoiceHeader second = invoice(80);
		long firstID = mgr.genericCreate(first);
		long secondID = mgr.genericCreate(second);
		// Both invoices come from business unit 1's invoice sequence. If the first gets 57, the
		// second must get 58.
		assertEquals(first.getInvoiceNumber() + 1, second.getInvoiceNumber());

		InvoiceHeader loaded = (InvoiceHeader) mgr.genericLoad(firstID, InvoiceHeader.class);
		assertEquals(first.getInvoiceNumber(), loaded.getInvoiceNumber());
		assertEquals(Date.valueOf("2024-03-31"), loaded.getInvoiceDate());
		assertEquals(12L, loaded.getCustomer().getID());
		assertEquals(120.5, loaded.getPreBilledAmount(), 0.0001);

		// saveAndReadLines reads first.getID(), so first must still hold the ID that genericCreate
		// gave it.
		ArrayList lines = saveAndReadLines(first);
		assertEquals(2, lines.size());
		assertEquals(31L, ((InvoiceLineProduct) lines.get(0)).getProduct().getID());
		assertEquals(30.0, ((InvoiceLine) lines.get(0)).getAmount(), 0.0001);
		assertEquals("FEE", ((InvoiceLineVarious) lines.get(1)).getCode());

		TestServer.inTransaction("InvoiceNumbers", () -> {
			// The consignment prefix selects a sequence that counts separately from the invoice
			// numbers. The second invoice is its first use, so it gets 1. The number is set both
			// on the object and in the stored row.
			Main.getBean(IPDInvoiceHeader.class).updateInvoiceNumber(second, "SEQ_CONSIGNMENT_");
			return null;
		});
		assertEquals(1L, second.getInvoiceNumber());
		assertEquals(1L, ((InvoiceHeader) mgr.genericLoad(secondID, InvoiceHeader.class)).getInvoiceNumber());
	}
}
