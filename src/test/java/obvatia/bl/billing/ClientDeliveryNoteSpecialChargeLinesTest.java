/*
 * Builds one invoice from the special charges of client delivery notes by calling the invoice
 * finalization bean's steps in turn. It loads the plant's line types, creates a header, fetches
 * the open charges of the chosen notes, turns them into lines, saves the header and then marks the
 * charges with their lines. The inserted rows, these steps and the reads that measure the outcome
 * all run inside one TestServer.inTransaction call. That call hands back an array of the measured
 * values, which the assertions check outside it.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * The special charges of a client's delivery notes are invoiced once: the open charges of the notes invoiced are
 * summed per special charge and price into one special charge line each, and are marked with their line.
 */
class ClientDeliveryNoteSpecialChargeLinesTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("clientspecialcharges");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void theOpenChargesOfTheInvoicedNotesAreSummedPerChargeAndPriceAndMarked() throws Exception {
		Object[] result = TestServer.inTransaction("clientspecialcharges", () -> {
			try (Statement stmt = Transaction.getConnection().createStatement()) {
				stmt.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (16, 16, 0)");
				stmt.executeUpdate("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (501, 1, 16, 1)");
				stmt.executeUpdate("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT) values (801, 'IRON', 'Y')");
				// notes 901 and 902 are invoiced; note 903 is not, and one charge of 902 was invoiced before
				stmt.executeUpdate("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CUSTOMER_ID) values (901, 7), (902, 7), (903, 7)");
				stmt.executeUpdate("insert into CLIENTDELIVERYNOTESPECCHARGE (CLIENTDELIVERYNOTESPECCHARGE_ID, CLIENTDELIVERYNOTE_ID, SPECIALCHARGE_ID, QUANTITY, PRICE)"
						+ " values (1, 901, 801, 2, 1.5), (2, 902, 801, 3, 1.5), (3, 902, 801, 1, 2), (4, 903, 801, 5, 1.5)");
				// Charge 5 already holds an invoice line id, so it is not open and stays out of
				// the sums.
				stmt.executeUpdate("insert into CLIENTDELIVERYNOTESPECCHARGE (CLIENTDELIVERYNOTESPECCHARGE_ID, CLIENTDELIVERYNOTE_ID, SPECIALCHARGE_ID, QUANTITY, PRICE,"
						+ " INVOICELINE_ID) values (5, 902, 801, 7, 1.5, 99999)");
			}
			InvoiceFinalization generator = Main.getBean(InvoiceFinalization.class);
			// The delegates are set up before any other call on the bean. The plant line types,
			// including type 16 inserted above, are read before any line is created.
			generator.initializeDelegates();
			generator.retrievePlantInvoiceLineTypes(null);
			Customer customer = new Customer(7L);
			Currency currency = new Currency(1L);
			currency.setInvoiceAmountDecimals(2);
			customer.setCurrency(currency);
			InvoiceHeader invoiceHeader = generator.createInvoiceHeader(customer, null, null, null, null, null, AppServer.getCurrentSession().getCurrentBusinessUnit(), 1,
					Date.valueOf("2026-03-01"), Date.valueOf("2026-03-31"), Date.valueOf("2026-04-01"), null, null, null);
			// Only notes 901 and 902 are passed, so charge 4 of note 903 is never fetched.
			ArrayList<ClientDeliveryNote> notes = new ArrayList<ClientDeliveryNote>();
			notes.add(new ClientDeliveryNote(901L));
			notes.add(new ClientDeliveryNote(902L));
			ArrayList charges = generator.pdClientDeliveryNoteSpecCharge.getLinesToInvoice(null, notes, false);
			generator.createRESIDENTIAL_SPECIAL_Client_InvoiceLines(null, null, invoiceHeader, charges);
			long invoiceHeaderID = generator.saveInvoiceHeader(null, null, null, invoiceHeader, "", false, false);
			// Marking comes after saveInvoiceHeader. The marked count joins charges to lines of
			// the saved header, so it can only find marks that point at lines that were stored.
			generator.pdClientDeliveryNoteSpecCharge.setLinesToInvoiced(charges);

			// The second query runs on its own Statement because a JDBC Statement keeps one open
			// ResultSet at a time. A new query on stmt would close lines.
			try (Statement stmt = Transaction.getConnection().createStatement();
					ResultSet lines = stmt.executeQuery("select count(*), sum(AMOUNT), max(AMOUNT), max(CODE) from INVOICELINE where INVOICEHEADER_ID = " + invoiceHeaderID);
					ResultSet marked = stmt.getConnection().createStatement().executeQuery("select count(*) from CLIENTDELIVERYNOTESPECCHARGE C join INVOICELINE L"
							+ " on L.INVOICELINE_ID = C.INVOICELINE_ID where L.INVOICEHEADER_ID = " + invoiceHeaderID)) {
				lines.next();
				marked.next();
				return new Object[] { lines.getInt(1), lines.getDouble(2), lines.getDouble(3), lines.getString(4), marked.getInt(1) };
			}
		});

		// 5 at 1.50 and 1 at 2.00, charged as IRON
		assertEquals(2, result[0]);
		// Charges 1 and 2 share the price 1.5, so (2 + 3) x 1.5 = 7.5; charge 3 gives 1 x 2 = 2.
		// The two lines total 9.5, and the larger one is 7.5.
		assertEquals(9.5, (Double) result[1], 0.001);
		assertEquals(7.5, (Double) result[2], 0.001);
		assertEquals("IRON", result[3]);
		// Three charges, 1, 2 and 3, are marked even though they form only two lines.
		assertEquals(3, result[4]);
	}
}
