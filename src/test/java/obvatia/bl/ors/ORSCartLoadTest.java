/*
 * Checks the product manager's quick load of OR set items into a cart. Three unique items are
 * inserted, but only two have ID codes inside the range that gets loaded. The quick load is called
 * once for that range and once for a range with no items, and both returned messages are compared.
 * The ORSCARTLOAD rows for cart 97510 are then read back with the employees who loaded and who
 * assemble each item.
 */
package obvatia.bl.ors;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.IProductMgr;

/**
 * A quick load puts the OR set items of an ID code range into the cart with who loaded and who assembles them, and
 * says how many it loaded; a range without items loads none and says so.
 */
class ORSCartLoadTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
		// Item 97503 carries the code OR97509, which lies outside OR97501..OR97505. That is why
		// only two of the three items are expected in the cart.
		TestServer.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID) values (97501, 'OR97501', 1), (97502, 'OR97502', 1), (97503, 'OR97509', 1)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theItemsOfTheRangeAreLoadedIntoTheCart() throws Exception {
		IProductMgr productMgr = Main.getBean(IProductMgr.class);
		Timestamp loaded = Timestamp.valueOf("2026-04-01 07:30:00");

		// The arguments run: first and last ID code, cart 97510, then employees 97511 and 97512.
		// The final query shows 97511 stored as the loading employee and 97512 as the assembling
		// one.
		String message = productMgr.quickLoadORSAssembler("OR97501", "OR97505", 97510, 1.5, 97511, 97512, loaded, new Stay(1), 2, -1);
		String none = productMgr.quickLoadORSAssembler("OR97600", "OR97699", 97510, 1.5, 97511, 97512, loaded, new Stay(1), 2, -1);

		assertEquals("2 items loaded into the cart", message);
		assertEquals("No item with an ID code in that range was loaded", none);
		// listagg ordered by UNIQUEITEM_ID gives a single fixed string, so the item set, its order
		// and both employee columns are checked in one comparison.
		assertEquals("97501:97511:97512,97502:97511:97512", value("select listagg(UNIQUEITEM_ID || ':' || LOADEMPLOYEE_ID || ':' || ASSEMBLEEMPLOYEE_ID, ',')"
				+ " within group (order by UNIQUEITEM_ID) from ORSCARTLOAD where CART_ID = 97510"));
	}
}
