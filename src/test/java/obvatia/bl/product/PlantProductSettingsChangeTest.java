/*
 * Changes the put-up type on a plant product settings line taken from the manager's plant list and
 * saves it. Then the test checks the customer's product list line and the plant row directly in
 * the database. The customer line's specific put-up type must become 4, and its washing process
 * must become the one that the product carries.
 */
package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.SelectionCriteria;

/**
 * A product's settings in a plant, changed on the line that the plant's product list gave, push their put-up type
 * and the product's washing process to the product lists of the plant's customers.
 */
class PlantProductSettingsChangeTest {

	@Test
	void aChangedLinePushesItsPutUpTypeAndTheWashingProcessToTheCustomersLists() throws Exception {
		// The product's washing process is 96201 and plant 1 starts at put-up type 1. The
		// customer's product list line has neither a specific put-up type nor a washing process of
		// its own, so both values in the assertion come from the save.
		TestServer.start("insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE) values (96201, 'WP-96201')",
				"insert into PRODUCT (PRODUCT_ID, CODE, WASHINGPROCESS_ID) values (96201, 'PPS-96201', 96201)",
				"insert into PLANTPRODUCTSETTINGS (PLANT_ID, PRODUCT_ID, ACTIVE, PUTUPTYPE) values (1, 96201, 1, 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (96201, 96201, 'Plant client', 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (96201, 96201, 96201)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PRODUCT.CODE", SelectionCriteria.LIKE, "PPS-96201", SelectionCriteria.AND);
		// Plant 1's list is narrowed by a LIKE on the exact product code, so the first line is
		// this product's settings.
		ArrayList lines = mgr.getAllProductsForPlant(1, sc);
		PlantProductSettings line = (PlantProductSettings) lines.get(0);
		line.setPutUpType(4);
		// The line gets both the new put-up type and the changed flag before the whole list goes
		// to the save.
		line.setChangedForUpdate(true);

		mgr.saveOrUpdatePlantProductSettings(lines, false);

		// Concatenating the two columns checks the pushed put-up type 4 and the product's washing
		// process 96201 in a single value.
		assertEquals("4 96201", TestServer.value("select SPECIFICPUTUPTYPE || ' ' || WASHINGPROCESS_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 96201"));
		assertEquals("4", TestServer.value("select PUTUPTYPE from PLANTPRODUCTSETTINGS where PLANT_ID = 1 and PRODUCT_ID = 96201"));
	}
}
