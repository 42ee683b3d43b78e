package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.TransactionManager;

/**
 * The garments of a wearer inventory line as the scan manager counts them when the line's maximum is lowered (flagged
 * to be returned, marked for replacement, customer-owned, each issued free of charge or not; charged for loss), and a
 * changed finishing method of the line handed on to the garments in circulation with the reason of the change.
 */
class WearerInventoryGarmentsTest {

	@BeforeAll
	static void startServer() throws Exception {
		// Rows 9001 and 9002 carry the flag, and 9002 is free of charge. Row 9003 has replacement
		// mark 1 and 9004 has mark 2 and is customer owned. Row 9005 is customer owned, free of
		// charge and charged for loss. Only 9001 and 9002 link to a UNIQUEITEM, both with
		// finishing method 51.
		TestServer.startOn("inventorygarments", "insert into FLAG (FLAG_ID, CODE, AUTOFLAGTYPE) values (9001, 'RETURN', 7)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, PRODUCT_ID, FINISHINGMETHOD_ID) values (9001, 'A1', 31, 51)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, PRODUCT_ID, FINISHINGMETHOD_ID) values (9002, 'A2', 31, 51)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, FLAG_ID) values (9001, 9001, 901, 9001)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, FLAG_ID, FREEOFCHARGE) values (9002, 9002, 901, 9001, 1)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, WEARERINVENTORY_ID, MARKEDFORREPLACEMENT) values (9003, 901, 1)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, WEARERINVENTORY_ID, MARKEDFORREPLACEMENT, CUSTOMEROWNED) values (9004, 901, 2, 1)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, WEARERINVENTORY_ID, CUSTOMEROWNED, FREEOFCHARGE, CHARGEDFORLOSS) values (9005, 901, 1, 1, 'Y')");
	}

	@Test
	void countsTheGarmentsOfTheLineByKind() throws Exception {
		IScanMgr mgr = Main.getBean(IScanMgr.class);
		// With false only the flagged row that is not free of charge, 9001, counts; with true only
		// 9002 counts. Auto-flag type 5 matches no flag, so that count is zero.
		assertEquals(1, mgr.getNoOfUniqueItemNonPoolForFlag(901, 7, false));
		assertEquals(1, mgr.getNoOfUniqueItemNonPoolForFlag(901, 7, true));
		assertEquals(0, mgr.getNoOfUniqueItemNonPoolForFlag(901, 5, false));
		// Only 9003 has replacement mark 1.
		assertEquals(1, mgr.getNoOfItemsForReplacementFlag(901));
		// Marks 1 and 2 count together, so 9003 and 9004 give 2; with the first boolean true only
		// one of them is left.
		assertEquals(2, mgr.getNoOfUniqueItemNonPoolForBothReplacementFlag(901, false, false));
		assertEquals(1, mgr.getNoOfUniqueItemNonPoolForBothReplacementFlag(901, true, false));
		// The customer-owned rows 9004 and 9005 split on FREEOFCHARGE: false counts 9004 and true
		// counts 9005.
		assertEquals(1, mgr.getNoOfUniqueItemsCustomerOwned(901, false));
		assertEquals(1, mgr.getNoOfUniqueItemsCustomerOwned(901, true));
		// Only 9005 has CHARGEDFORLOSS 'Y'.
		assertEquals(1, mgr.getNoOfUniqueItemNonPool_ChargedForLoss(901));
	}

	@Test
	void theGarmentsInCirculationTakeTheLinesNewFinishingMethod() throws Exception {
		Main.getBean(IScanMgr.class).updateFinishingMethodForWearerInv(801, 901, 31, 41, 41, 51, 52, -1, 3, true);
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select UI.FINISHINGMETHOD_ID, U.REASONCODE_ID, U.FLAG_ID from UNIQUEITEM UI, UNIQUEITEMNONPOOL U"
						+ " where U.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UI.UNIQUEITEM_ID = 9001")) {
			// The join keeps only garment 9001, which has a UNIQUEITEM row; its flag must be left
			// unchanged by the update.
			rs.next();
			assertEquals(52, rs.getLong(1));
			assertEquals(3, rs.getLong(2));
			assertEquals(9001, rs.getLong(3));
		}
	}
}
