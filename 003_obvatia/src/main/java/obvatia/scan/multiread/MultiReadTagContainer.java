/*
 * Receives read events, keeps the first valid read of each barcode, and validates the reads on a
 * single-thread executor. Each accepted read goes into pending and queues a validatePending run.
 * That run takes everything pending at once, so reads that arrive close together are validated in
 * one task and the later runs find pending empty. Listeners are told of reads, repeated reads, the
 * start of validation and the antenna status; processValidatedItems goes through the same
 * executor.
 */
package obvatia.scan.multiread;

import obvatia.comm.MultiReadScanEvent;
import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.listeners.MultiReadAntennaStatusListener;
import obvatia.scan.multiread.listeners.MultiReadScanAgainListener;
import obvatia.scan.multiread.listeners.MultiReadScanListener;
import obvatia.scan.multiread.listeners.MultiReadValidationListener;
import obvatia.scan.multiread.tasks.MultiReadValidateAndProcessTask;
import obvatia.scan.multiread.tasks.TaskOperationType;
import obvatia.scan.multiread.tasks.ValidateAndProcessTask;
import obvatia.util.ABSUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Collects the tags that the devices of one screen read, each valid code once, and has them
 * validated on a single thread, a sub-batch at a time: the antenna shows READING while tags wait
 * for validation and DONE when all were validated. A screen that fixes the parameter
 * PROCESS_ON_VALIDATION has each sub-batch processed as it is validated.
 */
public class MultiReadTagContainer implements MultiReadScanListener, MultiReadScanAgainListener {

	public static final String PROCESS_ON_VALIDATION = "processOnValidation";

	protected final int screen;
	/**
	 * Reads waiting for validation. The collection is guarded by its own monitor because
	 * multiReadScanPerformed and the executor thread both change it.
	 */
	private final Set<MultiReadScanEvent> pending = new LinkedHashSet<MultiReadScanEvent>();
	/**
	 * Copy-on-write lists let listeners be added while events are being sent out, without a lock.
	 */
	private final List<MultiReadValidationListener> validationListeners = new CopyOnWriteArrayList<MultiReadValidationListener>();
	private final List<MultiReadScanAgainListener> scanAgainListeners = new CopyOnWriteArrayList<MultiReadScanAgainListener>();
	private final List<MultiReadScanListener> scanListeners = new CopyOnWriteArrayList<MultiReadScanListener>();
	private final List<MultiReadAntennaStatusListener> antennaStatusListeners = new CopyOnWriteArrayList<MultiReadAntennaStatusListener>();
	/**
	 * One thread, so validation and processing tasks run one after another in submission order and
	 * never overlap.
	 */
	private final ExecutorService validationService = Executors.newSingleThreadExecutor();

	public MultiReadTagContainer(int screen) {
		this.screen = screen;
	}

	public void createMultiReadScanBatch() {
		MultiReadScanBatchManager.getInstance().createNewMultiReadScanBatchRecord();
	}

	/** Forgets the tags of the current batch. */
	public void deleteMultiReadScanBatch() {
		// Clears the pending reads and the batch manager's collected tags, but leaves the server
		// batch record and its sub-batch count as they are.
		synchronized (pending) {
			pending.clear();
		}
		MultiReadScanBatchManager.getInstance().clear();
	}

	@Override
	public void multiReadScanPerformed(MultiReadScanEvent event) {
		// A null or invalid event, or a barcode the batch manager has already collected, stops
		// here; for example, the second read of a barcode returns before any listener hears of it.
		if (event == null || !event.isValid() || !MultiReadScanBatchManager.getInstance().collect(event))
			return;
		scanListeners.forEach(l -> l.multiReadScanPerformed(event));
		// READING is sent before the event enters pending, so it always comes before the DONE that
		// the validation may send.
		notifyAntennaStatusListeners(AntennaStatus.READING);
		synchronized (pending) {
			pending.add(event);
		}
		// Every accepted read queues a run, and the runs after the first that find pending already
		// drained return at once.
		validationService.execute(this::validatePending);
	}

