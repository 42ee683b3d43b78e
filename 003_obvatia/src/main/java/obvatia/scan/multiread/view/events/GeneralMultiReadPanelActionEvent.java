/*
 * A mutable holder for the operation code, which is 0 until setOperation is called.
 */
package obvatia.scan.multiread.view.events;

/** What the user did on a scanning panel: 1 print the process notes, 2 assign, 3 reject. */
public class GeneralMultiReadPanelActionEvent {
	private int operation;

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}
}
