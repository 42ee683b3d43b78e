/*
 * Runs the server's completeSettlement for one route control on its own thread, while a progress
 * dialog and a CallbackThread follow the server's progress through a shared CallbackObject. The
 * dialog and callback are set up in the constructor, before start, so run can read the callback
 * object from the dialog. The result reaches the overview table on the Swing event thread.
 */
package obvatia.forms.billing;

import javax.swing.SwingUtilities;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

/**
 * Completes the settlement of a route control on the server while a progress dialog shows the
 * server's progress, and tells the check-in overview whether it succeeded. A daemon thread, so an
 * open progress dialog does not keep the client alive.
 */
class CompleteSettlementThread extends Thread {

	private final RouteCheckInOverviewTable overviewTable;
	private final long routeControlID;
	private final ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
	private final JGenerationProgress progressDlg;

	CompleteSettlementThread(RouteCheckInOverviewTable overviewTable, long routeControlID) {
		setDaemon(true);
		this.overviewTable = overviewTable;
		this.routeControlID = routeControlID;

		progressDlg = new JGenerationProgress(res.getString("titleCompleteSettlement"), true, false, true);
		progressDlg.setSize(600, 300);
		progressDlg.setVisible(true);
		// The callback object is named from this thread's hash code.
		CallbackObject callbackObj = new CallbackObject("" + hashCode());
		progressDlg.setCallbackObject(callbackObj);
		new CallbackThread(progressDlg, callbackObj).start();
	}

	public void run() {
		boolean completeSucceeded = false;
		try {
			completeSucceeded = ProxyAppServer.getInstance().getBillingMgr().completeSettlement(progressDlg.getCallbackObject(), routeControlID);
		} catch (Exception ex) {
			// A failure ends the progress display before the error dialog and leaves the result
			// false.
			progressDlg.endProcess();
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCompleteSettlementFailed"));
		}
		final boolean succeeded = completeSucceeded;
		// The overview is told on the event thread, since Swing components must not be touched
		// from this one.
		SwingUtilities.invokeLater(() -> overviewTable.actionAfterCompleteSettlement(succeeded));
	}
}
