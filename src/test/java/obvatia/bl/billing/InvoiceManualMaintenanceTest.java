/*
 * Checks that the manual invoice maintenance, once refreshed inside a server transaction, reads
 * the plant's invoice line types into arrays indexed by type number, with their sequence numbers
 * and texts, and reports which special line types exist. The rows are inserted first, the refresh
 * runs, and the assertions read the bean's public arrays and flags directly.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;

/**
 * The invoice line types that a plant uses decide which lines an invoice changed by hand can get:
 * the manual maintenance reads them, in the plant's order, with their texts.
 */
class InvoiceManualMaintenanceTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void thePlantsLineTypesDecideWhichLinesAManualInvoiceCanGet() throws Exception {
		// Type 1 gets sequence 10 and type 18 gets sequence 20, and the two plant rows are
		// inserted in the opposite order. Only type 18 gets a description, in language 1.
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (101, 1, 1)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (118, 18, 0)",
				"insert into INVOICELINETYPE_DESC (INVOICELINETYPE_ID, LANGUAGE_ID, DESCRIPTION) values (118, 1, 'Sales tax')",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (1, 1, 118, 20)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (2, 1, 101, 10)");
		InvoiceManualMaintenance maintenance = Main.getBean(InvoiceManualMaintenance.class);
		TestServer.inTransaction("InvoiceManualMaintenance", () -> {
			// The refresh has to run inside a transaction before any flag or array is read. Until
			// then they hold whatever the bean had before.
			maintenance.refreshDBInfoForManualIH();
			return null;
		});

		assertTrue(maintenance.isTaxInvoiceLineTypeDefinedForPlant());
		// No line types for minimum invoice amounts or special charges are inserted for plant 1,
		// so both flags are expected to be false.
		assertFalse(maintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant());
		assertFalse(maintenance.isSpecialChargeInvoiceLineTypeDefinedForPlant());
		// The arrays are indexed by the TYPE column, not by the row id. So row 118, of type 18,
		// puts its sequence 20 at index 18.
		assertEquals(20, maintenance.invoiceLineSequences[18]);
		assertEquals("Sales tax", maintenance.getInvLineDescription(maintenance.invoiceLineTypes[18], AppServer.getCurrentSession().getCurrentLanguage()));
	}
}
