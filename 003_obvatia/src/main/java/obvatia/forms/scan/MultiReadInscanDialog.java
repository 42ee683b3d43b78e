package obvatia.forms.scan;

import java.awt.Frame;
import java.awt.Toolkit;

/**
 * The menu's start of the multi-read scanning: the multi-read scan dialog of the inscan screen (screen type 2) on the
 * readers of this workstation, sized as MultiReadScanDialog shows itself, but not modal, so that the main window
 * opens it as its other screens.
 */
public class MultiReadInscanDialog extends MultiReadScanDialog {

	private static final long serialVersionUID = 1L;

	public MultiReadInscanDialog(Frame owner) {
		super(owner, null, null, 2);
		pack();
		setSize((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 100,
				(int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 100);
		setLocationRelativeTo(owner);
	}
}
