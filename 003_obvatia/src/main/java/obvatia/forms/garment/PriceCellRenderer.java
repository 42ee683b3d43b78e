/*
 * Renders numeric table cells right-aligned with a fixed number of decimals, two unless
 * setNoOfDecimals changes it; the table passed to the constructor is not kept.
 */
package obvatia.forms.garment;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows the prices of a wearer's inventory grid with the decimals of the customer's currency. */
class PriceCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final NumberFormat format = NumberFormat.getNumberInstance();

	PriceCellRenderer(WearerInventoryTable table) {
		setHorizontalAlignment(SwingConstants.RIGHT);
		setNoOfDecimals(2);
	}

	/**
	 * Minimum and maximum are both set, so with 2 decimals a value of 1.5 shows as 1.50 and 3
	 * shows as 3.00.
	 */
	public void setNoOfDecimals(int decimals) {
		format.setMinimumFractionDigits(decimals);
		format.setMaximumFractionDigits(decimals);
	}

	protected void setValue(Object value) {
		// Numbers go through the shared format, null becomes an empty cell, and anything else
		// shows its toString.
		setText(value instanceof Number ? format.format(((Number) value).doubleValue()) : value == null ? "" : value.toString());
	}
}
