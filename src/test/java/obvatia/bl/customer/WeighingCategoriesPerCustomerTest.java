/*
 * Seeds one chain with TestServer.start. Activity LINEN has weighing category FLAT. Customer 35301
 * takes that activity, processed by business unit 1. The category is linked to the customer from
 * 2026-01-01 and carries special charge ENERGY. The test then reads the chain back through the
 * ProxyAppServer contract manager.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.billing.WCPCSpecialCharge;
import obvatia.proxy.ProxyAppServer;

/**
 * A customer's weighing categories of an activity that a business unit processes for it, listed over the client's
 * link (the seeded setting SETTLEMENTACTIVE off: each with its special charges).
 */
class WeighingCategoriesPerCustomerTest {

	@Test
	void theCustomersWeighingCategoriesAreListedWithTheirSpecialCharges() throws Exception {
		TestServer.start("insert into ACTIVITY (ACTIVITY_ID, CODE) values (35301, 'LINEN')",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, DESCRIPTION, ACTIVITY_ID) values (35301, 'FLAT', 'Flat linen', 35301)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (35301, 35301, 35301, 1)",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE) values (35301, 35301, 35301, DATE '2026-01-01')",
				"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (35301, 'ENERGY')",
				"insert into WCPCSPECIALCHARGE (WEIGHINGCATEGPERCUSTOMER_ID, SPECIALCHARGE_ID) values (35301, 35301)");
		// The manager returns a raw ArrayList, so each element below is cast to its type. The
		// arguments are customer 35301 and business unit 1.
		ArrayList categories = ProxyAppServer.getInstance().getContractMgr().getAllWeighingCategoryPerCustomersByBU(35301, 1);

		assertEquals(1, categories.size());
		WeighingCategoryPerCustomer category = (WeighingCategoryPerCustomer) categories.get(0);
		assertEquals(35301, category.getWeighingCategory().getID());
		assertEquals(1, category.getAllWCPCSpecialCharges().size());
		// The charge comes back with its code, not only its id.
		assertEquals("ENERGY", ((WCPCSpecialCharge) category.getAllWCPCSpecialCharges().get(0)).getSpecialCharge().getCode());
	}
}
