/*
 * Adds nothing to JOptionPane except a serial version, so its static dialogs behave exactly as
 * JOptionPane's.
 */
package obvatia.ts.UI;

import javax.swing.JOptionPane;

/** The option pane of the touch screens; its dialogs are JOptionPane's (showConfirmDialog ...). */
public class JABSOptionPane extends JOptionPane {
	private static final long serialVersionUID = 1L;
}
