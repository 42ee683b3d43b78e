/*
 * Tracks the progress of one long operation so that other threads can look it up by id while it
 * runs. The worker updates the message, the lists of errors, warnings and processed objects, and
 * two bars (units and subunits) through synchronized methods. Readers get copies of the lists, so
 * iterating them never races with the worker's adds. A static map finds the running instance by
 * id, and getRunning drops it from the map on the first lookup after endProcess, so later lookups
 * return null. Cancellation is a separate volatile flag that needs no lock to set or read.
 */
package obvatia.callback;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The progress of one long process that a client started: the client makes it with an id and hands it
 * to the server method; the server's copy (registered under that id while the process runs) carries
 * the messages, the progress bars and the cancel request.
 */
public class CallbackObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The server's copies of the running processes, by id. */
	private static final Map<String, CallbackObject> RUNNING = new ConcurrentHashMap<String, CallbackObject>();

	private final String id;
	private String message = "";
	private final ArrayList<String> errorMessages = new ArrayList<String>();
	private final ArrayList<String> warningMessages = new ArrayList<String>();
	private String cancelledMessage;
	private int noOfUnitsBar;
	private int unitsDone;
	private int noOfSubunitsBar;
	private int subunitsDone;
	private boolean processStarted;
	private boolean processEnded;
	/**
	 * Volatile and used outside the lock, so a cancel from another thread is seen at once and
	 * never waits behind a synchronized call the worker is in.
	 */
	private volatile boolean processCancelled;
	private final ArrayList<Object> processedObjects = new ArrayList<Object>();

	public CallbackObject(String id) {
		this.id = id;
	}

	/** Registers the server's copy of the process, so that its state can be asked for by id. */
	public static void register(CallbackObject callback) {
		// A second registration under the same id replaces the first in the map.
		RUNNING.put(callback.getID(), callback);
	}

	/** The server's copy of the process with the id; null when none runs. An ended process is forgotten once asked for. */
	public static CallbackObject getRunning(String id) {
		CallbackObject callback = RUNNING.get(id);
		if (callback != null && callback.isProcessEnded()) {
			// The two-argument remove deletes the entry only while it still maps to this ended
			// object, so a new process registered under the same id in the meantime is kept.
			RUNNING.remove(id, callback);
		}
		return callback;
	}

	public String getID() {
		return id;
	}

	public synchronized String getMessage() {
		return message;
	}

	public synchronized void setMessage(String message) {
		this.message = message;
	}

	public synchronized ArrayList<String> getErrorMessages() {
		// Returns a snapshot taken under the lock; the caller's list does not follow later adds
		// and can be iterated while the worker keeps adding.
		return new ArrayList<String>(errorMessages);
	}

	public synchronized void addErrorMessage(String errorMessage) {
		errorMessages.add(errorMessage);
	}

	public synchronized ArrayList<String> getWarningMessages() {
		return new ArrayList<String>(warningMessages);
	}

	public synchronized void addWarningMessage(String warningMessage) {
		warningMessages.add(warningMessage);
	}

	public synchronized String getCancelledMessage() {
		return cancelledMessage;
	}

	public synchronized void setCancelledMessage(String cancelledMessage) {
		this.cancelledMessage = cancelledMessage;
	}

	public synchronized int getNoOfUnitsBar() {
		return noOfUnitsBar;
	}

	/** A new main bar of n units, none done. */
	public synchronized void setNoOfUnitsBar(int n) {
		noOfUnitsBar = n;
		unitsDone = 0;
	}

	public synchronized int getUnitsDone() {
		return unitsDone;
	}

	public synchronized void incrementBar() {
		unitsDone++;
	}

	public synchronized int getNoOfSubunitsBar() {
		return noOfSubunitsBar;
	}

	/** A new sub bar of n units, none done. */
	public synchronized void setNoOfSubunitsBar(int n) {
		noOfSubunitsBar = n;
		subunitsDone = 0;
	}

	public synchronized int getSubunitsDone() {
		return subunitsDone;
	}

	public synchronized void incrementSubUnitsBar() {
		subunitsDone++;
	}

	public synchronized boolean isProcessStarted() {
		return processStarted;
	}

	public synchronized void startProcess() {
		// Clearing the ended flag lets a reused object read as running again, so getRunning keeps
		// it registered.
		processStarted = true;
		processEnded = false;
	}

	public synchronized boolean isProcessEnded() {
		return processEnded;
	}

	public synchronized void endProcess() {
		processEnded = true;
	}

	public boolean isProcessCancelled() {
		return processCancelled;
	}

	/** Asks the process to stop at its next message. */
	public void cancelProcess() {
		processCancelled = true;
	}

	public synchronized ArrayList<Object> getProcessedObjects() {
		return new ArrayList<Object>(processedObjects);
	}

	public synchronized void addProcessedObject(Object o) {
		processedObjects.add(o);
	}

	/** Written whole, while no process thread changes it. */
	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		// Takes the same lock as the setters, so defaultWriteObject writes every field from one
		// moment; the static RUNNING map is not part of what gets written.
		out.defaultWriteObject();
	}
}
