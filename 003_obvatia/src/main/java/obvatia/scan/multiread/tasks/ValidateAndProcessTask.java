/*
 * Sends a set of scan events to validation or processing in two passes that share one sub-batch:
 * barcodes of container tags first, then all others. Each pass builds a DTO holding its barcodes,
 * the fixed parameters as strings, a virtual flag and the first UHF reader configuration ID found.
 * It then hands the DTO to one of three abstract hooks chosen by the operation type. When run,
 * only the second pass's event goes to the listeners. Exceptions from the hooks go to the shared
 * handler and do not stop the task.
 */
package obvatia.scan.multiread.tasks;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.comm.MultiReadScanEvent;
import obvatia.comm.UHFMultiReadScanEvent;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.events.MultiReadValidationEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.listeners.MultiReadValidationListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class ValidateAndProcessTask implements Runnable {

	private final TaskOperationType operationType;
	protected final int screen;
	/**
	 * Both passes read this same set, and each result event gets the whole set, not only the
	 * barcodes of that pass.
	 */
	private final Set<MultiReadScanEvent> events;
	/**
	 * Held in a HashSet, so a listener added twice is notified only once.
	 */
	private final Set<MultiReadValidationListener> validationListeners;

	public ValidateAndProcessTask(int screen, TaskOperationType operationType, Set<MultiReadScanEvent> events) {
		this.screen = screen;
		// on screen 20 a validate-and-process request only validates
		if (operationType == TaskOperationType.VALIDATE_AND_PROCESS && this.screen == 20)
			this.operationType = TaskOperationType.VALIDATE;
		else
			this.operationType = operationType;
		this.events = events;
		this.validationListeners = new HashSet<>();
	}

	@Override
	public void run() {
		// Listeners are called on the thread that runs the task, after both passes finish.
		MultiReadValidationEvent event = validateAndProcess();
		validationListeners.forEach(listener -> listener.multiReadBatchValidationFinished(event));
	}

	public void addMultiReadValidationListener(MultiReadValidationListener listener) {
		validationListeners.add(listener);
	}

	public void removeMultiReadValidationListener(MultiReadValidationListener listener) {
		validationListeners.remove(listener);
	}

	public MultiReadValidationEvent validateAndProcess() {
		// One sub-batch increment per call, shared by both passes.
		MultiReadScanBatch batch = MultiReadScanBatchManager.getInstance().incrementSubatchAndGet();
		// The container pass result is dropped; only its calls to the hooks matter.
		validateAndProcess(batch, true);
		return validateAndProcess(batch, false);
	}

	private MultiReadValidationEvent validateAndProcess(MultiReadScanBatch batch, boolean forContainer) {
		MultiReadValidationEvent event = new MultiReadValidationEvent();
		event.setScanEvents(events);

		// Collected into a set, so duplicate barcodes are sent once.
		Set<String> IDCodes = events
				.stream()
				.filter(e -> forContainer ? e.isContainerTag() : !e.isContainerTag())
				.map(MultiReadScanEvent::getBarcode)
				.collect(Collectors.toSet());

		// When events come from several readers, only the first ID is sent, and which one is first
		// follows the set's iteration order.
		List<Long> uhfReaderConfigurationsIds = events
				.stream()
				.filter(e -> e instanceof UHFMultiReadScanEvent)
				.map(e -> (UHFMultiReadScanEvent) e)
				.map(UHFMultiReadScanEvent::getUhfReaderConfiguration)
				.filter(urc -> urc != null)
				.map(UhfReaderConfiguration::getID)
				.distinct()
				.collect(Collectors.toList());

		MultiReadDTO multiReadDTO = new MultiReadDTO(batch, IDCodes);
		Map<String, String> parameters = new HashMap<>();
		MultiReadFixedParametersManager.getInstance().getParams().forEach((k, v) -> {
			String s = parameters.put(k, String.valueOf(v));
		});
		multiReadDTO.setParams(parameters);
		multiReadDTO.setContainer(forContainer);
		// The key alone turns on virtual bundles; its value is not checked.
		if (MultiReadFixedParametersManager.getInstance().getParams().containsKey("virtual")) {
			multiReadDTO.setVirtualBundles(true);
		}
		if (!uhfReaderConfigurationsIds.isEmpty())
			multiReadDTO.setUhfReaderConfigurationID(uhfReaderConfigurationsIds.get(0));

		// A pass with no barcodes calls no hook, and its event keeps the scan events with no
		// processing flag.
		if (!IDCodes.isEmpty()) {
			doValidateAndProcess(event, batch, multiReadDTO);
		}
		return event;
	}

	private void doValidateAndProcess(MultiReadValidationEvent event, MultiReadScanBatch batch, MultiReadDTO multiReadDTO) {
		try {
			switch (operationType) {
				case VALIDATE:
					doValidate(event, multiReadDTO);
					break;
				case PROCESS:
					doProcess(event, batch, multiReadDTO);
					// The processing flag is set only if the hook returns without throwing.
					event.setProcessing(true);
					break;
				case VALIDATE_AND_PROCESS:
					doValidateAndProcess(event, multiReadDTO);
					event.setProcessing(true);
					break;
			}
		} catch (Exception e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}

	protected abstract void doValidateAndProcess(MultiReadValidationEvent event, MultiReadDTO multiReadDTO) throws ServerArchipelException;

	protected abstract void doProcess(MultiReadValidationEvent event, MultiReadScanBatch batch, MultiReadDTO multiReadDTO) throws ServerArchipelException;

	protected abstract void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO) throws ServerArchipelException;
}
