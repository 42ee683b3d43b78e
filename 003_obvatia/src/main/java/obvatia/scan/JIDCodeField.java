/*
 * Adapts the single-read field to the older screens' calls. openComPorts and closeComPorts start
 * and stop reading. addScanListener installs a consumer that records whether the scan passed, may
 * show its error, and then passes the event on.
 */
package obvatia.scan;

import obvatia.scan.singleread.view.JIDCodeFieldNew;

import javax.swing.JOptionPane;

/**
 * The ID code field of the older screens: the single-read field, opened and closed with the
 * screen's COM ports, telling its IScanListener of each code; an invalid code is shown to the user
 * when error messages are on.
 */
public class JIDCodeField extends JIDCodeFieldNew {
	private boolean showErrorMsg = true;
	private boolean scanOk;

	public JIDCodeField() {
		super(false);
	}

	public void openComPorts() {
		initializeAndStartReading();
		startReading();
	}

	public void closeComPorts() {
		shutdown();
	}

	public void setShowErrorMsg(boolean showErrorMsg) {
		this.showErrorMsg = showErrorMsg;
	}

	/** Whether the last code taken in passed the checks. */
	public boolean isScanOk() {
		return scanOk;
	}

	public void addScanListener(IScanListener listener) {
		setScanConsumer(se -> {
			scanOk = se.isScanOk();
			// The dialog appears only for a failed scan that has a message while showErrorMsg is
			// on; the listener is told in every case, after the modal dialog has been closed.
			if (!scanOk && showErrorMsg && se.getErrorMessage() != null) {
				JOptionPane.showMessageDialog(getRootPane(), se.getErrorMessage());
			}
			listener.scanPerformed(se);
		});
	}
}
