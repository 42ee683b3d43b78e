/*
 * The shared holder of the current server batch and of the tags collected so far, with every
 * method synchronized on the one instance. incrementSubatchAndGet creates the batch when needed
 * and numbers sub-batches 1, 2, 3 and so on. collect keeps one event per barcode, in order of
 * first arrival.
 */
package obvatia.scan.multiread;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.comm.MultiReadScanEvent;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The client's current multi-read scan batch: its record on the server, the number of its last
 * sub-batch (one a validation), and the tags collected for it.
 */
public final class MultiReadScanBatchManager {
	private static final MultiReadScanBatchManager INSTANCE = new MultiReadScanBatchManager();

	private MultiReadScanBatch batch;
	private int subBatch;
	/**
	 * Keyed by barcode and kept in insertion order, so getCollected returns the events in the
	 * order they were first collected.
	 */
	private final Map<String, MultiReadScanEvent> collected = new LinkedHashMap<String, MultiReadScanEvent>();

	private MultiReadScanBatchManager() {
	}

	public static MultiReadScanBatchManager getInstance() {
		return INSTANCE;
	}

	/** Starts a new batch record on the server; the collected tags stay. */
	public synchronized void createNewMultiReadScanBatchRecord() {
		try {
			batch = ProxyAppServer.getInstance().getScanMgr().createMultiReadScanBatch();
			// Reset only after a successful creation; on failure the previous batch and its
			// sub-batch count are kept.
			subBatch = 0;
		}
		catch (Exception e) {
			// The exception goes to the handler instead of being rethrown, so callers see a
			// failure only as a batch that stays null or unchanged.
			ExceptionHandlerFactory.getFactory().handle(e, "Error creating the multi-read scan batch");
		}
	}

	public synchronized MultiReadScanBatch get() {
		return batch;
	}

	/** The current batch, numbered with its next sub-batch (a batch is started when there is none). */
	public synchronized MultiReadScanBatch incrementSubatchAndGet() {
		if (batch == null)
			createNewMultiReadScanBatchRecord();
		// A second check, because the creation above may have failed and left batch null.
		if (batch == null)
			return null;
		// Pre-increment, so the first call after a new batch sets sub-batch 1.
		batch.setSubBatch(++subBatch);
		return batch;
	}

	/** Collects a tag; false when it was collected already. */
	public synchronized boolean collect(MultiReadScanEvent event) {
		// A barcode already collected is rejected; it can be collected again only after clear.
		if (collected.containsKey(event.getBarcode()))
			return false;
		collected.put(event.getBarcode(), event);
		return true;
	}

	public synchronized Set<MultiReadScanEvent> getCollected() {
		return new LinkedHashSet<MultiReadScanEvent>(collected.values());
	}

	/** Discards the collected tags. */
	public synchronized void clear() {
		collected.clear();
	}
}
