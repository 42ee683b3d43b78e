/*
 * Table model of customer search results, one Customer per row: the number as a Long, then the
 * name, headed from the Customer bundle.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Customer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/** The customers found by the customer search: number and name. */
public class CustomerTableModelForSearch extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colCustomerNumber", "colCustomerName"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class<?> getColumnClass(int col) {
		return col == 0 ? Long.class : String.class;
	}

	public Object getValueAt(int row, int col) {
		Customer customer = (Customer) getObjectAt(row);
		// An empty row gives null in both columns.
		if (customer == null) {
			return null;
		}
		// Column 0 boxes the number as a Long to match its class; any other column gives the name.
		return col == 0 ? (Object) Long.valueOf(customer.getNumber()) : customer.getName();
	}
}
