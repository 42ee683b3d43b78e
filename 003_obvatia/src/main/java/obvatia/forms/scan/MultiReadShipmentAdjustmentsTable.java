/*
 * Shows the lines of a packing note and of its child notes in a grid where only the delivered
 * amount can change. The constructor gathers the lines through getCollection and loads them into
 * the inherited table model. The inner model reads each column from a PackingNoteLine and writes
 * an edit straight back into that line. Every accepted edit calls the owning dialog, so its save
 * button turns on for unsaved changes.
 */
package obvatia.forms.scan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The lines of a shipment's packing note and of its child notes, with the delivered quantity to
 * adjust: a changed quantity is kept in its line and turns the dialog's save on.
 */
public class MultiReadShipmentAdjustmentsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle RES = ABSResourceBundle.getBundle("MultiReadShipment_Res");
	/**
	 * The model index of the delivered column. It must match the fifth key in the model's columns
	 * and the fifth column model entry, because editing is allowed only at this index.
	 */
	private static final int COL_DELIVERED = 4;

	private final MultiReadShipmentAdjustmentsDialog dialog;
	private final PackingNote packingNote;
	/**
	 * May be null, in which case getCollection returns the parent note's lines only.
	 */
	private final List<PackingNote> childNotes;

	public MultiReadShipmentAdjustmentsTable(MultiReadShipmentAdjustmentsDialog dialog, PackingNote packingNote, List<PackingNote> childNotes) {
		super(false, 0, false, false);
		this.dialog = dialog;
		this.packingNote = packingNote;
		this.childNotes = childNotes;
		// populate runs after the fields are assigned because getCollection reads them.
		tableModel.populate((ArrayList) getCollection(null));
	}

	/** The lines of the packing note, then those of each child note. */
	public Collection getCollection(SelectionCriteria conditions) {
		ArrayList lines = new ArrayList();
		// A null note or a null line list adds nothing. Example: a parent with 3 lines and two
		// children with 2 lines and none give 5 rows, the parent's first.
		if (packingNote != null && packingNote.getAllPackingNoteLines() != null)
			lines.addAll(packingNote.getAllPackingNoteLines());
		if (childNotes != null) {
			for (PackingNote child : childNotes) {
				if (child.getAllPackingNoteLines() != null)
					lines.addAll(child.getAllPackingNoteLines());
			}
		}
		return lines;
	}

	/** The lines are adjusted, never deleted (the grid offers no delete). */
	public void deleteRecord(long id) {
		// Throws rather than silently ignoring the call, so any attempt to delete a line fails at
		// once.
		throw new UnsupportedOperationException("MultiReadShipmentAdjustmentsTable.deleteRecord: lines are not deleted here");
	}

	protected DataEntryFormIC createDataEntryDialog() {
		// No entry dialog: rows are edited in the grid itself.
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new AdjustmentsTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// TableColumn(modelIndex, width) maps the five model columns in order, each with its width
		// in pixels.
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 90));
		tcm.addColumn(new TableColumn(2, 60));
		tcm.addColumn(new TableColumn(3, 90));
		tcm.addColumn(new TableColumn(COL_DELIVERED, 90));
		return tcm;
	}

	/** Note number, product, size, quantity to deliver and the delivered quantity (editable). */
	private class AdjustmentsTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;

		/**
		 * Resource keys, looked up in the shipment bundle by getColumnName. The index of a key
		 * here is its model column index.
		 */
		private final String[] columns = { "colNoteNumber", "colProduct", "colSize", "colToBeDelivered", "colDelivered" };

		public int getColumnCount() {
			return columns.length;
		}

		public String getColumnName(int col) {
			return RES.getString(columns[col]);
		}

		public Class<?> getColumnClass(int col) {
			// Column 0 is the note number as Long, columns 3 and 4 are the amounts as Integer, and
			// 1 and 2 are codes as String. Because Integer is a Number, JTable gives the delivered
			// column its default number editor.
			return col == 0 ? Long.class : col >= 3 ? Integer.class : String.class;
		}

		public Object getValueAt(int row, int col) {
			PackingNoteLine line = (PackingNoteLine) getObjectAt(row);
			switch (col) {
			case 0:
				// Any related object may be missing; the cell then shows null instead of failing.
				return line.getPackingNote() != null ? Long.valueOf(line.getPackingNote().getNoteNumber()) : null;
			case 1:
				return line.getProduct() != null ? line.getProduct().getCode() : null;
			case 2:
				return line.getSizeDefinition() != null ? line.getSizeDefinition().getCode() : null;
			case 3:
				return Integer.valueOf(line.getToBeDeliveredAmount());
			// The default branch covers column 4, the delivered amount.
			default:
				return Integer.valueOf(line.getDeliveredAmount());
			}
		}

		public boolean isCellEditable(int row, int col) {
			return col == COL_DELIVERED;
		}

		public void setValueAt(Object value, int row, int col) {
			// A null value or another column leaves both the line and the save button untouched.
			if (col != COL_DELIVERED || value == null)
				return;
			((PackingNoteLine) getObjectAt(row)).setDeliveredAmount(((Number) value).intValue());
			// Repaints the edited cell once the line holds the new amount.
			fireTableCellUpdated(row, col);
			// Save is enabled on every accepted edit, even when the new amount equals the old one.
			dialog.setEnabledSaveButton(true);
		}
	}
}
