package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.session.AppServer;

/**
 * The special charges of a customer, as the direct invoice run reads them: the charge's own
 * columns, its text in the session's language and the business unit it is billed from.
 */
class PDCustomerSpecialChargeTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aCustomersChargeIsLoadedWithItsColumnsTextAndBusinessUnit() throws Exception {
		TestServer.execute("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY, HASMINIM, MINIMUMAMOUNT) values (501, 'FUEL', 'N', 3, 'Y', 7.5)",
				"insert into SPECIALCHARGE_DESC (SPECIALCHARGE_ID, LANGUAGE_ID, DESCRIPTION) values (501, 1, 'Fuel surcharge')",
				"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID) values (42, 501, 1)");
		IPDCustomerSpecialCharge charges = Main.getBean(IPDCustomerSpecialCharge.class);
		ArrayList loaded = TestServer.inTransaction("SpecialCharges", () -> charges.loadAll(42L, false, false, false, false));

		assertEquals(1, loaded.size());
		CustomerSpecialCharge charge = (CustomerSpecialCharge) loaded.get(0);
		assertEquals(501L, charge.getID());
		assertEquals("FUEL", charge.getCode());
		assertEquals(3, charge.getFrequency());
		assertTrue(!charge.isFixedAmount() && charge.isHasMinim());
		assertEquals(7.5, charge.getMinimumAmount(), 0.0001);
		assertEquals("Fuel surcharge", charge.getDescription(AppServer.getCurrentSession().getCurrentLanguage()).getDescription());
		assertEquals(1L, charge.getBusinessUnit().getID());
		assertTrue(TestServer.inTransaction("SpecialCharges", () -> charges.isCustomerSpecialCharge(42L, "FUEL")));
	}
}
