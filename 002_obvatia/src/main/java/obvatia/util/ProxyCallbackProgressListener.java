/*
 * Wraps a callback object that may be absent, so server code can report progress, messages and
 * processed objects without checking for null itself. Every reporting call first forwards to the
 * callback object when there is one, and only then checks for cancellation. A cancel the client
 * asked for therefore surfaces at the next start, message or bar step, after that last report has
 * gone out. Setting bar sizes, the cancel text or processed objects never checks for cancellation.
 * With no callback object every call does nothing, and the queries answer false, 0 or an empty
 * list.
 */
package obvatia.util;

import java.util.ArrayList;

import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;

/**
 * How a server process reports its progress to the client that started it, through the client's
 * CallbackObject (pl, null when no client follows the process). Each message checks whether the user
 * cancelled the process, and then throws ProcessCancelledException.
 */
public class ProxyCallbackProgressListener {

	protected CallbackObject pl;

	/** A listener for a process that no client follows. */
	public ProxyCallbackProgressListener() {
		this(null);
	}

	public ProxyCallbackProgressListener(CallbackObject pl) {
		this.pl = pl;
		// Only a non-null callback object is registered, so the no-argument constructor registers
		// nothing.
		if (pl != null) {
			CallbackObject.register(pl);
		}
	}

	public CallbackObject getCallbackObject() {
		return pl;
	}

	private void checkCancelled() throws ProcessCancelledException {
		if (pl != null && pl.isProcessCancelled()) {
			// Prefers the cancel message set on the callback object and falls back to a fixed
			// text. It reads that message twice, once to test it and once to use it.
			throw new ProcessCancelledException(pl.getCancelledMessage() != null ? pl.getCancelledMessage() : "Process cancelled.");
		}
	}

	public void startProcess() throws ProcessCancelledException {
		if (pl != null) {
			pl.startProcess();
		}
		checkCancelled();
	}

	public boolean isProcessStarted() {
		return pl != null && pl.isProcessStarted();
	}

	public boolean isProcessCancelled() {
		return pl != null && pl.isProcessCancelled();
	}

	public void setMessage(String msg) throws ProcessCancelledException {
		if (pl != null) {
			pl.setMessage(msg);
		}
		checkCancelled();
	}

	public void setErrorMessage(String msg) throws ProcessCancelledException {
		if (pl != null) {
			pl.addErrorMessage(msg);
		}
		checkCancelled();
	}

	public void setWarningMessage(String msg) throws ProcessCancelledException {
		if (pl != null) {
			pl.addWarningMessage(msg);
		}
		checkCancelled();
	}

	public void setCancelledMessage(String msg) {
		if (pl != null) {
			pl.setCancelledMessage(msg);
		}
	}

	public void setNoOfUnitsBar(int n) {
		if (pl != null) {
			pl.setNoOfUnitsBar(n);
		}
	}

	public int getNoOfUnitsBar() {
		return pl != null ? pl.getNoOfUnitsBar() : 0;
	}

	public void incrementBar() throws ProcessCancelledException {
		if (pl != null) {
			pl.incrementBar();
		}
		checkCancelled();
	}

	public void setNoOfSubunitsBar(int n) {
		if (pl != null) {
			pl.setNoOfSubunitsBar(n);
		}
	}

	public void incrementSubUnitsBar() throws ProcessCancelledException {
		if (pl != null) {
			pl.incrementSubUnitsBar();
		}
		checkCancelled();
	}

	public void addProcessedObject(Object o) {
		if (pl != null) {
			pl.addProcessedObject(o);
		}
	}

	public ArrayList<Object> getProcessedObjects() {
		// Returns a new empty list on each call when there is no callback object, so a caller that
		// adds to it changes nothing shared.
		return pl != null ? pl.getProcessedObjects() : new ArrayList<Object>();
	}

	/** Ends the process of the session's client. */
	public void endProcess(Session session) throws ProcessCancelledException {
		if (pl != null) {
			pl.endProcess();
		}
	}
}
