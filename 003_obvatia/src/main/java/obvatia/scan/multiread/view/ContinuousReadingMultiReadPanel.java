/*
 * Fills in the GeneralMultiReadPanel hooks for screens that read all the time. The constructor
 * asks the application server once for the module flag, and configuration turns on processing at
 * validation. After each validation the superclass's table update runs before doAtEachValidation.
 * The stack check screen gets a StackCheckContentDetailsPanel at the top of centerPanel, the other
 * screens get none, and all of them get the exception-reason table. Sensor control and virtual
 * bundles are off.
 */
package obvatia.scan.multiread.view;

import obvatia.forms.scan.MultiReadExceptionReasonIssueInfoTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.MultiReadTagContainer;
import obvatia.scan.multiread.MultiReadTagContainerFactory;
import obvatia.scan.multiread.events.MultiReadValidationEvent;
import obvatia.scan.multiread.view.contentdetailspanels.StackCheckContentDetailsPanel;
import obvatia.swing.ABSSettings;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.util.Collection;

/**
 * The scanning panel of the screens that read all the time: the batch is shown from the start,
 * the rejection reasons beside it, and no details panel but the stack check's line above the
 * tables. Whether the plant completes bundles at the outscan (module UHFCOMPLETEBUNDLEOUTSCAN) is
 * read once.
 */
public abstract class ContinuousReadingMultiReadPanel extends GeneralMultiReadPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * False unless the server confirms the module for the current business unit's plant.
	 */
	protected boolean hasModuleUHFCOMPLETEBUNDLEOUTSCAN;

	public ContinuousReadingMultiReadPanel(int screenType) {
		super(screenType);
		// If the server call fails, the error is shown, the flag stays false, and the panel is
		// still built.
		try {
			hasModuleUHFCOMPLETEBUNDLEOUTSCAN = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFCOMPLETEBUNDLEOUTSCAN");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/** What is read all the time is processed as it is validated (the stack check, which processes a confirmed stack, fixes its own parameters). */
	@Override
	protected void loadConfigurations() {
		// The setting goes into the MultiReadFixedParametersManager instance, so it holds beyond
		// this panel for anything that reads it later.
		MultiReadFixedParametersManager.getInstance().setParamter(MultiReadTagContainer.PROCESS_ON_VALIDATION, true);
	}

	/** The tables show each validation as it comes: what is read from them at a validation (the totals, the percentage) is read again once they took it. */
	@Override
	protected void doAfterEachValidation(MultiReadValidationEvent event, Collection batchContentList, Collection rejectList) {
		super.doAfterEachValidation(event, batchContentList, rejectList);
		doAtEachValidation();
	}

	@Override
	protected void initBatchContentsDetailsPanel() {
		if (screenType == MultiReadTagContainerFactory.STACK_CHECK_SCREEN) {
			batchContentsDetailsPanel = new StackCheckContentDetailsPanel();
			// centerPanel must already exist when this hook runs; the details panel takes its
			// NORTH slot, above the tables.
			centerPanel.add(batchContentsDetailsPanel, BorderLayout.NORTH);
		} else {
			batchContentsDetailsPanel = null;
		}
	}

	@Override
	protected void initRejectionReasonTable() {
		rejectionReasonsTable = new MultiReadExceptionReasonIssueInfoTable();
	}

	@Override
	protected boolean isSensorControlled() {
		// Reading on these screens does not depend on a sensor input.
		return false;
	}

	@Override
	protected boolean shouldPopulateTableAtInitialization() {
		return true;
	}

	@Override
	protected boolean shouldDisplayVirtualBundles() {
		return false;
	}
}
