package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerMgr;

/**
 * The customer's activity of a weighing category (through the category's activity) and the business unit that
 * invoices it: -1 and null where the customer has no such activity.
 */
class CustomerActivitiesTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aWeighingCategoryFindsTheCustomersActivityOfItsActivityAndItsInvoiceBusinessUnit() throws Exception {
		TestServer.execute("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (93101, 'W93101', 93102)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (93103, 'W93103', 93104)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID) values (93105, 93100, 93102, 93106)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID) values (93107, 93108, 93104, 93109)");
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);

		assertEquals(93105, customerMgr.getCustomerActivityForWeighingCategory(93100, 93101).getID());
		assertEquals(93106, customerMgr.getInvoiceBUForWeighingCategory(93100, 93101));
		assertNull(customerMgr.getCustomerActivityForWeighingCategory(93100, 93103));
		assertEquals(-1L, customerMgr.getInvoiceBUForWeighingCategory(93100, 93103));
	}
}
