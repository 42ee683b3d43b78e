package obvatia.forms.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import obvatia.bl.delivery.IDeliveryMgr;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.scan.IScanMgr;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;

/**
 * A packing note on the screen tests' server, as the client's delivery screens reach it: an item scanned out on it is
 * found by its ID code and its out-scan undone (its line delivers one less), and a note is held by the first
 * workstation that opens it until that workstation lets it go.
 */
class UndoOutScanTest {

	@Test
	void undoesTheOutScanOfAnItemOnTheNote() throws Exception {
		ScreenServer.start();
		IDeliveryMgr deliveryMgr = ProxyAppServer.getInstance().getDeliveryMgr();
		IScanMgr scanMgr = ProxyAppServer.getInstance().getScanMgr();
		PackingNote note = storedNote(deliveryMgr, 3001);
		long lineID = ((PackingNoteLine) note.getAllPackingNoteLines().get(0)).getID();
		ScreenServer.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE) values (9001, 'UNDO-1')",
				"insert into DELIVERYSCAN (DELIVERYSCAN_ID, PACKINGNOTE_ID, PACKINGNOTELINE_ID, UNIQUEITEM_ID) values (9001, " + note.getID() + ", " + lineID + ", 9001)");

		assertTrue(scanMgr.existsUIforPoolNonPool("UNDO-1", note.getID()));
		assertFalse(scanMgr.existsUIforPoolNonPool("UNDO-UNKNOWN", note.getID()));
		assertTrue(scanMgr.existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(note.getID(), "UNDO-1"));
		DTOUniqueItemForUndoOutScan scanned = scanMgr.getDTOUniqueItemForUndoOutScanByIDCode("UNDO-1", note.getID(), false, false);
		assertEquals(9001, scanned.getID());
		assertEquals(String.valueOf(lineID), scanned.getPackingNoteLine());

		deliveryMgr.undoOutscan(scanned.getPackingNoteLine(), scanned.getID(), note.getID(), false);
		assertNull(scanMgr.getDTOUniqueItemForUndoOutScanByIDCode("UNDO-1", note.getID(), false, false));
		assertFalse(scanMgr.existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(note.getID(), "UNDO-1"));
		PackingNote read = deliveryMgr.getPackingNote(note.getID(), true, false, false);
		assertEquals(1, ((PackingNoteLine) read.getAllPackingNoteLines().get(0)).getDeliveredAmount());
	}

	@Test
	void aNoteIsHeldByTheWorkstationThatOpenedItUntilItLetsItGo() throws Exception {
		ScreenServer.start();
		IDeliveryMgr deliveryMgr = ProxyAppServer.getInstance().getDeliveryMgr();
		long packingNoteID = storedNote(deliveryMgr, 3002).getID();
		assertEquals(5, deliveryMgr.updateInProcessAtWorkstation(packingNoteID, 5, true).getID());
		assertEquals(5, deliveryMgr.updateInProcessAtWorkstation(packingNoteID, 6, true).getID());
		deliveryMgr.updateInProcessAtWorkstation(packingNoteID, 6, false);
		assertEquals(5, deliveryMgr.updateInProcessAtWorkstation(packingNoteID, 6, true).getID());
		deliveryMgr.updateInProcessAtWorkstation(packingNoteID, 5, false);
		assertEquals(6, deliveryMgr.updateInProcessAtWorkstation(packingNoteID, 6, true).getID());
	}

	/** A note with one line of two pieces, both delivered, stored through the delivery manager and read back. */
	private static PackingNote storedNote(IDeliveryMgr deliveryMgr, long noteNumber) throws Exception {
		PackingNote note = new PackingNote();
		note.setNoteNumber(noteNumber);
		long packingNoteID = deliveryMgr.genericCreate(note);
		note.setID(packingNoteID);
		PackingNoteLine line = new PackingNoteLine();
		line.setPackingNote(note);
		line.setToBeDeliveredAmount(2);
		line.setDeliveredAmount(2);
		ArrayList<PackingNoteLine> lines = new ArrayList<PackingNoteLine>();
		lines.add(line);
		deliveryMgr.storeAllPackingNoteLines(lines);
		return deliveryMgr.getPackingNote(packingNoteID, true, false, false);
	}
}
