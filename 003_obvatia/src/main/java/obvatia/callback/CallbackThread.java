/*
 * Polls from a daemon thread in rounds 300 ms apart, which gives about three state queries per
 * second. Once the dialog is no longer displayable, it stops without making any further server
 * call.
 */
package obvatia.callback;

import obvatia.bl.IHelperMgr;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.JGenerationProgress;

/**
 * The client's side of a long server process: while the progress dialog is open it asks the server for
 * the state of the process (by the callback's id), shows it, passes a cancel request on, and ends the
 * dialog when the process has ended.
 */
public class CallbackThread extends Thread {

	private static final long POLL_MILLIS = 300L;

	private final JGenerationProgress progress;
	private final CallbackObject callback;

	public CallbackThread(JGenerationProgress progress, CallbackObject callback) {
		super("CallbackThread " + callback.getID());
		this.progress = progress;
		this.callback = callback;
		setDaemon(true);
	}

	@Override
	public void run() {
		IHelperMgr helper = ProxyAppServer.getInstance().getHelperMgr();
		// Prevents the cancel request from being sent again on every later round.
		boolean cancelSent = false;
		try {
			while (progress.isDisplayable()) {
				if (progress.isCancelRequested() && !cancelSent) {
					helper.cancelProcess(callback.getID());
					cancelSent = true;
				}
				CallbackObject state = helper.getProcessState(callback.getID());
				// A null state skips both the display and the end check, and the loop simply polls
				// again.
				if (state != null) {
					progress.showProgress(state);
					if (state.isProcessEnded()) {
						progress.endProcess();
						return;
					}
				}
				Thread.sleep(POLL_MILLIS);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
