/*
 * Extends the generic search dialog with a side panel that displays the restrictions the employee
 * field applies. The two check boxes are disabled, so the user sees them but cannot toggle them.
 * The field sets them only through the restrictFor methods, and the function label is replaced on
 * each call.
 */
package obvatia.forms.plant;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import obvatia.bl.plant.EmployeeFunction;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSSearchDialog;
import obvatia.util.ABSResourceBundle;

/**
 * The search dialog of an employee field. It shows the restrictions under which the field
 * searches (active employees only, the current plant only, one employee function); the field
 * puts them in the search criteria and enables itself again when the dialog closes.
 */
public class JABSEmployeeSearchDialog extends JABSSearchDialog {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
	private final JABSCheckBox cbActiveOnly = new JABSCheckBox();
	private final JABSCheckBox cbCurrentPlantOnly = new JABSCheckBox();
	private final JLabel lblFunction = new JLabel();

	/**
	 * @param dialogCode the quoted codes of the dialogs whose users the search finds, or null for all
	 */
	public JABSEmployeeSearchDialog(JABSEmployeeSearchField searchField, Frame owner, String dialogCode) {
		super(searchField, owner);
		cbActiveOnly.setText(res.getString("cbActiveOnly"));
		// Disabled check boxes are for display only; their state changes only through
		// restrictForActiveOnly and restrictForCurrentPlantOnly.
		cbActiveOnly.setEnabled(false);
		cbCurrentPlantOnly.setText(res.getString("cbCurrentPlantOnly"));
		cbCurrentPlantOnly.setEnabled(false);
		JPanel restrictions = new JPanel(new GridLayout(0, 1));
		restrictions.add(cbActiveOnly);
		restrictions.add(cbCurrentPlantOnly);
		restrictions.add(lblFunction);
		// The dialog-code line is added only when a code is given, and it cannot change after
		// construction.
		if (dialogCode != null) {
			restrictions.add(new JLabel(res.getString("lblDialogs") + " " + dialogCode));
		}
		// The restrictions panel goes in the east region of the content pane.
		getContentPane().add(restrictions, BorderLayout.EAST);
	}

	@Override
	public void close_Dialog(int selectedRow) {
		// The parent closes first, and only then is the field enabled again.
		super.close_Dialog(selectedRow);
		searchField.setEnabled(true);
	}

	public void restrictForActiveOnly(boolean activeOnly) {
		cbActiveOnly.setSelected(activeOnly);
	}

	public void restrictForCurrentPlantOnly(boolean currentPlantOnly) {
		cbCurrentPlantOnly.setSelected(currentPlantOnly);
	}

	public void restrictForEmployeeFunction(EmployeeFunction employeeFunction) {
		// Null clears the label; otherwise the label shows the localized caption followed by the
		// function's ID, e.g. caption + " 12".
		lblFunction.setText(employeeFunction == null ? "" : res.getString("lblFunction") + " " + employeeFunction.getID());
	}
}
