/*
 * Builds a non-modal dialog around an OutscanForm that sends its scans to outscan. outscan asks
 * the server to count the item out of the cleanroom batch and shows the result under the field.
 * Every way of closing goes through actionsBeforeClosing, which closes the scanners and asks the
 * form whether it may go. The pool button depends on setParentCleanroom, because it hands control
 * to that details dialog.
 */
package obvatia.forms.scan;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.forms.ors.CleanroomBatchViewDetailsDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The out-scan of a cleanroom batch: each item scanned is counted out of the batch on the row of its customer. From
 * here the pool out-scan of the batch's details can be switched to.
 */
public class OutscanDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected final ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
	protected OutscanForm outScanForm;
	private final CleanroomBatch cleanroomBatch;
	private final JButton btnOutscanPool;
	/**
	 * Set by setParentCleanroom and cleared by actionDestroy. The pool button calls it, and the
	 * button is enabled only once it is set.
	 */
	private CleanroomBatchViewDetailsDialog parentCleanroom;

	public OutscanDialog(Frame owner, CleanroomBatch cleanroomBatch) {
		// false makes the dialog non-modal, so the owner stays usable while scanning.
		super(owner, false);
		this.cleanroomBatch = cleanroomBatch;
		setTitle(res.getString("btnOutscan") + " " + cleanroomBatch.getBatchNumber());
		outScanForm = new OutscanForm(this::outscan);
		btnOutscanPool = new JButton(res.getString("btnOutscanPool"));
		btnOutscanPool.setEnabled(false);
		// The button starts disabled and only setParentCleanroom enables it, after the details
		// dialog it calls has been stored.
		btnOutscanPool.addActionListener(e -> parentCleanroom.switchBetweenOutscanAndOutscanPoolDialog(true));
		JButton btnClose = new JButton(res.getString("btnExit"));
		btnClose.addActionListener(e -> {
			if (actionsBeforeClosing()) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOutscanPool);
		buttons.add(btnClose);
		getContentPane().add(outScanForm, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The window's close box does nothing by itself. The listener below routes it through
		// actionCloseThis, so the scanners are closed before the dialog goes.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				actionCloseThis();
			}
		});
		pack();
	}

	private void outscan(ScanEvent se) {
		// A failed scan is ignored: nothing is sent and nothing is shown.
		if (!se.isScanOk()) {
			return;
		}
		try {
			ProxyAppServer.getInstance().getOrsMgr().outscanItemForCleanroomBatch(cleanroomBatch.getID(), se.getIDCode(), -1);
			// The success message is shown only after the server call returned without an
			// exception.
			outScanForm.showResult(se.getIDCode() + " " + res.getString("msgScannedOut"));
		} catch (Exception e) {
			// The exception's message replaces the result line, and the dialog keeps reading.
			outScanForm.showResult(e.getMessage());
		}
	}

	/** Closes the scanners; false when the form may not close. */
	public boolean actionsBeforeClosing() {
		outScanForm.closeComports();
		// The scanners are closed before the form is asked, so they end up closed even when the
		// form refuses to close.
		return outScanForm.actionDestroy();
	}

	/** Closes the dialog (its window's close); false when it may not close. */
	public boolean actionCloseThis() {
		if (!actionsBeforeClosing()) {
			return false;
		}
		dispose();
		return true;
	}

	/** The batch's details, from which the pool out-scan is opened when its rows hold pool items. */
	public void setParentCleanroom(CleanroomBatchViewDetailsDialog parentCleanroom) {
		this.parentCleanroom = parentCleanroom;
		// The details dialog decides whether the pool button is enabled.
		btnOutscanPool.setEnabled(parentCleanroom.enableOutscanPoolButton());
	}

	/** Opens the scanners again and shows the dialog. */
	public void restartReading() {
		try {
			// A failure to open the scanners is reported, and the dialog is shown anyway.
			outScanForm.openComports();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		setVisible(true);
	}

	/** Counts out the item with the code (one packed on the packing form). */
	public void setIdCode(String idCode) {
		// The form posts the code as an action on its field, the same path the field's own input
		// takes.
		outScanForm.setIdCode(idCode);
	}

	public void actionDestroy() {
		outScanForm.closeComports();
		// Closes the scanners and releases the reference to the details dialog.
		parentCleanroom = null;
	}
}
