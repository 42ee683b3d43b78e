/*
 * Data-entry dialog around a JWearerInventory form that adds two behaviours to JDataEntryDialog.
 * It can force an opening mode that overrides the mode the grid asks for, and it loads a stored
 * line from the server by its id instead of from the table row. The other methods pass customer,
 * employment, function, wizard and default values on to the form, so the presentation object must
 * exist before they are called.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * The dialog in which a line of a wearer's inventory (JWearerInventory) is added, changed or
 * viewed, for the customer and employment of the wearer that the grid shows. A presentation-object
 * mode other than -1 (4 while the wearer is duplicated) is the mode that the line opens in.
 */
public class WearerInventoryDialog extends JDataEntryDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means no override: actionOpen then uses the mode it is given.
	 */
	private int presentationObjectMode = -1;

	public WearerInventoryDialog(WearerInventoryTable table, int accessLevel, IABSTableModel tableModel) throws Exception {
		super(accessLevel, tableModel);
		setTitleForm(ABSResourceBundle.getBundle("Wearer_Res").getString("Wearer_Inventory"));
	}

	protected JABSPresentationObject createPresentationObject() {
		return new JWearerInventory();
	}

	/**
	 * The cast holds because createPresentationObject always returns a JWearerInventory.
	 */
	private JWearerInventory form() {
		return (JWearerInventory) getPresentationObject();
	}

	public void setPresentationObjectMode(int mode) {
		presentationObjectMode = mode;
	}

	public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
		// Example: after setPresentationObjectMode(4), a request to open in any mode opens in mode
		// 4; setting -1 again restores the requested mode.
		return super.actionOpen(presentationObjectMode != -1 ? presentationObjectMode : mode, tablePanel, parentPresentationObject);
	}

	/** A stored line is read with its employment (JWearerInventory.load), which keeps the values that its save compares with. */
	protected void updatePresentationObject(int modelIndex) throws Exception {
		// A duplicate, and a row without a positive id, are filled by the superclass from the
		// table model instead of being loaded from the server.
		long id = tableModel.getRowID(modelIndex);
		if (getMode() != JABSPresentationObjectGeneric.MODE_DUPLICATE && id > 0)
			absPresentationObject.actionLoad(id);
		else
			super.updatePresentationObject(modelIndex);
	}

	public void setCustomer(Customer customer) {
		form().setCustomer(customer);
	}

	public void setRedisplayFields(Customer customer, WearerEmployment wearerEmployment) {
		form().setRedisplayFields(customer, wearerEmployment);
	}

	public void setWearerFunction(long wearerFunctionID) {
		form().setWearerFunction(wearerFunctionID);
	}

	public void setWizard(boolean wizard) {
		form().setWizard(wizard);
	}

	public void setDefaults(long productID, long templateID, int inUse, int changes, int dispenseCredit, IPOPrice price,
			ArrayList defaultPrices, long fmID, int fmChangeMode, long seasonID, int seasonChangeMode) {
		form().setDefaults(productID, templateID, inUse, changes, dispenseCredit, price, defaultPrices, fmID, fmChangeMode, seasonID, seasonChangeMode);
	}
}
