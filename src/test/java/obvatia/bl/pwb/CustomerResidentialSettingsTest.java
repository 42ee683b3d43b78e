/*
 * Stores a customer with residential settings, capped at 250 and with rent for clients, then loads
 * the settings through the customer manager and checks that each field comes back.
 */
package obvatia.bl.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;

/**
 * A residential customer's settings, as the invoice runs read them with the customer: whether its clients' invoices
 * are capped and at what amount, and whether its clients are charged rent.
 */
class CustomerResidentialSettingsTest {

	@Test
	void theCustomerComesWithItsCapAndClientRent() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (97301, 97301, 'Capped care home')",
				"insert into CUSTOMERRESIDENTIALSETTINGS (CUSTOMERRESIDENTIALSETTINGS_ID, CUSTOMER_ID, CAPPEDCLIENTINVOICE, RENTFORCLIENTS,"
						+ " CAPPEDCLIENTINVOICEAMOUNT) values (97301, 97301, 1, 1, 250)");
		// The customer passed in carries only its id. The settings are read from the customer
		// returned, and the stored whole number 250 comes back as 250.0.
		Customer customer = ProxyAppServer.getInstance().getCustomerMgr().loadCustomerResidentialSettings(new Customer(97301L));
		CustomerResidentialSettings settings = customer.getCustomerResidentialSettings();
		assertEquals(1, settings.getCappedClientInvoice());
		assertEquals(1, settings.getRentForClients());
		assertEquals(250.0, settings.getCappedClientInvoiceAmount());
	}
}
