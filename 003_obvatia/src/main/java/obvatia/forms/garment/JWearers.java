/*
 * A customer search field above WearersTable. Choosing a customer calls customerSelected, which
 * gives the table the customer, its id and its display-inactive flag, and then refreshes the grid.
 * actionWearerSelected narrows the grid to the wearer number from srfWearer. The form edits no
 * record, so both mapping methods are empty.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSearchField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * The wearers of a customer: the customer is chosen in the search field, and the grid (WearersTable)
 * shows its wearers' employments; a wearer opens from there in its dialog with its inventory. The
 * wearer number filter (srfWearer) is not offered here (showWearerFilter).
 */
public class JWearers extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	JABSCustomerSearchField srfCustomer;
	JABSSearchField srfWearer;
	boolean showWearerFilter;
	WearersTable wearersTable;

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Every action on the search field runs customerSelected, including clearing the field.
		srfCustomer.addActionListener(e -> customerSelected());
		ABSGridBagPanel header = new ABSGridBagPanel();
		header.addComponent(new JLabel(res.getString("Customer")), 0, 0);
		header.addComponent(srfCustomer, 0, 1);
		wearersTable = new WearersTable(this);
		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(wearersTable, BorderLayout.CENTER);
	}

	protected void mapObjectToScreen(PersistentObject po) {
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	/** The customer with what its wearers' grid shows of it (its currency among it). */
	public static Customer getCustomerInfo(long customerID) throws Exception {
		// The customer manager's result is cast to Customer.
		return (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customerID);
	}

	/** The grid shows the wearers of the customer chosen. */
	void customerSelected() {
		Customer customer = srfCustomer.getSelectedCustomer();
		// The parent object is set even when it is null, so the table does not keep the previous
		// customer.
		wearersTable.setParentObject(customer);
		if (customer != null) {
			// The customer's display-inactive flag is passed along with its id.
			wearersTable.setCustomerID(customer.getID(), customer.isDisplayInactive());
			wearersTable.setCustomer(customer);
		} else {
			// With no customer, the id 0 and false are passed, and the refresh below runs with
			// them.
			wearersTable.setCustomerID(0, false);
		}
		wearersTable.actionRefreshGrid();
	}

	/** The wearer number typed in the wearer filter selects the rows of that wearer. */
	public void actionWearerSelected() {
		PersistentObject wearer = srfWearer.getPersistentObject();
		// No wearer in the filter gives wearer number 0.
		wearersTable.setWearerNr(wearer == null ? 0 : ((Wearer) wearer).getWearerNumber());
		wearersTable.actionRefreshGrid();
	}
}
