package obvatia.forms.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JIDCodeField;
import obvatia.scan.ScanEvent;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Undoes the outscan of items on a packing note: each code scanned is checked, looked up on the
 * note and taken off it; the items undone are listed. The kind of item (and so the checks and the
 * undo itself) is the subclass's.
 */
public abstract class UndoOutScanDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected ABSResourceBundle res = ABSResourceBundle.getBundle("UndoOutScan_Res");
	protected JABSPresentationObject parentDataEntryForm;
	protected PackingNote pn;
	protected JPanel headerPanel;
	protected JIDCodeField IDCodeField;
	protected JTextPane txtMessageArea;
	protected Color savIDColor;
	protected UndoneItemsTable uniqueORPackTable;
	private JLabel lblTitle;

	public UndoOutScanDialog(Frame frame, JABSPresentationObject parentDataEntryForm, PackingNote pn) {
		super(frame, true);
		this.parentDataEntryForm = parentDataEntryForm;
		this.pn = pn;
		try {
			jbInit();
			setUniqueIdConfigurations();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	public void jbInit() throws Exception {
		lblTitle = new JLabel();
		IDCodeField = new JIDCodeField();
		IDCodeField.setColumns(20);
		IDCodeField.setScanConsumer(se -> scanPerformed(se));
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.setOpaque(true);
		headerPanel.add(new JLabel(res.getString("lblIDCode")));
		headerPanel.add(IDCodeField);
		savIDColor = headerPanel.getBackground();
		txtMessageArea = new JTextPane();
		txtMessageArea.setEditable(false);
		uniqueORPackTable = new UndoneItemsTable(res);
		JButton btnUndoSelected = new JButton(res.getString("btnUndoSelected"));
		btnUndoSelected.addActionListener(e -> actionButtonDisconnect());
		JButton btnClose = new JButton(res.getString("btnClose"));
		btnClose.addActionListener(e -> {
			IDCodeField.closeComPorts();
			dispose();
		});
		JPanel north = new JPanel(new BorderLayout());
		north.add(lblTitle, BorderLayout.NORTH);
		north.add(headerPanel, BorderLayout.CENTER);
		north.add(txtMessageArea, BorderLayout.SOUTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnUndoSelected);
		buttons.add(btnClose);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(uniqueORPackTable), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				IDCodeField.closeComPorts();
				dispose();
			}
		});
		setSize(600, 400);
	}

	public void setTitleDialog(String title) {
		setTitle(title);
		lblTitle.setText(title);
	}

	/** A code may be undone once per session; the reason for a refusal goes in the message area. */
	public boolean validateIDCode(String idCode, JTextPane txtMessageArea) throws Exception {
		if (uniqueORPackTable.contains(idCode)) {
			txtMessageArea.setText(idCode + " " + res.getString("msgAlreadyUndone"));
			return false;
		}
		return true;
	}

	/** Whether an item with this code exists for the packing note; the reason for a refusal goes in the message area. */
	public abstract boolean checkIDCodeExists(String idCode, JTextPane txtMessageArea) throws ServerArchipelException, Exception;

	/** The item scanned, as outscanned on the packing note, or null when it is not on it. */
	public abstract DTOUniqueItemForUndoOutScan loadScannedItem(ScanEvent se) throws ServerArchipelException;

	/** Takes the item off the packing note; true when it is to be listed as undone. */
	public abstract boolean actionScanOk(DTOUniqueItemForUndoOutScan dtoUniqueItem);

	/** Reopens the scanner. */
	public abstract void actionButtonDisconnect();

	/** Sets the ID code formats the scanner accepts. */
	public abstract void setUniqueIdConfigurations() throws Exception;

	/** A code came in: checked, looked up and undone; the header shows the result in colour. */
	protected void scanPerformed(ScanEvent se) {
		txtMessageArea.setText("");
		if (!se.isScanOk()) {
			showResult(false, se.getErrorMessage());
			return;
		}
		String idCode = se.getIDCode();
		try {
			if (!validateIDCode(idCode, txtMessageArea) || !checkIDCodeExists(idCode, txtMessageArea)) {
				showResult(false, null);
				return;
			}
			DTOUniqueItemForUndoOutScan dto = loadScannedItem(se);
			if (dto == null) {
				showResult(false, idCode + " " + res.getString("msgNotOnPackingNote"));
			} else if (actionScanOk(dto)) {
				uniqueORPackTable.addItem(idCode, dto);
				showResult(true, idCode + " " + res.getString("msgUndone"));
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			showResult(false, ex.getMessage());
		}
	}

	private void showResult(boolean ok, String message) {
		Color color = ok ? ABSScanSettings.COLOR_OK : ABSScanSettings.COLOR_ERROR;
		headerPanel.setBackground(color);
		txtMessageArea.setBackground(color);
		if (message != null) {
			txtMessageArea.setText(message);
		}
		IDCodeField.setText("");
	}

	/** The items undone in this session: their code and packing note line. */
	protected static class UndoneItemsTable extends JTable {

		private static final long serialVersionUID = 1L;

		private final ArrayList<DTOUniqueItemForUndoOutScan> items = new ArrayList<DTOUniqueItemForUndoOutScan>();
		private final DefaultTableModel model;

		UndoneItemsTable(ABSResourceBundle res) {
			model = new DefaultTableModel(new Object[] {res.getString("colIDCode"), res.getString("colPackingNoteLine")}, 0) {
				private static final long serialVersionUID = 1L;

				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
			setModel(model);
		}

		void addItem(String idCode, DTOUniqueItemForUndoOutScan dto) {
			items.add(dto);
			model.addRow(new Object[] {idCode, dto.getPackingNoteLine()});
		}

		boolean contains(String idCode) {
			for (int row = 0; row < model.getRowCount(); row++) {
				if (idCode.equals(model.getValueAt(row, 0))) {
					return true;
				}
			}
			return false;
		}

		public DTOUniqueItemForUndoOutScan getSelectedDTOUniqueItem() {
			int row = getSelectedRow();
			return row < 0 ? null : items.get(convertRowIndexToModel(row));
		}
	}
}
