package obvatia.forms.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.JDialog;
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
 * rest of the contract (its description, its end date). The
 * status comes with the module CONTRACTMANAGEMENT, which no licence here gives: the test begins behind the licence.
 */
class ContractStatusScreenTest {

	/** The contract screen with the CONTRACTMANAGEMENT module. */
	static class ManagedContract extends JContract {

		private static final long serialVersionUID = 1L;

		ManagedContract(DataEntryFormIC dataEntryForm) {
			super(dataEntryForm);
		}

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
		Field field = JContract.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(form);
	}

	@Test
	void aContractInStatus10ShowsItsStatus() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		ScreenServer.start();
		ScreenServer.execute("insert into STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION) values (99361, 'CO', '10', 'Contract new')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (99361, 99361, 'Status owner')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, CUSTOMER_LINK_ID, CURRENCY_ID, STATUS_ID, STARTDATE, ENDDATE, SIGNDATE, TERMINATIONDATE, SYSTEMUSER_ID, TIMESTAMP)"
						+ " values (99361, 'C99361', 'Status', 1, 1, 99361, 1, 99361, DATE '2026-01-01', DATE '2026-12-31', DATE '2025-12-01', DATE '2027-12-31', 1, CURRENT_TIMESTAMP)");
		JDataEntryDialog[] dialog = new JDataEntryDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				dialog[0] = new JDataEntryDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null, false, false) {
					private static final long serialVersionUID = 1L;

					protected JABSPresentationObject createPresentationObject() {
						return new ManagedContract(this);
					}
				};
				dialog[0].actionOpen(JABSPresentationObjectGeneric.MODE_ADD, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// an error the screen shows while it opens the contract is closed as a user would
		Timer closeMessages = new Timer(300, event -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window != dialog[0] && window.isShowing())
					window.dispose();
		});
		closeMessages.start();
		Object[] shown = new Object[2];
		try {
			SwingUtilities.invokeAndWait(() -> {
				JContract form = (JContract) dialog[0].getPresentationObject();
				form.srfContract.searchDialogClosed(form.srfContract.getPersistentObjectForCode("C99361"));
			});
			SwingUtilities.invokeAndWait(() -> {
				try {
					JContract form = (JContract) dialog[0].getPresentationObject();
					Status status = (Status) ((ContractStatusComboBox) field(form, "cmbStatus")).getSelectedItem();
					shown[0] = (status == null ? null : status.getCode()) + " " + ((JABSStringTextField) field(form, "txtDescription")).getText();
					shown[1] = String.valueOf(form.getContractEndDate());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				dialog[0].dispose();
			});
		} finally {
			closeMessages.stop();
		}
		assertEquals("10 Status", shown[0]);
		assertEquals("2026-12-31", shown[1]);
	}
}
