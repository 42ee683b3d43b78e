package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

/**
 * Receiving a labelled item of an internal stock transfer accepts its label once and adds one piece
 * to the accepted quantity of its transfer line.
 */
class StockTransferHelperTest {

	@Test
	void aLabelledItemIsAcceptedOnceOnItsTransferLine() throws Exception {
		TestServer.startOn("stocktransferhelpertest",
				"insert into STOCKTRANSFERLINE (STOCKTRANSFERLINE_ID, STOCKTRANSFERHEADER_ID, QTYSHIPPED, QTYACCEPTED, QTYREJECTED) values (3, 5, 2, 0, 0)",
				"insert into STOCKTRANSFERUNIQUEITEM (STOCKTRANSFERUNIQUEITEM_ID, STOCKTRANSFERHEADER_ID, STOCKTRANSFERLINE_ID, PRIMARY_ID, ACCEPTED) values (1, 5, 3, 'UI1', 'N')");
		StockTransferHelper helper = Main.getBean(StockTransferHelper.class);
		Transaction t = TransactionManager.getInstance().getServerTransaction("StockTransferHelperTest", "receive");
		Transaction.push(t);
		try {
			assertTrue(helper.updateTransferStock(1, -1, 10, 20, 30, 5, "UI1", true, true, false, false, true));
			assertFalse(helper.updateTransferStock(1, -1, 10, 20, 30, 5, "UI1", true, true, false, false, true));
			Transaction.commit();
		} finally {
			Transaction.pop();
			TransactionManager.getInstance().releaseTransaction(t);
		}
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select u.ACCEPTED, l.QTYACCEPTED from STOCKTRANSFERUNIQUEITEM u, STOCKTRANSFERLINE l where l.STOCKTRANSFERLINE_ID = u.STOCKTRANSFERLINE_ID")) {
			rs.next();
			assertEquals("Y", rs.getString(1));
			assertEquals(1, rs.getInt(2));
		}
	}
}
