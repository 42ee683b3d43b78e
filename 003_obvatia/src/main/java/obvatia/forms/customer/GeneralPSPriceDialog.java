/*
 * Abstract base for the product and size price dialogs. It passes true as the third argument to
 * JDataEntryDialog, as the budget protection price dialog does; subclasses supply the presentation
 * object.
 */
package obvatia.forms.customer;

import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;

/**
 * The modal dialog in which a general price of a product and size (a sales or replacement price) is
 * entered over the grid's model.
 */
public abstract class GeneralPSPriceDialog extends JDataEntryDialog {

	public GeneralPSPriceDialog(int accessLevel, IABSTableModel tableModel) throws Exception {
		super(accessLevel, tableModel, true);
	}
}
