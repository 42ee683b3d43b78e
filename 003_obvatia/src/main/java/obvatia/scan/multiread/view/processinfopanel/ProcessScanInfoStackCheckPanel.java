/*
 * Shows the stack check's running counts and colours the panel green or red by whether the current
 * stack passes. A caller first pushes the raw values through the setters: the expected size, the
 * validated count, the items in the main panel, and the validated and exception lists. It then
 * calls refreshLabels, which works out stackValid from those values and writes every label plus
 * the inherited approved, rejected and percentage values. Nothing on screen changes until that
 * call. setWilgengroepInterfaceRequest and setWInterfaceLabels drive the separate conveyor label
 * in the same way, and clearPanel resets the stack values for the next stack.
 */
package obvatia.scan.multiread.view.processinfopanel;

import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.bl.scan.WilgengroepInterfaceRequest;
import obvatia.scan.multiread.tasks.PurgeStackCheckMultiReadTask;
import obvatia.scan.multiread.view.infopanel.MultiReadLabelsFont;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The validation panel of the stack check: how many items the stack should have, how many were validated and how
 * many are missing. A stack is valid when it has items and the purge task, which opens the valves and answers the
 * conveyor's interface, finds no rejected reason and no wrong size in it (its items with its exceptions).
 */
public class ProcessScanInfoStackCheckPanel extends GenericProcessScanInfoPanel {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle stackRes = ABSResourceBundle.getBundle("MultiReadStackCheck_Res");
	private final JLabel lblExpected = new JLabel(" ", SwingConstants.CENTER);
	private final JLabel lblValidated = new JLabel(" ", SwingConstants.CENTER);
	private final JLabel lblMissing = new JLabel(" ", SwingConstants.CENTER);
	private final JLabel lblInterface = new JLabel(" ", SwingConstants.CENTER);

	private int validatedValue;
	private int expectedNumberOfTags;
	private int noOfItemsInMainPanel;
	/**
	 * Never null: the setters and clearPanel replace a null with an empty list. The given list is
	 * kept, not copied, so refreshLabels sees whatever it holds at that moment.
	 */
	private List<MultiReadStackCheckStackContents> exceptionsList = new ArrayList<MultiReadStackCheckStackContents>();
	private List<MultiReadStackCheckStackContents> validatedList = new ArrayList<MultiReadStackCheckStackContents>();
	/**
	 * Volatile, so a value written by refreshLabels or setStackValid on one thread is seen by a
	 * thread that reads isStackValid.
	 */
	private volatile boolean stackValid;
	private WilgengroepInterfaceRequest wilgengroepInterfaceRequest;

	public ProcessScanInfoStackCheckPanel() {
		add(lblExpected);
		add(lblValidated);
		add(lblMissing);
		add(lblInterface);
		MultiReadLabelsFont fonts = new MultiReadLabelsFont();
		// getComponents returns every child, including any the superclass constructor added, so
		// those children get the same font as the four labels.
		for (Component label : getComponents())
			label.setFont(fonts.getStackCheckProcessInfoLabelFontFont());
	}

	public void setValidatedValue(int validatedValue) {
		this.validatedValue = validatedValue;
	}

	public void setExpectedNumberOfTags(int expectedNumberOfTags) {
		this.expectedNumberOfTags = expectedNumberOfTags;
	}

	public void setNoOfItemsInMainPanel(int noOfItemsInMainPanel) {
		this.noOfItemsInMainPanel = noOfItemsInMainPanel;
	}

	public void setExceptionsList(List<MultiReadStackCheckStackContents> exceptionsList) {
		this.exceptionsList = exceptionsList != null ? exceptionsList : new ArrayList<MultiReadStackCheckStackContents>();
	}

	public void setValidatedList(List<MultiReadStackCheckStackContents> validatedList) {
		this.validatedList = validatedList != null ? validatedList : new ArrayList<MultiReadStackCheckStackContents>();
	}

