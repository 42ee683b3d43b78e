/*
 * Opens its own session on the prices database and ends it in finally, so the session closes even
 * when an assertion fails. It seeds a product group, a product, three sizes in billing groups 1, 1
 * and 2, and three customer rent prices. It then asks ContractMgr for the customer's price that
 * matches a product-list line at a point in time given in milliseconds.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.contract.ContractMgr;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The customer's rent price per number of changes a week of a line, through the contract manager, by the size billing
 * group of its size: the price of another size of the group that the product's group gives it counts, that of a size
 * outside the group does not, and one that starts after the date is not yet in force.
 * On the database of the price tests.
 */
class ChangesPerWeekBySizeBillingGroupTest {

	@Test
	void thePriceOfAnotherSizeOfTheSameBillingGroupIsFound() throws Exception {
		TestServer.openSession("prices");
		try {
			// Sizes S and M share billing group 1 under the product group, while XXL is in group
			// 2. Price 92621 is for M, 92622 for XXL, and 92623 for M but starting far in the
			// future.
			TestServer.execute("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE) values (92621, 'PG-92621')",
					"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID, PRODUCTGROUP_ID) values (92621, 'TROUSERS-92621', 92621, 92621)",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE) values (92621, 92621, 'S')",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE) values (92622, 92621, 'M')",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE) values (92623, 92621, 'XXL')",
					"insert into SIZEBILLGROUPPERPRODGROUP (SIZEBILLGROUPPERPRODGROUP_ID, SIZEDEFINITION_ID, PRODUCTGROUP_ID, SIZEBILLINGGROUP_ID) values (92621, 92621, 92621, 1)",
					"insert into SIZEBILLGROUPPERPRODGROUP (SIZEBILLGROUPPERPRODGROUP_ID, SIZEDEFINITION_ID, PRODUCTGROUP_ID, SIZEBILLINGGROUP_ID) values (92622, 92622, 92621, 1)",
					"insert into SIZEBILLGROUPPERPRODGROUP (SIZEBILLGROUPPERPRODGROUP_ID, SIZEDEFINITION_ID, PRODUCTGROUP_ID, SIZEBILLINGGROUP_ID) values (92623, 92623, 92621, 2)",
					"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE, TYPEOFRENT, CHANGESPERWEEK)"
							+ " values (92621, 92621, 92622, 92621, 92622, DATE '2020-01-01', 4.5, 2, 3)",
					"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE, TYPEOFRENT, CHANGESPERWEEK)"
							+ " values (92622, 92621, 92623, 92621, 92623, DATE '2020-01-01', 9, 2, 5)",
					"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE, TYPEOFRENT, CHANGESPERWEEK)"
							+ " values (92623, 92621, 92622, 92621, 92622, DATE '2030-01-01', 5, 2, 4)");
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);
			ProductListPerCustomer plpc = new ProductListPerCustomer(92624);
			plpc.setCustomer(new Customer(92621));
			plpc.setProduct(new Product(92621));
			plpc.setSizeDefinition(new SizeDefinition(92621));
			// Size S finds M's price 92621 through their shared group. M's later price 92623 is
			// not yet in force, and XXL's price is in another group.
			assertEquals(92621, contractMgr.findCustomerChangesPerWeekFrequencyBySizeBillingGroup(plpc, Date.valueOf("2025-01-01").getTime()).getID());
			// The date falls before every price's start, so nothing is found.
			assertNull(contractMgr.findCustomerChangesPerWeekFrequencyBySizeBillingGroup(plpc, Date.valueOf("2019-01-01").getTime()));
			plpc.setSizeDefinition(new SizeDefinition(92623));
			// XXL is alone in group 2 and finds its own price.
			assertEquals(92622, contractMgr.findCustomerChangesPerWeekFrequencyBySizeBillingGroup(plpc, Date.valueOf("2025-01-01").getTime()).getID());
		} finally {
			TestServer.endSession();
		}
	}
}
