/*
 * A panel with a toolbar (colour list, Add, Delete) above a table of colours. setCustomerID fills
 * the list from the product manager, and populate shows a copy of the line's colours. actionAdd
 * and actionDelete change only this table model and mark the JEmblem form as changed. The form
 * reads the rows back through getTableModel. The buttons follow the form's mode and access level,
 * and they are re-evaluated on populate and whenever the table selection settles.
 */
package obvatia.forms.garment;

import obvatia.bl.product.Color;
import obvatia.forms.product.ColorComboBox;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSDeleteButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * The colours of an emblem line's embroidery (code and description), in their order, on the embroidery tab of the
 * emblem screen: Add puts the colour chosen in the list (the colours that the customer's emblems may use) after them,
 * Delete removes the selected one; the screen writes its rows back onto the line.
 */
public class EmbroideryColorTable extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Rows stay in the order they were added. This model is what the form reads back.
	 */
	private final POCodeMLDescriptionTableModel tableModel = new POCodeMLDescriptionTableModel(true);
	private final JEmblem emblemForm;
	JABSTable table;
	ColorComboBox cmbColor;
	JABSButton btnAdd;
	JABSButton btnDelete;
	/**
	 * Used only by refreshColors, to ask for the colours of this customer's emblems.
	 */
	private long customerID;

	public EmbroideryColorTable(JEmblem emblemForm) {
		super(new BorderLayout());
		this.emblemForm = emblemForm;
		DefaultTableColumnModel columns = new DefaultTableColumnModel();
		// Widths of 100 for the code and 250 for the description.
		columns.addColumn(new TableColumn(0, 100));
		columns.addColumn(new TableColumn(1, 250));
		table = new JABSTable(tableModel, columns);
		JLabel lblColor = new JLabel(ABSResourceBundle.getBundle("EmblemTemplate_Res").getString("lblColors_Text"));
		cmbColor = ColorComboBox.createComboBox();
		cmbColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblColor.setLabelFor(cmbColor);
		btnAdd = new JABSButton(true);
		btnAdd.setText(ABSResourceBundle.getBundle("JABSTablePanel_Res").getString("btnAdd"));
		btnAdd.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/add.gif"));
		btnAdd.setABSText();
		btnAdd.addActionListener(e -> actionAdd());
		btnDelete = new JABSDeleteButton(true);
		btnDelete.addActionListener(e -> actionDelete());
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(lblColor);
		toolBar.add(cmbColor);
		toolBar.add(btnAdd);
		toolBar.add(btnDelete);
		add(toolBar, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		table.getSelectionModel().addListSelectionListener(e -> {
			// Intermediate events from a selection still being dragged are skipped; the buttons
			// update once it settles.
			if (!e.getValueIsAdjusting()) {
				refreshToolbar();
			}
		});
	}

	/** The customer whose emblem line this is: the list offers the colours that its emblems may use. */
	public void setCustomerID(long customerID) {
		this.customerID = customerID;
		// Every new customer queries the server again.
		refreshColors();
	}

	/** Fills the list with the colours that the background (0), text (1) and border (2) colour lists of the customer's emblems offer, each once. */
	private void refreshColors() {
		ArrayList colors = new ArrayList();
		// A failure partway through keeps the colours found so far, since the list is filled after
		// the catch. For example, kind 0 giving red and blue, then kind 1 failing, leaves a list
		// of red and blue.
		try {
			for (int colorKind = 0; colorKind < 3; colorKind++) {
				for (Color color : ProxyAppServer.getInstance().getProductMgr().getAllColorsForEmblemTypeAndCustomer(colorKind, customerID)) {
					// contains compares with Color.equals. For example, kinds giving (red, blue),
					// (blue, white) and (red) yield red, blue, white, in the order they are first
					// seen.
					if (!colors.contains(color)) {
						colors.add(color);
					}
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		cmbColor.setDataArray(colors);
	}

	/** Shows the colours of the line (none for null). */
	public void populate(ArrayList embroideryColors) {
		// A copy is shown, so adding and deleting rows leaves the caller's list alone until the
		// form writes the rows back.
		tableModel.populate(embroideryColors == null ? new ArrayList() : new ArrayList(embroideryColors));
		refreshToolbar();
	}

	/** Puts the colour chosen in the list after the line's colours. */
	public void actionAdd() {
		Color color = (Color) cmbColor.getSelectedItem();
		// With nothing chosen in the list, Add does nothing.
		if (color == null) {
			return;
		}
		try {
			tableModel.addObject(color);
			// The form is marked as changed so that its save takes up the edited rows.
			emblemForm.setSomethingChanged(true);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** Removes the selected colour from the line's colours. */
	public void actionDelete() {
		int view = table.getSelectedRow();
		if (view < 0) {
			return;
		}
		// The view row is converted because the table's view order can differ from the model's.
		tableModel.removeRow(table.convertViewRowToModelRow(view));
		emblemForm.setSomethingChanged(true);
	}

	/** Colours are added and removed outside view mode with full access; Delete needs a selected row. */
	private void refreshToolbar() {
		// Add depends only on mode and access; Delete also needs a selected row.
		boolean editable = emblemForm.getMode() != JABSPresentationObjectGeneric.MODE_VIEW
				&& emblemForm.getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL;
		btnAdd.setEnabled(editable);
		btnDelete.setEnabled(editable && table.getSelectedRow() >= 0);
	}

	public POCodeMLDescriptionTableModel getTableModel() {
		return tableModel;
	}
}
