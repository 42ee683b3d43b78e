/*
 * Drives the delivery note screen on the event thread against seeded rows: a customer, a packing
 * note numbered 73010 for it, and two lines for six and four pieces. The note is looked up by
 * typing its number, and its customer and line count are read. A remark and a delivered quantity
 * are changed and saved. The note is then reopened with its delivery date cleared and saved again,
 * which must fail. Results leave the event thread through arrays and are checked afterwards,
 * together with the stored note and line.
 */
package obvatia.forms.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import obvatia.dal.TransactionManager;
import obvatia.forms.ScreenServer;

/**
 * A delivery note entered: the note typed in the number field of the delivery note screen opens for change with its
 * customer and lines, the remark and a delivered quantity changed are stored, and with the delivery date emptied the
 * save is refused.
 */
class DeliveryNoteFormTest {

	@Test
	@Timeout(120)
	void entersADeliveryNoteAndRefusesItWithoutDeliveryDate() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7391, 73001, 'Harbour hotel')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE, ORIGIN, PLANTDEPARTMENT_ID, STATUS_ID, PROCESSBU_ID)"
						+ " values (7391, 73010, 7391, DATE '2026-03-02', 0, 1, 5, 1)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (7391, 7391, 11, 6, 0)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (7392, 7391, 12, 4, 0)");
		// the refusal is a message, closed as a user would
		Timer closeMessages = new Timer(300, event -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					window.dispose();
		});
		// Stopped in the finally block, so it closes no dialogs after this test.
		closeMessages.start();
		String[] shown = new String[2];
		boolean[] saved = new boolean[2];
		boolean[] nextNote = new boolean[2];
		try {
			SwingUtilities.invokeAndWait(() -> {
				JFrame frame = new JFrame();
				DeliveryNoteForm form = showNote(frame, 0, "73010");
				JDeliveryNote note = form.getPresentation();
				// The customer field shows the customer number, 73001, not the name.
				shown[0] = note.srfCustomer.getText();
				shown[1] = String.valueOf(note.linesModel.getRowCount());
				note.txtRemark.setText("Left at the back door");
				note.linesModel.setValueAt(Integer.valueOf(5), 0, 3);
				nextNote[0] = note.btnNextNote.isEnabled();
				saved[0] = form.actionSave();
				nextNote[1] = note.btnNextNote.isEnabled();
				// Reopened for change so the delivery date can be cleared; after the refused save,
				// actionCancel drops the change before the form is destroyed.
				form.actionModify();
				note.dfDeliveryDate.clearField();
				saved[1] = form.actionSave();
				form.actionCancel();
				form.actionDestroy();
				frame.dispose();
			});
		} finally {
			closeMessages.stop();
		}
		assertEquals("73001", shown[0]);
		assertEquals("2", shown[1]);
		assertTrue(saved[0]);
		assertFalse(saved[1]);
		// the next note steps on from a saved note only, not from one open for change
		assertFalse(nextNote[0]);
		assertTrue(nextNote[1]);
		try (Connection con = TransactionManager.getDataSource().getConnection();
				ResultSet rs = con.createStatement().executeQuery("select N.REMARK, N.DELIVERYDATE, L.DELIVEREDAMOUNT, N.INPROCESSWORKSTATION_ID"
						+ " from PACKINGNOTE N, PACKINGNOTELINE L where L.PACKINGNOTE_ID = N.PACKINGNOTE_ID and L.PACKINGNOTELINE_ID = 7391")) {
			assertTrue(rs.next());
			assertEquals("Left at the back door", rs.getString(1));
			// The date is still the seeded one, since the refused save stored nothing.
			assertEquals(Date.valueOf("2026-03-02"), rs.getDate(2));
			assertEquals(5, rs.getInt(3));
			// getLong gives 0 for SQL NULL as well as for a stored zero, so either passes.
			assertEquals(0, rs.getLong(4));
		}
	}

	/**
	 * The delivery note screen with the access type in the frame, packed and shown, with the note number typed in its
	 * number field and entered; to be called on the event thread.
	 */
	static DeliveryNoteForm showNote(JFrame frame, int accessType, String noteNumber) {
		DeliveryNoteForm form = new DeliveryNoteForm(accessType, frame);
		frame.getContentPane().add(form);
		frame.pack();
		frame.setVisible(true);
		// The number field is edited through its editor's text field, and posting an action event
		// there acts like pressing Enter, which makes the form look up the note.
		JTextField number = (JTextField) form.getPresentation().srfNumber.getEditor().getEditorComponent();
		number.setText(noteNumber);
		number.postActionEvent();
		return form;
	}
}
