/*
 * Table panel over cleanroom batch detail rows whose only editable column is the count out. Rows
 * come from the ORS manager, either by the given criteria or by the batch id. An edit goes through
 * setValueAt, which writes the count out and the difference onto the row object, checks it with
 * updateObject and rolls it back on refusal. actionSave then sends the whole data list, with the
 * edited objects, to the ORS manager in one call.
 */
package obvatia.forms.ors;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * The packing details of a cleanroom batch: per customer, department and distribution point the items counted
 * and scanned in and out, and the difference still to come out. The count out is typed in the grid and stored
 * by actionSave.
 */
public class CleanroomBatchPackingDetailsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle RES = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
	/**
	 * Model index of the count-out column, used by isCellEditable, setValueAt and getValueAt.
	 */
	private static final int COL_COUNT_OUT = 7;

	private final DTOCleanroomBatch cleanroomBatch;

	public CleanroomBatchPackingDetailsTable(DTOCleanroomBatch cleanroomBatch) {
		super(false, 0, false, false);
		this.cleanroomBatch = cleanroomBatch;
	}

	/** Told after a count out was changed in the grid; nothing by default. */
	protected void countOutChanged() {
	}

	/** The rows of the criteria; without criteria, those of the batch. */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Criteria that are passed in are used as they are, with no batch condition added, so
		// callers must restrict them themselves.
		if (conditions == null) {
			conditions = new SelectionCriteria();
			conditions.addCondition("CLEANROOMBATCH_ID", SelectionCriteria.EQUAL, cleanroomBatch.getID(), SelectionCriteria.OR);
		}
		return ProxyAppServer.getInstance().getOrsMgr().getCleanroomBatchDetails(conditions);
	}

	/** Stores the counts out of the rows. */
	public void actionSave() {
		try {
			// The data list is sent as it stands, so every row goes to the server, edited or not;
			// a failure is only reported and the grid is left as it was.
			ProxyAppServer.getInstance().getOrsMgr().updateCleanroomBatchCountsOut(getTableModel().getDataArray());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/** The rows are the batch's, never deleted here (the grid offers no delete). */
	@Override
	public void deleteRecord(long id) {
		throw new UnsupportedOperationException("CleanroomBatchPackingDetailsTable.deleteRecord: the rows are not deleted here");
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new DetailsTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		for (int col = 0; col < DetailsTableModel.COLUMNS.length; col++) {
			// Name columns 1, 3 and 5 are 180 wide and number columns 80, matching the String
			// columns of getColumnClass.
			tcm.addColumn(new TableColumn(col, col == 1 || col == 3 || col == 5 ? 180 : 80));
		}
		return tcm;
	}

	@Override
	public DetailsTableModel getTableModel() {
		return (DetailsTableModel) tableModel;
	}

	/** Customer, department and distribution point (number and name), count in and out, scans in and out, difference. */
	public class DetailsTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;

		private static final String[] COLUMNS = { "colCustomerNo", "colCustomer", "colDepartmentNo", "colDepartment", "colConsPointNo",
				"colConsPoint", "colCountIn", "colCountOut", "colScanIn", "colScanOut", "colDiff" };

		@Override
		public ArrayList<DTOCleanroomBatchDetails> getDataArray() {
			return dataArray;
		}

		@Override
		public DTOCleanroomBatchDetails getObjectAt(int row) {
			return (DTOCleanroomBatchDetails) super.getObjectAt(row);
		}

		/** Puts the row in; a count out below zero is refused. */
		public void updateObject(int row, DTOCleanroomBatchDetails details) throws TableModelConstraintException {
			// Only the count out is checked; the other values are taken as they are.
			if (details.getCountOut() < 0) {
				throw new TableModelConstraintException(RES.getString("msgNegativeCountOut"));
			}
			super.updateObject(row, details);
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int col) {
			return RES.getString(COLUMNS[col]);
		}

		@Override
		public Class<?> getColumnClass(int col) {
			// Integer columns get the table's number renderer and editor, so a typed count out
			// reaches setValueAt as a Number.
			return col == 1 || col == 3 || col == 5 ? String.class : Integer.class;
		}

		@Override
		public Object getValueAt(int row, int col) {
			DTOCleanroomBatchDetails details = getObjectAt(row);
			switch (col) {
			case 0:
				return details.getCustomerNumber();
			case 1:
				return details.getCustomerName();
			case 2:
				return details.getDepartmentNo();
			case 3:
				return details.getDepartmentName();
			case 4:
				return details.getConsPointNo();
			case 5:
				return details.getConsPointName();
			case 6:
				return details.getCountIn();
			case COL_COUNT_OUT:
				return details.getCountOut();
			case 8:
				return details.getScanIn();
			case 9:
				return details.getScanOut();
			default:
				return details.getDiff();
			}
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only column 7 can be edited; every other value comes from the server rows.
			return col == COL_COUNT_OUT;
		}

		/** A typed count out changes the difference with it: count in less count out, plus scans in less scans out. */
		@Override
		public void setValueAt(Object value, int row, int col) {
			// Cleared cells (null) and other columns are ignored, and the row stays unchanged.
			if (col != COL_COUNT_OUT || value == null) {
				return;
			}
			DTOCleanroomBatchDetails details = getObjectAt(row);
			// The row object is changed in place before it is checked, so the old value is kept to
			// undo the change if updateObject refuses it. Without the undo, a refused negative
			// count would stay in the data list and be saved.
			int previousCountOut = details.getCountOut();
			setCountOut(details, ((Number) value).intValue());
			try {
				updateObject(row, details);
			} catch (TableModelConstraintException e) {
				// Restoring through setCountOut also puts the difference back to its old value.
				setCountOut(details, previousCountOut);
				JOptionPane.showMessageDialog(CleanroomBatchPackingDetailsTable.this, e.getMessage(), RES.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Reached only when the new count was accepted.
			countOutChanged();
		}

		private void setCountOut(DTOCleanroomBatchDetails details, int countOut) {
			details.setCountOut(countOut);
			// Example: count in 10, count out 12, scans in 8 and scans out 7 give 10 - 12 + 8 - 7
			// = -1.
			details.setDiff(details.getCountIn() - countOut + details.getScanIn() - details.getScanOut());
		}
	}
}
