/*
 * ManagedContract subclasses JContract and sets its private hasContractManagement flag after the
 * module settings are read; newContract puts it into a JDataEntryDialog opened in add mode. The
 * test reads the status items of a new contract and loads C99361 (stored with STATUS_ID 90)
 * through the contract search field. It records the status code, description and end date, picks
 * the second status and saves. A second fresh dialog then loads the contract again and reads the
 * status shown. A Swing timer closes any other dialog that pops up meanwhile.
 */
package obvatia.forms.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import obvatia.bl.delivery.Status;
import obvatia.forms.ScreenServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;

/**
 * A contract stored in status 10, opened in the contract screen under contract management, shows its status and the
 * rest of the contract (its description, its end date); the status combo of a new contract offers the contract
 * statuses alone, each with its description, and a contract saved in status 20 opens in 20 again. The
 * status comes with the module CONTRACTMANAGEMENT, which no licence here gives: the test begins behind the licence.
 */
class ContractStatusScreenTest {

	/** The contract screen with the CONTRACTMANAGEMENT module. */
	static class ManagedContract extends JContract {

		private static final long serialVersionUID = 1L;

		ManagedContract(DataEntryFormIC dataEntryForm) {
			super(dataEntryForm);
		}

		/**
		 * The superclass sets its module flags first, and reflection then forces
		 * hasContractManagement to true. The field is looked up on JContract because
		 * getDeclaredField finds only fields declared on that exact class, not inherited ones.
		 */
		public void setSistemSettings_Modules() {
			super.setSistemSettings_Modules();
			try {
				Field licensed = JContract.class.getDeclaredField("hasContractManagement");
				licensed.setAccessible(true);
				licensed.set(this, true);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A field of the contract screen. */
	private static Object field(JContract form, String name) throws ReflectiveOperationException {
		// This throws NoSuchFieldException if the name is not a field declared on JContract
		// itself.
		Field field = JContract.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(form);
	}

	/** The contract screen on a new contract. */
	private static JDataEntryDialog newContract() throws Exception {
		// An anonymous dialog with full access whose createPresentationObject returns a
		// ManagedContract, so the form runs with the forced module flag.
		JDataEntryDialog dialog = new JDataEntryDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null, false, false) {
			private static final long serialVersionUID = 1L;

			protected JABSPresentationObject createPresentationObject() {
				return new ManagedContract(this);
			}
		};
		// MODE_ADD with null opens the screen on an empty new contract, which the tests then fill
		// through the search field.
		dialog.actionOpen(JABSPresentationObjectGeneric.MODE_ADD, null);
		return dialog;
	}

	/** The items of the combo box as it shows them. */
	private static List<String> itemTexts(JComboBox combo) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < combo.getItemCount(); i++)
			texts.add(((JLabel) combo.getRenderer().getListCellRendererComponent(new JList(), combo.getItemAt(i), i, false, false)).getText());
		return texts;
	}

	@Test
	void aContractShowsItsStatusAndOpensAgainInTheStatusSaved() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (99361, 99361, 'Status owner')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, CUSTOMER_LINK_ID, CURRENCY_ID, STATUS_ID, STARTDATE, ENDDATE, SIGNDATE, TERMINATIONDATE,"
						+ " RENEGOTIATIONDATE, STARTDATEPRICEINCREASE, SYSTEMUSER_ID, TIMESTAMP) values (99361, 'C99361', 'Status', 1, 1, 99361, 1, 90, DATE '2026-01-01',"
						+ " DATE '2026-12-31', DATE '2025-12-01', DATE '2027-12-31', DATE '2026-06-30', DATE '2026-07-01', 1, CURRENT_TIMESTAMP)");
		// an error the screen shows while it opens the contract is closed as a user would
		Timer closeMessages = new Timer(300, event -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && !(window instanceof JDataEntryDialog) && window.isShowing())
					window.dispose();
		});
		closeMessages.start();
		Object[] shown = new Object[4];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					JDataEntryDialog dialog = newContract();
					JContract form = (JContract) dialog.getPresentationObject();
					ContractStatusComboBox cmbStatus = (ContractStatusComboBox) field(form, "cmbStatus");
					// The items are read on the new, empty contract, before any contract is
					// loaded.
					shown[2] = itemTexts(cmbStatus);
					form.srfContract.searchDialogClosed(form.srfContract.getPersistentObjectForCode("C99361"));
					Status status = (Status) cmbStatus.getSelectedItem();
					// When nothing is selected, the text starts with "null", so the assertion
					// fails showing that rather than throwing.
					shown[0] = (status == null ? null : status.getCode()) + " " + ((JABSStringTextField) field(form, "txtDescription")).getText();
					shown[1] = String.valueOf(form.getContractEndDate());
					// Index 1 is the second offered status, which is expected to be 20.
					cmbStatus.setSelectedIndex(1);
					assertTrue(dialog.saveCurrentRecord());
					dialog.dispose();
					// opened again
					dialog = newContract();
					form = (JContract) dialog.getPresentationObject();
					form.srfContract.searchDialogClosed(form.srfContract.getPersistentObjectForCode("C99361"));
					cmbStatus = (ContractStatusComboBox) field(form, "cmbStatus");
					// The text of the selected item is taken through the renderer, the same way
					// the item list was read above.
					shown[3] = itemTexts(cmbStatus).get(cmbStatus.getSelectedIndex());
					dialog.dispose();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			// Stopped in finally, so after a failure the timer does not go on closing other tests'
			// dialogs.
			closeMessages.stop();
		}
		assertEquals("10 Status", shown[0]);
		assertEquals("2026-12-31", shown[1]);
		assertEquals(List.of("10 - Contract new", "20 - Contract approved"), shown[2]);
		assertEquals("20 - Contract approved", shown[3]);
	}
}
