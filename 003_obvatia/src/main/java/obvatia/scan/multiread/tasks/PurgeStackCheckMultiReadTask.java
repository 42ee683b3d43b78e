/*
 * Holds the state of the stack currently at the stack check reader and acts on it each time it is
 * run. Setters feed in the validated contents, the expected size, the sensor edge and the sensor
 * time. Every run recomputes both verdict flags, but only the first run after the sensor goes low
 * triggers the valves, confirms and answers the interface. The fields are volatile because the
 * setters and run come from different threads; run and confirm share the instance lock. judged and
 * batchDeleted make their actions happen once per stack. run never clears valvesAreAlreadyOpened,
 * so the valves trigger again only after setValvesAreAlreadyOpened(false).
 */
package obvatia.scan.multiread.tasks;

import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.bl.scan.WilgengroepInterfaceRequest;
import obvatia.scan.multiread.StackCheckConveyorBeltController;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.view.ContinuousStackCheckReadingMultiReadPanel;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Judges the stack on the stack check (run once a second and when the sensor goes low), as its panel does: its size
 * is not correct when a size is expected and the identified items differ from it, and it has a rejected reason when
 * one of its codes identifies no product or its items are of more than one product. When the stack has left the
 * reader (sensor low) it is judged once: the conveyor's valves for the outcome open, a correct stack is confirmed by
 * itself (a wrong one waits for the user), and then the conveyor's interface gets its answer, unless it got one already.
 */
public class PurgeStackCheckMultiReadTask implements Runnable {

	/**
	 * Replaced as a whole for each stack; run reads it once into a local.
	 */
	private volatile List<MultiReadStackCheckStackContents> validatedList;
	/**
	 * A value of 0 or less means no size is expected, so the size check always passes.
	 */
	private volatile int expectedNumberOfTags;
	/**
	 * Passed unchanged to the conveyor controller together with the valve trigger.
	 */
	private volatile long sysTimeFromSensor;
	private volatile ContinuousStackCheckReadingMultiReadPanel panel;
	/**
	 * Only setting it to true has an effect (it calls confirm); run never clears it.
	 */
	private volatile boolean confirmStackCheck;
	private volatile StackCheckConveyorBeltController conveyorBeltController;
	private volatile WilgengroepInterfaceRequest wilgengroepMessageRequest;
	private volatile boolean sensorLow;
	private volatile boolean valvesAreAlreadyOpened;
	/**
	 * Guards confirm, so server processing and batch deletion happen once per list.
	 */
	private volatile boolean batchDeleted;
	/**
	 * Recomputed on every run that has a non-empty list and a panel, so the getters can show a
	 * verdict before the sensor goes low.
	 */
	private volatile boolean stackSizeNotCorrect;
	private volatile boolean hasRejectedReason;
	/**
	 * True once the current stack has had its single sensor-low action; cleared by a new list or
	 * by the sensor going high.
	 */
	private volatile boolean judged;

	@Override
	public synchronized void run() {
		// Any exception goes to ExceptionHandlerFactory and does not propagate to whoever calls
		// run.
		try {
			List<MultiReadStackCheckStackContents> stack = validatedList;
			// With no list yet or no panel there is no verdict, and judged stays false, so the
			// sensor-low action waits for a later run that has a list.
			if (stack == null || stack.isEmpty() || panel == null)
				return;
			judge(stack);
			boolean stackCorrect = !stackSizeNotCorrect && !hasRejectedReason;
			// Example: the sensor goes high (judged is cleared), the list arrives, and each run
			// only judges; the sensor goes low, the next run acts once and sets judged, and later
			// runs skip this block.
			if (sensorLow && !judged) {
				judged = true;
				// Without a controller no valves are triggered and valvesAreAlreadyOpened stays
				// false.
				if (conveyorBeltController != null && !valvesAreAlreadyOpened) {
					conveyorBeltController.triggerValvesForStack(stackCorrect, sysTimeFromSensor);
					valvesAreAlreadyOpened = true;
				}
				// A wrong stack is left unconfirmed here. confirm locks the same object that run
				// already holds; Java locks are reentrant, so the call does not block.
				if (stackCorrect)
					setConfirmStackCheck(true);
				// The interface gets a message only when a request object was set; the value sent
				// follows the verdict.
				if (wilgengroepMessageRequest != null)
					panel.sendMessageToWInterface(stackCorrect ? 2 : 0);
			}
		} catch (Exception e) {
			ExceptionHandlerFactory.getFactory().handle(e, "Error judging the stack");
		}
	}

	private void judge(List<MultiReadStackCheckStackContents> stack) {
		hasRejectedReason = hasRejectedReason(stack);
		stackSizeNotCorrect = isStackSizeNotCorrect(stack, expectedNumberOfTags);
	}

