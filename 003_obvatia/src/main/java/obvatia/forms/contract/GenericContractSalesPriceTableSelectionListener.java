/*
 * Refreshes the price table's toolbar once its row selection has settled.
 */
package obvatia.forms.contract;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** GenericContractSalesPriceTable's selection: the buttons follow the selected price. */
class GenericContractSalesPriceTableSelectionListener implements ListSelectionListener {

	private final GenericContractSalesPriceTable priceTable;

	GenericContractSalesPriceTableSelectionListener(GenericContractSalesPriceTable priceTable) {
		this.priceTable = priceTable;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events of a drag or multi-step change are skipped, so the toolbar is
		// refreshed once the selection is final.
		if (!e.getValueIsAdjusting()) {
			priceTable.refreshToolbar();
		}
	}
}
