/*
 * Binds the ValidateAndProcessTask steps to the application server's scan manager. Before each
 * server call, every step writes this screen's number into the DTO params under "screen".
 * Validation stores the server's answer on the event as all-validated. Processing adds each
 * packing note the server returns to the shared PackingNotesInBulkForMultiReadScanContainer. The
 * combined step validates and then processes the same DTO.
 */
package obvatia.scan.multiread.tasks;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.comm.MultiReadScanEvent;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.PackingNotesInBulkForMultiReadScanContainer;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.events.MultiReadValidationEvent;

import java.util.Set;

/** Validates and processes the scanned codes on the application server. */
public class MultiReadValidateAndProcessTask extends ValidateAndProcessTask {

	public MultiReadValidateAndProcessTask(int screen, TaskOperationType operationType, Set<MultiReadScanEvent> events) {
		// The screen number, the operation type and the set of events are all kept by the
		// superclass; screen is read from there in every step below.
		super(screen, operationType, events);
	}

	/** The server validates the codes as this screen's. */
	@Override
	protected void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO) throws ServerArchipelException {
		multiReadDTO.getParams().put("screen", String.valueOf(screen));
		event.setAllValidated(ProxyAppServer.getInstance().getScanMgr().validateMultiRead(multiReadDTO));
	}

	@Override
	protected void doProcess(MultiReadValidationEvent event, MultiReadScanBatch batch, MultiReadDTO multiReadDTO) throws ServerArchipelException {
		process(multiReadDTO);
	}

	@Override
	protected void doValidateAndProcess(MultiReadValidationEvent event, MultiReadDTO multiReadDTO) throws ServerArchipelException {
		// Validation comes first: if it throws ServerArchipelException, the exception propagates
		// and process is never reached, so nothing is processed.
		doValidate(event, multiReadDTO);
		process(multiReadDTO);
	}

	/** The server processes the codes as this screen's; the packing notes that a shipment made or used are held for its print (F8). */
	private void process(MultiReadDTO multiReadDTO) throws ServerArchipelException {
		multiReadDTO.getParams().put("screen", String.valueOf(screen));
		// Notes are added one at a time to the container instance; an exception from the server
		// call happens before any note is added.
		for (PackingNote packingNote : ProxyAppServer.getInstance().getScanMgr().processMultiRead(multiReadDTO)) {
			PackingNotesInBulkForMultiReadScanContainer.getInstance().addPackingNote(packingNote);
		}
	}
}
