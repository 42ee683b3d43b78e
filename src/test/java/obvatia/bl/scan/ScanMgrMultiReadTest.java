/*
 * Starts the server on the multiread data with one known item and four items of product 9730, then
 * opens one session that all tests share. Each test gets the scan manager bean, builds a batch and
 * a data object holding the codes, validates it, usually processes it, and reads the stored batch
 * contents back. Two helpers repeat the validate and process steps. The shipment test chains them
 * across batches, so its later steps depend on the rows its earlier steps wrote.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dto.multiread.MultiReadDTO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * On the server, a multi-read batch validates its codes against the unique items, records them, and
 * gives the client the approved and rejected rows with their quantities; the approved ones are processed once.
 */
class ScanMgrMultiReadTest {

	@BeforeAll
	static void startServer() throws Exception {
		TestServer.startOn("multiread", "insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID) values (1, 'E2001111', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (9730, 'P9730')");
		// Item 9713 is the only one on distribution point 9721, and the others sit on 9720, all
		// under customer 9710. For example, 'E200' + 9712 gives the code E2009712.
		for (int item = 9711; item <= 9714; item++) {
			TestServer.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID) values ("
					+ item + ", 'E200" + item + "', 1, 9710, " + (item == 9713 ? 9721 : 9720) + ", 9730)");
		}
		TestServer.openSession("multiread");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/** A batch of the codes validated as the screen's. */
	private static MultiReadDTO validate(ScanMgr mgr, String screen, String... idCodes) throws Exception {
		MultiReadScanBatch batch = mgr.createMultiReadScanBatch();
		batch.setSubBatch(1);
		// The linked set keeps the codes in the order given and drops any repeated code.
		MultiReadDTO dto = new MultiReadDTO(batch, new LinkedHashSet<String>(Arrays.asList(idCodes)));
		// Copied into a HashMap so that the params map is modifiable rather than the fixed
		// singleton.
		dto.setParams(new HashMap<String, String>(Collections.singletonMap("screen", screen)));
		mgr.validateMultiRead(dto);
		return dto;
	}

	private static MultiReadDirectIssuePoolBatchContents firstRow(ScanMgr mgr, MultiReadDTO dto) throws Exception {
		// Reads the rows stored for the batch, not the validation result, and takes the first as a
		// direct issue pool row.
		return (MultiReadDirectIssuePoolBatchContents) mgr.getMultiReadBatchContents(dto.getMultiReadScanBatch().getID()).get(0);
	}

	/** Validates the codes in a new batch and processes them as the screen's. */
	private static ArrayList<PackingNote> process(ScanMgr mgr, String screen, String... idCodes) throws Exception {
		MultiReadDTO dto = validate(mgr, screen, idCodes);
		ArrayList<PackingNote> packingNotes = mgr.processMultiRead(dto);
		// Processing the same data object a second time must return no notes.
		assertEquals(0, mgr.processMultiRead(dto).size(), "a code is processed once");
		return packingNotes;
	}

