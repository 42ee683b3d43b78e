/*
 * Seeds one customer activity twice, once processed by business unit 35601 and once by business
 * unit 1, both invoiced by 35601. It then looks the activity up through the proxy's customer
 * manager with processing unit 1.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;

/**
 * A customer's activity looked up over the client's link by the customer, the activity and the business unit that
 * processes it: the row of that business unit, with the business unit that invoices it.
 */
class CustomerActivityLookupTest {

	@Test
	void theActivityOfTheProcessingBusinessUnitIsFound() throws Exception {
		// The two rows differ only in the processing business unit, so finding 35602 shows the
		// lookup's third argument selects on it. The BUSINESSUNIT row lets the invoicing unit
		// 35601 be read back.
		TestServer.start("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (35601, 'B35601', 1)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (35601, 35601, 35601, 35601, 35601)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (35602, 35601, 35601, 1, 35601)");
		CustomerActivities activity = (CustomerActivities) ProxyAppServer.getInstance().getCustomerMgr().getCustomerActivities(35601, 35601, 1);

		assertEquals(35602, activity.getID());
		assertEquals(35601, activity.getInvoiceBusinessUnit().getID());
	}
}
