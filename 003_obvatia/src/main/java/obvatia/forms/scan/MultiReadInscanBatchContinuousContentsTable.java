package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The totals of a continuous inscan: the validated items of the batch added up by description,
 * one row a description, at most a given number of rows.
 */
public class MultiReadInscanBatchContinuousContentsTable extends MultiReadBatchContentsTable {

	private static final long serialVersionUID = 1L;

	private final SelectionCriteria criteria;
	private final int maxRows;

	public MultiReadInscanBatchContinuousContentsTable(SelectionCriteria criteria, int maxRows) {
		this.criteria = criteria;
		this.maxRows = maxRows;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		Map<String, MultiReadDirectIssuePoolBatchContents> totals = new LinkedHashMap<String, MultiReadDirectIssuePoolBatchContents>();
		for (Object o : super.getCollection(conditions != null ? conditions : criteria)) {
			MultiReadDirectIssuePoolBatchContents row = (MultiReadDirectIssuePoolBatchContents) o;
			MultiReadDirectIssuePoolBatchContents total = totals.get(row.getErrorMessage());
			if (total != null) {
				total.setQuantity(total.getQuantity() + Math.max(1, row.getQuantity()));
			}
			else if (totals.size() < maxRows) {
				row.setQuantity(Math.max(1, row.getQuantity()));
				totals.put(row.getErrorMessage(), row);
			}
		}
		return new ArrayList(totals.values());
	}
}
