package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;

/**
 * The invoice line types that a plant uses decide which lines an invoice changed by hand can get:
 * the manual maintenance reads them, in the plant's order, with their texts.
 */
class InvoiceManualMaintenanceTest {

	@Service
	@AbsTransactional(doCommit = true)
	public static class PlantLineTypes {

		public InvoiceManualMaintenance readForPlant() throws Exception {
			try (Statement stmt = Transaction.getConnection().createStatement()) {
				stmt.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (101, 1, 1)");
				stmt.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (118, 18, 0)");
				stmt.executeUpdate("insert into INVOICELINETYPE_DESC (INVOICELINETYPE_ID, LANGUAGE_ID, DESCRIPTION) values (118, 1, 'Sales tax')");
				stmt.executeUpdate("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (1, 1, 118, 20)");
				stmt.executeUpdate("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (2, 1, 101, 10)");
			}
			InvoiceManualMaintenance maintenance = Main.getBean(InvoiceManualMaintenance.class);
			maintenance.refreshDBInfoForManualIH();
			return maintenance;
		}
	}

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		Main.startLog(System.getProperty("java.io.tmpdir") + "/obvatia-test-logs");
		Main.createContext("jdbc:h2:mem:manualinvoice;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
	}

	@AfterAll
	static void endSession() {
		AppServer.endNestedSession();
	}

	@Test
	void thePlantsLineTypesDecideWhichLinesAManualInvoiceCanGet() throws Exception {
		InvoiceManualMaintenance maintenance = Main.getBean(PlantLineTypes.class).readForPlant();

		assertTrue(maintenance.isTaxInvoiceLineTypeDefinedForPlant());
		assertFalse(maintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant());
		assertFalse(maintenance.isSpecialChargeInvoiceLineTypeDefinedForPlant());
		assertEquals(20, maintenance.invoiceLineSequences[18]);
		assertEquals("Sales tax", maintenance.getInvLineDescription(maintenance.invoiceLineTypes[18], AppServer.getCurrentSession().getCurrentLanguage()));
	}
}
