/*
 * Data-entry dialog whose presentation object is a JWearer; its public methods pass the customer
 * and the employment-button state on to that form, which must already exist because each of them
 * casts getPresentationObject to JWearer.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The dialog in which a wearer (JWearer) is shown with its employments and inventory, opened from
 * the wearers grid or from the extended wearer search, for the customer of the row.
 */
public class WearerDialog extends JDataEntryDialog {

	private static final long serialVersionUID = 1L;

	private boolean wearerAdminSearchParent;

	public WearerDialog(int accessLevel, IABSTableModel tableModel) throws Exception {
		super(accessLevel, tableModel);
		setTitleForm(ABSResourceBundle.getBundle("Wearer_Res").getString("Wearer"));
	}

	/**
	 * Called by JDataEntryDialog to build the form; the casts in the methods below rely on it
	 * returning a JWearer.
	 */
	protected JABSPresentationObject createPresentationObject() {
		return new JWearer();
	}

	/** The customer of the wearer that the dialog shows. */
	public void setRedisplayField(Customer customer) {
		((JWearer) getPresentationObject()).setCustomer(customer);
	}

	public void enableEmploymentButtons() {
		((JWearer) getPresentationObject()).enableEmploymentButtons();
	}

	/** Opened from the extended wearer search rather than from a customer's wearers. */
	public void setWearerAdminSearchParent(boolean wearerAdminSearchParent) {
		this.wearerAdminSearchParent = wearerAdminSearchParent;
	}
}
