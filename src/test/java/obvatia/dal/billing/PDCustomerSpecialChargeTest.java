package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * The special charges of a customer, as the direct invoice run reads them: the charge's own
 * columns, its text in the session's language and the business unit it is billed from.
 */
class PDCustomerSpecialChargeTest {

	@Service
	@AbsTransactional(doCommit = true)
	public static class SpecialCharges {
		IPDCustomerSpecialCharge pdCustomerSpecialCharge;

		public ArrayList loadForCustomer(long customerID) throws Exception {
			try (Statement stmt = Transaction.getConnection().createStatement()) {
				stmt.executeUpdate("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY, HASMINIM, MINIMUMAMOUNT) values (501, 'FUEL', 'N', 3, 'Y', 7.5)");
				stmt.executeUpdate("insert into SPECIALCHARGE_DESC (SPECIALCHARGE_ID, LANGUAGE_ID, DESCRIPTION) values (501, 1, 'Fuel surcharge')");
				stmt.executeUpdate("insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID) values (" + customerID + ", 501, 1)");
			}
			return pdCustomerSpecialCharge.loadAll(customerID, false, false, false, false);
		}

		public boolean isCharged(long customerID, String code) throws ServerArchipelException {
			return pdCustomerSpecialCharge.isCustomerSpecialCharge(customerID, code);
		}
	}

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		Main.startLog(System.getProperty("java.io.tmpdir") + "/obvatia-test-logs");
		Main.createContext("jdbc:h2:mem:specialcharges;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
	}

	@AfterAll
	static void endSession() {
		AppServer.endNestedSession();
	}

	@Test
	void aCustomersChargeIsLoadedWithItsColumnsTextAndBusinessUnit() throws Exception {
		SpecialCharges charges = Main.getBean(SpecialCharges.class);
		ArrayList loaded = charges.loadForCustomer(42L);

		assertEquals(1, loaded.size());
		CustomerSpecialCharge charge = (CustomerSpecialCharge) loaded.get(0);
		assertEquals(501L, charge.getID());
		assertEquals("FUEL", charge.getCode());
		assertEquals(3, charge.getFrequency());
		assertTrue(!charge.isFixedAmount() && charge.isHasMinim());
		assertEquals(7.5, charge.getMinimumAmount(), 0.0001);
		assertEquals("Fuel surcharge", charge.getDescription(AppServer.getCurrentSession().getCurrentLanguage()).getDescription());
		assertEquals(1L, charge.getBusinessUnit().getID());
		assertTrue(charges.isCharged(42L, "FUEL"));
	}
}
