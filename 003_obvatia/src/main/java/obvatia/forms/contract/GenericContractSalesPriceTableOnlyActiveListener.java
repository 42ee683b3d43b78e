/*
 * Listens to the table's only-active check box and, on every state change, has the table's price
 * field refresh that table.
 */
package obvatia.forms.contract;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** GenericContractSalesPriceTable's "only active" check box: the prices are shown again. */
class GenericContractSalesPriceTableOnlyActiveListener implements ItemListener {

	private final GenericContractSalesPriceTable priceTable;

	GenericContractSalesPriceTableOnlyActiveListener(GenericContractSalesPriceTable priceTable) {
		this.priceTable = priceTable;
	}

	public void itemStateChanged(ItemEvent e) {
		// With no field set there is nothing to refresh, so the change is ignored.
		if (priceTable.field != null) {
			priceTable.field.refresh(priceTable);
		}
	}
}
