package obvatia.scan.multiread;

import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.bl.scan.WilgengroepInterfaceRequest;
import obvatia.comm.MultiReadScanEvent;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.scan.multiread.events.MultiReadValidationEvent;
import obvatia.scan.multiread.tasks.MultiReadValidateAndProcessTask;
import obvatia.scan.multiread.tasks.TaskOperationType;
import obvatia.scan.multiread.tasks.ValidateAndProcessTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The tag container of the stack check: the server validates the read tags as the contents of a stack, and the
 * contents that are exceptions (no product identified) are handed on beside them.
 */
public class StackCheckMultiReadTagContainer extends MultiReadTagContainer {

	public StackCheckMultiReadTagContainer(int screen) {
		super(screen);
	}

	/**
	 * The conveyor's interface announced a stack, or (null) its answer was sent: the tags collected so far belong
	 * to the stack before, and are forgotten.
	 */
	public void wilgengroepMessageReceived(WilgengroepInterfaceRequest request) {
		deleteMultiReadScanBatch();
	}

	@Override
	protected ValidateAndProcessTask createTask(TaskOperationType operationType, Set<MultiReadScanEvent> events) {
		return new MultiReadValidateAndProcessTask(screen, operationType, events) {
			@Override
			protected void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO) throws ServerArchipelException {
				super.doValidate(event, multiReadDTO);
				List<MultiReadStackCheckStackContents> stack = event.getAllValidated();
				event.setAllExceptions(stack.stream().filter(c -> c.getMultiReadExceptionID() > 0).collect(Collectors.toCollection(ArrayList::new)));
			}
		};
	}
}
