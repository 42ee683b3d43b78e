/*
 * Two reallocations through the web portal manager, for the same day, the same pair of points and
 * one product, size and finishing method, are added up into open delivery variations. The result
 * is read back both with SQL and through the portal's own query of allocation transactions.
 */
package obvatia.bl.delivery;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.WebPortalMgr;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * A web user moves quantities from one distribution point to another for a delivery date: each becomes a delivery
 * variation of both points, and a second move of the same product adds to the open variations.
 */
class WebReallocationTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Builds a transaction for the one product, size and finishing method that all assertions
	 * filter on; only the quantity differs between calls.
	 */
	private static AllocationTransaction transaction(int quantity) {
		AllocationTransaction transaction = new AllocationTransaction();
		transaction.setProduct(new Product(97301));
		transaction.setSizeDefinition(new SizeDefinition(97302));
		transaction.setFinishingMethod(new PersistentObjectDesc(97303));
		transaction.setQuantity(quantity);
		return transaction;
	}

	@Test
	void aMovedQuantityBecomesAVariationOfBothDistributionPoints() throws Exception {
		WebPortalMgr webPortal = Main.getBean(WebPortalMgr.class);
		long date = Date.valueOf("2026-05-04").getTime();
		// Points 97310 and 97311 are passed fourth and fifth. The result below shows that the
		// quantity is added to 97310 and taken from 97311.
		webPortal.processReallocateWeb(new ArrayList<AllocationTransaction>(Arrays.asList(transaction(5))), -1, date, 97310, 97311, -1, 97300, null);
		// The second call moves 2 more along with a transaction of 0. The totals show that the 0
		// changes nothing: 5 + 2 + 0 = 7.
		webPortal.processReallocateWeb(new ArrayList<AllocationTransaction>(Arrays.asList(transaction(2), transaction(0))), -1, date, 97310, 97311, -1, 97300, null);

		// Only unprocessed ('N') variations are counted, ordered by point so that the string is
		// fixed. The 7 and -7 show that the second move was added to the open rows of the first.
		assertEquals("97310:7,97311:-7", value("select listagg(DISTRIBUTIONPOINT_ID || ':' || AMOUNT, ',') within group (order by DISTRIBUTIONPOINT_ID)"
				+ " from DELIVERYVARIATIONS where PRODUCT_ID = 97301 and DELIVERYDATE = DATE '2026-05-04' and PROCESSED = 'N'"));
		// The portal reports the moves for point 97310 as one transaction of 7, so the two calls
		// are not listed apart.
		assertEquals(7, TestServer.inTransaction("WebReallocationTest", () -> webPortal.getAllocationTransactionsForDateProductSizeFM(date, 97310, 97301, 97302, 97303))
				.get(0).getQuantity());
	}
}
