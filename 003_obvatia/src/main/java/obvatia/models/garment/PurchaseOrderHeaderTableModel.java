/*
 * Shows purchase order headers, each row a PurchaseOrderHeader, in a grid of 29 columns: the six
 * named in COLUMNS, then unnamed ones up to the last receiving date at index 28. Headers come from
 * the PurchaseOrder_Res bundle.
 */
package obvatia.models.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The purchase orders of the status control: number, type, status, supplier, stockroom and the
 * receiving dates. Column 28 is the last receiving date, which the in-progress grid adds.
 */
public class PurchaseOrderHeaderTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	public static final int COL_LAST_RECEIVING_DATE = 28;

	private static final String[] COLUMNS = {"colPurchaseOrderNumber", "colPurchaseOrderType", "colStatus", "colSupplier",
			"colStockRoom", "colFirstReceivingDate"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

	public int getColumnCount() {
		// The count comes from the constant, not from COLUMNS, so index 28 exists even though
		// COLUMNS stops at 5.
		return COL_LAST_RECEIVING_DATE + 1;
	}

	public String getColumnName(int col) {
		if (col == COL_LAST_RECEIVING_DATE) {
			return res.getString("colLastReceivingDate");
		}
		// Indexes 6 to 27 get an empty header, and getValueAt gives them null.
		return col < COLUMNS.length ? res.getString(COLUMNS[col]) : "";
	}

	public Object getValueAt(int row, int col) {
		PurchaseOrderHeader po = (PurchaseOrderHeader) getObjectAt(row);
		if (po == null) {
			return null;
		}
		switch (col) {
			case 0:
				return Integer.valueOf(po.getPurchaseOrderNumber());
			case 1:
				return Integer.valueOf(po.getPurchaseorderType());
			case 2:
				return po.getStatus();
			case 3:
				return po.getSupplier();
			case 4:
				return po.getStockRoom();
			case 5:
				return po.getFirstReceivingDate();
			case COL_LAST_RECEIVING_DATE:
				return po.getLastReceivingDate();
			default:
				return null;
		}
	}
}
