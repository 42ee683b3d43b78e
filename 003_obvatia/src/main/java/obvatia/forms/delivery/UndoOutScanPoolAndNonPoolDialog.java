/*
 * Dialog for undoing the out-scan of a pool or non-pool unique item against the current packing
 * note. The constructor asks the server once whether the current plant has the CUSTOMERPACKINGNOTE
 * module and stores the answer. When that module is present and the note's origin is 16,
 * validateIDCode accepts only items with a delivery scan on the linked customer packing notes.
 * Otherwise validation falls back to the superclass. Item loading and the undo call both pass the
 * origin check to the server.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.JTextPane;

public class UndoOutScanPoolAndNonPoolDialog extends UndoOutScanDialog {

	/**
	 * Set once in the constructor. It stays false when the module lookup throws.
	 */
	private boolean hasCustomerPackingNote;

	public UndoOutScanPoolAndNonPoolDialog(Frame frame) {
		this(frame, null, null);
	}

	public UndoOutScanPoolAndNonPoolDialog(Frame frame, JABSPresentationObject parentDataEntryForm, PackingNote pn) {
		super(frame, parentDataEntryForm, pn);
		// Runs only after the superclass constructor has returned, so the module flag is unset
		// until then.
		initializeModules();
	}

	private void initializeModules() {
		hasCustomerPackingNote = false;

		try {
			// A failed lookup is handled here and leaves the flag false, so validateIDCode always
			// takes the superclass path.
			hasCustomerPackingNote = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERPACKINGNOTE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	@Override
	public void jbInit() throws Exception {
		super.jbInit();
		setTitleDialog(res.getString("titleUndoOutScanPoolAndNonPool"));
	}

	public DTOUniqueItemForUndoOutScan loadScannedItem(ScanEvent se) throws ServerArchipelException {
		// Looks up the scanned code within this packing note. The last argument tells the server
		// whether the note has origin 16.
		return ProxyAppServer.getInstance().getScanMgr().getDTOUniqueItemForUndoOutScanByIDCode(se.getIDCode(), pn.getID(), false, isCustomerPackingNoteOrigin());
	}

	// origin 16 marks a packing note created from a customer packing note
	private boolean isCustomerPackingNoteOrigin() {
		return pn.getOrigin() == 16;
	}

	@Override
	public boolean validateIDCode(String idCode, JTextPane txtMessageArea) throws Exception {
		// Both conditions must hold. For example, with the module present but an origin other than
		// 16, the superclass validation runs.
		if (hasCustomerPackingNote && isCustomerPackingNoteOrigin()) {
			boolean existsDeliveryScanForLinkedCustomerPackingNotes = false;
			try {
				// If this call throws, the flag stays false, so after error handling the code is
				// rejected with the not-scanned message.
				existsDeliveryScanForLinkedCustomerPackingNotes = ProxyAppServer.getInstance().getScanMgr().existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(pn.getID(), idCode);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			if (!existsDeliveryScanForLinkedCustomerPackingNotes) {
				txtMessageArea.setText(res.getString("msgErrorNotScannedOnLinkedNotes"));
				return false;
			}

			// Always true at this point.
			return existsDeliveryScanForLinkedCustomerPackingNotes;
		} else {
			return super.validateIDCode(idCode, txtMessageArea);
		}
	}

	public boolean checkIDCodeExists(String idCode, JTextPane txtMessageArea) throws ServerArchipelException, Exception {
		boolean existsUniqueItemWithIDCode = false;

		try {
			existsUniqueItemWithIDCode = ProxyAppServer.getInstance().getScanMgr().existsUIforPoolNonPool(idCode, pn.getID());
		} catch (WarningException we) {
			// A WarningException is rethrown as a plain Exception carrying only its message. An
			// exhausted result set is shown in the message area with the error colour and yields
			// false.
			throw new Exception(we.getMessage());
		} catch (ExhaustedResultSetException ex) {
			txtMessageArea.setText(ex.getOriginalMessage());
			txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
			return false;
		}

		if (!existsUniqueItemWithIDCode) {
			txtMessageArea.setText(res.getString("errorPoolNonPoolNotExistsInBU"));
			return false;
		} else {
			return existsUniqueItemWithIDCode;
		}
	}

	public boolean actionScanOk(DTOUniqueItemForUndoOutScan dtoUniqueItem) {
		try {
			// The result is true whether or not this server call succeeds. Failures go only to
			// ExceptionHandler.
			ProxyAppServer.getInstance().getDeliveryMgr().undoOutscan(dtoUniqueItem.getPackingNoteLine(), dtoUniqueItem.getID(), pn.getID(),
					isCustomerPackingNoteOrigin());

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		return true;
	}

	public void actionButtonDisconnect() {
		try {
			// Restores the field and the saved colours and clears the field before reopening the
			// COM ports. A port failure is reported in a dialog, and focus and the Enter setting
			// below still apply.
			IDCodeField.setEditable(true);
			headerPanel.setBackground(savIDColor);
			txtMessageArea.setBackground(savIDColor);
			IDCodeField.setText("");
			IDCodeField.openComPorts();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports"));
		}
		IDCodeField.grabFocus();
		ABSSettings.enableEnterOnOptionPane(false);
	}

	public void setUniqueIdConfigurations() throws Exception {
		// Loads the unique-ID configurations for the current business unit into the scan field.
		IDCodeField.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 1));
	}

}
