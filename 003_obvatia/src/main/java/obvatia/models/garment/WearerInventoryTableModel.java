/*
 * Shows the inventory lines of a wearer, each row a WearerInventory, with headers from the
 * Wearer_Res bundle. Both getValueAt and the IPOChild entry point lead into the typed
 * getValueAtColumn, so a subclass that overrides that one method changes every path, as
 * WearersInventoryTableModel does. updateObjectWithoutFire swaps the object behind a visible row
 * without notifying listeners.
 */
package obvatia.models.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

/**
 * The inventory lines of a wearer: employment, product, size, finishing method, the maximum and
 * circulating quantities, the three modifications, the price, the dates and the rent stop. The
 * inactive lines can be hidden (only active).
 */
public class WearerInventoryTableModel extends ABSPOActiveChildTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colEmployment", "colProduct", "colSize", "colProductDescription",
			"colFinishingMethod", "colMaxInventory", "colChangesPerWeek", "colCircInventory", "colModification1",
			"colPrice", "colDateActive", "colModification2", "colDateInactive", "colFreeOfCharge", "colMaxFreeOfCharge",
			"colPendingOrder", "colEmblemTemplate", "colDispenseCredit", "colInvoiceCategory", "colRentStopStart",
			"colRentStopEnd", "colReturnedQty", "colRemark", "colModification3", "colWorkOrder"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	/**
	 * The bundle is transient and therefore null after deserialization, so it is loaded again on
	 * the first header read.
	 */
	public String getColumnName(int col) {
		if (res == null) {
			res = ABSResourceBundle.getBundle("Wearer_Res");
		}
		return res.getString(COLUMNS[col]);
	}

	/**
	 * Counts and the employment and work order numbers are Integer, the price and maximum free of
	 * charge Double, the active, inactive and rent stop dates Date, and codes, descriptions and
	 * remark String; these must match what getValueAtColumn returns.
	 */
	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 0: case 5: case 6: case 7: case 13: case 15: case 17: case 21: case 24:
			return Integer.class;
		case 9: case 14:
			return Double.class;
		case 10: case 12: case 19: case 20:
			return Date.class;
		default:
			return String.class;
		}
	}

	/** A wearer inventory line is no IPOChild: its columns are read from the line itself. */
	public Object getValueAt(int row, int col) {
		Object obj = getObjectAt(row);
		// An empty row yields empty cells; otherwise the object goes to the typed method without
		// passing through IPOChild.
		return obj == null ? null : getValueAtColumn((WearerInventory) obj, col);
	}

	public Object getValueAtColumn(IPOChild poChild, int col) {
		// Sends the IPOChild path to the typed method, so both paths read cells the same way.
		return getValueAtColumn((WearerInventory) (Object) poChild, col);
	}

	protected Object getValueAtColumn(WearerInventory wi, int col) {
		switch (col) {
		case 0:
			return wi.getWearerEmployment() == null ? null : Integer.valueOf(wi.getWearerEmployment().getSequenceNumber());
		case 1:
			return code(wi.getProduct());
		case 2:
			return code(wi.getSizeDefinition());
		case 3:
			DescriptionObject d = wi.getProduct() == null ? null : wi.getProduct().getDescription(ABSSettings.getCurrentLanguage());
			return d == null ? null : d.getDescription();
		case 4:
			return code(wi.getFinishingMethod());
		case 5:
			return Integer.valueOf(wi.getMaxInventory());
		case 6:
			return Integer.valueOf(wi.getChangesPerWeek());
		case 7:
			return Integer.valueOf(wi.getCircInventory());
		case 8:
			return modification(wi, 1);
		case 9:
			// Without a current price the cell is empty; otherwise it shows that price's amount.
			return wi.getActualPrice() == null ? null : Double.valueOf(wi.getActualPrice().getPrice());
		case 10:
			return wi.getDateActive();
		case 11:
			return modification(wi, 2);
		case 12:
			return wi.getDateInActive();
		case 13:
			return Integer.valueOf(wi.getFreeOfChargerQty());
		case 14:
			return Double.valueOf(wi.getMaxFreeOfCharge());
		case 15:
			return Integer.valueOf(wi.getPendingOrder());
		case 16:
			return wi.getEmblemTemplate() == null ? null : wi.getEmblemTemplate().getCode();
		case 17:
			return Integer.valueOf(wi.getDispenseCredit());
		case 18:
			return wi.getWearerInvoiceCategory() == null ? null : wi.getWearerInvoiceCategory().getCode();
		case 19:
			return wi.getTemporaryRentStopStartDate();
		case 20:
			return wi.getTemporaryRentStopEndDate();
		case 21:
			return Integer.valueOf(wi.getReturnedQty());
		case 22:
			return wi.getRemark();
		case 23:
			return modification(wi, 3);
		case 24:
			return wi.getWorkOrder() == null ? null : Integer.valueOf(wi.getWorkOrder().getWorkOrderNumber());
		default:
			return null;
		}
	}

	/**
	 * Gives the code of a product, size or finishing method, or null when it is missing.
	 */
	private static String code(PersistentObjectDesc pod) {
		return pod == null ? null : pod.getCode();
	}

	/**
	 * Reads modification 1, 2 or 3 of the line as its code; a missing one leaves the cell empty.
	 */
	private static String modification(WearerInventory wi, int sequence) {
		WearerInventoryModification wm = wi.getModification((short) sequence);
		return wm == null ? null : wm.getCode();
	}

	/** Puts the changed line in its row without telling the table (the form shows it already). */
	public void updateObjectWithoutFire(int row, Object obj) {
		// A row outside the visible range is ignored rather than throwing.
		if (row < 0 || row >= visibleIndexes.size()) {
			return;
		}
		// The row is a visible index mapped to the full list: with visible indexes [0, 3, 5], row
		// 2 replaces the object at position 5. No event is fired, so listeners do not learn of the
		// change.
		objectList.set(((Integer) visibleIndexes.get(row)).intValue(), obj);
	}
}
