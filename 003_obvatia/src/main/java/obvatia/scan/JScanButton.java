package obvatia.scan;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import java.awt.event.KeyEvent;

/**
 * A button of the scanning screens that its function key also presses: the key (e.g. F7) runs the
 * button's action anywhere in its window while the button is enabled. The key's name is shown
 * with the text.
 */
public class JScanButton extends JButton {
	public JScanButton(int keyCode, String text, Action action) {
		super(action);
		setText(text + " (" + KeyEvent.getKeyText(keyCode) + ")");
		String key = "scanButton" + keyCode;
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), key);
		getActionMap().put(key, action);
	}
}
