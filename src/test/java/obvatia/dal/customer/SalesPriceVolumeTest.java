/*
 * Seeds one customer price list with volume prices for two products. It then asks the contract
 * manager three things at a fixed date: which product has volume pricing, what price three
 * quantities get, and what isPriceForVolume1 answers for two arguments. Everything runs in one
 * session on the "prices" database, and the finally block ends that session even when an assertion
 * fails.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.contract.ContractMgr;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;

/**
 * Sales prices by volume through the contract manager: a customer whose sales price list prices a product from a
 * volume above 1 has volume pricing for it, another product not; the price for a quantity is that of the greatest
 * volume up to it that has started, a quantity below every volume above 1 takes the plain price. The
 * price of volume 1 cannot go while it is the list's only one for the product.
 * On the database of the price tests.
 */
class SalesPriceVolumeTest {

	@Test
	void thePriceForAQuantityIsThatOfTheGreatestVolumeUpToIt() throws Exception {
		TestServer.openSession("prices");
		try {
			// Product 92611 gets a price of 10 inserted without a volume, 9 from volume 10, 8 from
			// volume 50, and 7 from volume 20 that only starts in 2030. Product 92612 has just a
			// price of 5 without a volume.
			TestServer.execute("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE)"
					+ " values (92611, 92611, 92611, 4, 1, DATE '2020-01-01')",
					"insert into GENERALSALESPRICE (GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (92611, 92611, 92611, DATE '2020-01-01', 10)",
					"insert into GENERALSALESPRICE (GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, VOLUME) values (92612, 92611, 92611, DATE '2020-01-01', 9, 10)",
					"insert into GENERALSALESPRICE (GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, VOLUME) values (92613, 92611, 92611, DATE '2020-01-01', 8, 50)",
					"insert into GENERALSALESPRICE (GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, VOLUME) values (92614, 92611, 92611, DATE '2030-01-01', 7, 20)",
					"insert into GENERALSALESPRICE (GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (92615, 92611, 92612, DATE '2020-01-01', 5)");
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);
			// Only 92611 has rows with a volume set, so only it counts as volume priced.
			assertTrue(contractMgr.hasGeneralPriceListWithVolumePricing(92611, 92611, -1));
			assertFalse(contractMgr.hasGeneralPriceListWithVolumePricing(92611, 92612, -1));

			ProductListPerCustomer plpc = new ProductListPerCustomer(-1L);
			plpc.setCustomer(new Customer(92611));
			plpc.setProduct(new Product(92611));
			// The date lies after the 2020 start and before the 2030 one, so the volume-20 price
			// of 7 has not started and cannot be chosen.
			long date = Date.valueOf("2025-06-01").getTime();
			// Quantity 3 is below every volume and gets the plain 10. Quantity 30 takes volume 10,
			// since volume 20 is not yet active, and gets 9. Quantity 50 equals volume 50 and gets
			// 8, so the volume bound is inclusive.
			assertEquals(10.0, contractMgr.findPriceWithVolume(4, plpc, date, 3).getPrice());
			assertEquals(9.0, contractMgr.findPriceWithVolume(4, plpc, date, 30).getPrice());
			assertEquals(8.0, contractMgr.findPriceWithVolume(4, plpc, date, 50).getPrice());

			// The two calls differ only in their fourth argument, 92612 against 92611, and expect
			// opposite answers.
			assertTrue(contractMgr.isPriceForVolume1(92611, -1, 92611, 92612, 5));
			assertFalse(contractMgr.isPriceForVolume1(92611, -1, 92611, 92611, 5));
		} finally {
			TestServer.endSession();
		}
	}
}
