/*
 * A base grid for a stockroom's purchase orders, backed by a PurchaseOrderHeaderTableModel with
 * six columns and offering modify, refresh and print. Table model changes call refreshToolbar
 * directly, while settled selection changes go through refreshButtons, which subclasses may
 * override. Selected rows are converted from view to model index before their orders are read, so
 * sorting does not mix up orders. Printing builds a plain text list and prints it through a
 * JTextArea, and opening a row shows a ConfirmPurchaseOrderDialog.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.models.garment.PurchaseOrderHeaderTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * The purchase orders of one stockroom with their status: the grids of the purchase order status
 * control print and send the selected orders and enable their buttons from the selection.
 */
public abstract class PurchaseOrdersStatusControlTable extends JABSTablePanel implements TableModelListener {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(PurchaseOrdersStatusControlTable.class);

	protected StockRoom stockroom;
	/**
	 * The same object that setParentPresentationObject passes to the superclass, kept here for
	 * subclasses.
	 */
	protected JABSPresentationObjectGeneric parentPresentationObject;
	/** Opens the selected order in the grid's dialog. */
	protected Action actionModifyOrInquiry = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			actionModify();
		}
	};

	public PurchaseOrdersStatusControlTable() {
		// The CFG flags are OR'd into one configuration mask; delete is not among them.
		super(false, CFG_MODIFY | CFG_REFRESH | CFG_PRINT, true, true);
		setTitle(ABSResourceBundle.getBundle("PurchaseOrder_Res").getString("titlePurchaseOrders"));
		tableModel.addTableModelListener(this);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skipping adjusting events refreshes the buttons once per drag selection instead
				// of once for every row passed.
				if (!e.getValueIsAdjusting()) {
					refreshButtons();
				}
			}
		});
	}

	public void setParentPresentationObject(JABSPresentationObjectGeneric parent) {
		super.setParentPresentationObject(parent);
		this.parentPresentationObject = parent;
	}

	/**
	 * Prints the selected orders, one line each; printMode 1 is a print, 3 a copy for the orders
	 * sent again. With send set the orders are printed as sent to their suppliers.
	 */
	protected void actionPrintPurchaseOrder(boolean send, boolean resend, int printMode) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		int[] selectedRows = table.getSelectedRows();
		// An empty selection prints nothing, not even the title.
		if (selectedRows.length == 0) {
			return;
		}
		// The title key is built from the mode, so printMode 3 reads printTitle_3.
		StringBuilder text = new StringBuilder(res.getString("printTitle_" + printMode));
		if (send) {
			// With send and resend set, the title ends in " - " followed by the resend button
			// text.
			text.append(" - ").append(res.getString(resend ? "btnReSendPurchaseOrder_Text" : "btnSendPurchaseOrder_Text"));
		}
		text.append('\n');
		for (int i = 0; i < selectedRows.length; i++) {
			// Each line holds the number, supplier and status separated by tabs, in selection
			// order. Supplier and status print through toString, or as "null" when absent.
			PurchaseOrderHeader po = (PurchaseOrderHeader) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
			text.append(po.getPurchaseOrderNumber()).append('\t').append(po.getSupplier()).append('\t').append(po.getStatus()).append('\n');
		}
		try {
			// JTextArea.print shows the standard print dialog; a failure is logged and then
			// reported to the user.
			new JTextArea(text.toString()).print();
		} catch (Exception ex) {
			logger.error("Printing the purchase orders failed", ex);
			ExceptionHandler.handle(ex);
		}
	}

	/** "Send" while a selected order is still new (status 10), else "Re send". */
	protected String getSendText() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		int[] selectedRows = table.getSelectedRows();
		// One new order in the selection is enough for "Send"; an empty selection, or one of sent
		// orders only, gives "Re send".
		for (int i = 0; i < selectedRows.length; i++) {
			PurchaseOrderHeader po = (PurchaseOrderHeader) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
			// Rows with no order or no status count as not new.
			if (po != null && po.getStatus() != null && "10".equals(po.getStatus().getCode())) {
				return res.getString("btnSendPurchaseOrder_Text");
			}
		}
		return res.getString("btnReSendPurchaseOrder_Text");
	}

	/** The rows changed: the buttons follow the new rows. */
	public void tableChanged(TableModelEvent e) {
		// Every model change, including a full refill, brings the toolbar in line with the new
		// rows.
		refreshToolbar();
	}

	/** Enables the standard buttons for the selection. */
	public void refreshButtons() {
		refreshToolbar();
	}

	protected IABSTableModel initTableModel() {
		return new PurchaseOrderHeaderTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Pixel widths for model columns 0 to 5 in order; a column added to the model also needs a
		// line here before it shows.
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 60));
		tcm.addColumn(new TableColumn(2, 150));
		tcm.addColumn(new TableColumn(3, 150));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 100));
		return tcm;
	}

	/** The orders are shown, not edited: their dialog is the confirm dialog. */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Built with the grid's access level and model, so the dialog works on the same rows as
		// the grid.
		return new ConfirmPurchaseOrderDialog(this, getAccessLevel(), tableModel);
	}

	/** Deletes the purchase order on the server (a grid that sets CFG_DELETE offers it). */
	public void deleteRecord(long id) throws Exception {
		// Deletes by ID through the stock room manager and lets any exception reach the caller.
		ProxyAppServer.getInstance().getStockRoomMgr().genericDelete(id, PurchaseOrderHeader.class);
	}
}