	/**
	 * A tag read again is told to the scan-again listeners (the stack check keeps its items alive with it); it
	 * counts only when the batch has not collected it yet.
	 */
	@Override
	public void multiReadScanPerformedAgain(MultiReadScanEvent event) {
		// The repeat listeners hear every valid repeat, even when the collect step below then
		// rejects it as a duplicate.
		if (event != null && event.isValid())
			scanAgainListeners.forEach(l -> l.multiReadScanPerformedAgain(event));
		multiReadScanPerformed(event);
	}

	private void validatePending() {
		Set<MultiReadScanEvent> events;
		synchronized (pending) {
			if (pending.isEmpty())
				return;
			// Copies and empties pending in one locked step, so reads that arrive during this
			// validation wait for the next run.
			events = new LinkedHashSet<MultiReadScanEvent>(pending);
			pending.clear();
		}
		validationListeners.forEach(MultiReadValidationListener::multiReadBatchValidationStarted);
		// Checked on every run, so a screen can switch processing on or off between sub-batches;
		// only the presence of the key counts, not its value.
		boolean process = MultiReadFixedParametersManager.getInstance().getParams().containsKey(PROCESS_ON_VALIDATION);
		ValidateAndProcessTask task = createTask(process ? TaskOperationType.VALIDATE_AND_PROCESS : TaskOperationType.VALIDATE, events);
		validationListeners.forEach(task::addMultiReadValidationListener);
		// The task runs synchronously on the executor thread, so the next queued run starts only
		// after it has finished.
		task.run();
		synchronized (pending) {
			// DONE is sent only if no read arrived during the task; otherwise the run queued for
			// that read decides.
			if (!pending.isEmpty())
				return;
		}
		notifyAntennaStatusListeners(AntennaStatus.DONE);
	}

	/**
	 * The factory for the task used by both validation and processing; subclasses can override it.
	 */
	protected ValidateAndProcessTask createTask(TaskOperationType operationType, Set<MultiReadScanEvent> events) {
		return new MultiReadValidateAndProcessTask(screen, operationType, events);
	}

	/** Processes every tag of the batch on the server, once the validations under way are done. */
	public void processValidatedItems() {
		try {
			// Runs on the same single thread, after the validations queued before it, and get()
			// blocks the caller until processing ends. It processes every tag collected for the
			// batch, not only the last sub-batch.
			validationService.submit(() -> createTask(TaskOperationType.PROCESS, MultiReadScanBatchManager.getInstance().getCollected())
					.validateAndProcess()).get();
		}
		catch (InterruptedException | ExecutionException e) {
			// An interruption or a task failure goes to the exception handler instead of being
			// rethrown.
			ExceptionHandlerFactory.getFactory().handle(e, "Error processing the scanned items");
		}
	}

	/** Ends the validations; the tags collected for the screen go with it, so that the next screen reads them anew. */
	public void shutdownContainer() {
		// The executor is stopped first, and only then are the pending reads and collected tags
		// discarded.
		ABSUtil.shutdownAndAwaitTerminationExecutorService(validationService, 1000L);
		deleteMultiReadScanBatch();
	}

	protected void notifyAntennaStatusListeners(AntennaStatus status) {
		AntennaStateEvent event = new AntennaStateEvent(status);
		antennaStatusListeners.forEach(l -> l.antennaStatusChanged(event));
	}

	public void addMultiReadValidationListener(MultiReadValidationListener l) {
		validationListeners.add(l);
	}

	public void addMultiReadScanAgainListener(MultiReadScanAgainListener l) {
		scanAgainListeners.add(l);
	}

	public void addMultiReadScanListener(MultiReadScanListener l) {
		scanListeners.add(l);
	}

	public void addMultiReadAntennaStatusListener(MultiReadAntennaStatusListener l) {
		antennaStatusListeners.add(l);
	}
}
