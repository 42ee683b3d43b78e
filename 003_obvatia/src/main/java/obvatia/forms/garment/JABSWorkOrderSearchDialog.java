/*
 * A search dialog for a work order field; closing it selects the row through the superclass and
 * then enables the field again.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSSearchDialog;

import java.awt.Frame;

/**
 * The search dialog of a work order field: the field is disabled while it is open and enabled
 * again when it closes.
 */
public class JABSWorkOrderSearchDialog extends JABSSearchDialog {

	private static final long serialVersionUID = 1L;

	public JABSWorkOrderSearchDialog(JABSWorkOrderSearchField searchField, Frame owner) {
		super(searchField, owner);
	}

	@Override
	public void close_Dialog(int selectedRow) {
		super.close_Dialog(selectedRow);
		// The field is enabled only after the superclass has handled the chosen row.
		searchField.setEnabled(true);
	}
}
