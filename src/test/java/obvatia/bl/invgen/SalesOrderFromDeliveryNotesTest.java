/*
 * Bills a customer's delivery notes through BillingMgr.generateSalesOrdersFromDeliveryNotes, once
 * as one invoice for all and twice as one invoice a note. It checks the amounts, the invoice count
 * and the links back from the notes. The class setup inserts what every customer shares: payment
 * terms 940, wash line type 2 on plant 1, the towel product and size 940, and price list 940 with
 * a wash price of 0.50. customerWithNotes adds a customer with two loaded packing notes, invoice
 * fills the parameters and calls the billing manager, and value reads a single result over its own
 * JDBC connection.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.TransactionManager;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.proxy.ProxyAppServer;

/**
 * A sales order's delivery notes are invoiced together: the washes that they delivered on one invoice at the
 * customer's wash price, and each note is marked invoiced by it; or one invoice a note, billed to the debtor that the
 * customer's record names.
 */
class SalesOrderFromDeliveryNotesTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("salesorder");
		TestServer.execute("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (940, 'N20', 20)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (940, 1, 2, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (940, 'TOWEL', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (940, 'M')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (940, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (940, 940, 940, DATE '2024-01-01', 0.5)");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	/** A customer (its own debtor) with two delivery notes of towels, 10 and 6. */
	private static ArrayList<PersistentObject> customerWithNotes(long id) throws Exception {
		// The customer is its own debtor both on CUSTOMER and on CUSTOMERBILLINGINFO, with invoice
		// frequency 0; its customer number is id × 10.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DEBTOR_ID) values (" + id + ", " + id * 10 + ", 'Spa', 1, 0, " + id + ")",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (" + id + ", " + id + ", 940)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (" + id + ", " + id + ", 1, 1, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + id + ", " + id + ", 'MAIN')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (" + id + ", " + id + ", 940, 940, 1, DATE '2024-01-01', 4)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (" + id + ", " + id + ", 940, 1, 1, DATE '2024-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")");
		ArrayList<PersistentObject> notes = new ArrayList<PersistentObject>();
		// Runs twice: the notes take ids id and id + 1, so customer 940 gets notes 940 and 941,
		// and callers must leave both ids free.
		for (long note = id; note < id + 2; note++) {
			// The delivery date is built by appending note - id to '2024-06-1', giving 10 June for
			// the first note and 11 June for the second; the first carries 10 towels, the second
			// 6.
			TestServer.execute("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (" + note + ", " + note + ", " + id + ", " + id + ", 1, DATE '2024-06-1" + (note - id) + "')",
					"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (" + note + ", " + note + ", 940, 940, 1, " + (note == id ? 10 : 6) + ")");
			PackingNote packingNote = new PackingNote(note);
			// The note is loaded inside a transaction so the object carries its stored row; the
			// lambda returns null because inTransaction is handed a value-returning block.
			TestServer.inTransaction("load", () -> {
				Main.getBean(IPDPackingNote.class).load(packingNote);
				return null;
			});
			// The invoice business unit is set after the load, on the object only.
			packingNote.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
			notes.add(packingNote);
		}
		return notes;
	}

	@Test
	void theDeliveryNotesOfASalesOrderAreInvoicedTogetherAndMarkedInvoiced() throws Exception {
		ArrayList<PersistentObject> notes = customerWithNotes(940);
		// With oneInvoiceForAll true, the two-argument invoice also sets forSalesOrder. Expected:
		// (10 + 6) × 0.50 = 8.0 on one invoice.
		invoice(notes, true);

		// 16 towels washed at 0.50, on one invoice that both notes are marked invoiced by
		assertEquals("1 16.0 8.0", value("select count(distinct H.INVOICEHEADER_ID) || ' ' || sum(L.BILLEDQTY) || ' ' || sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 940"));
		// Both notes, 940 and 941, must point to an invoice header.
		assertEquals("2", value("select count(*) from PACKINGNOTE N, INVOICEHEADER H where N.INVOICEHEADER_ID = H.INVOICEHEADER_ID and N.CUSTOMER_ID = 940"));
	}

	@Test
	void eachDeliveryNoteGetsItsOwnInvoiceBilledToTheDebtorOfTheCustomer() throws Exception {
		// Branch 950 names 955 as its debtor and is inserted before customer 955 exists; customer
		// 955 in turn names itself.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEBTOR_ID) values (950, 9500, 'Branch', 1, 955)");
		ArrayList<PersistentObject> notes = customerWithNotes(955);
		// Both flags are false, so this is not a sales-order run. Expected: 10 × 0.50 = 5.0 and 6
		// × 0.50 = 3.0 on two invoices, 8.0 together, each billed to 955.
		invoice(notes, false);

		// 10 and 6 towels at 0.50 on an invoice each, both billed to the customer, the debtor that its record names
		// (not to the branch that it is the debtor of)
		assertEquals("2 8.0 955 955", value("select count(distinct H.INVOICEHEADER_ID) || ' ' || sum(L.AMOUNT) || ' ' || min(H.BILLTOCUSTOMER_LINK_ID) || ' ' || max(H.BILLTOCUSTOMER_LINK_ID)"
				+ " from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 955"));
	}

	@Test
	void aSalesOrderRunWithoutOneInvoiceForAllGivesEachDeliveryNoteItsOwnInvoice() throws Exception {
		ArrayList<PersistentObject> notes = customerWithNotes(94301);
		// Unlike the test above, forSalesOrder is true while oneInvoiceForAll is false, so the
		// sales-order run still has to split the notes: two invoices, 8.0 together.
		invoice(notes, false, true);

		// 10 and 6 towels at 0.50, on an invoice each
		assertEquals("2 8.0", value("select count(distinct H.INVOICEHEADER_ID) || ' ' || sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 94301"));
	}

	/** Invoices the notes as a sales order of the new mechanism: in one invoice for all, or one a note. */
	private static void invoice(ArrayList<PersistentObject> notes, boolean oneInvoiceForAll) throws Exception {
		// Sales-order mode follows the one-invoice flag, so a caller wanting the two to differ
		// uses the three-argument form.
		invoice(notes, oneInvoiceForAll, oneInvoiceForAll);
	}

	private static void invoice(ArrayList<PersistentObject> notes, boolean oneInvoiceForAll, boolean forSalesOrder) throws Exception {
		InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
		param.setInvoiceDate(Date.valueOf("2024-06-12"));
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		// This flag decides between one invoice for the notes and one per note, as the tests above
		// assert.
		param.setOneInvoiceForAll(oneInvoiceForAll);
		param.setForSalesOrder(forSalesOrder);
		param.setDialogcode("SalesOrder");
		param.setProcessingFileName("SalesOrder");
		param.setCallbackobject(new CallbackObject("salesorder"));
		// The list is passed as built, so every entry must already carry its loaded data and
		// invoice business unit.
		ProxyAppServer.getInstance().getBillingMgr().generateSalesOrdersFromDeliveryNotes(notes, param);
	}

	private static String value(String sql) throws Exception {
		// try-with-resources closes the result set, statement and connection, in that order,
		// whether or not the query throws.
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			// Only the first column of the first row is returned, which is why the queries join
			// their values with ' ' into one column; no row gives null.
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
