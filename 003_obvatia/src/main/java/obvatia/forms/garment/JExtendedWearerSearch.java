/*
 * A wearer search form with three filters above a wearers grid: customer, part of the full name
 * and wearer number. It holds no record of its own, so both mapping methods are empty.
 * createSelectionCriteriaFromFilters turns whichever filters are filled in into AND-ed query
 * conditions. jbInit must run first because it creates the fields that method reads.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Searches wearers over the customers: by customer, (part of the) name and wearer number; the
 * wearers found are listed in the grid, from which a wearer opens and its work orders show.
 */
public class JExtendedWearerSearch extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	JABSCustomerSearchField srfCustomer;
	JABSStringTextField txtFullName;
	JABSNumberTextField txtWearerNumber;
	ExtendedWearerSearchWearersTable wearersTable;

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ExtendedWearerSearchForm_Res");
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtFullName = new JABSStringTextField();
		txtFullName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtWearerNumber = new JABSNumberTextField();
		txtWearerNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		JButton btnSearch = new JButton(res.getString("btnSearch_Text"));
		btnSearch.addActionListener(e -> wearersTable.populate(new SelectionCriteria()));
		ABSGridBagPanel filters = new ABSGridBagPanel();
		filters.addComponent(new JLabel(res.getString("lblCustomer")), 0, 0);
		filters.addComponent(srfCustomer, 0, 1);
		filters.addComponent(new JLabel(res.getString("lblFullName")), 1, 0);
		filters.addComponent(txtFullName, 1, 1);
		filters.addComponent(new JLabel(res.getString("lblWearerNumber")), 2, 0);
		filters.addComponent(txtWearerNumber, 2, 1);
		filters.addComponent(btnSearch, 2, 2);
		wearersTable = new ExtendedWearerSearchWearersTable(this);
		setLayout(new BorderLayout());
		add(filters, BorderLayout.NORTH);
		add(wearersTable, BorderLayout.CENTER);
	}

	protected void mapObjectToScreen(PersistentObject po) {
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	/** The filters filled in: the customer, the name (a part of it, any case) and the wearer number. */
	public SelectionCriteria createSelectionCriteriaFromFilters() {
		// Each filter adds a condition only when it is filled in, so with all three empty the
		// criteria hold no conditions.
		SelectionCriteria sc = new SelectionCriteria();
		Customer customer = srfCustomer.getSelectedCustomer();
		if (customer != null)
			sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customer.getID()), SelectionCriteria.AND);
		// The name is trimmed, upper-cased and wrapped in % wildcards, then compared with
		// upper(FULLNAME). Example: "  smi " becomes "%SMI%", which matches both "Smith" and
		// "Goldsmith".
		if (txtFullName.getText().trim().length() > 0)
			sc.addCondition("upper(FULLNAME)", SelectionCriteria.LIKE, "%" + txtFullName.getText().trim().toUpperCase() + "%", SelectionCriteria.AND);
		// A wearer number of 0 or less counts as not filled in, so the number filter can never
		// select 0.
		if (txtWearerNumber.getValue() > 0)
			sc.addCondition("WEARERNUMBER", SelectionCriteria.EQUAL, Long.valueOf(txtWearerNumber.getValue()), SelectionCriteria.AND);
		return sc;
	}
}
