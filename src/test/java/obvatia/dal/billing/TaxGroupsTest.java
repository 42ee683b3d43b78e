/*
 * Seeds tax groups and their links with direct SQL and reads them through IPDTaxGroup and
 * IPDTaxDefinition inside TestServer.inTransaction. Each test covers one lookup: groups per
 * invoice line sub type, groups a state suppresses, a customer's own group by start date and tax
 * type, and the fallback chain for an automatic replacement line. Each test keeps to its own ID
 * block (201s, 211s, 221s), so the shared session's rows do not mix.
 */
package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxGroup;

/**
 * The tax groups that an invoice's tax lines are made of: those of the invoice line sub types in
 * the customer's country, and those whose tax the customer's state does not charge.
 */
class TaxGroupsTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void subTypesGiveTheirCountrysTaxGroupAndAStateSuppressesOnlyItsMarkedGroups() throws Exception {
		// Sub type 0 of line type 13 points to a group of country 1, and sub type 1 to a group of
		// country 2. State 7 marks only group 201 for suppression.
		TestServer.execute("insert into TAXGROUP (TAXGROUP_ID, CODE, COUNTRY_ID) values (201, 'VAT21', 1)",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, COUNTRY_ID) values (202, 'VAT6', 2)",
				"insert into INVOICELINESUBTYPE (INVOICELINESUBTYPE_ID, INVOICELINETYPE_ID, SUBTYPE, CODE, TAXGROUP_ID) values (601, 13, 0, 'FC', 201)",
				"insert into INVOICELINESUBTYPE (INVOICELINESUBTYPE_ID, INVOICELINETYPE_ID, SUBTYPE, CODE, TAXGROUP_ID) values (602, 13, 1, 'FC1', 202)",
				"insert into STATES (STATES_ID, CODE) values (7, 'NY')",
				"insert into TAXDEFINITION (STATES_ID, TAXGROUP_ID, SUPPRESSTAX_YN) values (7, 201, 'Y')",
				"insert into TAXDEFINITION (STATES_ID, TAXGROUP_ID, SUPPRESSTAX_YN) values (7, 202, 'N')");
		// Both lookups are collected into one array so that they run in a single transaction. The
		// argument to the first lookup is the country.
		Object[] found = TestServer.inTransaction("TaxGroups", () -> new Object[] {
				Main.getBean(IPDTaxGroup.class).getTaxGroupPerInvoiceLineSubType(1L), Main.getBean(IPDTaxDefinition.class).getTaxGroupsToSuppress(new States(7L)) });
		Hashtable perSubType = (Hashtable) found[0];
		// Keys join the line type and the sub type with '*', so line type 13 with sub type 0 gives
		// "13*0".
		assertEquals("VAT21", ((TaxGroup) perSubType.get("13*0")).getCode());
		// Sub type 1's group belongs to country 2, so it has no entry for country 1.
		assertNull(perSubType.get("13*1"));
		ArrayList suppressed = (ArrayList) found[1];
		// State 7 defines both groups, but only 201 has SUPPRESSTAX_YN 'Y'.
		assertEquals(1, suppressed.size());
		assertEquals(201L, ((TaxGroup) suppressed.get(0)).getID());
	}

	@Test
	void theCustomersOwnGroupIsThatOfTheLatestStartUpToTheDateForItsTaxType() throws Exception {
		// Customer 5 has two rows with the same TYPE 3, PARENT_ID 9 and tax type 0, differing only
		// in start date and group.
		TestServer.execute("insert into TAXGROUP (TAXGROUP_ID, CODE) values (211, 'OLD')", "insert into TAXGROUP (TAXGROUP_ID, CODE) values (212, 'NEW')",
				"insert into CUSTOMERTAXGROUP (CUSTOMERTAXGROUP_ID, CUSTOMER_ID, TYPE, PARENT_ID, TAXTYPE, STARTDATE, TAXGROUP_ID) values (1, 5, 3, 9, 0, DATE '2025-01-01', 211)",
				"insert into CUSTOMERTAXGROUP (CUSTOMERTAXGROUP_ID, CUSTOMER_ID, TYPE, PARENT_ID, TAXTYPE, STARTDATE, TAXGROUP_ID) values (2, 5, 3, 9, 0, DATE '2026-01-01', 212)");
		IPDTaxGroup pdTaxGroup = Main.getBean(IPDTaxGroup.class);
		// At the first date only the older row has started, so OLD is returned. At the second date
		// both have started and the later start wins, giving NEW. Tax type 2 has no rows, so the
		// third lookup gives null.
		Object[] found = TestServer.inTransaction("TaxGroups", () -> new Object[] { pdTaxGroup.getRelatedTaxGroupPerCustomer(3, 9L, 5L, 0, Date.valueOf("2025-06-30")),
				pdTaxGroup.getRelatedTaxGroupPerCustomer(3, 9L, 5L, 0, Date.valueOf("2026-06-30")), pdTaxGroup.getRelatedTaxGroupPerCustomer(3, 9L, 5L, 2, Date.valueOf("2026-06-30")) });
		assertEquals("OLD", ((TaxGroup) found[0]).getCode());
		assertEquals("NEW", ((TaxGroup) found[1]).getCode());
		assertNull(found[2]);
	}

	@Test
	void anAutomaticReplacementLineTakesTheCustomersGroupElseTheProductsElseTheLineTypesInTheCountry() throws Exception {
		// Customer 6 has its own group for PARENT_ID 31. Parents 31 and 32 each have related group
		// 222 in country 1, and line type 7 has group 223 there.
		TestServer.execute("insert into TAXGROUP (TAXGROUP_ID, CODE) values (221, 'OWN')", "insert into TAXGROUP (TAXGROUP_ID, CODE) values (222, 'PRODUCT')",
				"insert into TAXGROUP (TAXGROUP_ID, CODE) values (223, 'LINETYPE')",
				"insert into CUSTOMERTAXGROUP (CUSTOMERTAXGROUP_ID, CUSTOMER_ID, TYPE, PARENT_ID, TAXTYPE, TAXGROUP_ID) values (3, 6, 2, 31, 0, 221)",
				"insert into RELATEDTAXGROUP (RELATEDTAXGROUP_ID, TYPE, PARENT_ID, COUNTRY_ID, TAXGROUP_ID) values (1, 2, 31, 1, 222)",
				"insert into RELATEDTAXGROUP (RELATEDTAXGROUP_ID, TYPE, PARENT_ID, COUNTRY_ID, TAXGROUP_ID) values (2, 2, 32, 1, 222)",
				"insert into RELATEDTAXGROUP (RELATEDTAXGROUP_ID, TYPE, PARENT_ID, COUNTRY_ID, TAXGROUP_ID) values (3, 4, 7, 1, 223)");
		IPDTaxGroup pdTaxGroup = Main.getBean(IPDTaxGroup.class);
		// The arguments are customer, parent, country and line type. Customer 6 with 31 finds its
		// own group. Customer 8 has none, so 32 falls back to its related group. 33 has neither,
		// so the line type's group is used.
		Object[] found = TestServer.inTransaction("TaxGroups", () -> new Object[] { pdTaxGroup.getRelatedTaxGroupForAutoReplacementInvoiceLineType(6L, 31L, 1L, 7L),
				pdTaxGroup.getRelatedTaxGroupForAutoReplacementInvoiceLineType(8L, 32L, 1L, 7L), pdTaxGroup.getRelatedTaxGroupForAutoReplacementInvoiceLineType(8L, 33L, 1L, 7L) });
		assertEquals("OWN", ((TaxGroup) found[0]).getCode());
		assertEquals("PRODUCT", ((TaxGroup) found[1]).getCode());
		assertEquals("LINETYPE", ((TaxGroup) found[2]).getCode());
	}
}
