/*
 * Shows a modal dialog whose progress bar runs from zero to the step count and moves one step per
 * increment call. Because the dialog is modal, making it visible blocks the calling thread until
 * it closes, so the increments must come from code running meanwhile.
 */
package obvatia.util;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * A small modal window with a progress bar that counts the steps of a job (one script of the
 * database tool per step); the job sets its title to the step under way and increments it.
 */
public class JABSProgressBar extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JProgressBar progressBar;

	/**
	 * @param owner the window over which it stands
	 * @param steps the number of steps of the job
	 */
	public JABSProgressBar(Frame owner, int steps) {
		super(owner, true);
		progressBar = new JProgressBar(0, steps);
		progressBar.setStringPainted(true);
		progressBar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(progressBar, BorderLayout.CENTER);
		setSize(400, 90);
		setLocationRelativeTo(owner);
	}

	/** One more step done. */
	public void increment() {
		// The bar's model clamps the value at the maximum, so increments beyond the step count
		// leave it at full. With 12 steps and 3 done, the painted string shows 25%.
		progressBar.setValue(progressBar.getValue() + 1);
	}
}
