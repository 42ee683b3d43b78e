/*
 * Table model for both lists of the size selection: a supplier product size row shows its size's
 * code in column 0 and its description in every other column, while any other row object is shown
 * by the default available-options model.
 */
package obvatia.forms.product;

import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.swing.JABSAvailableOptions;

/**
 * The model of both lists of the supplier product's size selection: the code and description of a
 * size, for a supplier product size those of its size.
 */
class AvailableSupplierProductSizesTableModel extends JABSAvailableOptions.DefaultAvailableTableModel {

	private static final long serialVersionUID = 1L;

	AvailableSupplierProductSizesTableModel(AvailableSupplierProductSizes owner) {
		super(owner);
	}

	public Object getValueAt(int row, int col) {
		Object po = getObjectAt(row);
		if (!(po instanceof AggSupplierProductSize))
			return super.getValueAt(row, col);
		SizeDefinition size = ((AggSupplierProductSize) po).getSize();
		// A supplier product size without a size shows null in every column.
		return size == null ? null : (col == 0 ? size.getCode() : size.getStrDescription());
	}
}
