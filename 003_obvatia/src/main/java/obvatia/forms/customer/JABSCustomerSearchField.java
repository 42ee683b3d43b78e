/*
 * Search field for customers, built on the same base as the contract field. A typed customer
 * number is parsed as a long and looked up on the server; a chosen customer is shown by number and
 * name. Three flags, all false until set, add business-unit conditions to the criteria of the
 * search dialog. They do not affect the lookup of a typed number.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.models.customer.CustomerTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Search field of a customer: a typed customer number is looked up on the server; the search dialog
 * finds customers by number or name, within the field's additional criteria and business-unit filters.
 */
public class JABSCustomerSearchField extends JABSExclusiveSearchField {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

	/**
	 * These flags are read only in addRowsInTableModelForCondition; getPersistentObjectForCode
	 * ignores them.
	 */
	private boolean filterForBUOfCurrentUserGroup;
	private boolean filterForBusinessUnit;
	private boolean filterCustomerActivitiesInternalProcessingCurrentBU;

	public JABSCustomerSearchField() {
		setErrorMessageNotFound(res.getString("msgCustomerNotFound"));
		setTitle(res.getString("titleSearchCustomer"));
		setFaddingLabelText(getTitle());
		setInnerFaddingLabelText(res.getString("msgFound"));
	}

	/** Only customers of the business units that the logged-in user's group may see. */
	public void setFilterForBUOfCurrentUserGroup(boolean filter) {
		this.filterForBUOfCurrentUserGroup = filter;
	}

	/** Only customers of the current business unit. */
	public void setFilterForBusinessUnit(boolean filter) {
		this.filterForBusinessUnit = filter;
	}

	/** Only customers with an activity processed internally by the current business unit. */
	public void setFilterCustomerActivitiesInternalProcessingCurrentBU(boolean filter) {
		this.filterCustomerActivitiesInternalProcessingCurrentBU = filter;
	}

	@Override
	public PersistentObject getPersistentObjectForCode(String code) {
		if (code == null || code.trim().length() == 0) {
			return null;
		}
		try {
			// The trimmed text must parse as a long. Text such as "12a" throws
			// NumberFormatException, which the general handler below turns into the not-found
			// dialog.
			return ProxyAppServer.getInstance().getCustomerMgr().loadCustForSearchField(Long.parseLong(code.trim()), false);
		} catch (ExhaustedResultSetException ex) {
			// no customer with this number: the field tells the user (codeNotFound)
			return null;
		} catch (Exception ex) {
			// Failures other than an exhausted result set show the not-found message in a dialog
			// and return null.
			ExceptionHandler.handleWithDialog(ex, getErrorMessageNotFound());
			return null;
		}
	}

	@Override
	public void setPersistentObject(PersistentObject po) {
		// po is stored first, so getSelectedCustomer matches the display; a null customer clears
		// both number and name.
		this.po = po;
		Customer customer = (Customer) po;
		// The number is shown as its decimal text, the same form that getPersistentObjectForCode
		// parses back.
		setDisplayedCode(customer == null ? null : String.valueOf(customer.getNumber()));
		setDisplayedDescription(customer == null ? null : customer.getName());
		((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
	}

	@Override
	public void initTableModel() {
		tblSearchResultsModel = new CustomerTableModelForSearch();
	}

	/** The dialog searches by number (0) or name (1). */
	@Override
	public void addRowsInListModel() {
		columnSelectionModel.addElement(res.getString("colCustomerNumber"));
		columnSelectionModel.addElement(res.getString("colCustomerName"));
	}

	@Override
	public String getPropertyNameForListIndex(int index) {
		// The index follows the order of addRowsInListModel: 0 is number and 1 is name; any other
		// index throws.
		switch (index) {
		case 0:
			return "number";
		case 1:
			return "name";
		default:
			throw new IllegalArgumentException("customer search column " + index);
		}
	}

	@Override
	public JABSSearchDialog createDialog() {
		// The field is disabled before the dialog is built.
		setEnabled(false);
		return new JABSSearchDialog(this, createDummyFrame());
	}

	@Override
	public void installDefaultforDialog() {
		tableColumnModel = new DefaultTableColumnModel();
		// Widths 100 and 250 for the number and name columns.
		tableColumnModel.addColumn(new TableColumn(0, 100));
		tableColumnModel.addColumn(new TableColumn(1, 250));
		tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
		// The sorter is taken from the table's model, and the cast requires that model to be an
		// ABSTableSorter.
		tableSorter = (ABSTableSorter) tblSearchResults.getModel();
	}

	/** The customers found, within the business-unit filters that are set, are put in the dialog's grid. */
	@Override
	public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws Exception {
		// The business unit id is read once and used by both conditions that compare against it.
		long buID = ABSSettings.getCurrentBusinessUnit().getID();
		if (filterForBUOfCurrentUserGroup) {
			// The conditions are added to the criteria object passed in, not to a copy, and each
			// one is joined with AND.
			sc.addCondition("filterForBUOfCurrentUserGroup", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		}
		if (filterForBusinessUnit) {
			sc.addCondition("businessUnit", SelectionCriteria.EQUAL, Long.valueOf(buID), SelectionCriteria.AND);
		}
		if (filterCustomerActivitiesInternalProcessingCurrentBU) {
			sc.addCondition("internalProcessingBU", SelectionCriteria.EQUAL, Long.valueOf(buID), SelectionCriteria.AND);
		}
		// The grid gets only the customers that meet the dialog's criteria and every filter that
		// is set.
		tblSearchResultsModel.populate(ProxyAppServer.getInstance().getCustomerMgr().getAllCustomersForSearchField(pl, sc, false, false));
	}

	/** The customer shown (null when none is). */
	public Customer getSelectedCustomer() {
		// The cast assumes po was set through setPersistentObject, which stores only customers.
		return (Customer) po;
	}
}
