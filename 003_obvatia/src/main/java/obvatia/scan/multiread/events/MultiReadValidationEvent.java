/*
 * A mutable holder that validation fills in step by step and listeners read afterwards. Every
 * field starts unset, as null or false, until its setter is called.
 */
package obvatia.scan.multiread.events;

import obvatia.bl.scan.IMultiReadBatchContents;
import obvatia.comm.MultiReadScanEvent;

import java.util.List;
import java.util.Set;

/**
 * The outcome of validating (and processing) a batch of read tags: the reads it covered, the
 * batch contents that passed and those that became exceptions, and whether it was an issue
 * validation.
 */
public class MultiReadValidationEvent {
	private Set<MultiReadScanEvent> scanEvents;
	private boolean processing;
	private boolean issueValidation;
	private List<IMultiReadBatchContents> allValidated;
	/**
	 * A raw list, because the element type depends on the screen; the stack check puts stack
	 * contents here.
	 */
	private List allExceptions;

	public void setScanEvents(Set<MultiReadScanEvent> scanEvents) {
		this.scanEvents = scanEvents;
	}

	public void setProcessing(boolean processing) {
		this.processing = processing;
	}

	public boolean isIssueValidation() {
		return issueValidation;
	}

	public void setIssueValidation(boolean issueValidation) {
		this.issueValidation = issueValidation;
	}

	/** The validated contents, as the type the screen validates (stack contents at the stack check). */
	@SuppressWarnings("unchecked")
	public <T extends IMultiReadBatchContents> List<T> getAllValidated() {
		// The cast is unchecked, so asking for the wrong content type fails with a
		// ClassCastException only when an element is read.
		return (List<T>) allValidated;
	}

	public void setAllValidated(List<IMultiReadBatchContents> allValidated) {
		this.allValidated = allValidated;
	}

	public List getAllExceptions() {
		return allExceptions;
	}

	public void setAllExceptions(List allExceptions) {
		this.allExceptions = allExceptions;
	}
}
