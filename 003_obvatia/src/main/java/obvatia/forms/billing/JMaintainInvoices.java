/*
 * Shows a route's invoices in an upper grid and the lines of the selected invoice in a lower grid,
 * split vertically. jbInit fills the route combo box from the billing manager and wires the date
 * field and route box to refresh the invoice grid, which ignores the refresh until both are set. A
 * settled selection in the invoice grid calls showLinesOfSelectedInvoice, which reads that
 * header's lines from the server or empties the lower grid. The current object is only a
 * placeholder header, and both map methods do nothing.
 */
package obvatia.forms.billing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.dto.DTOCode;
import obvatia.models.billing.InvoiceLineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * The invoice maintenance of a route's settlement: the printed invoices (status 2) of the route chosen, dated from
 * the date entered on, and the lines of the invoice selected.
 */
public class JMaintainInvoices extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	JABSDateField dfShowFrom;
	JComboBox<DTOCode> cmbRoute;
	InvoiceHeaderTableForStatus invoicesTable;
	InvoiceLineTableModel invoiceLineTableModel;

	public JMaintainInvoices() {
		// The header with id -1 stands for no record; the screen never loads or saves a header.
		setCurrentObject(new InvoiceHeader(-1L));
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
		dfShowFrom = new JABSDateField();
		cmbRoute = new JComboBox<DTOCode>();
		// Routes are DTOCode items; the renderer shows their string value and empty text for the
		// null item, so the box can show no selection.
		cmbRoute.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value == null ? "" : ((DTOCode) value).getStringValue(), index, isSelected,
						cellHasFocus);
			}
		});
		try {
			// Routes are read once, when the screen is built; on a failure the error is handled
			// and the box keeps whatever was added so far.
			for (Object route : ProxyAppServer.getInstance().getBillingMgr().getRoutesWithRouteControls())
				cmbRoute.addItem((DTOCode) route);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		// Nothing is selected at the start, and this runs before the listeners are added, so no
		// refresh fires here. The listeners read invoicesTable only when they fire, after it is
		// assigned below.
		cmbRoute.setSelectedItem(null);
		dfShowFrom.addPropertyChangeListener("date", e -> invoicesTable.actionRefreshGrid());
		cmbRoute.addActionListener(e -> invoicesTable.actionRefreshGrid());

		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
		header.add(new JLabel(res.getString("lblShowFrom")));
		header.add(dfShowFrom);
		header.add(new JLabel(res.getString("lblRoute")));
		header.add(cmbRoute);

		// This form is both the owner and the parent form; only the refresh setting is on, and the
		// status is "2".
		invoicesTable = new JMaintainInvoicesInvoicesTable(this, this, JABSTablePanel.CFG_REFRESH, "2");
		invoicesTable.getTable().getSelectionModel().addListSelectionListener(e -> {
			// Adjusting events are skipped, so one selection change reads the lines once, when the
			// selection settles.
			if (!e.getValueIsAdjusting())
				showLinesOfSelectedInvoice();
		});
		invoiceLineTableModel = new InvoiceLineTableModel(true);
		TableColumnModel lineColumns = new DefaultTableColumnModel();
		// Six line columns, model columns 0 to 5, each 100 pixels wide.
		for (int col : new int[] { 0, 1, 2, 3, 4, 5 })
			lineColumns.addColumn(new TableColumn(col, 100));
		JABSTable linesTable = new JABSTable(invoiceLineTableModel, lineColumns);

		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, invoicesTable, new JScrollPane(linesTable)), BorderLayout.CENTER);
	}

	/** The id of the route chosen; -1 when none is. */
	long getSelectedRouteID() {
		DTOCode route = (DTOCode) cmbRoute.getSelectedItem();
		return route == null ? -1 : route.getID();
	}

	/** The lines of the invoice selected in the grid, read from the server. */
	void showLinesOfSelectedInvoice() {
		// The selected view row is turned into its model row before its id is taken, because the
		// two differ once the grid is sorted. With no selection the id is -1.
		long invoiceHeaderID = invoicesTable.getTable().getSelectedRow() < 0 ? -1
				: invoicesTable.getTableModel().getRowID(invoicesTable.getTable().convertViewRowToModelRow(invoicesTable.getTable().getSelectedRow()));
		if (invoiceHeaderID < 0) {
			// A new empty list clears the lower grid, so lines of an earlier invoice do not stay
			// on screen.
			invoiceLineTableModel.setDataArray(new ArrayList());
			return;
		}
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Only lines whose INVOICEHEADER_ID equals the selected header's id are read.
			sc.addCondition("INVOICEHEADER_ID", SelectionCriteria.EQUAL, Long.valueOf(invoiceHeaderID), SelectionCriteria.AND);
			invoiceLineTableModel.setDataArray(ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, InvoiceLine.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
		// the screen shows the invoices of its date and route, not one record
	}

	protected void mapScreenToObject(PersistentObject po) {
		// the screen changes no invoice header
	}
}
