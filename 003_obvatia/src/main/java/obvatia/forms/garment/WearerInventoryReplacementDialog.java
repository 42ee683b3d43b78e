/*
 * Data-entry dialog that edits a wearer inventory line in a JWearerInventory form under the
 * replace title; its only extra method passes the customer on to that form.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The dialog in which the garment of a wearer's inventory line is replaced: the line opens in its
 * form (JWearerInventory) for the wearer's employment, where its replacement is entered and saved.
 */
public class WearerInventoryReplacementDialog extends JDataEntryDialog {

	private static final long serialVersionUID = 1L;

	public WearerInventoryReplacementDialog(WearerInventoryTable table, int accessLevel, IABSTableModel tableModel) throws Exception {
		super(accessLevel, tableModel);
		setTitleForm(ABSResourceBundle.getBundle("Wearer_Res").getString("btnReplace_Text"));
	}

	protected JABSPresentationObject createPresentationObject() {
		return new JWearerInventory();
	}

	/**
	 * Despite its name it sets only the customer; call it only after the presentation object
	 * exists, since it casts getPresentationObject.
	 */
	public void setRedisplayFields(Customer customer) {
		((JWearerInventory) getPresentationObject()).setCustomer(customer);
	}
}
