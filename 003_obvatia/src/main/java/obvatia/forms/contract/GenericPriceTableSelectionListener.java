/*
 * Calls the table's actionSelectionChanged once its row selection has settled.
 */
package obvatia.forms.contract;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** GenericPriceTable's selection: the ratification rights are applied to the selected price. */
class GenericPriceTableSelectionListener implements ListSelectionListener {

	private final GenericPriceTable priceTable;

	GenericPriceTableSelectionListener(GenericPriceTable priceTable) {
		this.priceTable = priceTable;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events are skipped, and so is a cleared selection (row -1), so the action only
		// runs with a selected row.
		if (!e.getValueIsAdjusting() && priceTable.getTable().getSelectedRow() >= 0) {
			priceTable.actionSelectionChanged();
		}
	}
}
