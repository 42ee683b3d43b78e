/*
 * Two tests go to the billing manager through ProxyAppServer. The first checks that the turnover
 * group combo box, refreshed for a tax group, lists only that group's turnover groups. The second
 * checks that a turnover group survives genericCreate, genericLoad and genericUpdate with each
 * field intact.
 */
package obvatia.forms.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.bl.billing.IBillingMgr;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;

/**
 * The turnover group combo box shows, through the billing manager, the turnover groups of the tax group by code; a
 * turnover group is created with its text, changed and read back through the billing manager.
 */
class TurnoverGroupComboBoxTest {

	@Test
	void showsTheTurnoverGroupsOfTheTaxGroup() throws Exception {
		ScreenServer.start();
		// Two rows share tax group 9500 and one is under 9599, so refresh(9500) must filter. The
		// expected list is in code order: TG-LOSS comes before TG-RENT although 9503 was inserted
		// last.
		ScreenServer.execute("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, TAXGROUP_ID) values (9501, 'TG-RENT', 9500)",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, TAXGROUP_ID) values (9502, 'TG-OTHER', 9599)",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, TAXGROUP_ID) values (9503, 'TG-LOSS', 9500)");

		TurnoverGroupComboBox combo = TurnoverGroupComboBox.createComboBox(false);
		combo.refresh(9500);
		List<String> codes = new ArrayList<String>();
		// Each loaded item is cast to TurnoverGroup, so any other item type fails here with
		// ClassCastException.
		for (Object turnoverGroup : combo.getDataArray()) {
			codes.add(((TurnoverGroup) turnoverGroup).getCode());
		}
		assertEquals(List.of("TG-LOSS", "TG-RENT"), codes);
	}

	@Test
	void aTurnoverGroupIsCreatedWithItsTextChangedAndReadBack() throws Exception {
		ScreenServer.start();
		IBillingMgr mgr = ProxyAppServer.getInstance().getBillingMgr();
		TurnoverGroup group = new TurnoverGroup();
		group.setCode("TG-9510");
		group.setTaxGroup(new TaxGroup(9510));
		group.setActive(true);
		// The language 1 description is set before create, so the first load can check it.
		group.setAllDescriptions(new Language(1), "Rent");
		long id = mgr.genericCreate(group);

		TurnoverGroup loaded = (TurnoverGroup) mgr.genericLoad(id, TurnoverGroup.class);
		assertEquals("Rent", loaded.getDescription(new Language(1)).getDescription());
		loaded.setLegacyCode("OLD");
		loaded.setActive(false);
		loaded.setAllDescriptions(new Language(1), "Rental");
		// The update changes only the legacy code, the active flag and the description; the code
		// and tax group must come back as they were created.
		mgr.genericUpdate(loaded);

		TurnoverGroup changed = (TurnoverGroup) mgr.genericLoad(id, TurnoverGroup.class);
		// All fields are joined into one string, so a failure shows every value read back in a
		// single message.
		assertEquals("TG-9510 OLD false 9510 Rental", changed.getCode() + " " + changed.getLegacyCode() + " " + changed.isActive() + " "
				+ changed.getTaxGroup().getID() + " " + changed.getDescription(new Language(1)).getDescription());
	}
}
