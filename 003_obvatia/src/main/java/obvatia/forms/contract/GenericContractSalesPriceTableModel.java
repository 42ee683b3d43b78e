/*
 * Extends the generic price model by two columns that only general sales prices fill; columns 0 to
 * 8 come from the superclass unchanged.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.customer.JGenericPriceField;
import obvatia.models.customer.GenericPriceTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * GenericContractSalesPriceTable's model: the columns of the generic prices, then 9 the volume the
 * price holds from and 10 the size.
 */
class GenericContractSalesPriceTableModel extends GenericPriceTableModel {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");

	GenericContractSalesPriceTableModel(GenericContractSalesPriceTable priceTable, JGenericPriceField field, int priceType) {
		super(priceType);
	}

	public int getColumnCount() {
		return 11;
	}

	public String getColumnName(int col) {
		// Example: column 9 gets its heading from key colVolume in Prices_Res, while column 3
		// keeps the superclass's heading.
		return col == 9 ? res.getString("colVolume") : col == 10 ? res.getString("colSize") : super.getColumnName(col);
	}

	public Class<?> getColumnClass(int col) {
		return col == 9 ? Integer.class : col == 10 ? String.class : super.getColumnClass(col);
	}

	public Object getValueAt(int row, int col) {
		if (col < 9) {
			return super.getValueAt(row, col);
		}
		GenericPrice price = (GenericPrice) getObjectAt(row);
		// Any price that is not a GeneralSalesPrice shows empty cells in columns 9 and 10.
		if (!(price instanceof GeneralSalesPrice)) {
			return null;
		}
		if (col == 9) {
			// Boxed as Integer to match what getColumnClass reports for column 9.
			return Integer.valueOf(((GeneralSalesPrice) price).getVolume());
		}
		SizeDefinition size = ((GeneralSalesPrice) price).getSizeDefinition();
		// Without a size the cell is null rather than an empty code.
		return size == null ? null : size.getCode();
	}
}
