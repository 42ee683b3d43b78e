/*
 * Seeds item 861 with two flags: 861, of automatic flag type 21, and 862, with no automatic type.
 * It removes the first by flag and checks through the web load that only the second is left.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.scan.UniqueItemFlag;

/**
 * Taking a flag off an item (as a new label printed takes automatic flag 21 off it) leaves its other flags, which the
 * web portal reads.
 */
class PDUniqueItemFlagTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("uniqueitemflag");
		TestServer.execute("insert into FLAG (FLAG_ID, CODE, AUTOFLAGTYPE) values (861, 'NEWLABEL', 21)",
				"insert into FLAG (FLAG_ID, CODE) values (862, 'REPAIR')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, POOLITEM) values (861, 'FLAG1', 1, 1)",
				"insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID) values (861, 861, 861)",
				"insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID) values (862, 861, 862)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aFlagTakenOffLeavesTheItemsOtherFlags() throws Exception {
		IPDUniqueItemFlag pd = Main.getBean(IPDUniqueItemFlag.class);
		// The expected 1 matches the single UNIQUEITEMFLAG row that pairs item 861 with flag 861.
		assertEquals(1, TestServer.inTransaction("PDUniqueItemFlagTest", () -> pd.removeUniqueItemFlagForFlag(861, 861)));
		List<UniqueItemFlag> flags = TestServer.inTransaction("PDUniqueItemFlagTest", () -> pd.loadAllForWEB(861, 1));
		// Flag 862, with no automatic type, must survive; the flag's id is compared, not the
		// row's.
		assertEquals(1, flags.size());
		assertEquals(862, flags.get(0).getFlag().getID());
	}
}
