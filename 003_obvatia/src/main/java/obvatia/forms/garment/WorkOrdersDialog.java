/*
 * Dialog that lists the work orders of one wearer in a table panel. The nested table reads the
 * wearer again from the garment manager and, for each of its employments, collects the work orders
 * that match the grid's criteria plus that employment. The nested model maps each work order onto
 * five read-only columns. The constructor builds the table before jbInit, sets the title from the
 * wearer, adds the table and fills it before packing, so the dialog is sized for its rows.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.forms.ABSSimpleDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** The work orders of a wearer (of all its employments): number, status and dates. */
public class WorkOrdersDialog extends ABSSimpleDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Read by the nested table to find whose work orders to load.
	 */
	final Wearer wearer;
	final JABSTablePanel workOrdersTable;

	public WorkOrdersDialog(Frame owner, JABSPresentationObject parentForm, Wearer wearer) {
		super(owner);
		this.wearer = wearer;
		// Built before jbInit and handed this dialog, so that getCollection can reach the wearer
		// later.
		workOrdersTable = new WorkOrdersTable(this);
		try {
			jbInit();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		setTitleDialog(ABSResourceBundle.getBundle("WorkOrder_Res").getString("titleWorkOrders") + " " + wearer.getWearerNumber() + " " + wearer.getFullName());
		getContentPane().add(workOrdersTable, BorderLayout.CENTER);
		repopulateTable();
		pack();
		centerDialog();
	}

	/** Reads the wearer's work orders again. */
	public void repopulateTable() {
		workOrdersTable.actionRefreshGrid();
	}

	/** The grid of the wearer's work orders. */
	static class WorkOrdersTable extends JABSTablePanel {

		private static final long serialVersionUID = 1L;

		private final WorkOrdersDialog dialog;

		WorkOrdersTable(WorkOrdersDialog dialog) {
			super(false, CFG_REFRESH);
			this.dialog = dialog;
		}

		public Collection getCollection(SelectionCriteria conditions) throws Exception {
			ArrayList workOrders = new ArrayList();
			// The final field is null only while the superclass constructor is still running,
			// before it is assigned; a load at that point returns no rows.
			if (dialog == null)
				return workOrders;
			// Read again from the server, so the employment list is current rather than the one
			// held by the dialog's wearer.
			Wearer wearer = ProxyAppServer.getInstance().getGarmentMgr().getAllWearerInfo(dialog.wearer.getID());
			for (Object employment : wearer.getWearerEmployments()) {
				// Each employment gets its own copy, so conditions from earlier employments do not
				// pile up and the caller's criteria stay unchanged. Example: two employments with
				// three and one matching orders give four rows, grouped by employment.
				SelectionCriteria sc = conditions != null ? (SelectionCriteria) conditions.makeCopy() : new SelectionCriteria();
				sc.addCondition("wearerEmployment", SelectionCriteria.EQUAL, Long.valueOf(((WearerEmployment) employment).getID()), SelectionCriteria.AND);
				workOrders.addAll(ProxyAppServer.getInstance().getGarmentMgr().getAllWorkOrders(sc));
			}
			return workOrders;
		}

		public void deleteRecord(long id) {
			throw new UnsupportedOperationException("WorkOrdersTable.deleteRecord: work orders are not deleted here");
		}

		/** The work orders are only listed here: a double click on a row opens no form. */
		protected DataEntryFormIC createDataEntryDialog() {
			return null;
		}

		protected IABSTableModel initTableModel() {
			return new WorkOrderTableModel();
		}

		protected TableColumnModel initTableColumnModel() {
			// Five columns in model order (number, status, entry, needed and completion date);
			// status is the narrow one.
			TableColumnModel tcm = new DefaultTableColumnModel();
			tcm.addColumn(new TableColumn(0, 90));
			tcm.addColumn(new TableColumn(1, 60));
			tcm.addColumn(new TableColumn(2, 90));
			tcm.addColumn(new TableColumn(3, 90));
			tcm.addColumn(new TableColumn(4, 90));
			return tcm;
		}
	}

	/** A work order: number, status, entry, needed and completion date. */
	static class WorkOrderTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;

		private static final String[] COLUMNS = {"colWorkOrderNumber", "colStatus", "colEntryDate", "colNeededDate", "colCompletionDate"};

		private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int col) {
			return res.getString(COLUMNS[col]);
		}

		public Object getValueAt(int row, int col) {
			WorkOrder workOrder = (WorkOrder) getObjectAt(row);
			if (workOrder == null)
				return null;
			switch (col) {
			case 0: return Integer.valueOf(workOrder.getWorkOrderNumber());
			// A work order with no status shows an empty cell instead of failing.
			case 1: return workOrder.getStatus() != null ? workOrder.getStatus().getCode() : null;
			case 2: return workOrder.getEntryDate();
			case 3: return workOrder.getNeededDate();
			// Column 4, and any higher index, shows the completion date.
			default: return workOrder.getCompletionDate();
			}
		}
	}
}
