/*
 * Inserts special charges, their descriptions, their links to customers and, in the second test, a
 * customer price list with a percentage price. It loads the charges through
 * IPDCustomerSpecialCharge inside TestServer.inTransaction and compares fields. Each test keeps
 * its own charge and customer IDs (501 with 42, 502 with 43), so both can share the class's
 * session without seeing each other's rows.
 */
package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.session.AppServer;

/**
 * The special charges of a customer, as the direct invoice run reads them: the charge's own
 * columns, its text in the session's language and the business unit it is billed from. A
 * charge loaded with the percentage of its price list has no minimum or maximum where that price
 * has none, whatever the charge itself holds.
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
		// The charge has FIXEDAMOUNT 'N', frequency 3 and a minimum of 7.5. Its description is in
		// language 1, and customer 42 has it from business unit 1.
		TestServer.execute("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY, HASMINIM, MINIMUMAMOUNT) values (501, 'FUEL', 'N', 3, 'Y', 7.5)",
				"insert into SPECIALCHARGE_DESC (SPECIALCHARGE_ID, LANGUAGE_ID, DESCRIPTION) values (501, 1, 'Fuel surcharge')",
				"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID) values (42, 501, 1)");
		IPDCustomerSpecialCharge charges = Main.getBean(IPDCustomerSpecialCharge.class);
		// With all four flags false, the load returns the single charge linked to customer 42.
		ArrayList loaded = TestServer.inTransaction("SpecialCharges", () -> charges.loadAll(42L, false, false, false, false));

		assertEquals(1, loaded.size());
		CustomerSpecialCharge charge = (CustomerSpecialCharge) loaded.get(0);
		assertEquals(501L, charge.getID());
		assertEquals("FUEL", charge.getCode());
		assertEquals(3, charge.getFrequency());
		// The 'N' and 'Y' columns come back as booleans: the charge is not fixed, and it has a
		// minimum.
		assertTrue(!charge.isFixedAmount() && charge.isHasMinim());
		assertEquals(7.5, charge.getMinimumAmount(), 0.0001);
		// The description is looked up in the session's current language. The test expects that
		// language to be the one the description was inserted in.
		assertEquals("Fuel surcharge", charge.getDescription(AppServer.getCurrentSession().getCurrentLanguage()).getDescription());
		assertEquals(1L, charge.getBusinessUnit().getID());
		// The lookup by customer and charge code finds the FUEL link inserted above.
		assertTrue(TestServer.inTransaction("SpecialCharges", () -> charges.isCustomerSpecialCharge(42L, "FUEL")));
	}

	@Test
	void aChargeAtAPricesPercentageHasNoLimitsThatThePriceLacks() throws Exception {
		// The charge row itself has both limits, a minimum of 7.5 and a maximum of 90. Customer 43
		// gets price list 502, of price type 10, from its start date with priority 1.
		TestServer.execute("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY, HASMINIM, MINIMUMAMOUNT, HASMAXIM, MAXIMUMAMOUNT)"
						+ " values (502, 'ENERGY', 'N', 3, 'Y', 7.5, 'Y', 90)",
				"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID) values (43, 502, 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (502, 'CHARGES', 10)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (502, 43, 502, 10, 1, DATE '2020-01-01')",
				// 4 percent, without a minimum or maximum (-999)
				"insert into GENERALSPECIALCHARGEPRICE (GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, STARTDATE, PERCENTAGE, MINIMUMAMOUNT, MAXIMUMAMOUNT)"
						+ " values (502, 502, 502, DATE '2020-01-01', 4, -999, -999)");
		// The object starts with only its ID and customer. load fills in the rest from the
		// database, including the price found through the customer's price list.
		CustomerSpecialCharge charge = new CustomerSpecialCharge(502);
		charge.setCustomer(new Customer(43));
		TestServer.inTransaction("SpecialCharges", () -> {
			Main.getBean(IPDCustomerSpecialCharge.class).load(charge);
			return null;
		});

		// The 4 percent comes from the price-list row, not from the charge.
		assertEquals(4, charge.getNewPercentage(), 0.0001);
		// Both limit flags end up false because the price carries -999 for both, even though the
		// charge row has them 'Y'.
		assertFalse(charge.isHasMinim() || charge.isHasMaxim());
	}
}
