/*
 * Fills in the GeneralMultiReadPanel hooks for the client screens that validate first and then
 * act. Screen types 1, 3 and 13 get the outscan pool table and the others get the plain batch
 * contents table, both in centerPanel's CENTER slot, beside an exception-reason table. The tables
 * start empty and virtual bundles are not shown. doCompleteBundleAndUpPhaseProcessing does nothing
 * here and is left for subclasses to override.
 */
package obvatia.scan.multiread.view;

import obvatia.forms.scan.MultiReadBatchContentsTable;
import obvatia.forms.scan.MultiReadExceptionReasonIssueInfoTable;
import obvatia.forms.scan.MultiReadOutscanPoolBatchContentsTable;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The scanning panel of the client screens that validate a batch and then assign or reject it:
 * the approved items in the centre, the rejection reasons beside them, no details panel. The
 * outscan screens (1, 3 and 13) start from no collected tags each time the tables are cleared.
 */
public abstract class GeneralMultiReadPanelClient extends GeneralMultiReadPanel {

	private static final long serialVersionUID = 1L;

	public GeneralMultiReadPanelClient(int screenType) {
		super(screenType);
	}

	@Override
	protected void initBatchContentTable() {
		// MultiReadOutscanPoolBatchContentsTable is assignable to MultiReadBatchContentsTable, so
		// one variable holds either.
		MultiReadBatchContentsTable table = (screenType == 1 || screenType == 3 || screenType == 13)
				? new MultiReadOutscanPoolBatchContentsTable() : new MultiReadBatchContentsTable();
		batchContentsTable = table;
		centerPanel.add(table, BorderLayout.CENTER);
	}

	/** The client screens have no details panel. */
	@Override
	protected void initBatchContentsDetailsPanel() {
		batchContentsDetailsPanel = null;
	}

	@Override
	protected void initRejectionReasonTable() {
		rejectionReasonsTable = new MultiReadExceptionReasonIssueInfoTable();
	}

	@Override
	protected boolean shouldPopulateTableAtInitialization() {
		// The tables stay empty when the panel is built.
		return false;
	}

	@Override
	protected boolean shouldDisplayVirtualBundles() {
		return false;
	}

	/**
	 * Runs after the validated items of an assign were processed, before the batch is deleted;
	 * the screens that complete bundles or move items up a phase do that here.
	 */
	protected void doCompleteBundleAndUpPhaseProcessing() {
	}
}
