package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.TransactionManager;

/**
 * The wearer inventory screen's loss questions through the scan manager: whether customer-owned garments of a line
 * are in circulation, the date its garments were charged for loss (ID -1 for several dates), and a lost line
 * activated again, whose garments are then no longer lost.
 */
class WearerInventoryLossTest {

	@BeforeAll
	static void startServer() throws Exception {
		TestServer.startOn("wearerinventoryloss",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, CUSTOMEROWNED) values (871, 'Y'), (872, 'N'), (873, 'N'), (874, 'N')",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, CHARGEDFORLOSS, LOSSDATE) values"
						+ " (871, 871, 871, 'N', null), (872, 872, 871, 'Y', DATE '2024-01-20'), (873, 873, 873, 'N', null), (874, 874, 873, 'N', null)",
				"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, LOSSCHARGEDATE) values"
						+ " (872, 872, DATE '2024-02-01'), (873, 873, DATE '2024-02-01'), (874, 874, DATE '2024-03-01')");
	}

	@Test
	void theLossOfALineIsReadAndALineActivatedAgainIsNoLongerLost() throws Exception {
		ScanMgr mgr = Main.getBean(ScanMgr.class);
		assertEquals("A", mgr.existsCustomerOwnedOrLeaseItemsInCirculation(871));
		assertNull(mgr.existsCustomerOwnedOrLeaseItemsInCirculation(873));

		UniqueItemFixedInfo charged = (UniqueItemFixedInfo) mgr.getUniqueItemForLossCharge(871);
		assertEquals(872, charged.getID());
		assertEquals(Date.valueOf("2024-02-01"), charged.getLossChargeDate());
		// The fixed-info rows of 873 and 874 differ in date, so no single row answers and the ID
		// is -1.
		assertEquals(-1, mgr.getUniqueItemForLossCharge(873).getID());

		mgr.updateNoChargeLoss(871);
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select count(*) from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = 871 and CHARGEDFORLOSS = 'Y'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
