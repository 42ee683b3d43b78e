/*
 * Table model with one invoice line sub-type per row, shown as its code and its numeric sub-type
 * and headed from the InvoiceLineSubType bundle.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * An invoice line sub-type per row: its factory description (its code) and its sub-type.
 */
public class InvoiceLineSubTypeTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "lblFactoryDescription_Text", "colSubtype" };

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceLineSubType_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Object getValueAt(int row, int col) {
		InvoiceLineSubType subType = (InvoiceLineSubType) getObjectAt(row);
		// Column 0 gives the code; every other column gives the sub-type boxed as Long.
		return col == 0 ? subType.getCode() : Long.valueOf(subType.getSubtype());
	}
}
