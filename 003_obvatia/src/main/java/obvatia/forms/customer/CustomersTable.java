/*
 * Lists customers in a grid that loads on opening. Each customer opens for modification in a
 * dialog that hosts JCustomer. getCollection forwards the caller's conditions, or empty ones, to
 * the customer manager. deleteRecord refuses every call, and no add is configured.
 */
package obvatia.forms.customer;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.customer.Customer;
import obvatia.models.customer.CustomerTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The customers (number and name): a customer opens in its form, JCustomer, from which contracts
 * are added to it. Customers are neither added nor deleted here.
 */
public class CustomersTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	public CustomersTable() {
		// true loads the rows when the grid opens; only modify and refresh are configured.
		super(true, CFG_MODIFY | CFG_REFRESH);
		setTitle(ABSResourceBundle.getBundle("Customer_Res").getString("titleCustomers"));
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Null conditions become empty criteria, and given ones are passed through as they are.
		return ProxyAppServer.getInstance().getCustomerMgr()
				.genericGetAll(conditions != null ? conditions : new SelectionCriteria(), Customer.class);
	}

	/** The grid offers no delete (CFG_DELETE is not set). */
	public void deleteRecord(long id) {
		// Every call fails with UnsupportedOperationException, whatever the id.
		throw new UnsupportedOperationException("CustomersTable.deleteRecord: customers are not deleted here");
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// An anonymous dialog on the grid's table model; JCustomer receives the dialog itself.
		return new JDataEntryDialog(getAccessLevel(), tableModel) {
			private static final long serialVersionUID = 1L;

			protected JABSPresentationObject createPresentationObject() {
				return new JCustomer(this);
			}
		};
	}

	protected IABSTableModel initTableModel() {
		return new CustomerTableModelForSearch();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model column 0 is 100 wide and column 1 is 300, matching the two columns of
		// CustomerTableModelForSearch.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}
}
