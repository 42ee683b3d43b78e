/*
 * A form with a period filter and two tabs, each backed by a ScansAndCountsTableModel. The models
 * are filled from the scan manager on the app server when show is pressed, F5 is hit or an item is
 * scanned. actionShow reads only for the tab shown, and the tab change listener just opens or
 * closes the ID code field's ports, so switching tabs does not reload rows. The selected tab is
 * stored in a properties file in the user config folder and restored later. jbInit must run first,
 * since every other method uses the fields it creates.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.forms.MainFrame;
import obvatia.models.scan.ScansAndCountsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.IScanListener;
import obvatia.scan.JIDCodeField;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Completeness check of scans and counts: for the delivery dates of a period, the items counted on the packing notes
 * against the items scanned on them, per route and per customer. On the customer tab an item is scanned (or its ID
 * code typed) to see the customers it was delivered to; the scanners are open only while that tab is shown.
 */
public class JComplenenessCheckScansAndCountsForm extends JABSPresentationObject implements IScanListener {

	/**
	 * These indexes follow the order in which jbInit adds the tabs, so changing that order means
	 * changing them too.
	 */
	private static final int TAB_ROUTE = 0;
	private static final int TAB_CUSTOMER = 1;
	/**
	 * Joined to the user config folder path as it stands, with no separator added.
	 */
	private static final String SELECTIONS_FILE = "ComplenenessCheckScansAndCounts.properties";

	private ABSResourceBundle res;
	JABSDateField dfFrom;
	JABSDateField dfTo;
	private JABSButton btnShow;
	JTabbedPane tabbedPane;
	ScansAndCountsTableModel routeModel;
	ScansAndCountsTableModel customerModel;
	JIDCodeField txtIDCode;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ComplenenessCheckScansAndCounts_Res");
		setLayout(new BorderLayout());

		ABSGridBagPanel filterPanel = new ABSGridBagPanel();
		JLabel lblFrom = new JLabel(res.getString("lblFrom"));
		dfFrom = new JABSDateField();
		dfFrom.setNotNull(true);
		// Both dates start at today, so a first show covers only today's deliveries.
		dfFrom.setDate(new Date());
		lblFrom.setLabelFor(dfFrom);
		JLabel lblTo = new JLabel(res.getString("lblTo"));
		dfTo = new JABSDateField();
		dfTo.setNotNull(true);
		dfTo.setDate(new Date());
		lblTo.setLabelFor(dfTo);
		btnShow = new JABSButton(res.getString("btnShow"));
		btnShow.addActionListener(e -> actionShow());
		filterPanel.addComponent(lblFrom, 1, 1);
		filterPanel.addComponent(dfFrom, 1, 2);
		filterPanel.addComponent(lblTo, 1, 3);
		filterPanel.addComponent(dfTo, 1, 4);
		filterPanel.addComponent(btnShow, 1, 5);
		add(filterPanel, BorderLayout.NORTH);

		routeModel = new ScansAndCountsTableModel("colRoute", "colRouteDescription");
		customerModel = new ScansAndCountsTableModel("colCustomer", "colCustomerName");

		JPanel customerPanel = new JPanel(new BorderLayout());
		ABSGridBagPanel scanPanel = new ABSGridBagPanel();
		JLabel lblIDCode = new JLabel(res.getString("lblIDCode"));
		txtIDCode = new JIDCodeField();
		// Scans from this field reach scanPerformed.
		txtIDCode.addScanListener(this);
		lblIDCode.setLabelFor(txtIDCode);
		scanPanel.addComponent(lblIDCode, 1, 1);
		scanPanel.addComponent(txtIDCode, 1, 2);
		customerPanel.add(scanPanel, BorderLayout.NORTH);
		customerPanel.add(new JScrollPane(createTable(customerModel)), BorderLayout.CENTER);

