/*
 * Binds a function key to the button's action throughout its window, adds the key's name to the
 * label, and can remove both that binding and the click listeners again.
 */
package obvatia.scan;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * A button of the scanning screens that its function key also presses: the key (e.g. F7) runs the
 * button's action anywhere in its window while the button is enabled. The key's name is shown
 * with the text.
 */
public class JScanButton extends JButton {
	private final int keyCode;

	public JScanButton(int keyCode, String text, Action action) {
		super(action);
		this.keyCode = keyCode;
		// getKeyText gives the key's display name, so, for example, the text Save with VK_F7
		// becomes "Save (F7)".
		setText(text + " (" + KeyEvent.getKeyText(keyCode) + ")");
		// The action-map key includes the key code, so buttons with different keys keep separate
		// entries; removeScanButtonListener rebuilds the same key to remove the entry.
		String key = "scanButton" + keyCode;
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), key);
		getActionMap().put(key, action);
	}

	/** Takes the button's action off its click and its function key, so the window it acts on can go. */
	public void removeScanButtonListener() {
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(keyCode, 0));
		getActionMap().remove("scanButton" + keyCode);
		// Removes every action listener, including the action that super(action) installed, so a
		// click no longer runs the action.
		for (ActionListener listener : getActionListeners()) {
			removeActionListener(listener);
		}
	}
}
