/*
 * Lists a customer's contact persons by name in a combo box. createComboBox returns an empty box.
 * refresh(customerID, onlyActive) reads the persons through getContactPersons and hands them to
 * refresh(list), which sets them as the model data. getContactPersons can also be used on its own
 * within the package.
 */
package obvatia.forms.customer;

import java.util.ArrayList;

import obvatia.bl.customer.ContactPerson;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the contact persons of a customer, shown by name.
 */
public class ContactPersonComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	/** One column: the contact person's name. */
	private static class ContactPersonTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 1;
		}

		public Object getValueAt(int row, int col) {
			ContactPerson contactPerson = (ContactPerson) getObjectAt(row);
			// A null row object shows as null instead of throwing.
			return contactPerson == null ? null : contactPerson.getName();
		}
	}

	private ContactPersonComboBox() {
		super(new ContactPersonTableModel());
	}

	/** An empty combo box (refresh fills it); with allowNoSelection the screen may leave it empty. */
	public static ContactPersonComboBox createComboBox(boolean allowNoSelection) {
		ContactPersonComboBox cmb = new ContactPersonComboBox();
		// notNull is the inverse of allowNoSelection: true allows an empty choice, false requires
		// one.
		cmb.setNotNull(!allowNoSelection);
		return cmb;
	}

	/** Shows the contact persons of the customer from the server, only the active ones when asked. */
	public void refresh(long customerID, boolean onlyActive) {
		try {
			refresh(getContactPersons(customerID, onlyActive));
		} catch (Exception ex) {
			// When the read fails, the handler reports it and the previously shown persons stay,
			// because setDataArray is never reached.
			ExceptionHandler.handle(ex);
		}
	}

	/** The contact persons of the customer, only the active ones when asked. */
	static ArrayList getContactPersons(long customerID, boolean onlyActive) throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		// The server filters only on the customer; the active check is done in the loop below.
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		ArrayList contactPersons = new ArrayList();
		for (Object o : ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, ContactPerson.class)) {
			// For example, three persons with one inactive give three results with onlyActive
			// false and two with true.
			if (!onlyActive || ((ContactPerson) o).isActive())
				contactPersons.add(o);
		}
		return contactPersons;
	}

	/** Shows these contact persons. */
	public void refresh(ArrayList contactPersons) {
		setDataArray(contactPersons);
	}
}
