package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.stereotype.Service;

import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Invoice and consignment numbers come from the sequences of the invoice's business unit, each
 * kind counting on its own, and an invoice is read back as it was saved, with its lines.
 */
class InvoiceNumbersTest {

	@Service
	@AbsTransactional(doCommit = true)
	public static class Numbering {
		IPDInvoiceHeader pdInvoiceHeader;

		IPDInvoiceLine pdInvoiceLine;

		public ArrayList saveAndReadLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
			InvoiceLineProduct rent = new InvoiceLineProduct();
			rent.setInvoiceHeader(invoiceHeader);
			rent.setLineNumber(1);
			rent.setProduct(new Product(31L));
			rent.setBilledQty(12);
			rent.setPrice(2.5);
			rent.setAmount(30);
			InvoiceLineVarious fee = new InvoiceLineVarious();
			fee.setInvoiceHeader(invoiceHeader);
			fee.setLineNumber(2);
			fee.setCode("FEE");
			fee.setAmount(4.75);
			pdInvoiceLine.create(rent);
			pdInvoiceLine.create(fee);
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(invoiceHeader.getID()), SelectionCriteria.AND);
			return pdInvoiceLine.getCollection(sc);
		}

		public long giveConsignmentNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException {
			pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, "SEQ_CONSIGNMENT_");
			return invoiceHeader.getInvoiceNumber();
		}
	}

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		Main.startLog(System.getProperty("java.io.tmpdir") + "/obvatia-test-logs");
		Main.createContext("jdbc:h2:mem:invoicenumbers;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
	}

	@AfterAll
	static void endSession() {
		AppServer.endNestedSession();
	}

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
		assertEquals(first.getInvoiceNumber() + 1, second.getInvoiceNumber());

		InvoiceHeader loaded = (InvoiceHeader) mgr.genericLoad(firstID, InvoiceHeader.class);
		assertEquals(first.getInvoiceNumber(), loaded.getInvoiceNumber());
		assertEquals(Date.valueOf("2024-03-31"), loaded.getInvoiceDate());
		assertEquals(12L, loaded.getCustomer().getID());
		assertEquals(120.5, loaded.getPreBilledAmount(), 0.0001);

		ArrayList lines = Main.getBean(Numbering.class).saveAndReadLines(first);
		assertEquals(2, lines.size());
		assertEquals(31L, ((InvoiceLineProduct) lines.get(0)).getProduct().getID());
		assertEquals(30.0, ((InvoiceLine) lines.get(0)).getAmount(), 0.0001);
		assertEquals("FEE", ((InvoiceLineVarious) lines.get(1)).getCode());

		long consignment = Main.getBean(Numbering.class).giveConsignmentNumber(second);
		assertEquals(1L, consignment);
		assertEquals(1L, ((InvoiceHeader) mgr.genericLoad(secondID, InvoiceHeader.class)).getInvoiceNumber());
	}
}
