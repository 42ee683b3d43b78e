/*
 * Lists the approved ID codes of the current multi-read batch. It asks the server for the batch
 * contents per ID code, keeps only the validated rows, and shows the latest of them up to a limit.
 * approvedPerIDCode is shared with the product totals table, which groups the same rows by
 * product.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.view.table.MultiReadTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The scan history of a continuous inscan: the approved items of the batch, one row an ID code with its product, the
 * latest at most a given number.
 */
public class MultiReadInscanContinuousBatchContentsTable extends MultiReadBatchContentsTable {

	private static final long serialVersionUID = 1L;

	/**
	 * How many of the latest rows are shown.
	 */
	private final int maxRows;

	public MultiReadInscanContinuousBatchContentsTable(int maxRows) {
		this.maxRows = maxRows;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadTableModel(new String[] { RES.getString("colIDCode"), RES.getString("colProduct") },
				new MultiReadTableModel.ColumnReader[] { r -> ((MultiReadDirectIssuePoolBatchContents) r).getIDCode(),
						r -> ((MultiReadDirectIssuePoolBatchContents) r).getProductCode() });
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		List rows = approvedPerIDCode();
		// The tail of the list holds the latest reads. With 7 rows and maxRows 5, subList(2, 7)
		// keeps rows 2 to 6. The tail is copied into a new list, so the table holds its own list
		// rather than a view of rows.
		return rows.size() <= maxRows ? rows : new ArrayList(rows.subList(rows.size() - maxRows, rows.size()));
	}

	/** The approved codes of the current batch, each once, in the order they were read. */
	static List<MultiReadDirectIssuePoolBatchContents> approvedPerIDCode() throws Exception {
		List<MultiReadDirectIssuePoolBatchContents> rows = new ArrayList<MultiReadDirectIssuePoolBatchContents>();
		// With no batch open there is nothing to show: an empty list is returned without asking
		// the server.
		if (MultiReadScanBatchManager.getInstance().get() == null)
			return rows;
		// Rows that did not pass validation are left out. The order is the one in which the server
		// returns them.
		for (Object row : ProxyAppServer.getInstance().getScanMgr().getMultiReadBatchContentsPerIDCode(MultiReadScanBatchManager.getInstance().get().getID()))
			if (((MultiReadDirectIssuePoolBatchContents) row).isValidatedOK())
				rows.add((MultiReadDirectIssuePoolBatchContents) row);
		return rows;
	}
}
