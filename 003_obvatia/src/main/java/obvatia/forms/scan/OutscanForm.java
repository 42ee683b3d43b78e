/*
 * Lays out a label, the JIDCodeField and a result label in a BorderLayout panel, and hands the
 * field's scans to the listener its dialog supplies. The owner opens and closes the scanners with
 * openComports and closeComports, and writes each answer with showResult.
 */
package obvatia.forms.scan;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import obvatia.scan.IScanListener;
import obvatia.scan.JIDCodeField;
import obvatia.util.ABSResourceBundle;

/**
 * The ID code field of a cleanroom batch's scan dialogs, with the answer to the last scan under it: each code
 * scanned or typed goes to the dialog's listener. The scanners are read between openComports and closeComports.
 */
public class OutscanForm extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JIDCodeField txtIDCode = new JIDCodeField();
	/**
	 * Starts as a single space so the label keeps its height before the first result.
	 */
	private final JLabel lblResult = new JLabel(" ");

	public OutscanForm(IScanListener listener) {
		super(new BorderLayout(5, 5));
		JLabel lblIDCode = new JLabel(ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res").getString("lblIDCode"));
		lblIDCode.setLabelFor(txtIDCode);
		add(lblIDCode, BorderLayout.WEST);
		add(txtIDCode, BorderLayout.CENTER);
		add(lblResult, BorderLayout.SOUTH);
		// Every scan the field reports reaches this one listener.
		txtIDCode.addScanListener(listener);
	}

	public void openComports() throws Exception {
		txtIDCode.openComPorts();
	}

	public void closeComports() {
		txtIDCode.closeComPorts();
	}

	/** Each scan is stored as it is made, so nothing keeps the form: the scanners are closed. */
	public boolean actionDestroy() {
		// Always returns true, so a dialog asking whether it may close is never refused.
		closeComports();
		return true;
	}

	/** Takes the code in as if it were scanned. */
	public void setIdCode(String idCode) {
		txtIDCode.setText(idCode);
		// postActionEvent fires the field's action listeners as if Enter had been pressed, with
		// the text just set.
		txtIDCode.postActionEvent();
	}

	public void showResult(String result) {
		lblResult.setText(result);
	}
}
