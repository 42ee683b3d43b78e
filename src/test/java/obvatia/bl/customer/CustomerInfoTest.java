package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;

/**
 * A customer's full info as the wearer screens ask the customer manager for it over the client's bridge: its
 * debtor, its grades, its master account with the master account's restriction to active products, its default
 * business unit's code, and whether it uses garment dispensers.
 */
class CustomerInfoTest {

	@Test
	void theFullInfoCarriesTheDebtorGradesMasterAccountAndGarmentDispensers() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, RESTRICTONMAPRODUCTS) values (8401, 8401, 'Care group', 'Y')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, MASTERACCOUNT_ID, QUALITYGRADE_ID) values (8402, 8402, 'Care home', 1, 8401, 2)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (8402, 8401)",
				"insert into CUSTOMERGARMENTDISPENSER (CUSTOMERGARMENTDISPENSER_ID) values (8402)");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();

		Customer customer = (Customer) customerMgr.getCustomerInfo(8402);
		assertEquals("Care home", customer.getName());
		assertEquals(8401, customer.getDebtor().getID());
		assertEquals("USED", customer.getQualityGrade().getCode());
		assertFalse(customer.isOwnMasterAccount());
		assertTrue(customer.getMasterAccount().isRestrictOnMAProducts());
		assertEquals(1, customer.getDefaultBU().getID());
		assertTrue(customerMgr.loadCustomerGarmentDispenserAndLockerManagement(customer).isUsesGarmentDispenser());
	}
}