	/**
	 * The shipment scans the items out onto one open packing note per customer and distribution point, one line per
	 * product: the note of a later batch is the one stored, not a new one. A shipped item is refused until it is
	 * scanned in again.
	 */
	@Test
	void theShipmentScansOutOntoOneNotePerCustomerAndDistributionPoint() throws Exception {
		ScanMgr mgr = Main.getBean(ScanMgr.class);
		// 9711 and 9712 share point 9720 and product 9730, so the first note has one line
		// delivering 2. 9713 goes on a second note for point 9721.
		ArrayList<PackingNote> notes = process(mgr, "15", "E2009711", "E2009712", "E2009713");
		assertEquals(2, notes.size());
		assertEquals(9720L, notes.get(0).getDistributionPoint().getID());
		assertEquals(9721L, notes.get(1).getDistributionPoint().getID());
		assertEquals(1, notes.get(0).getAllPackingNoteLines().size());
		assertEquals(2, ((PackingNoteLine) notes.get(0).getAllPackingNoteLines().get(0)).getDeliveredAmount());

		ArrayList<PackingNote> later = process(mgr, "15", "E2009714");
		// 9714, also on point 9720, joins the first note under the same id, and its line rises to
		// 3 both in memory and in the table. Each of the four items has one delivery scan and one
		// scan.
		assertEquals(notes.get(0).getID(), later.get(0).getID());
		assertEquals(3, ((PackingNoteLine) later.get(0).getAllPackingNoteLines().get(0)).getDeliveredAmount());
		assertEquals("3", TestServer.value("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTE_ID = " + later.get(0).getID()));
		assertEquals("4", TestServer.value("select count(*) from DELIVERYSCAN where UNIQUEITEM_ID between 9711 and 9714"));
		assertEquals("4", TestServer.value("select count(*) from SCAN where UNIQUEITEM_ID between 9711 and 9714"));

		// 9711 is refused at this point. After it is processed on screen 2, it validates on screen
		// 15 again.
		assertEquals("ItemAlreadyShipped", firstRow(mgr, validate(mgr, "15", "E2009711")).getErrorMessage());
		Thread.sleep(5);
		process(mgr, "2", "E2009711");
		assertTrue(firstRow(mgr, validate(mgr, "15", "E2009711")).isValidatedOK());
	}

	@Test
	void aBatchValidatesItsCodesAndListsThemByReason() throws Exception {
		ScanMgr mgr = Main.getBean(ScanMgr.class);
		MultiReadScanBatch batch = mgr.createMultiReadScanBatch();
		batch.setSubBatch(1);
		MultiReadDTO dto = new MultiReadDTO(batch, new LinkedHashSet<String>(Arrays.asList("E2001111", "E2009999", "E2008888")));
		// No screen params are set here. The known code passes and the first unknown one fails.
		ArrayList<IMultiReadBatchContents> validated = mgr.validateMultiRead(dto);
		assertEquals(3, validated.size());
		assertTrue(((MultiReadDirectIssuePoolBatchContents) validated.get(0)).isValidatedOK());
		assertFalse(((MultiReadDirectIssuePoolBatchContents) validated.get(1)).isValidatedOK());
		mgr.processMultiRead(dto);

		// The stored rows are grouped by outcome: the approved code with quantity 1, and one
		// IDCodeUnknown row counting both unknown codes.
		ArrayList<Object> rows = mgr.getMultiReadBatchContents(batch.getID());
		assertEquals(2, rows.size());
		MultiReadDirectIssuePoolBatchContents approved = (MultiReadDirectIssuePoolBatchContents) rows.get(0);
		MultiReadDirectIssuePoolBatchContents rejected = (MultiReadDirectIssuePoolBatchContents) rows.get(1);
		assertTrue(approved.isValidatedOK());
		assertEquals(1, approved.getQuantity());
		assertEquals("IDCodeUnknown", rejected.getErrorMessage());
		assertEquals(2, rejected.getQuantity());
		// A new batch that was never validated has no stored rows.
		assertEquals(0, mgr.getMultiReadBatchContents(mgr.createMultiReadScanBatch().getID()).size());
	}

	@Test
	void aStackNamesTheProductOfItsItemsInTheUsersLanguage() throws Exception {
		TestServer.execute("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (9730, 1, 'Bath towel')");
		ScanMgr mgr = Main.getBean(ScanMgr.class);
		MultiReadDTO dto = new MultiReadDTO(mgr.createMultiReadScanBatch(), new LinkedHashSet<String>(Arrays.asList("E2009711")));
		// With these params the first validated row is a stack contents row for item 9711.
		dto.setParams(new HashMap<String, String>(Map.of("stackmode", "1", "stacksize", "1")));

		MultiReadStackCheckStackContents contents = (MultiReadStackCheckStackContents) mgr.validateMultiRead(dto).get(0);
		// The description is the one inserted for language 1 of product 9730, the product of item
		// 9711.
		assertEquals("Bath towel", contents.getPackStackDescription());
	}
}
