/*
 * Inserts a wearer function, a product, one standard inventory line joining them with an actual
 * price, and one dated default price on that line. It then loads the function through the garment
 * manager bean and walks from function to line, product and prices.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;

/** The inventory grid's wizard proposes a wearer function's standard inventory: each line with its product, price and dated default prices. */
class WearerFunctionInventoryTest {

	@Test
	void aWearerFunctionComesWithItsStandardInventory() throws Exception {
		TestServer.startOn("wearerfunction", "insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE, DESCRIPTION) values (5, 'COOK', 'Cook')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (31, 'JACKET', 2)",
				"insert into STANDARDINVENTORY (STANDARDINVENTORY_ID, WEARERFUNCTION_ID, PRODUCT_ID, ACTUALPRICE) values (7, 5, 31, 2.5)",
				"insert into DEFAULTWEARERINVPRICE (DEFAULTWEARERINVPRICE_ID, STANDARDINVENTORY_ID, PRICE, STARTDATE) values (8, 7, 2.75, date '2026-01-01')");
		WearerFunction function = Main.getBean(IGarmentMgr.class).getWearerFunctionInventoryAndPrice(5);
		assertEquals("COOK", function.getCode());
		// The inventory and price lists come back untyped, hence the casts; with one row inserted
		// in each, index 0 is that row.
		StandardInventory line = (StandardInventory) function.getDefaultInventories().get(0);
		assertEquals("JACKET", line.getProduct().getCode());
		assertEquals(2.5, line.getActualPrice().getPrice());
		assertEquals(2.75, ((DefaultWearerInvPrice) line.getDefaultPrices().get(0)).getPrice());
	}
}
