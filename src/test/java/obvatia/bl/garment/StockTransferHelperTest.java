/*
 * Three tests drive StockTransferHelper and ReceiveItemsInStockProcessing against rows that
 * TestServer.startOn inserts for each test. The first test pushes its own server transaction and
 * commits it before checking through a separate JDBC connection. The other two open a nested
 * application session, log in as admin and let TestServer.inTransaction supply the transaction.
 * The tests check the stored rows, not only the returned values.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.Main;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

/**
 * Receiving a labelled item of an internal stock transfer accepts its label once and adds one piece
 * to the accepted quantity of its transfer line; a quantity received fills the open lines of its product, size and
 * grade, the least outstanding first, and the transfer is accepted when none is left open. A transfer receipt is priced
 * from the stock of its grade in the transfer's source stock room.
 */
class StockTransferHelperTest {

	@Test
	void aLabelledItemIsAcceptedOnceOnItsTransferLine() throws Exception {
		TestServer.startOn("stocktransferhelpertest",
				"insert into STOCKTRANSFERLINE (STOCKTRANSFERLINE_ID, STOCKTRANSFERHEADER_ID, QTYSHIPPED, QTYACCEPTED, QTYREJECTED) values (3, 5, 2, 0, 0)",
				"insert into STOCKTRANSFERUNIQUEITEM (STOCKTRANSFERUNIQUEITEM_ID, STOCKTRANSFERHEADER_ID, STOCKTRANSFERLINE_ID, PRIMARY_ID, ACCEPTED) values (1, 5, 3, 'UI1', 'N')");
		StockTransferHelper helper = Main.getBean(StockTransferHelper.class);
		Transaction t = TransactionManager.getInstance().getServerTransaction("StockTransferHelperTest", "receive");
		// The helper's calls run in the pushed transaction. The commit must come before the check
		// below, because that check reads through a new connection that would not see uncommitted
		// rows.
		Transaction.push(t);
		try {
			// Product 10, size 20 and grade 30 match no row here, so the item is found by its
			// label UI1 on header 5. The first call accepts the item and returns true; the repeat
			// returns false.
			assertTrue(helper.updateTransferStock(1, -1, 10, 20, 30, 5, "UI1", true, true, false, false, true));
			assertFalse(helper.updateTransferStock(1, -1, 10, 20, 30, 5, "UI1", true, true, false, false, true));
			Transaction.commit();
		} finally {
			// Popped and released in finally, so a failed assertion still takes the transaction
			// off and releases it.
			Transaction.pop();
			TransactionManager.getInstance().releaseTransaction(t);
		}
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select u.ACCEPTED, l.QTYACCEPTED from STOCKTRANSFERUNIQUEITEM u, STOCKTRANSFERLINE l where l.STOCKTRANSFERLINE_ID = u.STOCKTRANSFERLINE_ID")) {
			rs.next();
			assertEquals("Y", rs.getString(1));
			// The result is one piece, not two, because the refused second receipt left the line
			// unchanged.
			assertEquals(1, rs.getInt(2));
		}
	}

	@Test
	void aQuantityReceivedFillsTheOpenLinesOfItsKindOfItemAndCompletesTheTransfer() throws Exception {
		TestServer.startOn("stocktransferhelpertest",
				"insert into STOCKTRANSFERHEADER (STOCKTRANSFERHEADER_ID, INTERNALPURCHASEORDERHEADER_ID, SOURCESTOCKROOM_ID, TOSTOCKROOM_ID, ACCEPTED) values (9901, 9901, 1, 2, 'N')",
				"insert into STOCKTRANSFERLINE (STOCKTRANSFERLINE_ID, STOCKTRANSFERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUALITYGRADE_ID, QTYSHIPPED) values (9901, 9901, 9901, 5, 1, 6)",
				"insert into STOCKTRANSFERLINE (STOCKTRANSFERLINE_ID, STOCKTRANSFERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUALITYGRADE_ID, QTYSHIPPED) values (9902, 9901, 9901, 5, 1, 2)",
				"insert into STOCKTRANSFERLINE (STOCKTRANSFERLINE_ID, STOCKTRANSFERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUALITYGRADE_ID, QTYSHIPPED, QTYACCEPTED) "
						+ "values (9903, 9901, 9902, 5, 1, 3, 3)");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
			StockTransferHelper helper = Main.getBean(StockTransferHelper.class);
			// No label is given, so the quantity 8 is matched to lines by product 9901, size 5 and
			// grade 1 under header 9901.
			assertTrue(TestServer.inTransaction("test", () -> helper.updateTransferStock(8, -1, 9901, 5, 1, 9901, null, false, false, false, false, false)));
		} finally {
			AppServer.endNestedSession();
		}
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select h.ACCEPTED || ' ' || (select listagg(l.QTYACCEPTED, ',') within group (order by l.STOCKTRANSFERLINE_ID) from STOCKTRANSFERLINE l "
						+ "where l.STOCKTRANSFERHEADER_ID = h.STOCKTRANSFERHEADER_ID) from STOCKTRANSFERHEADER h where h.STOCKTRANSFERHEADER_ID = 9901")) {
			rs.next();
			// The value is the header's ACCEPTED flag followed by QTYACCEPTED of the lines in id
			// order: 6 for 9901, 2 for 9902, and 3, unchanged, for 9903.
			assertEquals("Y 6,2,3", rs.getString(1));
		}
	}

	@Test
	void aTransferReceiptTakesItsPriceFromTheGradeOfTheTransfersSourceStockRoom() throws Exception {
		// Only the source stock room 9911 has a stock definition for product 9911 and size 5. The
		// destination 9912 has none, so grade record 9911 can only come from the source side.
		TestServer.startOn("stocktransferhelpertest",
				"insert into STOCKTRANSFERHEADER (STOCKTRANSFERHEADER_ID, SOURCESTOCKROOM_ID, TOSTOCKROOM_ID, ACCEPTED) values (9911, 9911, 9912, 'N')",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (9911, 9911, 9911, 5, 'N')",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (9911, 9911, 1)");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
			ReceiveItemsInStockProcessing receipt = Main.getBean(ReceiveItemsInStockProcessing.class);
			assertEquals(9911L, (long) TestServer.inTransaction("test", () -> receipt.getSourceStockResPerGradeID(9911, 9911, 5, 1)));
		} finally {
			AppServer.endNestedSession();
		}
	}
}
