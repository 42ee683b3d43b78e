/*
 * Modal dialog that sets one temporary rent-stop period on a batch of wearer inventory lines. The
 * caller passes the lines and, in a parallel list, the table-model row of each. The dialog checks
 * the two dates, then for each line in turn writes them on the object, stores it through the
 * garment manager and replaces its grid row.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WearerInventory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Stops the rent of the selected inventory lines of a wearer for a while: the start and end date
 * of the stop are stored on each line, and the lines are shown again in the grid.
 */
class TemporaryRentStopForm extends JDialog {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
	private final WearerInventoryTable table;
	/**
	 * Parallel to modelRows: element i of this list is shown at the model row held in element i of
	 * modelRows, so both lists must have the same size and order.
	 */
	private final ArrayList wearerInventories;
	private final ArrayList modelRows;
	private final JABSDateField dfStartDate = new JABSDateField();
	private final JABSDateField dfEndDate = new JABSDateField();

	TemporaryRentStopForm(WearerInventoryTable table, ArrayList wearerInventories, ArrayList modelRows) {
		super(table.getParentFrame(), true);
		this.table = table;
		this.wearerInventories = wearerInventories;
		this.modelRows = modelRows;
		setTitle(res.getString("titleTemporaryRentStop"));
		// Only a single line has dates to show; with several lines the fields start empty, since
		// each line may hold a different period.
		if (wearerInventories.size() == 1) {
			WearerInventory wi = (WearerInventory) wearerInventories.get(0);
			dfStartDate.setDate(wi.getTemporaryRentStopStartDate());
			dfEndDate.setDate(wi.getTemporaryRentStopEndDate());
		}
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblTempRSStartDate")), 0, 0);
		panel.addComponent(dfStartDate, 0, 1);
		panel.addComponent(new JLabel(res.getString("lblTempRSEndDate")), 1, 0);
		panel.addComponent(dfEndDate, 1, 1);
		JButton btnSave = new JButton(res.getString("btnSave"));
		btnSave.addActionListener(e -> actionSave());
		JButton btnCancel = new JButton(res.getString("btnCancel"));
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnSave);
		buttons.add(btnCancel);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** The stop needs a start date, and an end date (if any) not before it. */
	private void actionSave() {
		Date start = dfStartDate.getSQLDate();
		Date end = dfEndDate.getSQLDate();
		// Example: a start of 10 March with an end of 9 March is refused, while an end equal to
		// the start passes because before is strict; an empty end is allowed and is stored as
		// null.
		if (start == null || (end != null && end.before(start))) {
			JOptionPane.showMessageDialog(this, res.getString("msgRentStopDates"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			// Each line is stored before its grid row is updated, so the grid shows only what the
			// server accepted; if a later line fails, the earlier ones stay saved and the dialog
			// remains open.
			for (int i = 0; i < wearerInventories.size(); i++) {
				WearerInventory wi = (WearerInventory) wearerInventories.get(i);
				wi.setTemporaryRentStopStartDate(start);
				wi.setTemporaryRentStopEndDate(end);
				ProxyAppServer.getInstance().getGarmentMgr().updateWearerInventory(wi);
				table.getTableModel().updateObject(((Integer) modelRows.get(i)).intValue(), wi);
			}
			dispose();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgFailedRentStop"));
		}
	}
}
