package obvatia.scan.multiread.tasks;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.comm.MultiReadScanEvent;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.events.MultiReadValidationEvent;

import java.util.Set;

/** Validates and processes the scanned codes on the application server. */
public class MultiReadValidateAndProcessTask extends ValidateAndProcessTask {

	public MultiReadValidateAndProcessTask(int screen, TaskOperationType operationType, Set<MultiReadScanEvent> events) {
		super(screen, operationType, events);
	}

	@Override
	protected void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO) throws ServerArchipelException {
		event.setAllValidated(ProxyAppServer.getInstance().getScanMgr().validateMultiRead(multiReadDTO));
	}

	@Override
	protected void doProcess(MultiReadValidationEvent event, MultiReadScanBatch batch, MultiReadDTO multiReadDTO) throws ServerArchipelException {
		ProxyAppServer.getInstance().getScanMgr().processMultiRead(multiReadDTO);
	}

	@Override
	protected void doValidateAndProcess(MultiReadValidationEvent event, MultiReadDTO multiReadDTO) throws ServerArchipelException {
		doValidate(event, multiReadDTO);
		ProxyAppServer.getInstance().getScanMgr().processMultiRead(multiReadDTO);
	}
}
