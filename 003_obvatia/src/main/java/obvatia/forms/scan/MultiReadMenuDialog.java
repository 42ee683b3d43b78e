/*
 * Opens the multi-read scan dialog from the main menu for a fixed screen type, and each nested
 * class picks one type. After the parent is built, the dialog is packed, resized to nearly fill
 * the screen and centred on its owner. ContinuousInscan and StackCheck take the factory's
 * continuous panel instead of the default one. ContinuousInscan also starts reading without
 * waiting for the user.
 */
package obvatia.forms.scan;

import java.awt.Frame;
import java.awt.Toolkit;

import obvatia.scan.multiread.MultiReadTagContainerFactory;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;
import obvatia.scan.multiread.view.factory.MultiReadPanelFactory;

/**
 * The menu's start of the multi-read scanning: the multi-read scan dialog of a screen type on the readers of this
 * workstation, sized as MultiReadScanDialog shows itself, but not modal, so that the main window opens it as its
 * other screens. Each screen of the menu is one of the nested classes.
 */
public class MultiReadMenuDialog extends MultiReadScanDialog {

	private static final long serialVersionUID = 1L;

	protected MultiReadMenuDialog(Frame owner, int screenType) {
		// The two nulls are passed as they are: the menu opens the screen with only its owner and
		// type.
		super(owner, null, null, screenType);
		// pack makes the dialog displayable and lays it out; the setSize that follows then
		// replaces the packed size.
		pack();
		// The screen size minus 100 pixels in each direction, for example 1820 x 980 on a 1920 x
		// 1080 screen.
		setSize((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 100,
				(int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 100);
		setLocationRelativeTo(owner);
	}

	/** The inscan screen (type 2): a batch is read when the user starts the scan. */
	public static class Inscan extends MultiReadMenuDialog {
		private static final long serialVersionUID = 1L;

		public Inscan(Frame owner) {
			super(owner, 2);
		}
	}

	/** The shipment screen (type 15): it reads from the start, and prints or processes the delivery notes. */
	public static class Shipment extends MultiReadMenuDialog {
		private static final long serialVersionUID = 1L;

		public Shipment(Frame owner) {
			super(owner, 15);
		}
	}

	/** The inscan screen (type 2) read all the time from the start, with the totals of what was read. */
	public static class ContinuousInscan extends MultiReadMenuDialog {
		private static final long serialVersionUID = 1L;

		public ContinuousInscan(Frame owner) {
			super(owner, 2);
		}

		@Override
		protected boolean shouldStartScanAutomatically() {
			// True makes reading begin as soon as the dialog opens, instead of when the user
			// starts it.
			return true;
		}

		@Override
		protected GeneralMultiReadPanel createMultiReadPanel(MultiReadPanelFactory panelFactory) {
			// The continuous panel is built for this dialog's screen type, the one given to the
			// constructor.
			return panelFactory.getContinuousMultiReadPanel(getParentScreenType());
		}
	}

	/** The stack check (MultiReadTagContainerFactory.STACK_CHECK_SCREEN), read all the time, with its conveyor valves. */
	public static class StackCheck extends MultiReadMenuDialog {
		private static final long serialVersionUID = 1L;

		public StackCheck(Frame owner) {
			super(owner, MultiReadTagContainerFactory.STACK_CHECK_SCREEN);
		}

		@Override
		protected GeneralMultiReadPanel createMultiReadPanel(MultiReadPanelFactory panelFactory) {
			// Same continuous panel as ContinuousInscan, here for the stack check's screen type.
			// Reading is not started automatically by this class.
			return panelFactory.getContinuousMultiReadPanel(getParentScreenType());
		}
	}
}
