/*
 * On every change of the only-active check box, asks the table's price field to refresh the table.
 */
package obvatia.forms.contract;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** GenericPriceTable's "only active" check box: the prices are shown again. */
class GenericPriceTableOnlyActiveListener implements ItemListener {

	private final GenericPriceTable priceTable;

	GenericPriceTableOnlyActiveListener(GenericPriceTable priceTable) {
		this.priceTable = priceTable;
	}

	public void itemStateChanged(ItemEvent e) {
		// Ignored while the table has no field.
		if (priceTable.field != null) {
			priceTable.field.refresh(priceTable);
		}
	}
}
