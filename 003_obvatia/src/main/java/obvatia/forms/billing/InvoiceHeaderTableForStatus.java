/*
 * Shows the invoice headers of one status in a grid that reads them from the billing manager,
 * filtered by the date and route chosen on the parent JMaintainInvoices. The grid has no edit
 * dialog and refuses deletes. Its cell renderer colors the cash cell by comparing it with the
 * amount to pay in model column 12 of the same row.
 */
package obvatia.forms.billing;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.models.billing.InvoiceHeaderTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The invoices of one status on the invoice maintenance (JMaintainInvoices): those dated from its date on, of its
 * route. In the settlement the cash collected shows green when it covers what was to pay, else red.
 */
public class InvoiceHeaderTableForStatus extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	protected ABSResourceBundle res;
	protected boolean isSettlementActive;
	/** A grid of the client invoices of a PWB client (none of this screen's grids is). */
	protected boolean forPWBClientInvoice;
	private final String invoiceStatus;

	public InvoiceHeaderTableForStatus(JABSPresentationObject parentDataEntryForm, int currentConfig, String invoiceStatus) {
		super(false, currentConfig);
		this.invoiceStatus = invoiceStatus;
		res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
		setTitle(res.getString("titleInvoicesOfStatus") + " " + invoiceStatus);
		// The parent form must be a JABSPresentationObjectGeneric, or this cast fails.
		setParentPresentationObject((JABSPresentationObjectGeneric) parentDataEntryForm);
		// printed invoices (status 2) are out with the driver: the grid shows their settlement
		isSettlementActive = "2".equals(invoiceStatus);
		// the renderers that depend on the status, now that it is known (the panel's constructor configured the table before)
		configureTable();
	}

	protected IABSTableModel initTableModel() {
		return new InvoiceHeaderTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Shown columns are model columns 1, 2, 27, 28 and 11, in that order, with their widths.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 90));
		tcm.addColumn(new TableColumn(27, 70));
		tcm.addColumn(new TableColumn(28, 150));
		tcm.addColumn(new TableColumn(11, 90));
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// No edit dialog is made for this grid.
		return null;
	}

	public String getInvoiceStatus() {
		return invoiceStatus;
	}

	/** The invoices of the status, from the maintenance's date on, of its route. */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		JMaintainInvoices maintainInvoices = (JMaintainInvoices) getParentPresentationObject();
		// Nothing is read while there is no parent, no from-date or no route chosen (route id
		// below zero); null is returned instead of a collection.
		if (maintainInvoices == null || maintainInvoices.dfShowFrom.getSQLDate() == null || maintainInvoices.getSelectedRouteID() < 0)
			return null;
		// The conditions passed in are not used: only the status, the from-date as a long and the
		// route id go to the server.
		return ProxyAppServer.getInstance().getBillingMgr().getInvoiceHeadersForStatus(getInvoiceStatus(),
				ABSUtil.fromDateToLong(maintainInvoices.dfShowFrom.getSQLDate()), maintainInvoices.getSelectedRouteID());
	}

	public void deleteRecord(long id) throws Exception {
		// Deleting is not offered for this grid; a call always throws.
		throw new UnsupportedOperationException("deleteRecord");
	}

	public int getDefaultSortColumn() {
		// Sorted by model column 1 by default.
		return 1;
	}

	/** The cash collected: green when it covers the amount to pay (model column 12), else red. */
	static class MyColorCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		private final InvoiceHeaderTableForStatus invoiceTable;

		MyColorCellRenderer(InvoiceHeaderTableForStatus invoiceTable) {
			this.invoiceTable = invoiceTable;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			// The view row is turned into the model row so the amount to pay is read from the same
			// invoice after the grid is sorted.
			int modelRow = invoiceTable.getTable().convertViewRowToModelRow(row);
			Object toPay = invoiceTable.getTableModel().getValueAt(modelRow, 12);
			// Both values must be numbers: 50 against 50 is green, 49.99 against 50 or a missing
			// value is red.
			boolean covered = value instanceof Number && toPay instanceof Number && ((Number) value).doubleValue() >= ((Number) toPay).doubleValue();
			comp.setForeground(covered ? ABSStyleProperties.NEW_GREEN_COLOR : ABSStyleProperties.NEW_RED_COLOR);
			if (isSelected)
				comp.setForeground(Color.WHITE);
			return comp;
		}
	}
}
