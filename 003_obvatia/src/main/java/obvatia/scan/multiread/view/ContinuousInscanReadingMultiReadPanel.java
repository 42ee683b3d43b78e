/*
 * Continuous inscan panel with an F9 reset-totals button in its own south panel and a vertical
 * split showing product totals above the scan history. Antenna status events enable the reset
 * button on DONE and disable it on READING, on the event dispatch thread. Each validation
 * repopulates the product totals table. Resetting clears every table and info panel, sends an IDLE
 * status, then stops and restarts reading so scanning continues with empty totals. The button's
 * action lives in a separate class that reaches the private reset method and button through the
 * static bridges at the end.
 */
package obvatia.scan.multiread.view;

import obvatia.forms.scan.MultiReadInscanBatchContinuousContentsTable;
import obvatia.forms.scan.MultiReadInscanContinuousBatchContentsTable;
import obvatia.scan.JScanButton;
import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.view.table.IMultiReadBatchContentsTable;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ContinuousInscanReadingMultiReadPanel extends ContinuousReadingMultiReadPanel {
	private ABSResourceBundle res = 
		ABSResourceBundle.getBundle("MultiReadScan_Res");
	private IMultiReadBatchContentsTable batchContentsProductTable;
	private JPanel southPanel;
	private JScanButton btnResetTotals;

	public ContinuousInscanReadingMultiReadPanel(int screenType) {
		super(screenType);
		// The button must exist before initializeSouthPanel adds it.
		initResetTotalsButton();
		initializeSouthPanel();
	}
	
	private void initializeSouthPanel() {
		southPanel = new JPanel(new BorderLayout());
		southPanel.add(btnResetTotals, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
	}

	private void initResetTotalsButton() {
		btnResetTotals = new JScanButton(java.awt.event.KeyEvent.VK_F9, 
				res.getString("btnResetTotals"), new ContinuousInscanReadingMultiReadPanelResetTotalsAction(this));
		btnResetTotals.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/newbatch.gif"));
		btnResetTotals.setEnabled(false);
		enlargeButton(btnResetTotals);
	}

	@Override
	public void antennaStatusChanged(AntennaStateEvent antennaStatus) {
		// Unlike the confirm panel, unchanged statuses are not filtered out here, so a repeated
		// DONE posts another enable.
		super.antennaStatusChanged(antennaStatus);
		if (this.antennaStatus == AntennaStatus.DONE) {
			setResetButtonActive(true);
		}
		if (this.antennaStatus == AntennaStatus.READING) {
			setResetButtonActive(false);
		}
	}

	/**
	 * Dispatch failures are handed to the shared exception handler instead of reaching the event
	 * source.
	 */
	private void setResetButtonActive(final boolean b) {
		try {
			ABSUtil.executeOnEventDispatchThread(() -> setResetButtonActiveInner(b));
		}
		catch (InvocationTargetException | InterruptedException e) {
			ExceptionHandlerFactory.getFactory().handle(e,"Problem when trying to make buttons active / inactive");
		}
	}

	private void setResetButtonActiveInner(boolean b) {
		btnResetTotals.setEnabled(b);
	}
	
	/**
	 * The tables are cleared before the status is set to IDLE and reading is restarted, so reads
	 * arriving after the restart land in empty totals.
	 */
	private void actionPerformedResetTotals() {
		clearTables();		
		batchContentsProductTable.clearTable();
		getMultiReadInfoPanel().clearPanel();
		getProcessScanInfoPanel().clearPanel();		
		antennaStatusChanged(new AntennaStateEvent(AntennaStatus.IDLE));
		getController().stopReading();
		getController().startReading();
	}

	protected void initBatchContentTable() {
		// Loads the bundle here rather than relying on the field initializer, which has not yet
		// run if this method is called while a superclass constructor is still executing.
		this.res = ABSResourceBundle.getBundle("MultiReadScan_Res");
		MultiReadInscanContinuousBatchContentsTable batchContentsTable = 
			new MultiReadInscanContinuousBatchContentsTable(512);
		MultiReadInscanBatchContinuousContentsTable batchContentsProductTable = 
			new MultiReadInscanBatchContinuousContentsTable(null, 512);
		
		batchContentsTable.setTitle(res.getString("titleScanHistory"));
		batchContentsTable.setTitleFont(new Font("Arial", Font.BOLD, 17));
		
		// The history table goes into the inherited field, and the totals table into this class's
		// field, before the split pane reads both.
		this.batchContentsTable = batchContentsTable;
		this.batchContentsProductTable = batchContentsProductTable;
		batchContentsProductTable.setTitle(res.getString("titleProductTotals"));
		batchContentsProductTable.setTitleFont(new Font("Arial", Font.BOLD, 17));
		
		// Must follow both assignments, because createSplitPaneForCenterContent reads the two
		// fields.
		centerPanel.add(createSplitPaneForCenterContent(), BorderLayout.CENTER);
	}

	@Override
	protected void doAtEachValidation() {
		super.doAtEachValidation();
		// The totals are refreshed after the superclass has finished its own validation handling.
		batchContentsProductTable.populate();
	}

	private JSplitPane createSplitPaneForCenterContent() {
		// Both tables are cast to JPanel to serve as components. Totals sit on top, history below,
		// and the divider starts 396 pixels down.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, (JPanel)batchContentsProductTable, (JPanel)batchContentsTable);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(396);
        splitPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.DARK_GRAY));
        return splitPane;
	}
	
	@Override
	public void shutdown() {
		super.shutdown();
		// Skips destroying the totals table if it was never created.
		if (batchContentsProductTable != null)
			batchContentsProductTable.actionDestroy(false);
	}

	/**
	 * Static bridge giving the reset-totals action access to the private reset action and button.
	 */
	static void actionPerformedResetTotals(ContinuousInscanReadingMultiReadPanel panel) {
		panel.actionPerformedResetTotals();
	}

	/**
	 * Gives the action class access to the private button.
	 */
	static JScanButton getBtnResetTotals(ContinuousInscanReadingMultiReadPanel panel) {
		return panel.btnResetTotals;
	}
}
