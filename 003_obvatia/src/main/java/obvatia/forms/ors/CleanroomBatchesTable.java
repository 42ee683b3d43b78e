/*
 * Lists cleanroom batches from the server in a two-column grid of batch number and status, and
 * offers only modify and refresh. Modify casts the selected row to the batch DTO and opens its
 * details dialog. When that call returns, the grid re-runs the last selection criteria so that
 * status changes appear. Delete is refused and no data entry dialog is built, so the details
 * dialog is the only editor this table opens.
 */
package obvatia.forms.ors;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * The cleanroom batches not yet completed, by batch number: modify (or a double click) opens the details of the
 * batch selected (CleanroomBatchViewDetailsDialog); once that closes the grid is read again.
 */
public class CleanroomBatchesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle RES = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");

	public CleanroomBatchesTable() {
		super(true, CFG_MODIFY | CFG_REFRESH);
		setTitle(RES.getString("titleCleanroomBatches"));
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The completed-status filter is applied only when no criteria are given. Criteria passed
		// in replace it entirely, so a caller that wants only open batches must add the status
		// condition itself.
		if (conditions == null) {
			conditions = new SelectionCriteria();
			conditions.addCondition("BATCHSTATUS", SelectionCriteria.LESS, CleanroomBatch.STATUS_COMPLETED, SelectionCriteria.AND);
		}
		return ProxyAppServer.getInstance().getOrsMgr().getCleanroomBatches(conditions);
	}

	@Override
	public void actionModify() {
		DTOCleanroomBatch cleanroomBatch = (DTOCleanroomBatch) getSelectedObject();
		if (cleanroomBatch == null) {
			return;
		}
		try {
			new CleanroomBatchViewDetailsDialog(getParentFrame(), cleanroomBatch).setVisible(true);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Re-reading with the last criteria makes a batch that has reached STATUS_COMPLETED drop
		// out of the default filter.
		populateLastSelectionCriteria();
	}

	@Override
	public void deleteRecord(long id) {
		throw new UnsupportedOperationException("CleanroomBatchesTable.deleteRecord: batches are not deleted here");
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ABSPOTableModel() {
			private static final long serialVersionUID = 1L;

			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int col) {
				return RES.getString(col == 0 ? "colBatchNumber" : "colBatchStatus");
			}

			@Override
			public Class<?> getColumnClass(int col) {
				// Both columns are declared Integer, and their values come from getBatchNumber and
				// getBatchStatus.
				return Integer.class;
			}

			@Override
			public Object getValueAt(int row, int col) {
				DTOCleanroomBatch cleanroomBatch = (DTOCleanroomBatch) getObjectAt(row);
				// Any column other than 0 shows the status, which matches the choice made in
				// getColumnName.
				return col == 0 ? cleanroomBatch.getBatchNumber() : cleanroomBatch.getBatchStatus();
			}
		};
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model column 0 (batch number) gets a preferred width of 120, and column 1 (status) gets
		// 80.
		tcm.addColumn(new TableColumn(0, 120));
		tcm.addColumn(new TableColumn(1, 80));
		return tcm;
	}
}
