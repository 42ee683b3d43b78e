/*
 * Builds a modeless dialog that lists one plant process's runs, read from the server by the id of
 * the form's current process. The table model turns each PlantProcessHistory into cells, while a
 * separate column model decides which columns show, and a popup of check items adds and removes
 * those columns. The window's close box and the Close button both go through actionClose, so the
 * popup is hidden before the dialog is disposed.
 */
package obvatia.forms.applicationaccess;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.models.applicationaccess.PlantProcessTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSTable;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * The runs of a plant process (the server that ran it, start, end, state), shown beside the
 * process's form as soon as it is made. The Columns button chooses the columns shown.
 */
public class PlantProcessHistoryDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Resource keys of the column headers, in model column order; the model's column count and
	 * each column's index follow this array.
	 */
	private static final String[] COLUMNS = { "colHost", "colPort", "colStart", "colEnd", "colStatus" };

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProcess_Res");
	/**
	 * Turns a run's status code into its display text for the last column.
	 */
	private final ABSRBBtnGroupModel statusModel = PlantProcessTableModel.createStatusRBGroup();
	/**
	 * The Columns popup; it holds one check item per entry of COLUMNS.
	 */
	private final JPopupMenu showColumns = new JPopupMenu();

	/** A run per row. */
	private class HistoryTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int col) {
			return res.getString(COLUMNS[col]);
		}

		public Object getValueAt(int row, int col) {
			PlantProcessHistory h = (PlantProcessHistory) getObjectAt(row);
			switch (col) {
			case 0:
				return h.getHost();
			case 1:
				return Integer.valueOf(h.getPort());
			case 2:
				return h.getStartTimestamp();
			case 3:
				return h.getEndTimestamp();
			default:
				// Column 4, the last: the status code shown as its option text.
				return statusModel.getOptionText(h.getStatus());
			}
		}
	}

	public PlantProcessHistoryDialog(Frame owner, JPlantProcess form) {
		// The title reads the bundle again because the res field is only set after super returns.
		super(owner, ABSResourceBundle.getBundle("PlantProcess_Res").getString("titleHistory"), false);
		// Closing by the window frame is left to the listener below, so the popup is closed
		// together with the dialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionClose();
			}
		});
		HistoryTableModel model = new HistoryTableModel();
		DefaultTableColumnModel columns = new DefaultTableColumnModel();
		final TableColumn[] all = new TableColumn[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++) {
			// The port column (index 1) is 60 wide, every other column 140.
			all[i] = new TableColumn(i, i == 1 ? 60 : 140);
			all[i].setHeaderValue(model.getColumnName(i));
			columns.addColumn(all[i]);
			final JCheckBoxMenuItem item = new JCheckBoxMenuItem(model.getColumnName(i), true);
			final int index = i;
			// Unticking removes the column; ticking adds it back at the right end, so a column
			// shown again moves after the others.
			item.addActionListener(e -> {
				if (item.isSelected()) {
					columns.addColumn(all[index]);
				} else {
					columns.removeColumn(all[index]);
				}
			});
			showColumns.add(item);
		}
		JABSTable table = new JABSTable(model, columns);
		SelectionCriteria sc = new SelectionCriteria();
		// Only the runs of the form's current process; that object is read here, so it must exist
		// when the dialog is made.
		sc.addCondition("PLANTPROCESS_ID", SelectionCriteria.EQUAL, Long.valueOf(form.getCurrentObject().getID()),
				SelectionCriteria.AND);
		try {
			model.populate(ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, PlantProcessHistory.class));
		} catch (Exception ex) {
			// On a failed read the table is still filled, empty, before the error is reported.
			model.populate(new ArrayList());
			ExceptionHandler.handle(ex);
		}
		final JABSButton btnColumns = new JABSButton(false);
		btnColumns.setText(res.getString("btnColumns"));
		// The popup opens just under the button's left corner.
		btnColumns.addActionListener(e -> showColumns.show(btnColumns, 0, btnColumns.getHeight()));
		JABSButton btnClose = new JABSButton(false);
		btnClose.setText(res.getString("btnClose"));
		btnClose.addActionListener(e -> actionClose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnColumns);
		buttons.add(btnClose);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(650, 300);
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/** Closes the choice of columns, when it is open. */
	public void closeShowColumns() {
		showColumns.setVisible(false);
	}

	/** Closes the dialog; false when it may not close. */
	public boolean actionClose() {
		// In this dialog the popup is closed, the window disposed and true returned in every case.
		closeShowColumns();
		dispose();
		return true;
	}

	public void actionDestroy() {
		// Closes the popup and disposes the dialog as actionClose does, without a result.
		closeShowColumns();
		dispose();
	}
}
