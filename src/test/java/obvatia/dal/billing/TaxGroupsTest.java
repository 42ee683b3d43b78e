package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;

/**
 * The tax groups that an invoice's tax lines are made of: those of the invoice line sub types in
 * the customer's country, and those whose tax the customer's state does not charge.
 */
class TaxGroupsTest {

	@Service
	@AbsTransactional(doCommit = true)
	public static class Taxes {
		IPDTaxGroup pdTaxGroup;
		IPDTaxDefinition pdTaxDefinition;

		public Object[] lookUp() throws Exception {
			try (Statement stmt = Transaction.getConnection().createStatement()) {
				stmt.executeUpdate("insert into TAXGROUP (TAXGROUP_ID, CODE, COUNTRY_ID) values (201, 'VAT21', 1)");
				stmt.executeUpdate("insert into TAXGROUP (TAXGROUP_ID, CODE, COUNTRY_ID) values (202, 'VAT6', 2)");
				stmt.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (213, 13, 1)");
				stmt.executeUpdate("insert into INVOICELINESUBTYPE (INVOICELINESUBTYPE_ID, INVOICELINETYPE_ID, SUBTYPE, CODE, TAXGROUP_ID) values (601, 213, 0, 'FC', 201)");
				stmt.executeUpdate("insert into INVOICELINESUBTYPE (INVOICELINESUBTYPE_ID, INVOICELINETYPE_ID, SUBTYPE, CODE, TAXGROUP_ID) values (602, 213, 1, 'FC1', 202)");
				stmt.executeUpdate("insert into STATES (STATES_ID, CODE) values (7, 'NY')");
				stmt.executeUpdate("insert into TAXDEFINITION (STATES_ID, TAXGROUP_ID, SUPPRESSTAX_YN) values (7, 201, 'Y')");
				stmt.executeUpdate("insert into TAXDEFINITION (STATES_ID, TAXGROUP_ID, SUPPRESSTAX_YN) values (7, 202, 'N')");
			}
			return new Object[] { pdTaxGroup.getTaxGroupPerInvoiceLineSubType(1L), pdTaxDefinition.getTaxGroupsToSuppress(new States(7L)) };
		}
	}

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		Main.startLog(System.getProperty("java.io.tmpdir") + "/obvatia-test-logs");
		Main.createContext("jdbc:h2:mem:taxgroups;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
	}

	@AfterAll
	static void endSession() {
		AppServer.endNestedSession();
	}

	@Test
	void subTypesGiveTheirCountrysTaxGroupAndAStateSuppressesOnlyItsMarkedGroups() throws Exception {
		Object[] found = Main.getBean(Taxes.class).lookUp();
		Hashtable perSubType = (Hashtable) found[0];
		assertEquals("VAT21", ((TaxGroup) perSubType.get("13*0")).getCode());
		assertNull(perSubType.get("13*1"));
		ArrayList suppressed = (ArrayList) found[1];
		assertEquals(1, suppressed.size());
		assertEquals(201L, ((TaxGroup) suppressed.get(0)).getID());
	}
}
