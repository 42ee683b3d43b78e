/*
 * Shows the lines of a purchase order with headers from the PurchaseOrder_Res bundle. Cells are
 * read through getValueAtColumn, which casts each child to PurchaseOrderLine, so the model must
 * hold only purchase order lines. Columns 6 and 10 both show the quantity still awaited, worked
 * out from ordered, cancelled and received.
 */
package obvatia.models.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

/**
 * The lines of a purchase order: product, size, quality grade, the ordered, cancelled, confirmed and
 * received quantities (for stock and for direct issue) and the price.
 */
public class PurchaseOrderLineTableModel extends ABSPOActiveChildTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colProduct", "colProductDescription", "colSize", "colQualityGrade",
			"colQuantityOrdered", "colQuantityOrderedDirectIssue", "colQuantityToIssue", "colQuantityCancelled",
			"colQuantityConfirmed", "colQuantityReceivedDirectIssue", "colQuantityToReceive", "colPurchasePrice",
			"colConfirmedDate", "colUniqueItem", "colIssueActive", "colQuantityReceived"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		// The bundle field is transient, so after deserialization it is null and has to be loaded
		// again before a header is read.
		if (res == null) {
			res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		}
		return res.getString(COLUMNS[col]);
	}

	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 11:
			return Double.class;
		case 12:
			return Date.class;
		case 13:
		case 14:
			return Boolean.class;
		default:
			// Every index from 4 that no case names, the quantities in 4 to 10 and 15, is Integer;
			// the codes and description in 0 to 3 are String.
			return col >= 4 ? Integer.class : String.class;
		}
	}

	/**
	 * A missing product or size gives an empty cell instead of failing.
	 */
	private static String code(PersistentObjectDesc pod) {
		return pod == null ? null : pod.getCode();
	}

	public Object getValueAtColumn(IPOChild poChild, int col) {
		PurchaseOrderLine line = (PurchaseOrderLine) poChild;
		switch (col) {
		case 0:
			return code(line.getProduct());
		case 1:
			// The description is taken in the current language; no product, or none in that
			// language, leaves the cell empty.
			DescriptionObject d = line.getProduct() == null ? null : line.getProduct().getDescription(ABSSettings.getCurrentLanguage());
			return d == null ? null : d.getDescription();
		case 2:
			return code(line.getSizeDefinition());
		case 3:
			return line.getQualityGrade() == null ? null : line.getQualityGrade().getCode();
		case 4:
			return Integer.valueOf(line.getQuantityOrdered());
		case 5:
			return Integer.valueOf(line.getQuantityOrderedDirrectIssue());
		case 7:
			return Integer.valueOf(line.getQuantityCancelled());
		case 8:
			return Integer.valueOf(line.getQuantityConfirmed());
		case 9:
			return Integer.valueOf(line.getQuantityReceivedDirectIssue());
		// Both columns share one value: with 10 ordered, 2 cancelled and 5 received it is 10 - 2 -
		// 5 = 3; nothing keeps it from going below 0 when more came in than was left.
		case 6:
		case 10:
			// What the line still awaits: it stays issue-active (and shown among the unfulfilled lines) while this is above 0.
			return Integer.valueOf(line.getQuantityOrdered() - line.getQuantityCancelled() - line.getQuantityReceived());
		case 11:
			return Double.valueOf(line.getPurchasePrice());
		case 12:
			return line.getConfirmedDate();
		case 13:
			return Boolean.valueOf(line.isUniqueitem());
		case 14:
			return Boolean.valueOf(line.isIssueActive());
		case 15:
			return Integer.valueOf(line.getQuantityReceived());
		default:
			return null;
		}
	}
}
