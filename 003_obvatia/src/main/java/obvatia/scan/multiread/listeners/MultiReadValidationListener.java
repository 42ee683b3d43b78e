package obvatia.scan.multiread.listeners;

/** Told when a batch of read tags was validated and processed. */
public interface MultiReadValidationListener {
	void multiReadBatchValidationStarted();

	void multiReadBatchValidationFinished(obvatia.scan.multiread.events.MultiReadValidationEvent event);
}
