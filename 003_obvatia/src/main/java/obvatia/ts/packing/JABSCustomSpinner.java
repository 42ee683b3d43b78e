/*
 * Panel whose spinner exists only after initializePanel, so that call must come before getIntValue
 * or getIntValue fails on a null spinner.
 */
package obvatia.ts.packing;

import obvatia.ts.UI.ButtonTSUI;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A number spinner for the touch screen: a count with large minus and plus buttons on either side.
 */
public class JABSCustomSpinner extends JPanel {

	private static final long serialVersionUID = 1L;

	private JSpinner spinner;

	/** @param owner the dialog the spinner sits in */
	public JABSCustomSpinner(Dialog owner) {
		// The 5-pixel horizontal gap separates the two buttons from the spinner.
		super(new BorderLayout(5, 0));
	}

	public void initializePanel() {
		// Counts run from 1 to 999 in steps of 1 and start at 1.
		final SpinnerNumberModel model = new SpinnerNumberModel(1, 1, 999, 1);
		spinner = new JSpinner(model);
		ButtonTSUI minus = new ButtonTSUI("-", true);
		// The model's previous value is null at the minimum, so minus does nothing at 1; plus
		// likewise stops at 999 because the next value is null there.
		minus.addActionListener(e -> {
			if (model.getPreviousValue() != null)
				model.setValue(model.getPreviousValue());
		});
		ButtonTSUI plus = new ButtonTSUI("+", true);
		plus.addActionListener(e -> {
			if (model.getNextValue() != null)
				model.setValue(model.getNextValue());
		});
		add(minus, BorderLayout.WEST);
		add(spinner, BorderLayout.CENTER);
		add(plus, BorderLayout.EAST);
	}

	public int getIntValue() {
		// The model holds Integers, so the cast through Number always yields the shown count.
		return ((Number) spinner.getValue()).intValue();
	}

}
