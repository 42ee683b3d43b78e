/*
 * A read-only table panel that asks the scan manager for the contents of the batch held by
 * MultiReadScanBatchManager. It keeps only the rows whose validated state equals showsApproved,
 * which is true here, so a subclass can override it to show the rejected rows. Reason, quantity
 * and status are each read from a row by a lambda. countItems sums the quantities of the rows the
 * model holds now, not the server's.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.swing.DataEntryFormIC;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.view.table.IMultiReadBatchContentsTable;
import obvatia.scan.multiread.view.table.MultiReadTableModel;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The validated items of the current multi-read batch, as the server holds them: the rows whose
 * validation was approved.
 */
public class MultiReadBatchContentsTable extends JABSTablePanel implements IMultiReadBatchContentsTable {

	private static final long serialVersionUID = 1L;

	protected static final ABSResourceBundle RES = ABSResourceBundle.getBundle("MultiReadScan_Res");

	public MultiReadBatchContentsTable() {
		// Configuration 0 switches on no add or delete actions.
		super(false, 0, false, false, false, true);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadTableModel(new String[] { RES.getString("colReason"), RES.getString("colQuantity"), RES.getString("colStatus") },
				new MultiReadTableModel.ColumnReader[] { r -> ((MultiReadDirectIssuePoolBatchContents) r).getErrorMessage(),
						r -> ((MultiReadDirectIssuePoolBatchContents) r).getQuantity(),
						r -> ((MultiReadDirectIssuePoolBatchContents) r).isValidatedOK() ? RES.getString("lblApproved") : RES.getString("lblRejected") });
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		DefaultTableColumnModel columns = new DefaultTableColumnModel();
		// One 150-pixel column per model column, so the widths follow the headers given above.
		for (int i = 0; i < tableModel.getColumnCount(); i++)
			columns.addColumn(new TableColumn(i, 150));
		return columns;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() {
		return null;
	}

	/** The rows of the current batch whose validation state is the one this table shows. */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		ArrayList rows = new ArrayList();
		// With no current batch the table is empty and the server is not called.
		if (MultiReadScanBatchManager.getInstance().get() == null)
			return rows;
		for (Object row : ProxyAppServer.getInstance().getScanMgr().getMultiReadBatchContents(MultiReadScanBatchManager.getInstance().get().getID()))
			if (((MultiReadDirectIssuePoolBatchContents) row).isValidatedOK() == showsApproved())
				rows.add(row);
		return rows;
	}

	protected boolean showsApproved() {
		return true;
	}

	@Override
	public void deleteRecord(long id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MultiReadTableModel getTableModel() {
		return (MultiReadTableModel) tableModel;
	}

	public void clearTable() {
		// Empties only the model, and the server's batch contents are untouched.
		tableModel.removeAllRows();
	}

	/** The approved items: each row counts its quantity. */
	public long getNoOfApprovedItems() {
		return countItems();
	}

	protected long countItems() {
		long count = 0;
		for (Object row : tableModel.getDataArray())
			count += Math.max(1, ((MultiReadDirectIssuePoolBatchContents) row).getQuantity());
		return count;
	}
}
