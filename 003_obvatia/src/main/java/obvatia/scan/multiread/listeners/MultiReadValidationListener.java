/*
 * Two callbacks for a batch: the start one carries nothing, and the finish one carries the
 * MultiReadValidationEvent with the outcome.
 */
package obvatia.scan.multiread.listeners;

import obvatia.scan.multiread.events.MultiReadValidationEvent;

/** Told when a batch of read tags was validated and processed. */
public interface MultiReadValidationListener {
	void multiReadBatchValidationStarted();

	void multiReadBatchValidationFinished(MultiReadValidationEvent event);
}
