/*
 * Read-only dialog listing the credits of one wearer inventory line; jbInit builds a four-column
 * table model and fills it from the line's credits before the dialog is packed and centred.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.forms.ABSSimpleDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The credits given on a wearer inventory line for garments returned after a loss charge: one row
 * a credit with its invoice, return date, quantity and amount.
 */
public class WearerInventoryCreditsDialog extends ABSSimpleDialog {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
	private final WearerInventory wearerInventory;

	public WearerInventoryCreditsDialog(Frame owner, WearerInventory wearerInventory) {
		super(owner);
		this.wearerInventory = wearerInventory;
		try {
			// A failure while building is only printed, so the dialog still opens, possibly
			// without its table.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pack();
		centerDialog();
	}

	public void jbInit() throws Exception {
		super.jbInit();
		setTitleDialog(res.getString("titleCredits"));
		// Starts with zero rows; the column order here must match the order of the values in each
		// added row.
		DefaultTableModel model = new DefaultTableModel(new Object[] { res.getString("colInvoice"),
				res.getString("colReturnDate"), res.getString("colQuantity"), res.getString("colAmount") }, 0);
		ArrayList credits = wearerInventory.getAllWearerInventoryCredits();
		// A null list leaves the table empty instead of failing.
		if (credits != null) {
			for (Object obj : credits) {
				WearerInventoryCredit credit = (WearerInventoryCredit) obj;
				model.addRow(new Object[] { Long.valueOf(credit.getInvoiceHeaderID()), credit.getReturnDate(),
						Integer.valueOf(credit.getQuantity()), Double.valueOf(credit.getAmount()) });
			}
		}
		JTable table = new JTable(model);
		// Disabling the table stops editing and selection, keeping it a view only.
		table.setEnabled(false);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
	}
}
