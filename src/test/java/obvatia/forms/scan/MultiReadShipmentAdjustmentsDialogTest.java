/*
 * Builds packing notes in memory and opens the shipment adjustments dialog on the event thread.
 * The first test checks the grid's rows and editing without storing anything. The second stores a
 * note through the delivery manager, edits one quantity in the dialog, clicks save and reads the
 * note back from the server. Both tests are skipped when no display is available, and both start
 * the screen server before the server is used.
 */
package obvatia.forms.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.bl.delivery.IDeliveryMgr;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JScanButton;
import obvatia.swing.table.IABSTableModel;

/**
 * The adjustments of a multi-read shipment, opened for the workstation of the client logged in to the
 * screen tests' server: the grid lists the lines of the packing note and of its child notes, and a
 * delivered quantity changed in the grid is kept in its line and turns the save on; saved, it is what the server reads
 * back of the packing note stored there.
 */
class MultiReadShipmentAdjustmentsDialogTest {

	@Test
	void listsTheLinesOfTheNotesAndKeepsAChangedQuantity() throws Exception {
		// An assumption skips the test on a headless run, where creating the dialog would throw,
		// instead of failing it.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display (xvfb-run)");
		ScreenServer.start();
		// The note has lines for 10 and 4 and its child a line for 6, giving three rows: rows 0
		// and 1 come from the note, and row 2 is the child's line, whose column 0 holds 1002.
		PackingNote note = note(1001, 10, 4);
		PackingNote child = note(1002, 6);
		SwingUtilities.invokeAndWait(() -> {
			MultiReadShipmentAdjustmentsDialog dialog = new MultiReadShipmentAdjustmentsDialog(note, List.of(child));
			MultiReadShipmentAdjustmentsTable grid = find(dialog.getContentPane(), MultiReadShipmentAdjustmentsTable.class);
			JScanButton save = find(dialog.getContentPane(), JScanButton.class);
			IABSTableModel model = grid.getTableModel();
			assertEquals(3, model.getRowCount());
			assertEquals(1002L, model.getValueAt(2, 0));
			// Save starts disabled and is enabled only by the edit below.
			assertFalse(save.isEnabled());
			assertTrue(model.isCellEditable(1, 4));
			// Column 4 of row 1 is the delivered quantity of the note's second line: setting 3
			// there changes that line object itself from 4 to 3.
			model.setValueAt(Integer.valueOf(3), 1, 4);
			assertEquals(3, ((PackingNoteLine) note.getAllPackingNoteLines().get(1)).getDeliveredAmount());
			assertTrue(save.isEnabled());
			dialog.dispose();
		});
	}

	@Test
	void savesTheChangedDeliveredQuantityOfANoteStoredOnTheServer() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display (xvfb-run)");
		ScreenServer.start();
		IDeliveryMgr deliveryMgr = ProxyAppServer.getInstance().getDeliveryMgr();
		PackingNote made = note(2001, 8, 5);
		// genericCreate returns the stored note's id. It is set on the note before the lines are
		// stored, because each line holds a reference to this note object.
		long packingNoteID = deliveryMgr.genericCreate(made);
		made.setID(packingNoteID);
		deliveryMgr.storeAllPackingNoteLines(made.getAllPackingNoteLines());
		// The note is read back from the server, so the dialog edits the server's copy with its
		// two lines (8 and 5).
		PackingNote note = deliveryMgr.getPackingNote(packingNoteID, true, false, false);
		assertEquals(2001L, note.getNoteNumber());
		assertEquals(2, note.getAllPackingNoteLines().size());
		assertEquals(5, ((PackingNoteLine) note.getAllPackingNoteLines().get(1)).getToBeDeliveredAmount());
		SwingUtilities.invokeAndWait(() -> {
			MultiReadShipmentAdjustmentsDialog dialog = new MultiReadShipmentAdjustmentsDialog(note, List.of());
			IABSTableModel model = find(dialog.getContentPane(), MultiReadShipmentAdjustmentsTable.class).getTableModel();
			// Lowers the second line from 5 to 2. The JScanButton found first is the save button,
			// as in the test above, and clicking it stores the change.
			model.setValueAt(Integer.valueOf(2), 1, 4);
			find(dialog.getContentPane(), JScanButton.class).doClick();
			dialog.dispose();
		});
		// Reading the note through the cache method must give back the saved quantities: 8
		// unchanged and 2 for the edited line.
		PackingNote saved = (PackingNote) deliveryMgr.getPNWithCacheAndRemovePrevPNFromCache(packingNoteID, 0, true, false);
		assertEquals(8, ((PackingNoteLine) saved.getAllPackingNoteLines().get(0)).getDeliveredAmount());
		assertEquals(2, ((PackingNoteLine) saved.getAllPackingNoteLines().get(1)).getDeliveredAmount());
	}

	/** A packing note with a line for each quantity to deliver, all delivered in full. */
	private static PackingNote note(long noteNumber, int... quantities) {
		// The note number serves as both the constructor argument and the note number, and each
		// quantity is both to be delivered and delivered, so no line starts out short.
		PackingNote note = new PackingNote(noteNumber);
		note.setNoteNumber(noteNumber);
		ArrayList lines = new ArrayList();
		for (int quantity : quantities) {
			PackingNoteLine line = new PackingNoteLine();
			line.setPackingNote(note);
			line.setToBeDeliveredAmount(quantity);
			line.setDeliveredAmount(quantity);
			lines.add(line);
		}
		note.setAllPackingNoteLines(lines);
		return note;
	}

	/**
	 * Depth-first search by type in component order; it returns the first instance found, or null
	 * when there is none.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
