/*
 * Table model of a contract's products, one ContractProduct per row. It reads codes and the
 * description through the linked product, size and finishing method, and a missing link leaves its
 * cell null.
 */
package obvatia.models.customer;

import obvatia.bl.contract.ContractProduct;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

/**
 * The products of a contract, one ContractProduct a row: 0 product code, 1 product description,
 * 2 size, 3 id (not shown in the grid), 4 finishing method, 5 start date, 6 end date.
 */
public class ContractProductsTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys in model order; each key's index is the column number used by getColumnClass and
	 * getValueAt.
	 */
	private static final String[] COLUMNS = {"colProduct", "colProductDescription", "colSize", "colID",
			"colFinishingMethod", "colStartDate", "colEndDate"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 3:
			return Long.class;
		case 5:
		case 6:
			return Date.class;
		default:
			return String.class;
		}
	}

	public Object getValueAt(int row, int col) {
		ContractProduct cp = (ContractProduct) getObjectAt(row);
		// An empty row gives null in every column.
		if (cp == null) {
			return null;
		}
		switch (col) {
		case 0:
			return cp.getProduct() == null ? null : cp.getProduct().getCode();
		case 1:
			return cp.getProduct() == null ? null : cp.getProduct().getDescription();
		case 2:
			return cp.getSizeDefinition() == null ? null : cp.getSizeDefinition().getCode();
		case 3:
			// Column 3 carries the id as a Long, matching its declared class.
			return Long.valueOf(cp.getID());
		case 4:
			return cp.getFinishingMethod() == null ? null : cp.getFinishingMethod().getCode();
		case 5:
			return cp.getStartDate();
		case 6:
			return cp.getEndDate();
		// Columns beyond 6 give null.
		default:
			return null;
		}
	}
}
