/*
 * Shows which price lists a contract customer uses, each row a PriceListPerCustomer, with headers
 * from the ContractCustomerAdd_Res bundle.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

/**
 * The price lists of a contract that a customer uses: priority, active from and active until.
 */
public class PriceListsPerContractTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colPriority", "colDateActive", "colDateInactive"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class<?> getColumnClass(int col) {
		// Column 0 is the priority as Integer; every other column, out of range ones too, is
		// declared Date.
		return col == 0 ? Integer.class : Date.class;
	}

	public Object getValueAt(int row, int col) {
		PriceListPerCustomer plpc = (PriceListPerCustomer) getObjectAt(row);
		// An empty row yields empty cells; indexes past 2 yield null as well.
		if (plpc == null) {
			return null;
		}
		switch (col) {
		case 0:
			return Integer.valueOf(plpc.getPriority());
		case 1:
			return plpc.getDateActive();
		case 2:
			return plpc.getDateInactive();
		default:
			return null;
		}
	}
}