	/** One of the stack's codes identifies no product (in none of its reads), or its items (of all its reads) are of more than one product. */
	public static boolean hasRejectedReason(List<MultiReadStackCheckStackContents> stack) {
		// Rows with an exception ID above 0 are failed reads. Example: A(exception 3), A(0,
		// product P), B(0, product P) gives false, because A was identified in another read and
		// only P occurs. Adding C(exception 2), with no good read of C, gives true.
		Set<String> identified = getIdentifiedCodes(stack);
		return stack.stream().anyMatch(c -> c.getMultiReadExceptionID() > 0 && !identified.contains(c.getIDCode()))
				|| stack.stream().filter(c -> c.getMultiReadExceptionID() <= 0).map(MultiReadStackCheckStackContents::getProductID).distinct().count() > 1;
	}

	/** A size is expected and the stack's identified items differ from it. */
	public static boolean isStackSizeNotCorrect(List<MultiReadStackCheckStackContents> stack, int expectedNumberOfTags) {
		// Distinct codes are counted, so a code read twice counts once. Example: expected 3 with
		// {A,B} identified gives 2 ≠ 3, so true; expected 0 gives false whatever was read.
		return expectedNumberOfTags > 0 && getIdentifiedCodes(stack).size() != expectedNumberOfTags;
	}

	private static Set<String> getIdentifiedCodes(List<MultiReadStackCheckStackContents> stack) {
		// A row counts as identified when its exception ID is 0 or less; the set drops repeated
		// codes.
		return stack.stream().filter(c -> c.getMultiReadExceptionID() <= 0).map(MultiReadStackCheckStackContents::getIDCode).collect(Collectors.toSet());
	}

	/** A new list starts a new stack: it is judged again, and its batch is not deleted yet. */
	public void setValidatedList(List<MultiReadStackCheckStackContents> validatedList) {
		// The comparison is by reference: passing the same list object again resets neither judged
		// nor batchDeleted, while any other object, including null after a list, starts a new
		// stack.
		if (validatedList != this.validatedList) {
			judged = false;
			batchDeleted = false;
		}
		this.validatedList = validatedList;
	}

	public void setExpectedNumberOfTags(int expectedNumberOfTags) {
		this.expectedNumberOfTags = expectedNumberOfTags;
	}

	public void setSysTimeFromSensor(long sysTimeFromSensor) {
		this.sysTimeFromSensor = sysTimeFromSensor;
	}

	public void setStackCheckMultiReadPanel(ContinuousStackCheckReadingMultiReadPanel panel) {
		this.panel = panel;
	}

	public boolean isConfirmStackCheck() {
		return confirmStackCheck;
	}

	/** Confirming the stack processes it on the server and deletes its batch, once. */
	public void setConfirmStackCheck(boolean confirmStackCheck) {
		// The value is stored before confirm runs; passing false stores it and does nothing else.
		this.confirmStackCheck = confirmStackCheck;
		if (confirmStackCheck)
			confirm();
	}

	private synchronized void confirm() {
		List<MultiReadStackCheckStackContents> stack = validatedList;
		// batchDeleted turns a second confirmation of the same list into a no-op, whether it comes
		// from run or from outside.
		if (stack == null || stack.isEmpty() || panel == null || batchDeleted)
			return;
		// Processing comes before the batch is deleted. batchDeleted is set only after all three
		// calls succeed, so an exception leaves the list open for another confirm.
		panel.getController().getContainer().processValidatedItems();
		panel.getController().deleteCurrentMultiReadScanBatch();
		panel.resetCounterForReadItems();
		batchDeleted = true;
	}

	public void setConveyorBeltController(StackCheckConveyorBeltController conveyorBeltController) {
		this.conveyorBeltController = conveyorBeltController;
	}

	public void setWilgengroepMessageRequest(WilgengroepInterfaceRequest wilgengroepMessageRequest) {
		this.wilgengroepMessageRequest = wilgengroepMessageRequest;
	}

	/** The sensor going high brings a new stack to the reader, to be judged when it goes low. */
	public void setSensorLow(boolean sensorLow) {
		// Only the high edge clears judged; a repeated low report keeps judged set and does not
		// act twice.
		if (!sensorLow)
			judged = false;
		this.sensorLow = sensorLow;
	}

	public boolean isValvesAreAlreadyOpened() {
		return valvesAreAlreadyOpened;
	}

	/**
	 * The only way to clear the flag; run only ever sets it.
	 */
	public void setValvesAreAlreadyOpened(boolean valvesAreAlreadyOpened) {
		this.valvesAreAlreadyOpened = valvesAreAlreadyOpened;
	}

	public boolean isBatchDeleted() {
		return batchDeleted;
	}

	public boolean isStackSizeNotCorrect() {
		return stackSizeNotCorrect;
	}

	public boolean isHasRejectedReason() {
		return hasRejectedReason;
	}
}
