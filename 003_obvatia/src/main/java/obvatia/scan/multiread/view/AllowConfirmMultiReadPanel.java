/*
 * Builds a multi-read scan panel with start, assign and reject buttons in the inherited south
 * panel, and keeps their enabled state in step with antenna status events. Start asks the
 * controller to begin reading and enables reject at once. A DONE status enables assign and reject
 * on the event dispatch thread, and READING disables them. Assign stops reading, processes the
 * validated items, completes bundle processing, deletes the current batch and resets the screen;
 * reject only stops reading and resets. Each then notifies the panel action listeners with an
 * operation code. The constructor calls createButtons before addButtons, so overrides of either
 * run in that order.
 */
package obvatia.scan.multiread.view;

import obvatia.scan.JScanButton;
import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;

/**
 * This panel extends panel for multiple read.
 * It displays table with current read epc values and three button for
 * assign, reject and start scan on this reads.
 */
public class AllowConfirmMultiReadPanel extends GeneralMultiReadPanelClient {
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
	protected JScanButton btnStart;
	protected JScanButton btnAssign;
	protected JScanButton btnReject;

	public AllowConfirmMultiReadPanel(int screenType) {
		super(screenType);
		initialize();
	}

	private void initialize() {
		createButtons();
		addButtons();
	}

	protected void createButtons() {
		createStartButton();
		createAssignButton();
		createRejectButton();
	}

	protected void addButtons() {
		southPanel.add(btnStart);
		southPanel.add(btnAssign);
		southPanel.add(btnReject);
	}

	@Override
	public void antennaStatusChanged(AntennaStateEvent antennaStatus) {
		// Ignores an event that repeats the current status, so duplicate events post no button
		// updates.
		if (this.antennaStatus == antennaStatus.getAntennaStatus())
			return;

		super.antennaStatusChanged(antennaStatus);
		// Both checks read the field after the superclass has handled the event; IDLE and any
		// other status leave the buttons as they are.
		if (this.antennaStatus == AntennaStatus.DONE) {
			setButtonsActive(true);
		}
		if (this.antennaStatus == AntennaStatus.READING) {
			setButtonsActive(false);
		}
	}

	/**
	 * Errors from the dispatch call go to the shared exception handler, so they never propagate to
	 * the caller of antennaStatusChanged.
	 */
	private void setButtonsActive(final boolean b) {
		try {
			ABSUtil.executeOnEventDispatchThread(() -> setButtonsActiveInner(b));
		}
		catch (InvocationTargetException | InterruptedException e) {
			ExceptionHandlerFactory.getFactory().handle(e,"Problem when trying to make buttons active / inactive");
		}
	}

	/**
	 * Protected so subclasses can switch extra buttons with assign and reject; the start button is
	 * never touched here.
	 */
	protected void setButtonsActiveInner(boolean b) {
		btnAssign.setEnabled(b);
		btnReject.setEnabled(b);
	}

	private void createAssignButton() {
		btnAssign = new JScanButton(java.awt.event.KeyEvent.VK_F7, 
				getAcceptButtonDescription(screenType), new AbstractAction() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {actionPerformedAssign();}
				});
		btnAssign.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		// Stays disabled until the antenna reports DONE, so a batch can only be confirmed once
		// reading has finished.
		btnAssign.setEnabled(false);
		enlargeButton(btnAssign);
	}

	private void createRejectButton() {
		btnReject = new JScanButton(java.awt.event.KeyEvent.VK_ESCAPE, 
				res.getString("btnRejectESC"), new AbstractAction() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {actionPerformedCancel();}
				});
		btnReject.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
		// Disabled until start is pressed or reading reaches DONE.
		btnReject.setEnabled(false);
		enlargeButton(btnReject);
	}

	private void createStartButton() {
		btnStart = new JScanButton(java.awt.event.KeyEvent.VK_F5,
				res.getString("btnStartScan"), new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						actionPerformedStart();
					}
				});
		btnStart.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveRight.gif"));
		enlargeButton(btnStart);
	}

	protected void actionPerformedAssign() {
		assignAction();
		GeneralMultiReadPanelActionEvent event = new GeneralMultiReadPanelActionEvent();
		// Operation 2 tells listeners a batch was assigned; reject uses 3.
		event.setOperation(2);
		notifyPanelActionListeners(event);
	}

	/**
	 * Reading is stopped before the validated items are processed and the batch deleted. The IDLE
	 * event changes no buttons, and resetScreen leaves only start enabled.
	 */
	protected void assignAction() {
		getController().stopReading();
		getController().getContainer().processValidatedItems();
		doCompleteBundleAndUpPhaseProcessing();
		getController().deleteCurrentMultiReadScanBatch();
		antennaStatusChanged(new AntennaStateEvent(AntennaStatus.IDLE));
		resetScreen();
	}

	protected void actionPerformedCancel() {
		getController().stopReading();
		antennaStatusChanged(new AntennaStateEvent(AntennaStatus.IDLE));
		resetScreen();
		GeneralMultiReadPanelActionEvent event = new GeneralMultiReadPanelActionEvent();
		event.setOperation(3);
		notifyPanelActionListeners(event);
	}

	/**
	 * Reject is enabled immediately so a running scan can be cancelled, while assign waits for
	 * DONE.
	 */
	protected void actionPerformedStart() {
		getController().startReading();
		this.btnAssign.setEnabled(false);
		this.btnReject.setEnabled(true);
		btnStart.setEnabled(false);
	}

	/**
	 * Returns the buttons to their state after construction and empties the info panels and
	 * tables.
	 */
	private void resetScreen() {
		btnAssign.setEnabled(false);
		btnReject.setEnabled(false);
		btnStart.setEnabled(true);
		getMultiReadInfoPanel().clearPanel();
		getProcessScanInfoPanel().clearPanel();
		clearTables();
	}



	/**
	 * Picks the assign label from screenType. For example, 7 gives "btnStopAssignF10", 13 shares
	 * its key with 1 and 3, and an unlisted type such as 2 falls to "btnStopReceiveF10".
	 */
	private String getAcceptButtonDescription(int screenType) {
		String description = null;
		switch (screenType) {
		case 1: 
		case 3:
			description = res.getString("btnStopOutscanF10");
			break;
		case 13:
			description = res.getString("btnStopOutscanF10");
			break;
		case 6: 
		case 7:
		case 8:
		case 14:
			description = res.getString("btnStopAssignF10");
			break;
		case 9:
			description = res.getString("btnStopRewashF7");
			break;
		case 10:
			description = res.getString("btnStopRagF7");
			break;

		default:
			description = res.getString("btnStopReceiveF10");
		}
		return description;
	}
	
	/**
	 * Returns false for this panel and for any subclass that does not override it.
	 */
	protected boolean isSensorControlled() {
		return false;
	}
	
	/**
	 * Sets the start button directly rather than through the event dispatch thread helper used for
	 * assign and reject.
	 */
	public void enableStartScanButton(boolean enable) {
		this.btnStart.setEnabled(enable);
	}
}