		tabbedPane = new JTabbedPane();
		tabbedPane.addTab(res.getString("tabPerRoute"), new JScrollPane(createTable(routeModel)));
		tabbedPane.addTab(res.getString("tabPerCustomer"), customerPanel);
		// the scanners read only while the customer tab is shown
		tabbedPane.addChangeListener(e -> {
			// Fires on every tab change. Entering the customer tab opens the ports and shows a
			// dialog if that fails; leaving it closes them.
			if (tabbedPane.getSelectedIndex() == TAB_CUSTOMER)
				openCommPortsIfCustomerTab(true);
			else
				closeCommPorts();
		});
		add(tabbedPane, BorderLayout.CENTER);
	}

	private JABSTable createTable(ScansAndCountsTableModel model) {
		// Both tabs use the same widths, and model columns 0 to 5 are shown in order.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 90));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 80));
		tcm.addColumn(new TableColumn(5, 80));
		return new JABSTable(model, tcm);
	}

	/** The form shows no record: its rows are read from the server for the period. */
	protected void mapObjectToScreen(PersistentObject po) {
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	/** F5 reads the scans and counts again, as the show button does. */
	public void addKeyListeners() {
		// Bound while the form's window has focus, so F5 works whichever field holds the focus.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "show");
		getActionMap().put("show", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				actionShow();
			}
		});
	}

	/** Reads the scans and counts of the period for the shown tab; the customer tab keeps to the scanned item's customers. */
	public void actionShow() {
		// Even with not-null date fields, a date that cannot be read stops here with a warning,
		// and nothing is read.
		if (dfFrom.getSQLDate() == null || dfTo.getSQLDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgPeriodRequired"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		SelectionCriteria filter = new SelectionCriteria();
		// The period includes both ends. For example, from and to both set to today selects one
		// delivery day.
		filter.addCondition("deliveryDateFrom", SelectionCriteria.GREATER_OR_EQUAL, dfFrom.getSQLDate(), SelectionCriteria.AND);
		filter.addCondition("deliveryDateTo", SelectionCriteria.LESS_OR_EQUAL, dfTo.getSQLDate(), SelectionCriteria.AND);
		try {
			if (tabbedPane.getSelectedIndex() == TAB_CUSTOMER) {
				// A non-empty ID code field narrows the customer rows, and an empty one shows
				// every customer of the period.
				if (txtIDCode.getText().length() > 0)
					filter.addCondition("idCode", SelectionCriteria.EQUAL, txtIDCode.getText(), SelectionCriteria.AND);
				// Only the shown tab's model is refilled, and the other keeps its earlier rows.
				customerModel.populate(ProxyAppServer.getInstance().getScanMgr().getScansAndCountsPerCustomer(filter));
			} else {
				routeModel.populate(ProxyAppServer.getInstance().getScanMgr().getScansAndCountsPerRoute(filter));
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** A scanned item shows the scans and counts of the customers it was delivered to. */
	public void scanPerformed(ScanEvent se) {
		// The event itself is not read; actionShow takes the ID code from the field, and on the
		// route tab it is ignored.
		actionShow();
	}

	public JPanel getCOMDevicesPanel() {
		return txtIDCode.getCOMDevicesPanel();
	}

	public void firstKeyFieldGetFocus() {
		// On the customer tab focus goes to the ID code field, ready for a scan; otherwise it goes
		// to the show button.
		if (tabbedPane.getSelectedIndex() == TAB_CUSTOMER)
			txtIDCode.requestFocus();
		else
			btnShow.requestFocus();
	}

	public void enableKeyFields() {
		dfFrom.setEnabled(true);
		dfTo.setEnabled(true);
		btnShow.setEnabled(true);
		txtIDCode.setEnabled(true);
	}

	/**
	 * Opens the scanners when the customer tab is shown; a failure is shown to the user when showError is set,
	 * otherwise only logged.
	 */
	public void openCommPortsIfCustomerTab(boolean showError) {
		// Does nothing while the route tab is shown, so callers can use it without checking the
		// tab.
		if (tabbedPane.getSelectedIndex() != TAB_CUSTOMER)
			return;
		try {
			txtIDCode.openComPorts();
		} catch (Exception ex) {
			if (showError)
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotOpenComports"));
			else
				ExceptionHandler.handleWithLogOnly(ex, res.getString("msgCannotOpenComports"));
		}
	}

	public void closeCommPorts() {
		txtIDCode.closeComPorts();
	}

	private String getSelectionsFileName() {
		return MainFrame.getFolders().getUserConfigFolder() + SELECTIONS_FILE;
	}

	/** The tab shown when the form was last closed. */
	public void restoreDefaultSelections() {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(getSelectionsFileName())) {
			props.load(in);
		} catch (Exception ex) {
			// no selections saved yet: the form opens on the route tab
			return;
		}
		// A missing key falls back to the route tab, and an index outside the tabs is ignored.
		int tab = Integer.parseInt(props.getProperty("SelectedTab", String.valueOf(TAB_ROUTE)));
		if (tab >= 0 && tab < tabbedPane.getTabCount())
			tabbedPane.setSelectedIndex(tab);
	}

	public void saveDefaultSelections() {
		Properties props = new Properties();
		// Only the tab is stored, so the dates are not kept between sessions.
		props.setProperty("SelectedTab", String.valueOf(tabbedPane.getSelectedIndex()));
		try (FileOutputStream out = new FileOutputStream(getSelectionsFileName())) {
			props.store(out, null);
		} catch (Exception ex) {
			// A failed write is only logged, and no dialog is shown.
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgCannotSaveSelections"));
		}
	}
}
