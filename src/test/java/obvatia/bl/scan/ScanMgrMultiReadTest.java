package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dto.multiread.MultiReadDTO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * On the server, a multi-read batch validates its codes against the unique items, records them, and
 * gives the client the approved and rejected rows with their quantities.
 */
class ScanMgrMultiReadTest {

	@BeforeAll
	static void startServer() throws Exception {
		TestServer.startOn("multiread", "insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID) values (1, 'E2001111', 1)");
	}

	@Test
	void aBatchValidatesItsCodesAndListsThemByReason() throws Exception {
		ScanMgr mgr = Main.getBean(ScanMgr.class);
		MultiReadScanBatch batch = mgr.createMultiReadScanBatch();
		batch.setSubBatch(1);
		MultiReadDTO dto = new MultiReadDTO(batch, new LinkedHashSet<String>(Arrays.asList("E2001111", "E2009999", "E2008888")));
		ArrayList<IMultiReadBatchContents> validated = mgr.validateMultiRead(dto);
		assertEquals(3, validated.size());
		assertTrue(((MultiReadDirectIssuePoolBatchContents) validated.get(0)).isValidatedOK());
		assertFalse(((MultiReadDirectIssuePoolBatchContents) validated.get(1)).isValidatedOK());
		mgr.processMultiRead(dto);

		ArrayList<Object> rows = mgr.getMultiReadBatchContents(batch.getID());
		assertEquals(2, rows.size());
		MultiReadDirectIssuePoolBatchContents approved = (MultiReadDirectIssuePoolBatchContents) rows.get(0);
		MultiReadDirectIssuePoolBatchContents rejected = (MultiReadDirectIssuePoolBatchContents) rows.get(1);
		assertTrue(approved.isValidatedOK());
		assertEquals(1, approved.getQuantity());
		assertEquals("IDCodeUnknown", rejected.getErrorMessage());
		assertEquals(2, rejected.getQuantity());
		assertEquals(0, mgr.getMultiReadBatchContents(mgr.createMultiReadScanBatch().getID()).size());
	}
}
