package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;

/** The inventory grid's wizard proposes a wearer function's standard inventory: each line with its product and price. */
class WearerFunctionInventoryTest {

	@Test
	void aWearerFunctionComesWithItsStandardInventory() throws Exception {
		TestServer.startOn("wearerfunction", "insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE, DESCRIPTION) values (5, 'COOK', 'Cook')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (31, 'JACKET', 2)",
				"insert into STANDARDINVENTORY (STANDARDINVENTORY_ID, WEARERFUNCTION_ID, PRODUCT_ID, ACTUALPRICE) values (7, 5, 31, 2.5)");
		WearerFunction function = Main.getBean(IGarmentMgr.class).getWearerFunctionInventoryAndPrice(5);
		assertEquals("COOK", function.getCode());
		StandardInventory line = (StandardInventory) function.getDefaultInventories().get(0);
		assertEquals("JACKET", line.getProduct().getCode());
		assertEquals(2.5, line.getActualPrice().getPrice());
	}
}
