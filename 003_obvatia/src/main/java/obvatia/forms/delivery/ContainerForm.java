/*
 * Lets the user scan containers, check their ID codes and register or re-type them.
 * createPresentationObject builds a JContainerReg and routes barcode scans from its primary ID
 * field to actionScanPerformed. Outside add mode, the scanned ID is looked up through the delivery
 * manager. A found container switches the form to modify mode. A missing container, a failed
 * lookup or a bad scan shows an error dialog and clears the fields. Each result tints the top
 * panel, and a Swing timer tick later restores the saved colour and makes the ID field editable
 * again.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.ScanEvent;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class ContainerForm extends JDataEntryPanel implements ActionListener {
	ABSResourceBundle res = ABSResourceBundle.getBundle("Container_Res");

	private JContainerReg jContainerReg;
	private int scanMessageTime;
	private Timer timer;
	private Color savColor;
	private AcceptMessageDialog dialog;

	public ContainerForm(Frame f) {
		this(0, f);
	}

	public ContainerForm(int accessType, Frame f) {
		super(accessType, f, "", 2);
		setTitle(res.getString("titleContainer"));
		try {
			titleLabel.add(jContainerReg.txtPrimaryID.getCOMDevicesPanel(), "East");
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports_1"));
		}

		try {
			scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
			// Falls back to 800 ms when the setting cannot be read.
			scanMessageTime = 800;
		}
		jContainerReg.topPanel.setOpaque(true);
		savColor = jContainerReg.topPanel.getBackground();
		// The timer repeats every scanMessageTime ms until actionPerformed stops it on its first
		// tick.
		timer = new Timer(scanMessageTime, this);
	}

	@Override
	public void openComports() throws Exception {
		try {
			jContainerReg.openComports();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports_1"));
		}
	}

	@Override
	public void closeComports() {
		if (jContainerReg != null) {
			jContainerReg.closeComports();
		}
	}

	@Override
	public void setMode(int dialogMode) {
		super.setMode(dialogMode);
		btnModify.setVisible(false);
		btnSave.setVisible(true);
		btnCancel.setVisible(true);
		btnSave.setEnabled(false);
		// Save starts disabled in every mode. Cancel is usable only in modes 1 and 2.
		btnCancel.setEnabled(dialogMode == 2 || dialogMode == 1);
	}

	public void firstModifiableFieldGetFocus() {
	}

	@Override
	public PersistentObject getParentObject() {
		return null;
	}

	public void firstKeyFieldGetFocus() {
		jContainerReg.txtPrimaryID.requestFocusInWindow();
	}

	public boolean actionOpen(int index, JABSTable table, PersistentObject object) {
		return false;
	}

	public void actionEnterPressed() {
	}

	public void actionScanPerformed(ScanEvent event) {
		// Clears the field's scanned-barcode state before each scan result is handled.
		jContainerReg.txtPrimaryID.resetBarcodesScanned();
		if (event.isScanOk()) {
			// In add mode a scan only checks the typed ID for duplicates and never loads a record.
			// It uses the field text rather than the event's ID code.
			if (getMode() == MODE_ADD) {
				String idCodeAdd = jContainerReg.txtPrimaryID.getText();
				if (jContainerReg.doesIDCodeAlreadyExists(idCodeAdd)) {
					// Disposes the previous message so only one dialog stays open.
					if (dialog != null) {
						dialog.dispose();
					}
					dialog = new AcceptMessageDialog(getParentFrame(), res.getString("msgError"),
							res.getString("container") + " " + idCodeAdd + " " + res.getString("msgIDAlreadyExists"));
					dialog.setVisible(true);
					jContainerReg.txtPrimaryID.requestFocusInWindow();
				} else {
					jContainerReg.cmbContainerType.requestFocus();
				}
				return;
			}
			// Locks the ID field while the scan result is shown. The timer tick unlocks it.
			jContainerReg.txtPrimaryID.setEditable(false);
			String idCode = event.getIDCode();
			try {
				PersistentObject po = ProxyAppServer.getInstance().getDeliveryMgr().getContainer(idCode);
				jContainerReg.actionsAfterGettingIDCode(po);
				jContainerReg.setCurrentObject(po);
				actionAfterLoad();
				// Marks the freshly loaded values as unchanged so they are not treated as user
				// edits.
				jContainerReg.setSomethingChanged(false);
				jContainerReg.txtPrimaryID.selectAll();
				// A null result means no container has this ID code.
				if (po == null) {
					timer.start();
					jContainerReg.topPanel.setBackground(ABSScanSettings.COLOR_ERROR);
					jContainerReg.cmbContainerType.grabFocus();
					dialog = new AcceptMessageDialog(getParentFrame(), res.getString("msgError"),
							res.getString("container") + " " + idCode + " " + res.getString("msgnot_found"));
					dialog.setVisible(true);
					clearAllFields();
					jContainerReg.txtPrimaryID.requestFocusInWindow();
					disableModifyingButtons();
					jContainerReg.setSomethingChanged(false);
				} else {
					timer.start();
					jContainerReg.topPanel.setBackground(ABSScanSettings.COLOR_OK);
					// the container found is open for change of its type (the form has no Modify button)
					setMode(MODE_MODIFY);
				}
			} catch (Exception e) {
				// A lookup exception is handled like a container that was not found.
				e.printStackTrace();
				timer.start();
				jContainerReg.topPanel.setBackground(ABSScanSettings.COLOR_ERROR);
				ExceptionHandler.handleWithDialog(e, res.getString("container") + " " + idCode + " "
						+ res.getString("msgnot_found"));
				clearAllFields();
				disableModifyingButtons();
				btnSave.setEnabled(false);
			}
		} else {
			// A failed scan shows the event's own error message and discards any loaded container.
			timer.start();
			jContainerReg.topPanel.setBackground(ABSScanSettings.COLOR_ERROR);
			jContainerReg.txtPrimaryID.requestFocusInWindow();
			if (dialog != null) {
				dialog.dispose();
				dialog = null;
			}
			dialog = new AcceptMessageDialog(getParentFrame(), res.getString("msgError"), event.getErrorMessage());
			dialog.setVisible(true);
			jContainerReg.txtPrimaryID.requestFocusInWindow();
			jContainerReg.setCurrentObject(null);
			clearAllFields();
			disableModifyingButtons();
			btnSave.setEnabled(false);
		}
	}

	public void enableKeyFields() {
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		jContainerReg = new JContainerReg();
		jContainerReg.txtPrimaryID.setEditable(true);
		jContainerReg.setParentPresentationObject(this);
		// Each scan reported by the ID field enters this form through actionScanPerformed.
		jContainerReg.txtPrimaryID.setScanConsumer(event -> actionScanPerformed(event));
		return jContainerReg;
	}

	protected PersistentObject getPersistentObject() {
		return null;
	}

	@Override
	public boolean actionDestroy() {
		if (!super.actionDestroy()) {
			return false;
		}
		// The dialog is disposed only once the superclass has agreed to destroy the form.
		if (dialog != null) {
			dialog.dispose();
		}
		return true;
	}

	// Timer tick: restore the scan field and the panel colour after a scan message
	@Override
	public void actionPerformed(ActionEvent e) {
		// Ignores action events from any source other than this form's timer.
		if (e.getSource() == timer) {
			if (timer.isRunning()) {
				timer.stop();
			}
			jContainerReg.txtPrimaryID.setEditable(true);
			jContainerReg.topPanel.setBackground(savColor);
		}
	}

	@Override
	public boolean actionSave() {
		if (!absPresentationObject.canCloseChildDialogs()) {
			return false;
		}
		// After a successful save, the form returns to view mode with empty fields, ready for the
		// next scan.
		if (saveCurrentRecord()) {
			if (absPresentationObject != null) {
				absPresentationObject.setMode(MODE_VIEW);
			}
			clearAllFields();
			btnSave.setEnabled(false);
			jContainerReg.txtPrimaryID.selectAll();
			jContainerReg.refreshBottomToolBar(null);
			return true;
		}
		return false;
	}

	@Override
	public void actionCancel() {
		super.actionCancel();
		btnSave.setEnabled(false);
	}

	@Override
	public boolean actionAdd() {
		boolean ret = super.actionAdd();
		// setMode always disables Save, so adding re-enables it here.
		btnSave.setEnabled(true);
		return ret;
	}
}
