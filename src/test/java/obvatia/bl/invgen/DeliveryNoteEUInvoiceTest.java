/*
 * Builds a hotel customer with a wash price of 0.80 for sheets and a packing note delivering 30 of
 * them, then invoices that single note directly. It checks both the invoice sums and that the note
 * now points at an invoice header. The note is loaded from the database inside a transaction,
 * given the session's invoice business unit, and then passed twice: as the list argument and
 * inside the parameter object. A small query helper reads the first result row and returns it as
 * text for comparison.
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
 * A delivery note invoiced on its own gets a direct invoice of the washes it delivered at the
 * customer's wash price, and the note is marked invoiced by that invoice.
 */
class DeliveryNoteEUInvoiceTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("deliverynoteeu");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Reads only the first row and joins its first two columns with a space, so the sums 30 and 24
	 * come back as "30.0 24.0", the form the assertions expect. It returns null when the query
	 * yields no row, so a missing invoice fails the equality check instead of throwing.
	 */
	private static String row(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) + " " + rs.getString(2) : null;
		}
	}

	@Test
	void aDeliveryNoteIsInvoicedItsWashesAndMarkedInvoiced() throws Exception {
		// The packing note line repeats the product, size and finishing method of the product-list
		// line, which has billing method 4. The wash price of 0.80 sits on a price list of price
		// type 1 attached to the customer. The note reaches the customer through its distribution
		// point, department and cost center.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (960, 9600, 'Hotel', 1, 0)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (960, 'N20', 20)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (960, 960, 960)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (960, 960, 1, 1, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (960, 960, 'MAIN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (960, 1, 2, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (960, 'SHEET', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (960, 'L')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (960, 960, 960, 960, 1, DATE '2024-01-01', 4)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (960, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (960, 960, 960, DATE '2024-01-01', 0.8)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (960, 960, 960, 1, 1, DATE '2024-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (960, 960, 1, 960)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (960, 960, 1, 960)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (960, 96, 960, 960, 1, DATE '2024-06-10')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (960, 960, 960, 960, 1, 30)");

		InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
		param.setInvoiceDate(Date.valueOf("2024-06-11"));
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		param.setProcessingFileName("DeliveryNoteEU");
		param.setCallbackobject(new CallbackObject("deliverynotes"));
		// The note is built from its id and filled from the database inside a transaction before
		// use, so it carries its stored fields when the invoicing reads it.
		PackingNote note = new PackingNote(960L);
		TestServer.inTransaction("IPDPackingNote", () -> {
			Main.getBean(IPDPackingNote.class).load(note);
			return null;
		});
		// Setting the invoice unit after the load makes the value from the parameters the one the
		// note holds.
		note.setInvoiceBU(param.getInvoiceBU());
		ArrayList<PersistentObject> notes = new ArrayList<PersistentObject>();
		notes.add(note);
		// The same list goes both into the parameters and into the call.
		param.setDeliveryNotes(notes);
		// The expected sums over all lines of the customer's invoices are 30.0 and 30 × 0.80 =
		// 24.0.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoicesDeliveryNoteEU(notes, param);

		// 30 sheets washed at 0.80
		assertEquals("30.0 24.0", row("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 960"));
		// Counts the headers the note is linked to through its INVOICEHEADER_ID. "960 1" means
		// exactly one link; no row at all (null) would mean the note was left unlinked.
		assertEquals("960 1", row("select N.PACKINGNOTE_ID, count(*) from PACKINGNOTE N, INVOICEHEADER H"
				+ " where N.INVOICEHEADER_ID = H.INVOICEHEADER_ID and N.PACKINGNOTE_ID = 960 group by N.PACKINGNOTE_ID"));
	}
}
