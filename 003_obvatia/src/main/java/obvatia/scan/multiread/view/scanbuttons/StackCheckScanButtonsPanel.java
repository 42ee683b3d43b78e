/*
 * Offers the stack check's size choices as one row of toggle buttons, exactly one of them
 * selected, and writes each choice into the shared fixed parameters. Every button carries a mode
 * and size pair, kept in insertion order. A click runs select, which first saves the outgoing
 * choice when switching to "No" and then stores the new one. getExpectedNumberOfTags reads the
 * stored choice, and activatePrevButton finds a button by its pair and clicks it, which goes
 * through the same select path.
 */
package obvatia.scan.multiread.view.scanbuttons;

import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.util.ABSResourceBundle;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The stack size buttons of the stack check. Stack mode 1 ("No"): no size is checked; 2 ("Product"): the size of
 * the stack's product; 3: the size of the button. The choice is a fixed parameter of the validations (stackmode,
 * stacksize); choosing "No" keeps the choice before it (prevstackmode, prevstacksize).
 */
public class StackCheckScanButtonsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final int[] STACK_SIZES = { 5, 10, 20, 25 };

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadStackCheck_Res");
	private final ButtonGroup group = new ButtonGroup();
	/**
	 * Insertion order keeps "No" first, and the constructor relies on that to pick its initial
	 * button.
	 */
	private final Map<JToggleButton, int[]> modes = new LinkedHashMap<JToggleButton, int[]>();
	private int stackMode;
	private int stackSize;

	public StackCheckScanButtonsPanel() {
		super(new GridLayout(1, 0, 10, 0));
		addButton(res.getString("btnNo"), 1, 0);
		addButton(res.getString("btnProduct"), 2, 0);
		for (int size : STACK_SIZES)
			addButton(String.valueOf(size), 3, size);
		// Selecting "No" at once means a mode is always chosen and the parameters are written as
		// soon as the panel exists. Since stackMode starts at 0, this first click also saves 0 and
		// 0 as the previous choice.
		modes.keySet().iterator().next().doClick();
	}

	private void addButton(String text, int mode, int size) {
		JToggleButton button = new JToggleButton(text);
		button.setFont(ScanButtonsDimensionsFactory.getScanButtonsDimension().getScanButtonsFont());
		button.setFocusable(false);
		button.addActionListener(e -> select(mode, size));
		group.add(button);
		modes.put(button, new int[] { mode, size });
		add(button);
	}

	private void select(int mode, int size) {
		MultiReadFixedParametersManager parameters = MultiReadFixedParametersManager.getInstance();
		// Only a switch from another mode saves the previous choice, so clicking "No" twice keeps
		// the choice from before the first click.
		if (mode == 1 && stackMode != 1) {
			parameters.setParamter("prevstackmode", stackMode);
			parameters.setParamter("prevstacksize", stackSize);
		}
		stackMode = mode;
		stackSize = size;
		parameters.setParamter("stackmode", mode);
		parameters.setParamter("stacksize", size);
	}

	/** The size the chosen button expects; 0 when no size is checked or it comes from the product. */
	public int getExpectedNumberOfTags() {
		return stackMode == 3 ? stackSize : 0;
	}

	public void enableAllStackSizeButtons(boolean enable) {
		modes.keySet().forEach(b -> b.setEnabled(enable));
	}

	/** Chooses again the button of the mode and size chosen before "No". */
	public void activatePrevButton(int prevStackCheckMode, int prevStackCheckNumberValue) {
		// Both parts of the pair must match, and the product button's size is 0. With no match
		// nothing is clicked and the current choice stays.
		modes.forEach((button, mode) -> {
			if (mode[0] == prevStackCheckMode && mode[1] == prevStackCheckNumberValue)
				button.doClick();
		});
	}
}
