/*
 * The tag container for the stack check screen. It forgets earlier tags when a new batch is
 * created or the conveyor announces a stack. Its validation task may widen each pass to the codes
 * gathered for the batch before the normal validation runs. Afterwards it hands on the validated
 * contents with an exception ID above 0 as the exceptions.
 */
package obvatia.scan.multiread;

import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.bl.scan.WilgengroepInterfaceRequest;
import obvatia.comm.MultiReadScanEvent;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.events.MultiReadValidationEvent;
import obvatia.scan.multiread.tasks.MultiReadValidateAndProcessTask;
import obvatia.scan.multiread.tasks.TaskOperationType;
import obvatia.scan.multiread.tasks.ValidateAndProcessTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The tag container of the stack check: the server validates the read tags as the contents of a stack, and the
 * contents that are exceptions (no product identified) are handed on beside them. In the grid mode (stack check
 * setting REFRESHUPONREMOVEDITEMS off) the panel takes each validation as the whole stack, so the codes validated
 * before in the stack's batch are validated again with the new ones; otherwise it adds up the new ones itself.
 */
public class StackCheckMultiReadTagContainer extends MultiReadTagContainer {

	/**
	 * Read once, when the container is made. Without stack check settings (null), refreshing
	 * counts as off, so the whole-stack mode is on.
	 */
	private final boolean wholeStack = !Optional.ofNullable(ConfigurationFactory.getConfigurationManager().getStackCheckProperties())
			.map(p -> p.isRefreshUponRemovedItems()).orElse(Boolean.FALSE);
	/** The codes validated in the stack's batch (its id). */
	private final Set<String> stackCodes = new LinkedHashSet<String>();
	/**
	 * The batch that stackCodes belong to; it starts at 0, and a pass from any other batch clears
	 * the codes.
	 */
	private long stackBatchID;

	public StackCheckMultiReadTagContainer(int screen) {
		super(screen);
	}

	/** The codes of the pass with those validated before in the same batch, as one request of the pass's kind. */
	private synchronized MultiReadDTO withStackOfBatch(MultiReadDTO multiReadDTO) {
		// A new batch ID starts a new stack. For example, after {A,B} in batch 5, a pass {C} in
		// batch 6 sends only {C}, and a later pass {A} in batch 6 sends {C,A}, in first-read
		// order.
		if (multiReadDTO.getMultiReadScanBatch().getID() != stackBatchID) {
			stackCodes.clear();
			stackBatchID = multiReadDTO.getMultiReadScanBatch().getID();
		}
		stackCodes.addAll(multiReadDTO.getSet());
		// A fresh set is passed, so the request does not share stackCodes, which later passes
		// change. The params, reader configuration and virtual bundles are copied so the request
		// stays of the pass's kind.
		MultiReadDTO stack = new MultiReadDTO(multiReadDTO.getMultiReadScanBatch(), new LinkedHashSet<String>(stackCodes));
		stack.setParams(multiReadDTO.getParams());
		stack.setUhfReaderConfigurationID(multiReadDTO.getUhfReaderConfigurationID());
		stack.setVirtualBundles(multiReadDTO.isVirtualBundles());
		return stack;
	}

	/** Reading starts for a new stack: it is judged on the tags read while it passes, so those of the stacks before are forgotten. */
	@Override
	public void createMultiReadScanBatch() {
		deleteMultiReadScanBatch();
		super.createMultiReadScanBatch();
	}

	/**
	 * The conveyor's interface announced a stack: the tags collected so far belong to the stack before, and are
	 * forgotten. Its answer (null) keeps them: a stack answered on the timeout still passes, and is confirmed with them.
	 */
	public void wilgengroepMessageReceived(WilgengroepInterfaceRequest request) {
		if (request != null)
			deleteMultiReadScanBatch();
	}

	@Override
	protected ValidateAndProcessTask createTask(TaskOperationType operationType, Set<MultiReadScanEvent> events) {
		return new MultiReadValidateAndProcessTask(screen, operationType, events) {
			@Override
			protected void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO) throws ServerArchipelException {
				// Container reads are always validated as they came; only in whole-stack mode are
				// other passes widened to the codes of their batch.
				super.doValidate(event, wholeStack && !multiReadDTO.isContainer() ? withStackOfBatch(multiReadDTO) : multiReadDTO);
				List<MultiReadStackCheckStackContents> stack = event.getAllValidated();
				// The exceptions are the validated contents with an exception ID above 0,
				// collected into a new list; the full validated list stays as it is.
				event.setAllExceptions(stack.stream().filter(c -> c.getMultiReadExceptionID() > 0).collect(Collectors.toCollection(ArrayList::new)));
			}
		};
	}
}
