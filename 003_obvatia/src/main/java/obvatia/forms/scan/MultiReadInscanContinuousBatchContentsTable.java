package obvatia.forms.scan;

import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The scan history of a continuous inscan: the latest validated items, at most a given number. */
public class MultiReadInscanContinuousBatchContentsTable extends MultiReadBatchContentsTable {

	private static final long serialVersionUID = 1L;

	private final int maxRows;

	public MultiReadInscanContinuousBatchContentsTable(int maxRows) {
		this.maxRows = maxRows;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		List rows = new ArrayList(super.getCollection(conditions));
		return rows.size() <= maxRows ? rows : new ArrayList(rows.subList(rows.size() - maxRows, rows.size()));
	}
}
