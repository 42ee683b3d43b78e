/*
 * Invoices a single sales note through BillingMgr, reached via ProxyAppServer, once with the US
 * method and once with the EU method, then sums the invoice lines of line type 5. The sales note
 * is a WORKORDER row with ORIGIN 6 and one line. Each test inserts its customer and note and
 * builds a WorkOrder object carrying only the id, customer and invoice business unit. It then
 * fills an InvoiceParametersForDirectInvoiceEUDTO. The EU test inserts no payment terms, product,
 * size or line types of its own: it reuses rows 980 and line types 2 and 5 from the US test, so it
 * needs that test to have run first in the same session.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;

/**
 * A customer's sales note is invoiced with the note's lines at their sales prices (US); the EU run also marks the
 * note's lines invoiced, so that no later run bills them again.
 */
class SalesNoteInvoiceTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("salesnotes");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theLinesOfTheSalesNoteAreInvoicedAtTheirSalesPrices() throws Exception {
		// Line types 2 and 5 both go on plant 1, at sequence 1 and 2; the amounts checked are
		// those of type 5. The single work-order line orders and fills 3 jackets at 12.50.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (980, 9800, 'Garage', 1)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (980, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (980, 980, 980)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (980, 980, 'MAIN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (5, 5, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (980, 1, 2, 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (981, 1, 5, 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (980, 'JACKET', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (980, 'M')",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID, ORIGIN) values (980, 9801, 980, 1, 6)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITYORDERED, QUANTITYFILLED, SALESPRICE)"
						+ " values (980, 980, 980, 980, 1, 3, 3, 12.5)");

		// The object gets only the id from the database row; customer and business unit are set on
		// it by hand.
		WorkOrder salesNote = new WorkOrder(980L);
		salesNote.setCustomer(new Customer(980L));
		salesNote.setInvoiceBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());
		// The EU parameter object serves the US call as well.
		InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
		param.setInvoiceDate(Date.valueOf("2024-06-10"));
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		param.setProcessingFileName("SalesNotes");
		param.setCallbackobject(new CallbackObject("salesnotes"));
		// The note is copied into an ArrayList<PersistentObject> to match the argument passed
		// here. Expected: 3 filled × 12.50 = 37.5 on lines of type 5.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoicesSalesNoteUS(new ArrayList<PersistentObject>(Arrays.asList(salesNote)), param);

		// 3 jackets at 12.50
		assertEquals(Arrays.asList("3.0 37.5"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 980 and L.INVOICELINETYPE_ID = 5"));
	}

	@Test
	void theEURunMarksTheNotesLinesInvoiced() throws Exception {
		// The billing info points at payment terms 980 from the other test; the line orders 3
		// jackets but fills only 2.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (985, 9850, 'Workshop', 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (985, 985, 980)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (985, 985, 'MAIN')",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID, ORIGIN) values (985, 9851, 985, 1, 6)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITYORDERED, QUANTITYFILLED, SALESPRICE)"
						+ " values (985, 985, 980, 980, 1, 3, 2, 12.5)");

		WorkOrder salesNote = new WorkOrder(985L);
		salesNote.setCustomer(new Customer(985L));
		salesNote.setInvoiceBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());
		InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
		param.setInvoiceDate(Date.valueOf("2024-06-11"));
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		param.setProcessingFileName("SalesNotesEU");
		param.setCallbackobject(new CallbackObject("salesnoteseu"));
		// Expected: the billed quantity follows the 2 filled, not the 3 ordered, so 2 × 12.50 =
		// 25.0.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoicesSalesNoteEU(new ArrayList<PersistentObject>(Arrays.asList(salesNote)), param);

		// the 2 jackets filled of the 3 ordered at 12.50, and the note's line is the invoice's
		assertEquals(Arrays.asList("2.0 25.0"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 985 and L.INVOICELINETYPE_ID = 5"));
		assertEquals(Arrays.asList("985 1"), TestServer.rows("select W.WORKORDERLINE_ID, count(*) from WORKORDERLINE W, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = W.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 985 group by W.WORKORDERLINE_ID"));
	}
}