	/** The items the stack still misses; 0 or less when none (or no size is expected). */
	public int getMissingQuantity() {
		// Negative when the main panel holds more items than expected: 10 expected with 12 items
		// gives -2, which refreshLabels shows as 0.
		return expectedNumberOfTags > 0 ? expectedNumberOfTags - noOfItemsInMainPanel : 0;
	}

	public boolean isStackValid() {
		return stackValid;
	}

	public void setStackValid(boolean stackValid) {
		this.stackValid = stackValid;
	}

	/** Judges the stack again from the values set and shows them. */
	public void refreshLabels() {
		// The checks run on one list of the validated items followed by the exceptions. It is
		// built as a new list so that neither stored list grows.
		List<MultiReadStackCheckStackContents> stack = new ArrayList<MultiReadStackCheckStackContents>(validatedList);
		stack.addAll(exceptionsList);
		// An empty main panel is never valid, even with no rejected reason.
		stackValid = noOfItemsInMainPanel > 0 && !PurgeStackCheckMultiReadTask.hasRejectedReason(stack)
				&& !PurgeStackCheckMultiReadTask.isStackSizeNotCorrect(stack, expectedNumberOfTags);
		lblExpected.setText(stackRes.getString("lblExpected") + " " + (expectedNumberOfTags > 0 ? String.valueOf(expectedNumberOfTags) : "-"));
		lblValidated.setText(stackRes.getString("lblValidated") + " " + validatedValue);
		lblMissing.setText(stackRes.getString("lblMissing") + " " + Math.max(0, getMissingQuantity()));
		setApprovedValue(noOfItemsInMainPanel);
		setRejectedValue(exceptionsList.size());
		// An integer percentage capped at 100: 15 of 20 gives 75, 7 of 20 gives 35 and 25 of 20
		// gives 100. With no expected size there is no ratio, so the value is 100 when valid and 0
		// otherwise.
		setPercentageValue(expectedNumberOfTags > 0 ? Math.min(100, noOfItemsInMainPanel * 100 / expectedNumberOfTags) : (stackValid ? 100 : 0));
		// With nothing scanned and nothing rejected, the panel takes the neutral look instead of
		// showing red for an empty stack.
		if (noOfItemsInMainPanel == 0 && exceptionsList.isEmpty()) {
			setBackgroundColor(null);
			setLabelsForeground(Color.BLACK);
		} else {
			setBackgroundColor(stackValid ? ABSStyleProperties.NEW_GREEN_COLOR : ABSStyleProperties.NEW_RED_COLOR);
			setLabelsForeground(Color.WHITE);
		}
	}

	public void setWilgengroepInterfaceRequest(WilgengroepInterfaceRequest wilgengroepInterfaceRequest) {
		this.wilgengroepInterfaceRequest = wilgengroepInterfaceRequest;
	}

	/** Shows the conveyor's request and the answer given to it (-1: not answered yet). */
	public void setWInterfaceLabels(int stackCorrectness) {
		if (wilgengroepInterfaceRequest == null) {
			lblInterface.setText(" ");
			return;
		}
		// The answer text comes from a key built from the number, so 2 reads "lblAnswer2". A
		// negative value shows only the conveyor and its item count.
		lblInterface.setText(stackRes.getString("lblConveyor") + " " + wilgengroepInterfaceRequest.getConveyorBeltID() + ": "
				+ wilgengroepInterfaceRequest.getNoOfItems() + (stackCorrectness >= 0 ? " / " + stackRes.getString("lblAnswer" + stackCorrectness) : ""));
	}

	@Override
	public void clearPanel() {
		super.clearPanel();
		// Guards a call made before this subclass's fields are set, such as one from the
		// superclass constructor, when the labels are still null.
		if (lblExpected == null)
			return;
		// expectedNumberOfTags and the conveyor label are left as they were, so the chosen size
		// still applies to the next stack.
		validatedValue = 0;
		noOfItemsInMainPanel = 0;
		exceptionsList = new ArrayList<MultiReadStackCheckStackContents>();
		validatedList = new ArrayList<MultiReadStackCheckStackContents>();
		stackValid = false;
		lblExpected.setText(" ");
		lblValidated.setText(" ");
		lblMissing.setText(" ");
	}
}
