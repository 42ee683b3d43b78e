/*
 * Folds the approved rows of the current batch, as
 * MultiReadInscanContinuousBatchContentsTable.approvedPerIDCode reads them, into one row for each
 * product code. The rows stay in the order each product was first read. The first row of a product
 * stands for it, and each further row of that product raises its quantity by one.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.scan.multiread.view.table.MultiReadTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The product totals of a continuous inscan: the approved items of the batch added up by product, one row a product,
 * at most a given number of rows.
 */
public class MultiReadInscanBatchContinuousContentsTable extends MultiReadBatchContentsTable {

	private static final long serialVersionUID = 1L;

	/**
	 * The maximum number of product rows. With zero or less no product is ever added, so the table
	 * stays empty.
	 */
	private final int maxRows;

	/** The criteria are none: the totals are those of the current batch. */
	public MultiReadInscanBatchContinuousContentsTable(SelectionCriteria criteria, int maxRows) {
		this.maxRows = maxRows;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadTableModel(new String[] { RES.getString("colProduct"), RES.getString("colQuantity") },
				new MultiReadTableModel.ColumnReader[] { r -> ((MultiReadDirectIssuePoolBatchContents) r).getProductCode(),
						r -> ((MultiReadDirectIssuePoolBatchContents) r).getQuantity() });
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// LinkedHashMap keeps the products in first-read order, so the table rows follow the order
		// of reading.
		Map<String, MultiReadDirectIssuePoolBatchContents> totals = new LinkedHashMap<String, MultiReadDirectIssuePoolBatchContents>();
		for (MultiReadDirectIssuePoolBatchContents row : MultiReadInscanContinuousBatchContentsTable.approvedPerIDCode()) {
			MultiReadDirectIssuePoolBatchContents total = totals.get(row.getProductCode());
			// Example with maxRows 1 and rows A, B, A: A is stored, B is skipped because the map
			// is full, and the second A raises A's quantity by one.
			if (total != null) {
				total.setQuantity(total.getQuantity() + 1);
			} else if (totals.size() < maxRows) {
				totals.put(row.getProductCode(), row);
			}
		}
		return new ArrayList(totals.values());
	}
}
