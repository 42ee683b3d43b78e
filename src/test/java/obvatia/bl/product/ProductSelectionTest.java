/*
 * Starts one test server with a pack, its dated lines, modifications, customers and sizes, then
 * asks the product manager from the client proxy for each selection and compares the ids it
 * returns. Every test shares the rows of the single setup, and two tests add rows of their own
 * through the same server. Two helpers reduce results to id lists: one keeps the order the manager
 * returned, the other sorts, so only the first checks order.
 */
package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.PersistentObject;
import obvatia.proxy.ProxyAppServer;

/**
 * What the product manager that the client calls selects by each of its parameters: a pack's contents by the pack's
 * type and the date its lines run, a unique item's modifications and a modification's standard-size stock flag, and
 * the sizes a conversion starts from by the wizard's customer field or a customer's list at a distribution point.
 */
class ProductSelectionTest {

	/**
	 * Fetched once after the server has started, and every test uses this same manager.
	 */
	private static IProductMgr productMgr;

	@BeforeAll
	static void rows() throws Exception {
		// Pack 9701 has type 2 and three lines: 9711 with no dates, 9712 inactive from 2020-01-01
		// and 9713 active only from 2099-01-01. Modification 9702 is inactive but unique item 9701
		// carries it, and the two customers list product 9701 in different sizes.
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE, PACKTYPE) values (9701, 'KIT', 2)",
				"insert into PACKCONTENTS (PACKCONTENTS_ID, PACK_ID, PRODUCT_ID, SEQUENCENUMBER) values (9701, 9701, 9711, 1)",
				"insert into PACKCONTENTS (PACKCONTENTS_ID, PACK_ID, PRODUCT_ID, SEQUENCENUMBER, DATEINACTIVE) values (9702, 9701, 9712, 2, DATE '2020-01-01')",
				"insert into PACKCONTENTS (PACKCONTENTS_ID, PACK_ID, PRODUCT_ID, SEQUENCENUMBER, DATEACTIVE) values (9703, 9701, 9713, 3, DATE '2099-01-01')",
				"insert into MODIFICATION (MODIFICATION_ID, CODE, ACTIVE) values (9701, 'HEM', 1)",
				"insert into MODIFICATION (MODIFICATION_ID, CODE, ACTIVE) values (9702, 'PATCH', 0)",
				"insert into MODIFICATIONSPERGROUP (MODIFICATIONGROUP_ID, MODIFICATION_ID) values (9701, 9701)",
				"insert into MODIFICATIONSPERGROUP (MODIFICATIONGROUP_ID, MODIFICATION_ID) values (9701, 9702)",
				"insert into PRODUCTMODIFICATIONGROUP (PRODUCT_ID, MODIFICATIONGROUP_ID, SEQUENCENUMBER) values (9701, 9701, 1)",
				"insert into UNIQUEITEMMODIFICATION (UNIQUEITEMMODIFICATION_ID, UNIQUEITEM_ID, MODIFICATION_ID, SEQUENCENUMBER) values (9701, 9701, 9702, 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9701, 97011, 'North ward')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9702, 97021, 'South ward')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9701, 'S')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9702, 'XL')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (9701, 9701, 9701, 9701)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (9702, 9702, 9701, 9702)");
		productMgr = ProxyAppServer.getInstance().getProductMgr();
	}

	@Test
	void packContentsOfThePackTypeByTheDateTheirLinesRun() throws Exception {
		long day = Date.valueOf("2025-06-01").getTime();
		assertEquals(List.of(9711L), products(productMgr.loadAllActivePackContents(9701, true, day, 2)));
		assertEquals(List.of(9711L, 9713L), products(productMgr.loadAllActivePackContents(9701, false, day, 2)));
		assertEquals(List.of(9711L), products(productMgr.loadAllActivePackContents(9701, true, day, 0)));
		assertEquals(List.of(), products(productMgr.loadAllActivePackContents(9701, true, day, 3)));
	}

	@Test
	void aUniqueItemKeepsItsModificationThatIsNoLongerActive() throws Exception {
		// For unique item 0 only the active HEM modification of the product's group comes back.
		// Naming unique item 9701 adds its inactive PATCH, 9702.
		assertEquals(List.of(9701L), ids(productMgr.getModificationsOfProduct(9701, 1, false, 0)));
		assertEquals(List.of(9701L, 9702L), ids(productMgr.getModificationsOfProduct(9701, 1, false, 9701)));
	}

	@Test
	void theStandardSizeStockFlagOfAModificationInUseStaysAsItIs() throws Exception {
		// Puts modification 9702 in use on a wearer inventory. Turning its flag to true is then
		// refused and turning it to false is allowed, while 9701, which is in no inventory, may be
		// set to true.
		TestServer.execute("insert into WEARERINVENTORYMODIFICATION (WEARERINVENTORYMODIFICATION_ID, WEARERINVENTORY_ID, MODIFICATION_ID) values (9701, 9701, 9702)");
		assertTrue(productMgr.canChangeStockWithStandardSizeFlag(9702, false));
		assertFalse(productMgr.canChangeStockWithStandardSizeFlag(9702, true));
		assertTrue(productMgr.canChangeStockWithStandardSizeFlag(9701, true));
	}

	@Test
	void theWizardsCustomerFieldSelectsTheSizesOfThatCustomer() throws Exception {
		// Customer number 97021 keeps only the XL size of its list. A blank field filters on no
		// customer, so both customers' sizes, S and XL, come back for product 9701.
		assertEquals(List.of(9702L), ids(productMgr.getAllSizesForConversion(0, "97021", 9701)));
		assertEquals(List.of(9701L, 9702L), ids(productMgr.getAllSizesForConversion(0, " ", 9701)));
	}

	@Test
	void theSizesOfTheListAtTheDistributionPoint() throws Exception {
		// Customer 9701 gets a second list line, in XL, and only that line is put on distribution
		// point 9701.
		TestServer.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (9701, 9701, 1, 1)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (9701, 9702, 2, 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (9703, 9701, 9701, 9702)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (9701, 9703, 9701)");
		long today = System.currentTimeMillis();
		assertEquals(List.of(9701L, 9702L), ids(productMgr.getProductSizeFromCPL(9701, 9701, 0, 0, today)));
		assertEquals(List.of(9702L), ids(productMgr.getProductSizeFromCPL(9701, 9701, 9701, 0, today)));
	}

	/**
	 * Keeps the order the manager returned the lines in, so the pack test also checks that 9711
	 * comes before 9713, as their sequence numbers run.
	 */
	private static List<Long> products(ArrayList lines) {
		List<Long> ids = new ArrayList<Long>();
		for (Object line : lines)
			ids.add(((PackContents) line).getProduct().getID());
		return ids;
	}

	/**
	 * Sorts the ids in natural order, so the tests that use it check which objects come back and
	 * not their order.
	 */
	private static List<Long> ids(ArrayList objects) {
		List<Long> ids = new ArrayList<Long>();
		for (Object o : objects)
			ids.add(((PersistentObject) o).getID());
		ids.sort(null);
		return ids;
	}
}
