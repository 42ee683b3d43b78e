/*
 * Shipment variant of the confirm panel that adds an F8 button whose text and icon depend on the
 * workstation's delivery-note setting, and lays out only assign, reject and that button. The F8
 * button is enabled and disabled together with assign and reject, so it is usable only after
 * reading reaches DONE. Pressing it runs the inherited assign steps, then opens the adjustments
 * dialog for the packing notes the shipment collected. Listeners get operation 1 only when there
 * were no notes or the dialog asked for the main screen to be cleared.
 */
package obvatia.scan.multiread.view;

import obvatia.bl.delivery.PackingNote;
import obvatia.forms.scan.MultiReadShipmentAdjustmentsDialog;
import obvatia.forms.scan.PackingNotesInBulkForMultiReadScanContainer;
import obvatia.scan.JScanButton;
import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSIconProvider;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

public class AllowConfirmMultiReadShipmentMultiReadPanel extends AllowConfirmMultiReadPanel {
	private JScanButton btnPrintProcessNote;

	public AllowConfirmMultiReadShipmentMultiReadPanel(int screenType) {
		super(screenType);
	}

	@Override
	protected void createButtons() {
		super.createButtons();
		// Runs from the superclass constructor, so the F8 button exists before addButtons places
		// it.
		createPrintProcessNoteButton();
	}

	private void createPrintProcessNoteButton() {
		btnPrintProcessNote = new JScanButton(java.awt.event.KeyEvent.VK_F8, res.getString("btnPrintNotes"), 
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {printProcessNoteAction();}
				});
		btnPrintProcessNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliverynote.gif"));
		btnPrintProcessNote.setEnabled(false);
		initPrintButton();
		enlargeButton(btnPrintProcessNote);
	}

	private void initPrintButton() {
		// Setting 1 or 3 shows the print label, 2 the process label and 4 the finish label; any
		// other value keeps the text and icon given at construction.
		if (ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 1
				|| ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 3) {
			btnPrintProcessNote.setText("F8 " + res.getString("btnPrintNotes"));
			btnPrintProcessNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliverynote.gif"));
		}
		if (ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 2) {
			btnPrintProcessNote.setText("F8 " + res.getString("btnProcessNotes"));
			btnPrintProcessNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		}
		if (ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 4) {
			btnPrintProcessNote.setText("F8 " + res.getString("btnFinish"));
			btnPrintProcessNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Complete.gif"));
		}
	}

	@Override
	protected void setButtonsActiveInner(boolean b) {
		btnAssign.setEnabled(b);
		btnReject.setEnabled(b);
		btnPrintProcessNote.setEnabled(b);
	}

	@Override
	protected void addButtons() {
		// The start button is still created and updated by the superclass, but it is not added to
		// this layout.
		southPanel.add(btnAssign);
		southPanel.add(btnReject);
		southPanel.add(btnPrintProcessNote);
	}

	public void printProcessNoteAction() {
		// Does nothing while the button is disabled.
		if (!canPrintProcessNote()) return;
		// Calls the superclass assign steps directly, so the operation 2 event that
		// actionPerformedAssign sends is not raised here.
		super.assignAction();
		if (!adjustDeliveredQuantities()) return;
		GeneralMultiReadPanelActionEvent event = new GeneralMultiReadPanelActionEvent();
		event.setOperation(1);
		notifyPanelActionListeners(event);
		
	}

	/**
	 * The packing notes that the shipment made (the first, with the others as its child notes) open in their
	 * adjustments dialog, which stores the delivered quantities and prints or processes the notes. False when the
	 * dialog was closed without printing or processing them.
	 */
	private boolean adjustDeliveredQuantities() {
		List<PackingNote> packingNotes = PackingNotesInBulkForMultiReadScanContainer.getInstance().getAllPackingNotes();
		// With no notes, no dialog is shown and true is returned, so listeners are still notified.
		if (packingNotes.isEmpty()) return true;
		MultiReadShipmentAdjustmentsDialog dialog = new MultiReadShipmentAdjustmentsDialog(packingNotes.get(0),
				new ArrayList<PackingNote>(packingNotes.subList(1, packingNotes.size())));
		dialog.showDialog();
		return dialog.isShouldClearMainScreen();
	}

	private boolean canPrintProcessNote() {
			return btnPrintProcessNote.isEnabled();
	}
}
