package obvatia.forms.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.forms.ScreenServer;

/** The turnover group combo box shows, through the billing manager, the turnover groups of the tax group by code. */
class TurnoverGroupComboBoxTest {

	@Test
	void showsTheTurnoverGroupsOfTheTaxGroup() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, TAXGROUP_ID) values (9501, 'TG-RENT', 9500)",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, TAXGROUP_ID) values (9502, 'TG-OTHER', 9599)",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, TAXGROUP_ID) values (9503, 'TG-LOSS', 9500)");

		TurnoverGroupComboBox combo = TurnoverGroupComboBox.createComboBox(false);
		combo.refresh(9500);
		List<String> codes = new ArrayList<String>();
		for (Object turnoverGroup : combo.getDataArray()) {
			codes.add(((TurnoverGroup) turnoverGroup).getCode());
		}
		assertEquals(List.of("TG-LOSS", "TG-RENT"), codes);
	}
}
