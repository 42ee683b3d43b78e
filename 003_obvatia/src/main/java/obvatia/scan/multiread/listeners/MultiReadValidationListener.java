package obvatia.scan.multiread.listeners;

/** Told when a batch of read tags was validated and processed. */
public interface MultiReadValidationListener {
	void multiReadBatchValidationFinished(obvatia.scan.multiread.events.MultiReadValidationEvent event);
}
