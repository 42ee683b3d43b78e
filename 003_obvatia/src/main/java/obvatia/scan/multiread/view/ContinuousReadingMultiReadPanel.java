package obvatia.scan.multiread.view;

import obvatia.forms.scan.MultiReadExceptionReasonIssueInfoTable;

/**
 * The scanning panel of the screens that read all the time: the batch is shown from the start,
 * the rejection reasons beside it, and no details panel unless the screen adds one.
 */
public abstract class ContinuousReadingMultiReadPanel extends GeneralMultiReadPanel {

	private static final long serialVersionUID = 1L;

	public ContinuousReadingMultiReadPanel(int screenType) {
		super(screenType);
	}

	/** No details panel by default. */
	@Override
	protected void initBatchContentsDetailsPanel() {
		batchContentsDetailsPanel = null;
	}

	@Override
	protected void initRejectionReasonTable() {
		rejectionReasonsTable = new MultiReadExceptionReasonIssueInfoTable();
	}

	@Override
	protected boolean isSensorControlled() {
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
